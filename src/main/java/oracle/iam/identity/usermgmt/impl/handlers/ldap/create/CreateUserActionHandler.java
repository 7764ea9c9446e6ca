/*
 * Creates a user entity for a CREATE orchestration and records the follow-up data the new user
 * needs. execute first copies the orchestration parameters into a plain map: it unwraps
 * ContextAware values, decrypts the password, turns Booleans into "1"/"0", and drops FA data,
 * roles and challenge answers. In request context it can attach a reserved id read from the
 * attribute-reservation table by getReservedGUID. It also replaces a manager key that is not a DN
 * with the manager's DN, then calls EntityManager.createEntity. After creation it links the home
 * organization, flushes the membership cache, stores password history and challenges through
 * updatePasswordHistoryAndChallenges, and publishes the new id on the orchestration. Failures
 * become event-failed exceptions whose code depends on the exception type.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.UserAttributeReservationRecord;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.vo.PasswordPolicy;
import oracle.idm.common.ipf.api.vo.UserChallenges;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;
import oracle.idm.common.ipf.api.vo.UserStatus;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

public class CreateUserActionHandler extends UserActionHandler {

  @Override
  public ContextAware execute(long processId, long eventId,
                              Orchestration orchestration) {
      CreateLogger.LOGGER.entering(getClass().getName(),
                              "Inside Create user action handler execute",
                              new Object[] { processId, eventId });
      final String METHOD_NAME = "execute";

      try {
          OrchestrationTarget target = orchestration.getTarget();
          String operation = orchestration.getOperation();
          ContextAware retObj = null;

          String initiator =
              (String)ContextManager.getValue("createuserinitiator");
          if (initiator == null || initiator.equals("")) {
              initiator = "Admin";
          }

          // if operation is not CREATE then return null
          if (!operation.equalsIgnoreCase("CREATE")) {
              return null;
          }

          HashMap<String, Object> params = null;
          HashMap<String, Serializable> contextParams =
              orchestration.getParameters();

          //Decrypting the password if it's included
          if (contextParams != null) {
              // The copy can hold plain strings in place of encrypted or Boolean values, while the
              // orchestration's own parameters stay as they were, apart from usr_manager_key
              // further down.
              params = new HashMap();
              for (String name : contextParams.keySet()) {
                  Object value = contextParams.get(name);

                  //Unwrap ContextAware values
                  if (value instanceof ContextAware) {
                      // Values are unwrapped before the tests below, so the Boolean and password
                      // branches see the underlying object.
                      value = ((ContextAware)value).getObjectValue();
                  }
                  //Do not add FA info
                  if ("FAOpData".equals(name) || "Roles".equals(name)) {
                      continue;
                  }
                  // The key is matched ignoring case, but the decrypted value is always stored as
                  // "usr_password"; a null password skips this block and is copied as null under
                  // its original name.
                  if (name.equalsIgnoreCase("usr_password")) {
                      if (value != null) {
                          String encryptedPassword = value.toString();
                          char[] password  = null;
                          try {
                              password =
                              CryptoUtil.getDecryptedPassword(encryptedPassword,
                                                              null);
                          } catch (CryptoException e) {
                              // A decryption failure is logged and ends the create with code
                              // IAM-3050196 before any entity is written.
                              CreateLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                                            "createpreprocess", e.getMessage());
                              throw UserManagerUtils.createEventFailedException((e.getCause() != null)?e.getCause():e,
                                                                                METHOD_NAME,
                                                                               "IAM-3050196");
                          }
                          params.put("usr_password", String.valueOf(password));
                          continue;
                      }
                  }
                  // Booleans are stored as flag strings, so TRUE becomes "1" and FALSE becomes
                  // "0".
                  if (value instanceof Boolean) {
                      if ((Boolean)value) {
                          params.put(name, "1");
                      } else {
                          params.put(name, "0");
                      }
                  } else {
                      params.put(name, value);
                  }
              }
          }

          //Remove the challenge answers before the entity is created
          params.remove("Challenge Questions Answers");

        /* Check Attribute Reservation cache is enabled or not.
         * If Attribute reservation enabled then get reservedGUID
         * present in reservedUserId */
          String reservedGuid = null;
          boolean userReserved = false;

          // Reservation is consulted only in request context, and only when the system property
          // equals "true" in any case; if it is enabled but no reserved record exists, creation
          // fails with IAM-3050198.
          if (ContextManager.getContextType() ==
              ContextManager.ContextTypes.REQUEST) {
              SystemConfigurationService sysConfig =
                  Platform.getService(SystemConfigurationService.class);
              SystemProperty property =
                  sysConfig.getSystemProperty("XL.IsUsrAttribReservEnabled");
              if (property.getPtyValue().equalsIgnoreCase("true")) {
                  reservedGuid = getReservedGUID();
                  if (reservedGuid == null) {
                      throw Utils.createEventFailedException(METHOD_NAME,
                                                      "IAM-3050198");
                  } else {
                      userReserved = true;
                  }
              }
          }

          Entity result = null;
          // 3. Create User Entity
          EntityManager entityMgr =
              Platform.getService(EntityManager.class);
          // The container is built from the same map that is passed to createEntity, so it
          // reflects the decrypted and converted values.
          LDAPContainer container =
              new LDAPContainer(LDAPContainer.Type.USER, params);

          //Add entityContainer to the control map
          HashMap<String, Object> controls = new HashMap<String, Object>();
          controls.put("container", container);
          // The controls map always carries the container and carries "reservedentityid" only when
          // a reserved id was found.
          if (userReserved) {
              controls.put("reservedentityid", reservedGuid);
          }
          //Replace a manager key that is not a DN with the manager's DN
          if (params.get("usr_manager_key") !=
              null) {
              boolean isDN = false;
              String managerKey =
                  params.get("usr_manager_key").toString();
              // Building an LdapName is used only as a syntax test: "cn=mgr,cn=Users" parses and
              // is kept, while a bare key such as "1001" throws and is resolved through a lookup.
              try {
                  new LdapName(managerKey);
                  isDN = true;
              } catch (InvalidNameException ine) {
                  isDN = false;
              }
              if (!isDN) {
                  Set<String> retAttr = new HashSet();
                  retAttr.add("LDAP DN");
                  Entity userEntity =
                      entityMgr.findEntity("User", managerKey, retAttr);
                  // When the manager is found, both the copy and the orchestration get the DN, so
                  // later handlers see the same value; when not found, the original key is left
                  // unchanged.
                  if (userEntity != null) {
                      String managerDN = (String)userEntity.getAttribute("LDAP DN");
                      params.put("usr_manager_key",
                                  managerDN);
                      orchestration.addParameter("usr_manager_key",
                                                 managerDN);
                  }
              }
          }
          result =
              entityMgr.createEntity("User",
                                     params, controls);

          //insert the homeorg relationship for user
          OrgMgrUtil.addHomeOrgRelationForUser(result.getID(),
                                               params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()).toString());

          //Flush the Entity relationship Cache for User Organization Membership.
          Cache cache = Cache.getInstance();
          // The membership cache entry for this user is dropped so the next read reloads the
          // membership, including the home-organization link just added.
          cache.flushEntry("User_Organization_Membership." + result.getID());

          // Create Password History & Challenges

          updatePasswordHistoryAndChallenges(orchestration, result.getID());

          if (result != null) {
              // The new id is published both as "usr_key" and as the target entity id for later
              // handlers in the orchestration.
              orchestration.addParameter("usr_key",
                                         new ContextAwareString(result.getID()));
              target.setEntityId(result.getID());

              // An inter event information
              // needs to be stored of the entire
              // identity object
              UserManagerUtils.addLatestIdentityToInterEventData(orchestration,
                                                                 (String)result.getAttribute("LDAP DN"));

              // This is to be returned so that the
              // calling code can invoke other
              // event handlers if necessary.
              retObj = new ContextAwareString(result.getID());

              orchestration.setTargetUserIds(new String[] { result.getID() });
              // Target users are recorded with the engine only when a positive process id is
              // present.
              if (processId > 0) {
                  OrchestrationEngine orchEngine =
                      Platform.getService(OrchestrationEngine.class);
                  orchEngine.populateOrchTargetUsers(processId,
                                                     new String[] { result.getID() });
              }
          }
          CreateLogger.LOGGER.exiting(getClass().getName(), "execute",
                                 new Object[] { retObj });
          return retObj;

      } catch (UnknownAttributeException e) {
          // An unknown attribute maps to IAM-3050009, and a missing entity, for example a
          // referenced organization, maps to IAM-3050005.
          CreateLogger.LOGGER.log(Level.SEVERE, "IAM-3050009", e);
          throw UserManagerUtils.createEventFailedException((e.getCause() != null)?e.getCause():e,
                                                            METHOD_NAME, "IAM-3050009");
      } catch (NoSuchEntityException e) {
          CreateLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                        "createuserActionHandler", "IAM-3050005", e);
          throw UserManagerUtils.createEventFailedException((e.getCause() != null)?e.getCause():e,
                                                            METHOD_NAME, "IAM-3050005");
      } catch (Exception e) {
          String errorCode;
          // A ProviderException whose error code equals "LDAPError-21" in any case maps to
          // IAM-3050209 with the exception message as an argument; every other error maps to
          // IAM-3051103.
          if (e instanceof ProviderException) {
              ProviderException pe = (ProviderException)e;
              String providerErrorCode = pe.getErrorCode();
              if (providerErrorCode != null &&
                  providerErrorCode.equalsIgnoreCase("LDAPError-21")) {
                  CreateLogger.LOGGER.log(Level.SEVERE, "IAM-3050209", e);
                  errorCode = "IAM-3050209";
                  throw UserManagerUtils.createEventFailedException((e.getCause() != null)?e.getCause():e,
                                                                    METHOD_NAME,
                                                                    errorCode,
                                                                    new String[] {
                                                                            e.getMessage()
                                                                    });
              }
          }
          CreateLogger.LOGGER.log(Level.SEVERE, "IAM-3051103", e);
          errorCode = "IAM-3051103";
          throw UserManagerUtils.createEventFailedException((e.getCause() != null)?e.getCause():e,
                                                            METHOD_NAME, errorCode);
      }
  }

  /**
   * Returns the reserved id recorded for the current request, or null when there is no request
   * data or no matching reservation record.
   */
  private String getReservedGUID() {
      Session session = Platform.getToplinkSession();
      // Copy the request context values into a plain map
      HashMap<String, ContextAware> requestContext =
          (HashMap<String, ContextAware>)ContextManager.getValue("requestData");
      HashMap<String, String> contextParams = null;

      if (requestContext != null) {
          contextParams = new HashMap();
          for (String name : requestContext.keySet()) {
              // Each request-data value must hold a String, because it is cast when copied into
              // the plain map.
              contextParams.put(name,
                                (String)requestContext.get(name).getObjectValue());
          }
      }

      String requestID = null;
      if (contextParams != null) {
          requestID = contextParams.get("requestId");
      } else {
          return null;
      }

      ExpressionBuilder builder = new ExpressionBuilder();
      // The query matches a record whose requestId equals this request's id and whose
      // attributeName is "ldapReservedId"; for request "42", only the ldapReservedId row of
      // request 42 qualifies.
      Expression expression = builder.get("requestId").equal(requestID);

      expression =
              expression.and(builder.get("attributeName").equal("ldapReservedId"));

      UserAttributeReservationRecord reservedRecord =
          (UserAttributeReservationRecord)session.readObject(UserAttributeReservationRecord.class,
                                                             expression);

      if (reservedRecord != null) {
          return reservedRecord.getReservedValue();
      } else {
          return null;
      }

  }


  /**
   * Builds the new user's profile from the orchestration parameters and, only when a password is
   * present, registers the password, challenges and applicable policy for the created id. Without
   * a password, the policy and ids are still looked up but nothing is written.
   */
  private void updatePasswordHistoryAndChallenges(Orchestration inOrch, String entityID) throws Exception {

      PasswordPolicy applicablePolicy =  UserManagerUtils.fetchPasswordPolicyFromIPForInterEventData("", false, inOrch, null);
      UserId newuserId = UserManagerUtils.getUserId("",false);
      UserId createdUserId = UserManagerUtils.getUserId(entityID,false);
      // Common id and login are both read from the user-login attribute.
      UserInfo userInfo = new UserInfo(createdUserId,0);
     
      HashMap<String, Serializable> contextParams= inOrch.getParameters(); 
      Object password = contextParams.get("usr_password"); 
      Object firstname = contextParams.get(UserManagerConstants.AttributeName.FIRSTNAME.getId()); 
      Object lastname = contextParams.get(UserManagerConstants.AttributeName.LASTNAME.getId()); 
      Object login = contextParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId()); 
      Object commonID = contextParams.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
      userInfo.setFirstName(firstname == null ? null : firstname.toString());
      userInfo.setLastName(lastname == null ? null : lastname.toString());
      userInfo.setLoginId(login == null ? null : login.toString());
      userInfo.setCommonId(commonID == null ? null : commonID.toString());
      // The challenge answers are still on the orchestration here, because execute removed them
      // only from its own copy.
      UserChallenges userchallenges = Utils.getChallengeQAs(inOrch);        
      if(password != null) {
  	    	// The orchestration holds the encrypted form, so the password is decrypted again for
  	    	// this call.
  	    	char[] dpassword = CryptoUtil.getDecryptedPassword(password.toString(), null);
  	    	IpfApi ipf = Platform.getBean(IpfApi.class);
  	    	ipf.updateInfoForNewUser(userInfo, newuserId, UserStatus.PasswordChangeType.ADMIN_CREATE, dpassword, userchallenges, applicablePolicy, null, false, true, true, false, null);
  	    	int mask = 6;
  	    	ipf.setInfo(userInfo, mask, true, null);    	            	            	
      }
     }
}
