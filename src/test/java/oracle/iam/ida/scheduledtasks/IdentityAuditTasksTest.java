/*
 * Runs the identity audit scheduled tasks the way the scheduler would. It looks up each task
 * definition by name and instantiates its class. Booting the platform once loads those
 * definitions. The tests cover a scan of a definition with no policies, a scan whose policy's rule
 * matches one user, cleanup of an old detective run, and a detective scan started through the
 * manager that runs a scheduler job named after it.
 */
package oracle.iam.ida.scheduledtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.ida.api.PolicyViolationManager;
import oracle.iam.ida.api.ScanDefinitionManager;
import oracle.iam.ida.api.ScanRunManager;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.internal.impl.ScanRunConstants;
import oracle.iam.ida.vo.PolicySelectionCriteria;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.api.PolicyManager;
import oracle.iam.policyengine.api.PolicyTypeManager;
import oracle.iam.policyengine.api.RuleManager;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.impl.SchedulerFactory;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.TaskSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The identity audit tasks, created from their task definitions as the scheduler creates them.
 */
public class IdentityAuditTasksTest {

    /** The platform's start: it loads the task definitions. */
    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    /**
     * Finds the scheduled task definition by name and creates its class reflectively through the
     * no-argument constructor, as the scheduler does.
     */
    private static TaskSupport task(String name) throws Exception {
        String className = Platform.getService(SchedulerService.class).lookupScheduledTask(name).getClassName();
        return (TaskSupport) Class.forName(className).newInstance();
    }

    @Test
    public void scanOfADefinitionThatSelectsNoPolicyEndsWithWarnings() throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "AUDITOR");
        attrs.put("Last Name", "Auditor");
        attrs.put("Status", "Active");
        Platform.getService(EntityManager.class).createEntity("User", attrs);
        ScanDefinition definition = new ScanDefinition();
        definition.setName("nightly");
        // The definition has no policy selection criteria, which is the case the scan must reject.
        String id = Platform.getService(ScanDefinitionManager.class).create(definition).getEntityId();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Identity Audit Scan Definition Name", "nightly");
        params.put("Identity Audit Scan Creator", "AUDITOR");
        try {
            // The task throws an exception whose message starts with "IAM-8100054", yet it still
            // leaves a run record behind.
            task("Identity Audit Scan Task").execute(params);
            fail("scan without policies");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("IAM-8100054"));
        }
        // Exactly one run must exist for this definition, and its status is
        // COMPLETED_WITH_WARNINGS, not a failure.
        List<ScanRun> runs = Platform.getService(ScanRunManager.class).search(
            new SearchCriteria(ScanRun.ATTRIBUTE.SCAN_DEFINITION_ID.getId(), id, SearchCriteria.Operator.EQUAL), null, null);
        assertEquals(1, runs.size());
        assertEquals(ScanRun.RUN_STATUS.COMPLETED_WITH_WARNINGS, runs.get(0).getRunStatus());
    }

    @Test
    public void scanOfAPolicyOfTheShippedTypeCompletesWithAViolationForTheUserItsRuleHoldsFor() throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "CRANE.OPERATOR");
        attrs.put("Last Name", "Operator");
        attrs.put("Status", "Active");
        String userId = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        // The policy and the rule both use the id of the shipped "Identity Audit" policy type.
        String typeId = Platform.getService(PolicyTypeManager.class).search(
            new SearchCriteria("name", "Identity Audit", SearchCriteria.Operator.EQUAL), null, null).get(0).getEntityId();
        Policy policy = new Policy();
        policy.setName("no crane operators");
        policy.setTypeId(typeId);
        policy.setStatus("Enabled");
        policy.setAttribute("remediatorType", "Manager");
        String policyId = Platform.getService(PolicyManager.class).create(policy).getEntityId();
        Rule rule = new Rule();
        rule.setAttribute("name", "crane operator");
        rule.setTypeId(typeId);
        rule.setStatus("enabled");
        // The rule holds only for the user whose login is CRANE.OPERATOR, so a violation is
        // expected for exactly that user.
        rule.setCondition(new Condition("user.User Login", "CRANE.OPERATOR", SearchCriteria.Operator.EQUAL));
        String ruleId = Platform.getService(RuleManager.class).create(rule).getEntityId();
        // Assigns the rule to the policy with 1L as the third argument; the definition below
        // selects the policy by id.
        Platform.getService(PolicyManager.class).assignRuleToPolicy(policyId, ruleId, 1L);
        ScanDefinition definition = new ScanDefinition();
        definition.setName("cranes");
        PolicySelectionCriteria policies = new PolicySelectionCriteria();
        policies.setPolicyIds(Collections.singleton(policyId));
        definition.setPolicySelectionCriteria(policies);
        String id = Platform.getService(ScanDefinitionManager.class).create(definition).getEntityId();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Identity Audit Scan Definition Name", "cranes");
        params.put("Identity Audit Scan Creator", "CRANE.OPERATOR");
        task("Identity Audit Scan Task").execute(params);
        ScanRun run = Platform.getService(ScanRunManager.class).search(
            new SearchCriteria(ScanRun.ATTRIBUTE.SCAN_DEFINITION_ID.getId(), id, SearchCriteria.Operator.EQUAL), null, null).get(0);
        // A scan of an enabled policy must finish COMPLETED and record one violation, targeting
        // the user created above.
        assertEquals(ScanRun.RUN_STATUS.COMPLETED, run.getRunStatus());
        List<PolicyViolation> violations = Platform.getService(PolicyViolationManager.class).search(
            new SearchCriteria("policyId", policyId, SearchCriteria.Operator.EQUAL), null, null);
        assertEquals(1, violations.size());
        assertEquals(userId, violations.get(0).getTargetUserId());
    }

    @Test
    public void scanCleanupUnlinksTheUsersAndPoliciesOfADetectiveRunPastItsRetention() throws Exception {
        ScanRun run = new ScanRun();
        run.setName("old");
        run.setScanType(ScanRunConstants.ScanRunType.DETECTIVE.toString());
        // An end time at epoch 0 puts the run past any retention, so the cleanup task must treat
        // it as expired.
        run.setEndTime(new Date(0));
        String id = EntityTypeManagerHelper.createEntity(run).getEntityId();
        ScanRunManagerInternal runs = Platform.getService(ScanRunManagerInternal.class);
        runs.associateUsersWithScanRun(id, Arrays.asList("7700001", "7700002"));
        runs.associatePoliciesWithScanRun(id, Collections.singleton("7700003"));
        // The associations must exist before cleanup, so that their emptiness afterwards is caused
        // by the cleanup task.
        assertEquals(Arrays.asList("7700001", "7700002"), runs.getUserIdsByScanRun(id, null, null));
        assertEquals(Collections.singleton("7700003"), runs.getPoliciesByScanRun(id));
        // The cleanup task runs with no parameters and must remove both the user and policy
        // associations of the expired detective run.
        task("Identity Audit Scan Cleanup Task").execute(new HashMap<String, Object>());
        assertEquals(Collections.emptyList(), runs.getUserIdsByScanRun(id, null, null));
        assertEquals(Collections.emptySet(), runs.getPoliciesByScanRun(id));
    }

    @Test
    public void aDetectiveScanOfADefinitionWithAJobOfTheNameRunsThatJob() throws Exception {
        ScanDefinition definition = new ScanDefinition();
        definition.setName("monthly");
        Platform.getService(ScanDefinitionManager.class).create(definition);
        JobParameter name = new JobParameter();
        name.setName("Identity Audit Scan Definition Name");
        name.setValue("monthly");
        HashMap<String, JobParameter> params = new HashMap<String, JobParameter>();
        params.put(name.getName(), name);
        // The job name "MonthlyScan" is the name createDetectiveScan is given below, and its one
        // parameter names the definition "monthly".
        JobDetails job = new JobDetails(
            Platform.getService(SchedulerService.class).lookupScheduledTask("Identity Audit Scan Task"), "MonthlyScan", params);
        SchedulerFactory.getInstance().getScheduler().addJob(job);
        try {
            // asked by an auditor signed in, who then signs out: the thread runs as no one after
            Map<String, Object> auditor = new HashMap<String, Object>();
            auditor.put("User Login", "SCAN.AUDITOR");
            auditor.put("Last Name", "Auditor");
            Platform.getService(EntityManager.class).createEntity("User", auditor);
            // The context is cleared and then pushed fresh, so the auditor's sign-in is the only
            // user on the stack.
            ContextManager.clearContext();
            ContextManager.pushContext();
            ContextManager.setOIMUser("SCAN.AUDITOR");
            try {
                assertTrue(Platform.getService(ScanRunManager.class).createDetectiveScan("monthly", "MonthlyScan", null));
            } finally {
                // Popping the pushed context must leave the thread anonymous, which the next
                // assertion checks.
                ContextManager.popContext();
            }
            assertEquals(ContextManager.ANONYMOUSUSER, ContextManager.getOIMUser());
            // the job runs on a scheduler thread; its one-off trigger is dropped when the run ends, and a delete meanwhile fails
            for (int i = 0; i < 1000 && SchedulerFactory.getInstance().getScheduler().getTriggersOfJob("MonthlyScan").length > 0; i++) {
                Thread.sleep(10);
            }
        } finally {
            // Deleting the job in finally removes it from the scheduler whether the polling ended
            // early or timed out.
            SchedulerFactory.getInstance().getScheduler().deleteJob(job);
        }
    }
}
