/*
 * Authorization advice for viewing certifications. It gives CertificationAdviceBase the
 * VIEW_CERTIFICATION action and runs the access check through the injected engine, which must be
 * set before use.
 */
package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.authopss.api.PolicyConstants;

public class CertificationViewAdvice extends CertificationAdviceBase {
	
	private	CertificationAuthorizationEngine certificationAuthorizationEngine;
	
	/**
	 * Default constructor
	 */
	public CertificationViewAdvice() {}
	
	@Override
	PolicyConstants.CertificationActions getAuthorizationAction() {
		return PolicyConstants.CertificationActions.VIEW_CERTIFICATION;
	}	
	
	@Override
	CertificationAuthorizationResult invokeAccessCheck(
			final Long subjectId, final Long certificationId, final String taskUid, final PolicyConstants.CertificationActions action) {
		// With no task UID, access to the whole certification instance is checked; with a task
		// UID, access to that task inside the certification is checked.
		return (null == taskUid ? this.certificationAuthorizationEngine.hasCertificationInstanceAccess(subjectId, certificationId, action) :
			this.certificationAuthorizationEngine.hasCertificationTaskAccess(subjectId, certificationId, taskUid, action));
	}
	
	
	/**
	 * @param certificationAuthorizationEngine the certificationAuthorizationEngine to set
	 */
	public void setCertificationAuthorizationEngine(
			CertificationAuthorizationEngine certificationAuthorizationEngine) {
		this.certificationAuthorizationEngine = certificationAuthorizationEngine;
	}	

}
