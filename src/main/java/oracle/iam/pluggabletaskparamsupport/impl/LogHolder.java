/*
 * Holds the package's single shared logger from SuperLogger and a debug flag; not instantiable.
 */
package oracle.iam.pluggabletaskparamsupport.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LogHolder
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = true;

  private LogHolder() {}
}
