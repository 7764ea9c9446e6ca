package oracle.iam.identity.usermgmt.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserNameGenerationPolicy;
import oracle.iam.identity.usermgmt.api.UserNamePolicy;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.cache.Cache;

/**
 * The <code>UserNameGenerationUtil</code> class is a utility for {@link UserNamePolicy} functionality. This is a
 * singleton class. It names the <code>UserNamePolicy</code> implementations for different user name policies like
 * Email-Id policy, First Name Last Name policy etc. These policies are registered as plugins to Oracle Identity
 * Manager. This also contains APIs that interacts with Oracle Identity Manager plugin framework to get information
 * about all user name policies registered in Oracle Identity Manager.
 */
public class UserNameGenerationUtil {

    /**
     * System property holding the default user name policy plugin ID
     */
    private final String USER_NAME_POLICY_SYS_PROP = "XL.DefaultUserNamePolicyImpl";

    /**
     * Keys of each map returned by getAllUserNamePolicies; they are used as map keys only and are
     * never shown to users.
     */
    public static final String POLICY_NAME          = "policy_name";       //NOTRANS policy_name is a non-translatable string which is used as key in name-value map
    public static final String POLICY_ID            = "policy_id";         //NOTRANS policy_id is a non-translatable string which is used as key in name-value map

    public static final String POLICY_DESCRIPTION   = "policy_description"; //NOTRANS policy_description is a non-translatable string which is used as key in name-value map
    public static final String RESOURCE_BUNDLE      = "oracle.iam.identity.usermgmt.utils.UserNamePolicy";

    /**
     * Plugin IDs of the bundled policies; any of these can be passed as userNamePolicyPluginID.
     */
    public static final String DEFAULT_COMBO_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.DefaultComboPolicy";
    public static final String COMBO_WITHOUT_USER_DOMAIN_NAME_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.ComboWithoutUserDomainNamePolicy";

    public static final String EMAIL_ID_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.EmailIdPolicy";

    public static final String FIRSTNAME_LASTNAME_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.FirstNameLastNamePolicy";
    public static final String LASTNAME_FIRSTNAME_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.LastNameFirstNamePolicy";
    public static final String FIRSTINITIAL_LASTNAME_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.FirstInitialLastNamePolicy";
    public static final String LASTNAME_FIRSTINITIAL_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.LastNameFirstInitialPolicy";
    public static final String FIRSTINITIAL_LASTNAME_LOCALE_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.FirstInitialLastNameLocalePolicy";
    public static final String LASTNAME_FIRSTINITIAL_LOCALE_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.LastNameFirstInitialLocalePolicy";
    public static final String LASTNAME_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.LastNamePolicy";
    public static final String LASTNAME_LOCALE_POLICY = "oracle.iam.identity.usermgmt.impl.plugins.LastNameLocalePolicy";
    public static final String FIRSTNAME_LASTNAME_POLICY_FOR_AD = "oracle.iam.identity.usermgmt.impl.plugins.FirstNameLastNamePolicyForAD";
    public static final String LASTNAME_FIRSTNAME_POLICY_FOR_AD = "oracle.iam.identity.usermgmt.impl.plugins.LastNameFirstNamePolicyForAD";
    /**
     * Set once by getInstance; count only feeds the log line in the constructor.
     */
    private static UserNameGenerationUtil userNameGenerationUtil = null;
    private static int count = 0;

    private UserNameGenerationUtil() {
        /*
         * To increase the instance visibility, log it
         */
        count++;
        // A count above 1 in the log shows that more than one instance was created.
        __.LOGGER.log(Level.INFO, "[UserNameGenerationUtil - no of instances]: " + count);
    }

    /**
     * Returns an instance of this class
     *
     * @return {@link UserNameGenerationUtil} An instance of this class.
     */
    public static UserNameGenerationUtil getInstance() {

        // The lock is taken only while the instance is still null. The second check inside it
        // stops two racing threads from each creating an instance.
        if (userNameGenerationUtil == null) {
            synchronized (UserNameGenerationUtil.class) {
                if (userNameGenerationUtil == null) {
                    userNameGenerationUtil = new UserNameGenerationUtil();
                }
            }
        }
        return userNameGenerationUtil;
    }

    /**
     * This method generates user name according to {@link UserNamePolicy} set as system property
     * <code>XL.DefaultUserNamePolicyImpl</code>. It calls {@link #generateUserNameFromPolicy(String, Map)} with
     * <code>userNamePolicyPluginID</code> set to null. The method returns null if no suitable user name can be
     * generated due to policy.
     *
     * @param requestData {@link Map} Contains user request key, value pairs required by user name generation policy
     * @return Generated user name
     * @throws UserNameGenerationException if error occurs while generating user name.
     */
    public String generateUserName(final Map<String, String> requestData) throws UserNameGenerationException {

        // The String map is widened to an Object map so every entry point goes through
        // generateUserNameFromPolicy.
        return generateUserNameFromPolicy(null, Utils.convertToObjectMap(requestData));
    }

    /**
     * This method generates user name according to specified {@link UserNamePolicy}. The policy has to be specified in
     * <code>userNamePolicyPluginID</code>. This method accepts key-value as arguments in requestData. Different policies
     * require different keys from requestData. Refer particular policy documentation for details. The method returns null
     * if no suitable user name can be generated due to policy.
     *
     * @param userNamePolicyPluginID
     *                     {@link String} Policy ID
     * @param requestData  {@link Map} Contains user request key, value pairs required by user name generation policy
     * @return Generated user name
     * @throws UserNameGenerationException if validation fails or unique user name could not be generated.
     */
    public String generateUserName(final String userNamePolicyPluginID, final Map<String, String> requestData) throws
        UserNameGenerationException {

        return generateUserNameFromPolicy(userNamePolicyPluginID, Utils.convertToObjectMap(requestData));
    }

    /**
     * This method generates user name according to {@link UserNamePolicy} set as system property
     * <code>XL.DefaultUserNamePolicyImpl</code>. It calls {@link #generateUserNameFromPolicy(java.lang.String, java.util.Map)
     * }
     * with <code>userNamePolicyPluginID</code> set to null. This method accepts key-value as arguments in requestData.
     * Different policies require different keys from requestData. The method returns null if no suitable user name can
     * be generated due to policy.
     *
     * @param requestData {@link Map} Contains user request key, value pairs required by user name generation policy.
     * @return Generated user name
     * @throws UserNameGenerationException if error occurs while generating user name.
     */
    public String generateUserNameFromDefaultPolicy(final Map<String, Object> requestData)
        throws UserNameGenerationException {

        return generateUserNameFromPolicy(null, requestData);
    }

    /**
     * This method generates user name according to specified {@link UserNamePolicy}. The policy has to be specified in
     * <code>userNamePolicyPluginID</code>. This method accepts key-value as arguments in requestData. Different policies
     * require different keys from requestData. Refer particular policy documentation for details and allowed values of
     * requestData. The method returns null if no suitable user name can be generated due to policy. A generated user
     * name is stored in the <code>UserLoginStore</code> cache category.
     *
     * @param userNamePolicyPluginID
     *                     {@link String} Policy ID; the default policy is used if null
     * @param requestData  {@link Map} Contains user request key, value pairs required by user name generation policy.
     *                     <br>Allowed values:
     *                     <br>Mandatory depending on the policy:
     *                       <ol>
     *                         <li>First Name (String value or IMultiValueData for multi-valued attribute) - name of
     *                       the user to be created</li>
     *                         <li>Last Name (String value or IMultiValueData for multi-valued attribute) - name of the
     *                       user to be created</li>
     *                         <li>Email (String value or IMultiValueData for multi-valued attribute) - E-mail Id of the
     *                       user to be created</li>
     *                         <li>UserType (String value or IMultiValueData for multi-valued attribute) - User Type of
     *                       the user to be created</li>
     *                     </ol>
     * @return Generated user name
     * @throws UserNameGenerationException if validation fails or unique user name could not be generated.
     */
    public synchronized String generateUserNameFromPolicy(final String userNamePolicyPluginID,
        final Map<String, Object> requestData) throws UserNameGenerationException {

        // Mandatory Parameter validation
        if ((requestData == null) || requestData.isEmpty()) {
            // Null or empty input is rejected before any plugin lookup, so the caller gets an
            // exception rather than null. The method is synchronized on the singleton, so policy
            // generation and the cache put below run for one caller at a time.
            String message = "IAM-3050097 : " + LRB.DEFAULT.getString("IAM-3050097", new Object[0]);
            throw new UserNameGenerationException(message, "IAM-3050097");
        }

        // Trim white spaces for string values
        formatInputData(requestData);

        // formatInputData runs first. It trims strings in place, which changes the caller's map,
        // so the email and length checks see trimmed values.
        validateInputData(requestData);

        UserNamePolicy userNamePolicy = null;
        String userName               = null;

        try {

            // A null ID resolves to the plugin named by XL.DefaultUserNamePolicyImpl.
            userNamePolicy = getPluginInstance(userNamePolicyPluginID);
        } catch (Exception e) {
            // Any lookup failure, including a failed system property read, is reported as
            // IAM-3050126 with the cause kept.
            String message =
                LRB.DEFAULT.getString("IAM-3050126", new Object[] { userNamePolicyPluginID })
                + ":" + userNamePolicyPluginID;
            final UserNameGenerationException exception = new UserNameGenerationException("IAM-3050126 : " + message, e, "IAM-3050126");
            exception.setParameters(new String[] { userNamePolicyPluginID });
            throw exception;
        }

        if (userNamePolicy != null) {
            // A UserNameGenerationPolicy receives the raw Object map, including IMultiValueData
            // values. An older UserNamePolicy only gets the filtered String map.
            if (userNamePolicy instanceof UserNameGenerationPolicy) {
                UserNameGenerationPolicy userNameGenPolicy = (UserNameGenerationPolicy) userNamePolicy;
                userName = userNameGenPolicy.getUserName(requestData);
            } else {
                userName = userNamePolicy.getUserNameFromPolicy(Utils.convertToFilteredStringMap(requestData));
            }
            // A null name means the policy could not produce one. It is returned as is and nothing
            // is cached.
            if (userName != null) {
                // The key is upper-cased so that isUserNameExistingOrReserved matches regardless
                // of case; "jdoe" and "JDOE" share one entry. Entries stay until
                // flushUserLoginStore is called.
                Cache cache = Cache.getInstance();
                // Remember the generated name so it is not handed out twice
                cache.putInCache(userName.toUpperCase(), Boolean.TRUE, "UserLoginStore");
                __.LOGGER.log(Level.INFO, "[Stored Username In Cache]: " + userName.toUpperCase());
            }
            return userName;
        } else {
            // The registry returned no instance for this ID, which is a different error from a
            // lookup that throws.
            String message = "IAM-3050098 : "
                + LRB.DEFAULT.getString("IAM-3050098", new Object[] { userNamePolicyPluginID })
                + ":" + userNamePolicyPluginID;
            final UserNameGenerationException exception = new UserNameGenerationException(message, "IAM-3050098");
            exception.setParameters(new String[] { userNamePolicyPluginID });
            throw exception;
        }
    }

    /**
     * Validates the user name for specified user request. It calls
     * {@link #isUserNameValidFromPolicy(java.lang.String, java.lang.String, java.util.Map)} with
     * <code>userNamePolicyPluginID</code> as null. This method returns true if the user name is not already used or
     * reserved and specified user name is valid for requestData as per the default policy.
     *
     * @param userName    {@link String} User Name to be validated
     * @param requestData {@link Map} Contains user request key, value pairs required by user name generation policy
     * @return True if user name is valid, false otherwise
     */
    public boolean isUserNameValid(final String userName, final Map<String, String> requestData) {

        return isUserNameValidFromPolicy(userName, null, Utils.convertToObjectMap(requestData));
    }

    /** Flush the list of usernames stored in cache
     */
    public void flushUserLoginStore() {

        // After a flush, names handed out earlier are no longer seen as taken by the cache check.
        Cache.getInstance().flushCategory("UserLoginStore");
    }

    /**
     * Validates the user name for specified user request using specified policy. If
     * <code>userNamePolicyPluginID</code> is null, default policy is used. This method returns true if the user name is
     * not already used or reserved and specified user name is valid for requestData as per specified policy.
     *
     * @param userName     {@link String} User Name to be validated
     * @param userNamePolicyPluginID
     *                     {@link String} Policy ID
     * @param requestData  {@link Map} Contains user request key, value pairs required by user name generation policy
     * @return True if user name is valid, false otherwise
     */
    public boolean isUserNameValid(final String userName, final String userNamePolicyPluginID,
        final Map<String, String> requestData) {

        return isUserNameValidFromPolicy(userName, userNamePolicyPluginID, Utils.convertToObjectMap(requestData));
    }

    /**
     * Validates the user name for specified user request using default policy. This method calls
     * {@link #isUserNameValidFromPolicy(java.lang.String, java.lang.String, java.util.Map) } with
     * <code>userNamePolicyPluginID</code> as null. This method returns true if the user name is not already used or
     * reserved and specified user name is valid for requestData as per the default policy.
     *
     * @param userName    {@link String} User Name to be validated
     * @param requestData {@link Map} Contains user request key, value pairs required by user name generation policy
     * @return True if user name is valid, false otherwise
     */
    public boolean isUserNameValidFromDefaultPolicy(final String userName, final Map<String, Object> requestData) {

        return isUserNameValidFromPolicy(userName, null, requestData);
    }

    /**
     * Validates the user name for specified user request using specified policy. If
     * <code>userNamePolicyPluginID</code> is null, default policy is used. This method returns true if the user name is
     * not already used or reserved and specified user name is valid for requestData as per specified policy. The
     * policy check is only made when requestData is not empty.
     *
     * @param userName     {@link String} User Name to be validated
     * @param userNamePolicyPluginID
     *                     {@link String} Policy ID
     * @param requestData  {@link Map} Contains user request key, value pairs required by user name generation policy
     * @return True if user name is valid, false otherwise
     */
    public boolean isUserNameValidFromPolicy(final String userName, final String userNamePolicyPluginID,
        final Map<String, Object> requestData) {

        // A null name is invalid, and no lookup is done.
        if (userName == null)
            return false;

        // With null or empty data, formatting, validation and the policy check are all skipped;
        // only the existing or reserved check applies.
        if ((requestData != null) && !requestData.isEmpty()) {

            try {
                // Trim white spaces for string values
                formatInputData(requestData);

                validateInputData(requestData);
            } catch (UserNameGenerationException UNGE) {
                // Validation errors become false here instead of being thrown as they are in
                // generateUserNameFromPolicy.
                __.LOGGER.log(Level.SEVERE, UNGE.getMessage());
                return false;
            }
        }

        // Existing and reserved user name check
        boolean isValidUserName = !isUserNameExistingOrReserved(userName);

        // The policy is consulted only when the name is not already taken; a taken name returns
        // false without a plugin lookup.
        if (isValidUserName && (requestData != null) && !requestData.isEmpty()) {

            // Policy validation
            UserNamePolicy userNamePolicy = null;

            try {

                userNamePolicy = getPluginInstance(userNamePolicyPluginID);
            } catch (Exception e) {
                // Unlike generation, a failed plugin lookup yields false rather than an exception.
                __.LOGGER.log(Level.SEVERE, e.getMessage());

                return false;
            }

            if (userNamePolicy != null) {
                if (userNamePolicy instanceof UserNameGenerationPolicy) {
                    UserNameGenerationPolicy userNameGenPolicy = (UserNameGenerationPolicy) userNamePolicy;
                    isValidUserName = userNameGenPolicy.isGivenUserNameValid(userName, requestData);
                } else
                    isValidUserName = userNamePolicy.isUserNameValid(userName,
                                                                     Utils.convertToFilteredStringMap(requestData));
            } else {
                String message =
                    "IAM-3050098 : " + LRB.DEFAULT.getString("IAM-3050098",
                        new Object[] { userNamePolicyPluginID });
                __.LOGGER.log(Level.SEVERE, message);

                return false;
            }
        }

        return isValidUserName;
    }

    /**
     * Tells if the given user name is already generated, used by a user in Oracle Identity Manager or reserved.
     *
     * @param userName {@link String} User Name of the user to be searched.
     * @return true if user name is taken or if an exception occurs during the search, false otherwise.
     */
    public static boolean isUserNameExistingOrReserved(final String userName) {

        try {

            // Entries are written by generateUserNameFromPolicy under the upper-cased name. A
            // missing or non-Boolean value counts as not cached.
            Cache cache  = Cache.getInstance();
            Object value = cache.getFromCache(userName.toUpperCase());
            Boolean isNameInCache =
                ((value == null) ||!(value instanceof Boolean)) ? false : (Boolean) value;
            __.LOGGER.log(Level.INFO,
                                    "[Retrieve Username In Cache]: " + userName.toUpperCase() + ", Value found : "
                                    + isNameInCache);

            // The checks short-circuit in this order: the in-memory cache, then the user search,
            // then the reservation lookup.
            return (isNameInCache || UserNamePolicyUtil.isUserExists(userName) ||
                    UserNamePolicyUtil.isUserNameReserved(userName));
        } catch (UserNameGenerationException e) {
            __.LOGGER.log(Level.SEVERE, e.getMessage());

            // If a lookup fails, the name is treated as taken so that an unchecked name is not
            // accepted.
            return true;
        }
    }

    /**
     * Remove any white spaces from user name
     *
     * @param generatedName {@link String} Name with white spaces to be removed
     * @return {@link String} Generated user name with white spaces removed
     */
    public static String trimWhiteSpaces(final String generatedName) {

        // Only the plain space character is removed; tabs and other whitespace stay. "Mary Ann"
        // becomes "MaryAnn". Null input returns null.
        if (generatedName != null) {
            StringBuilder userName = new StringBuilder();
            char nameCharacter;

            for (int index = 0; index < generatedName.length(); index++) {
                nameCharacter = generatedName.charAt(index);

                if (nameCharacter != ' ')
                    userName.append(nameCharacter);
            }
            return userName.toString();
        }
        return null;
    }

    /**
     * Universal check for input parameter. Trims string values.
     *
     * @param requestData input attribute data
     */
    private void formatInputData(final Map<String, Object> requestData) throws UserNameGenerationException {

        // Attribute definitions are fetched on every call, and a failure aborts with IAM-3050122.
        ConfigManager configManager                      = Platform.getService(ConfigManager.class);
        Map<String, AttributeDefinition> allAttrDefs     = null;

        try {
            allAttrDefs = configManager.getAttributes(Constants.Entity.USER);
        } catch (Exception e) {
            String message = LRB.DEFAULT.getString("IAM-3050122");
            throw new UserNameGenerationException("IAM-3050122 : " + message, e, "IAM-3050122");
        }

        // put on a key that already exists replaces its value without a structural change, so this
        // iteration does not throw ConcurrentModificationException.
        for (Map.Entry<String, Object> entry : requestData.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // if Multi-valued attribute is received as String value , convert it to IMultiValueData
            if ((allAttrDefs != null) && (allAttrDefs.get(key) != null) && allAttrDefs.get(key).isMultiValued() &&
                    !(value instanceof IMultiValueData)) {
                IMultiValueData data = new MultiValueSet(1);
                data.add(value);
                value = data;
            }

            //trim white spaces
            if (value instanceof String) {
                // The trimmed string replaces the original in the caller's map.
                requestData.put(key, value.toString().trim());
            } else if (value instanceof IMultiValueData) {
                Utils.trim((IMultiValueData) value);
            }
        }

    }

    /**
     * Universal check for input parameter
     *
     * @param requestData input attribute data
     */
    private void validateInputData(final Map<String, Object> requestData) throws UserNameGenerationException {


        for (Map.Entry<String, Object> entry : requestData.entrySet()) {

            String key = entry.getKey();
            Object value = entry.getValue();

            // DB data provider does not support multi-valued data
            if (Utils.isDBDataProvider() &&
                    ((value instanceof IMultiValueData) || ((value instanceof IMultiValueDeltaData)))) {
                String message = LRB.DEFAULT.getString("IAM-3056156", new Object[] { key });
                UserNameGenerationException exception =
                    new UserNameGenerationException("IAM-3056156 : " + message, null, "IAM-3056156");
                exception.setParameters(new String[] { key });
                throw exception;
            }

            // LDAP data provider does not support multi-valued delta data
            if (Utils.isLDAPDataProvider() && (value instanceof IMultiValueDeltaData)) {
                String message = LRB.DEFAULT.getString("IAM-3056158", new Object[] { key });
                UserNameGenerationException exception =
                    new UserNameGenerationException("IAM-3056158 : " + message, null, "IAM-3056158");
                exception.setParameters(new String[] { key });
                throw exception;
            }
        }

        // Email format check
        Object emailValue = requestData.get("Email");

        // Each String value of a multi-valued Email is checked in the same way.
        if (emailValue instanceof IMultiValueData) {
            for (final Object element : (IMultiValueData) emailValue) {
                if ((element instanceof String) && !((String) element).trim().isEmpty())
                    checkEmailFormat((String) element);
            }
        }
        String email = (emailValue instanceof String) ? (String) emailValue : null;

        // A non-String single value is not format-checked. A blank email skips the format
        // check.
        if ((email != null) && !email.trim().isEmpty())
            checkEmailFormat(email);

        // The length check runs last, after the provider checks and the email check have passed.
        checkAttributesLength(requestData);
    }

    /**
     * Universal check for Attribute length in OIM
     *
     * @param requestData input attribute data
     * @throws UserNameGenerationException in case of error or validation failure
     */
    private void checkAttributesLength(final Map<String, Object> requestData) throws UserNameGenerationException {


        ConfigManager configManager                      = Platform.getService(ConfigManager.class);
        Map<String, AttributeDefinition> allAttrDefs     = null;

        try {
            // This repeats the attribute lookup in formatInputData, with the same IAM-3050122
            // failure.
            allAttrDefs = configManager.getAttributes(Constants.Entity.USER);
        } catch (Exception e) {
            String message = LRB.DEFAULT.getString("IAM-3050122");
            throw new UserNameGenerationException("IAM-3050122 : " + message, e, "IAM-3050122");
        }

        if ((allAttrDefs != null) && !allAttrDefs.isEmpty()) {
            AttributeDefinition attrDef;
            String msg  = "";
            Object value;

            for (String key : requestData.keySet()) {

                attrDef = allAttrDefs.get(key);

                // Attributes with a possible-values list, attributes without a max size, and keys
                // unknown to the user entity are not length-checked.
                if ((attrDef != null) && attrDef.getPossibleValues().isEmpty() && (attrDef.getMaxSize() != null)) {
                    value = requestData.get(key);

                    if (value instanceof String) {
                        // Messages are concatenated so that one exception reports every oversized
                        // value. Two long fields give two IAM-3050116 segments.
                        msg = msg.concat(checkAttributeLength(key, value, attrDef));
                    } else if (value instanceof IMultiValueData) {

                        for (final Object element : (IMultiValueData) value) {
                            msg = msg.concat(checkAttributeLength(key, element, attrDef));
                        }
                    }
                }
            }

            if (msg.length() > 0) {
                // A non-empty msg already carries the IAM-3050116 texts, so it is used as the
                // exception message as is.
                UserNameGenerationException exception = new UserNameGenerationException(msg, "IAM-3050169");
                throw exception;
            }
        }
    }

    /**
     * Universal check for Attribute length
     *
     * @param key
     * @param valuePassed
     * @param attrDef
     * @return String msg, empty if the value fits
     */
    protected String checkAttributeLength(final String key, final Object valuePassed,
        final AttributeDefinition attrDef) {

        String msg       = "";
        int attributeMaxSize;

        if ((valuePassed != null) && (valuePassed instanceof String)) {
            // Length is counted in Java chars. With a max size of 20, a 21-char value fails.
            if (valuePassed.toString().length() > (attributeMaxSize = attrDef.getMaxSize())) {
                msg = msg.concat("IAM-3050116 : "
                                 + LRB.DEFAULT.getString("IAM-3050116", new Object[] { key, attributeMaxSize }) + ":"
                                 + key + ":" + attributeMaxSize);
            }
        }

        return msg;
    }

    /**
     * Checks that first name, last name and locale values contain no special characters. Underscores ("_") and
     * hyphens ("-") are allowed only singly between other characters, never at the beginning or the end.
     *
     * @param requestData
     * @throws UserNameGenerationException
     */
    private void checkForValidValues(final Map<String, String> requestData) throws UserNameGenerationException {

        if ((requestData == null) || requestData.isEmpty())
            return;

        String validCharacters;

        // Keys are matched ignoring case.
        for (String key : requestData.keySet()) {

            if ((key.equalsIgnoreCase("First Name") || key.equalsIgnoreCase("Last Name") ||
                        key.equalsIgnoreCase("usr_locale"))) {
                // A value must be one or more characters outside the listed punctuation,
                // optionally followed by groups of a single "_" or "-" plus more such characters.
                // "Anne-Marie" passes; "-Anne", "Anne--Marie" and "Anne_" fail.
                validCharacters =
                    "[^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,\\./\\:`;\\<\\=\\>\\?@\\[\\]\\^\\{\\|\\}\\\\]+([_\\-][^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,\\./\\:`;\\<\\=\\>\\?@\\[\\]\\^\\{\\|\\}\\\\]+)*";

                boolean isValidValue = isValidAttributeValue(validCharacters, requestData.get(key));

                if (!isValidValue) {
                    String msg = "IAM-3050096 : "
                                 + LRB.DEFAULT.getString("IAM-3050096", new Object[] { key }) + ":"
                                 + key;
                    UserNameGenerationException exception =
                        new UserNameGenerationException(msg, "IAM-3050096");
                    exception.setParameters(new String[] { key });
                    throw exception;
                }
            }
        }
    }

    /**
     * Value format for email address.
     *
     * @param email
     * @throws UserNameGenerationException
     */
    private void checkEmailFormat(final String email) throws UserNameGenerationException {

        // The email pattern comes from Utils; any failure reports IAM-3050096 with key Email.
        String validCharacters = Utils.getEmailValidationPattern();

        boolean isValidValue   = isValidAttributeValue(validCharacters, email);

        if (!isValidValue) {
            String msg = "IAM-3050096 : "
                         + LRB.DEFAULT.getString("IAM-3050096", new Object[] { "Email" }) + ":"
                         + email;
            UserNameGenerationException exception =
                new UserNameGenerationException(msg, "IAM-3050096");
            exception.setParameters(new String[] { "Email" });
            throw exception;
        }
    }

    /**
     * Value format using regular expression provided
     *
     * @param validCharacters
     * @param attributeValue
     * @return true if the value matches the expression or is null
     */
    private boolean isValidAttributeValue(final String validCharacters, final String attributeValue) {

        // If null then considered as valid
        if (null == attributeValue)
            return true;

        // The pattern is compiled on every call. matches() requires the whole value to fit, not
        // just a substring.
        Pattern pattern = Pattern.compile(validCharacters);
        Matcher matcher = pattern.matcher(attributeValue);

        return matcher.matches();
    }

    /**
     * Gets all the {@link UserNamePolicy} registered as plugins to Oracle Identity Manager
     *
     * @param locale {@link Locale} Specify the <code>Locale</code> in which descriptions should be returned
     *
     * @return {@link List} of <code>Map</code> for different policies. Each Map contains header policy_id, policy_name
     *         and policy_description. The value for policy_id can be passed to
     *         {@link #generateUserName(java.lang.String, java.util.Map) } as
     *         <code>userNamePolicyPluginID</code>, policy_name is a display name and policy_description is a description
     *         of policy.
     */
    public List<Map<String, String>> getAllUserNamePolicies(final Locale locale) {

        final List<Map<String, String>> policies = new ArrayList<Map<String, String>>(); // Stores and returns all
                                                                                         // policies as name-value pairs
        final List<Plugin> plugins;                                                      // Stores all current instances
                                                                                         // of UserNamePolicy plugin

        try {
            // A registry failure returns null rather than an empty list, so callers must handle
            // null.
            final PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            plugins = pluginRegistry.getPlugins(UserNamePolicy.class.getName()); // Method can throw
                                                                                 // PluginStoreException
        } catch (PluginStoreException e) {
            __.LOGGER.log(Level.SEVERE, e.getMessage());

            return null;
        }

        Map<String, String> policyDetails = null;            // Holds one name-value pair
        UserNamePolicy pluginInstance     = null;

        for (Plugin plugin : plugins) {
            policyDetails = new HashMap<String, String>();
            policyDetails.put(POLICY_NAME, plugin.getName());
            policyDetails.put(POLICY_ID, plugin.getPluginID());

            try {
                // A plugin that cannot be instantiated is left out, so the list holds only
                // instantiable policies.
                pluginInstance = getPluginInstance(plugin.getPluginID());
            } catch (Exception e) {
                __.LOGGER.log(Level.SEVERE, e.getMessage());

                continue; // Skipping current and moving to next instance
            }

            policyDetails.put(POLICY_DESCRIPTION, pluginInstance.getDescription(locale));
            policies.add(policyDetails);
        }

        return policies;
    }

    /**
     * Gets the description of specified policy in specified locale
     *
     * @param userNamePolicyPluginID
     *               {@link String} Policy ID
     * @param locale {@link Locale} Specify the <code>Locale</code> in which descriptions should be returned
     *
     * @return {@link String} Description of given policy. If the description cannot be retrieved, then null is returned
     */
    public String getPolicyDescription(final String userNamePolicyPluginID, final Locale locale) {

        try {
            // A null instance throws NullPointerException here, which is caught and turned into
            // null.
            return getPluginInstance(userNamePolicyPluginID).getDescription(locale);
        } catch (Exception e) {
            __.LOGGER.log(Level.SEVERE, e.getMessage());
        }

        return null;
    }

    /**
     * Gets the current instance of the UserNamePolicy plugin
     *
     * @param userNamePolicyPluginID The plugin id of the policy; the default policy is used if null
     * @return the UserNamePolicy instance
     * @throws Exception If error occurs while getting instance
     */
    private UserNamePolicy getPluginInstance(String userNamePolicyPluginID) throws Exception {

        // Null selects the default policy from the system property.
        if (userNamePolicyPluginID == null) {
            userNamePolicyPluginID = getDefaultPluginID();
        }

        final PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();

        // The registry result is cast, so a plugin of another type fails with ClassCastException,
        // which callers catch as Exception.
        return (UserNamePolicy) pluginRegistry.getPluginInstance(UserNamePolicy.class.getName(),
                                                                 userNamePolicyPluginID);
    }

    /**
     * Return the default policy ID as set in the system property <code>XL.DefaultUserNamePolicyImpl</code>
     *
     * @return default plugin id
     * @throws SystemConfigurationServiceException
     */
    private String getDefaultPluginID() throws SystemConfigurationServiceException {

        final SystemConfigurationService confService =
            Platform.getService(SystemConfigurationService.class);
        // The property value is returned as is; a missing property surfaces as an exception in the
        // caller.
        SystemProperty sysProp = confService.getSystemProperty(USER_NAME_POLICY_SYS_PROP);

        return sysProp.getPtyValue();
    }
}
