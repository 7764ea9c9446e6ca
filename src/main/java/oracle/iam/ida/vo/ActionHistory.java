/*
 * Plain serializable bean recording one action on a policy violation. Each field is set and read
 * on its own, and nothing checks that related fields, such as a login and its display name, agree.
 */
package oracle.iam.ida.vo;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One entry of the history of a policy violation: the action taken, by whom, when, and the state it left.
 */
public class ActionHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityType;
    /**
     * These are free strings rather than the PolicyViolation enums, so any value can be stored,
     * including one that no enum constant holds.
     */
    private String lastAction;
    private String state;
    private String comments;
    /**
     * Paired with ruleName, whose getter describes it as the rule behind this cause.
     */
    private String cause;
    private String ruleName;
    /**
     * java.sql.Timestamp keeps nanosecond precision beyond Date. The setter stores the caller's
     * mutable object itself, so changes made to it afterwards are visible here.
     */
    private Timestamp actionDate;
    /**
     * This is one login-and-display-name pair; the remediator has its own pair, so the two can
     * record different people.
     */
    private String userLogin;
    private String userDisplayName;
    private String remediatorLogin;
    private String remediatorDisplayName;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getLastAction() {
        return lastAction;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Timestamp getActionDate() {
        return actionDate;
    }

    public void setActionDate(Timestamp actionDate) {
        this.actionDate = actionDate;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getRemediatorLogin() {
        return remediatorLogin;
    }

    public void setRemediatorLogin(String remediatorLogin) {
        this.remediatorLogin = remediatorLogin;
    }

    public String getRemediatorDisplayName() {
        return remediatorDisplayName;
    }

    public void setRemediatorDisplayName(String remediatorDisplayName) {
        this.remediatorDisplayName = remediatorDisplayName;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    /** The name of the rule that found the cause the entry is about. */
    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }
}
