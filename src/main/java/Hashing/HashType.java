package Hashing;

/**
 * The ordinal is the type code handed to the native library, so the order is fixed.
 */
public enum HashType
{
    /**
     * New types go only at the end. JDK_NAMES in HashEngineTest also follows this order.
     */
    htMD5,
    htSHA1,
    htSHA224,
    htSHA256,
    htSHA384,
    htSHA512,
    htSHA3_256
}
