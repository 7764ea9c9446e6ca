package oracle.iam.scheduler.api;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.iam.platform.Platform;

/**
 * Scheduler settings shared by its implementations: whether the scheduler runs clustered, and the
 * next key of a scheduler sequence.
 */
public final class SchedulerConstants {

    private SchedulerConstants() {
    }

    /**
     * Whether the scheduler of this server is one of a cluster.
     */
    public static boolean isClustered() {
        // Read from the platform configuration on every call.
        return Platform.getConfiguration().getSchedulerConfig().isClustered();
    }

    /**
     * The next value of the named sequence of the operational database, or null when it cannot be
     * read.
     */
    public static String getNextValueFromSequence(String sequenceName) {
        Connection connection = null;
        Statement statement = null;
        try {
            connection = Platform.getOperationalDS().getConnection();
            statement = connection.createStatement();
            // The sequence is created on first use; sequenceName goes into the SQL text as is, so
            // it must be a valid sequence identifier.
            statement.execute("CREATE SEQUENCE IF NOT EXISTS " + sequenceName);
            ResultSet rs = statement.executeQuery("SELECT NEXT VALUE FOR " + sequenceName);
            // The value comes back as text, or null when the query gives no row.
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            // Any SQL failure gives null, so callers must check for it.
            return null;
        } finally {
            try {
                // Closing the statement also closes its result set; a failure to close is ignored.
                if (statement != null) {
                    statement.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e) {
                // nothing left to release
            }
        }
    }
}
