package oracle.iam.certification.impl.authorization;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Helper methods related to certification service authorization.
 *
 */
public class CertificationAuthorizationUtil {

    private static String CLASSNAME =
			CertificationAuthorizationUtil.class.getName();

    /**
     * Determines whether or not specified admin object is a "real" Certification Administration Service object.
     *
     * @param target instance to be validated
     * @throws InvalidArgumentException on error
     */
    static void checkAdministrationAdviceTarget(Object target)
	    throws InvalidArgumentException {
	checkAdviceTarget(target, CertificationAdministrationService.class);
    }

    /**
     * Determines whether or not specified object is a "real" Certification Service object.
     *
     * @param target instance to be validated
     * @throws InvalidArgumentException on error
     */
    static void checkCertificationAdviceTarget(Object target)
	    throws InvalidArgumentException {
	checkAdviceTarget(target, CertificationService.class);
    }

    /**
     * A null target is rejected because isInstance returns false for null, but the FINER entry log
     * reads target first and would throw on null when that level is on.
     */
    private static void checkAdviceTarget(Object target, Class expected)
    		throws InvalidArgumentException {
        final String METHODNAME = "checkAdviceTarget";

        if (LoggerHolder.LOGGER.isLoggable(Level.FINER)) {
            String[] logArgs = { target.getClass().getName(),
				  expected.getName() };
            LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
        }

        // Instance must be supported service sub-interface...
        if (! expected.isInstance(target)) {
            // ...reject call by specifying supported interface
            String[] errData = {
                (null == target) ? null : target.getClass().getName(),
		expected.getName() };
            InvalidArgumentException ex = new InvalidArgumentException (
					"IAM-8050015", errData);
            LoggerHolder.LOGGER.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }

        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME);
    }

    /**
     * Validates method signature to ensure that first advice arg is of type 'SearchCriteria'.
     *
     * @param method search method signature
     * @throws InvalidArgumentException on error
     */
    static void checkCertificationSearchAdviceSignature(Method method)
    				throws InvalidArgumentException {
        final String METHODNAME = "checkCertificationSearchAdviceArgs";
	LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, method.getName());

	// Sanity check
	Class[] params = method.getParameterTypes();
	// Only the declared type of the first parameter is checked; the runtime argument may still be
	// null.
	if ((0 < params.length) && (SearchCriteria.class == params[0])) {
            LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME);
	    return; // success
	}

	// Method signature does not conform
	String[] errData = {
	    (0 == params.length) ? "(empty)" : params[0].getName() };
	InvalidArgumentException ex = new InvalidArgumentException (
					"IAM-8050016", errData);
        LoggerHolder.LOGGER.throwing(CLASSNAME, METHODNAME, ex);
        throw ex;
    }

    /**
     * Convenience method for 'AND'ing given obligation to supplied options.
     *
     * @param args search advice arguments
     * @param obligation to 'AND' with other configured parameters
     */
    static void setObligationInAdviceArgs(Object[] args,
					  SearchCriteria obligation) {
        final String METHODNAME = "setObligationInAdviceArgs";
        LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);

	// Assumes args is not empty and args[0] is a SearchCriteria, which
	// checkCertificationSearchAdviceSignature ensures for the method.
	SearchCriteria searchCriteria = (SearchCriteria)args[0];
	// A null caller criteria is replaced by the obligation alone; otherwise both are combined with
	// AND, so the obligation can only narrow results.
	searchCriteria = (null == searchCriteria) ? obligation :
	    new SearchCriteria(searchCriteria, obligation, SearchCriteria.Operator.AND);
	// Writes into the advice argument array, so the target method receives the narrowed criteria.
	args[0] = searchCriteria;

        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, searchCriteria);
    }

    static SearchCriteria createPrimaryReviewerObligation(Long userEntityId) {
        final String METHODNAME = "createPrimaryReviewerObligation";
        LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);

	// Limits results to rows whose primary reviewer is the given user.
	SearchCriteria searchCriteria =
	    new SearchCriteria("primary_reviewer_id", userEntityId,
			       SearchCriteria.Operator.EQUAL);

        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, searchCriteria.toString());

        return searchCriteria;
    }

    /**
     * Extracts certificationId from given advice args.
     *
     * @param args advice arguments
     * @return certificationId
     * @throws InvalidArgumentException on error
     */
    static Long getCertificationIdFromAdviceArgs(Object[] args)
	    throws InvalidArgumentException {
        final String METHODNAME = "getCertificationIdFromAdviceArgs";
        LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);

	// A null args[0] fails the instanceof test and is reported as "null".
	if ((0 < args.length) && (args[0] instanceof Long)) {
	    Long certificationId = (Long)args[0];
	    LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, certificationId.toString());
	    return certificationId;
	}

	String[] errData = { (0 == args.length) ? "(empty)" :
			     (null == args[0]) ? "null" :
				args[0].getClass().getName() };
	InvalidArgumentException ex = new InvalidArgumentException (
					"IAM-8050017", errData);
        LoggerHolder.LOGGER.throwing(CLASSNAME, METHODNAME, ex);
        throw ex;
    }

    /**
     * Extracts task UID from given advice args, if one in signature.
     *
     * @param args advice arguments
     * @return string UID of task, if one
     * @throws InvalidArgumentException on error
     */
    static String getTaskUidFromAdviceArgs(Object[] args)
	    throws InvalidArgumentException {
        final String METHODNAME = "getTaskUidFromAdviceArgs";
        LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME);

	String taskUid = null;
	// A one-argument call yields a null UID without error.
	if ((1 < args.length)) {
	    // Null is allowed as a UID; any non-String value throws.
	    if ((null != args[1]) && ! (args[1] instanceof String)) { // null is accepted
		String[] errData = { args[1].getClass().getName() };
		InvalidArgumentException ex = new InvalidArgumentException (
					"IAM-8050018", errData);
		LoggerHolder.LOGGER.throwing(CLASSNAME, METHODNAME, ex);
		throw ex;
	    }
	    taskUid = (String)args[1];
	}

	LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, taskUid);
	return taskUid;
    }

    // User and Java API helpers

    /**
     * Fetches user identifier of logged in user.
     * @return user login, in upper case
     */
    public static String getLoggedInUser() {
        String login = ContextManager.getOIMUser();
        // Throws NullPointerException if the context has no user.
        login = login.toUpperCase();
	return login;
    }

    /**
     * Fetches user identifier of logged-in user.
     * @return user key
     */
    public static Long getLoggedInUserKey() {
        String loggedUserKey =
	    (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // Long.valueOf throws NumberFormatException on a missing or non-numeric key.
        return Long.valueOf(loggedUserKey);
    }

    /**
     * Extracts user identifier that can be used for Authorization service calls.
     *
     * @param userKey of user
     * @return user login in upper case, or the key itself if the lookup fails
     */
    public static String getUserLoginIdFromKey(Long userKey) {
        final String METHODNAME = "getUserLoginIdFromKey";

        LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, String.valueOf(userKey));
        String userLogin;
        // The logged-in user is resolved from context without a lookup; userKey must not be null
        // or this throws.
        if (userKey.equals(getLoggedInUserKey())) {
            // Target subject is the logged in user
            userLogin = getLoggedInUser();
        }
        else { // not same as logged in user
            try {
                // Must fetch details from user manager
                if (null == userManagerInternalService) { // hand-rolled singleton
                    userManagerInternalService = (UserManager)Platform.getService(
							    UserManagerInternal.class);
                }
                Set<String> userAttributes = new HashSet<String>();
                // Only the login attribute is requested, keeping the lookup small.
                userAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
                User user = userManagerInternalService.getDetails(
                                        String.valueOf(userKey), userAttributes, false);
                userLogin = user.getLogin();
            } catch (Exception ex) {
                LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, "getUserLoginIdFromKey", "IAM-8050011", ex);
                // Processing failed, fallback to user key
                userLogin = String.valueOf(userKey);
            }
        }

        // Normalize to upper case (see getLoggedInUser())
        userLogin = userLogin.toUpperCase();
        
	    
        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, userLogin);
        return userLogin;
    }

  
    private static UserManager userManagerInternalService;

    /**
     * Gets "long" that can be used for some calls that require integral argument.
     *
     * @param entityId entity identifier
     * @return long value parsed from the entity ID, or -1 if it is missing or not numeric
     */
    static long entityIdToLong(String entityId) {
        // Logged method name differs from the Java method name; search logs by this string.
        final String METHODNAME = "getIntegralValueFromEntityId";
        LoggerHolder.LOGGER.entering(CLASSNAME, METHODNAME, entityId);

	long key = -1L;

	// Sanity
	if ((null == entityId) || entityId.isEmpty()) {
	    return key;
	}

	try {
	    // Stored as string, but insisting on numeral value
	    key = Long.parseLong(entityId);
	} catch (Exception ex) {
	    LoggerHolder.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050031", ex);
	    // key stays -1
	}

        LoggerHolder.LOGGER.exiting(CLASSNAME, METHODNAME, key);
	return key;
    }
}
