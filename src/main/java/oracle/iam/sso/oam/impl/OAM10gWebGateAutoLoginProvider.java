/*
 * Builds the OAM 10g webgate authentication cookie from the token held by
 * AbstractOAMAutoLoginProvider, and returns the inherited redirect URL unchanged.
 */
package oracle.iam.sso.oam.impl;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.Cookie;

import oracle.iam.sso.exception.AutoLoginException;

public class OAM10gWebGateAutoLoginProvider extends AbstractOAMAutoLoginProvider {

    private static final String OAM_10G_WEBGATE_AUTHN_COOKIE_NAME = "ObSSOCookie";

    @Override
    public Set<Cookie> getAuthenticationCookies(String resourceHost, int resourcePort) 
            throws AutoLoginException {
        // One cookie named ObSSOCookie carries the token, with path / and the configured cookie
        // domain and expiry; it is returned as a single-element set.
        String authnCookieValue = super.getToken();
        Cookie oam10gAuthnCookie = 
                        new Cookie(OAM_10G_WEBGATE_AUTHN_COOKIE_NAME, authnCookieValue);
        oam10gAuthnCookie.setMaxAge(accessInfo.getCookieExpiryInterval());
        oam10gAuthnCookie.setDomain(accessInfo.getCookieDomain());
        oam10gAuthnCookie.setPath("/");
        Set<Cookie> oam10gAuthnCookies = new HashSet<Cookie>();
        oam10gAuthnCookies.add(oam10gAuthnCookie);
        return oam10gAuthnCookies;
    }

    @Override
    public String getRedirectionURL() {
        return REDIRECT_URL;
    }

}
