/*
 * Runs one hashing worker thread that is fed one buffer at a time: Update stores a byte array or a
 * copy buffer, sets the running flag and wakes run, which hashes it into the Digest and then
 * clears the flag and the buffer references. Every public call except the type and size getters
 * first blocks until the flag is clear, so buffers are hashed strictly in call order and state
 * reads see completed work. The thread must be started before a second Update or any state call,
 * because only run or Stop clears the flag that those calls wait on. A hashing failure is stored
 * and turns later GetState and GetChecksum calls into exceptions.
 */
package Hashing;

import Common.AtolaLogger;
import Common.Buffers.CopyBuffer;
import Common.Buffers.CopyBufferManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ChecksumCalculator extends Thread
{
	private Digest __Digest;

	// Primitive types
	private volatile boolean __Stopped;
	/**
	 * Byte count of the pending buffer, written by Update before the flag is set and read by run.
	 */
	private volatile int              __DataSize;
	private long                      __CurrentLba;

	// Constants
	private final HashType __Type;

	// Monitors
	private final Object __UpdateMonitor = new Object();
	private final Object __CurrentCalculationMonitor = new Object();

	// Synchronized flag and buffers
    private final AtomicBoolean __IsRunning = new AtomicBoolean(false);
	/**
	 * The pending copy buffer; when it and __CurrentBytes are both set, run hashes only this one.
	 */
	private volatile CopyBuffer __CopyBuffer;

  	private byte[] __CurrentBytes;

	private boolean __FreeCopyBufferAfterUpdate = true;

	/**
	 * Set when hashing a buffer fails; the digest then lacks that buffer until Reset or SetState.
	 */
	private volatile Throwable __Error;

	public ChecksumCalculator(int hashObjectIndex, HashType hashType)
	{
		super("ChecksumCalculator " + hashObjectIndex + ": " + hashType);

        if (hashType == null)
        {
            throw new IllegalArgumentException("hashType");
        }

		__Type          = hashType;
		__CurrentBytes  = null;

        __Digest        = new Digest(hashObjectIndex, hashType);
    }

	private void NotifyUpdateMonitor()
	{
		synchronized(__UpdateMonitor)
		{
			__UpdateMonitor.notify();
		}
	}

	/**
	 * Clearing both buffer references here lets the next Update start with no leftover source, and
	 * notifyAll wakes every caller blocked in WaitForHashCalculation.
	 */
	private void NotifyCurrentCalculationMonitor()
	{
		synchronized(__CurrentCalculationMonitor)
		{
			__CopyBuffer = null;
			__CurrentBytes = null;
			__IsRunning.set(false);
			__CurrentCalculationMonitor.notifyAll();
		}
	}

	/**
	 * An interrupt ends the wait after logging, so the caller then proceeds even if hashing is
	 * still running.
	 */
	private void WaitForHashCalculation()
	{
		try
		{
			synchronized(__CurrentCalculationMonitor)
			{
				while (__IsRunning.get())
				{
					__CurrentCalculationMonitor.wait();
				}
			}
		}
		catch (InterruptedException ex1)
		{
			AtolaLogger.WriteError(ex1);
		}
	}

	boolean Stopped()
	{
		return __Stopped;
	}

	/**
	 * Waiting first means the returned state includes every buffer passed to Update so far.
	 */
	public final DigestState GetState()
	{
		WaitForHashCalculation();
		if (__Error != null)
			throw new IllegalStateException("Hashing failed", __Error);

        return __Digest.GetState();
	}

    public final String GetChecksum()
    {
        WaitForHashCalculation();
		if (__Error != null)
			throw new IllegalStateException("Hashing failed", __Error);

		return __Digest.GetFinalDigest();
	}

    public final HashType GetHashtype()
	{
        return __Type;
	}

    public final int DigestSize()
    {
        return __Digest.DigestSize();
    }

    public final void SetFreeCopyBufferAfterCalculation(boolean free)
    {
        __FreeCopyBufferAfterUpdate = free;
    }

	/**
	 * Clearing __Error here and in Reset is the only way to make GetState and GetChecksum usable
	 * again after a failure.
	 */
	public final void SetState(DigestState state)
	{
        if (state == null)
            throw new IllegalArgumentException("state");

		WaitForHashCalculation();
		__Error = null;
        __Digest.Resume(state);
	}

	public final void Reset()
	{
		WaitForHashCalculation();
		__Error = null;
        __Digest.Reset();
	}

	public void Update(byte[] bytes, int size)
	{   
		WaitForHashCalculation();

        if (bytes == null)
            throw new IllegalArgumentException("bytes");

		__CurrentBytes = bytes;

        __DataSize = size;

		__IsRunning.set(true);

		NotifyUpdateMonitor();
	}

	public void Update(CopyBuffer copyBuffer, int size, long lba)
	{
		WaitForHashCalculation();

        if (copyBuffer == null)
            throw new IllegalArgumentException("copyBuffer");

		if (__CopyBuffer != null)
		{
			throw new UnsupportedOperationException("ChecksumCalculator.Update() attempt");
		}

		synchronized(__UpdateMonitor)
		{
			__CopyBuffer = copyBuffer;
			__DataSize = size;
			__CurrentLba = lba;

			__IsRunning.set(true);

			__UpdateMonitor.notify();
		}
	}

	/**
	 * Waits for the current buffer, frees a copy buffer still referenced, then clears the flag and
	 * wakes run so its wait loop sees __Stopped and returns.
	 */
	public void Stop()
	{
		WaitForHashCalculation();

		__Stopped = true;

        if (__CopyBuffer != null)
        {
            CopyBufferManager.Instance().Free(__CopyBuffer);
        }

        NotifyCurrentCalculationMonitor();
        NotifyUpdateMonitor();
    }

	@Override
	public void run()
	{
		try
		{
			while (!__Stopped)
			{
				try
				{
					synchronized(__UpdateMonitor)
					{
						while (!__IsRunning.get())
						{
							// Checked before and after waiting, so a Stop issued either before the
							// thread waits or while it waits ends the thread.
							if (__Stopped)
							{
                                return;
							}

							__UpdateMonitor.wait();

							if (__Stopped)
							{
                                return;
							}
						}
					}
				}
				catch (Throwable ex1)
				{
					AtolaLogger.WriteError(ex1);
				}

				try
				{
					if (__CopyBuffer != null)
					{
						// If freeing is enabled, the buffer is returned to the manager only after
						// a successful update.
						__Digest.UpdateByteBuffer(__CopyBuffer.Buffer(), __DataSize);

						if (__FreeCopyBufferAfterUpdate)
						{
							CopyBufferManager.Instance().Free(__CopyBuffer);
						}
					}
					else if (__CurrentBytes != null)
					{ 
						__Digest.Update(__CurrentBytes, __DataSize);
					}
				}
				catch (Throwable ex1)
				{
					AtolaLogger.WriteError(ex1);
					__Error = ex1;
				}
				finally { NotifyCurrentCalculationMonitor(); }
			}
		}
        finally
		{ 
            NotifyCurrentCalculationMonitor(); 
        }
    }

}
