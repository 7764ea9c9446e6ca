/*
 * Propagates a user modification from the User entity to its LDAPUser counterpart during
 * reconciliation, and can generate a missing common name and write it back to the user.
 * isApplicable limits the handler to the RECON context; for the LDAPUser recon profile it also
 * requires a common name that still has to be generated. modifyUser gathers the request's LDAPUser
 * attributes, turns the manager key into the manager's LDAP DN and recomputes the status from the
 * start and end dates. It then modifies the LDAPUser entity addressed by the user's LDAP GUID.
 * Common names are always read through getCommonNameFromParams, so a value that
 * LDAPSyncUtil.generateAndValidateRDN puts into the orchestration parameters is what both the LDAP
 * modify and updateCommonName use.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;

public class UserModifyLDAPPostProcessHandler extends UserModifyLDAPHandler
    implements PostProcessHandler, ConditionalEventHandler {
    
   /**
    * Set on the handler instance by isApplicable and never reset to false; modifyUser reads the
    * recon profile from the current context instead of this field.
    */
   boolean isLDAPUserReconProfile = false;

    public UserModifyLDAPPostProcessHandler() {
    }

    /**
     * Applicable only in recon context. For the LDAPUser recon profile the handler
     * applies only when referential integrity is enabled (or the RDN is not mapped to
     * the common name) and the common name has to be regenerated; other recon
     * profiles always apply.
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        boolean isEventHandlerApplicable = super.isApplicable(orchestration);
        if (!isEventHandlerApplicable) {
            return false;
        }

        boolean isGenerated = false;
        // The handler does not run with no context type or with any context type other than RECON;
        // a recon profile other than LDAPUser always runs it.
        if (ContextManager.getContextType() != null) {
            if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {
                String profileName = (String)ContextManager.getValue("profileName");
                if (profileName != null && profileName.equals("LDAPUser")) {
                    isLDAPUserReconProfile = true;
                    // Starts true, so when the RDN maps to an attribute other than the common name
                    // the referential integrity setting is never read and this check passes.
                    boolean isReferentialIntegrityEnabled = true;
                    try {
                        String RDN =
                            LDAPSyncUtil.getRDNAttribute(Constants.Entity.LDAP_USER.getValue());
                        String rdnAttribute =
                            LDAPSyncUtil.getOIMAttributeForTargetAttribute(Constants.Entity.LDAP_USER.getValue(),
                                                                           RDN);
                        if (UserManagerConstants.AttributeName.COMMONNAME.getId().equals(rdnAttribute)) {
                            isReferentialIntegrityEnabled = LDAPSyncUtil.isReferentialIntegrityEnabled();
                        }
                    } catch (Exception e) {
                        // Any failure while reading the RDN mapping or the setting counts as
                        // disabled, which makes the handler not applicable.
                        isReferentialIntegrityEnabled = false;
                    }
                    if (!isReferentialIntegrityEnabled) {
                        return false;
                    }
                    // For a bulk event each parameter map is paired by position with the entity ID
                    // array, and the loop stops at the first user whose common name gets
                    // generated; with three users where only the second lacks one, the third is
                    // never checked.
                    if (orchestration instanceof BulkOrchestration) {
                        BulkOrchestration bulkOrch = (BulkOrchestration)orchestration;
                        HashMap<String, Serializable>[] allParams =
                            bulkOrch.getBulkParameters();
                        String[] entityIds =
                            bulkOrch.getTarget().getAllEntityId();
                        int entityIndex = 0;
                        for (Map<String, Serializable> params : allParams) {
                            isGenerated =
                                    isCommonNameRegenerated(entityIds[entityIndex++],
                                                            orchestration,
                                                            params);
                            if (isGenerated) {
                                break;
                            }
                        }
                    } else {
                        isGenerated =
                                isCommonNameRegenerated(orchestration.getTarget().getEntityId(),
                                                        orchestration, orchestration.getParameters());
                    }
                    return isGenerated;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds the LDAPUser change set from the request and the stored user, then modifies the
     * LDAPUser entity keyed by the user's LDAP GUID and returns the result. Throws when the user
     * is not found, has no LDAP GUID, or has a GUID with no LDAP entry.
     */
    public Entity modifyUser(String entityId, AbstractGenericOrchestration orchestration, HashMap<String, Serializable> orchParams) throws Exception {


        EntityManager mgr =
            Platform.getService(EntityManager.class);

        HashMap<String, Object> attrs = new HashMap<String, Object>();
        // params is a copy with ContextAware values unwrapped; orchParams keeps the wrapped values
        // and is what the key checks and the common name steps use.
        HashMap<String, Object> params = new HashMap<String, Object>();
        final String METHOD_NAME = "modifyUser";

        // if the params contain contextAware values, pick the actual object values out first
        if (orchParams != null) {
            for (String key : orchParams.keySet()) {
                Object value = orchParams.get(key);
                if (value instanceof ContextAware) {
                    value = ((ContextAware)value).getObjectValue();
                }
                params.put(key, value);
            }
        }

        boolean processEnableFlag = false;
        Date startDate = null;
        Date endDate = null;

        // Read the user entity to get the LDAP GUID and the user's attributes
        EntityDefinition eDef = mgr.getEntityDefinition("User");
        LDAPUserLogger.LOGGER.log(Level.FINE,
                     "Looking for user with key " + entityId);
        Entity usrEntity =
            mgr.findEntity("User", entityId, eDef.getAttributeNames());
        // A missing user is logged with its key and fails the event before any LDAP call is made.
        if (null == usrEntity) {
            LDAPUserLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
                           "modifyUser", "IAM-3010001", entityId);
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        }

        // usrAttrs holds the User entity's stored values and feeds the container and the status
        // computation, while attrs holds only what is sent to LDAPUser.
        HashMap<String, Object> usrAttrs = new HashMap<String, Object>();
        for (String attrName : eDef.getAttributeNames()) {
            usrAttrs.put(attrName, usrEntity.getAttribute(attrName));
        }

        EntityDefinition entity = mgr.getEntityDefinition("LDAPUser");
        Set<String> entAttrs = entity.getAttributeNames();

        Iterator<String> attrIter = entAttrs.iterator();
        while (attrIter.hasNext()) {
            String entAttr = attrIter.next();

            // The DN and GUID are never copied from the request, and LDAPUser attributes that the
            // request does not name are skipped.
            if ((!entAttr.equals("LDAP DN")) &&
                (!entAttr.equals("LDAP GUID")) &&
                (orchParams.containsKey(entAttr))) {
                // Return attribute is not DN or GUID and
                // attribute is actually present in orchestration request parameters
                Object value = params.get(entAttr);

                if (entAttr.equals("usr_manager_key")) {
                    // Manager needs to be handled separately as it's a pointer to
                    // User entity elsewhere in OIM
                    if (value != null) {
                        Set<String> retAttr = new HashSet<String>();
                        retAttr.add("LDAP DN");

                        // The manager key becomes the manager's LDAP DN; when no user has that key
                        // only a fine log is written and the manager attribute is left out of the
                        // modify.
                        String managerKey = value.toString();
                        Entity userEntity =
                            mgr.findEntity("User", managerKey, retAttr);
                        if (userEntity != null) {
                            String managerDN =
                                (String)userEntity.getAttribute("LDAP DN");
                            attrs.put("usr_manager_key",
                                      managerDN);
                        } else {
                            LDAPUserLogger.LOGGER.fine("Manager with key " +
                                                managerKey + " not found");
                        }
                    } else {
                        // A null manager key is sent as an explicit null value rather than being
                        // left out.
                        attrs.put("usr_manager_key",
                                  null);
                    }
                } else if (!entAttr.equals("usr_locked") &&
                           !entAttr.equals("User Status")) {
                    // Lock state and status are not copied directly;
                    // start and end dates also drive the "User Status" computed below
                    if (entAttr.equals("Start Date")) {
                        // The flag only records that a date was in the request; the status
                        // computation below reads the dates from usrAttrs, not from these locals.
                        processEnableFlag = true;
                        startDate = (Date)value;
                    }
                    if (entAttr.equals("End Date")) {
                        processEnableFlag = true;
                        endDate = (Date)value;
                    }
                    attrs.put(entAttr, value);
                }
            }
        }

        // The GUID comes from the stored User entity and addresses both the status lookup and the
        // LDAPUser modify.
        String orclguid =
            usrEntity.getAttribute("LDAP GUID") !=
            null ?
            usrEntity.getAttribute("LDAP GUID").toString() :
            null;

        // The container wraps the stored User attributes, not the request values.
        LDAPContainer container =
            new LDAPContainer(LDAPContainer.Type.USER, usrAttrs);
        attrs.put("container", container);

        // When a start or end date was in the request, the current LDAP status is read by GUID and
        // compared with the status derived from the user's stored dates; the derived status is
        // sent only when it is non-null and differs.
        if (processEnableFlag) {
            Entity userEntity = mgr.findEntity("LDAPUser", orclguid);          
            String userStatus = (String)userEntity.getAttribute("User Status");
            String derivedStatus =
                LDAPUserHandlerUtil.computeEnableFlag((Date)usrAttrs.get("Start Date"),
                                                      (Date)usrAttrs.get("End Date"));
            if (derivedStatus != null && !userStatus.equals(derivedStatus)) {
                // Set the enableFlag based on start and end dates
                attrs.put("User Status",
                      derivedStatus);   
            }
        }
     
        
        //generate the RDN value to pass to LDAPUser.MODIFY
        boolean isCommonNameProvided = true;
        String commonName = null;
        // A common name in the request is used as it is; otherwise generateAndValidateRDN is asked
        // to fill one into orchParams, and finding one there afterwards marks it as generated by
        // setting isCommonNameProvided to false.
        if (!orchParams.containsKey(UserManagerConstants.AttributeName.COMMONNAME.getId())) {
            LDAPSyncUtil.generateAndValidateRDN(entityId, orchestration, orchParams);
            commonName = (String)getCommonNameFromParams(orchParams,
                                                         UserManagerConstants.AttributeName.COMMONNAME.getId());
            if (commonName != null) {
                isCommonNameProvided = false;
            }
        }
        if (commonName != null) {
             attrs.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName);
        }
        
        Entity result = null;
        if (orclguid != null) {
            attrs.remove("LDAP GUID");

            LDAPUserLogger.LOGGER.fine("Modifying user in LDAP with GUID " +
                                orclguid);
            if (LDAPUserHandlerUtil.doesUserExistInLDAP(orclguid)) {
                // In LDAPUser-profile reconciliation with a generated common name, every entry
                // except the common name (matched case-insensitively) is dropped, the container
                // included; for example First Name, container and a generated common name shrink
                // to the common name alone. When the common name was provided, nothing is removed.
                if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON &&
                    "LDAPUser".equals(ContextManager.getValue("profileName"))) {
                    Iterator<Map.Entry<String, Object>> iter= attrs.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, Object> entry = iter.next();
                        if (!UserManagerConstants.AttributeName.COMMONNAME.getId().equalsIgnoreCase(entry.getKey()) && !isCommonNameProvided) {                        
                            iter.remove();
                        }
                    } 
                }
                // A generated common name is also written back to the user through
                // updateCommonName, whose failures are only logged, so the LDAP modify below still
                // runs.
                if (!isCommonNameProvided) {
                    updateCommonName(entityId, orchestration, orchParams);   
                }
                if (attrs.size() > 0) {
                    result =
                            mgr.modifyEntity("LDAPUser", orclguid, attrs);
                }
                return result;
 
            } else {
                // The user has a GUID but there is no LDAP entry for it; the error names the
                // user's DN.
                String userDN =
                    (String)usrEntity.getAttribute("LDAP DN");
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-3010053",
                                                                     new Object[] { userDN }));
            }
        } else {
            // Without an LDAP GUID there is no LDAPUser to address, so the event fails and the
            // error names the user login.
            String userID =
                (String)usrEntity.getAttribute("User Login");
            throw new EventFailedException(LRB.DEFAULT.getString("IAM-3010059",
                                                                 new Object[] { userID }));
        }
    }

    /**
     * Writes the new DN onto the orchestration's target entity type under entityId; a failure is
     * logged as a warning with its stack trace, and an empty EventResult is returned either way.
     */
    public EventResult updateUserDN(AbstractGenericOrchestration orch,
                                    String entityId, String dn) {

        EventResult result = new EventResult();

        try {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("LDAP DN", dn);

            EntityManager entityManager =
                Platform.getService(EntityManager.class);
            entityManager.modifyEntity(orch.getTarget().getType(), entityId,
                                       params);
        } catch (Exception e) {
            LDAPUserLogger.LOGGER.log(Level.WARNING, "IAM-3010011",
                               new Object[] { entityId,
                                              LDAPSyncUtil.getPrintableStackTrace(e) });
        }
        return result;
    }

    public void compensate(long processId, long eventId,
                           AbstractGenericOrchestration orchestration) {
        super.compensate(processId, eventId, orchestration);
    }
    
    /**
     * Returns true only when the params hold no common name and generateAndValidateRDN produces
     * one; a common name that is already present gives false. The generated value is removed from
     * contextParams again, so this check leaves no generated common name in the map.
     */
    private boolean isCommonNameRegenerated(String entityId,AbstractGenericOrchestration orchestration,Map<String, Serializable> contextParams) {
        boolean isGenerated = false;
        String commonName = (String)getCommonNameFromParams(contextParams,
                                                            UserManagerConstants.AttributeName.COMMONNAME.getId());
        if (commonName == null) {
            LDAPSyncUtil.generateAndValidateRDN(entityId, orchestration, contextParams);
            commonName = (String)contextParams.remove(UserManagerConstants.AttributeName.COMMONNAME.getId());
            if (commonName != null) {
                isGenerated = true;
            }
        }
       return isGenerated;
    }
    
    /**
     * Copies the common name from the params onto the orchestration's target entity; it does
     * nothing when there is none, and a failed modify is only logged as a warning.
     */
    private void updateCommonName(String entityId,
                                  AbstractGenericOrchestration orchestration,
                                  Map<String, Serializable> contextParams) {        
        String commonName =
            (String)getCommonNameFromParams(contextParams, UserManagerConstants.AttributeName.COMMONNAME.getId());
        if (commonName != null) {
            try {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put(UserManagerConstants.AttributeName.COMMONNAME.getId(),
                           commonName);
                EntityManager entityManager =
                    Platform.getService(EntityManager.class);
                entityManager.modifyEntity(orchestration.getTarget().getType(), entityId,
                                           params);
            } catch (Exception e) {
                LDAPUserLogger.LOGGER.log(Level.WARNING, "IAM-3010011",
                                   new Object[] { entityId,
                                                  LDAPSyncUtil.getPrintableStackTrace(e) });
            }           
        }
    }
    
    /**
     * Returns the unwrapped object of a ContextAwareString, the toString of any other value, or
     * null when the key is absent or maps to null.
     */
    private Object getCommonNameFromParams(Map<String, Serializable> params,
                                 String attrName) {
        Serializable value = params.get(attrName);
        Object v = null;
        if (value != null && (value instanceof ContextAwareString)) {
            v = ((ContextAwareString)value).getObjectValue();           
        } else {
            v = value == null ? null : value.toString();            
        }
        return v;
    }
   
}
