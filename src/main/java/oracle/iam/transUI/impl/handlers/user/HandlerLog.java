/*
 * Holds one package-wide logger, which the audit handler and query utility use for warnings and
 * load failures, and a debug switch set to false.
 */
package oracle.iam.transUI.impl.handlers.user;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class  HandlerLog {

	static final Logger LOGGER = SuperLogger.getLogger();
	
	// Debug switch
	static final boolean DEBUG = false;
}
