// Stand-in for the host platform's implementation of the legacy form instance operations (Thor.API.Operations.tcFormInstanceOperationsIntf, its bean tcFormInstanceOperationsBean).
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcFormEntryNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcVersionNotFoundException;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.ejb.beansimpl.tcFormInstanceOperationsBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static Thor.API.Operations.LegacyStore.insert;
import static Thor.API.Operations.LegacyStore.name;
import static Thor.API.Operations.LegacyStore.query;
import static Thor.API.Operations.LegacyStore.result;
import static Thor.API.Operations.LegacyStore.update;
import static Thor.API.Operations.LegacyStore.value;

/**
 * The legacy form instance operations (and the server's bean of them) on the operational database:
 * a process instance's form (ORC.SDK_KEY) keeps its data in the table named after the form (SDK_NAME), one row a process
 * (ORC_KEY), its fields (SDC_NAME) as columns; a child form's rows name their parent row
 * (column <parent form>_KEY). A form's table is made with its fields when first used, as the
 * host's form designer makes it. A process instance's form version is not recorded.
 */
@SuppressWarnings("rawtypes")
public class tcFormInstanceOperationsImpl extends tcFormInstanceOperationsBean {

    public long getProcessFormDefinitionKey(long processInstanceKey) throws tcAPIException, tcFormNotFoundException,
            tcProcessNotFoundException {
        return ((Number) value(form(processInstanceKey), "SDK_KEY")).longValue();
    }

    public tcResultSet getProcessFormData(long processInstanceKey) throws tcAPIException, tcFormNotFoundException,
            tcProcessNotFoundException {
        String table = table(form(processInstanceKey), "ORC_KEY");
        return result(query("SELECT * FROM " + table + " WHERE ORC_KEY = ?", processInstanceKey));
    }

    /** Writes the fields given on the process's form row, made when the process has none yet. */
    public void setProcessFormData(long processInstanceKey, Map attributes) throws tcAPIException, tcFormNotFoundException,
            tcProcessNotFoundException {
        tcDataSet form = form(processInstanceKey);
        String table = table(form, "ORC_KEY");
        List<String> columns = columns(form, attributes);
        if (columns.isEmpty()) {
            return;
        }
        List<Object> values = values(attributes);
        values.add(processInstanceKey);
        if (update("UPDATE " + table + " SET " + join(columns, " = ?, ") + " = ? WHERE ORC_KEY = ?", values.toArray()) == 0) {
            columns.add("ORC_KEY");
            insert("INSERT INTO " + table + " (" + table + "_KEY, " + join(columns, ", ") + ") VALUES (?" + marks(columns.size())
                    + ")", table + "_KEY", values.toArray());
        }
    }

    public tcResultSet getProcessFormChildData(long childFormKey, long processInstanceKey) throws tcAPIException,
            tcFormNotFoundException, tcProcessNotFoundException {
        String parent = table(form(processInstanceKey), "ORC_KEY");
        String child = table(definition(childFormKey), parent + "_KEY");
        return result(query("SELECT " + child + ".* FROM " + child + " JOIN " + parent + " ON " + child + "." + parent + "_KEY = "
                + parent + "." + parent + "_KEY WHERE " + parent + ".ORC_KEY = ?", processInstanceKey));
    }

    /** Adds a row to the child form under the process's form row; the answer is the new row's key. */
    public long addProcessFormChildData(long childFormKey, long processInstanceKey, Map attributes) throws tcAPIException {
        String parent;
        try {
            parent = table(form(processInstanceKey), "ORC_KEY");
        } catch (tcFormNotFoundException | tcProcessNotFoundException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
        tcDataSet parentRow = query("SELECT " + parent + "_KEY FROM " + parent + " WHERE ORC_KEY = ?", processInstanceKey);
        if (parentRow.isEmpty()) {
            throw new tcAPIException("Process instance " + processInstanceKey + " has no form data");
        }
        tcDataSet childForm = definition(childFormKey);
        String child = table(childForm, parent + "_KEY");
        List<String> columns = columns(childForm, attributes);
        List<Object> values = values(attributes);
        columns.add(parent + "_KEY");
        values.add(value(parentRow, parent + "_KEY"));
        return insert("INSERT INTO " + child + " (" + child + "_KEY, " + join(columns, ", ") + ") VALUES (?" + marks(columns.size())
                + ")", child + "_KEY", values.toArray());
    }

    public void updateProcessFormChildData(long childFormKey, long childRowKey, Map attributes) throws tcAPIException {
        tcDataSet childForm = definition(childFormKey);
        String child = name(value(childForm, "SDK_NAME"));
        List<String> columns = columns(childForm, attributes);
        List<Object> values = values(attributes);
        values.add(childRowKey);
        if (columns.isEmpty() || update("UPDATE " + child + " SET " + join(columns, " = ?, ") + " = ? WHERE " + child
                + "_KEY = ?", values.toArray()) == 0) {
            throw new tcAPIException("Row " + childRowKey + " of form " + child + " not found");
        }
    }

    public void removeProcessFormChildData(long childFormKey, long childRowKey) throws tcAPIException,
            tcFormEntryNotFoundException {
        String child = name(value(definition(childFormKey), "SDK_NAME"));
        if (update("DELETE FROM " + child + " WHERE " + child + "_KEY = ?", childRowKey) == 0) {
            throw new tcFormEntryNotFoundException("Row " + childRowKey + " of form " + child + " not found");
        }
    }

    public int getActiveVersion(long formKey) throws tcAPIException, tcFormNotFoundException {
        tcDataSet form = query("SELECT SDK_ACTIVE_VERSION FROM SDK WHERE SDK_KEY = ?", formKey);
        if (form.isEmpty()) {
            throw new tcFormNotFoundException("Form " + formKey + " not found");
        }
        Object version = value(form, "SDK_ACTIVE_VERSION");
        return version == null ? 0 : ((Number) version).intValue();
    }

    /** No process instance records its form's version: callers take the form's active one. */
    public int getProcessFormVersion(long processInstanceKey) throws tcVersionNotFoundException {
        // Throws for every process instance in this stub, while the platform answers with the
        // version of the form the process's data was saved under.
        throw new tcVersionNotFoundException("No form version is recorded for process instance " + processInstanceKey);
    }

    /** The child forms (SDH) of the form's version, each with its version. */
    public tcResultSet getChildFormDefinition(long formKey, int version) throws tcAPIException {
        return result(query("SELECT SDH.SDH_CHILD_KEY AS \"Structure Utility.Child Tables.Child Key\", SDH.SDH_CHILD_VERSION AS "
                + "\"Structure Utility.Child Tables.Child Version\", SDK.SDK_NAME AS \"Structure Utility.Table Name\" FROM SDH JOIN SDK "
                + "ON SDK.SDK_KEY = SDH.SDH_CHILD_KEY WHERE SDH.SDH_PARENT_KEY = ? AND SDH.SDH_PARENT_VERSION = ? ORDER BY SDH.SDH_CHILD_KEY",
                formKey, version));
    }

    /** Nothing is held between calls. */
    public void close() {
    }

    /** The process instance's form (SDK_KEY, SDK_NAME). */
    private static tcDataSet form(long processInstanceKey) throws tcAPIException, tcFormNotFoundException,
            tcProcessNotFoundException {
        tcDataSet form = query("SELECT SDK.SDK_KEY, SDK.SDK_NAME FROM ORC LEFT JOIN SDK ON ORC.SDK_KEY = SDK.SDK_KEY "
                + "WHERE ORC.ORC_KEY = ?", processInstanceKey);
        if (form.isEmpty()) {
            throw new tcProcessNotFoundException("Process instance " + processInstanceKey + " not found");
        }
        if (value(form, "SDK_NAME") == null) {
            throw new tcFormNotFoundException("Process instance " + processInstanceKey + " has no form");
        }
        return form;
    }

    /** The form of that key (SDK_KEY, SDK_NAME). */
    private static tcDataSet definition(long formKey) throws tcAPIException {
        tcDataSet form = query("SELECT SDK_KEY, SDK_NAME FROM SDK WHERE SDK_KEY = ?", formKey);
        if (form.isEmpty()) {
            throw new tcAPIException("Form " + formKey + " not found");
        }
        return form;
    }

    /**
     * The form's table, made (or given the fields it lacks) with its key, the column naming its owner and its fields: by
     * one caller at a time, as accounts provisioned at once would make it twice, and a change of its columns drops the
     * rows that another's running transaction wrote.
     */
    static synchronized String table(tcDataSet form, String ownerColumn) throws tcAPIException {
        String table = name(value(form, "SDK_NAME"));
        tcDataSet existing = query("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?", table);
        Set<String> columns = new HashSet<String>();
        for (int i = 0; i < existing.getRowCount(); i++) {
            existing.goToRow(i);
            columns.add(String.valueOf(value(existing, "COLUMN_NAME")));
        }
        if (columns.isEmpty()) {
            update("CREATE TABLE " + table + " (" + table + "_KEY NUMBER(19), " + ownerColumn + " NUMBER(19))");
            // its rows' keys, which accounts provisioned at once take side by side
            update("CREATE SEQUENCE IF NOT EXISTS " + table + "_SEQ");
        }
        for (String field : fields(form)) {
            if (!columns.contains(field)) {
                update("ALTER TABLE " + table + " ADD COLUMN " + field + " VARCHAR(4000)");
            }
        }
        return table;
    }

    /** The names of the form's fields. */
    private static Set<String> fields(tcDataSet form) throws tcAPIException {
        tcDataSet rows = query("SELECT SDC_NAME FROM SDC WHERE SDK_KEY = ?", value(form, "SDK_KEY"));
        Set<String> fields = new HashSet<String>();
        for (int i = 0; i < rows.getRowCount(); i++) {
            rows.goToRow(i);
            fields.add(name(value(rows, "SDC_NAME")));
        }
        return fields;
    }

    /** The attributes' columns, each a field of the form. */
    private static List<String> columns(tcDataSet form, Map attributes) throws tcAPIException {
        Set<String> fields = fields(form);
        List<String> columns = new ArrayList<String>();
        for (Object attribute : attributes.keySet()) {
            String column = name(attribute);
            if (!fields.contains(column)) {
                throw new tcAPIException(attribute + " is not a field of form " + value(form, "SDK_NAME"));
            }
            columns.add(column);
        }
        return columns;
    }

    private static List<Object> values(Map attributes) {
        List<Object> values = new ArrayList<Object>();
        for (Object attribute : attributes.keySet()) {
            values.add(attributes.get(attribute));
        }
        return values;
    }

    private static String join(List<String> columns, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String column : columns) {
            joined.append(joined.length() == 0 ? "" : separator).append(column);
        }
        return joined.toString();
    }

    /** ", ?" once a value. */
    private static String marks(int count) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(", ?");
        }
        return marks.toString();
    }
}
