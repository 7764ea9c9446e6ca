package oracle.iam.transUI.impl.handlers.task;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Package logger backed by SuperLogger.
 */
class HandlerLog {
	/**
	 * One shared logger for classes in this package.
	 */
	static final Logger LOGGER = SuperLogger.getLogger();
	//Debug flag
	static final boolean DEBUG = true;	
}
