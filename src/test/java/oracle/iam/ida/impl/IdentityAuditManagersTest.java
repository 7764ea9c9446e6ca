/*
 * Exercises the identity audit managers through the platform's services. The nested Workflow class
 * is registered as the workflow service and records each completeTask and reassignTasks call in a
 * static list, which is cleared before each test. Each violation test creates a violation for the
 * user REMEDY, whom setUp creates once, and has the callback service assign its remediation task.
 * The test then closes, reassigns or checks access, and asserts on the recorded calls and the
 * violation's status. The last test validates the risk-acceptance limit in the settings and the
 * expiration date that a remediator may accept against it.
 */
package oracle.iam.ida.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.ida.api.IDAConfigurationManager;
import oracle.iam.ida.api.IDAWorkflowCallbackService;
import oracle.iam.ida.api.PolicyViolationCauseManager;
import oracle.iam.ida.api.PolicyViolationManager;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.exception.InvalidRiskAcceptedExpirationDateException;
import oracle.iam.ida.internal.api.PolicyViolationManagerInternal;
import oracle.iam.ida.plugin.IdentityAuditContextResolverImpl;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.Remediator;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.spi.IdentityAuditContextResolver;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.facade.Composite;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The identity audit managers as the platform serves them: a violation's remediation task as the
 * workflow reports it and as closing the violation ends it in the workflow, and the settings they
 * keep and apply to the risk a remediator accepts.
 */
public class IdentityAuditManagersTest {

    /** The workflow server: the tasks it is asked to complete or reassign. */
    public static class Workflow implements WorkflowService {
        /**
         * Static, because the platform builds its own instance from the class name; the tests can
         * only see the calls through this shared list.
         */
        static final List<String> completed = new ArrayList<String>();
        /**
         * Each completion is recorded as "taskId user outcome", for example "T1 REMEDY CLOSE".
         */
        public void completeTask(String taskId, String user, String outcome) { completed.add(taskId + " " + user + " " + outcome); }
        /**
         * The list's toString puts brackets around the ids, so one reassigned task is recorded as
         * "[T4] AUDITOR user".
         */
        public void reassignTasks(List<String> taskIds, String assignee, String assigneeType) { completed.add(taskIds + " " + assignee + " " + assigneeType); }
        public List<WorkflowDefinition> getAllWorkflowDefinitions() { return null; }
        public List<WorkflowDefinition> getAllDisabledWorkflows() { return null; }
        public List<WorkflowDefinition> getWorkflowDefinitions(String type, String pattern) { return null; }
        public WorkflowDefinition getWorkflowDefinition(String name) { return null; }
        public WorkflowDefinition getRegisteredWFDefinition(String name) { return null; }
        public String initiate(String compositeName, String payload) { return null; }
        public void withdraw(String requestId) { }
        public void close(String requestId) { }
        public void registerWorkFlowDefinition(WorkflowDefinition definition) { }
        public void registerWorkFlowDefinition(String name) { }
        public void registerWFDefinitionNoMapping(WorkflowDefinition definition) { }
        public boolean disableWorkflowDefinition(String name) { return false; }
        public void enableWorkFlowDefinition(String name) { }
        public List<Composite> getAllSOAComposites() { return null; }
        public List<Composite> getAllSOACompositesByType(String property, String value) { return null; }
        public List<Composite> getAllSOADefaultCompositesByType(String property, String value) { return null; }
        public boolean isApprovalTaskAssigned(String requestId, boolean onlyPendingTask) { return false; }
        public boolean isTaskAssignedToUser(int taskNumber, String userKey) { return false; }
    }

    private static String userKey;

    @BeforeClass
    public static void setUp() {
        // The entity manager implementation is registered only when no entity manager is
        // configured yet, so an existing configuration is kept.
        if (Platform.getServiceRegistry().getProperty(EntityManager.class.getName()) == null) {
            Platform.getServiceRegistry().setProperty(EntityManager.class.getName(),
                                                      "oracle.iam.platform.entitymgr.impl.EntityManagerImpl");
        }
        // Every later workflow call through the platform reaches the recording Workflow class.
        Platform.getServiceRegistry().setProperty(WorkflowService.class.getName(), Workflow.class.getName());
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "REMEDY");
        attrs.put("Last Name", "Remedy");
        attrs.put("Status", "Active");
        // REMEDY's key is kept for the violations' target user and for the authorization checks.
        userKey = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    @AfterClass
    public static void tearDown() {
        // Removing the registration keeps the recording workflow from serving test classes that
        // run later.
        Platform.getServiceRegistry().remove(WorkflowService.class.getName());
    }

    @Before
    public void clear() {
        // Without this, calls recorded by one test would fail the exact list comparisons in the
        // next one.
        Workflow.completed.clear();
    }

    /** A violation whose remediation task the workflow reports assigned to REMEDY. */
    private static String assignedViolation(String taskId) throws Exception {
        PolicyViolation violation = new PolicyViolation();
        violation.setName("toxic combination");
        violation.setPolicyId("1");
        violation.setTargetUserId(userKey);
        // Creates the violation through the internal manager; the returned entity id is the one
        // all later calls use.
        String id = Platform.getService(PolicyViolationManagerInternal.class).create(violation).getEntityId();
        // This callback binds the task id to the violation and assigns it to REMEDY as a User,
        // which moves the violation to ASSIGNED.
        Platform.getService(IDAWorkflowCallbackService.class).assignPolicyViolationCallback(id, taskId, "REMEDY", "User");
        return id;
    }

    private static PolicyViolation.Status status(String id) throws Exception {
        return Platform.getService(PolicyViolationManagerInternal.class).getDetails(id, null).getStatus();
    }

    @Test
    public void closingAnAssignedViolationCompletesItsTaskAsItsRemediator() throws Exception {
        String id = assignedViolation("T1");
        assertEquals(PolicyViolation.Status.ASSIGNED, status(id));
        // Closing a violation that is still assigned must complete its task in the workflow as
        // REMEDY, with the outcome CLOSE.
        Platform.getService(PolicyViolationManager.class).closePolicyViolation(id, "accepted");
        assertEquals(Arrays.asList("T1 REMEDY CLOSE"), Workflow.completed);
        assertEquals(PolicyViolation.Status.CLOSED, status(id));
    }

    @Test
    public void assigningAnAssignedViolationByIdReassignsItsTask() throws Exception {
        String id = assignedViolation("T4");
        // Reassigning by violation id must forward the violation's task id and the new assignee;
        // the type reaches the workflow in lower case.
        Platform.getService(PolicyViolationManager.class).assignPolicyViolations(Collections.singletonList(id), "AUDITOR",
            Remediator.RemediatorType.User);
        assertEquals(Arrays.asList("[T4] AUDITOR user"), Workflow.completed);
    }

    @Test
    public void authorizationFindsTheViolationAssignedToItsRemediatorOnly() throws Exception {
        String id = assignedViolation("T3");
        IdentityAuditContextResolver resolver = (IdentityAuditContextResolver) PluginFramework.getPluginRegistry()
            .getPluginInstance(IdentityAuditContextResolver.class.getName(), IdentityAuditContextResolverImpl.class.getName());
        // The resolver must find the violation for its assigned remediator's key; appending "0"
        // yields a different key, which must not match.
        assertTrue(resolver.isPolicyViolationAssignedToUser(userKey, id));
        assertFalse(resolver.isPolicyViolationAssignedToUser(userKey + "0", id));
    }

    @Test
    public void aTaskTheWorkflowCompletedIsNotCompletedAgainOnClose() throws Exception {
        String id = assignedViolation("T2");
        // The workflow reports the task completed, which moves the violation to
        // REMEDIATION_COMPLETED.
        Platform.getService(IDAWorkflowCallbackService.class).completePolicyViolationCallback(id, "T2");
        assertEquals(PolicyViolation.Status.REMEDIATION_COMPLETED, status(id));
        // Closing after that must not call completeTask again, which is why the recorded list
        // stays empty.
        Platform.getService(PolicyViolationManager.class).closePolicyViolation(id, "done");
        assertEquals(Collections.emptyList(), Workflow.completed);
        assertEquals(PolicyViolation.Status.CLOSED, status(id));
    }

    @Test
    public void settingsRefuseARiskAcceptanceLimitUnderADayAndBoundTheRiskAcceptedOnACause() throws Exception {
        IDAConfigurationManager configuration = Platform.getService(IDAConfigurationManager.class);
        // Saving the settings just loaded must succeed before the invalid limit is tried.
        configuration.saveIDAConfiguration(configuration.loadIDAConfiguration());
        IDAConfiguration settings = new IDAConfiguration();
        // A limit of 0 days is refused with an InvalidArgumentException whose message starts with
        // "IAM-8120001".
        settings.setRiskAcceptedExpirationLimitInDays(0);
        try {
            configuration.saveIDAConfiguration(settings);
            fail("limit of no day");
        } catch (InvalidArgumentException e) {
            assertTrue(e.getMessage().startsWith("IAM-8120001"));
        }
        settings.setRiskAcceptedExpirationLimitInDays(3);
        configuration.saveIDAConfiguration(settings);
        assertEquals(3, configuration.loadIDAConfiguration().getRiskAcceptedExpirationLimitInDays());
        PolicyViolationCauseManager causes = Platform.getService(PolicyViolationCauseManager.class);
        try {
            causes.submitRemediatorActions(Collections.singletonList("1"), PolicyViolationCause.Action.ACCEPT_RISK,
                "accepted", new Date(System.currentTimeMillis() + 10 * 86400000L));
            fail("risk accepted past the limit");
        } catch (InvalidRiskAcceptedExpirationDateException e) {
        }
        try {
            // Two days ahead is within the 3-day limit; the call still fails, because cause "1"
            // belongs to no violation.
            causes.submitRemediatorActions(Collections.singletonList("1"), PolicyViolationCause.Action.ACCEPT_RISK,
                "accepted", new Date(System.currentTimeMillis() + 2 * 86400000L));
            fail("cause of no violation");
        } catch (IDAEngineException e) {
            // the date within the limit passes; the cause of no violation does not
        }
    }
}
