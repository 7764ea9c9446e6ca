// Stand-in for the host platform's SchemaUpdateException: thrown when a repository schema can not be changed.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when a repository schema can not be changed.
 */
public class SchemaUpdateException extends RuntimeException {


    public SchemaUpdateException(String message) {
        super(message);
    }

    public SchemaUpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
