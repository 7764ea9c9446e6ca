// Stand-in for the host platform's SchemaRetrieveException: thrown when a repository schema can not be read.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when a repository schema can not be read.
 */
public class SchemaRetrieveException extends RuntimeException {


    public SchemaRetrieveException(String message) {
        super(message);
    }

    public SchemaRetrieveException(String message, Throwable cause) {
        super(message, cause);
    }
}
