package oracle.iam.ldapsync.api;

import java.util.Locale;
import java.util.Map;

import oracle.iam.ldapsync.exception.CommonNameGenerationException;

/**
 * Plug-in point that generates and checks the LDAP common name of a user from the user's data.
 */
public interface CommonNamePolicy {

	public String getCommonNameFromPolicy(Map<String, Object> userData) throws CommonNameGenerationException;

	/**
	 * Declares no checked exception, unlike generation, so a check reports its outcome only
	 * through the boolean.
	 */
	public boolean isCommonNameValid(String commonName, Map<String, Object> userData);

	public String getDescription(Locale locale);
}
