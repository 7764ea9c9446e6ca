package oracle.iam.accesspolicy.impl.handlers.provisioning.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Centralized class for getting the Logger
 */
class ProvisioningLog {
	
	/**
	 * Logger for the project
	 */
	final static Logger LOGGER = SuperLogger.getLogger();
	
	/**
	 * Whether debug logging is enabled
	 */
	final static boolean DEBUG = true;
}
