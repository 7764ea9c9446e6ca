/*
 * Adds no fields or logic. Each constructor forwards its arguments to the matching
 * OIMServiceException constructor, so a builder can report failure with a plain message, a cause,
 * or an error code with data.
 */
package oracle.iam.request.approval.evaluation.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the input value objects of the policy engine can not be built for a request.
 */
public class PolicyEngineInputVOBuilderException extends OIMServiceException {

    /**
     * Must stay at 1 for serialized instances to keep reading back across builds.
     */
    private static final long serialVersionUID = 1L;

    public PolicyEngineInputVOBuilderException() {
        super();
    }

    public PolicyEngineInputVOBuilderException(String message) {
        super(message);
    }

    public PolicyEngineInputVOBuilderException(Throwable cause) {
        super(cause);
    }

    public PolicyEngineInputVOBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The error data array is typed Serializable so the values can go along when the exception is
     * serialized.
     */
    public PolicyEngineInputVOBuilderException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public PolicyEngineInputVOBuilderException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
