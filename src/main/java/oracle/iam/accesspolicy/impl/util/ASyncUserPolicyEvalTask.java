package oracle.iam.accesspolicy.impl.util;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The policy evaluation of one user, run apart from its caller: the user's EVALUATE_POLICIES
 * orchestration, whose handlers flag the evaluation in progress, evaluate and provision, and
 * flag it completed.
 */
public class ASyncUserPolicyEvalTask extends AsyncTask {

    private static final long serialVersionUID = 1L;

    /**
     * Only the key is kept, so the task carries no user object and the user is named by key when
     * the task runs.
     */
    private final String userKey;

    public ASyncUserPolicyEvalTask(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public void execute() throws TaskExecutionException {
        // Runs on the thread that executes the task, so a failure surfaces there and not to the
        // code that queued it.
        Platform.getService(OrchestrationEngine.class).orchestrate(
                new Orchestration("EVALUATE_POLICIES", true, new EntityOrchestration("User", userKey)));
    }
}
