/*
 * Gets the entitlement data-set plug-in and the application instance context resolver from the
 * plug-in registry and checks each. An entitlement of an instance with no data set yields an empty
 * name. A stored request gives its beneficiary and its requester their roles on the instance it
 * targets, while other instances, or any user outside a request, get no access.
 */
package oracle.iam.provisioning.plugins;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.PolicyConstants.OperationContextAppRoles;
import oracle.iam.platform.authopss.spi.ApplicationInstanceContextResolver;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.request.plugins.RequestDatasetNameProvider;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.vo.BasicRequest;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;

import org.junit.Test;

/**
 * The provisioning plug-ins, created from the plug-in registry as the platform creates them.
 */
public class ProvisioningPluginsTest {

    private static Object plugin(Class<?> point, Class<?> type) throws Exception {
        // Looks the instance up by the extension point's class name and the plug-in class's name;
        // callers cast the result to the point's interface.
        return PluginFramework.getPluginRegistry().getPluginInstance(point.getName(), type.getName());
    }

    @Test
    public void anEntitlementOfAnInstanceWhoseObjectHasNoDataSetHasNone() throws Exception {
        // Entitlement 1563 carries the same server 1561 and object 1560 as instance 1562, and is
        // marked valid.
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1560, 'Share1560')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (1561, 'Share Server')",
                ProvisioningTables.APP_INSTANCE + "(1562, 'share1562', 'Share', NULL, 1560, 1561, 0, '0', NULL)",
                "INSERT INTO ENT_LIST (ENT_LIST_KEY, ENT_CODE, ENT_VALUE, SVR_KEY, OBJ_KEY, ENT_VALID) "
                        + "VALUES (1563, '1561~docs', 'Docs', 1561, 1560, '1')");
        RequestDatasetNameProvider provider = (RequestDatasetNameProvider) plugin(RequestDatasetNameProvider.class,
                EntitlementDatasetPlugin.class);
        // The expected result is the empty string, not null.
        assertEquals("", provider.getRequestDatasetName("Provision Entitlement", "Entitlement", "1563"));
    }

    @Test
    public void withinARequestItsBeneficiaryAndRequesterPlayTheirRolesOnTheInstancesItNames() throws Exception {
        ApplicationInstanceContextResolver resolver = (ApplicationInstanceContextResolver) plugin(
                ApplicationInstanceContextResolver.class, ApplicationInstanceContextResolverImpl.class);
        PolicyConstants.Resources instance = PolicyConstants.Resources.APPLICATION_INSTANCE;
        // With no request in the context, even the later requester 7 has no role on instance 1564.
        assertEquals(OperationContextAppRoles.NO_ACCESS, resolver.getAppInstanceContextAppRole("7", instance, "1564"));
        // The request names requester 7 and one beneficiary, user 8, whose only target entity is
        // 1564; its stage is set before it is stored, and its ID is read only after createRequest.
        Request request = new BasicRequest();
        request.setRequestModelName("Provision ApplicationInstance");
        request.setRequesterKey("7");
        Beneficiary beneficiary = new Beneficiary("User", "8");
        RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
        entity.setEntityKey("1564");
        beneficiary.setTargetEntities(new ArrayList<RequestBeneficiaryEntity>(Collections.singletonList(entity)));
        request.setBeneficiaries(new ArrayList<Beneficiary>(Collections.singletonList(beneficiary)));
        RequestRepository.getInstance().setInitialRequestStage(request);
        RequestRepository.getInstance().createRequest(request);
        // The context pushed is of type REQUEST and carries the stored request's ID; the three
        // checks below run inside it with user 7 acting.
        ContextManager.pushContext(request.getRequestID(), ContextManager.ContextTypes.REQUEST, null);
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "7"));
        try {
            assertEquals(OperationContextAppRoles.REQUEST_BENEFICIARY, resolver.getAppInstanceContextAppRole("8", instance, "1564"));
            assertEquals(OperationContextAppRoles.REQUEST_REQUESTOR, resolver.getAppInstanceContextAppRole("7", instance, "1564"));
            // Instance 1565 is not a target of the request, so even its requester gets NO_ACCESS.
            assertEquals(OperationContextAppRoles.NO_ACCESS, resolver.getAppInstanceContextAppRole("7", instance, "1565"));
        } finally {
            // Clearing in finally keeps the request context from reaching later tests when an
            // assert fails.
            ContextManager.clearContext();
        }
    }
}
