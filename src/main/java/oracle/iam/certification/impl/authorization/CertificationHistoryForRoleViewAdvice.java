/*
 * Spring AOP before-advice that lets a proxied call run only if the logged-in user may view or
 * search the role whose ID is the call's first argument. It asks the platform authorization
 * service, reached through the injected PlatformServicesWrapper, and converts the answer into a
 * CertificationAuthorizationResult. A deny result, or any exception raised while checking, becomes
 * an AccessDeniedException thrown before the target method runs. setPlatformServices has to be
 * called before before() is used.
 */
package oracle.iam.certification.impl.authorization;

import java.lang.reflect.Method;
import java.util.logging.Level;

import oracle.iam.certification.exception.AccessDeniedException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;

import org.springframework.aop.MethodBeforeAdvice;

public class CertificationHistoryForRoleViewAdvice implements MethodBeforeAdvice {

	private static String CLASSNAME = CertificationHistoryForRoleViewAdvice.class.getName();
	
	private PlatformServicesWrapper platformServices;
	
	/**
	 * Default constructor.
	 */
	public CertificationHistoryForRoleViewAdvice() {}
	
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
	public void before(final Method method, final Object[] args, final Object target)
		throws AccessDeniedException, InvalidArgumentException {
		
		final String METHODNAME = "before";
		
		// The argument array for the entering log is built only when FINER is enabled, so the
		// usual path skips that work.
		if (LoggerHolder.LOGGER.isLoggable(Level.FINER)) {
			final String[] logArgs = new String[] { target.getClass().getName(), method.getName() };
			LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
		}
		
		// The check is fixed to the VIEW_SEARCH action on the ROLE resource, whichever proxied
		// method was called.
		final PolicyConstants.RoleActions action = PolicyConstants.RoleActions.VIEW_SEARCH;
		final PolicyConstants.Resources targetEntityType = PolicyConstants.Resources.ROLE;
		final Long subjectId = CertificationAuthorizationUtil.getLoggedInUserKey();		
		// The targetEntityId is expected the 1st argument passed to the method
		final String targetEntityId = (String) args[0];
		
		CertificationAuthorizationResult result = null;		
		try {
			// Target validation sits inside the try, so if it throws, the call ends in the deny
			// path below rather than reaching the authorization service.
			CertificationAuthorizationUtil.checkCertificationAdviceTarget(target);
			final AuthorizationService authOpss = this.platformServices.getAuthorizationService();
			// The subject key is passed as its decimal string, so key 42 is sent as "42".
			final AuthorizationResult authOpssResult = authOpss.hasAccess(subjectId.toString(), targetEntityType, targetEntityId, action);
			result = CertificationAuthorizationResult.fromAuthorizationResult(authOpssResult, subjectId, action, targetEntityType, targetEntityId);
		} catch (Exception ex) {
			LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011"
					// Certification authorization rule failed due to an unexpected error. Details:\n{0}
					, ex);
			// A failed check counts as a denial, and the fallback result carries no target ID, so
			// the thrown exception shows null there.
			result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.ROLE, null);
		}

		// Only a deny result stops the call; any other result lets the proxied method run with its
		// arguments unchanged.
		if (result instanceof AccessDeniedResult) {			
			final AccessDeniedResult denyResult = (AccessDeniedResult) result;
			if (denyResult.hasReason())
				LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, denyResult.getReason(), denyResult.getReasonArgs());
			
			// The actor key is turned into a login ID so the exception names the user.
			final String requestActorId = CertificationAuthorizationUtil.getUserLoginIdFromKey(denyResult.getActorId());									
			final AccessDeniedException ex = new AccessDeniedException(
					requestActorId, denyResult.getDeniedAction(), denyResult.getTargetEntityType(), denyResult.getTargetEntityId() );
			LoggerHolder.LOGGER.throwing(CLASSNAME, METHODNAME, ex);
			throw ex;		
		} else {
			LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME);
		}		
	}		
	
	/**
	 * @param platformServices the platformServices to set
	 */
	public void setPlatformServices(PlatformServicesWrapper platformServices) {
		this.platformServices = platformServices;
	}	

}
