package oracle.iam.grc.sod.exception;

/**
 * Signals an error of the SoD integration layer itself (its settings, its input).
 */
public class SILException extends Exception {

    private static final long serialVersionUID = 1L;

    public SILException(String message) {
        super(message);
    }

    public SILException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The cause's toString becomes the message when no message is given.
     */
    public SILException(Throwable cause) {
        super(cause);
    }
}
