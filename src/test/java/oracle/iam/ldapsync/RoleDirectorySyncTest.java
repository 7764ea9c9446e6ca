/*
 * Checks that role changes made through the role service reach the role's group entry in the
 * shared directory, and that a rename the directory refuses fails. Before the tests, a Default
 * role category is made once. Each test signs in first and clears the context after. role makes a
 * role from its name alone, attribute wraps one name and value as a map, and group reads the entry
 * cn=name under the roles container, returning null when there is none. Assertions read the
 * directory right after each service call, so each change must be written before the call returns.
 */
package oracle.iam.ldapsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;

import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.SearchResultEntry;

/**
 * The directory sync mode's role and membership handlers: a role made, changed and deleted, its members and
 * its place in the hierarchy, through the role service, reach its group entry.
 */
public class RoleDirectorySyncTest {

    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void start() throws Exception {
        directory = Directory.start();
        // Makes the Default role category once, before any test creates a role.
        Platform.getService(EntityManager.class).createEntity("RoleCategory",
            Collections.<String, Object>singletonMap(RoleManagerConstants.ROLE_CATEGORY_NAME, "Default"));
    }

    @Before
    public void login() {
        Directory.login();
    }

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    private static String role(String name) throws Exception {
        // Returns the created role's entity id, its key.
        return Platform.getService(RoleManager.class).create(new Role(attribute(RoleManagerConstants.ROLE_NAME, name))).getEntityId();
    }

    private static HashMap<String, Object> attribute(String name, Object value) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put(name, value);
        return attributes;
    }

    private static SearchResultEntry group(String name) throws Exception {
        return directory.getEntry("cn=" + name + "," + Directory.ROLES);
    }

    @Test
    public void aRoleItsMembersAndHierarchyReachItsGroup() throws Exception {
        RoleManager roles = Platform.getService(RoleManager.class);
        String auditors = role("Auditors");
        // The role must keep its group's DN as its LDAP DN attribute.
        assertEquals(group("Auditors").getDN(), Platform.getService(EntityManager.class).findEntity("Role", auditors)
            .getAttribute("LDAP DN"));
        // the display name that the role service gives, a value of each language, is the group's (its base value)
        assertEquals("Auditors", group("Auditors").getAttributeValue("displayName"));
        roles.modify(new Role(auditors, attribute(RoleManagerConstants.ROLE_DESCRIPTION, "Internal audit")));
        assertEquals("Internal audit", group("Auditors").getAttributeValue("description"));

        String user = UserDirectorySyncTest.create("AUDITOR");
        Directory.login();
        String userDN = (String) Platform.getService(EntityManager.class).findEntity("User", user).getAttribute("LDAP DN");
        // Granting adds the user's DN as a uniquemember value; revoking the only member leaves the
        // group with no uniquemember attribute at all.
        roles.grantRole(auditors, Collections.singleton(user), null);
        assertTrue(group("Auditors").hasAttributeValue("uniquemember", userDN));
        roles.revokeRoleGrants(user, Collections.singleton(auditors));
        assertFalse(group("Auditors").hasAttribute("uniquemember"));

        String seniors = role("Senior Auditors");
        // The child role joins the parent's group through the child group's DN; removing the
        // relationship again leaves no members.
        roles.addRoleRelationship(auditors, seniors);
        assertTrue(group("Auditors").hasAttributeValue("uniquemember", group("Senior Auditors").getDN()));
        roles.removeRoleRelationship(auditors, seniors);
        assertFalse(group("Auditors").hasAttribute("uniquemember"));

        // Deleting the role removes its group, so the lookup returns null.
        roles.delete(seniors);
        assertNull(group("Senior Auditors"));
    }

    /**
     * A role renamed through the role service renames its group, whose new DN the role keeps; a rename that the
     * directory refuses (it holds a group of the name) fails the change.
     */
    @Test
    public void aRenamedRoleRenamesItsGroupAndARenameThatTheDirectoryRefusesFails() throws Exception {
        RoleManager roles = Platform.getService(RoleManager.class);
        String deckhands = role("Deckhands");
        // A rename moves the group: the old cn entry is gone, and the role's LDAP DN follows the
        // new entry.
        roles.modify(new Role(deckhands, attribute(RoleManagerConstants.ROLE_NAME, "Deck Hands")));
        assertNull(group("Deckhands"));
        assertEquals(group("Deck Hands").getDN(), Platform.getService(EntityManager.class).findEntity("Role", deckhands)
            .getAttribute("LDAP DN"));
        // A Stowaways group is added straight to the directory, so renaming to that name collides
        // with an existing DN.
        directory.add("dn: cn=Stowaways," + Directory.ROLES, "objectClass: groupOfUniqueNames", "cn: Stowaways");
        try {
            roles.modify(new Role(deckhands, attribute(RoleManagerConstants.ROLE_NAME, "Stowaways")));
            fail("renamed to a group that the directory holds");
        } catch (RoleModifyException e) {
            // The refusal must arrive as RoleModifyException with this error code; any other
            // exception type fails the test.
            assertEquals("IAM-3010204", e.getErrorCode());
        }
        // The refused rename leaves the group under its current name.
        assertNotNull(group("Deck Hands"));
    }
}
