/*
 * Tests that the event trigger job deletes the queued events of listeners it will not act on, and
 * reports each case in the exception it ends with. One test works on stored data: a disabled
 * listener with two events, run with no parameters. The other puts proxies in place of the
 * listener and OBR managers on the service implementation taken from Platform, so listeners come
 * from a map, every rule set reports two events, and deletions are recorded. Both tests set
 * managers on that same shared object, and the first installs the real ones again, so it does not
 * depend on proxies the second may have left.
 */
package oracle.iam.certification.scheduledtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.iam.certification.dao.EventTriggerDataDao;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.internal.impl.CertificationAdministrationServiceInternalImpl;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.manager.OBRManager;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.platform.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event trigger job: which listeners' pending events it drops without creating a
 * certification, and which it leaves for a later run.
 */
public class CertificationEventTriggerTaskTest {

    /**
     * Builds an unsaved listener whose definition is derived from its name; a null maxEvents
     * leaves the maximum unset.
     */
    private static EventListener listener(String name, int status, Integer maxEvents) {
        EventListener listener = new EventListener();
        listener.setListenerName(name);
        listener.setStatus(status);
        listener.setMaxEvents(maxEvents);
        listener.setDefinition(name + " review");
        return listener;
    }

    /**
     * Runs once before any test.
     */
    @BeforeClass
    public static void createCatalog() throws Exception {
        // the certifiable application instances are read from the catalog before the events
        Connection con = Platform.getNonXADataSource().getConnection();
        // IF NOT EXISTS lets this run against a database that already has the table.
        con.createStatement().execute("CREATE TABLE IF NOT EXISTS CATALOG (CATALOG_ID NUMBER, ENTITY_TYPE VARCHAR(32), "
                + "ENTITY_KEY VARCHAR(32), ENTITY_NAME VARCHAR(64), ENTITY_DISPLAY_NAME VARCHAR(64), ENTITY_DESCRIPTION VARCHAR(64), "
                + "CATEGORY VARCHAR(32), AUDIT_OBJECTIVE VARCHAR(64), USER_DEFINED_TAGS VARCHAR(64), CERTIFIER_USER VARCHAR(32), "
                + "IS_REQUESTABLE VARCHAR(1), IS_DELETED VARCHAR(1), CERTIFIABLE VARCHAR(1), ITEM_RISK NUMBER, "
                + "RISK_UPDATE_DATE TIMESTAMP, CATALOG_UPDATE TIMESTAMP)");
        con.close();
    }

    @Test
    public void theStoredEventsOfAStoredDisabledListenerAreReportedAndRemoved() throws Exception {
        // getTargetImplementation reaches the implementation behind the service so its manager
        // setters can be called.
        CertificationAdministrationServiceInternalImpl service = Platform.getTargetImplementation(
            Platform.getService(CertificationAdministrationServiceInternal.class), CertificationAdministrationServiceInternalImpl.class);
        // Real managers are set again here, replacing any proxies the other test may have left on
        // this shared object.
        service.setEventListenerManager(Platform.getService(EventListenerManager.class));
        service.setObrManager(Platform.getService(OBRManager.class));
        // The listener is disabled and has no maximum, so only its status can cause its events to
        // be dropped.
        Platform.getService(EventListenerManager.class).insertEventListener(listener("Sleepers", EventListener.STATUS_DISABLED, null));
        List<EventTriggerData> events = new ArrayList<EventTriggerData>();
        // Two events, for users 1 and 2, both under rule set "Sleepers", which matches the
        // listener's name.
        for (long user = 1; user <= 2; user++) {
            EventTriggerData event = new EventTriggerData();
            event.setObjectId(user);
            event.setObjectType("User");
            event.setRuleSetName("Sleepers");
            events.add(event);
        }
        Platform.getService(EventTriggerDataDao.class).insertTriggerData(events);
        try {
            // With an empty parameter map the job still reaches the events of "Sleepers", as the
            // count check below shows.
            new CertificationEventTriggerTask().execute(new HashMap<String, Object>());
            fail("the dropped events were not reported");
        } catch (Exception e) {
            // IAM-8040005 is the code the other test's comment ties to a disabled listener.
            assertTrue(e.getMessage(), e.getMessage().contains("IAM-8040005"));
        }
        // Zero shows the events were deleted even though the job ended with an exception.
        assertEquals(Integer.valueOf(0), service.getTriggerDataCountByRuleSetName("Sleepers"));
    }

    @Test
    public void eventsOfADisabledListenerOrPastTheMaximumAreDroppedAndFilteredOnesKept() throws Exception {
        // Keyed by exact listener name; the proxy below answers every EventListenerManager call
        // with the listener named by its first argument, or null.
        final HashMap<String, EventListener> listeners = new HashMap<String, EventListener>();
        // Enabled with a maximum of 1, while each rule set reports 2 events, so Movers is over its
        // maximum.
        listeners.put("Movers", listener("Movers", EventListener.STATUS_ENABLED, 1));
        listeners.put("Leavers", listener("Leavers", EventListener.STATUS_DISABLED, null));
        // Enabled without a maximum, and left out of the name list below, so its events must be
        // kept.
        listeners.put("Joiners", listener("Joiners", EventListener.STATUS_ENABLED, null));
        // Collects the rule set names passed to deleteTriggerDataByRuleSetName.
        final List<String> deleted = new ArrayList<String>();
        CertificationAdministrationServiceInternalImpl service = Platform.getTargetImplementation(
            Platform.getService(CertificationAdministrationServiceInternal.class), CertificationAdministrationServiceInternalImpl.class);
        service.setEventListenerManager((EventListenerManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { EventListenerManager.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return listeners.get(args[0]);
                }
            }));
        service.setObrManager((OBRManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { OBRManager.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("getRuleSetNamesFromTriggerData")) {
                        return new ArrayList<String>(Arrays.asList("Movers", "Leavers", "Joiners"));
                    }
                    if (method.getName().equals("getTriggerDataCountByRuleSetName")) {
                        // Two events for every rule set: over the limit of 1 for Movers, and no
                        // limit applies to Joiners.
                        return 2;
                    }
                    if (method.getName().equals("deleteTriggerDataByRuleSetName")) {
                        deleted.add((String) args[0]);
                    }
                    // Every other call, the delete included, gets an empty list.
                    return new ArrayList<Object>();
                }
            }));
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The names differ in case from the stored ones ("movers" against "Movers"), so Movers and
        // Leavers are reached only through a case-insensitive match; Joiners is not named at all.
        params.put("Event Listener Name List (comma separated)", "movers,LEAVERS");
        try {
            new CertificationEventTriggerTask().execute(params);
            fail("the dropped events were not reported");
        } catch (Exception e) {
            // disabled listener, and more events than the listener takes
            assertTrue(e.getMessage(), e.getMessage().contains("IAM-8040005") && e.getMessage().contains("IAM-8040006"));
        }
        // Sorted so the check does not depend on the order in which the job deletes.
        Collections.sort(deleted);
        // Exactly Leavers (disabled) and Movers (over its maximum) are deleted; Joiners is absent.
        assertEquals(Arrays.asList("Leavers", "Movers"), deleted);
    }
}
