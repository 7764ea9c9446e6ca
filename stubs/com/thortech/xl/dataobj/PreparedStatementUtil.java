// Stand-in for com.thortech.xl.dataobj.PreparedStatementUtil, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import com.thortech.xl.dataaccess.tcDataProvider;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.sql.Array;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

/**
 * One SQL statement of the legacy data layer: the values are bound as parameters and the
 * statement runs on the operational database when executed.
 */
public class PreparedStatementUtil {

    private tcDataProvider database;

    private String sql;

    private final Map<Integer, Object> parameters = new TreeMap<Integer, Object>();

    private final tcDataSet dataSet = new tcDataSet();

    private int rowsUpdated;

    private int generatedPrimaryKey;

    public void setStatement(tcDataProvider database, String sql) {
        this.database = database;
        this.sql = sql;
        parameters.clear();
    }

    public void setString(int index, String value) {
        parameters.put(index, value);
    }

    public void setLong(int index, long value) {
        parameters.put(index, value);
    }

    public void setInt(int index, int value) {
        parameters.put(index, value);
    }

    public void setDate(int index, Date value) {
        parameters.put(index, value);
    }

    public void setArray(int index, Array value) {
        parameters.put(index, value);
    }

    /**
     * Binds a new key for the primary-key column named (such as "oua_key", of table OUA): one
     * more than the highest key the table holds. getGeneratedPrimaryKey gives it back.
     */
    public void setPrimaryKey(int index, String keyColumn) throws tcDataAccessException {
        String table = keyColumn.substring(0, keyColumn.lastIndexOf('_'));
        try (Connection connection = database.getConnection();
             Statement statement = connection.createStatement()) {
            generatedPrimaryKey = (int) nextKey(statement, table, keyColumn);
        } catch (SQLException e) {
            throw new tcDataAccessException(e.getMessage());
        }
        parameters.put(index, generatedPrimaryKey);
    }

    /**
     * The next key of the table: one more than the highest it holds or, for a table with a sequence (its keys drawn by
     * transactions side by side, or by the persistence session as SDC_SEQ), the sequence's next value past the highest,
     * so that no two transactions take one key.
     */
    static long nextKey(Statement statement, String table, String keyColumn) throws SQLException {
        long highest;
        try (ResultSet rs = statement.executeQuery("select max(" + keyColumn + ") from " + table)) {
            rs.next();
            highest = rs.getLong(1);
        }
        try {
            long key;
            do {
                try (ResultSet sequence = statement.executeQuery("SELECT NEXT VALUE FOR " + table + "_SEQ")) {
                    sequence.next();
                    key = sequence.getLong(1);
                }
            } while (key <= highest);
            return key;
        } catch (SQLException noSequence) {
            // the table has no sequence: the key after the largest
            return highest + 1;
        }
    }

    public int getGeneratedPrimaryKey() {
        return generatedPrimaryKey;
    }

    /** Runs the query; its rows are then in getDataSet(). */
    public void execute() throws tcDataAccessException, tcDataSetException {
        execute(0);
    }

    /** Runs the query, fetching the given number of rows at a time (0 leaves the driver's default). */
    public void execute(int fetchSize) throws tcDataAccessException, tcDataSetException {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = prepare(connection)) {
            dataSet.load(statement, fetchSize);
        } catch (SQLException e) {
            throw new tcDataAccessException(e.getMessage());
        }
    }

    /** Runs an insert, update or delete; getRowsUpdated() then tells how many rows it changed. */
    public void executeUpdate() throws tcDataAccessException {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = prepare(connection)) {
            rowsUpdated = statement.executeUpdate();
        } catch (SQLException e) {
            throw new tcDataAccessException(e.getMessage());
        }
    }

    private PreparedStatement prepare(Connection connection) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (Map.Entry<Integer, Object> parameter : parameters.entrySet()) {
            if (parameter.getValue() instanceof Array) {
                statement.setArray(parameter.getKey(), (Array) parameter.getValue());
            } else {
                statement.setObject(parameter.getKey(), parameter.getValue());
            }
        }
        return statement;
    }

    public tcDataSet getDataSet() {
        return dataSet;
    }

    public int getRowsUpdated() {
        return rowsUpdated;
    }
}
