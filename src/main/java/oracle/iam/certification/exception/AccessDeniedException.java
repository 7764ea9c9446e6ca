package oracle.iam.certification.exception;

/**
 * Certification exception: AccessDeniedException.
 */
public class AccessDeniedException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }
}
