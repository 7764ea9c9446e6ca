/*
 * Describes one schema attribute, with the form field that holds it, its column and staging names,
 * and its provisioning and reconciliation flags. Two constructors fill the core fields, and the
 * shorter one derives the length from the data type. Every other field is set afterwards through
 * setters. Boolean flags default to false, and nothing here checks combinations such as a field
 * type outside those FieldType lists for the data type.
 */
package oracle.iam.application.vo;

import java.io.Serializable;

/**
 * An attribute of an application's schema: the target name, the form field that holds it, its type and the provisioning and reconciliation flags.
 */
public class SchemaAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private DataType dataType;
    /**
     * Boxed so an attribute can carry no length; the shorter constructor gives null when dataType
     * is null.
     */
    private Integer length;
    /**
     * A FieldType name held as text, e.g. "TextField";
     * FieldType.dataTypeToSupportedFieldTypeListMap lists the names each data type may use.
     */
    private String fieldType;
    private String defaultValue;
    private String udColName;
    private String reconStagingName;
    private String identityAttribute;
    private String dependentAttribute;
    private String listOfValues;
    private String advanceFlags;
    private boolean required;
    private boolean keyField;
    private boolean keyFieldCaseInsensitive;
    private boolean encrypted;
    private boolean provisionable;
    private boolean reconcileable;
    private boolean entitlement;
    private boolean accountDiscriminator;
    private boolean provideOldValueOnUpdate;

    public SchemaAttribute() {
    }

    /**
     * Takes dataType before displayName, the reverse of the shorter constructor's order, so moving
     * a call between the two needs the arguments reordered; length is stored as given, null
     * included.
     */
    public SchemaAttribute(String name, DataType dataType, String displayName, Integer length, Boolean required, Boolean keyField,
            String fieldType) {
        this.name = name;
        this.dataType = dataType;
        this.displayName = displayName;
        this.length = length;
        // Null Boolean arguments become false, so passing required null and keyField Boolean.TRUE
        // stores false and true.
        this.required = required != null && required.booleanValue();
        this.keyField = keyField != null && keyField.booleanValue();
        // Stored as given; a null fieldType is not replaced by the data type's entry in
        // FieldType.dataTypeToFieldTypeMap.
        this.fieldType = fieldType;
    }

    /**
     * Fills length from DataType.getDefaultLength: String gives 256, Long 19, Int 10, Double 20,
     * Boolean 1 and Date 0, and a null dataType gives a null length instead of a
     * NullPointerException.
     */
    public SchemaAttribute(String name, String displayName, DataType dataType, Boolean required, Boolean keyField, String fieldType) {
        this(name, dataType, displayName, dataType == null ? null : Integer.valueOf(dataType.getDefaultLength()), required, keyField,
                fieldType);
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

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getUdColName() {
        return udColName;
    }

    public void setUdColName(String udColName) {
        this.udColName = udColName;
    }

    public String getReconStagingName() {
        return reconStagingName;
    }

    public void setReconStagingName(String reconStagingName) {
        this.reconStagingName = reconStagingName;
    }

    public String getIdentityAttribute() {
        return identityAttribute;
    }

    public void setIdentityAttribute(String identityAttribute) {
        this.identityAttribute = identityAttribute;
    }

    public String getDependentAttribute() {
        return dependentAttribute;
    }

    public void setDependentAttribute(String dependentAttribute) {
        this.dependentAttribute = dependentAttribute;
    }

    public String getListOfValues() {
        return listOfValues;
    }

    public void setListOfValues(String listOfValues) {
        this.listOfValues = listOfValues;
    }

    public String getAdvanceFlags() {
        return advanceFlags;
    }

    public void setAdvanceFlags(String advanceFlags) {
        this.advanceFlags = advanceFlags;
    }

    /**
     * Boxes the primitive field, so this never returns null; an unset flag reads as false.
     */
    public Boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isKeyField() {
        return keyField;
    }

    public void setKeyField(boolean keyField) {
        this.keyField = keyField;
    }

    public boolean isKeyFieldCaseInsensitive() {
        return keyFieldCaseInsensitive;
    }

    public void setKeyFieldCaseInsensitive(boolean keyFieldCaseInsensitive) {
        this.keyFieldCaseInsensitive = keyFieldCaseInsensitive;
    }

    /**
     * Returns a boxed Boolean that is never null, false until setEncrypted(true) is called.
     */
    public Boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isProvisionable() {
        return provisionable;
    }

    public void setProvisionable(boolean provisionable) {
        this.provisionable = provisionable;
    }

    public boolean isReconcileable() {
        return reconcileable;
    }

    public void setReconcileable(boolean reconcileable) {
        this.reconcileable = reconcileable;
    }

    /**
     * Boxed like isRequired; false until setEntitlement(true) is called.
     */
    public Boolean isEntitlement() {
        return entitlement;
    }

    public void setEntitlement(boolean entitlement) {
        this.entitlement = entitlement;
    }

    /**
     * Boxed like isRequired; false until setAccountDiscriminator(true) is called.
     */
    public Boolean isAccountDiscriminator() {
        return accountDiscriminator;
    }

    public void setAccountDiscriminator(boolean accountDiscriminator) {
        this.accountDiscriminator = accountDiscriminator;
    }

    public boolean isProvideOldValueOnUpdate() {
        return provideOldValueOnUpdate;
    }

    public void setProvideOldValueOnUpdate(boolean provideOldValueOnUpdate) {
        this.provideOldValueOnUpdate = provideOldValueOnUpdate;
    }
}
