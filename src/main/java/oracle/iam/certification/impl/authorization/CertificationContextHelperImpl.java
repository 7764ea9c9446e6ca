package oracle.iam.certification.impl.authorization;

import java.util.logging.Level;

import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;

/**
 * Spring-managed helper that maps a subject and target entity to an app role, or a yes/no answer,
 * using the certification context of the current thread. Every failure path ends in NO_ACCESS or
 * false, never in an exception to the caller.
 */
public class CertificationContextHelperImpl implements CertificationContextHelper {

	private static final String CLASSNAME = CertificationContextHelperImpl.class.getName();

	/**
	 * Cached once by getCertificationContextHelper and not synchronized, so two threads may both
	 * look the bean up on first use; each stores the same platform bean.
	 */
	private static CertificationContextHelper	certificationContextHelperBean;
	
	private CertificationAuthorizationEngine	certificationAuthorizationEngine;
	
	public CertificationContextHelperImpl() {}

	/**
	 * Get the Certification App Role
	 * @param subjectId The ID of the Subject performing the operation
	 * @param entityType the type of target entity on which the operation will be performed
	 * @param entityId the ID value of the target entity
	 * @return the app role granted in the current certification context
	 */
	@Override
	public PolicyConstants.OperationContextAppRoles getCertificationContextAppRole(
			final String subjectId, final PolicyConstants.Resources entityType, final String entityId) {
		final String METHODNAME = "getCertificationContextAppRole";
		LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);

		try {			
			// entityIdToLong signals an unparseable or missing ID with a negative value, so every
			// "< 0" check below means the input was rejected.
			final Long subjectEntityId = CertificationAuthorizationUtil.entityIdToLong(subjectId);			
			if (subjectEntityId < 0l) {
				LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050019"
						// CertificationOperationContextAppRoleBean Unable to determine app role.  Invalid user ID - {0}.
						);				
				return PolicyConstants.OperationContextAppRoles.NO_ACCESS;				
			}
			
			if (null == entityType) {
				LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050020"
						// CertificationOperationContextAppRoleBean Unable to determine app role.  Invalid resource name - {0}.
						);
				return PolicyConstants.OperationContextAppRoles.NO_ACCESS;
			} else if (PolicyConstants.Resources.CERTIFICATION.equals(entityType)) {
				LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, "IAM-8050029"
						// CertificationOperationContextAppRoleBean Unable to determine app role.  The resource type must be a valid resource other than CERTIFICATION - {0}.
						);				
				return PolicyConstants.OperationContextAppRoles.NO_ACCESS;
			}

			if (null == entityId) {
				LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, "IAM-8050021"
						// CertificationOperationContextAppRoleBean Unable to determine app role.  Entity ID value must not be NULL.
						);
				return PolicyConstants.OperationContextAppRoles.NO_ACCESS;
			}
			
			// Access is granted only inside a CERTIFICATION context; any other context type, or
			// none, yields NO_ACCESS.
			final ContextManager.ContextTypes ctxTypes = ContextManager.getContextType();
			if ((null == ctxTypes) || !ContextManager.ContextTypes.CERTIFICATION.equals(ctxTypes)) {
				LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050022"
						// CertificationOperationContextAppRoleBean Incorrect context type configuration in case of Access Policies.  Expected {0}.  Found {1}.
						, new String [] { ContextManager.ContextTypes.CERTIFICATION.toString(), (null == ctxTypes ? "null" : ctxTypes.toString()) }
						);
				return PolicyConstants.OperationContextAppRoles.NO_ACCESS;			
			}
			
			// The context key holds the certification instance ID as a string, and that ID is the
			// scope for the access check.
			final long certificationKey =  CertificationAuthorizationUtil.entityIdToLong(ContextManager.getContextKey());
			if (certificationKey < 0l) {
				final String contextKey = ContextManager.getContextKey(); 
				LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050024"
						// CertificationOperationContextAppRoleBean Unable to determine app role.  Invalid context key - {0}.
								, new String [] { (null == contextKey ? "null" : contextKey) }
						);
				return PolicyConstants.OperationContextAppRoles.NO_ACCESS;			
			}
			
			final String subType = ContextManager.getContextSubType();
			// The subtype must be "ContextSubtypeAuthorization", compared ignoring case, so
			// "contextsubtypeauthorization" also passes.
			if ((null == subType) || !"ContextSubtypeAuthorization".equalsIgnoreCase(subType)) {
				LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050023"
						// CertificationOperationContextAppRoleBean Incorrect context subtype configuration in case of Access Policies.  Expected {0}.  Found {1}.
						, new String [] { "ContextSubtypeAuthorization", (null == subType ? "null" : subType)}
						);
				return PolicyConstants.OperationContextAppRoles.NO_ACCESS;			
			}			
			
			// taskUid may stay null, either because no task is set or because the lookup failed
			// and was only logged; the engine is then called with null.
			String taskUid = null;
			try {
				taskUid = (String) ContextManager.getValue("ContextParamTaskUid", true);
			} catch (Exception ex) {
				LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011"
						// Certification authorization rule failed due to an unexpected error. Details:\n{0}
						, ex);
			}
			
			final CertificationAuthorizationResult certificationAuthzResult =
				this.certificationAuthorizationEngine.hasCertificationAccessToEntity(subjectEntityId, certificationKey, taskUid, entityType, entityId);
			
			// Any result that is not an AccessDeniedResult counts as a grant, and the only role
			// granted is REQUEST_CERTIFICATION_VIEWER.
			if (certificationAuthzResult instanceof AccessDeniedResult) {
				final AccessDeniedResult denyResult = (AccessDeniedResult) certificationAuthzResult;
				// The deny details are built only when FINE is enabled, which skips the login ID
				// lookup on normal runs.
				if (LoggerHolder.LOGGER.isLoggable(Level.FINE)) {
					final String certificationId = String.valueOf(certificationKey);				
					LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, "IAM-8050025"
							// CertificationOperationContextAppRoleBean DENY - Actor: {0}, Action: {1}, Target Entity: {2}, Target ID: {3}, Certification Instance ID: {4}, Task UID: {5}.
								, new String [] { CertificationAuthorizationUtil.getUserLoginIdFromKey(denyResult.getActorId()),
									denyResult.getDeniedAction().getId(), denyResult.getTargetEntityType().getId(), denyResult.getTargetEntityId(),
									certificationId, (null == taskUid ? "null" : taskUid) } );
					if (denyResult.hasReason())
						LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, denyResult.getReason(), denyResult.getReasonArgs());
				}
				final PolicyConstants.OperationContextAppRoles result = PolicyConstants.OperationContextAppRoles.NO_ACCESS;
				LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
				return result;
			} else {
				final PolicyConstants.OperationContextAppRoles result = PolicyConstants.OperationContextAppRoles.REQUEST_CERTIFICATION_VIEWER;
				LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result);
				return result;
			}
			
		} catch (Exception ex) {
			LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011"
					// Certification authorization rule failed due to an unexpected error. Details:\n{0}
					, ex);
			final PolicyConstants.OperationContextAppRoles result = PolicyConstants.OperationContextAppRoles.NO_ACCESS;
			LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, result.getId());
			return result;
		}
		
	}	

	/**
	 * True only when the current user holds REQUEST_CERTIFICATION_VIEWER for the request within
	 * the active certification context.
	 */
	@Override
	public boolean hasProvisioningRequestViewAccess(final String requestId) {
		final String METHODNAME = "hasProvisioningRequestViewAccess";
		LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, requestId);
		
		final PolicyConstants.OperationContextAppRoles appRole =
				getCertificationContextAppRole(
						String.valueOf(CertificationAuthorizationUtil.getLoggedInUserKey()),
						PolicyConstants.Resources.PROVISIONED_BY_REQUEST,
						requestId
						);
		
		final boolean hasAccess = (PolicyConstants.OperationContextAppRoles.REQUEST_CERTIFICATION_VIEWER == appRole);
		LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, hasAccess);
		return hasAccess;
	}
	
	/**
	 * Checks VIEW_CERTIFICATION on the given certification instance for the logged-in user,
	 * without relying on the thread context. An invalid ID or an engine error returns false.
	 */
	@Override
	public boolean hasCertificationViewAccess(final String certificationId) {
		final String METHODNAME = "hasCertificationViewAccess";
		LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, certificationId);		
		
		final long certificationIdL = CertificationAuthorizationUtil.entityIdToLong(certificationId);
		if (certificationIdL < 0l) {
			LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050026"
					// CertificationOperationContextAppRoleBean Unable perform authorization checks for logged in user.  Invalid certification ID - {0}.
					, new String [] { (null == certificationId ? "null" : certificationId) } );
			LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, false);	
			return false;
		}
		
		final Long subjectId = CertificationAuthorizationUtil.getLoggedInUserKey();
		CertificationAuthorizationResult result = null;
		
		try {
			final PolicyConstants.CertificationActions action = PolicyConstants.CertificationActions.VIEW_CERTIFICATION;
			result = 
				this.certificationAuthorizationEngine.hasCertificationInstanceAccess(subjectId, certificationIdL, action);			
		} catch (Exception ex) {
			LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011"
					// Certification authorization rule failed due to an unexpected error. Details:\n{0}
					, ex);
			LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, false);
			return false;
		}
		
		
		
		// A null result, which can arise only if the engine returns null, is not an
		// AccessDeniedResult and therefore returns true.
		if (result instanceof AccessDeniedResult) {
			final AccessDeniedResult denyResult = (AccessDeniedResult) result;
			LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, "IAM-8050002"
					// Access Denied - Actor: {0}, Action: {1}, Target Entity: {2}.
						, new String [] { CertificationAuthorizationUtil.getUserLoginIdFromKey(denyResult.getActorId()),
							denyResult.getDeniedAction().getId(), denyResult.getTargetEntityType().getId() } );
			if (denyResult.hasReason())
				LoggerHolder.LOGGER.logp(Level.FINE, CLASSNAME, METHODNAME, denyResult.getReason(), denyResult.getReasonArgs());
			LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.FALSE);
			return false;
		} else {
			LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.TRUE);
			return true;
		}
		
	}	
	
	/**
	 * Setter method for Spring injection
	 * 
	 * @param certificationAuthorizationEngine the certificationAuthorizationEngine to set
	 */
	public void setCertificationAuthorizationEngine(
			CertificationAuthorizationEngine certificationAuthorizationEngine) {
		this.certificationAuthorizationEngine = certificationAuthorizationEngine;
	}
		
	/**
	 * Get the Spring bean.
	 * 
	 * @return the CertificationContextHelper bean
	 * @throws CertificationIllegalStateException if the bean cannot be loaded
	 */
	public static CertificationContextHelper getCertificationContextHelper() {		
		final String METHODNAME = "getCertificationContextHelper";
		LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);
		// On a cache miss the bean is fetched from the platform; a null lookup throws rather than
		// caching null.
		if (null == certificationContextHelperBean) {
			certificationContextHelperBean = Platform.getBean(CertificationContextHelper.class);			
			if (null == certificationContextHelperBean) {
				final CertificationIllegalStateException ex =
						new CertificationIllegalStateException(
								"IAM-8050028"
								// Failed to load Spring bean {0}.
								, new String[]{CertificationContextHelper.class.getName()} );	
				LoggerHolder.LOGGER.throwing(CLASSNAME, METHODNAME, ex);
				throw ex;
			}			
		}
		LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME);
		return certificationContextHelperBean;
	}	
	
}
