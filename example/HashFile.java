import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;
import Hashing.HashEngine;
import Hashing.HashType;

import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.util.EnumSet;

/**
 * Prints the checksum of the file named on the command line for every hash type. Two buffers are
 * filled in turn: the engine hashes one while the file is read into the other.
 */
public class HashFile
{
    public static void main(String[] args) throws Exception
    {
        // Each buffer holds 0x100000 bytes (1 MiB), and the pool keys on that size.
        CopyBuffer[] buffers = { CopyBufferManager.Instance().Allocate(0x100000), CopyBufferManager.Instance().Allocate(0x100000) };
        HashEngine engine = new HashEngine(EnumSet.allOf(HashType.class));
        engine.Start();
        try (FileChannel file = FileChannel.open(Path.of(args[0])))
        {
            int size;
            // clear() rewinds the buffer so each read fills it from index 0. At end of file read
            // gives -1, which ends the loop.
            for (int i = 0; (size = file.read(buffers[i % 2].Buffer().clear())) > 0; i++)
            {
                engine.Update(buffers[i % 2], size);
            }

            for (HashType type : HashType.values())
            {
                System.out.println(type + " " + engine.GetChecksum(type));
            }
        }
        finally
        {
            // The engine does not free buffers handed to Update, so both go back to the pool here,
            // after Stop.
            engine.Stop();
            for (CopyBuffer buffer : buffers)
            {
                CopyBufferManager.Instance().Free(buffer);
            }
        }
    }
}
