package oracle.iam.grc.sod.exception;

/**
 * Signals an error raised by a SoD engine's service component (the risk-analysis service or its client).
 */
public class SILServiceComponentException extends Exception {

    private static final long serialVersionUID = 1L;

    public SILServiceComponentException(String message) {
        super(message);
    }

    public SILServiceComponentException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With just a cause, the message comes from the cause's toString.
     */
    public SILServiceComponentException(Throwable cause) {
        super(cause);
    }
}
