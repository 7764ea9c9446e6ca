package oracle.iam.identity.orgmgmt.impl.handlers.disable;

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

/**
 * ActionHandler implementation of a Disable operation for
 * Organization.
 */
public class DisableOrganizationActionHandler extends
        OrganizationActionHandler {

    /**
     * Indicates that this handler instance does NOT REQUIRE cancellation.
     *
     * @param processId
     *            The process's id facilitating the saved event.
     * @param eventId
     *            The saved event's id.
     * @param orchestration
     *            The arguments associated to the executed orchestration.
     * @return false always.
     */
    public boolean cancel(final long processId, final long eventId,
            final AbstractGenericOrchestration orchestration) {
        return false; // no cancelation required.
    }

    /**
     * Compensation handler.
     * <p>
     * This method does nothing because there is no compensation strategy for
     * disable organization.
     *
     * @param processId
     *            The saved process's id.
     * @param eventId
     *            The saved event's id.
     * @param orchestration
     *            The arguments associated to the executed orchestration.
     */
    public void compensate(final long processId, final long eventId,
            final AbstractGenericOrchestration orchestration) {
        // compensation not supported.
    }

    /**
     * Executes the operation associated to the action that was invoked
     * asociated with a target organization.
     *
     * @param processId
     *            The process's id facilitating the execution.
     * @param eventId
     *            The saved event's id.
     * @param orchestration
     *            The arguments associated to the operation underwent by the
     *            target organization.
     *
     * @return The id of the disabled organization, or null if nothing was
     *         disabled.
     */
    @Override
    public ContextAware execute(final long processId, final long eventId,
            final Orchestration orchestration) {
        // Logs entry with the process and event ids; the matching exiting call is reached only
        // when no exception is thrown.
        Logging.LOGGER.entering("DisableOrganizationActionHandler", "execute",
                new Object[] { processId, eventId });
        ContextAware retObj = null;
        try {
            final OrchestrationTarget target = orchestration.getTarget();
            final String operation = orchestration.getOperation();
            final String entityType = target.getType();
            final String entityId = target.getEntityId();

            // Assumes the orchestration always carries an operation and a target type, since both
            // are lower-cased without a null check.
            Logging.LOGGER.log(Level.FINE, "IAM-3051100", new Object[] {
                operation.toLowerCase() , entityType.toLowerCase(), entityId });

            // Stays null when the orchestration has no parameters; the map is filled but not read
            // again in this method.
            HashMap<String, Object> params = null;
            final HashMap<String, Serializable> contextParams = orchestration
                    .getParameters();
            if (contextParams != null) {
                /*
                 * Populate event paramaters
                 */
                params = new HashMap<String, Object>();
                for (final String name : contextParams.keySet()) {
                    // ContextAware values are unwrapped to their plain object so the map holds raw
                    // values rather than context wrappers.
                    if (contextParams.get(name) instanceof ContextAware) {
                        params.put(name, ((ContextAware) contextParams
                                .get(name)).getObjectValue());
                    } else {
                        params.put(name, contextParams.get(name));
                    }
                }
            }

            final EntityManager entityMgr = Platform.getService(EntityManager.class);

            DataProviderStatusChangeResult retEntity = null;
            // Any operation other than "DISABLE" leaves retEntity null, so the method returns null
            // without changing anything.
            if (operation.equals("DISABLE")) {
                SystemConfigurationService sysConf = Platform.getService(SystemConfigurationService.class);
                // Read on every call, so a change to this property takes effect on the next
                // disable without a restart.
                SystemProperty prop = sysConf.getSystemProperty("ORG.DisableDeleteActionEnabled");
                String value = prop.getPtyValue();
                // When enabled, members and descendant organizations are disabled as well.
                if(value != null && value.equalsIgnoreCase("TRUE")) {
                    // The list returned here is modified below, so it must be mutable; the target
                    // is added so its own members are collected too.
                    List<String> orgsToDisable = OrganizationManagerUtils.getDescendentOrgIds(entityId);
                    orgsToDisable.add(entityId);

                    List<String> usersToDisable = new ArrayList<String>();
                    OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class);
                    UserManagerInternal umi = Platform.getService(UserManagerInternal.class);
                    // Members of the target and of every descendant are gathered into one list so
                    // users are disabled in a single call.
                    for (String orgId : orgsToDisable) {
                        List<User> members = getStaticMembersOfOrg(omi, orgId);
                        for (User user : members) {
                            usersToDisable.add(user.getEntityId());
                        }
                    }

                    if (usersToDisable.size() > 0) {
                        // Users are disabled before any organization, so no organization ends up
                        // disabled while its members stay active.
                        umi.disable((ArrayList) usersToDisable, false);
                    }

                    // The target is taken back out because it is disabled on its own below, where
                    // its result is kept and checked.
                    orgsToDisable.remove(entityId);
                    if (orgsToDisable.size() > 0) {
                        BulkStatusChangeable statusChange = (BulkStatusChangeable) entityMgr.getEntityCapability("Organization", BulkStatusChangeable.class);
                        String[] orgIds = orgsToDisable.toArray(new String[orgsToDisable.size()]);
                        // The bulk result for descendants is not inspected; only a failure on the
                        // target itself fails the event.
                        statusChange.disable(orgIds, DataProvider.OperationMode.SYNCHRONUS);
                    }
                }
                // Runs whether or not the cascade is enabled; with the property off, the
                // validation handler has already refused organizations that still have
                // sub-organizations or users.
                final StatusChangeable statusChange =
                    (StatusChangeable) entityMgr.getEntityCapability(
                        "Organization", StatusChangeable.class);
                retEntity = statusChange.disable(entityId,
                        DataProvider.OperationMode.SYNCHRONUS, null);
            }

            if (retEntity != null) {
                retObj = new ContextAwareString(retEntity.getId());

                // The id is set before the status check, but the exception means a failed disable
                // never returns it.
                if (retEntity.getStatus() == DataProviderResult.Status.FAILURE) {
                    throw new EventFailedException(retEntity.getId(),
                        retEntity.getError(), retEntity.getError(),
                            "Disable Organization", retEntity.getCause());
                }
            }

            Logging.LOGGER.exiting("DisableOrganizationActionHandler",
                    "execute", retObj);
        } catch (EventFailedException e) { // caught: rethrown
            throw e;
        } catch (Exception e) {
            Logging.LOGGER.log(Level.SEVERE, "IAM-3051101", e);
            // A null message falls back to a default resource text, so the event failure always
            // carries a message.
            if (e.getMessage() == null)  {
                throw new EventFailedException(
                        LRB.DEFAULT.getString("IAM-0080001"), e);
            }
            throw new EventFailedException(e.getMessage(), e);
        }

        return retObj;
    }

    /**
     * Executes custom customized initialization logic. We currently do not
     * support any custom parameters so this method does nothing.
     *
     * @param parameters Map containing zero or more custom parameters.
     */
    public void initialize(final HashMap<String, String> parameters) {
        // no custom initialization implemented.
    }


    /**
     * Executes a bulk orchestration; only the disable operation is supported.
     */
    @Override
    public BulkResult execute(final long processId, final long eventId,
            final BulkOrchestration orchestration) {
        final String operation = orchestration.getOperation();

        // Only DISABLE reaches the bulk path in the parent class; any other operation fails with
        // its name in the message.
        if (operation.equals(OrganizationManagerConstants.Operations.DISABLE.toString())) {
            return super.execute(processId, eventId, orchestration);
        }  else {
            throw new EventFailedException((LRB.DEFAULT.getString("IAM-3050043",
                new Object[] { operation})));
        }
    }

    /**
     * Disables the given organizations.
     *
     * @param entityType
     * @param entityIds
     * @return the result of the bulk disable.
     * @throws NoSuchEntityException
     * @throws oracle.iam.platform.entitymgr.UnsupportedOperationException
     */
    @Override
    public DataProviderBulkResult getBulkResult(final String entityType,
            final String[] entityIds) throws NoSuchEntityException,
            oracle.iam.platform.entitymgr.UnsupportedOperationException {
        final EntityManager entityMgr = Platform.getService(EntityManager.class);
        try {
            SystemConfigurationService sysConf = Platform.getService(SystemConfigurationService.class);
            SystemProperty prop = sysConf.getSystemProperty("ORG.DisableDeleteActionEnabled");
            String value = prop.getPtyValue();
            // When enabled, members and descendant organizations are disabled as well.
            if(value != null && value.equalsIgnoreCase("TRUE")) {
                OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class);
                UserManagerInternal umi = Platform.getService(UserManagerInternal.class);

                List<String> usersToDisable = new ArrayList<String>();
                List<String> orgsToDisable = new ArrayList<String>();
                // Descendants of each requested organization are collected; when one requested
                // organization is a descendant of another, it appears both here and in entityIds
                // and is disabled twice.
                for (String entityId : entityIds) {
                    List<String> descendents = OrganizationManagerUtils.getDescendentOrgIds(entityId);
                    // Only descendants go into orgsToDisable, because the requested ids themselves
                    // are disabled after the try block.
                    orgsToDisable.addAll(descendents);

                    // Adding the parent after the copy keeps it out of orgsToDisable while still
                    // collecting its members.
                    descendents.add(entityId);
                    for (String orgId : descendents) {
                        List<User> members = getStaticMembersOfOrg(omi, orgId);
                        for (User user : members) {
                            usersToDisable.add(user.getEntityId());
                        }
                    }
                }

                if (usersToDisable.size() > 0) {
                    // Users are disabled before the descendant organizations, mirroring the
                    // single-target path.
                    umi.disable((ArrayList) usersToDisable, false);
                }

                if (orgsToDisable.size() > 0) {
                    BulkStatusChangeable statusChange = (BulkStatusChangeable) entityMgr.getEntityCapability("Organization", BulkStatusChangeable.class);
                    String[] orgIds = orgsToDisable.toArray(new String[orgsToDisable.size()]);
                    statusChange.disable(orgIds, DataProvider.OperationMode.SYNCHRONUS);
                }
            }
        } catch (Exception ex) {
            Logging.LOGGER.log(Level.SEVERE, "IAM-3051101", ex);
            if (ex.getMessage() == null)  {
                throw new EventFailedException(
                        LRB.DEFAULT.getString("IAM-0080001"), ex);
            }
            throw new EventFailedException(ex.getMessage(), ex);
        }
        // Outside the try, so errors from the final disable propagate as they are rather than as
        // EventFailedException.
        final BulkStatusChangeable statusChange =
            (BulkStatusChangeable)entityMgr.getEntityCapability(entityType,
                StatusChangeable.class);

        // The returned result covers only the requested ids; the cascade above contributes nothing
        // to it.
        final DataProviderBulkResult bulkResult  = statusChange.disable(
            entityIds, DataProvider.OperationMode.SYNCHRONUS);

        return bulkResult;
    }

}
