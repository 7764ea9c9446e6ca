/*
 * Holds the shared logger obtained from SuperLogger and a DEBUG flag that is always true.
 */
package oracle.iam.application.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class ApplicationLogger {
	
    public static final Logger LOGGER = SuperLogger.getLogger();
    public static final boolean DEBUG = true;

}
