package oracle.iam.provisioning.api;

/**
 * Constants of the provisioning service: the statuses of provisioned objects, the attributes
 * that account, entitlement and entitlement instance searches take, and the modes of the
 * entitlement post-delete task.
 */
public interface ProvisioningConstants {

    /** Statuses of an account or entitlement grant. */
    enum ObjectStatus {
        /**
         * getId gives the display text, which differs in case from name(). For example,
         * PROVISIONED.getId() is "Provisioned".
         */
        PROVISIONED("Provisioned"), ENABLED("Enabled"), DISABLED("Disabled"), REVOKED("Revoked"),
        PROVISIONING("Provisioning"), WAITING("Waiting");

        private final String id;

        ObjectStatus(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** The attributes an account search criteria may name. */
    enum AccountSearchAttribute {
        ACCOUNT_STATUS("Status"),
        APPINST_KEY("appInstanceKey"),
        /**
         * Unlike APPINST_KEY, this id is a qualified column name.
         */
        APPINST_ID("APP_INSTANCE.APP_INSTANCE_KEY"),
        APPINST_NAME("appInstanceName"),
        /**
         * Shares its id "usr_key" with EntitlementInstanceSearchAttribute.USER_ID.
         */
        USER_ID("usr_key");

        private final String id;

        AccountSearchAttribute(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** The attributes an entitlement search criteria may name. */
    enum EntitlementSearchAttribute {
        ENTITLEMENT_KEY("entitlementKey"),
        ENTITLEMENT_CODE("entitlementCode"),
        ENTITLEMENT_VALUE("entitlementValue"),
        ENTITLEMENT_DISPLAYNAME("displayName");

        private final String id;

        EntitlementSearchAttribute(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** The attributes an entitlement instance search criteria may name. */
    enum EntitlementInstanceSearchAttribute {
        /**
         * Its id is "entitlementKey", the same as EntitlementSearchAttribute.ENTITLEMENT_KEY.
         */
        ENTITLEMENT_ID("entitlementKey"),
        ACCOUNT_ID("accountKey"),
        USER_ID("usr_key"),
        /**
         * Shares its id "Status" with AccountSearchAttribute.ACCOUNT_STATUS.
         */
        STATUS("Status");

        private final String id;

        EntitlementInstanceSearchAttribute(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /** What the entitlement post-delete task does with the grants of deleted entitlements (its Mode: Revoke or Delete). */
    enum Mode {
        /**
         * getId gives "Revoke" or "Delete", not the upper-case constant name.
         */
        REVOKE("Revoke"),
        DELETE("Delete");

        private final String id;

        Mode(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
