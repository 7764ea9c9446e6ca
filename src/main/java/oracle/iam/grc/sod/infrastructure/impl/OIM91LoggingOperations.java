/*
 * Adapts LoggingHelper onto the platform Logger that initialize creates for a module name. Each
 * method forwards to that logger and turns any RuntimeException into a SILInfrastructureException
 * with the original cause. initialize must run first, because until it does the logger field is
 * null. Any earlier call then throws a NullPointerException, which is wrapped in the same way.
 */
package oracle.iam.grc.sod.infrastructure.impl;

import com.thortech.util.logging.Logger;

import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.infrastructure.LoggingHelper;

/**
 * In this implementation class we are using
 * the logging functionalities available in com.thortech.util.logging.Logger.
 * The logger is created for the module passed to initialize.
 */
public class OIM91LoggingOperations implements LoggingHelper {
    /**
     * Each instance holds its own logger, and only initialize assigns it.
     */
    private Logger logger;

    @Override
    public void debug(String message) throws SILInfrastructureException {
        try {
            logger.debug(message);
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }

    /**
     * This returns the logger's own setting, so callers can skip building debug messages that
     * would be dropped.
     */
    @Override
    public boolean isDebugEnabled() throws SILInfrastructureException {
        boolean isdebugenabled = false;
        try {
            isdebugenabled = logger.isDebugEnabled();
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
        return isdebugenabled;
    }

    @Override
    public void info(String message) throws SILInfrastructureException {
        try {
            logger.info(message);
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }

    /**
     * Forwarded at fatal level; the logger's configuration decides whether it is written.
     */
    @Override
    public void fatal(String message) throws SILInfrastructureException {
        try {
            logger.fatal(message);
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isFatalEnabled() throws SILInfrastructureException {
        boolean isfatalEnabled = false;
        try {
            isfatalEnabled = logger.isFatalEnabled();
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
        return isfatalEnabled;
    }

    @Override
    public void error(String message) throws SILInfrastructureException {
        try {
            logger.error(message);
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }

    @Override
    public boolean isErrorEnabled() throws SILInfrastructureException {
        boolean iserrorEnabled = false;
        try {
            iserrorEnabled = logger.isErrorEnabled();
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
        return iserrorEnabled;
    }

    @Override
    public boolean isWarnEnabled() throws SILInfrastructureException {
        boolean iswarnEnabled = false;
        try {
            iswarnEnabled = logger.isWarnEnabled();
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
        return iswarnEnabled;
    }

    @Override
    public void warn(String message) throws SILInfrastructureException {
        try {
            logger.warn(message);
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }

    /**
     * Calling this again replaces the logger, so all later messages go to the most recently named
     * module.
     */
    @Override
    public void initialize(String moduleName) throws
        SILInfrastructureException {
        try {
            logger = Logger.getLogger(moduleName);
        } catch (RuntimeException e) {
            throw new SILInfrastructureException(e.getMessage(), e);
        }
    }
}
