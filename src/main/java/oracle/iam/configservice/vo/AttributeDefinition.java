package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * The definition of an attribute of an entity type: its name and label, its data type and how it
 * is shown, the entity it refers to and that entity's summary attributes, and its lookup values.
 */
public class AttributeDefinition implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * fixValues trims this, and validateCreateAttribute checks that it is not already taken.
     */
    private String name;

    /**
     * fixValues sets this to the name when it is null or blank.
     */
    private String displayName;

    /**
     * The front-end data type; determineDataTypes stores it in lower case.
     */
    private String type;

    /**
     * When this is null, determineDataTypes fills it from the data type, or leaves it null for an
     * unlisted type.
     */
    private String displayType;

    private String entityType;

    private boolean ruleCondition;

    private boolean customAttribute;

    /**
     * A LinkedHashSet when set from the comma form, so the order of the names is kept.
     */
    private Set<String> summaryAttrs;

    private String lookupCode;

    /**
     * The name of an Encryption constant; fixValues sets CLEAR when it is null.
     */
    private String encryption;

    /**
     * Stored as given, not copied; setPossibleValues(String, Map) sets it together with
     * lookupCode.
     */
    private Map<String, String> possibleValues;

    public AttributeDefinition() {
    }

    /**
     * All other fields start null or false; fixValues and determineDataTypes fill some of the
     * defaults.
     */
    public AttributeDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDisplayType() {
        return displayType;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    /** The entity type that the attribute refers to; null for a plain attribute. */
    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    /** Whether rules may test the attribute. */
    public boolean isRuleCondition() {
        return ruleCondition;
    }

    public void setRuleCondition(boolean ruleCondition) {
        this.ruleCondition = ruleCondition;
    }

    public boolean isCustomAttribute() {
        return customAttribute;
    }

    public void setCustomAttribute(boolean customAttribute) {
        this.customAttribute = customAttribute;
    }

    /** The attributes of the referred entity that stand for it. */
    public Set<String> getSummaryAttrs() {
        return summaryAttrs;
    }

    public void setSummaryAttrs(Set<String> summaryAttrs) {
        this.summaryAttrs = summaryAttrs;
    }

    /** ENCRYPT when the values of the attribute are kept encrypted, else CLEAR. */
    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getLookupCode() {
        return lookupCode;
    }

    public void setLookupCode(String lookupCode) {
        this.lookupCode = lookupCode;
    }

    /** The values of the attribute's lookup, by their codes. */
    public Map<String, String> getPossibleValues() {
        return possibleValues;
    }

    public void setPossibleValues(Map<String, String> possibleValues) {
        this.possibleValues = possibleValues;
    }

    private boolean certifiable;

    /**
     * Whether the attribute is one that certifications show and review.
     */
    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }

    private boolean mls;

    private boolean multiValued;

    /** Whether the attribute holds a value per locale. */
    public boolean isMLS() {
        return mls;
    }

    public void setMLS(boolean mls) {
        this.mls = mls;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    private String description;

    private boolean required;

    /**
     * Any object; its type is not checked against the data type here.
     */
    private Object defaultValue;

    private boolean systemControlled;

    private boolean multiRepresented;

    private boolean bulkUpdatable;

    /**
     * When set, the category must exist for the entity type when the attribute is created.
     */
    private String category;

    private boolean visible;

    private Integer maxSize;

    private boolean readOnly;

    /**
     * Neither this nor searchable may be true while encryption is ENCRYPT, or the checks reject
     * the attribute.
     */
    private boolean userSearchable;

    private boolean searchable;

    private String lookupQuery;

    private String lookupQueryDisplayColumn;

    private String lookupQuerySaveColumn;

    private String scimAttribute;

    private String backendName;

    /**
     * When this is null, determineDataTypes sets it to the lowered front-end type.
     */
    private String backendType;

    private boolean backendRequired;

    private String ldapName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Whether only the system sets the attribute's values. */
    public boolean isSystemControlled() {
        return systemControlled;
    }

    public void setSystemControlled(boolean systemControlled) {
        this.systemControlled = systemControlled;
    }

    public boolean isMultiRepresented() {
        return multiRepresented;
    }

    public void setMultiRepresented(boolean multiRepresented) {
        this.multiRepresented = multiRepresented;
    }

    public boolean isBulkUpdatable() {
        return bulkUpdatable;
    }

    public void setBulkUpdatable(boolean bulkUpdatable) {
        this.bulkUpdatable = bulkUpdatable;
    }

    /** The name of the category the attribute is shown in. */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The greatest length of a value; null when not limited. */
    public Integer getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Integer maxSize) {
        this.maxSize = maxSize;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isUserSearchable() {
        return userSearchable;
    }

    public void setUserSearchable(boolean userSearchable) {
        this.userSearchable = userSearchable;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    /** The query that gives the attribute's values, in place of a lookup. */
    public String getLookupQuery() {
        return lookupQuery;
    }

    public void setLookupQuery(String lookupQuery) {
        this.lookupQuery = lookupQuery;
    }

    public String getLookupQueryDisplayColumn() {
        return lookupQueryDisplayColumn;
    }

    public void setLookupQueryDisplayColumn(String lookupQueryDisplayColumn) {
        this.lookupQueryDisplayColumn = lookupQueryDisplayColumn;
    }

    public String getLookupQuerySaveColumn() {
        return lookupQuerySaveColumn;
    }

    public void setLookupQuerySaveColumn(String lookupQuerySaveColumn) {
        this.lookupQuerySaveColumn = lookupQuerySaveColumn;
    }

    public String getScimAttribute() {
        return scimAttribute;
    }

    public void setScimAttribute(String scimAttribute) {
        this.scimAttribute = scimAttribute;
    }

    /** The column that holds the attribute's values. */
    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public String getBackendType() {
        return backendType;
    }

    public void setBackendType(String backendType) {
        this.backendType = backendType;
    }

    public boolean isBackendRequired() {
        return backendRequired;
    }

    public void setBackendRequired(boolean backendRequired) {
        this.backendRequired = backendRequired;
    }

    /** The name of the attribute in the directory it is synchronized with. */
    public String getLdapName() {
        return ldapName;
    }

    public void setLdapName(String ldapName) {
        this.ldapName = ldapName;
    }

    /** The summary attributes as they are kept: names separated by commas; null when there are none. */
    public String getSummaryAttrsStr() {
        // Gives null rather than an empty string for no names, so an empty set and a null set have
        // the same kept form.
        if (summaryAttrs == null || summaryAttrs.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String attr : summaryAttrs) {
            // A comma goes before every name but the first, e.g. {a, b} gives "a,b"; a name that
            // holds a comma reads back as two names.
            sb.append(sb.length() == 0 ? "" : ",").append(attr);
        }
        return sb.toString();
    }

    /** Sets the summary attributes from their kept form, names separated by commas. */
    public void setSummaryAttrs(String summaryAttrs) {
        // Always leaves a new set, never null: null or blank input gives an empty set, and " a, ,b
        // " gives {a, b}.
        Set<String> attrs = new java.util.LinkedHashSet<String>();
        if (summaryAttrs != null) {
            for (String attr : summaryAttrs.split(",")) {
                // Skips the empty pieces from doubled or trailing commas; a repeated name is kept
                // once, in the place where it first appears.
                if (attr.trim().length() > 0) {
                    attrs.add(attr.trim());
                }
            }
        }
        // Replaces the set rather than adding to it.
        this.summaryAttrs = attrs;
    }

    public void setEncryption(oracle.iam.configservice.api.Constants.Encryption encryption) {
        // Stores the constant's name, so the field stays a string; null clears the setting.
        this.encryption = encryption == null ? null : encryption.name();
    }

    /** Sets the lookup of the attribute and its values. */
    public void setPossibleValues(String lookupCode, Map<String, String> possibleValues) {
        // Sets both in one call, so the values change together with the lookup they belong to.
        this.lookupCode = lookupCode;
        this.possibleValues = possibleValues;
    }
}
