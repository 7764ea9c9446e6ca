/*
 * Pushes a role modification to the role's LDAP entry and can roll it back. Single and bulk
 * execute each read the role's stored LDAP DN, call modify to build the LDAP attribute map from
 * the orchestration parameters, and write that map through EntityManager using the role's LDAP
 * GUID. When the returned DN differs from the stored one, they call updateRoleDN. compensate reads
 * the role's current stored attributes and writes them back to the LDAP entry. updateRoleDN and
 * validateRoleRDN do nothing here; subclasses override them, and execute and compensate skip roles
 * for which LDAPRoleHandlerUtil.isOOTBRole is true.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleCategoryManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleCategoryManagerInternal;
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.eventhandlers.LDAPActionHandler;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;

public class RoleModifyLDAPHandler extends LDAPActionHandler {
    
    /**
     * Returns false for every call and does no cleanup.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration){
        return false;
    }

    /**
     * Reverts the LDAP entry of each non-OOTB target role, for either a single or a bulk
     * orchestration. Any failure is logged and rethrown as an EventFailedException, naming the
     * role keys when they can be read.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration){
        final String METHOD_NAME = "compensate";
        RoleHandlerLog.LOGGER.entering(getClass().getName(), "Inside Modify Role LDAP compensate", new Object[]{processId, eventId, orchestration});
        try {
            if (orchestration instanceof Orchestration) {
                OrchestrationTarget target = orchestration.getTarget();
                String entityId = target.getEntityId();

                // execute returns early for OOTB roles, so there is no LDAP change to revert.
                if(LDAPRoleHandlerUtil.isOOTBRole(entityId)){
                    return;
                }
                compensateRoleModify(entityId);
            }

            // This is a separate check rather than an else; an orchestration of neither type is
            // not compensated at all.
            if (orchestration instanceof BulkOrchestration) {
                String[] entityIds = orchestration.getTarget().getAllEntityId();
                for(int i=0; i<entityIds.length; i++){
                    if(!LDAPRoleHandlerUtil.isOOTBRole(entityIds[i])){
                        compensateRoleModify(entityIds[i]);
                    }
                }
            }
        }
        catch (Exception e) {
            RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
            // Builds the key text for the error. A bulk target gives the printed array, e.g. [11,
            // 12].
            String entityIds = null;
            if (orchestration instanceof Orchestration) {
                entityIds = orchestration.getTarget().getEntityId();
            }

            if (orchestration instanceof BulkOrchestration) {
                entityIds = Arrays.toString(orchestration.getTarget().getAllEntityId());
            }

            // If no key could be read, the message without arguments is used instead.
            if (entityIds != null) {
                throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010031", new Object[] {entityIds});
            }

            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
        }

        RoleHandlerLog.LOGGER.exiting(getClass().getName(), "Outside Modify LDAP Role compensate");
    }
    
    /**
     *  This method reverts the Role update by fetching existing OIM role attributes from db
     *  and setting corresponding LDAP role entity with those values. As no validation is there
     *  instead of calling modify method use direct call here.
     * @param entityId ID of OIM role
     * @throws Exception
     */
    private void compensateRoleModify(String entityId) throws Exception{
        EntityManager mgr = Platform.getService(EntityManager.class);
        HashMap<String, Object> attrs = new HashMap<>();

        EntityDefinition eDef = mgr.getEntityDefinition("Role");
        // roleAttrs keeps the full Role snapshot for the container. attrs gets only names that the
        // LDAPRole definition also has.
        Entity roleEntity = mgr.findEntity("Role", entityId, eDef.getAttributeNames());
        HashMap<String, Object> roleAttrs = new HashMap<>();
        for (String attrName : eDef.getAttributeNames()) {
            roleAttrs.put(attrName, roleEntity.getAttribute(attrName));
        }
        EntityDefinition entity = mgr.getEntityDefinition("LDAPRole");
        Set<String> entAttrs = entity.getAttributeNames();
        Iterator<String> i = entAttrs.iterator();
        while (i.hasNext()) {
            String entAttr = i.next();
            //No need to set LDAP DN or LDAP GUID during compensate
            if(entAttr.equals("LDAP DN") || entAttr.equals("LDAP GUID")){
                continue;
            }
            // Null values are left out of the map rather than sent as null.
            if(roleEntity.getAttribute(entAttr)!=null){
                attrs.put(entAttr,roleEntity.getAttribute(entAttr));
            }
            // Runs only on the category attribute's own pass, replacing the stored key with the
            // category name once.
            if(entAttr.equals(RoleManagerConstants.ROLE_CATEGORY_KEY) &&
               attrs.containsKey(RoleManagerConstants.ROLE_CATEGORY_KEY) &&
               !(attrs.get(RoleManagerConstants.ROLE_CATEGORY_KEY)==null)){
                // Replaces the stored category key with that category's name, looked up through
                // RoleCategoryManager.
                String categoryKey = attrs.get(RoleManagerConstants.ROLE_CATEGORY_KEY).toString();
                RoleCategoryManager rcm = Platform.getService(RoleCategoryManager.class);
                RoleCategory rc = rcm.getDetails(categoryKey, null);
                attrs.put(RoleManagerConstants.ROLE_CATEGORY_KEY, rc.getName());
            }
        }
        // The container is built from the full role snapshot and is sent in the same map under the
        // key "container".
        LDAPContainer container = new LDAPContainer(LDAPContainer.Type.ROLE, roleAttrs);
        attrs.put("container", container);
        // The LDAP entry is addressed by the role's LDAP GUID. If a role has no GUID, toString
        // throws here, and compensate turns that into an EventFailedException.
        mgr.modifyEntity("LDAPRole", roleEntity.getAttribute("LDAP GUID").toString(), attrs);
    }

    /**
     * Rejects a missing role key and skips OOTB roles, then applies the change through modify. If
     * the returned LDAP DN differs from the one stored before the write, it passes the new DN to
     * updateRoleDN, whose result becomes the event result.
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration){
        final String METHOD_NAME = "execute";
        RoleHandlerLog.LOGGER.entering(getClass().getName(), "Inside Modify Role LDAP execute",
            new Object[] { processId, eventId, orchestration });

        EventResult eventRes = new EventResult();
        HashMap<String, Serializable> orchParams = orchestration.getParameters();
        EntityManager mgr = Platform.getService(EntityManager.class);
        // Only the LDAP DN is fetched, for comparison with the DN that the LDAP write returns.
        Set<String> attrs = new HashSet<String>();
        attrs.add("LDAP DN");
        try {
            // With null parameters nothing is done, and an empty EventResult is returned.
            if (orchParams != null) {
                String entityId = orchestration.getTarget().getEntityId();
                if (entityId == null) {
                    RoleHandlerLog.LOGGER.log(Level.FINE, "No role key to modify");
                    RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003");
                    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
                }
                if(LDAPRoleHandlerUtil.isOOTBRole(entityId)){
                    return eventRes;
                }
                
                // This read comes before modify, so the DN reflects the state prior to the LDAP
                // write.
                Entity roleEntity = mgr.findEntity("Role", entityId, attrs);                    
                Entity ldapEntity = null;
                ldapEntity = modify(entityId, orchParams);
        
                if (ldapEntity == null) {
                    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
                }
                // equals is called on the stored DN. A role with no stored DN therefore throws
                // here and reaches the generic catch as IAM-3010003.
                if(!(roleEntity.getAttribute("LDAP DN").equals(ldapEntity.getAttribute("LDAP DN")))){
                    eventRes = updateRoleDN(orchestration, entityId,ldapEntity.getAttribute("LDAP DN").toString());
                }
            }
        } catch (ProviderException e) {
    
            // When the OIM.DiagnosticEnabled system property is TRUE, in any letter case,
            // LDAPSyncDiagnostics checks the orchestration before the error is reported.
            String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
            if (value != null && !value.equals("") && value.equalsIgnoreCase("TRUE"))
            {
                LDAPSyncDiagnostics diag = new LDAPSyncDiagnostics();
                diag.validateEntity(orchestration);
            }
            // The message is the provider text, plus the localized IAM-3019900 label and the cause
            // when there is one. For example, "timeout" with cause c gives "timeout <label>: c".
            String errorMessage = e.getMessage() == null ? "" : e.getMessage();
            errorMessage = errorMessage + (e.getCause() == null ? "" :
                                           " " + LRB.DEFAULT.getString("IAM-3019900") + ": " + e.getCause());
            RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, errorMessage, e);
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010204", new Object[] { errorMessage });
            
        } catch (EventFailedException e) {
            RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010204",new Object[] { LDAPSyncUtil.getPrintableStackTrace(e)});
            throw e;
            
        } catch (Exception e) {
            RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
        }

        RoleHandlerLog.LOGGER.exiting(getClass().getName(), "Outside Modify LDAP Role Event Handler");

        return eventRes;
    }

    /**
     * Processes each role key with the parameter map at the same index. A failed role is recorded
     * in the result map rather than thrown, unless every role fails.
     */
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration){
        final String METHOD_NAME = "execute (bulk)";
        RoleHandlerLog.LOGGER.entering(getClass().getName(), "Inside bulk Modify Role LDAP execute",
            new Object[] { processId, eventId, orchestration });
        EventResult eventRes = new EventResult();
        HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();
        // This array is read by the same index as entityIds, so parameter map i belongs to key i.
        HashMap<String, Serializable>[] orchParamArray = orchestration.getBulkParameters();
        EntityManager mgr = Platform.getService(EntityManager.class);
        Set<String> attrs = new HashSet<String>();
        attrs.add("LDAP DN");
        // Holds the last per-role exception; it becomes the cause if all roles fail.
        Exception ex = null;
        try {
            String[] entityIds = orchestration.getTarget().getAllEntityId();
            // Collects the keys that did not fail, OOTB keys included, and becomes the new target
            // list.
            ArrayList<String> eIDs = new ArrayList<String>();
            if (entityIds != null && entityIds.length > 0) {
                List<Integer> failureIds = new ArrayList<Integer>();
                for (int i = 0; i < entityIds.length; i++) {
                try {
                if (!LDAPRoleHandlerUtil.isOOTBRole(entityIds[i])) {
                    Entity roleEntity = mgr.findEntity("Role", entityIds[i], attrs);                    
                    Entity ldapEntity = modify(entityIds[i], orchParamArray[i]);
                    if (ldapEntity == null) {
                        throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
                    }
                    if(!(roleEntity.getAttribute("LDAP DN").equals(ldapEntity.getAttribute("LDAP DN")))){
                        // The subclass's updateRoleDN decides where the changed DN goes.
                        eventRes = updateRoleDN(orchestration, entityIds[i],ldapEntity.getAttribute("LDAP DN").toString());
                    }
                }
                // OOTB roles are not modified here but stay in the target list, like any role
                // that succeeded.
                eIDs.add(entityIds[i]);
                } catch (Exception pe) {
                    // The failed role gets its own post-process-only orchestration, mapped in
                    // resultMap to an EventResult that holds the exception.
                    ex = pe;
                    EventResult eResult = new EventResult();
                    eResult.setFailureReason(pe);
                    String entityId = entityIds[i];
                    failureIds.add(i);
                    PostProcessOnlyOrchestration failurePPOO = LDAPSyncUtil.createPostProcessOrchestration(orchestration, i, entityId);
                    resultMap.put(failurePPOO, eResult);
                    }
                }
                // The target is narrowed to the successful keys. Example: for keys [a, b, c] where
                // b fails, failureIds is [1], the target becomes [a, c], and the count passed on
                // is 2.
                orchestration.getTarget().setAllEntityId(eIDs.toArray(new String[0]));
                if (!failureIds.isEmpty()) {
                    LDAPSyncUtil.filterFailuresFromOrchestration(orchestration, entityIds, failureIds, eIDs.size());
                    // Only when every key failed, e.g. 3 of 3, does the whole event fail; with 2
                    // of 3 failed, the method returns normally.
                    if (failureIds.size() == entityIds.length) {
                        RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010098", ex);
                        throw LDAPSyncUtil.createEventFailedException(ex, METHOD_NAME, "IAM-3010098");
                    }
                }
            } else {
                // A null or empty key array fails the whole event.
                RoleHandlerLog.LOGGER.log(Level.FINE, "No role keys to modify");
                RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003");
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
            }
        } catch (EventFailedException e) {
            // EventFailedExceptions pass through unwrapped; any other exception is logged and
            // becomes IAM-3010003.
            throw e;
        } catch (Exception e) {
            RoleHandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
        }

        RoleHandlerLog.LOGGER.exiting(getClass().getName(), "Outside Modify LDAP Role Event Handler");
        BulkEventResult ber = new BulkEventResult();
        ber.setResultMap(resultMap);
        return ber;
    }
    
    /**
     * Builds the LDAP attribute map from the parameters and writes it to the LDAPRole entry found
     * by the role's GUID, then returns the entity from that write. It throws EventFailedException
     * when the role is not found, has no GUID, or its GUID is not found in LDAP.
     */
    public Entity modify(String entityId, HashMap<String, Serializable> orchParams) throws Exception{
        final String METHOD_NAME = "modify";
        RoleHandlerLog.LOGGER.entering(getClass().getName(), METHOD_NAME, new Object[] { entityId, orchParams });
            
        EntityManager mgr = Platform.getService(EntityManager.class);
        RoleCategoryManagerInternal roleCatMgr = Platform.getService(RoleCategoryManagerInternal.class);
        Entity roleEntity = null;
        Entity ldapEntity = null;
        HashMap<String, Object> params = new HashMap<String, Object>();
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        if(orchParams!=null){
            for(String key:orchParams.keySet()){
                Object value = orchParams.get(key);
                // ContextAware values are unwrapped to their plain value before mapping.
                if(value instanceof ContextAware){
                    value = ((ContextAware) value).getObjectValue();
                }
                params.put(key, value);    
            }
        }
        EntityDefinition entity = mgr.getEntityDefinition("LDAPRole");
        Set<String> entAttrs = entity.getAttributeNames();
        Iterator<String> i = entAttrs.iterator();
        while (i.hasNext()) {
            String entAttr = i.next();
            // Only LDAPRole attribute names that are parameter keys are copied, so attributes
            // without a parameter are not sent. Values come from params, already unwrapped.
            if(!orchParams.containsKey(entAttr)){
                continue;
            }
            else if (entAttr.equals(RoleManagerConstants.ROLE_CATEGORY_KEY)) {
                // LDAP stores the category name rather than its key
                Set<String> retAttr = new HashSet<String>();
                retAttr.add(RoleManagerConstants.ROLE_CATEGORY_NAME);
                // The unwrapped value must be a Long, e.g. 42 becomes "42" for the lookup; any
                // other type throws ClassCastException.
                String categoryKey = ((Long)params.get(entAttr)).toString();
                RoleCategory roleCategory = roleCatMgr.getDetails(categoryKey, retAttr);
                // If no category is found, the attribute is left out of the map entirely.
                if (roleCategory != null) {
                    String categoryName = (String) roleCategory.getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME);
                    attrs.put(RoleManagerConstants.ROLE_CATEGORY_KEY,categoryName);
                }
                continue;
            }
            //if attribute is MTID skip
            else if (entAttr.equals(RoleManagerConstants.RoleAttributeName.MTID.getId())) {
                continue;
            }
            // A parameter key with a null value is copied as null.
            attrs.put(entAttr,params.get(entAttr));
        }
        EntityDefinition eDef = mgr.getEntityDefinition("Role");
        RoleHandlerLog.LOGGER.log(Level.FINE, "Looking for role with key " + entityId);
        roleEntity = mgr.findEntity("Role", entityId, eDef.getAttributeNames());
        // A missing role fails with IAM-3010003 before anything is written.
        if(roleEntity==null){
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
        }
        // Current role attributes, overlaid with the modified values
        HashMap<String, Object> roleAttrs = new HashMap<>();
        // Each stored value is replaced by the modified one when present. For example, a stored
        // Name "A" with parameter Name "B" gives "B"; a category key becomes its name here too if
        // that attribute is also a Role attribute.
        for (String attrName : eDef.getAttributeNames()) {
            roleAttrs.put(attrName, roleEntity.getAttribute(attrName));
            if(attrs.containsKey(attrName)){
                roleAttrs.put(attrName, attrs.get(attrName));
            }
        }
        LDAPContainer container = new LDAPContainer(LDAPContainer.Type.ROLE, roleAttrs);
        // "container" is added after roleAttrs is built, so the container does not include itself.
        attrs.put("container", container);
        
        if (roleEntity.getAttribute("LDAP GUID") != null) {
            String orclguid = roleEntity.getAttribute("LDAP GUID").toString();
            // The GUID is the lookup key and is removed from the changes, so it is never
            // rewritten.
            attrs.remove("LDAP GUID");
            RoleHandlerLog.LOGGER.fine("Modifying role in LDAP with GUID " + orclguid);
            if(LDAPRoleHandlerUtil.doesRoleExistInLDAP(orclguid)){
                // The RDN check sees the final map, container included, before the write; in this
                // class it does nothing.
                validateRoleRDN(entityId,UserManagerConstants.Operations.MODIFY.toString(),attrs);
                ldapEntity = mgr.modifyEntity("LDAPRole", orclguid, attrs);
            } else {
                // The stored DN is used only in the error message.
                String roleDN = (String) roleEntity.getAttribute("LDAP DN");
                throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010051",
                                                              new Object[] { roleDN });
            }
        }
        else{
            // Without a GUID the entry cannot be located, so the role name is reported with
            // IAM-3010065.
            String roleName = (String) roleEntity.getAttribute(RoleManagerConstants.ROLE_NAME);
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010065",
                                                          new Object[] { roleName });
        }
        
        RoleHandlerLog.LOGGER.exiting(getClass().getName(), METHOD_NAME);
        return ldapEntity;
    }

    /**
     * No handler parameters are read.
     */
    public void initialize(HashMap<String, String> parameters){

    }
    
    //Overridden in the pre- and post-process handlers.
    public EventResult updateRoleDN(AbstractGenericOrchestration orch,String entityId, String dn)
    {
      // The base version changes nothing and returns an empty EventResult.
      EventResult res = new EventResult();
      return res;
    }

    /**
     * The base version does no check; the post-process subclass delegates to
     * LDAPSyncUtil.validateRoleRDN.
     */
    public void validateRoleRDN(String entityId, String operation, Map<String, Object> params)
    {
    }
}
