package oracle.iam.scheduler.impl.quartz;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * This class provides a common Logger for use by other classes.
 */
class LogHolder
{
    /**
     * One logger shared by every class in this package.
     */
    static final Logger LOGGER = SuperLogger.getLogger();
    static final boolean DEBUG = true;

}
