/*
 * Shares one platform logger and a DEBUG flag, set to true, that guards some log calls.
 */
package oracle.iam.provisioning.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class ProvisioningLog
{
  public static final Logger LOGGER = SuperLogger.getLogger();
  public static final boolean DEBUG = true;
}
