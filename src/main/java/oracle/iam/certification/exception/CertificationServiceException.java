/*
 * An unchecked certification error made from a message, an error code with fill values, or a
 * cause. CertificationEngineException extends it, so catching this type also catches that one.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: CertificationServiceException.
 */
public class CertificationServiceException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public CertificationServiceException(String message) {
        super(message);
    }

    public CertificationServiceException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }

    public CertificationServiceException(Throwable cause) {
        super(cause);
    }
}
