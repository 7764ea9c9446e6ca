/*
 * Handles user creation after the fact for reconciled users and for bulk loads with LDAP sync
 * enabled. createUser builds an LDAPUser entity from the orchestration parameters and creates it
 * through EntityManager, then sets the user's status when a start or end date was given.
 * updateUserGUIDandDN writes the LDAP GUID and DN back onto the user and records the change
 * through the audit engine, using the same XLDatabase instance for the DAO and the audit
 * transaction. compensate acts only on bulk orchestrations, deleting each target user from LDAP
 * and then failing the event.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcUSR;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.vo.Identity;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;

/**
 * User Create handler for LDAP sync.
 */

public class UserCreateLDAPPostProcessHandler extends UserCreateLDAPHandler implements
    PostProcessHandler, ConditionalEventHandler {


  /**
   * Data-object operation names produced by getDataObjectOperation and passed to
   * tcUSR.notifyAuditor to label the audited change.
   */
  private static final String USER_DO_OPER_INSERT = "INSERT";
  private static final String USER_DO_OPER_UPDATE = "UPDATE";
  private static final String USER_DO_OPER_DELETE = "DELETE";

  /**
   * Handles users coming from reconciliation (except the LDAPUser profile) and from bulk loads
   * with LDAP sync enabled.
   *
   * @param orchestration - Object containing the details for create user event.
   */
  @Override
  public boolean isApplicable(AbstractGenericOrchestration orchestration) {

    // The superclass check runs first, and its rejection is final whatever the context.
    if (!super.isApplicable(orchestration)) {
      return false;
    }
    // A null context type falls through to the final false, so the handler never runs without a
    // context.
    if (ContextManager.getContextType() != null) {
      if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
        // A reconciled user is handled unless its profile name is exactly "LDAPUser"; a missing
        // profile name counts as applicable.
        String profileName = (String) ContextManager.getValue("profileName");
        if (profileName != null && profileName.equals("LDAPUser")) {
          return false;
        }
        return true;
      } else if (ContextManager.getContextType() == ContextManager.ContextTypes.BULKLOAD) {
        // Process only if LDAP is to be synced.
        if ((Boolean) ContextManager.getValue("ENABLE_LDAP_SYNC")) {
          // In a bulk load the context value ENABLE_LDAP_SYNC is cast to Boolean and unboxed, and
          // only true selects the handler.
          return true;
        }
      }
    }

    // Any other context type, and a bulk load with sync turned off, is not applicable.
    return false;
  }

  /**
   * Updates the user with the GUID and DN.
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

    // The result is returned empty; failures in the steps below are logged as warnings and are not
    // reported through it.
    EventResult result = new EventResult();
    tcUSR usrDAO = null;
    String userKey = entityId;
    Identity oldUserState = null;
    Identity newUserState = null;
    String operation = orch.getOperation();

    // lookupUser returns the full User attribute set, or null when the key is null or the lookup
    // throws.
    oldUserState = lookupUser(userKey);

    // newUserState refers to the same Identity object as oldUserState, so the GUID and DN set
    // below appear in both.
    newUserState = oldUserState;
    newUserState.setAttribute("LDAP GUID", guid);
    newUserState.setAttribute("LDAP DN", dn);

    // The DAO is bound to the user key and the user's current row version from LDAPSyncUtil.
    usrDAO = new tcUSR(getDatabase(), userKey, LDAPSyncUtil.getUserRowVersion(userKey));

    try {
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put("LDAP GUID", guid);
      params.put("LDAP DN", dn);
      EntityManager entityManager =
          Platform.getService(EntityManager.class);

      // GUID and DN are persisted on the orchestration's target entity type; a failure is logged
      // as IAM-3010011 and the audit steps still run.
      entityManager.modifyEntity(orch.getTarget().getType(), userKey, params);

    } catch (Exception e) {
      LSLOGGER.log(Level.WARNING, "IAM-3010011",
          new Object[] {userKey, LDAPSyncUtil.getPrintableStackTrace(e)});
    }

    try {
      // A failure here is logged as IAM-3010008 and does not stop the following steps.
      usrDAO.setCurrentData(oldUserState, true);
    } catch (tcDataSetException e) {
      LSLOGGER.log(Level.WARNING, "IAM-3010008",
          new Object[] {userKey, LDAPSyncUtil.getPrintableStackTrace(e)});
    }
    try {
      // Both setData calls share one catch, so if the first throws, the second is skipped and
      // IAM-3010009 is logged.
      usrDAO.setData(oldUserState, true);
      usrDAO.setData(newUserState, false);
    } catch (tcDataSetException e) {
      LSLOGGER.log(Level.WARNING, "IAM-3010009",
          new Object[] {userKey, LDAPSyncUtil.getPrintableStackTrace(e)});
    }

    //this is needed for updates to audit correctly
    boolean successfullyAudited = false;
    AuditEngine auditEngine = AuditEngine.getAuditEngine(getDatabase());

    try {

      // The audit transaction is named after the orchestration operation, and a reason built from
      // the context type, subtype and key is pushed around the notification only.
      auditEngine.startTransaction(operation, "oracle.iam.identity.usermgmt.api.UserManager",
          getDatabase());
      auditEngine.pushReason(
          LDAPSyncUtil.getContextInfo(ContextManager.getContextType(), ContextManager
              .getContextSubType()), LDAPSyncUtil.getContextKey(ContextManager.getContextKey()));

      // The operation is mapped to a data-object operation, for example CREATE becomes INSERT.
      usrDAO.notifyAuditor(getDataObjectOperation(orch.getOperation()));

      auditEngine.popReason();
      // The flag turns true only when every audit step completes, so finishTransaction gets false
      // whenever one of them throws, and that exception still propagates.
      successfullyAudited = true;
    } finally {
      auditEngine.finishTransaction(successfullyAudited, getDatabase());
    }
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
    // Builds the LDAPUser attribute map from the orchestration parameters, creates the entry, and
    // then sets its status in a second call when dates were supplied.
    EntityManager mgr = Platform.getService(EntityManager.class);
    HashMap<String, Object> attrs = new HashMap<String, Object>();
    // Take a copy of the orchestration parameters.
    HashMap<String, Object> params = new HashMap<String, Object>();
    boolean processEnableFlag = false;
    Date startDate = null;
    Date endDate = null;

    // Convert params
    if (orchParams != null) {
      // ContextAware wrappers are unwrapped so the entity manager receives plain values.
      for (String key : orchParams.keySet()) {
        Object value = orchParams.get(key);
        if (value instanceof ContextAware) {
          value = ((ContextAware) value).getObjectValue();
        }
        params.put(key, value);
      }
    }

    // Only attributes declared on the LDAPUser entity definition and having a non-null parameter
    // value are copied; every other parameter is dropped.
    EntityDefinition entity = mgr.getEntityDefinition("LDAPUser");
    Set<String> entAttrs = entity.getAttributeNames();
    Iterator<String> i = entAttrs.iterator();

    while (i.hasNext()) {
      String entAttr = i.next();

      if (params.get(entAttr) != null) {

        // The manager key is replaced by the manager's LDAP DN read from the User entity; if no
        // manager is found the attribute is left out and only a fine message is logged.
        if (entAttr.equals("usr_manager_key")) {

          Set<String> retAttr = new HashSet<String>();
          retAttr.add("LDAP DN");
          String managerKey = params.get(entAttr).toString();
          Entity userEntity = mgr.findEntity("User", managerKey, retAttr);

          if (userEntity != null) {
            String managerDN = (String) userEntity.getAttribute("LDAP DN");
            attrs.put("usr_manager_key", managerDN);

          } else {
            LSLOGGER.fine("Manager with key " + managerKey + " not found");
          }
        } else if (entAttr.equals("usr_password")) {

          // The password is passed on as its string form.
          String encryptedPassword =
              params.get(entAttr).toString();

          attrs.put("usr_password", encryptedPassword);

        } else {

          // Start Date and End Date are remembered for the status computation after creation and
          // are also copied as ordinary attributes.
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
    // This call fills the common name into orchParams, so it must run before the common name is
    // read on the next line.
    generateAndUpdateCommonName(entityId, orchestration, orchParams);

    String cn =
        (String) orchParams.get(UserManagerConstants.AttributeName.COMMONNAME.getId());

    // The container is built from the collected attributes and stored under "container" together
    // with the common name.
    LDAPContainer container = new LDAPContainer(LDAPContainer.Type.USER, attrs);
    attrs.put("container", container);
    attrs.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), cn);

    // Initialize internal orchestration parameters to control password generation.
    HashMap<String, Object> controls = new HashMap<String, Object>();
    // Password-generation controls are copied from the orchestration parameters into the controls
    // passed to createEntity.
    LDAPUserHandlerUtil.updateOrchWithPwdAttr(orchParams, controls);

    // Create the user in LDAP
    Entity result = mgr.createEntity("LDAPUser", attrs, controls);
    // The created entity's ID is the LDAP GUID, which is also the key for the status update below.
    String ldapGuid = result.getID();
    LSLOGGER.fine("User created in LDAP with GUID " + ldapGuid);
    LSLOGGER.fine("User created in LDAP with DN " + result.getAttribute("LDAP DN").toString());

    LSLOGGER.fine("User created in LDAP with Common Name " + cn);
    LSLOGGER.fine("User created in LDAP with Entity ID "
        + orchestration.getTarget().getEntityId());
    
   
    // When either date was present, User Status is computed from both; for example, with only a
    // start date, computeEnableFlag receives a null end date.
    if (processEnableFlag) {      
      HashMap<String, Object> modAttrs = new HashMap<String, Object>();
      modAttrs.put("User Status", LDAPUserHandlerUtil.computeEnableFlag(startDate, endDate));
      mgr.modifyEntity("LDAPUser", ldapGuid, modAttrs);
    }
    return result;
  }

  /**
   * Has LDAPSyncUtil generate and validate the RDN, which puts the common name into contextParams,
   * then stores that name on the target entity; a store failure is logged as IAM-3010011 and not
   * thrown.
   */
  private void generateAndUpdateCommonName(
      String entityId,
      AbstractGenericOrchestration orchestration,
      Map<String, Serializable> contextParams) {

    LDAPSyncUtil.generateAndValidateRDN(entityId,orchestration,contextParams);
    String commonName =
        (String) contextParams.get(UserManagerConstants.AttributeName.COMMONNAME.getId());

    try {
      HashMap<String, Object> params = new HashMap<String, Object>();
      params.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName);
      EntityManager entityManager =
          Platform.getService(EntityManager.class);

      entityManager.modifyEntity(orchestration.getTarget().getType(), entityId, params);
    } catch (Exception e) {
      LSLOGGER.log(Level.WARNING, "IAM-3010011",
          new Object[] {entityId, LDAPSyncUtil.getPrintableStackTrace(e)});
    }
}
  /**
   * Retrieves the tcDatabase instance. XLDatabase is an instance of the tcDatabase class. This
   * class provides database connectivity by acting as a proxy connection to the database.
   */
  public tcDataBase getDatabase() {

    // Both the tcUSR DAO and the audit engine are given this same database instance.
    return XLDatabase.getInstance();
  }

  /**
   * Fetch selected attributes about a user.
   *
   * @param userKey - string that denotes the primary key of the user entity
   * @return the user details
   */

  private Identity lookupUser(String userKey) {
    // A null key returns null without calling the user service; a lookup failure is logged as
    // IAM-3010010 and also returns null.
    Identity user = null;
    if (userKey != null) {
      try {
        Set<String> userAttributes = getUserAttributes();
        UserManagerInternal um =
            Platform.getService(UserManagerInternal.class);
        user = um.getDetails(userKey, userAttributes, false);
      } catch (Exception e) {
        LSLOGGER.log(Level.SEVERE, "IAM-3010010",
            new Object[] {userKey, LDAPSyncUtil.getPrintableStackTrace(e)});
      }
    }

    return user;
  }

  /**
   * Gets all the attributes of the User entity.
   *
   * Sets the attribute names of the User entity to a Set.
   *
   * @return Returns the attribute names of the User entity
   */
  private Set<String> getUserAttributes() {

    EntityDefinition entityDef = null;

    // Get the User entity type definition
    try {
      EntityManager entityManager =
          Platform.getService(EntityManager.class);
      entityDef = entityManager.getEntityDefinition("User");

    } catch (NoSuchEntityException e) {
      LSLOGGER.log(Level.SEVERE, "IAM-3010084", new Object[] {"User"});
    }

    // Get the attribute names
    Set<String> attrs = entityDef.getAttributeNames();
    // A new HashSet is returned, so callers get their own copy of the User entity's attribute
    // names.
    return new HashSet<String>(attrs);
  }

  private String getDataObjectOperation(String operation) {
    // Non-audited operations give an empty string; audited CREATE gives INSERT, DELETE gives
    // DELETE, and any other operation gives UPDATE.
    String dataObjectOperation = "";

    if (LDAPSyncUtil.isAuditedOperation(operation)) {
      if (operation.equals("CREATE")) {
        dataObjectOperation = USER_DO_OPER_INSERT;
      } else if (operation.equals("DELETE")) {
        dataObjectOperation = USER_DO_OPER_DELETE;
      } else {
        // modify
        dataObjectOperation = USER_DO_OPER_UPDATE;
      }
    }
    return dataObjectOperation;
  }
  
  @Override
  public void compensate(long processId, long eventId,
      AbstractGenericOrchestration orchestration) {
    // Only bulk orchestrations are compensated; for any other orchestration the method just logs
    // entry and exit.
    final String METHOD_NAME = "compensate";
    LSLOGGER.entering(this.getClass().getName(),
        "Inside LDAP Create User compensate Postprocess", new Object[] {processId, eventId,
            orchestration});
    LSLOGGER.logp(Level.FINEST, this.getClass().getName(), METHOD_NAME,
        " processId : " + processId + ", eventId : " + eventId + ", orchestration : "
            + orchestration);
       
    if(orchestration instanceof BulkOrchestration)
    {
       try
       {
            BulkOrchestration bulkOrch = (BulkOrchestration) orchestration;
            String[] entityIds = orchestration.getTarget().getAllEntityId();
            // The loop reads each entity ID through bulkOrch, which is the same orchestration
            // object cast to BulkOrchestration.
            for (int i=0; i<entityIds.length ; i++){
                LSLOGGER.logp(Level.FINEST, this.getClass().getName(), METHOD_NAME,
                    " deleteUser EntityId :  " + bulkOrch.getTarget().getAllEntityId()[i]);
                
                LDAPUserHandlerUtil.deleteUser(bulkOrch.getTarget().getAllEntityId()[i]);
            }
            LSLOGGER.log(Level.FINE, "User in LDAP deleted as part of compensation");
            // After all deletes, this exception is caught by the generic handler below, logged as
            // IAM-3010004 and rethrown as an EventFailedException, so the bulk branch always ends
            // in failure.
            throw new Exception("LDAP");
       }
       
       catch (EventFailedException e) {
          // An EventFailedException from deleteUser is passed on unchanged, while any other
          // exception is wrapped.
          throw e;
       } 
       
       catch (Exception e) {
          LSLOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3010004", e);
          throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010004");
       }
       
    }
    
    // Reached only for non-bulk orchestrations, since the bulk branch always throws.
    LSLOGGER.exiting(this.getClass().getName(),"Outside LDAP Create User compensate PostProcess");
  
  }
  
}
