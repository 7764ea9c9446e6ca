package oracle.iam.ida.exception;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * Signals that a user may not take an identity-audit action on a target.
 */
public class AccessDeniedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String userLogin, PolicyConstants.Actions action, PolicyConstants.Resources targetType, String targetId) {
        // A null targetId leaves out both the trailing space and the id, so the message then ends
        // with the target type's id.
        super(userLogin + " " + action.getId() + " " + targetType.getId() + (targetId == null ? "" : " " + targetId));
    }
}
