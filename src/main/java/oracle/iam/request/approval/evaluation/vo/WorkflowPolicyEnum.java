package oracle.iam.request.approval.evaluation.vo;

import oracle.iam.policyengine.vo.PolicyConstants;

/**
 * The workflow policies that the product seeds, one for each operation that goes through a
 * request. A policy is named after the request model of its operation, which is how the workflow
 * policy of a request is found; the role operations have policy types of their own.
 */
public enum WorkflowPolicyEnum {
    CREATE_USER("Create User", null, true),
    MODIFY_USER("Modify User Profile", null, true),
    DELETE_USER("Delete User", null, true),
    ENABLE_USER("Enable User", null, true),
    DISABLE_USER("Disable User", null, true),
    /**
     * Only the three role lifecycle operations name a policy type; the rest pass null and get the
     * default type from getType.
     */
    CREATE_ROLE("Create Role", PolicyConstants.WorkflowPolicyType.ROLE_CREATE_WORKFLOW.getName(), false),
    MODIFY_ROLE("Modify Role", PolicyConstants.WorkflowPolicyType.ROLE_MODIFY_WORKFLOW.getName(), false),
    DELETE_ROLE("Delete Role", PolicyConstants.WorkflowPolicyType.ROLE_DELETE_WORKFLOW.getName(), false),
    ASSIGN_ROLES("Assign Roles", null, true),
    REVOKE_ROLES("Remove from Roles", null, true),
    MODIFY_ROLE_GRANT("Modify Role Grant", null, true),
    PROV_APPINSTANCE("Provision ApplicationInstance", null, true),
    REVOKE_ACCOUNT("Revoke Account", null, true),
    MODIFY_ACCOUNT("Modify Account", null, true),
    ENABLE_ACCOUNT("Enable Account", null, true),
    DISABLE_ACCOUNT("Disable Account", null, true),
    PROV_ENTITLEMENT("Provision Entitlement", null, true),
    REVOKE_ENTITLEMENT("Revoke Entitlement", null, true),
    MODIFY_ENTITLEMENT("Modify Entitlement", null, true);

    private final String name;

    private final String type;

    /**
     * False only for create, modify and delete role, the same entries that carry their own policy
     * type.
     */
    private final boolean compatibleWithOIMMode;

    WorkflowPolicyEnum(String name, String type, boolean compatibleWithOIMMode) {
        this.name = name;
        this.type = type;
        this.compatibleWithOIMMode = compatibleWithOIMMode;
    }

    /** The name of the policy: the request model of its operation. */
    public String getName() {
        return name;
    }

    /** The operation that the policy applies to. */
    public String getOperationName() {
        // The same string as getName, since a policy is named after its operation's request model.
        return name;
    }

    /** The name of the policy type of the policy: the default workflow policy type where it names none. */
    public String getType() {
        // Null stands for the default type, so this method never returns null.
        return type == null ? PolicyConstants.WorkflowPolicyType.DEFAULT_WORKFLOW.getName() : type;
    }

    /** Whether the policy is needed when users are kept in a directory rather than the database. */
    public boolean isCompatibleWithOIMMode() {
        return compatibleWithOIMMode;
    }
}
