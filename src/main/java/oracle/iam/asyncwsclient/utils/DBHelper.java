package oracle.iam.asyncwsclient.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import oracle.iam.callbacks.common.CallbackLogger;
import oracle.iam.platform.Platform;

/**
 * Keeps the stored records of callback invocations (table CALLBACK_INVOCATION_RESULT) in line
 * with their delivery.
 */
public class DBHelper {

    /** Marks the invocation with the given correlation ID as delivered. */
    public void updateRecordWithSuccess(String correlationId) throws SQLException {
        // Each call takes its own connection from the operational data source. The finally block
        // closes it even when the update throws.
        Connection connection = Platform.getOperationalDS().getConnection();
        try {
            // Clearing ERROR_MESSAGE and setting SUCCESS takes the row out of the failed results
            // that CallbackResultDAO lists.
            PreparedStatement statement = connection.prepareStatement(
                    "UPDATE CALLBACK_INVOCATION_RESULT SET STATUS=?, ERROR_MESSAGE=NULL WHERE CORRELATION_ID=?");
            try {
                statement.setString(1, "SUCCESS");
                statement.setString(2, correlationId);
                // The count is only logged. Zero rows for an unknown correlation ID is not treated
                // as an error.
                int count = statement.executeUpdate();
                CallbackLogger.LOGGER.log(Level.FINEST, "updateRecordWithSuccess " + correlationId + ": " + count);
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }
}
