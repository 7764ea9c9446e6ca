// Stand-in for com.thortech.xl.dataobj.util.tcPasswordUtilities, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj.util;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import oracle.iam.passwordmgmt.domain.PasswordHasher;

/**
 * Password helpers of the legacy engine: the password history (table PWH) is kept here; the
 * checks against a password policy are the legacy engine's, which belongs to the host platform,
 * and say so when called.
 */
public class tcPasswordUtilities {

    private final tcDataBase database;

    public tcPasswordUtilities(tcDataBase database) {
        this.database = database;
    }

    /** Adds a password of a user (and account, or 0) to the password history, hashed with the salt as the history reads it. */
    public void insertPwdInPWHTable(String password, long userKey, long accountKey, String salt)
        throws tcDataAccessException {
        PreparedStatementUtil statement = new PreparedStatementUtil();
        statement.setStatement(database,
            "insert into pwh (usr_key, orc_key, pwh_password, pwh_salt, pwh_create) values (?, ?, ?, ?, current_timestamp)");
        statement.setLong(1, userKey);
        statement.setLong(2, accountKey);
        statement.setString(3, new PasswordHasher().hash(password, salt));
        statement.setString(4, salt);
        statement.executeUpdate();
    }

    public String checkUserPassword(String policyKey, String password, String userId, String firstName,
                                    String lastName, long userKey) {
        throw new UnsupportedOperationException("the password policy checks of the legacy engine");
    }

    public int getWarnAfter() {
        throw new UnsupportedOperationException("the password policy checks of the legacy engine");
    }

    public int getExpiresAfter() {
        throw new UnsupportedOperationException("the password policy checks of the legacy engine");
    }
}
