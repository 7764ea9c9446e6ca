package oracle.iam.identity.rolemgmt.api;

/**
 * Names of the role, role category and role grant attributes, the role subtypes, the kinds of
 * role history and the codes of the role service's messages and errors, as the role service, its
 * event handlers and the other services read them.
 */
public interface RoleManagerConstants {

    /** The role attributes, by the name the entity manager knows them under. */
    enum RoleAttributeName {
        /**
         * Each id is the name the attribute is read and written under. The ROLE_* constants below
         * copy these ids, so changing an id here changes both.
         */
        KEY("Role Key"),
        NAME("Role Name"),
        DISPLAY_NAME("Role Display Name"),
        DESCRIPTION("Role Description"),
        EMAIL("Role Email"),
        CATEGORY_KEY("Role Category Key"),
        OWNER_KEY("Role Owner Key"),
        UNIQUE_NAME("Role Unique Name"),
        NAMESPACE("Role Namespace"),
        USER_MEMBERSHIP_RULE("User Membership Rule"),
        LDAP_DN("LDAP DN"),
        LDAP_GUID("LDAP GUID"),
        /**
         * The ugp_ ids name the role's own record fields rather than its user-facing attributes.
         * DATA_LEVEL is the one isOOTBRole reads, where "1" marks a shipped role.
         */
        HASH_KEY("ugp_hash_key"),
        DATA_LEVEL("ugp_data_level"),
        CREATE_DATE("ugp_create"),
        UPDATE_DATE("ugp_update"),
        UPDATED_BY("ugp_updateby"),
        MTID("ugp_mtid"),
        TID("Tenant GUID"),
        TNAME("Tenant Name"),
        SUB_TYPE("Role Sub Type"),
        REQUEST_ID("Request ID");

        private final String id;

        RoleAttributeName(String id) {
            this.id = id;
        }

        /** The attribute name. */
        public String getId() {
            return id;
        }
    }

    /** The role grant (role-user relationship) attributes. */
    enum RoleGrantAttributeName {
        /**
         * START_DATE and END_DATE are the names a grant's dates carry among the relation
         * attributes. The same dates are stored under the usg_ fields that
         * ROLE_GRANT_FIELD_START_DATE and ROLE_GRANT_FIELD_END_DATE name.
         */
        START_DATE("Start Date"),
        END_DATE("End Date"),
        CREATE_DATE("usg_create"),
        RULE_BASED("usg_rule_based"),
        RULE_KEY("rul_key"),
        REQUEST_ID("usg_request_id"),
        REQUEST_KEY("usg_request_key"),
        DATA_LEVEL("usg_data_level");

        private final String id;

        RoleGrantAttributeName(String id) {
            this.id = id;
        }

        /** The attribute name. */
        public String getId() {
            return id;
        }
    }

    /** The kinds of role history that searchRoleHistory reads. */
    enum RoleHistoryType {
        ATTRIBUTES, ACCESS_POLICY, HIERARCHY, ORGANIZATION, MEMBERSHIP_RULE, USER_MEMBERSHIP, ALL
    }

    /**
     * The codes of the role service's messages and errors. The validation codes are those the
     * role event handlers raise.
     */
    enum ErrorCodes {
        CREATE_PARAMS("CREATE_PARAMS"),
        MODIFY_PARAMS("MODIFY_PARAMS"),
        SUBMITTED_ORCH_REQUEST("SUBMITTED_ORCH_REQUEST"),
        RESULT_OF_OPERATION_IS("RESULT_OF_OPERATION_IS"),
        EXCEPTION_WHILE_EXECUTING_OPERATION("EXCEPTION_WHILE_EXECUTING_OPERATION"),
        FAILED_DUE_TO_VALIDATION("FAILED_DUE_TO_VALIDATION"),
        /**
         * These four codes are message codes of the identity bundle. Every other entry uses its
         * own name as its code.
         */
        ROLE_WITH_NAME_EXISTS("IAM-3056132"),
        ROLE_WITH_NAME_EXISTS_HIERARCHY("IAM-3056117"),
        ROLE_WITH_NAME_EXISTS_NAMESPACE("IAM-3056127"),
        ROLE_CATEGORY_WITH_NAME_EXISTS("IAM-3056138"),
        CANNOT_FIND_ROLES("CANNOT_FIND_ROLES"),
        CANNOT_FIND_ROLE_CATEGORY("CANNOT_FIND_ROLE_CATEGORY"),
        NO_SUCH_ROLE_EXISTS("NO_SUCH_ROLE_EXISTS"),
        ROLE_HISTORY_NOT_AVAILABLE("ROLE_HISTORY_NOT_AVAILABLE"),
        CANNOT_MODIFY_ROLE_GRANT_CREATEDATE("CANNOT_MODIFY_ROLE_GRANT_CREATEDATE"),
        CANNOT_MODIFY_ROLE_GRANT_STARTDATE("CANNOT_MODIFY_ROLE_GRANT_STARTDATE"),
        CANNOT_MODIFY_ROLE_GRANT_ENDDATE_TO_PAST_DATE("CANNOT_MODIFY_ROLE_GRANT_ENDDATE_TO_PAST_DATE");

        private final String id;

        ErrorCodes(String id) {
            this.id = id;
        }

        /** The message code. */
        public String getId() {
            return id;
        }
    }

    /**
     * These copy the enum ids once, when the interface is initialised, and each equals its enum's
     * getId().
     */
    String ROLE_KEY = RoleAttributeName.KEY.getId();
    String ROLE_NAME = RoleAttributeName.NAME.getId();
    String ROLE_DISPLAY_NAME = RoleAttributeName.DISPLAY_NAME.getId();
    String ROLE_DESCRIPTION = RoleAttributeName.DESCRIPTION.getId();
    String ROLE_EMAIL = RoleAttributeName.EMAIL.getId();
    String ROLE_CATEGORY_KEY = RoleAttributeName.CATEGORY_KEY.getId();
    String ROLE_OWNER_KEY = RoleAttributeName.OWNER_KEY.getId();
    String ROLE_UNIQUE_NAME = RoleAttributeName.UNIQUE_NAME.getId();
    String ROLE_NAMESPACE = RoleAttributeName.NAMESPACE.getId();
    String ROLE_USER_MEMBERSHIP_RULE = RoleAttributeName.USER_MEMBERSHIP_RULE.getId();
    String ROLE_LDAP_DN = RoleAttributeName.LDAP_DN.getId();
    String ROLE_LDAP_GUID = RoleAttributeName.LDAP_GUID.getId();
    String ROLE_HASH_KEY = RoleAttributeName.HASH_KEY.getId();
    String ROLE_UPDATED_BY = RoleAttributeName.UPDATED_BY.getId();
    String ROLE_REQUEST_ID = RoleAttributeName.REQUEST_ID.getId();

    /** The role subtype attribute and its two values. */
    String SUB_TYPE = RoleAttributeName.SUB_TYPE.getId();
    /**
     * validateParentRoleNotDynamic compares the subtype attribute with this value, ignoring case.
     */
    String SUB_TYPE_STATIC = "Static";
    String SUB_TYPE_DYNAMIC = "Dynamic";

    String ROLE_CATEGORY_NAME = "Role Category Name";
    String ROLE_CATEGORY_DESCRIPTION = "Role Category Description";

    String ROLE_GRANT_START_DATE = RoleGrantAttributeName.START_DATE.getId();
    String ROLE_GRANT_END_DATE = RoleGrantAttributeName.END_DATE.getId();
    String ROLE_GRANT_CREATE_DATE = RoleGrantAttributeName.CREATE_DATE.getId();
    String ROLE_GRANT_RULE_BASED = RoleGrantAttributeName.RULE_BASED.getId();
    String ROLE_GRANT_RULE_KEY = RoleGrantAttributeName.RULE_KEY.getId();
    String ROLE_GRANT_REQUEST_ID = RoleGrantAttributeName.REQUEST_ID.getId();
    String ROLE_GRANT_REQUEST_KEY = RoleGrantAttributeName.REQUEST_KEY.getId();
    /** The role grant dates as the role grant data provider stores them. */
    String ROLE_GRANT_FIELD_START_DATE = "usg_start_date";
    String ROLE_GRANT_FIELD_END_DATE = "usg_end_date";

    /** The attributes of a pending (future-dated) role grant. */
    String PENDING_ROLE_GRANT_ROLE_KEY = "pug_ugp_key";
    String PENDING_ROLE_GRANT_USER_KEY = "pug_usr_key";
    /**
     * These carry the same names as ROLE_GRANT_START_DATE and ROLE_GRANT_END_DATE. Only the stored
     * fields below differ, pug_ against usg_.
     */
    String PENDING_ROLE_GRANT_START_DATE = "Start Date";
    String PENDING_ROLE_GRANT_END_DATE = "End Date";
    String PENDING_ROLE_GRANT_REQUEST_ID = "pug_request_id";
    /** The pending role grant dates as the pending role grant data provider stores them. */
    String PENDING_ROLE_GRANT_FIELD_START_DATE = "pug_start_date";
    String PENDING_ROLE_GRANT_FIELD_END_DATE = "pug_end_date";
}
