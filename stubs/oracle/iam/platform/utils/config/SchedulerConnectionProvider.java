// Stand-in for the host server's data sources as the scheduler reaches them by JNDI name (no application server here).
package oracle.iam.platform.utils.config;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.iam.platform.Platform;

import org.quartz.utils.ConnectionProvider;

/**
 * Hands the scheduler's job store the connections of the platform data source that its JNDI
 * name (the scheduler settings' DSJndiURL or NonTxnDSJndiURL) stands for.
 */
public class SchedulerConnectionProvider implements ConnectionProvider {

    /** The JNDI name of the operational data source, whose connections join the running transaction. */
    public static final String OPERATIONAL_DS = "jdbc/operationsDB";
    /** The JNDI name of the data source outside any transaction. */
    public static final String NON_XA_DS = "jdbc/operationsNonXADB";

    private DataSource dataSource;

    public void setJndiURL(String jndiURL) {
        if (OPERATIONAL_DS.equals(jndiURL)) {
            dataSource = Platform.getOperationalDS();
        } else if (NON_XA_DS.equals(jndiURL)) {
            dataSource = Platform.getNonXADataSource();
        } else {
            throw new IllegalArgumentException("No data source is bound to " + jndiURL);
        }
    }

    public Connection getConnection() throws SQLException {
        return dataSource.getConnection();
    }

    public void shutdown() {
    }
}
