/*
 * Checks each user name policy plug-in against one sample user, and the handling of names already
 * taken. Policies are fetched from the plug-in registry by their class name under the plugins
 * package, and the sample user is a map keyed by First Name, Last Name and Email. The entity
 * manager is registered only if absent, since the taken-name test creates a user through it.
 */
package oracle.iam.identity.usermgmt.impl.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.usermgmt.api.UserNamePolicy;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginFramework;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user name policies, as the plug-in registry hands them to the user name generation.
 */
public class UserNamePoliciesTest {

    @BeforeClass
    public static void setUp() {
        if (Platform.getServiceRegistry().getProperty(EntityManager.class.getName()) == null) {
            Platform.getServiceRegistry().setProperty(EntityManager.class.getName(),
                                                      "oracle.iam.platform.entitymgr.impl.EntityManagerImpl");
        }
    }

    /**
     * Takes the simple class name; the registry returns an instance for the full plugins-package
     * name.
     */
    private static UserNamePolicy policy(String name) throws Exception {
        return (UserNamePolicy) PluginFramework.getPluginRegistry().getPluginInstance(UserNamePolicy.class.getName(),
            "oracle.iam.identity.usermgmt.impl.plugins." + name);
    }

    private static Map<String, String> user(String first, String last, String email) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("First Name", first);
        data.put("Last Name", last);
        data.put("Email", email);
        return data;
    }

    @Test
    public void eachPolicyMakesItsName() throws Exception {
        Map<String, String> expected = new HashMap<String, String>();
        // The sample first name carries a trailing space that no expected name keeps, and the
        // plain policies turn Núñez into Nunez while the Locale ones keep the accents.
        expected.put("FirstNameLastNamePolicy", "Maximiliano.Nunez-Villanueva");
        expected.put("LastNameFirstNamePolicy", "Nunez-Villanueva.Maximiliano");
        expected.put("FirstInitialLastNamePolicy", "MNunez-Villanueva");
        expected.put("LastNameFirstInitialPolicy", "Nunez-VillanuevaM");
        expected.put("LastNamePolicy", "Nunez-Villanueva");
        expected.put("FirstInitialLastNameLocalePolicy", "MNúñez-Villanueva");
        expected.put("LastNameFirstInitialLocalePolicy", "Núñez-VillanuevaM");
        expected.put("LastNameLocalePolicy", "Núñez-Villanueva");
        // The AD variants stop at 20 characters: Maximiliano (11), the dot and Nunez-Vi (8) make
        // 20, as do Nunez-Villanueva (16), the dot and Max.
        expected.put("FirstNameLastNamePolicyForAD", "Maximiliano.Nunez-Vi");
        expected.put("LastNameFirstNamePolicyForAD", "Nunez-Villanueva.Max");
        // With an email given, the email policy and both combo policies take the address, the last
        // one without its domain.
        expected.put("EmailIdPolicy", "max.nunez@example.com");
        expected.put("DefaultComboPolicy", "max.nunez@example.com");
        expected.put("ComboWithoutUserDomainNamePolicy", "max.nunez");
        // The registry must hold exactly the 13 policies listed, so a policy added without an
        // expected name fails here.
        assertEquals(expected.size(), PluginFramework.getPluginRegistry().getPlugins(UserNamePolicy.class.getName()).size());
        for (Plugin plugin : PluginFramework.getPluginRegistry().getPlugins(UserNamePolicy.class.getName())) {
            // The simple name is what follows the plug-in ID's last dot, for example
            // FirstNameLastNamePolicy.
            String name = plugin.getPluginID().substring(plugin.getPluginID().lastIndexOf('.') + 1);
            assertEquals(name, expected.get(name), policy(name).getUserNameFromPolicy(
                user("Maximiliano ", "Núñez-Villanueva", "max.nunez@example.com")));
        }
        // Without an email the combo policy falls back to first and last name joined by a dot.
        assertEquals("Jane.Roe", policy("DefaultComboPolicy").getUserNameFromPolicy(user("Jane", "Roe", null)));
    }

    @Test
    public void takenNamesGetANumberAndMissingNamesAreRefused() throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "JROE");
        attrs.put("Status", "Active");
        // JROE, in capitals, takes the name the policy would make for Jane Roe.
        Platform.getService(EntityManager.class).createEntity("User", attrs);
        UserNamePolicy policy = policy("FirstInitialLastNamePolicy");
        // The taken JRoe gets the number 1 appended; JRoe itself is rejected as taken despite the
        // different case.
        assertEquals("JRoe1", policy.getUserNameFromPolicy(user("Jane", "Roe", null)));
        assertFalse(policy.isUserNameValid("JRoe", user("Jane", "Roe", null)));
        assertTrue(policy.isUserNameValid("JRoe1", user("Jane", "Roe", null)));
        try {
            // A last name of a single space counts as missing.
            policy.getUserNameFromPolicy(user("Jane", " ", null));
            fail();
        } catch (UserNameGenerationException e) {
            assertEquals("IAM-3050097", e.getErrorCode());
        }
    }
}
