package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * The definition of an attribute of an entity type: its name and label, its data type and how it
 * is shown, the entity it refers to and that entity's summary attributes, and its lookup values.
 */
public class AttributeDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String displayName;

    private String type;

    private String displayType;

    private String entityType;

    private boolean ruleCondition;

    private boolean customAttribute;

    private Set<String> summaryAttrs;

    private String lookupCode;

    private String encryption;

    private Map<String, String> possibleValues;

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
}
