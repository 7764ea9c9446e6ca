// Stand-in for the host platform's oracle.iam.platform.utils.UtilsLogger (the platform is not part of this project).
package oracle.iam.platform.utils;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/** Package logger holder. */
public class UtilsLogger {
    public static final Logger LOGGER = SuperLogger.getLogger(UtilsLogger.class.getPackage().getName());
    public static final boolean DEBUG = LOGGER.isLoggable(java.util.logging.Level.FINE);
}
