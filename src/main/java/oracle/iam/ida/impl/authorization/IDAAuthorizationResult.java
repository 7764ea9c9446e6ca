/*
 * Turns a platform authorization result into an IDA result: an allowed result when access is
 * granted, otherwise a denied result that records the actor, action and target plus a reason key.
 */
package oracle.iam.ida.impl.authorization;

import java.io.Serializable;

import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * Result of an IDA authorization evaluation.
 */
abstract class IDAAuthorizationResult {

	static IDAAuthorizationResult fromAuthorizationResult(
			AuthorizationResult authzResult, String actorId, PolicyConstants.Actions requestedAction,
			PolicyConstants.Resources targetEntityType, String targetEntityId) {

		if (authzResult.isAllowed()) {
			IDAAuthorizationResult certAuthzResult = new AccessAllowedResult();
			return certAuthzResult;
		}

		AuthorizationResult.DenyResult denyResult = authzResult.getDenyResult();

		AccessDeniedResult idaDenyResult;
		// Without deny details from the platform, the caller's own actor, action and target are
		// used, so the denial still names what was refused.
		if (null == denyResult) {
			idaDenyResult = new AccessDeniedResult(actorId, requestedAction,
					targetEntityType, targetEntityId);
		} else {
			idaDenyResult = new AccessDeniedResult(denyResult.getActorId(),
					denyResult.getDeniedAction(), denyResult.geTtargetEntityType(),
					denyResult.getTargetEntityId());
		}
		// Both deny branches get the same reason key with no arguments.
		idaDenyResult.setReason("IAM-8140027", new Serializable[0]);

		return idaDenyResult;
	}

	abstract boolean isAllowed();

	@Override
	public String toString() {
		return String.valueOf(isAllowed());
	}

}
