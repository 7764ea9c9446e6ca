/*
 * Completes a user modify by letting the default entity handler apply the change, then keeping the
 * user-organization relation in step with it. Both execute variants read the pre-change
 * organization from the "CURRENT_USER" inter-event data. They compare it with the new organization
 * and update the relation and the membership cache. Both then delete challenge responses when
 * inter-event data flags an organization that enforces the new password policy, and flush per-user
 * cache groups. The single-user path rethrows a failed relation change as an event failure, while
 * the bulk path only logs it.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSetChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.kernel.impl.EntityDefaultActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Default implementation of User Modify Action Handler
 */

public class ModifyUserActionHandler extends EntityDefaultActionHandler {
	
	/**
	 * Holds only the organization attribute id; used to read each bulk user's old organization
	 * from CURRENT_USER.
	 */
	static List<String> org_key_attr = new ArrayList<String>();
	/**
	 * Holds the organization and user key attribute ids, read together in the single-user path to
	 * know whose relation to change.
	 */
	static List<String> org_user_key_attrs= new ArrayList<String>();
	static{
		
		// Filled once at class load; every handler instance shares these lists, and nothing here
		// changes them afterwards.
		org_key_attr.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
		org_user_key_attrs.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
		org_user_key_attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
	}

	/**
	 * Implements the execute method for the bulk modify operation.
	 *
	 * @param processId Calling process identifier
	 * @param eventId Event identifier
	 * @param orchestration {@link oracle.iam.platform.kernel.vo.BulkOrchestration} with
	 * required orchestration details
	 * @return {@link oracle.iam.platform.kernel.vo.BulkResult} of bulk event
	 * execution
	 */
	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		__.LOGGER.entering(this.getClass().getName(), "Inside BulkModify user action handler execute", new Object[] { processId, eventId });
		// The default modify runs first, so the identities fetched next already carry the new
		// organization.
		BulkResult result = super.execute(processId, eventId, orchestration);
		// Stores the users' latest state in inter-event data and returns it, so each user's
		// organization here is the new one.
		final Identity[] users = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
		// Reads the pre-change organization from "CURRENT_USER" at index 0; each user's own old
		// organization is read by index in the loop below.
		HashMap<String, Object> attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, org_key_attr,
				"CURRENT_USER", 0);
		
		final String oldStaticOrgKey = String.valueOf(attrValue.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
		__.LOGGER.logp(Level.FINEST, this.getClass().getName(), "ModifyUserActionHandler/Execute", " oldStaticOrgKey :" + oldStaticOrgKey);
		
		if (oldStaticOrgKey != null) {
            List<String> orgsToAdd = new ArrayList<String>();
            List<String> orgsToRemove = new ArrayList<String>();
            List<String> usersToAdd = new ArrayList<String>();
            List<String> usersToRemove = new ArrayList<String>();
            
			// Index i selects both the user and the CURRENT_USER snapshot at the same position, so
			// both must be in the same order.
			for (int i = 0; i < users.length; i++) {
				final Identity user = users[i];
				final String userid = user.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()).toString();
				final String orgid = user.getAttribute(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()).toString();
               
				// The lists are filled in step: one add pair of user and new organization, and two
				// remove entries for the user, paired first with the old organization and then
				// with the new one. For example, user 5 moved from org 1 to org 2 gives usersToAdd
				// [5], orgsToAdd [2], usersToRemove [5, 5] and orgsToRemove [1, 2].
				if (userid != null && orgid != null) {
					usersToAdd.add(userid);
					orgsToAdd.add(orgid);
					
					usersToRemove.add(userid);
					usersToRemove.add(userid);
					orgsToRemove.add(String.valueOf(UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, org_key_attr,
							"CURRENT_USER", i).get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId())));
					orgsToRemove.add(orgid);
				}
				__.LOGGER.logp(Level.FINEST, this.getClass().getName(), "ModifyUserActionHandler/Execute", " User Id:  :" + userid + " Org Id:" + orgid);
			}
			try {
                    // Applies all collected changes for the "User" entity type in one call rather
                    // than one call per user.
                    OrgMgrUtil.addAndRemoveOrgEntityRelation("User", orgsToAdd, orgsToRemove, usersToAdd, usersToRemove, false);
                    // Flush nested cache in Org Management.
                    Cache cache = oracle.iam.platform.utils.cache.Cache.getInstance();
                    // Drops the whole membership category, since any number of users may have
                    // moved.
                    cache.flushCategory("User_Organization_Membership");				
				
			} catch (Exception e) {
				// Logged only and not rethrown, so the bulk result from the default modify is
				// still returned.
				__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", "IAM-3010003", e);
			}
		}
		// Runs whether or not the relation update succeeded.
		deletePCQOnOrgAssignment(orchestration);
		flushUserCaches(orchestration);
		__.LOGGER.exiting(this.getClass().getName(), "BulkModify user action handler execute method", result);
		return result;
	}

	/**
	 * Implements the execute method for the modify operation.
	 *
	 * @param processId Calling process identifier
	 * @param eventId Event identifier
	 * @param orchestration {@link Orchestration} with required orchestration
	 * details
	 * @return {@link oracle.iam.platform.context.ContextAware} to be stored in
	 * orchestration
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		__.LOGGER.entering(this.getClass().getName(), "Inside Modify user action handler execute", new Object[] { processId, eventId });
		// The caller-supplied attributes for this modify; they are normalized into params and
		// written back before the default modify runs.
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		__.LOGGER.logp(Level.FINEST, this.getClass().getName(), " ModifyUserActionHandler/execute", " contextParams : " + contextParams);
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (contextParams != null) {
			// iterate over a copy, since entries may be removed from contextParams
			for (final String key : new ArrayList<String>(contextParams.keySet())) {
				Object value = contextParams.get(key);
				__.LOGGER.logp(Level.FINEST, this.getClass().getName(), " ModifyUserActionHandler/execute", " key : " + key + " Value : " + value);
				// Booleans are stored as "1" or "0" strings, both in params and in the
				// orchestration; for example, true becomes "1".
				if (value instanceof Boolean) {
					if ((Boolean) value) {
						value = "1";
					} else {
						value = "0";
					}
				}
				params.put(key, value);
				orchestration.addParameter(key, UserManagerUtils.getSerializable(value));
				// FAOpData stays in params but is removed from contextParams once it has been
				// copied.
				if ("FAOpData".equals(key))
					contextParams.remove(key);
			}
		}
		__.LOGGER.logp(Level.FINEST, this.getClass().getName(), " ModifyUserActionHandler/execute", " processId : " + processId + ", eventId : " + eventId + ", orchestration : " + orchestration);
		// The default modify returns a String result, which is wrapped as a ContextAwareString at
		// the end.
		final String result = (String) super.execute(processId, eventId, orchestration);
		__.LOGGER.logp(Level.FINEST, this.getClass().getName(), " ModifyUserActionHandler/execute", " result : " + result);
		UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
		
		// Reads the user's pre-change organization and user key in one lookup.
		HashMap<String, Object> attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, org_user_key_attrs,"CURRENT_USER");		
		
		final String oldStaticOrgKey = String.valueOf(attrValue.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
		String newStaticOrgKey = null;
		// A new organization is known only when the caller passed the organization attribute;
		// otherwise no relation change is made.
		if (params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()) != null)
			 newStaticOrgKey = String.valueOf(params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
			 

			// Keys are compared ignoring case, so "ABC" and "abc" count as the same organization
			// and nothing is changed.
			if ((newStaticOrgKey != null) && (oldStaticOrgKey != null) &&(!newStaticOrgKey.equalsIgnoreCase(oldStaticOrgKey))) {

 				try {
					// Changing user's home organization will change the relation between user and organization.
					OrgMgrUtil.changeHomeOrgRelationForUser(String.valueOf(attrValue.get(UserManagerConstants.AttributeName.USER_KEY.getId())), oldStaticOrgKey, newStaticOrgKey);
					
 					// Flush nested cache in Org Management.
 					Cache cache =oracle.iam.platform.utils.cache.Cache.getInstance();
					// Only this user's membership entry is flushed, unlike the bulk path, which
					// flushes the whole category.
					cache.flushEntry("User_Organization_Membership."+String.valueOf(attrValue.get(UserManagerConstants.AttributeName.USER_KEY.getId())));
 				} catch (Exception e) {
 
 					__.LOGGER.log(Level.SEVERE, "", e);
 					// Unlike the bulk path, a failed relation change here fails the whole event.
 					throw UserManagerUtils.createEventFailedException(e, "execute", "IAM-3010003");
 				}

			}
		// These are the same follow-up steps as in the bulk path, and they run even when the
		// organization did not change.
		deletePCQOnOrgAssignment(orchestration);
		flushUserCaches(orchestration);
		return new ContextAwareString(result);
	}

	/**
	 * On assignment of an organization that enforces the new password policy,
	 * delete the user's existing challenge questions, if present.
	 * @param orchestration on which the original operations was performed
	 *
	 */
	private void deletePCQOnOrgAssignment(AbstractGenericOrchestration orchestration)
	{
		HashMap<String, Serializable> interEventData = null;				
		interEventData = orchestration.getInterEventData();
		
		// Acts only when inter-event data holds the enforce-new-password-policy flag and that
		// flag, read as a Boolean, is true.
		if(interEventData != null && interEventData.containsKey(
				OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId())){
			Object attrVal = interEventData.get(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId());
			if((Boolean)attrVal == true){
				//delete PCQ
				
				EntityManager entityMgr = Platform.getService(EntityManager.class);
				SetChallengeResponse deleteAllPCQ = null;
				
				// Challenge responses are deleted for every entity id in the target, so in a bulk
				// event all targeted users lose them.
				OrchestrationTarget target = orchestration.getTarget();
				final String entityType = target.getType();
				final String[] entityId = target.getAllEntityId();
								
				// If the capability lookup for the entity type throws, the error is logged with
				// IAM-3050156 and the event fails with IAM-3050047.
				try {
					deleteAllPCQ = (SetChallengeResponse) entityMgr.getEntityCapability(entityType,
							SetChallengeResponse.class);
				} catch (Exception e) {
					String message = LRB.DEFAULT.getString("IAM-3050156",
							new Object[] { entityId});
					__.LOGGER.logp(Level.SEVERE,
							this.getClass().getName(),
							"deletePCQOnOrgAssignment", message);
					throw UserManagerUtils.createEventFailedException(
							"execute", "IAM-3050047");
				}
				// delete all existing PCQ
				DataProviderSetChallengeResponseResult dpr =
						deleteAllPCQ.deleteAllChallengeValues(entityId);
				// A FAILURE status from the data provider is handled the same way as a failed
				// capability lookup.
				if (dpr.getStatus() == DataProviderResult.Status.FAILURE) {
					String message = LRB.DEFAULT.getString("IAM-3050156",
							new Object[] { entityId});
					__.LOGGER.logp(Level.SEVERE,
							this.getClass().getName(),
							"deletePCQOnOrgAssignment", message);
					throw UserManagerUtils.createEventFailedException(
							"execute", "IAM-3050047");
				}
			}
		}
	}

	/**
	 * Flushes the "User.<id>" cache group for each target id, but only for MODIFY operations on
	 * the "User" entity type, compared ignoring case.
	 */
	private void flushUserCaches(AbstractGenericOrchestration orchestration) {
        final OrchestrationTarget target = orchestration.getTarget();
        final String operation = orchestration.getOperation();
        final String entityType = target.getType();
        final String[] entityIds = target.getAllEntityId();
        Cache cache = oracle.iam.platform.utils.cache.Cache.getInstance();

        if (operation.equals(UserManagerConstants.Operations.MODIFY.toString())
            && entityType.equalsIgnoreCase("User".toString())) {
            for (String userID : entityIds) {
                try {
                    cache.flushGroup("User." + userID);
                } catch (Exception e) {
                    // A failed flush is logged, and the loop goes on to the next id.
                    __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "Flush failed for entityID:" + userID,
                        "IAM-3050002", e);
                    LRB.DEFAULT.getString("IAM-3050002", new Object[] { userID });
                }
            }
        }
    }
}
