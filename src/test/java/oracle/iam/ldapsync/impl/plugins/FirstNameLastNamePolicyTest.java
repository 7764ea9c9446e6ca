/*
 * Fetches the first-name/last-name common-name policy from the plug-in registry and feeds it user
 * data maps built from first and last names. One test expects an update to keep the existing
 * common name when the new names differ from the stored ones only in letter case. The other
 * expects an empty last name to be refused with a specific error code.
 */
package oracle.iam.ldapsync.impl.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import oracle.iam.ldapsync.api.CommonNamePolicy;
import oracle.iam.ldapsync.exception.CommonNameGenerationException;
import oracle.iam.platform.pluginframework.PluginFramework;

import org.junit.Test;

/**
 * The directory sync's first-name/last-name common-name policy, found through the plug-in registry
 * as the common-name generation finds it.
 */
public class FirstNameLastNamePolicyTest {

    private static String commonName(HashMap<String, Object> data) throws Exception {
        CommonNamePolicy policy = (CommonNamePolicy) PluginFramework.getPluginRegistry().getPluginInstance(
            CommonNamePolicy.class.getName(), FirstNameLastNamePolicy.class.getName());
        return policy.getCommonNameFromPolicy(data);
    }

    private static HashMap<String, Object> user(String first, String last) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("First Name", first);
        data.put("Last Name", last);
        return data;
    }

    @Test
    public void anUpdateThatKeepsTheNamesKeepsTheCommonName() throws Exception {
        HashMap<String, Object> data = user("John", "Doe");
        data.put("Common Name", "Johnny D");
        // EXISTING_DATA holds the stored user, whose names differ from the new ones only in case;
        // the policy is expected to treat that as no change and return the given Common Name
        // unchanged.
        data.put("EXISTING_DATA", user("john", "DOE"));
        assertEquals("Johnny D", commonName(data));
    }

    @Test
    public void aLastNameIsRequired() throws Exception {
        try {
            // The last name is an empty string, not a missing key. If no exception is thrown,
            // fail's AssertionError passes through the catch, because it is not a
            // CommonNameGenerationException.
            commonName(user("John", ""));
            fail("a common name without a last name");
        } catch (CommonNameGenerationException e) {
            assertEquals("IAM-3010185", e.getErrorCode());
        }
    }
}
