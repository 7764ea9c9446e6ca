package oracle.iam.certification.scheduledtasks;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The risk aggregation job: the users whose risks are stale get their aggregated risks.
 */
public class RiskAggregationTaskTest {

    @Test
    public void aUserWithoutRisksGetsHisAggregatedRisks() throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "RISKY1");
        attrs.put("Last Name", "RISKY1");
        attrs.put("Status", "Active");
        attrs.put("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        String user = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("User Batch Size", 2L);
        params.put("Number of Concurrent Threads", 2L);
        // run as the scheduler runs it, by the internal user
        new OIMInternalClient().loginAsOIMInternal();
        try {
            new RiskAggregationTask().execute(params);
        } finally {
            ContextManager.popContext();
        }
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // no role, account or entitlement: the lowest summary risk, no high-risk role, and the date of the run
        assertEquals("1 FALSE TRUE", db.queryForObject("SELECT USR_SUMMARY_RISK || ' ' || USR_HAS_HIGH_RISK_ROLE || ' ' || "
            + "(USR_RISK_UPDATE_DATE IS NOT NULL) FROM USR WHERE USR_KEY = ?", String.class, Long.valueOf(user)));
    }
}
