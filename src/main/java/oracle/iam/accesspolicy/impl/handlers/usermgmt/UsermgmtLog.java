/*
 * Supplies the shared logger that this package's handlers write to.
 */
package oracle.iam.accesspolicy.impl.handlers.usermgmt;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class UsermgmtLog {
	
	final static Logger LOGGER = SuperLogger.getLogger();
	
	final static boolean DEBUG = true;

}
