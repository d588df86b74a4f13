/*
 * Wraps one direct ByteBuffer of fixed capacity, whose size is the key it is pooled under.
 */
package Common.Buffers;

import java.nio.ByteBuffer;

/**
 * A direct buffer handed out by CopyBufferManager.
 */
public final class CopyBuffer
{
    private final ByteBuffer __Buffer;

    /**
     * Package-private, so only code in Common.Buffers can make one.
     */
    CopyBuffer(int size)
    {
        __Buffer = ByteBuffer.allocateDirect(size);
    }

    public int Size()
    {
        return __Buffer.capacity();
    }

    public ByteBuffer Buffer()
    {
        return __Buffer;
    }
}
