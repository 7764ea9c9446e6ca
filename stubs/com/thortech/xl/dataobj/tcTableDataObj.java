// Stand-in for com.thortech.xl.dataobj.tcTableDataObj, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.orb.dataaccess.tcError;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.context.ContextManager;

/**
 * One row of a legacy table, found by its key column (TABLE_KEY unless named): the values set are
 * stored by save() (an insert when the row has no key yet, which then gets the next key) and
 * delete() removes the row. A failed statement is reported in getErrors() and save() or delete()
 * answers false.
 */
public class tcTableDataObj {

    protected final tcDataBase database;

    private final String table;

    private final String keyColumn;

    private String key;

    private byte[] rowVersion;

    private Map<String, Object> current;

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    private final List<tcError> errors = new ArrayList<tcError>();

    private final List<tcError> rejections = new ArrayList<tcError>();

    private boolean autoSave = true;

    private boolean deleting;

    private final List<String> identity = new ArrayList<String>();

    protected tcTableDataObj(tcDataBase database, String table, String keyColumn, String key, byte[] rowVersion) {
        this.database = database;
        this.table = table.toUpperCase();
        this.keyColumn = keyColumn == null ? null : keyColumn.toUpperCase();
        this.key = key == null || key.length() == 0 ? null : key;
        this.rowVersion = rowVersion;
    }

    protected tcTableDataObj(tcDataBase database, String table, String key, byte[] rowVersion) {
        this(database, table, table + "_KEY", key, rowVersion);
    }

    /**
     * A row of a table that has no key column of its own: the columns named (upper-case) with the
     * values given, in turn, tell the row.
     */
    protected tcTableDataObj(tcDataBase database, String table, byte[] rowVersion, String... identity) {
        this.database = database;
        this.table = table.toUpperCase();
        this.keyColumn = null;
        this.rowVersion = rowVersion;
        for (int i = 0; i < identity.length; i += 2) {
            this.identity.add(identity[i]);
            values.put(identity[i], identity[i + 1]);
        }
    }

    /** Sets a parent key column of a new row, when one is given. */
    protected void setParentKey(String column, String value) {
        if (value != null && value.length() > 0) {
            values.put(column.toUpperCase(), value);
        }
    }

    /** Points the data object at the row of the key given (a new row for null or ""). */
    protected void initialize(String key, byte[] rowVersion) {
        this.key = key == null || key.length() == 0 ? null : key;
        this.rowVersion = rowVersion;
        current = null;
    }

    /** The user that the changes are made for. */
    protected String getLoggedUserKey() {
        return ContextManager.getOIMUser();
    }

    /** Whether the row exists already, so that save() updates it. */
    public boolean updating() {
        return key != null;
    }

    private Map<String, Object> current() throws SQLException {
        if (current == null) {
            current = new HashMap<String, Object>();
            if (keyColumn != null && key != null) {
                try (Connection connection = database.getConnection();
                     PreparedStatement statement = connection.prepareStatement(
                         "select * from " + table + " where " + keyColumn + " = ?")) {
                    statement.setString(1, key);
                    try (ResultSet rs = statement.executeQuery()) {
                        ResultSetMetaData meta = rs.getMetaData();
                        if (rs.next()) {
                            for (int i = 1; i <= meta.getColumnCount(); i++) {
                                current.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                            }
                        }
                    }
                }
            }
        }
        return current;
    }

    private Object get(String column) {
        String name = column.toUpperCase();
        if (keyColumn != null && name.equals(keyColumn)) {
            return key;
        }
        if (values.containsKey(name)) {
            return values.get(name);
        }
        try {
            return current().get(name);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? "" : value.toString();
    }

    public long getLong(String column) {
        String value = getString(column);
        return value.length() == 0 ? 0 : Long.parseLong(value);
    }

    public byte[] getByteArray(String column) {
        if (column.equalsIgnoreCase(table + "_ROWVER")) {
            return rowVersion;
        }
        Object value = get(column);
        return value == null || value instanceof byte[] ? (byte[]) value : value.toString().getBytes();
    }

    public void setString(String column, String value) {
        values.put(column.toUpperCase(), value);
    }

    public void setLong(String column, long value) {
        values.put(column.toUpperCase(), value);
    }

    public void setInt(String column, int value) {
        values.put(column.toUpperCase(), value);
    }

    /** Stores "1" for true and "0" for false. */
    public void setBoolean(String column, boolean value) {
        values.put(column.toUpperCase(), value ? "1" : "0");
    }

    public void setDate(String column, Date value) {
        values.put(column.toUpperCase(), value == null ? null : new Timestamp(value.getTime()));
    }

    public void setNull(String column, boolean isNull) {
        if (isNull) {
            values.put(column.toUpperCase(), null);
        }
    }

    /** Whether save() is to store the values set; a data object used only for the audit trail has it off. */
    public void enableAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /** Takes the given values as the row's stored ones (the "before" of the audit trail). */
    public void setCurrentData(Map<String, String> data, boolean replace) {
        if (replace || current == null) {
            current = new HashMap<String, Object>();
        }
        for (Map.Entry<String, String> entry : data.entrySet()) {
            current.put(entry.getKey().toUpperCase(), entry.getValue());
        }
    }

    /** Sets the given values. */
    public void setData(Map<String, String> data, boolean replace) {
        if (replace) {
            values.clear();
        }
        for (Map.Entry<String, String> entry : data.entrySet()) {
            values.put(entry.getKey().toUpperCase(), entry.getValue());
        }
    }

    /** Adds a row to the data set with this row's values, the ones set over the stored ones. */
    public void extractDataSet(com.thortech.xl.dataaccess.tcDataSet dataSet) throws tcDataSetException {
        Map<String, Object> row;
        try {
            row = new LinkedHashMap<String, Object>(current());
        } catch (SQLException e) {
            throw new tcDataSetException(e.getMessage());
        }
        row.putAll(values);
        dataSet.insertRow();
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            dataSet.setString(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
        }
    }

    /** Sets the values of the data set's current row. */
    public void loadDataSet(com.thortech.xl.dataaccess.tcDataSet dataSet) throws tcDataSetException {
        for (int i = 0; i < dataSet.getColumnCount(); i++) {
            String column = dataSet.getColumnName(i);
            values.put(column.toUpperCase(), dataSet.isNull(column) ? null : dataSet.getString(column));
        }
    }

    /** Marks the row as being deleted, for the audit trail. */
    public void setDeletingFlagForAudit() {
        deleting = true;
    }

    /** Hands this row's change to the audit engine's open transaction, the row told by its key (or its identity columns). */
    public void notifyAuditor(String operation) {
        String row = key;
        for (String column : identity) {
            row = (row == null ? "" : row + " ") + column + "=" + values.get(column);
        }
        AuditEngine.getAuditEngine(database).record(table, row, deleting ? "Delete" : operation);
    }

    /** Stores the values set: an insert for a new row, else an update. */
    public boolean save() {
        if (!autoSave) {
            return true;
        }
        errors.clear();
        boolean inserting = keyColumn == null || key == null;
        if (!inserting) {
            eventPreUpdate();
        }
        if (hasError() || hasReject() || !(inserting ? insertImplementation() : updateImplementation())) {
            return false;
        }
        if (current != null) {
            current.putAll(values);
        }
        values.clear();
        return true;
    }

    /** Runs before a row's changes are stored; a check that fails reports an error or rejection here. */
    protected void eventPreUpdate() {
    }

    /** Adds the row to the table; a new row of a keyed table gets the next key. */
    protected boolean insertImplementation() {
        try (Connection connection = database.getConnection()) {
            StringBuilder columns = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            if (keyColumn != null) {
                try (Statement statement = connection.createStatement()) {
                    key = String.valueOf(PreparedStatementUtil.nextKey(statement, table, keyColumn));
                }
                columns.append(keyColumn);
                marks.append("?");
            }
            for (String column : values.keySet()) {
                columns.append(columns.length() == 0 ? "" : ", ").append(column);
                marks.append(marks.length() == 0 ? "?" : ", ?");
            }
            run(connection, "insert into " + table + " (" + columns + ") values (" + marks + ")", keyColumn != null, false);
            return true;
        } catch (SQLException e) {
            errors.add(new tcError(e.getSQLState(), e.getMessage(), "E"));
            return false;
        }
    }

    /** Stores the values set in the row. */
    protected boolean updateImplementation() {
        if (values.isEmpty()) {
            return true;
        }
        StringBuilder sets = new StringBuilder();
        for (String column : values.keySet()) {
            sets.append(sets.length() == 0 ? "" : ", ").append(column).append(" = ?");
        }
        try (Connection connection = database.getConnection()) {
            run(connection, "update " + table + " set " + sets + " where " + keyColumn + " = ?", false, true);
            return true;
        } catch (SQLException e) {
            errors.add(new tcError(e.getSQLState(), e.getMessage(), "E"));
            return false;
        }
    }

    private void run(Connection connection, String sql, boolean keyFirst, boolean keyLast) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            int index = 1;
            if (keyFirst) {
                statement.setString(index++, key);
            }
            for (Object value : values.values()) {
                statement.setObject(index++, value);
            }
            if (keyLast) {
                statement.setString(index, key);
            }
            statement.executeUpdate();
        }
    }

    /** Saves the values set. */
    public void update() {
        save();
    }

    public boolean delete() {
        errors.clear();
        return deleteImplementation();
    }

    /** Removes the row from the table. */
    protected boolean deleteImplementation() {
        StringBuilder where = new StringBuilder();
        List<Object> keys = new ArrayList<Object>();
        if (keyColumn == null) {
            for (String column : identity) {
                where.append(where.length() == 0 ? "" : " and ").append(column).append(" = ?");
                keys.add(values.get(column));
            }
        } else {
            where.append(keyColumn).append(" = ?");
            keys.add(key);
        }
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement("delete from " + table + " where " + where)) {
            for (int i = 0; i < keys.size(); i++) {
                statement.setObject(i + 1, keys.get(i));
            }
            statement.executeUpdate();
            return true;
        } catch (SQLException e) {
            errors.add(new tcError(e.getSQLState(), e.getMessage(), "E"));
            return false;
        }
    }

    /** Reports the failed statement in getErrors(); the answer is false. */
    protected boolean failed(SQLException e) {
        errors.add(new tcError(e.getSQLState(), e.getMessage(), "E"));
        return false;
    }

    public tcError[] getErrors() {
        return errors.toArray(new tcError[errors.size()]);
    }

    public tcError[] getRejections() {
        return rejections.toArray(new tcError[rejections.size()]);
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public boolean hasReject() {
        return !rejections.isEmpty();
    }

    /** Whether the operation (insert, update, delete) may be taken on the row; a subclass that restricts it says so. */
    public boolean isOperationAllowed(String operation) throws Exception {
        return true;
    }

    /** Whether the row may be updated; a subclass that restricts it says so. */
    public boolean okayToUpdate() {
        return true;
    }
}
