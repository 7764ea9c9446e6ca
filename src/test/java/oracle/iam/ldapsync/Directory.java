package oracle.iam.ldapsync;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The directory of the directory sync tests: the LDAP SDK's in-memory directory server on a free
 * port, with a change log, the base entry and the user and role containers, no schema checked
 * (the directory's own attributes, such as orclaccountenabled, are kept as given); the platform is
 * started against it once (the settings oim.ldap.*), with every action allowed to a signed-in user.
 */
public final class Directory {

    public static final String BASE = "dc=example,dc=com";
    public static final String USERS = "ou=People," + BASE;
    public static final String ROLES = "ou=Groups," + BASE;
    public static final String MANAGER = "cn=Directory Manager";
    public static final String PASSWORD = "secret";

    private static InMemoryDirectoryServer server;

    private Directory() {
    }

    /** The directory, started (and the platform booted against it) on first use. */
    public static synchronized InMemoryDirectoryServer start() throws Exception {
        // The server and the platform start once per JVM; synchronized stops two callers from both
        // booting it.
        if (server == null) {
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
            config.addAdditionalBindCredentials(MANAGER, PASSWORD);
            // Port 0 lets the system pick a free port; the port actually used is read back for
            // oim.ldap.url.
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
            // With no schema, attributes outside the standard classes, such as orclaccountenabled,
            // are stored as given.
            config.setSchema(null);
            // This enables the change log that gives lastChangeNumber and that the deletion
            // reconciliation reads.
            config.setMaxChangeLogEntries(10000);
            server = new InMemoryDirectoryServer(config);
            server.startListening();
            server.add("dn: " + BASE, "objectClass: top", "objectClass: domain", "dc: example");
            server.add("dn: " + USERS, "objectClass: top", "objectClass: organizationalUnit", "ou: People");
            server.add("dn: " + ROLES, "objectClass: top", "objectClass: organizationalUnit", "ou: Groups");
            // These settings are made before Launcher.boot so the platform starts against this
            // server.
            System.setProperty("oim.ldap.url", "ldap://localhost:" + server.getListenPort());
            System.setProperty("oim.ldap.bindDN", MANAGER);
            System.setProperty("oim.ldap.password", PASSWORD);
            System.setProperty("oim.ldap.userContainer", USERS);
            System.setProperty("oim.ldap.roleContainer", ROLES);
            Launcher.boot();
            // Every action is allowed because the test Authorization class replaces the
            // authorization service.
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                      EntitlementServiceImplTest.Authorization.class.getName());
        }
        return server;
    }

    /** Signs a user in (every action allowed), as the services ask. */
    public static void login() {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        // The old context is cleared before a new one is pushed, so contexts do not stack across
        // sign-ins.
        ContextManager.clearContext();
        ContextManager.pushContext();
        ContextManager.setOIMUser("XELSYSADM");
        ContextManager.setUserDetails(details);
    }
}
