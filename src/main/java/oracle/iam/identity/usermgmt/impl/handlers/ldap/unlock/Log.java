package oracle.iam.identity.usermgmt.impl.handlers.ldap.unlock;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Holds the shared logger for the handlers in this package.
 */
class Log 
{
    /**
     * The no-debug mode constant.
     */
    static final boolean DEBUG = false;
    
    /**
     * The standard logger for the whole package.
     */
    static final Logger LOGGER = SuperLogger.getLogger();
}
