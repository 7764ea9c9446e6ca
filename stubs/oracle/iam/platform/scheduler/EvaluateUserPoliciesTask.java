// Stand-in for the host platform's scheduled job that evaluates the access policies of the users flagged for it.
package oracle.iam.platform.scheduler;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.scheduler.vo.TaskSupport;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The job of the scheduled task Evaluate User Policies: each user whose evaluation profile is
 * flagged (USER_PROVISIONING_ATTRS.POLICY_EVAL_NEEDED, set by a role grant or revoke or by the
 * access policy service) is handed to the internal service's evaluatePoliciesForUser under the
 * scheduler's context (operationInitiator scheduler, JOBHISTORYID this run), which evaluates him
 * apart from the job. A user whose evaluation fails stays flagged for the next run.
 */
public class EvaluateUserPoliciesTask extends TaskSupport {

    private static final Logger LOGGER = Logger.getLogger(EvaluateUserPoliciesTask.class.getName());

    public void execute(HashMap attributes) throws Exception {
        List<String> users = new JdbcTemplate(Platform.getOperationalDS()).queryForList(
            "SELECT USR_KEY FROM USER_PROVISIONING_ATTRS WHERE POLICY_EVAL_NEEDED = ? ORDER BY USR_KEY", String.class, "1");
        AccessPolicyServiceInternal policies = Platform.getService(AccessPolicyServiceInternal.class);
        ContextManager.pushContext();
        try {
            ContextManager.setValue("operationInitiator", new ContextAwareString("scheduler"));
            ContextManager.setValue("JOBHISTORYID", new ContextAwareNumber(Long.valueOf((long) getJobID())));
            for (String user : users) {
                if (isStop()) {
                    break;
                }
                try {
                    policies.evaluatePoliciesForUser(user);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "policy evaluation of user " + user, e);
                }
            }
        } finally {
            ContextManager.popContext();
        }
    }

    public HashMap getAttributes() {
        return null;
    }

    public void setAttributes() {
    }
}
