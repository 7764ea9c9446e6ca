/*
 * Holds one shared logger for this package's reconciliation config classes.
 */
package oracle.iam.reconciliation.impl.config;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LoggerHolder {
     static final Logger LOGGER = SuperLogger.getLogger();
}
