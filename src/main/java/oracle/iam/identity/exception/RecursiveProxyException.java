/*
 * Reports a recursive proxy case as a distinct IdentityException subtype; it adds no fields or
 * logic, and all six constructors call the superclass one with the same arguments.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: recursive proxy.
 */
public class RecursiveProxyException extends IdentityException {

    /**
     * Explicit serial version, so Java serialization uses it rather than a computed one.
     */
    private static final long serialVersionUID = 1L;

    public RecursiveProxyException() {
        super();
    }

    public RecursiveProxyException(String message) {
        super(message);
    }

    public RecursiveProxyException(Throwable cause) {
        super(cause);
    }

    public RecursiveProxyException(String message, Throwable cause) {
        super(message, cause);
    }

    public RecursiveProxyException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RecursiveProxyException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
