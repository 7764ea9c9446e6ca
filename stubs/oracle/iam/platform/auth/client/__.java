// Stand-in for the host platform's oracle.iam.platform.auth.client.__ (the platform is not part of this project).
package oracle.iam.platform.auth.client;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/** Package logger holder. */
public class __ {
    public static final Logger LOGGER = SuperLogger.getLogger(__.class.getPackage().getName());
    public static final boolean DEBUG = LOGGER.isLoggable(java.util.logging.Level.FINE);
}
