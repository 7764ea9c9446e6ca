/*
 * Tests drive user operations through the orchestration engine, so the handlers registered for the
 * User entity run as the kernel runs them, and results are read back through the entity manager or
 * the user manager. Users come either straight from the entity manager, which skips every handler,
 * or from a CREATE orchestration that the create helper builds. The caller that some tests push
 * into ContextManager is shared state, so logOut clears it after each test. The preview test walks
 * the handler registry by reflection instead of naming handlers, so every identity preview handler
 * for User is covered.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.usermgmt.impl.handlers.custom.CustomPostProcessHandler;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.impl.EventHandlerRegistry;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.MutableEntity;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user event handlers as the kernel runs them from its registry: a create (the checks of the user
 * definition and the e-mail pattern), a bulk modify, lock and unlock checks, and the previews of each user operation.
 */
public class UserHandlersTest {

    /**
     * Leaves any existing EntityManager registration untouched and only supplies the
     * implementation class when none is configured.
     */
    @BeforeClass
    public static void setUp() {
        if (Platform.getServiceRegistry().getProperty(EntityManager.class.getName()) == null) {
            Platform.getServiceRegistry().setProperty(EntityManager.class.getName(),
                                                      "oracle.iam.platform.entitymgr.impl.EntityManagerImpl");
        }
    }

    /**
     * Without this, a context pushed by one test, such as the CREATOR caller or the self-lock
     * caller, would carry into the next test.
     */
    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    /**
     * Writes the user straight through the entity manager, so no create validation runs; this is
     * how the tests get a user already in Deleted status.
     */
    private static String createUser(String login, String status) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", login);
        attrs.put("Status", status);
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /**
     * Runs the operation on one user and returns null when it passes, else the refusal's error
     * code, falling back to the message when the exception has no code. Only
     * ValidationFailedException is caught; any other failure propagates to the test.
     */
    private static String refusal(String operation, String userKey) {
        try {
            Platform.getService(OrchestrationEngine.class).orchestrate(
                new Orchestration(operation, true, new EntityOrchestration("User", userKey)));
            return null;
        } catch (ValidationFailedException e) {
            return e.getErrorCode() != null ? e.getErrorCode() : e.getMessage();
        }
    }

    /**
     * Builds a CREATE orchestration with the organization looked up by name and the Full-Time
     * role. A null login leaves User Login out entirely, so a user name policy must supply one,
     * while a null e-mail is still added as an Email parameter holding null, which the refusal
     * test uses to tell its two cases apart.
     */
    private static Orchestration create(String login, String lastName, String email) throws Exception {
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        if (login != null) {
            create.addParameter("User Login", login);
        }
        create.addParameter("First Name", "New");
        create.addParameter("Last Name", lastName);
        create.addParameter("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        create.addParameter("Role", "Full-Time");
        create.addParameter("Email", email);
        return create;
    }

    @Test
    public void createCompletesAndTheUserIsReadBack() throws Exception {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        // The pushed context makes CREATOR the caller for the create; logOut clears it afterwards.
        ContextManager.pushContext();
        ContextManager.setOIMUser("CREATOR");
        Orchestration create = create("NEWHIRE", "Hire", "new.hire@example.com");
        create.addParameter("Display Name", "New Hire");
        OrchestrationResult result = engine.orchestrate(create);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        // its post-process signs an internal client in as the administrator, which doesn't change who the caller is
        assertEquals("CREATOR", ContextManager.getOIMUser());
        // A completed create returns the new user's key as its result.
        Entity user = Platform.getService(EntityManager.class).findEntity("User", (String) result.getResult(), null);
        assertEquals("Hire", user.getAttribute("Last Name"));
        assertEquals("new.hire@example.com", user.getAttribute("Email"));
        // the display name, kept with its values per locale, reads as its text
        assertEquals("New Hire", Platform.getService(UserManagerInternal.class).getDetails(user.getID(), null, false).getDisplayName());
        // a user created without a login is given one by the default user name policy
        result = engine.orchestrate(create(null, "Nameless", "nameless@example.com"));
        assertEquals("NAMELESS@EXAMPLE.COM", Platform.getService(EntityManager.class)
                     .findEntity("User", (String) result.getResult(), null).getAttribute("User Login"));
    }

    @Test
    public void aCreateWithAnEmptyRequiredAttributeOrAnEmailThatIsNoAddressIsRefused() throws Exception {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        // Two creates, each with one fault: an empty last name with no e-mail, and a valid last
        // name with an e-mail that has no @ or domain.
        for (Orchestration create : new Orchestration[] { create("NOLASTNAME", "", null), create("BADMAIL", "Mail", "not-an-address") }) {
            try {
                engine.orchestrate(create);
                // The message lists the parameters so a failure shows which create got through.
                fail("created " + create.getParameters());
            } catch (ValidationFailedException e) {
                // The expected code is picked by whether Email was given: the empty-last-name case
                // has a null Email and expects IAM-3050033, the bad-address case expects
                // IAM-3050068.
                assertEquals(create.getParameters().get("Email") == null ? "IAM-3050033" : "IAM-3050068", e.getErrorCode());
            }
        }
    }

    @Test
    public void aBulkModifySetsTheBulkUpdatableAttributesOfEachUser() throws Exception {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        String[] users = { (String) engine.orchestrate(create("BULKA", "Bulk", null)).getResult(),
                           (String) engine.orchestrate(create("BULKB", "Bulk", null)).getResult() };
        // One bulk orchestration over both user IDs, given one parameter map for each of the two
        // users.
        BulkOrchestration modify = new BulkOrchestration("MODIFY", true, new EntityOrchestration("User", users));
        HashMap<String, Serializable> title = new HashMap<String, Serializable>();
        title.put("Title", "Analyst");
        // The second user gets a copy of the map rather than the same instance.
        modify.setBulkParameters(new HashMap[] { title, new HashMap<String, Serializable>(title) });
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, engine.orchestrate(modify).getProcessStatus());
        // Checking the second user shows the change reached past the first entry.
        assertEquals("Analyst", Platform.getService(EntityManager.class).findEntity("User", users[1], null).getAttribute("Title"));
    }

    @Test
    public void aBulkMoveTakesEachUserOutOfHisOwnOrganization() throws Exception {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        EntityManager entities = Platform.getService(EntityManager.class);
        // Three organizations: users 0 and 1 start in organizations 0 and 1, and the bulk modify
        // moves both into organization 2.
        String[] orgs = new String[3];
        String[] users = new String[2];
        for (int i = 0; i < orgs.length; i++) {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("Organization Name", "Move Org " + i);
            orgs[i] = entities.createEntity("Organization", values).getID();
        }
        for (int i = 0; i < users.length; i++) {
            Orchestration create = create("MOVER" + i, "Mover", null);
            // Replaces the default organization that create set, passing the new key as a Long.
            create.addParameter("act_key", Long.valueOf(orgs[i]));
            users[i] = (String) engine.orchestrate(create).getResult();
        }
        BulkOrchestration modify = new BulkOrchestration("MODIFY", true, new EntityOrchestration("User", users));
        HashMap<String, Serializable> move = new HashMap<String, Serializable>();
        move.put("act_key", Long.valueOf(orgs[2]));
        modify.setBulkParameters(new HashMap[] { move, new HashMap<String, Serializable>(move) });
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, engine.orchestrate(modify).getProcessStatus());
        for (String user : users) {
            List<String> related = new ArrayList<String>();
            // Reads every OrganizationUser relation and, for each one that holds this user,
            // collects the other participants; after the move the list must hold organization 2
            // alone, and a link left to organization 0 or 1 would add a second entry.
            for (Relation relation : entities.findRelations("OrganizationUser", null, null, 1, -1, null, null, null)) {
                List<String> ids = new ArrayList<String>();
                for (Entity participant : relation.getParticipants().values()) {
                    ids.add(participant.getID());
                }
                // remove returns true only when the user was a participant, and leaves the other
                // IDs of that relation to collect.
                if (ids.remove(user)) {
                    related.addAll(ids);
                }
            }
            assertEquals(Arrays.asList(orgs[2]), related);
        }
    }

    @Test
    public void lockAndUnlockRefuseDeletedUnknownAndOwnUsers() {
        String deleted = createUser("GONE", "Deleted");
        // A Deleted user and a key with no user, 999999, are refused with the same code.
        assertEquals("IAM-3050027", refusal("LOCK", deleted));
        assertEquals("IAM-3050027", refusal("LOCK", "999999"));
        String active = createUser("ACTIVE", "Active");
        Map<String, Object> details = new HashMap<String, Object>();
        // Puts the active user's key into the context's user details, which makes that user the
        // caller.
        details.put(ContextManager.USERDETAILS.KEY.getKey(), active);
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
        // Locking one's own account is refused with a code of its own.
        assertEquals("IAM-3050138", refusal("LOCK", active));
        // With the caller cleared, the same lock now passes.
        ContextManager.clearContext();
        assertNull(refusal("LOCK", active));
        // A successful lock shows as usr_locked set to "1".
        assertEquals("1", Platform.getService(EntityManager.class).findEntity("User", active, null)
                          .getAttribute("usr_locked"));
        assertNull(refusal("UNLOCK", active));
        // Checked with startsWith, since the value returned may be a message that begins with the
        // code.
        assertTrue(refusal("UNLOCK", "999999").startsWith("IAM-3050005"));
    }

    @Test
    public void eachUserOperationPreviewsItsOwnChanges() throws Exception {
        HashMap<String, Serializable> changes = new HashMap<String, Serializable>();
        changes.put("Title", "Clerk");
        // A new registry lists all its entries; only preview-stage User handlers from the identity
        // packages are tried.
        for (EventHandlerRegistry.Entry entry : new EventHandlerRegistry().getEntries()) {
            if (!"User".equals(entry.entityType) || entry.stage != Stage.PREVIEW
                || !entry.className.startsWith("oracle.iam.identity")) {
                continue;
            }
            Object previewer = entry.getHandler();
            java.lang.reflect.Method preview;
            try {
                // Handlers declare preview either with an Entity or with an Object third
                // parameter; the Entity form is looked up first and the Object form is used on
                // NoSuchMethodException.
                preview = previewer.getClass().getMethod("preview", String.class, String.class, Entity.class, HashMap.class);
            } catch (NoSuchMethodException e) {
                preview = previewer.getClass().getMethod("preview", String.class, String.class, Object.class, HashMap.class);
            }
            // With null as the current entity, each handler's preview for its own operation must
            // carry the Title change into the returned entity; the class name labels any failed
            // assertion.
            MutableEntity entity = (MutableEntity) preview.invoke(previewer, "User", entry.operation, null, changes);
            assertEquals(entry.className, "Clerk", entity.getAttribute("Title"));
            // An operation name the handler does not own must give null.
            assertNull(preview.invoke(previewer, "User", "REVERSE", null, changes));
        }
    }

    @Test
    public void aCustomPostProcessAdapterThatCannotBeLoadedFailsTheEvent() throws Exception {
        // Prepares the event tables so the data object row 7248 has a post-insert event whose
        // adapter class cannot be loaded; the CREATE TABLE and ALTER TABLE statements use IF NOT
        // EXISTS so they pass whether or not the tables and column exist.
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            con.createStatement().execute("CREATE TABLE IF NOT EXISTS DOB (DOB_KEY NUMBER(19), DOB_NAME VARCHAR(256))");
            con.createStatement().execute("CREATE TABLE IF NOT EXISTS DVT (DOB_KEY NUMBER(19), EVT_KEY NUMBER(19), "
                    + "DVT_POST_INSERT_SEQUENCE NUMBER(19), DVT_POST_UPDATE_SEQUENCE NUMBER(19), DVT_POST_DELETE_SEQUENCE NUMBER(19))");
            con.createStatement().execute("ALTER TABLE EVT ADD COLUMN IF NOT EXISTS EVT_PACKAGE VARCHAR(256)");
            con.createStatement().execute("INSERT INTO DOB VALUES (7248, 'com.thortech.xl.dataobj.tcUSR')");
            con.createStatement().execute("INSERT INTO EVT (EVT_KEY, EVT_NAME, EVT_PACKAGE) "
                    + "VALUES (7248, 'adpNOSUCHADAPTER', 'com.thortech.xl.adapterGlue.ScheduleItemEvents')");
            // Ties event 7248 to data object 7248 with post-insert sequence 1 and zero for update
            // and delete.
            con.createStatement().execute("INSERT INTO DVT VALUES (7248, 7248, 1, 0, 0)");
        } finally {
            // Closed in finally so the connection is released even when a statement fails.
            con.close();
        }
        // The orchestration refers to a user that exists in the store, created without handlers.
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User", createUser("ADAPTED", "Active")));
        try {
            // The handler is called directly, not through the engine; loading the adapter must
            // fail as a RuntimeException whose cause is ClassNotFoundException.
            new CustomPostProcessHandler().execute(1, 1, create);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }
}
