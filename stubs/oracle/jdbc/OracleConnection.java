// Stand-in for oracle.jdbc.OracleConnection, from the database driver's JDBC extensions (no registry serves it).
package oracle.jdbc;

import java.sql.Connection;

/** A connection of the vendor's database driver; the project uses it as a plain JDBC connection. */
public interface OracleConnection extends Connection {
}
