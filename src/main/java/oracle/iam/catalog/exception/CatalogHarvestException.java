/*
 * Error type of catalog harvesting, built on OIMServiceException; it is not a subtype of
 * CatalogException, so a handler for CatalogException does not catch it.
 */
package oracle.iam.catalog.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown by the catalog services: catalog harvest.
 */
public class CatalogHarvestException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    public CatalogHarvestException() {
        super();
    }

    public CatalogHarvestException(String message) {
        super(message);
    }

    public CatalogHarvestException(Throwable cause) {
        super(cause);
    }

    public CatalogHarvestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Takes the message before the code and hands them to the base in reverse order, with no error
     * data; the three-argument form takes the code first.
     */
    public CatalogHarvestException(String message, String errorCode) {
        super(errorCode, message, null);
    }

    public CatalogHarvestException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public CatalogHarvestException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
