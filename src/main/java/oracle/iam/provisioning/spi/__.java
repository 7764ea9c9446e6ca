package oracle.iam.provisioning.spi;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger shared by this package and the classes that name it.
 */
public class __
{
  public static final Logger LOGGER = SuperLogger.getLogger();

  /**
   * A constant true: every check of DEBUG passes.
   */
  public static final boolean DEBUG = true;
}
