/*
 * Shared package-level logger and a debug flag fixed at true.
 */
package oracle.iam.accesspolicy.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class AccessPolicyLog 
{
	static final Logger LOGGER = SuperLogger.getLogger();
	
	static final boolean DEBUG = true;
}
