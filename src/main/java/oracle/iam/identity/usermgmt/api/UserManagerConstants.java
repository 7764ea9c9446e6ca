/*
 * Maps the enum constants the code uses to the strings that the entity manager, the stored rows
 * and the orchestration engine use: attribute names, coded attribute values and operation names.
 * AttributeName and AttributeValues each carry one string, which getId gives back. Operations
 * carries none and is read through its constant name.
 */
package oracle.iam.identity.usermgmt.api;

/**
 * Names of the user attributes, their coded values and the user operations, as the user
 * service, its event handlers and the other services read them.
 */
public interface UserManagerConstants {

    /** The user attributes, by the name the entity manager knows them under. */
    enum AttributeName {
        /**
         * UserManagerImpl.getDetails compares the requested attribute name with this id, and on a
         * match looks the user up by key instead of by search.
         */
        USER_KEY("usr_key"),
        /**
         * UserManagerImpl finds users by login through this attribute, searching with the login
         * upper-cased, and search() sorts by it when no SORTEDBY is given.
         */
        USER_LOGIN("User Login"),
        NON_MT_USER_LOGIN("Non MT User Login"),
        PASSWORD("usr_password"),
        FIRSTNAME("First Name"),
        MIDDLENAME("Middle Name"),
        LASTNAME("Last Name"),
        INITIALS("Initials"),
        GENERATION_QUALIFIER("Generation Qualifier"),
        COMMONNAME("Common Name"),
        COMMONNAME_GENERATED("usr_common_name_generated"),
        DISPLAYNAME("Display Name"),
        DESCRIPTION("Description"),
        EMAIL("Email"),
        EMPLOYEE_NUMBER("Employee Number"),
        EMPTYPE("Role"),
        USERTYPE("Xellerate Type"),
        STATUS("Status"),
        IS_USER_DISABLED("usr_disabled"),
        ACCOUNT_STATUS("usr_locked"),
        ACCOUNT_LOCKED_ON("usr_locked_on"),
        MANUALLY_LOCKED("usr_manually_locked"),
        LOGIN_ATTEMPTS_CTR("usr_login_attempts_ctr"),
        ACCOUNT_START_DATE("Start Date"),
        ACCOUNT_END_DATE("End Date"),
        HIRE_DATE("Hire Date"),
        PROVISIONINGDATE("usr_provisioning_date"),
        PROVISIONEDDATE("usr_provisioned_date"),
        DEPROVISIONINGDATE("usr_deprovisioning_date"),
        DEPROVISIONEDDATE("usr_deprovisioned_date"),
        AUTOMATICALLY_DELETED_ON("usr_automatically_delete_on"),
        MANAGER_KEY("usr_manager_key"),
        USER_ORGANIZATION("act_key"),
        DEPARTMENT_NUMBER("Department Number"),
        TITLE("Title"),
        PHONE_NUMBER("Telephone Number"),
        HOME_PHONE("Home Phone"),
        MOBILE("Mobile"),
        PAGER("Pager"),
        FAX("Fax"),
        STREET("Street"),
        LOCALITY_NAME("Locality Name"),
        STATE("State"),
        POSTAL_CODE("Postal Code"),
        POSTAL_ADDRESS("Postal Address"),
        HOME_POSTAL_ADDRESS("Home Postal Address"),
        PO_BOX("PO Box"),
        USER_COUNTRY("Country"),
        LDAP_DN("LDAP DN"),
        LDAP_GUID("LDAP GUID"),
        LDAP_ORGANIZATION("LDAP Organization"),
        LDAP_ORGANIZATION_UNIT("LDAP Organization Unit"),
        LOCALE("usr_locale"),
        USR_NAME_PREFERRED_LANG("usr_name_preferred_lang"),
        TIMEZONE("usr_timezone"),
        TENANT_ID("Tenant GUID"),
        TENANT_NAME("Tenant Name"),
        HASH_KEY("Hash Key"),
        USR_DATA_LEVEL("usr_data_level"),
        USR_POLICY_UPDATE("usr_policy_update"),
        CHANGE_PWD_AT_NEXT_LOGON("usr_change_pwd_at_next_logon"),
        PASSWORD_GENERATED("usr_password_generated"),
        PWD_CREATION_DATE("usr_pwd_creation_date"),
        /**
         * PWD_CREATION_DATE and USR_PWD_CREATION_DATE carry the same id, so either constant reads
         * and writes one attribute.
         */
        USR_PWD_CREATION_DATE("usr_pwd_creation_date"),
        PWD_EXPIRE_DATE("usr_pwd_expire_date"),
        PWD_EXPIRED("usr_pwd_expired"),
        PWD_MIN_AGE_DATE("usr_pwd_min_age_date"),
        PWD_WARN_DATE("usr_pwd_warn_date"),
        PWD_WARNED("usr_pwd_warned"),
        PWD_RESET_ATTEMPTS_CTR("usr_pwd_reset_attempts_ctr"),
        USER_CREATED("usr_create"),
        USRCREATED("usr_created"),
        USER_CREATEBY("usr_createby"),
        USER_UPDATE("usr_update"),
        USER_UPDATEBY("usr_updateby");

        /**
         * The string the entity manager knows the attribute under, set once per constant.
         */
        private final String id;

        AttributeName(String id) {
            this.id = id;
        }

        /** The attribute name. */
        public String getId() {
            return id;
        }

        /** The attribute name, the same as {@link #getId()}. */
        public String getName() {
            // Gives the id, not the constant name: USER_LOGIN.getName() is "User Login", while
            // USER_LOGIN.name() is "USER_LOGIN".
            return id;
        }
    }

    /** Coded values of the user attributes. */
    enum AttributeValues {
        USER_STATUS_ACTIVE("Active"),
        USER_STATUS_DISABLED("Disabled"),
        USER_STATUS_DISABLED_UNTIL_START_DATE("Disabled Until Start Date"),
        USER_STATUS_DELETED("Deleted"),
        /**
         * Several constants share the same id ("0" or "1"), so a stored value alone does not tell
         * which constant it stands for; the attribute it is read from decides, and the enum has no
         * lookup from id to constant.
         */
        USER_DISABLED("1"),
        USER_NOT_DISABLED("0"),
        ACCOUNT_STATUS_UNLOCKED("0"),
        ACCOUNT_STATUS_LOCKED("1"),
        ACCOUNT_STATUS_UNLOCKED_GUARDED("2"),
        MANUALLY_LOCKED_YES("1"),
        LOCK_REASON_DUE_TO_TOO_MANY_LOGIN_ATTEMPTS("0"),
        USER_TYPE_END_USER("End-User"),
        USER_TYPE_END_USER_ADMIN("End-User Administrator"),
        AUTO_GENERATED_TRUE("1"),
        AUTO_GENERATED_FALSE("0"),
        PWD_AUTO_GENERATED_FALSE("0"),
        CHANGE_PASSWORD_AT_NEXT_LOGIN_TRUE("1"),
        CHANGE_PASSWORD_AT_NEXT_LOGIN_FALSE("0"),
        DATA_LEVEL_DISALLOW_ROW_MODIFICATION("1"),
        DATA_LEVEL_ALLOW_ROW_DELETE("2");

        private final String id;

        AttributeValues(String id) {
            this.id = id;
        }

        /** The stored value. */
        public String getId() {
            return id;
        }
    }

    /** The user operations, as the orchestration names them. */
    enum Operations {
        /**
         * Passed to the orchestration engine by toString(), which for an enum is the constant
         * name, for example "RESET_PASSWORD"; the proxy operations UserManagerImpl runs
         * ("ADD_PROXY" and the like) are plain strings outside this enum.
         */
        CREATE, MODIFY, DELETE, ENABLE, DISABLE, LOCK, UNLOCK, CHANGE_PASSWORD, RESET_PASSWORD
    }
}
