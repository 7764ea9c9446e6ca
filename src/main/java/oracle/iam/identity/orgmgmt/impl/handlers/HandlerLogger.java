package oracle.iam.identity.orgmgmt.impl.handlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Class to maintain common logger class for the handlers
 *
 */
class HandlerLogger {
	/**
	 * Shared by all handlers in this package.
	 */
	final static Logger LOGGER = SuperLogger.getLogger();
	final static boolean DEBUG = false;
}
