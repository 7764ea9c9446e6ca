/*
 * Performs OAM auto-login through the Java agent. login forwards to AbstractOAMAutoLoginProvider
 * with a fixed agent host and port, and getAuthenticationCookies then turns the token held there
 * into two cookies. login must run first, since it also records the redirect URL.
 */
package oracle.iam.sso.oam.impl;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.Cookie;

import oracle.iam.platform.utils.URLUtil;
import oracle.iam.sso.exception.AutoLoginException;

public class OAMJavaWebGateAutoLoginProvider extends AbstractOAMAutoLoginProvider {
    private static final String OAM_JAVA_AGENT_COOKIE_NAME = "OAMAuthnCookie";
    private static final String OAM_JAVA_AGENT_HOST_ID = "IAMSuiteAgent";
    private static final int DEFAULT_PORT = 80;

    @Override
    public void login(String absoluteURL, String userName, String userPassword, String clientIP) 
    				throws AutoLoginException {
        System.out.println("IN PATCHED AUTO LOGIN PROVIDER: primaryResourceHost=" +OAM_JAVA_AGENT_HOST_ID);
        String primaryResourceHost = OAM_JAVA_AGENT_HOST_ID;
        int primaryResourcePort = DEFAULT_PORT;
        // The redirect keeps the URL as given. Only the copy passed to the parent login is
        // rewritten by URLUtil.getRestURL, and only when it is a non-null full URL.
        REDIRECT_URL = absoluteURL;
        
        if(absoluteURL != null && URLUtil.isFullURL(absoluteURL)) {
            absoluteURL = URLUtil.getRestURL(absoluteURL);
        }
        super.login(primaryResourceHost, primaryResourcePort, absoluteURL, userName, userPassword, clientIP);
    }
    
    @Override
    public Set<Cookie> getAuthenticationCookies(String resourceHost, int resourcePort)
            throws AutoLoginException {
        String authnCookieVal = super.getToken();
        System.out.println("Autologin success.");
        // Per-agent cookie name: for example, host h and port 14000 give OAMAuthnCookie_h:14000.
        // No domain is set on this cookie.
        String authnCookieName = OAM_JAVA_AGENT_COOKIE_NAME + "_" + resourceHost + ":" + resourcePort;
        
        Cookie javaAgentAuthnCookie = new Cookie(authnCookieName, authnCookieVal);
        javaAgentAuthnCookie.setPath("/");
        javaAgentAuthnCookie.setMaxAge(accessInfo.getCookieExpiryInterval());
        
        String assertionCookieName = OAM_JAVA_AGENT_COOKIE_NAME;
        // A second cookie with the same token uses the bare name and the configured cookie domain.
        Cookie javaAgentAssrnCookie = new Cookie(assertionCookieName, authnCookieVal);
        javaAgentAssrnCookie.setMaxAge(accessInfo.getCookieExpiryInterval());
        javaAgentAssrnCookie.setDomain(accessInfo.getCookieDomain());
        javaAgentAssrnCookie.setPath("/");
        
        Set<Cookie> authnCookies = new HashSet<Cookie>();
        authnCookies.add(javaAgentAuthnCookie);
        authnCookies.add(javaAgentAssrnCookie);
        
        return authnCookies;
    }

    @Override
    public String getRedirectionURL() {      
        return REDIRECT_URL;
    }
}
