/*
 * Supplies the static logger that OrganizationAuditHandler writes its SEVERE errors to, plus a
 * debug flag fixed at false.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.audit;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class AuditLog {

    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
