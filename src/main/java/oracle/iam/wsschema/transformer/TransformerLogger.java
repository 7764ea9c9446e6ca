/*
 * Holds the shared logger that the multi-tenancy check writes its messages through.
 */
package oracle.iam.wsschema.transformer;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class TransformerLogger {

	static final Logger LOGGER = SuperLogger.getLogger();
	static final boolean DEBUG = false;
    
}
