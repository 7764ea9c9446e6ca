package oracle.iam.certification.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.platform.Platform;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The accounts of a user certification that a revocation reaches.
 */
public class IDCManagerImplTest {

    @Test
    public void aUsersRevokedAccountsComeWholeAndHisOtherAccountsWithTheirRevokedAttributesOnly() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        int revoked = CertificationConstants.STATUS_REVOKED;
        int certified = CertificationConstants.STATUS_CERTIFIED;
        db.update("INSERT INTO CERTS_USER (ID, USERNAME) VALUES (94, 'JROE')");
        db.update("INSERT INTO CERTS_ACCOUNT (ID, ACCOUNT_NAME) VALUES (9401, 'mail'), (9402, 'ledger'), (9403, 'files')");
        db.update("INSERT INTO CERTD_USER_ACCT (CERT_ID, USER_ID, ACCOUNT_ID, CERTIFIED) VALUES (940, 94, 9401, ?), (940, 94, 9402, ?), "
            + "(940, 94, 9403, ?), (941, 94, 9402, ?)", revoked, certified, certified, revoked);
        db.update("INSERT INTO CERTS_ACCT_ENT_ASGN (ID, PARENT_ID, ACCOUNT_ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE) VALUES "
            + "(9411, 0, 9402, 'Group', 'Payroll'), (9412, 0, 9402, 'Group', 'Audit'), (9413, 0, 9403, 'Share', 'Public')");
        db.update("INSERT INTO CERTD_ACCT_ENT_ASGN (CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, CERTIFIED) VALUES "
            + "(940, 94, 9402, 9411, ?), (940, 94, 9402, 9412, ?), (940, 94, 9403, 9413, ?)", revoked, certified, certified);

        List<IDCAccount> accounts = Platform.getService(IDCManager.class).loadUserAccountsWithRevokes(940L, 94L);
        assertEquals(2, accounts.size());
        IDCAccount mail = accounts.get(0).getId() == 9401L ? accounts.get(0) : accounts.get(1);
        IDCAccount ledger = accounts.get(0).getId() == 9402L ? accounts.get(0) : accounts.get(1);
        assertNull(mail.getIDCAttributes());
        assertEquals(1, ledger.getIDCAttributes().get("Group").getIDCAttributeValues().size());
        assertEquals("Payroll", ledger.getIDCAttributes().get("Group").getIDCAttributeValues().get(0).getValue());
    }
}
