// Stand-in for the host platform kernel's orchestration base (oracle.iam.platform.kernel.vo.AbstractGenericOrchestration).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An operation on a target that the kernel runs through its handlers: the operation's name,
 * whether it runs synchronously, its target, its parameters, the data that handlers hand on to
 * each other, and the result of its action.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class AbstractGenericOrchestration implements Serializable {
    private static final long serialVersionUID = 1L;

    private String operation;
    private boolean sync;
    private OrchestrationTarget target;
    private HashMap parameters = new HashMap();
    private HashMap<String, Serializable> interEventData = new HashMap<String, Serializable>();
    private String[] targetUserIds;
    private Serializable actionResult;
    private long processId;
    /** The contexts of the thread the orchestration was made in, which the kernel runs it in as a child process. */
    private final transient Object contexts = oracle.iam.platform.context.ContextManager.copyContexts();

    protected AbstractGenericOrchestration(String operation, boolean sync, OrchestrationTarget target) {
        this.operation = operation;
        this.sync = sync;
        this.target = target;
    }

    /** The contexts of the thread that made the orchestration (see ContextManager.copyContexts). */
    public Object getContexts() {
        return contexts;
    }

    public String getOperation() {
        return operation;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public OrchestrationTarget getTarget() {
        return target;
    }

    /** The parameters of the operation, by name. */
    public HashMap getParameters() {
        return parameters;
    }

    public void setParameter(HashMap parameters) {
        this.parameters = parameters == null ? new HashMap() : parameters;
    }

    public void addParameter(String name, Serializable value) {
        parameters.put(name, value);
    }

    public void deleteParameter(String name) {
        parameters.remove(name);
    }

    /** What the handlers of this orchestration hand on to each other. */
    public HashMap<String, Serializable> getInterEventData() {
        return interEventData;
    }

    public void setInterEventData(HashMap interEventData) {
        this.interEventData = interEventData;
    }

    public String[] getTargetUserIds() {
        return targetUserIds;
    }

    public void setTargetUserIds(String[] targetUserIds) {
        this.targetUserIds = targetUserIds;
    }

    /** What the action stage gave back. */
    public Serializable getActionResult() {
        return actionResult;
    }

    public void setActionResult(Serializable actionResult) {
        this.actionResult = actionResult;
    }

    /** The id of the kernel process that runs this orchestration (0 before it runs). */
    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }
}
