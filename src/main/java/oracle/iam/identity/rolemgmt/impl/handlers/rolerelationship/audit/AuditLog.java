/*
 * Holds the shared java.util.logging logger, obtained from SuperLogger, that the role relationship
 * audit handler writes its errors to.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship.audit;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class AuditLog {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
