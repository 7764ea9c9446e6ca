/*
 * Package-private holder of the logger and debug switch shared by this package's LDAP sync
 * classes.
 */
package oracle.iam.ldapsync.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LdapSyncLog
{
  static final Logger LOGGER = SuperLogger.getLogger();

  static final boolean DEBUG = false;
}
