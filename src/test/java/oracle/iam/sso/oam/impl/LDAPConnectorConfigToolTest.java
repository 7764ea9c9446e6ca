/*
 * Builds a connector package in a temporary media folder and single sign-on templates under
 * ORACLE_HOME, writes the tool's config file, then calls the tool's main with only the operation
 * flag. The first test checks the resulting target and trusted applications, the common name
 * policy property, the integration MBean's directory type and the container rules document in MDS.
 * The second adds the package's own pre-config file and checks that it holds the same text after
 * the run. Both delete the common name policy property afterwards.
 */
package oracle.iam.sso.oam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.management.ObjectName;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.util.Constants;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Action;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.application.vo.Condition;
import oracle.iam.application.vo.CorrelationRule;
import oracle.iam.application.vo.CorrelationRuleElement;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.Organization;
import oracle.iam.application.vo.ProvisioningConfig;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.RuleElementOperator;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.SituationResponse;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.DirectoryConfiguration;
import oracle.iam.platform.mbeans.SSOIntegration;

import org.junit.Test;

/**
 * The directory connector tool as its README command runs it, on a connector package: it makes
 * the single sign-on target and trusted applications of the connector's templates, sets the
 * common name policy and the integration's directory settings, and adds the container rules.
 */
public class LDAPConnectorConfigToolTest {

    @Test
    public void configureLDAPConnectorMakesTheSSOApplicationsAndSetsTheIntegration() throws Exception {
        Launcher.boot();
        // The media folder is laid out as a connector package: configuration holds the installer
        // descriptor, bundle holds the connector jar and xml holds the packaged target template.
        File media = Files.createTempDirectory("oid").toFile();
        new File(media, "configuration").mkdir();
        new File(media, "bundle").mkdir();
        new File(media, "xml").mkdir();
        // The installer descriptor names the connector, its version 12.2.1.3.0 and one ICF bundle
        // artifact, oid.jar, taken from the bundle folder.
        NotificationHandlerAutomationToolTest.write(new File(media, "configuration/OID-CI.xml"), "<ConnectorInstaller"
            + " name='OID Connector' version='12.2.1.3.0'><Artifact type='ICFBundle' source='bundle'><Element>oid.jar</Element>"
            + "</Artifact></ConnectorInstaller>");
        // The jar is empty apart from its manifest, which carries bundle name oid.bundle, the same
        // Bundle Name the templates below use, and bundle version 1.0.
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("ConnectorBundle-Name", "oid.bundle");
        manifest.getMainAttributes().putValue("ConnectorBundle-Version", "1.0");
        new JarOutputStream(new FileOutputStream(new File(media, "bundle/oid.jar")), manifest).close();
        // The packaged target template carries the same connector version as the descriptor and
        // the same bundle version as the manifest, so these sources agree.
        Application ootb = new Application();
        ootb.setConnectorVersion("12.2.1.3.0");
        ootb.setAdvanceConfig(Collections.singletonList(new Attribute("Bundle Version", "1.0")));
        write(ootb, new File(media, "xml/OID-target-template.xml"));
        // Templates go under ORACLE_HOME/ssointg/connector/oid, and the config file goes two
        // levels up from there, under ssointg/config.
        File templates = new File(System.getenv("ORACLE_HOME"), "ssointg/connector/oid");
        templates.mkdirs();
        // The target template is built non-authoritative and the trusted one authoritative;
        // template below shows how the two differ.
        write(template(media, false), new File(templates, "OID-OAM-Target-Template.xml"));
        write(template(media, true), new File(templates, "OID-auth-template.xml"));
        // An empty pre-config data file; the second test puts a different copy of this file in the
        // media and checks that the copy survives.
        NotificationHandlerAutomationToolTest.write(new File(templates, "OID-OAM-pre-config.xml"), "<xl-ddm-data/>");
        // IDSTORE_HOST ldaphost is expected as the target's first basic config value,
        // SSO_TARGET_APPINSTANCE_NAME SSOTarget names the target and, through
        // SSOTrusted-for-SSOTarget, the trusted application, IDSTORE_DIRECTORYTYPE OID is expected
        // on the integration MBean, and CONNECTOR_MEDIA_PATH points at the media folder built
        // above.
        NotificationHandlerAutomationToolTest.write(new File(templates.getParentFile().getParentFile(),
            "config/configureLDAPConnector.config"),
            "OIM_WLSHOST=localhost\nOIM_WLSPORT=7001\nOIM_WLSADMIN=weblogic\nOIM_WLSADMIN_PWD=Welcome1\nOIM_SERVER_NAME=oim_server1\n"
            + "OIM_HOST=localhost\nOIM_PORT=14000\nWLS_OIM_SYSADMIN_USER=OIMINTERNAL\nWLS_OIM_SYSADMIN_USER_PWD=Welcome1\n"
            + "IDSTORE_DIRECTORYTYPE=OID\nIDSTORE_HOST=ldaphost\nIDSTORE_PORT=1389\nIDSTORE_BINDDN_PWD=Welcome1\n"
            + "IDSTORE_OIMADMINUSERDN=cn=oimLDAP,dc=example,dc=com\nIDSTORE_OIMADMINUSER_PWD=Welcome1\n"
            + "IDSTORE_SEARCHBASE=dc=example,dc=com\nIDSTORE_USERSEARCHBASE=cn=Users,dc=example,dc=com\n"
            + "IDSTORE_GROUPSEARCHBASE=cn=Groups,dc=example,dc=com\nSSO_TARGET_APPINSTANCE_NAME=SSOTarget\n"
            + "CONNECTOR_MEDIA_PATH=" + media + "\n");

        // Only the operation flag is passed; every other setting comes from the config file.
        LDAPConnectorConfigTool.main(new String[] { "-configureLDAPConnector" });

        ApplicationManager applications = Platform.getService(ApplicationManager.class);
        // The template left host null, so this passes only once the tool has set the value to
        // ldaphost.
        assertEquals("ldaphost", applications.getApplication("SSOTarget").getBasicConfig().get(0).getValue());
        assertTrue(applications.getApplication("SSOTrusted-for-SSOTarget").isAuthoritative());
        SystemConfigurationService properties = Platform.getService(SystemConfigurationService.class);
        assertEquals("oracle.iam.ssointg.impl.handlers.account.commonname.plugins.impl.FirstNameLastNamePolicy",
            properties.getSystemProperty("SSO.DefaultCommonNamePolicyImpl").getPtyValue());
        // Deleted so that the property does not carry over into later tests.
        properties.deleteSystemProperty("SSO.DefaultCommonNamePolicyImpl", new Date());
        // Read through the platform MBean server under the integration MBean's registered name.
        assertEquals("OID", ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(SSOIntegration.NAME), "DirectoryType"));
        // Only the presence of the container rules document is checked, not its content.
        assertNotNull(Platform.getMDSInstance().getDocuments().get(DirectoryConfiguration.CONTAINER_RULES));
    }

    @Test
    public void configureLDAPConnectorPutsBackThePreConfigFileThePackageHad() throws Exception {
        Launcher.boot();
        File media = Files.createTempDirectory("oid").toFile();
        new File(media, "configuration").mkdir();
        new File(media, "bundle").mkdir();
        new File(media, "xml").mkdir();
        NotificationHandlerAutomationToolTest.write(new File(media, "configuration/OID-CI.xml"), "<ConnectorInstaller"
            + " name='OID Connector' version='12.2.1.3.0'><Artifact type='ICFBundle' source='bundle'><Element>oid.jar</Element>"
            + "</Artifact></ConnectorInstaller>");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("ConnectorBundle-Name", "oid.bundle");
        manifest.getMainAttributes().putValue("ConnectorBundle-Version", "1.0");
        new JarOutputStream(new FileOutputStream(new File(media, "bundle/oid.jar")), manifest).close();
        Application ootb = new Application();
        ootb.setConnectorVersion("12.2.1.3.0");
        ootb.setAdvanceConfig(Collections.singletonList(new Attribute("Bundle Version", "1.0")));
        write(ootb, new File(media, "xml/OID-target-template.xml"));
        // Unlike the first test, the media's xml folder holds its own pre-config file, with a
        // package element that the empty template copy lacks.
        File preConfig = new File(media, "xml/OID-OAM-pre-config.xml");
        NotificationHandlerAutomationToolTest.write(preConfig, "<xl-ddm-data><package/></xl-ddm-data>");
        File templates = new File(System.getenv("ORACLE_HOME"), "ssointg/connector/oid");
        templates.mkdirs();
        write(template(media, false), new File(templates, "OID-OAM-Target-Template.xml"));
        write(template(media, true), new File(templates, "OID-auth-template.xml"));
        NotificationHandlerAutomationToolTest.write(new File(templates, "OID-OAM-pre-config.xml"), "<xl-ddm-data/>");
        NotificationHandlerAutomationToolTest.write(new File(templates.getParentFile().getParentFile(),
            "config/configureLDAPConnector.config"),
            "OIM_WLSHOST=localhost\nOIM_WLSPORT=7001\nOIM_WLSADMIN=weblogic\nOIM_WLSADMIN_PWD=Welcome1\nOIM_SERVER_NAME=oim_server1\n"
            + "OIM_HOST=localhost\nOIM_PORT=14000\nWLS_OIM_SYSADMIN_USER=OIMINTERNAL\nWLS_OIM_SYSADMIN_USER_PWD=Welcome1\n"
            + "IDSTORE_DIRECTORYTYPE=OID\nIDSTORE_HOST=ldaphost\nIDSTORE_PORT=1389\nIDSTORE_BINDDN_PWD=Welcome1\n"
            + "IDSTORE_OIMADMINUSERDN=cn=oimLDAP,dc=example,dc=com\nIDSTORE_OIMADMINUSER_PWD=Welcome1\n"
            + "IDSTORE_SEARCHBASE=dc=example,dc=com\nIDSTORE_USERSEARCHBASE=cn=Users,dc=example,dc=com\n"
            + "IDSTORE_GROUPSEARCHBASE=cn=Groups,dc=example,dc=com\nSSO_TARGET_APPINSTANCE_NAME=SSOTarget\n"
            + "CONNECTOR_MEDIA_PATH=" + media + "\n");

        // The finally clause deletes the common name policy property even if the tool throws,
        // since this test does not check that property.
        try {
            LDAPConnectorConfigTool.main(new String[] { "-configureLDAPConnector" });
        } finally {
            Platform.getService(SystemConfigurationService.class).deleteSystemProperty("SSO.DefaultCommonNamePolicyImpl", new Date());
        }

        // The media's pre-config file must still hold its original text after the tool has run.
        assertEquals("<xl-ddm-data><package/></xl-ddm-data>",
            new String(Files.readAllBytes(preConfig.toPath()), StandardCharsets.UTF_8));
    }

    /** The connector's single sign-on template of the target or trusted application, as the tool fills it. */
    private static Application template(File media, boolean authoritative) {
        // The one form attribute maps the connector's __NAME__ to Login, the field the trusted
        // correlation rule below compares with User Login.
        SchemaAttribute login = new SchemaAttribute("__NAME__", "Login", DataType.String, true, true, null);
        Form form = new Form();
        form.setName(authoritative ? "SSOTrusted" : "SSOTarget");
        // Wrapped in ArrayList because Collections.singletonList alone gives a list that cannot be
        // added to.
        form.setSchemaAttribute(new ArrayList<SchemaAttribute>(Collections.singletonList(login)));
        ObjectClass account = new ObjectClass();
        account.setName("User");
        account.setForm(form);
        SituationResponse response = new SituationResponse();
        // Takes the first declared constants of Condition and Action, giving one reconciliation
        // situation response without relying on their names.
        response.setSituation(Condition.values()[0]);
        response.setResponse(Action.values()[0]);
        ReconConfig recon = new ReconConfig();
        recon.setSituationResponse(Collections.singletonList(response));
        // Only the trusted application gets an identity correlation rule: one AND-joined element
        // comparing Login with User Login.
        if (authoritative) {
            CorrelationRule rule = new CorrelationRule();
            rule.setRuleOperator("AND");
            rule.setRuleElements(Collections.singletonList(
                new CorrelationRuleElement("Login", "User Login", RuleElementOperator.Equals, false)));
            recon.setIdentityCorrelationRule(rule);
        }
        account.setReconConfig(recon);
        // Only the target gets a provisioning config, and only the target is marked requestable in
        // the catalog below.
        account.setProvisioningConfig(authoritative ? null : new ProvisioningConfig());
        Application app = new Application();
        app.setConnectorDisplayName("OID Connector");
        // The %-delimited placeholders stand for connector version, bundle version and bind
        // password, and the media and config above carry values for each: 12.2.1.3.0, 1.0 and
        // IDSTORE_BINDDN_PWD.
        app.setConnectorVersion("%CONNECTOR_VERSION%");
        app.setConnectorDeploymentPath(media.getPath());
        app.setAuthoritative(authoritative);
        // host starts null so that the first test's host assertion depends on the tool filling it.
        app.setBasicConfig(new ArrayList<BasicAttribute>(Arrays.asList(new BasicAttribute("host", null),
            new BasicAttribute("credentials", "%IDSTORE_BINDDN_PWD%"))));
        app.setAdvanceConfig(new ArrayList<Attribute>(Arrays.asList(new Attribute("Bundle Name", "oid.bundle"),
            new Attribute("Bundle Version", "%BUNDLE_VERSION%"), new Attribute("Connector Name", "oid.Connector"))));
        app.setCatalogAttribute(authoritative ? null
            : Collections.singletonList(new Attribute(Constants.CATALOG.IS_REQUESTABLE.getName(), "true")));
        // Empty but mutable, unlike Collections.emptyList.
        app.setOrganization(new ArrayList<Organization>());
        app.setStatus(Constants.Status.ACTIVE);
        app.setObjectClass(Collections.singletonList(account));
        return app;
    }

    /**
     * Marshals the application to XML in the given file, and the writer is closed in finally even
     * when marshalling fails.
     */
    private static void write(Application app, File file) throws Exception {
        FileWriter xml = new FileWriter(file);
        try {
            Utility.marshallApplicationVO(Application.class, app, xml);
        } finally {
            xml.close();
        }
    }
}
