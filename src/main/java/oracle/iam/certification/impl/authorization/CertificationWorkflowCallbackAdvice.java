/*
 * Authorization advice for certification workflow callbacks. It supplies an action to
 * CertificationAdviceBase and sends every check to the engine's workflow-callback rule.
 */
package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * Authorization interceptor for certification workflow callbacks.
 * 
 */
public final class CertificationWorkflowCallbackAdvice extends CertificationAdviceBase {
	
	private CertificationAuthorizationEngine certificationAuthorizationEngine;
	
	/**
	 * Default constructor
	 */
	public CertificationWorkflowCallbackAdvice() {}
	
	@Override
	PolicyConstants.CertificationActions getAuthorizationAction() {
		// Workflow callbacks are authorized as certification updates.
		return PolicyConstants.CertificationActions.UPDATE_CERTIFICATION;
	}
	
	@Override
	CertificationAuthorizationResult invokeAccessCheck(
			final Long subjectId, final Long certificationId, final String taskUid, final PolicyConstants.CertificationActions action) {
		// There is no instance-only branch here: the task UID, even when null, is always passed to
		// the workflow-callback check.
		return this.certificationAuthorizationEngine.hasCertificationWorkflowCallbackAccess(subjectId, certificationId, taskUid, action);
	}
	
	/**
	 * @param certificationAuthorizationEngine the certificationAuthorizationEngine to set
	 */
	public void setCertificationAuthorizationEngine(
			CertificationAuthorizationEngine certificationAuthorizationEngine) {
		this.certificationAuthorizationEngine = certificationAuthorizationEngine;
	}
	
}
