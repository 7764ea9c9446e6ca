/*
 * Runs the scheduled task registered as "Application Template Generation" the way the scheduler
 * would: it loads the class named in the task definition and calls execute with a parameter map.
 * One test expects the task to refuse a list of names when bulk generation is on. The other adds a
 * disconnected application instance, runs the task for it, and reads the application of the same
 * name back. Each test boots the platform first; the second also installs a test authorization
 * service and a user context, and puts both back in its finally block.
 */
package oracle.iam.application.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.exception.InvalidInputParameterException;
import oracle.iam.application.vo.Application;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.TaskSupport;

import org.junit.Test;

/**
 * The template generation, created from its task definition as the scheduler creates it.
 */
public class TemplateGenerationTaskTest {

    /**
     * The expected exception is the test's only check: execute must throw it for this pair of
     * parameters.
     */
    @Test(expected = InvalidInputParameterException.class)
    public void namesAreRefusedWhenAllTemplatesAreGenerated() throws Exception {
        Launcher.boot();
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Bulk generation switched on together with a name in "Application Names" is the
        // combination that must be refused.
        params.put("Generate in Bulk", Boolean.TRUE);
        params.put("Application Names", "hr");
        task().execute(params);
    }

    /** A disconnected application instance, made with its form by the instance service, gets the template of its application. */
    @Test
    public void aDisconnectedInstanceGetsItsTemplate() throws Exception {
        Launcher.boot();
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        // The context carries user key "1", so the instance service and the task run as that user
        // under the test authorization service set above.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            ApplicationInstance lockers = new ApplicationInstance("Lockers 6380", "Lockers", null, 0, 0, null, null);
            lockers.setType(ApplicationInstance.TYPE.Disconnected);
            Platform.getService(ApplicationInstanceService.class).addApplicationInstance(lockers);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Generate in Bulk", Boolean.FALSE);
            // The name is the one the instance was added with, and the same name is used below to
            // read the application back.
            params.put("Application Names", "Lockers 6380");
            task().execute(params);
            Application app = Platform.getService(ApplicationManager.class).getApplication("Lockers 6380");
            assertTrue(app.isDisconnected());
            // The form of the first object class must carry exactly three schema attributes.
            assertEquals(3, app.getObjectClass().get(0).getForm().getSchemaAttribute().size());
        } finally {
            ContextManager.clearContext();
            // The saved property is put back even when an assertion fails, so later tests see the
            // original authorization service.
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }

    /**
     * Builds a new task object on each call through reflection, so the class needs a public
     * no-argument constructor and no task state carries over between tests.
     */
    private static TaskSupport task() throws Exception {
        return (TaskSupport) Class.forName(Platform.getService(SchedulerService.class)
                .lookupScheduledTask("Application Template Generation").getClassName()).newInstance();
    }
}
