/*
 * Drives the application manager service end to end. The tests check the UI metadata, create a
 * disconnected application and read its generated form through SQL, update one to add a field, and
 * onboard a connected application from a connector package built on the fly, reading its schema
 * from a live connector server. Every write goes through save, which sets the authorization and a
 * user context and records a created application's name in created. The @After hook deletes that
 * application. The bundle test copies LedgerConnector's compiled classes from the test class path
 * into the jar, so that class must be compiled alongside.
 */
package oracle.iam.application.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.util.Constants;
import oracle.iam.application.vo.Action;
import oracle.iam.application.vo.Application;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.application.vo.Condition;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.Organization;
import oracle.iam.application.vo.ProvisioningConfig;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.SituationResponse;
import oracle.iam.catalog.impl.CatalogServiceImplTest;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.apache.commons.io.FileUtils;
import org.identityconnectors.common.security.SecurityUtil;
import org.identityconnectors.framework.server.ConnectorServer;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

/**
 * What the application pages may offer, and an application onboarded, through the registered application manager.
 */
public class ApplicationManagerImplTest {

    /** The application that the test created, deleted after it. */
    private String created;

    /**
     * Runs after every test; with nothing created it does nothing.
     */
    @After
    public void deleteCreated() throws Exception {
        if (created != null) {
            // A null application tells save to delete the one named in created and clear the
            // field.
            save(null, false);
        }
    }

    @Test
    public void uiMetadataOffersNoITResourceJobParameter() throws Exception {
        List<String> types = Platform.getService(ApplicationManager.class).getApplicationUIMetadata().getJobParamDataTypes();
        assertTrue(types.contains("String"));
        // The job parameter types offered exclude ITResource while still offering String.
        assertFalse(types.contains("ITResource"));
    }

    /**
     * A disconnected application gets its process form, with a field for its attribute and its IT resource; once
     * deleted, it is listed as deleted.
     */
    @Test
    public void aCreatedApplicationHasItsProcessFormAndFields() throws Exception {
        // Creating records "Ledger" in created, so the @After hook would delete it if an assertion
        // failed.
        save(disconnected("Ledger"), true);
        // The form named "Ledger" becomes UD_LEDGER, and its Login attribute becomes
        // UD_LEDGER_LOGIN. UD_LEDGER_SERVER has no attribute in the value object, so the service
        // adds it for the IT resource.
        assertEquals(Arrays.asList("UD_LEDGER_LOGIN", "UD_LEDGER_SERVER"), activeFields("UD_LEDGER"));
        // Deleting here clears created, so the @After hook has nothing left to do.
        deleteCreated();
        // a search is a signed-in caller's: the internal user, a system administrator
        new OIMInternalClient().loginAsOIMInternal();
        try {
            // The deleted application still turns up in a name search, now with status DELETED.
            assertEquals(Constants.Status.DELETED, Platform.getService(ApplicationManager.class).findApplications(
                    new SearchCriteria("name", "Ledger", SearchCriteria.Operator.EQUAL), null).get(0).getStatus());
        } finally {
            // Pops the caller context once the search is done.
            ContextManager.popContext();
        }
    }

    /** An attribute added to an application comes as a field of a new version of its form, which is made active. */
    @Test
    public void anUpdatedApplicationGetsANewFormVersionWithTheAddedField() throws Exception {
        save(disconnected("Tally"), true);
        // Updates the stored application as read back, not the object that was saved.
        Application app = Platform.getService(ApplicationManager.class).getApplication("Tally");
        app.getObjectClass().get(0).getForm().getSchemaAttribute().add(
                new SchemaAttribute("Email", "Email", DataType.String, false, false, null));
        // Publishes the update to no organization.
        app.setOrganization(new ArrayList<Organization>());
        save(app, false);
        // The new column comes last because fields are ordered by SDC_ORDER and then SDC_KEY.
        assertEquals(Arrays.asList("UD_TALLY_LOGIN", "UD_TALLY_SERVER", "UD_TALLY_EMAIL"), activeFields("UD_TALLY"));
    }

    /** A disconnected application with an account whose form is named after it, published to no organization (as a bulk load's file may give it). */
    private static Application disconnected(String name) {
        Application app = new Application();
        app.setApplicationName(name);
        app.setStatus(Constants.Status.ACTIVE);
        app.setDisconnected(true);
        // An empty catalog attribute list, not null.
        app.setCatalogAttribute(new ArrayList<Attribute>());
        // A single account object class whose form has the application's name.
        app.setObjectClass(Collections.singletonList(account(name)));
        return app;
    }

    /** The columns of the active version of the form, in their order. */
    private static List<String> activeFields(String form) throws Exception {
        List<String> fields = new ArrayList<String>();
        // The join on SDC_VERSION = SDK_ACTIVE_VERSION keeps only the active version's fields, so
        // columns of older versions are not listed; an unknown form gives an empty list.
        try (Connection con = Platform.getOperationalDS().getConnection();
             PreparedStatement query = con.prepareStatement("SELECT SDC_NAME FROM SDC JOIN SDK ON SDK.SDK_KEY = SDC.SDK_KEY "
                     + "AND SDC_VERSION = SDK_ACTIVE_VERSION WHERE SDK_NAME = ? ORDER BY SDC_ORDER, SDC_KEY")) {
            query.setString(1, form);
            ResultSet rs = query.executeQuery();
            while (rs.next()) {
                fields.add(rs.getString(1));
            }
        }
        return fields;
    }

    /**
     * A connected application onboarded from a connector package: its template's settings are described by the
     * bundle's connector, and once created its schema is read from the bundle on the connector server it names.
     */
    @Test
    public void aConnectorPackageOnboardsAConnectedApplication() throws Exception {
        // The package has configuration, bundle and xml folders under a temp directory, which the
        // finally block at the end deletes.
        File pkg = Files.createTempDirectory("ledger").toFile();
        new File(pkg, "configuration").mkdir();
        new File(pkg, "bundle").mkdir();
        new File(pkg, "xml").mkdir();
        // The installer descriptor names the connector and version and points at ledger.jar in the
        // bundle folder.
        try (FileWriter ci = new FileWriter(new File(pkg, "configuration/ledger-CI.xml"))) {
            ci.write("<ConnectorInstaller name='Ledger Connector' version='1.0'>"
                    + "<Artifact type='ICFBundle' source='bundle'><Element>ledger.jar</Element></Artifact></ConnectorInstaller>");
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The manifest's bundle name and version match the template's Bundle Name and Bundle
        // Version settings.
        manifest.getMainAttributes().putValue("ConnectorBundle-FrameworkVersion", "1.0");
        manifest.getMainAttributes().putValue("ConnectorBundle-Name", "ledger.bundle");
        manifest.getMainAttributes().putValue("ConnectorBundle-Version", "1.0");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(pkg, "bundle/ledger.jar")), manifest)) {
            // Packs the connector and its configuration class, the classes the server needs to
            // load the bundle.
            for (Class<?> type : new Class<?>[] {LedgerConnector.class, LedgerConnector.Config.class}) {
                // The class name becomes a resource path, for example
                // oracle.iam.application.impl.LedgerConnector to
                // oracle/iam/application/impl/LedgerConnector.class.
                String name = type.getName().replace('.', '/') + ".class";
                jar.putNextEntry(new JarEntry(name));
                try (InputStream in = type.getClassLoader().getResourceAsStream(name)) {
                    IOUtils.copy(in, jar);
                }
            }
        }
        Application template = new Application();
        template.setConnectorDisplayName("Ledger Connector");
        template.setConnectorVersion("1.0");
        // Both basic settings start without values; they are filled in after the template is read.
        template.setBasicConfig(new ArrayList<BasicAttribute>(Arrays.asList(new BasicAttribute("host", null),
                new BasicAttribute("Connector Server Name", null))));
        template.setAdvanceConfig(new ArrayList<Attribute>(Arrays.asList(new Attribute("Bundle Name", "ledger.bundle"),
                new Attribute("Bundle Version", "1.0"), new Attribute("Connector Name", LedgerConnector.class.getName()))));
        // The form is named Journal, the same as the application created from the template.
        template.setObjectClass(Collections.singletonList(account("Journal")));
        try (FileWriter xml = new FileWriter(new File(pkg, "xml/ledger-target-template.xml"))) {
            Utility.marshallApplicationVO(Application.class, template, xml);
        }
        ApplicationManager manager = Platform.getService(ApplicationManager.class);
        Application app = manager.getTemplateFromBundle("Ledger Connector", "1.0", pkg.getAbsolutePath(), false);
        // The template gave only a name for host; its required and encrypted flags come from the
        // bundle connector's host property.
        assertTrue(app.getBasicConfig().get(0).isRequired() && app.getBasicConfig().get(0).isEncrypted());
        app.setApplicationName("Journal");
        app.setStatus(Constants.Status.ACTIVE);
        app.getBasicConfig().get(0).setValue("ledger.example");
        // Index 1 is "Connector Server Name"; its value names the IT resource created below.
        app.getBasicConfig().get(1).setValue("Ledger Server");
        app.setCatalogAttribute(new ArrayList<Attribute>());
        app.setOrganization(new ArrayList<Organization>());
        // Creating records "Journal" for the @After cleanup.
        save(app, true);
        ConnectorServer server = ConnectorServer.newInstance();
        // Port 0 picks a free port. The socket is closed before the server starts, so the port is
        // free at that moment but not reserved.
        try (ServerSocket free = new ServerSocket(0)) {
            server.setPort(free.getLocalPort());
        }
        server.setBundleURLs(Collections.singletonList(new File(pkg, "bundle/ledger.jar").toURI().toURL()));
        // The server checks callers against the hash of "ledger", the Key parameter set on the IT
        // resource below.
        server.setKeyHash(SecurityUtil.computeBase64SHA1Hash("ledger".toCharArray()));
        server.start();
        try {
            tcITResourceInstanceOperationsIntf resources = Platform.getService(tcITResourceInstanceOperationsIntf.class);
            Map<String, String> values = new HashMap<String, String>();
            values.put("IT Resources.Name", "Ledger Server");
            // The IT resource is typed as a "Connector Server", whose parameters carry the
            // server's host, port and key.
            values.put("IT Resources Type Definition.Key", String.valueOf(CommonUtil.getITResourceTypeKeyByName("Connector Server")));
            long key = resources.createITResourceInstance(values);
            // The map is reused for the parameters, which are set after the instance exists.
            values.clear();
            values.put("Host", "localhost");
            values.put("Port", String.valueOf(server.getPort()));
            values.put("Key", "ledger");
            resources.updateITResourceInstanceParameters(key, values);
            Set<String> names = new HashSet<String>();
            // Reads the schema of object class "User", the name the account object class uses,
            // through the server named by the application's settings.
            for (SchemaAttribute attribute : manager.readSchemaAttributesFromBundle(manager.getApplication("Journal"), "User")) {
                names.add(attribute.getName());
            }
            // Compared as sets, so order and duplicates do not matter.
            assertEquals(new HashSet<String>(Arrays.asList("__NAME__", "Login")), names);
        } finally {
            // Stops the server and deletes the package even when an assertion fails.
            server.stop();
            FileUtils.deleteQuietly(pkg);
        }
    }

    /**
     * Creates or updates the application, or with none deletes the one created (through the service), as a logged-in user whom the
     * authorization allows all.
     */
    private void save(Application app, boolean create) throws Exception {
        // Captured before the catalog test's setup and put back in finally, so after each call the
        // registry's authorization entry is what it was before.
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        CatalogServiceImplTest.setUp();
        ContextManager.pushContext();
        Map<String, String> details = new HashMap<String, String>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        // Both the user key and the hash key are "1".
        details.put(ContextManager.USERDETAILS.HASHKEY.getKey(), "1");
        ContextManager.setUserDetails(details);
        try {
            ApplicationManager manager = Platform.getService(ApplicationManager.class);
            if (app == null) {
                manager.delete(created);
                created = null;
            } else if (create) {
                manager.create(app);
                created = app.getApplicationName();
            } else {
                manager.update(app);
            }
        } finally {
            // Clears the whole context rather than popping the one pushed.
            ContextManager.clearContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
    }

    /** An account object class whose form holds the login, reconciled with one situation's response. */
    private static ObjectClass account(String formName) {
        Form form = new Form();
        form.setName(formName);
        form.setSchemaAttribute(new ArrayList<SchemaAttribute>(Arrays.asList(
                new SchemaAttribute("__NAME__", "Login", DataType.String, true, true, null))));
        SituationResponse response = new SituationResponse();
        // The first situation and the first response in declaration order.
        response.setSituation(Condition.values()[0]);
        response.setResponse(Action.values()[0]);
        ReconConfig recon = new ReconConfig();
        recon.setSituationResponse(Collections.singletonList(response));
        ObjectClass account = new ObjectClass();
        account.setName("User");
        account.setForm(form);
        account.setReconConfig(recon);
        account.setProvisioningConfig(new ProvisioningConfig());
        return account;
    }
}
