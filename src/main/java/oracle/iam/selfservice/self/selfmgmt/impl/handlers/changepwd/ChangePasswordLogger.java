/*
 * Holds the shared logger and a fixed debug flag for the change-password handlers.
 */
package oracle.iam.selfservice.self.selfmgmt.impl.handlers.changepwd;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class ChangePasswordLogger {

	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
}
