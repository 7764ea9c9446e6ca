// Stand-in for oracle.sql.STRUCT, from the database driver's SQL types (no registry serves it).
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

/** A value of a database object type: its attributes in order. */
public class STRUCT implements Struct {

    private final StructDescriptor descriptor;

    private final Object[] attributes;

    public STRUCT(StructDescriptor descriptor, Connection connection, Object[] attributes) throws SQLException {
        this.descriptor = descriptor;
        this.attributes = attributes;
    }

    public String getSQLTypeName() {
        return descriptor.getName();
    }

    public Object[] getAttributes() {
        return attributes;
    }

    /**
     * The type map is ignored, unlike JDBC.
     */
    public Object[] getAttributes(Map<String, Class<?>> map) {
        return attributes;
    }
}
