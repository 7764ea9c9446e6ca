/*
 * Holds the logger shared by the user-creation handlers in this package.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LoggerHolder {

	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
}
