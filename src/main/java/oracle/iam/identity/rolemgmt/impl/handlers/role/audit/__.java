/*
 * Holds the shared logger that RoleAuditHandler writes its error messages to.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role.audit;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {

	static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;  
}
