/*
 * Removes the organization memberships of users who were just deleted, running as a post-process
 * step of the delete event. Both execute methods read the set of deleted user keys that an earlier
 * handler stored in the orchestration's inter-event data under "deletedUsers". For each key,
 * findOrgsToRemove walks the "OrganizationUser" relation to collect the user's organizations, and
 * OrgMgrUtil then drops those links. The single-user path flushes one cache entry, while the bulk
 * path builds paired org and user lists and flushes the whole membership category. Each execute
 * sets m_entityManager before calling findOrgsToRemove, which reads it.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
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
import oracle.iam.platform.utils.cache.Cache;

/**
 * DeleteUserOrgMembership is the post process event handler for Delete User event.
 * This event removes an orgs association of users when they are deleted
 * from Identity Manager.
 */
public class DeleteUserOrgMembership implements PostProcessHandler {

	/**
	 * Used both as the log message key and as the error code of the thrown EventFailedException.
	 */
	private String errCode = "IAM-3058105";
	/**
	 * Reassigned at the start of every execute call; findOrgsToRemove depends on it being set
	 * first.
	 */
	private EntityManager m_entityManager;
	private OrganizationManagerInternal m_orgMgrInternal;
	public static final String userLoginAttr = UserManagerConstants.AttributeName.USER_LOGIN.getId();
	
	
	/**
	 * No handler parameters are read.
	 */
	public void initialize(HashMap<String, String> parameters) {
	}

	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {

		final String METHOD_NAME = "execute";
		Log.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] {processId, eventId});
		m_entityManager = Platform.getService(EntityManager.class);
		m_orgMgrInternal = Platform.getService(OrganizationManagerInternal.class);
		// Instantiate a result object
		EventResult result = new EventResult();
		// Declared outside the try so the catch block can put it in the error data; it is still
		// null if the failure happens before a key is read.
		String entityId = null;

		try {
			// Get the deletedUsers in interEventData HashMap of Orchestration
			HashMap<String, Serializable> data = orchestration.getInterEventData();
			HashSet<String> delUser = new HashSet<String>(0);
			if ( data != null ) {
				// A missing "deletedUsers" entry yields null here, which the check below treats
				// the same as an empty set.
				delUser = (HashSet<String>)data.get("deletedUsers");
			}
			
			if ( delUser != null && !delUser.isEmpty() ) {
				// The loop leaves entityId as the last key iterated. The single-user delete flow
				// stores a one-element set, so that element is the key processed.
				for (String key: delUser) {
					entityId = key;
				}
			
				// find the org list that delUser was belonging to; add to orgsToRemove
				Set<String> orgsToAdd = new HashSet<String>(0);
				Set<String> orgsToRemove = new HashSet<String>();
				// Replaces the set created on the line above with a fresh one from the relation
				// lookup.
				orgsToRemove = findOrgsToRemove(entityId);
				
				// Update org membership of user.
				OrgMgrUtil.assignAndRemoveOrgsToEntity(entityId, orgsToAdd, orgsToRemove, "User");
				
				// Flush organization membership cache for user.
	            Cache cache = Cache.getInstance();
	            // The entry key is the category plus the user key, for example
	            // "User_Organization_Membership.42" for user key 42.
	            cache.flushEntry("User_Organization_Membership" + "." + entityId);
			}
		} catch (EventFailedException e) {
			// Rethrown as is, so it is not wrapped a second time by the generic catch below.
			throw e;
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(),METHOD_NAME, errCode, e);
			Object[] errData = { entityId };
			throw UserManagerUtils.createEventFailedException(e, METHOD_NAME, errCode, errData);
		}
		Log.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, result);
		return result;
	}

	// Find orgs the user belongs to
	private Set<String> findOrgsToRemove(String entityId) 	throws Exception {
		// Set 'orgsToRemove' to contain the orgs entityID is associated with
		Set<String> orgsToRemove = new HashSet<String>();
		long ALL_ROWS = -1;

		Navigatable navigatable = (Navigatable) m_entityManager.getRelationCapability("OrganizationUser",
				Navigatable.class);
		
		// Navigates from the user as the Entity2 side of the relation; each key in the returned
		// relation list is then treated as an organization key.
		RelationshipNavigateResult rnr = navigatable.navigate(
				entityId, Navigatable.EntityType.Entity2, null, 0, 1L, -1L, null,
				null);
		
		
		// A provider failure becomes a UserManagerException carrying the provider's reason, which
		// the callers wrap into an EventFailedException.
		if (rnr.getStatus() == ProviderResult.Status.FAILURE) {
			Throwable e = rnr.getReason();
			throw new UserManagerException(e);
		}

		// Both branches return the same set; a user with no organizations yields an empty removal
		// set.
		if (rnr.getRelationList().size() == 0) {
			return orgsToRemove;
		} else {
			for (String orgKey : rnr.getRelationList()) {
				orgsToRemove.add(orgKey);
			}
			return orgsToRemove;
		}
	}

	/**
	 * Returns i copies of the user key, for example ("7", 3) gives ["7", "7", "7"], and an empty
	 * list when i is 0.
	 */
	private List<String> createList(String userKey, int i) {
		List<String> users = new ArrayList<String>(i);
		for(int j = 0; j < i; j++) {
			users.add(userKey);
		}
		return users;
	}

	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute (bulk)";
		Log.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] {processId, eventId});
		m_entityManager = Platform.getService(EntityManager.class);
		m_orgMgrInternal = Platform.getService(OrganizationManagerInternal.class);
		
		// Instantiate a result object
		BulkEventResult result = new BulkEventResult();

		try {
			// Get the deletedUsers in interEventData HashMap of Orchestration
			HashMap<String, Serializable> data = orchestration.getInterEventData();
			HashSet<String> delUser = new HashSet<String>(0);
			if ( data != null ) {
				delUser = (HashSet<String>)data.get("deletedUsers");
			}
			
			// Only null is skipped; an empty set still makes the removal call with empty lists and
			// flushes the category.
			if ( delUser != null ) {
				String[] entityIds = delUser.toArray(new String[0]);
				List<String> orgsRemoveList = new ArrayList<String>();
				List<String> usersRemoveList = new ArrayList<String>();
				List<String> orgsAddList = new ArrayList<String>(0);
				List<String> usersAddList = new ArrayList<String>(0);
				for (int i=0; i<entityIds.length; i++) {
					String entityId = entityIds[i];
					// find all the orgs that user belongs to
					Set<String> currentOrgsToRemove = new HashSet<String>();
					currentOrgsToRemove = findOrgsToRemove(entityId);
					// Keeps the two removal lists paired by position: a user u in orgs A and B
					// adds [A, B] and [u, u].
					List<String> currUsersRemove = createList(entityId, currentOrgsToRemove.size());
					orgsRemoveList.addAll(currentOrgsToRemove);
					usersRemoveList.addAll(currUsersRemove);
				}
				// Update org membership of user.
				OrgMgrUtil.addAndRemoveOrgEntityRelation("User", orgsAddList, orgsRemoveList, usersAddList, usersRemoveList);

				// Flush organization membership cache for users.
	            Cache cache = Cache.getInstance();
	            // The whole category is flushed because several users' entries may have changed.
	            cache.flushCategory("User_Organization_Membership");
			}
		} catch (EventFailedException e) {
			throw e;
		} catch (Exception e) {
			Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(),METHOD_NAME, errCode, e);
			throw UserManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
		}

		Log.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, result);
		return result;
	}

	/**
	 * Always returns false.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

}
