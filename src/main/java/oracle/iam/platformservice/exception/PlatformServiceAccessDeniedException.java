package oracle.iam.platformservice.exception;

import oracle.iam.exception.OIMServiceException;

/**
 * Thrown when the logged-in user may not use a platform service operation.
 */
public class PlatformServiceAccessDeniedException extends OIMServiceException {

    private static final long serialVersionUID = 1L;

    /**
     * There are only these two constructors, so no cause or error code can be attached.
     */
    public PlatformServiceAccessDeniedException() {
        super();
    }

    public PlatformServiceAccessDeniedException(String message) {
        super(message);
    }
}
