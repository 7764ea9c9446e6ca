package oracle.iam.policyengine.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

// Shared logger and debug flag for this package.
class Log
{
	/**
	 * Package-wide logger used by the authorization advice classes.
	 */
	static final Logger LOGGER = SuperLogger.getLogger();

	/**
	 * Constant true, so any check on it always passes.
	 */
	static final boolean DEBUG = true;
}
