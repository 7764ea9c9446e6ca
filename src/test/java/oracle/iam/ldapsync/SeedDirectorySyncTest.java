/*
 * Checks the four seeding tasks, which write existing platform users, roles, grants and role
 * hierarchy to the shared directory. The test stores a user, two roles, a grant and a parent-child
 * relation through the entity manager, runs seed, and checks the entries and the values stored
 * back on the platform. It then renders every entry under the base as text, seeds again and
 * requires the same text.
 */
package oracle.iam.ldapsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.oimtoldap.scheduletasks.hierarchy.SeedRoleHierarchyInLDAP;
import oracle.iam.oimtoldap.scheduletasks.membership.SeedRoleMembershipInLDAP;
import oracle.iam.oimtoldap.scheduletasks.role.SeedOIMRolesInLDAP;
import oracle.iam.oimtoldap.scheduletasks.user.SeedOIMUsersInLDAP;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

/**
 * The seeding tasks: the platform's users and roles that have no directory entry yet, the role
 * grants and the role hierarchy are written to the directory, and a second run adds nothing.
 */
public class SeedDirectorySyncTest {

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

    private static void seed() throws Exception {
        // Users and roles are seeded before the hierarchy and membership tasks, so the entries
        // that membership values point to are written first; each task gets an empty parameter
        // map.
        new SeedOIMUsersInLDAP().execute(new HashMap<String, Object>());
        new SeedOIMRolesInLDAP().execute(new HashMap<String, Object>());
        new SeedRoleHierarchyInLDAP().execute(new HashMap<String, Object>());
        new SeedRoleMembershipInLDAP().execute(new HashMap<String, Object>());
    }

    /**
     * Builds a relation's participant map: each role name maps to an entity that carries only its
     * key.
     */
    private static Map<String, Entity> participants(String one, String oneKey, String other, String otherKey) {
        Map<String, Entity> participants = new HashMap<String, Entity>();
        participants.put(one, new Entity(null, oneKey, false, null));
        participants.put(other, new Entity(null, otherKey, false, null));
        return participants;
    }

    @Test
    public void usersRolesGrantsAndHierarchyAreSeededOnce() throws Exception {
        EntityManager store = Platform.getService(EntityManager.class);
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("User Login", "SEEDED");
        user.put("First Name", "Sam");
        user.put("Last Name", "Seeded");
        user.put("Status", "Active");
        // The user and roles are stored through the entity manager, not through the user or role
        // service, so seeding is what the test expects to write their entries.
        String userKey = store.createEntity("User", user).getID();
        String roleKey = store.createEntity("Role", Collections.<String, Object>singletonMap(
            RoleManagerConstants.ROLE_NAME, "Seeded Role")).getID();
        String childKey = store.createEntity("Role", Collections.<String, Object>singletonMap(
            RoleManagerConstants.ROLE_NAME, "Seeded Child")).getID();
        // The grant links role and user as entity1 and entity2; the hierarchy makes Seeded Role
        // the parent of Seeded Child.
        store.addRelation("RoleUser", participants("entity1", roleKey, "entity2", userKey), null);
        store.addRelation("RoleRole", participants("parent", roleKey, "child", childKey), null);

        seed();
        String userDN = "uid=SEEDED," + Directory.USERS;
        // The user's entry sits at uid=login under the users container, and its DN is stored back
        // on the user.
        assertEquals(directory.getEntry(userDN).getDN(), store.findEntity("User", userKey).getAttribute("LDAP DN"));
        // The seeded role must be given a GUID.
        assertNotNull(store.findEntity("Role", roleKey).getAttribute("LDAP GUID"));
        SearchResultEntry group = directory.getEntry("cn=Seeded Role," + Directory.ROLES);
        // The group lists both the granted user and the child group as uniquemember values.
        assertTrue(group.hasAttributeValue("uniquemember", userDN));
        assertTrue(group.hasAttributeValue("uniquemember", "cn=Seeded Child," + Directory.ROLES));

        // The whole subtree under the base, including entries left by other tests, is captured as
        // text before the second run; an equal capture afterwards is the test that seeding again
        // changes nothing.
        String seeded = directory.search(Directory.BASE, SearchScope.SUB, "(objectclass=*)").getSearchEntries().toString();
        seed();
        assertEquals(seeded, directory.search(Directory.BASE, SearchScope.SUB, "(objectclass=*)").getSearchEntries().toString());
    }
}
