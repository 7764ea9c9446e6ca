package oracle.iam.application.task;

import java.util.HashMap;

import oracle.iam.application.exception.InvalidInputParameterException;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.TaskSupport;

import org.junit.Test;

/**
 * The template generation, created from its task definition as the scheduler creates it.
 */
public class TemplateGenerationTaskTest {

    @Test(expected = InvalidInputParameterException.class)
    public void namesAreRefusedWhenAllTemplatesAreGenerated() throws Exception {
        Launcher.boot();
        String className = Platform.getService(SchedulerService.class).lookupScheduledTask("Application Template Generation")
                .getClassName();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Generate in Bulk", Boolean.TRUE);
        params.put("Application Names", "hr");
        ((TaskSupport) Class.forName(className).newInstance()).execute(params);
    }
}
