package oracle.iam.provisioning.plugins;

import static org.junit.Assert.assertEquals;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.spi.ApplicationInstanceContextResolver;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.request.plugins.RequestDatasetNameProvider;

import org.junit.Test;

/**
 * The provisioning plug-ins, created from the plug-in registry as the platform creates them.
 */
public class ProvisioningPluginsTest {

    private static Object plugin(Class<?> point, Class<?> type) throws Exception {
        return PluginFramework.getPluginRegistry().getPluginInstance(point.getName(), type.getName());
    }

    @Test
    public void anEntitlementOfAnInstanceWhoseObjectHasNoDataSetHasNone() throws Exception {
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1560, 'Share1560')",
                "INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (1561, 'Share Server')",
                "INSERT INTO APP_INSTANCE VALUES (1562, 'share1562', 'Share', NULL, 1560, 1561, 0, '0', NULL)",
                "INSERT INTO ENT_LIST (ENT_LIST_KEY, ENT_CODE, ENT_VALUE, SVR_KEY, OBJ_KEY, ENT_VALID) "
                        + "VALUES (1563, '1561~docs', 'Docs', 1561, 1560, '1')");
        RequestDatasetNameProvider provider = (RequestDatasetNameProvider) plugin(RequestDatasetNameProvider.class,
                EntitlementDatasetPlugin.class);
        assertEquals("", provider.getRequestDatasetName("Provision Entitlement", "Entitlement", "1563"));
    }

    @Test
    public void outsideARequestAUserPlaysNoRoleOnAnInstance() throws Exception {
        ApplicationInstanceContextResolver resolver = (ApplicationInstanceContextResolver) plugin(
                ApplicationInstanceContextResolver.class, ApplicationInstanceContextResolverImpl.class);
        assertEquals(PolicyConstants.OperationContextAppRoles.NO_ACCESS,
                resolver.getAppInstanceContextAppRole("1", PolicyConstants.Resources.APPLICATION_INSTANCE, "1562"));
    }
}
