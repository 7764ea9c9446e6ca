/*
 * Holds the shared SuperLogger logger used by the delete handlers' logp calls.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.delete;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

class HandlerLogger
{
   static final Logger LOGGER = SuperLogger.getLogger();
   static final boolean DEBUG = false;
}
