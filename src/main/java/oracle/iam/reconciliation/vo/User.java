package oracle.iam.reconciliation.vo;

import java.io.Serializable;

/**
 * A user that a reconciliation event matched or is linked to, or that acted on it: key and login.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long usrKey;

    private String usrLogin;

    /**
     * This leaves the key and login null, and with no setters such a user stays empty.
     */
    public User() {
    }

    public User(Long usrKey, String usrLogin) {
        this.usrKey = usrKey;
        this.usrLogin = usrLogin;
    }

    public Long getUsrKey() {
        return usrKey;
    }

    public String getUsrLogin() {
        return usrLogin;
    }
}
