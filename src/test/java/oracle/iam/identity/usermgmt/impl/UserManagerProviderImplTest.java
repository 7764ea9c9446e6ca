/*
 * Tests fetch the user, entity-resolver and provisioning provider plug-ins from the platform's
 * plug-in registry by interface name and implementation class name, then check them against users
 * written straight through the entity manager. Each test makes its own users with the user helper,
 * and every login used is distinct, so the tests share only the underlying store. The provisioning
 * test also writes an account row into OIU with JDBC and asks the provider whether that grant is
 * seen.
 */
package oracle.iam.identity.usermgmt.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import oracle.iam.identity.entityresolver.user.UserEntityResolver;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.spi.ProvisioningManagerProvider;
import oracle.iam.platform.authopss.spi.UserManagerProvider;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.utils.entityresolver.IExternalEntity;
import oracle.iam.platform.utils.entityresolver.IExternalEntityResolver;
import oracle.iam.provisioning.impl.ProvisioningManagerProviderImpl;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The user and provisioning provider plug-ins through which the authorization reads users and
 * their grants, as the platform's plug-in registry gives them.
 */
public class UserManagerProviderImplTest {

    /**
     * Creates an active user whose login and last name are both the given login, and returns the
     * new entity's ID. Only the first extra argument is read: it must be a String holding a
     * numeric user ID, parsed to a Long for usr_manager_key, so user("PROV.LEAD", boss) makes boss
     * the manager. A non-String would throw ClassCastException and a non-numeric one
     * NumberFormatException.
     */
    private static String user(String login, Object... manager) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        if (manager.length > 0) {
            attrs.put("usr_manager_key", Long.valueOf((String) manager[0]));
        }
        attrs.put("User Login", login);
        attrs.put("Last Name", login);
        attrs.put("Status", "Active");
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    @Test
    public void theUserProviderReadsAUsersAttributes() throws Exception {
        UserManagerProvider provider = (UserManagerProvider) PluginFramework.getPluginRegistry().getPluginInstance(
            UserManagerProvider.class.getName(), UserManagerProviderImpl.class.getName());
        String key = user("PROV.UMA");
        // Only User Login is requested, so the returned map is expected to hold that key with the
        // login as its value.
        assertEquals("PROV.UMA", provider.getUserAttributesMap(key, Collections.singleton("User Login")).get("User Login"));
    }

    /** The manager chain is read by the vendor's hierarchical queries of USR. */
    @Test
    public void theUserProviderGivesAUsersManagersNearestFirst() throws Exception {
        UserManagerProvider provider = (UserManagerProvider) PluginFramework.getPluginRegistry().getPluginInstance(
            UserManagerProvider.class.getName(), UserManagerProviderImpl.class.getName());
        // Three levels: boss has no manager, lead reports to boss and clerk reports to lead.
        String boss = user("PROV.BOSS");
        String lead = user("PROV.LEAD", boss);
        String clerk = user("PROV.CLERK", lead);
        // The chain starts at the direct manager and climbs, so lead comes before boss.
        assertEquals(Arrays.asList(lead, boss), provider.getManagementChainForUser(clerk));
        UserManagerInternal users = Platform.getService(UserManagerInternal.class);
        // With the third argument true, the indirect manager boss counts; with false, only the
        // direct manager lead does.
        assertTrue(users.isUserManagerOf(clerk, boss, true));
        assertFalse(users.isUserManagerOf(clerk, boss, false));
        assertTrue(users.isUserManagerOf(clerk, lead, false));
    }

    @Test
    public void theUserResolverTransformsAUsersKey() throws Exception {
        IExternalEntityResolver resolver = (IExternalEntityResolver) PluginFramework.getPluginRegistry().getPluginInstance(
            IExternalEntityResolver.class.getName(), UserEntityResolver.class.getName());
        String key = user("PROV.RES");
        // The entity fetched by key must round-trip: the long-to-string transform gives back the
        // same key string, and the string-to-long transform must equal the user's hash key as
        // Utils computes it.
        IExternalEntity entity = resolver.getExternalEntity(key);
        assertEquals(key, resolver.transform(IExternalEntityResolver.Transform.ID_LONG_TO_STRING, entity));
        assertEquals(Utils.getHashKeyFromEntityID("User", key),
                     resolver.transform(IExternalEntityResolver.Transform.ID_STRING_TO_LONG, entity));
    }

    @Test
    public void theProvisioningProviderFindsAUsersApplicationInstanceGrant() throws Exception {
        ProvisioningManagerProvider provider = (ProvisioningManagerProvider) PluginFramework.getPluginRegistry()
            .getPluginInstance(ProvisioningManagerProvider.class.getName(), ProvisioningManagerProviderImpl.class.getName());
        String key = user("PROV.PMA");
        // The OIU row links the new user to application instance 9311, written directly through
        // the operational data source with fixed keys 9310 and 9311.
        new JdbcTemplate(Platform.getOperationalDS()).update(
            "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY) VALUES (?, ?, ?)", 9310L, Long.valueOf(key), 9311L);
        assertTrue(provider.isAppInstanceGrantedToUser(key, "9311"));
        // An instance with no OIU row for the user, 9312, reads as not granted.
        assertFalse(provider.isAppInstanceGrantedToUser(key, "9312"));
    }
}
