/*
 * Holds no state of its own; constructors forward through OrganizationManagerException to
 * IdentityException, so it is checked, catchable as either parent, and keeps message, cause and
 * error code there.
 */
package oracle.iam.identity.exception;

/**
 * Identity management exception: organization orphaned published entities.
 */
public class OrganizationOrphanedPublishedEntitiesException extends OrganizationManagerException {

    private static final long serialVersionUID = 1L;

    public OrganizationOrphanedPublishedEntitiesException() {
        super();
    }

    public OrganizationOrphanedPublishedEntitiesException(String message) {
        super(message);
    }

    public OrganizationOrphanedPublishedEntitiesException(Throwable cause) {
        super(cause);
    }

    public OrganizationOrphanedPublishedEntitiesException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationOrphanedPublishedEntitiesException(String message, String errorCode) {
        super(message, errorCode);
    }

    /**
     * Sets message and cause together and keeps the error code for getErrorCode.
     */
    public OrganizationOrphanedPublishedEntitiesException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
