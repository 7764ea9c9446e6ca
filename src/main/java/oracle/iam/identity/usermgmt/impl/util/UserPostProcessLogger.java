/*
 * Holds the shared logger, taken from SuperLogger, and a debug flag.
 */
package oracle.iam.identity.usermgmt.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class UserPostProcessLogger {
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
}
