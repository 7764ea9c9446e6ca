/*
 * Shares one java.util.logging Logger from SuperLogger; DEBUG is always false.
 */
package oracle.iam.passwordmgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class PasswordMgmtLogger
{
  public static final Logger LOGGER = SuperLogger.getLogger();
  public static final boolean DEBUG = false;
}
