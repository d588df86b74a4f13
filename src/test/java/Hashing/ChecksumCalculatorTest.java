/*
 * Checks ChecksumCalculator against HashEngineTest.Expected, a JDK MessageDigest over the same
 * bytes: two byte-array updates hashed as one stream, an oversize update whose failure surfaces at
 * GetChecksum, Reset starting over, and a pooled buffer being returned to the pool after hashing.
 */
package Hashing;

import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static Hashing.HashEngineTest.Expected;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ChecksumCalculatorTest
{
    @Test
    void ByteArraysAreHashedAndResetStartsAgain() throws Exception
    {
        byte[] first = "abc".getBytes(StandardCharsets.US_ASCII);
        byte[] second = "defgh".getBytes(StandardCharsets.US_ASCII);
        ChecksumCalculator calculator = new ChecksumCalculator(3, HashType.htSHA256);
        calculator.start();
        calculator.Update(first, first.length);
        calculator.Update(second, second.length);
        // The checksum covers both arrays in order, the SHA-256 of "abcdefgh".
        assertEquals(Expected(HashType.htSHA256, first, second), calculator.GetChecksum());
        // Longer than the 2 MiB staging buffer: the failure reaches the caller until Reset.
        calculator.Update(new byte[0x200001], 0x200001);
        // Update itself does not throw; the failure shows at the next GetChecksum.
        assertThrows(IllegalStateException.class, calculator::GetChecksum);
        calculator.Reset();
        calculator.Update(second, second.length);
        // After Reset the earlier bytes are dropped, so only "defgh" is hashed.
        assertEquals(Expected(HashType.htSHA256, second), calculator.GetChecksum());
        calculator.Stop();
    }

    @Test
    void LoneCalculatorFreesItsBuffer()
    {
        // No other test uses size 778, so the pool's queue for it can only hold this buffer.
        CopyBuffer buffer = CopyBufferManager.Instance().Allocate(778);
        ChecksumCalculator calculator = new ChecksumCalculator(3, HashType.htMD5);
        calculator.start();
        calculator.Update(buffer, 778, 0L);
        calculator.GetChecksum();
        // Allocate pops the last freed buffer of a size, so getting the same object back shows the
        // calculator freed it.
        assertSame(buffer, CopyBufferManager.Instance().Allocate(778));
        calculator.Stop();
    }
}
