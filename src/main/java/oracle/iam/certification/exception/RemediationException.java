/*
 * An unchecked certification error made from a message, a cause, or both; it never sets an error
 * code. With only a cause, the message is taken from the cause's toString.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: RemediationException.
 */
public class RemediationException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public RemediationException(String message) {
        super(message);
    }

    public RemediationException(Throwable cause) {
        super(cause);
    }

    public RemediationException(String message, Throwable cause) {
        super(message, cause);
    }
}
