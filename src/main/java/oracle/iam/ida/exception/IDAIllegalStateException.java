package oracle.iam.ida.exception;

/**
 * Signals an identity-audit component used in a state it does not allow; its message is the IAM error code and the arguments of that message.
 */
public class IDAIllegalStateException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IDAIllegalStateException(String errorCode, Object[] errorData) {
        // Null errorData gives just the code; otherwise Arrays.toString appends the arguments,
        // e.g. "CODE [x, 2]".
        super(errorCode + (errorData == null ? "" : " " + java.util.Arrays.toString(errorData)));
    }
}
