// Stand-in for Thor.API.Exceptions.tcAPIException, from the legacy operations API (no registry serves it).
package Thor.API.Exceptions;

/** Raised when a legacy operation fails. */
public class tcAPIException extends Exception {

    public String isMessage;

    private String errorCode;

    private String severity;

    public tcAPIException() {
        super();
    }

    public tcAPIException(String message) {
        super(message);
        isMessage = message;
    }

    public tcAPIException(String message, Throwable cause) {
        super(message, cause);
        isMessage = message;
    }

    public tcAPIException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        isMessage = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }
}
