// Stand-in for com.thortech.xl.dataobj.tcDataSet, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.dataaccess.tcDataProvider;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.orb.dataaccess.tcDataSetData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** A data set that fills its rows from a query on the operational database. */
public class tcDataSet extends com.thortech.xl.dataaccess.tcDataSet {

    private tcDataProvider database;

    private String query;

    public tcDataSet() {
    }

    public tcDataSet(tcDataSetData data) {
        this.data = data;
    }

    public void setQuery(tcDataProvider database, String query) {
        this.database = database;
        this.query = query;
    }

    public void executeQuery() throws tcDataSetException {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(query)) {
            load(statement, 0);
        } catch (SQLException e) {
            throw new tcDataSetException(e.getMessage());
        }
    }

    /** Runs the statement and keeps its result rows; the first row becomes the current one. */
    void load(PreparedStatement statement, int fetchSize) throws SQLException {
        if (fetchSize > 0) {
            statement.setFetchSize(fetchSize);
        }
        data = new tcDataSetData();
        row = 0;
        try (ResultSet rs = statement.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                data.columns.add(meta.getColumnLabel(i));
            }
            while (rs.next()) {
                List<Object> values = new ArrayList<Object>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.add(rs.getObject(i));
                }
                data.rows.add(values);
            }
        }
    }

    public tcDataSetData getDataSetData() {
        return data;
    }

    /** The column names, separated by commas. */
    public String getColumnNames() {
        StringBuilder names = new StringBuilder();
        for (String column : data.columns) {
            names.append(names.length() == 0 ? "" : ",").append(column);
        }
        return names.toString();
    }

    /** The current value of a column as an SQL literal: null, a number, or a quoted string. */
    public String getSqlText(String name) throws tcDataSetException {
        Object value = getObject(name);
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /** Whether a column holds encrypted values, as the form field definitions (table SDC) say. */
    public boolean isEncrypted(String name) throws tcDataSetException {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                 "select sdc_encrypted from sdc where upper(sdc_name) = ?")) {
            statement.setString(1, name.toUpperCase());
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() && "1".equals(rs.getString(1));
            }
        } catch (SQLException e) {
            throw new tcDataSetException(e.getMessage());
        }
    }

    /**
     * The type of a database column named TABLE.COLUMN: "Date", "Number" or "String".
     */
    public String getColumnDataType(tcDataProvider database, String column) throws tcDataSetException {
        int dot = column.lastIndexOf('.');
        String table = dot < 0 ? null : column.substring(0, dot).toUpperCase();
        try (Connection connection = database.getConnection()) {
            DatabaseMetaData meta = connection.getMetaData();
            try (ResultSet rs = meta.getColumns(null, null, table, column.substring(dot + 1).toUpperCase())) {
                if (!rs.next()) {
                    throw new tcDataSetException("Column not found: " + column);
                }
                switch (rs.getInt("DATA_TYPE")) {
                    case Types.DATE:
                    case Types.TIMESTAMP:
                    case Types.TIME:
                        return "Date";
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    case Types.INTEGER:
                    case Types.BIGINT:
                    case Types.SMALLINT:
                        return "Number";
                    default:
                        return "String";
                }
            }
        } catch (SQLException e) {
            throw new tcDataSetException(e.getMessage());
        }
    }

    /** Adds, empty, each column of the other data set that this one lacks. */
    public void addMissingColumns(tcDataSet other) throws tcDataSetException {
        for (String column : other.data.columns) {
            if (!hasColumn(column)) {
                data.columns.add(column);
                for (List<Object> values : data.rows) {
                    values.add(null);
                }
            }
        }
    }
}
