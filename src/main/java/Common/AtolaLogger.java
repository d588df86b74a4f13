/*
 * Static wrappers over the java.util.logging logger named "Common", writing warnings and severe
 * errors.
 */
package Common;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class AtolaLogger
{
    private static final Logger __Logger = Logger.getLogger("Common");

    public static void WriteWarning(String message)
    {
        __Logger.warning(message);
    }

    public static void WriteError(Throwable error)
    {
        // The message is the throwable's toString, and passing the throwable attaches its stack
        // trace.
        __Logger.log(Level.SEVERE, String.valueOf(error), error);
    }
}
