package Common;

import java.util.HexFormat;

public final class Helper
{
    /**
     * Two lowercase hex digits a byte, as md5sum and sha256sum print.
     */
    public static String ConvertBytesToHexString(byte[] bytes)
    {
        // HexFormat.of() has no separator, and a null array throws NullPointerException.
        return HexFormat.of().formatHex(bytes);
    }
}
