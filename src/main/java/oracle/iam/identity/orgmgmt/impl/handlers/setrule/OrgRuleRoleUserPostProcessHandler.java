package oracle.iam.identity.orgmgmt.impl.handlers.setrule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.utils.OrgUserChangelogHelper;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.utils.RoleUserMembershipCalculator;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * This handler is used to calculate the role user relationships based on organization changes.
 * For the users added to the organization, it computes the role memberships based on
 * role rules and creates orchestrations for the child events.
 */

public class OrgRuleRoleUserPostProcessHandler implements PostProcessHandler {
    
	/**
	 * Initializes this handler with parameters.
	 * @param parameters set of all handler parameters.
	 */
    public void initialize(HashMap<String, String> parameters) {
    
    }

    /**
     * Executes the event handler for the given event details and returns result.
     * @param processId - process id.
     * @param eventId - event id.
     * @param orchestration - object for additional data required for processing.
     *
     * @return status the status of the execution
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {

        final String METHOD_NAME = "execute";

        RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{processId, eventId});

        EventResult result = new EventResult();
        List<Orchestration> consequences = new ArrayList<Orchestration>();
        try {            
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            String entityId = target.getEntityId();

            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityId = " + entityId);
            
            HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);                    
            
            // Both early returns hand back an empty EventResult with no immediate changes, so an
            // orchestration without inter-event data or without added users schedules nothing and
            // writes no changelog.
            HashMap<String, Serializable> ied = orchestration.getInterEventData();
            if (ied == null ) {
            	RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "Interevent data is not set !!!");	
            	return result;
            }
            
            // The set is read from inter-event data left by an earlier stage of the same
            // orchestration; a value of another type fails the cast and ends in the generic catch
            // below.
            Set<String> usersToAdd = (Set<String>)ied.get("usersToAdd");            
            if(usersToAdd == null || usersToAdd.isEmpty()) {
            	RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "Users list empty for User-Role calc");
            	return result;
            }
            
            // Boolean.valueOf(String) yields false for a missing or non-"true" value and never
            // null, so only the exact flag "true" (any case) takes the recalculation branch; a
            // missing parameter falls through to the changelog path.
            Boolean refreshRoleUserMembership = Boolean.valueOf((String)params.get("refreshRoleUserMemberships"));            
            if (refreshRoleUserMembership != null && refreshRoleUserMembership) {                                    	
            	List<Organization> scopes = new ArrayList<Organization>();            	
            	// Every user is evaluated against a single scope, the organization being changed,
            	// so only rules tied to that organization can produce new grants here.
            	scopes.add(new Organization(entityId));

            	RelationshipChanges rChanges;	            	
            	// Child role-grant orchestrations from all users are collected into one list and
            	// attached together, so a failure for any user aborts the whole batch before
            	// anything is attached.
            	for (String userId : usersToAdd) {            		
            		rChanges = RoleUserMembershipCalculator.calculateRelationships(userId,
            				scopes,
            				params);
            		consequences.addAll(RoleUserMembershipCalculator.createRoleGrantChildOrchestrations(userId,
            				rChanges,
            				RoleUserMembershipCalculator.COMPUTATION_TYPE.ADD_MEMBERSHIPS));
            	}        
                // Immediate changes are set only in this branch; the changelog branch returns a
                // result with no consequences.
                result.setImmediateChanges(consequences);                
            } else {          
            	// Without the refresh flag, memberships are not computed now; the added users are
            	// only recorded against the organization.
            	OrgUserChangelogHelper.createOrgUserChangelog(entityId, usersToAdd);
            }            
        } catch (EventFailedException e) {
            // Rethrown unchanged so the failure code set by the calculator is kept rather than
            // being wrapped again as IAM-3058107.
            throw e;
        }
        catch (Exception e) {

            // Any other failure is logged and converted into an EventFailedException, so callers
            // always see that one exception type.
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3058107",
                   e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME,
                                                              "IAM-3058107");
        }

        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, result);
        return result;
    }

    /**
     * Bulk orchestrations are not handled; always returns null.
     * @param processId - process id.
     * @param eventId - event id.
     * @param orchestration - object for additional data required for processing.
     *
     * @return null
     */
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        return null;
    }

    /**
     * No compensation is performed by this handler.
     * 
     * @param processId - process id.
     * @param eventId - event id.
     * @param orchestration - object for additional data required for processing.              
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    /**
     * Cancellation is not supported by this handler.
     * @param processId - process id.
     * @param eventId - event id.
     * @param orchestration - object for additional data required for processing.
     * @return always false.              
     * */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }
}
