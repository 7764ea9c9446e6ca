/*
 * Supports unauthenticated self-service flows such as reset and unlock. It resolves users by login
 * or by any search attribute and turns missing, ambiguous or deleted accounts into
 * UserAccountInvalidException built by one private factory. It runs User orchestrations (modify
 * the reset-attempt counter, lock, unlock, change password) through OrchestrationEngine and
 * reports their outcome as a boolean or an AuthSelfServiceException. It reads lock state from a
 * cached status value or from the LDAP user found by GUID, fetches stored challenge answers, and
 * checks submitted challenge answers against the applicable password policy. validateUser builds
 * on getUserDetails, so both share the same invalid-account handling.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.IpfLRB;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.ChallengePolicyDisableException;
import oracle.iam.selfservice.exception.DuplicateResponseException;
import oracle.iam.selfservice.exception.InvalidLookupException;
import oracle.iam.selfservice.exception.InvalidQuestionException;
import oracle.iam.selfservice.exception.NumberOfChallengesMismatchException;
import oracle.iam.selfservice.exception.ResponseTooShortException;
import oracle.iam.selfservice.exception.UserAccountDisabledException;
import oracle.iam.selfservice.exception.UserAccountInvalidException;
import oracle.iam.selfservice.uself.resources.LRB;
import oracle.idm.common.ipf.util.Constants;

/**
 * Helper methods for Common use cases like { resetPassword, unlockPassword}
 */
public class UnauthenticatedSelfServiceHelper {




  /**
   * This method returns the user details if user account is valid
   * 
   * @param userLogin
   * @param attrs
   * @return
   * @throws UserAccountInvalidException
   */
  public static User getUserDetails(String userLogin, Set<String> attrs) throws UserAccountInvalidException {
    User user = null;
    List list = null;
    try {
      SearchCriteria criteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_LOGIN.getId(),
          userLogin.toUpperCase(), SearchCriteria.Operator.EQUAL);
      // The login is upper-cased before the lookup, so mixed-case input finds the same user; a
      // null login throws NullPointerException here, which none of the catches below handle.
      user = (User) UserMgrUtil.findUser(userLogin.toUpperCase(), attrs, true);
    } catch (UserSearchException e) {
      // All three lookup failures are mapped to the same IAM-3040005 exception with no error data
      // and without the original exception attached, so callers cannot tell them apart.
      String errMsg = LRB.DEFAULT.getString("IAM-3040005");
      UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
      throw userAccountInvalidException;
    } catch (NoSuchUserException nsue) {
        String errMsg = LRB.DEFAULT.getString("IAM-3040005");
        UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
        throw userAccountInvalidException;
    } catch (UserLookupException ule) {
        String errMsg = LRB.DEFAULT.getString("IAM-3040005");
        UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
        throw userAccountInvalidException;
    }
    // A null result is reported exactly like a failed lookup.
    if (user == null) {
        String errMsg = LRB.DEFAULT.getString("IAM-3040005");
        UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
        throw userAccountInvalidException;
    }
    // The status constant is on the left of equals, so a user with a null status does not throw
    // and is returned as valid.
    if (user != null && (UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId().equals(user.getStatus()))) {
      // User is deleted, so it can never be accessed. Hence, treat this as
      // Invalid user !!
      String errMsg = LRB.DEFAULT.getString("IAM-3040005");
      UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
      throw userAccountInvalidException;
    }
    return user;
  }

  /**
   * This method returns the user's login id if user is valid.
   * 
   * @param userId
   * @param searchAttr
   * @return
   * @throws UserAccountInvalidException
   */
  public static String getUserLoginId(String userId, String searchAttr) throws UserAccountInvalidException {
    User user = null;
    List list = null;
    // Only the login attribute is requested, because it is the only value this method returns.
    Set<String> attrs = new HashSet<String>(1);
    attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

    try {
      SearchCriteria criteria =
          new SearchCriteria(searchAttr, userId, SearchCriteria.Operator.EQUAL);

      // Users should be searched only in Active and Disabled status
      SearchCriteria searchInDeletedUsers = new SearchCriteria(
          UserManagerConstants.AttributeName.STATUS.getId(),
          UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(),
          SearchCriteria.Operator.NOT_EQUAL);

      // The combined filter is searchAttr equal to userId AND status not equal to deleted, so
      // deleted accounts never count toward the match total.
      SearchCriteria criteriaComplete =
          new SearchCriteria(criteria, searchInDeletedUsers, SearchCriteria.Operator.AND);
      list = UserMgrUtil.findUsers(criteriaComplete, attrs);
    } catch (UserSearchException e) {
      String errMsg = LRB.DEFAULT.getString("IAM-3040005");
      UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
      throw userAccountInvalidException;
    }

    // A null result list is treated the same as no match.
    if (list == null) {
      String errMsg = LRB.DEFAULT.getString("IAM-3040005");
      UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
      throw userAccountInvalidException;
    }

    // More than one match is refused rather than picking one; userId is passed both as the message
    // argument and as the exception's error data for IAM-3040014.
    if (list.size() > 1) {
      String errMsg = LRB.DEFAULT.getString("IAM-3040014", new String[] {userId});
      UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040014", new Serializable[] {userId});
      throw userAccountInvalidException;
    }
    if (list.size() == 0) {
      String errMsg = LRB.DEFAULT.getString("IAM-3040005");
      UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
      throw userAccountInvalidException;
    }

    user = (User) list.get(0);

    // The login is read from the returned user's attributes, not echoed from the input, so the
    // caller gets the stored value.
    return (String) user.getAttributes().get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
  }

  /**
   * This method increments the password reset attempts count by one
   * 
   * @param entityId
   * @param currentPasswordResetAttemptsCount
   * @return
   */
  boolean incrementPasswordResetAttemptsCount(String entityId,
      long currentPasswordResetAttemptsCount) {
    // Any process status other than FAILED counts as success, and every exception is swallowed
    // into false, so callers only ever see a boolean.
    boolean retVal = false;

    try {
      OrchestrationEngine orchestrationEngine =
          Platform.getService(OrchestrationEngine.class);
      OrchestrationTarget target = new EntityOrchestration("User", entityId);
      Orchestration orchChange =
          new Orchestration(UserManagerConstants.Operations.MODIFY.toString(), true, target);
      // The stored counter is set to an absolute value computed from the caller's figure (for
      // example 3 is written as 4), so the caller must pass the current count it read for this
      // user.
      orchChange.addParameter(
          UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId(),
          (currentPasswordResetAttemptsCount+1));
      // The target user id is set to the same entity key as the orchestration target.
      orchChange.setTargetUserIds(new String[] {entityId});

      OrchestrationResult result = orchestrationEngine.orchestrate(orchChange);

      if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
        retVal = false;
      } else {
        retVal = true;
      }
    } catch (Exception even) {
      retVal = false;
    }

    return retVal;
  }

  /**
   * This method locks the user account and increments the password attempts counter
   * @param entityId
   * @param currentPasswordResetAttemptsCount
   * @return
   */
  boolean lockUserAccountAndIncResetAttemptsCtr(String entityId,
      long currentPasswordResetAttemptsCount) {
    // Returns true unless the orchestration reports FAILED; any exception during the call yields
    // false.
    boolean retVal = false;

    try {
      OrchestrationEngine orchestrationEngine =
          Platform.getService(OrchestrationEngine.class);
      OrchestrationTarget target = new EntityOrchestration("User", entityId);
      Orchestration orchChange =
          new Orchestration(UserManagerConstants.Operations.LOCK.toString(), true, target);
      // The locked account status and the incremented reset counter travel in one LOCK
      // orchestration instead of two separate requests.
      orchChange.addParameter(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId(),
          UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId()
          );
      orchChange.addParameter(
          UserManagerConstants.AttributeName.PWD_RESET_ATTEMPTS_CTR.getId(),
          (currentPasswordResetAttemptsCount+1));
      orchChange.setTargetUserIds(new String[] {entityId});

      OrchestrationResult result = orchestrationEngine.orchestrate(orchChange);

      if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
        retVal = false;
      } else {
        retVal = true;
      }
    } catch (Exception even) {
      retVal = false;
    }

    return retVal;
  }

  /**
   * This returns the cached value of the account status.
   * 
   * @param accountStatus
   * @return true if the the user is locked false otherwise 
   */
  boolean isAccountLockedInOIM(String accountStatus) {
    // Only an exact match with the locked status id returns true; null or any other value returns
    // false, and no lookup is made, so the result is only as current as the status the caller
    // already holds.
    if (UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId().equals(
        accountStatus))
    {
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * This method queries the final status of the user in LDAP
   * 
   * @param entityId
   * @throws Exception
   */
  public static boolean isUserLockedInLDAP(String entityId) throws Exception {

    // METHOD_NAME is used only as the method label in the SEVERE log entry below.
    final String METHOD_NAME = "isUserLocked";
    
    //check if LDAP Integration is on
    EntityUtil.getInstance();
    // With LDAP integration off the method returns false without even checking that the user
    // exists.
    if (!EntityUtil.isLDAPIntegrationEnabled())
      return false;
    

    EntityManager entityMgr = Platform.getService(EntityManager.class);

    Entity userEntity = null;
    boolean retVal = false;
    Set<String> attrs = new HashSet<String>();
    attrs.add("LDAP GUID");

    Log.LOGGER.fine("Looking for user with key " + entityId);

    // The OIM user is read by entity key with only its LDAP GUID attribute, which links it to the
    // LDAP entry.
    userEntity = entityMgr.findEntity("User", entityId, attrs);

    // A missing OIM user is logged with IAM-3010001 and then surfaced as the usual IAM-3040005
    // invalid-account exception.
    if (userEntity == null) {
      Log.LOGGER.logp(Level.SEVERE, new UnauthenticatedSelfServiceHelper().getClass().getName(), METHOD_NAME, "IAM-3010001", entityId);

      String errMsg = LRB.DEFAULT.getString("IAM-3040005");
      UserAccountInvalidException userAccountInvalidException = UnauthenticatedSelfServiceHelper.constructUserAccountInvalidException(errMsg, "IAM-3040005", null);
      throw userAccountInvalidException;
    }

    // A user without an LDAP GUID is reported as not locked rather than as an error.
    if (userEntity.getAttribute("LDAP GUID") != null) {
      String orclguid = (String) userEntity.getAttribute("LDAP GUID");

      Log.LOGGER.fine("Fetching the user's lock status in LDAP with GUID " + orclguid);

      Set<String> retAttr = new HashSet<String>();

      retAttr.add("LDAP GUID");
      retAttr.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());

      SearchCriteria sc1 = new SearchCriteria("LDAP GUID", orclguid, SearchCriteria.Operator.EQUAL);

      List<Entity> users = entityMgr.findEntities("LDAPUser", sc1, retAttr, 1L, -1L, null, null);

      // Exactly one LDAP match is required; zero or several matches leave the result false.
      if (users != null && users.size() == 1) {
        // String.valueOf turns a missing status into the text "null", which never equals the
        // locked id, so a missing status reads as unlocked.
        String usrLocked= String.valueOf((Object) users.get(0).getAttribute(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId()));
        
        if ( UserManagerConstants.AttributeValues.ACCOUNT_STATUS_LOCKED.getId().equals(usrLocked) ) {
          retVal = true;
        }
      }
    }

    return retVal;
  }
  
  /**
   * Returns the User Entity Key for the given login if the user is valid
   * If the user is not valid/available an exception is thrown indicating the details
   * @param configuredLoginId - login of the user
   * @return Key of the user if user is valid
   * @throws UserAccountInvalidException
   * @throws UserAccountDisabledException
   */
  public static String validateUser(String configuredLoginId) throws UserAccountInvalidException, UserAccountDisabledException {


    // Only the key and status are fetched, since the key is returned and the status is checked.
    Set<String> retAttrs = new HashSet<String>();

    retAttrs.add("usr_key");
    retAttrs.add("Status");

    // getUserDetails has already rejected missing and deleted users, so the check below only has
    // to reject a user that is present but not Active.
    User user = getUserDetails(configuredLoginId, retAttrs);

    // Only the exact value "Active" passes; any other status, for example "Disabled", raises
    // UserAccountDisabledException with code IAM-3040016.
    if (!user.getStatus().equals("Active")) {
      String errMsg = LRB.DEFAULT.getString("IAM-3040016");
      UserAccountDisabledException uade = new UserAccountDisabledException(errMsg);
      uade.setErrorCode("IAM-3040016");
      throw uade;
    }

    // Returns the entity key, not the login that was passed in.
    return user.getEntityId();
  }
  
  /**
   * Sets error data and error code only when they are non-null, so callers pass null for messages
   * without arguments; every invalid-account exception in this class is built here.
   */
  private static UserAccountInvalidException constructUserAccountInvalidException(String message, String errorCode, Serializable[] errorData) {
    UserAccountInvalidException exception = new UserAccountInvalidException(message);
    if (errorData != null) {
      exception.setErrorData(errorData);
    }
    if (errorCode != null) {
      exception.setErrorCode(errorCode);
    }
    return exception;
  }
  
  /**
   * This method unlocks the user account
   * @param entityId
   * @param lockStatus
   */
  boolean unlockUserAccount(String entityId, String lockStatus) {
    // Runs an UNLOCK orchestration that writes the caller-supplied account status; any status
    // other than FAILED is success, and any exception yields false.
    boolean retVal = false;

    try {
      OrchestrationEngine orchestrationEngine =
          Platform.getService(OrchestrationEngine.class);
      OrchestrationTarget target = new EntityOrchestration("User", entityId);
      Orchestration orchChange =
          new Orchestration(UserManagerConstants.Operations.UNLOCK.toString(), true, target);
      orchChange.addParameter(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId(),
          lockStatus);
      orchChange.setTargetUserIds(new String[] {entityId});

      OrchestrationResult result = orchestrationEngine.orchestrate(orchChange);

      if (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) {
        retVal = false;
      } else {
        retVal = true;
      }
    } catch (Exception even) {
      retVal = false;
    }

    return retVal;
  }

  /**
   * Pushes a context marking the change as self-service initiated with notification off, encrypts
   * the password, and runs CHANGE_PASSWORD with the encrypted password and the challenge answers.
   * Returns false only when encryption fails, returns true on success, and otherwise throws
   * AuthSelfServiceException; the context is popped on every exit path.
   */
  boolean initateChangePassword(String entityId, char[] password, Map<String, Object> quesAns)
      throws AuthSelfServiceException {
    try {
      String encryptpassword =null;

      // The push must come before setValue so both flags live in a nested context that the finally
      // block removes, keeping them out of the caller's context even on the early return false.
      ContextManager.pushContext();
      ContextManager.setValue("passwordchangeinitiator", new ContextAwareString("USelf"));
      ContextManager.setValue("SEND_PASSWORD_NOTIFICATION_FLAG", new ContextAwareString("FALSE"));

      OrchestrationEngine orchestrationEngine =
         Platform.getService(OrchestrationEngine.class);
      OrchestrationTarget target = new EntityOrchestration("User", entityId);
      Orchestration orchChange =
         new Orchestration(UserManagerConstants.Operations.CHANGE_PASSWORD.toString(), true, target);
      // A null password leaves encryptpassword null, and the PASSWORD parameter is still added
      // with that null value.
      if ( password != null ) {
         try {
            encryptpassword = CryptoUtil.getEncryptedPassword(password,null);
         } catch (CryptoException ce) {
            Log.LOGGER.logp(Level.WARNING, this.getClass().getName(),"initateChangePassword", LRB.DEFAULT.getString("IAM-3040023"));
            return false;
         }
      }
      orchChange.addParameter((String) UserManagerConstants.AttributeName.PASSWORD.getId(),
         encryptpassword);
      // The answer map is cast to Serializable; a map type that is not serializable causes a
      // ClassCastException, which the generic catch below wraps as IAM-3040027.
      orchChange.addParameter("Challenge Questions Answers", (Serializable)quesAns);
      orchChange.setTargetUserIds(new String[] {entityId});

      OrchestrationResult result = orchestrationEngine.orchestrate(orchChange);

      // Unlike the lock and unlock helpers, a COMPENSATED status is also treated as failure here.
      if ((result.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED) || (result.getProcessStatus() == OrchestrationEngine.ProcessStatus.COMPENSATED)) {
         // The failure reason is looked up by process id and logged, and its cause, not the reason
         // itself, supplies the message and cause of the thrown exception.
         Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
         Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(),e.getClass().getName(), e.getMessage(), e);
         Throwable originalException = e.getCause();
         oracle.iam.selfservice.exception.AuthSelfServiceException cpException =
            new oracle.iam.selfservice.exception.AuthSelfServiceException(originalException.getMessage(), originalException);
         throw cpException;
      } else {
         return true;
      }

    } catch (oracle.iam.selfservice.exception.AuthSelfServiceException cpue) {
      // Rethrown unchanged so the generic catch below does not wrap it a second time.
      throw cpue;
    } catch (Exception e) {
      // Any other exception is wrapped with code IAM-3040027, with its message as error data and
      // its cause (not the exception itself) as the cause.
      oracle.iam.selfservice.exception.AuthSelfServiceException ase =
            new AuthSelfServiceException( e.getMessage(), "IAM-3040027",
           new String[] { e.getMessage() }, e.getCause());
      throw ase;
    } finally {
      ContextManager.popContext();
    }
  }

  /**
   * Reads the stored challenge questions and answers through the User entity's
   * RetrieveChallengeResponse capability. Failure to obtain the capability, or a FAILURE status
   * from the data provider, raises AuthSelfServiceException with code IAM-3040006; in the second
   * case the provider's own error text and cause are used.
   */
  Map<String, Object> getChallengesForUser(String entityId)
      throws AuthSelfServiceException {
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    RetrieveChallengeResponse challResp = null;
    try {
      challResp =
          (RetrieveChallengeResponse) entityMgr.getEntityCapability("User",
                                                                    RetrieveChallengeResponse.class);
    } catch (Exception e) {
      String errMsg = LRB.DEFAULT.getString("IAM-3040006");
      AuthSelfServiceException ase = new AuthSelfServiceException(errMsg, e);
      ase.setErrorCode("IAM-3040006");
      throw ase;
    }
    DataProviderRetrieveChallengeResponseResult challQuesAns =
        challResp.getChallengeValuesForUser(entityId);

    // Handle errors of OIM Data provider
    if (challQuesAns != null
        && challQuesAns.getStatus() == DataProviderResult.Status.FAILURE) {
      AuthSelfServiceException ase =
          new AuthSelfServiceException(challQuesAns.getError(), challQuesAns.getCause());
      ase.setErrorCode("IAM-3040006");
      throw ase;
    }

    return challQuesAns.getChallengeQuesAnsMap();
  }

  
  
/**
 * This method validates input challenge parameters.
 * 
 * - The number of questions answered is atleast the minimum specified by the policy.
 * - The answer provided is atleast the minimum number of characters specified by the policy.
 * - The duplicate responses are allowed based on the Password Policy
 * - The questions answered are provisioned based on the Admin defined questions.
 * 
 * @param entityId
 * @param quesAnsMap
 * @param orchestration
 * @throws NumberOfChallengesMismatchException
 * @throws InvalidQuestionException
 * @throws ResponseTooShortException
 * @throws DuplicateResponseException
 * @throws InvalidLookupException
 * @throws AuthSelfServiceException 
 */
  public static void validateChallengeParams(String entityId, Map<String, Object> quesAnsMap, Orchestration orchestration)
      throws NumberOfChallengesMismatchException, InvalidQuestionException, ResponseTooShortException,
             DuplicateResponseException, InvalidLookupException, AuthSelfServiceException {

    // These defaults only matter on the empty-map path, where the policy values are never read, so
    // the exception there reports a required count of 0.
    int mnNumQuesReqd = 0;
    int minLengthForResponse = 0;
    boolean dupRespAllowed = false;
    boolean useDefinedQues = false;
    boolean isChallengeQuestionsDisabled = false;
    PasswordPolicyInfo policy = null;
    PasswordMgmtService passwordMgmtService =
      Platform.getService(PasswordMgmtService.class);

    // An organization key in the orchestration parameters selects that organization's policy;
    // otherwise the policy applicable to the user is used.
    Object orgKey = orchestration.getParameters().get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
    if (orgKey != null) {
      policy = passwordMgmtService.getApplicablePasswordPolicyForOrg(orgKey.toString());
    } else {
      policy = passwordMgmtService.getApplicablePasswordPolicy(entityId, false);
    }
    // A null challenge-enabled flag counts as disabled: null gives true, Boolean.FALSE gives true,
    // and Boolean.TRUE gives false.
    isChallengeQuestionsDisabled = (policy.isChEnabled() == null)?true:!policy.isChEnabled();
    if(isChallengeQuestionsDisabled == true){
      // With challenges disabled, a non-empty answer map raises IAM-0130035 with empty error data,
      // while a null or empty map ends the checks successfully.
      if( quesAnsMap!=null && quesAnsMap.size()!= 0 ) {
        String msg = IpfLRB.DEFAULT.getString("IAM-0130035");
        ChallengePolicyDisableException ee = new ChallengePolicyDisableException(msg);
         ee.setErrorData(new Serializable[]{});
        ee.setErrorCode("IAM-0130035");
        throw ee;
      }
      else{
        return;
      }
    }
    if(quesAnsMap!=null && quesAnsMap.size()!= 0 ){

        // decrypt the values provided by the user
        Map<String, Object> quesAnsMapNew = new HashMap<String, Object>();

        // Keys and values are both decrypted with the DBSecretKey in UTF-8. A decryption failure
        // raises IAM-3040002 carrying the still-encrypted key, and two questions that decrypt to
        // the same text collapse into one entry, which lowers the answer count.
        for (String key : quesAnsMap.keySet()) {
          try {
            quesAnsMapNew.put(CryptoUtil.decrypt(key, "DBSecretKey", "UTF-8"), CryptoUtil.decrypt((String) quesAnsMap.get(key),
                             "DBSecretKey", "UTF-8"));
          } catch (CryptoException e) {
            InvalidQuestionException ee = new InvalidQuestionException(key, e);
            ee.setErrorCode("IAM-3040002");
            throw ee;
          }
        }

      // identify the number of questions to be answered.
      mnNumQuesReqd = policy.getChMinQuestions();

      // A null minimum length leaves 0, so then only null or empty answers fail the length check.
      Integer minLengthForResponseInt = policy.getChResponseMinLength();
      if (minLengthForResponseInt != null) {
        minLengthForResponse = minLengthForResponseInt;
      }
      dupRespAllowed = policy.isChAllowDuplicateResponses();
      // Questions are checked against the provisioned set only when the policy's challenge source
      // equals the admin constant.
      useDefinedQues = Constants.CH_SOURCE_ADMIN.equals(policy.getChSource());

      List answers = new ArrayList(quesAnsMapNew.values());

      int answersSize = answers.size();
      // For example, a policy minimum of 3 with two decrypted answers raises IAM-3040001 with 3 as
      // the error data, after logging IAM-3040000.
      if (answers.size() < mnNumQuesReqd) {
        Log.LOGGER.logp(Level.SEVERE,"SelfServiceUtils", "validateUserProvidedChallengeQuesAns", "IAM-3040000",
                    new Object[] { Integer.valueOf(mnNumQuesReqd) });
        NumberOfChallengesMismatchException ee =
            new NumberOfChallengesMismatchException(LRB.DEFAULT.getString("IAM-3040001",
                                                                          new Object[] { Integer.valueOf(mnNumQuesReqd) }));
        ee.setErrorData(new Serializable[]{mnNumQuesReqd});
        ee.setErrorCode("IAM-3040001");
        throw ee;
      }

      // Verify the min length of each of the answers provided
      for (int i = 0; i < answersSize; ++i) {
        String ans = answers.get(i) == null ? null : answers.get(i).toString();
        if ((ans == null) || (ans.isEmpty()) || ((ans.length() < minLengthForResponse))) {
          ResponseTooShortException ee =
              new ResponseTooShortException(LRB.DEFAULT.getString("IAM-3040025",
                                                                  new Object[] { Integer.valueOf(minLengthForResponse) }));
          ee.setErrorData(new Serializable[]{minLengthForResponse});
          ee.setErrorCode("IAM-3040025");

          throw ee;
        }
      }

      // check for duplicate responses.
      if (!dupRespAllowed) {
        // Every pair of answers is compared once, trimmed and case-insensitive, so " Blue" and
        // "blue " count as duplicates and raise IAM-3040024.
        for (int i = 0; i < (answersSize - 1); ++i) {
          String ans = answers.get(i).toString();
          for (int k = i + 1; k < answersSize; ++k) {
            String nextAns = answers.get(k).toString();
            if (ans.trim().equalsIgnoreCase(nextAns.trim())) {
              DuplicateResponseException ee =
                  new DuplicateResponseException(LRB.DEFAULT.getString("IAM-3040024"));
              ee.setErrorCode("IAM-3040024");
              throw ee;
            }
          }
        }
      }
      if (useDefinedQues) {
        // Ensure that the questions answered by the user are in the
        // provisioned set of questions.
        String[] sysDefQues =
          policy == null ? new String[0] : policy.getChDefaultQuestions() == null ? new String[0] : policy.getChDefaultQuestions().split(":");
          // Both the keys and the values of the locale-resolved default questions go into the
          // allowed list, so a user question passes if it equals either one.
          Map<String, String> sysDefQuesMap =
            passwordMgmtService.getApplicableDefaultChallengeQuestions(entityId, false, ContextManager.getResolvedLocale());
          ArrayList<String> sysProvidedQues = new ArrayList<String>();
          if (sysDefQuesMap != null) {
            for (Map.Entry<String, String> entry : sysDefQuesMap.entrySet()) {
              sysProvidedQues.add(entry.getKey());
              sysProvidedQues.add(entry.getValue());
            }
          }
          String[] userProvidedQues = quesAnsMapNew.keySet().toArray(new String[quesAnsMapNew.keySet().size()]);

          // Every decrypted user question must appear in that list; when the default-question map
          // is null the list is empty, so any submitted question fails with IAM-3040026.
          if ((sysProvidedQues != null) &&
              (!sysProvidedQues.containsAll(Arrays.asList(userProvidedQues)))) {
            InvalidQuestionException ee =
                new InvalidQuestionException(LRB.DEFAULT.getString("IAM-3040026"));
            ee.setErrorCode("IAM-3040026");
            throw ee;
          }
        }
        quesAnsMapNew=null;
        return;
    }
    else {
      // Reached for a null or empty map while challenges are enabled; because mnNumQuesReqd is
      // still 0 here, the message and error data report 0 rather than the policy minimum.
      Log.LOGGER.logp(Level.SEVERE,"SelfServiceUtils", "validateUserProvidedChallengeQuesAns", "IAM-3040000", new Object[] { Integer.valueOf(mnNumQuesReqd) });
      NumberOfChallengesMismatchException ee = new NumberOfChallengesMismatchException(LRB.DEFAULT.getString("IAM-3040001",  new Object[] { Integer.valueOf(mnNumQuesReqd) }));
      ee.setErrorData(new Serializable[] { mnNumQuesReqd });
      ee.setErrorCode("IAM-3040001");
      throw ee;
    }
  }
}
