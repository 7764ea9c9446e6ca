/*
 * Holds the shared logger used by the handler classes in this package.
 */
package oracle.iam.identity.usermgmt.impl.handlers.custom;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LogHolder {
	

	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;

}
