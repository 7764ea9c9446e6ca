/*
 * Exercises the certification administration service from the platform, signed in as the internal
 * user. It covers a definition's dependencies on event listeners and on creation-task jobs,
 * storing and loading listeners and definitions with duplicate-name errors, paging and name-prefix
 * search, and a configuration round trip. Tests set the service's event listener manager on the
 * target implementation behind the platform proxy: one installs a stub, and the listener tests put
 * the platform's manager back first. All tests share one database and the single context signed in
 * for the class.
 */
package oracle.iam.certification.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.exception.AlreadyExistsException;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.impl.SchedulerFactory;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What depends on a certification definition: its event listeners and the jobs of the
 * certification creation task that create its certifications.
 */
public class CertificationAdministrationServiceImplTest {

    /** The platform started, the internal user, a system administrator, signed in. */
    @BeforeClass
    public static void boot() throws Exception {
        Launcher.boot();
        // The context left by this sign-in is popped once, by signOut after all tests.
        new OIMInternalClient().loginAsOIMInternal();
    }

    @AfterClass
    public static void signOut() {
        ContextManager.popContext();
    }

    /**
     * Schedules a Certification Creation Task job whose only parameter names the definition; the
     * job name is what the dependency lookup reports.
     */
    private static void addCreationJob(String name, String definition) throws Exception {
        JobParameter parameter = new JobParameter();
        parameter.setName("Certification Definition Name");
        parameter.setDataType("String");
        parameter.setValue(definition);
        HashMap<String, JobParameter> params = new HashMap<String, JobParameter>();
        params.put(parameter.getName(), parameter);
        // The job is built on the task definition looked up by name, then added directly to the
        // scheduler instance from SchedulerFactory.
        JobDetails job = new JobDetails(Platform.getService(SchedulerService.class).lookupScheduledTask("Certification Creation Task"), name, params);
        SchedulerFactory.getInstance().getScheduler().addJob(job);
    }

    @Test
    public void aDefinitionDependsOnItsListenersAndOnTheCreationJobsOfItsNameOnly() throws Exception {
        addCreationJob("Managers quarterly", "Managers");
        addCreationJob("Auditors yearly", "Auditors");
        CertificationAdministrationService service = Platform.getService(CertificationAdministrationService.class);
        // Replaces the listener manager on the implementation behind the service proxy, so the
        // stub stays in place for later tests until another test sets it again.
        Platform.getTargetImplementation(service, CertificationAdministrationServiceImpl.class).setEventListenerManager(
            (EventListenerManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EventListenerManager.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Whatever method is called, the stub answers by its first argument:
                        // Managers gets one listener name, and any other value gets an empty list.
                        return "Managers".equals(args[0]) ? Arrays.asList("New managers") : Collections.emptyList();
                    }
                }));

        // The result maps each dependency kind to the names found for it.
        Map<Integer, List<String>> managers = service.getCertificationDefinitionDependancies("Managers");
        assertEquals(Arrays.asList("New managers"), managers.get(CertificationConstants.CERTIFICATION_DEFINITION_DEPENDENCY_EVENT_LISTENER));
        // The Auditors job runs the same task but names another definition, so only Managers
        // quarterly is listed.
        assertEquals(Arrays.asList("Managers quarterly"), managers.get(CertificationConstants.CERTIFICATION_DEFINITION_DEPENDENCY_JOB));
        // Auditors has a job but no listener, giving one kind. Contractors has neither, and its
        // map is empty rather than holding empty lists.
        assertEquals(1, service.getCertificationDefinitionDependancies("Auditors").size());
        assertEquals(0, service.getCertificationDefinitionDependancies("Contractors").size());
    }

    @Test
    public void aListenerIsStoredOnceUnderItsNameAndNamesItsDefinition() throws Exception {
        CertificationAdministrationService service = Platform.getService(CertificationAdministrationService.class);
        // Puts the platform's own manager back in case the stub from the dependency test is still
        // set.
        Platform.getTargetImplementation(service, CertificationAdministrationServiceImpl.class).setEventListenerManager(
            Platform.getService(EventListenerManager.class));
        EventListener listener = new EventListener();
        listener.setListenerName("Joiners");
        listener.setStatus(EventListener.STATUS_DISABLED);
        listener.setDefinition("Engineers");
        service.createEventListener(listener);
        try {
            // Creating the same name a second time must throw with IAM-8040003.
            service.createEventListener(listener);
            fail("a second listener of the same name was stored");
        } catch (AlreadyExistsException e) {
            assertEquals("IAM-8040003", e.getErrorCode());
        }
        listener.setStatus(EventListener.STATUS_ENABLED);
        service.updateEventListener(listener);
        // The changed status is read back through loadEventListener by name.
        assertEquals(Integer.valueOf(EventListener.STATUS_ENABLED), service.loadEventListener("Joiners").getStatus());
        // The listener's definition field is what lists it among the dependencies of Engineers.
        assertEquals(Arrays.asList("Joiners"), service.getCertificationDefinitionDependancies("Engineers").get(
            CertificationConstants.CERTIFICATION_DEFINITION_DEPENDENCY_EVENT_LISTENER));
    }

    @Test
    public void listenersArePagedByTheOneBasedRowRangeInTheAskedNameOrder() throws Exception {
        CertificationAdministrationService service = Platform.getService(CertificationAdministrationService.class);
        Platform.getTargetImplementation(service, CertificationAdministrationServiceImpl.class).setEventListenerManager(
            Platform.getService(EventListenerManager.class));
        // Created out of order, so the sort decides the page rather than the insertion order.
        for (String name : Arrays.asList("Zz2", "Zz3", "Zz1")) {
            EventListener listener = new EventListener();
            listener.setListenerName(name);
            service.createEventListener(listener);
        }
        HashMap<String, Object> page = new HashMap<String, Object>();
        // SORTORDER and the one-based, inclusive STARTROW and ENDROW go in a plain map. The Zz
        // names sort after the other listener names, so descending they come first as Zz3, Zz2,
        // Zz1, and rows 2 to 3 give Zz2 and Zz1.
        page.put("SORTORDER", "DESCENDING");
        page.put("STARTROW", 2);
        page.put("ENDROW", 3);
        List<EventListener> listeners = service.findAllEventListeners(null, null, page);
        assertEquals("Zz2", listeners.get(0).getListenerName());
        assertEquals("Zz1", listeners.get(1).getListenerName());
        assertEquals(2, listeners.size());
        // a range that is not ordered leaves the first page
        page.put("STARTROW", 4);
        assertEquals("Zz3", service.findAllEventListeners(null, null, page).get(0).getListenerName());
    }

    @Test
    public void aDefinitionIsStoredOnceUnderItsNameAndLoadedWithItsId() throws Exception {
        CertificationAdministrationService service = Platform.getService(CertificationAdministrationService.class);
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName("Engineers");
        definition.setCertificationType(3);
        definition.setDescription("Access of the engineers");
        // The save returns the new id, which the load by name below must report.
        Long id = service.saveCertificationDefinition(definition);
        try {
            // Saving the same object again under its name must throw IAM-8010013 rather than
            // update it.
            service.saveCertificationDefinition(definition);
            fail("a second definition of the same name was stored");
        } catch (AlreadyExistsException e) {
            assertEquals("IAM-8010013", e.getErrorCode());
        }
        CertificationDefinition loaded = service.loadCertificationDefinition("Engineers");
        assertEquals(id, loaded.getId());
        assertEquals("Access of the engineers", loaded.getDescription());
        // A definition loads by its Long id as well as by its name.
        assertEquals("Engineers", service.loadCertificationDefinition(id).getCertificationName());
    }

    @Test
    public void definitionsAreFoundAndCountedByTheBeginningOfTheirName() throws Exception {
        CertificationAdministrationService service = Platform.getService(CertificationAdministrationService.class);
        for (String name : Arrays.asList("Vault roles", "Till accounts")) {
            CertificationDefinition definition = new CertificationDefinition();
            definition.setCertificationName(name);
            definition.setCertificationType(3);
            service.saveCertificationDefinition(definition);
        }
        // EQUAL with a trailing * matches by prefix, so Vault* finds Vault roles and not Till
        // accounts.
        SearchCriteria vault = new SearchCriteria("name", "Vault*", SearchCriteria.Operator.EQUAL);
        assertEquals("Vault roles", service.findCertificationDefinitions(vault, null, null).get(0).getCertificationName());
        // The count is a Long and takes the same criteria as the search.
        assertEquals(Long.valueOf(1), service.getCertificationDefinitionCount(vault));
    }

    @Test
    public void listenersAreFoundByTheBeginningOfTheirName() throws Exception {
        CertificationAdministrationService service = Platform.getService(CertificationAdministrationService.class);
        Platform.getTargetImplementation(service, CertificationAdministrationServiceImpl.class).setEventListenerManager(
            Platform.getService(EventListenerManager.class));
        for (String name : Arrays.asList("Movers", "Leavers")) {
            EventListener listener = new EventListener();
            listener.setListenerName(name);
            service.createEventListener(listener);
        }
        // The same prefix rule as for definitions: Mov* matches Movers alone among all listeners
        // stored so far.
        List<EventListener> found = service.findAllEventListeners(new SearchCriteria("name", "Mov*", SearchCriteria.Operator.EQUAL), null, null);
        assertEquals(1, found.size());
        assertEquals("Movers", found.get(0).getListenerName());
    }

    @Test
    public void theConfigurationIsKeptThroughTheCollaboratorsThePlatformHandsOn() throws Exception {
        CertificationAdministrationService service = Platform.getService(CertificationAdministrationService.class);
        // Loads, changes one field and saves the whole object back, so the other values keep what
        // was loaded.
        IDCConfiguration config = service.loadCertificationConfiguration();
        config.setHierarchyDepth(3);
        service.saveCertificationConfiguration(config);
        assertEquals(Integer.valueOf(3), service.loadCertificationConfiguration().getHierarchyDepth());
    }
}
