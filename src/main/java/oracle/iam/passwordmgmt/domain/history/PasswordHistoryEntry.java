/*
 * Holds one stored password hash together with the key of its user, its creation time and its
 * creator. PasswordHistoryDBRepository builds these entries from PWH rows and writes new rows from
 * them.
 */
package oracle.iam.passwordmgmt.domain.history;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One earlier password of a user or an account, as stored: hashed.
 */
public class PasswordHistoryEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String hashedPassword;

    private String userKey;

    private Timestamp createDate;

    private String createdBy;

    /**
     * Only the hash is set here; the user key, time and creator stay null.
     */
    public PasswordHistoryEntry(String hashedPassword) {
        this.hashedPassword = hashedPassword;
    }

    public PasswordHistoryEntry(String userKey, String hashedPassword, Timestamp createDate) {
        this(userKey, hashedPassword, createDate, null);
    }

    /**
     * PasswordHistoryDBRepository passes its columns in this argument order: user key, hash, time,
     * creator.
     */
    public PasswordHistoryEntry(String userKey, String hashedPassword, Timestamp createDate, String createdBy) {
        this.userKey = userKey;
        this.hashedPassword = hashedPassword;
        this.createDate = createDate;
        this.createdBy = createdBy;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getHashedPassword() {
        return hashedPassword;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }
}
