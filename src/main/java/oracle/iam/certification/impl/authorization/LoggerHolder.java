/*
 * Holds one package-private logger, fetched once at class load, for the authorization classes.
 */
package oracle.iam.certification.impl.authorization;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LoggerHolder {
	
	static final Logger LOGGER = SuperLogger.getLogger();
	
	static final boolean DEBUG = true;	
}
