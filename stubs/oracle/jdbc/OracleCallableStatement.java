// Stand-in for oracle.jdbc.OracleCallableStatement, from the database driver's JDBC extensions (no registry serves it).
package oracle.jdbc;

import java.sql.CallableStatement;

/** A callable statement of the vendor's database driver; the project uses it as a plain JDBC one. */
public interface OracleCallableStatement extends CallableStatement {
}
