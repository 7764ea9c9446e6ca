/*
 * Re-evaluates the role membership rules of one user in the background. The helper builds the
 * grant and revoke orchestrations for the user key and parameters, and the engine runs them one
 * after another. The first failure, whether in building or in running, stops the orchestrations
 * that remain.
 */
package oracle.iam.identity.usermgmt.impl.handlers.task;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.usermgmt.impl.util.UserPostProcessHelper;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.ManagedAsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Async task that evaluates the role membership rules for one user after a user operation, and
 * runs the role grant and revoke orchestrations that they call for.
 */
public class ASyncEvaluateRuleTask extends ManagedAsyncTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String CATEGORY = "Rule Evaluation";

    private final String userKey;

    private final HashMap<String, Object> params;

    public ASyncEvaluateRuleTask(String userKey, HashMap<String, Object> params) {
        this.userKey = userKey;
        this.params = params;
    }

    @Override
    public String getInstanceID() {
        // The user key is the instance id, so tasks for the same user share one id.
        return userKey;
    }

    @Override
    public String getCategory() {
        return CATEGORY;
    }

    @Override
    public void execute() throws TaskExecutionException {
        try {
            OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
            for (Orchestration orchestration : UserPostProcessHelper.process(userKey, params)) {
                engine.orchestrate(orchestration);
            }
        } catch (Exception e) {
            // A failure of any kind is reported as a task execution failure that carries the
            // original exception as its cause.
            throw new TaskExecutionException(e);
        }
    }
}
