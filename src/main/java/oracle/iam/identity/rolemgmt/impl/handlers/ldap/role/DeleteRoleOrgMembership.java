/*
 * Removes the organization links of roles that an earlier step of the same orchestration deleted.
 * Both execute methods read the set stored under "deletedRoles" in the inter-event data and look
 * up each role's organizations through the "OrganizationRole" relation in findOrgsToRemove. They
 * then hand the removals to OrgMgrUtil with no organizations to add. The single-event path handles
 * one role key, while the bulk path gathers every role's pairs into two parallel lists and makes
 * one call. Each execute sets the entity manager field before any lookup, because findOrgsToRemove
 * reads it.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RoleManagerException;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * This post process eventhandler deletes org-role membership for the deleted roles.
 *
 */
public class DeleteRoleOrgMembership implements PostProcessHandler {
    /**
     * Error code used both for the SEVERE log entry and for the event failure raised when a step
     * throws anything other than EventFailedException.
     */
    private String errCode = "IAM-3058105";
    private EntityManager m_entityManager;
    private OrganizationManagerInternal m_orgMgrInternal;
    
    /**
     * Initialize call with params hashmap
     */
    @Override
    public void initialize(final HashMap<String, String> parameters) {
    }

    /**
     * Delete role, org, relation based on passed args
     */
    @Override
    public EventResult execute(final long processId, final long eventId, final Orchestration orchestration) {
        
        final String METHOD_NAME = "execute";
        
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {
            Long.valueOf(processId), Long.valueOf(eventId)
        });
        
        m_entityManager  = Platform.getService(EntityManager.class);
        m_orgMgrInternal = Platform.getService(OrganizationManagerInternal.class);
        
        final EventResult result = new EventResult();
        String entityId = null;
        
        try {
            HashMap<String, Serializable> data = orchestration.getInterEventData();
            // Defaults to an empty set, so with no inter-event data the loop below does not run
            // and entityId stays null.
            HashSet<String>               delRoles = new HashSet(0);
            
            if (data != null) {
                delRoles = (HashSet<String>) data.get("deletedRoles");
            }
            
            // Leaves entityId holding the last key in the set's iteration order. With one deleted
            // role it is that role's key; with several, only one of them is handled here.
            for (String key : delRoles) {
                entityId = key;
            }
            
            // Nothing is added: the empty set makes the OrgMgrUtil call below a pure removal of
            // the role's current organizations.
            final Set<String> orgsToAdd    = new HashSet(0);
            Set<String> orgsToRemove = new HashSet<>();
            
            //  find orgs that are mapped to this role.
            orgsToRemove = findOrgsToRemove(entityId);

            OrgMgrUtil.assignAndRemoveOrgsToEntity(entityId, orgsToAdd, orgsToRemove, "Role");
        } catch (EventFailedException e) {
            // Failures already built as event failures pass through unchanged. Any other exception
            // is logged and wrapped with the role key as error data.
            throw e; //rethrow this without further data
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode,
                                    e);
            final Object[] errData = new Object[] {
                entityId
            };
            
            // The exception itself is wrapped as the cause of the created event failure.
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME,
                                                         errCode, errData);
        }
        
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;
    }
    
    /**
     * To find orgs that are association with a deleted role
     * @param entityId
     *
     * @return
     *
     * @throws Exception
     */
    private Set<String> findOrgsToRemove(final String entityId) throws Exception {
        
        // A set keeps each organization key once, even if the relation lists it more than once.
        Set<String> orgsToRemove = new HashSet();
        
        //find org-role relationships
        final long ALL_ROWS = -1;
        
        //  1. get all relationships for given role
        Navigatable navigatable = (Navigatable ) m_entityManager.getRelationCapability("OrganizationRole", Navigatable.class);
        // Passes the role key as Entity2 of the relation with a row count of ALL_ROWS, so each key
        // in the returned list is an organization linked to that role.
        RelationshipNavigateResult rnr = navigatable.navigate(entityId, Navigatable.EntityType.Entity2, null, 0, 1, ALL_ROWS, null, null);
        
        // A failed provider result becomes a RoleManagerException carrying the reported reason,
        // which execute then logs and wraps as an event failure.
        if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
            Throwable e = rnr.getReason();
            throw new RoleManagerException(e);
        }
        
        // An empty relation list returns the empty set, so OrgMgrUtil gets no organizations to
        // remove for that role.
        if (rnr.getRelationList().size() == 0) {
            //this role is not associated with any orgs, nothing to remove
            return orgsToRemove;
        } else {
            //  this role is associated with some orgs, find which orgs to remove
            for (String orgKey : rnr.getRelationList()) {
                orgsToRemove.add(orgKey);
            }
        }
        
        return orgsToRemove;
    }
    
    /**
     * To create list of size i filled with roleKey
     * @param roleKey
     * @param i
     *
     * @return
     */
    private List<String> createList(String roleKey, int i) {
        // Builds the role column paired with the organization list. For role R1 with orgs O1 and
        // O2, i is 2 and the result is [R1, R1].
        List<String> roles = new ArrayList(i);
        
        for (int j = 0; j < i; j++) {
            roles.add(roleKey);
        }
        
        return roles;
    }

    /**
     * Delete role, org, relation based on passed args
     */
    @Override
    public BulkEventResult execute(final long processId, final long eventId,
            final BulkOrchestration orchestration) {

        final String METHOD_NAME = "execute (bulk)";

        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] {
            Long.valueOf(processId), Long.valueOf(eventId)
        });

        m_entityManager  = Platform.getService(EntityManager.class);
        m_orgMgrInternal = Platform.getService(OrganizationManagerInternal.class);

        final BulkEventResult result = new BulkEventResult();

        try {
            HashMap<String, Serializable> data = orchestration.getInterEventData();
            HashSet<String>               delRoles = new HashSet(0);

            if (data != null) {
                delRoles = (HashSet<String>) data.get("deletedRoles");
            }

            // An empty set gives a zero-length array, and then one call with all lists empty.
            final String[] entityIds = delRoles.toArray(new String[] {});

            List<String> orgsRemoveList = new ArrayList();
            List<String> rolesRemoveList = new ArrayList();

            final List<String> orgsAddList  = new ArrayList(0);
            final List<String> rolesAddList = new ArrayList(0);

            // Entries at the same index in the two remove lists form one org-role pair. For
            // example, R1 with O1, O2 and R2 with O3 give orgs [O1, O2, O3] and roles [R1, R1,
            // R2].
            for (int i = 0; i < entityIds.length; i++) {
                final String entityId = entityIds[i];

                Set<String> currentOrgsToRemove = new HashSet();
                currentOrgsToRemove =  findOrgsToRemove(entityId);
                final List<String> currRolesRemove = createList(entityId, currentOrgsToRemove.size());

                orgsRemoveList.addAll(currentOrgsToRemove);
                rolesRemoveList.addAll(currRolesRemove);
            }

            // A single call removes the gathered pairs for every deleted role, with both add lists
            // empty.
            OrgMgrUtil.addAndRemoveOrgEntityRelation("Role", orgsAddList, orgsRemoveList, rolesAddList, rolesRemoveList);

        } catch (EventFailedException e) {
            throw e; //rethrow this without further data
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode,
                                    e);
            // No role key is passed as error data here, unlike the single-event path.
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);
        return result;
    }

    /**
     * No undo step: removed organization links are not restored.
     */
    @Override
    public void compensate(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {
        // Nothing for compensate currently.
    }

    /**
     * Returns false for every cancel request.
     */
    @Override
    public boolean cancel(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {
        return false;
    }
}
