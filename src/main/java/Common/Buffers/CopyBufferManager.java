package Common.Buffers;

import java.util.ArrayDeque;
import java.util.HashMap;

/**
 * Pool of copy buffers kept by size; worker threads free into it, so both calls are synchronized.
 */
public final class CopyBufferManager
{
    private static final CopyBufferManager __Instance = new CopyBufferManager();

    private final HashMap<Integer, ArrayDeque<CopyBuffer>> __FreeBuffers = new HashMap<>();

    public static CopyBufferManager Instance()
    {
        return __Instance;
    }

    /**
     * Gives a freed buffer of this size again, or makes a new one.
     */
    public synchronized CopyBuffer Allocate(int size)
    {
        ArrayDeque<CopyBuffer> free = __FreeBuffers.get(size);
        // pop gives the buffer freed most recently. Buffers are not cleared for reuse, so data and
        // position stay as they were.
        return free == null || free.isEmpty() ? new CopyBuffer(size) : free.pop();
    }

    public synchronized void Free(CopyBuffer copyBuffer)
    {
        // Freeing one buffer twice pushes it twice, so two later Allocate calls could return the
        // same object.
        __FreeBuffers.computeIfAbsent(copyBuffer.Size(), size -> new ArrayDeque<>()).push(copyBuffer);
    }
}
