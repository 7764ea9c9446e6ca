package oracle.iam.catalog.scheduledTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.TaskSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The catalog synchronization job, created from its task definition as the scheduler creates it.
 */
public class CatalogSynchronizationTest {

    /** The platform's start: it loads the task definitions. */
    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    @Test
    public void aRunWithoutModeFails() throws Exception {
        String className = Platform.getService(SchedulerService.class).lookupScheduledTask("Catalog Synchronization").getClassName();
        try {
            ((TaskSupport) Class.forName(className).newInstance()).execute(new HashMap<String, Object>());
            fail("ran without a mode");
        } catch (Exception e) {
            assertEquals("Mode cannot be passed as null", e.getMessage());
        }
    }
}
