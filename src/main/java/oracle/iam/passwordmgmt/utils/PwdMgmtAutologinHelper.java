/*
 * Logs a user in after password management and returns an AutoLoginResponse holding where to
 * redirect and, for SSO, the authentication cookies. getInstance lazily creates one shared helper,
 * and its constructor reads the SSOConfig from platform configuration. doAutologin reads host,
 * port, client address and scheme from the request and makes a relative protected URL absolute. It
 * then either logs in through the OAM auto-login provider or runs the app-server signature login.
 * Any failure in either branch is logged and rethrown as LoginException.
 */
package oracle.iam.passwordmgmt.utils;

import java.util.Set;
import java.util.logging.Level;

import javax.security.auth.login.LoginException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.iam.passwordmgmt.impl.PasswordMgmtLogger;
import oracle.iam.passwordmgmt.vo.AutoLoginResponse;
import oracle.iam.platform.Platform;
import oracle.iam.platform.auth.api.AppServerAutologinHandler;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.URLUtil;
import oracle.iam.sso.api.AutoLoginProvider;
import oracle.iam.sso.oam.impl.OAMAutoLoginProviderFactory;

public class PwdMgmtAutologinHelper {
	/**
	 * Shared helper, created on the first getInstance call and returned by every later call.
	 */
	private static PwdMgmtAutologinHelper INSTANCE;
	/**
	 * Set once in the constructor; every doAutologin call asks it whether SSO is enabled to choose
	 * its branch.
	 */
	private SSOConfig ssoConfig;
	
	public static PwdMgmtAutologinHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PwdMgmtAutologinHelper();
		}
		
		return INSTANCE;
	}
	
	private PwdMgmtAutologinHelper() {
		Configuration config = Platform.getConfiguration();
		this.ssoConfig = config.getSSOConfig();
	}
	
	/**
	 * The redirection URL depends on the branch: SSO uses the provider's URL, while non-SSO uses
	 * the caller's protectedUrl exactly as passed in, relative or null included.
	 */
	public AutoLoginResponse doAutologin(HttpServletRequest request, String protectedUrl, String userLogin, String userPasswd) throws LoginException {
		AutoLoginResponse response = new AutoLoginResponse();
		String resourceHost = request.getServerName();
		int resourcePort = request.getServerPort();		
		String clientIP = request.getRemoteAddr();
		String requestProtocol = request.getScheme();
		// Keeps the caller's original value before protectedUrl may be rewritten below; the
		// non-SSO branch redirects to this untouched form.
		String requestedUrl = protectedUrl;
		
		PasswordMgmtLogger.LOGGER.log(Level.FINE, "Requested URL/backUrl is: " + requestedUrl);

		// A null URL stays null and a full URL is kept as is; only a relative one is rebuilt from
		// the request's host, port and scheme.
		if (protectedUrl != null && !URLUtil.isFullURL(protectedUrl)) {
			protectedUrl = URLUtil.getAbsoluteURL(resourceHost,
					resourcePort, protectedUrl, requestProtocol);
		}
		
		PasswordMgmtLogger.LOGGER.log(Level.FINE, "Initialized resource connection details\n" +
				"Resource Host- " + resourceHost +
				" Resource Port- " + resourcePort + 
				"URL- " + protectedUrl +
				" ip-" + clientIP);
		
		Set<Cookie> higherAuthCookies = null;
		
		try {			
			if (this.ssoConfig.isSsoEnabled()) {
				PasswordMgmtLogger.LOGGER.log(Level.FINE, "Doing sso sutologin for " + userLogin);
				AutoLoginProvider oamAutoLoginProvider = OAMAutoLoginProviderFactory
						.getAutoLoginProvider();
				// Login has to succeed on this provider instance before its cookies and
				// redirection URL are read below, since both come from that same instance.
				oamAutoLoginProvider.login(protectedUrl, userLogin, userPasswd, clientIP);
				PasswordMgmtLogger.LOGGER.log(Level.FINE, "Autologin success " + userLogin);
				// Cookies are requested for the host and port the incoming request was sent to.
				higherAuthCookies = oamAutoLoginProvider
						.getAuthenticationCookies(resourceHost,
								resourcePort);
				PasswordMgmtLogger.LOGGER.log(Level.FINE, "SSO Autologin done. Cookies - " + higherAuthCookies);
				response.setHigherAuthCookies(higherAuthCookies);
				response.setRedirectionUrl(oamAutoLoginProvider.getRedirectionURL());
			} else {
				PasswordMgmtLogger.LOGGER.log(Level.FINE, "Doing non-sso autologin for " + userLogin);
				AppServerAutologinHandler loginHandler = Platform
						.getBean(AppServerAutologinHandler.class);
				// Only the login name and the request are passed here; userPasswd is not used on
				// this path.
				loginHandler.doSignatureAutologin(userLogin, request);
				PasswordMgmtLogger.LOGGER.log(Level.FINE, "Autologin successful");
				response.setRedirectionUrl(requestedUrl);
			}

			return response;
		} catch (Exception e) {
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE, "INTERNAL ERROR: Autologin failed " + e.toString());
			throw new LoginException("Error while autologin " + e);
		}	
	}
}
