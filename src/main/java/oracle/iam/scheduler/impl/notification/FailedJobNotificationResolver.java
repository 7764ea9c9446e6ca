package oracle.iam.scheduler.impl.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;

/**
 * Handles the Event data resolution for Failed Job notification events.
 */
public class FailedJobNotificationResolver implements NotificationEventResolver {
	/**
	 * No available data is provided for this event type; always returns <code>null</code>.
	 */
	@Override
	public List<NotificationAttribute> getAvailableData(String eventType, Map<String, Object> params) throws Exception 
	{
		// No variable list is offered for this event; callers get null, not an empty list.
		return null;
	}
	
	
	/**
	 * @param eventType the message type for which the data should be returned
	 * @param params the data which is used for replacing the available variables
	 * @return the HashMap<String, Object> containing the data which should replace the variables
	 * @throws java.lang.Exception
	 */
	@Override
	public HashMap<String, Object> getReplacedData(String eventType, Map<String, Object> params) throws Exception 
	{
		// Copies exactly these three keys from params. A missing key is still put with a null
		// value, so the result always holds all three. Other params entries and eventType are
		// ignored.
		HashMap<String, Object> resolvedData = new HashMap<String, Object>();
		String exceptionMessage = "failedjobexception";
		String jobStartTime = "failedjobstartdate";
		String failedJobName = "failedjobname";
		resolvedData.put(jobStartTime, params.get(jobStartTime));
		resolvedData.put(exceptionMessage, params.get(exceptionMessage));
		resolvedData.put(failedJobName, params.get(failedJobName));
		return resolvedData;
	}
}
