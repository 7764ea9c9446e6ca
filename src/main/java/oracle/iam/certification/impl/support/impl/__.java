/*
 * Holds package-wide static values: a shared SuperLogger logger, a DEBUG flag fixed to true, and
 * one LRB instance.
 */
package oracle.iam.certification.impl.support.impl;

import java.util.logging.Logger;

import oracle.iam.certification.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

public class __
{    
    static final Logger LOGGER = SuperLogger.getLogger();
    
    static final boolean DEBUG = true;
    
    static final LRB LRB = new LRB();
}
