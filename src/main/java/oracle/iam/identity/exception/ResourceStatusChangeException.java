/*
 * Names a failed resource status change as its own IdentityException subtype so handlers can tell
 * it apart; every constructor simply passes its message, cause or error code on to the superclass.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: resource status change.
 */
public class ResourceStatusChangeException extends IdentityException {

    /**
     * Fixed serial version used by Java serialization instead of a computed one.
     */
    private static final long serialVersionUID = 1L;

    public ResourceStatusChangeException() {
        super();
    }

    public ResourceStatusChangeException(String message) {
        super(message);
    }

    public ResourceStatusChangeException(Throwable cause) {
        super(cause);
    }

    public ResourceStatusChangeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResourceStatusChangeException(String message, String errorCode) {
        super(message, errorCode);
    }

    public ResourceStatusChangeException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
