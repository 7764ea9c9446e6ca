/*
 * Holds the package's shared logger and a debug flag, both set once at class load.
 */
package oracle.iam.transUI.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Provides logging for this package
 * 
 */
class __ {
	
	static final Logger LOGGER ;
    static final boolean DEBUG;
    
    static {
        LOGGER = SuperLogger.getLogger();
        DEBUG = true;
    }
}
