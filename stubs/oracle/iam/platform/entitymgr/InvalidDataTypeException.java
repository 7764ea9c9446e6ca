// Stand-in for the host platform's InvalidDataTypeException: thrown when an attribute value has the wrong data type.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when an attribute value has the wrong data type.
 */
public class InvalidDataTypeException extends RuntimeException {

    private String errorCode;

    public InvalidDataTypeException(String message) {
        super(message);
    }

    public InvalidDataTypeException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
