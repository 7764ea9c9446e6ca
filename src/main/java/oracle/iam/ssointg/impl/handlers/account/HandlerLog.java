/*
 * Shares one logger and a debug flag among the handler classes of this package.
 */
package oracle.iam.ssointg.impl.handlers.account;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class HandlerLog {
    public static final Logger LOGGER = SuperLogger.getLogger();
    public static final boolean DEBUG = true;
}
