package oracle.iam.oimcommon.impl;

import java.util.logging.Logger;

import oracle.iam.oimcommon.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Support class for the business components implementation.
 * 
 */
class ServiceSupport {

    /** Oracle Identity Manager logger. */
    static final Logger LOGGER = SuperLogger.getLogger();


    /** Flag for debugging. */
    static final boolean DEBUG = true;


    /**
     * Shared resource bundle instance for the components in this package.
     */
    static final LRB RESOURCES = new LRB();
}
