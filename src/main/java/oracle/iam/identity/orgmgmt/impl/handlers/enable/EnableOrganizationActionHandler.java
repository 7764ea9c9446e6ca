/*
 * Enables organizations for the orchestration kernel, either one target or a bulk batch. When the
 * system property ORG.DisableDeleteActionEnabled equals "TRUE" (any case), enabling cascades down
 * the hierarchy. Static members of the requested organizations and their descendants are enabled
 * first through the user manager. The descendant organizations are then enabled through the entity
 * manager's bulk status capability, and the requested organizations last. Failures are logged and
 * raised as EventFailedException.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.enable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.handlers.OrganizationActionHandler;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.spi.entity.BulkStatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.resources.LRB;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class EnableOrganizationActionHandler extends OrganizationActionHandler {

    /**
     * Always returns false and does nothing else.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    /**
     * Enables the single organization named by the orchestration target, cascading to descendants
     * and their members when the property is set. It returns the enabled entity's id wrapped as a
     * ContextAwareString.
     */
    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        Logs.LOGGER.entering("EnableOrganizationActionHandler", "execute", new Object[] { Long.valueOf(processId),
                Long.valueOf(eventId) });
        try {
            ContextAware retObj = null;

            OrchestrationTarget target = orchestration.getTarget();
            String operation = orchestration.getOperation();
            String entityType = target.getType();
            String entityId = target.getEntityId();

            // The operation and entity type are lowercased for the log message. If either is null,
            // the NullPointerException lands in the generic catch below and is wrapped.
            Logs.LOGGER.log(Level.FINE, "IAM-3051100", new Object[] { operation.toLowerCase(), entityType.toLowerCase(),
                    entityId });
            HashMap<String, Object> params = null;
            HashMap<String, Serializable> contextParams = orchestration.getParameters();

            if (contextParams != null) {
                params = new HashMap<>();

                for (String name : contextParams.keySet()) {
                    if ((contextParams.get(name)) instanceof ContextAware) {
                        params.put(name, ((ContextAware) contextParams.get(name)).getObjectValue());
                    } else {
                        params.put(name, contextParams.get(name));
                    }
                }
            }

            EntityManager entityMgr = Platform.getService(EntityManager.class);

            DataProviderStatusChangeResult retEntity = null;

            // Only the exact string "ENABLE" does any work. For any other operation retEntity
            // stays null, so the method returns null without error.
            if (operation.equals("ENABLE")) {
                SystemConfigurationService sysConf = Platform
                        .getService(SystemConfigurationService.class);

                SystemProperty prop = sysConf
                        .getSystemProperty("ORG.DisableDeleteActionEnabled");
                // A null property value counts as false, so the cascade is skipped and only the
                // target is enabled.
                String value = prop.getPtyValue();

                if ((value != null) && (value.equalsIgnoreCase("TRUE"))) {
                    // The target id is appended so its own static members are collected along with
                    // those of its descendants.
                    List<String> orgsToEnable = OrganizationManagerUtils.getDescendentOrgIds(entityId);
                    orgsToEnable.add(entityId);

                    List<String> usersToEnable = new ArrayList<>();

                    OrganizationManagerInternal omi = Platform
                            .getService(OrganizationManagerInternal.class);
                    UserManagerInternal umi = Platform
                            .getService(UserManagerInternal.class);

                    for (String orgId : orgsToEnable) {
                        List<User> members = getStaticMembersOfOrg(omi, orgId);
                        for (User user : members) {
                            usersToEnable.add(user.getEntityId());
                        }
                    }

                    // Users are enabled before any organization, and the call is skipped when no
                    // organization in the subtree has static members.
                    if (usersToEnable.size() > 0) {
                        umi.enable((ArrayList<String>) usersToEnable, false);
                    }

                    // The target organization itself is enabled separately below
                    orgsToEnable.remove(entityId);
                    // Example: for target A with children B and C, members of A, B and C are
                    // enabled, then B and C in one bulk call, and finally A below.
                    if (orgsToEnable.size() > 0) {
                        BulkStatusChangeable statusChange = (BulkStatusChangeable) entityMgr.getEntityCapability(
                                "Organization", BulkStatusChangeable.class);
                        String[] orgIds = orgsToEnable.toArray(new String[orgsToEnable.size()]);
                        statusChange.enable(orgIds, DataProvider.OperationMode.SYNCHRONUS);
                    }
                }

                // The target is enabled whether or not the cascade ran.
                StatusChangeable change = (StatusChangeable) entityMgr.getEntityCapability("Organization",
                        StatusChangeable.class);
                retEntity = change.enable(entityId, DataProvider.OperationMode.SYNCHRONUS, null);
            }

            // A FAILURE status is turned into an exception carrying the provider's id, error and
            // cause. The returned id is set before this check but is not returned on failure.
            if (retEntity != null) {
                retObj = new ContextAwareString(retEntity.getId());
                if (retEntity.getStatus() == DataProviderResult.Status.FAILURE) {
                    throw new EventFailedException(retEntity.getId(), retEntity.getError(), retEntity.getError(),
                            "Enable Organization", retEntity.getCause());
                }

            }

            Logs.LOGGER.exiting("EnableOrganizationActionHandler", "execute", retObj);
            return retObj;
        } catch (EventFailedException e) {
            throw e;
        } catch (Exception e) {
            Logs.LOGGER.log(Level.SEVERE, "IAM-3051102", e);
            // A null message is replaced by the localized default text for IAM-0080001.
            if (e.getMessage() == null) {
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-0080001"), e);
            }
            throw new EventFailedException(e.getMessage(), e);
        }
    }

    public void initialize(HashMap<String, String> parameters) {
    }

    /**
     * Only the ENABLE operation is handed to the superclass. Any other operation fails with
     * IAM-3050043 formatted with the operation name.
     */
    @Override
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        String operation = orchestration.getOperation();

        if (operation.equals(OrganizationManagerConstants.Operations.ENABLE.toString())) {
            return super.execute(processId, eventId, orchestration);
        }

        throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050043", new Object[] { operation }));
    }

    /**
     * Runs the optional cascade for every requested id, then enables the requested ids themselves
     * in one synchronous bulk call. Example: ids [A, D], where A has child B and D has none.
     * Members of B, A and D are enabled, then B, and finally A and D together.
     */
    @Override
    public DataProviderBulkResult getBulkResult(String entityType, String[] entityIds)
            throws NoSuchEntityException,
            oracle.iam.platform.entitymgr.UnsupportedOperationException {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        try {
            SystemConfigurationService sysConf = Platform
                    .getService(SystemConfigurationService.class);

            SystemProperty prop = sysConf.getSystemProperty("ORG.DisableDeleteActionEnabled");
            String value = prop.getPtyValue();
            if ((value != null) && (value.equalsIgnoreCase("TRUE"))) {
                OrganizationManagerInternal omi = Platform
                        .getService(OrganizationManagerInternal.class);
                UserManagerInternal umi = Platform.getService(UserManagerInternal.class);

                List<String> usersToEnable = new ArrayList<>();
                List<String> orgsToEnable = new ArrayList<>();

                for (String entityId : entityIds) {
                    List<String> descendents = OrganizationManagerUtils.getDescendentOrgIds(entityId);
                    // Descendants are copied into orgsToEnable before the id itself is appended.
                    // The requested ids therefore stay out of the cascade bulk call and are
                    // enabled only by the final call.
                    orgsToEnable.addAll(descendents);
                    descendents.add(entityId);

                    for (String orgId : descendents) {
                        List<User> members = getStaticMembersOfOrg(omi, orgId);
                        for (User user : members) {
                            usersToEnable.add(user.getEntityId());
                        }
                    }

                }

                // All collected users across every requested subtree are enabled in a single call.
                if (usersToEnable.size() > 0) {
                    umi.enable((ArrayList<String>) usersToEnable, false);
                }

                if (orgsToEnable.size() > 0) {
                    BulkStatusChangeable statusChange = (BulkStatusChangeable) entityMgr.getEntityCapability(
                            "Organization", BulkStatusChangeable.class);
                    String[] orgIds = orgsToEnable.toArray(new String[orgsToEnable.size()]);
                    statusChange.enable(orgIds, DataProvider.OperationMode.SYNCHRONUS);
                }
            }

        } catch (Exception ex) {
            Logs.LOGGER.log(Level.SEVERE, "IAM-3051102", ex);
            if (ex.getMessage() == null) {
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-0080001"), ex);
            }
            throw new EventFailedException(ex.getMessage(), ex);
        }

        // The final step uses the entityType argument rather than the fixed "Organization". Its
        // bulk result is returned without checking per-entity status.
        BulkStatusChangeable statusChange = (BulkStatusChangeable) entityMgr.getEntityCapability(entityType,
                StatusChangeable.class);

        DataProviderBulkResult bulkResult = statusChange.enable(entityIds,
                DataProvider.OperationMode.SYNCHRONUS);

        return bulkResult;
    }
}
