/*
 * Checks HashEngine against java.security.MessageDigest: each test feeds bytes through pooled
 * buffers of 1000 bytes and compares the engine's hex checksum with a JDK digest of the same
 * bytes. It covers every type at once, checksums taken mid-stream, states saved and resumed in a
 * new engine, rolling back the last buffer, leaving the buffer to its caller, and argument checks.
 */
package Hashing;

import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;

import org.junit.jupiter.api.Test;

import java.security.MessageDigest;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HexFormat;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class HashEngineTest
{
    /**
     * Indexed by HashType ordinal, so the order must match the enum's.
     */
    private static final String[] JDK_NAMES = { "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "SHA3-256" };

    static String Expected(HashType type, byte[]... parts) throws Exception
    {
        // The parts are hashed in order as one stream, in the same lowercase hex as
        // Helper.ConvertBytesToHexString.
        MessageDigest digest = MessageDigest.getInstance(JDK_NAMES[type.ordinal()]);
        for (byte[] part : parts)
        {
            digest.update(part);
        }
        return HexFormat.of().formatHex(digest.digest());
    }

    static byte[] RandomBytes(int count)
    {
        byte[] bytes = new byte[count];
        // Seeding with the count makes the bytes repeatable from run to run.
        new Random(count).nextBytes(bytes);
        return bytes;
    }

    /**
     * Hands the data over in pooled buffers of 1000 bytes, a new one each time; the last may be short.
     */
    static void Feed(HashEngine engine, byte[] data)
    {
        for (int offset = 0; offset < data.length; offset += 1000)
        {
            // For 4321 bytes this gives sizes 1000, 1000, 1000, 1000 and 321.
            int size = Math.min(1000, data.length - offset);
            CopyBuffer buffer = CopyBufferManager.Instance().Allocate(1000);
            // The absolute put writes from index 0 and leaves the buffer's position unchanged.
            buffer.Buffer().put(0, data, offset, size);
            engine.Update(buffer, size);
        }
    }

    @Test
    void EveryTypeGivesTheDigestOfTheWholeInput() throws Exception
    {
        // 4321 is not a multiple of 1000, so the last buffer is short.
        byte[] data = RandomBytes(4321);
        HashEngine engine = new HashEngine(EnumSet.allOf(HashType.class));
        engine.Start();
        Feed(engine, data);
        for (HashType type : HashType.values())
        {
            // The type name is the failure message, naming the digest that differs.
            assertEquals(Expected(type, data), engine.GetChecksum(type), type.toString());
        }
        engine.Stop();
    }

    @Test
    void ChecksumMidStreamLeavesHashingGoingOn() throws Exception
    {
        byte[] first = RandomBytes(2500);
        byte[] second = RandomBytes(1700);
        HashEngine engine = new HashEngine(EnumSet.of(HashType.htSHA256));
        engine.Start();
        Feed(engine, first);
        // This checksum must not end the hash: the next one still covers all 4200 bytes.
        assertEquals(Expected(HashType.htSHA256, first), engine.GetChecksum(HashType.htSHA256));
        Feed(engine, second);
        assertEquals(Expected(HashType.htSHA256, first, second), engine.GetChecksum(HashType.htSHA256));
        engine.Stop();
    }

    @Test
    void SavedStateResumesInANewEngine() throws Exception
    {
        EnumSet<HashType> types = EnumSet.of(HashType.htSHA512, HashType.htSHA3_256);
        byte[] first = RandomBytes(2100);
        byte[] second = RandomBytes(900);
        HashEngine engine = new HashEngine(types);
        engine.Start();
        Feed(engine, first);
        EnumMap<HashType, DigestState> states = new EnumMap<>(HashType.class);
        for (HashType type : types)
        {
            // The states are taken after 2100 bytes, fed as 1000, 1000 and 100.
            states.put(type, engine.GetState(type));
        }
        engine.Stop();

        HashEngine resumed = new HashEngine(types);
        resumed.Start();
        for (HashType type : types)
        {
            // A new DigestState is built from the saved bytes and count; the cast narrows the long
            // count to the constructor's int.
            resumed.SetState(type, new DigestState(states.get(type).Bytes(), (int) states.get(type).BytesCount()));
        }
        Feed(resumed, second);
        for (HashType type : types)
        {
            assertEquals(Expected(type, first, second), resumed.GetChecksum(type), type.toString());
        }
        resumed.Stop();
    }

    @Test
    void RollbackDropsTheLastBuffer() throws Exception
    {
        EnumSet<HashType> types = EnumSet.of(HashType.htMD5, HashType.htSHA3_256);
        byte[] first = RandomBytes(1500);
        byte[] second = RandomBytes(800);
        HashEngine engine = new HashEngine(types);
        engine.Start();
        Feed(engine, first);
        Feed(engine, RandomBytes(600));
        // Drops the 600-byte buffer, the last update, so the result matches first followed by
        // second.
        engine.RollbackState();
        Feed(engine, second);
        for (HashType type : types)
        {
            assertEquals(Expected(type, first, second), engine.GetChecksum(type), type.toString());
        }
        engine.Stop();
    }

    @Test
    void EngineLeavesTheSharedBufferToItsCaller() throws Exception
    {
        CopyBuffer buffer = CopyBufferManager.Instance().Allocate(777);
        HashEngine engine = new HashEngine(EnumSet.of(HashType.htSHA1, HashType.htSHA256));
        engine.Start();
        // The engine gets the buffer, but neither Update nor Stop returns it to the pool.
        engine.Update(buffer, 777);
        engine.Stop();
        CopyBuffer next = CopyBufferManager.Instance().Allocate(777);
        CopyBuffer other = CopyBufferManager.Instance().Allocate(777);
        // Three distinct objects show the pool held no freed 777-byte buffer.
        assertNotSame(buffer, next);
        assertNotSame(buffer, other);
        assertNotSame(next, other);
    }

    @Test
    void ArgumentChecksRefuse()
    {
        // An empty type set is refused when the engine is made.
        assertThrows(IllegalArgumentException.class, () -> new HashEngine(EnumSet.noneOf(HashType.class)));
        HashEngine engine = new HashEngine(EnumSet.of(HashType.htSHA1));
        CopyBuffer buffer = CopyBufferManager.Instance().Allocate(100);
        // Sizes must run from 1 to the buffer's 100 bytes, so 0 and 101 are refused.
        assertThrows(IllegalArgumentException.class, () -> engine.Update(buffer, 0));
        assertThrows(IllegalArgumentException.class, () -> engine.Update(buffer, 101));
        // Asked before any update, GetPreviousState refuses.
        assertThrows(IllegalArgumentException.class, () -> engine.GetPreviousState(HashType.htSHA1));
        // htMD5 is not in this engine's set, so its checksum is refused.
        assertThrows(IllegalArgumentException.class, () -> engine.GetChecksum(HashType.htMD5));
    }
}
