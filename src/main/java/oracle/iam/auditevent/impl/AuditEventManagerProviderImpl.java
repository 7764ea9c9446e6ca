/*
 * Turns admin role and admin role membership changes into audit events and stores each batch with
 * one createBulkAuditEvents call on the AuditEventManager service. Each public method first drops
 * actions not in its static set of supported actions. It then builds events whose actor is the
 * current user and whose date is one timestamp shared by the batch. ADD, REMOVE, CREATE and DELETE
 * produce one event per list element, while UPDATE and MODIFY read the old state at index 0 and
 * the new state at index 1 and produce one event holding both. Any failure, including the bulk
 * call's, is rethrown as SuperRuntimeException.
 */
package oracle.iam.auditevent.impl;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.vo.AuditConstants;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.spi.AuditEventManagerProvider;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.SuperRuntimeException;

public class AuditEventManagerProviderImpl implements Serializable, AuditEventManagerProvider {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The contained type set on every event built here; USER_ENTITY_TYPE is the target type for
	 * membership events.
	 */
	private static final String ADMINROLE_ENTITY_TYPE = "AdminRole";
	private static final String USER_ENTITY_TYPE = "User";

	//* ADMINROLEMEMBERSHIP ENTITY TYPE ATTRIBUTE NAMES *//
	private static final String ADMINROLE_MEMBERSHIP_ATTRNAME_HIERARCHICALSCOPE = "hierarchicalScope";
	private static final String ADMINROLE_MEMBERSHIP_ATTRNAME_SCOPEID = "scopeId";
	//* ADMINROlE ENTITY TYPE ATTRIBUTE NAMES*//
	private static final String ADMINROLE_ATTRNAME_SCOPED = "scoped";
	private static final String ADMINROLE_ATTRNAME_CUSTOM = "custom";
	private static final String ADMINROLE_ATTRNAME_ROLENAME = "roleName";
	private static final String ADMINROLE_ATTRNAME_ROLEDESCRIPTION = "roleDescription";

	/**
	 * Actions each method accepts, filled once in the static block. The gate uses contains, which
	 * is case-sensitive, so an action must match the constant text exactly even though the
	 * branches below compare without regard to case.
	 */
	private static Set<String> adminRoleMembershipOperationsSupported = new HashSet<>();
	private static Set<String> adminRoleOperationsSupported;
	static {
		adminRoleMembershipOperationsSupported.add(AuditConstants.AuditEventActions.ADD.toString());
		adminRoleMembershipOperationsSupported.add(AuditConstants.AuditEventActions.UPDATE.toString());
		adminRoleMembershipOperationsSupported.add(AuditConstants.AuditEventActions.REMOVE.toString());
		
		adminRoleOperationsSupported = new HashSet<>();
		adminRoleOperationsSupported.add(AuditConstants.AuditEventActions.CREATE.toString());
		adminRoleOperationsSupported.add(AuditConstants.AuditEventActions.MODIFY.toString());
		adminRoleOperationsSupported.add(AuditConstants.AuditEventActions.DELETE.toString());
	}

	@Override
	public void logAdminRoleMembershipAuditEvents(List<? extends AdminRoleMembership> adminRoleMembershipList, 
			String action) {

		// An unsupported action returns without building or storing anything and without error.
		if(! adminRoleMembershipOperationsSupported.contains(action)){
			return;
		}

		try {
			AuditEventManager auditEventMgr = Platform.getService(AuditEventManager.class);
			List<AuditEvent> auditEvents = new ArrayList<AuditEvent>();
			// Taken once before the loops, so every event in this batch carries the same date.
			Timestamp eventDate = new Timestamp(System.currentTimeMillis());
			if(AuditConstants.AuditEventActions.ADD.toString().equalsIgnoreCase(action)) {
				for(AdminRoleMembership adminRoleMembership : adminRoleMembershipList) {
					AuditEvent auditEvent = new AuditEvent();
					auditEvent.setEventActorName(ContextManager.getOIMUser());				
					auditEvent.setContainedEntityType(ADMINROLE_ENTITY_TYPE);
					auditEvent.setContainedEntityId(String.valueOf(adminRoleMembership.getAdminRoleId()));
		            // The membership's admin role must be set, because its display name names the
		            // contained entity.
		            auditEvent.setContainedEntityName(adminRoleMembership.getAdminRole().getRoleDisplayName());
					auditEvent.setEventDate(eventDate);
					auditEvent.setEventAction(action);
					auditEvent.setToEntityId(adminRoleMembership.getUserId());
					auditEvent.setToEntityType(USER_ENTITY_TYPE);
					// For ADD, the membership's scope flag and scope id go into the added values
					// as strings; REMOVE puts the same two keys into the removed values.
					Map<String, Object> valuesAdded = new HashMap<>();
					valuesAdded.put(ADMINROLE_MEMBERSHIP_ATTRNAME_HIERARCHICALSCOPE, String.valueOf(adminRoleMembership.isHierarchicalScope()));
					valuesAdded.put(ADMINROLE_MEMBERSHIP_ATTRNAME_SCOPEID, String.valueOf(adminRoleMembership.getScopeId()));
					auditEvent.setEventValuesAdded(valuesAdded);
					
					auditEvents.add(auditEvent);
				}				
			} else if(AuditConstants.AuditEventActions.REMOVE.toString().equalsIgnoreCase(action)) {
				for(AdminRoleMembership adminRoleMembership : adminRoleMembershipList) {
					AuditEvent auditEvent = new AuditEvent();
					auditEvent.setEventAction(action);
					auditEvent.setToEntityId(adminRoleMembership.getUserId());
					auditEvent.setToEntityType(USER_ENTITY_TYPE);
					auditEvent.setEventActorName(ContextManager.getOIMUser());
					auditEvent.setContainedEntityType(ADMINROLE_ENTITY_TYPE);
					auditEvent.setContainedEntityId(String.valueOf(adminRoleMembership.getAdminRoleId()));
		            auditEvent.setContainedEntityName(adminRoleMembership.getAdminRole().getRoleDisplayName());
					auditEvent.setEventDate(eventDate);
					Map<String, Object> valuesRemoved = new HashMap<>();
					valuesRemoved.put(ADMINROLE_MEMBERSHIP_ATTRNAME_HIERARCHICALSCOPE, String.valueOf(adminRoleMembership.isHierarchicalScope()));
					valuesRemoved.put(ADMINROLE_MEMBERSHIP_ATTRNAME_SCOPEID, String.valueOf(adminRoleMembership.getScopeId()));
					auditEvent.setEventValuesRemoved(valuesRemoved);
					
					auditEvents.add(auditEvent);
				}				
			} else if(AuditConstants.AuditEventActions.UPDATE.toString().equalsIgnoreCase(action)){
				AuditEvent auditEvent = new AuditEvent();
				auditEvent.setEventAction(action);
				auditEvent.setEventActorName(ContextManager.getOIMUser());
				auditEvent.setEventDate(eventDate);
				// UPDATE expects the old membership at index 0 and the new one at index 1.
				// Elements past index 1 are ignored, and a shorter list fails with an exception
				// that is rethrown as SuperRuntimeException. Role, user and display name come from
				// the old state only.
				AdminRoleMembership oldState = adminRoleMembershipList.get(0);
				AdminRoleMembership newState = adminRoleMembershipList.get(1);
				
				Map<String, Object> oldStateMap = new HashMap<>();
				Map<String, Object> newStateMap = new HashMap<>();
				auditEvent.setContainedEntityType(ADMINROLE_ENTITY_TYPE);
				auditEvent.setContainedEntityId(String.valueOf(oldState.getAdminRoleId()));
	            auditEvent.setContainedEntityName(oldState.getAdminRole().getRoleDisplayName()); 
				auditEvent.setToEntityId(oldState.getUserId());
				auditEvent.setToEntityType(USER_ENTITY_TYPE);
				oldStateMap.put(ADMINROLE_MEMBERSHIP_ATTRNAME_HIERARCHICALSCOPE, String.valueOf(oldState.isHierarchicalScope()));
				oldStateMap.put(ADMINROLE_MEMBERSHIP_ATTRNAME_SCOPEID, String.valueOf(oldState.getScopeId()));
				// Old scope settings become removed values and new ones become added values, so
				// one event shows before and after. Example: a scope id changed from 5 to 7 gives
				// removed scopeId "5" and added scopeId "7", each alongside its hierarchicalScope
				// text.
				auditEvent.setEventValuesRemoved(oldStateMap);
				newStateMap.put(ADMINROLE_MEMBERSHIP_ATTRNAME_HIERARCHICALSCOPE, String.valueOf(newState.isHierarchicalScope()));
				newStateMap.put(ADMINROLE_MEMBERSHIP_ATTRNAME_SCOPEID, String.valueOf(newState.getScopeId()));
				auditEvent.setEventValuesAdded(newStateMap);
				
				auditEvents.add(auditEvent);
			}

			// An empty input list leaves no events, so the bulk call is skipped and
			// createBulkAuditEvents never reads the first element of an empty list.
			if(auditEvents.size() > 0) {
				// Events go to createBulkAuditEvents rather than log, so only the fields set above
				// are filled before that call. All events in one batch share action and contained
				// type, which matches the bulk path's reliance on the first event.
				auditEventMgr.createBulkAuditEvents(auditEvents);
			}
		} catch (Exception e) {
			throw new SuperRuntimeException(e);
		}
	}


	@Override
	public void logAdminRoleAuditEvents(List<AdminRole> adminRoleList, String action) {

		if(! adminRoleOperationsSupported.contains(action)){
			return;
		}
		

		try {
			AuditEventManager auditEventMgr = Platform.getService(AuditEventManager.class);
			List<AuditEvent> auditEvents = new ArrayList<AuditEvent>();
			Timestamp eventDate = new Timestamp(System.currentTimeMillis());		
			if(AuditConstants.AuditEventActions.CREATE.toString().equalsIgnoreCase(action)) {
				for(AdminRole adminRole : adminRoleList) {
					AuditEvent auditEvent = new AuditEvent();
					auditEvent.setEventAction(action);
					auditEvent.setEventActorName(ContextManager.getOIMUser());
					auditEvent.setEventDate(eventDate);
					auditEvent.setContainedEntityType(ADMINROLE_ENTITY_TYPE);
					auditEvent.setContainedEntityId(String.valueOf(adminRole.getRoleId()));
					auditEvent.setContainedEntityName(adminRole.getRoleDisplayName());
					Map<String, Object> valuesAdded = new HashMap<>();
					valuesAdded.put(ADMINROLE_ATTRNAME_SCOPED, String.valueOf(adminRole.isScoped()));
					valuesAdded.put(ADMINROLE_ATTRNAME_CUSTOM, String.valueOf(adminRole.isCustom()));
					valuesAdded.put(ADMINROLE_ATTRNAME_ROLENAME, adminRole.getRoleName());
					// The description key is added only when the role has a description, so a role
					// without one has no such key in its values.
					String description = adminRole.getRoleDescription();
					if(description != null) {
						valuesAdded.put(ADMINROLE_ATTRNAME_ROLEDESCRIPTION, description);
					}
					auditEvent.setEventValuesAdded(valuesAdded);
					auditEvents.add(auditEvent);
				}
				
			} else if(AuditConstants.AuditEventActions.MODIFY.toString().equalsIgnoreCase(action)) {
				AuditEvent auditEvent = new AuditEvent();
				// MODIFY uses the same old-at-0, new-at-1 layout as membership UPDATE. The event's
				// id and display name come from the old state, so a renamed role is logged under
				// its previous display name.
				AdminRole oldState = adminRoleList.get(0);
				AdminRole newState = adminRoleList.get(1);
				Map<String, Object> oldStateMap = new HashMap<>();
				Map<String, Object> newStateMap = new HashMap<>();
				
				// Old attributes become removed values and new ones become added values, with the
				// same keys as CREATE and DELETE.
				oldStateMap.put(ADMINROLE_ATTRNAME_SCOPED, String.valueOf(oldState.isScoped()));
				oldStateMap.put(ADMINROLE_ATTRNAME_CUSTOM, String.valueOf(oldState.isCustom()));
				oldStateMap.put(ADMINROLE_ATTRNAME_ROLENAME, oldState.getRoleName());
				String description = oldState.getRoleDescription();
				if(description != null) {
					oldStateMap.put(ADMINROLE_ATTRNAME_ROLEDESCRIPTION, description);
				}
				auditEvent.setEventValuesRemoved(oldStateMap);
				
				newStateMap.put(ADMINROLE_ATTRNAME_SCOPED, String.valueOf(newState.isScoped()));
				newStateMap.put(ADMINROLE_ATTRNAME_CUSTOM, String.valueOf(newState.isCustom()));
				newStateMap.put(ADMINROLE_ATTRNAME_ROLENAME, newState.getRoleName());
				description = newState.getRoleDescription();
				if(description != null) {
					newStateMap.put(ADMINROLE_ATTRNAME_ROLEDESCRIPTION, description);
				}
				auditEvent.setEventValuesAdded(newStateMap);
				
				auditEvent.setEventAction(action);
				auditEvent.setEventActorName(ContextManager.getOIMUser());
				auditEvent.setEventDate(eventDate);			
				auditEvent.setContainedEntityType(ADMINROLE_ENTITY_TYPE);
				auditEvent.setContainedEntityId(String.valueOf(oldState.getRoleId()));
				auditEvent.setContainedEntityName(oldState.getRoleDisplayName());
				auditEvents.add(auditEvent);			
			} else if(AuditConstants.AuditEventActions.DELETE.toString().equalsIgnoreCase(action)) {
				// DELETE builds the same events as CREATE but records the role's attributes as
				// removed values.
				for(AdminRole adminRole : adminRoleList) {
					AuditEvent auditEvent = new AuditEvent();
					auditEvent.setEventAction(action);
					auditEvent.setEventActorName(ContextManager.getOIMUser());
					auditEvent.setEventDate(eventDate);
					auditEvent.setContainedEntityType(ADMINROLE_ENTITY_TYPE);
					auditEvent.setContainedEntityId(String.valueOf(adminRole.getRoleId()));
					auditEvent.setContainedEntityName(adminRole.getRoleDisplayName());
					Map<String, Object> valuesRemoved = new HashMap<>();
					valuesRemoved.put(ADMINROLE_ATTRNAME_SCOPED, String.valueOf(adminRole.isScoped()));
					valuesRemoved.put(ADMINROLE_ATTRNAME_CUSTOM, String.valueOf(adminRole.isCustom()));
					valuesRemoved.put(ADMINROLE_ATTRNAME_ROLENAME, adminRole.getRoleName());
					String description = adminRole.getRoleDescription();
					if(description != null) {
						valuesRemoved.put(ADMINROLE_ATTRNAME_ROLEDESCRIPTION, description);
					}
					auditEvent.setEventValuesRemoved(valuesRemoved);	
					auditEvents.add(auditEvent);
				}
			}

			if(auditEvents.size() > 0) {
				auditEventMgr.createBulkAuditEvents(auditEvents);
			}
		} catch (Exception e) {
			throw new SuperRuntimeException(e);
		}	
	}

}
