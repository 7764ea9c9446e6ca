/*
 * Carries a task type, the requesting user's id and one or more record ids, so reconciliation can
 * run inline or be submitted to the async service. executeTask pushes a context frame keyed by the
 * ids, hands itself to the ActionEngine bean and pops the frame in finally. execute, the async
 * entry point, turns a false result into TaskExecutionException.
 */
package oracle.iam.reconciliation.impl;

import java.util.Arrays;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.context.ContextManager;

public class ActionTask extends AsyncTask {

    private static final long serialVersionUID = 2767652678030199184L;
    private TaskType taskType;
    private Long userId;
    private Long[] taskId;

    public ActionTask(TaskType taskType, Long userId, Long... taskId) {
        this.taskType = taskType;
        this.taskId = taskId;
        this.userId = userId;
    }

    public TaskType getTaskType() {
        return this.taskType;
    }

    public Long[] getTaskId() {
        return taskId;
    }

    public Long getUserId() {
        return userId;
    }

    @Override
    public void execute() throws TaskExecutionException {
        if (!executeTask()) {
            throw new TaskExecutionException();
        }
    }

    public boolean executeTask() {
        // A single id gives its own text, and several give the list form; for example {5, 7}
        // becomes "[5, 7]".
        String ctxKey = (taskId.length == 1) ? (taskId[0].toString()) : (Arrays.asList(taskId).toString());
        ReconLogger.LOGGER.log(Level.INFO,"IAM-5010046",new Object[]{taskType,ctxKey});

        // Context keys are cut to their first 128 characters, but the log line above still shows
        // the full key.
        if (ctxKey.length() > 128) {
            ctxKey = ctxKey.substring(0, 128);
        }
        ContextManager.pushContext(ctxKey, ContextManager.ContextTypes.RECON, taskType.toString());
        try {
            // The engine is looked up from the platform on each run, so the task holds no engine
            // reference of its own.
            return Platform.getBean(ActionEngine.class).execute(this);
        } finally {
            ContextManager.popContext();
        }
    }

}
