// Stand-in for oracle.sql.StructDescriptor, from the database driver's SQL types (no registry serves it).
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/** Names the database object type that a STRUCT is of. */
public class StructDescriptor {

    private final String typeName;

    private StructDescriptor(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Unknown types pass; the driver throws.
     */
    public static StructDescriptor createDescriptor(String typeName, Connection connection) throws SQLException {
        return new StructDescriptor(typeName);
    }

    public String getName() {
        return typeName;
    }
}
