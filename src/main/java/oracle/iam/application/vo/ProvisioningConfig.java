/*
 * Carries the provisioning settings of one object class, with the failed-task retry and assignment
 * settings beside the capability list. Only the implicit constructor exists, so each object field
 * is null and each flag false until its setter runs.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The provisioning configuration of an object class: its capabilities, account name field and whether a user may hold several accounts.
 */
public class ProvisioningConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setCapability is called; the list is held by reference, so later changes to it
     * show here.
     */
    private List<Capability> capability;
    private String accountName;
    /**
     * Defaults to false, so a user holds at most one account unless this is set.
     */
    private boolean allowMultiple;
    /**
     * Null until set, so a caller reading the retry count must check this first.
     */
    private FailedTaskRetryConfig failedTaskRetryConfig;
    private FailedTaskAssignConfig failedTaskAssignConfig;

    public List<Capability> getCapability() {
        return capability;
    }

    public void setCapability(List<Capability> capability) {
        this.capability = capability;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public FailedTaskRetryConfig getFailedTaskRetryConfig() {
        return failedTaskRetryConfig;
    }

    public void setFailedTaskRetryConfig(FailedTaskRetryConfig failedTaskRetryConfig) {
        this.failedTaskRetryConfig = failedTaskRetryConfig;
    }

    public FailedTaskAssignConfig getFailedTaskAssignConfig() {
        return failedTaskAssignConfig;
    }

    public void setFailedTaskAssignConfig(FailedTaskAssignConfig failedTaskAssignConfig) {
        this.failedTaskAssignConfig = failedTaskAssignConfig;
    }
}
