/*
 * Holds this package's shared logger; a constant false DEBUG flag keeps its guarded tracing calls
 * from running.
 */
package oracle.iam.transUI.impl.handlers.user.ldap;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LogSettings
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
