package oracle.iam.diagnostic.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds the logger shared by this package.
 */

class DiagnosticLogger {

	static final Logger LOGGER = SuperLogger.getLogger();
	/**
	 * Fixed at false, so any check of it is always false.
	 */
	static final boolean DEBUG = false;

}
