// Stand-in for the host platform's NoSuchRelationException: thrown when a relation is not found.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when a relation is not found.
 */
public class NoSuchRelationException extends RuntimeException {

    private String errorCode;

    public NoSuchRelationException(String message) {
        super(message);
    }

    public NoSuchRelationException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
