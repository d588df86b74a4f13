/*
 * Checks that ChecksumCollection lists types in HashType order rather than insertion order, that a
 * repeated Add keeps the first value, and that Set changes an entry only for a type already added.
 */
package Hashing;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ChecksumCollectionTest
{
    @Test
    void ListsInTypeOrderFirstAddWinsSetIgnoresUnknownTypes()
    {
        ChecksumCollection collection = new ChecksumCollection();
        DigestState state = new DigestState(new byte[0], 0);
        collection.Add(HashType.htSHA512, "sha512", state);
        collection.Add(HashType.htMD5, "md5", state);
        collection.Add(HashType.htMD5, "later", state);
        collection.Set(HashType.htSHA1, "sha1", state);
        collection.Set(HashType.htSHA512, "set");
        // htSHA1 is missing because it was only Set, never added.
        assertEquals(List.of(HashType.htMD5, HashType.htSHA512), collection.GetTypes());
        // "later" was ignored while "set" replaced "sha512".
        assertEquals(List.of("md5", "set"), collection.GetChecksums());
    }
}
