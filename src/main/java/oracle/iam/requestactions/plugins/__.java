package oracle.iam.requestactions.plugins;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Package-wide logger of the request action plug-ins.
 */
class __ {

    static final Logger LOGGER = SuperLogger.getLogger();

    /**
     * A compile-time constant, inlined into its readers; changing it needs recompiling them.
     */
    static final boolean DEBUG = true;
}
