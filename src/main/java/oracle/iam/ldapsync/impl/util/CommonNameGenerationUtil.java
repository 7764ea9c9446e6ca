/*
 * Generates and checks user common names by handing the work to a CommonNamePolicy plugin from the
 * plugin registry. When no plugin ID is given, it uses the ID stored in a system property.
 * Generation and validation both first trim the name, email and locale values in the caller's map
 * in place. They then check the first, last and middle name lengths against the user attribute
 * definitions from ConfigManager. Validation also asks whether the common name stored in the map
 * already exists under the user container or is reserved, before the policy decides. The class
 * also lists the registered policies with localized descriptions, through a shared instance
 * created by getInstance.
 */
package oracle.iam.ldapsync.impl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.ldapsync.api.CommonNamePolicy;
import oracle.iam.ldapsync.exception.CommonNameGenerationException;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;

public class CommonNameGenerationUtil
{

    /**
     * Name of the system property whose value is the plugin ID to use when a caller passes a null
     * ID; getDefaultPluginID reads it on every such call.
     */
    private final String COMMON_NAME_POLICY_SYS_PROP = "XL.DefaultCommonNamePolicyImpl";
    /**
     * Keys of each map in the list returned by getAllCommonNamePolicies.
     */
    public static final String POLICY_NAME = "policy_name";
    public static final String POLICY_ID = "policy_id";
    public static final String POLICY_DESCRIPTION = "policy_description";
    public static final String RESOURCE_BUNDLE = "oracle.iam.identity.usermgmt.utils.CommonNamePolicy";
    public static final String FIRSTNAME_LASTNAME_POLICY =
            "oracle.iam.identity.usermgmt.impl.plugins.FirstNameLastNamePolicy";

    /**
     * Created on the first getInstance call and then reused; the class keeps no other per-instance
     * state.
     */
    private static CommonNameGenerationUtil commonNameGenerationUtil = null;

    private CommonNameGenerationUtil()
    {

    }

    /**
     * The first call builds the instance and every later call returns that same object.
     */
    public static CommonNameGenerationUtil getInstance()
    {
        if (commonNameGenerationUtil == null)
            commonNameGenerationUtil = new CommonNameGenerationUtil();
        return commonNameGenerationUtil;
    }

    /**
     * A null plugin ID makes getPluginInstance fall back to the policy named by the system
     * property.
     */
    public String generateCommonName(Map<String, Object> requestData) throws
            CommonNameGenerationException
    {
        return generateCommonName(null, requestData);
    }

    /**
     * Fixed order: reject a null or empty map, trim values, check lengths, resolve the plugin,
     * then return the policy's own result. The caller's map is changed in place by the trimming
     * step, and the policy receives those trimmed values.
     */
    public String generateCommonName(String commonNamePolicyPluginID,
            Map<String, Object> requestData)
        throws CommonNameGenerationException
    {

        // Basic verification
        if (requestData == null || requestData.isEmpty())
        {
            // Message layout used across this class: code, colon, localized text, then each
            // parameter separated by colons.
            String message =
                    "IAM-3010176" + ":" + LRB.DEFAULT.getString("IAM-3010176", new Object[]
                    { UserManagerConstants.AttributeName.COMMONNAME.getId(),
                             UserManagerConstants.AttributeName.COMMONNAME.getId() }) + ":" +
                            UserManagerConstants.AttributeName.COMMONNAME.getId() + ":" +
                            UserManagerConstants.AttributeName.COMMONNAME.getId();
            throw new CommonNameGenerationException(message, "IAM-3010176");
        }

        // Trim the name, email and locale attributes in place
        formatInputData(requestData);

        // Verify input data
        validateInputData(requestData);

        // Now perform the call to the policy
        String commonName = null;
        CommonNamePolicy commonNamePolicy;
        try
        {
            // A failure here, whether reading the default-ID property or looking up the registry,
            // is rethrown as IAM-3010178 with the original exception as its cause.
            commonNamePolicy = getPluginInstance(commonNamePolicyPluginID);
        }
        catch (Exception e)
        {
            String message = LRB.DEFAULT.getString("IAM-3010178", new Object[]
                    { UserManagerConstants.AttributeName.COMMONNAME.getId(),
                     commonNamePolicyPluginID }) +
                    ":" + UserManagerConstants.AttributeName.COMMONNAME.getId() + ":" + commonNamePolicyPluginID;
            CommonNameGenerationException exception =
                    new CommonNameGenerationException("IAM-3010178: " + message,e,
                                                      "IAM-3010178");
            exception.setParameters(new String[]
                    { UserManagerConstants.AttributeName.COMMONNAME.getId(), commonNamePolicyPluginID });

            throw exception;
        }

        // The registry can return null for an unregistered ID; that case is reported as
        // IAM-3010177 instead of returning a null name.
        if (commonNamePolicy != null)
        {
            commonName = commonNamePolicy.getCommonNameFromPolicy(requestData);
            return commonName;
        }
        String message = "IAM-3010177" + ":" + LRB.DEFAULT.getString("IAM-3010177", new Object[]
                { UserManagerConstants.AttributeName.COMMONNAME.getId(),
                         commonNamePolicyPluginID, UserManagerConstants.AttributeName.COMMONNAME.getId() }) +
                ":" + UserManagerConstants.AttributeName.COMMONNAME.getId() + ":" + commonNamePolicyPluginID + ":" +
                UserManagerConstants.AttributeName.COMMONNAME.getId();
        CommonNameGenerationException exception =
                new CommonNameGenerationException(message, "IAM-3010177");
        exception.setParameters(new String[]
                { UserManagerConstants.AttributeName.COMMONNAME.getId(), commonNamePolicyPluginID,
                UserManagerConstants.AttributeName.COMMONNAME.getId() });
        throw exception;
    }

    public String generateCommonName(String commonNamePolicyPluginID, String attribute, HashMap<String, String> requestData)
        throws CommonNameGenerationException
    {
        // Not implemented; always returns null
        return null;
    }

    /**
     * Uses the default policy from the system property, like the single-argument
     * generateCommonName.
     */
    public boolean isCommonNameValid(String commonName, Map<String, Object> requestData)
        throws CommonNameGenerationException
    {
        return isCommonNameValid(commonName, null, requestData);
    }

    /**
     * Unlike generation, most failures here yield false rather than an exception: a null name, an
     * overlong attribute, a plugin lookup error or a missing plugin. Only
     * isCommonNameExistingOrReserved can throw out of this method.
     */
    public boolean isCommonNameValid(String commonName, String commonNamePolicyPluginID,
            Map<String, Object> requestData)
        throws CommonNameGenerationException
    {
        boolean isValidCommonName;

        if (commonName == null)
            return false;
        // Trimming happens before the length check so that surrounding spaces do not count toward
        // the maximum; the caller's map keeps the trimmed values.
        if (requestData != null)
        {
            formatInputData(requestData);

            try
            {
                validateInputData(requestData);
            }
            catch (CommonNameGenerationException nameException)
            {
                // A length violation is logged at SEVERE and reported as an invalid name, not
                // thrown.
                __.LOGGER.log(Level.SEVERE,nameException.getMessage());
                return false;
            }
        }

        // The existence check reads the common name stored in the map under the common-name key;
        // the commonName argument is passed only to the policy.
        isValidCommonName = !isCommonNameExistingOrReserved(requestData);
        // The policy is consulted only when the name is free and a map is present; otherwise the
        // uniqueness result from the line above is returned as is.
        if (isValidCommonName == true && requestData != null)
        {
            CommonNamePolicy commonNamePolicy;
            try
            {
                commonNamePolicy = getPluginInstance(commonNamePolicyPluginID);
            }
            catch (Exception e)
            {
                __.LOGGER.log(Level.SEVERE,e.getMessage());
                return false;
            }

            // Once the name is free, the policy's answer is the final result.
            if (commonNamePolicy != null)
                return commonNamePolicy.isCommonNameValid(commonName, requestData);
            // The message is built only to be logged; a missing plugin makes the name invalid.
            String message = "IAM-3010177" + ":" + LRB.DEFAULT.getString("IAM-3010177", new Object[]
                    { UserManagerConstants.AttributeName.COMMONNAME.getId(),
                             commonNamePolicyPluginID, UserManagerConstants.AttributeName.COMMONNAME.getId() }) +
                    ":" + UserManagerConstants.AttributeName.COMMONNAME.getId() + ":" + commonNamePolicyPluginID + ":" +
                    UserManagerConstants.AttributeName.COMMONNAME.getId();
            __.LOGGER.log(Level.SEVERE,message);
            return false;
        }
        return isValidCommonName;
    }

    /**
     * Returns true if a directory entry with this name exists in the user container, or if the
     * value is reserved. The reservation key is the container DN and the name joined by a colon
     * and lowercased. For example, container "ou=People,dc=x" and name "JSmith" give
     * "ou=people,dc=x:jsmith".
     */
    public static boolean isCommonNameExistingOrReserved(Map<String, Object> userData)
        throws CommonNameGenerationException
    {
        try
        {
            // The map is cast to HashMap for LDAPContainer; another Map type fails the cast, and
            // the catch below reports it as IAM-3010192.
            String baseDN = new LDAPContainer(LDAPContainer.Type.USER, (HashMap)userData).toString();
            String commonName = (String)userData.get(UserManagerConstants.AttributeName.COMMONNAME.getId());
            String reserveValue = baseDN + ":" + commonName;
            reserveValue = reserveValue.toLowerCase();

            boolean isUserExists = CommonNamePolicyUtil.isUserExists(baseDN, commonName);
            // The log entry covers only the directory check; the reservation check still runs
            // afterwards.
            if (!isUserExists)
                __.LOGGER.log(Level.INFO, "Verified common name is unique and doesn't exist in container: "
                        + reserveValue);
            // Short-circuit: the reservation lookup runs only when no directory entry was found.
            return isUserExists || LDAPSyncUtil.isUserAttribValueReservedInOIM(UserManagerConstants.AttributeName.COMMONNAME.getId(), reserveValue);
        }
        catch (CommonNameGenerationException e)
        {
            // Rethrown unchanged so that codes raised by isUserExists, such as IAM-3010183, keep
            // their own code and parameters.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure becomes IAM-3010192, with the extracted error text as its only
            // parameter.
            CommonNameGenerationException exp = new CommonNameGenerationException(e.getMessage(), "IAM-3010192");
            exp.setParameters(new String[]{LDAPSyncUtil.extractErrorMessage(e.getMessage())});
            throw exp;
        }
    }

    /**
     * Removes every U+0020 space anywhere in the string, not only at the ends, and leaves tabs and
     * other whitespace alone. For example, "Jo  Ann Smith" gives "JoAnnSmith", an all-space string
     * gives "", and null gives null.
     */
    public static String trimWhiteSpaces(String generatedName)
    {
        if (generatedName != null)
        {
            StringBuilder commonName = new StringBuilder();
            char nameCharacter;

            for (int index = 0; index < generatedName.length(); index++)
            {
                if ((nameCharacter = generatedName.charAt(index)) != ' ')
                {
                    commonName.append(nameCharacter);
                }
            }
            return commonName.toString();
        }
        return null;
    }

    /**
     * Each of the five attributes that is present and non-null is replaced in the same map by its
     * String.trim() value. Absent keys are left absent, and a non-String value fails with
     * ClassCastException.
     */
    private void formatInputData(Map<String, Object> requestData)
    {

        if (requestData.get(UserManagerConstants.AttributeName.FIRSTNAME.getId()) != null)
            requestData.put(UserManagerConstants.AttributeName.FIRSTNAME.getId(),
                            ((String)requestData.get(UserManagerConstants.AttributeName.FIRSTNAME.getId())).trim());
        if (requestData.get(UserManagerConstants.AttributeName.LASTNAME.getId()) != null)
            requestData.put(UserManagerConstants.AttributeName.LASTNAME.getId(),
                            ((String)requestData.get(UserManagerConstants.AttributeName.LASTNAME.getId())).trim());

        if (requestData.get(UserManagerConstants.AttributeName.MIDDLENAME.getId()) != null)
            requestData.put(UserManagerConstants.AttributeName.MIDDLENAME.getId(),
                            ((String)requestData.get(UserManagerConstants.AttributeName.MIDDLENAME.getId())).trim());

        if (requestData.get(UserManagerConstants.AttributeName.EMAIL.getId()) != null)
            requestData.put(UserManagerConstants.AttributeName.EMAIL.getId(),
                            ((String)requestData.get(UserManagerConstants.AttributeName.EMAIL.getId())).trim());
        if (requestData.get(UserManagerConstants.AttributeName.LOCALE.getId()) != null)
            requestData.put(UserManagerConstants.AttributeName.LOCALE.getId(),
                            ((String)requestData.get(UserManagerConstants.AttributeName.LOCALE.getId())).trim());
    }

    /**
     * Currently length checking is the only validation applied to the request data.
     */
    private void validateInputData(Map<String, Object> requestData)
        throws CommonNameGenerationException
    {
        this.checkAttributesLength(requestData);
    }

    /**
     * Collects every overlong first, last or middle name into one message and throws once with
     * IAM-3010182, so the caller sees all violations together.
     */
    private void checkAttributesLength(Map<String, Object> requestData)
        throws CommonNameGenerationException
    {
        ConfigManager configManager = Platform.getService(ConfigManager.class);
        Map<String, AttributeDefinition> allAttrDefs = null;
        try
        {
            allAttrDefs =
                    configManager.getAttributes(oracle.iam.configservice.api.Constants.Entity.USER);
        }
        catch (Exception e)
        {
            // If the user attribute definitions cannot be loaded, the error becomes IAM-3010180
            // with the original cause kept.
            String message = LRB.DEFAULT.getString("IAM-3010180", new Object[]
                    { UserManagerConstants.AttributeName.COMMONNAME.getId() });
            throw new CommonNameGenerationException("IAM-3010180:" + message + ":" +
                                                    UserManagerConstants.AttributeName.COMMONNAME.getId(),
                                                    e,
                                                    "IAM-3010180");
        }
        Set<String> attrs = new HashSet<String>();
        attrs.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
        attrs.add(UserManagerConstants.AttributeName.LASTNAME.getId());
        attrs.add(UserManagerConstants.AttributeName.MIDDLENAME.getId());

        // When no definitions come back, no limits apply and the check passes.
        if (allAttrDefs != null && !allAttrDefs.isEmpty())
        {
            String msg = "";
            for (String key : attrs)
            {
                AttributeDefinition attrDef = allAttrDefs.get(key);
                // Only attributes with no list of possible values and a declared maximum size are
                // limited; attributes that are missing from the definitions are skipped.
                if (attrDef != null && attrDef.getPossibleValues().isEmpty() &&
                    attrDef.getMaxSize() != null)
                {
                    String valuePassed = (String)requestData.get(key);
                    // Length is measured in UTF-16 chars after trimming; with a maximum of 10,
                    // "Christopher" (11 chars) fails and "Chris" passes.
                    if (valuePassed != null &&
                        valuePassed.length() > attrDef.getMaxSize().intValue())
                    {
                        // The first violation starts the message and later ones are appended to
                        // it. Their order follows HashSet iteration over the three names.
                        if (msg.length() == 0)
                            msg = "IAM-3010181" + ":" + LRB.DEFAULT.getString("IAM-3010181", new Object[]
                                    { UserManagerConstants.AttributeName.COMMONNAME.getId(), key,
                                             attrDef.getMaxSize() }) + ":" +
                                    UserManagerConstants.AttributeName.COMMONNAME.getId() + ":" + key + ":" +
                                    attrDef.getMaxSize();
                        else
                            msg = msg.concat("IAM-3010181" + ":" + LRB.DEFAULT.getString("IAM-3010181", new Object[]
                                    { UserManagerConstants.AttributeName.COMMONNAME.getId(), key,
                                     attrDef.getMaxSize() }) +
                                             ":" + UserManagerConstants.AttributeName.COMMONNAME.getId() + ":" + key +
                                             ":" + attrDef.getMaxSize());
                    }

                }
            }
            // The exception is thrown only after all three attributes have been examined.
            if (msg.length() > 0)
            {
                CommonNameGenerationException exception =
                        new CommonNameGenerationException(msg, "IAM-3010182");
                exception.setParameters(new String[]
                        { UserManagerConstants.AttributeName.COMMONNAME.getId() });
                throw exception;
            }
        }
    }

    private void checkForValidValues(Map<String, String> requestData)
        throws CommonNameGenerationException
    {
        if (requestData != null && !requestData.isEmpty())
        {
            String validCharacters;
            boolean isValidValue;
            for (String key : requestData.keySet())
            {

                if (key.equalsIgnoreCase(UserManagerConstants.AttributeName.FIRSTNAME.getId()) ||
                    key.equalsIgnoreCase(UserManagerConstants.AttributeName.LASTNAME.getId()) ||
                    key.equalsIgnoreCase(UserManagerConstants.AttributeName.LOCALE.getId()))
                {
                    // Process FIRSTNAME,LASTNAME and LOCALE but not EMAIL
                    validCharacters = "[^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,\\./\\:`;\\<\\=\\>\\?@\\[\\]\\^\\{\\|\\}\\\\]+([_\\-][^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,\\./\\:`;\\<\\=\\>\\?@\\[\\]\\^\\{\\|\\}\\\\]+)*";
                    isValidValue = isValidAttributeValue(validCharacters, requestData.get(key));
                    if (!isValidValue)
                    {
                        String msg = "IAM-3010175" + ":" + LRB.DEFAULT.getString("IAM-3010175", new Object[]
                                { UserManagerConstants.AttributeName.COMMONNAME.getId(), key }) + ":" +
                                UserManagerConstants.AttributeName.COMMONNAME.getId() + ":" + key;
                        CommonNameGenerationException exception =
                                new CommonNameGenerationException(msg, "IAM-3010175");
                        exception.setParameters(new String[]
                                { UserManagerConstants.AttributeName.COMMONNAME.getId(), key });
                        throw exception;
                    }
                }

            }
        }
    }

    /**
     * checkEmailFormat() validates the email against the configured email validation pattern.
     * @param email
     * @throws CommonNameGenerationException
     */
    private void checkEmailFormat(String email) throws CommonNameGenerationException
    {
        if (email != null && !email.equals(""))
        {
            String validCharacters = LDAPSyncUtil.getEmailValidationPattern();
            boolean isValidValue = isValidAttributeValue(validCharacters, email);
            if (!isValidValue)
            {
                String msg = "IAM-3010175" + ":" + LRB.DEFAULT.getString("IAM-3010175", new Object[]
                        { UserManagerConstants.AttributeName.COMMONNAME.getId(),
                                 UserManagerConstants.AttributeName.EMAIL.getId() }) + ":" +
                        UserManagerConstants.AttributeName.COMMONNAME.getId() + ":" +
                        UserManagerConstants.AttributeName.EMAIL.getId();
                CommonNameGenerationException exception =
                        new CommonNameGenerationException(msg, "IAM-3010175");
                exception.setParameters(new String[]
                        { UserManagerConstants.AttributeName.COMMONNAME.getId(),
                         UserManagerConstants.AttributeName.EMAIL.getId() });
                throw exception;
            }
        }
    }

    /**
     * @param validCharacters
     * @param attributeValue
     * @return true if the value is null or fully matches the pattern
     */
    private boolean isValidAttributeValue(String validCharacters, String attributeValue)
    {
        if (attributeValue == null)
            return true;
        Pattern pattern = Pattern.compile(validCharacters);
        Matcher matcher = pattern.matcher(attributeValue);
        return matcher.matches();
    }

    /**
     * getAllCommonNamePolicies() lists all registered plugins implementing CommonNamePolicy. Returns a list of hash maps containing
     * policy name, policy ID and description.
     * @param locale
     * @return List Map<String, String>
     */
    public List<Map<String, String>> getAllCommonNamePolicies(Locale locale)
    {

        List<Map<String, String>> policies = new ArrayList<Map<String, String>>();
        List<Plugin> plugins = null;
        try
        {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            plugins = pluginRegistry.getPlugins(CommonNamePolicy.class.getName());
        }
        catch (PluginStoreException e)
        {
            __.LOGGER.log(Level.SEVERE,e.getMessage());
            // A registry failure returns null rather than an empty list, so callers must handle
            // both.
            return null;
        }

        Map<String, String> policyDetails = null;
        CommonNamePolicy pluginInstance = null;
        for (Plugin plugin : plugins)
        {
            policyDetails = new HashMap<String, String>();
            policyDetails.put(POLICY_NAME, plugin.getName());
            policyDetails.put(POLICY_ID, plugin.getPluginID());
            try
            {
                pluginInstance = getPluginInstance(plugin.getPluginID());
            }
            catch (Exception e)
            {
                __.LOGGER.log(Level.SEVERE, e.getMessage());
                // A plugin whose instance cannot be obtained is logged and left out, so the result
                // can have fewer entries than the registry holds.
                continue;
            }
            policyDetails.put(POLICY_DESCRIPTION, pluginInstance.getDescription(locale));
            policies.add(policyDetails);
        }
        return policies;
    }

    /**
     * getPolicyDescription()
     * @param commonNamePolicyPluginID
     * @param locale
     * @return string
     */
    public String getPolicyDescription(String commonNamePolicyPluginID, Locale locale)
    {
        try {
            // Any failure, including a null instance from the registry causing a
            // NullPointerException, is logged and returns null.
            return getPluginInstance(commonNamePolicyPluginID).getDescription(locale);
        } catch (Exception e) {
            __.LOGGER.log(Level.SEVERE, e.getMessage());
            return null;
        }

    }

    /**
     * A null ID is replaced by the system-property default, then the instance is fetched by the
     * CommonNamePolicy interface name and that ID. The result can be null if nothing is registered
     * under the ID.
     */
    private CommonNamePolicy getPluginInstance(String commonNamePolicyPluginID)
        throws Exception
    {
        if (commonNamePolicyPluginID == null)
            commonNamePolicyPluginID = getDefaultPluginID();

        CommonNamePolicy commonNamePolicy;
        PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
        commonNamePolicy =
                (CommonNamePolicy)pluginRegistry.getPluginInstance(CommonNamePolicy.class.getName(),
                                                                   commonNamePolicyPluginID);
        return commonNamePolicy;

    }

    /**
     * Reads the default ID on every call, with no caching. Its exception propagates through
     * getPluginInstance to the callers, which wrap or log it.
     */
    private String getDefaultPluginID()
        throws SystemConfigurationServiceException
    {
        SystemConfigurationService confService =
                Platform.getService(SystemConfigurationService.class);
        SystemProperty sysProp = confService.getSystemProperty(COMMON_NAME_POLICY_SYS_PROP);
        return sysProp.getPtyValue();
    }

}
