package oracle.iam.passwordmgmt.domain.history;

import java.io.Serializable;

/**
 * One earlier password of a user or an account, as stored: hashed.
 */
public class PasswordHistoryEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String hashedPassword;

    public PasswordHistoryEntry(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }
}
