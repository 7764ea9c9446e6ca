/*
 * Holds this package's shared SuperLogger logger, plus a DEBUG flag fixed at false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.enable;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
