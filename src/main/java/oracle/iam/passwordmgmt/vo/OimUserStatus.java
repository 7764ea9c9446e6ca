package oracle.iam.passwordmgmt.vo;

import java.io.Serializable;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.idm.common.ipf.api.vo.UserStatusInterface;

/**
 * A user's account and password status for the password framework, read from the user's
 * status and password attributes.
 */
public class OimUserStatus implements UserStatusInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private final User user;

    /**
     * The user is held as given; serializing this status needs the user to be serializable.
     */
    public OimUserStatus(User user) {
        this.user = user;
    }
}
