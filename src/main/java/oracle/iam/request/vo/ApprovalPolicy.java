/*
 * Describes one approval policy as a serializable bean with plain getters and setters over its
 * fields, plus constants for the auto-approval process, the four numeric scope types and the
 * wildcard scope. The scope type and the approval scope together say which entities the policy
 * covers, and ALL_SCOPE stands for every entity of that type. No method checks or links the
 * fields, so any consistency between them is left to the code that fills the bean.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An approval policy: which approval process a request of a model goes through, at request or operation level, for a scope of roles, resources, application instances or organizations.
 */
public class ApprovalPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The approval process of a policy whose requests need no approval. */
    public static final String AUTO_APPROVAL = "AutoApproval";

    /** The scope types: the kind of entity that the approval scope of a policy names. */
    public static final Long ORGANIZATION_SCOPETYPE = Long.valueOf(1);

    public static final Long ROLE_SCOPETYPE = Long.valueOf(2);

    public static final Long RESOURCE_SCOPETYPE = Long.valueOf(3);

    public static final Long APP_INSTANCE_SCOPETYPE = Long.valueOf(4);

    /** The scope that stands for every entity of the scope type. */
    public static final String ALL_SCOPE = "*";

    private Long id;

    private String policyName;

    private String description;

    private String modelName;

    private String policyLevel;

    /**
     * Expected to hold one of the four scope type constants. These are boxed Longs, so compare
     * them with equals: == on Long tests identity, and only boxes from the small-value cache are
     * shared.
     */
    private Long scopeType;

    private String approvalScope;

    private String approvalProcess;

    private String ruleName;

    /**
     * Kept apart from approvalRule, so setting one leaves the other unchanged.
     */
    private String approvalRules;

    /**
     * Typed as Object, so serializing a policy throws NotSerializableException if the object set
     * here does not implement Serializable.
     */
    private Object approvalRule;

    /**
     * A Long, so it stays null until it is set; code that orders policies by it must handle null.
     */
    private Long priority;

    private Timestamp lastUpdatedTimestamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getPolicyLevel() {
        return policyLevel;
    }

    public void setPolicyLevel(String policyLevel) {
        this.policyLevel = policyLevel;
    }

    public Long getScopeType() {
        return scopeType;
    }

    public void setScopeType(Long scopeType) {
        this.scopeType = scopeType;
    }

    public String getApprovalScope() {
        return approvalScope;
    }

    public void setApprovalScope(String approvalScope) {
        this.approvalScope = approvalScope;
    }

    public String getApprovalProcess() {
        return approvalProcess;
    }

    public void setApprovalProcess(String approvalProcess) {
        this.approvalProcess = approvalProcess;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getApprovalRules() {
        return approvalRules;
    }

    public void setApprovalRules(String approvalRules) {
        this.approvalRules = approvalRules;
    }

    public Object getApprovalRule() {
        return approvalRule;
    }

    public void setApprovalRule(Object approvalRule) {
        this.approvalRule = approvalRule;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    public Timestamp getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    /**
     * The Timestamp is stored and returned by reference, so a later change to it through either
     * side changes the policy's value.
     */
    public void setLastUpdatedTimestamp(Timestamp lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }
}
