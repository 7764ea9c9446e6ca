package oracle.iam.application.vo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kinds of form field that hold a schema attribute, with the field that each data type
 * falls back to and the fields each data type may use.
 */
public enum FieldType {
    /**
     * getName() returns the same text that the supported-field lists hold.
     */
    TextField, LookupField, ITResourceLookupField, PasswordField, CheckBox, DateFieldWithDialog;

    public String getName() {
        return name();
    }

    /** The field a new attribute of each data type gets when none is given. */
    public static final Map<DataType, FieldType> dataTypeToFieldTypeMap = new HashMap<DataType, FieldType>();

    /** The names of the fields that each data type may use. */
    public static final Map<DataType, List<String>> dataTypeToSupportedFieldTypeListMap = new HashMap<DataType, List<String>>();

    static {
        dataTypeToFieldTypeMap.put(DataType.String, TextField);
        dataTypeToFieldTypeMap.put(DataType.Long, TextField);
        dataTypeToFieldTypeMap.put(DataType.Int, TextField);
        dataTypeToFieldTypeMap.put(DataType.Double, TextField);
        dataTypeToFieldTypeMap.put(DataType.Date, DateFieldWithDialog);
        dataTypeToFieldTypeMap.put(DataType.Boolean, CheckBox);
        dataTypeToSupportedFieldTypeListMap.put(DataType.String,
                Arrays.asList(TextField.name(), LookupField.name(), PasswordField.name()));
        dataTypeToSupportedFieldTypeListMap.put(DataType.Long,
                Arrays.asList(TextField.name(), LookupField.name(), ITResourceLookupField.name()));
        dataTypeToSupportedFieldTypeListMap.put(DataType.Int, Arrays.asList(TextField.name()));
        dataTypeToSupportedFieldTypeListMap.put(DataType.Double, Arrays.asList(TextField.name()));
        dataTypeToSupportedFieldTypeListMap.put(DataType.Date, Arrays.asList(DateFieldWithDialog.name()));
        dataTypeToSupportedFieldTypeListMap.put(DataType.Boolean, Arrays.asList(CheckBox.name()));
    }
}
