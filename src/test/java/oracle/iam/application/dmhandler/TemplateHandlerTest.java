/*
 * Serializes an application template to XML, embeds it escaped in a deployment export document,
 * and imports it through the import operations service. The import runs twice under the same
 * template name, first with host h1 and description "first", then with h2 and "second". Reading
 * the template back shows the second description but the first host: a reimport replaces the
 * description but keeps the basic config already stored. The authorization override is set in the
 * test and restored by the @After method from the value captured at construction.
 */
package oracle.iam.application.dmhandler;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

import Thor.API.Operations.tcImportOperationsIntf;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.util.Constants;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * An application template of an exported file, imported by the deployment import through its handler.
 */
public class TemplateHandlerTest {

    /**
     * Captured when JUnit creates the test instance, before the test swaps it, so restore puts
     * back the earlier value even if the test fails.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @After
    public void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void anExportedTemplateIsImportedAndAReimportKeepsItsBasicConfig() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        // Both imports run as user key "1"; the template is read back after the context is popped.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        try {
            importTemplate("h1", "first");
            importTemplate("h2", "second");
        } finally {
            ContextManager.popContext();
        }
        Application imported = Platform.getService(ApplicationManager.class).getTemplate("Ledger 3180");
        assertEquals("second", imported.getDescription());
        // The template's only basic config entry is the host, so index 0 is it.
        assertEquals("h1", imported.getBasicConfig().get(0).getValue());
    }

    /** Imports a file that holds the template of an application whose host is given. */
    static void importTemplate(String host, String description) throws Exception {
        Application app = new Application();
        app.setApplicationName("Ledger 3180");
        app.setDescription(description);
        app.setStatus(Constants.Status.ACTIVE);
        app.setBasicConfig(Arrays.asList(new BasicAttribute("host", host)));
        StringWriter data = new StringWriter();
        Utility.marshallApplicationVO(Application.class, app, data);
        tcImportOperationsIntf imports = Platform.getService(tcImportOperationsIntf.class);
        // The lock is taken before the file is added, and the operations are closed in finally
        // whether or not the import succeeds.
        imports.acquireLock(true);
        try {
            // The XML goes into a single-quoted attribute, so &, < and ' are escaped. & is
            // replaced first so the entities the later replacements add are not escaped again:
            // "a<b" becomes "a&lt;b", not "a&amp;lt;b".
            imports.performImport(imports.addXMLFile("Export.xml", "<xl-ddm-data><Template name='Ledger 3180' templateData='"
                + data.toString().replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;") + "'/></xl-ddm-data>"));
        } finally {
            imports.close();
        }
    }
}
