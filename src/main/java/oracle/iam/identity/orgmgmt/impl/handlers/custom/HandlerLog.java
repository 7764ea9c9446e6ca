/*
 * Holds the logger shared by the handler classes in this package.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.custom;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class HandlerLog
{
	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
}
