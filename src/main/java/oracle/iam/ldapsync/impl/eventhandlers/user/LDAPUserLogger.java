/*
 * Holds the logger shared by the user LDAP event handlers, and a DEBUG flag fixed at false.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LDAPUserLogger
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
