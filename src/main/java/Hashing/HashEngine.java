/*
 * Drives one ChecksumCalculator thread per requested hash type, with native object indices 0, 1,
 * and so on assigned in EnumSet order. Start must run before Update, because each calculator's
 * GetState blocks until its worker clears the previous buffer. Update records each calculator's
 * state before handing it the shared buffer, and RollbackState restores those records, undoing the
 * last Update.
 */
package Hashing;

import Common.Buffers.CopyBuffer;

import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.HashMap;

public final class HashEngine
{

	private final HashMap<HashType, ChecksumCalculator> __Calculators;

	private final HashMap<HashType, DigestState> __States;

	public HashEngine(EnumSet<HashType> hashTypes)
	{
        Preconditions.checkNotNull(hashTypes);
        Preconditions.checkArgument(!hashTypes.isEmpty());

        // Each calculator gets a distinct index, so no two of them share a native hash object.
        int i = 0;
		__Calculators = new HashMap<>(hashTypes.size());
		__States = new HashMap<>(hashTypes.size());

		for (HashType type : hashTypes)
		{
			ChecksumCalculator calculator = new ChecksumCalculator(i, type);
			// The caller that allocated a copy buffer frees it, not each calculator sharing it.
			calculator.SetFreeCopyBufferAfterCalculation(false);
			__Calculators.put(type, calculator);
            i++;
        }
    }

	public final void Start()
	{
        for(ChecksumCalculator calculator : __Calculators.values())
        {
            calculator.start();
        }
	}

	public final void Update(CopyBuffer copyBuffer, int size)
	{
        Preconditions.checkNotNull(copyBuffer);
        Preconditions.checkArgument(size > 0 && size <= copyBuffer.Size());

		for (HashType hashType : __Calculators.keySet())
		{
			ChecksumCalculator calculator = __Calculators.get(hashType);
			// GetState blocks until this calculator has finished the previous buffer, so the saved
			// state is the one before this buffer.
			__States.put(hashType, calculator.GetState());
			// Every calculator gets the same copy buffer; freeing is off, so the caller frees it.
			calculator.Update(copyBuffer, size, 0L);

        }

    }

	/**
	 * Each Stop waits for that calculator's current buffer, so this returns only after all pending
	 * hashing has finished.
	 */
	public final void Stop()
	{
        for (ChecksumCalculator calculator : __Calculators.values())
		{
            calculator.Stop();

        }
    }

	public final DigestState GetState(HashType type)
	{
        Preconditions.checkArgument(__Calculators.containsKey(type));
        return __Calculators.get(type).GetState();
	}

	/**
	 * Available only after at least one Update, because only Update fills __States.
	 */
	public final DigestState GetPreviousState(HashType type)
	{
		Preconditions.checkArgument(__States.containsKey(type));
		return __States.get(type);
	}

	public final void SetState(HashType type, DigestState state)
	{
        Preconditions.checkNotNull(state);
        // A type with no calculator makes get return null, so this call fails with a
        // NullPointerException.
        __Calculators.get(type).SetState(state);
    }

	public final String GetChecksum(HashType type)
	{
        Preconditions.checkArgument(__Calculators.containsKey(type));
        return __Calculators.get(type).GetChecksum();
    }

	public final int DigestSize(HashType type)
	{
        Preconditions.checkArgument(__Calculators.containsKey(type));
        return __Calculators.get(type).DigestSize();
    }

	/**
	 * If Update was never called, __States has no entry, so SetState is passed null and throws
	 * IllegalArgumentException.
	 */
	public final void RollbackState()
	{
        for (ChecksumCalculator calculator : __Calculators.values())
		{
		    calculator.Reset();
			calculator.SetState(__States.get(calculator.GetHashtype()));
		}
	}

}
