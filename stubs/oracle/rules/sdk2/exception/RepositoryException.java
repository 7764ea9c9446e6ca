// Stand-in for oracle.rules.sdk2.exception.RepositoryException, from the business rules API (no registry serves it).
package oracle.rules.sdk2.exception;

/** Stand-in exception, raised as the project expects it. */
public class RepositoryException extends Exception {

    public RepositoryException() {
        super();
    }

    public RepositoryException(String message) {
        super(message);
    }
}
