// Stand-in for the host platform's NoSuchEntityException: thrown when an entity is not found.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when an entity is not found.
 */
public class NoSuchEntityException extends RuntimeException {

    private String errorCode;

    public NoSuchEntityException(String message) {
        super(message);
    }

    public NoSuchEntityException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSuchEntityException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
