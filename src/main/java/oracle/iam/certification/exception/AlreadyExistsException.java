/*
 * An unchecked certification error made only from an error code and its fill values, which the
 * base class joins into the message.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: AlreadyExistsException.
 */
public class AlreadyExistsException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public AlreadyExistsException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }
}
