/*
 * Maps the parameters of an expired-password notification event to template values for the user's
 * login, names and display name. It adds the identity domain when Utils.isMTFriendly is true.
 */
package oracle.iam.passwordmgmt.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.utils.Utils;
import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.passwordmgmt.vo.Constants;

public class ExpiredPasswordResolver
  implements NotificationEventResolver
{
  public List<NotificationAttribute> getAvailableData(String entityType, Map<String, Object> receivedParams)
    throws Exception
  {
    return null;
  }

  public HashMap<String, Object> getReplacedData(String entityType, Map<String, Object> receivedParams)
    throws Exception
  {
    HashMap storeMap = new HashMap();

    storeMap.put("userLoginId", receivedParams.get("userLoginId"));

    storeMap.put("firstName", receivedParams.get("firstName"));

    storeMap.put("lastName", receivedParams.get("lastName"));

    storeMap.put("displayName", receivedParams.get("displayName"));

    // In multi-tenant mode the login set above is overwritten with the Non MT User Login
    // parameter, so this block must stay after the first put.
    if (Utils.isMTFriendly()) {
      storeMap.put("identityDomain", receivedParams.get(Constants.TENANT_NAME));
      storeMap.put("userLoginId", receivedParams.get("Non MT User Login"));
    }

    return storeMap;
  }
}
