/*
 * Gives this package a shared logger from SuperLogger and a debug flag fixed at false.
 */
package oracle.iam.identity.usermgmt.impl.handlers.disable;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class Log 
{
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
