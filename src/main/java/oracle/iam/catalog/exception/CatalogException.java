/*
 * Error type of the catalog services, built on OIMServiceException; the constructors differ in
 * which of message, cause, error code and error data they carry, and in the order they take them.
 */
package oracle.iam.catalog.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the catalog services: catalog.
 */
public class CatalogException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public CatalogException() {
        super();
    }

    public CatalogException(String message) {
        super(message);
    }

    public CatalogException(Throwable cause) {
        super(cause);
    }

    public CatalogException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message comes first here, but it is passed to the base after the error code, with no
     * error data.
     */
    public CatalogException(String message, String errorCode) {
        super(errorCode, message, null);
    }

    /**
     * The same reordering as above, with a cause added at the end.
     */
    public CatalogException(String message, Throwable cause, String errorCode) {
        super(errorCode, message, null, cause);
    }

    /** The message, its error code and the values of the message, the form the catalog's callers use. */
    public CatalogException(String errorMessage, String errorCode, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * Here the error code comes first, the reverse of the three-argument form above; callers must
     * match the order of the overload they pick.
     */
    public CatalogException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
