/*
 * Supplies the values for a reset-password notification template: a combined user name, the login,
 * the names, the password as text and the display name. In multi-tenant mode it switches the login
 * and adds the identity domain.
 */
package oracle.iam.passwordmgmt.notification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.utils.Utils;
import oracle.iam.notification.impl.NotificationEventResolver;
import oracle.iam.notification.vo.NotificationAttribute;
import oracle.iam.passwordmgmt.vo.Constants;

public class ResetPasswordResolver
  implements NotificationEventResolver
{
  public List<NotificationAttribute> getAvailableData(String notificationType, Map<String, Object> receivedParams)
    throws Exception
  {
    return null;
  }

  public HashMap<String, Object> getReplacedData(String notificationType, Map<String, Object> receivedParams)
    throws Exception
  {
    HashMap storeMap = new HashMap();

    String userFirstName = (String)receivedParams.get("firstName");
        
    // A missing first name becomes empty text, so for last name Lee the user name is " Lee" rather
    // than starting with null.
    if (userFirstName == null)
    {
    	userFirstName = "";
    }
    
    storeMap.put("userName", userFirstName + " " + receivedParams.get("lastName"));

    storeMap.put("userLoginId", receivedParams.get("userLoginId"));

    storeMap.put("firstName", userFirstName);

    storeMap.put("lastName", receivedParams.get("lastName"));

    // A String password is stored as is. Any other value must be a char array and is converted, so
    // {'a','b'} becomes "ab".
    if ((receivedParams.get("password") instanceof String)) {
      storeMap.put("password", receivedParams.get("password"));
    } else {
      char[] passwordArr = (char[])receivedParams.get("password");
      storeMap.put("password", String.valueOf(passwordArr));
    }

    storeMap.put("displayName", receivedParams.get("displayName"));

    // This replaces the userLoginId stored earlier, so it has to come after that put.
    if (Utils.isMTFriendly()) {
      storeMap.put("userLoginId", receivedParams.get("Non MT User Login"));
      storeMap.put("identityDomain", receivedParams.get(Constants.TENANT_NAME));
    }

    return storeMap;
  }
}
