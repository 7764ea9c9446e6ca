/*
 * Turns each role grant, revoke or grant update carried by an orchestration into an audit event,
 * and sends all of them to the audit service in one bulk call. initialize must run first, because
 * it looks up the audit and entity services that auditEvent uses. Both audit overloads pass the
 * orchestration to auditEvent. auditEvent pairs user keys with role keys, reads each pair's prior
 * relationship from inter-event data and its current one from the role manager, resolves the user
 * login and role name, and derives the changed and replaced attribute states from the operation.
 * Checked lookup and event-building errors are logged rather than thrown, so one bad pair drops
 * only its own event.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole.audit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.impl.util.AuditEventManagerUtil;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.auditevent.vo.AuditEventManagerBulkResult;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.AuditUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Implementation of AuditHandler for Role Grant Event. Audits all the grant/revoke operations.
 */
public class RoleGrantAuditHandler implements AuditHandler {

	/**
	 * Both services stay null until initialize has run, and auditEvent uses both of them, so
	 * initialize must come before any audit call.
	 */
	AuditEventManager auditManager = null;
	EntityManager entityManager = null;

	/**
	 * Operation names for which auditEvent builds events; any other operation returns without
	 * auditing. The static block fills it once, and afterwards it is only read.
	 */
	private static Set<String> operationsSupported = new HashSet<String>();
	// Initialize valid operation names for Role grant Event type audits
	static {
		operationsSupported.add("CREATE");
		operationsSupported.add("MODIFY");
		operationsSupported.add("DELETE");
	}

	@Override
	public void audit(long processId, long eventId, Orchestration orchestration) {
		// Single and bulk orchestrations take the same path, since auditEvent works on their
		// shared base type.
		auditEvent(orchestration);
	}

	@Override
	public void audit(long processId, long eventId, BulkOrchestration orchestration) {
		auditEvent(orchestration);
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		auditManager = Platform.getService(AuditEventManager.class);
		entityManager = Platform.getService(EntityManager.class);
	}

	/**
	 * Audits the AbstractGenericOrchestration (Orchestration / BulkOrchestration) performed by the framework. Handles
	 * CREATE, DELETE and MODIFY operations.
	 *
	 * @param orchestration
	 *            AbstractGenericOrchestration (Orchestration / BulkOrchestration) type object
	 */
	private void auditEvent(AbstractGenericOrchestration orchestration) {
		String operation = orchestration.getOperation();
		// block audit event for unsupported operation names and for
		// updates of a request to pending status.
		if (!operationsSupported.contains(operation) || orchestration.getParameters().containsKey("UpdateRequestToPending")) {
			return;
		}

		OrchestrationTarget target = orchestration.getTarget();
		String relationType = target.getType();

		String reason = null;

		// A single "roleKey" parameter applies to every user; without it, "roleKeys" must hold one
		// role per user at the same index.
		String grantedRoleKey = (String) orchestration.getParameters().get("roleKey");
		List<String> roleKeys = (List<String>) orchestration.getParameters().get("roleKeys");

		List<String> userKeys = (List<String>) orchestration.getParameters().get("userKeys");
		if (userKeys == null) {
			// With no "userKeys" list, the single "userKey" becomes a one-element list, so the
			// loop below runs once; a missing "userKey" gives one null element.
			userKeys = Arrays.asList((String) orchestration.getParameters().get("userKey"));
		}

		Map<String, Serializable> ieData = orchestration.getInterEventData();

		Map<String, Identity> rolesDetails = null;
		Map<String, Identity> usersDetails = null;

		// Without inter-event data the name caches start empty, so name resolution falls through
		// to the AuditUtils lookups.
		if (ieData == null) {
			rolesDetails = new HashMap<String, Identity>();
			usersDetails = new HashMap<String, Identity>();
		}
		else {
			// Either map may be absent from the inter-event data; the null checks during name
			// resolution allow for that.
			rolesDetails = (Map<String, Identity>) ieData.get("RoleGrantRolesMap");
			usersDetails = (Map<String, Identity>) ieData.get("RoleGrantUsersMap");
		}

		// retrieves relation metadata for the target relation type
		RelationMetadata relationMetadata = null;
		try {
			// When the relation type is missing, the error is logged and relationMetadata stays
			// null; it is still passed to the attribute diff helpers below.
			relationMetadata = entityManager.getRelationMetadata(relationType);
		}
		catch (NoSuchRelationException e) {
			Log.LOGGER.log(Level.SEVERE, "NoSuchRelationException in creating AuditEvent object", new Object[] { e.getMessage() });
		}

		RoleManagerInternal m_roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();
		List<AuditEvent> auditEvents = new ArrayList<AuditEvent>();

		for (int i = 0; i < userKeys.size(); i++) {
			String userKey = userKeys.get(i);
			// Uses the single role key when given, otherwise the role key at the same index.
			String roleKey = grantedRoleKey;
			if (roleKey == null) {
				// Example: userKeys [U1, U2] with roleKeys [R1, R2] audits the pairs U1-R1 and
				// U2-R2.
				roleKey = roleKeys.get(i);
			}

			Relationship oldRelationState = null, newRelationState = null;

			// The prior state is stored in inter-event data under roleKey_userKey, for example
			// R1_U7; a CREATE has no prior state to read.
			if (!"CREATE".equals(operation) && orchestration.getInterEventData() != null) {
				oldRelationState = (Relationship) orchestration.getInterEventData().get(roleKey + "_" + userKey);
			}

			// DELETE leaves the new state null because the grant is gone. A failed lookup also
			// leaves it null, and the event is still built from whatever state is known.
			if (!"DELETE".equals(operation)) {
				try {
					newRelationState = m_roleManagerInternal.getRoleGrantDetails(roleKey, userKey, null);
				}
				catch (NoSuchRoleGrantException e) {
					Log.LOGGER.log(Level.SEVERE, "NoSuchRoleGrantException in getting Relation Ship. User {}, Role{}, Exception {}",
							new Object[] { userKey, roleKey, e.getMessage() });
				}
				catch (RoleGrantLookupException e) {
					Log.LOGGER.log(Level.SEVERE, "RoleGrantLookupException in getting Relation Ship. User {}, Role{}, Exception {}",
							new Object[] { userKey, roleKey, e.getMessage() });
				}
			}

			// Creates new maps with the old and new relation attributes.
			Map<String, Object> oldAttributes = oldRelationState != null ? new HashMap<String, Object>(oldRelationState.getAttributes())
					: Collections.emptyMap();
			Map<String, Object> newAttributes = newRelationState != null ? new HashMap<String, Object>(newRelationState.getAttributes())
					: Collections.emptyMap();

			/*
			 * remove uncaptured system attributes from being captured in map
			 */
			filterAttributes(operation, newAttributes, oldAttributes);

			String toEntityName = null, containedEntityName = null;

			// Find the entity1 and entity2 names.
			if (newRelationState != null && newRelationState.getId1Entity() != null) {
				toEntityName = (String) newRelationState.getId1Entity().getAttributes().get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			}
			else if (oldRelationState != null && oldRelationState.getId1Entity() != null) {
				toEntityName = (String) oldRelationState.getId1Entity().getAttributes().get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			}
			else {
				if (usersDetails != null && usersDetails.get(userKey) != null)
					toEntityName = (String) usersDetails.get(userKey).getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId());
				if (toEntityName == null)
					toEntityName = AuditUtils.getEntityName(userKey, AuditUtils.EntityType.USER);
			}

			// The role name follows the same order. The cache is read by ROLE_NAME, while the
			// relationship entities are read by the NAME attribute id.
			if (newRelationState != null && newRelationState.getId2Entity() != null) {
				containedEntityName = (String) newRelationState.getId2Entity().getAttributes()
						.get(RoleManagerConstants.RoleAttributeName.NAME.getId());
			}
			else if (oldRelationState != null && oldRelationState.getId2Entity() != null) {
				containedEntityName = (String) oldRelationState.getId2Entity().getAttributes()
						.get(RoleManagerConstants.RoleAttributeName.NAME.getId());
			}
			else {
				if (rolesDetails != null && rolesDetails.get(roleKey) != null)
					containedEntityName = (String) rolesDetails.get(roleKey)
							.getAttribute(RoleManagerConstants.ROLE_NAME);
				if (containedEntityName == null)
					containedEntityName = AuditUtils.getEntityName(roleKey, AuditUtils.EntityType.ROLE);
			}

			// CREATE fills only the modified state and DELETE fills only the replaced state.
			// MODIFY fills both, computing the replaced values from the old attributes and the
			// modified set already computed.
			Map<String, Object> modifiedAttributes = null, replacedAttributes = null;

			if ("CREATE".equals(operation)) {
				// for create operation, the new attributes are compared
				// against an empty map.
				modifiedAttributes = AuditEventManagerUtil.getRelationModifiedAttributeValues(relationMetadata, Collections.emptyMap(),
						newAttributes);
				replacedAttributes = null;
			}
			else if ("DELETE".equals(operation)) {
				// for delete operation, the replaced attributes are oldAttributes.
				modifiedAttributes = null;
				replacedAttributes = oldAttributes;
			}
			else {
				// for modify operation, compare old and new attributes.
				modifiedAttributes = AuditEventManagerUtil.getRelationModifiedAttributeValues(relationMetadata, oldAttributes, newAttributes);
				replacedAttributes = AuditEventManagerUtil.getRelationReplacedAttributeValues(relationMetadata, oldAttributes, modifiedAttributes);
			}

			AuditEvent event = null;

			try {
				// The role is recorded as the acted-on entity and the user as the target. The
				// operation name is translated through AuditUtils.relationOperationMap before it
				// is stored.
				event = AuditEventManagerUtil.getAuditEvent(roleKey, containedEntityName, "Role", AuditUtils.relationOperationMap.get(operation),
						AuditUtils.getStateMap(modifiedAttributes), AuditUtils.getStateMap(replacedAttributes), userKey, toEntityName, "User",
						reason);
				// Populate request details.
				if (AuditUtils.isRequestFlow() || AuditUtils.isParentRequestFlow())
					AuditUtils.updateRequestDetails(event);
				// Events are collected rather than sent one by one; an exception while building
				// one pair's event skips only that pair.
				auditEvents.add(event);
			}
			catch (NoSuchEntityException e) {
				Log.LOGGER.log(Level.SEVERE, "NoSuchEntityException in creating AuditEvent object", new Object[] { e.getMessage() });
			}
			catch (AccessDeniedException e) {
				Log.LOGGER.log(Level.SEVERE, "AccessDeniedException in creating AuditEvent object", new Object[] { e.getMessage() });
			}
			catch (ValidationFailedException e) {
				Log.LOGGER.log(Level.SEVERE, "ValidationFailedException in creating AuditEvent object", new Object[] { e.getMessage() });
			}
			catch (EntitySearchException e) {
				Log.LOGGER.log(Level.SEVERE, "EntitySearchException in creating AuditEvent object", new Object[] { e.getMessage() });
			}
		}
		try {
			// All collected events go out in one bulk call, even when the list is empty. Any
			// exception here is logged and does not reach the caller.
			AuditEventManagerBulkResult bulkResult = auditManager.createBulkAuditEvents(auditEvents);
			// check for failed audit events.
			if (bulkResult.getFailed() != null && bulkResult.getFailed().length > 0)
				Log.LOGGER.log(Level.SEVERE, "Exception while auditing following role grants: ", new Object[] { bulkResult.getFailed() });
		}
		catch (Exception e) {
			Log.LOGGER.log(Level.SEVERE, "Exception while auditing role grants", new Object[] { e.toString() });
		}
	}

	/**
	 * Method to remove audit ignorable attributes from capture.
	 *
	 * @param operation
	 *            operation on relationship
	 * @param newAttributes
	 *            map of new Attributes
	 * @param oldAttributes
	 *            map of old Attributes
	 */
	private void filterAttributes(String operation, Map<String, Object> newAttributes, Map<String, Object> oldAttributes) {
		// Works in place on newAttributes only; oldAttributes is accepted but left untouched, so
		// DELETE reports the old attributes unfiltered. usg_update is dropped for every operation,
		// and on CREATE usg_prov_by and usg_create are dropped too, so they do not appear as
		// modified values.
		newAttributes.remove("usg_update");
		if ("CREATE".equals(operation)) {
			newAttributes.remove("usg_prov_by");
			newAttributes.remove("usg_create");
		}
	}
}
