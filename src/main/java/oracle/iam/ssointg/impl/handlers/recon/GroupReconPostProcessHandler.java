/*
 * Turns a bulk role-reconciliation orchestration into role-manager calls. For each recon event in
 * the batch, it creates, modifies or deletes an identity role and then processes that role's
 * provisioning entities against the SSO target application instance. The bulk execute resolves the
 * GUID field name and the app instance once per call. It then picks a branch from the operation
 * name and acts only when the current context is reconciliation. Each event's parameter map is
 * handled inside its own try block, so a failure is recorded under the recon event key and the
 * rest of the batch carries on. After the branch, recorded failures are logged as one block and
 * written back to the recon events and the orchestration data.
 */
package oracle.iam.ssointg.impl.handlers.recon;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.ssointg.api.SSOIntegrationConstants;
import oracle.iam.ssointg.impl.handlers.role.RoleHandlerUtil;
import oracle.iam.ssointg.util.ConnectorLDAPUtil;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

/**
 * Processes the create, modify and delete operation from connector based role/group recon event processed in OIM.
 */
public class GroupReconPostProcessHandler implements PostProcessHandler, ConditionalEventHandler {

    /**
     * Recon event attribute for LDAP GUID
     */
    private String RECON_DATA_LDAP_GUID = null;

    /**
     * Recon event attribute for group name
     */
    private final String RECON_DATA_GROUP_NAME = "Group Name";

    /**
     * Recon event attribute for group display name
     */
    private final String RECON_DATA_GROUP_DISP_NAME = "Display Name";

    /**
     * Recon event attribute for group description
     */
    private final String RECON_DATA_GROUP_DESC = "Description";

    /**
     * Recon event attribute for container DN
     */
    private final String RECON_DATA_CONTAINER_DN = "Container DN";

    /**
     * Recon object type used in error messages
     */
    private final String CURR_RECON_ACTION = "Group";

    /**
     * Orchestration parameter key for the process instance key
     */
    private final String ORC_KEY = "ORC_KEY";

    /**
     * Set of connector based role operations which are supported.
     */
    private static Set<String> operationsSupported = new HashSet<String>();

    static {
        // These are exact uppercase spellings and HashSet.contains is case-sensitive, while the
        // branches in execute match the operation with equalsIgnoreCase.
        operationsSupported.add("CREATE");
        operationsSupported.add("MODIFY");
        operationsSupported.add("DELETE");
    }

    @Override
    /**
     * Single orchestrations are not processed by this handler.
     * @return null
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        return null;

    }

    /**
     * Handles the creation, modification and deletion of roles received from role recon.
     * @param processId long orch id
     * @param eventId long orch event id
     * @param orchestration BulkOrchestration Orchestration information for recon
     * @return BulkEventResult Result object for OIM kernel
     */
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        final String METHOD_NAME = "execute {bulk}";



        boolean isEventSuccess = true;
        // The GUID field name is fetched at the start of every bulk call and stored in the
        // instance field, which the modify and delete branches and getLDAPAttributesFromOrchParam
        // read; the field starts as null, so those lookups rely on this assignment running first.
        RECON_DATA_LDAP_GUID = RoleHandlerUtil.getGuidAttributeNameForRoleRecon();
        BulkEventResult result = new BulkEventResult();
        OrchestrationTarget target = orchestration.getTarget();
        target.getType();
        String operation = orchestration.getOperation();
        target.getEntityId();

        ApplicationInstance appInstance = null;
        // One parameter map per recon event in the batch; each map is expected to carry the
        // ORC_KEY process instance key, the recon event key under
        // SSOIntegrationConstants.RECON_EVENT_KEY, and the reconciled values keyed by the recon
        // field names declared above.
        HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);

        // check if operation is supported
        if (!operationsSupported.contains(operation)) {
            Object[] params = { CURR_RECON_ACTION };
            SSOIntegrationUtil.createEventFailedException("IAM-70700016",
                                                          "IAM-70700112", getClass().getName(),
                                                          null, params, new Object[] { operation });
        }
        try {
            // The SSO target application instance is resolved once for the whole batch; if it
            // cannot be found, an event-failed exception carrying "Group" and the cause message is
            // thrown, so no event is processed, unlike the per-event errors collected further
            // down.
            appInstance = SSOIntegrationUtil.getSSOTargetAppInstance();
        } catch (ApplicationInstanceNotFoundException | GenericAppInstanceServiceException e) {
            Object[] errParams = { CURR_RECON_ACTION, e.getMessage() };
            throw SSOIntegrationUtil.createEventFailedException("IAM-70700016",
                                                                "IAM-70700112", getClass().getName(),
                                                                e, errParams);
        }

        // Collects per-event failures keyed by recon event key with the exception or reason text;
        // a second failure for the same key replaces the first message, and whether this map is
        // empty alone decides if failures are reported after the branches.
        Map<Long, String> failedRoleOperations = new HashMap();

        // create operation
        if (operation.equalsIgnoreCase("CREATE") && ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())) {
            ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                    "Entering GroupAccountPostProcessHandler.execute -- ROLE_OPER_CREATE");

            // The role manager service is looked up once per branch and reused for every event in
            // the batch.
            RoleManagerInternal roleManagerInt = Platform.getService(RoleManagerInternal.class);

            for (HashMap<String, Object> params : paramsList) {
                ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                        "Processing create role for recon event Key:" +
                                        params.get(SSOIntegrationConstants.RECON_EVENT_KEY));
                params.forEach((k, v) -> ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                                                 "key = " + k + "\t Val = " + v));

                HashMap<String, Object> createAttributes = null;
                // ORC_KEY must hold a non-null Long here, because the unboxing sits before the
                // try; a missing value ends the whole bulk call rather than being recorded for
                // this one event.
                long processInstanceKey = (Long) params.get(ORC_KEY);
                try {
                    params.forEach((k, v) -> ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                                                     "key = " + k + "\t Val = " + v));
                    //call get attributes for create
                    createAttributes = getCreateAttributesForRole(params);
                    // Every created role gets catalog metadata marking it certifiable, auditable
                    // and requestable, passed inside the create map under the "Catalog Attributes"
                    // key.
                    Catalog catalog = new Catalog();
                    catalog.setCertifiable(true);
                    catalog.setAuditable(true);
                    catalog.setRequestable(true);
                    createAttributes.put("Catalog Attributes", catalog);
                    createAttributes.forEach((k, v) -> ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                                                               "CreateAttribute key = " + k + "\t Val = " +
                                                                               v));

                    RoleManagerResult roleMgrResult = roleManagerInt.create(new Role(createAttributes));
                    // The role's LDAP attributes are written back only when the create reports
                    // COMPLETED, using the freshly read role; provisioning entities below are
                    // processed whatever the status, using the entity id from the result.
                    if (roleMgrResult.getStatus().equals("COMPLETED")) {
                        // Get the created role and update its LDAP attributes in OIM
                        RoleHandlerUtil.updateLDAPAttrsForRoleInOIM(processInstanceKey,
                                                                    roleManagerInt.getDetails(roleMgrResult.getEntityId(),
                                                                                              new HashSet()), appInstance);

                    }
                    // The helper re-reads the role by this id before handing it to
                    // ProvisioningUtil, so provisioning works on the role as stored after
                    // creation.
                    processProvisioningEntitiesForRole(operation, processInstanceKey, appInstance,
                                                       roleMgrResult.getEntityId());
                    ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                                "Creation of role " + roleMgrResult.getEntityId() +
                                                " and it's provisioning entities successful. Role attributes" +
                                                createAttributes);
                } catch (Exception e) {
                    // Any exception from building attributes, creating the role, updating LDAP
                    // attributes or provisioning is recorded against this recon event, and the
                    // loop moves on to the next event.
                    failedRoleOperations.put((Long) params.get(SSOIntegrationConstants.RECON_EVENT_KEY),
                                             e.getMessage());
                }
            }
        }

        // modify operation
        if (operation.equalsIgnoreCase("MODIFY") &&
            ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())) {
            ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                    "Entering GroupAccountPostProcessHandler.execute -- ROLE_OPER_MODIFY");

            RoleManagerInternal roleManagerInt = Platform.getService(RoleManagerInternal.class);
            // Declared outside the loop and reassigned by each successful lookup.
            Role roleToModify = null;

            for (HashMap<String, Object> params : paramsList) {
                ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                        "Processing modify role for recon event Key:" +
                                        params.get(SSOIntegrationConstants.RECON_EVENT_KEY));
                try {
                    params.forEach((k, v) -> RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "Key = " + k +
                                                                                                       "\t Val = " + v));
                    // Modify needs the LDAP GUID to find the existing role; without it the event
                    // is recorded as failed with a fixed message and no role is touched.
                    if (params.containsKey(RECON_DATA_LDAP_GUID)) {
                        try {
                            // Looks up the role whose LDAP_GUID attribute equals the reconciled
                            // GUID; a NoSuchRoleException records the event as failed, and
                            // continue skips straight to the next event, so no diff or modify is
                            // attempted.
                            roleToModify =
                                    roleManagerInt.getDetails(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(),
                                                              params.get(RECON_DATA_LDAP_GUID), new HashSet());
                        } catch (NoSuchRoleException e) {
                            failedRoleOperations.put((Long) params.get(SSOIntegrationConstants.RECON_EVENT_KEY),
                                                     e.getMessage());
                            ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                                    "Role does not exist for guid:" +
                                                    params.get(RECON_DATA_LDAP_GUID));
                            continue;
                        }

                        //call get attributes for modify
                        HashMap<String, Object> modifyAttrs = getModifyAttributesForRole(params, roleToModify);
                        // An empty diff means every reconciled value already matches the role, so
                        // nothing is modified, provisioning is not run and no failure is recorded.
                        if (!modifyAttrs.isEmpty()) {
                            // The key is read only once a change is found, so an event with no
                            // changes never touches ORC_KEY.
                            long processInstanceKey = (Long) params.get(ORC_KEY);
                            if (roleToModify != null) {
                                ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                                        "Modifying role: " + roleToModify.getEntityId() +
                                                        ". Modify attributes: " + modifyAttrs);

                                String key = roleToModify.getEntityId();
                                // The Role built here carries only the changed attributes, keyed
                                // by the existing role's entity id; when the diff includes NAME,
                                // updateLDAPAttrsForRoleInOIM is given roleToModify, the object
                                // read before this modify call.
                                roleManagerInt.modify(new Role(key, modifyAttrs));
                                // Role name changed; update the role's LDAP attributes in OIM
                                if (modifyAttrs.keySet().contains(RoleManagerConstants.RoleAttributeName.NAME.getId()))
                                    RoleHandlerUtil.updateLDAPAttrsForRoleInOIM(processInstanceKey, roleToModify,
                                                                                appInstance);
                                // Provisioning runs after every successful modify whether or not
                                // the name changed, again through the helper that re-reads the
                                // role by id.
                                processProvisioningEntitiesForRole(operation, processInstanceKey, appInstance,
                                                                   roleToModify.getEntityId());
                                ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                                        "Modifying role: " + roleToModify.getEntityId() +
                                                        " and it's provisioining entities successful");
                            } else {
                                failedRoleOperations.put((Long) params.get(SSOIntegrationConstants.RECON_EVENT_KEY),
                                                         "No role found for GUID = " +
                                                         params.get(RECON_DATA_LDAP_GUID));
                                RoleManagerUtils.debug(getClass().getName(), METHOD_NAME,
                                                       "No role found with GUID = " +
                                                       params.get(RECON_DATA_LDAP_GUID));
                            }
                        }
                    } else {
                        failedRoleOperations.put((Long) params.get(SSOIntegrationConstants.RECON_EVENT_KEY),
                                                 "No GUID value found in orchestration parameter data");
                    }
                } catch (Exception e) {
                    // Catches failures from modify, the LDAP update or provisioning, and any
                    // lookup exception other than NoSuchRoleException, recording each against its
                    // recon event.
                    failedRoleOperations.put((Long) params.get(SSOIntegrationConstants.RECON_EVENT_KEY),
                                             e.getMessage());
                }
            }
        }
        if (operation.equalsIgnoreCase("DELETE") &&
            ContextManager.ContextTypes.RECON.equals(ContextManager.getContextType())) {
            ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                    "Entering GroupAccountPostProcessHandler.execute -- ROLE_OPER_DELETE");

            RoleManagerInternal roleManagerInt = Platform.getService(RoleManagerInternal.class);

            for (HashMap<String, Object> params : paramsList) {
                ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                        "Processing delete role for recon event Key:" +
                                        params.get(SSOIntegrationConstants.RECON_EVENT_KEY));
                Role roleToDelete = null;
                // Same precondition as in create: ORC_KEY is unboxed before the try, so it must be
                // a non-null Long.
                long processInstanceKey = (Long) params.get(ORC_KEY);
                try {
                    if (params.containsKey(RECON_DATA_LDAP_GUID)) {
                        ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                                "Deleting role with GUID: " + params.get(RECON_DATA_LDAP_GUID));
                        // Unlike modify there is no separate NoSuchRoleException catch here; a
                        // lookup failure falls through to the general catch below and is recorded
                        // with its message.
                        roleToDelete = roleManagerInt.getDetails(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(),
                                                                     params.get(RECON_DATA_LDAP_GUID),
                                                                     new HashSet());
                        if (roleToDelete != null) {

                            String key = roleToDelete.getEntityId();
                            ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                                    "--------- GRPPH: BEFORE delete role");
                            roleManagerInt.delete(key, true);
                            ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                                    "--------- GRPPH: AFTER delete role");
                            // ProvisioningUtil is called directly with roleToDelete, the object
                            // fetched before the delete, instead of through the helper that
                            // re-reads the role by id after the operation.
                            ProvisioningUtil.processProvisioningEntitiesForRole(operation, processInstanceKey,
                                                                                appInstance, roleToDelete);
                            ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                                    "--------- GRPPH: BEFORE provisioning");
                            ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                                    "Role and it's provisioning entities deletion successful for role with GUID: " +
                                                    params.get(RECON_DATA_LDAP_GUID));
                            ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                                    "--------- GRPPH: AFTER provisioning");
                        } else {
                            // A null lookup result records the event as failed with the GUID in
                            // the message.
                            failedRoleOperations.put((Long) params.get(SSOIntegrationConstants.RECON_EVENT_KEY),
                                                     "No role found for GUID = " + params.get(RECON_DATA_LDAP_GUID));
                            ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                                    "No role found for GUID = " + params.get(RECON_DATA_LDAP_GUID));
                        }
                    }
                } catch (Exception e) {
                    ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                                    "--------- GRPPH: Exception: " + e);
                    failedRoleOperations.put((Long) params.get(SSOIntegrationConstants.RECON_EVENT_KEY),
                                             e.getMessage());
                }
            }
        }

        // report failed orchestrations/role operations
        if (!failedRoleOperations.isEmpty()) {
            isEventSuccess = false;
            reportFailedRoleOperations(operation, failedRoleOperations);
            SSOIntegrationUtil.updateFailedReconEvents(orchestration, failedRoleOperations, processId, eventId,
                                                       true, true);
            SSOIntegrationUtil.addFailedReconToOrchInterEventData(orchestration, failedRoleOperations);
        } else {
            ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                    "No failed recon event in post process orchestration for Orch Process Id: " +
                                    processId);
        }
        // The BulkEventResult created at the start is returned unchanged in both cases; failures
        // travel through the recon event updates and orchestration data instead.
        return result;
    }

    /**
     * Always declines cancellation by returning false.
     */
    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Handler parameters are ignored; the GUID field name is set in the bulk execute instead.
     */
    @Override
    public void initialize(HashMap<String, String> parameters) {
    }

    /**
     * Compensation does nothing, so roles already created, modified or deleted by a batch are not
     * rolled back here.
     */
    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    /**
     * Returns the Connector based OAM recon handler applicability status
     * @param orchestration AbstractGenericOrchestration
     * @return true/false
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        // The orchestration argument is not inspected; the answer depends only on the integration
        // mode reported by SSOIntegrationUtil, so it is the same for every event.
        return SSOIntegrationUtil.isConnectorBasedOAMIntegration();
    }

    /**
     * Meant for getting Role attributes for CREATE operation.
     * @return HashMap<String, Object> Role create attributes map
     * @param params HashMap<String, Object> Recon event Map
     */
    private HashMap<String, Object> getCreateAttributesForRole(HashMap<String, Object> params) {
        final String METHOD_NAME = "getCreateAttributesForRole";


        RoleManagerUtils.logger(Level.FINE, getClass().getName(), "Bulk execute", "params = " + params);


        // The role name always comes from Group Name. Display name uses Display Name when that key
        // is present and otherwise falls back to the group name, and description is added only
        // when its key is present. Example: {Group Name=Admins, Description=Ops} yields
        // NAME=Admins, DISPLAY_NAME=Admins, DESCRIPTION=Ops.
        HashMap<String, Object> createAttributes = new HashMap<String, Object>();
        createAttributes.put(RoleManagerConstants.RoleAttributeName.NAME.getId(),
                             params.get(RECON_DATA_GROUP_NAME));
        // containsKey tests presence, not value, so a Display Name key mapped to null is copied as
        // null rather than triggering the fallback.
        if (params.containsKey(RECON_DATA_GROUP_DISP_NAME))
            createAttributes.put(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId(),
                                 params.get(RECON_DATA_GROUP_DISP_NAME));
        else
            createAttributes.put(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId(),
                                 params.get(RECON_DATA_GROUP_NAME));
        if (params.containsKey(RECON_DATA_GROUP_DESC))
            createAttributes.put(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId(),
                                 params.get(RECON_DATA_GROUP_DESC));

        return createAttributes;
    }


    /**
     * @param orchParams HashMap<String,Object> Orch params for Role modify operation
     * @return HashMap<String, Object> Role MODIFY ldap attributes
     */
    @Deprecated
    private HashMap<String, Object> getLDAPAttributesFromOrchParam(HashMap<String, Object> orchParams) {
        final String METHOD_NAME = "getLDAPAttributesFromOrchParam";

        String roleGuid = null;
        String roleDN = null;
        HashMap<String, Object> ldapAttrs = new HashMap<String, Object>();

        // Without a GUID in the params, only a SEVERE log line is written and an empty map is
        // returned.
        if (orchParams.containsKey(RECON_DATA_LDAP_GUID)) {
            roleGuid = (String) orchParams.get(RECON_DATA_LDAP_GUID);

            // Searches LDAP "Role" entries whose orclguid equals the reconciled GUID, asking back
            // only dn and orclguid.
            SearchCriteria criteria = new SearchCriteria("orclguid", roleGuid, SearchCriteria.Operator.EQUAL);
            List<String> retAttrs = Arrays.asList("dn", "orclguid");

            DataProviderSearchResult result =
                ConnectorLDAPUtil.search("Role", criteria, retAttrs);

            if (result.getStatus().equals(DataProviderResult.Status.SUCCESS)) {

                ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                        "search success for search criteria: " + criteria);

                List<DataProviderResult> results = result.getResultSet();
                // Each result overwrites roleDN, so if the search returns several entries the dn
                // of the last one is kept; with no entries it stays null.
                for (DataProviderResult dpr : results) {
                    DataProviderLookupResult dplr = (DataProviderLookupResult) dpr;
                    HashMap<String, Object> data = (HashMap<String, Object>) dplr.getResult();

                    roleDN = (String) data.get("dn");
                    ReconLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME,
                                            "dn for role = " + roleDN);
                }
            } else {
                ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                        "LDAP DN search failed for role with guid = " + roleGuid +
                                        ". Search criteria: " + criteria);
            }
            // The GUID and DN are put even when the search failed, in which case the DN value is
            // null; a GUID whose search returns one entry yields {LDAP_GUID=that GUID, LDAP_DN=its
            // dn}.
            ldapAttrs.put(RoleManagerConstants.RoleAttributeName.LDAP_GUID.getId(),
                          orchParams.get(RECON_DATA_LDAP_GUID));

            ldapAttrs.put(RoleManagerConstants.RoleAttributeName.LDAP_DN.getId(), roleDN);
        } else {
            ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
                                    "LDAP GUID not found in orchestration params = " + orchParams);
        }


        return ldapAttrs;
    }

    /**
     * Updates role entity through the platform entity manager
     * @param entityId String
     * @param params HashMap<String, Object>
     * @throws Exception
     */
    private void modifyRole(final String entityId, final HashMap<String, Object> params) throws Exception {
        final String METHOD_NAME = "modifyRole";


        // Updates the role through the generic EntityManager with the "Role" entity type and the
        // raw attribute map, rather than through the role manager used in execute.
        EntityManager mgr = Platform.getService(EntityManager.class);
        mgr.modifyEntity("Role", entityId, params);
    }

    /**
     * Meant for getting Role attributes for MODIFY operation
     * @param params HashMap<String, Object> Recon event Map
     * @param existingRole Role Existing role in OIM
     * @return HashMap<String, Object> Role modify attributes map
     */
    private HashMap<String, Object> getModifyAttributesForRole(HashMap<String, Object> params,
                                                               Role existingRole) {
        final String METHOD_NAME = "getModifyAttributesForRole";


        RoleManagerUtils.logger(Level.FINE, getClass().getName(), "Bulk execute", "params = " + params);


        // Only reconciled values that are present, non-null and different from the existing role's
        // attribute are included, so a null recon value never clears an attribute. Example:
        // existing NAME=Admins, DESCRIPTION=Ops with recon Group Name=Admins2, Description=Ops
        // gives {NAME=Admins2}.
        HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();

        // Set the attributes whose recon values differ from the existing role.
        if (params.containsKey(RECON_DATA_GROUP_NAME) && params.get(RECON_DATA_GROUP_NAME) != null &&
            !params.get(RECON_DATA_GROUP_NAME).equals(existingRole.getAttribute(RoleManagerConstants.RoleAttributeName.NAME.getId())))
            modifyAttributes.put(RoleManagerConstants.RoleAttributeName.NAME.getId(),
                                 params.get(RECON_DATA_GROUP_NAME));
        if (params.containsKey(RECON_DATA_GROUP_DISP_NAME) && params.get(RECON_DATA_GROUP_DISP_NAME) != null &&
            !params.get(RECON_DATA_GROUP_DISP_NAME).equals(existingRole.getAttribute(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId())))
            modifyAttributes.put(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId(),
                                 params.get(RECON_DATA_GROUP_DISP_NAME));
        if (params.containsKey(RECON_DATA_GROUP_DESC) && params.get(RECON_DATA_GROUP_DESC) != null &&
            !params.get(RECON_DATA_GROUP_DESC).equals(existingRole.getAttribute(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId())))
            modifyAttributes.put(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId(),
                                 params.get(RECON_DATA_GROUP_DESC));
        return modifyAttributes;
    }

    /**
     * @param operation String Recon operation
     * @param processInstanceKey long Process instance key
     * @param appInstance ApplicationInstance Application Instance
     * @param roleKey String Role entity key
     * @throws Exception if Error encountered
     */

    private void processProvisioningEntitiesForRole(final String operation, final long processInstanceKey,
                                                    final ApplicationInstance appInstance,
                                                    final String roleKey) throws Exception {
        // Re-reads the role by key with an empty attribute-name set and passes the fetched Role,
        // with the operation, process instance key and app instance, to ProvisioningUtil; any
        // failure propagates to the caller's per-event catch.
        RoleManagerInternal roleManagerInt = Platform.getService(RoleManagerInternal.class);
        Role role = roleManagerInt.getDetails(roleKey, new HashSet());
        ProvisioningUtil.processProvisioningEntitiesForRole(operation, processInstanceKey, appInstance, role);
    }

    private void reportFailedRoleOperations(final String reconOperation, final Map<Long, String> failedRoleOperations) {
        final String METHOD_NAME = "reportFailedRoleOperations";

        // Builds one multi-line block so all failures of a batch appear in a single SEVERE log
        // entry.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("\n**********BEGIN RECON ERROR LOG*********\n" + "Role " + reconOperation +
                      " operation failed for following roles\n");
        // Entries are numbered from 1 in HashMap iteration order, not in the order failures
        // occurred; two failures give lines starting "1. Recon Event Key:" and "2. Recon Event
        // Key:".
        int i = 0;
        for (Map.Entry<Long, String> ent : failedRoleOperations.entrySet()) {
            strBuf.append(++i + ". ");
            strBuf.append("Recon Event Key:" + ent.getKey().toString() + ". Error = " + ent.getValue() + "\n");
        }

        strBuf.append("**********END RECON ERROR LOG*********\n");

        ReconLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, strBuf.toString());
    }
}
