/*
 * Checks how the factory picks an auto-login provider class from the version and webgate type held
 * in the platform's single sign-on configuration, and that a provider it returns refuses both
 * sign-in and token lookup when no access server answers. Both tests write into the same
 * SSOConfig, so the after-method clears both settings to keep one test's choices out of the other.
 */
package oracle.iam.sso.oam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.sso.exception.AutoLoginException;

import org.junit.After;
import org.junit.Test;

/**
 * The access-manager auto-login provider that the platform's single sign-on settings select, and
 * a sign-in through it, which no access server confirms here.
 */
public class OAMAutoLoginProviderFactoryTest {

    /**
     * Setters on this object change what the factory sees: each getAutoLoginProvider call below
     * returns a different class after a setter runs.
     */
    private final SSOConfig config = Platform.getConfiguration().getSSOConfig();

    @After
    public void reset() {
        config.setVersion(null);
        config.setWebgateType(null);
    }

    @Test
    public void theVersionThenTheWebgateTypeSelectTheProvider() {
        // With 11G the 11g provider comes back even though a webgate type is also set; the webgate
        // type only decides once the version is switched to 10g.
        config.setVersion("11G");
        config.setWebgateType("javaWebgate");
        assertEquals(OAM11gWebGateAutoLoginProvider.class, OAMAutoLoginProviderFactory.getAutoLoginProvider().getClass());
        config.setVersion("10g");
        assertEquals(OAMJavaWebGateAutoLoginProvider.class, OAMAutoLoginProviderFactory.getAutoLoginProvider().getClass());
        config.setWebgateType("ohsWebgate10g");
        assertEquals(OAM10gWebGateAutoLoginProvider.class, OAMAutoLoginProviderFactory.getAutoLoginProvider().getClass());
        // A webgate type that matches none of the known ones must raise IllegalStateException
        // instead of yielding some provider.
        config.setWebgateType("other");
        try {
            OAMAutoLoginProviderFactory.getAutoLoginProvider();
            fail("an unknown webgate type");
        } catch (IllegalStateException e) {
            // expected
        }
    }

    @Test
    public void aSignInThatNoAccessServerConfirmsGivesNoToken() throws Exception {
        // Only the webgate type is set here; the cast needs the result to extend
        // AbstractOAMAutoLoginProvider, whose login and getToken are exercised below.
        config.setWebgateType("ohsWebgate10g");
        AbstractOAMAutoLoginProvider provider = (AbstractOAMAutoLoginProvider) OAMAutoLoginProviderFactory.getAutoLoginProvider();
        try {
            provider.login("http://localhost:14000/identity", "jdoe", "Secret1", "127.0.0.1");
            fail("signed in without an access server");
        } catch (AutoLoginException e) {
            // expected
        }
        // The failed login leaves no token, so getToken throws AutoLoginException as well.
        try {
            provider.getToken();
            fail("a token without a sign-in");
        } catch (AutoLoginException e) {
            // expected
        }
    }
}
