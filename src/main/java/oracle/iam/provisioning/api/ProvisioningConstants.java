package oracle.iam.provisioning.api;

/**
 * Constants of the provisioning service: the statuses of provisioned objects, the attributes
 * that account, entitlement and entitlement instance searches take, and the modes of the
 * entitlement post-delete task.
 */
public interface ProvisioningConstants {

    /** Statuses of an account or entitlement grant. */
    enum ObjectStatus {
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
        ACCOUNT_STATUS, APPINST_KEY, APPINST_ID, APPINST_NAME, USER_ID;

        public String getId() {
            return name();
        }
    }

    /** The attributes an entitlement search criteria may name. */
    enum EntitlementSearchAttribute {
        ENTITLEMENT_KEY, ENTITLEMENT_CODE, ENTITLEMENT_VALUE, ENTITLEMENT_DISPLAYNAME;

        public String getId() {
            return name();
        }
    }

    /** The attributes an entitlement instance search criteria may name. */
    enum EntitlementInstanceSearchAttribute {
        ENTITLEMENT_ID, ACCOUNT_ID, USER_ID, STATUS;

        public String getId() {
            return name();
        }
    }

    /** What the entitlement post-delete task does with the grants of deleted entitlements. */
    enum Mode {
        REVOKE, DELETE;

        public String getId() {
            return name();
        }
    }
}
