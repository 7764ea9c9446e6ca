package oracle.iam.configservice.api;

/**
 * Constants of the configuration service: the entity types whose attributes it holds, the ways an
 * attribute is shown, and the properties of an attribute definition.
 */
public class Constants {

    /** The entity types whose attributes the configuration service holds. */
    public enum Entity {
        USER("User"),
        ROLE("Role"),
        ORGANIZATION("Organization"),
        LDAP_USER("LDAPUser"),
        LDAP_ROLE("LDAPRole");

        private final String value;

        Entity(String value) {
            this.value = value;
        }

        /** The name of the entity type. */
        public String getValue() {
            return value;
        }
    }

    /** The ways an attribute is shown and entered. */
    public enum DisplayType {
        TEXT, TEXTAREA, NUMBER, DOUBLE, CHECKBOX, DATE_ONLY, LOV, SECRET, ENTITY, LOCALE, TIME_ZONE
    }

    /** The properties of an attribute definition, by the names they are kept under. */
    public enum Properties {
        BACKEND_NAME("backendName"),
        BULK_UPDATABLE("bulkUpdatable"),
        CATEGORY("category"),
        CERTIFIABLE("certifiable"),
        CUSTOM("custom"),
        DISPLAY_TYPE("displayType"),
        ENCRYPTION("encryption"),
        ENTITY_TYPE("entityType"),
        LOOKUP_QUERY("lookupQuery"),
        LOOKUP_QUERY_DISPLAY_COLUMN("lookupQueryDisplayColumn"),
        LOOKUP_QUERY_SAVE_COLUMN("lookupQuerySaveColumn"),
        MAX_SIZE("maxSize"),
        MLS("mls"),
        MULTI_REPRESENTED("multiRepresented"),
        MULTI_VALUED("multiValued"),
        POSSIBLE_VALUES_CODE("possibleValuesCode"),
        READ_ONLY("readOnly"),
        RULE_CONDITION("ruleCondition"),
        SCIM("scim"),
        SUMMARY_ATTRS("summaryAttrs"),
        SYSTEM_CONTROLLED("systemControlled"),
        USER_SEARCHABLE("userSearchable"),
        VISIBLE("visible");

        private final String value;

        Properties(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Whether the values of an attribute are kept encrypted. */
    public enum Encryption {
        ENCRYPT, CLEAR
    }
}
