/*
 * Runs the certification manager against the operational database. Each test inserts its own rows
 * under test IDs, calls one manager method, and reads the result or the rows back through JDBC;
 * deleteRows runs after each test and deletes the certification rows it lists by ID. The tests
 * cover the accounts that a revocation reaches, finding certifications by name prefix and state in
 * a given sort order, rolling a certification back, and recording remediation request IDs. They
 * also cover merging a user's accounts from several certifications, both through this manager and
 * through the user certification manager.
 */
package oracle.iam.certification.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The certifications found by name, a certification rolled back, the accounts of a user certification that a
 * revocation reaches and the remediation requests recorded on them, and a user's accounts across certifications, as
 * this manager and the user certification manager merge them.
 */
public class IDCManagerImplTest {

    @After
    public void deleteRows() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Each detail table is cleared by certification ID; CERT_CERTS is cleared separately by
        // its own ID column.
        for (String table : new String[] { "CERTD_STATS", "CERTD_USER", "CERTD_USER_ACCT", "CERTD_ACCT_ENT_ASGN" }) {
            db.update("DELETE FROM " + table + " WHERE CERT_ID IN (9501, 9502, 9503, 9504, 9601, 9602, 9701, 9801, 9802, 9901, 9902)");
        }
        db.update("DELETE FROM CERT_CERTS WHERE ID IN (9501, 9502, 9503, 9504, 9601, 9602, 9701)");
    }

    @Test
    public void aUsersRevokedAccountsComeWholeAndHisOtherAccountsWithTheirRevokedAttributesOnly() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        int revoked = CertificationConstants.STATUS_REVOKED;
        int certified = CertificationConstants.STATUS_CERTIFIED;
        db.update("INSERT INTO CERTS_USER (ID, USERNAME) VALUES (94, 'JROE')");
        db.update("INSERT INTO CERTS_ACCOUNT (ID, ACCOUNT_NAME) VALUES (9401, 'mail'), (9402, 'ledger'), (9403, 'files')");
        // Certification 940 gives user 94 a revoked mail account and certified ledger and files
        // accounts; the revoked ledger row belongs to certification 941 and must not count.
        db.update("INSERT INTO CERTD_USER_ACCT (CERT_ID, USER_ID, ACCOUNT_ID, CERTIFIED) VALUES (940, 94, 9401, ?), (940, 94, 9402, ?), "
            + "(940, 94, 9403, ?), (941, 94, 9402, ?)", revoked, certified, certified, revoked);
        db.update("INSERT INTO CERTS_ACCT_ENT_ASGN (ID, PARENT_ID, ACCOUNT_ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE) VALUES "
            + "(9411, 0, 9402, 'Group', 'Payroll'), (9412, 0, 9402, 'Group', 'Audit'), (9413, 0, 9403, 'Share', 'Public')");
        // Within 940 only the ledger's Payroll value is revoked; Audit on ledger and Public on
        // files stay certified.
        db.update("INSERT INTO CERTD_ACCT_ENT_ASGN (CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, CERTIFIED) VALUES "
            + "(940, 94, 9402, 9411, ?), (940, 94, 9402, 9412, ?), (940, 94, 9403, 9413, ?)", revoked, certified, certified);

        List<IDCAccount> accounts = Platform.getService(IDCManager.class).loadUserAccountsWithRevokes(940L, 94L);
        // Two accounts come back: mail, revoked as a whole, and ledger, kept for its one revoked
        // value; files has nothing revoked and is left out.
        assertEquals(2, accounts.size());
        // The order of the list is not asserted, so each account is picked by its ID.
        IDCAccount mail = accounts.get(0).getId() == 9401L ? accounts.get(0) : accounts.get(1);
        IDCAccount ledger = accounts.get(0).getId() == 9402L ? accounts.get(0) : accounts.get(1);
        // A wholly revoked account comes without any attributes.
        assertNull(mail.getIDCAttributes());
        assertEquals(1, ledger.getIDCAttributes().get("Group").getIDCAttributeValues().size());
        assertEquals("Payroll", ledger.getIDCAttributes().get("Group").getIDCAttributeValues().get(0).getValue());
    }

    @Test
    public void certificationsAreFoundByTheBeginningOfTheirNameTheOpenOnesUnlessAStateIsAskedInTheAskedOrder() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The assertions below treat STATE 1 and 2 as open and 3 as complete; Quay Q1 is open but
        // its name does not start with Harbour.
        db.update("INSERT INTO CERT_CERTS (ID, CERT_NAME, CERT_TYPE, STATE, CERTIFICATION_STATE, TOTAL_PHASES) VALUES "
            + "(9501, 'Harbour Q1', 3, 1, 1, 'ONE_PHASE'), (9502, 'Harbour Q2', 3, 3, 1, 'ONE_PHASE'), (9503, 'Quay Q1', 3, 1, 1, 'ONE_PHASE'), "
            + "(9504, 'Harbour Q3', 3, 2, 1, 'ONE_PHASE')");
        db.update("INSERT INTO CERTD_STATS (CERT_ID, LINE_ITEM_ID, LINE_ITEM_TYPE, PERCENT_COMPLETE) VALUES (9501, 0, 0, 40), (9502, 0, 0, 100), "
            + "(9503, 0, 0, 0), (9504, 0, 0, 10)");
        IDCManager certifications = Platform.getService(IDCManager.class);
        // The trailing asterisk makes this EQUAL criterion match by the start of the name.
        SearchCriteria harbour = new SearchCriteria("name", "Harbour*", SearchCriteria.Operator.EQUAL);
        List<CertificationInstance> open = certifications.findCertifications(harbour, null,
            new HashMap<String, Object>(Collections.singletonMap("SORTORDER", "DESCENDING")));
        // With no state criterion only the open Harbour certifications come back, because Q2 is
        // complete; DESCENDING puts Q3 ahead of Q1.
        assertEquals(2, open.size());
        assertEquals("Harbour Q3", open.get(0).getName());
        assertEquals("Harbour Q1", open.get(1).getName());
        // Adding certificationStatusForQuery 3 with AND, and an empty option map, returns only the
        // complete Q2.
        List<CertificationInstance> complete = certifications.findCertifications(new SearchCriteria(harbour, new SearchCriteria(
            "certificationStatusForQuery", "3", SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND), null, new HashMap<String, Object>());
        assertEquals(1, complete.size());
        assertEquals("Harbour Q2", complete.get(0).getName());
    }

    @Test
    public void aRolledBackCertificationLeavesNoRowOfItsOwnAndTheOthersRows() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        db.update("INSERT INTO CERT_CERTS (ID, CERT_NAME, CERT_TYPE, STATE) VALUES (9601, 'Dock Q1', 3, 1), (9602, 'Dock Q2', 3, 1)");
        db.update("INSERT INTO CERTD_USER (CERT_ID, USER_ID) VALUES (9601, 96), (9602, 96)");
        db.update("INSERT INTO CERTDS_USER_ROLE_ASGN (CERT_ID, USER_ID, ROLE_ID) VALUES (9601, 96, 961), (9601, 96, 962)");
        db.update("INSERT INTO CERT_TASK_INFO (CERT_ID, TASK_UID) VALUES (9601, 'task-9601')");

        // The count returned is the five rows of 9601 inserted above: one certification, one user,
        // two role assignments and one task info row.
        assertEquals(Long.valueOf(5), Platform.getService(IDCManager.class).rollbackPurgeCertificationById(9601L));
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT (SELECT COUNT(*) FROM CERT_CERTS WHERE ID = 9601) + (SELECT COUNT(*) "
            + "FROM CERTD_USER WHERE CERT_ID = 9601) + (SELECT COUNT(*) FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = 9601) FROM DUAL", Integer.class));
        // The user row of the other certification, 9602, survives.
        assertEquals(Integer.valueOf(1), db.queryForObject("SELECT COUNT(*) FROM CERTD_USER WHERE CERT_ID = 9602", Integer.class));
    }

    @Test
    public void aRemediationRequestIsRecordedOnTheUsersAccountAndAttributeOnly() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Account 971 of user 97 and account 972 of user 98 share certification 9701, so the
        // updates must leave 972 untouched.
        db.update("INSERT INTO CERTD_USER_ACCT (CERT_ID, USER_ID, ACCOUNT_ID) VALUES (9701, 97, 971), (9701, 98, 972)");
        db.update("INSERT INTO CERTD_ACCT_ENT_ASGN (CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID) VALUES (9701, 97, 971, 9711), "
            + "(9701, 97, 971, 9712)");
        IDCManager certifications = Platform.getService(IDCManager.class);
        // The account update is keyed by certification, account and user; the attribute update
        // adds the attribute ID, so only 9712 gets REQ-2.
        certifications.updateRemediatonRequestForCertUserAccount(9701L, 971L, 97L, "REQ-1");
        certifications.updateRemediatonRequestForCertUserAcctAttr(9701L, 971L, 9712L, 97L, "REQ-2");
        assertEquals("REQ-1", db.queryForObject("SELECT REMEDIATION_REQ_ID FROM CERTD_USER_ACCT WHERE ACCOUNT_ID = 971", String.class));
        assertNull(db.queryForObject("SELECT REMEDIATION_REQ_ID FROM CERTD_USER_ACCT WHERE ACCOUNT_ID = 972", String.class));
        assertEquals("REQ-2", db.queryForObject("SELECT REMEDIATION_REQ_ID FROM CERTD_ACCT_ENT_ASGN WHERE ACCOUNT_ATTRIBUTE_ID = 9712", String.class));
        assertNull(db.queryForObject("SELECT REMEDIATION_REQ_ID FROM CERTD_ACCT_ENT_ASGN WHERE ACCOUNT_ATTRIBUTE_ID = 9711", String.class));
    }

    @Test
    public void anAccountOfTwoCertificationsCarriedForwardWithItsStatusHoldsEachValueOnce() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Certification user 9801 stands for IAM user 98010 and account 9811 for IAM account
        // 98110; both certifications hold the account with the same Payroll value.
        db.update("INSERT INTO CERTS_USER (ID, IAM_USER_ID, USERNAME) VALUES (9801, 98010, 'JDOE')");
        db.update("INSERT INTO CERTS_ACCOUNT (ID, IAM_ACCOUNT_ID, ACCOUNT_NAME) VALUES (9811, 98110, 'mail')");
        db.update("INSERT INTO CERTD_USER_ACCT (CERT_ID, USER_ID, ACCOUNT_ID) VALUES (9801, 9801, 9811), (9802, 9801, 9811)");
        db.update("INSERT INTO CERTS_ACCT_ENT_ASGN (ID, PARENT_ID, ACCOUNT_ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE) VALUES "
            + "(9821, 0, 9811, 'Group', 'Payroll')");
        db.update("INSERT INTO CERTD_ACCT_ENT_ASGN (CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID) VALUES (9801, 9801, 9811, 9821), "
            + "(9802, 9801, 9811, 9821)");
        IdentityCertification first = new IdentityCertification();
        first.setId(9801L);
        IdentityCertification second = new IdentityCertification();
        second.setId(9802L);

        // The user is found by IAM user ID, and the certifications are passed second first; the
        // account and its Group value must come back once each, not once per certification.
        List<IDCAccount> accounts = Platform.getService(IDCManager.class).loadCumulativeAccountsFromCertificationsByIamUserId(98010L,
            Arrays.asList(second, first), true);
        assertEquals(1, accounts.size());
        assertEquals(1, accounts.get(0).getIDCAttributes().get("Group").getIDCAttributeValues().size());
    }

    @Test
    public void anAccountOfTwoUserCertificationsCarriedForwardWithItsStatusHoldsEachValueOnce() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        db.update("INSERT INTO CERTS_USER (ID, IAM_USER_ID, USERNAME) VALUES (9901, 99010, 'JDOE')");
        db.update("INSERT INTO CERTS_ACCOUNT (ID, IAM_ACCOUNT_ID, ACCOUNT_NAME) VALUES (9911, 99110, 'mail')");
        db.update("INSERT INTO CERTD_USER_ACCT (CERT_ID, USER_ID, ACCOUNT_ID) VALUES (9901, 9901, 9911), (9902, 9901, 9911)");
        db.update("INSERT INTO CERTS_ACCT_ENT_ASGN (ID, PARENT_ID, ACCOUNT_ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE) VALUES "
            + "(9921, 0, 9911, 'Group', 'Payroll')");
        db.update("INSERT INTO CERTD_ACCT_ENT_ASGN (CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID) VALUES (9901, 9901, 9911, 9921), "
            + "(9902, 9901, 9911, 9921)");
        IdentityCertification first = new IdentityCertification();
        first.setId(9901L);
        IdentityCertification second = new IdentityCertification();
        second.setId(9902L);

        // The same merge through the user certification manager, which is looked up by interface
        // name and cast to its implementation to reach the method.
        List<IDCAccount> accounts = ((UserCertificationManagerImpl) Platform.lookup(UserCertificationManager.class.getName()))
            .loadCumulativeAccountsFromCertificationsByIamUserId(99010L, Arrays.asList(second, first), true);
        assertEquals(1, accounts.size());
        assertEquals(1, accounts.get(0).getIDCAttributes().get("Group").getIDCAttributeValues().size());
    }
}
