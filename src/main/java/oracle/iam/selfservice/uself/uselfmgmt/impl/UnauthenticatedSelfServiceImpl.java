/*
 * Serves the unauthenticated self-service operations: listing a user's challenge questions,
 * resetting a password from challenge answers, building and submitting self-registration requests,
 * checking whether an email is already registered, mailing forgotten usernames and assembling the
 * allowed back-URL settings. Account state, password policy and stored answers come from
 * UnauthenticatedSelfServiceHelper and platform services, and each rejection is a typed exception
 * whose error code is a message key. Registration pushes a platform context while building the
 * request data, and the submitting method pops it after submission. Email searches and
 * notifications add tenant criteria and attributes when multi-tenancy is enabled.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl;

import Thor.API.Operations.tcUnauthenticatedOperationsIntf;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Pattern;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.exception.NotificationException;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.exception.InvalidPasswordException;
import oracle.iam.passwordmgmt.exception.NoSuchPasswordPolicyException;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.config.DiscoveryConfig;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.DuplicateContextValueException;
import oracle.iam.platform.context.NoContextException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.IpfLRB;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.UnauthenticatedInternalRequestService;
import oracle.iam.request.api.UnauthenticatedRequestService;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.ChallengePolicyDisableException;
import oracle.iam.selfservice.exception.InvalidLookupException;
import oracle.iam.selfservice.exception.InvalidQuestionException;
import oracle.iam.selfservice.exception.NumberOfChallengesMismatchException;
import oracle.iam.selfservice.exception.PasswordIncorrectException;
import oracle.iam.selfservice.exception.PasswordMismatchException;
import oracle.iam.selfservice.exception.PasswordPolicyException;
import oracle.iam.selfservice.exception.PasswordResetAttemptsExceededException;
import oracle.iam.selfservice.exception.QuestionsNotDefinedException;
import oracle.iam.selfservice.exception.ResetPasswordException;
import oracle.iam.selfservice.exception.UnauthenticatedSelfServiceException;
import oracle.iam.selfservice.exception.UserAccountDisabledException;
import oracle.iam.selfservice.exception.UserAccountInvalidException;
import oracle.iam.selfservice.exception.UserAccountLockedByAdminException;
import oracle.iam.selfservice.exception.UserAlreadyLoggedInException;
import oracle.iam.selfservice.uself.resources.LRB;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.selfservice.utils.SelfServiceUtils;
import oracle.idm.common.ipf.api.schema.AttributeSchema;

/**
 * Holds no per-call state: its instance fields only keep platform service references and its
 * static fields are constants, while per-call helpers such as UnauthenticatedSelfServiceHelper are
 * created inside each method that needs one.
 */
public class UnauthenticatedSelfServiceImpl implements UnauthenticatedSelfService, Serializable {
	/**
	 * Model name passed to the pre-populate service when a self-registration request arrives
	 * without a role value.
	 */
	private static String SELF_REGISTER_USER_MODEL_NAME = "Self-Register User";
	private static final String GLOBAL = "global";
	private static final String CQ_LOOKUP_CODE = "Lookup.WebClient.Questions";
	private static final String DOT = ".";
	/**
	 * When the XL.AllowedBackURLs value starts with this marker, the rest is read as raw regular
	 * expressions separated by the same marker instead of as a comma list of URLs.
	 */
	private static final String PATTERN_DELIM = "<REGEX>";
	/**
	 * Prefix of each generated back-URL pattern: it anchors the match at the start of the input
	 * and turns on case-insensitive matching for the quoted URL that follows.
	 */
	private static final String REGEX_PREFIX = "^(?i)(";
	/**
	 * Suffix after the quoted URL: either the URL itself ended in /, ? or #, or an optional :port
	 * must be followed by /, ?, # or the end of input, after which any run of URL characters may
	 * follow. This keeps a listed host from matching a longer host name that merely starts with
	 * it.
	 */
	private static final String REGEX_SUFFIX = ")(?:(?<=[/?#])|(?::[0-9]+)?(?=[/?#]|$))[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*";

	tcUnauthenticatedOperationsIntf moUserUtility = Platform
			.getService(tcUnauthenticatedOperationsIntf.class);
	EntityManager entityMgr = Platform.getService(EntityManager.class);
	/**
	 * Used by getUnauthSystemPropertyWithoutLoginCheck, which reads only the system properties
	 * exposed to unauthenticated callers.
	 */
	SystemConfigurationService sysConf = Platform
			.getService(SystemConfigurationService.class);
	UserManagerInternal usrMgr = Platform.getService(UserManagerInternal.class);

	/**
	 * Dataset attribute reference that holds challenge answers; getRequestData leaves it out of
	 * the derived name mapping because answers are added separately through
	 * setChallengeValuesForRequestEntity.
	 */
	private static final String CHALLENGE_QUESTIONS_ANSWERS = "Challenge Questions Answers";

	/**
	 * Event id and, on the next line, template name of the notification built by
	 * createUsernameNotificationEvent.
	 */
	private static final String EVENT_FORGOTTEN_USERNAME = "ForgottenUsername";
	private static final String TEMPLATE_FORGOTTEN_USERNAME_NOTIFICATION = "ForgottenUsernameNotification";

	/**
	 * Delegates the user check and question lookup to the array overload, then copies the
	 * questions into a set and has Utils translate them for the locale; the null branch yields an
	 * empty map rather than null.
	 */
	@Override
	public Map<String, String> getChallengeQuestions(String userName, Locale locale)
			throws AuthSelfServiceException, UserAccountDisabledException, UserAccountInvalidException {
		// getChallengeQuestions() checks whether user exist
		String challenges[] = getChallengeQuestions(userName);
		if (challenges != null) {
			Set<String> challengesSet = new HashSet<String>(challenges.length);
			for (String q : challenges) {
				challengesSet.add(q);
			}
			return Utils.getLocalizedChallengeQuestions(challengesSet, locale);
		}
		return new HashMap<String, String>(0);
	}

	/**
	 * Returns the user's stored question texts, which are the keys of the helper's
	 * question-to-answer map, but only when there are at least as many as the applicable policy's
	 * minimum answer count.
	 */
	@Override
	public String[] getChallengeQuestions(String userName) throws AuthSelfServiceException,
			UserAccountDisabledException, UserAccountInvalidException {
		ResourceBundle resourceBundle = ResourceBundle.getBundle("oracle.iam.selfservice.uself.resources.Logging");
		String challengeValues[] = null;
		String message = null;
		try {
			// validate user
			String id = UnauthenticatedSelfServiceHelper.validateUser(userName);
			UnauthenticatedSelfServiceHelper unauthHelper = new UnauthenticatedSelfServiceHelper();
			Map<String, Object> challQuesAnsMap = unauthHelper.getChallengesForUser(id);

			Set<String> challengeSet = challQuesAnsMap.keySet();
			challengeValues = challengeSet.toArray(new String[challengeSet.size()]);
		} catch (AuthSelfServiceException e) {
			throw e;
		} catch (Exception e) {
			message = resourceBundle.getString("IAM-3040002");
			AuthSelfServiceException ase = new AuthSelfServiceException(message);
			ase.setErrorCode("IAM-3040002");
			throw ase;
		}
		// An empty question map is reported with the same key, IAM-3040002, as a failed lookup.
		if (challengeValues == null || challengeValues.length == 0) {
			message = resourceBundle.getString("IAM-3040002");
			AuthSelfServiceException ase = new AuthSelfServiceException(message);
			ase.setErrorCode("IAM-3040002");
			throw ase;
		} else {

			// The policy is looked up by login name with the second argument true, whereas
			// resetPassword looks it up by entity id with false. Example: with a policy minimum of
			// 3 and only 2 stored questions, the call fails with IAM-3040001.
			PasswordPolicyInfo policy = Platform.getService(PasswordMgmtService.class)
					.getApplicablePasswordPolicy(userName, true);
			int mnNumQuesReqd = 0;
			mnNumQuesReqd = policy.getChMinAnswers();
			if (challengeValues.length < (mnNumQuesReqd)) {
				message = resourceBundle.getString("IAM-3040001");
				AuthSelfServiceException ase = new AuthSelfServiceException(message);
				ase.setErrorCode("IAM-3040001");
				throw ase;
			}
			return challengeValues;
		}
	}

	/**
	 * Checks account state and the submitted answers against the stored ones, enforcing the
	 * policy's minimum answer count and attempt limit, then changes the password and clears any
	 * lock. Returns true only when the password change reports success; each rejection is an
	 * exception.
	 */
	@Override
	public boolean resetPassword(String userName, Map<String, Object> quesAns, char[] passwd)
			throws AuthSelfServiceException, UserAccountDisabledException, UserAccountInvalidException,
			NumberOfChallengesMismatchException, QuestionsNotDefinedException, PasswordIncorrectException,
			PasswordMismatchException, PasswordPolicyException, PasswordResetAttemptsExceededException,
			UserAlreadyLoggedInException {
		String message = null;
		// Users of a disabled tenant are rejected before any account data is read.
		if (SelfServiceUtils.isUserInDisabledTenant(userName)) {
			Log.LOGGER.log(Level.SEVERE, getClass().getName(),
					"User is in a disabled tenant, password reset option is not available");
			throw new UserAccountInvalidException("User account is invalid");
		}
		// Fetches just the attributes the checks below need; the user key is requested because the
		// entity id drives the policy lookup, the answer check and the password change.
		Set<String> attrs = new HashSet<String>();
		attrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		attrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		attrs.add(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId());
		attrs.add(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
		attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		User user = UnauthenticatedSelfServiceHelper.getUserDetails(userName, attrs);

		String accountLocked = (String) user.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		String status = (String) user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId());
		// A manually locked account cannot be unlocked through password reset.
		String manualLocked = (String) user.getAttribute(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
		// The reset-attempt counter may be absent and is then treated as 0; a non-numeric value
		// would make parseInt throw NumberFormatException.
		Object userPwdResetAttemptsVal = user.getAttribute(UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR
				.getId());
		int userPwdResetAttempts = 0;
		if (userPwdResetAttemptsVal != null) {
			userPwdResetAttempts = Integer.parseInt(userPwdResetAttemptsVal.toString());
		}

		String entityId = user.getEntityId();
		HashMap<String, Object> quesAnsMap = new HashMap<String, Object>();
		// Normalizes the caller's answers: question keys are lowercased so they can be matched
		// with the lowercased stored questions later, and a null or empty answer rejects the whole
		// request with IAM-3040015 before the account status is even checked.
		for (String question : quesAns.keySet()) {
			String ans = (String) quesAns.get(question);
			if (ans == null || (ans != null && ans.equals(""))) {
				message = LRB.DEFAULT.getString("IAM-3040015");
				Log.LOGGER.logp(Level.FINE, getClass().getName(), "resetPassword", message);
				NumberOfChallengesMismatchException e = new NumberOfChallengesMismatchException(message);
				e.setErrorCode("IAM-3040015");
				throw e;
			}
			quesAnsMap.put(question.toLowerCase(), ans);
		}
		// Disabled status is compared case-insensitively and is checked before any lock condition.
		if (UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId().equalsIgnoreCase(status)) {
			message = LRB.DEFAULT.getString("IAM-3040016");
			UserAccountDisabledException e = new UserAccountDisabledException(message);
			e.setErrorCode("IAM-3040016");
			throw e;
		}

		PasswordPolicyInfo policy = Platform.getService(PasswordMgmtService.class)
				.getApplicablePasswordPolicy(entityId, false);
		Integer maxPwdResetAttemps = policy.getChMaxIncorrectAttempts();

		// The attempt limit is enforced here only for an account that is already locked: an admin
		// lock always rejects with IAM-3040022, otherwise a counter at or above the policy maximum
		// rejects with IAM-3040017. An unlocked account goes on to answer checking whatever its
		// counter.
		if (UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId().equals(accountLocked)) {
			if (UserManagerConstants.AttributeValues.MANUALLY_LOCKED_YES.getId().equals(manualLocked)) {
				message = LRB.DEFAULT.getString("IAM-3040022", new Object[] { userName });
				UserAccountLockedByAdminException e = new UserAccountLockedByAdminException(message);
				e.setErrorData(new Serializable[] { userName });
				e.setErrorCode("IAM-3040022");
				throw e;
			} else if (userPwdResetAttempts >= maxPwdResetAttemps) {
				message = LRB.DEFAULT.getString("IAM-3040017",
						new Object[] { userName });
				PasswordResetAttemptsExceededException e = new PasswordResetAttemptsExceededException(message);
				e.setErrorData(new Serializable[] { userName });
				e.setErrorCode("IAM-3040017");
				throw e;
			}
		}

		UnauthenticatedSelfServiceHelper unauthHelper = new UnauthenticatedSelfServiceHelper();
		int correctlyAnsweredQues = 0;

		int numAnsReqd = policy.getChMinAnswers();

		// Counts distinct submitted questions after lowercasing against the minimum. Example: two
		// answers submitted under question keys that differ only in case collapse into one entry,
		// so they fall short of a minimum of 2.
		if (quesAnsMap.size() < numAnsReqd) {
			message = LRB.DEFAULT.getString("IAM-3040018");
			NumberOfChallengesMismatchException e = new NumberOfChallengesMismatchException(message);
			e.setErrorCode("IAM-3040018");
			throw e;
		}

		// verify the answers
		Map<String, Object> challengeQuesAns = new HashMap<String, Object>();
		challengeQuesAns = unauthHelper.getChallengesForUser(entityId);

		// No stored challenges for the user means reset by questions cannot proceed, raised as
		// QuestionsNotDefinedException with IAM-3040002.
		if ((challengeQuesAns == null || challengeQuesAns.size() == 0)) {
			message = LRB.DEFAULT.getString("IAM-3040002");
			QuestionsNotDefinedException e = new QuestionsNotDefinedException(message);
			e.setErrorCode("IAM-3040002");
			throw e;
		} else {
			// verify the answer
			for (String ques : challengeQuesAns.keySet()) {
				if (ques == null) {
					ques = "";
				}
				String savedAns = (String) challengeQuesAns.get(ques);
				if (savedAns == null) {
					savedAns = "";
				}
				// Lowercasing the stored question lines it up with the lowercased submitted keys,
				// so question text case does not affect matching.
				String providedAns = (String) quesAnsMap.get(ques.toLowerCase());
				// answers are compared case-insensitively
				if (providedAns != null && providedAns.equalsIgnoreCase(savedAns)) {
					correctlyAnsweredQues++;
				}
			}
			// proceed only if at least the minimum number of challenges was
			// answered correctly, otherwise count the failed attempt.
			if (correctlyAnsweredQues == 0 || correctlyAnsweredQues < numAnsReqd) {
				if ((userPwdResetAttempts + 1) < maxPwdResetAttemps) {
					// increment the reset attempts counter; if the update
					// fails, log it and still reject the answers
					boolean result = unauthHelper.incrementPasswordResetAttemptsCount(entityId, userPwdResetAttempts);
					if (!result) {
						String logMessage = LRB.DEFAULT.getString("IAM-3040019",
								new Object[] { userName });
						Log.LOGGER.log(Level.SEVERE, getClass().getName(), logMessage);
					}
					
					message = LRB.DEFAULT.getString("IAM-3040018");
					NumberOfChallengesMismatchException e = new NumberOfChallengesMismatchException(message);
					e.setErrorCode("IAM-3040018");
					throw e;
				}
				boolean result = unauthHelper.lockUserAccountAndIncResetAttemptsCtr(entityId, userPwdResetAttempts);
				if (result) {
					message = LRB.DEFAULT.getString("IAM-3040021");
					PasswordResetAttemptsExceededException e = new PasswordResetAttemptsExceededException(message);
					e.setErrorCode("IAM-3040021");
					throw e;
				} else {
					message = LRB.DEFAULT.getString("IAM-3040020",
							new Object[] { userName });
					AuthSelfServiceException e = new AuthSelfServiceException(message);
					e.setErrorData(new Serializable[] { userName });
					e.setErrorCode("IAM-3040020");
					throw e;
				}

			}
			// answers match and min answers is satisfied. change the
			// password
			boolean flag = false;
			try {
				// The third argument is passed as null. An AuthSelfServiceException caused by
				// InvalidPasswordException is rethrown as PasswordPolicyException with the same
				// message, cause, error code and error data, so the caller receives a
				// policy-specific type; other failures propagate unchanged.
				flag = unauthHelper.initateChangePassword(entityId, passwd, null);
			} catch (AuthSelfServiceException e) {
				if (e.getCause() != null && e.getCause() instanceof InvalidPasswordException) {
					PasswordPolicyException exception = new PasswordPolicyException(e.getMessage(), e.getCause());
					exception.setErrorCode(e.getErrorCode());
					exception.setErrorData(e.getErrorData());

					throw exception;
				}

				throw e;
			}
			// Unlocking runs only after the password has been changed. An account locked in the
			// platform store is set to the unlocked status; one locked only in the directory gets
			// the guarded unlocked status instead. Any failure here is wrapped with IAM-3040035
			// even though the new password is already in place.
			if (flag) {
				try {
					if (unauthHelper.isAccountLockedInOIM(accountLocked)) {
						unauthHelper.unlockUserAccount(entityId,
								UserManagerConstants.AttributeValues.ACCOUNT_STATUS_UNLOCKED.getId());
					} else if (UnauthenticatedSelfServiceHelper.isUserLockedInLDAP(entityId)) {
						Log.LOGGER.logp(Level.FINE, getClass().getName(), "resetPassword",
								"User locked only in LDAP.  Unlocking in LDAP and setting USR_STATUS = 2.");
						unauthHelper.unlockUserAccount(entityId,
								UserManagerConstants.AttributeValues.ACCOUNT_STATUS_UNLOCKED_GUARDED.getId());
					}
				} catch (Exception e) {
					String msg = LRB.DEFAULT.getString("IAM-3040035", new Object[] { e.toString() });
					Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "resetPassword", msg);
					throw new AuthSelfServiceException(msg, e);
				}
				return flag;
			}
		}
		// Reached only when the password helper returns false.
		return false;
	}

	@Override
	public String[] getSystemChallengeQuestions() throws AuthSelfServiceException, InvalidLookupException {
		throw new UnsupportedOperationException(
				"This API is no more supported. To get challenge questions from applicable policy, please use PasswordMgmtService:getApplicableDefaultChallengeQuestions");
	}

	@Override
	public Map<String, String> getSystemChallengeQuestions(Locale locale) throws AuthSelfServiceException,
			InvalidLookupException {
		throw new UnsupportedOperationException(
				"This API is no more supported. To get challenge questions from applicable policy, please use PasswordMgmtService:getApplicableDefaultChallengeQuestions");
	}

	/**
	 * Builds the request data, which leaves a pushed context marking self-initiated creation,
	 * submits it as a request and returns the request id. The finally block pops that context
	 * whether submission succeeds or fails, pairing the push in getRequestData; if building fails,
	 * getRequestData pops it itself.
	 */
	@Override
	public String submitRegistrationRequest(Map<String, Object> requestDataMap, Map<String, Object> quesAndAnsMap,
			String templateName, Map<String, String> datasetAttributes) throws RequestServiceException,
			InvalidRequestException, InvalidRequestDataException, BulkBeneficiariesAddException,
			BulkEntitiesAddException, ValidationFailedException, UnauthenticatedSelfServiceException {
		String reqId = null;
		UnauthenticatedRequestService m_unauthReqService = Platform
				.getService(UnauthenticatedRequestService.class);
		RequestData requestData = getRequestData(requestDataMap, quesAndAnsMap, templateName, datasetAttributes,
				m_unauthReqService);
		try {
			reqId = m_unauthReqService.submitRequest(requestData);
		} finally {
			ContextManager.popContext();
		}
		Log.LOGGER.log(Level.INFO, getClass().getName(), "request ID : " + reqId);
		return reqId;
	}

	/**
	 * Same flow as submitRegistrationRequest, but calls submit instead of submitRequest and
	 * returns the resulting entity id; the same push and pop pairing applies.
	 */
	@Override
	public String submitRegistration(Map<String, Object> requestDataMap, Map<String, Object> quesAndAnsMap,
			String templateName, Map<String, String> datasetAttributes) throws RequestServiceException,
			InvalidRequestException, InvalidRequestDataException, BulkBeneficiariesAddException,
			BulkEntitiesAddException, ValidationFailedException, UnauthenticatedSelfServiceException {
		String entityId = null;
		UnauthenticatedRequestService m_unauthReqService = Platform
				.getService(UnauthenticatedRequestService.class);
		RequestData requestData = getRequestData(requestDataMap, quesAndAnsMap, templateName, datasetAttributes,
				m_unauthReqService);
		try {
			entityId = m_unauthReqService.submit(requestData);
		} finally {
			ContextManager.popContext();
		}
		Log.LOGGER.log(Level.INFO, getClass().getName(), "entity ID : " + entityId);
		return entityId;
	}

	/**
	 * Turns the caller's UI values into one SELFREGISTER request entity of type User, using the
	 * template's dataset to map UI names to attribute names and to type each value. On normal
	 * return the context it pushed is still active and the caller must pop it.
	 */
	private RequestData getRequestData(Map<String, Object> requestDataMap, Map<String, Object> quesAndAnsMap,
			String templateName, Map<String, String> datasetAttributes,
			UnauthenticatedRequestService unauthReqService) throws RequestServiceException, InvalidRequestException,
			InvalidRequestDataException, BulkBeneficiariesAddException, BulkEntitiesAddException,
			ValidationFailedException, UnauthenticatedSelfServiceException {
		// get request data set for template
		RequestDataSet requestDataset = unauthReqService.getRequestDataSet(templateName, "User");
		UnauthenticatedInternalRequestService m_unauthIntReqService = Platform
				.getService(UnauthenticatedInternalRequestService.class);
		List<AttributeReference> attrRefList = requestDataset.getAttributeReference();
		List<Attribute> attrList = requestDataset.getAttribute();
		Map<String, RequestEntityAttribute.TYPE> attrType = new HashMap<String, RequestEntityAttribute.TYPE>();
		// Without an explicit mapping one is derived from the dataset: each attribute reference
		// maps its reference name to its attribute name, and each plain attribute maps its name to
		// itself.
		if (null == datasetAttributes) {
			datasetAttributes = new HashMap<String, String>();
			for (AttributeReference datasetAttr : attrRefList) {
				// challenge answers are set separately
				if(datasetAttr.getAttrRef().equals(CHALLENGE_QUESTIONS_ANSWERS))
					continue;
				datasetAttributes.put(datasetAttr.getAttrRef(), datasetAttr.getName());
			}
			for (Attribute attr : attrList) {
				datasetAttributes.put(attr.getName(), attr.getName());
			}
		}
		// Marks the current context as self-initiated user creation; the context pushed here is
		// popped in this method only if building fails, otherwise the caller pops it.
		boolean pushed = false;
		// built is set only just before return, so the outer finally pops the context only when a
		// step after a successful push throws.
		boolean built = false;
		try {
		try {
			ContextManager.pushContext();
			pushed = true;
			ContextManager.setValue("createuserinitiator", new ContextAwareString("Self"));
		} catch (NoContextException e) {
			throw new UnauthenticatedSelfServiceException(e.getMessage(), e);
		} catch (DuplicateContextValueException e) {
			throw new UnauthenticatedSelfServiceException(e.getMessage(), e);
		}
		Map<String, Boolean> mvaMap = new HashMap<String, Boolean>();
		// Example of the capitalization: a type of date becomes Date before TYPE.valueOf, and a
		// type already starting with an upper-case letter is kept as is; valueOf throws
		// IllegalArgumentException if no constant has that name. Only attribute references record
		// a multi-valued flag.
		for (AttributeReference attrTypeKey : attrRefList) {
			// capitalize the type name so it matches the TYPE enum
			String attrRefDataType = attrTypeKey.getType();
			String attrRefDataTypeFirstChar = attrRefDataType.substring(0,1);
			if (!attrRefDataTypeFirstChar
					.equals(attrRefDataTypeFirstChar.toUpperCase())) {
				attrRefDataType = attrRefDataTypeFirstChar.toUpperCase() + attrRefDataType.substring(1);
			}
			attrType.put(attrTypeKey.getName(), RequestEntityAttribute.TYPE.valueOf(attrRefDataType));
			mvaMap.put(attrTypeKey.getName(), attrTypeKey.isMultiValued());
		}
		// Plain dataset attributes take their type name unchanged and never enter mvaMap, so they
		// are treated as single-valued below; a plain attribute sharing a name with a reference
		// overwrites that reference's type.
		for (Attribute attributeTypeKey : attrList) {
			attrType.put(attributeTypeKey.getName(), RequestEntityAttribute.TYPE.valueOf(attributeTypeKey.getType()));
		}
		// get attributes
		RequestData requestData = new RequestData();
		RequestEntity ent = new RequestEntity();

		List<RequestEntityAttribute> attrs = new ArrayList<RequestEntityAttribute>();
		RequestEntityAttribute attr = null;
		// populate request data map
		Map<String, Serializable> setRequestDataMap = populateRequestDataMap(requestDataMap, datasetAttributes);
		Serializable value = null;
		// Each mapped value becomes a request attribute typed from attrType, and keys without a
		// multi-valued flag default to false. Any failure while converting is wrapped in
		// UnauthenticatedSelfServiceException, which also leads the outer finally to pop the
		// context.
		try {
			for (String key : setRequestDataMap.keySet()) {
				// get attribute value

				value = setRequestDataMap.get(key);
				RequestEntityAttribute.TYPE type = attrType.get(key);
				attr = oracle.iam.identity.utils.Utils.getRequestAttribute(key, value, type,
						mvaMap.get(key) == null ? false : mvaMap.get(key));
				attrs.add(attr);
			}
		} catch (Exception e) {
			throw new UnauthenticatedSelfServiceException(e.getMessage(), e);
		}
		// set challenge questions
		if (quesAndAnsMap != null && quesAndAnsMap.size() > 0)
			oracle.iam.identity.utils.Utils.setChallengeValuesForRequestEntity(quesAndAnsMap, attrs);
		// OIM role - check prepop
		String roleKey = UserManagerConstants.AttributeName.EMPTYPE.getId();
		if ((null == requestDataMap.get(roleKey)) || ("".equals(requestDataMap.get(roleKey)))) {
			// do prepop adaptor call
			Object prepopulatedRole = m_unauthIntReqService.prePopulate(roleKey.toString(),
					SELF_REGISTER_USER_MODEL_NAME, requestData);
			attr = null;
			RequestEntityAttribute.TYPE type = attrType.get(roleKey);
			if (null != prepopulatedRole) {
				attr = oracle.iam.identity.utils.Utils.getRequestAttribute(roleKey, String.valueOf(prepopulatedRole), type,
						(mvaMap.get(roleKey) == null ? false : mvaMap.get(roleKey)));
				attrs.add(attr);
				Log.LOGGER.log(
						Level.INFO,
						getClass().getName(),
						"Role attribute was not available , defaulted to  : "
								+ String.valueOf(prepopulatedRole));
			} else {
				Log.LOGGER.log(Level.INFO, getClass().getName(),
						"Role attribute couldn't be fethced from pre-pop adapter attched.");
			}
		}
		// The entity carries every attribute collected above, including challenge values and any
		// defaulted role, and is the only target entity of the request.
		ent.setEntityData(attrs);

		ent.setRequestEntityType(OIMType.User);
		ent.setOperation("SELFREGISTER");
		List<RequestEntity> entities = new ArrayList<RequestEntity>();
		entities.add(ent);
		requestData.setTargetEntities(entities);
		built = true;
		return requestData;
		} finally {
			if (pushed && !built) {
				ContextManager.popContext();
			}
		}
	}

	/**
	 * Method is responsible to fill up map with value pair as key-> OIM
	 * attribute name, value -> UI attribute value Request
	 * 
	 * @param requestDataMap
	 *            Map<String,Object>
	 * @param datasetAttributes
	 *            Map<String,String>
	 * @return setRequestDataMap Map<String,Serializable>
	 */
	private Map<String, Serializable> populateRequestDataMap(Map<String, Object> requestDataMap,
			Map<String, String> datasetAttributes) {
		// A UI key is kept only if it appears as a key or as a value of datasetAttributes; a
		// matching key is renamed to its mapped value, otherwise its own name is kept. Example:
		// with First Name mapped to firstName, both First Name and firstName land under firstName,
		// and whichever is iterated last wins. Keys found in neither are dropped.
		Map<String, Serializable> setRequestDataMap = new HashMap<String, Serializable>();
		String datasetAttribute = null;
		Object value = null;
		for (String key : requestDataMap.keySet()) {

			if (datasetAttributes.containsKey(key) || datasetAttributes.containsValue(key)) {
				datasetAttribute = (datasetAttributes.containsKey(key) ? datasetAttributes.get(key) : key);
				value = requestDataMap.get(key);
				// Null is not Serializable, so a null value falls through to the last branch and
				// is stored as null; other non-serializable values are stored as their toString
				// text.
				if (value instanceof Serializable)
					setRequestDataMap.put(datasetAttribute, (Serializable) value);
				else if (requestDataMap.get(key) != null)
					setRequestDataMap.put(datasetAttribute, value.toString());
				else
					setRequestDataMap.put(datasetAttribute, null);
			}
		}
		return setRequestDataMap;
	}

	/**
	 * Returns true when the email passes the basic checks and no existing user record holds it;
	 * any validation or search failure returns false instead of throwing. With multi-tenancy
	 * enabled it returns true right after the format check, without searching.
	 */
	@Override
	public boolean validateSelfRegistrationEmail(String email, Map<String, Serializable> optionsMap)
	{
		try
		{
			doValidateEmail(email);
		}
		catch (Exception ex)
		{
			Log.LOGGER.log(Level.FINE, "validateSelfRegistrationEmail", ex);

			return false;
		}

		if (isMultiTenancyEnabled()) {
			return true;
		}
		
		// search users in OIMTenant / Default tenant
		try
		{
			// Deleted users are excluded from the match only when Status is a searchable user
			// attribute, so a deleted user's address does not count as taken; otherwise the search
			// runs without a status criterion.
			SearchCriteria userStatusCriteria = null;
			ConfigManager configManager = Platform.getService(ConfigManager.class);
			List<String> searchAttrs = configManager
					.getSearchableAttributes(Constants.Entity.USER);
			// filter by status only if it is a searchable attribute
			if (searchAttrs.contains(UserManagerConstants.AttributeName.STATUS
					.getId())) {
				userStatusCriteria = new SearchCriteria(
						UserManagerConstants.AttributeName.STATUS.getId(),
						UserManagerConstants.AttributeValues.USER_STATUS_DELETED
								.getId(), SearchCriteria.Operator.NOT_EQUAL);
			}
			return doSearchUsersWith(email, optionsMap, userStatusCriteria).isEmpty();
		}
		catch (Exception e)
		{
			Log.LOGGER.log(Level.WARNING, "validateSelfRegistrationEmail", e);
			return false; // on failure the email is treated as unavailable
		}
	}

	/**
	 * Shared search for both email flows. In multi-tenant mode the options map must name a tenant,
	 * otherwise IllegalArgumentException with IAM-3040011 is thrown, here for a null or empty map
	 * or in extractMapEntryForTenant for blank values. Never returns null, since
	 * doSearchForgottenUsernames replaces null with an empty list.
	 */
	private List<Entity> doSearchUsersWith(String email, Map<String, Serializable> optionsMap,
			SearchCriteria userStatusCriteria) throws UnauthenticatedSelfServiceException
	{
		Map.Entry<UserManagerConstants.AttributeName, String> tenantMapEntry = null;

		if (isMultiTenancyEnabled())
		{
			if (optionsMap == null || optionsMap.isEmpty())
			{
				String tenantEntryRequiredMsg = LRB.DEFAULT.getString(
						"IAM-3040011",
						new Object[]
								{ UserManagerConstants.AttributeName.TENANT_NAME.getId(),
										UserManagerConstants.AttributeName.TENANT_ID.getId() });

				throw new IllegalArgumentException(tenantEntryRequiredMsg);
			}

			tenantMapEntry = extractMapEntryForTenant(optionsMap);
		}

		SearchCriteria searchCriteria = buildUserByEmailSearchCriteria(email, tenantMapEntry,
				userStatusCriteria);
		Set<String> returnAttributes = buildUserSearchReturnAttributeSet();

		List<Entity> matchedUserEntities = doSearchForgottenUsernames(searchCriteria,
				returnAttributes);

		if (matchedUserEntities != null)
		{
			Log.LOGGER.log(Level.FINE, "{0} users matched for email {1}",
					new Object[]
							{ matchedUserEntities.size(), email });
		}

		return matchedUserEntities;
	}

	/**
	 * Only checks that the email is non-blank and contains @; the two failures throw
	 * ValidationFailedException with IAM-3040008 and IAM-3040013 respectively. No further address
	 * syntax is checked.
	 */
	private void doValidateEmail(String email)
	{
		if (email == null || email.trim().length() == 0)
		{
			String emailCannotBeEmptyMsg = LRB.DEFAULT.getString("IAM-3040008");
			ValidationFailedException vfex = new ValidationFailedException(emailCannotBeEmptyMsg);
			vfex.setErrorCode("IAM-3040008");

			throw vfex;
		}

		if (!email.contains("@"))
		{
			String emailAddressInvalidMsg = LRB.DEFAULT.getString("IAM-3040013");
			ValidationFailedException vfex = new ValidationFailedException(emailAddressInvalidMsg);
			vfex.setErrorCode("IAM-3040013");

			throw vfex;
		}
	}

	/**
	 * Mails the login names of all matching active users to one of them; if none match it only
	 * logs, so the caller sees a normal return for both known and unknown addresses.
	 */
	@Override
	public void notifyForgottenUsername(String email, Map<String, Serializable> optionsMap)
			throws UnauthenticatedSelfServiceException, NotificationException
	{
		Log.LOGGER.entering(getClass().getName(), "notifyForgottenUsername", new Object[]
				{ email, optionsMap });

		doValidateEmail(email);
		
		// Only active users are matched, and only when Status is searchable; a failure reading the
		// searchable attributes is raised as UnauthenticatedSelfServiceException with IAM-3040009.
		SearchCriteria userStatusCriteria = null;
		try
		{
			// Check configmanager for searchable attributes.
			ConfigManager configManager = Platform.getService(ConfigManager.class);
			List<String> searchAttrs = configManager
					.getSearchableAttributes(Constants.Entity.USER);
			// filter by status only if it is a searchable attribute
			if (searchAttrs.contains(UserManagerConstants.AttributeName.STATUS
					.getId())) {
				userStatusCriteria = new SearchCriteria(
						UserManagerConstants.AttributeName.STATUS.getId(),
						UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE
								.getId(), SearchCriteria.Operator.EQUAL);
			}
		}
		catch (Exception exc)
		{
			Log.LOGGER.log(Level.SEVERE, "Error in configManager.getSearchableAttributes for User.", exc);
			throw new UnauthenticatedSelfServiceException(
					LRB.DEFAULT.getString("IAM-3040009"),
					"IAM-3040009", exc);
		}
		
		List<Entity> matchedUserEntities = doSearchUsersWith(email, optionsMap,
				userStatusCriteria);
		
		if (matchedUserEntities != null && !matchedUserEntities.isEmpty()) {
			// Results are sorted by user login ascending, so the notification goes to the user
			// whose login sorts first, while the template receives every matched login. In
			// multi-tenant mode the listed logins come from the tenant-local login attribute.
			Entity anyMatchedUserEntity = matchedUserEntities.get(0); // Take the first entry.

			List<String> userLoginList = new ArrayList<String>();
			// Construct a list of corresponding user login ids
			for (Entity usr : matchedUserEntities) {
				String userLogin;
				if (isMultiTenancyEnabled()) {
					userLogin = String
							.valueOf((Object) usr.getAttribute(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN
									.getId()));
				} else {
					userLogin = String.valueOf((Object) usr
							.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN
									.getId()));
				}
				userLoginList.add(userLogin);
			}

			NotificationEvent notificationEvent = createUsernameNotificationEvent(anyMatchedUserEntity,
					userLoginList);
			// Any exception from the lookup or the send, not only NotificationException, is
			// wrapped as NotificationException with IAM-3040010.
			try
			{
				NotificationService notificationService = Platform.getService(NotificationService.class);
				notificationService.notify(notificationEvent);

				String emailSentMsg = LRB.DEFAULT.getString("IAM-3040012");
				Log.LOGGER.log(Level.FINE, emailSentMsg, new Object[]
						{ email });
			}
			catch (Exception exc)
			{
				String notificationErrorMessage = LRB.DEFAULT.getString("IAM-3040010");
				throw new NotificationException(notificationErrorMessage, exc);
			}
		}
		else
		{
			String invalidUserMsg = LRB.DEFAULT.getString("IAM-3040036");
			Log.LOGGER.log(Level.FINE, invalidUserMsg, new Object[]
					{ email });
		}

		Log.LOGGER.exiting(getClass().getName(), "notifyForgottenUsername", new Object[]
				{ email, optionsMap });
	}

	/**
	 * Each multi-tenant branch in this class goes through this check, which reads the environment
	 * on every call.
	 */
	private boolean isMultiTenancyEnabled() {
		return OIMEnv.isMTFriendly();
	}
	
	/**
	 * Combines criteria with AND: email equality, then the tenant name or id when multi-tenancy is
	 * on, then the status criterion unless the data provider is LDAP. In multi-tenant mode
	 * tenantMapEntry must be non-null, which doSearchUsersWith ensures before calling.
	 */
	private SearchCriteria buildUserByEmailSearchCriteria(String email,
			Map.Entry<UserManagerConstants.AttributeName, String> tenantMapEntry, SearchCriteria userStatusCriteria)
			throws UnauthenticatedSelfServiceException
	{
		SearchCriteria searchCriteria = new SearchCriteria("Email", email,
				SearchCriteria.Operator.EQUAL);

		if (isMultiTenancyEnabled())
		{
			UserManagerConstants.AttributeName tenantAttr = tenantMapEntry.getKey();
			String tenant = tenantMapEntry.getValue();

			SearchCriteria tenantCriteria = new SearchCriteria(tenantAttr.getId(), tenant,
					SearchCriteria.Operator.EQUAL);
			searchCriteria = new SearchCriteria(searchCriteria, tenantCriteria,
					SearchCriteria.Operator.AND);
		}

		if (!OIMEnv.isLDAPDataProvider() && userStatusCriteria != null) {
			searchCriteria = new SearchCriteria(searchCriteria, userStatusCriteria, SearchCriteria.Operator.AND);
		}
		return searchCriteria;
	}	

	/**
	 * Requests only what the notification needs: key, login, names and email, plus the
	 * tenant-local login and the tenant name and id in multi-tenant mode.
	 */
	private Set<String> buildUserSearchReturnAttributeSet()
	{
		Set<String> returnAttributes = new HashSet<String>();
		returnAttributes.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		returnAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		returnAttributes.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
		returnAttributes.add(UserManagerConstants.AttributeName.LASTNAME.getId());
		returnAttributes.add(UserManagerConstants.AttributeName.EMAIL.getId());

		if (isMultiTenancyEnabled())
		{
			returnAttributes.add(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
			returnAttributes.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
			returnAttributes.add(UserManagerConstants.AttributeName.TENANT_ID.getId());
		}

		return returnAttributes;
	}	

	/**
	 * Searches User entities with result bounds 0 and 100, sorted by login ascending; any search
	 * failure becomes UnauthenticatedSelfServiceException with IAM-3040009, and a null result is
	 * replaced by an empty list.
	 */
	private List<Entity> doSearchForgottenUsernames(SearchCriteria searchCriteria,
			Set<String> returnAttributes) throws UnauthenticatedSelfServiceException
	{
		final String GENERIC_ERROR_MESSAGE = LRB.DEFAULT
				.getString("IAM-3040009");

		List<Entity> matchedUserEntities = null;
		try
		{
			final long MAX_RESULT = 100;
			EntityManager entityManager = Platform.getService(EntityManager.class);
			matchedUserEntities = entityManager.findEntities("User", searchCriteria,
					returnAttributes, 0, MAX_RESULT,
					UserManagerConstants.AttributeName.USER_LOGIN.getId(),
					Searchable.SortOrder.ASCENDING);
		}
		catch (Exception exc)
		{
			Log.LOGGER.log(Level.SEVERE, "Error in userManager search by email.", exc);
			throw new UnauthenticatedSelfServiceException(GENERIC_ERROR_MESSAGE,
					"IAM-3040009", exc);
		}

		return matchedUserEntities != null ? matchedUserEntities : new ArrayList<Entity>();
	}	

	/**
	 * The event is addressed to the recipient's user login; the template parameter userLoginId
	 * holds the whole login list, and the tenant name parameter is added only in multi-tenant
	 * mode. String.valueOf turns a missing attribute into the text null.
	 */
	private NotificationEvent createUsernameNotificationEvent(Entity receipientUserEntity,
			List<String> userLoginList)
	{
		NotificationEvent notificationEvent = new NotificationEvent();
		notificationEvent.setEventId(EVENT_FORGOTTEN_USERNAME);
		notificationEvent.setTemplateName(TEMPLATE_FORGOTTEN_USERNAME_NOTIFICATION);
		String userIdToNotify = String.valueOf((Object) receipientUserEntity
				.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
		notificationEvent.setUserIds(new String[]
				{ userIdToNotify });

		HashMap<String, Object> templateParams = new HashMap<String, Object>();

		// Set user login string parameter.
		templateParams.put("userLoginId", userLoginList);

		// Set tenant name parameter in multi-tenant mode.
		if (isMultiTenancyEnabled())
		{
			String tenantName = String.valueOf((Object) receipientUserEntity
					.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId()));
			templateParams.put(UserManagerConstants.AttributeName.TENANT_NAME.getId(), tenantName);
		}

		notificationEvent.setParams(templateParams);
		notificationEvent.setSender(null);

		return notificationEvent;
	}

	/**
	 * Prefers a non-blank tenant name over the tenant id. Example: a blank TENANT_NAME value and a
	 * TENANT_ID value of t1 yield the pair TENANT_ID and t1; both blank or absent throws
	 * IllegalArgumentException with IAM-3040011. The one-entry map only serves to produce a
	 * Map.Entry.
	 */
	private Map.Entry<UserManagerConstants.AttributeName, String> extractMapEntryForTenant(
			Map<String, Serializable> optionsMap)
	{
		String tenant = null;
		UserManagerConstants.AttributeName key = UserManagerConstants.AttributeName.TENANT_NAME;

		String tenantName = (String) optionsMap.get(key.getId());
		if (tenantName == null || tenantName.trim().isEmpty())
		{
			key = UserManagerConstants.AttributeName.TENANT_ID;
			String tenantId = (String) optionsMap.get(key.getId());

			if (tenantId == null || tenantId.trim().isEmpty())
			{
				// No tenant name or id.
			}
			else
				tenant = tenantId;
		}
		else
			tenant = tenantName;

		if (tenant == null || tenant.trim().isEmpty())
		{
			String tenantEntryRequiredMsg = LRB.DEFAULT.getString(
					"IAM-3040011",
					new Object[]
							{ UserManagerConstants.AttributeName.TENANT_NAME.getId(),
									UserManagerConstants.AttributeName.TENANT_ID.getId() });

			throw new IllegalArgumentException(tenantEntryRequiredMsg);
		}

		Map<UserManagerConstants.AttributeName, String> tenantParamsMap = new HashMap<UserManagerConstants.AttributeName, String>();
		tenantParamsMap.put(key, tenant);

		return tenantParamsMap.entrySet().iterator().next();
	}

	@Override
	public void setChallengeValues(String userLogin, char[] password, Map<String, Object> challengeParams) throws UserAccountDisabledException,
			UserAccountInvalidException, UnauthenticatedSelfServiceException,
			NumberOfChallengesMismatchException, InvalidQuestionException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Checks whether the user may reset by challenge questions, returning true or throwing at the
	 * first failed check: disabled status, a lock whose reason is manual or too many reset
	 * attempts, no applicable policy, challenges switched off by the OIM.DisableChallengeQuestions
	 * property or by the policy, or fewer stored questions than the policy minimum.
	 */
	@Override
	public boolean canSelfRecoverPassword(String username) throws UserAccountDisabledException,
			UserAccountInvalidException, ResetPasswordException, PasswordPolicyException,
			QuestionsNotDefinedException, AuthSelfServiceException {
		String message = null;
		UnauthenticatedSelfServiceHelper unauthHelper = new UnauthenticatedSelfServiceHelper();
		Set<String> attrs = new HashSet<String>();
		attrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		attrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		attrs.add(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
		attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		User user = UnauthenticatedSelfServiceHelper.getUserDetails(username, attrs);
		String isLocked = (String) user.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		String status = (String) user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId());
		String lockReason = (String) user.getAttribute(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
		String entityId = user.getEntityId();
		if (UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId().equalsIgnoreCase(status)) {
			message = LRB.DEFAULT.getString("IAM-3040016");
			UserAccountDisabledException e = new UserAccountDisabledException(message);
			e.setErrorCode("IAM-3040016");
			throw e;
		}

		// A lock with any other reason does not block recovery at this point.
		if (UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId().equals(isLocked)) {
			if (AttributeSchema.LockedReason.MANUAL.toString().equals(lockReason)
					|| AttributeSchema.LockedReason.TOO_MANY_PW_RESET_ATTEMPTS
							.toString().equals(lockReason)) {
				message = LRB.DEFAULT.getString("IAM-3040022",new Object[] { username });
				UserAccountInvalidException e = new UserAccountInvalidException(message);
				e.setErrorData(new Serializable[] { username });
				e.setErrorCode("IAM-3040022");
				throw e;
			}
		}
		// check if the policy is enabled
		PasswordPolicyInfo policy = null;
		try
		{
			policy = Platform.getService(PasswordMgmtService.class).getApplicablePasswordPolicy(username);
			if(policy == null){
				PasswordPolicyException e = new PasswordPolicyException(LRB.DEFAULT.getString("IAM-3040037", 
							new String[] {username}));
				e.setErrorData(new String[] {username});
				e.setErrorCode("IAM-3040037");
				throw e;
				}
			// Boolean.valueOf gives false for a missing value or any text other than true,
			// ignoring case, so only a value of true disables challenges.
			String value = oracle.iam.identity.utils.Utils.getSystemProperty("OIM.DisableChallengeQuestions");
			boolean disableCHA = Boolean.valueOf(value);
			if (disableCHA || !policy.isChEnabled()) {
				message = IpfLRB.DEFAULT.getString("IAM-0130035");
				ChallengePolicyDisableException e = new ChallengePolicyDisableException(message);
				e.setErrorData(new Serializable[] {});
				e.setErrorCode("IAM-0130035");
				throw e; // fail fast
			}

			Integer minAnsReqrd = policy.getChMinAnswers();

			// check if the user has enough questions defined
			Map<String, Object> challenges = unauthHelper.getChallengesForUser(entityId);
			// Example: with a policy minimum of 3, two stored questions fail with IAM-3040001.
			if ((challenges == null || challenges.size() < minAnsReqrd)) {
				message = LRB.DEFAULT.getString("IAM-3040001");
				QuestionsNotDefinedException e = new QuestionsNotDefinedException(message);
				e.setErrorCode("IAM-3040001");
				throw e;
			}
		}
		catch (NoSuchPasswordPolicyException e)
		{
			message = LRB.DEFAULT.getString("IAM-3040037",
					new String[] { username });
			PasswordPolicyException ppe = new PasswordPolicyException(message, e);
			ppe.setErrorData(new String[] { username });
			ppe.setErrorCode("IAM-3040037");
			throw ppe;
		}
		catch(AuthSelfServiceException e)
		{
			message = LRB.DEFAULT.getString("IAM-3040001");
			QuestionsNotDefinedException exp = new QuestionsNotDefinedException(message, e);
			exp.setErrorCode("IAM-3040001");
			throw exp;
		}
		return true;
	}
	
	private Map<String, String> createCustomResKeys(String engQues[]) {
		Map<String, String> customKeys = new HashMap<String, String>();
		for (String question : engQues) {
			String cusResKey = GLOBAL + DOT + CQ_LOOKUP_CODE + DOT + question;
			cusResKey = cusResKey.replace(" ", "~");
			customKeys.put(question, cusResKey);
		}
		return customKeys;
	}

	/**
	 * Reads a property through the channel for unauthenticated users; it returns an empty string
	 * when the property is absent or the lookup throws, logging the failure with IAM-3040004
	 * instead of propagating it.
	 */
	private String getUnauthSystemPropertyWithoutLoginCheck(String propName)
	{
		String propValue = "";
		try
		{
			SystemProperty prop = sysConf.getSystemPropertiesForUnauthenticatedUsers(propName);
			if (prop != null)
			{
				propValue = prop.getPtyValue();
				Log.LOGGER.log(Level.FINEST, "System property '" + propName + "''s value from the system-properties : " + propValue);
			}
		}
		catch (Exception e)
		{
			String message = LRB.DEFAULT.getString("IAM-3040004",
					new Object[]
							{ propName });
			Log.LOGGER.log(Level.SEVERE, message, e);
		}
		return propValue;
	}	

	@Override
	public List<String> getAllowedBackURLs()
	{
		Configuration config = Platform.getConfiguration();
		SSOConfig ssoConfig = config.getSSOConfig();
		DiscoveryConfig discovery = config.getDiscoveryConfig();
		String oimFrontEndURL = discovery.getOimFrontEndURL();
		String oimExternalFrontURL = discovery.getOimExternalFrontEndURL();
		String oamEndPtURL = ssoConfig.getTapEndpointUrl();
		String biPublisherURL = discovery.getBIPublisherURL();

		String propValue = getUnauthSystemPropertyWithoutLoginCheck("XL.AllowedBackURLs");

		List<String> urlList = new ArrayList<String>();
		
		if (propValue != null && !propValue.isEmpty())
		{
			// A value starting with <REGEX> is used as raw patterns without quoting; any other
			// value is a comma list whose items are each quoted and wrapped by getRegexPatternURL.
			// Property URLs keep their full path, unlike the configured URLs added below.
			if (propValue.startsWith(PATTERN_DELIM))
			{
				Log.LOGGER.log(Level.FINEST, "XL.AllowedBackURLs value is regex separated");
				urlList = parseRegExPatterns(propValue);
			}
			else
			{
				Log.LOGGER.log(Level.FINEST, "XL.AllowedBackURLs value is comma separated");
				List<String> allUrlList = parseCommaSeparatedList(propValue);
				for (String url : allUrlList)
				{
					urlList.add(getRegexPatternURL(url.trim()));
				}
			}
		}
		
		if (oimFrontEndURL != null)
		{
			Log.LOGGER.log(Level.FINEST, "The OIM front end URL for the allowed backURL " + oimFrontEndURL);
			String properUrl = trimURLToHostPort(oimFrontEndURL);
			urlList.add(getRegexPatternURL(properUrl));
		}
		if (oimExternalFrontURL != null)
		{
			Log.LOGGER.log(Level.FINEST, "The OIM External front URL for the allowed backURL " + oimExternalFrontURL);
			String properUrl = trimURLToHostPort(oimExternalFrontURL);
			urlList.add(getRegexPatternURL(properUrl));
		}
		if (biPublisherURL != null)
		{
			Log.LOGGER.log(Level.FINEST, "The bi publisher URL " + biPublisherURL);
			String properUrl = trimURLToHostPort(biPublisherURL);
			urlList.add(getRegexPatternURL(properUrl));
		}
		if (oamEndPtURL != null && !oamEndPtURL.equals("@tapEndpointUrl"))
		{
			Log.LOGGER.log(Level.FINEST, "The OAM end point URL for the allowed backURL " + oamEndPtURL);
			String properUrl = trimURLToHostPort(oamEndPtURL);
			urlList.add(getRegexPatternURL(properUrl));
		}
		return urlList;
	}	
	
	private List<String> parseRegExPatterns(String propValue, String delim)
	{
		List<String> patternList = new ArrayList<String>();
		if (propValue != null && !propValue.isEmpty())
		{
			//delimeter like '<REGEX>' construct regex pattern
			String[] stList = propValue.substring(delim.length()).split(delim);
			for (String pattern : stList)
			{
				patternList.add(pattern);
			}
		}
		return patternList;
	}

	/**
	 * StringTokenizer drops empty tokens, so a,,b gives a and b, and each item is trimmed; null or
	 * empty input gives an empty list.
	 */
	private List<String> parseCommaSeparatedList(String namesCommaSeparated)
	{
		List<String> nameList = new ArrayList<String>();
		if (namesCommaSeparated != null && !namesCommaSeparated.isEmpty())
		{
			StringTokenizer st = new StringTokenizer(namesCommaSeparated, ",");
			while (st.hasMoreTokens())
			{
				String name = st.nextToken();
				nameList.add(name.trim());
			}
		}
		return nameList;
	}	
	
	/**
	 * Example: a URL u becomes ^(?i)(\Qu\E) followed by the suffix pattern, so u is matched
	 * literally, ignoring case, even if it contains regex characters such as dots. Null or empty
	 * input is returned as is.
	 */
	private String getRegexPatternURL(String url)
	{
		if (null != url && !"".equals(url))
		{
			return REGEX_PREFIX + Pattern.quote(url) + REGEX_SUFFIX;
		}
		else
			return url;
	}
	
	@Override
	public String getAllowedBackURLsMode()
	{
		// no need to login. as this is un authenticated api.
		return getUnauthSystemPropertyWithoutLoginCheck("XL.AllowedBackURLsMode");
	}		
	
	/**
	 * An unset or unreadable property yields an empty list, because the reader then returns an
	 * empty string.
	 */
	@Override
	public List<String> getAllowedBackURLRequestParams()
	{
		String propValue = getUnauthSystemPropertyWithoutLoginCheck("XL.AllowedBackURLsRequestParameters");
		List<String> paramsList = parseCommaSeparatedList(propValue);

		return paramsList;
	}	
	
	/**
	 * Collects the three back-URL settings under their property names; the URL entry holds the
	 * compiled pattern list from getAllowedBackURLs, not the raw property text.
	 */
	@Override
	public Map<String, Object> getSecureURLProperties()
	{
		// read the back URL properties from system configuration
		Map<String, Object> urlProperties = new HashMap<String, Object>();
		String urlMode = getAllowedBackURLsMode();
		List<String> allowedURLsList = getAllowedBackURLs();
		List<String> reqParams = getAllowedBackURLRequestParams();

		urlProperties.put("XL.AllowedBackURLsMode", urlMode);
		urlProperties.put("XL.AllowedBackURLs", allowedURLsList);
		urlProperties.put("XL.AllowedBackURLsRequestParameters", reqParams);

		return urlProperties;
	}	
	
	/**
	 * When the configured login attribute is the standard user login, the value is already a login
	 * and is returned unchanged; otherwise the helper maps it to the user login using that
	 * attribute name.
	 */
	@Override
	public String getLoginId(String configuredLoginId) throws UserAccountInvalidException{

		Log.LOGGER.fine(" Getting corresponding user Login for custom login id " + configuredLoginId);

		String loginIdAttribute = Platform.getConfiguration().getLoginIdAttribute();

		if( UserManagerConstants.AttributeName.USER_LOGIN.getId().equals(loginIdAttribute) ){
			Log.LOGGER.fine(" The custom login attribute is same as " + UserManagerConstants.AttributeName.USER_LOGIN.getId());
			return configuredLoginId;
		}

		String userLoginId = UnauthenticatedSelfServiceHelper.getUserLoginId(configuredLoginId, loginIdAttribute);

		Log.LOGGER.fine(" Corresponding user Login Id is " + userLoginId + " for the configured Login Id " + configuredLoginId);

		return userLoginId;
	}

	/**
	 * Drops the leading marker and splits the rest on it. Example: <REGEX>a.*<REGEX>b.* yields a.*
	 * and b.*. split removes trailing empty strings, so a trailing marker adds nothing, but an
	 * empty segment between two markers stays as an empty pattern.
	 */
	private List<String> parseRegExPatterns(String propValue)
	{
		List<String> patternList = new ArrayList<String>();
		if (propValue != null && !propValue.isEmpty())
		{
			//delimeter like '<REGEX>' construct regex pattern
			String[] stList = propValue.substring(PATTERN_DELIM.length()).split(PATTERN_DELIM);
			for (String pattern : stList)
			{
				patternList.add(pattern);
			}
		}
		return patternList;
	}
	
	private String trimURLToHostPort(String url)
	{
		String returnValue = url;
		try
		{
			URL parsedUrl = new URL(url);
			// do not take anything afters host and port
			String protocol = parsedUrl.getProtocol();
			String host = parsedUrl.getHost();
			int port = parsedUrl.getPort();

			StringBuilder newUrl = new StringBuilder();
			newUrl.append(protocol);
			newUrl.append("://");
			newUrl.append(host);
			if (port != -1)
			{
				newUrl.append(":" + port);
			}

			returnValue = newUrl.toString();
		}
		catch (MalformedURLException ex)
		{
			Log.LOGGER.logp(Level.WARNING, getClass().getName(), "trimURLToHostPort", "URL is not proper:" + url);
		}
		return returnValue;
	}	
}
