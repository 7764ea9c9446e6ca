/*
 * Holds this package's logger, assigned from SuperLogger in a static initializer, and a debug flag
 * fixed at false.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.expiredpwd;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __
{
  static final Logger LOGGER;
  static final boolean DEBUG = false;

  static {
    LOGGER = SuperLogger.getLogger();
  }
}
