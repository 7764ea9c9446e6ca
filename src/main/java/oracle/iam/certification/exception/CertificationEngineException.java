/*
 * An unchecked error under CertificationServiceException, made from a message, an error code with
 * its fill values, or a cause. Each constructor passes its arguments straight to the parent.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: CertificationEngineException.
 */
public class CertificationEngineException extends CertificationServiceException {

    private static final long serialVersionUID = 1L;

    public CertificationEngineException(String message) {
        super(message);
    }

    public CertificationEngineException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }

    public CertificationEngineException(Throwable cause) {
        super(cause);
    }
}
