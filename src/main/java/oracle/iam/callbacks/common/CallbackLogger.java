/*
 * Holds the one logger and the debug flag shared by the call-back code.
 */
package oracle.iam.callbacks.common;

import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Shared logger of the call-backs.
 */
public class CallbackLogger {

    public static final Logger LOGGER = SuperLogger.getLogger();

    /**
     * As a compile-time constant, this value is inlined into callers, which must be recompiled
     * when it changes.
     */
    public static final boolean DEBUG = true;
}
