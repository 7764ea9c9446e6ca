package oracle.iam.sso.api;

import java.util.Set;

import javax.servlet.http.Cookie;

import oracle.iam.sso.exception.AutoLoginException;

/**
 * Logs a user in to the single sign-on server after a password change and hands back the
 * cookies and the redirection URL of that session.
 */
public interface AutoLoginProvider {

	/**
	 * The password is passed as a String here.
	 */
	public void login(String absoluteURL, String userName, String userPassword, String clientIP)
			throws AutoLoginException;

	/**
	 * The cookies are asked for by the host and port of the resource they are meant for.
	 */
	public Set<Cookie> getAuthenticationCookies(String resourceHost, int resourcePort) throws AutoLoginException;

	/**
	 * Declares no exception, unlike the other two methods.
	 */
	public String getRedirectionURL();
}
