/*
 * Resolves the values for an end-date notification by loading one user's attributes and returning
 * them under keys whose spaces are replaced with underscores. getAvailableData offers no
 * attributes. getReplacedData asks NotificationService for the event's static data and uses it to
 * choose which user attributes to fetch through UserManager, so the first static attribute's
 * subtree sets which template fields can be filled.
 */
package oracle.iam.identity.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.platform.Platform;

public class EndDateNotificationEventResolver implements NotificationEventResolver
{


    /*
     * @see
     * NotificationEventResolver#getAvailableData(java.lang.String,java.util
     * .Map)
     */
    public List<NotificationAttribute> getAvailableData(String eventType,
            Map<String, Object> params) throws Exception
    {
        List<NotificationAttribute> list = new ArrayList<NotificationAttribute>();

        return list;
    }

    /*
     * @see
     * NotificationEventResolver#getReplacedData(java.lang.String,java.util
     * .Map)
     */
    public HashMap<String, Object> getReplacedData(String eventType,
            Map<String, Object> params) throws Exception
    {
        HashMap<String, Object> resolvedData = new HashMap<String, Object>();

        UserManager usrMgr = Platform.getService(UserManager.class);

        // Without a usr_key parameter nothing is looked up and an empty map is returned.
        String userKey = (String) params.get("usr_key");

        if (userKey != null)
        {
        	NotificationService notificationService = Platform.getService(NotificationService.class);
    		List<NotificationAttribute> notificationAttributes = notificationService.getStaticData(eventType);

    		Set<String> userRetAttrs = new HashSet<String>();
    		// Only the first static attribute's subtree is read, and its child names become the
    		// attribute set passed to getDetails, so a template field outside that subtree is
    		// never fetched.
    		for (NotificationAttribute notificationAttribute : notificationAttributes.get(0).getSubtree()) {
    		    userRetAttrs.add(notificationAttribute.getName());
    		}
            Identity user = usrMgr.getDetails(userKey,
                userRetAttrs, false);

            HashMap<String, Object> userAttributes = user.getAttributes();

            String key = null;
            for (Map.Entry<String, Object> entry : userAttributes.entrySet())
            {
                key = entry.getKey();

                // Entries with a null key are skipped.
                if (key != null)
                {
                    // A Display Name value that is a map keeps only its base entry: key Display
                    // Name with value {base=X} becomes Display_Name -> X.
                    if (entry.getValue() instanceof Map && key.equalsIgnoreCase("Display Name"))
                    {
                        key = key.replace(' ', '_');
                        resolvedData.put(key, ((HashMap) entry.getValue()).get("base"));
                    } else
                    {
                        // Every other attribute is copied unchanged, with spaces in its name
                        // turned into underscores, so First Name becomes First_Name.
                        key = key.replace(' ', '_');
                        resolvedData.put(key, entry.getValue());
                    }
                }
            }
        }
        return resolvedData;
    }
}
