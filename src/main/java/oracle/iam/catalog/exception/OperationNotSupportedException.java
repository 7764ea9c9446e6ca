/*
 * Exception for catalog operations that are not supported; it extends CatalogException, so a
 * handler for CatalogException catches it too, and each constructor passes its arguments in the
 * same order to the CatalogException constructor of the same parameter types.
 */
package oracle.iam.catalog.exception;

import java.io.Serializable;

/**
 * Thrown by the catalog services: operation not supported.
 */
public class OperationNotSupportedException extends CatalogException {

    private static final long serialVersionUID = 1L;

    public OperationNotSupportedException() {
        super();
    }

    public OperationNotSupportedException(String message) {
        super(message);
    }

    public OperationNotSupportedException(Throwable cause) {
        super(cause);
    }

    public OperationNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public OperationNotSupportedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public OperationNotSupportedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
