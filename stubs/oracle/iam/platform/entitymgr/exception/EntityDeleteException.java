// Stand-in for the host platform's EntityDeleteException: thrown when an entity can not be deleted.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when an entity can not be deleted.
 */
public class EntityDeleteException extends RuntimeException {

    private String errorCode;

    public EntityDeleteException(String message) {
        super(message);
    }

    public EntityDeleteException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
