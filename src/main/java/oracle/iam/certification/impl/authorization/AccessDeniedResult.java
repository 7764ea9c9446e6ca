/*
 * Holds the details of a refused certification access check: who was refused, which action, on
 * which entity type and id, and optionally the assignee of a task held by another user plus a
 * message key with arguments. The advice classes read these getters to build the
 * AccessDeniedException they throw, and log the reason first when one is set. The second
 * constructor fixes the entity type to CERTIFICATION and is the only way to set an assignee.
 */
package oracle.iam.certification.impl.authorization;

import java.io.Serializable;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * Wraps access denied result.
 *
 */
class AccessDeniedResult extends CertificationAuthorizationResult {

    private Long actorId;

    private PolicyConstants.Actions deniedAction;

    private PolicyConstants.Resources targetEntityType;

    private String targetEntityId;

    // Only used if denied entity is a workflow task
    // assigned to another
    private Long assigneeId;

    // If supplied, will be used to create localized reason
    private String reason;

    private Serializable[] reasonArgs;

    public AccessDeniedResult(Long actorId, PolicyConstants.Actions requestedAction,
			        PolicyConstants.Resources targetEntityType,
				String targetEntityId) {
        super();

        this.actorId = actorId;
	this.deniedAction = requestedAction;
	this.targetEntityType = targetEntityType;
	this.targetEntityId = targetEntityId;
    }

    public AccessDeniedResult(Long actorId,
				PolicyConstants.CertificationActions requestedAction,
			        String certificationTaskId,
				Long assigneeId) {
        super();

        this.actorId = actorId;
	// A certification action is stored in the general action field, so getDeniedAction returns it
	// through the general type.
	this.deniedAction = requestedAction;
	this.targetEntityType = PolicyConstants.Resources.CERTIFICATION;
	this.targetEntityId = certificationTaskId;
	this.assigneeId = assigneeId;
    }

    @Override
    public boolean isAllowed() {
        return false;
    }

    public Long getActorId() {
        return actorId;
    }

    public PolicyConstants.Actions getDeniedAction() {
        return deniedAction;
    }

    public PolicyConstants.Resources getTargetEntityType() {
        return targetEntityType;
    }

    public String getTargetEntityId() {
        return targetEntityId;
    }

    public Long getAssigneeId() {
        return assigneeId;
    }

	/**
	 * Is error due to workflow task assigned to another?
	 *
	 * @return true, if this error is a task access error
	 */
    public boolean isWorkflowTaskAssignedToAnotherError() {
        // Only the second constructor sets the assignee, so results built with the four-argument
        // entity constructor always answer false.
        return (null != assigneeId);
    }

    /**
     * Replaces any earlier reason and arguments; the advices use the reason as a log message key
     * and reasonArgs as its parameters.
     */
    public void setReason(String reason, Serializable... reasonArgs) {
        this.reason = reason;
        this.reasonArgs = reasonArgs;
    }

    public boolean hasReason() {
        return (null != reason);
    }

    public String getReason() {
        return reason;
    }

    public Serializable[] getReasonArgs() {
        return reasonArgs;
    }
}
