package oracle.iam.scheduler.impl.repository;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * A common Logger class for use by other classes
 */
class LogHolder {

    /**
     * One logger shared by every class in the repository package.
     */
    static final Logger LOGGER = SuperLogger.getLogger();	
    
	static final boolean DEBUG = true; 
}
