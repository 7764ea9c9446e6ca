/*
 * Builds template values for a password notification: login, password, names and display name. The
 * login and tenant name are taken from the multi-tenant parameters when Utils.isMTFriendly is
 * true.
 */
package oracle.iam.passwordmgmt.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.utils.Utils;
import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.passwordmgmt.vo.Constants;

public class NotificatonPasswordResolver implements NotificationEventResolver
{
  public List<NotificationAttribute> getAvailableData(String notification, Map<String, Object> receivedParams)
    throws Exception
  {
    return null;
  }

  public HashMap<String, Object> getReplacedData(String notification, Map<String, Object> receivedParams)
    throws Exception
  {
    HashMap storeMap = new HashMap();
    // Only one of the two login sources is used, and the tenant name is added only in multi-tenant
    // mode.
    if (!Utils.isMTFriendly()) {
      storeMap.put("userLogin", receivedParams.get("userLoginId"));
    } else {
      storeMap.put("userLogin", receivedParams.get("Non MT User Login"));
      storeMap.put("tenantName", receivedParams.get(Constants.TENANT_NAME));
    }

    // The password parameter may arrive as a String or as a char array. Anything that is not a
    // String is cast to char[] and copied into a String for the template.
    if ((receivedParams.get("password") instanceof String)) {
      storeMap.put("password", receivedParams.get("password"));
    } else {
      char[] passwordArr = (char[])receivedParams.get("password");
      storeMap.put("password", String.valueOf(passwordArr));
    }

    storeMap.put("firstName", receivedParams.get("firstName"));

    storeMap.put("lastName", receivedParams.get("lastName"));

    storeMap.put("displayName", receivedParams.get("displayName"));

    return storeMap;
  }
}
