/*
 * Checks that the registered ApprovalPolicyUIHelper plug-in reads an account's attributes from its
 * process form table. The test builds a form definition, a process instance, an account and one
 * form row, then asks the helper for that account's attributes by key.
 */
package oracle.iam.requestactions.plugins.ui;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.request.plugins.ApprovalPolicyUIHelper;

import org.junit.Test;

/**
 * The approval policy UI helper plug-in of the registry: an account's attributes are the columns of
 * its process form, each with its stored value.
 */
public class ApprovalPolicyUIHelperImplTest {

    @Test
    public void anAccountsAttributesAreItsFormsColumns() throws Exception {
        // The chain runs from account 6413 (OIU) to process instance 6412 (ORC) to form 6410
        // (SDK), whose table UD_CARD6410 is created here with one row for that instance.
        ProvisioningTables.execute("INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (6410, 'UD_CARD6410', 1)",
                "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_VERSION) VALUES (6411, 6410, 'UD_CARD6410_NUMBER', 1)",
                "INSERT INTO ORC (ORC_KEY, SDK_KEY) VALUES (6412, 6410)",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, ORC_KEY) VALUES (6413, 6414, 6412)",
                "CREATE TABLE UD_CARD6410 (UD_CARD6410_KEY NUMBER(19), ORC_KEY NUMBER(19), UD_CARD6410_NUMBER VARCHAR(4000))",
                "INSERT INTO UD_CARD6410 VALUES (1, 6412, '4711')");
        ApprovalPolicyUIHelper helper = (ApprovalPolicyUIHelper) PluginFramework.getPluginRegistry()
                .getPluginInstance(ApprovalPolicyUIHelper.class.getName(), ApprovalPolicyUIHelperImpl.class.getName());
        // The helper is given the account key, not the process instance key.
        Map<String, String> attributes = helper.getResourceAttr("6413");
        assertEquals("4711", attributes.get("UD_CARD6410_NUMBER"));
        // ORC_KEY is a table column too, so it comes back among the attributes, as the string
        // 6412.
        assertEquals("6412", attributes.get("ORC_KEY"));
    }
}
