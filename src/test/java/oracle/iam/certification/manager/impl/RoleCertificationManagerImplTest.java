/*
 * Runs the role certification manager against the operational database, with rows inserted by each
 * test. The tests cover a role's policies with their decisions and the count of its undecided
 * policy entitlements, and the undecided roles of a certification. They also cover a revocation of
 * one role member, recorded both on the member's row and as the action on the reviewer's task. The
 * last test merges a role's policies across two certifications.
 */
package oracle.iam.certification.manager.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.platform.Platform;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The roles of a role certification and their access policies, with their decisions, what of
 * them is still to decide, and a role's policies across certifications.
 */
public class RoleCertificationManagerImplTest {

    @Test
    public void aRolesPoliciesComeWithTheirDecisionAndItsUndecidedEntitlementsAreCounted() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        db.update("INSERT INTO CERTS_POLICY (ID, POLICY_NAME) VALUES (61, 'Mail access'), (62, 'Ledger access')");
        // In certification 902, policy 61 belongs to role 5 and was certified; policy 62 belongs
        // to role 6, so role 5 sees only Mail access.
        db.update("INSERT INTO CERTD_ROLE_POLICY (CERT_ID, ROLE_ID, POLICY_ID, CERTIFIED, ISREQUIRED) VALUES (902, 5, 61, 1, 1),"
            + " (902, 6, 62, NULL, 0)");
        // Role 5's policy 61 has one certified entitlement and two with no decision in 902; the
        // fourth row belongs to certification 903.
        db.update("INSERT INTO CERTD_POL_ENT_DEFN (CERT_ID, ROLE_ID, POLICY_ID, POLICY_ATTRIBUTE_ID, CERTIFIED) VALUES"
            + " (902, 5, 61, 1, 1), (902, 5, 61, 2, NULL), (902, 5, 61, 3, NULL), (903, 5, 61, 4, NULL)");
        RoleCertificationManager manager = Platform.getService(RoleCertificationManager.class);

        List<IDCPolicy> policies = manager.getPolicies(902L, 5L);
        assertEquals(1, policies.size());
        assertEquals("Mail access", policies.get(0).getName());
        assertEquals(Integer.valueOf(1), policies.get(0).getCertified());
        // A status of -1 counts the entitlements with no decision: attributes 2 and 3 give 2,
        // while the certified one and the row in 903 are left out.
        assertEquals(Long.valueOf(2), manager.getRolePolicyEntitlementCount(902L, 5L,
            new HashMap<String, Object>(Collections.singletonMap("status", -1))));
    }

    @Test
    public void theRolesOfACertificationStillToDecideAreListed() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        db.update("INSERT INTO CERTS_ROLE (ID, ROLENAME) VALUES (71, 'Clerks'), (72, 'Tellers'), (73, 'Auditors')");
        // In 904 role 71 is decided and 72 is not; 73 is undecided but belongs to 905.
        db.update("INSERT INTO CERTD_ROLE (CERT_ID, ROLE_ID, CERTIFIED) VALUES (904, 71, 1), (904, 72, NULL), (905, 73, NULL)");

        // certifiedNull set to -1 keeps the roles with no decision, which leaves only 72.
        assertEquals(Collections.singletonList(72L), Platform.getService(RoleCertificationManager.class).getRoleIdsByCertification(904L,
            new HashMap<String, Object>(Collections.singletonMap("certifiedNull", -1L))));
    }

    @Test
    public void aRoleMembersDecisionGoesToItsRowAndToItsReviewersTaskAction() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        db.update("INSERT INTO CERTS_ROLE (ID, ROLENAME) VALUES (74, 'Cashiers')");
        db.update("INSERT INTO CERTD_ROLE (CERT_ID, ROLE_ID, ENTITY_ID) VALUES (906, 74, 7400)");
        db.update("INSERT INTO CERTS_USER (ID, USERNAME) VALUES (81, 'JDOE')");
        // Member assignment 7401 sits under role entry 7400 of certification 906.
        db.update("INSERT INTO CERTDS_USER_ROLE_ASGN (ENTITY_ID, CERT_ID, USER_ID, ROLE_ID, PARENT_ENTITY_ID) VALUES (7401, 906, 81, 74, 7400)");
        // The member's task action row, typed as a role user entity, is the one that receives the
        // comment.
        db.update("INSERT INTO CERT_TASK_ACTION (ENTITY_ID, ENTITY_TYPE, TASK_UID) VALUES (7401, " + EntityType.ROLE_USER.key() + ", 'task-906')");

        // Revokes only member 7401 under parent 7400 with task task-906; the decision lands in
        // CERTIFIED on the assignment, and the comment lands on the task action whose ACTION is
        // the revoked status.
        Platform.getService(RoleCertificationManager.class).updateSelectedRoleMemberStatus(906L, "task-906", 7400L,
            Collections.singletonList(7401L), CertificationConstants.STATUS_REVOKED, null, "Left the branch");
        assertEquals(CertificationConstants.STATUS_REVOKED,
            db.queryForObject("SELECT CERTIFIED FROM CERTDS_USER_ROLE_ASGN WHERE ENTITY_ID = 7401", Integer.class));
        assertEquals("Left the branch", db.queryForObject("SELECT ACTION_COMMENTS FROM CERT_TASK_ACTION WHERE ENTITY_ID = 7401 AND ACTION = "
            + CertificationConstants.STATUS_REVOKED, String.class));
    }

    @Test
    public void aPolicyOfTwoCertificationsCarriedForwardWithItsStatusHoldsEachValueOnce() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Role 75 stands for IAM role 750, by which the merge looks it up; certifications 907 and
        // 908 both hold it with policy 63.
        db.update("INSERT INTO CERTS_ROLE (ID, IAM_ROLE_ID, ROLENAME) VALUES (75, 750, 'Brokers')");
        db.update("INSERT INTO CERTD_ROLE (CERT_ID, ROLE_ID) VALUES (907, 75), (908, 75)");
        db.update("INSERT INTO CERTS_POLICY (ID, IAM_POLICY_ID, POLICY_NAME) VALUES (63, 630, 'Trade access')");
        db.update("INSERT INTO CERTD_ROLE_POLICY (CERT_ID, ROLE_ID, POLICY_ID) VALUES (907, 75, 63), (908, 75, 63)");
        db.update("INSERT INTO CERTS_POL_ENT_DEFN (ID, PARENT_ID, POLICY_ID, ATTRIBUTE_NAME, ATTRIBUTE_VALUE) VALUES"
            + " (6301, 0, 63, 'Desk', 'Bonds')");
        db.update("INSERT INTO CERTD_POL_ENT_DEFN (CERT_ID, ROLE_ID, POLICY_ID, POLICY_ATTRIBUTE_ID) VALUES (907, 75, 63, 6301),"
            + " (908, 75, 63, 6301)");
        IdentityCertification first = new IdentityCertification();
        first.setId(907L);
        IdentityCertification second = new IdentityCertification();
        second.setId(908L);

        List<IDCPolicy> policies = Platform.getTargetImplementation(Platform.getService(RoleCertificationManager.class),
            RoleCertificationManagerImpl.class).loadCumulativePoliciesFromCertifications(750L, Arrays.asList(second, first), true);
        // One policy with one Desk value comes back, though both certifications carry it.
        assertEquals(1, policies.size());
        assertEquals(1, policies.get(0).getIDCAttributes().get("Desk").getIDCAttributeValues().size());
    }
}
