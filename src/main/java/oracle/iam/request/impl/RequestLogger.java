/*
 * Shared request logger obtained from SuperLogger, plus a DEBUG flag fixed at true.
 */
package oracle.iam.request.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class RequestLogger {

    public static final Logger LOGGER = SuperLogger.getLogger();

    public static final boolean DEBUG = true;

}
