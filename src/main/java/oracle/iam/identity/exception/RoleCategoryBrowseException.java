/*
 * Signals a failed role category browse; it adds nothing to RoleManagerException, whose error list
 * starts empty, and each constructor passes message, cause and error code straight to the matching
 * parent constructor.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: role category browse.
 */
public class RoleCategoryBrowseException extends RoleManagerException {

    /**
     * Set by hand so serialization skips computing a version.
     */
    private static final long serialVersionUID = 1L;

    public RoleCategoryBrowseException() {
        super();
    }

    public RoleCategoryBrowseException(String message) {
        super(message);
    }

    public RoleCategoryBrowseException(Throwable cause) {
        super(cause);
    }

    public RoleCategoryBrowseException(String message, Throwable cause) {
        super(message, cause);
    }

    public RoleCategoryBrowseException(String message, String errorCode) {
        super(message, errorCode);
    }

    public RoleCategoryBrowseException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
