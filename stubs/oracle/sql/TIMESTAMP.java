// Stand-in for oracle.sql.TIMESTAMP, from the database driver's SQL types (no registry serves it).
package oracle.sql;

import java.sql.SQLException;
import java.sql.Timestamp;

/** The driver's timestamp value. */
public class TIMESTAMP {

    private final Timestamp value;

    public TIMESTAMP(Timestamp value) {
        this.value = value;
    }

    public Timestamp timestampValue() throws SQLException {
        return value;
    }
}
