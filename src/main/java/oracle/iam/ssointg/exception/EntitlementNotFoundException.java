/*
 * Declares a service exception built only from an error code, a message and serializable error
 * data, optionally with a cause, all handed to OIMServiceException.
 */
package oracle.iam.ssointg.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the directory entitlement of a role can't be found.
 */
public class EntitlementNotFoundException extends OIMServiceException {

	/**
	 * A fixed serial version for serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	public EntitlementNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
		super(errorCode, errorMessage, errorData);
	}

	public EntitlementNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
		super(errorCode, errorMessage, errorData, cause);
	}
}
