// Stand-in for the host platform's PolicyManagerProvider: a plug-in through which the authorization service evaluates a policy.
package oracle.iam.platform.authopss.spi;

import java.util.Map;

/**
 * A plug-in through which the authorization service evaluates a policy.
 */
public interface PolicyManagerProvider {

    Map evaluate(String policyName, Map inputValues);
}
