// Stand-in for the host platform's EntityLockedException: thrown when an entity is locked by another user.
package oracle.iam.platform.entitymgr.exception;

/**
 * Thrown when an entity is locked by another user.
 */
public class EntityLockedException extends RuntimeException {


    public EntityLockedException(String message) {
        super(message);
    }
}
