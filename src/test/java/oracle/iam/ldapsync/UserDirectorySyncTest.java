package oracle.iam.ldapsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.SearchResultEntry;

/**
 * The directory sync mode's user handlers, as the kernel runs them from the directory's
 * EventHandlers.xml: a user's create, changes, status and deletion reach the directory.
 */
public class UserDirectorySyncTest {

    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void start() throws Exception {
        directory = Directory.start();
    }

    private static String create(String login) throws Exception {
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        create.addParameter("User Login", login);
        create.addParameter("First Name", "Jane");
        create.addParameter("Last Name", "Doe");
        create.addParameter("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        create.addParameter("Role", "Full-Time");
        OrchestrationResult result = Platform.getService(OrchestrationEngine.class).orchestrate(create);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        return (String) result.getResult();
    }

    @Test
    public void aCreatedUserIsWrittenToTheDirectory() throws Exception {
        String userKey = create("JDOE");
        SearchResultEntry entry = directory.getEntry("uid=JDOE," + Directory.USERS, "*", "entryUUID");
        assertNotNull(entry);
        assertEquals("Doe", entry.getAttributeValue("sn"));
        Entity user = Platform.getService(EntityManager.class).findEntity("User", userKey);
        assertEquals(entry.getAttributeValue("entryUUID"), user.getAttribute("LDAP GUID"));
        assertEquals(entry.getDN(), user.getAttribute("LDAP DN"));
    }
}
