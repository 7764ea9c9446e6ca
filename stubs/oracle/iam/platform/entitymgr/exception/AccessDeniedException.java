// Stand-in for the host platform's AccessDeniedException: thrown when the entity manager denies access.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when the entity manager denies access.
 */
public class AccessDeniedException extends RuntimeException {

    private String errorCode;

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
