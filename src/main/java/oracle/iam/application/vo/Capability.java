/*
 * Describes one provisioning action of an object class as a mutable serializable bean: the action
 * name, whether it is enabled, and its retry and assignment settings for failed tasks.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * A provisioning capability (create, update, enable and the like) of an object class, with its retry settings.
 */
public class Capability implements Serializable {

    private static final long serialVersionUID = 1L;

    private String actionName;
    private boolean enabled;
    /**
     * Both settings start null, since neither constructor sets them.
     */
    private FailedTaskRetryConfig failedTaskRetryConfig;
    private FailedTaskAssignConfig failedTaskAssignConfig;

    public Capability() {
    }

    /**
     * A null enabled value becomes false, so new Capability("create", null) gives a disabled
     * capability.
     */
    public Capability(String actionName, Boolean enabled) {
        this.actionName = actionName;
        this.enabled = enabled != null && enabled.booleanValue();
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * Boxed from the primitive field, so the result is never null.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FailedTaskRetryConfig getFailedTaskRetryConfig() {
        return failedTaskRetryConfig;
    }

    public void setFailedTaskRetryConfig(FailedTaskRetryConfig failedTaskRetryConfig) {
        this.failedTaskRetryConfig = failedTaskRetryConfig;
    }

    public void setFailedTaskAssignConfig(FailedTaskAssignConfig failedTaskAssignConfig) {
        this.failedTaskAssignConfig = failedTaskAssignConfig;
    }
}
