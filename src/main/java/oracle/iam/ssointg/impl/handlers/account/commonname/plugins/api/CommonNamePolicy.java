package oracle.iam.ssointg.impl.handlers.account.commonname.plugins.api;

import java.util.Locale;
import java.util.Map;

import oracle.iam.ssointg.exception.CommonNameGenerationException;

/**
 * Generates a common name for the target resource.
 */
public interface CommonNamePolicy {

    /**
     * Generates the CommonName from the Policy
     * 
     * @param userData
     *            holds the user details with the attributes of target resource
     *            (from user data stored in OIM DB)
     * 
     * @return commonName the generated CommonName
     * 
     * @throws CommonNameGenerationException
     */
    public String getCommonNameFromPolicy(Map<String, Object> userData)
            throws CommonNameGenerationException;

    /**
     * Validates a common name to fit in the policy.
     * 
     * @param commonName
     *            the commonName to be checked
     * 
     * @param userData
     *            holds the user details with the attributes of target resource
     *            (from user data stored in OIM DB)
     * @return true if the CN can be accepted
     */
    public boolean isCommonNameValid(String commonName,
            Map<String, Object> userData);

    /**
     * @param locale
     *            client locale
     * @return localized description of policy
     */
    public String getDescription(Locale locale);
}
