// Stand-in for the host platform's PolicyConstants: the resources, actions and obligations of the authorization policies.
package oracle.iam.platform.authopss.api;

/**
 * The resources, actions and obligations of the authorization policies. Each resource and
 * action has an id: its constant name in camel case ({@code ROLE_CATEGORY} is {@code RoleCategory}).
 */
public class PolicyConstants {

    /**
     * An action that a policy allows on a resource.
     */
    public interface Actions {
        String getId();
    }

    public enum AccessPolicyActions implements Actions {
        CREATE, DELETE, MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum ApplicationInstanceActions implements Actions {
        CREATE, DELETE, DISABLE_ACCOUNT, ENABLE_ACCOUNT, MODIFY, MODIFY_ACCOUNT, MODIFY_ACCOUNT_PASSWORD, PROVISION, REVOKE_ACCOUNT, VIEW_ACCOUNT_MEMBERS, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum ApprovalPolicyActions implements Actions {
        CREATE, DELETE, MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum CatalogActions implements Actions {
        CREATE_CATALOG_ITEM, CREATE_METADATA, DELETE_METADATA, MODIFY_CATALOG_ITEM, MODIFY_METADATA;

        public String getId() {
            return toId(name());
        }
    }

    public enum CertificationActions implements Actions {
        UPDATE_CERTIFICATION, UPDATE_CERTIFICATION_CONFIGURATION, VIEW_CERTIFICATION, VIEW_CERTIFICATION_CONFIGURATION;

        public String getId() {
            return toId(name());
        }
    }

    public enum CommonActions implements Actions {
        VIEW_SEARCH_ENTITY;

        public String getId() {
            return toId(name());
        }
    }

    public enum DiagnosticDashboardActions implements Actions {
        MANAGE_FAILED_TASKS;

        public String getId() {
            return toId(name());
        }
    }

    public enum EntitlementActions implements Actions {
        CREATE, DELETE, GRANT_ENTITLEMENT, MODIFY, MODIFY_ENTITLEMENT, REVOKE_ENTITLEMENT, VIEW_MEMBERS, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum IdentityAttributeConfigurationActions implements Actions {
        CREATE_ATTRIBUTE, UPDATE_ATTRIBUTE, DELETE_ATTRIBUTE, ADD_CATEGORY, UPDATE_CATEGORY, DELETE_CATEGORY,
        ADD_DERIVED_ATTRIBUTES, SET_SEARCH_ATTRIBUTES;

        public String getId() {
            return toId(name());
        }
    }

    public enum IdentityAuditConfigurationActions implements Actions {
        MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum IdentityAuditPolicyActions implements Actions {
        VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum IdentityAuditPolicyViolationActions implements Actions {
        ASSIGN, COMPLETE, FORCE_CLOSE, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum IdentityAuditPolicyViolationCauseActions implements Actions {
        ACCEPT_RISK, FIXED_MANUALLY, REQUEST_REMEDIATION, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum IdentityAuditScanDefinitionActions implements Actions {
        CREATE, DELETE, MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum IdentityAuditScanRunActions implements Actions {
        CREATE, DELETE, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum NotificationActions implements Actions {
        ADD_LOCALE, CREATE, DELETE, LOOKUP, MODIFY, REMOVE_LOCALE, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum OrganizationActions implements Actions {
        CHANGE_PARENT, CREATE, DELETE, MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum PasswordPolicyActions implements Actions {
        CREATE, DELETE, MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum PlatformServiceActions implements Actions {
        COMPLETE_ASYNC_EVENT_HANDLER;

        public String getId() {
            return toId(name());
        }
    }

    public enum PluginActions implements Actions {
        REGISTER, UNREGISTER;

        public String getId() {
            return toId(name());
        }
    }

    public enum PolicyActions implements Actions {
        VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum ReconciliationActions implements Actions {
        ASSIGN_EVENT, BULK_ACTION_ON_EVENTS, CREATE_ACCOUNT, CREATE_EVENT, CREATE_USER, DELETE_EVENT, GET_MISSING_ACCOUNTS, IGNORE_EVENT, LINK_ACCOUNT, LINK_EVENT_TO_ACCOUNT, LINK_EVENT_TO_USER, LINK_USER, PROCESS_EVENT, SEARCH_EVENT, VIEW_EVENT_DETAILS;

        public String getId() {
            return toId(name());
        }
    }

    public enum RequestDatasetActions implements Actions {
        CREATE_DATASET, DELETE_DATASET, MODIFY_DATASET;

        public String getId() {
            return toId(name());
        }
    }

    public enum RequestProfileActions implements Actions {
        CREATE, DELETE, MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum RoleActions implements Actions {
        ADD_MEMBERS, CHANGE_HIERARCHY, CREATE, DELETE, DELETE_MEMBERS, MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum RoleCategoryActions implements Actions {
        CREATE, DELETE, MODIFY, VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum RuleActions implements Actions {
        VIEW_SEARCH;

        public String getId() {
            return toId(name());
        }
    }

    public enum SchedulerActions implements Actions {
        CREATE_JOB, CREATE_TASK, CREATE_TRIGGER, DELETE_JOB, DELETE_TASK, DELETE_TRIGGER, MODIFY_JOB, MODIFY_TASK, MODIFY_TRIGGER, PAUSE_JOB, RESET_STATUS, RESUME_JOB, RUN_JOB_NOW, SEARCH_SCHEDULER, STOP_JOB, STOP_SCHEDULER;

        public String getId() {
            return toId(name());
        }
    }

    public enum SystemPropertiesActions implements Actions {
        CREATE, DELETE, MODIFY;

        public String getId() {
            return toId(name());
        }
    }

    public enum UserActions implements Actions {
        DELETE, DISABLE, ENABLE, EVALUATE_POLICIES, MODIFY, RESET_PASSWORD, SELF_ADD_PROXY, SELF_DELETE_PROXY, SELF_MODIFY_PROXY, SELF_VIEW_PROXY, SELF_VIEW_SEARCH, VIEW_REQUESTS, VIEW_SEARCH, VIEW_USER_ACCOUNT;

        public String getId() {
            return toId(name());
        }
    }

    /**
     * The resources that policies protect, each with its actions.
     */
    public enum Resources {
        ACCESS_POLICY(AccessPolicyActions.values()),
        ADMIN_ROLES(new Actions[0]),
        APPLICATION_INSTANCE(ApplicationInstanceActions.values()),
        APPROVAL_POLICY(ApprovalPolicyActions.values()),
        CATALOG(CatalogActions.values()),
        CERTIFICATION(CertificationActions.values()),
        DIAGNOSTIC_DASHBOARD(DiagnosticDashboardActions.values()),
        IDENTITY_AUDIT_CONFIGURATION(IdentityAuditConfigurationActions.values()),
        IDENTITY_AUDIT_POLICY(IdentityAuditPolicyActions.values()),
        IDENTITY_AUDIT_POLICY_VIOLATION(IdentityAuditPolicyViolationActions.values()),
        IDENTITY_AUDIT_POLICY_VIOLATION_CAUSE(IdentityAuditPolicyViolationCauseActions.values()),
        IDENTITY_AUDIT_SCAN_DEFINITION(IdentityAuditScanDefinitionActions.values()),
        IDENTITY_AUDIT_SCAN_RUN(IdentityAuditScanRunActions.values()),
        IDENTITY_CONFIG(IdentityAttributeConfigurationActions.values()),
        IT_RESOURCE_ENTITLEMENT(EntitlementActions.values()),
        NOTIFICATION(NotificationActions.values()),
        ORGANIZATION(OrganizationActions.values()),
        PASSWORD_POLICY(PasswordPolicyActions.values()),
        PLATFORM_SERVICE(PlatformServiceActions.values()),
        PLUGIN(PluginActions.values()),
        POLICY(PolicyActions.values()),
        PROVISIONED_BY_REQUEST(new Actions[0]),
        RECONCILIATION(ReconciliationActions.values()),
        REQUEST_DATASET(RequestDatasetActions.values()),
        REQUEST_PROFILE(RequestProfileActions.values()),
        ROLE(RoleActions.values()),
        ROLE_CATEGORY(RoleCategoryActions.values()),
        RULE(RuleActions.values()),
        SCHEDULER(SchedulerActions.values()),
        SYSTEM_PROPERTIES(SystemPropertiesActions.values()),
        USER(UserActions.values());

        private final Actions[] actions;

        private Resources(Actions[] actions) {
            this.actions = actions;
        }

        public String getId() {
            return toId(name());
        }
    }

    /**
     * The obligations that an authorization result can carry.
     */
    public enum Obligations {
        ALLOW_IFLOCKEDBY_FAILLOGINATTEMPS, APPROVAL_REQUIRED, ATTRIBUTES_OBLIGATION, MANAGEMENT_SCOPE, ORGANIZATION_SCOPE,
        POLICY_TYPE_AUTH_TYPE;

        public String getId() {
            return toId(name());
        }
    }

    /**
     * The attributes of a resource that policies scope on.
     */
    public enum ResourceSecurityAttributes {
        RESOURCE_ORGANIZATION_DIRECT, RESOURCE_USER_ORGANIZATIONS, USER_MANAGEMENT_CHAIN;

        public String getId() {
            return toId(name());
        }
    }

    /**
     * The roles a user plays in the context of an operation.
     */
    public enum OperationContextAppRoles {
        DELEGATED_ADMIN, NO_ACCESS, REQUEST_APPROVER, REQUEST_BENEFICIARY, REQUEST_CERTIFICATION_VIEWER,
        REQUEST_REQUESTOR, REQUEST_TARGETENTITY;

        public String getId() {
            return toId(name());
        }
    }

    /**
     * The built-in admin roles.
     */
    public enum AdminRole {
        APP_INSTANCE_AUTHORIZER, ENTITLEMENT_AUTHORIZER, ROLE_ADMINISTRATOR, ROLE_AUTHORIZER, SYSTEM_ADMINISTRATOR,
        USER_ADMINISTRATOR;

        public String getAdminRoleName() {
            return toId(name());
        }
    }

    /**
     * The resource with the given id, or null.
     */
    public static Resources lookupResources(String id) {
        for (Resources resource : Resources.values()) {
            if (resource.getId().equals(id)) {
                return resource;
            }
        }
        return null;
    }

    /**
     * The resource with the given id or constant name, or null.
     */
    public static Resources lookupInternalResources(String name) {
        for (Resources resource : Resources.values()) {
            if (resource.getId().equalsIgnoreCase(name) || resource.name().equalsIgnoreCase(name)) {
                return resource;
            }
        }
        return null;
    }

    /**
     * The action with the given id or constant name of the resource with the given id, or null.
     */
    public static Actions lookupActions(String resourceId, String actionName) {
        Resources resource = lookupInternalResources(resourceId);
        if (resource == null) {
            return null;
        }
        for (Actions action : resource.actions) {
            if (action.getId().equalsIgnoreCase(actionName) || action.toString().equalsIgnoreCase(actionName)) {
                return action;
            }
        }
        return null;
    }

    private static String toId(String constantName) {
        StringBuilder id = new StringBuilder();
        for (String word : constantName.split("_")) {
            id.append(word.charAt(0)).append(word.substring(1).toLowerCase());
        }
        return id.toString();
    }
}
