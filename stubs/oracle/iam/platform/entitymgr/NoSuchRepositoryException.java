// Stand-in for the host platform's NoSuchRepositoryException: thrown when a repository is not configured.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when a repository is not configured.
 */
public class NoSuchRepositoryException extends RuntimeException {


    public NoSuchRepositoryException(String message) {
        super(message);
    }
}
