/*
 * Holds this package's logger, taken from SuperLogger, for the LDAP handler, with debug fixed at
 * false.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd.ldap;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class __
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
