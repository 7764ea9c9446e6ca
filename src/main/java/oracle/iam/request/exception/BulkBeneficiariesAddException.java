/*
 * Exception for failed beneficiary additions to a bulk request; it extends OIMServiceException
 * directly and adds no fields, so everything it carries is held by the superclass.
 */
package oracle.iam.request.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when beneficiaries can not be added to a bulk request.
 */
public class BulkBeneficiariesAddException extends OIMServiceException {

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

    /**
     * Use this form to attach an error code and data items alongside the message.
     */
    public BulkBeneficiariesAddException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public BulkBeneficiariesAddException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
