/*
 * Package-private copy of the shared SuperLogger logger and a false DEBUG flag.
 */
package oracle.iam.passwordmgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class PasswordMgmtLoggerHolder
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
