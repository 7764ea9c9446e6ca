/*
 * An unchecked certification error made only from an error code and its fill values, which the
 * base joins into the message.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: NotYetCompletedException.
 */
public class NotYetCompletedException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public NotYetCompletedException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }
}
