// Stand-in for the host platform's implementation of the legacy form definition operations (Thor.API.Operations.tcFormDefinitionOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static Thor.API.Operations.LegacyStore.insert;
import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;
import static Thor.API.Operations.LegacyStore.update;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy form definition operations on the operational database: forms (SDK) are found by key
 * and table name, a form's fields (SDC) of a version read, fields added to a version, and versions
 * made (copies of another, the latest) and activated.
 */
@SuppressWarnings("rawtypes")
public class tcFormDefinitionOperationsImpl implements tcFormDefinitionOperationsIntf {

    /** The search attributes, each with its column. */
    private static final Map<String, String> COLUMNS = new HashMap<String, String>();

    static {
        COLUMNS.put("Structure Utility.Key", "SDK_KEY");
        COLUMNS.put("Structure Utility.Table Name", "SDK_NAME");
    }

    public tcResultSet findForms(Map attributes) throws tcAPIException {
        StringBuilder sql = new StringBuilder("SELECT SDK_KEY AS \"Structure Utility.Key\", SDK_NAME AS \"Structure Utility.Table Name\", "
                + "SDK_ACTIVE_VERSION AS \"Structure Utility.Active Version\", SDK_LATEST_VERSION AS \"Structure Utility.Latest Version\" "
                + "FROM SDK WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Object attribute : attributes.keySet()) {
            String column = COLUMNS.get(attribute);
            if (column == null) {
                throw new tcAPIException("Forms are not searched by " + attribute);
            }
            String value = String.valueOf(attributes.get(attribute));
            sql.append(" AND ").append(column).append(value.contains("*") ? " LIKE ?" : " = ?");
            values.add(value.replace('*', '%'));
        }
        return result(query(sql.append(" ORDER BY SDK_KEY").toString(), values.toArray()));
    }

    public tcResultSet getFormFields(long formKey, int version) throws tcAPIException {
        return result(query("SELECT SDC_KEY AS \"Structure Utility.Additional Columns.Key\", SDC_NAME AS "
                + "\"Structure Utility.Additional Columns.Name\", SDC_LABEL AS \"Structure Utility.Additional Columns.Field Label\", "
                + "SDC_FIELD_TYPE AS \"Structure Utility.Additional Columns.Field Type\", SDC_VARIANT_TYPE AS "
                + "\"Structure Utility.Additional Columns.Variant Type\", SDC_ENCRYPTED AS \"Structure Utility.Additional Columns.Encrypted\" "
                + "FROM SDC WHERE SDK_KEY = ? AND SDC_VERSION = ? ORDER BY SDC_ORDER, SDC_KEY", formKey, version));
    }

    /**
     * Always throws tcAPIException in this stub, unlike the host platform's implementation, which
     * returns the objects associated with the form.
     */
    public tcResultSet getObjects(long formKey) throws tcAPIException {
        throw new tcAPIException("The objects of forms are not kept by the form definition operations");
    }

    /** The form's active and latest versions. */
    public tcResultSet getFormVersions(long formKey) throws tcAPIException {
        return result(query("SELECT SDK_KEY AS \"Structure Utility.Key\", SDK_ACTIVE_VERSION AS \"Structure Utility.Active Version\", "
                + "SDK_LATEST_VERSION AS \"Structure Utility.Latest Version\" FROM SDK WHERE SDK_KEY = ?", formKey));
    }

    /**
     * Always throws tcAPIException in this stub and ignores both arguments, unlike the host
     * platform, which returns the value of the named property of the form field.
     */
    public String getFormFieldPropertyValue(long formFieldKey, String property) throws tcAPIException {
        throw new tcAPIException("Form field properties are not read through the form definition operations");
    }

    /**
     * Makes the form's next version, its latest, a copy of the given version: its fields with their
     * properties, and its child forms. The label is not kept.
     */
    public void createNewVersion(long formKey, int version, String label) throws tcAPIException {
        tcDataSet form = query("SELECT SDK_LATEST_VERSION FROM SDK WHERE SDK_KEY = ?", formKey);
        if (form.isEmpty()) {
            throw new tcAPIException("Form " + formKey + " not found");
        }
        Object latest = value(form, "SDK_LATEST_VERSION");
        int next = (latest == null ? 0 : Integer.parseInt(String.valueOf(latest))) + 1;
        tcDataSet fields = query("SELECT SDC_KEY FROM SDC WHERE SDK_KEY = ? AND SDC_VERSION = ?", formKey, version);
        for (int i = 0; i < fields.getRowCount(); i++) {
            fields.goToRow(i);
            Object field = value(fields, "SDC_KEY");
            long copy = insert("INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_VERSION, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, SDC_VARIANT_TYPE, "
                    + "SDC_SQL_LENGTH, SDC_ORDER, SDC_DEFAULT, SDC_DEFAULT_VALUE, SDC_PROFILE_ENABLED, SDC_ENCRYPTED, SDC_CREATE) "
                    + "SELECT ?, SDK_KEY, ?, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, SDC_VARIANT_TYPE, SDC_SQL_LENGTH, SDC_ORDER, SDC_DEFAULT, "
                    + "SDC_DEFAULT_VALUE, SDC_PROFILE_ENABLED, SDC_ENCRYPTED, CURRENT_TIMESTAMP FROM SDC WHERE SDC_KEY = ?", "sdc_key", next, field);
            update("INSERT INTO SDP (SDP_KEY, SDC_KEY, SDP_PROPERTY_NAME, SDP_PROPERTY_VALUE, SDP_CREATE) SELECT "
                    + "(SELECT COALESCE(MAX(SDP_KEY), 0) FROM SDP) + ROWNUM, ?, SDP_PROPERTY_NAME, SDP_PROPERTY_VALUE, CURRENT_TIMESTAMP "
                    + "FROM SDP WHERE SDC_KEY = ?", copy, field);
        }
        update("INSERT INTO SDH (SDH_PARENT_KEY, SDH_CHILD_KEY, SDH_PARENT_VERSION, SDH_CHILD_VERSION) SELECT SDH_PARENT_KEY, "
                + "SDH_CHILD_KEY, ?, SDH_CHILD_VERSION FROM SDH WHERE SDH_PARENT_KEY = ? AND SDH_PARENT_VERSION = ?", next, formKey, version);
        update("UPDATE SDK SET SDK_LATEST_VERSION = ? WHERE SDK_KEY = ?", next, formKey);
    }

    public void activateFormVersion(long formKey, int version) throws tcAPIException {
        if (update("UPDATE SDK SET SDK_ACTIVE_VERSION = ? WHERE SDK_KEY = ?", version, formKey) == 0) {
            throw new tcAPIException("Form " + formKey + " not found");
        }
    }

    /**
     * Always throws tcAPIException in this stub and leaves the field in place, unlike the host
     * platform, which removes the form field.
     */
    public void removeFormField(long formFieldKey) throws tcAPIException {
        throw new tcAPIException("Forms are not changed through the form definition operations");
    }

    /** Adds a field to the version of the form; its column is the form's name and the name given, joined by "_". */
    public long addFormField(long formKey, int version, String name, String label, String fieldType, String variantType,
            Integer length, int order, String defaultValue, String profileEnabled, boolean encrypted) throws tcAPIException {
        tcDataSet form = query("SELECT SDK_NAME FROM SDK WHERE SDK_KEY = ?", formKey);
        if (form.isEmpty()) {
            throw new tcAPIException("Form " + formKey + " not found");
        }
        String column = value(form, "SDK_NAME") + "_" + name.trim().toUpperCase().replaceAll("[^A-Z0-9_]", "_");
        return insert("INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_VERSION, SDC_NAME, SDC_LABEL, SDC_FIELD_TYPE, SDC_VARIANT_TYPE, "
                + "SDC_SQL_LENGTH, SDC_ORDER, SDC_DEFAULT_VALUE, SDC_PROFILE_ENABLED, SDC_ENCRYPTED, SDC_CREATE) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", "sdc_key", formKey, version, column, label,
                fieldType, variantType, length, order, defaultValue, profileEnabled, encrypted ? "1" : "0");
    }

    /** Adds a field named after its label. */
    public long addFormField(long formKey, int version, String label, String fieldType, String variantType, Integer length,
            int order, String defaultValue, String profileEnabled, boolean encrypted) throws tcAPIException {
        return addFormField(formKey, version, label, label, fieldType, variantType, length, order, defaultValue, profileEnabled,
                encrypted);
    }

    /** Nothing is held between calls. */
    public void close() {
    }
}
