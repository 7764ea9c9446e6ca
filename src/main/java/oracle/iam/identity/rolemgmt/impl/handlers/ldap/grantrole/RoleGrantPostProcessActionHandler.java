package oracle.iam.identity.rolemgmt.impl.handlers.ldap.grantrole;

import java.util.List;

import oracle.iam.platform.kernel.spi.PostProcessHandler;

/**
 * An implementation of RoleGrantPostProcessHandler that extends RoleGrantPostProcessActionHandler and sets the
 * defaultForEvaluateAccessPolicies delegate to false. It overrides evaluateAccessPolicies and
 * defaultForEvaluateAccessPolicies of the parent class so that no access policies are evaluated.
 *
 */
public class RoleGrantPostProcessActionHandler
         extends oracle.iam.identity.rolemgmt.impl.handlers.grantrole.RoleGrantPostProcessActionHandler  implements
         PostProcessHandler {
    
    /**
     * delegate to default for evaluate access policies
     */
    @Override
    public boolean defaultForEvaluateAccessPolicies() {
        // Returning false turns off the parent's default access-policy evaluation after a role
        // grant, so no policies are evaluated for the granted users.
        return false;
    }

    
    /**
     * overide this method by doing nothing
     */
    @Override
    protected void evaluateAccessPolicies(List<String> userKeys, List<String> roleKeys, boolean isRoleGrant)
             throws Exception {
    }

}
