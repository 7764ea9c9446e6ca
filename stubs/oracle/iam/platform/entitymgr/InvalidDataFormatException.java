// Stand-in for the host platform's InvalidDataFormatException: thrown when an attribute value has the wrong format.
package oracle.iam.platform.entitymgr;

/**
 * Thrown when an attribute value has the wrong format.
 */
public class InvalidDataFormatException extends RuntimeException {

    private String errorCode;

    public InvalidDataFormatException(String message) {
        super(message);
    }

    public InvalidDataFormatException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
