/*
 * Shares one logger from SuperLogger and a constant false debug flag across handlers.
 */
package oracle.iam.ldapsync.impl.eventhandlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class EventHandlerLogger {
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = false;
}
