package oracle.iam.callbacks.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.callbacks.vo.CallbackDestinations;
import oracle.iam.callbacks.vo.CallbackPayload;
import oracle.iam.callbacks.vo.FailedCallbacks;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the call-back destinations that an administrator registers (table CALLBACK_DESTINATIONS), and
 * stores the call-backs that could not be delivered, with their payloads, until a retry delivers
 * them; these are kept in memory for the life of the server.
 */
public class CallbacksDAO {

    /**
     * Builds a new template over the operational data source on every call; the DAO holds no
     * connection state of its own.
     */
    private static JdbcTemplate jdbc() {
        return new JdbcTemplate(Platform.getOperationalDS());
    }

    /**
     * Keyed by correlation ID in insertion order, so getFailedCallbacks sees the oldest first;
     * putting a key again keeps its first place in that order.
     */
    private final Map<String, FailedCallbacks> failedCallbacks = new LinkedHashMap<String, FailedCallbacks>();

    /**
     * Keyed by payload ID, the ID through which a FailedCallbacks entry refers to its payload.
     */
    private final Map<Long, CallbackPayload> payloads = new LinkedHashMap<Long, CallbackPayload>();

    /**
     * Ordered by destination ID (column 1).
     */
    public synchronized List<CallbackDestinations> getCallbackDestinations() {
        return jdbc().query("SELECT CALLBACK_DESTINATION_ID, CALLBACK_DESTINATION_URL FROM CALLBACK_DESTINATIONS ORDER BY 1",
                new RowMapper<CallbackDestinations>() {
                    public CallbackDestinations mapRow(ResultSet rs, int row) throws SQLException {
                        CallbackDestinations destination = new CallbackDestinations();
                        destination.setCallbackDestinationId(rs.getLong(1));
                        destination.setCallbackDestinationUrl(rs.getString(2));
                        return destination;
                    }
                });
    }

    /** At most the given number of failed call-backs of the destination, oldest first. */
    public synchronized List<FailedCallbacks> getFailedCallbacks(long destinationId, long maxSize) {
        List<FailedCallbacks> result = new ArrayList<FailedCallbacks>();
        // The loop stops once maxSize entries are collected; a maxSize of 0 or less gives an empty
        // list.
        for (Iterator<FailedCallbacks> it = failedCallbacks.values().iterator(); it.hasNext() && result.size() < maxSize;) {
            FailedCallbacks callback = it.next();
            if (callback.getCallbackDestinationId() == destinationId) {
                result.add(callback);
            }
        }
        return result;
    }

    public synchronized CallbackPayload getCallbackPayload(long payloadId) {
        // Null when no payload has the ID.
        return payloads.get(Long.valueOf(payloadId));
    }

    /** Keeps a call-back that could not be delivered to the destination, with its payload. */
    public synchronized void addFailedCallback(long destinationId, String correlationId, String payload) {
        CallbackPayload kept = new CallbackPayload();
        // Starts one past the count and steps over taken IDs, so an ID freed by
        // deleteCallbackPayload can be handed out again. Example: with 1 and 3 kept, size is 2, 3
        // is taken, so 4 is used.
        long id = payloads.size() + 1L;
        while (payloads.containsKey(Long.valueOf(id))) {
            id++;
        }
        kept.setCallbackPayloadId(id);
        kept.setCallbackDestinationId(destinationId);
        kept.setPayload(payload);
        payloads.put(Long.valueOf(kept.getCallbackPayloadId()), kept);
        FailedCallbacks failed = new FailedCallbacks();
        failed.setCorrelationId(correlationId);
        failed.setCallbackDestinationId(destinationId);
        failed.setCallbackPayloadId(kept.getCallbackPayloadId());
        // A correlation ID already kept is replaced; the payload of the replaced entry stays in
        // payloads until deleted by its ID.
        failedCallbacks.put(correlationId, failed);
    }

    public synchronized void deleteFailedCallbacks(String correlationId) {
        // Leaves the payload in place; deleteCallbackPayload removes it separately.
        failedCallbacks.remove(correlationId);
    }

    public synchronized void deleteCallbackPayload(long payloadId) {
        payloads.remove(Long.valueOf(payloadId));
    }

    /**
     * Ends the retry of a destination that has no failed call-backs left: a destination that an
     * administrator registered stays registered, as every call-back is sent there, and the retry
     * keeps nothing of it beside its failed call-backs, which are deleted as they are delivered.
     */
    public synchronized void deleteCallbackDestination(long destinationId) {
    }
}
