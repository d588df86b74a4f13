package Hashing;

/**
 * A saved hash state; BytesCount is the state size the digest asked for.
 */
public final class DigestState
{
    private final byte[] __Bytes;
    private final long __BytesCount;

    public DigestState(byte[] bytes, int size)
    {
        __Bytes = bytes;
        // The array is kept, not copied, so later changes to it show through here.
        __BytesCount = size;
    }

    public byte[] Bytes()
    {
        return __Bytes;
    }

    public long BytesCount()
    {
        return __BytesCount;
    }
}
