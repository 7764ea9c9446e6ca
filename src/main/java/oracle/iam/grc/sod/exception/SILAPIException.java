package oracle.iam.grc.sod.exception;

/**
 * Signals an error from a host API called by the SoD integration layer.
 */
public class SILAPIException extends Exception {

    private static final long serialVersionUID = 1L;

    public SILAPIException(String message) {
        super(message);
    }

    public SILAPIException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message is the cause's toString, as Throwable sets it.
     */
    public SILAPIException(Throwable cause) {
        super(cause);
    }
}
