/*
 * Builds one object with a package, a process template, an application instance on that object and
 * two processes of user 1430, each with its OIU row. It updates each account in key order through
 * the registered internal provisioning service, then reads back the instance key and account type
 * of each.
 */
package oracle.iam.provisioning.impl;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;

import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.platform.Platform;
import oracle.iam.provisioning.ProvisioningTables;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;

import org.junit.Test;

/**
 * Accounts that a process created are tied to the application instance of their resource object
 * through the registered internal provisioning service: the user's first account on it is the
 * primary one, the next one is another.
 */
public class ProvisioningServiceInternalImplTest {

    private static String row(long accountKey) {
        // Joins the two columns in SQL so that one string compares both, e.g. "1434:Primary";
        // returns null when no OIU row has the key.
        return new DBAccessTemplate().executeQuery("SELECT APP_INSTANCE_KEY || ':' || ACCOUNT_TYPE FROM OIU WHERE OIU_KEY = ?",
                new Object[] { Long.valueOf(accountKey) }, new QueryProcessor<String>() {
                    public String process(ResultSet rs) throws Exception {
                        return rs.next() ? rs.getString(1) : null;
                    }
                });
    }

    @Test
    public void accountsGetTheInstanceOfTheirObjectAndPrimaryOrOther() throws Exception {
        // Both ORC rows share TOS 1433 and package 1432, so both accounts come from object 1431,
        // the fifth value of instance row 1434.
        ProvisioningTables.execute("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1431, 'Mail1431')",
                "INSERT INTO PKG (PKG_KEY, OBJ_KEY) VALUES (1432, 1431)", "INSERT INTO TOS (TOS_KEY, PKG_KEY, SDK_KEY) VALUES (1433, 1432, 0)",
                ProvisioningTables.APP_INSTANCE + "(1434, 'mail1434', 'Mail', '', 1431, 0, 0, '0', 'DOBBased')",
                "INSERT INTO ORC (ORC_KEY, TOS_KEY, PKG_KEY, ACT_KEY, SDK_KEY) VALUES (1435, 1433, 1432, 0, 0), (1436, 1433, 1432, 0, 0)",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, ORC_KEY) VALUES (1437, 1430, 1435)",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, ORC_KEY) VALUES (1438, 1430, 1436)");
        ProvisioningServiceInternal service = Platform.getService(ProvisioningServiceInternal.class);
        // The order matters to the asserts: 1437 is updated first and is expected to be Primary,
        // and 1438, updated after it, Other.
        service.updateAccountWithAppInstanceAndType(1437);
        service.updateAccountWithAppInstanceAndType(1438);
        assertEquals("1434:Primary", row(1437));
        assertEquals("1434:Other", row(1438));
    }
}
