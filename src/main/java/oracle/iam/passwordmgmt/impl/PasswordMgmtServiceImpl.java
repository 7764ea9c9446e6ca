/*
 * Validates candidate passwords against the policy that applies to a user, an organization, an
 * application instance or the system default, produces localized policy descriptions, keeps
 * password policy definitions (create, update, delete, view, search) and lists a policy's default
 * challenge questions. A validation resolves the locale, loads user data through userRepository,
 * has policyDeterminer pick an OimPasswordPolicy, copies names and login into an IPF UserInfo, and
 * optionally attaches password history plus a hashing SPI before calling validatePassword. The IPF
 * result is then localized and converted into an OIM ValidationResult. Several lookups return null
 * when Utils.isDBDataProvider() is false. The four collaborator fields are shared by every call on
 * an instance, and two setters can replace the repository and the determiner.
 */
package oracle.iam.passwordmgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.PasswordManager;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.passwordmgmt.domain.repository.PasswordHistoryRepository;
import oracle.iam.passwordmgmt.domain.repository.PasswordPolicyDAOFactory;
import oracle.iam.passwordmgmt.domain.repository.PasswordPolicyRepository;
import oracle.iam.passwordmgmt.domain.repository.UserRepository;
import oracle.iam.passwordmgmt.exception.NoSuchPasswordPolicyException;
import oracle.iam.passwordmgmt.exception.UserNotFoundException;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.OimPasswordPolicy;
import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.annotations.ServiceMethod;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.idm.common.ipf.api.exception.PasswordManagementException;
import oracle.idm.common.ipf.api.exception.UserDataException;
import oracle.idm.common.ipf.api.rules.PasswordHistoryRule;
import oracle.idm.common.ipf.api.rules.PasswordRule;
import oracle.idm.common.ipf.api.schema.Schema;
import oracle.idm.common.ipf.api.vo.Challenge;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.PasswordValidationResult;
import oracle.idm.common.ipf.api.vo.UserChallenges;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.api.vo.UserPasswordHistory;
import oracle.idm.common.ipf.api.vo.UserStatus;
import oracle.idm.common.ipf.spi.IpfSpiInterface;

/**
 * Each instance creates its own collaborators when it is constructed, and keeps no other state
 * between calls.
 */
public class PasswordMgmtServiceImpl implements PasswordMgmtService {
	private static final String EMPTY_STRING = "";
	/**
	 * Chooses the OimPasswordPolicy for user attributes, for an object name with user attributes,
	 * for an organization key, or the system default; setPolicyDeterminer can replace it.
	 */
	private PasswordPolicyDeterminer policyDeterminer = new PasswordPolicyDeterminer();
	/**
	 * Every user lookup in this class goes through this field; setUserRepository can replace it.
	 */
	private UserRepository userRepository = new DBUserRepository();
	/**
	 * This is the only target of both resetPassword overloads; it is typed by the internal
	 * interface but built from the domain class.
	 */
	private oracle.iam.passwordmgmt.internal.api.PasswordManager passwordManager = new PasswordManager();
	/**
	 * The DAO is obtained from the factory once per instance and is then used by create, update,
	 * delete, getDetails and search.
	 */
	private PasswordPolicyRepository dao = PasswordPolicyDAOFactory.getPasswordPolicyDAO();
	
	@Override
	public ValidationResult validatePasswordAgainstPolicy(
			char[] password, String userID, Locale locale) {
		// Checked here as well as in the four-argument overload; true is passed on as isUserLogin
		// to userRepository.getUserInfo.
		checkParamsAreNotNull(password, userID);
		return validatePasswordAgainstPolicy(password, userID, locale, true);
	}

	/**
	 * Because the user parameter is typed Object, this one check serves user IDs, User objects,
	 * organization keys and application instance names, and it throws NullPointerException when
	 * either argument is null.
	 */
	public void checkParamsAreNotNull(char[] password, Object user) {
		if (user == null || password == null) {
			PasswordMgmtLogger.LOGGER.log(Level.FINE,
					"Password and User Info/User ID should be non-null");
			throw new NullPointerException(
					"Password and User Info/User ID should be non-null");
		}

	}

	@Override
	public ValidationResult validatePasswordAgainstPolicy(
			char[] password, User user,  Locale locale) {
		checkParamsAreNotNull(password, user);
		// A User with an entity ID is looked up by that ID with isUserLogin false; a User without
		// one can only be checked against the system default policy.
		if(user.getEntityId() != null) { //Indicates that the user exists
			return validatePasswordAgainstPolicy(password, user.getEntityId(), locale, false);
		}
		return validatePasswordAgainstDefaultPolicy(password,user, locale);
	}

	@Override
	public ValidationResult validatePasswordAgainstDefaultPolicy(char[] password, User user, Locale locale) {
		// The locale is resolved before the provider check, so a null locale never reaches
		// localize.
		if (locale == null) {
			locale = ContextManager.getResolvedLocale();
		}
		try {
			// With a non-DB provider this returns null before the null check below, so null
			// arguments do not throw on that path.
			if(!Utils.isDBDataProvider())
			return null;
			checkParamsAreNotNull(password, user);
			// The entity ID may be null here when the call comes from the User overload above.
			UserId userId = UserManagerUtils.getUserId(
					user.getEntityId(), false);
			OimPasswordPolicy passwordPolicy = policyDeterminer.determineSystemDefaultPolicy();
			UserInfo userInfoIPF = new UserInfo(userId, 0);
			prepareUserInfoIPF(user, userInfoIPF);
			// The default policy is checked as an ADMIN_CREATE change with no password history
			// attached.
			PasswordValidationResult validationResult = passwordPolicy
					.validatePassword(
							UserStatus.PasswordChangeType.ADMIN_CREATE,
							password, userInfoIPF, null);
			// Messages are localized before conversion so that the OIM result carries text in the
			// chosen locale.
			validationResult.localize(locale);
			ValidationResult result = oracle.iam.passwordmgmt.utils.Utils
					.getOimValidationResultVO(validationResult);
			// Only rejected passwords are logged, at FINEST, with the login and the policy name.
			if (!result.isPasswordValid())
				PasswordMgmtLogger.LOGGER
						.log(Level.FINEST,
								"PasswordMgmtServiceImpl.validatePasswordAgainstDefaultPolicy(): "
										+ "Utils.isDBDataProvider() = true; login/key : "
										+ user.getLogin()
										+ "; password policy name: "
										+ result.getPasswordPolicyInfo()
												.getName());
			return result;
		} catch (PasswordManagementException e) {
			// The RuntimeException carries only the message text; the PasswordManagementException
			// is logged but not chained as its cause.
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-3053082", new Object[] { e.getMessage() }), e);
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Feeds the IPF rules the user's first name, last name and login; in MT-friendly mode a
	 * non-null non-MT login replaces the login those rules compare against.
	 */
	private void prepareUserInfoIPF(oracle.iam.passwordmgmt.vo.UserInfo user,
			UserInfo userInfoIPF) {
		userInfoIPF.setFirstName(user.getFirstName());
		userInfoIPF.setLastName(user.getLastName());
		userInfoIPF.setLoginId(user.getLoginID());
		if(Utils.isMTFriendly()){
			String nonMTUserLogin = user.getNonMTUserLoginID();
			if(nonMTUserLogin != null)
				userInfoIPF.setLoginId(nonMTUserLogin);
		}
	}
	/**
	 * Same mapping for a User, reading the non-MT login from the NON_MT_USER_LOGIN attribute.
	 */
	private void prepareUserInfoIPF(User user, UserInfo userInfoIPF) {
		userInfoIPF.setFirstName(user.getFirstName());
		userInfoIPF.setLastName(user.getLastName());
		userInfoIPF.setLoginId(user.getLogin());
		if(Utils.isMTFriendly()){
			String nonMTUserLogin = (String)user.getAttribute(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
			if(nonMTUserLogin != null)
				userInfoIPF.setLoginId(nonMTUserLogin);
		}
	}

	/**
	 * A stricter check than the Object overload: the attributes object, login, first name and last
	 * name must each be non-null and not equal to EMPTY_STRING, and the password is checked last.
	 */
	public void checkParamsAreNotNull(char[] password,
			oracle.iam.passwordmgmt.vo.UserInfo userAttributes) {
		// A null object throws NullPointerException, while a missing attribute throws
		// IllegalArgumentException, each after a WARNING log.
		if (userAttributes == null) {
			PasswordMgmtLogger.LOGGER.log(Level.WARNING,
					"Userattributes are null");
			throw new NullPointerException("User Attributes cannot be null");
		}
		if (userAttributes.getLoginID() == null
				|| userAttributes.getLoginID().equals(EMPTY_STRING)) {
			PasswordMgmtLogger.LOGGER.log(Level.WARNING,
					"User Login ID is either null or empty");
			throw new IllegalArgumentException(
					"User Attribute does not contain UserID");
		}
		if (userAttributes.getFirstName() == null
				|| userAttributes.getFirstName().equals(EMPTY_STRING)) {
			PasswordMgmtLogger.LOGGER.log(Level.WARNING,
					"User's first name is either null or empty");

			throw new IllegalArgumentException(
					"User Attribute does not contain  First name");
		}
		if (userAttributes.getLastName() == null
				|| userAttributes.getLastName().equals(EMPTY_STRING)) {
			PasswordMgmtLogger.LOGGER.log(Level.WARNING,
					"User's last name is either null or empty");
			throw new IllegalArgumentException(
					"User Attribute does not contain  last name");
		}
		if (password == null) {
			PasswordMgmtLogger.LOGGER.log(Level.WARNING,
					"Given password is null");
			throw new NullPointerException("Password cannot be null");
		}
	}

	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID) {
		// The null locale is replaced with the context locale further down, in the private
		// overload.
		Locale locale = null;

		return getApplicablePasswordPolicyDescription(userID, locale);
	}

	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			User user) {
		// The policy is determined from the attributes the User already carries, with no
		// repository lookup; the null locale makes getDescription use the context locale.
		if(Utils.isDBDataProvider()){
		OimPasswordPolicy passwordPolicy = policyDeterminer.determine(user
				.getAttributes());
		return getDescription(passwordPolicy,null);
		}
		else
			return null ;
	}

	/**
	 * Localizes the IPF description in place and converts it to the OIM value object; a null
	 * locale falls back to ContextManager's resolved locale.
	 */
	private PasswordPolicyDescription getDescription(
			OimPasswordPolicy passwordPolicy, Locale locale) {
		oracle.idm.common.ipf.api.vo.desc.PasswordPolicyDescription desc = passwordPolicy
				.getPasswordPolicyDescription();
		if (locale == null)
			locale = ContextManager.getResolvedLocale();
		desc.localize(locale);
		return oracle.iam.passwordmgmt.utils.Utils
				.getOimPasswordPolicyDescriptionVO(desc);
	}

	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID, Locale locale) {
		return getApplicablePasswordPolicyDescription(userID, locale, true);

	}

	/**
	 * isUserLogin is passed straight to userRepository.getUserInfo and tells it how to read
	 * userID.
	 */
	private PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID, Locale locale, boolean isUserLogin) {
		if (locale == null)
			locale = ContextManager.getResolvedLocale();
                if(Utils.isDBDataProvider()){
		oracle.iam.passwordmgmt.vo.UserInfo userInfo = userRepository
				.getUserInfo(userID, isUserLogin);
		OimPasswordPolicy passwordPolicy = policyDeterminer.determine(userInfo
				.getAttributes());
		PasswordPolicyDescription passwordPolicyDescription = getDescription(
				passwordPolicy, locale);
		return passwordPolicyDescription;
                }
                else return null;
	}
	@Override
		public PasswordPolicyDescription getSystemDefaultPolicyDescription(Locale locale) {
			if(locale == null)
				locale = ContextManager.getResolvedLocale();
			if(Utils.isDBDataProvider()){
			
			// The description is built from the system default policy, with no user data involved.
			OimPasswordPolicy defaultPolicy = policyDeterminer.determineSystemDefaultPolicy();
			PasswordPolicyDescription defaultPolicyDescription = getDescription(defaultPolicy, locale);
			return defaultPolicyDescription;
			}
			else
				return null;
		}

	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID, String appInstance)
			throws NoSuchPasswordPolicyException {
		// A null locale is resolved inside the three-argument overload.
		return getApplicablePasswordPolicyDescription(userID, appInstance, null);
	}

	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID, String appInstance, Locale locale)
			throws NoSuchPasswordPolicyException {
		// The user is loaded with the one-argument getUserInfo before the branch; when appInstance
		// is null the else branch loads the user again through the private overload.
		oracle.iam.passwordmgmt.vo.UserInfo userInfo = userRepository
				.getUserInfo(userID);
		String objName=null;
		OimPasswordPolicy passwordPolicy = null;
		if (locale == null)
			locale = ContextManager.getResolvedLocale();
		// Given an instance name, the policy comes from the instance's object name together with
		// the user's attributes; without one, the user's own policy is used with isUserLogin true.
		if (appInstance != null) {
			try {
				ApplicationInstanceService appSvc = Platform
						.getService(ApplicationInstanceService.class);
				ApplicationInstance appInst = appSvc
						.findApplicationInstanceByName(appInstance);
				objName = appInst.getObjectName();

			} catch (Exception e) {
				// Any failure in the lookup, including a null instance when its object name is
				// read, becomes NoSuchPasswordPolicyException IAM-3050006 with the instance name
				// as error data; the original exception is only logged by message.
				PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT
						.getString("IAM-3053082",
								new Object[] { e.getMessage() }));
				NoSuchPasswordPolicyException nsppe = new NoSuchPasswordPolicyException(
						LRB.DEFAULT.getString("IAM-3050006",
								new Object[] { appInstance }));
				nsppe.setErrorCode("IAM-3050006");
				nsppe.setErrorData(new Serializable[] { appInstance });
				throw nsppe;
			}
			// An instance that resolves but has no object name is reported with the same exception
			// and the same error code.
			if (objName == null) {
				NoSuchPasswordPolicyException nsppe = new NoSuchPasswordPolicyException(
						LRB.DEFAULT.getString("IAM-3050006",
								new Object[] { appInstance }));
				nsppe.setErrorCode("IAM-3050006");
				nsppe.setErrorData(new Serializable[] { appInstance });
				throw nsppe;
			}
			// determine takes the object name as well as the attributes, so the policy depends on
			// both.
			passwordPolicy = policyDeterminer.determine(objName, userInfo.getAttributes());
			PasswordPolicyDescription passwordPolicyDescription = getDescription(
					passwordPolicy, locale);
			return passwordPolicyDescription;
		} else
			return getApplicablePasswordPolicyDescription(userID, locale, true);
	}

	@Override
	@Deprecated
	public void resetPassword(String userLoginID) {
		// This deprecated form forwards with null controls.
		passwordManager.resetPassword(userLoginID, null);
	}

	@Override
	public void resetPassword(String userLoginID, Map<String, Object> controls) {
		 // The controls map is passed through unchanged to the password manager.
		 passwordManager.resetPassword(userLoginID, controls);
		
	}

	/**
	 * The new repository is used by every later user lookup on this instance.
	 */
	public void setUserRepository(UserRepository userRepository) {
		this.userRepository = userRepository;
	}

	/**
	 * The new determiner is used by every later policy choice on this instance.
	 */
	public void setPolicyDeterminer(PasswordPolicyDeterminer policyDeterminer) {
		this.policyDeterminer = policyDeterminer;
	}

	@Override
	public ValidationResult validatePasswordAgainstPolicy(char[] password,
			String userID, Locale locale, boolean isUserLogin) {
		// The arguments are checked before the provider test, so null arguments throw even when
		// the provider is not DB.
		checkParamsAreNotNull(password, userID);
		if(locale == null)
			locale = ContextManager.getResolvedLocale();
		try {
                        if(!Utils.isDBDataProvider())
                            return null;
			oracle.iam.passwordmgmt.vo.UserInfo userInfo = userRepository
					.getUserInfo(userID, isUserLogin);
			OimPasswordPolicy passwordPolicy = policyDeterminer
					.determine(userInfo.getAttributes());
			// The IPF user ID is built from a literal, not from userID; names and login are filled
			// in on the next line, and history identity comes from the user key given to the SPI
			// below.
			UserInfo userInfoIPF = new UserInfo(UserManagerUtils.getUserId("", false),0) ;
			prepareUserInfoIPF(userInfo, userInfoIPF);
			// History work is done only when the policy has a history rule: the stored hashes are
			// attached, then each history rule gets an SPI that hashes the candidate with the user
			// key.
			if (passwordPolicy.containsHistoryRule()) {
				addPasswordHistory(userInfo, userInfoIPF);
				passwordPolicy = setIpfSpiToValidatePasswordHistory(passwordPolicy, userInfo.getUserKey());
			}
			// A change against an existing user's policy is checked as ADMIN_RESET, while the
			// default and organization paths use ADMIN_CREATE.
			PasswordValidationResult validationResult = passwordPolicy
					.validatePassword(
							UserStatus.PasswordChangeType.ADMIN_RESET, password,
							userInfoIPF,null);
			validationResult.localize(locale);
			ValidationResult result = oracle.iam.passwordmgmt.utils.Utils
					.getOimValidationResultVO(validationResult);
			if (!result.isPasswordValid())
				PasswordMgmtLogger.LOGGER.log(Level.FINEST,
						"PasswordMgmtServiceImpl.validatePasswordAgainstPolicy() isLDAPDataProvider = true; login/key : "
								+ userID + "; password policy name: "
								+ result.getPasswordPolicyInfo().getName());
			return result;
		} catch (PasswordManagementException e) {
			// When the cause's cause is a UserDataException, it becomes UserNotFoundException with
			// that inner message; every other failure becomes a RuntimeException with the message
			// only.
			if (e != null && e.getCause() != null
					&& e.getCause().getCause() != null
					&& e.getCause().getCause() instanceof UserDataException) {
				PasswordMgmtLogger.LOGGER.log(Level.SEVERE,
						"Error while retrieving details of user with login/key : "
								+ userID, e);
				throw new UserNotFoundException(e.getCause().getCause()
						.getMessage());
			} else {
				PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT
						.getString("IAM-3053082",
								new Object[] { e.getMessage() }), e);
				throw new RuntimeException(e.getMessage());
			}
		}
	}

	/**
	 * Loads the user's stored hashed passwords by user key into a new UserPasswordHistory and
	 * attaches it to the IPF user; an empty list attaches an empty history.
	 */
	private void addPasswordHistory(oracle.iam.passwordmgmt.vo.UserInfo userInfo,
			UserInfo userInfoIPF) {
		UserPasswordHistory history = new UserPasswordHistory();
		PasswordHistoryRepository passwordHistoryRepository = Platform
				.getBean(PasswordHistoryRepository.class);
		List<PasswordHistoryEntry> passwordHistoryEntries = passwordHistoryRepository
				.getPasswordHistoryEntriesForUser(userInfo.getUserKey());
		// Each entry is added as a char array in the order the repository returns it.
		for (PasswordHistoryEntry phe : passwordHistoryEntries) {
			history.getPasswords().add(phe.getHashedPassword().toCharArray());
		}
		userInfoIPF.setPasswordHistory(history);
	}
	
	@Override
	public ValidationResult validatePasswordAgainstPolicyForOrg(String orgKey,
			User user, char[] password, Locale locale) {
		
		// Only the password and orgKey are null-checked here.
		checkParamsAreNotNull(password, orgKey);
		
		if (locale == null) {
			locale = ContextManager.getResolvedLocale();
		}
		try {
			if(!Utils.isDBDataProvider())
				return null;
			
			
			// The user ID is built from a literal here as well, because the policy is chosen by
			// organization, not by user.
			UserId userId = UserManagerUtils.getUserId("", false);
			// An OrganizationManagerException from this lookup is turned into a
			// NoSuchPasswordPolicyException below.
			OimPasswordPolicy passwordPolicy = policyDeterminer.evaluateOrgBasedPolicy(orgKey);
			UserInfo userInfoIPF = new UserInfo(userId, 0);
			prepareUserInfoIPF(user, userInfoIPF);
			// No password history is attached on this path, so history rules have no stored
			// passwords to compare against.
			PasswordValidationResult validationResult = passwordPolicy.validatePassword(UserStatus.PasswordChangeType.ADMIN_CREATE, password, userInfoIPF, null);
			validationResult.localize(locale);
			ValidationResult result = oracle.iam.passwordmgmt.utils.Utils
					.getOimValidationResultVO(validationResult);
			if (!result.isPasswordValid()) {
				PasswordMgmtLogger.LOGGER
						.log(Level.FINEST,
								"PasswordMgmtServiceImpl.validatePasswordAgainstPolicyForOrg(): "
										+ "Utils.isDBDataProvider() = true; login/key : "
										+ user.getLogin()
										+ " orgKey : " + orgKey + "; password policy name: "
										+ result.getPasswordPolicyInfo().getName());
			}
			return result;
		} catch (PasswordManagementException e) {
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-3053082", new Object[] { e.getMessage() }), e);
			throw new RuntimeException(e.getMessage());

		} catch(OrganizationManagerException e) {
			// This is caught after PasswordManagementException and before the generic handler, so
			// an organization failure is reported as a missing policy for orgKey with the cause
			// kept.
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-3053077", new Object[] { orgKey }));
			NoSuchPasswordPolicyException nsppe = new NoSuchPasswordPolicyException("IAM-3053077", new Object[] {orgKey} ,e);
			throw nsppe;
		} catch (Exception e) {
			// Any other exception is wrapped with its cause kept, unlike the
			// PasswordManagementException handler above.
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-3053082", new Object[] { e.getMessage() }), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	@Override
	public PasswordPolicyDescription getPasswordPolicyDescriptionForOrg(
			String orgKey, Locale locale) {
		if (locale == null) {
			locale = ContextManager.getResolvedLocale();
		}
		try {
			// A non-DB provider returns null, and every other failure becomes a RuntimeException
			// with its cause.
			if (!Utils.isDBDataProvider())
				return null;

			// The description comes from the organization's policy, with no user data involved.
			OimPasswordPolicy passwordPolicy = policyDeterminer
					.evaluateOrgBasedPolicy(orgKey);
			PasswordPolicyDescription passwordPolicyDescription = getDescription(
					passwordPolicy, locale);
			return passwordPolicyDescription;
		} catch (Exception e) {
			// Both organization-key lookup failures and description failures reach this handler.
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-3053082", new Object[] { e.getMessage() }), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public ValidationResult validatePasswordAgainstPolicy(char[] password,
			User user, String appInstance, Locale locale) {
		if(locale == null)
			locale = ContextManager.getResolvedLocale();
		checkParamsAreNotNull(password, appInstance);
		String objName=null;
		try {
			// The instance name is resolved to its object name, which then selects the policy, as
			// in the description lookup above.
			ApplicationInstanceService appSvc = Platform.getService(ApplicationInstanceService.class);
			ApplicationInstance appInst = appSvc.findApplicationInstanceByName(appInstance);
			objName = appInst.getObjectName();

			//Get the order for this user's application instance, so we can validate
			//the password against this resource. 
			ProvisioningService provService = Platform.getService(ProvisioningService.class);
			// The user's accounts in this instance are fetched so that history can be checked per
			// account.
			List<Account> accountList = provService.getUserAccountDetailsInApplicationInstance(user.getEntityId(),
					appInst.getApplicationInstanceKey(), true);

			// Only the first account's process instance key is used; with no account the fallback
			// literal becomes the history key.
			String orcKey = !accountList.isEmpty() ? accountList.get(0).getProcessInstanceKey() : "";
			oracle.iam.passwordmgmt.vo.UserInfo userInfo = null;
			if(user != null) {
				// The user is reloaded by entity ID, isUserLogin false, to get the attributes that
				// determine needs.
				userInfo = userRepository.getUserInfo(user.getEntityId(),false);
			}
			OimPasswordPolicy passwordPolicy = policyDeterminer.determine(objName,userInfo.getAttributes());
			// The IPF user ID comes from the entity ID here, unlike the user-key validation path.
			UserInfo userInfoIPF = new UserInfo(UserManagerUtils.getUserId(user.getEntityId(), false),7) ;
			prepareUserInfoIPF(userInfo, userInfoIPF);
			if (passwordPolicy.containsHistoryRule()) {
				// History is read and hashed against the account key, not the user key, so this
				// compares with that account's earlier passwords.
				addPasswordHistoryAccount(orcKey, userInfoIPF);
				passwordPolicy = setIpfSpiToValidatePasswordHistory(passwordPolicy, orcKey);
			}
			PasswordValidationResult validationResult = passwordPolicy
					.validatePassword(
							UserStatus.PasswordChangeType.ADMIN_RESET, password,
							userInfoIPF,null);
			validationResult.localize(locale);
			ValidationResult result = oracle.iam.passwordmgmt.utils.Utils
					.getOimValidationResultVO(validationResult);
			if (!result.isPasswordValid())
				PasswordMgmtLogger.LOGGER.log(Level.FINEST,
						"PasswordMgmtServiceImpl.validatePasswordAgainstPolicy(): "
						+ "Utils.isDBDataProvider() = false; login/key : "
						+ user.getLogin()
						+ "; password policy name: "
						+ result.getPasswordPolicyInfo()
						.getName());
			return result;
		} catch (Exception e) {
			// Only the message is logged, but the RuntimeException wraps the whole exception as
			// its cause.
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE,
					LRB.DEFAULT.getString("IAM-3053082",
							new Object[] { e.getMessage() }));			
			throw new RuntimeException(e);
		}
	}

	@Override
	public PasswordPolicyInfo create(PasswordPolicyInfo passwordPolicyInfo) {
                // The access check runs before any change, so a caller without CREATE rights
                // changes nothing.
                oracle.iam.passwordmgmt.utils.Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.CREATE);
		// Null flag fields are filled before saving; the saved object returned by the DAO is what
		// the caller gets.
		setDefaultValues(passwordPolicyInfo);

		PasswordPolicyInfo savedPolicy = dao.save(passwordPolicyInfo);
		return savedPolicy;
	}

	@Override
	public void update(PasswordPolicyInfo passwordPolicyInfo) {
                oracle.iam.passwordmgmt.utils.Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.MODIFY);
		// A whitespace-only ID counts as missing, just like null.
		if (passwordPolicyInfo.getId() == null
				|| passwordPolicyInfo.getId().trim().isEmpty()) {
			// ID is not set; look up the policy id by name before updating.
			passwordPolicyInfo.setId(dao.getPolicyKey(passwordPolicyInfo
					.getName()));
		}
		// Defaults are applied after the ID is resolved, and both happen before the DAO update.
		setDefaultValues(passwordPolicyInfo);
		dao.update(passwordPolicyInfo);
	}

	@Override
	public void delete(String policyName) {
                // Delete runs in order: access check, load by name, search for live organizations
                // that use the policy, and delete only when none are found.
                oracle.iam.passwordmgmt.utils.Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.DELETE);
		// An unknown name throws NoSuchPasswordPolicyException IAM-3053002 with the name as error
		// data.
		PasswordPolicyInfo policy = dao.getDetails(policyName);
		if (policy == null) {
			String message = LRB.DEFAULT.getString("IAM-3053002",
					new Object[] { policyName });
			NoSuchPasswordPolicyException nsppe = new NoSuchPasswordPolicyException(
					message);
			nsppe.setErrorCode("IAM-3053002");
			nsppe.setErrorData(new Serializable[] { policyName });
			throw nsppe;
		}

		String policyKey = policy.getId();
		OrganizationManagerInternal m_orgManager = Platform
				.getService(OrganizationManagerInternal.class);

		// Only the organization name is requested, because it is used only in the log message.
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

		SearchCriteria policyCriteria = new SearchCriteria(
				OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY
						.getId(), policyKey, SearchCriteria.Operator.EQUAL);
		SearchCriteria statusCriteria = new SearchCriteria(
				OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(),
				OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED
						.getId(), SearchCriteria.Operator.NOT_EQUAL);
		// The criteria combine the policy key with status NOT_EQUAL deleted, so organizations that
		// are already deleted do not block the delete.
		SearchCriteria criteria = new SearchCriteria(policyCriteria,
				statusCriteria, SearchCriteria.Operator.AND);

		List<Organization> orgs = null;
		try {
			orgs = m_orgManager.search(criteria, retAttrs, null);
		} catch (Exception ex) {
			// A failed search throws SuperRuntimeException IAM-3053071; the original exception is
			// logged but not chained.
			String message = LRB.DEFAULT.getString("IAM-3053071");
			PasswordMgmtLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "delete",
					message, ex);
			SuperRuntimeException srtex = new SuperRuntimeException(message);
			srtex.setErrorCode("IAM-3053071");
			throw srtex;
		}
		// Any matching organization stops the delete with IAM-3053084; the organization names go
		// only to the log.
		if (orgs.size() > 0) {
			String message = LRB.DEFAULT.getString("IAM-3053084");
			List orgNames = new ArrayList();
			for (Organization org : orgs) {
				orgNames.add(org
						.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME
								.getId()));
			}
			PasswordMgmtLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "delete",
					message + orgNames);

			SuperRuntimeException srte = new SuperRuntimeException(message);
			srte.setErrorCode("IAM-3053084");
			throw srte;
		}
		// The DAO receives the loaded policy object, not the name.
		dao.delete(policy);
	}

	@Override
	public PasswordPolicyInfo getDetails(String policyName) {
                // A missing policy is logged as a WARNING and returned as null, unlike delete,
                // which throws.
                oracle.iam.passwordmgmt.utils.Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.VIEW_SEARCH);
		PasswordPolicyInfo passwordPolicyInfo = dao.getDetails(policyName);
		// Callers must handle a null result.
		if (passwordPolicyInfo == null) {
                  PasswordMgmtLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), "getDetails", "IAM-3053001", new Object[]{policyName});
                }
		return passwordPolicyInfo;
	}

	@Override
	public List<PasswordPolicyInfo> search(SearchCriteria criteria) {
                oracle.iam.passwordmgmt.utils.Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.VIEW_SEARCH);
		// The DAO's Vector is returned as the List.
		Vector<PasswordPolicyInfo> policies = dao.search(criteria);
		return policies;
	}

	@Override
	public List<PasswordPolicyInfo> search(SearchCriteria criteria,
			Map<String, Object> controlParams) {
                oracle.iam.passwordmgmt.utils.Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.VIEW_SEARCH);
		// The control parameters are passed to the DAO unchanged.
		Vector<PasswordPolicyInfo> policies = dao.search(criteria,
				controlParams);
		return policies;
	}

	/**
	 * Sets each of the five Boolean flags to false only when it is null, so a flag already true
	 * stays true; a null policy is ignored.
	 */
	private void setDefaultValues(PasswordPolicyInfo passwordPolicyInfo) {
		if (passwordPolicyInfo != null) {
			if (passwordPolicyInfo.isComplexPolicy() == null) {
				passwordPolicyInfo.setComplexPolicy(false);
			}
			if (passwordPolicyInfo.getStartsWithAlphabet() == null) {
				passwordPolicyInfo.setStartsWithAlphabet(false);
			}
			if (passwordPolicyInfo.isFirstNameDisallowed() == null) {
				passwordPolicyInfo.setFirstNameDisallowed(false);
			}
			if (passwordPolicyInfo.isLastNameDisallowed() == null) {
				passwordPolicyInfo.setLastNameDisallowed(false);
			}
			if (passwordPolicyInfo.isUserIdDisallowed() == null) {
				passwordPolicyInfo.setUserIdDisallowed(false);
			}
		}

	}

	@Override
	public PasswordPolicyInfo getApplicablePasswordPolicy(String userId) {
            // The one-argument form treats userId as a login by passing true.
            return getApplicablePasswordPolicy(userId, true);
        }
        
	@Override
	public PasswordPolicyInfo getApplicablePasswordPolicy(String userId, Boolean isUserLogin) {
		try {
                        PasswordPolicy policy = null;
                        // With a DB provider, a non-blank userId gives the user's policy and a
                        // null or blank one gives the system default; a non-DB provider leaves
                        // policy null.
                        if(Utils.isDBDataProvider()) {
                            if(userId != null && !userId.trim().isEmpty()) {
                                oracle.iam.passwordmgmt.vo.UserInfo user = userRepository.getUserInfo(userId, isUserLogin);
                                policy = policyDeterminer.determine(user.getAttributes());
                            }
                            else {
                                    policy = policyDeterminer
                                                .determineSystemDefaultPolicy();
                            }
			}
                        // A null policy raises NoSuchPasswordPolicyException, which the catch
                        // below turns into a RuntimeException, so unlike the other lookups this
                        // method never returns null.
                        if(policy == null) {
                            throw new NoSuchPasswordPolicyException(null);
                        }
			return oracle.iam.passwordmgmt.utils.Utils
					.getOimPasswordPolicyInfoVO(policy.getPasswordPolicyInfo());
		} catch (Exception e) {
			// Only the message is logged; the rethrown exception keeps the cause.
			PasswordMgmtLogger.LOGGER
					.log(Level.SEVERE,
							LRB.DEFAULT.getString("IAM-3053082",
									new Object[] { e.getMessage() }));
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public PasswordPolicyInfo getApplicablePasswordPolicyForOrg(String orgID) {
		try {
			// For the organization lookup a non-DB provider returns null instead of throwing.
			if(!Utils.isDBDataProvider())
				return null;
			PasswordPolicy policy = policyDeterminer
					.evaluateOrgBasedPolicy(orgID);
			return oracle.iam.passwordmgmt.utils.Utils
					.getOimPasswordPolicyInfoVO(policy.getPasswordPolicyInfo());
		} catch (Exception e) {
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString(
					"IAM-3053082", new Object[] { e.getMessage() }), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

    @Override
    @ServiceMethod(unauthenticated = true)
    public Map<String, String> getApplicableDefaultChallengeQuestions(String username, Boolean isUserLogin, Locale locale) {
        // The lookup's exceptions, including the one for a non-DB provider, propagate out of this
        // method unchanged.
        PasswordPolicyInfo info = getApplicablePasswordPolicy(username, isUserLogin);
        // A policy with challenges disabled, or with no default questions, yields an empty map.
        if(info.isChEnabled()) {
            String questions = info.getChDefaultQuestions();
            Set<String> challenges = new HashSet<String>();
            if(questions != null && !questions.isEmpty()) {
                // The stored questions form one string split on colons; blank pieces are dropped
                // and the set removes duplicates, for example "Q1::Q2: " gives {"Q1", "Q2"}, with
                // the kept pieces left untrimmed.
                for(String s : questions.split(":")) {
                    if(!s.trim().isEmpty())
                        challenges.add(s);
                }
                // The locale is resolved only when there are questions to localize.
                if(locale == null)
                    locale = ContextManager.getResolvedLocale();
                return oracle.iam.passwordmgmt.utils.Utils.getLocalizedChallengeQuestions(challenges, locale);
            }
        }
        // The empty map is a new mutable HashMap.
        return new HashMap<String, String>(0);
    }
	
	/**
	 * Same as addPasswordHistory, but the stored hashes are loaded for an account key instead of a
	 * user key.
	 */
	private void addPasswordHistoryAccount(String orcKey, UserInfo userInfoIPF) {
		UserPasswordHistory history = new UserPasswordHistory();
		PasswordHistoryRepository passwordHistoryRepository = Platform
				.getBean(PasswordHistoryRepository.class);
		List<PasswordHistoryEntry> passwordHistoryEntries = passwordHistoryRepository
				.getPasswordHistoryEntriesForAccount(orcKey);
		for (PasswordHistoryEntry phe : passwordHistoryEntries) {
			history.getPasswords().add(phe.getHashedPassword().toCharArray());
		}
		userInfoIPF.setPasswordHistory(history);		
		
	}
        
        /**
         * Mutates and returns the same policy object: every PasswordHistoryRule gets its own SPI
         * built from value, which is a user key or an account key, and all other rules are left
         * untouched.
         */
        private OimPasswordPolicy setIpfSpiToValidatePasswordHistory(OimPasswordPolicy passwordPolicy, String value) {
		// The loop does not stop at the first match, so a policy with several history rules has
		// each of them set.
		for(PasswordRule passwordRule : passwordPolicy.getPasswordRules()) {
			if(passwordRule instanceof PasswordHistoryRule) {
				// The UserId built from value is what later reaches encodePassword as the salt
				// source.
				UserId userID = UserManagerUtils.getUserId(value, false);
				final PasswordHistoryRule rule = (PasswordHistoryRule) passwordRule;
				// Only history hashing and comparison are implemented; the schema,
				// attribute-mapping and challenge methods return null, an empty map or false.
				rule.setIpfState(new IpfSpiInterface() {
					
					@Override
					public Schema getAttributeSchema() {
						return null;
					}
					
					@Override
					public UserPasswordHistory getPasswordHistoryFromIdStoreAttrs(UserId userId,
							Map<String, Object> idStoreAttrs, Object appContext) {
						return null;
					}
					
					@Override
					public Map<String, String> getIdStoreAttrsFromPasswordHistory(UserId userId,
							UserPasswordHistory userPasswordHistory, Object appContext) {
						return Collections.emptyMap();
					}
					
					@Override
					public UserChallenges getChallengesFromIdStoreAttrs(UserId userId, Map<String, Object> idStoreAttrs,
							Object appContext) {
						return null;
					}
					
					@Override
					public Map<String, String> getIdStoreAttrsFromChallenges(UserId userId,
							UserChallenges userChallenges, Object appContext) {
						return Collections.emptyMap();
					}
					
					@Override
					public char[] getHistoryPassword(UserId userId, char[] password, Object appContext) {
						// New history entries are stored in the same hashed form used for
						// comparison.
						return encodePassword(userId, password);
					}
					
					@Override
					public boolean compareHistoryPassword(UserId userId, char[] password, char[] historyPassword,
							Object appContext) {
						// The candidate is hashed and compared with one stored hash using
						// Arrays.equals, which needs the same length and the same chars.
						return Arrays.equals(encodePassword(userId, password), historyPassword);
					}
					
					@Override
					public boolean compareChallengeResponse(UserId userId, Challenge challenge, Challenge otherChallenge,
							Object appContext) {
						// Challenge responses never match through this SPI.
						return false;
					}
					
					@Override
					public UserChallenges encodeChallenges(UserId userId, UserChallenges userChallenges,
							Object appContext) {
						return null;
					}
					
					private char[] encodePassword(UserId userId, char[] password) {
						// A new hasher is made for each call, and the hash takes the password as a
						// String and the UserId's value as its second argument.
						return new PasswordHasher().hash(new String(password), userId.getValue()).toCharArray();
					}
				}, userID);
			}			
		}
		
		return passwordPolicy;
	}
}
