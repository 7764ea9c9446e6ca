/*
 * Holds a package-private logger from SuperLogger and a DEBUG flag fixed at false.
 */
package oracle.iam.sso.eventhandlers;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class EventHandlerLogger 
{
  static final Logger LOGGER = SuperLogger.getLogger();
  static final boolean DEBUG = false;
}
