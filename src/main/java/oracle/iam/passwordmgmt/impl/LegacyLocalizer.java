/*
 * Resolves message keys by trying the custom resources for the locale first and falling back to
 * the xlWebAdmin bundle.
 */
package oracle.iam.passwordmgmt.impl;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.iam.platform.utils.OIMMessageResourcesUtil;

public class LegacyLocalizer
  implements Localizer
{
  public String localize(String key, Locale locale)
  {
    String value = getCustomProperty(key, locale);

    // A null here means the custom resources had no entry. The fallback's getString throws
    // MissingResourceException if the key is absent there too.
    if (value == null) {
      ResourceBundle bundle = ResourceBundle.getBundle("xlWebAdmin", locale);
      return bundle.getString(key);
    }
    return value;
  }

  private static String getCustomProperty(String key, Locale locale)
  {
    String value = null;
    PropertyResourceBundle customPropertyResourceBundle = null;
    try
    {
      customPropertyResourceBundle = OIMMessageResourcesUtil.getCustomResources(locale);
      value = customPropertyResourceBundle.getString(key);
    } catch (MissingResourceException exception) {
      PasswordMgmtLogger.LOGGER.log(Level.INFO, "Cannot find resource for bundle  " + customPropertyResourceBundle + ", " + key + " " + key);
    }

    return value;
  }
}
