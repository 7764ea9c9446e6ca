/*
 * Declares the operations open to a user who is not logged in: reading challenge questions,
 * resetting a forgotten password, setting challenge answers, self-registration, forgotten user
 * name mail and the allowed back URLs. The self-service exceptions declared here extend
 * AuthSelfServiceException, except UnauthenticatedSelfServiceException, which extends
 * SuperException directly, so catching AuthSelfServiceException does not catch it.
 * ValidationFailedException here is the platform kernel one, not the self-service class of the
 * same name.
 */
package oracle.iam.selfservice.uself.uselfmgmt.api;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.notification.exception.NotificationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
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
import oracle.iam.selfservice.exception.UserAlreadyLoggedInException;

/**
 * Self-service for users who are not logged in: forgotten password, challenge questions,
 * self-registration.
 */
public interface UnauthenticatedSelfService {

	/**
	 * The Locale form returns a map of strings, and the overload below returns a plain array.
	 */
	Map<String, String> getChallengeQuestions(String userName, Locale locale) throws AuthSelfServiceException,
			UserAccountDisabledException, UserAccountInvalidException;

	String[] getChallengeQuestions(String userName) throws AuthSelfServiceException,
			UserAccountDisabledException, UserAccountInvalidException;

	/**
	 * Each exception it declares extends AuthSelfServiceException, so one catch of that type
	 * covers them all; the password comes as a char array that a caller can overwrite afterward.
	 */
	boolean resetPassword(String userName, Map<String, Object> quesAns, char[] passwd) throws AuthSelfServiceException,
			UserAccountDisabledException, UserAccountInvalidException, NumberOfChallengesMismatchException,
			QuestionsNotDefinedException, PasswordIncorrectException, PasswordMismatchException, PasswordPolicyException,
			PasswordResetAttemptsExceededException, UserAlreadyLoggedInException;

	String[] getSystemChallengeQuestions() throws AuthSelfServiceException, InvalidLookupException;

	/**
	 * Locale form of the method above, returning a map of strings instead of an array.
	 */
	Map<String, String> getSystemChallengeQuestions(Locale locale) throws AuthSelfServiceException, InvalidLookupException;

	String submitRegistrationRequest(Map<String, Object> requestDataMap, Map<String, Object> quesAndAnsMap,
			String templateName, Map<String, String> datasetAttributes) throws RequestServiceException,
			InvalidRequestException, InvalidRequestDataException, BulkBeneficiariesAddException, BulkEntitiesAddException,
			ValidationFailedException, UnauthenticatedSelfServiceException;

	/**
	 * Same parameters and exceptions as submitRegistrationRequest, so callers choose by name.
	 */
	String submitRegistration(Map<String, Object> requestDataMap, Map<String, Object> quesAndAnsMap,
			String templateName, Map<String, String> datasetAttributes) throws RequestServiceException,
			InvalidRequestException, InvalidRequestDataException, BulkBeneficiariesAddException, BulkEntitiesAddException,
			ValidationFailedException, UnauthenticatedSelfServiceException;

	/**
	 * Declares no checked exception and gives its answer as a boolean.
	 */
	boolean validateSelfRegistrationEmail(String email, Map<String, Serializable> optionsMap);

	void notifyForgottenUsername(String email, Map<String, Serializable> optionsMap)
			throws UnauthenticatedSelfServiceException, NotificationException;

	/**
	 * Identifies the user by login and password, and declares UnauthenticatedSelfServiceException
	 * beside the AuthSelfServiceException subclasses, so both families need handling.
	 */
	void setChallengeValues(String userLogin, char[] password, Map<String, Object> challengeParams)
			throws UserAccountDisabledException, UserAccountInvalidException, UnauthenticatedSelfServiceException,
			NumberOfChallengesMismatchException, InvalidQuestionException;

	/**
	 * Returns a boolean, yet also declares failures for a disabled, invalid or questionless
	 * account and for a forbidding policy.
	 */
	boolean canSelfRecoverPassword(String username) throws UserAccountDisabledException, UserAccountInvalidException,
			ResetPasswordException, PasswordPolicyException, QuestionsNotDefinedException, AuthSelfServiceException;

	List<String> getAllowedBackURLs();

	String getAllowedBackURLsMode();

	List<String> getAllowedBackURLRequestParams();

	Map<String, Object> getSecureURLProperties();

	/**
	 * Declares UserAccountInvalidException as its only checked failure.
	 */
	String getLoginId(String configuredLoginId) throws UserAccountInvalidException;
}
