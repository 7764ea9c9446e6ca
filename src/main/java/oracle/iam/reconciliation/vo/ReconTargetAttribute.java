package oracle.iam.reconciliation.vo;

import java.io.Serializable;

/**
 * An attribute of a reconciliation event's data: its name, value and type, whether it is
 * encrypted, the type the entity manager keeps it in and the product's attribute it is mapped to.
 */
public class ReconTargetAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private Object value;

    private final String type;

    private boolean encrypted;

    private String emDataType;

    /**
     * ReconEventData fills this with the name the value was read under in the staging row.
     */
    private String oimMappedFieldDescription;

    /**
     * The name and type are fixed, but the value can be replaced. encrypted starts false, and the
     * other two fields stay null until set.
     */
    public ReconTargetAttribute(String name, Object value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getEmDataType() {
        return emDataType;
    }

    public void setEmDataType(String emDataType) {
        this.emDataType = emDataType;
    }

    public String getOimMappedFieldDescription() {
        return oimMappedFieldDescription;
    }

    public void setOimMappedFieldDescription(String oimMappedFieldDescription) {
        this.oimMappedFieldDescription = oimMappedFieldDescription;
    }
}
