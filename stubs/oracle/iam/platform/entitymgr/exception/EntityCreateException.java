// Stand-in for the host platform's EntityCreateException: thrown when an entity can not be created.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when an entity can not be created.
 */
public class EntityCreateException extends RuntimeException {


    public EntityCreateException(String message) {
        super(message);
    }

    public EntityCreateException(Throwable cause) {
        super(cause);
    }
}
