/*
 * Holds one shared logger and a constant debug flag for the common-name handler package.
 */
package oracle.iam.ssointg.impl.handlers.account.commonname;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class CommonNameLogger {
  public static final Logger LOGGER = SuperLogger.getLogger();
  public static final boolean DEBUG = true;
}
