/*
 * Records an audit event whenever a role-to-role relationship is created, modified or deleted.
 * Both audit entry points funnel into auditEvent. It reads the parent and child role keys from the
 * orchestration parameters, takes the prior relationship state from inter-event data and the
 * current state from the role manager, and derives modified and replaced attribute maps for the
 * operation. Role names come from whichever state carries them, falling back to a lookup by key.
 * initialize must run before any audit call, because it is the only place the audit and entity
 * manager services are set.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship.audit;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.impl.util.AuditEventManagerUtil;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.AuditUtils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.NoSuchRelationException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.AuditEventCreateException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.RelationMetadata;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleRelationshipAuditHandler implements AuditHandler {

	/**
	 * Both services are null until initialize runs, so an audit call made before it fails at the
	 * first entityManager use.
	 */
	AuditEventManager auditManager = null;
	EntityManager entityManager = null;

	/**
	 * Any operation outside this set makes auditEvent return at once, without logging or reading
	 * any state.
	 */
	private static Set<String> operationsSupported = new HashSet<String>();
	static {
		operationsSupported.add("CREATE");
		operationsSupported.add("MODIFY");
		operationsSupported.add("DELETE");
	}

	/**
	 * Single and bulk orchestrations are audited the same way; the process and event ids are not
	 * used.
	 */
	@Override
	public void audit(long processid, long eventid, Orchestration orchestration) {
		auditEvent(orchestration);
	}

	@Override
	public void audit(long processid, long eventid, BulkOrchestration orchestration) {
		auditEvent(orchestration);
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		auditManager = Platform.getService(AuditEventManager.class);
		entityManager = Platform.getService(EntityManager.class);
	}

	private void auditEvent(AbstractGenericOrchestration orchestration) {
		String operation = orchestration.getOperation();
		if (!operationsSupported.contains(operation)) {
			return;
		}
		OrchestrationTarget target = orchestration.getTarget();
		String relationType = target.getType();

		String reason = null;
		// These keys become the audit event's entity and related-entity ids, and together they
		// also form the key used to look up the prior state.
		String childRoleKey = (String) orchestration.getParameters().get("roleChildKey");
		String parentRoleKey = (String) orchestration.getParameters().get("roleParentKey");
		RelationMetadata relationMetadata = null;
		// If the relation type is unknown, the error is only logged and relationMetadata stays
		// null; that null is still passed to the attribute diff helpers below.
		try {
			relationMetadata = this.entityManager.getRelationMetadata(relationType);
		} catch (NoSuchRelationException e) {
			AuditLog.LOGGER.log(Level.SEVERE, "RelationType {} ,NoSuchRelationException {}", new Object[] { relationType, e.getMessage() });
		}
		Relationship oldRelationshipState = null;
		Relationship newRelationshipState = null;
		RoleManagerInternal m_roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();
		// MODIFY and DELETE look up the prior state in inter-event data under parentKey_childKey,
		// so parent 10 and child 20 give the key 10_20. CREATE never has a prior state.
		if ((!"CREATE".equals(operation)) && orchestration.getInterEventData() != null) {
			oldRelationshipState = (Relationship) orchestration.getInterEventData().get(new StringBuilder().append(parentRoleKey).append("_").append(childRoleKey).toString());
		}
		// DELETE skips this lookup, so its new state stays null. For CREATE or MODIFY, a failed
		// lookup is logged and also leaves the new state null.
		if (!"DELETE".equals(operation)) {
			try {
				newRelationshipState = m_roleManagerInternal.getRoleRelationshipDetails(parentRoleKey, childRoleKey, null);
			} catch (NoSuchRoleRelationshipException e) {
				AuditLog.LOGGER.log(Level.SEVERE, "ParentKey {}, Child Key {} ,NoSuchRoleRelationshipException {}", new Object[] { parentRoleKey, childRoleKey, e.getMessage() });
			} catch (RoleRelationshipLookupException e) {
				AuditLog.LOGGER.log(Level.SEVERE, "ParentKey {}, Child Key {} ,ParentKey {}, Child Key {} ,RoleRelationshipLookupException {}", new Object[] { parentRoleKey, childRoleKey,e.getMessage() });
			}
		}

		// Copying into a HashMap lets filterAttributes remove entries without changing the
		// relationship objects; a missing state yields an empty map instead.
		Map<String, Object> oldAttributes = oldRelationshipState != null ? new HashMap(oldRelationshipState.getAttributes()) : Collections.emptyMap();
		Map<String, Object> newAttributes = newRelationshipState != null ? new HashMap(newRelationshipState.getAttributes()) : Collections.emptyMap();

		filterAttributes(operation, newAttributes, oldAttributes);
		String parentRoleName = null;
		String childRoleName = null;

		// The parent name is taken from the new state first, then from the old state, and is
		// looked up by key only when neither carries the first entity. A DELETE with prior state
		// is therefore named from that prior state.
		if (newRelationshipState != null && newRelationshipState.getId1Entity() != null) {
			parentRoleName = (String) newRelationshipState.getId1Entity().getAttributes().get(RoleManagerConstants.RoleAttributeName.NAME.getId());
		} else if (oldRelationshipState != null && oldRelationshipState.getId1Entity() != null) {
			parentRoleName = (String) oldRelationshipState.getId1Entity().getAttributes().get(RoleManagerConstants.RoleAttributeName.NAME.getId());
		} else {
			parentRoleName = AuditUtils.getEntityName(parentRoleKey, AuditUtils.EntityType.ROLE);
		}

		// The child name is resolved in the same order, from each state's second entity and then
		// by key.
		if (newRelationshipState != null && newRelationshipState.getId2Entity() != null) {
			childRoleName = (String) newRelationshipState.getId2Entity().getAttributes().get(RoleManagerConstants.RoleAttributeName.NAME.getId());
		} else if (oldRelationshipState != null && oldRelationshipState.getId2Entity() != null) {
			childRoleName = (String) oldRelationshipState.getId2Entity().getAttributes().get(RoleManagerConstants.RoleAttributeName.NAME.getId());
		} else {
			childRoleName = AuditUtils.getEntityName(childRoleKey, AuditUtils.EntityType.ROLE);
		}

		Map<String, Object> modifiedAttributes = null;
		Map<String, Object> replacedAttributes = null;
		// CREATE diffs the new attributes against an empty map and has no replaced values. DELETE
		// reports every old attribute as replaced and none as modified. MODIFY diffs old against
		// new, then derives the replaced values from the old attributes and that modified set.
		if ("CREATE".equals(operation)) {
			modifiedAttributes = AuditEventManagerUtil.getRelationModifiedAttributeValues(relationMetadata, Collections.emptyMap(), newAttributes);
			replacedAttributes = null;
		} else if ("DELETE".equals(operation)) {
			modifiedAttributes = null;
			replacedAttributes = oldAttributes;
		} else {
			modifiedAttributes = AuditEventManagerUtil.getRelationModifiedAttributeValues(relationMetadata, oldAttributes, newAttributes);
			replacedAttributes = AuditEventManagerUtil.getRelationReplacedAttributeValues(relationMetadata, oldAttributes, modifiedAttributes);
		}
		AuditEvent event = null;
		try {
			// The parent role is the audited entity and the child role the related entity, both
			// typed Role; reason is never assigned, so it is always null here.
			event = AuditEventManagerUtil.getAuditEvent(parentRoleKey, parentRoleName, "Role", AuditUtils.relationOperationMap.get(operation), AuditUtils.getStateMap(modifiedAttributes),
					AuditUtils.getStateMap(replacedAttributes), childRoleKey, childRoleName, "Role", reason);

			// In a request flow, or a flow whose parent is a request, the event is enriched with
			// request details before it is logged.
			if (AuditUtils.isRequestFlow() || AuditUtils.isParentRequestFlow()) {
				AuditUtils.updateRequestDetails(event);
			}
			this.auditManager.log(event);
		} catch (AuditEventCreateException e) {
			AuditLog.LOGGER.log(Level.SEVERE, "AuditEventCreateException in creating AuditEvent object", new Object[] { e.getMessage() });
		} catch (NoSuchEntityException e) {
			AuditLog.LOGGER.log(Level.SEVERE, "NoSuchEntityException in creating AuditEvent object", new Object[] { e.getMessage() });
		} catch (AccessDeniedException e) {
			AuditLog.LOGGER.log(Level.SEVERE, "AccessDeniedException in creating AuditEvent object", new Object[] { e.getMessage() });
		} catch (ValidationFailedException e) {
			AuditLog.LOGGER.log(Level.SEVERE, "ValidationFailedException in creating AuditEvent object", new Object[] { e.getMessage() });
		} catch (EntitySearchException e) {
			AuditLog.LOGGER.log(Level.SEVERE, "EntitySearchException in creating AuditEvent object", new Object[] { e.getMessage() });
		}
	}
	/**
	 * Only CREATE is filtered: gpg_create is dropped from the new attributes so it never appears
	 * among the modified values. The old attributes are left unchanged.
	 */
	private void filterAttributes(String operation, Map<String, Object> newAttributes, Map<String, Object> oldAttributes) {
		if ("CREATE".equals(operation)) {
			newAttributes.remove("gpg_create");
		}
	}
}
