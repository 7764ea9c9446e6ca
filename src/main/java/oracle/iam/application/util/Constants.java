package oracle.iam.application.util;

import java.util.Arrays;
import java.util.List;

/**
 * Constants of application onboarding: the status of an application, its catalog attributes,
 * the provisioning capabilities and the lookup of user process triggers.
 */
public interface Constants {

    /** The lookup that maps user attributes to the process tasks their change triggers. */
    String USER_PROCESS_LOOKUP_TRIGGER = "USER_PROCESS_LOOKUP_TRIGGER";

    /** The capabilities that an application's process tasks may offer, in lower case. */
    List<String> CAPABILITIES = Arrays.asList("create", "update", "enable", "disable", "delete",
            "change user password");

    /** The process tasks of the SoD check, which are not capabilities of the application. */
    List<String> STANDARD_CAPABILITIES = Arrays.asList("SODChecker", "SODChecker Task");

    /** The status of an application. */
    enum Status {
        ACTIVE, DELETED;

        /**
         * Gives the constant's own name, e.g. "ACTIVE".
         */
        public String getName() {
            return name();
        }
    }

    /** The catalog attributes that an application's instance carries. */
    enum CATALOG {
        /**
         * Each constant carries the label under which the attribute is stored, which differs from
         * the constant name.
         */
        CATEGORY("Category"), USER_DEFINED_TAGS("User Defined Tags"), IS_REQUESTABLE("Requestable"),
        IS_AUDITABLE("Auditable"), CERTIFIABLE("Certifiable"), APPROVER_USER("Approver User"),
        APPROVER_ROLE("Approver Role"), FULFILLMENT_USER("Fulfillment User"), FULFILLMENT_ROLE("Fulfillment Role"),
        CERTIFIER_USER("Certifier User"), CERTIFIER_ROLE("Certifier Role"), AUDIT_OBJECTIVE("Audit Objective"),
        ITEM_RISK("Item Risk");

        private final String name;

        CATALOG(String name) {
            this.name = name;
        }

        /**
         * The label, e.g. "Requestable" for IS_REQUESTABLE, not the constant name.
         */
        public String getName() {
            return name;
        }
    }
}
