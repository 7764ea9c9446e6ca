package oracle.iam.identity.usermgmt.api;

import oracle.iam.identity.exception.PasswordVerificationException;

/**
 * Checks a user's current password, for example before a password change.
 */
public interface PasswordVerifier {

    /**
     * Whether the given password is the user's current one; the user is named by key or, when
     * the key is empty, by login.
     */
    boolean isOldPasswordCorrect(String userKey, String userLogin, char[] oldPassword)
        throws PasswordVerificationException;
}
