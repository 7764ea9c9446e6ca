// Stand-in for the host platform's UpdatePolicy: sets the value of an obligation of an authorization policy.
package oracle.iam.platform.authopss.util;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.authopss.api.PolicyConstants;

/**
 * Sets the value of an obligation of an authorization policy.
 */
public class UpdatePolicy {

    /** The obligation values set on each policy, by policy name and obligation id. */
    private static final Map<String, Map<String, String>> OBLIGATIONS = new HashMap<String, Map<String, String>>();

    private String policyName;
    private PolicyConstants.Obligations obligation;
    private String value;

    public UpdatePolicy(String policyName, PolicyConstants.Obligations obligation, String value) {
        this.policyName = policyName;
        this.obligation = obligation;
        this.value = value;
    }

    public void updatePolicyForObligation() {
        synchronized (OBLIGATIONS) {
            Map<String, String> values = OBLIGATIONS.get(policyName);
            if (values == null) {
                values = new HashMap<String, String>();
                OBLIGATIONS.put(policyName, values);
            }
            values.put(obligation.getId(), value);
        }
    }
}
