/*
 * Static checks that user-management handlers run on incoming attribute values; each check either
 * throws a validation exception or returns a verdict. Email values are matched against the
 * configured email pattern. Localized values, given as maps from locale code to text, are checked
 * against the locale codes that the attribute's configuration allows. Login values are matched
 * against the XL.LoginPattern system property when XL.ValidateWhiteSpace is enabled. The locale
 * check reads attribute definitions through the config service, and the login check may write a
 * default pattern back to system configuration.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.LocaleUtil;

public class ValidationHandlerUtils {

    /**
     * Compiled lazily from the login pattern in effect on the first checking call and then reused
     * by every later call, so a later change to XL.LoginPattern does not reach this field.
     */
    private static Pattern pattern = null;

    /**
     * This is a wrapper API around validateEmail(Object attrValObj, boolean sendNoticationTo) method.
     * 
     * @param attrValObj attribute value
     * @throws UserManagerException
     */
    public static void validateEmail(Object attrValObj) throws UserManagerException {
        // Uses the error message that names the email attribute as well as the value.
        validateEmail(attrValObj, false);
    }
    
    
    /**
     * API to perform the Email validation based on the pattern specified in the Utils.getEmailValidationPattern().
     * 
     * @param attrValObj attribute value
     * @param sendNotificationTo if true use error message with emailid for notifications otherwise UM message with attr name and emailid
     * @throws UserManagerException
     */
    public static void validateEmail(Object attrValObj, boolean sendNotificationTo) throws UserManagerException {
        // Values that are not strings, null included, pass without any check.
        if (attrValObj instanceof String) {
            String attrVal = (String) attrValObj;
            String EMAIL_PATTERN = Utils.getEmailValidationPattern();
            // The pattern is read and compiled again on every call, so a change to the configured
            // email pattern takes effect at once.
            Pattern p = Pattern.compile(EMAIL_PATTERN);
            Matcher m = p.matcher(attrVal);
            boolean matchFound = m.matches();
            if (!matchFound) {
                String errorCode = "IAM-3050068";
                Object[] errorData = new Object[] { UserManagerConstants.AttributeName.EMAIL.getId(), attrVal };
                // For notification recipients the error carries only the address; otherwise it
                // carries the email attribute's ID and the address.
                if(sendNotificationTo) {
                    errorCode = "IAM-3051245";
                    errorData = new Object[] { attrVal };
                }
                LogHolder.LOGGER.logp(Level.SEVERE, "ValidationHandlerUtils", "validation error", 
                        errorCode, errorData);
                throw UserManagerUtils.createValidationFailedException(errorCode, errorData);
            }
        }
    }

    /**
     * Loads every attribute definition for the entity and picks one by name, so a name with no
     * definition yields null. A config-service failure is logged and rethrown as a validation
     * failure with a localized message.
     */
    private static AttributeDefinition getAttributeDefinition(String paramName, Constants.Entity entity)
            throws ValidationFailedException {
        ConfigManagerInternal configManager = Platform
                .getService(ConfigManagerInternal.class);
        Map<String, AttributeDefinition> allAttrDefs;
        try {
            allAttrDefs = configManager.getAttributes(entity);
        } catch (ConfigManagerException e) {
            LogHolder.LOGGER.logp(Level.SEVERE, "ValidationHandlerUtils",
                    "validatoion error",  "IAM-3050027");
            throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050027"));
        }
        AttributeDefinition attributeDefinition = allAttrDefs.get(paramName);
        return attributeDefinition;
    }

    /**
     * Returns the locale codes an attribute accepts: all available language codes when it is
     * multi-language, the multi-representation character sets when it is only multi-represented,
     * and null when it is neither or has no definition. A locale lookup failure becomes a
     * validation exception that carries the underlying cause when there is one.
     */
    private static List<String> getLocaleCodeSet(String paramName, Constants.Entity entity) {
        List<String> localeCodeSet = null;
        AttributeDefinition attrDef = getAttributeDefinition(paramName, entity);
        if (attrDef != null) {
            try {
                if (attrDef.isMLS()) {
                    localeCodeSet = LocaleUtil.getAvailableLanguageCodes();
                } else if (attrDef.isMultiRepresented()) {
                    localeCodeSet = LocaleUtil.getMultiRepresentationCharSet();
                }
            } catch (LocaleOperationException e) {
                throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e
                        : e.getCause(), "IAM-3050115");
            }
        }
        return localeCodeSet;
    }

    /**
     * Checks every map-valued attribute, whose keys are locale codes, and gathers all bad keys
     * before throwing a single exception. The two lists stay index-aligned, so an attribute with
     * two bad keys appears twice. Example: {First Name: {base: Ann, fr: Anne, xx: Y}} with
     * accepted codes [fr, de] leaves invalidAttrs [First Name] and invalidLocales [xx].
     */
    public static void validateMultipleValueLocaleCodes(Map<String, Object> attrs, Constants.Entity entity)
            throws UserManagerException {
        List<String> localeCodeSet = null;
        ArrayList<String> invalidAttrs = new ArrayList<String>();
        ArrayList<String> invalidLocales = new ArrayList<String>();

        for (Map.Entry<String, Object> attrNameValEntry : attrs.entrySet()) {
            String attrName = attrNameValEntry.getKey();
            Object attrValObj = attrNameValEntry.getValue();

            // Only map values carry locale keys; scalar values are skipped, and the four relation
            // attributes below are exempt even though they are maps.
            if (attrValObj instanceof Map) {
                if (attrName.equalsIgnoreCase("Access Policies")
                        || attrName.equalsIgnoreCase("Organizations Published To")||attrName.equalsIgnoreCase("Role Parents")
                        ||attrName.equalsIgnoreCase("Role Memberships")) {
                    continue; // skip access policy, publication and role relation attributes
                }
            } else {
                continue;
            }

            // This can be null for an attribute without locale support, and any non-"base" key
            // is then reported as invalid.
            localeCodeSet = getLocaleCodeSet(attrName, entity);
            @SuppressWarnings("unchecked")
            Map<String, String> attrVal = (Map<String, String>) attrValObj;
            for (Map.Entry<String, String> localeNameValEntry : attrVal.entrySet()) {
                String localeCode = localeNameValEntry.getKey();
                if (localeCode.equals("base")) { // ignore all single values
                    continue;
                } else if (localeCodeSet != null && localeCodeSet.contains(localeCode)) {
                    continue;
                } else {
                    invalidAttrs.add(attrName);
                    invalidLocales.add(localeCode);
                }
            }
        }
        if (invalidAttrs.size() > 0) {
            throw UserManagerUtils.createValidationFailedException("IAM-3050095", new Object[] {
                    invalidAttrs, invalidLocales });
        }
    }

    /**
     * Returns true, meaning valid, without any check unless XL.ValidateWhiteSpace is set to true
     * (trimmed, any case) and the input is non-null. Otherwise the whole input must match the
     * login pattern, and a mismatch is logged at INFO and returns false.
     */
    public static boolean validateAttributeForWhiteSpaceChars(String inValue) {
        String option = Utils.getSystemProperty("XL.ValidateWhiteSpace");
        if (option == null || !option.trim().toLowerCase().equals("true") || inValue == null
                || option.trim().length() == 0)
            return true;

        // When no login pattern is configured, a default of 2 to 256 letters, digits, @, dot,
        // underscore or hyphen is used and stored back as XL.LoginPattern, and a failure to store
        // it does not stop validation. Example: john.doe passes, while john doe (it has a space)
        // and the one-letter login j fail.
        String loginPattern = Utils.getSystemProperty("XL.LoginPattern");
        if (loginPattern == null || loginPattern.trim().length() == 0) {
            loginPattern = "^[A-Za-z0-9@._-]{2,256}$";
            if (loginPattern != null && loginPattern.trim().length() != 0) {
                try {
                    SystemConfigurationService scs = Platform
                            .getService(SystemConfigurationService.class);
                    SystemProperty prop = scs.getSystemProperty("XL.LoginPattern");
                    prop.setPtyValue(loginPattern);
                    scs.updateSystemProperty(prop, new Date());
                } catch (Exception e) {

                }
            }

        }
        if( pattern == null ) {
            pattern = Pattern.compile(loginPattern);
        }
        
        Matcher matcher = pattern.matcher(inValue);
        boolean result = matcher.matches();
        if( !result ) {
            LogHolder.LOGGER.logp(Level.INFO, "ValidationHandlerUtils.validateAttributeForWhiteSpaceChars", 
                    "validatoion error [valid login pattern]: "+loginPattern+ ", input login : "+ inValue,  "IAM-3050027");  
        }
        return result;
    }

}
