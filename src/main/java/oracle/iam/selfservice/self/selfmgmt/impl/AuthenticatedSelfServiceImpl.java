/*
 * Implements self-service operations for the user identified by the session context: password
 * change, challenge question setup and retrieval, profile viewing and modification, proxy
 * management and listing direct reports. Almost every method reads the logged-in user key from
 * ContextManager user preferences rather than taking it as a parameter. Each then runs an
 * orchestration, submits a request through OIMService, or delegates to the internal user manager.
 * Authorization goes through the private hasAccess helper, which either returns true or throws
 * AccessDeniedException, so every guarded branch either runs or aborts the call. Profile
 * modification first calls getProfileDetails to diff requested values against stored ones, then
 * builds the request.
 */
package oracle.iam.selfservice.self.selfmgmt.impl;

import Thor.API.Operations.tcUserOperationsIntf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RecursiveProxyException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.vo.OimUserInfo;
import oracle.iam.passwordmgmt.vo.OimUserStatus;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.IpfLRB;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.ChangePasswordException;
import oracle.iam.selfservice.exception.ResetPasswordException;
import oracle.iam.selfservice.exception.SetChallengeValueException;
import oracle.iam.selfservice.exception.UserAccountDisabledException;
import oracle.iam.selfservice.exception.UserAccountInvalidException;
import oracle.iam.selfservice.exception.UserLookupException;
import oracle.iam.selfservice.exception.ValidationFailedException;
import oracle.iam.selfservice.self.resources.LRB;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.vo.OperationResult;
import oracle.idm.common.ipf.api.vo.UserInfoInterface;
import oracle.idm.common.ipf.api.vo.UserStatusInterface;

public class AuthenticatedSelfServiceImpl implements AuthenticatedSelfService, Serializable {

  /**
   * Computed from the length of the fully qualified class name, so renaming the class or moving it
   * to another package changes the serial version and makes earlier serialized instances
   * incompatible.
   */
  private static final long serialVersionUID = AuthenticatedSelfServiceImpl.class.getName().length();

  /**
   * Service handles set only by the constructor; being transient they are not restored on
   * deserialization, since Java does not rerun this constructor for a Serializable class.
   */
  private transient UserManagerInternal m_userMgr = null;
  private transient tcUserOperationsIntf moAuthnService = null;
  private transient UnauthenticatedSelfService m_unAuthnService = null;
  private transient SystemConfigurationService sysConf = null;
  private transient EntityManager entityMgr =null;
  /**
   * Attribute names read from Proxy objects by both removeProxy variants: PXD_KEY holds the proxy
   * record ID that is matched, and PXD_PROXY_KEY holds the key of the user acting as proxy, which
   * then becomes the beneficiary of the VIEW_SEARCH check.
   */
  private final static String PXD_KEY = "pxd_key";
	private final static String PXD_PROXY_KEY = "pxd_proxy_key";

  /**
   * Resolves every collaborator from the Platform service registry up front;
   * getChallengeValuesForSelf uses the entityMgr field, while getProfileDetails looks up its own
   * EntityManager.
   */
  public AuthenticatedSelfServiceImpl() {
    m_userMgr = Platform.getService(UserManagerInternal.class);
    moAuthnService = Platform.getService(tcUserOperationsIntf.class);
    m_unAuthnService = Platform.getService(UnauthenticatedSelfService.class);
    sysConf = Platform.getService(SystemConfigurationService.class);
    entityMgr = Platform.getService(EntityManager.class);
  }

  /**
   * Changes the logged-in user's password by running a CHANGE_PASSWORD orchestration on the User
   * entity. All three arrays must be non-null and non-empty, checked in the order old, new,
   * confirm; the first one missing raises ValidationFailedException IAM-3042202 naming that field.
   * This method does not compare new and confirm itself; both are passed to the orchestration. It
   * returns normally unless the orchestration throws a validation error or ends with FAILED
   * status.
   */
  @Override
  public void changePassword(char[] oldPwd, char[] newPwd, char[] confirmPwd) throws ValidationFailedException, ChangePasswordException {
    String oldPassword = null, newPassword = null, confirmPassword = null;

        // The SELF_OPERATION context flag is set before validation, so it is already in the
        // context even when a validation exception is thrown below.
        ContextManager.setValue("SELF_OPERATION", new ContextAwareString(Boolean.TRUE.toString()), true);

    if (oldPwd == null || oldPwd.length == 0) {
      String message = LRB.DEFAULT.getString("IAM-3042202", new Object[] { "Old Password" });
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "changePassword", message);
      ValidationFailedException exception = new ValidationFailedException(message, "IAM-3042202", new String[] { "Old Password" });

      throw exception;
    }

    if (newPwd == null || newPwd.length == 0) {

      String message = LRB.DEFAULT.getString("IAM-3042202", new Object[] { "New Password" });
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "changePassword", message);
      ValidationFailedException exception = new ValidationFailedException(message, "IAM-3042202", new String[] { "New Password" });

      throw exception;
    }

    if (confirmPwd == null || confirmPwd.length == 0) {
      String message = LRB.DEFAULT.getString("IAM-3042202", new Object[] { "Confirm Password" });
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "changePassword", message);
      throw new ValidationFailedException(message, "IAM-3042202", new String[] { "Confirm Password" });
    }

    // The target of the change is always the session's user key; the arrays never carry a user
    // identity.
    String loggedInUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

    // The old password is encrypted with a null second argument while the new and confirmation
    // values are encrypted with the user key. If CryptoUtil throws, the exception is only logged
    // and execution continues, with any of the three strings not yet assigned still null.
    try {
      // Encrypt the passwords before they are passed on
      oldPassword = CryptoUtil.getEncryptedPassword(oldPwd, null);
      newPassword = CryptoUtil.getEncryptedPassword(newPwd, loggedInUserKey);
      confirmPassword = CryptoUtil.getEncryptedPassword(confirmPwd, loggedInUserKey);
    }
    catch (CryptoException e) {

      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "change password operation", "IAM-3040003", e);
    }

    // Both values are placed in the context before orchestrate is called, so they are present
    // while the orchestration runs: the initiator is recorded as Self and the password
    // notification flag as FALSE.
    ContextManager.setValue("passwordchangeinitiator", new ContextAwareString("Self"), true);
    // Set the SEND_PASSWORD_NOTIFICATION_FLAG to FALSE
    ContextManager.setValue("SEND_PASSWORD_NOTIFICATION_FLAG", new ContextAwareString("FALSE"), true);

    // Change the password through a CHANGE_PASSWORD orchestration
    OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
    OrchestrationTarget target = new EntityOrchestration("User", loggedInUserKey);

    // The orchestration receives the encrypted strings, wrapped as ContextAwareString, under the
    // names oldPassword, the PASSWORD attribute id and confirmPassword.
    Orchestration orchChange = new Orchestration(UserManagerConstants.Operations.CHANGE_PASSWORD.toString(), true, target);
    orchChange.setTargetUserIds(new String[] { loggedInUserKey });
    orchChange.addParameter("oldPassword", new ContextAwareString(oldPassword));
    orchChange.addParameter(UserManagerConstants.AttributeName.PASSWORD.getId(), new ContextAwareString(newPassword));
    orchChange.addParameter("confirmPassword", new ContextAwareString(confirmPassword));

    OrchestrationResult result = null;
    try {
      result = orchestrationEngine.orchestrate(orchChange);
    }
    catch (oracle.iam.platform.kernel.ValidationFailedException e) {
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "change password operation", "IAM-3040006", e);

      ValidationFailedException ex;
      // A kernel ValidationFailedException is translated to the self-service type; when its cause
      // already is that type it is rethrown as is, keeping its own code and data, otherwise a new
      // one copies the message, error code and error data.
      if (e.getCause() instanceof ValidationFailedException) {
        ex = (ValidationFailedException) e.getCause();
      }
      else {
        ex = new ValidationFailedException(e.getMessage(), e.getErrorCode(), Utils.copyToStringArray(e.getErrorData()), e);
      }

      throw ex;
    }

    // A FAILED result is reported through the returned status, so the failure reason is fetched by
    // process ID. A ChangePasswordException found as its cause is rethrown unchanged; any other
    // cause is logged and wrapped in ChangePasswordException IAM-3040003 carrying the cause's
    // message. For any other status the method returns without error.
    if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
      Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
      Throwable originalException = e.getCause();
      if (originalException instanceof ChangePasswordException) {
        throw (ChangePasswordException) originalException;
      }
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getClass().getName(), e.getMessage(), e);

      String message = LRB.DEFAULT.getString("IAM-3040003", new String[] { originalException.getMessage() });
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "changePassword", message, originalException);

      ChangePasswordException cpException = new ChangePasswordException(message, "IAM-3040003", new String[] { originalException.getMessage() }, originalException);
      throw cpException;
    }

  }

  /**
   * Returns the system-defined default questions from the logged-in user's applicable password
   * policy, and throws AuthSelfServiceException IAM-0130035 when challenge questions are disabled
   * in that policy.
   */
  @Override
  public String[] getSystemChallengeQuestions() throws AuthSelfServiceException {
    PasswordMgmtService service = Platform.getService(PasswordMgmtService.class);
    String loggedInUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

    PasswordPolicyInfo info = service.getApplicablePasswordPolicy(loggedInUserKey, Boolean.valueOf(false));

    if (!info.isChEnabled()) {
      String message = IpfLRB.DEFAULT.getString("IAM-0130035");
      throw new AuthSelfServiceException(message, "IAM-0130035", null, null);
    }

    String questions = info.getChDefaultQuestions();

    // The policy stores questions as one colon-separated string. Blank pieces are dropped,
    // non-blank pieces are kept untrimmed, and a HashSet removes duplicates without keeping order.
    // Example: "A: B::A" splits into "A", " B", "" and "A" and yields the two entries "A" and "
    // B". A string made only of colons gives an empty array, while a null or empty string gives
    // null.
    if (questions != null && !questions.isEmpty()) {
      Set<String> defaultQuestionsSet = new HashSet<String>();
      for (String s : questions.split(":")) {
        if (!s.trim().isEmpty()) {
          defaultQuestionsSet.add(s);
        }
      }

      return defaultQuestionsSet.toArray(new String[0]);
    }
    return null;

  }

  /**
   * Stores the logged-in user's challenge answers through a SELFSETCHALLENGE orchestration. Each
   * question and each answer is encrypted with the DBSecretKey key before being handed over, and
   * every answer value must be a String because it is cast before encryption. A null or empty map
   * still runs the orchestration, with an empty map as the parameter.
   */
  @Override
  public void setChallengeValues(Map<String, Object> quesAnsMap) throws ValidationFailedException, SetChallengeValueException {

    OrchestrationEngine orchestrationEngine = Platform.getService(OrchestrationEngine.class);
    String loggedInUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

    // Set the challenge values through a SELFSETCHALLENGE orchestration

    final String SELFSETCHALLENGE_OP = "SELFSETCHALLENGE";
    OrchestrationTarget target = new EntityOrchestration("User", loggedInUserKey);

    Orchestration orchChange = new Orchestration(SELFSETCHALLENGE_OP, true, target);
    orchChange.setTargetUserIds(new String[] { loggedInUserKey });

    Map<String, Object> quesAnsMapNew = new HashMap<String, Object>();

    if (quesAnsMap != null && !quesAnsMap.isEmpty()) {
      for (String question : quesAnsMap.keySet()) {
        try {
          // A CryptoException on any pair ends the whole call with SetChallengeValueException
          // IAM-3040003 before orchestrate is called, so no part of the map is submitted.
          quesAnsMapNew.put(CryptoUtil.encrypt(question, "DBSecretKey", "UTF-8"), CryptoUtil.encrypt((String) quesAnsMap.get(question), "DBSecretKey", "UTF-8"));
        }
        catch (CryptoException e) {
          Log.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getClass().getName(), e.getMessage(), e);

          String message = LRB.DEFAULT.getString("IAM-3040003", new String[] { e.getMessage() });

          Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "set challenge values", message, e);

          SetChallengeValueException cpException = new SetChallengeValueException(message, "IAM-3040003", new String[] { e.getMessage() }, e);
          throw cpException;
        }
      }
      // Only clears the local parameter reference; the caller's map itself is left untouched.
      quesAnsMap = null;
    }

    orchChange.addParameter("Challenge Questions Answers", new ContextAwareHashMap((HashMap)quesAnsMapNew));

    OrchestrationResult result = null;
    try {
      Log.LOGGER.logp(Level.FINER, getClass().getName(), "set challenge values", "Submitted {0} request to Orchestration Engine for User ID \"{1}\"", new Object[] { "set challenge questions" });

      result = orchestrationEngine.orchestrate(orchChange);
    }
    catch (oracle.iam.platform.kernel.ValidationFailedException e) {
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "create", "IAM-3040002", e);

      // Unlike changePassword, validation failures here are wrapped with only the message, so the
      // kernel exception's error code and data survive only as the cause.
      ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e);

      throw exception;
    }

    // Same failure handling as changePassword: a SetChallengeValueException cause is rethrown
    // unchanged and any other cause becomes SetChallengeValueException IAM-3040003.
    if (OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
      Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
      Throwable originalException = e.getCause();
      if (originalException instanceof SetChallengeValueException) {
        throw (SetChallengeValueException) originalException;
      }

      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getClass().getName(), e.getMessage(), e);

      String message = LRB.DEFAULT.getString("IAM-3040003", new String[] { originalException.getMessage() });
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "set challenge values", message, originalException);

      SetChallengeValueException cpException = new SetChallengeValueException(message, "IAM-3040003", new String[] { originalException.getMessage() }, originalException);
      throw cpException;
    }
  }

  /**
   * Always throws a RuntimeException; callers must use the three-argument changePassword.
   */
  @Deprecated
  @Override
  public void changePassword(char[] password) throws ValidationFailedException, ResetPasswordException {
    throw new RuntimeException("This API is no more supported. " + "Please use changePassword(char[], char[], char[]) instead.");
  }

  /**
   * Delegates to the unauthenticated service using the userName argument as given, not the
   * session's user key.
   */
  @Override
  public String[] getUserDefinedChallengeQuestions(String userName) throws UserAccountDisabledException, UserAccountInvalidException, AuthSelfServiceException {
    return m_unAuthnService.getChallengeQuestions(userName);
  }

  /**
   * Submits a MODIFY request for the logged-in user through OIMService with Intent.ANY. Returns a
   * map with two entries: orchAttr, a copy of the set of attributes found to differ from stored
   * values, and requestId, which stays null when nothing differs because no request is then
   * submitted. Exceptions from the request layer are mapped to the declared self-service
   * exceptions.
   */
  @Override
  public HashMap<String, Object> modifyProfileDetails(HashMap<String, Object> reqAttrMap) throws ValidationFailedException, AccessDeniedException, AuthSelfServiceException {
        ContextManager.setValue("SELF_OPERATION", new ContextAwareString(Boolean.TRUE.toString()), true);

    String reqId = null;
    HashMap<String, Object> returnModifyMap = new HashMap<String, Object>();
    try {

      RequestData requestData = new RequestData();
      Set<String> changedAttributes  = getChangedAttributes(reqAttrMap, requestData);

      // An empty changed set skips doOperation entirely, so a submission whose values all match
      // the stored profile creates no request.
      if(changedAttributes.size() > 0) {
       OIMService oimService = oracle.iam.platform.Platform.getService(OIMService.class);
      OperationResult result = (OperationResult) oimService.doOperation(requestData, OIMService.Intent.ANY);
      reqId = result.getRequestID();

      }
       Set<String> attrsToBeModified = new HashSet<String>(changedAttributes);
       returnModifyMap.put("orchAttr", attrsToBeModified);
       returnModifyMap.put("requestId", reqId);
      
       return returnModifyMap;
    } catch (InvalidRequestException e) {
        throw new AuthSelfServiceException(e.getMessage(), e);
    } catch (InvalidRequestDataException e) {
        throw new ValidationFailedException(e.getMessage(), e);
    } catch (RequestServiceException e) {
        // A RequestServiceException whose cause is a kernel validation failure surfaces as
        // ValidationFailedException built from that cause; every other request-layer failure
        // becomes AuthSelfServiceException.
        if (e.getCause() instanceof oracle.iam.platform.kernel.ValidationFailedException) {
            throw new ValidationFailedException(e.getCause().getMessage(), e.getCause());
        }
        throw new AuthSelfServiceException(e.getMessage(), e);
    } catch (BulkBeneficiariesAddException e) {
        throw new AuthSelfServiceException(e.getMessage(), e);
    } catch (BulkEntitiesAddException e) {
        throw new AuthSelfServiceException(e.getMessage(), e);
    } catch (OIMServiceException e) {
        throw new AuthSelfServiceException(e.getMessage(), e);
    }

  }

  /**
   * Same diff-and-submit flow as modifyProfileDetails but with Intent.DIRECT, returning the
   * resulting entityId in place of a request ID; entityId is null when nothing differs. This
   * variant does not set the SELF_OPERATION context flag.
   */
  @Override
  public HashMap<String, Object> modifyProfileDetailsDirect(HashMap<String, Object> reqAttrMap) throws ValidationFailedException, AccessDeniedException, AuthSelfServiceException {
    HashMap<String, Object> returnModifyMap = new HashMap<String, Object>();
    try {

      RequestData requestData = new RequestData();
      Set<String> changedAttributes = getChangedAttributes(reqAttrMap, requestData);
      // Call the OIM service method
      String entityId = null;
      if(changedAttributes.size() > 0) {
      OIMService oimService = oracle.iam.platform.Platform.getService(OIMService.class);
      OperationResult result = (OperationResult) oimService.doOperation(requestData, OIMService.Intent.DIRECT);
      entityId = result.getEntityId();
      }
      Set<String> attrsToBeModified = new HashSet<String>(changedAttributes);
      returnModifyMap.put("orchAttr", attrsToBeModified);
      returnModifyMap.put("entityId", entityId);
      return returnModifyMap;
    } catch (InvalidRequestException e) {
        throw new AuthSelfServiceException(e.getMessage(), e);
    } catch (InvalidRequestDataException e) {
        throw new ValidationFailedException(e.getMessage(), e);
    } catch (RequestServiceException e) {
        if (e.getCause() instanceof oracle.iam.platform.kernel.ValidationFailedException) {
            throw new ValidationFailedException(e.getCause().getMessage(), e.getCause());
        }
        throw new AuthSelfServiceException(e.getMessage(), e);
    } catch (BulkBeneficiariesAddException e) {
        throw new AuthSelfServiceException(e.getMessage(), e);
    } catch (BulkEntitiesAddException e) {
        throw new AuthSelfServiceException(e.getMessage(), e);
    } catch (OIMServiceException e) {
        throw new AuthSelfServiceException(e.getMessage(), e);
    }
    }

  /**
   * Builds the MODIFY request for the logged-in user into requestData and returns the names of
   * request attributes whose values differ from the stored profile. A null or empty reqAttrMap
   * throws AuthSelfServiceException IAM-3040030. The request entity carries every attribute in
   * reqAttrMap, changed or not; only the returned set reflects the diff.
   */
  private Set<String> getChangedAttributes(HashMap<String, Object> reqAttrMap,  RequestData requestData) throws ValidationFailedException, AccessDeniedException, AuthSelfServiceException{
        String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        String baseValue = "base";
        RequestService reqService = oracle.iam.platform.Platform.getService(RequestService.class);
        Map<String,String>  attrRefNameMap = new HashMap<String,String>();
        RequestDataSet reqdataset = null;
        List<AttributeReference> attrRefList = null;
        Map<String, RequestEntityAttribute.TYPE> attrType= new HashMap<String, RequestEntityAttribute.TYPE>();
        Map<String, Boolean> mvaMap= new HashMap<String, Boolean>();
        try {
            // The User MODIFY request data set supplies three lookups keyed by attribute name: the
            // attribute reference used to read the stored value, the request attribute type, and
            // whether the attribute is multi-valued.
            RequestModel model = reqService.getRequestModel(OIMType.User.getValue(), "MODIFY");
            reqdataset = reqService.getRequestDataSet(model.getName(),null);
            attrRefList = reqdataset.getAttributeReference();
            for(AttributeReference attrref : attrRefList){
                    attrRefNameMap.put(attrref.getName(), attrref.getAttrRef());
                    String attrRefDataType = attrref.getType();
                    // The data set type name is turned into an enum constant name by uppercasing
                    // its first character, so "string" becomes "String" before valueOf; a name
                    // that matches no TYPE constant makes valueOf throw IllegalArgumentException.
                    String attrRefDataTypeFirstChar=attrRefDataType.substring(0,1);
                    if(!attrRefDataTypeFirstChar.equals(attrRefDataTypeFirstChar.toUpperCase())){
                        attrRefDataType = attrRefDataTypeFirstChar.toUpperCase()+attrRefDataType.substring(1);
                    }
                    RequestEntityAttribute.TYPE requestEntityAttributeType = RequestEntityAttribute.TYPE.valueOf(attrRefDataType);
                    attrType.put(attrref.getName(),requestEntityAttributeType );
                    mvaMap.put(attrref.getName(), attrref.isMultiValued());
            }

        }
        catch(RequestServiceException e) {
            throw new AuthSelfServiceException(e);
        }

        /*
         * Get all the attributes in the input HashMap
         */
        Set<String> requestAttrsSet = null;
        if (reqAttrMap != null && !reqAttrMap.isEmpty()) {
            requestAttrsSet = getAttributeSetFromMap(reqAttrMap);
            Set<String> changedAttributes = new HashSet<String>();
                 Identity newEntity =null;
                 try {
                    // Current values are read through getProfileDetails, which requires
                    // SELF_VIEW_SEARCH on the user and rejects attribute names it does not know.
                    // Request names are first translated to attribute references, with names
                    // outside the data set passed through unchanged. A lookup failure becomes
                    // AuthSelfServiceException.
                    newEntity = getProfileDetails(getAttributeReferenceSetFromMap(reqAttrMap, attrRefNameMap));

                } catch (UserLookupException e) {
                    if (Log.LOGGER.isLoggable(Level.FINE)) {
                        Log.LOGGER.logp(Level.FINE, "oracle.iam.selfservice.self.selfmgmt.impl.AuthenticatedSelfServiceImpl", "modify", "Error occured in user lookup operation : ", e);
                    }
                    Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "modify", "IAMFAS-00015", e.getMessage());
                    throw new AuthSelfServiceException(e.getMessage(), e);
                }
            for (String checkattr : requestAttrsSet) {
                // An attribute that the data set does not define has no reference to read, so it
                // is always counted as changed without comparison.
                if (!attrRefNameMap.containsKey(checkattr)) {
                    changedAttributes.add(checkattr);
                    continue;
                } else {

                    String attrRefName = attrRefNameMap.get(checkattr);
                    Object attrValue = newEntity.getAttribute(attrRefName);
                    Object mapVal =  reqAttrMap.get(checkattr);

                        // For the user type attribute the stored value is reduced to a Boolean,
                        // true only for End-User Administrator ignoring case; since it is compared
                        // with equals, only a Boolean request value can match it, and a String
                        // "true" counts as changed.
                        if (checkattr.equals(UserManagerConstants.AttributeName.USERTYPE.getId())) {
                            if(attrValue!=null && "End-User Administrator".equalsIgnoreCase(attrValue.toString()))
                                attrValue = true;
                            else
                                attrValue = false;
                        }
                                // Multilingual attributes come back as a HashMap and are compared
                                // only by their base entry.
                                if (attrValue instanceof HashMap) {
                                    HashMap<String, String> mlsAttrValue = (HashMap<String, String>)attrValue;
                            attrValue = mlsAttrValue.get(baseValue);
                        }

                        // Change rules, all using equals: both present and unequal is changed;
                        // stored null and new value non-empty is changed; stored present and new
                        // value null or empty string is changed. Example: stored "Smith" with new
                        // "" is changed, stored null with new "" is not, and stored "" with new ""
                        // is also counted as changed because the last check looks only at the new
                        // value. Equals is type-sensitive, so an Integer never equals a stored
                        // Long.
                        if (attrValue != null && mapVal!=null){
                            if (!attrValue.equals(mapVal)){
                                changedAttributes.add(checkattr);
                            continue;
                        }
                    }else

                        if (attrValue == null && mapVal!=null){
                          if (!mapVal.equals("")) {
                          changedAttributes.add(checkattr);
                          continue;
                        }
                    }
                    if (attrValue != null && (mapVal==null || mapVal.equals("")))
                        changedAttributes.add(checkattr);
                }
            }

            RequestEntity ent = new RequestEntity();
            ent.setOperation("MODIFY");
            ent.setRequestEntityType(OIMType.User);
            List<RequestEntityAttribute> attrs = new ArrayList<RequestEntityAttribute>();

            Serializable reqEntAttrValue = null;
            // Non-Serializable values are converted with toString and null values stay null. For
            // attributes outside the data set the type lookup gives null and the missing
            // multi-valued flag defaults to false.
            for (String reqAttr : requestAttrsSet) {
                if (reqAttrMap.get(reqAttr) instanceof Serializable) {
                    reqEntAttrValue = (Serializable) reqAttrMap.get(reqAttr);
                } else if (reqAttrMap.get(reqAttr) != null) {
                    reqEntAttrValue = reqAttrMap.get(reqAttr).toString();
                } else {
                    reqEntAttrValue = null;
                }
                RequestEntityAttribute attr = Utils.getRequestAttribute(reqAttr, reqEntAttrValue, attrType.get(reqAttr),mvaMap.get(reqAttr)==null?false:mvaMap.get(reqAttr));
                attrs.add(attr);
            }
            ent.setEntityData(attrs);
            // The single target entity is keyed to the logged-in user, not to anything in
            // reqAttrMap.
            ent.setEntityKey(userKey);
            List<RequestEntity> entities = new ArrayList<RequestEntity>();
            entities.add(ent);
            requestData.setTargetEntities(entities);
            return changedAttributes;
        } else {
           String errorCode = "IAM-3040030";
           String message = LRB.DEFAULT.getString(errorCode);

           AuthSelfServiceException exception = new AuthSelfServiceException(message);
           exception.setErrorCode(errorCode);
           throw exception;
       }
    }


  /**
   * Returns the logged-in user's profile with the requested attributes, or every User attribute
   * plus foreign search attributes when retAttrs is null or empty. The SELF_VIEW_SEARCH check
   * either passes or throws, so a denial never yields the null return. Requested names must all
   * exist in that combined set, else UserLookupException IAM-3040015 is thrown; the result is
   * further limited to the attributes the user is authorized to look up.
   */
  @Override
  public User getProfileDetails(Set<String> retAttrs) throws UserLookupException {

    Log.LOGGER.entering(getClass().getName(), "getProfileDetails");
    // Get the logged in user key
    String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());


    User user = null;
    if (hasAccess(loggedUserKey, PolicyConstants.Resources.USER, loggedUserKey, PolicyConstants.UserActions.SELF_VIEW_SEARCH)) {
      // Get the entity def for "User"
      EntityDefinition entityDef = null;
      try {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        entityDef = entityMgr.getEntityDefinition("User");
      }
      catch (NoSuchEntityException e) {
        String message = LRB.DEFAULT.getString("IAM-3050030");
        Log.LOGGER.logp(Level.WARNING, getClass().getName(), "getProfileDetails", e.getMessage(), e);
        UserLookupException ex = new UserLookupException(message, e.getCause());
        ex.setErrorCode("IAM-3050030");
        throw ex;
      }

      // Get all the attribute names
      Set<String> attrs = new HashSet<String>(entityDef.getAttributeNames());

      // Add the foreign search attributes
      Utils.insertForeignSearchAttrs(attrs, "User");

      // If unspecified return all
      if ((retAttrs == null) || (retAttrs.size() == 0))
        retAttrs = attrs;
      else// Lets validate the return attribute set
        if (retAttrs != null) {
          // Map the "User Type" name to the user type attribute
          if (retAttrs.contains("User Type")) {
            // This mutates the caller's set: the display name "User Type" is replaced by the user
            // type attribute id before validation.
            retAttrs.remove("User Type");
            retAttrs.add(UserManagerConstants.AttributeName.USERTYPE.getId());
          }
        if (!attrs.containsAll(retAttrs)) {

          String message = LRB.DEFAULT.getString("IAM-3040015", new Object[] { loggedUserKey });
          UserLookupException ex = new UserLookupException(message);
          ex.setErrorCode("IAM-3040015");
          ex.setErrorData(new String[] { loggedUserKey });
          throw ex;
        }
      }

      try {
        Set<String> entityRetAttrs = new HashSet<String>(retAttrs);
        entityRetAttrs = UserMgrUtil.getAuthorizedLookupableAttrs(loggedUserKey, entityRetAttrs);
        user = UserMgrUtil.findUser(loggedUserKey, entityRetAttrs);
      }
      catch (AccessDeniedException e) {
        // Only the cause of the AccessDeniedException is kept, with its message copied.
        throw new UserLookupException(e.getMessage(), e.getCause());
      }
      Log.LOGGER.exiting(this.getClass().getName(), "getProfileDetails", user);

    }
    return user;
  }

  /**
   * Helper method to return a set of attribute names from attributeMap
   * @param attributeMap - the map of attributes
   */
  protected Set<String> getAttributeSetFromMap(HashMap<String, Object> attributeMap) {
    // Returns a new set, so callers may modify it without affecting the map's keys.
    return new HashSet<String>(attributeMap.keySet());
  }

  /**
   * Helper method that gets the attribute references for the specified attributeMap
   * @param attributeMap - the map of attributes
   */
  protected Set<String> getAttributeReferenceSetFromMap(HashMap<String, Object> attributeMap, Map<String,String> attrRefNameMap) {
    // Translates each map key to its attribute reference when the data set defines one and
    // otherwise keeps the key as is; for example keys "Last Name" and "Foo", with only "Last Name"
    // mapped, yield that reference and "Foo". Keys that translate to the same reference collapse
    // into one set entry.
    Set<String> attributeRefSet = new HashSet<String>();
    for (String attrName : attributeMap.keySet()) {
      if(attrRefNameMap.containsKey(attrName))
      {
          attributeRefSet.add(attrRefNameMap.get(attrName));
      }
      else
          attributeRefSet.add(attrName);
    }
    return attributeRefSet;
  }

  /**
   * @inheritDoc
   */
  @Override
  public HashMap<String, Object> getChallengeValuesForSelf(Locale locale) throws AuthSelfServiceException {
    // Replaces each question key with its localized text for the given locale, keeping the answers
    // as values. If two questions localize to the same text, the one seen later in iteration order
    // overwrites the earlier.
    HashMap<String, Object> map = getChallengeValuesForSelf();

    if (map != null && map.size() != 0) {
      // localize the keys
      Map<String, String> localizedQuestions = oracle.iam.passwordmgmt.utils.Utils.getLocalizedChallengeQuestions(map.keySet(), locale);
      HashMap<String, Object> localizedMap = new HashMap<String, Object>();

      for (String q : map.keySet()) {
        localizedMap.put(localizedQuestions.get(q), map.get(q));
      }
      return localizedMap;
    }
    return map;
  }

  /**
   * Returns a hashmap of the question-answer pair used in password self service
   * @return
   * @throws AuthSelfServiceException
   */
  @Override
  public HashMap<String, Object> getChallengeValuesForSelf() throws AuthSelfServiceException {
    // Reads the logged-in user's stored questions and answers through the
    // RetrieveChallengeResponse capability of the User entity. Every failure, including a FAILURE
    // status, a null result or having no questions set, is caught by the outer catch and rethrown
    // as AuthSelfServiceException IAM-3040003 with the original as cause, so IAM-3040001 reaches
    // the caller only inside that wrapper.
    HashMap<String, Object> map = new HashMap<String, Object>(8);
    try {

      RetrieveChallengeResponse challRes = (RetrieveChallengeResponse) entityMgr.getEntityCapability("User", RetrieveChallengeResponse.class);

      DataProviderRetrieveChallengeResponseResult challQuesAns = challRes.getChallengeValuesForUser((String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));

      if (challQuesAns != null && challQuesAns.getStatus() == DataProviderResult.Status.FAILURE) {
        throw new AuthSelfServiceException(challQuesAns.getError(), challQuesAns.getCause());
      }

      map = (HashMap<String, Object>) challQuesAns.getChallengeQuesAnsMap();

      if (map == null || map.keySet().size() == 0) {
        String errorCodeNoChallengeQASet = "IAM-3040001";
        AuthSelfServiceException authExp = new AuthSelfServiceException(LRB.DEFAULT.getString(errorCodeNoChallengeQASet));
        authExp.setErrorCode(errorCodeNoChallengeQASet);
        throw authExp;
      }

      return map;

    }
    catch (Exception e) {
     String message = LRB.DEFAULT.getString("IAM-3040003", new String[] { e.getMessage() });
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "getChallengeValuesForSelf", message);
      AuthSelfServiceException cpException = new AuthSelfServiceException(message, "IAM-3040003", new String[] { e.getMessage() }, e);
      throw cpException;
    }
  }

  /**
   * Adds proxy details for the current logged-in user.
   * @param proxyUserKey proxy user key to serve requests on behalf
   * @param startDate activity start date.
   * @param endDate activity end date
   * @throws NoSuchUserException
   * @throws RecursiveProxyException
   * @throws UserManagerException
   * @throws AccessDeniedException
   */
  @Override
  public long addProxyForUser(long proxyUserKey, Date startDate, Date endDate) throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException {
    String methodName = "addProxyForUser";

	  long setProxyID= 0;
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    // Adds the numeric proxyUserKey as proxy for the logged-in user, requiring SELF_ADD_PROXY on
    // the caller and VIEW_SEARCH on the proxy user. The user manager returns a string ID that is
    // parsed to a long, so a non-numeric ID raises NumberFormatException. A denial throws
    // AccessDeniedException rather than returning the initial 0.
    if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_ADD_PROXY)) {
        if(hasAccess(usrKey, PolicyConstants.Resources.USER, String.valueOf(proxyUserKey), PolicyConstants.UserActions.VIEW_SEARCH))
        {
        	setProxyID = Long.parseLong(m_userMgr.addProxyForUser(usrKey, String.valueOf(proxyUserKey), startDate, endDate,false));

        }
    }
		return setProxyID;
  }

  /**
   * Updates the proxy
   * @param updateMap Map containing the proxy attributes to update
   * @throws NoSuchUserException
   * @throws RecursiveProxyException
   * @throws UserManagerException
   */
  @Override
  public void updateProxyForUser(long pxdKey, Map updateMap) throws NoSuchUserException, RecursiveProxyException, UserManagerException , AccessDeniedException{
    String methodName = "updateProxyForUser";
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    String proxyUserKey = null;

    // The proxy user key comes from pxyProxyUserEntityId only when present and non-blank;
    // otherwise the VIEW_SEARCH check below runs with a null beneficiary.
    if (updateMap.containsKey("pxyProxyUserEntityId")) {
      Object obj = updateMap.get("pxyProxyUserEntityId");
      if (obj != null && !obj.toString().trim().isEmpty())
        proxyUserKey = obj.toString();
    }

    // Writes the logged-in user key into the caller's map under pxyoriginaluserkey, overwriting
    // any value the caller supplied, before the user manager receives the map.
    updateMap.put("pxyoriginaluserkey", usrKey);

    if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_MODIFY_PROXY)) {
      if(hasAccess(usrKey, PolicyConstants.Resources.USER, proxyUserKey, PolicyConstants.UserActions.VIEW_SEARCH))
      m_userMgr.updateProxyForUser(pxdKey, updateMap);
    }
  }

  /**
   * Removes the proxy user
   * @param userID user id for which the proxy is being removed
   * @param proxyKey proxy key
   * @param bpelMap parameters passed on to the user manager
   * @param isUserLogin flag to determine whether the userID parameter is the
   *        LOGIN of the userKey
   * @throws NoSuchUserException
   * @throws UserManagerException
   * @throws AccessDeniedException
   */
  @Override
  @Deprecated
  public void removeProxy(String userID, long proxyKey, Map<String, Object> bpelMap, boolean isUserLogin) throws NoSuchUserException, UserManagerException, AccessDeniedException {
    // Finds the proxy user by matching proxyKey, as text, against PXD_KEY among current proxies
    // only; getCurrentProxies itself requires SELF_VIEW_PROXY, so that check comes first. The
    // match uses String equals, so it succeeds only when the attribute is a String with the same
    // digits. With no match the VIEW_SEARCH check gets a null beneficiary. userID and isUserLogin
    // go to the user manager as given.
    String methodName = "removeProxy";
    List<Proxy> allProxies = getCurrentProxies();
    String proxyUserKey = null;

    for (Proxy proxy: allProxies) {
	  if ((proxy.getAttribute(PXD_KEY) != null) && (String.valueOf(proxyKey).equals(proxy.getAttribute(PXD_KEY)))) {
		Object obj = proxy.getAttribute(PXD_PROXY_KEY);
	      if (obj != null)
	        proxyUserKey = (String) obj;
		break;
	  }
	}
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_DELETE_PROXY)) {
      if (hasAccess(usrKey, PolicyConstants.Resources.USER, proxyUserKey, PolicyConstants.UserActions.VIEW_SEARCH)) {
        m_userMgr.removeProxy(userID, proxyKey, bpelMap, isUserLogin);
      }
    }
  }

	/**
   * Removes the proxy user
   * @param proxyKey proxy key
   * @throws UserManagerException for any unknown error
   * @throws AccessDeniedException
   */
	@Override
	public void removeProxy(long proxyKey) throws AccessDeniedException,UserManagerException{
    // Delegates to removeProxy(String), so the same lookup and both authorization checks apply.
    removeProxy(String.valueOf(proxyKey));
  }

  /**
   * Adds proxy details for the current logged-in user.
   * @param proxyUserID proxy user ID
   * @param startDate activity start date.
   * @param endDate activity end date
   * @param isUserLogin true if the proxy is added by the login of the
   *        logged-in user
   * @throws NoSuchUserException
   * @throws RecursiveProxyException
   * @throws UserManagerException
   */
  @Override
  public String addProxyForUser(String proxyUserID, Date startDate, Date endDate, boolean isUserLogin) throws NoSuchUserException, RecursiveProxyException, UserManagerException
  , AccessDeniedException {
    String usrKey = null;
    String proxyUser = null;
    // With isUserLogin true, proxyUserID is a login: the caller's own login is read, the proxy
    // login is resolved to an entity ID for the VIEW_SEARCH check, and the user manager receives
    // both logins with the flag true. Otherwise proxyUserID is used directly as the proxy key and
    // the caller's key is passed with false. Returns the user manager's proxy ID.
    if (isUserLogin) {
      usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
      Set<String> retAttrs = new HashSet<String>();
      retAttrs.add("User Login");
      // The caller's login is read before the SELF_ADD_PROXY check, so a lookup failure surfaces
      // even when that check would deny.
      Entity user = oracle.iam.identity.usermgmt.impl.UserMgrUtil.findEntity(usrKey, retAttrs);
      String originalUserLogin = (String) user.getAttribute("User Login");
      if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_ADD_PROXY)) {
        String proxyUserKey = oracle.iam.identity.usermgmt.impl.UserMgrUtil.findEntity(proxyUserID, retAttrs, true).getID();
        if(hasAccess(usrKey, PolicyConstants.Resources.USER, proxyUserKey, PolicyConstants.UserActions.VIEW_SEARCH))
        proxyUser = m_userMgr.addProxyForUser(originalUserLogin, proxyUserID, startDate, endDate, true);
      }
    }
    else {
      usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
      if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_ADD_PROXY)) {
        if(hasAccess(usrKey, PolicyConstants.Resources.USER, proxyUserID, PolicyConstants.UserActions.VIEW_SEARCH))
        proxyUser= m_userMgr.addProxyForUser(usrKey, proxyUserID, startDate, endDate, false);
      }
    }
    return proxyUser;
  }

  /**
   * Updates the proxy
   * @param proxyID Id of the proxy to be updated
   * @param updateMap Map containing the proxy attributes to update
   * @throws NoSuchUserException
   * @throws RecursiveProxyException
   * @throws UserManagerException
   */
  @Override
  public void updateProxyForUser(String proxyID, Map updateMap) throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException {
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

		String proxyUserKey = null;
    if (updateMap.containsKey("pxyProxyUserEntityId")) {
      Object obj = updateMap.get("pxyProxyUserEntityId");
      if (obj != null && !obj.toString().trim().isEmpty())
        proxyUserKey = obj.toString();
    }

    // This variant writes the caller's key under pxyOriginalUserEntityId, a different map key from
    // the one the long-based updateProxyForUser writes.
    updateMap.put("pxyOriginalUserEntityId", usrKey);
    if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_MODIFY_PROXY)) {
      if (hasAccess(usrKey, PolicyConstants.Resources.USER, proxyUserKey, PolicyConstants.UserActions.VIEW_SEARCH))
      m_userMgr.updateProxyForUser(proxyID, updateMap);
    }
  }

  /**
   * Removes the proxy user
   * @param proxyID id of the proxy to be removed
   * @throws UserManagerException for any unknown error
   * @throws AccessDeniedException
   */
  @Override
  public void removeProxy(String proxyID) throws UserManagerException, AccessDeniedException {
    // Same lookup as the deprecated removeProxy but compares proxyID directly with equals; the
    // user manager call passes the caller's key and false.
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    List<Proxy> allProxies = getCurrentProxies();
    String proxyUserKey = null;

       for (Proxy proxy: allProxies) {
         if ((proxy.getAttribute(PXD_KEY) != null) && (proxyID.equals(proxy.getAttribute(PXD_KEY)))) {
           Object obj = proxy.getAttribute(PXD_PROXY_KEY);
             if (obj != null)
                 proxyUserKey = (String) obj;
             break;
         }
      }

    if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_DELETE_PROXY)) {
      if (hasAccess(usrKey, PolicyConstants.Resources.USER, proxyUserKey, PolicyConstants.UserActions.VIEW_SEARCH)) {
      m_userMgr.removeProxy(usrKey, proxyID, false);
      }
    }
  }

  /**
   * Removes all the proxy records where the current logged-in
   * user key is the original user key.
   * @throws NoSuchUserException
   * @throws UserManagerException
   * @throws AccessDeniedException
   */
  @Override
  public void removeAllProxiesForUser() throws NoSuchUserException, UserManagerException, AccessDeniedException {
    // get logged in user key
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    // One SELF_DELETE_PROXY check covers removal of every proxy record; there is no per-proxy
    // VIEW_SEARCH check here.
    if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_DELETE_PROXY)) {
          m_userMgr.removeAllProxiesForUser(usrKey, false);
    }
  }

  /**
   * Retrieves all proxies for the current logged-in user
   * @return List of proxies of the original user.
   * If no proxies are available, returns an empty list
   * @throws AccessDeniedException
   */
  @Override
  public List<Proxy> getAllProxies() throws AccessDeniedException {
    // get logged in user
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    // A UserManagerException is logged and turned into an empty list, the same result as having no
    // proxies; AccessDeniedException from hasAccess is not caught and propagates.
    try {
      if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_VIEW_PROXY)) {
        return m_userMgr.getAllProxies(usrKey, false);
      }
    }
    catch (UserManagerException e) {
      Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAllProxies", "", (Throwable) e);
    }
    return new ArrayList<Proxy>();
  }

  /**
   * Retrieves the current proxies for the current logged-in user
   * @return List of current proxies of the original user.
   * If no current proxies are available, returns an empty list
   * @throws AccessDeniedException
   * @throws NoSuchUserException
   */
  @Override
  public List<Proxy> getCurrentProxies() throws AccessDeniedException, NoSuchUserException {
    // get logged in user
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    try {
      if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_VIEW_PROXY)) {
        return m_userMgr.getCurrentProxies(usrKey, false);
      }
    }
    catch (NoSuchUserException e) {
      // NoSuchUserException is rethrown to the caller, unlike other UserManagerException failures,
      // which are logged and give an empty list.
      throw e;
    }
    catch (UserManagerException e) {
      Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAllProxies", "", (Throwable) e);
    }
    return new ArrayList<Proxy>();
  }

  /**
   * Retrieves the past proxies for the current logged-in user
   * @return List of past proxies of the original user.
   * If no past proxies are available, returns an empty list
   * @throws AccessDeniedException
   */
  @Override
  public List<Proxy> getPastProxies() throws AccessDeniedException {
    // get logged in user
    String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    // Same handling as getAllProxies: SELF_VIEW_PROXY is required and a UserManagerException
    // yields an empty list.
    try {
      if (hasAccess(usrKey, PolicyConstants.Resources.USER, usrKey, PolicyConstants.UserActions.SELF_VIEW_PROXY)) {
        return m_userMgr.getPastProxies(usrKey, false);
      }

    }
    catch (UserManagerException e) {
      Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAllProxies", "", (Throwable) e);
    }
    return new ArrayList<Proxy>();
  }

  /**
   * gets the list of all user where the logged in user is manager
   * @param returnAttributes
   * @param searchParameters
   * @return
   */
  @Override
  public List<User> getMyDirects(Set<String> returnAttributes, HashMap<String, Object> searchParameters) throws UserManagerException, AccessDeniedException {

    // Call the user manager search method
    Log.LOGGER.entering(getClass().getName(), "getMyDirects", new Object[] { returnAttributes, searchParameters });
    // Lists users whose usr_manager_key equals the logged-in user key; no hasAccess check is made
    // in this method, and returnAttributes and searchParameters go to the user manager search
    // unchanged.
    String loggedInUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
    SearchCriteria searchCriteria = new SearchCriteria("usr_manager_key", loggedInUserKey, SearchCriteria.Operator.EQUAL);
    List<User> users = m_userMgr.search(searchCriteria, returnAttributes, searchParameters);
    Log.LOGGER.exiting(getClass().getName(), "getMyDirects", new Object[] { returnAttributes, searchParameters });

    // return the list
    return users;
  }

  /**
   * Always throws UserManagerException IAM-3040035, logging it under the given method name first.
   */
  public void throwOpertionNotSupportedException(String methodName) throws UserManagerException {
    String message = LRB.DEFAULT.getString("IAM-3040035");
    UserManagerException ume = new UserManagerException(message);
    Log.LOGGER.logp(Level.SEVERE, getClass().getName(), methodName, message, ume);
    ume.setErrorCode("IAM-3040035");
    throw ume;
  }

  /**
   * Builds a UserInfoInterface for the logged-in user from its status attributes, applicable
   * password policy and challenge answers. Every exception, including AccessDeniedException, is
   * logged and rethrown as AuthSelfServiceException.
   */
  @Override
  public UserInfoInterface getUserInfo() throws AuthSelfServiceException {
    try {
      // get the loggedIn user
      String entityId = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
      // The returned ID is not used; any exception it raises ends the call through the outer
      // catch.
      UserManagerUtils.getUserId(entityId, false);
      UserInfoInterface userInfo = null;
      if (hasAccess(entityId, PolicyConstants.Resources.USER, entityId, PolicyConstants.UserActions.SELF_VIEW_SEARCH)) {
        // populate userStatusINterface details
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
        retAttrs.add(UserManagerConstants.AttributeName.PWD_EXPIRED.getId());
        retAttrs.add(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        retAttrs.add(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId());
        retAttrs.add(UserManagerConstants.AttributeName.PWD_WARN_DATE.getId());
        retAttrs.add(UserManagerConstants.AttributeName.PWD_EXPIRE_DATE.getId());
        // Reads only these seven status and password attributes through getProfileDetails, which
        // repeats the same SELF_VIEW_SEARCH check.
        User user = this.getProfileDetails(retAttrs);
        UserStatusInterface status = new OimUserStatus(user);
        // get the applicable policy for the user
        PasswordPolicyInfo policy = Platform.getService(PasswordMgmtService.class).getApplicablePasswordPolicy(entityId, Boolean.valueOf(false));
        // populate the challenge values
        Map<String, Object> challenges = Collections.emptyMap();
        // Missing or unreadable challenge answers are not fatal: a warning is logged and the
        // immutable empty map is kept for OimUserInfo.
        try {
          challenges = this.getChallengeValuesForSelf();
        }
        catch (Exception e) {
          Log.LOGGER.logp(Level.WARNING, this.getClass().getName(), "getUserInfo", "Challenge Questions May not be SET");
        }
        // Populate the userInfoInterface
        userInfo = new OimUserInfo(status, policy, challenges);
      }
      return userInfo;
    }
    catch (Exception e) {
      Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getUserInfo", "", e);
      throw new AuthSelfServiceException(e.getMessage(), e);
    }
  }

  /**
   * Returns true when the authorization service allows the action for the requester on the
   * beneficiary, and otherwise throws AccessDeniedException IAM-3054101, so it never returns
   * false. Since no throws clause is declared, that exception is unchecked and callers inside try
   * blocks that catch only UserManagerException still let it through.
   */
  private boolean hasAccess(String requesterId, PolicyConstants.Resources authzResource, String beneficiaryId, PolicyConstants.UserActions authzAction) {
    AuthorizationService authzService = Platform.getService(AuthorizationService.class);
    AuthorizationResult authzResult = authzService.hasAccess(requesterId, authzResource, beneficiaryId, authzAction);
    if (!authzResult.isAllowed()) {
      // The message names the requester, the action id, the USER resource and the beneficiary,
      // using the USER constant whatever resource was passed in.
      Object[] errParms = new Object[] { requesterId, authzAction.getId(), PolicyConstants.Resources.USER, beneficiaryId };
      String message = oracle.iam.identity.resources.LRB.DEFAULT.getString("IAM-3054101", errParms);
      Log.LOGGER.log(Level.INFO, message, errParms);
      AccessDeniedException exception = new AccessDeniedException(message);
      exception.setErrorCode("IAM-3054101");
      throw exception;
    }
    return authzResult.isAllowed();
  }

}
