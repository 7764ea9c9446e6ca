package oracle.iam.certification.scheduledtasks;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The risk aggregation job: the users whose risks are stale get their aggregated risks.
 */
public class RiskAggregationTaskTest {

    /**
     * Creates an active user in the Xellerate Users organization and returns its key as a string,
     * which the queries below parse to a long.
     */
    private static String user(String login) throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", login);
        attrs.put("Status", "Active");
        attrs.put("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    @Test
    public void usersWithoutRisksGetTheirAggregatedRisksByTheShippedLevels() throws Exception {
        String user = user("RISKY1");
        // Only this user is granted a role, so the two users differ only in that grant.
        String granted = user("RISKY2");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("User Batch Size", 2L);
        params.put("Number of Concurrent Threads", 2L);
        // run as the scheduler runs it, by the internal user
        new OIMInternalClient().loginAsOIMInternal();
        try {
            // The role is created and granted under the internal login, before the job runs in the
            // same context.
            Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
            create.addParameter(RoleManagerConstants.ROLE_NAME, "Risky Role");
            String role = (String) Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult();
            Platform.getService(EntityManager.class).addRelations("RoleUser", Arrays.asList(role), Arrays.asList(granted), null);
            new RiskAggregationTask().execute(params);
        } finally {
            // Pops the context that the login pushed, so later tests do not run as the internal
            // user.
            ContextManager.popContext();
        }
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The three columns are joined into one string so a single query checks them all. The date
        // is tested only for presence, since its value depends on when the test runs.
        String risks = "SELECT USR_SUMMARY_RISK || ' ' || USR_HAS_HIGH_RISK_ROLE || ' ' || (USR_RISK_UPDATE_DATE IS NOT NULL) FROM USR WHERE USR_KEY = ?";
        // no role, account or entitlement: the lowest summary risk, no high-risk role, and the date of the run
        assertEquals("1 FALSE TRUE", db.queryForObject(risks, String.class, Long.valueOf(user)));
        // a role never certified, granted by no known method: the medium levels shipped for both
        assertEquals("2 FALSE TRUE", db.queryForObject(risks, String.class, Long.valueOf(granted)));
    }
}
