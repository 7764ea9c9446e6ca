package oracle.iam.certification.exception;

import java.util.Arrays;

/**
 * Base of the certification exceptions: a message, or an error code with the values that fill it.
 * They are unchecked: the service methods throw them through methods that declare none of them.
 */
public class CertificationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private String[] errorData;

    public CertificationException() {
        super();
    }

    public CertificationException(String message) {
        super(message);
    }

    public CertificationException(Throwable cause) {
        super(cause);
    }

    public CertificationException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Keeps the caller's array itself; later changes to it show in getErrorData() but not in the
     * message, which is built here once.
     */
    public CertificationException(String errorCode, String[] errorData) {
        // Code E1 with data {a, b} gives the message "E1 [a, b]"; with null data the message is
        // the code alone.
        super(errorData == null ? errorCode : errorCode + " " + Arrays.asList(errorData));
        this.errorCode = errorCode;
        this.errorData = errorData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String[] getErrorData() {
        return errorData;
    }
}
