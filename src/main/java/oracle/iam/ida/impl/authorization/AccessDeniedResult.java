/*
 * Holds a denial outcome: the constructor fixes the actor, action and target, while the reason and
 * its arguments stay null until setReason assigns both together. isAllowed always returns false,
 * so callers can tell it from an allowed result through the shared base type.
 */
package oracle.iam.ida.impl.authorization;

import java.io.Serializable;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * Authorization result signalling that access is denied, carrying the actor,
 * the denied action, the target and an optional reason.
 */

final class AccessDeniedResult extends IDAAuthorizationResult {

	// FIELDS
	private String				actorId;
	private PolicyConstants.Actions				deniedAction;
	private PolicyConstants.Resources	targetEntityType;
	private String				targetEntityId;
	private String				reason;
	private Serializable[]		reasonArgs;

	// CONSTRUCTORS
	public AccessDeniedResult(final String actorId, final PolicyConstants.Actions requestedAction, final PolicyConstants.Resources targetEntityType, final String targetEntityId) {
		super();
		this.actorId = actorId;
		// The requested action is stored as the denied action.
		this.deniedAction = requestedAction;
		this.targetEntityType = targetEntityType;
		this.targetEntityId = targetEntityId;
	}
	
	@Override
	public boolean isAllowed() {
		return false;
	}

	public String getActorId() {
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

	/**
	 * Each call replaces both values, so a null reason here makes hasReason false again.
	 */
	public void setReason(final String reason, final Serializable[] reasonArgs) {
		this.reason = reason;
		this.reasonArgs = reasonArgs;
	}
	
	/**
	 * Tests only the reason text; reasonArgs may still be null when this returns true.
	 */
	public boolean hasReason() {
		return null != reason;
	}
	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}
	/**
	 * @return the reasonArgs
	 */
	public Serializable[] getReasonArgs() {
		return reasonArgs;
	}

}
