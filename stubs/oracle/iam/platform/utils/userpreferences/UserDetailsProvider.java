// Stand-in for the host platform's user details plug-in point (oracle.iam.platform.utils.userpreferences.UserDetailsProvider).
package oracle.iam.platform.utils.userpreferences;

import java.util.Map;

/**
 * Gives the details of a logged-in user (see ContextManager.USERDETAILS), and the user login of
 * a container principal.
 */
public interface UserDetailsProvider {

    @SuppressWarnings("rawtypes")
    Map getUserDetails(String userId) throws UserDetailsException;

    String getOIMUserLoginId(String jaasUserPrincipal) throws UserDetailsException;
}
