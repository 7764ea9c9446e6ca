/*
 * An unchecked certification error made from a message only, so its error code and fill values
 * stay null.
 */
package oracle.iam.certification.exception;

/**
 * Certification exception: ParameterParsingException.
 */
public class ParameterParsingException extends CertificationException {

    private static final long serialVersionUID = 1L;

    public ParameterParsingException(String message) {
        super(message);
    }
}
