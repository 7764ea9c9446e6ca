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

        /** The directory entity type that this one is synchronized with; null when there is none. */
        public Entity getLDAPSyncEntity() {
            // Only USER and ROLE have a directory counterpart; ORGANIZATION and the LDAP types
            // give null.
            return this == USER ? LDAP_USER : this == ROLE ? LDAP_ROLE : null;
        }

        /** The metadata store path of the entity type's definition. */
        public String getConfigPath() {
            // For example USER gives "/db/User.xml"; the path is built from the value, so renaming
            // a value moves the path.
            return "/db/" + value + ".xml";
        }

        /** The name of the form that holds the entity type's user-defined fields; null for a directory entity. */
        public String getTable() {
            // The LDAP types have no form and give null; callers must handle that.
            return this == USER ? "USR" : this == ROLE ? "UGP" : this == ORGANIZATION ? "ACT" : null;
        }
    }

    /** The ways an attribute is shown and entered. */
    public enum DisplayType {
        TEXT, TEXTAREA, NUMBER, DOUBLE, CHECKBOX, DATE_ONLY, LOV, SECRET, ENTITY, LOCALE, TIME_ZONE
    }

    /** The properties of an attribute definition, by the names they are kept under. */
    public enum Properties {
        /**
         * Each value is the name the property is kept under; changing one stops existing entries
         * from matching.
         */
        BACKEND_NAME("backendName"),
        BACKEND_REQUIRED("backendRequired"),
        BACKEND_TYPE("backendType"),
        BULK_UPDATABLE("bulkUpdatable"),
        CATEGORY("category"),
        CERTIFIABLE("certifiable"),
        CUSTOM("custom"),
        DEFAULT_VALUE("defaultValue"),
        DESCRIPTION("description"),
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
        REQUIRED("required"),
        RULE_CONDITION("ruleCondition"),
        SCIM("scim"),
        SUMMARY_ATTRS("summaryAttrs"),
        SYSTEM_CONTROLLED("systemControlled"),
        TYPE("type"),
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

    /** The operations on an attribute definition, by the names of their orchestrations. */
    public enum AttributeOperation {
        /**
         * Each value is the name of the operation's orchestration.
         */
        CREATE("CREATE_ATTRIBUTE"),
        MODIFY("MODIFY_ATTRIBUTE"),
        DELETE("DELETE_ATTRIBUTE");

        private final String value;

        AttributeOperation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The cache category of the configuration service and the names its entries are kept under. */
    public enum Cache {
        /**
         * The category name under which the configuration service's entries are cached; the other
         * values name the entries.
         */
        CACHE_CATEGORY("ConfigService"),
        ENTITY_KEY("entity"),
        ATTRIBUTES("attributes"),
        CATEGORIES("categories"),
        DERIVED_ATTRIBUTES("derivedAttributes"),
        SEARCHABLE_ATTRIBUTES("searchableAttributes"),
        SIMPLE_SEARCH_ATTRIBUTES("simpleSearchAttributes"),
        ADVANCED_SEARCH_ATTRIBUTES("advancedSearchAttributes"),
        SEARCH_RESULTS_TABLE_ATTRIBUTES("searchResultsTableAttributes");

        private final String value;

        Cache(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The categories of metadata attached to an entity type or an attribute. */
    public enum Categories {
        PROPERTIES("properties"),
        CATEGORIES("categories"),
        CATEGORIES_ORDER("categoriesOrder");

        private final String categoryName;

        Categories(String categoryName) {
            this.categoryName = categoryName;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }

    /** The forms of an entity type whose attributes are configured, by the metadata keys of their attributes. */
    public enum Operation {
        SIMPLE_SEARCH("simpleSearch"),
        ADVANCED_SEARCH("advancedSearch"),
        DERIVED_ATTRIBUTES("derivedAttributes");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        /** The metadata category that lists the attributes of the form. */
        public String getKeyForFormAttributes() {
            // For example SIMPLE_SEARCH gives "simpleSearch.formAttributes".
            return name + ".formAttributes";
        }

        /** The metadata category that lists the attributes shown in the form's results. */
        public String getKeyForResultFormAttribues() {
            // For example ADVANCED_SEARCH gives "advancedSearch.resultFormAttributes".
            return name + ".resultFormAttributes";
        }
    }

    /** The columns that the configuration service's queries give back. */
    public enum TableColumns {
        /**
         * The names must match the column names the queries give back.
         */
        LKU_KEY, LKU_TYPE_STRING_KEY, LKV_ENCODED, LKV_DECODED
    }

    /** The names of the configuration service's queries in META-INF/ConfigServiceQueries.sql. */
    public enum SqlScripts {
        /**
         * The names must match the query names in META-INF/ConfigServiceQueries.sql.
         */
        GET_LKU_KEY, GET_LKV_VALUES, GET_LKU_CODES
    }

    /** The error codes of the configuration service. */
    public enum ErrorCodes {
        ENTITY_CANNOT_BE_NULL
    }

    /** The data types of an attribute as the front end shows them. */
    public enum FrontEndDataType {
        STRING, DATE, NUMBER, BOOLEAN, FLOAT
    }
}
