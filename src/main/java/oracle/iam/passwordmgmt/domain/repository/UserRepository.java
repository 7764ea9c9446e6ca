package oracle.iam.passwordmgmt.domain.repository;

import oracle.iam.passwordmgmt.vo.UserInfo;

/**
 * Finds the users whose passwords are managed.
 */
public interface UserRepository {

    /** The user of the login given. */
    UserInfo getUserInfo(String userLogin);

    /** The user of the login (isUserLogin) or of the key given. */
    UserInfo getUserInfo(String userID, boolean isUserLogin);

    /** The user of the login given, with the login and e-mail of the user's manager. */
    UserInfo getUserAndManagerInfo(String userLogin);
}
