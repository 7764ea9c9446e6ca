package oracle.iam.identity.exception;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.exception.OIMError;

/**
 * Identity management exception: role manager.
 */
public class RoleManagerException extends IdentityException {

    private static final long serialVersionUID = 1L;

    public RoleManagerException() {
        super();
    }

    public RoleManagerException(String message) {
        super(message);
    }

    public RoleManagerException(Throwable cause) {
        super(cause);
    }

    public RoleManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleManagerException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleManagerException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }

    /**
     * Set after super() in every constructor, so it is never null and starts empty. It is not
     * transient, so it is serialized with the exception.
     */
    private final List<OIMError> errors = new ArrayList<OIMError>();

    /** Adds one error of a bulk operation that failed. */
    public void addError(OIMError error) {
        errors.add(error);
    }

    /** The errors of a bulk operation that failed. */
    public List<OIMError> getErrors() {
        // Returns the live list, not a copy, so changes made by callers alter the exception.
        return errors;
    }
}
