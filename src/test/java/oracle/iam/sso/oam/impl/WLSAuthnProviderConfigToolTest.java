package oracle.iam.sso.oam.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * The authentication providers tool as its README command runs it, against the stand-in domain:
 * it configures single sign-on in the policy store and, in an edit session, puts the access
 * manager's asserter, the platform's signature authenticator and the directory's authenticator
 * before the realm's default providers, in place of the platform's own authentication provider.
 */
public class WLSAuthnProviderConfigToolTest {

    @Test
    public void configureWLSAuthnProvidersSetsTheRealmsProvidersInOrder() throws Exception {
        // With ORACLE_HOME unset the parent is null and the path resolves against the working
        // directory.
        File config = new File(System.getenv("ORACLE_HOME"), "ssointg/config");
        // The tool reads its answers from this directory, so it must exist before the file is
        // written.
        config.mkdirs();
        NotificationHandlerAutomationToolTest.write(new File(config, "configureWLSAuthnProviders.config"),
            "OIM_WLSHOST=localhost\nOIM_WLSPORT=7001\nOIM_WLSADMIN=weblogic\nOIM_WLSADMIN_PWD=Welcome1\n"
            + "IDSTORE_DIRECTORYTYPE=OID\nIDSTORE_HOST=ldaphost\nIDSTORE_PORT=1389\n"
            + "IDSTORE_BINDDN=cn=oimLDAP,dc=example,dc=com\nIDSTORE_BINDDN_PWD=Welcome1\n"
            + "IDSTORE_USERSEARCHBASE=cn=Users,dc=example,dc=com\nIDSTORE_GROUPSEARCHBASE=cn=Groups,dc=example,dc=com\n");

        // Runs unattended: every value the command needs comes from the file written above.
        WLSAuthnProviderConfigTool.main(new String[] { "-configureWLSAuthnProviders" });

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName[] providers = (ObjectName[]) server.getAttribute(new ObjectName("Security:Name=myrealm"), "AuthenticationProviders");
        String[] names = new String[providers.length];
        for (int i = 0; i < providers.length; i++) {
            names[i] = (String) server.getAttribute(providers[i], "Name");
        }
        // Order is asserted because the realm consults providers in sequence; the three added ones
        // must come before the platform's defaults.
        assertArrayEquals(new String[] { "OAMIDAsserter", "OIMSignatureAuthenticator", "OIDAuthenticator",
            "DefaultAuthenticator", "DefaultIdentityAsserter" }, names);
        // Indexes 0 and 2 are meaningful only because the order was checked first.
        assertEquals("REQUIRED", server.getAttribute(providers[0], "ControlFlag"));
        assertArrayEquals(new String[] { "ObSSOCookie", "OAM_REMOTE_USER" }, (String[]) server.getAttribute(providers[0], "ActiveTypes"));
        assertEquals("ldaphost", server.getAttribute(providers[2], "Host"));
        assertEquals("SUFFICIENT", server.getAttribute(providers[2], "ControlFlag"));
        assertNotNull(server.getAttribute(new ObjectName("com.oracle.jps:type=JpsConfig"), "SSO"));
    }
}
