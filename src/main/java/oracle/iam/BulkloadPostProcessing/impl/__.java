/*
 * Holds the package's shared SuperLogger logger and a DEBUG flag fixed at true.
 */
package oracle.iam.BulkloadPostProcessing.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG;
  
  static { DEBUG = true;
  }
}
