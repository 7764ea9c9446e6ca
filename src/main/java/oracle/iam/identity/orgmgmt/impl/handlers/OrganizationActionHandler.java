/*
 * Shared base for bulk organization action handlers. Subclasses perform the data provider call in
 * getBulkResult. execute turns each per-entity status into a success or failure entry, then
 * converts them into the kernel BulkResult with the successful ids and one FailedRecord per failed
 * id. getStaticMembersOfOrg is a helper for subclasses that lists the user keys of an
 * organization's static, non-deleted members.
 */
package oracle.iam.identity.orgmgmt.impl.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public abstract class OrganizationActionHandler implements ActionHandler  {

    /**
     * Failures of single entities are reported inside the returned BulkResult, while a failure of
     * the whole call surfaces as an EventFailedException.
     */
    public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        OrchestrationTarget target = orchestration.getTarget();
        final String operation = orchestration.getOperation();
        final String  entityType =  target.getType();
        final String[] entityIds = target.getAllEntityId();

        BulkResult retObj = null;
        ArrayList<String> ids = new ArrayList<String>();
        List<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
        oracle.iam.platform.entitymgr.vo.BulkResult result = null;

        try {
            result = new oracle.iam.platform.entitymgr.vo.BulkResult();

            // Obtain the appropriate DataProviderResult
            final DataProviderBulkResult bulkResult = getBulkResult(entityType, entityIds);
            // Each entry is one entity's outcome from the subclass's provider call.
            final DataProviderResult[] dpr = bulkResult.getResult();

            final Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
            retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

            for (int i = 0; i < dpr.length; i++) {
                // Results are expected to be status-change results; any other type raises
                // ClassCastException, which the general catch below wraps into an
                // EventFailedException.
                DataProviderStatusChangeResult dpmResult = (DataProviderStatusChangeResult) dpr[i];

                String id = dpmResult.getId();
                // Only SUCCESS and FAILURE are recorded; an entry with any other status appears in
                // neither the successful ids nor the failed records.
                if (dpmResult.getStatus() == DataProviderResult.Status.SUCCESS) {

                    try {
                        result.addSuccess(id);
                    } catch (Exception e) {
                        result.addSuccess(id);
                    }
                } else if (dpmResult.getStatus() == DataProviderResult.Status.FAILURE) {
                    // The provider's error and cause are kept as a ProviderException for the
                    // failed entry.
                    result.addFailed(id, null, new ProviderException(dpmResult.getError(), dpmResult.getCause()));
                }
            }

            if (result != null) {
                retObj = new BulkResult();

                // Example: for ids 10, 11 and 12 with statuses SUCCESS, FAILURE, SUCCESS, the ids
                // list holds 10 and 12, and one FailedRecord is created for 11.
                FailedResult[] fr = result.getFailed();
                String[] entities = result.getSuccessful();

                for (String id : entities) {
                    ids.add(id);
                }

                failedOrchs.addAll(getFailedRecords(orchestration, fr));
                if (!failedOrchs.isEmpty()) {
                    // The failed-record array is set only when at least one entity failed.
                    retObj.setFailedRecord(failedOrchs.toArray( new FailedRecord[0]));
                }

                if (ids != null) {
                    retObj.setResult(ids);
                }
            }
        } catch (EventFailedException e) {

            HandlerLogger.LOGGER.log(Level.INFO, "IAM-3050042", e); //$NON-NLS-1$
            // Already an event failure, so it is logged and rethrown unchanged.
            throw e;
        } catch (Exception e) {
            HandlerLogger.LOGGER.log(Level.INFO, "IAM-3050040", new Object[] { operation, e.toString() }); //$NON-NLS-1$

            // Any other exception is wrapped with the process id and a localized message built
            // from the operation and the exception text.
            throw new EventFailedException(processId,
                    LRB.DEFAULT.getString("IAM-3050040", new Object[] { operation, e.toString() }), e); //$NON-NLS-1$
        }

        return retObj;
    }

    /**
     * Obtain the appropriate DataProviderResult.
     *
     * @param entityType
     *            entity type being processed.
     * @param entityIds
     *            IDs of entities being processed
     * @return the appropriate DataProviderResult
     * @throws NoSuchEntityException
     *             an entity does not exist.
     * @throws oracle.iam.platform.entitymgr.UnsupportedOperationException
     *             the operation is not supported by the configured DataProvider
     */
    protected abstract DataProviderBulkResult getBulkResult(String entityType, String[] entityIds) throws NoSuchEntityException, oracle.iam.platform.entitymgr.UnsupportedOperationException;

    /**
     * Builds one FailedRecord per failed id. Each one gets its own single-entity orchestration
     * with the bulk operation's type, operation name and sync flag, so a record identifies exactly
     * one entity.
     */
    private Collection<? extends FailedRecord> getFailedRecords(BulkOrchestration bulkOrch,
            FailedResult[] failedResults) {

        List<FailedRecord> failedList = new ArrayList<FailedRecord>();

        for (FailedResult fr : failedResults) {
            OrchestrationTarget target = bulkOrch.getTarget();
            target = new EntityOrchestration(target.getType(), fr.getId());
            Orchestration orch = new Orchestration(bulkOrch.getOperation(), bulkOrch.isSync(), target);
            FailedRecord failedRecord = new FailedRecord(orch, fr.getReason());
            failedList.add(failedRecord);
        }

        return failedList;
    }

    /**
     * Retrieves a list of users who are static members of the input Org
     *
     * @param omi
     *            The OrganizationManagerInternal Reference
     *
     * @param orgId
     *            The Org Id
     *
     * @return the list of users
     * @throws OrganizationManagerException
     *             if there is a problem retrieving the members.
     */
    protected static List<User> getStaticMembersOfOrg(OrganizationManagerInternal omi, String orgId)
            throws OrganizationManagerException {

        // Only the user key is requested, and the criteria exclude users whose status is deleted.
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        SearchCriteria sc = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(),
                UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(), SearchCriteria.Operator.NOT_EQUAL);

        // disregard the search criteria for LDAP backed identity store
        if(Utils.isLDAPDataProvider())
            sc = null;
        // For an LDAP data provider the status criteria were dropped above, so only the
        // static-members flag narrows the result.
        Map<String, Object> configParams = new HashMap<String, Object>();
        configParams.put("staticMembersOnly", Boolean.TRUE);
        return omi.getOrganizationMembers(orgId, retAttrs, sc, configParams);
    }

}
