/*
 * Holds one attribute of a beneficiary entity: a single value with its declared type, a raw list
 * of values, a per-language map, or child attributes that form a tree through parent links.
 * isValueValid and isLengthValid test only the single value, against the declared type and a
 * length the caller gives. The holder getters return the value and the type name in the form they
 * are stored in. Parent, children, hasChild and the owning entity are set separately, and nothing
 * here keeps them consistent with each other.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One attribute of a beneficiary entity of a request: its name, value, type and action.
 */
public class RequestBeneficiaryEntityAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Type of the value of an attribute. */
    public enum TYPE {
        /**
         * The constants carry the names of Java types, so inside this class they shadow java.lang
         * names; that is why isValueValid spells out java.lang.Double and java.lang.Boolean.
         */
        String, Long, Double, Date, Integer, Boolean, Byte, ByteArray
    }

    /** What the attribute does to the entity. */
    public enum ACTION {
        Add, Modify, Delete
    }

    /**
     * Set on its own and not derived from childAttributes, so it can disagree with the list.
     */
    private boolean hasChild;

    private boolean mls;

    private String name;

    private Serializable value;

    private TYPE type;

    private ACTION action;

    private boolean masked;

    private boolean multiValued;

    /**
     * Raw list of the values of a multi-valued attribute; isValueValid does not look at it.
     */
    private List values;

    private Map<String, String> mlsMap;

    private String defaultMLSValue;

    private Long dataKey;

    private String rowKey;

    /**
     * Starts empty; removeEntityAttribute still checks for null because the setter accepts null.
     */
    private List<RequestBeneficiaryEntityAttribute> childAttributes = new ArrayList<RequestBeneficiaryEntityAttribute>();

    private RequestBeneficiaryEntityAttribute parentAttribute;

    private RequestBeneficiaryEntity entity;

    public RequestBeneficiaryEntityAttribute() {
    }

    public RequestBeneficiaryEntityAttribute(String name, Serializable value, TYPE type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    /** Whether the value may stand as a value of the attribute's type. */
    public boolean isValueValid() {
        // A null value, an unset type or a HashMap value passes unchecked, so a map value is
        // accepted under any declared type.
        if (value == null || type == null || value instanceof java.util.HashMap) {
            return true;
        }
        switch (type) {
        case Date:
            // Date here is java.util.Date from the imports, so a date given as text fails.
            return value instanceof Date;
        case Long:
        case Integer:
        case Double:
            // Any Number passes for all three numeric types with no range check, so a Double of
            // 1.5 passes for Long.
            if (value instanceof Number) {
                return true;
            }
            try {
                // Text is parsed as a double for all three types, so "1.5" passes for Integer and
                // "1e3" passes as 1000.0, while "abc" throws and fails.
                java.lang.Double.parseDouble(value.toString());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        case Boolean:
            // Only a Boolean object or the text "true" or "false" in any case passes; "yes" or "1"
            // fails.
            return value instanceof java.lang.Boolean || "true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString());
        default:
            // String, Byte and ByteArray values are not checked against their type.
            return true;
        }
    }

    /** Whether a text value is no longer than the given length; other values always pass. */
    public boolean isLengthValid(int length) {
        // Non-text values, null included, pass; a String is measured in chars, so "abcd" with
        // length 3 fails and with length 4 passes.
        return !(value instanceof String) || ((String) value).length() <= length;
    }

    public boolean hasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    /** Whether the attribute holds a value per language. */
    public boolean isMLS() {
        return mls;
    }

    public void setMLS(boolean mls) {
        this.mls = mls;
    }

    /** Drops the given attribute from the child attributes. */
    public void removeEntityAttribute(RequestBeneficiaryEntityAttribute attribute) {
        if (childAttributes != null) {
            // List.remove uses equals, which this class does not define, so only the same instance
            // is removed, and only its first occurrence; the removed attribute keeps its parent
            // link.
            childAttributes.remove(attribute);
        }
    }

    /** The value in the form it is stored in. */
    public Serializable getValueHolder() {
        return value;
    }

    /** The name of the type in the form it is stored in. */
    public String getTypeHolder() {
        // Gives the constant's name, such as "Long" for TYPE.Long, or null when no type is set.
        return type == null ? null : type.name();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public ACTION getAction() {
        return action;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public boolean isMasked() {
        return masked;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public void setMultiValued(boolean multiValued) {
        this.multiValued = multiValued;
    }

    public List getValues() {
        return values;
    }

    public void setValues(List values) {
        this.values = values;
    }

    public Map<String, String> getMlsMap() {
        return mlsMap;
    }

    public void setMlsMap(Map<String, String> mlsMap) {
        this.mlsMap = mlsMap;
    }

    public String getDefaultMLSValue() {
        return defaultMLSValue;
    }

    public void setDefaultMLSValue(String defaultMLSValue) {
        this.defaultMLSValue = defaultMLSValue;
    }

    public Long getDataKey() {
        return dataKey;
    }

    public void setDataKey(Long dataKey) {
        this.dataKey = dataKey;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public List<RequestBeneficiaryEntityAttribute> getChildAttributes() {
        return childAttributes;
    }

    public void setChildAttributes(List<RequestBeneficiaryEntityAttribute> childAttributes) {
        this.childAttributes = childAttributes;
    }

    public RequestBeneficiaryEntityAttribute getParentAttribute() {
        return parentAttribute;
    }

    public void setParentAttribute(RequestBeneficiaryEntityAttribute parentAttribute) {
        this.parentAttribute = parentAttribute;
    }

    public RequestBeneficiaryEntity getEntity() {
        return entity;
    }

    public void setEntity(RequestBeneficiaryEntity entity) {
        this.entity = entity;
    }
}
