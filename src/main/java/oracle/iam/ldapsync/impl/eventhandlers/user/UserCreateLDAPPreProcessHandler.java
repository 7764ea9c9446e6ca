/*
 * Creates the LDAP entry for a new user before the user is stored, in every context except
 * reconciliation. createUser turns the orchestration parameters into LDAPUser attributes,
 * normalising Boolean and Integer values, and in request context can require a GUID reserved for
 * the request. updateUserGUIDandDN puts the resulting GUID and DN into the orchestration's own
 * parameters instead of persisting them. compensate removes the LDAP entry through the superclass
 * only when the parameters hold no usr_key.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.UserAttributeReservationRecord;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.Session;

/**
 * User Create handler for LDAP sync.
 */

public class UserCreateLDAPPreProcessHandler extends UserCreateLDAPHandler implements
    PreProcessHandler, ConditionalEventHandler {

  /**
   * REQUEST_DATA names the context value that holds the request's data map; REQUEST_ID is both a
   * key in that map and the field matched in the reservation query.
   */
  private static final String REQUEST_ID = "requestId";
  private static final String REQUEST_DATA = "requestData";

  /**
   * Need to handle the operation only for users that are not created through reconciliation.
   *
   * @param orchestration - Object containing the details for create user event.
   */
  @Override
  public boolean isApplicable(AbstractGenericOrchestration orchestration) {

    if (!super.isApplicable(orchestration)) {
      return false;
    }

    // Reconciliation is excluded here; every other context, including none, is applicable once the
    // superclass accepts.
    if (ContextManager.getContextType() != null
        && ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
      // recon is handled by the post-process handler
      return false;
    }
    
    return true;
  }

  /**
   * After the identity is returned from create, the guid response variable is updated to the
   * request orchestration.
   *
   * @param orch The orchestration definition
   * @param entityId The target entity Id
   * @param guid The guid assigned to an entity
   * @param dn The DN of the entity
   * @return Returns the event result to relay back to the caller
   */
  @Override
  public EventResult updateUserGUIDandDN(AbstractGenericOrchestration orch, String entityId,
      String guid, String dn) {

    // The orchestration's parameter map is changed in place; nothing is written to the store by
    // this method.
    HashMap<String, Serializable> orchParams = orch.getParameters();
    orchParams.put("LDAP GUID", guid);
    orchParams.put("LDAP DN", dn);

    EventResult result = new EventResult();
    return result;
  }

  /**
   * Create the user in LDAP.
   *
   * @param entityId String that represents the entity
   * @param orchestration - orchestration object
   * @param orchParams - Map<String, Serializable>
   */
  @Override
  public Entity createUser(String entityId, AbstractGenericOrchestration orchestration,
      HashMap<String, Serializable> orchParams) throws Exception {
    final String METHOD_NAME = "createUser";

    EntityManager mgr = Platform.getService(EntityManager.class);

    // Take a copy of the orchestration parameters.
    HashMap<String, Object> params = new HashMap<String, Object>();

    HashMap<String, Object> attrs = new HashMap<String, Object>();
    if (orchParams != null) {
      // Values are normalised: ContextAware is unwrapped, Boolean becomes "1" or "0", and Integer
      // becomes Long, so for example true becomes "1" and Integer 42 becomes 42L.
      for (String key : orchParams.keySet()) {
        Object value = orchParams.get(key);
        if (value instanceof ContextAware) {
          value = ((ContextAware) value).getObjectValue();
        }
        if (value instanceof Boolean) {
          if (((Boolean) value)) {
            value = "1";
          } else {
            value = "0";
          }
        }
        if (value instanceof Integer) {
          value = Long.parseLong(value.toString());
        }
        params.put(key, value);
      }
    }

    boolean processEnableFlag = false;
    Date startDate = null;
    Date endDate = null;

    // Get the mapped entity members of the LDAPUser entity
    EntityDefinition entity = mgr.getEntityDefinition("LDAPUser");
    Set<String> entAttrs = entity.getAttributeNames();
    Iterator<String> i = entAttrs.iterator();
    // Only LDAPUser attributes with a non-null parameter value are copied into attrs.
    while (i.hasNext()) {
      String entAttr = i.next();
      if (params.get(entAttr) != null) {

        if (entAttr.equals("usr_manager_key")) {

          Set<String> retAttr = new HashSet<String>();
          retAttr.add("LDAP DN");

          // The manager key is cast to Long, which the Integer-to-Long conversion above makes hold
          // for int keys; if the manager is not found the attribute is silently left out.
          String managerKey = ((Long) params.get(entAttr)).toString();
          Entity userEntity = mgr.findEntity("User", managerKey, retAttr);
          if (userEntity != null) {
            String managerDN = (String) userEntity.getAttribute("LDAP DN");
            attrs.put("usr_manager_key", managerDN);
          }
        } else if (entAttr.equals("usr_password")) {
          if (params.get(entAttr) != null) {
            // get the hashed password value
            String encryptedPassword =
                params.get(entAttr).toString();
            attrs.put("usr_password", encryptedPassword);
          }
        } else {
          // The dates are kept for the status update after creation and are also copied as
          // attributes.
          if (entAttr.equals("Start Date")) {
            processEnableFlag = true;
            startDate = (Date) params.get(entAttr);
          }
          if (entAttr.equals("End Date")) {
            processEnableFlag = true;
            endDate = (Date) params.get(entAttr);
          }
          attrs.put(entAttr, params.get(entAttr));
        }
      }
    }
    
    
   //calling this method to get reserved GUID
    String reservedGuid = null;
    boolean userReserved = false;
    
    // Only in request context, and only when XL.IsUsrAttribReservEnabled equals "true" ignoring
    // case, must a reserved GUID exist; if none is found the event fails with IAM-3010020.
    if(ContextManager.getContextType() == ContextManager.ContextTypes.REQUEST)
    {
       SystemConfigurationService sysConfig =
           Platform.getService(SystemConfigurationService.class);
       SystemProperty property =
           sysConfig.getSystemProperty("XL.IsUsrAttribReservEnabled"); 
       if(property.getPtyValue().equalsIgnoreCase("true"))
       {
          reservedGuid = getReservedGUID();
          if(reservedGuid == null)
          {
             throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010020");
          }
          userReserved = true;
          
       }
    }
    
      Entity result = null;
    // The container is built before the MT-friendly branch removes the tenant name, tenant ID and
    // user login from attrs.
    LDAPContainer container = new LDAPContainer(LDAPContainer.Type.USER, attrs);
    attrs.put("container", container);
    if(Utils.isMTFriendly()) {
        attrs.remove(UserManagerConstants.AttributeName.TENANT_NAME.getId());
        attrs.remove(UserManagerConstants.AttributeName.TENANT_ID.getId());
        attrs.remove(UserManagerConstants.AttributeName.USER_LOGIN.getId());
    }

    // Initialize internal orchestration parameters to control password generation.
    HashMap<String, Object> controls = new HashMap<String, Object>();
    // Password-generation controls are taken from the orchestration parameters.
    LDAPUserHandlerUtil.updateOrchWithPwdAttr(orchParams, controls);

    // Create the user in LDAP
    if(userReserved)
    {
       // The reserved GUID travels to createEntity under the "reservedentityid" control key.
       controls.put("reservedentityid", reservedGuid);
       result = mgr.createEntity("LDAPUser", attrs, controls);
       
    }
    else{
       result = mgr.createEntity("LDAPUser", attrs, controls);
    }
   
	  // The DN read here is replaced below by a string built from the RDN and the container.
	  String ldapGuid = (String) result.getAttribute(UserManagerConstants.AttributeName.LDAP_DN.getId());
	  // The RDN attribute name of LDAPUser is mapped to its attribute here to read the value from
	  // attrs; for example, RDN "cn" and value "jdoe" give "cn=jdoe," followed by the container's
	  // string form.
	  String RDN = LDAPSyncUtil.getRDNAttribute("LDAPUser");
	  String rdnAttribute = LDAPSyncUtil.getOIMAttributeForTargetAttribute(
              "LDAPUser", RDN);
      Object rdnValue = attrs.get(rdnAttribute);
      StringBuffer buf = new StringBuffer();
      buf.append(RDN).append("=").append(rdnValue).append(",")
              .append(container);
      ldapGuid = buf.toString();
	  LSLOGGER.fine("User created in LDAP with GUID " + ldapGuid);
    
   
    // When either date was present, User Status is set using the string built above as the entity
    // ID.
    if (processEnableFlag) {      
      HashMap<String, Object> modAttrs = new HashMap<String, Object>();
      modAttrs.put("User Status", LDAPUserHandlerUtil.computeEnableFlag(startDate, endDate));
      mgr.modifyEntity("LDAPUser", ldapGuid, modAttrs);
    }
    return result;
   
  }

  /**
   * Reads the request data map from the context, unwraps each value as a String, and queries the
   * TopLink session for the reservation record with the request's ID and attribute name
   * "ldapReservedId"; it returns null when there is no request data or no record.
   */
  private String getReservedGUID() {
    Session session = Platform.getToplinkSession();
    HashMap<String, ContextAware> requestContext =
        (HashMap<String, ContextAware>) ContextManager.getValue(REQUEST_DATA);
    HashMap<String, String> contextParams = null;
    if (requestContext != null) {
      contextParams = new HashMap<String, String>();
      for (String name : requestContext.keySet()) {
        // Each unwrapped value is cast to String.
        contextParams.put(name, (String) (requestContext.get(name)).getObjectValue());
      }
    }
    String requestID = null;
    if (contextParams != null) {
      requestID = contextParams.get(REQUEST_ID);
    }
    if (contextParams != null) {
      ExpressionBuilder builder = new ExpressionBuilder();
      // If the data map has no requestId entry, requestID is null and the query compares against
      // null.
      Expression expression = builder.get(REQUEST_ID).equal(requestID);
      expression =
          expression
              .and(builder.get("attributeName").equal("ldapReservedId"));
      UserAttributeReservationRecord reservedRecord =
          (UserAttributeReservationRecord) session.readObject(
              UserAttributeReservationRecord.class, expression);
      if (reservedRecord != null) {
        return reservedRecord.getReservedValue();
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public void compensate (long processId, long eventId, AbstractGenericOrchestration orchestration ) {
    final String METHOD_NAME = "compensate";
    LSLOGGER.entering(this.getClass().getName(), "Inside LDAP Create User pre-process compensate", new Object[] { 
        processId, eventId, orchestration });
    
    // extract the user's key from the orchestration parameters
     HashMap<String, Serializable> orchParams = orchestration.getParameters();
     // A usr_key in the parameters means the user also exists in the database store, so only its
     // absence triggers the superclass's LDAP delete.
     Object userId = orchParams.get("usr_key");
     LSLOGGER.logp(Level.FINEST, this.getClass().getName(), METHOD_NAME, " userId :" + userId);
     try {
         // no user key means the user was not created in the DB store, so the LDAP entry is compensated
         if (userId == null) {
             // delete user in LDAP 
             super.compensate(processId, eventId, orchestration);
         } else {
             LSLOGGER.logp(Level.FINE, this.getClass().getName(), METHOD_NAME,
                 "User was successfully created in LDAP and DB store. Nothing to compensate.");
         }
     }
     catch (EventFailedException e) {
         // An EventFailedException is passed on as is, while other exceptions are logged as
         // IAM-3010004 and wrapped.
         throw e;
     } catch (Exception e) {
         LSLOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010004", e);
         throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010004");
     }     
     LSLOGGER.exiting(this.getClass().getName(), METHOD_NAME);
  }

}
