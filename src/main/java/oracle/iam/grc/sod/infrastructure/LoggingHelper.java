/*
 * Declares the SoD integration layer's logging calls. initialize takes a module name, and five
 * level methods each take a message. Four boolean checks report whether debug, warn, error or
 * fatal output is on. Every call can throw SILInfrastructureException, which even a log call's
 * caller must handle.
 */
package oracle.iam.grc.sod.infrastructure;

import oracle.iam.grc.sod.exception.SILInfrastructureException;

/**
 * The logging of the SoD integration layer, for one module at a time.
 */
public interface LoggingHelper {

    void initialize(String moduleName) throws SILInfrastructureException;

    void debug(String message) throws SILInfrastructureException;

    boolean isDebugEnabled() throws SILInfrastructureException;

    void info(String message) throws SILInfrastructureException;

    void warn(String message) throws SILInfrastructureException;

    boolean isWarnEnabled() throws SILInfrastructureException;

    void error(String message) throws SILInfrastructureException;

    boolean isErrorEnabled() throws SILInfrastructureException;

    void fatal(String message) throws SILInfrastructureException;

    boolean isFatalEnabled() throws SILInfrastructureException;
}
