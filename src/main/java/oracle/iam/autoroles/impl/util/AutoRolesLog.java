/*
 * Supplies one shared logger and a fixed debug flag to classes in this package.
 */
package oracle.iam.autoroles.impl.util;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class AutoRolesLog {

    static final Logger LOGGER= SuperLogger.getLogger();
    
    static final boolean DEBUG = true;
}
