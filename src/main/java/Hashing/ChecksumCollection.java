/*
 * Keeps one checksum string and one digest state per hash type in two maps. Add registers a type
 * only once, and the Set overloads only replace values of types already present. Each getter fills
 * its cached list in HashType declaration order on the first call that finds it empty, and later
 * calls return that same list unchanged while it is non-empty.
 */
package Hashing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChecksumCollection
{
	private final HashMap<HashType, DigestState> __TypesToStatesMap = new HashMap<>();
	private final HashMap<HashType, String> __TypesToChecksumsMap = new HashMap<>();

	private final ArrayList<HashType> __Types = new ArrayList<>();
	private final ArrayList<String> __Checksums = new ArrayList<>();
	private final ArrayList<DigestState> __States = new ArrayList<>();

	public void Add(HashType type, String checksum, DigestState state)
	{
        
		// A duplicate Add is ignored, so the first checksum and state kept for a type stay until a
		// Set replaces them.
		if (__TypesToStatesMap.containsKey(type))
		{
			return;
		}

		__TypesToStatesMap.put(type, state);
		__TypesToChecksumsMap.put(type, checksum);

        
	}

	public void Set(HashType type, String checksum, DigestState state)
	{
        
		if (!__TypesToStatesMap.containsKey(type))
		{
			return;
		}

		__TypesToChecksumsMap.put(type, checksum);
		__TypesToStatesMap.put(type, state);

        
	}

	public void Set(HashType type, String checksum)
	{
        
		// Only this overload checks the checksum map; the others check the state map, and Add
		// always fills both.
		if (!__TypesToChecksumsMap.containsKey(type))
		{
			return;
		}

		__TypesToChecksumsMap.put(type, checksum);

        
	}

	public void Set(HashType type, DigestState state)
	{
        
		if (!__TypesToStatesMap.containsKey(type))
		{
			return;
		}

		__TypesToStatesMap.put(type, state);

        
	}

	public List<HashType> GetTypes()
	{
        // Types added after the list was first built do not appear in it.
        if (!__Types.isEmpty())
		{
			return __Types;
		}

		for (HashType hashType : HashType.values())
		{
			if (__TypesToStatesMap.containsKey(hashType))
			{
				__Types.add(hashType);
			}
		}

		return __Types;
	}

    public List<String> GetChecksums()
    {
        if (!__Checksums.isEmpty())
        {
            return __Checksums;
        }

        for (HashType hashType : HashType.values())
		{
			if (__TypesToChecksumsMap.containsKey(hashType))
			{
				__Checksums.add(__TypesToChecksumsMap.get(hashType));
			}
		}

        return __Checksums;
    }

	public List<DigestState> GetStates()
	{
        
		if (!__States.isEmpty())
		{
            
			return __States;
		}

		for (HashType hashType : HashType.values())
		{
			if (__TypesToStatesMap.containsKey(hashType))
			{
				__States.add(__TypesToStatesMap.get(hashType));
			}
		}

        
		return __States;
	}
}
