/*
 * Holds the package's shared logger, taken from SuperLogger, and a debug flag fixed to false.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.setchallenge;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
