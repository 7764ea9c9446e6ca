// Stand-in for the host platform's implementation of the legacy form definition operations (Thor.API.Operations.tcFormDefinitionOperationsIntf).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;

/**
 * The legacy form definition operations on the operational database: forms (SDK) are found by key
 * and table name, and a form's fields (SDC) of a version read. Forms, their versions and fields are
 * not changed here.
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
                + "SDK_ACTIVE_VERSION AS \"Structure Utility.Active Version\" FROM SDK WHERE 1 = 1");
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

    public tcResultSet getObjects(long formKey) throws tcAPIException {
        throw new tcAPIException("The objects of forms are not kept by the form definition operations");
    }

    public tcResultSet getFormVersions(long formKey) throws tcAPIException {
        throw new tcAPIException("Form versions are not kept");
    }

    public String getFormFieldPropertyValue(long formFieldKey, String property) throws tcAPIException {
        throw new tcAPIException("Form field properties are not read through the form definition operations");
    }

    public void createNewVersion(long formKey, int version, String label) throws tcAPIException {
        throw new tcAPIException("Form versions are not kept");
    }

    public void activateFormVersion(long formKey, int version) throws tcAPIException {
        throw new tcAPIException("Form versions are not kept");
    }

    public void removeFormField(long formFieldKey) throws tcAPIException {
        throw new tcAPIException("Forms are not changed through the form definition operations");
    }

    public long addFormField(long formKey, int version, String name, String label, String fieldType, String variantType,
            Integer length, int order, String defaultValue, String profileEnabled, boolean encrypted) throws tcAPIException {
        throw new tcAPIException("Forms are not changed through the form definition operations");
    }

    public long addFormField(long formKey, int version, String label, String fieldType, String variantType, Integer length,
            int order, String defaultValue, String profileEnabled, boolean encrypted) throws tcAPIException {
        throw new tcAPIException("Forms are not changed through the form definition operations");
    }

    /** Nothing is held between calls. */
    public void close() {
    }
}
