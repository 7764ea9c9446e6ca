package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;
import java.util.Map;

import oracle.idm.common.ipf.api.vo.UserInfoInterface;
import oracle.idm.common.ipf.api.vo.UserStatusInterface;

/**
 * A user's data for the password framework: account status, the password policy that applies
 * and the challenge values.
 */
public class OimUserInfo implements UserInfoInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private final UserStatusInterface status;

    private final PasswordPolicyInfo policy;

    private final Map<String, Object> challenges;

    /**
     * The arguments are held, not copied; serializing needs the status and map contents to be
     * serializable too.
     */
    public OimUserInfo(UserStatusInterface status, PasswordPolicyInfo policy, Map<String, Object> challenges) {
        this.status = status;
        this.policy = policy;
        this.challenges = challenges;
    }
}
