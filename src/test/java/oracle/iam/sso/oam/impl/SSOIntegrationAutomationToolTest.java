/*
 * Runs SSOIntegrationAutomationTool with -configureSSOIntegration and checks what it leaves
 * behind. The first test runs it in-process against a local policy server started by
 * PolicyAdminService and an OamWLST bean on the platform bean server. It then checks the
 * platform's single sign-on settings, the integration bean's mode, the policies posted for the IAM
 * Suite domain and the credential store. The second test runs the tool in its own JVM without a
 * TAP URL and checks its exit status. turnOff resets the settings after each test.
 */
package oracle.iam.sso.oam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.iam.platform.Platform;
import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.mbeans.SSOIntegration;
import oracle.iam.platform.utils.config.CSFCredentialProvider;
import oracle.iam.sso.api.Constants;
import oracle.oam.PolicyAdminService;

import org.junit.After;
import org.junit.Test;

import weblogic.management.Domain;

import com.sun.net.httpserver.HttpServer;

/**
 * The single sign-on integration tool as its README command runs it: it sets the platform's
 * single sign-on settings through the integration bean, registers the platform as a partner of
 * the access server and seeds its partner key and the access passwords in the credential store, which the platform reads.
 */
public class SSOIntegrationAutomationToolTest {

    /**
     * The JVM's platform bean server, the same one the test later reads IntegrationMode and
     * Partners from.
     */
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    /**
     * Single sign-on is turned off and the version, webgate type and integration mode are cleared,
     * so no test sees another's settings.
     */
    @After
    public void turnOff() throws Exception {
        SSOConfig config = Platform.getConfiguration().getSSOConfig();
        config.setSsoEnabled(false);
        config.setVersion(null);
        config.setWebgateType(null);
        server.setAttribute(new ObjectName(SSOIntegration.NAME), new Attribute("IntegrationMode", null));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void configureSSOIntegrationSetsThePlatformsSettingsAndSeedsTheCredentials() throws Exception {
        File config = new File(System.getenv("ORACLE_HOME"), "ssointg/config");
        config.mkdirs();
        File templates = new File(config.getParentFile(), "templates");
        templates.mkdirs();
        NotificationHandlerAutomationToolTest.write(new File(templates, "Resources.xml"), "<Resources><Resource>"
            + "<applicationDomainName>IAM Suite</applicationDomainName><resourceURL>/identity/**</resourceURL>"
            + "<hostIdentifierName>IAMSuiteAgent</hostIdentifierName><resourceTypeName>HTTP</resourceTypeName>"
            + "<protectionLevel>PROTECTED</protectionLevel><authenticationPolicy>Protected</authenticationPolicy>"
            + "<authorizationPolicy>Protected</authorizationPolicy></Resource></Resources>");
        NotificationHandlerAutomationToolTest.write(new File(templates, "AuthnPolicies.xml"), "<AuthenticationPolicies>"
            + "<AuthenticationPolicy><name>Protected</name><applicationDomainName>IAM Suite</applicationDomainName>"
            + "<authenticationSchemeName>LDAPScheme</authenticationSchemeName></AuthenticationPolicy></AuthenticationPolicies>");
        NotificationHandlerAutomationToolTest.write(new File(templates, "AuthzPolicies.xml"), "<AuthorizationPolicies>"
            + "<AuthorizationPolicy><name>Protected</name><applicationDomainName>IAM Suite</applicationDomainName>"
            + "</AuthorizationPolicy></AuthorizationPolicies>");
        // The policy server is started on port 0, and its actual port is read back from its
        // address wherever the test needs it.
        HttpServer policies = PolicyAdminService.start(0);
        ObjectName oamWLST = new ObjectName("com.oracle.oam:Application=oam_admin,name=OamWLST,type=Config");
        Domain.register(server);
        // This TAP URL is the endpoint that the second test goes without.
        server.setAttribute(oamWLST, new Attribute("TAPURL", "http://oamhost:14100/oam/server/dap/cred_submit"));
        // The access admin port points at the local policy server, so the tool's policy calls land
        // there.
        NotificationHandlerAutomationToolTest.write(new File(config, "configureSSOIntegration.config"),
            "OIM_WLSHOST=localhost\nOIM_WLSPORT=7001\nOIM_WLSADMIN=weblogic\nOIM_WLSADMIN_PWD=Welcome1\nOIM_SERVER_NAME=oim_server1\n"
            + "OAM11G_WLS_ADMIN_HOST=localhost\nOAM11G_WLS_ADMIN_PORT=" + policies.getAddress().getPort()
            + "\nOAM11G_WLS_ADMIN_USER=weblogic\nOAM11G_WLS_ADMIN_PASSWD=Welcome1\nOAM_HOST=oamhost\nOAM_PORT=14100\n"
            + "OAM_SERVER_VERSION=12c\nACCESS_SERVER_HOST=oamhost\nACCESS_SERVER_PORT=5575\nACCESS_GATE_ID=Webgate_IDM\n"
            + "ACCESS_GATE_PWD=Gate1\nWEBGATE_TYPE=ohsWebgate12c\nOAM_TRANSFER_MODE=simple\nSSO_KEYSTORE_JKS_PASSWORD=Welcome1\n"
            + "SSO_GLOBAL_PASSPHRASE=Welcome1\nIDSTORE_OAMADMINUSER=oamadmin\nIDSTORE_OAMADMINUSER_PWD=Welcome1\n"
            + "SSO_INTEGRATION_MODE=CQR\nSSO_ENABLED_FLAG=true\n");

        // PolicyAdminService.PATH followed by a kind names what the tool posted of that kind.
        String base = "http://localhost:" + policies.getAddress().getPort() + PolicyAdminService.PATH;
        Map<String, String> seeded = new HashMap<String, String>();
        try {
            SSOIntegrationAutomationTool.main(new String[] { "-configureSSOIntegration" });
            for (String kind : new String[] { "resource", "authnpolicy" }) {
                // The \A delimiter makes next() return the whole response as one token; the app
                // domain name is URL-encoded, with %20 for its space.
                seeded.put(kind, new Scanner(new URL(base + kind + "?appdomain=IAM%20Suite").openStream(), "UTF-8")
                    .useDelimiter("\\A").next());
            }
        } finally {
            // The policy server is stopped even if the tool or a read fails.
            policies.stop(0);
        }

        SSOConfig sso = Platform.getConfiguration().getSSOConfig();
        assertTrue(sso.isSsoEnabled());
        assertEquals("12c", sso.getVersion());
        assertEquals("CQR", server.getAttribute(new ObjectName(SSOIntegration.NAME), "IntegrationMode"));
        // Partners holds the partner entries the OamWLST bean keeps after the run; OIMPartner's
        // key must match what the credential store returns below.
        Map<String, Object> partners = (Map<String, Object>) server.getAttribute(oamWLST, "Partners");
        assertTrue(seeded.get("resource").contains("<resourceURL>/identity/**</resourceURL>"));
        // The authentication policy that was posted must name a resource.
        assertTrue(seeded.get("authnpolicy").contains("<resource>"));
        // what the tool seeds in the credential store, the platform reads: the access server's partner key, the passwords
        assertEquals(partners.get("OIMPartner"), new CSFCredentialProvider().getGenericCredential("OIM_TAP_PARTNER_KEY"));
        // The access gate and admin passwords from the config file, Gate1 and Welcome1, must be
        // readable through OAMConfigUtil.
        assertEquals("Gate1", OAMConfigUtil.getAccessGatePassword());
        assertEquals("Welcome1", OAMConfigUtil.getOAMAdminPassword());
    }

    /** An access server that gives no TAP endpoint: the partner key can't be seeded, and the program says so in its exit status. */
    @Test
    public void withoutTheTAPEndpointTheProgramEndsWithSSOIntegrationConfigurationFailed() throws Exception {
        File config = new File(System.getenv("ORACLE_HOME"), "ssointg/config");
        config.mkdirs();
        // Unlike the first test there is no local policy server and no TAPURL set, and the
        // transfer mode is open.
        NotificationHandlerAutomationToolTest.write(new File(config, "configureSSOIntegration.config"),
            "OIM_WLSHOST=localhost\nOIM_WLSPORT=7001\nOIM_WLSADMIN=weblogic\nOIM_WLSADMIN_PWD=Welcome1\nOIM_SERVER_NAME=oim_server1\n"
            + "OAM11G_WLS_ADMIN_HOST=localhost\nOAM11G_WLS_ADMIN_PORT=7002\nOAM11G_WLS_ADMIN_USER=weblogic\nOAM11G_WLS_ADMIN_PASSWD=Welcome1\n"
            + "OAM_HOST=oamhost\nOAM_PORT=14100\nOAM_SERVER_VERSION=12c\nACCESS_GATE_ID=Webgate_IDM\nACCESS_GATE_PWD=Gate1\nOAM_TRANSFER_MODE=open\n"
            + "IDSTORE_OAMADMINUSER=oamadmin\nIDSTORE_OAMADMINUSER_PWD=Welcome1\n");
        // The tool runs in a JVM of its own, with this JVM's java binary and class path, so its
        // exit status reaches the test through waitFor; inheritIO sends its output to the test's
        // console.
        Process tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), SSOIntegrationAutomationTool.class.getName(), "-configureSSOIntegration")
            .inheritIO().start();
        // The exit status must be the value of SSOINTEGRATION_CONFIGURATION_FAILED.
        assertEquals(Constants.ExitCode.SSOINTEGRATION_CONFIGURATION_FAILED.getValue(), tool.waitFor());
    }
}
