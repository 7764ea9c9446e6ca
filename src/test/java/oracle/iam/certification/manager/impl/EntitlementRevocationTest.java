package oracle.iam.certification.manager.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.platform.Platform;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The revocation of an entitlement certification's revoked users, as the certification service
 * runs it: the revoked values, the user's live assignment of the value, the request kept on the
 * user's assignment only.
 */
public class EntitlementRevocationTest {

    @Test
    public void aRevokedUsersAssignmentIsFoundAndOnlyItsRowKeepsTheRequest() {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // In certification 901, value 31 is uncertified (0) and value 32 is certified (1). Only 31
        // should come back for status 0.
        db.update("INSERT INTO CERTD_ENT_DEFN (CERT_ID, ATTR_VAL_ID, CERTIFIED) VALUES (901, 31, 0), (901, 32, 1)");
        // Two users hold value 31, and only user 7's row is uncertified. That row alone should
        // receive the request.
        db.update("INSERT INTO CERTDS_ENT_ASGN (CERT_ID, ATTR_VALUE_ID, USER_ID, ACCOUNT_ID, CERTIFIED) VALUES (901, 31, 7, 70, 0),"
            + " (901, 31, 8, 80, 1)");
        db.update("INSERT INTO ENT_ASSIGN (ENT_ASSIGN_KEY, USR_KEY, OIU_KEY, ENT_LIST_KEY) VALUES (500, 1007, 170, 4031)");
        IDCManager idc = Platform.getService(IDCManager.class);

        assertEquals(Arrays.asList(31L), idc.getEndpointAttrValueIdsByCertifiedStatus(901L, 0));
        // The lookup arguments go entitlement list, user, account, matching ENT_LIST_KEY 4031,
        // USR_KEY 1007 and OIU_KEY 170.
        assertEquals(Long.valueOf(500), idc.getEntitlementAssignmentKey(4031L, 1007L, 170L));
        Platform.getService(RemediationManager.class).updateEndPointUserRemediationRequest("REQ-1", 901L, 31L, 7L, 70L);
        // Ordered by user id, user 7 gets REQ-1 and user 8 keeps null.
        assertEquals(Arrays.asList("REQ-1", null), db.queryForList(
            "SELECT REMEDIATION_REQ_ID FROM CERTDS_ENT_ASGN WHERE CERT_ID = 901 ORDER BY USER_ID", String.class));
    }
}
