/*
 * Holds the one shared logger, obtained from SuperLogger by a fixed name, that the LDAP sync
 * diagnostic checks write their IAM message codes to.
 */
package oracle.iam.ldapsync.impl.diagnostics;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class DiagnosticLogger {

    static final String DIAGNOSTIC_LOGFILE = "oracle.iam.ldapsync.diagnostic.logger";
    static final Logger LOGGER = SuperLogger.getLogger(DIAGNOSTIC_LOGFILE);
    static final boolean DEBUG = false;
}
