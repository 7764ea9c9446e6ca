// Stand-in for oracle.sql.ARRAY, from the database driver's SQL types (no registry serves it).
package oracle.sql;

import java.sql.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Map;

/** A value of a database array type, bound to statements as a JDBC array of its elements. */
public class ARRAY implements Array {

    private final ArrayDescriptor descriptor;

    private final Object[] elements;

    public ARRAY(ArrayDescriptor descriptor, Connection connection, Object[] elements) throws SQLException {
        this.descriptor = descriptor;
        this.elements = elements;
    }

    public String getBaseTypeName() {
        return descriptor.getName();
    }

    public int getBaseType() {
        // Fixed in this stub; the driver's class gives the elements' own SQL type code.
        return Types.JAVA_OBJECT;
    }

    public Object getArray() {
        return elements;
    }

    public Object getArray(Map<String, Class<?>> map) {
        return elements;
    }

    public Object getArray(long index, int count) {
        return Arrays.copyOfRange(elements, (int) index - 1, (int) index - 1 + count);
    }

    public Object getArray(long index, int count, Map<String, Class<?>> map) {
        return getArray(index, count);
    }

    public ResultSet getResultSet() throws SQLException {
        // Under JDBC the driver's class returns rows of index and element, while this stub throws.
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void free() {
    }
}
