// Stand-in for the host platform's EntitySearchException: thrown when a search fails.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when a search fails.
 */
public class EntitySearchException extends RuntimeException {

    private String errorCode;

    public EntitySearchException(String message) {
        super(message);
    }

    public EntitySearchException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
