// Stand-in for the host platform's EntityAlreadyExistsException: thrown when an entity with the same key already exists.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when an entity with the same key already exists.
 */
public class EntityAlreadyExistsException extends RuntimeException {

    private String errorCode;

    public EntityAlreadyExistsException(String message) {
        super(message);
    }

    public EntityAlreadyExistsException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
