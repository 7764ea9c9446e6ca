package oracle.iam.request.exception;

import java.io.Serializable;

/**
 * Thrown when beneficiaries can not be added to a bulk request.
 */
public class BulkBeneficiariesAddException extends RequestServiceException {

    private static final long serialVersionUID = 1L;

    public BulkBeneficiariesAddException() {
        super();
    }

    public BulkBeneficiariesAddException(String message) {
        super(message);
    }

    public BulkBeneficiariesAddException(Throwable cause) {
        super(cause);
    }

    public BulkBeneficiariesAddException(String message, Throwable cause) {
        super(message, cause);
    }

    public BulkBeneficiariesAddException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public BulkBeneficiariesAddException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
