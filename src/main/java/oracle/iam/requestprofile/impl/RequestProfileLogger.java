/*
 * Holds one shared logger and a debug switch as static constants for the request profile code.
 */
package oracle.iam.requestprofile.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

public class RequestProfileLogger {

    /**
     * Obtained once, when the class is loaded.
     */
    public static final Logger LOGGER = SuperLogger.getLogger();
    public static final boolean DEBUG = true; // enables debug logging

    public RequestProfileLogger()
    {
    }
}
