/*
 * Checks that user operations made in the platform reach the user's entry in the shared in-memory
 * directory. Users are made through create, which orchestrates a user CREATE with fixed names and
 * organization and requires it to complete. Tests then act through the user service, the
 * orchestration engine, the request service or the self service, and read the entry back with
 * entry. Each test signs in before it and clears the context after. The password tests prove a
 * change by binding to the entry with the new password.
 */
package oracle.iam.ldapsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.impl.RequestServiceImplTest;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.SearchResultEntry;

/**
 * The directory sync mode's user handlers, as the kernel runs them from the directory's
 * EventHandlers.xml: a user's create (also through a Create User request), changes, status, lock, password reset and
 * own password change reach the directory.
 */
public class UserDirectorySyncTest {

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
     * Package-private so the other sync tests make users the same way; returns the new user's key,
     * and fails with the result as message unless the orchestration completed.
     */
    static String create(String login) throws Exception {
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        create.addParameter("User Login", login);
        create.addParameter("First Name", "Jane");
        create.addParameter("Last Name", "Doe");
        create.addParameter("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        create.addParameter("Role", "Full-Time");
        OrchestrationResult result = Platform.getService(OrchestrationEngine.class).orchestrate(create);
        assertEquals(String.valueOf(result.getResult()), OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        return (String) result.getResult();
    }

    private static SearchResultEntry entry(String login) throws Exception {
        // entryUUID is named next to * because, under LDAP rules, the wildcard returns only user
        // attributes, not operational ones; returns null when no entry has the DN.
        return directory.getEntry("uid=" + login + "," + Directory.USERS, "*", "entryUUID");
    }

    @Test
    public void aCreatedUserIsWrittenToTheDirectory() throws Exception {
        String userKey = create("JDOE");
        SearchResultEntry entry = entry("JDOE");
        assertNotNull(entry);
        assertEquals("Doe", entry.getAttributeValue("sn"));
        Entity user = Platform.getService(EntityManager.class).findEntity("User", userKey);
        // The user must hold the entry's entryUUID and DN as its LDAP GUID and LDAP DN.
        assertEquals(entry.getAttributeValue("entryUUID"), user.getAttribute("LDAP GUID"));
        assertEquals(entry.getDN(), user.getAttribute("LDAP DN"));
        // its common name, of the policy (the directory's common-name handlers), is the entry's
        assertTrue(entry.getAttributeValue("cn").startsWith("Jane Doe"));
        assertEquals(entry.getAttributeValue("cn"), user.getAttribute("Common Name"));
    }

    @Test
    public void aCreateUserRequestWritesTheUserToTheDirectory() throws Exception {
        // The request is submitted by the PQUAYREQUESTER user, whom this helper signs in.
        RequestServiceImplTest.signIn("PQUAYREQUESTER", true);
        RequestEntity entity = new RequestEntity();
        entity.setRequestEntityType(OIMType.User);
        entity.setOperation("CREATE");
        entity.setEntityData(Arrays.asList(
            new RequestEntityAttribute("User Login", "PQUAY", RequestEntityAttribute.TYPE.String),
            new RequestEntityAttribute("First Name", "Pia", RequestEntityAttribute.TYPE.String),
            new RequestEntityAttribute("Last Name", "Quay", RequestEntityAttribute.TYPE.String),
            new RequestEntityAttribute("act_key", Long.valueOf(Utils.getEntityId("Organization", "Xellerate Users", true)),
                                       RequestEntityAttribute.TYPE.Long)));
        RequestData data = new RequestData();
        data.setTargetEntities(Arrays.asList(entity));
        RequestService requests = Platform.getService(RequestService.class);
        // The status is read as soon as the request is submitted and the entry is checked right
        // after, so the user must be written before submitRequest returns.
        assertEquals("Request Completed", requests.getBasicRequestData(requests.submitRequest(data)).getRequestStatus());
        assertEquals("Quay", entry("PQUAY").getAttributeValue("sn"));
    }

    @Test
    public void aUsersChangesStatusLockAndPasswordReachTheDirectory() throws Exception {
        String userKey = create("RROE");
        UserManager users = Platform.getService(UserManager.class);
        User change = new User(userKey);
        change.setAttribute("Last Name", "Roe");
        // the settings that a directory write reads are shipped: none is missed (IAM-3010082, IAM-3050207)
        final List<String> severe = new ArrayList<String>();
        Handler recorder = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) {
                    severe.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("").addHandler(recorder);
        try {
            users.modify(change);
        } finally {
            Logger.getLogger("").removeHandler(recorder);
        }
        // Fails if either code was logged as a SEVERE message, listing every collected message.
        assertFalse(severe.toString(), severe.contains("IAM-3010082") || severe.contains("IAM-3050207"));
        assertEquals("Roe", entry("RROE").getAttributeValue("sn"));

        ArrayList<String> keys = new ArrayList<String>(Arrays.asList(userKey));
        // Disable and enable use the same key list; the directory shows each state as
        // orclaccountenabled 0 or 1.
        users.disable(keys, false);
        assertEquals("0", entry("RROE").getAttributeValue("orclaccountenabled"));
        users.enable(keys, false);
        assertEquals("1", entry("RROE").getAttributeValue("orclaccountenabled"));

        OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
        // Lock and unlock go straight through the orchestration engine and must set
        // orclaccountlocked to 1 and then 0.
        kernel.orchestrate(new Orchestration("LOCK", true, new EntityOrchestration("User", userKey)));
        assertEquals("1", entry("RROE").getAttributeValue("orclaccountlocked"));
        kernel.orchestrate(new Orchestration("UNLOCK", true, new EntityOrchestration("User", userKey)));
        assertEquals("0", entry("RROE").getAttributeValue("orclaccountlocked"));

        HashMap<String, Object> noNotice = new HashMap<String, Object>();
        // SendNotification is passed as the char array of false.
        noNotice.put("SendNotification", "false".toCharArray());
        users.resetPassword(userKey, false, noNotice);
        // The new password is read back encrypted from usr_password and decrypted; the bind
        // succeeds only if the directory holds that same password, and a failed bind throws.
        String password = (String) Platform.getService(EntityManager.class).findEntity("User", userKey)
            .getAttribute("usr_password");
        directory.bind(entry("RROE").getDN(), new String(CryptoUtil.getDecryptedPassword(password, null)));
    }

    @Test
    public void anOwnPasswordChangeReachesTheDirectory() throws Exception {
        String userKey = create("SELFDIR");
        // his old password, as the platform keeps it
        HashMap<String, Object> old = new HashMap<String, Object>();
        // The old password is stored encrypted straight on the user, so the self service has Old1
        // to check against.
        old.put("usr_password", CryptoUtil.getEncryptedPassword("Old1".toCharArray(), null));
        Platform.getService(EntityManager.class).modifyEntity("User", userKey, old);
        HashMap<String, Object> details = new HashMap<String, Object>();
        // Switches the context to the user himself, with his key as the user-details key, so
        // changePassword acts on his own account.
        details.put(ContextManager.USERDETAILS.KEY.getKey(), userKey);
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setOIMUser("SELFDIR");
        ContextManager.setUserDetails(details);
        // Passes the old password, then the new one twice.
        Platform.getService(AuthenticatedSelfService.class).changePassword("Old1".toCharArray(), "Harbour42".toCharArray(),
            "Harbour42".toCharArray());
        // A bind with Harbour42 succeeds only if the new password reached the entry.
        directory.bind(entry("SELFDIR").getDN(), "Harbour42");
    }
}
