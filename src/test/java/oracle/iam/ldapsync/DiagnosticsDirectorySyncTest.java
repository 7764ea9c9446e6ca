/*
 * Runs user creates against an in-memory directory server to check the directory diagnostics. The
 * server is started once for the class, and each test signs in through Directory.login and is
 * signed out after. create runs the CREATE orchestration and returns its result, so a refused
 * create is examined through the EventFailedException in getResult instead of being thrown. One
 * test collects the diagnostic logger's messages through a temporary handler; another swaps the
 * directory server's admin password and puts it back.
 */
package oracle.iam.ldapsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import Thor.API.Operations.tcITResourceInstanceOperationsImpl;
import oracle.iam.diagnostic.api.DiagnosticService;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The directory diagnostics: the diagnostic service's directory tests, the checks that a create
 * the directory refuses runs, and a wrong directory password refused with the handler's error.
 */
public class DiagnosticsDirectorySyncTest {

    /** The logger the directory diagnostics report to. */
    private static final Logger DIAGNOSTICS = Logger.getLogger("oracle.iam.ldapsync.diagnostic.logger");

    /**
     * Kept so a test can add entries to the running directory before a create.
     */
    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void start() throws Exception {
        directory = Directory.start();
    }

    @Before
    public void login() {
        Directory.login();
    }

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    /**
     * The organization is looked up by name and Role is Full-Time; only the login varies between
     * tests.
     */
    private static OrchestrationResult create(String login) throws Exception {
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        create.addParameter("User Login", login);
        create.addParameter("First Name", "Dee");
        create.addParameter("Last Name", "Gnostic");
        create.addParameter("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        create.addParameter("Role", "Full-Time");
        return Platform.getService(OrchestrationEngine.class).orchestrate(create);
    }

    private static void adminPassword(String password) throws Exception {
        // Finds the key of the IT resource named Directory Server, whose Admin Password parameter
        // is then overwritten.
        Long directoryServer = new JdbcTemplate(Platform.getOperationalDS()).queryForObject(
            "SELECT SVR_KEY FROM SVR WHERE SVR_NAME = 'Directory Server'", Long.class);
        new tcITResourceInstanceOperationsImpl().updateITResourceInstanceParameters(directoryServer,
            Collections.singletonMap("Admin Password", password));
    }

    @Test
    public void theDiagnosticServiceTestsTheDirectory() throws Exception {
        DiagnosticService diagnostics = Platform.getService(DiagnosticService.class);
        // Both checks report the text Success when the directory answers.
        assertEquals("Success", diagnostics.testOvdConnect());
        assertEquals("Success", diagnostics.testLdapUserReserveContainer());
    }

    @Test
    public void aCreateTheDirectoryRefusesIsDiagnosed() throws Exception {
        // Turns diagnostics on by adding the OIM.DiagnosticEnabled property with the value TRUE.
        Map<String, Object> enabled = new HashMap<String, Object>();
        enabled.put("keyword", "OIM.DiagnosticEnabled");
        enabled.put("value", "TRUE");
        Platform.getService(EntityManager.class).createEntity("PTY", enabled);
        // An entry with uid CLASH already sits under the users container, so creating the login
        // CLASH is refused by the directory.
        directory.add("dn: uid=CLASH," + Directory.USERS, "objectClass: inetOrgPerson", "uid: CLASH", "sn: Clash", "cn: Clash");
        final List<String> found = new ArrayList<String>();
        // Collects the message of every record the diagnostic logger publishes while the create
        // runs.
        Handler report = new Handler() {
            public void publish(LogRecord record) {
                found.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        DIAGNOSTICS.addHandler(report);
        try {
            OrchestrationResult result = create("CLASH");
            assertEquals("IAM-3010201", ((EventFailedException) result.getResult()).getErrorCode());
        } finally {
            // Removed in finally so the handler stops collecting once this test ends, even when
            // the assertion fails.
            DIAGNOSTICS.removeHandler(report);
        }
        // the user's container is found, as the checks report
        assertTrue(found.toString(), found.contains("IAM-3012003"));
    }

    @Test
    public void aWrongDirectoryPasswordIsRefused() throws Exception {
        // Every create after this uses the wrong password until finally restores
        // Directory.PASSWORD.
        adminPassword("wrong");
        try {
            OrchestrationResult result = create("LOCKEDOUT");
            assertEquals("IAM-3010021", ((EventFailedException) result.getResult()).getErrorCode());
            try {
                // Connecting with the wrong password must throw; fail() raises an AssertionError,
                // which catch (Exception) does not take, so a successful connect still fails the
                // test.
                Platform.getService(DiagnosticService.class).testOvdConnect();
                fail("the wrong password connected");
            } catch (Exception refused) {
            }
        } finally {
            adminPassword(Directory.PASSWORD);
        }
    }
}
