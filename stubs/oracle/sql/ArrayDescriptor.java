// Stand-in for oracle.sql.ArrayDescriptor, from the database driver's SQL types (no registry serves it).
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/** Names the database array type (such as OIM_TYP_NUMBERARR) that an ARRAY is of. */
public class ArrayDescriptor {

    private final String typeName;

    public ArrayDescriptor(String typeName, Connection connection) throws SQLException {
        this.typeName = typeName;
    }

    /**
     * Unknown types pass here; the driver throws.
     */
    public static ArrayDescriptor createDescriptor(String typeName, Connection connection) throws SQLException {
        return new ArrayDescriptor(typeName, connection);
    }

    public String getName() {
        return typeName;
    }
}
