// Stand-in for the host platform's AllowUnlockUserIfFailedLoginObligation: an obligation that says whether a user locked by failed logins may be unlocked.
package oracle.iam.platform.authopss.api;

import java.util.List;

import oracle.iam.platform.authopss.vo.Obligation;

/**
 * An obligation that says whether a user locked by failed logins may be unlocked.
 */
public class AllowUnlockUserIfFailedLoginObligation extends Obligation {

    private static final long serialVersionUID = 1L;

    public AllowUnlockUserIfFailedLoginObligation(List<String> values) {
        super(PolicyConstants.Obligations.ALLOW_IFLOCKEDBY_FAILLOGINATTEMPS.getId(), values);
    }

    public boolean allowUnlockUserIfFailedLoginAttempts() {
        return getValues() != null && getValues().contains(Boolean.TRUE.toString());
    }
}
