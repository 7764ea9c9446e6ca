// Stand-in for the host platform's StaleEntityException: thrown when an entity was changed since it was read.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when an entity was changed since it was read.
 */
public class StaleEntityException extends RuntimeException {


    public StaleEntityException(String message) {
        super(message);
    }
}
