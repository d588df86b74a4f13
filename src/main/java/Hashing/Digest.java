/*
 * Wraps a native hash object selected by an index, creating it on construction and on Reset. Every
 * native call runs under __Lock, so updates, state reads, resumes and finalization on one Digest
 * never overlap. Byte arrays are copied into a direct staging buffer before hashing, while byte
 * buffers are passed to the native update as they are, with warnings logged only.
 */
package Hashing;

import Common.AtolaLogger;
import Common.Helper;

import java.nio.ByteBuffer;

public class Digest
{

    public static final int ADDITIONAL_STATE_BYTES = 16;
    private static final int SHA3_STATE_SIZE = 204;

    private int __HashObjectIndex;
    private ByteBuffer __UpdateBuffer;
    private final Object __Lock = new Object();

    private HashType __Type;

    public Digest(HashType type)
    {
        this(0, type);
    }

    public Digest(int hashObjectIndex, HashType type)
    {
        if (hashObjectIndex < 0)
            throw new IllegalArgumentException("hashObjectIndex");

        if (type == null)
            throw new IllegalArgumentException("type");

        __HashObjectIndex = hashObjectIndex;
        __Type = type;
        // The 2 MiB staging buffer that Update with a byte array copies into; longer arrays do not
        // fit.
        __UpdateBuffer = ByteBuffer.allocateDirect(0x200000);

        Reset();
    }

    /**
     * The enum ordinal is passed to native code, so reordering HashType constants changes the
     * number it receives.
     */
    private int TypeAsInt()
    {
        return __Type.ordinal();
    }

    /**
     * For SHA3-256 the size is fixed at 204; otherwise it is the digest size plus 16, for example
     * 32 + 16 = 48 for SHA-256.
     */
    private int GetStateSize()
    {
        int size;
        if (__Type == HashType.htSHA3_256)
        {
            size = SHA3_STATE_SIZE;
        }
        else
        {
            size = DigestSize() + ADDITIONAL_STATE_BYTES;
        }
        return size;
    }

    void Update(byte[] currentBytes, int currentSize)
    {
        synchronized (__Lock)
        {           
            if (currentBytes == null)
                throw new IllegalArgumentException("currentBytes");           

            // Position is reset so that each array is copied to the start of the staging buffer
            // that the native update reads.
            __UpdateBuffer.position(0);
            __UpdateBuffer.put(currentBytes, 0, currentSize);
            Native.Update(__HashObjectIndex, __UpdateBuffer, currentSize);
        }
    }

    void UpdateByteBuffer(ByteBuffer byteBuffer, int currentSize)
    {
        if (byteBuffer == null)
            throw new IllegalArgumentException("byteBuffer");

        synchronized (__Lock)
        {
           // The native update is given only the buffer and a count; the position is reset before
           // it is called.
           byteBuffer.position(0);

            if (byteBuffer.capacity() < currentSize)
            {
                AtolaLogger.WriteWarning("UpdateByteBuffer: byteBuffer.capacity() < currentSize    " + byteBuffer.capacity() + " < " + currentSize);
            }

            if(!byteBuffer.isDirect())
            {
               AtolaLogger.WriteWarning("UpdateByteBuffer: !byteBuffer.isDirect()");
            }
            
            Native.Update(__HashObjectIndex, byteBuffer, currentSize);
        }
    }

    void Resume(DigestState state)
    {
        synchronized (__Lock)
        {
            byte[] byteData = state.Bytes();
            // A shorter array than the declared count is logged but is still passed on with that
            // count.
            if (byteData.length < state.BytesCount())
            {
                AtolaLogger.WriteWarning("Resume: byteData.length < state.BytesCount()    " + byteData.length + " < " + state.BytesCount());
            }
            
            Native.Resume(__HashObjectIndex, TypeAsInt(), byteData, (int) state.BytesCount());
        }
    }

    int DigestSize()
    {
        switch (__Type)
        {
            case htMD5:
                return 16;
            case htSHA1:
                return 20;
            case htSHA224:
                return 32;
            case htSHA256:
                return 32;
            case htSHA384:
                return 64;
            case htSHA512:
                return 64;
            case htSHA3_256:
                return 32;
            default:
            {
                throw new UnsupportedOperationException(__Type.toString());
            }
        }
    }

    DigestState GetState()
    {
        int size = GetStateSize();
        return new DigestState(GetStateArray(size), size);
    }

    byte[] GetStateArray(int size)
    {
        synchronized (__Lock)
        {
            return Native.GetState(__HashObjectIndex, TypeAsInt(), size);
        }
    }

    /**
     * Finalizing is bracketed by a state snapshot and Resume, so hashing can go on after a
     * checksum is read; the nested calls reenter __Lock held by this thread.
     */
    String GetFinalDigest()
    {
        synchronized (__Lock)
        {
            DigestState stateBeforeFinalDigest = GetState();
            byte[] finalDigest = Native.GetFinalResult(__HashObjectIndex);
            Resume(stateBeforeFinalDigest);
            return Helper.ConvertBytesToHexString(finalDigest);
        }
    }

    final void Reset()
    {
        synchronized (__Lock)
        {
            // Clearing resets the staging buffer's position and limit before the native object is
            // recreated.
            if (__UpdateBuffer != null)
            {
                __UpdateBuffer.clear();
            }

            Native.Create(__HashObjectIndex, TypeAsInt());
        }
    }

}
