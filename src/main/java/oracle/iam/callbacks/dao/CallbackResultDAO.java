package oracle.iam.callbacks.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import oracle.iam.callbacks.vo.CallbackInvocationResult;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Stores the results of call-back invocations for requests in CALLBACK_INVOCATION_RESULT, where a
 * retry that delivers a call-back marks it as a success.
 */
public class CallbackResultDAO {

    private static JdbcTemplate jdbc() {
        // A new template is built on each call over the operational data source. The template
        // opens and releases connections itself.
        return new JdbcTemplate(Platform.getOperationalDS());
    }

    /** Records the invocation of the request's call-back as failed, with the reason. */
    public void addFailedResult(String requestId, String correlationId, String errorMessage) {
        // The MERGE is keyed on CORRELATION_ID. A repeated failure updates the one row, setting
        // STATUS back to FAILED with the new message, instead of adding a duplicate. The arguments
        // follow the placeholder order: correlation ID, request ID, message.
        jdbc().update("MERGE INTO CALLBACK_INVOCATION_RESULT (CORRELATION_ID, REQUEST_ID, STATUS, ERROR_MESSAGE) KEY (CORRELATION_ID) "
                + "VALUES (?, ?, 'FAILED', ?)", correlationId, requestId, errorMessage);
    }

    /** The invocations for the request that did not succeed. */
    public List<CallbackInvocationResult> getFailedResultsForRequest(String requestId) {
        // Rows that DBHelper marked SUCCESS are left out. A row with a NULL STATUS is also left
        // out, because NULL <> 'SUCCESS' is not true. Ordering by CORRELATION_ID keeps the list
        // stable between calls, and an unknown request gives an empty list.
        return jdbc().query("SELECT * FROM CALLBACK_INVOCATION_RESULT WHERE REQUEST_ID = ? AND STATUS <> 'SUCCESS' ORDER BY CORRELATION_ID",
                new RowMapper<CallbackInvocationResult>() {
                    public CallbackInvocationResult mapRow(ResultSet rs, int row) throws SQLException {
                        CallbackInvocationResult result = new CallbackInvocationResult();
                        result.setRequestId(rs.getString("REQUEST_ID"));
                        result.setCorrelationId(rs.getString("CORRELATION_ID"));
                        result.setStatus(rs.getString("STATUS"));
                        result.setErrorMessage(rs.getString("ERROR_MESSAGE"));
                        return result;
                    }
                }, requestId);
    }
}
