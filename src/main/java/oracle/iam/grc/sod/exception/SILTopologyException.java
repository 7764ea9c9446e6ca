package oracle.iam.grc.sod.exception;

/**
 * Signals an error in the SoD topology: no topology, or one that does not match the request.
 */
public class SILTopologyException extends Exception {

    private static final long serialVersionUID = 1L;

    public SILTopologyException(String message) {
        super(message);
    }

    public SILTopologyException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Only a cause given: Throwable takes the cause's toString as message.
     */
    public SILTopologyException(Throwable cause) {
        super(cause);
    }
}
