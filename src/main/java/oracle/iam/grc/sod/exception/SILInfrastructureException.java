package oracle.iam.grc.sod.exception;

/**
 * Signals an error of the infrastructure the SoD integration layer runs on (caching, logging, the host).
 */
public class SILInfrastructureException extends Exception {

    private static final long serialVersionUID = 1L;

    public SILInfrastructureException(String message) {
        super(message);
    }

    public SILInfrastructureException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Without a message of its own, Throwable uses the cause's toString.
     */
    public SILInfrastructureException(Throwable cause) {
        super(cause);
    }
}
