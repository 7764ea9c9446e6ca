/*
 * Holds the logger and debug flag shared by this package's handlers.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LoggerHolder {

  static final Logger LOGGER = SuperLogger.getLogger();

  static final boolean DEBUG = true;


}
