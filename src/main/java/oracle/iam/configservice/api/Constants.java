package oracle.iam.configservice.api;

/**
 * Constants of the configuration service: the entity types whose attributes it holds and the ways
 * an attribute is shown.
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
}
