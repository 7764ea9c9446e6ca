package oracle.iam.ldapsync.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds a separate logger for the failed users and roles of a batch
 * reconciliation, so that the identities that failed in a batch can be
 * identified and recovered based on the exception encountered there.
 */
public class LDAPReconBatchLogger
{
	// Get a handle to the logger for the underlying implementation
	public static final Logger LOGGER = SuperLogger.getLogger(Constants.RECON_LDAP_FAILED_LOGFILE);
}
