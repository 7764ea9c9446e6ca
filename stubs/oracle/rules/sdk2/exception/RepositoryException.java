// Stand-in for oracle.rules.sdk2.exception.RepositoryException, from the business rules API (no registry serves it).
package oracle.rules.sdk2.exception;

/** Raised when a rule repository can't be opened or read. */
public class RepositoryException extends SDKException {

    public RepositoryException(String message) {
        super(message);
    }
}
