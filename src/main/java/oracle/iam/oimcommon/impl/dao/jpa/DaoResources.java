/*
 * Package-level holder of shared statics: a SuperLogger logger, a debug flag fixed to true, and
 * one LRB instance.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.util.logging.Logger;

import oracle.iam.oimcommon.resources.LRB;
import oracle.iam.platform.utils.logging.SuperLogger;

public class DaoResources {

    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = true;
    static final LRB LRB = new LRB();

}
