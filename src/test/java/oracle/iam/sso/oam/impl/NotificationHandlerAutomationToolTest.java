package oracle.iam.sso.oam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.impl.EventHandlerRegistry;
import oracle.iam.sso.api.Constants;

import org.junit.Test;

/**
 * The notification handlers tool as its README command runs it: it connects over JMX to the
 * domain (the stand-in's MBean server of this process) and uploads its EventHandlers.xml through
 * the platform's single sign-on integration bean, after which the kernel runs the handlers.
 */
public class NotificationHandlerAutomationToolTest {

    @Test
    public void importNotificationHandlersStoresTheHandlersThatTheKernelThenRegisters() throws Exception {
        // This folder holds both the tool's config and the EventHandlers.xml it uploads.
        File config = new File(System.getenv("ORACLE_HOME"), "ssointg/config");
        config.mkdirs();
        write(new File(config, "enableOAMSessionDeletion.config"),
            "OIM_WLSHOST=localhost\nOIM_WLSPORT=7001\nOIM_WLSADMIN=weblogic\nOIM_WLSADMIN_PWD=Welcome1\nOIM_SERVER_NAME=oim_server1\n");
        // The stage "post-process" is the one queried below as Stage.POSTPROCESS.
        write(new File(config, "EventHandlers.xml"), "<eventhandlers><eventhandler entity-type=\"User\" operation=\"LOCK\""
            + " stage=\"post-process\" order=\"9000\" class=\"oracle.iam.sso.eventhandlers.UserLockedNotificationHandler\"/></eventhandlers>");

        NotificationHandlerAutomationTool.main(new String[] { "-importNotificationHandlers" });

        assertNotNull(Platform.getMDSInstance().getDocuments().get("/db/ssointg/EventHandlers.xml"));
        // Counting exactly one match fails both when the handler is missing and when it is
        // registered twice.
        List<EventHandlerRegistry.Entry> entries = new EventHandlerRegistry().getEntries("User", "LOCK", Stage.POSTPROCESS);
        int imported = 0;
        for (EventHandlerRegistry.Entry entry : entries) {
            if (entry.className.equals("oracle.iam.sso.eventhandlers.UserLockedNotificationHandler")) {
                imported++;
            }
        }
        assertEquals(1, imported);
    }

    /** A command the tools don't know ends the program, before any connection, with its exit status. */
    @Test
    public void aWrongCommandEndsTheProgramWithErrorParsingCommand() throws Exception {
        // The tool runs in a separate JVM because it ends its program with an exit status, which
        // would also end the test runner.
        Process tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), NotificationHandlerAutomationTool.class.getName(), "-importHandlers")
            .inheritIO().start();
        assertEquals(Constants.ExitCode.ERROR_PARSING_COMMAND.getValue(), tool.waitFor());
    }

    /**
     * Shared by the other tool tests; writes UTF-8 and replaces any earlier content.
     */
    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
