package oracle.iam.notification.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.notification.vo.NotificationAttribute;

/**
 * Supplies the data available to notification templates for an event type and fills in actual
 * values.
 */
public interface NotificationEventResolver
{

    /**
     * @param eventType notification event type
     * @param attributes event attributes
     * @return NotificationAttributes
     * @throws Exception 
    */
     List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> attributes) throws Exception;

    /**
     * @param eventType notification event type
     * @param notificationDataArgs notification data arguments
     * @return data having replaced data with actual values.
     * @throws Exception 
    */
    HashMap<String, Object> getReplacedData(String eventType, Map<String, Object> notificationDataArgs) throws Exception;
}
