package oracle.iam.platformservice.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds the logger shared by the classes of this package.
 */
class __
{
    static final Logger LOGGER       = SuperLogger.getLogger();
    /**
     * Compile-time constant, so any branch testing it is always taken.
     */
    static final boolean DEBUG = true;
    
}
