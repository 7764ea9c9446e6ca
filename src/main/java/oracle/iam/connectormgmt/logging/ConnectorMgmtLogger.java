package oracle.iam.connectormgmt.logging;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Logger shared by the connector management classes.
 */
public class ConnectorMgmtLogger {

    /**
     * One logger for all of connector management, fetched once when the class loads.
     */
    private static final Logger LOGGER = SuperLogger.getLogger();

    public static Logger getLOGGER() {
        return LOGGER;
    }
}
