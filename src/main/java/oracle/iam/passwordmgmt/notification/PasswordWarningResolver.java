/*
 * Turns password-warning event parameters into template values for login, display name and names.
 * It adds the identity domain in multi-tenant deployments.
 */
package oracle.iam.passwordmgmt.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.utils.Utils;
import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.passwordmgmt.vo.Constants;

public class PasswordWarningResolver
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

    storeMap.put("displayName", receivedParams.get("displayName"));

    storeMap.put("firstName", receivedParams.get("firstName"));

    storeMap.put("lastName", receivedParams.get("lastName"));

    // Runs after the first login put so that, in multi-tenant mode, the Non MT User Login value
    // replaces the plain login under the same key.
    if (Utils.isMTFriendly()) {
      storeMap.put("identityDomain", receivedParams.get(Constants.TENANT_NAME));
      storeMap.put("userLoginId", receivedParams.get("Non MT User Login"));
    }

    return storeMap;
  }
}
