/*
 * Checks the scheduled retry of failed callbacks with retries switched on through a cached system
 * property. One stored payload and one failed callback for destination 1 are retried, and
 * afterwards both destinations, the failed callback and the payload must still be there.
 * Destinations are inserted into the database, while the payload and the failed callback are put
 * straight into the DAO's private maps through reflection.
 */
package oracle.iam.asyncwsclient.scheduledtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.callbacks.common.CallbackHelper;
import oracle.iam.callbacks.dao.CallbacksDAO;
import oracle.iam.callbacks.vo.CallbackPayload;
import oracle.iam.callbacks.vo.FailedCallbacks;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The retry job: a callback that still can't be sent keeps its rows, and a destination with no
 * failed callbacks left stays registered.
 */
public class RetryFailedCallbacksScheduledTaskTest {

    /**
     * Reads the named private field of the DAO that CallbackHelper returns; the cast is unchecked,
     * so wrong key or value types would only show up where entries are used.
     */
    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> store(String name) throws Exception {
        Field field = CallbacksDAO.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<K, V>) field.get(CallbackHelper.getCallbacksDAO());
    }

    @Test
    public void unsentCallbackStaysAndDrainedDestinationStaysRegistered() throws Exception {
        SystemProperty property = new SystemProperty();
        property.setPtyKeyword("OIM.RetryFailedCallbacks");
        property.setPtyValue("true");
        // The property lives only in the cache and is deleted in finally, so it cannot keep
        // retries switched on for later tests.
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(property);
        // two destinations registered as an administrator registers them
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Destinations 1 and 2 both point at port 1 on the local host; only destination 1 gets a
        // failed callback, so destination 2 has none.
        for (long id = 1; id <= 2; id++) {
            db.update("INSERT INTO CALLBACK_DESTINATIONS VALUES (?, ?)", id, "http://localhost:1/callback" + id);
        }
        CallbackPayload payload = new CallbackPayload();
        payload.setCallbackPayloadId(7);
        payload.setCallbackDestinationId(1);
        // The payload's correlation ID is "c1", the same key the failed callback is stored under
        // below.
        payload.setPayload("<postProcessingRequest correlationID=\"c1\"/>");
        // Keyed by the Long 7 to match payload ID 7 set above.
        store("payloads").put(7L, payload);
        FailedCallbacks failed = new FailedCallbacks();
        failed.setCorrelationId("c1");
        failed.setCallbackDestinationId(1);
        failed.setCallbackPayloadId(7);
        store("failedCallbacks").put("c1", failed);
        try {
            new RetryFailedCallbacksScheduledTask().execute(new HashMap<String, Object>());
        } finally {
            SystemPropertyRepository.getInstance().deleteFromSystemPropertyCache(property);
        }
        CallbacksDAO dao = CallbackHelper.getCallbacksDAO();
        // Destination 2, which has no failed callbacks, must still be registered alongside
        // destination 1.
        assertEquals(2, dao.getCallbackDestinations().size());
        assertEquals(1, dao.getFailedCallbacks(1, 10).size());
        assertNotNull(dao.getCallbackPayload(7));
        // Removes the inserted rows so the same destination IDs can be inserted again on a later
        // run.
        db.update("DELETE FROM CALLBACK_DESTINATIONS");
    }
}
