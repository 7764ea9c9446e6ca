/*
 * Writes audit events for role operations, one event per role, in single and bulk form. Each audit
 * call takes the role's earlier state from the orchestration's inter-event data and, for anything
 * but DELETE, reads the role as it is now. It then copies both attribute maps, strips unaudited
 * attributes with filterAttributes and diffs them using entity metadata. isToAudit decides whether
 * the replaced values hold anything beyond update bookkeeping, and an event is logged only when
 * there are modified values or such replaced values. The services set in initialize are shared by
 * every call, and failures while building the event are logged rather than thrown.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role.audit;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.impl.util.AuditEventManagerUtil;
import oracle.iam.auditevent.vo.AuditConstants;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.impl.handlers.role.RoleHandler;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.AuditUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.AuditEventCreateException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleAuditHandler extends RoleHandler implements AuditHandler {
	/**
	 * Both services are null until initialize runs, and the audit methods use them without checks,
	 * so initialize must be called first.
	 */
	AuditEventManager auditManager = null;
	EntityManager entityManager = null;

	public void audit(long processId, long eventId, Orchestration orchestration) 
	{
		Identity oldState = null;
		Identity newState = null;

		String operation = orchestration.getOperation();
		String entityId =  orchestration.getTarget().getEntityId();
		// When the target carries no id, the id is taken from the action result the orchestration
		// engine holds for this process, cast to String.
		if (entityId == null) {
			
			OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);
			entityId = (String) orchEngine.getActionResult(processId); 
			
		}
        // The earlier role state is looked up under the role id; if the map or the entry is
        // missing, oldState stays null and becomes an empty map below.
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if (interEventData != null)
        {
	        final Object obj = interEventData.get(entityId);  // entity has already updated
	        if (obj != null) {
	        	oldState = (Identity) obj;
	        }
        }
		
		// DELETE leaves newState null; every other operation reads the role's current state.
		if (!operation.equals ("DELETE")) {
			newState = RoleManagerUtils.getRole(entityId);
		}
        
        final String entityType = orchestration.getTarget().getType();        
        EntityMetadata em = null;
        try {
			 // If the entity type is unknown, the error is only logged and em stays null, and that
			 // null is still passed to the diff helpers below.
			 em = entityManager.getEntityMetadata(entityType);
		} catch (final NoSuchEntityException e) {
			__.LOGGER.log(Level.SEVERE, "NoSuchEntityException in getting Entity Metadata object", new Object[] {e.getMessage()});
		}
   
		final String reason = null;
		
		// Both maps are copies, so filterAttributes can remove keys without touching the Identity
		// objects; a missing state becomes an empty map.
		final Map<String , Object> newStateMap = newState != null ? new HashMap<String, Object> (newState.getAttributes()) : Collections.<String, Object>emptyMap();
		Map<String , Object> oldStateMap = oldState != null ? new HashMap<String, Object> (oldState.getAttributes()) : Collections.<String, Object>emptyMap();

		filterAttributes(operation, newStateMap, oldStateMap);
		
		String entityName = null;
		
		// On DELETE the name can only come from the old state; if the chosen state has no name,
		// AuditUtils looks it up by id.
		if ("DELETE".equals(operation)) {
			entityName = (String) oldStateMap.get(RoleManagerConstants.RoleAttributeName.NAME.getId());			
		} else {
			entityName = (String) newStateMap.get(RoleManagerConstants.RoleAttributeName.NAME.getId());
		}		
		
		if (entityName == null)
			entityName = AuditUtils.getEntityName(entityId, AuditUtils.EntityType.ROLE);

		Map<String , Object> modifiedValues;
		Map<String, Object> replacedValues = null;

		// CREATE diffs against an empty map, so every kept attribute counts as modified; DELETE
		// records the whole old state as replaced; any other operation diffs old against new and
		// derives the replaced values from the modified set.
		if ("CREATE".equals(operation)) {
			modifiedValues = AuditEventManagerUtil.getEntityModifiedAttributeValues(em, Collections.<String, Object> emptyMap(), newStateMap);
			replacedValues = Collections.<String, Object> emptyMap();
		} else if ("DELETE".equals(operation)) {
			modifiedValues = Collections.<String, Object> emptyMap();
			replacedValues = oldStateMap;
		} else {
			modifiedValues = AuditEventManagerUtil.getEntityModifiedAttributeValues(em, oldStateMap, newStateMap);
			replacedValues = AuditEventManagerUtil.getEntityReplacedAttributeValues(em, oldStateMap, modifiedValues);

			// Update date and updated-by are dropped from the modified values only after the
			// replaced values were derived, so they can still appear among the replaced values.
			modifiedValues.remove(RoleManagerConstants.RoleAttributeName.UPDATE_DATE.getId());
			modifiedValues.remove(RoleManagerConstants.RoleAttributeName.UPDATED_BY.getId());
		}
		AuditEvent event = null;
		try {

			replacedValues = AuditUtils.getStateMap(replacedValues);
			modifiedValues = AuditUtils.getStateMap(modifiedValues);

			// If the replaced keys are only update date and updated-by, the replaced values are
			// cleared; with no modified values left either, no event is logged.
			boolean isToAudit = isToAudit(replacedValues);
			if (!isToAudit) {
				replacedValues = Collections.emptyMap();
			}

			// The rule action follows from which sides remain: only modified values give
			// CREATE_RULE, only replaced values give DELETE_RULE, and both or neither keep
			// MODIFY_RULE, though with neither the check below logs nothing.
			if ("MODIFY_RULE".equals(operation)) {

				//new entry for modify request when we are adding new rule and removing a rule
				if ((!replacedValues.isEmpty() && !modifiedValues.isEmpty())) {
					// remove the existing rule and create a new rule
					operation = AuditConstants.AuditEventActions.MODIFY_RULE.toString();
				} else if (replacedValues.isEmpty() && !modifiedValues.isEmpty()) {
					operation = AuditConstants.AuditEventActions.CREATE_RULE.toString();
				} else if (modifiedValues.isEmpty() && !replacedValues.isEmpty()) {
					operation = AuditConstants.AuditEventActions.DELETE_RULE.toString();
				} else {
					operation = AuditConstants.AuditEventActions.MODIFY_RULE.toString();
				}
			}
			
			// An event is built when something was modified or the replaced values passed
			// isToAudit; in a request flow it gets request details before it is logged.
			if (!modifiedValues.isEmpty() || isToAudit) 
			{
			event = AuditEventManagerUtil.getAuditEvent(entityId,
					entityName, entityType, operation, modifiedValues,
					replacedValues, reason);

			if (AuditUtils.isRequestFlow()) {
				AuditUtils.updateRequestDetails(event);
			}
			auditManager.log(event);
			}
		} catch (final AuditEventCreateException e) {
			// These five failures are logged and not rethrown, so the audit call returns normally.
			__.LOGGER.log(Level.SEVERE, "AuditEventCreateException in creating AuditEvent object", new Object[] {e.getMessage()});
        } catch (final NoSuchEntityException e) {
                __.LOGGER.log(Level.SEVERE, "NoSuchEntityException in creating AuditEvent object", new Object[] {e.getMessage()});
        } catch (final AccessDeniedException e) {
                __.LOGGER.log(Level.SEVERE, "AccessDeniedException in creating AuditEvent object", new Object[] {e.getMessage()});
        } catch (ValidationFailedException e) {
                __.LOGGER.log(Level.SEVERE, "ValidationFailedException in creating AuditEvent object", new Object[] {e.getMessage()});
        } catch (EntitySearchException e) {
                __.LOGGER.log(Level.SEVERE, "EntitySearchException in creating AuditEvent object", new Object[] {e.getMessage()});
        }
	}

	/**
	 * Repeats the single-role audit for every id in the target, fetching the entity metadata and
	 * the request-flow flag once for the whole batch.
	 */
	public void audit(long processId, long eventId, BulkOrchestration orchestration) {
		final OrchestrationTarget target = orchestration.getTarget();
		String entityId =  null;
		final String operation = orchestration.getOperation();

		final String entityType = orchestration.getTarget().getType();
		final String[] entityIds =  target.getAllEntityId();

		// These are declared outside the loop. oldState is reset for each id, and on DELETE
		// newState stays null.
		Identity oldState = null;
		Identity newState = null;

		EntityMetadata em = null;
		try {
			 em = entityManager.getEntityMetadata(entityType);
		} catch (final NoSuchEntityException e) {
			__.LOGGER.log(Level.SEVERE, "NoSuchEntityException in getting Entity Metadata object", new Object[] {e.getMessage()});
		}
		
        final HashMap<String, Serializable> interEventData = orchestration.getInterEventData();

		final boolean isRequestFlow = AuditUtils.isRequestFlow(); 
		for (int i = 0; i < entityIds.length; i++) {
 			entityId = entityIds[i];
 			// Reset for each id, so a role without stored state is not compared against the
 			// previous role's old state.
 			oldState = null;
	        if (interEventData != null)
	        {
                final Object obj = interEventData.get(entityId);  // entity has already updated
                if (obj != null) {
                      oldState = (Identity) obj;
                }
	        }
	        
	        if (!operation.equals ("DELETE")) {
				newState = RoleManagerUtils.getRole(entityId);
	        }
	        

			final String reason = null;
			
			final Map<String , Object> newStateMap = newState != null ? new HashMap<String, Object> (newState.getAttributes()) : Collections.<String, Object>emptyMap();
			Map<String , Object> oldStateMap = oldState != null ? new HashMap<String, Object> (oldState.getAttributes()) : Collections.<String, Object>emptyMap();

			filterAttributes(operation, newStateMap, oldStateMap);

			String entityName = null;			
			if ("DELETE".equals(operation)) {
				entityName = (String) oldStateMap.get(RoleManagerConstants.RoleAttributeName.NAME.getId());			
			} else {
				entityName = (String) newStateMap.get(RoleManagerConstants.RoleAttributeName.NAME.getId());
			}		
			
			if (entityName == null)
				entityName = AuditUtils.getEntityName(entityId, AuditUtils.EntityType.ROLE);

			Map<String , Object> modifiedValues;
			Map<String, Object> replacedValues = null;

			if ("CREATE".equals(operation)) {
				modifiedValues = AuditEventManagerUtil.getEntityModifiedAttributeValues(em, Collections.<String, Object> emptyMap(), newStateMap);
				replacedValues = Collections.<String, Object> emptyMap();
			} else if ("DELETE".equals(operation)) {
				modifiedValues = Collections.<String, Object> emptyMap();
				replacedValues = oldStateMap;
			} else {
				modifiedValues = AuditEventManagerUtil.getEntityModifiedAttributeValues(em, oldStateMap, newStateMap);
				replacedValues = AuditEventManagerUtil.getEntityReplacedAttributeValues(em, oldStateMap, modifiedValues);

				modifiedValues.remove(RoleManagerConstants.RoleAttributeName.UPDATE_DATE.getId());
				modifiedValues.remove(RoleManagerConstants.RoleAttributeName.UPDATED_BY.getId());
			}
			AuditEvent event = null;
			try {

				replacedValues = AuditUtils.getStateMap(replacedValues);
				modifiedValues = AuditUtils.getStateMap(modifiedValues);

				boolean isToAudit = isToAudit(replacedValues);
				if (!isToAudit) {
					replacedValues = Collections.emptyMap();
				}

				// the rule action is decided per role, the bulk operation itself stays unchanged
				String auditOperation = operation;
				if ("MODIFY_RULE".equals(operation)) {

					// When both sides are non-empty, or both are empty, auditOperation stays
					// MODIFY_RULE.
					if (replacedValues.isEmpty() && !modifiedValues.isEmpty()) {
						auditOperation = "CREATE_RULE";
					} else if (modifiedValues.isEmpty() && !replacedValues.isEmpty()) {
						auditOperation = "DELETE_RULE";
					}
				}

				if (!modifiedValues.isEmpty() || isToAudit) {
					event = AuditEventManagerUtil.getAuditEvent(entityId, entityName, entityType, auditOperation, modifiedValues,replacedValues, reason);
					                    
					// isRequestFlow was read once before the loop, so every role in the batch gets
					// the same treatment.
					if (isRequestFlow) {
						AuditUtils.updateRequestDetails(event);
					}
					
					auditManager.log(event);
				}
			} catch (final AuditEventCreateException e) {
				// A failure is logged and the loop moves on to the next id, so one role's failure
				// does not stop the audit of the rest.
				__.LOGGER.log(Level.SEVERE, "AuditEventCreateException in creating AuditEvent object", new Object[] {e.getMessage()});
			} catch (final NoSuchEntityException e) {
	                __.LOGGER.log(Level.SEVERE, "NoSuchEntityException in creating AuditEvent object", new Object[] {e.getMessage()});
			} catch (final AccessDeniedException e) {
                    __.LOGGER.log(Level.SEVERE, "AccessDeniedException in creating AuditEvent object", new Object[] {e.getMessage()});
			} catch (ValidationFailedException e) {
	                __.LOGGER.log(Level.SEVERE, "ValidationFailedException in creating AuditEvent object", new Object[] {e.getMessage()});
			} catch (EntitySearchException e) {
	                __.LOGGER.log(Level.SEVERE, "EntitySearchException in creating AuditEvent object", new Object[] {e.getMessage()});
			}
		}
	}

	/**
	 * Fills the two service fields that both audit methods share; this must happen before any
	 * audit call.
	 */
	public void initialize(HashMap<String, String> parameters) {
		auditManager = Platform.getService(AuditEventManager.class);
		entityManager = Platform.getService(EntityManager.class);
	}

	/**
	 * Filter the attributes to be audited.
	 */
	private void filterAttributes(String operation, final Map<String, Object> newStateMap, final Map<String, Object> oldStateMap) {
		
		// uniquemember is removed from both maps for every operation, so it never shows up in a
		// diff.
		newStateMap.remove("uniquemember");
		oldStateMap.remove("uniquemember");

		// CREATE drops the creator, the create and update bookkeeping and the membership rule, so
		// a new role's event lists only its other attributes.
		if ("CREATE".equals(operation)) {
			newStateMap.remove("ugp_createby");
			newStateMap.remove(RoleManagerConstants.RoleAttributeName.CREATE_DATE.getId());
			newStateMap.remove(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());
			newStateMap.remove(RoleManagerConstants.RoleAttributeName.UPDATE_DATE.getId());
			newStateMap.remove(RoleManagerConstants.RoleAttributeName.UPDATED_BY.getId());
        } else if ("MODIFY".equals(operation)){
            	  // a plain modify does not audit membership rules
			newStateMap.remove(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());
			// MODIFY_RULE takes neither branch, so the membership rule stays in both maps and
			// shows up in the diff that the rule-action mapping reads.
			oldStateMap.remove(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());
        }
	}
	
	/**
	 * Returns true as soon as any key is something other than update date or updated-by, and false
	 * for an empty map; for example, a map with update date and name gives true, while one with
	 * only updated-by gives false.
	 */
	private boolean isToAudit(Map<String, Object> replacedValues) {
		boolean toAudit = Boolean.FALSE;

		for (String key : replacedValues.keySet()) {
			if (!RoleManagerConstants.RoleAttributeName.UPDATE_DATE.getId().equals(key)
					&& !RoleManagerConstants.RoleAttributeName.UPDATED_BY.getId().equals(key)) {
				toAudit = Boolean.TRUE;
				break;
			}
		}

		return toAudit;
	}
}
