// Stand-in for the host platform's EntityLockException: thrown when an entity can not be locked.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when an entity can not be locked.
 */
public class EntityLockException extends RuntimeException {


    public EntityLockException(String message) {
        super(message);
    }
}
