/*
 * An unchecked certification error made only from an error code and its fill values, which the
 * base joins into the message.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: SelfCertificationException.
 */
public class SelfCertificationException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public SelfCertificationException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }
}
