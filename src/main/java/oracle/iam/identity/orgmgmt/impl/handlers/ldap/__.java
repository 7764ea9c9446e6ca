/*
 * Holds a package-wide logger obtained from SuperLogger and a DEBUG flag fixed to false.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.ldap;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {

    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;    
}
