/*
 * Builds the attribute values that enable or disable an account for the given directory type. Only
 * ENABLE_PROV and DISABLE_PROV add entries; every other operation, and any directory type other
 * than OID, OUD or AD, yields an empty map. Each filled map holds one directory-specific flag plus
 * the OB_USER_ACCOUNT_CONTROL display name set to "activated" or "deactivated".
 */
package oracle.iam.ssointg.impl.handlers.account;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.ssointg.api.SSOIntegrationConstants;

public class AccountStatusUtil
{
  private final String CLASS_NAME = "oracle.iam.ssointg.impl.handlers.account.AccountStatusUtil";

  public static enum Operation
  {
  	ENABLE_PROV, DISABLE_PROV, LOCK_PROV, UNLOCK_PROV, ENABLE_RECON, DISABLE_RECON, LOCK_RECON, UNLOCK_RECON;
  }

  /**
   * Neither argument may be null, since switching on a null enum throws NullPointerException.
   */
  public static Map<String, String> getAccountStatusValues(Operation operation, SSOIntegrationConstants.DirectoryType dirType)
  {
    String METHOD_NAME = "";
    Map<String,String> userStatusAttrs = new HashMap<>();
    switch (dirType)
    {
      case OID:
        // Each helper fills and returns the same map it is given.
        userStatusAttrs = getAccountStatusValuesForOID(operation, userStatusAttrs);
        break;
      case OUD:
        userStatusAttrs = getAccountStatusValuesForOUD(operation, userStatusAttrs);
        break;
      case AD:
        userStatusAttrs = getAccountStatusValuesForAD(operation, userStatusAttrs);
        break;
      default:
        break;
    }
    return userStatusAttrs;
  }

  private static Map<String, String> getAccountStatusValuesForOID(Operation operation, Map<String,String> userStatusAttrs)
  {
    String METHOD_NAME = "getAccountStatusValuesForOID";
    switch (operation)
    {
      case ENABLE_PROV:
        // OID marks status through ORCLISENABLED_ATTRIBUTE with the ENABLED or DISABLED constant.
        userStatusAttrs.put(SSOIntegrationConstants.ORCLISENABLED_ATTRIBUTE, SSOIntegrationConstants.ENABLED);
        userStatusAttrs.put(SSOIntegrationConstants.OAMAttributes.OB_USER_ACCOUNT_CONTROL.getDisplayName(), "activated");
        break;
      case DISABLE_PROV:
        userStatusAttrs.put(SSOIntegrationConstants.ORCLISENABLED_ATTRIBUTE, SSOIntegrationConstants.DISABLED);
        userStatusAttrs.put(SSOIntegrationConstants.OAMAttributes.OB_USER_ACCOUNT_CONTROL.getDisplayName(), "deactivated");
        break;
    }
    return userStatusAttrs;
  }

  private static Map<String, String> getAccountStatusValuesForOUD(Operation operation, Map<String,String> userStatusAttrs)
  {
    String METHOD_NAME = "getAccountStatusValuesForOUD";
    switch (operation)
    {
      case ENABLE_PROV:
        // The OUD flag has disable meaning, so enabling writes FALSE and disabling writes TRUE.
        userStatusAttrs.put(SSOIntegrationConstants.DS_PWP_ACCOUNT_DISABLE, SSOIntegrationConstants.FALSE);
        userStatusAttrs.put(SSOIntegrationConstants.OAMAttributes.OB_USER_ACCOUNT_CONTROL.getDisplayName(), "activated");
        break;
      case DISABLE_PROV:
        userStatusAttrs.put(SSOIntegrationConstants.DS_PWP_ACCOUNT_DISABLE, SSOIntegrationConstants.TRUE);
        userStatusAttrs.put(SSOIntegrationConstants.OAMAttributes.OB_USER_ACCOUNT_CONTROL.getDisplayName(), "deactivated");
        break;
    }
    return userStatusAttrs;
  }

  private static Map<String, String> getAccountStatusValuesForAD(Operation operation, Map<String,String> userStatusAttrs)
  {
    String METHOD_NAME = "getAccountStatusValuesForAD";
    switch (operation)
    {
      case ENABLE_PROV:
        // AD gets the decimal string "512" on enable and "2" on disable.
        userStatusAttrs.put(SSOIntegrationConstants.USER_ACCT_CONTROL, String.valueOf(512));
        userStatusAttrs.put(SSOIntegrationConstants.OAMAttributes.OB_USER_ACCOUNT_CONTROL.getDisplayName(), "activated");
        break;
      case DISABLE_PROV:
        userStatusAttrs.put(SSOIntegrationConstants.USER_ACCT_CONTROL, String.valueOf(2));
        userStatusAttrs.put(SSOIntegrationConstants.OAMAttributes.OB_USER_ACCOUNT_CONTROL.getDisplayName(), "deactivated");
        break;
    }
    return userStatusAttrs;
  }
}
