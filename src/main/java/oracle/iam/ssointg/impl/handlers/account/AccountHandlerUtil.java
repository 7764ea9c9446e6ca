/*
 * Creates and updates the user's account on the SSO target application instance. createUser loads
 * the user, fills in a common name when needed, trims the parameters, and decrypts the password
 * from the parameters or the stored user entity. It then adds container DN and RDN values,
 * provisions the account and checks its status. Only then does it write LDAP attributes back and
 * persist the common name under an admin context. updateUserStatus builds account data holding
 * only the account-control status from convertUserDataToAccountData and applies it to the user's
 * existing target account.
 */
package oracle.iam.ssointg.impl.handlers.account;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.NoContextException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.exception.SSOGenericException;
import oracle.iam.ssointg.impl.handlers.account.commonname.CommonNameUtil;
import oracle.iam.ssointg.impl.handlers.account.commonname.__;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

public class AccountHandlerUtil {
  /**
   * Class name passed to the debug and log calls.
   */
  private static String CLASS_NAME           = "AccountHandlerUtil";
  

  /**
   * Returns the key that provision gives the new account; throws if common name generation yields
   * a blank value or the account ends in any status other than provisioned, enabled or disabled.
   */
  public static long createUser(String userKey, HashMap<String, Object> userParams)
  throws Exception {

    final String METHOD_NAME = "createUser";
    
    String appInstanceName = SSOIntegrationUtil.getSSOApplicationName();
    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "Application Instance Name = " + appInstanceName);

    ApplicationInstanceService applicationInstanceService = 
      Platform.getService(ApplicationInstanceService.class);
    ProvisioningService provisioningService = 
      Platform.getService(ProvisioningService.class);
    UserManager userMgr = Platform.getService(UserManager.class);
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    
    boolean isEventSuccess = true;
    long oiuKey = -1;
    try {
      // Attributes set on this user object below (common name, password, container DN, rdn values)
      // are what the account data is later built from.
      User user = userMgr.getDetails(userKey, new HashSet(), false); 
      //generate commonName if required
      if( userParams.get(UserManagerConstants.AttributeName.COMMONNAME.getId())== null  ||
          userParams.get(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId())!=null  &&
          userParams.get(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId()).toString().equalsIgnoreCase("1")){
        // Reached when no common name is given, or when the generated flag is "1" in any case;
        // since && binds tighter than ||, a supplied common name with flag "1" is still
        // regenerated. Generation sees the untrimmed userParams because trimming happens later.
        String newCommonName = CommonNameUtil.generateCommonName(userParams);
        // A null or all-blank generated name is logged as IAM-3010188 and stops creation with an
        // event-failed exception, before anything is provisioned.
        if(newCommonName ==null || newCommonName.trim().isEmpty()){
          String ERROR_CODE = "IAM-3010188"; 
          __.LOGGER.logp(Level.SEVERE,CLASS_NAME,"createUser",ERROR_CODE,new Object[]{UserManagerConstants.AttributeName.COMMONNAME.getId()
          ,UserManagerConstants.AttributeName.COMMONNAME.getId()});
         throw LDAPSyncUtil.createEventFailedException("createUser",ERROR_CODE,new Object[]{UserManagerConstants.AttributeName.COMMONNAME.getId()
            ,UserManagerConstants.AttributeName.COMMONNAME.getId()});
         
        }
        // Set on the user object only; it is persisted by updateCommonNameForUser after
        // provisioning succeeds.
        user.setAttribute(UserManagerConstants.AttributeName.COMMONNAME.getId(),newCommonName);
      }
      //trim 
      HashMap<String, Object> params = new HashMap();
      // Copies userParams into params with strings trimmed, e.g. " jdoe " becomes "jdoe"; params
      // then supplies the password and container DN.
      if (userParams != null) {
      Iterator<String> iter = userParams.keySet().iterator();
      while (iter.hasNext()) {
        String name = iter.next();
        Object value = userParams.get(name);
        // Unwrapped first so that wrapped string values are trimmed too.
        if (value instanceof ContextAware) {
          value = ((ContextAware)value).getObjectValue();
        }
        if (value instanceof String)
          value = ((String)value).trim();
        // String entries of a Map value are trimmed in place, so the same Map object seen through
        // userParams changes as well; replacing an existing key's value is not a structural change
        // for maps such as HashMap, so iterating its key set meanwhile does not fail.
        if (value instanceof Map) {
          Map myVal = (Map)value;
          for (Object key : myVal.keySet()) {
            Object mlsVal = myVal.get(key);
            if ((mlsVal != null) && ((mlsVal instanceof String)))
              myVal.put(key, 
                ((String)mlsVal).trim());
          }
        }
        
        params.put(name, value);
      }
    }
       
      // The account form key becomes the form key of the AccountData built below.
      ApplicationInstance appInstance = 
        applicationInstanceService.findApplicationInstanceByName(appInstanceName); 
      long sdkKey = appInstance.getAccountForm().getFormKey();

      // A password given in the parameters wins; otherwise the stored password attribute is read
      // from the user entity. Either value is treated as encrypted and decrypted with the
      // "DBSecretKey" argument before going onto the user.
      Object encPassword = params.get(UserManagerConstants.AttributeName.PASSWORD.getId());
      if (encPassword == null) {
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.PASSWORD.getId());
        Entity entity = UserMgrUtil.findEntity(userKey, retAttrs);        
        encPassword = entity.getAttribute(UserManagerConstants.AttributeName.PASSWORD.getId());        
      }
      //Decrypt the password, as it is added to the user object for account creation.
      user.setAttribute(UserManagerConstants.AttributeName.PASSWORD.getId(), 
      CryptoUtil.decrypt(encPassword.toString(), "DBSecretKey"));
          
      // Set on the user before conversion so convertUserDataToAccountData receives the container
      // DN and RDN settings with the other user attributes.
      String userContainerDN = SSOIntegrationUtil.getUserContainerDN(params);
      user.setAttribute("Container DN", userContainerDN);
      user.setAttribute("rdn", SSOIntegrationUtil.getRDNAttribute());
      user.setAttribute("rdn_name", SSOIntegrationUtil.getRDNAttributeMapping());
                 
      HashMap<String, Object> accountData = 
        SSOIntegrationUtil.convertUserDataToAccountData(appInstance, user);
      RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "AccountData: " + accountData);
      

      AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);
      Account account = new Account(appInstance, acctData);
       
      // The account is read back after provisioning because the status check needs its current
      // state.
      oiuKey = provisioningService.provision(userKey, account);
      account = provisioningService.getAccountDetails(oiuKey);

      String accountStatus = account.getAccountStatus();
      // Status is compared ignoring case; any other value throws, and the catch below logs and
      // rethrows it.
      isEventSuccess = 
        accountStatus.equalsIgnoreCase(ProvisioningConstants.ObjectStatus.PROVISIONED.toString()) || 
        accountStatus.equalsIgnoreCase(ProvisioningConstants.ObjectStatus.ENABLED.toString()) || 
        accountStatus.equalsIgnoreCase(ProvisioningConstants.ObjectStatus.DISABLED.toString());
      if (!isEventSuccess) {
        throw new SSOGenericException(
          "User creation in LDAP Account was not successful. Account status is: " + accountStatus);
      } 

    // Runs only after a successful status check, so the OIM user is changed only once the target
    // account exists.
    SSOIntegrationUtil.updateLDAPAttrsForUserInOIM(user, account);  
    updateCommonNameForUser(user.getEntityId(),user.getCommonName());
    return oiuKey;
    }  catch(Exception e){
      // The same exception is rethrown after logging, so callers see its original type.
      isEventSuccess = false;
      __.LOGGER.logp(Level.SEVERE, CLASS_NAME, "createUser",e.getMessage()); 
      throw e;
    }
   
  }
  
  /**
   * Replaces the data of the user's existing target account with the status value from
   * convertUserDataToAccountData and applies it with modify; any failure is logged and wrapped in
   * SSOGenericException.
   */
  public static void updateUserStatus(String userId, String operation) throws SSOGenericException {

    final String METHOD_NAME = "updateUserStatus";

    try {
      ProvisioningService provisioningService = 
        Platform.getService(ProvisioningService.class);
      UserManager userMgr = Platform.getService(UserManager.class);

      // Uses the SSO target instance directly, whereas createUser looks it up by the SSO
      // application name.
      ApplicationInstance appInstance = SSOIntegrationUtil.getSSOTargetAppInstance();
      long sdkKey = appInstance.getAccountForm().getFormKey();
      __.LOGGER.logp(Level.FINE, CLASS_NAME, "updateUserStatus", "Application Instance's sdkKey: " + sdkKey);
      
      User user = userMgr.getDetails(userId, new HashSet(), false);        
      
      HashMap<String, Object> accountData = convertUserDataToAccountData(appInstance, user, operation);
      AccountData acctData = new AccountData(String.valueOf(sdkKey), null, accountData);

      // The new AccountData replaces the account's data, so the modify request carries only the
      // status fields built above.
      Account existingAccount = SSOIntegrationUtil.getTargetLDAPAccountProvisionedToUser(userId);
      existingAccount.setAccountData(acctData);
      __.LOGGER.logp(Level.INFO, CLASS_NAME, "updateUserStatus", "Updating user " + userId + " status in target LDAP");
      provisioningService.modify(existingAccount);
      __.LOGGER.logp(Level.INFO, CLASS_NAME, "updateUserStatus", "Update of user " + userId + " status in target LDAP successful");
    } catch (Exception e) {
      __.LOGGER.logp(Level.SEVERE, CLASS_NAME, "updateUserStatus", e.getMessage());
      throw new SSOGenericException(e);
    }
  }
  
  /**
   * Maps only the schema attribute whose trimmed display name matches OB_USER_ACCOUNT_CONTROL,
   * ignoring case. The user attribute named by its identity attribute must be a non-null String;
   * STATUS_ENABLED becomes "activated", STATUS_DISABLED becomes "deactivated", and any other value
   * is passed on unchanged.
   */
  public static HashMap<String, Object> convertUserDataToAccountData(ApplicationInstance appInstance, User user, 
  String operation) throws Exception {

    final String METHOD_NAME = "convertUserDataToAccountData";

    List<SchemaAttribute> schemaAttributes = SSOIntegrationUtil.getSchema(appInstance.getApplicationInstanceName());

    __.LOGGER.logp(Level.FINE, CLASS_NAME, "convertUserDataToAccountData", ": schemaAttributes: " + schemaAttributes);

    Map<String, Object> schemaParams = new HashMap<String, Object>();
     
    __.LOGGER.logp(Level.FINE, CLASS_NAME, "convertUserDataToAccountData", ": user attributes: " + user.getAttributes());
    
    for (SchemaAttribute schemaAttribute : schemaAttributes) 
    {
      String displayName = schemaAttribute.getDisplayName().trim();
      
      if (displayName.equalsIgnoreCase(
      SSOIntegrationConstants.OAMAttributes.OB_USER_ACCOUNT_CONTROL.getDisplayName())) 
      { 
      String identityAttribute = schemaAttribute.getIdentityAttribute();
      Object attributeValue = user.getAttributes().get(identityAttribute);
      if (((String)attributeValue).equalsIgnoreCase(SSOIntegrationConstants.STATUS_ENABLED))  {
          attributeValue = "activated";
      } else if(((String)attributeValue).equalsIgnoreCase(SSOIntegrationConstants.STATUS_DISABLED)) 
      {
        attributeValue = "deactivated";
      }

          schemaParams.put(displayName, attributeValue);  
      
          __.LOGGER.logp(Level.FINE, CLASS_NAME, "convertUserDataToAccountData",
                       ": added: " + displayName + "=" + attributeValue + " to schemaParams");
      }    
    }

      
    __.LOGGER.logp(Level.FINE, CLASS_NAME, "convertUserDataToAccountData", ": schemaParams: " + schemaParams);
    
    // schemaParams is keyed by schema display name; an empty map results if no schema attribute
    // matches.
    return SSOIntegrationUtil.createAccountData(appInstance, schemaParams);
      
  }

  /**
   * Pushes an admin context for userKey, saves the new common name, and pops the context in
   * finally so the context stack stays balanced on failure. A failed modify is rethrown as an
   * IAM-70700022 event-failed exception carrying userKey and the cause.
   */
  private static void updateCommonNameForUser(String userKey, String commonName) {
    final String METHOD_NAME = "updateLDAPAttrsForUser";
    ContextManager.pushContext(userKey, 
      ContextManager.ContextTypes.ADMIN, null);
    try {
      HashMap params = new HashMap();
      params.put(
        UserManagerConstants.AttributeName.COMMONNAME.getId(), 
        commonName);

      UserManagerInternal userManager = 
        Platform.getService(
          UserManagerInternal.class);
      // Only the common name goes into this User, so the modify touches just that attribute.
      User modifiedUserVo = new User(userKey, params);
      userManager.modify(modifiedUserVo);
    } catch (Exception e) {
     
      __.LOGGER.severe(e.toString());
      Object[] params = { userKey, e };
      throw SSOIntegrationUtil.createEventFailedException(
        "IAM-70700022", null, AccountHandlerUtil.class.getName(), 
        e, params);
     
    } finally {
      try {
        // A missing context on pop is logged at fine and swallowed, so it cannot hide an exception
        // from the try block.
        ContextManager.popContext();
      } catch (NoContextException e) {
       
        __.LOGGER.fine(e.toString());
      }
    }
  }
}
