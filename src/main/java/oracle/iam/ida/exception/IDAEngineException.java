package oracle.iam.ida.exception;

/**
 * Signals a server error of the identity-audit engine, logged under the key it carries.
 */
public class IDAEngineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IDAEngineException(String message) {
        super(message);
    }

    /**
     * Throwable keeps the cause and makes its toString the message; a null cause leaves the
     * message null.
     */
    public IDAEngineException(Throwable cause) {
        super(cause);
    }
}
