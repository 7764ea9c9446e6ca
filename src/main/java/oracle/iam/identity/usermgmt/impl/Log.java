/*
 * Supplies this package with one shared logger and a debug flag fixed to false.
 */
package oracle.iam.identity.usermgmt.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log {

	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;

}
