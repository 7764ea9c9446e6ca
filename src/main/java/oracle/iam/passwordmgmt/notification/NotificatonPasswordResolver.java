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
  public List<NotificationAttribute> getAvailableData(String notification, Map<String, Object> paramMap)
    throws Exception
  {
    return null;
  }

  /**
   * Fills the new-password template, turning the password into a String whether it arrives as
   * String or char[].
   */
  public HashMap<String, Object> getReplacedData(String notification, Map<String, Object> paramMap)
    throws Exception
  {
    HashMap storeMap = new HashMap();
    // In multi-tenant mode the non-tenant-qualified login is used and the tenant name is added.
    if (!Utils.isMTFriendly()) {
      storeMap.put("userLogin", paramMap.get("userLoginId"));
    } else {
      storeMap.put("userLogin", paramMap.get("Non MT User Login"));
      storeMap.put("tenantName", paramMap.get(Constants.TENANT_NAME));
    }

    if ((paramMap.get("password") instanceof String)) {
      storeMap.put("password", paramMap.get("password"));
    } else {
      char[] passwordArr = (char[])(char[])paramMap.get("password");
      storeMap.put("password", String.valueOf(passwordArr));
    }

    storeMap.put("firstName", paramMap.get("firstName"));

    storeMap.put("lastName", paramMap.get("lastName"));

    storeMap.put("displayName", paramMap.get("displayName"));

    return storeMap;
  }
}
