// Part of the stand-ins for the host platform's legacy operations (Thor.API.Operations): their SQL on the operational database.
package Thor.API.Operations;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcMetaDataSet;
import Thor.API.tcResultSet;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

/**
 * Runs the legacy operations' statements through the legacy data layer, values bound as
 * parameters; a failure becomes a tcAPIException.
 */
final class LegacyStore {

    private LegacyStore() {
    }

    private static PreparedStatementUtil statement(String sql, int first, Object... values) {
        PreparedStatementUtil statement = new PreparedStatementUtil();
        statement.setStatement(XLDatabase.getInstance(), sql);
        for (int i = 0; i < values.length; i++) {
            statement.setString(first + i, values[i] == null ? null : String.valueOf(values[i]));
        }
        return statement;
    }

    static tcDataSet query(String sql, Object... values) throws tcAPIException {
        PreparedStatementUtil statement = statement(sql, 1, values);
        try {
            statement.execute();
        } catch (tcDataAccessException | tcDataSetException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
        return statement.getDataSet();
    }

    static int update(String sql, Object... values) throws tcAPIException {
        PreparedStatementUtil statement = statement(sql, 1, values);
        try {
            statement.executeUpdate();
        } catch (tcDataAccessException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
        return statement.getRowsUpdated();
    }

    /** Inserts a row whose first value is a new key of the key column named; the answer is that key. */
    static long insert(String sql, String keyColumn, Object... values) throws tcAPIException {
        PreparedStatementUtil statement = statement(sql, 2, values);
        try {
            statement.setPrimaryKey(1, keyColumn);
            statement.executeUpdate();
        } catch (tcDataAccessException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
        return statement.getGeneratedPrimaryKey();
    }

    /** The rows as a result set of the legacy API. */
    static tcResultSet result(tcDataSet rows) {
        return new tcMetaDataSet(rows, XLDatabase.getInstance());
    }

    /** The column's value in the data set's current row. */
    static Object value(tcDataSet dataSet, String column) throws tcAPIException {
        try {
            return dataSet.getObject(column);
        } catch (tcDataSetException e) {
            throw new tcAPIException(e.getMessage(), e);
        }
    }

    /** A table or column name that the definitions hold, checked to be a plain name. */
    static String name(Object name) throws tcAPIException {
        if (name == null || !String.valueOf(name).matches("[A-Za-z][A-Za-z0-9_]*")) {
            throw new tcAPIException("Not a table or column name: " + name);
        }
        return String.valueOf(name).toUpperCase();
    }
}
