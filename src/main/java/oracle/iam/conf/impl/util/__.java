package oracle.iam.conf.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * This holder class is used to hold a reference to the Logger.
 */
public class __ {

  /**
   * Application logger instance.
   */
  static final Logger LOGGER = SuperLogger.getLogger();
  
  /**
   * Debug flag.
   */
  static final boolean DEBUG = true;
}
