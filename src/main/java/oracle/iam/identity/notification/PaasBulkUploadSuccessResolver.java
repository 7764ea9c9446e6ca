/*
 * Supplies bulk-upload result values to a notification by copying five entries from the event
 * parameters under the same names, and getAvailableData returns null rather than an attribute
 * list.
 */
package oracle.iam.identity.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;

public class PaasBulkUploadSuccessResolver implements NotificationEventResolver {

    public PaasBulkUploadSuccessResolver() {
    }


    /*
     * @see
     * NotificationEventResolver#getAvailableData(java.lang.String,java.util
     * .Map)
     */
    @Override
    public List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params) throws Exception {
        return null;
    }

    /*
     * @see
     * NotificationEventResolver#getReplacedData(java.lang.String,java.util
     * .Map)
     */
    @Override
    public HashMap<String, Object> getReplacedData(String eventType,
            Map<String, Object> params) throws Exception
    {
        HashMap<String, Object> resolvedData = new HashMap<String, Object>();

        // A key missing from params is still put, with a null value, so the returned map always
        // holds these five keys.
        resolvedData.put("numberOfUsers",params.get("numberOfUsers"));
        resolvedData.put("uploadedUsers",params.get("uploadedUsers"));
        resolvedData.put("failedUsers",params.get("failedUsers"));
        resolvedData.put("failureDetails",params.get("failureDetails"));
        resolvedData.put("tenant",params.get("tenant"));
        return resolvedData;
    }
}
