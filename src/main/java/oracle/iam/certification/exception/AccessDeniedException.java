package oracle.iam.certification.exception;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * A user was denied an action on a certification entity.
 */
public class AccessDeniedException extends CertificationException {

    private static final long serialVersionUID = 1L;

    /**
     * Only this form sets the error code and data; the message is built from them.
     */
    public AccessDeniedException(String errorCode, String[] errorData) {
        super(errorCode, errorData);
    }

    /**
     * The actor may not take the action on the entity.
     */
    public AccessDeniedException(String actorLogin, PolicyConstants.Actions action,
                                 PolicyConstants.Resources entityType, String entityId) {
        // A null argument appears as the text null in the message, and the error code and data
        // stay null.
        super(actorLogin + " is denied " + action + " on " + entityType + " " + entityId);
    }

    /**
     * The actor may not take the action on the task, which is assigned to another user.
     */
    public AccessDeniedException(String actorLogin, PolicyConstants.Actions action, String taskId,
                                 String assigneeLogin) {
        super(actorLogin + " is denied " + action + " on task " + taskId + ", assigned to " + assigneeLogin);
    }
}
