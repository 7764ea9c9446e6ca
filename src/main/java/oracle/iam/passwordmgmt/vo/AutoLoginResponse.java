package oracle.iam.passwordmgmt.vo;

import java.util.Set;

import javax.servlet.http.Cookie;

/**
 * What a log-in made after a password operation hands back: where the browser goes next and, with
 * single sign-on, the cookies of the session.
 */
public class AutoLoginResponse {

    /**
     * Both are null until set; the cookie set is stored and returned as given, not copied.
     */
    private Set<Cookie> higherAuthCookies;

    private String redirectionUrl;

    public Set<Cookie> getHigherAuthCookies() {
        return higherAuthCookies;
    }

    public void setHigherAuthCookies(Set<Cookie> higherAuthCookies) {
        this.higherAuthCookies = higherAuthCookies;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public void setRedirectionUrl(String redirectionUrl) {
        this.redirectionUrl = redirectionUrl;
    }
}
