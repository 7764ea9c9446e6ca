package oracle.iam.ssointg.impl.handlers.recon;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;



/**
 * Holds one logger shared by every handler in the recon package.
 */
public class ReconLogger
{
  /**
   * Shared logger for recon handlers
   */
  public static final Logger LOGGER = SuperLogger.getLogger();


  /**
   * Debug flag
   */
  public static final boolean DEBUG = true;
}
