/*
 * Checks the User EVALUATE_POLICIES orchestration by seeding the policy, membership, object and
 * account tables with SQL, then running the evaluation and reading the child orchestrations it
 * starts. Each user is made active and flagged as needing evaluation, with no evaluation in
 * progress, and is put in a group that policies are tied to through POG. The children show what
 * the evaluation decided: a policy-based provision that targets an object, or a revoke that names
 * an account. Most tests run the evaluation in a pushed context that carries a job history id, and
 * one starts it as the scheduler and polls the flags until they clear.
 */
package oracle.iam.accesspolicy.impl.handlers.policyeval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.ProvisioningTables;

import org.junit.Test;

/**
 * The access policy evaluation of a user: the policies of the user's roles against the accounts
 * the user holds, through the EVALUATE_POLICIES handlers of the registry.
 */
public class PolicyEvaluationTest {

    /**
     * The user is created active and is flagged as needing evaluation with none in progress. Group
     * membership through USG is what lets a policy tied to that group reach the user.
     */
    private static String user(String login, String role) throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(AttributeName.USER_LOGIN.getId(), login);
        attrs.put(AttributeName.STATUS.getId(), "Active");
        String key = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        sql("INSERT INTO USER_PROVISIONING_ATTRS (USR_KEY, POLICY_EVAL_NEEDED, POLICY_EVAL_IN_PROGRESS) VALUES (" + key
                + ", '1', '0')", "INSERT INTO USG (USR_KEY, UGP_KEY) VALUES (" + key + ", " + role + ")");
        return key;
    }

    private static void sql(String... statements) throws Exception {
        ProvisioningTables.execute(statements);
    }

    /**
     * Joins the needed flag and the in-progress flag. For example, "10" means needed but not in
     * progress, and "00" means neither.
     */
    private static String flags(String userKey) throws Exception {
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery(
                    "SELECT POLICY_EVAL_NEEDED || POLICY_EVAL_IN_PROGRESS FROM USER_PROVISIONING_ATTRS WHERE USR_KEY = " + userKey);
            rs.next();
            return rs.getString(1);
        } finally {
            con.close();
        }
    }

    /** The orchestrations that the user's evaluation (User EVALUATE_POLICIES) started as its children. */
    private static List<Orchestration> evaluate(String user) {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        ContextManager.pushContext();
        try {
            ContextManager.setValue("JOBHISTORYID", new ContextAwareNumber(Long.valueOf(1)));
            long process = engine.orchestrate(new Orchestration("EVALUATE_POLICIES", true, new EntityOrchestration("User", user)))
                    .getProcessId();
            List<Orchestration> children = new ArrayList<Orchestration>();
            for (long child : engine.getProcessState(process).getChildren()) {
                children.add((Orchestration) engine.getOrchestration(child));
            }
            return children;
        } finally {
            ContextManager.popContext();
        }
    }

    @Test
    public void aUserWhoHoldsWhatHisPoliciesGiveIsEvaluatedAndNoLongerFlagged() throws Exception {
        // The user already holds an account under policy 1611, on the application instance of
        // object 1631, which is the object that policy gives. With the needed flag at '0', only
        // the service call below can flag the user.
        String user = user("PEVAL1", "1601");
        sql("UPDATE USER_PROVISIONING_ATTRS SET POLICY_EVAL_NEEDED = '0' WHERE USR_KEY = " + user,
                "INSERT INTO POL (POL_KEY, POL_PRIORITY) VALUES (1611, 1)", "INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (1611, 1601)",
                "INSERT INTO POP (POP_KEY, POL_KEY, OBJ_KEY, POP_REVOKE_OBJECT) VALUES (1621, 1611, 1631, '1')",
                "INSERT INTO APP_INSTANCE (APP_INSTANCE_KEY, OBJECT_KEY) VALUES (1651, 1631)",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, POL_KEY, OIU_POLICY_REVOKE) VALUES (1700, " + user + ", 1651, 1611, '1')");
        AccessPolicyServiceInternal service = Platform.getService(AccessPolicyServiceInternal.class);
        service.setPolicyEvaluationRequiredForUser(user);
        assertTrue(service.isPolicyEvaluationPending(user));
        // Nothing is missing or out of place, so no child orchestration is started, yet both flags
        // must still end at '0'.
        assertEquals(0, evaluate(user).size());
        assertEquals("00", flags(user));
    }

    @Test
    public void missingOrRevokedAccountsAreProvisionedAndInapplicablePolicyAccountsRevoked() throws Exception {
        String user = user("PEVAL2", "1602");
        String oiu = "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, POL_KEY, OIU_POLICY_REVOKE, OST_KEY) VALUES ";
        // Only 1613 is tied to the user's group. Account 1705 is Revoked under it, so object 1633
        // is provisioned again. Account 1701 is under 1614 with revoke '1', so it is revoked.
        // Account 1702 has no policy and 1703 has revoke '0', so both are left alone.
        sql("INSERT INTO POL (POL_KEY, POL_PRIORITY) VALUES (1613, 2), (1614, 3)",
                "INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (1613, 1602)",
                "INSERT INTO POP (POP_KEY, POL_KEY, OBJ_KEY, POP_REVOKE_OBJECT) VALUES (1623, 1613, 1633, '1'), "
                        + "(1624, 1614, 1634, '1')",
                "INSERT INTO APP_INSTANCE (APP_INSTANCE_KEY, OBJECT_KEY) VALUES (1653, 1633), (1654, 1634), (1655, 1635), "
                        + "(1656, 1636)",
                "INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (1661, 1633, 'Revoked')",
                oiu + "(1705, " + user + ", 1653, 1613, '1', 1661), (1701, " + user + ", 1654, 1614, '1', NULL), (1702, "
                        + user + ", 1655, NULL, NULL, NULL), (1703, " + user + ", 1656, 1614, '0', NULL)");
        List<Orchestration> changes = evaluate(user);
        assertEquals(2, changes.size());
        assertEquals("ACCESS_POLICY_BASED_PROVISION", changes.get(0).getOperation());
        assertEquals("1633", changes.get(0).getTarget().getEntityId());
        assertEquals("REVOKE", changes.get(1).getOperation());
        assertEquals("1701", changes.get(1).getParameters().get("OIU_KEY"));
    }

    @Test
    public void withSeveralAccountsAnObjectEachPolicyGivesTheAccountItsDiscriminatorNames() throws Exception {
        String user = user("PEVAL3", "1604");
        // Both policies give object 1637 and differ only by the discriminator UD_TYPE, Admin or
        // User. The user holds an account under 1615 only, so one provision, for 1616, is
        // expected.
        sql("INSERT INTO POL (POL_KEY, POL_PRIORITY) VALUES (1615, 4), (1616, 5)",
                "INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (1615, 1604), (1616, 1604)",
                "INSERT INTO POP (POP_KEY, POL_KEY, OBJ_KEY, POP_REVOKE_OBJECT) VALUES (1625, 1615, 1637, '1'), "
                        + "(1626, 1616, 1637, '1')",
                "INSERT INTO POF (POF_KEY, POL_KEY, OBJ_KEY, POF_FIELD_NAME, POF_FIELD_VALUE, POF_DISCRIMINATOR) VALUES "
                        + "(1641, 1615, 1637, 'UD_TYPE', 'Admin', '1'), (1642, 1616, 1637, 'UD_TYPE', 'User', '1')",
                "INSERT INTO APP_INSTANCE (APP_INSTANCE_KEY, OBJECT_KEY) VALUES (1657, 1637)",
                "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, POL_KEY, OIU_POLICY_REVOKE) VALUES (1704, " + user
                        + ", 1657, 1615, '1')");
        SystemProperty multiple = new SystemProperty();
        multiple.setPtyKeyword("XL.AllowAPBasedMultipleAccountProvisioning");
        multiple.setPtyValue("TRUE");
        // Multiple policy-based accounts for one object are allowed only while this cached
        // property is TRUE. The finally block sets it back to FALSE, so later tests see a single
        // account per object.
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(multiple);
        try {
            List<Orchestration> changes = evaluate(user);
            assertEquals(1, changes.size());
            assertEquals("1616", ((ContextAware) changes.get(0).getParameters().get("POL_KEY")).getObjectValue());
        } finally {
            multiple.setPtyValue("FALSE");
            SystemPropertyRepository.getInstance().addSystemPropertyToCache(multiple);
        }
    }

    @Test
    public void aSchedulerEvaluationRunsApartFromItsCaller() throws Exception {
        String user = user("PEVAL4", "1605");
        ContextManager.pushContext();
        try {
            // This context makes the evaluation run as the scheduler's, away from the caller. The
            // test therefore cannot read its children and watches the flags instead.
            ContextManager.setValue("operationInitiator", new ContextAwareString("scheduler"));
            ContextManager.setValue("JOBHISTORYID", new ContextAwareNumber(Long.valueOf(1)));
            Platform.getService(AccessPolicyServiceInternal.class).evaluatePoliciesForUser(user);
        } finally {
            ContextManager.popContext();
        }
        // Polls up to 100 times at 100 ms, about ten seconds, until both flags are '0'.
        for (int i = 0; i < 100 && !flags(user).equals("00"); i++) {
            Thread.sleep(100);
        }
        assertEquals("00", flags(user));
    }
}
