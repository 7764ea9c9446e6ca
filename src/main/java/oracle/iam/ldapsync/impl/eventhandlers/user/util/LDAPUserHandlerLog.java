/*
 * Shared package-level logger and a fixed false debug flag for this package.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LDAPUserHandlerLog
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
