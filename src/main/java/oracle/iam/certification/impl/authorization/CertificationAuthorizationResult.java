/*
 * Base of the allowed and denied outcomes the certification advices act on, with a factory that
 * translates the platform authorization service's answer into one of them.
 */
package oracle.iam.certification.impl.authorization;

import java.io.Serializable;

import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.PolicyConstants;

abstract class CertificationAuthorizationResult {
    static CertificationAuthorizationResult fromAuthorizationResult(
			    AuthorizationResult authzResult,
				Long actorId,
			        PolicyConstants.Actions requestedAction,
				PolicyConstants.Resources targetEntityType,
				String targetEntityId) {
	CertificationAuthorizationResult certAuthzResult;
        if (authzResult.isAllowed()) {
	    // An allowed answer from the service carries no obligation.
	    certAuthzResult = new AccessAllowedResult();
        }
        else {
            AuthorizationResult.DenyResult denyResult =
		    authzResult.getDenyResult();
	    AccessDeniedResult certDenyResult;
	    // Without deny details the caller's actor, action and target are used; with them the
	    // service's values win, and its actor id must parse as a long or NumberFormatException
	    // propagates.
	    if (null == denyResult) {
		certDenyResult = new AccessDeniedResult(actorId,
						    requestedAction,
						    targetEntityType,
						    targetEntityId);
	    }
	    else {
		Long denyActorId =
			Long.parseLong(denyResult.getActorId());
		certDenyResult = new AccessDeniedResult(
						denyActorId,
						denyResult.getDeniedAction(),
						denyResult.geTtargetEntityType(),
						denyResult.getTargetEntityId());
	    }

	    // Every denial from the service gets this same message key with no arguments, which the
	    // advices log at FINE.
	    certDenyResult.setReason("IAM-8050027", new Serializable[0]);
	    certAuthzResult = certDenyResult;
        }
	return certAuthzResult;
    }

    CertificationAuthorizationResult() {
        super();
    }

    abstract boolean isAllowed();

    @Override
    public String toString() {
        return String.valueOf(isAllowed());
    }
}
