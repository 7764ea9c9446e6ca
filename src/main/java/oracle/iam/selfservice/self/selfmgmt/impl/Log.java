/*
 * Holds the package's shared logger, taken from SuperLogger, and a constant debug flag.
 */
package oracle.iam.selfservice.self.selfmgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
