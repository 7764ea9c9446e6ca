/*
 * An unchecked certification error made from a message or a cause only; it never sets an error
 * code, so getErrorCode gives null.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: CertificationWorkflowException.
 */
public class CertificationWorkflowException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public CertificationWorkflowException(String message) {
        super(message);
    }

    public CertificationWorkflowException(Throwable cause) {
        super(cause);
    }
}
