package oracle.iam.application.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.util.Constants;
import oracle.iam.application.vo.Action;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.Condition;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.Organization;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.SituationResponse;
import oracle.iam.catalog.impl.CatalogServiceImplTest;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;

import org.junit.Test;

/**
 * What the application pages may offer, and an application onboarded, through the registered application manager.
 */
public class ApplicationManagerImplTest {

    @Test
    public void uiMetadataOffersNoITResourceJobParameter() throws Exception {
        List<String> types = Platform.getService(ApplicationManager.class).getApplicationUIMetadata().getJobParamDataTypes();
        assertTrue(types.contains("String"));
        assertFalse(types.contains("ITResource"));
    }

    /** A disconnected application gets its process form, with a field for its attribute and its IT resource. */
    @Test
    public void aCreatedApplicationHasItsProcessFormAndFields() throws Exception {
        Form form = new Form();
        form.setName("Ledger");
        form.setSchemaAttribute(new ArrayList<SchemaAttribute>(Arrays.asList(
                new SchemaAttribute("__NAME__", "Login", DataType.String, true, true, null))));
        SituationResponse response = new SituationResponse();
        response.setSituation(Condition.values()[0]);
        response.setResponse(Action.values()[0]);
        ReconConfig recon = new ReconConfig();
        recon.setSituationResponse(Collections.singletonList(response));
        ObjectClass account = new ObjectClass();
        account.setName("User");
        account.setForm(form);
        account.setReconConfig(recon);
        Application app = new Application();
        app.setApplicationName("Ledger");
        app.setStatus(Constants.Status.ACTIVE);
        app.setDisconnected(true);
        app.setCatalogAttribute(new ArrayList<Attribute>());
        app.setOrganization(new ArrayList<Organization>());
        app.setObjectClass(Collections.singletonList(account));
        String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());
        CatalogServiceImplTest.setUp();
        CatalogServiceImplTest.login("1");
        try {
            Platform.getService(ApplicationManager.class).create(app);
        } finally {
            ContextManager.clearContext();
            Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
        }
        List<String> fields = new ArrayList<String>();
        try (Connection con = Platform.getOperationalDS().getConnection();
             PreparedStatement query = con.prepareStatement("SELECT SDC_NAME FROM SDC JOIN SDK ON SDK.SDK_KEY = SDC.SDK_KEY "
                     + "WHERE SDK_NAME = ? ORDER BY SDC_ORDER, SDC_KEY")) {
            query.setString(1, "UD_LEDGER");
            ResultSet rs = query.executeQuery();
            while (rs.next()) {
                fields.add(rs.getString(1));
            }
        }
        assertEquals(Arrays.asList("UD_LEDGER_LOGIN", "UD_LEDGER_SERVER"), fields);
    }
}
