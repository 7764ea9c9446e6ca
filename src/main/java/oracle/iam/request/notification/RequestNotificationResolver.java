package oracle.iam.request.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;

/**
 * Resolves the RequestNotification event that the request engine sends when a request is created
 * and when its status changes (request.util.RequestNotificationUtil): its parameters ("requestId",
 * "oldStatus") as the event carries them; the request's own fields are filled from the request
 * by the generic resolver.
 */
public class RequestNotificationResolver implements NotificationEventResolver {

    /**
     * Returns null, not an empty list; callers must treat null as no available data.
     */
    public List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params) throws Exception {
        return null;
    }

    /**
     * A shallow copy of the event parameters: edits to the result leave params alone, and a null
     * params throws NullPointerException.
     */
    public HashMap<String, Object> getReplacedData(String eventType, Map<String, Object> params) throws Exception {
        return new HashMap<String, Object>(params);
    }
}
