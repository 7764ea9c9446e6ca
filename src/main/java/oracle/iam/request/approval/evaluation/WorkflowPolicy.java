/*
 * A serializable holder for one workflow policy: its name, ID, operation name and PolicyType, each
 * set and read on its own with no checks.
 */
package oracle.iam.request.approval.evaluation;

import java.io.Serializable;

import oracle.iam.policyengine.vo.PolicyType;

/**
 * A workflow policy that applies to requests of an operation: its name, ID, policy type and operation.
 */
public class WorkflowPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String id;

    /**
     * Kept apart from name, whereas WorkflowPolicyEnum returns the same value for both.
     */
    private String operationName;

    /**
     * Held as a PolicyType object, whereas WorkflowPolicyEnum hands out its type as a name string,
     * so the two forms are not directly interchangeable.
     */
    private PolicyType type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public PolicyType getType() {
        return type;
    }

    public void setType(PolicyType type) {
        this.type = type;
    }
}
