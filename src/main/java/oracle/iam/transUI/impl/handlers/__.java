/*
 * Provides the package-private logger that both event handlers here use to report progress and
 * failures.
 */
package oracle.iam.transUI.impl.handlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {
	final static Logger LOGGER = SuperLogger.getLogger();
	final static boolean DEBUG = true;  
}
