/*
 * Holds the package's shared logger, which ProvisionAppInstancePlugin imports statically, and a
 * constant debug flag.
 */
package oracle.iam.provisioning.plugins;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __
{
  static final Logger LOGGER = SuperLogger.getLogger();

  static final boolean DEBUG = true;
}
