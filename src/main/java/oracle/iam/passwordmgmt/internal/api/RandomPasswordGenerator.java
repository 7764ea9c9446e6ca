package oracle.iam.passwordmgmt.internal.api;

import oracle.iam.identity.usermgmt.vo.User;

/**
 * Makes a random password that follows the password policy applying to a user.
 */
public interface RandomPasswordGenerator {

    /**
     * A char array, which the caller may overwrite once the password is used.
     */
    char[] generatePassword(User user);
}
