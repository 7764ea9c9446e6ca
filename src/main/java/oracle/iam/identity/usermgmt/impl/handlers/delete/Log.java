/*
 * Holds one shared logger for this package, obtained once from SuperLogger, and a debug flag fixed
 * at false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.delete;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log 
{
	static final Logger LOGGER = SuperLogger.getLogger();
	/**
	 * <br>Constant <code>DEBUG=false</code>
	 */
	static final boolean DEBUG = false;
}
