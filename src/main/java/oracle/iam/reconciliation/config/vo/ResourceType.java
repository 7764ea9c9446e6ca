package oracle.iam.reconciliation.config.vo;

/**
 * The kinds of entity that a reconciliation profile reconciles: users, organizations, roles, role
 * hierarchies (RoleRole), role memberships (RoleUser) and accounts of target systems.
 */
public enum ResourceType {
    /**
     * Stored in profiles under the constant's name, so renaming one breaks profiles already kept.
     */
    User, Organization, Role, RoleRole, RoleUser, Account
}
