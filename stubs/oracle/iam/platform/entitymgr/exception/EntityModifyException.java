// Stand-in for the host platform's EntityModifyException: thrown when an entity can not be modified.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when an entity can not be modified.
 */
public class EntityModifyException extends RuntimeException {

    private String errorCode;

    public EntityModifyException(String message) {
        super(message);
    }

    public EntityModifyException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
