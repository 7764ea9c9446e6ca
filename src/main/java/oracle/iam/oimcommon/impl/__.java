package oracle.iam.oimcommon.impl;

import java.util.logging.Logger;

import oracle.iam.oimcommon.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Package-wide logger, debug flag and LRB instance shared by classes in this package.
 */
class __ {
    /**
     * Obtained once, when the class is first initialized, and shared across the package.
     */
    final static Logger LOGGER = SuperLogger.getLogger(); 
    /**
     * Fixed at true; being a compile-time constant, code guarded by it cannot be switched off at
     * run time.
     */
    final static boolean DEBUG = true;

    /**
     * Built once at class initialization and shared; within this class, LRB in an expression names
     * this field, not the type.
     */
    static final LRB LRB = new LRB();
}
