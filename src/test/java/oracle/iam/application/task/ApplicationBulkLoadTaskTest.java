/*
 * Boots the platform once, then runs the "Application Bulk Load" scheduled task by looking up its
 * class in the scheduler service and instantiating it directly, with template and archive
 * directories in fresh temp folders. One test feeds an unparsable file and checks that the file
 * stays, that a .log file appears beside it, and that the task's results report a fatal parse
 * error. The other feeds an instance application whose base application does not exist, then polls
 * until the asynchronous action task writes the expected error code into the file's log. In both
 * tests the failed file stays in the template directory.
 */
package oracle.iam.application.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.ErrorLevel;
import oracle.iam.scheduler.vo.TaskSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bulk load of applications, created from its task definition as the scheduler creates
 * it.
 */
public class ApplicationBulkLoadTaskTest {

    /** The platform's start: it loads the task definitions. */
    @BeforeClass
    public static void boot() {
        Launcher.boot();
    }

    @Test
    public void bulkLoadLeavesAFileThatIsNoApplicationWithItsErrorBesideIt() throws Exception {
        Path templates = Files.createTempDirectory("templates");
        Path archive = templates.resolve("archive");
        // An unclosed root element, so parsing fails.
        Files.write(templates.resolve("bad.xml"), "<application>".getBytes("UTF-8"));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Template Directory", templates.toString());
        // The archive folder does not exist beforehand; the first test checks that the load
        // creates it.
        params.put("Archive Directory", archive.toString());
        String className = Platform.getService(SchedulerService.class).lookupScheduledTask("Application Bulk Load").getClassName();
        // Created the way the scheduler would, by class name; this requires a public no-argument
        // constructor.
        TaskSupport load = (TaskSupport) Class.forName(className).newInstance();
        load.execute(params);
        assertTrue(Files.isDirectory(archive));
        assertTrue(Files.exists(templates.resolve("bad.xml")));
        assertTrue(Files.exists(templates.resolve("bad.xml.log")));
        // The checks read the second result the task recorded.
        assertEquals(ErrorLevel.FATAL, load.getResults().get(1).getErrorLevel());
        assertEquals("Parsing failed for:bad.xml", load.getResults().get(1).getExceptionMessage());
    }

    /** An instance application is created by the asynchronous action task (ApplicationActionTask) that the load submits. */
    @Test
    public void anInstanceOfNoBaseApplicationIsLeftWithItsErrorBesideIt() throws Exception {
        Path templates = Files.createTempDirectory("instances");
        // The base application none4731 does not exist.
        Files.write(templates.resolve("hr.xml"), ("<application><applicationName>hr4731</applicationName>"
                + "<authoritative>false</authoritative><baseApplicationName>none4731</baseApplicationName>"
                + "<disconnected>false</disconnected></application>").getBytes("UTF-8"));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Template Directory", templates.toString());
        params.put("Archive Directory", templates.resolve("archive").toString());
        String className = Platform.getService(SchedulerService.class).lookupScheduledTask("Application Bulk Load").getClassName();
        ((TaskSupport) Class.forName(className).newInstance()).execute(params);
        Path log = templates.resolve("hr.xml.log");
        // Polls at most 50 times at 100 ms, about five seconds, and stops as soon as the log
        // exists and contains the code. Checking that the file exists before reading it keeps a
        // missing file from throwing.
        for (int i = 0; i < 50 && !(Files.exists(log) && new String(Files.readAllBytes(log), "UTF-8").contains("IAM-9050032")); i++) {
            Thread.sleep(100);
        }
        // Fails here if the code never appeared within the polling window.
        assertTrue(new String(Files.readAllBytes(log), "UTF-8").contains("IAM-9050032"));
        // The failed file stays in the template directory.
        assertTrue(Files.exists(templates.resolve("hr.xml")));
    }
}
