/*
 * Supplies an empty evaluateAccessPolicies for role post-processing, so whatever role key and
 * orchestration reach it, no access policy work is done and nothing is thrown.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.ldap.role;

import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RolePostProcessActionHandler
         extends oracle.iam.identity.rolemgmt.impl.handlers.role.RolePostProcessActionHandler  implements
         PostProcessHandler {

    /*
     * No processing of access policies.
     */
    public void evaluateAccessPolicies(String entityId, Orchestration orchestration) throws Exception {
        // No processing of access policies
    }
}
