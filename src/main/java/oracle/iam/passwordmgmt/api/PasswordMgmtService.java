package oracle.iam.passwordmgmt.api;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.exception.NoSuchPasswordPolicyException;
import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.annotations.ServiceMethod;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * An API for password management and password policies.
 */
@Service
public interface PasswordMgmtService {

	/**
	 * Resets the password on this account by generating a password using the applicable password policy.
	 * 
	 * @param userLoginID The unique userid for the account
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void resetPassword(String userLoginID);

	/**
	 * Resets the password on this account by generating a password using the applicable password policy.
	 * 
	 * @param userLoginID The unique userid for the account
	 * @param controls - Password Controls
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void resetPassword(String userLoginID, Map<String, Object> controls);

	/**
	 * Validates a password against the password policy applicable for a user login.
	 * <p> See {@link ValidationResult} for the kind of validation errors that could be returned.
	 * 
	 * @param password the password string to be validated
	 * @param userLogin the user whose policy is to be used for the validation of the password
	 * @param localeObj the {@link java.util.Locale} instance of error messages to be returned by the method
	 * @return the {@link ValidationResult} instance containing the result of the validation
	 */
	public ValidationResult validatePasswordAgainstPolicy(char[] password, String userLogin, Locale localeObj);

	/**
	 * Validates a password against the password policy applicable for a user login.
	 * <p> See {@link ValidationResult} for the kind of validation errors that could be returned.
	 * 
	 * @param newPassword the password string to be validated
	 * @param actualUserLogin the user whose policy is to be used for the validation of the password
	 * @param localeObj the {@link java.util.Locale} instance of error messages to be returned by the method
	 * @param throwException
	 * @return the {@link ValidationResult} instance containing the result of the validation
	 */
	public ValidationResult validatePasswordAgainstPolicy(char[] newPassword, String actualUserLogin,
			Locale localeObj, boolean throwException);

	/**
	 * Validates a password against the password policy applicable to the user login included in the User object.
	 * <p> See {@link ValidationResult} for the kind of validation errors that could be returned. 
	 * 
	 * @param password the password string to be validated
	 * @param user the user object for whom the password is to be validated for
	 * @param localeObj the {@link java.util.Locale} instance of error messages to be returned by the method
	 * @return the {@link ValidationResult} instance containing the result of the validation
	 */
	public ValidationResult validatePasswordAgainstPolicy(char[] password, User user, Locale localeObj);

	/**
	 * Validates a password against the default password policy.
	 * <p> See {@link ValidationResult} for the kind of validation errors that could be returned. 
	 * 
	 * @param password the password string to be validated
	 * @param user the user object for whom the password is to be validated for
	 * @param localeObj the {@link java.util.Locale} instance of error messages to be returned by the method
	 * @return the {@link ValidationResult} instance containing the result of the validation
	 */
	public ValidationResult validatePasswordAgainstDefaultPolicy( char[] password, User user, Locale localeObj );

	/**
	 * Gets the the list of password policy requirements for the user's applicable password policy.
	 * <p> This will return the descriptions of all constraints(if any). Each description will indicate what
	 * kind of constraint is configured, for e.g, minimum length etc.
	 * @param user
	 * @return the description of the applicable password policy for the user
	 * 
	 * @autonomous
	 */
	@ServiceMethod(unauthenticated = true) 
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription( User user );

	/**
	 * 
	 * @param actualUserLogin
	 * @return the description of the applicable password policy for the user
	 * 
	 * @autonomous
	 */
	@ServiceMethod(unauthenticated = true)
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription( String actualUserLogin );
	
	/**
	 * 
	 * @param actualUserLogin
	 * @param locale
	 * @return the description of the applicable password policy for the user
	 * 
	 * @autonomous
	 */
	@ServiceMethod(unauthenticated = true)
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription( String actualUserLogin, Locale locale );
	
	/**
	 * Gets the default password policy description based on the locale.
	 * 
	 * @return the description of the system default password policy
	 * 
	 * @autonomous
	 */
	@ServiceMethod(unauthenticated = true)
	public PasswordPolicyDescription getSystemDefaultPolicyDescription( Locale locale );
	
	/**
	 * <p>Creates the Password Policy using input <code>PasswordPolicyInfo</code>.
	 * <p>This method uses the details provided through <code>PasswordPolicyInfo</code> instance to
	 * persist password policy with its details.
	 * @param policyInfo - Describes the details of the policy
	 * @return PasswordPolicyInfo - After successful creation of policy, newly created instance of <code>PasswordPolicyInfo</code> will be returned
	 */
	public PasswordPolicyInfo create( PasswordPolicyInfo policyInfo );

	/**
	 * <p>Gets <code>PasswordPolicyInfo</code> by system generated key.
	 * @param strKey - System generated unique key for Password Policy
	 * @return PasswordPolicyInfo - <code>PasswordPolicyInfo</code> for the provided key
	 */
	public PasswordPolicyInfo getDetails( String strKey );
	
	/**
	 * <p>Updates a password policy using the provided Password Policy Info object.
	 * @param policyInfo - Describes the details of the policy
	 */
	public void update( PasswordPolicyInfo policyInfo );
	
	/**
	 * <p>Deletes the Password Policy represented by provided System generated unique key 
	 * @param strKey - System generated unique key for Password Policy
	 */
	public void delete( String strKey );
	
	/**
	 * <p>Searches for the Password Policies that are matched with the provided {@link SearchCriteria}
	 * @param criteria - Search Criteria provided by the user to search policies
	 * @return List - List of {@link PasswordPolicyInfo}
	 */
	public List<PasswordPolicyInfo> search( SearchCriteria criteria );

	/**
	 * <p> Searches the Password Policy with the given criterion, satisfying the provided filters.
	 * 
	 * @param criteria the criterion to search with
	 * @param filters the fields to be used for filtering
	 * @return List of {@link PasswordPolicyInfo}s resulting from the search
	 */
	public List<PasswordPolicyInfo> search( SearchCriteria criteria, Map<String, Object> filters );
	
	/**
	 * Gets the the list of password policy requirements for the user's applicable password policy.
	 * <p> This will return the descriptions of all constraints(if any). Each description will indicate what
	 * kind of constraint is configured, for e.g, minimum length etc.
	 * @param userLogin
	 * @param orgName
	 * @return the description of the applicable password policy for the user
	 * @throws NoSuchPasswordPolicyException 
	 */
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription( String userLogin, String orgName )
			throws NoSuchPasswordPolicyException;
	/**
	 * Gets the the list of password policy requirements for the user's applicable password policy.
	 * <p> This will return the descriptions of all constraints(if any). Each description will indicate what
	 * kind of constraint is configured, for e.g, minimum length etc.
	 * @param userLogin
	 * @param orgName
	 * @param locale
	 * @return the description of the applicable password policy for the user
	 * @throws NoSuchPasswordPolicyException 
	 */
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription( String userLogin, String orgName, Locale locale )
			throws NoSuchPasswordPolicyException;
	
	/**
	 * Validates a password against the password policy applicable to the user login included in the User object.
	 * <p> See {@link ValidationResult} for the kind of validation errors that could be returned. 
	 * 
	 * @param password the password string to be validated
	 * @param user the user object for whom the password is to be validated for
	 * @param orgName the organization name
	 * @param localeObj the {@link java.util.Locale} instance of error messages to be returned by the method
	 * @return the {@link ValidationResult} instance containing the result of the validation
	 */
	public ValidationResult validatePasswordAgainstPolicy(char[] password, User user, String orgName, Locale localeObj);
	
	/**
	 * Gets the description of the password policy applicable to an organization.
	 * 
	 * @param orgName the organization name
	 * @param locale the {@link java.util.Locale} of the returned description
	 * @return the description of the applicable password policy for the organization
	 */
	public PasswordPolicyDescription getPasswordPolicyDescriptionForOrg( String orgName, Locale locale );
	
	/**
	 * Validates a password against the password policy applicable to OrgList included in the User object.
	 * <p> See {@link ValidationResult} for the kind of validation errors that could be returned. 
	 * 
	 * @param orgName the organization name
	 * @param user the user object for whom the password is to be validated for
	 * @param password the password string to be validated
	 * @param localeObj the {@link java.util.Locale} instance of error messages to be returned by the method
	 * @return the {@link ValidationResult} instance containing the result of the validation
	 */
	public ValidationResult validatePasswordAgainstPolicyForOrg(String orgName, User user, char[] password, Locale localeObj);

	/**
	 * The client needs the password policy applicable for a user.
	 * @param userLogin The user login for which the Password Policy is to be obtained for
	 * @return Password Policy applicable to the User
	 * 
	 * @autonomous
	 */
	@ServiceMethod(unauthenticated = true)
	public PasswordPolicyInfo getApplicablePasswordPolicy(String userLogin);
	
	/**
	 * The client needs the password policy applicable for a user.
	 * @param userLogin The user login for which the Password Policy is to be obtained for
	 * @param userLoginSameAsLoggedInUser True if be userLogin is same as logged in userLoginId
	 * @return Password Policy applicable to the User
	 * 
	 * @autonomous
	 */
	@ServiceMethod(unauthenticated = true)
	public PasswordPolicyInfo getApplicablePasswordPolicy(String userLogin, Boolean userLoginSameAsLoggedInUser);
	
	/**
	 * The client needs the password policy applicable for an org.
	 * @param orgName The org name for which the Password Policy is to be obtained for
	 * @return Password Policy applicable to the org
	 * 
	 * @autonomous
	 */
	@ServiceMethod(unauthenticated = true)
	public PasswordPolicyInfo getApplicablePasswordPolicyForOrg(String orgName);
	
	/**
	 * This method returns the default challenge questions from system configuration.
	 * @param parentOrgName	The org name for which the questions are to be obtained for.
	 * @param langSpecific true if questions are to be obtained specific to language.
	 * @param locale the locale of the questions
	 * @return default challenge questions with their localized values
	 * 
	 * @autonomous
	 */
	 @ServiceMethod(unauthenticated = true)
	public Map<String, String> getApplicableDefaultChallengeQuestions(String parentOrgName, Boolean langSpecific, Locale locale);
}
