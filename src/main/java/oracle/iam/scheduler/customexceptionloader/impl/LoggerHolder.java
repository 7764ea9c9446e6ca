/*
 * Holds the package's shared logger, taken once from SuperLogger when the class is first
 * initialized.
 */
package oracle.iam.scheduler.customexceptionloader.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LoggerHolder {
	static final Logger LOGGER;
	static final boolean DEBUG = true;
	static{
		LOGGER = SuperLogger.getLogger();
	}

}
