/*
 * Holds the platform logger shared by the audit handlers in this package, plus a debug flag fixed
 * to false.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole.audit;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log {
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
}
