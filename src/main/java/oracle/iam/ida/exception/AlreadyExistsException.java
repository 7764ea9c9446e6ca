package oracle.iam.ida.exception;

/**
 * Signals an identity-audit object (scan definition, job) that already exists; its message is the IAM error code and the arguments of that message.
 */
public class AlreadyExistsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AlreadyExistsException(String errorCode, Object[] errorData) {
        // With null errorData the message is the code alone; otherwise the arguments follow in
        // brackets, e.g. "CODE [a, 3]".
        super(errorCode + (errorData == null ? "" : " " + java.util.Arrays.toString(errorData)));
    }
}
