package oracle.iam.identity.orgmgmt.api;

/**
 * Names of the organization attributes, their coded values, the organization operations and
 * privileges and the codes of the organization service's errors, as the organization service,
 * its event handlers and the other services read them.
 */
public interface OrganizationManagerConstants {

    /** The organization attributes, by the name the entity manager knows them under. */
    enum AttributeName {
        /**
         * The id, not the enum name, is the name the entity manager knows the attribute under. Ids
         * mix column-style names such as act_key with phrases that hold spaces, so always compare
         * by getId() and keep each id exact.
         */
        ID_FIELD("act_key"),
        ORG_NAME("Organization Name"),
        ORG_STATUS("Organization Status"),
        ORG_TYPE("Organization Customer Type"),
        ORG_PARENT_KEY("parent_key"),
        ORG_PARENT_NAME("Parent Organization Name"),
        ORG_PASSWORD_POLICY_KEY("act_password_policy_key"),
        ORG_APPLICABLE_PASSWORD_POLICY_KEY("act_applicable_password_policy_key"),
        ORG_ENFORCE_NEW_PWD_POLICY("act_enforce_new_pwd_policy"),
        ORG_CERTIFIER_USER_KEY("act_certifier_usr_key"),
        ORG_MEMBERSHIP_RULE("User Membership Rule"),
        AVAILABLE_ROLES_RULE("Available Roles Rule");

        private final String id;

        AttributeName(String id) {
            this.id = id;
        }

        /** The attribute name. */
        public String getId() {
            return id;
        }
    }

    /** Coded values of the organization attributes. */
    enum AttributeValue {
        ORG_STATUS_ACTIVE("Active"),
        ORG_STATUS_DISABLED("Disabled"),
        ORG_STATUS_DELETED("Deleted"),
        /**
         * The enforce flag is held as the string "1", "0" or "2", not as a number or a boolean, so
         * compare the stored value against getId().
         */
        ORG_ENFORCE_PASSWORD_POLICY_YES("1"),
        ORG_ENFORCE_PASSWORD_POLICY_NO("0"),
        ORG_ENFORCE_PASSWORD_POLICY_INHERIT("2");

        private final String id;

        AttributeValue(String id) {
            this.id = id;
        }

        /** The stored value. */
        public String getId() {
            return id;
        }
    }

    /** The organization operations, as the orchestration names them. */
    enum Operations {
        CREATE, MODIFY, DELETE, ENABLE, DISABLE
    }

    /** The organization privileges that the authorization checks name. */
    enum Privilege {
        /**
         * Each privilege id equals its constant's name, but a check that names the privilege uses
         * the id, so renaming a constant alone does not change what is checked.
         */
        CREATE("CREATE"),
        MODIFY_ORGANIZATION_STATUS("MODIFY_ORGANIZATION_STATUS");

        private final String id;

        Privilege(String id) {
            this.id = id;
        }

        /** The privilege name. */
        public String getId() {
            return id;
        }
    }

    /** The codes of the organization service's errors. */
    enum ErrorCodes {
        ORG_ALREADY_DELETED, ORG_ENABLE_FAILED
    }

    /**
     * These aliases read their values from AttributeName, so they always equal its entries; change
     * an id there, not here.
     */
    String PARENT_ORG_KEY = AttributeName.ORG_PARENT_KEY.getId();
    String ORGANIZATION_USER_MEMBERSHIP_RULE = AttributeName.ORG_MEMBERSHIP_RULE.getId();
    String ORGANIZATION_AVAILABLE_ROLES_RULE = AttributeName.AVAILABLE_ROLES_RULE.getId();
    /** The orchestration parameter that holds a membership rule's value before it is set. */
    String OLD_RULE_VALUE = "oldRuleValue";
}
