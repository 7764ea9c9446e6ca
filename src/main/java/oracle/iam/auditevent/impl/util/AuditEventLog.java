/*
 * Package-private holder of the logger the audit event utilities share, plus a debug flag.
 */
package oracle.iam.auditevent.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class AuditEventLog {
	final static Logger LOGGER = SuperLogger.getLogger();
	/**
	 * Compile-time constant, always false.
	 */
	static final boolean DEBUG = false;
}
