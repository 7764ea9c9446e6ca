package oracle.iam.ida.scheduledtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.ida.api.ScanDefinitionManager;
import oracle.iam.ida.api.ScanRunManager;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.scheduler.api.SchedulerService;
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
        String id = Platform.getService(ScanDefinitionManager.class).create(definition).getEntityId();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Identity Audit Scan Definition Name", "nightly");
        params.put("Identity Audit Scan Creator", "AUDITOR");
        try {
            task("Identity Audit Scan Task").execute(params);
            fail("scan without policies");
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("IAM-8100054"));
        }
        List<ScanRun> runs = Platform.getService(ScanRunManager.class).search(
            new SearchCriteria(ScanRun.ATTRIBUTE.SCAN_DEFINITION_ID.getId(), id, SearchCriteria.Operator.EQUAL), null, null);
        assertEquals(1, runs.size());
        assertEquals(ScanRun.RUN_STATUS.COMPLETED_WITH_WARNINGS, runs.get(0).getRunStatus());
    }
}
