// Stand-in for the host platform's application server sign-in (oracle.iam.platform.auth.api.AppServerAutologinHandler).
package oracle.iam.platform.auth.api;

import javax.servlet.http.HttpServletRequest;

/**
 * Signs a user in to the application server for the request, without a password. The server's
 * sign-in is not part of this project: no implementation is registered.
 */
public interface AppServerAutologinHandler {

    void doSignatureAutologin(String userLogin, HttpServletRequest request) throws Exception;
}
