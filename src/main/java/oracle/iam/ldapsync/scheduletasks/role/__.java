package oracle.iam.ldapsync.scheduletasks.role;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * This class is a wrapper class for common fields
 * used across classes of this package of the LDAP Sync module.
 */
class __ 
{
	// A local logger for any logging that needs to be done by this package
	static final Logger LOGGER = SuperLogger.getLogger();
	// This flag controls if the classes using this class will be logging in DEBUG or not; always disabled
	static final boolean DEBUG = false;
}
