// Stand-in for the host server's data sources as the scheduler reaches them by JNDI name (no application server here).
package oracle.iam.platform.utils.config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.iam.platform.Platform;

import org.quartz.utils.ConnectionProvider;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Hands the scheduler's job store the connections of the platform data source that its JNDI
 * name (the scheduler settings' DSJndiURL or NonTxnDSJndiURL) stands for. The job store's writes
 * take the operational data source's, in the container's transaction: the running transaction of
 * the platform's transaction manager, or where none runs (the kernel runs an orchestration under
 * PROPAGATION_SUPPORTS) a transaction of the job store's call, committed when it hands the
 * connection back. The scheduler's own work takes the other's, which it commits itself.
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
        if (dataSource != Platform.getOperationalDS() || TransactionSynchronizationManager.isActualTransactionActive()) {
            return dataSource.getConnection();
        }
        final Connection connection = Platform.getNonXADataSource().getConnection();
        connection.setAutoCommit(false);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("close")) {
                        try {
                            connection.commit();
                        } finally {
                            connection.close();
                        }
                        return null;
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
    }

    public void shutdown() {
    }
}
