/*
 * Builds an AccountChange for account "21" that carries policy 7's column changes and two UD_GRP
 * child records, one added and one deleted. It applies the change to a bare Account through
 * AccountUpdateUtil in two steps, columns first and then child data, each step taking the account
 * returned by the one before. The checks cover the policy key and mechanism on the account, and
 * the row key and policy key on the deleted child record.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;

import org.junit.Test;

/**
 * The changes that access policy evaluation makes to an account, as the account handlers apply
 * them.
 */
public class AccountUpdateUtilTest {

    @Test
    public void policyColumnsAndChildRecordsOfTheChangeReachTheAccount() throws Exception {
        AccountChange change = new AccountChange("21");
        Map<String, Object> columns = new HashMap<String, Object>();
        columns.put("pol_key", "7");
        columns.put("OIU_PROV_MECHANISM", "AP");
        // Column keys are mixed case ("pol_key", "OIU_PROV_MECHANISM").
        change.setUserAccountChanges("7", columns, true);
        ChildTableRecord added = new ChildTableRecord();
        added.setAction(ChildTableRecord.ACTION.Add);
        ChildTableRecord deleted = new ChildTableRecord();
        deleted.setAction(ChildTableRecord.ACTION.Delete);
        change.addChildRecord("UD_GRP", "7", added, null);
        // The deleted record carries row key "31" and its own policy key "8"; the added one has no
        // row key.
        change.addChildRecord("UD_GRP", "8", deleted, "31");

        AccountUpdateUtil util = new AccountUpdateUtil();
        Account account = util.updateUserAccount(change, new Account(null, new AccountData("1", "2", null)));
        assertEquals("7", account.getPolicyKey());
        // The change held "AP", but the account reports "AP HARVESTED", so the util derives the
        // mechanism rather than copying the column value.
        assertEquals("AP HARVESTED", account.getProvisionedByMechanism());

        account = util.updateChildDataChanges(change, account);
        // Index 1 expects the deleted record second, in the order the records were added to the
        // change.
        oracle.iam.provisioning.vo.ChildTableRecord record = account.getAccountData().getChildData().get("UD_GRP").get(1);
        assertEquals(oracle.iam.provisioning.vo.ChildTableRecord.ACTION.Delete, record.getAction());
        assertEquals("31", record.getRowKey());
        // POL_KEY is the "8" given with this record, not the change's policy "7".
        assertEquals("8", record.getChildData().get("POL_KEY"));
    }
}
