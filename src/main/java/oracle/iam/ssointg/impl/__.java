/*
 * Holds one shared logger from SuperLogger and a debug flag fixed at true.
 */
package oracle.iam.ssointg.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class __
{
  public static final Logger LOGGER = SuperLogger.getLogger();
  public static final boolean DEBUG = true;
}
