package oracle.iam.grc.sod.exception;

/**
 * Signals a database error met by the SoD integration layer.
 */
public class SILDBException extends Exception {

    private static final long serialVersionUID = 1L;

    public SILDBException(String message) {
        super(message);
    }

    public SILDBException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Given only a cause, the message becomes the cause's toString.
     */
    public SILDBException(Throwable cause) {
        super(cause);
    }
}
