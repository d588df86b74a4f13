/*
 * Stand-in for the binding to the native hashing library, which can't be had here. It keeps one
 * BouncyCastle digest per slot (the index), made by Create and replaced by Resume, and hashes in
 * Java. A state is the digest's own encoding (getEncodedState), which is longer than the size
 * Digest asks for: GetState and Resume keep that encoding's own length and ignore the size.
 */
package Hashing;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.crypto.digests.EncodableDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA3Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

final class Native
{
    private static final ConcurrentHashMap<Integer, ExtendedDigest> __Slots = new ConcurrentHashMap<>();

    /**
     * The type is a HashType ordinal; a null state gives a new hash.
     */
    private static ExtendedDigest NewDigest(int type, byte[] state)
    {
        switch (HashType.values()[type])
        {
            case htMD5:
                return state == null ? new MD5Digest() : new MD5Digest(state);
            case htSHA1:
                return state == null ? new SHA1Digest() : new SHA1Digest(state);
            case htSHA224:
                return state == null ? new SHA224Digest() : new SHA224Digest(state);
            case htSHA256:
                return state == null ? new SHA256Digest() : new SHA256Digest(state);
            case htSHA384:
                return state == null ? new SHA384Digest() : new SHA384Digest(state);
            case htSHA512:
                return state == null ? new SHA512Digest() : new SHA512Digest(state);
            default:
                return state == null ? new SHA3Digest(256) : new SHA3Digest(state);
        }
    }

    static void Create(int index, int type)
    {
        __Slots.put(index, NewDigest(type, null));
    }

    static void Update(int index, ByteBuffer buffer, int size)
    {
        byte[] bytes = new byte[size];
        buffer.get(0, bytes, 0, size);
        __Slots.get(index).update(bytes, 0, size);
    }

    static byte[] GetState(int index, int type, int size)
    {
        return ((EncodableDigest) __Slots.get(index)).getEncodedState();
    }

    static byte[] GetFinalResult(int index)
    {
        ExtendedDigest digest = __Slots.get(index);
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return result;
    }

    static void Resume(int index, int type, byte[] state, int size)
    {
        __Slots.put(index, NewDigest(type, state));
    }
}
