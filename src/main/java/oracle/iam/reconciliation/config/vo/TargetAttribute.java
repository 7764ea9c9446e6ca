package oracle.iam.reconciliation.config.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An attribute that a target system gives for reconciliation: its name and type, whether it is a
 * key of the matching, encrypted, required or multi-language, its staging column, the attribute
 * of the product's entity it is reconciled into, and the transformer of its values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TargetAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the other fields, this is protected, so subclasses can reach the name.
     */
    @XmlAttribute
    protected String name;

    @XmlAttribute
    private Type type;

    @XmlAttribute
    private boolean keyField;

    @XmlAttribute
    private boolean encrypted;

    @XmlAttribute
    private boolean required;

    @XmlAttribute
    private boolean mls;

    @XmlAttribute
    private String defaultValue;

    /**
     * Form sets this for the generated key of a child form's table or a multi-language table.
     */
    @XmlAttribute
    private boolean parentRef;

    @XmlAttribute
    private boolean primary;

    @XmlAttribute
    private String ref;

    @XmlAttribute
    private String transformer;

    /**
     * The column that holds the attribute. Form's generated attributes always have one.
     */
    @XmlElement
    private StagingField stagingField;

    @XmlElement(name = "oimAttribute")
    private OIMAttribute oimAttribute;

    /**
     * JAXB needs this constructor. The booleans start false and everything else null.
     */
    public TargetAttribute() {
    }

    public TargetAttribute(String name, Type type, boolean keyField, boolean encrypted, boolean required,
                           StagingField stagingField) {
        // Not multi-language, and with no default value.
        this(name, type, keyField, encrypted, required, stagingField, false, null);
    }

    /**
     * oimAttribute, parentRef, primary, ref and transformer are left unset. The attribute stays
     * unmapped until setOIMAttribute is called.
     */
    public TargetAttribute(String name, Type type, boolean keyField, boolean encrypted, boolean required,
                           StagingField stagingField, boolean mls, String defaultValue) {
        this.name = name;
        this.type = type;
        this.keyField = keyField;
        this.encrypted = encrypted;
        this.required = required;
        this.stagingField = stagingField;
        this.mls = mls;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isKeyField() {
        return keyField;
    }

    public void setKeyField(boolean keyField) {
        this.keyField = keyField;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isMls() {
        return mls;
    }

    public void setMls(boolean mls) {
        this.mls = mls;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Whether the attribute of a child form refers to its parent's row. */
    public boolean isParentRef() {
        return parentRef;
    }

    public void setParentRef(boolean parentRef) {
        this.parentRef = parentRef;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /** The name of the form attribute that this one stands for; null when it stands for none. */
    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /** The class name of the transformer of the attribute's values; null when it has none. */
    public String getTransformer() {
        return transformer;
    }

    public void setTransformer(String transformer) {
        this.transformer = transformer;
    }

    public StagingField getStagingField() {
        return stagingField;
    }

    public void setStagingField(StagingField stagingField) {
        this.stagingField = stagingField;
    }

    public OIMAttribute getOIMAttribute() {
        return oimAttribute;
    }

    public void setOIMAttribute(OIMAttribute oimAttribute) {
        this.oimAttribute = oimAttribute;
    }

    /** Whether the attribute is reconciled into an attribute of the product's entity. */
    public boolean isMapped() {
        // Having an OIMAttribute is the only test, and getMappedAttributes keeps just the
        // attributes that pass it.
        return oimAttribute != null;
    }

    /**
     * The name of the product's attribute that the attribute is reconciled into; its own name when it
     * is not mapped (the name of its staging entity's attribute, under which the event's data keeps it).
     */
    public String getOIMDescName() {
        // For the generated key this gives re_key, the OIMAttribute's name, and not its own name
        // RE_KEY.
        return oimAttribute == null ? name : oimAttribute.getName();
    }
}
