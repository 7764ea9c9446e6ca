package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.reconciliation.impl.AccountHandler;
import oracle.iam.reconciliation.impl.ProcessResult;

import org.junit.Test;

/**
 * An account that reconciliation created in bulk, handed to the accounts' post-processing as the account handler hands
 * it: it is tied to the application instance of its process's resource object, as the user's primary account there.
 */
public class AccountTypeAndAppInstanceHandlerTest {

    @Test
    public void aReconciledAccountGetsTheApplicationInstanceOfItsObjectAndIsPrimary() throws Exception {
        ProvisioningTables.execute(ProvisioningTables.APP_INSTANCE + "(4721, 'erp4721', 'ERP', NULL, 4722, 4723, 0, '0', NULL)",
                "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (4724, 4722)", "INSERT INTO TOS (TOS_KEY, PKG_KEY) VALUES (4725, 4724)",
                "INSERT INTO ORC (ORC_KEY, TOS_KEY) VALUES (4726, 4725)",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, ORC_KEY) VALUES (4727, 4728, 4726)");
        final ArrayList<HashMap<String, Serializable>> created = new ArrayList<HashMap<String, Serializable>>();
        created.add(new HashMap<String, Serializable>());
        created.get(0).put("ORC_KEY", Long.valueOf(4726));
        ContextManager.pushContext("4729", ContextManager.ContextTypes.RECON, "EVENT");
        try {
            new AccountHandler() {
                {
                    handleBulkPostProcessing("CREATE", "Account", created, new ProcessResult());
                }
            };
        } finally {
            ContextManager.popContext();
        }
        assertEquals("4721 Primary", new DBAccessTemplate().executeQuery("SELECT APP_INSTANCE_KEY, ACCOUNT_TYPE FROM OIU "
                + "WHERE OIU_KEY = 4727", rs -> rs.next() ? rs.getLong(1) + " " + rs.getString(2) : null));
    }
}
