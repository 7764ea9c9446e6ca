/*
 * Provides the package-private logger TriggerExpression uses to record rejected expression
 * parameters before throwing.
 */
package oracle.iam.scheduler.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class TriggerLogs {

    static final Logger LOGGER =
        SuperLogger.getLogger();
    static final boolean DEBUG = true;
    
}
