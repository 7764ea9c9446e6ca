// Stand-in for the host platform's UnsearchableAttributeException: thrown when an attribute can not be searched on.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when an attribute can not be searched on.
 */
public class UnsearchableAttributeException extends RuntimeException {

    private String errorCode;

    public UnsearchableAttributeException(String message) {
        super(message);
    }

    public UnsearchableAttributeException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
