package oracle.iam.auditevent.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Behind-the-scenes class which provides a centralized logging mechanism
 */
class Log
{
	/**
	 * The provided logger.
	 */
	static final Logger LOGGER = SuperLogger.getLogger();

	/**
	 * The flag to enable or disable debug logging :true for debug,false for production
	 */
	static final boolean DEBUG = false;

}
