/*
 * Holds this package's shared logger; DEBUG is true, so tracing guarded by it runs.
 */
package oracle.iam.transUI.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LogSettings
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = true;
}
