/*
 * Exercises the audit event services obtained from the platform after an internal login. The first
 * test logs a success and a failure for one Vessel entity, searches them back by entity type and
 * reads the failure's details. It then configures the Vessel Modify action to keep failures only
 * and checks that a logged Modify success adds no event. The second test puts a Berth Create
 * action into a group with auditing disabled, and checks that auditing stays off for that action
 * until the group's actions are removed.
 */
package oracle.iam.auditevent.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import oracle.iam.auditevent.api.AuditEventEntityTypeActionManager;
import oracle.iam.auditevent.api.AuditEventGroupManager;
import oracle.iam.auditevent.api.AuditEventManager;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.auditevent.vo.AuditEventEntityTypeAction;
import oracle.iam.auditevent.vo.AuditEventGroup;
import oracle.iam.auditevent.vo.AuditEventGroupEntityTypeAction;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.junit.Test;

/**
 * The audit events, as the platform serves them: what is logged is read back, and an entity type
 * action that keeps no successes drops them.
 */
public class AuditEventManagerImplTest {

    @Test
    public void loggedEventsAreSearchedAndReadBackAndAnActionWithoutSuccessesDropsThem() throws Exception {
        // Each test logs in as the internal client before any service is called.
        new OIMInternalClient().loginAsOIMInternal();
        AuditEventManager events = Platform.getService(AuditEventManager.class);
        HashMap<String, Object> added = new HashMap<String, Object>();
        added.put("Tonnage", "4200");
        // Both events use entity ID 71 and type Vessel, the type the search below filters on; the
        // success carries added attributes, the failure a reason.
        events.logSuccess("71", "Northern Star", "Vessel", "Create", added, null);
        events.logFailure("71", "Northern Star", "Vessel", "Delete", "still berthed");
        SearchCriteria vessels = new SearchCriteria("entityType", "Vessel", SearchCriteria.Operator.EQUAL);
        List<AuditEvent> found = events.search(vessels, null, null);
        assertEquals(2, found.size());
        // Takes the second search result, which the next assertion expects to be the Delete
        // failure with its reason.
        AuditEvent read = events.getDetails(found.get(1).getEntityId(), null);
        assertEquals("still berthed", read.getEventFailReason());
        // The event read back must also pass the integrity check for its entity ID.
        assertTrue(events.validateAuditEventIntegrity(read.getEntityId()));

        AuditEventEntityTypeAction action = new AuditEventEntityTypeAction();
        action.setAttribute("entityTypeName", "Vessel");
        action.setAttribute("entityTypeActionName", "Modify");
        action.setAttribute("auditDisabled", "false");
        action.setAttribute("auditSuccess", "false");
        // Auditing stays enabled for the action but keeps failures and not successes.
        action.setAttribute("auditFailures", "true");
        Platform.getService(AuditEventEntityTypeActionManager.class).create(action);
        AuditEvent modify = new AuditEvent();
        modify.setContainedEntityType("Vessel");
        modify.setEventAction("Modify");
        // "S" marks the event as a success, the case this action does not keep.
        modify.setEventStatus("S");
        assertFalse(Platform.getService(AuditEventGroupManager.class).isAuditEnabled(modify));
        events.logSuccess("71", "Northern Star", "Vessel", "Modify", added, null);
        // The count is still two, so the Modify success just logged was dropped.
        assertEquals(2, events.search(vessels, null, null).size());
    }

    @Test
    public void aGroupThatDisablesAuditingDropsTheEventsOfItsActionsUntilTheyAreRemoved() throws Exception {
        new OIMInternalClient().loginAsOIMInternal();
        AuditEventGroupManager groups = Platform.getService(AuditEventGroupManager.class);
        AuditEventGroup group = new AuditEventGroup();
        group.setAttribute("name", "Harbour fleet");
        group.setAttribute("auditDisabled", "true");
        // The group's ID is taken from the created entity and used for linking and searching
        // below.
        String groupId = groups.create(group).getEntityId();
        AuditEventEntityTypeAction action = new AuditEventEntityTypeAction();
        action.setAttribute("entityTypeName", "Berth");
        action.setAttribute("entityTypeActionName", "Create");
        String actionId = Platform.getService(AuditEventEntityTypeActionManager.class).create(action).getEntityId();
        // Links the action to the group with an empty attribute map.
        groups.addEntityTypeAction(groupId, actionId, new HashMap<String, Object>());
        List<AuditEventGroupEntityTypeAction> relations = groups.getAuditEventGroupEntityTypeActions(
            new SearchCriteria("groupId", groupId, SearchCriteria.Operator.EQUAL), null, null);
        assertEquals(1, relations.size());
        // The group must have exactly one relation, and it must point at the action just created.
        assertEquals(actionId, relations.get(0).getEntityTypeActionId());
        AuditEvent create = new AuditEvent();
        create.setContainedEntityType("Berth");
        create.setEventAction("Create");
        create.setEventStatus("S");
        // While the action belongs to the disabled group, a Berth Create success is not audited.
        assertFalse(groups.isAuditEnabled(create));
        groups.removeEntityTypeActionByGroup(groupId);
        // Once all of the group's actions are removed, the same event is auditable again.
        assertTrue(groups.isAuditEnabled(create));
    }
}
