/*
 * Contract for turning a message key into text for a locale.
 */
package oracle.iam.passwordmgmt.impl;

import java.util.Locale;

public abstract interface Localizer
{
  public abstract String localize(String key, Locale locale);
}
