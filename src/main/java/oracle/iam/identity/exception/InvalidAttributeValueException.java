/*
 * Adds no state to UserManagerException; every constructor forwards its arguments unchanged to the
 * parent constructor with the same parameters, so catching UserManagerException also catches this
 * type.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: invalid attribute value.
 */
public class InvalidAttributeValueException extends UserManagerException {

    /**
     * Explicit so deserialization does not rely on a computed class identifier.
     */
    private static final long serialVersionUID = 1L;

    public InvalidAttributeValueException() {
        super();
    }

    public InvalidAttributeValueException(String message) {
        super(message);
    }

    public InvalidAttributeValueException(Throwable cause) {
        super(cause);
    }

    public InvalidAttributeValueException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidAttributeValueException(String message, String errorCode) {
        super(message, errorCode);
    }

    public InvalidAttributeValueException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
