package oracle.iam.scheduler.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * A helper class that defines the instance of the 
 * {@link java.util.logging.Logger}.
 * 
 */
class LoggerHolder 
{
    /**
     * The {@link java.util.logging.Logger Logger} debugging
     */
    static final Logger LOGGER = SuperLogger.getLogger();
    
    /**
     * The debug flag, <code>true</code> by default.
     */
    static final boolean DEBUG = true;
}
