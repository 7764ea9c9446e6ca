package oracle.iam.oimupgrade.standalone.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the failures and messages of the upgrade to its log.
 */
public final class WriteLog {

    private WriteLog() {
    }

    public static void write(Logger logger, Throwable failure) {
        // A failure with no message is logged as the text "null", with its stack trace.
        logger.log(Level.SEVERE, String.valueOf(failure.getMessage()), failure);
    }

    public static void writeMessage(Logger logger, Level level, String message) {
        logger.log(level, message);
    }
}
