/*
 * Gives this package one shared static logger and a debug flag that is fixed to true.
 */
package oracle.iam.certification.ws;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class __ {
    final static Logger LOGGER = SuperLogger.getLogger(); 
    final static boolean DEBUG = true;
}
