package oracle.iam.ida.exception;

/**
 * Signals an argument of an identity-audit call that is missing or wrong; its message is the IAM error code and the arguments of that message.
 */
public class InvalidArgumentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidArgumentException(String errorCode, Object[] errorData) {
        super(errorCode + (errorData == null ? "" : " " + java.util.Arrays.toString(errorData)));
    }

    /**
     * The message is the fully qualified type and the argument name, e.g. "java.lang.String
     * policyId".
     */
    public InvalidArgumentException(Class<?> argumentType, String argumentName) {
        super(argumentType.getName() + " " + argumentName);
    }
}
