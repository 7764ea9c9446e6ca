/*
 * Fetches the first-name/last-name policy from the plug-in registry by interface and
 * implementation class names, then hands it a data map that holds only a first name and expects a
 * CommonNameGenerationException carrying error code IAM-3010185.
 */
package oracle.iam.ssointg.impl.handlers.account.commonname.plugins.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;

import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.ssointg.exception.CommonNameGenerationException;
import oracle.iam.ssointg.impl.handlers.account.commonname.plugins.api.CommonNamePolicy;

import org.junit.Test;

/**
 * The single sign-on accounts' first-name/last-name common-name policy, found through the plug-in
 * registry: a last name is required.
 */
public class FirstNameLastNamePolicyTest {

    @Test
    public void aLastNameIsRequired() throws Exception {
        CommonNamePolicy policy = (CommonNamePolicy) PluginFramework.getPluginRegistry().getPluginInstance(
            CommonNamePolicy.class.getName(), FirstNameLastNamePolicy.class.getName());
        HashMap<String, Object> data = new HashMap<String, Object>();
        // No last-name entry is put in the map at all, so the policy has to throw instead of
        // building a name from the first name alone.
        data.put("First Name", "John");
        try {
            policy.getCommonNameFromPolicy(data);
            fail("a common name without a last name");
        } catch (CommonNameGenerationException e) {
            assertEquals("IAM-3010185", e.getErrorCode());
        }
    }
}
