package oracle.iam.grc.sod.exception;

/**
 * Signals an error while encrypting or decrypting a SoD engine's secret.
 */
public class SILSecurityException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    public SILSecurityException(String message) {
        super(message);
    }

    public SILSecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public SILSecurityException(Throwable cause) {
        super(cause);
    }

    public SILSecurityException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * The code of the error, where the one who raised it gave one.
     */
    public String getErrorCode() {
        // null unless the three-argument constructor set it; the other constructors leave no code.
        return errorCode;
    }
}
