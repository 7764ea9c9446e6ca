/*
 * An unchecked certification error with no message, cause or error code, so all three read null.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: InvalidPasswordException.
 */
public class InvalidPasswordException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public InvalidPasswordException() {
        super();
    }
}
