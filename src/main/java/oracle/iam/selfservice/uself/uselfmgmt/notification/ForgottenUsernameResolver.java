package oracle.iam.selfservice.uself.uselfmgmt.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;

/**
 * Resolves the ForgottenUsername event that the unauthenticated self-service sends: the logins of
 * the users of the e-mail address ("userLoginId") and, in multi-tenant mode, their tenant's name,
 * as the event's parameters carry them.
 */
public class ForgottenUsernameResolver implements NotificationEventResolver {

    /**
     * Offers no attribute list and answers null rather than an empty list, so callers must check
     * for null.
     */
    public List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params) throws Exception {
        return null;
    }

    public HashMap<String, Object> getReplacedData(String eventType, Map<String, Object> params) throws Exception {
        // The event's parameters pass through unchanged as the replaced data. The copy is shallow,
        // so changes to the map do not touch params.
        return new HashMap<String, Object>(params);
    }
}
