package oracle.iam.requestactions.impl;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Shared logger of the request actions.
 */
public class RequestactionsLogger {

    public static final Logger LOGGER = SuperLogger.getLogger();

    /**
     * A compile-time constant, inlined into its readers; changing it needs recompiling them.
     */
    public static final boolean DEBUG = true;
}
