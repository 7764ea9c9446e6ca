/*
 * Holds the shared logger and a debug flag, kept false, for the modify-organization handlers.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.modify;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class ModifyOrganizationLogger {
	
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
	

}
