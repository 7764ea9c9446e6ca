/*
 * Package-private statics shared within this package: a SuperLogger logger, a constant-true DEBUG
 * flag and one LRB instance.
 */
package oracle.iam.certification.internal.impl;

import java.util.logging.Logger;

import oracle.iam.certification.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

public class __ {
    
    /**
     * default logger
     */
     static final Logger LOGGER = SuperLogger.getLogger();
     static final boolean DEBUG = true;
     static final LRB LRB = new LRB();
}
