package oracle.iam.ida.exception;

/**
 * Signals a runtime error of an identity-audit scan or job; its message is the IAM error code and the arguments of that message.
 */
public class IDARuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IDARuntimeException(String errorCode, Object[] errorData) {
        // The message is the code, then a space and the bracketed arguments when errorData is not
        // null.
        super(errorCode + (errorData == null ? "" : " " + java.util.Arrays.toString(errorData)));
    }
}
