/*
 * Spring AOP before-advice that guards certification search methods. It asks the injected
 * certification authorization engine whether the logged-in user may search with the
 * VIEW_CERTIFICATION action, and it throws AccessDeniedException on a deny result. When access is
 * allowed with an obligation, the obligation's SearchCriteria is written into the intercepted
 * call's argument array before the target runs. The engine must be set through its setter before
 * before() is called.
 */
package oracle.iam.certification.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.certification.exception.AccessDeniedException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.aop.MethodBeforeAdvice;

public class CertificationSearchAdvice implements MethodBeforeAdvice {

	private static String CLASSNAME = CertificationSearchAdvice.class.getName();
	
	private	CertificationAuthorizationEngine certificationAuthorizationEngine;
	
	/**
	 * Default constructor.
	 */
	public CertificationSearchAdvice() {}
	
	/**
	 * Method invoked by Spring AOP before every call to the proxied component.  Checks
	 * authorization for the operation.
	 * 
	 * @param method
	 * @param args
	 * @param target
	 * @throws AccessDeniedException if access is denied
	 * @throws InvalidArgumentException
	 */
	@Override
	public void before(final Method method, final Object[] args, final Object target)
		throws AccessDeniedException, InvalidArgumentException {
		
		final String METHODNAME = "before";
		
		if (LoggerHolder.LOGGER.isLoggable(Level.FINER)) {
			final String[] logArgs = new String[] { target.getClass().getName(), method.getName() };
			LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}
		
		final PolicyConstants.CertificationActions action = PolicyConstants.CertificationActions.VIEW_CERTIFICATION;
		final Long subjectId = CertificationAuthorizationUtil.getLoggedInUserKey();
		
		CertificationAuthorizationResult result = null;		
		try {
			CertificationAuthorizationUtil.checkCertificationAdviceTarget(target);
			// Both the target and the method signature are checked inside the try; if either check
			// throws, the call is treated as denied and the engine is never asked.
			CertificationAuthorizationUtil.checkCertificationSearchAdviceSignature(method);
			result = this.certificationAuthorizationEngine.hasCertificationSearchAccess(subjectId, action);
		} catch (Exception ex) {
			LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011"
					// Certification authorization rule failed due to an unexpected error. Details:\n{0}
					, ex);
			// A failed check counts as a denial on the CERTIFICATION resource with no target ID.
			result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, null);
		}

		if (result instanceof AccessDeniedResult) {			
			final AccessDeniedResult denyResult = (AccessDeniedResult) result;
			if (denyResult.hasReason())
				LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, denyResult.getReason(), denyResult.getReasonArgs());
			
			final String requestActorId = CertificationAuthorizationUtil.getUserLoginIdFromKey(denyResult.getActorId());									
			final AccessDeniedException ex = new AccessDeniedException(
					requestActorId, denyResult.getDeniedAction(), denyResult.getTargetEntityType(), denyResult.getTargetEntityId() );
			LoggerHolder.LOGGER.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;		
		} else {
			// This cast relies on every non-deny result being an AccessAllowedResult; any other
			// type would raise ClassCastException here.
			final AccessAllowedResult allowed = (AccessAllowedResult) result;
			if (allowed.hasObligation()) {
				final SearchCriteria obligation = allowed.getObligation();
				// An allowed result without an obligation leaves the arguments as they are.
				CertificationAuthorizationUtil.setObligationInAdviceArgs(args, obligation);
			}
			LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME);
		}		
	}	

	/**
	 * @param certificationAuthorizationEngine the certificationAuthorizationEngine to set
	 */
	public void setCertificationAuthorizationEngine(
			CertificationAuthorizationEngine certificationAuthorizationEngine) {
		this.certificationAuthorizationEngine = certificationAuthorizationEngine;
	}

}
