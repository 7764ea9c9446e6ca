/*
 * Holds the logger shared by the role utility classes in this package.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class RoleUtilLogger
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
