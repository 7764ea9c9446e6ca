/*
 * An unchecked certification error made only from an error code and its fill values, which the
 * base joins into its message.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: CertificationIllegalStateException.
 */
public class CertificationIllegalStateException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public CertificationIllegalStateException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }
}
