/*
 * Holds the shared logger and a debug flag for this provider package.
 */
package oracle.iam.auditevent.impl.provider;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
