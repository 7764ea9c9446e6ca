/*
 * Runs the task-cancelling tool against a process task that is still pending, and checks both its
 * console message and the task's final status. The JUnit test starts this same class's main in a
 * new JVM under a pseudo-terminal and reads that JVM's output. When the password prompt appears,
 * the test types the password. The child JVM boots the platform, inserts a process definition with
 * one task, creates the administrator and provisions the object. It then runs the tool and prints
 * the task instance's status, which the test asserts on.
 */
package oracle.iam.connectormgmt.utils;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import Thor.API.Operations.tcUserOperationsIntf;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;

import org.junit.Test;

/**
 * The command-line tool that cancels the pending instances of a process definition's task, run by its main under a
 * terminal (it reads the password from the console), in a JVM of its own.
 */
public class CancelProcessTasksUtilityTest {

    /**
     * In the tool's JVM: an administrator to sign in and an account whose process has a pending task, then the tool, then the
     * task instance's status.
     */
    public static void main(String[] args) throws Exception {
        // Boot must come first, because run uses the platform's data sources and services.
        Launcher.boot();
        try {
            run();
        } catch (Throwable t) {
            // Failures are printed to standard output, the stream the parent reads, so the stack
            // trace appears in the assertion message.
            t.printStackTrace(System.out);
        } finally {
            // Exiting in finally ends the child JVM on success or failure alike, which lets the
            // parent's read loop reach end of stream.
            System.exit(0);
        }
    }

    private static void run() throws Exception {
        try (Connection con = Platform.getNonXADataSource().getConnection(); Statement st = con.createStatement()) {
            // The fixed keys chain the rows together: object 6390, package 6391 for that object,
            // TOS 6392 for that package, and task 6393 "Issue Badge" for that TOS.
            st.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (6390, 'Badges')");
            st.execute("INSERT INTO PKG (PKG_KEY, OBJ_KEY, PKG_NAME, PKG_OBJ_DEFAULT) VALUES (6391, 6390, 'Badges', '1')");
            st.execute("INSERT INTO TOS (TOS_KEY, PKG_KEY) VALUES (6392, 6391)");
            st.execute("INSERT INTO MIL (MIL_KEY, TOS_KEY, MIL_NAME, MIL_CONDITIONAL) VALUES (6393, 6392, 'Issue Badge', '0')");
            Map<String, Object> admin = new HashMap<String, Object>();
            admin.put("User Login", "XELSYSADM");
            admin.put("Last Name", "Administrator");
            admin.put("Status", "Active");
            // The tool signs in as XELSYSADM, so that user must exist before the tool runs.
            Platform.getService(EntityManager.class).createEntity("User", admin);
            // Provisions object 6390 with the long 6394; the task instance whose status is read
            // below comes from the process this starts.
            Platform.getService(tcUserOperationsIntf.class).provisionObject(6394L, 6390L);
            // The tool runs inside this JVM, so it reads the password from the pseudo-terminal
            // that the parent feeds.
            CancelProcessTasksUtility.main(new String[] { "-username", "XELSYSADM", "-processDefinition", "Badges",
                    "-processTask", "Issue Badge" });
            // The status printed here is what the parent matches against "task status X".
            ResultSet rs = st.executeQuery("SELECT SCH_STATUS FROM SCH WHERE MIL_KEY = 6393");
            rs.next();
            System.out.println("task status " + rs.getString(1));
        }
    }

    @Test
    public void thePendingInstancesOfTheTaskAreCancelled() throws Exception {
        // Reuses this JVM's java executable and class path, so the child can load this class and
        // the platform.
        String command = System.getProperty("java.home") + "/bin/java -cp " + System.getProperty("java.class.path") + " "
                + CancelProcessTasksUtilityTest.class.getName();
        // "script -qec" runs the command under a pseudo-terminal, quietly, and passes the child's
        // exit code back; its transcript goes to /dev/null. Standard error is merged so one stream
        // carries everything the tool prints.
        final Process tool = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
        // A daemon timer kills the child after 120000 ms (two minutes), so a tool stuck at a
        // prompt cannot hang the read loop forever.
        Timer timeout = new Timer(true);
        timeout.schedule(new TimerTask() {
            public void run() {
                tool.destroyForcibly();
            }
        }, 120000);
        // the password is typed once the tool asks for it
        StringBuilder out = new StringBuilder();
        InputStream output = tool.getInputStream();
        boolean typed = false;
        // Reads byte by byte and casts each byte to char, which is faithful only for single-byte
        // output such as these ASCII messages.
        for (int c; (c = output.read()) != -1;) {
            out.append((char) c);
            // The typed flag makes sure the password goes out once, even though the prompt text
            // stays in the buffer on every later check.
            if (!typed && out.indexOf("Enter the admin password :]") >= 0) {
                tool.getOutputStream().write("secret\n".getBytes("UTF-8"));
                tool.getOutputStream().flush();
                typed = true;
            }
        }
        // Cancelling the timer after the stream ends keeps it from firing against a process that
        // has already exited.
        timeout.cancel();
        assertTrue(out.toString(), out.indexOf("Process task Issue Badge has been cancelled successfully") >= 0);
        assertTrue(out.toString(), out.indexOf("task status X") >= 0);
    }
}
