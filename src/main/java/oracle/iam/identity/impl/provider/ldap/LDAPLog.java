/*
 * Holds one shared logger from SuperLogger and a debug flag fixed at false.
 */
package oracle.iam.identity.impl.provider.ldap;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class LDAPLog {

    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
