/*
 * Gives the package's migration classes one shared static logger for their coded messages.
 */
package oracle.iam.idmobj.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class __ {
    public __() {
        super();
    }
    public static final Logger LOGGER = SuperLogger.getLogger();
    public static final boolean DEBUG = true;    
}
