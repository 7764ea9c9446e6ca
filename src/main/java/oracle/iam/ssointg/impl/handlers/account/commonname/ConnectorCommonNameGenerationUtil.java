package oracle.iam.ssointg.impl.handlers.account.commonname;

import static oracle.iam.ssointg.util.__.LOGGER;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.ssointg.exception.CommonNameGenerationException;
import oracle.iam.ssointg.impl.handlers.account.commonname.plugins.api.CommonNamePolicy;

/**
 * Utility class to generate common name. Also provides methods for all
 * operations like getting plugin instance, checking length of attributes and
 * validation of data. A default plugin is required to be configured. When
 * {@link #generateCommonName(Map)} is called, the plugin is obtained using
 * sys prop SSO.DefaultCommonNamePolicyImpl
 * 
 * 
 */
public class ConnectorCommonNameGenerationUtil
{

  /**
   * Fully qualified name of this class.
   */
  private static final String CLASS_NAME =
      "oracle.iam.ssointg.impl.handlers.account.commonname.ConnectorCommonNameGenerationUtil";
  /**
   * System property whose value names the plugin used when a null plugin ID reaches
   * getPluginInstance.
   */
  private final String COMMON_NAME_POLICY_SYS_PROP =
      "SSO.DefaultCommonNamePolicyImpl";
  // Constants
  public static final String POLICY_NAME = "policy_name";
  public static final String POLICY_ID = "policy_id";
  public static final String POLICY_DESCRIPTION = "policy_description";
  public static final String RESOURCE_BUNDLE =
      "oracle.iam.ssointg.impl.handlers.account.commonname.plugins.api.CommonNamePolicy";
  public static final String FIRSTNAME_LASTNAME_POLICY =
      "oracle.iam.ssointg.impl.handlers.account.commonname.plugins.impl.FirstNameLastNamePolicy";

  private static ConnectorCommonNameGenerationUtil commonNameGenerationUtil =
      null;

  private ConnectorCommonNameGenerationUtil()
  {

  }

  /**
   * Lazily creates the single instance on the first call; every later call returns that same
   * object.
   */
  public static ConnectorCommonNameGenerationUtil getInstance()
  {
    if (commonNameGenerationUtil == null)
    {
      commonNameGenerationUtil = new ConnectorCommonNameGenerationUtil();
    }

    return commonNameGenerationUtil;
  }

  /**
   * Core method to generate common name. This method validates the input data,
   * gets the configured plugin, and if found it pass the input data to the
   * plugin and return the result.
   * 
   * @param requestData
   *          Must contain values for all attributes that are Mandatory in
   *          definition.
   * @return Generated common name
   * @throws CommonNameGenerationException
   */
  public String generateCommonName(Map<String, Object> requestData)
      throws CommonNameGenerationException
  {
    // The value of SSO.DefaultCommonNamePolicyImpl is passed on as the plugin ID. If that value is
    // null, getPluginInstance falls back to getDefaultPluginID.
    SystemConfigurationService confService =
        Platform.getService(SystemConfigurationService.class);

    String commonNamePolicyImplClass = null;

    try
    {
      SystemProperty sysProp =
          confService
              .getSystemProperty("SSO.DefaultCommonNamePolicyImpl");
      commonNamePolicyImplClass = sysProp.getPtyValue();
    }
    catch (SystemConfigurationServiceException ex)
    {
      throw new CommonNameGenerationException(ex, ex.getMessage());
    }

          
    String commonName =
        generateCommonName(commonNamePolicyImplClass, requestData);

    return commonName;
  }

  /**
   * Core method to generate common name. This method validates the input data,
   * gets the plugin instance based on ID specified, and if found it pass the
   * input data to the plugin and return the result.
   * 
   * @param commonNamePolicyPluginID
   *          Should specify ID of any valid plugin configured to generate
   *          common name
   * @param requestData
   *          Must contain values for all attributes that are Mandatory in
   *          definition.
   * @return Generated common name
   * @throws CommonNameGenerationException
   */
  public String generateCommonName(String commonNamePolicyPluginID,
      Map<String, Object> requestData) throws CommonNameGenerationException
  {

    // Trim white spaces of user input data
    // Validate input data
    String commonName = null;
    // A null or empty map is rejected before any plugin lookup. The message is prefixed with its
    // own code, and the same code is passed as the exception key.
    if ((requestData == null) || (requestData.isEmpty()))
    {
      String message =
        LRB.DEFAULT.getString("IAM-3010176", UserManagerConstants.AttributeName.COMMONNAME.getId(), UserManagerConstants.AttributeName.COMMONNAME.getId()) + ":"
          +UserManagerConstants.AttributeName.COMMONNAME.getId()+":"+UserManagerConstants.AttributeName.COMMONNAME.getId();
      message = "IAM-3010176:" + message;
      throw new CommonNameGenerationException(message, "IAM-3010176");
    }
    // Trimming must run before validation, so that length limits apply to the trimmed values. For
    // example, " Ann " counts as 3 characters, not 5. This trimming changes the caller's map in
    // place.
    formatInputData(requestData);
    validateInputData(requestData);

    // Generate common name
    CommonNamePolicy commonNamePolicy = null;
    // Any failure while looking up the plugin is wrapped as IAM-3010178. A lookup that returns no
    // instance is handled separately below as IAM-3010177.
    try
    {
      commonNamePolicy = getPluginInstance(commonNamePolicyPluginID);
    }
    catch (Exception e)
    {
      String message =
          LRB.DEFAULT.getString("IAM-3010178",UserManagerConstants.AttributeName.COMMONNAME.getId(), 
                                 commonNamePolicyPluginID)+":"+UserManagerConstants.AttributeName.COMMONNAME.getId()+":"+commonNamePolicyPluginID;
      message = "IAM-3010178: " + message;
      CommonNameGenerationException exception =
        new CommonNameGenerationException(message, e, "IAM-3010178");
      exception.setParameters(new String[] {UserManagerConstants.AttributeName.COMMONNAME.getId(),commonNamePolicyPluginID });
      throw exception;
    }
    if (commonNamePolicy != null)
    {
      // The plugin receives the trimmed, length-checked map.
      commonName = commonNamePolicy.getCommonNameFromPolicy(requestData);
    }
    else
    {
      String message =
        LRB.DEFAULT.getString("IAM-3010177", UserManagerConstants.AttributeName.COMMONNAME.getId(), 
                                 commonNamePolicyPluginID, UserManagerConstants.AttributeName.COMMONNAME.getId())+":"+UserManagerConstants.AttributeName.COMMONNAME.getId()+":"+commonNamePolicyPluginID+":"+UserManagerConstants.AttributeName.COMMONNAME.getId();
      message = "IAM-3010177:" + message;
      CommonNameGenerationException exception =
        new CommonNameGenerationException(message, "IAM-3010177");

      exception.setParameters(new String[] { UserManagerConstants.AttributeName.COMMONNAME.getId(),commonNamePolicyPluginID,
                                            UserManagerConstants.AttributeName.COMMONNAME.getId() });

      throw exception;
    }

    return commonName;
  }

  /**
   * Not implemented; always returns null.
   * 
   * @param commonNamePolicyPluginID
   * @param attribute
   * @param requestData
   * @return null
   * @throws CommonNameGenerationException
   */
  public String generateCommonName(String commonNamePolicyPluginID, String attribute,
      HashMap<String, String> requestData) throws CommonNameGenerationException
  {

    return null;
  }

  /**
   * @param commonName
   *          Common name to be validated
   * @param requestData
   * @return Returns true if common name if valid and should not be replaced or
   *         modified by a new common name.
   * @throws CommonNameGenerationException
   */
  public boolean isCommonNameValid(
      String commonName,
      Map<String, Object> requestData) throws CommonNameGenerationException
  {
    // Passes a null plugin ID, so the default plugin from system configuration is used.
    return isCommonNameValid(commonName, null, requestData);
  }

  /**
   * @param commonName
   *          Common name to be validated
   * @param commonNamePolicyPluginID
   *          plugin to be used to validate the common name
   * @param requestData
   * @return Returns true if common name if valid and should not be replaced or
   *         modified by a new common name.
   * @throws CommonNameGenerationException
   */
  public boolean isCommonNameValid(
      String commonName,
      String commonNamePolicyPluginID,
      Map<String, Object> requestData) throws CommonNameGenerationException
  {

    final String METHOD_NAME = "isCommonNameValid";
    // Validate input data
    if (commonName == null)
    {
      return false;
    }
    // The map is trimmed and validated only when present. A validation failure is logged and turns
    // into false instead of an exception.
    if (requestData != null)
    {
      formatInputData(requestData);
      try
      {
        validateInputData(requestData);
      }
      catch (CommonNameGenerationException e)
      {
        LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME,
            e.getMessage());

        return false;
      }
    }

    // Validate the common name
    HashMap<String, Object> userData = (requestData == null)
        ? new HashMap<String, Object>() : new HashMap<String, Object>(requestData);
    userData.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName);
    boolean isValidCommonName = !isCommonNameExistingOrReserved(userData);

    // The plugin is consulted only when the name is neither taken nor reserved and a map was
    // given. Otherwise the existence result alone decides.
    if ((isValidCommonName) && (requestData != null))
    {
      CommonNamePolicy commonNamePolicy = null;
      try
      {
        commonNamePolicy = getPluginInstance(commonNamePolicyPluginID);
      }
      catch (Exception e)
      {
        // Plugin lookup problems give false here, unlike generateCommonName, which throws.
        LOGGER.log(Level.SEVERE, e.getMessage());

        return false;
      }
      if (commonNamePolicy != null)
      {
        return commonNamePolicy.isCommonNameValid(commonName, requestData);
      }
      else
      {
        String message =
          LRB.DEFAULT.getString("IAM-3010177", UserManagerConstants.AttributeName.COMMONNAME.getId(), 
                                 commonNamePolicyPluginID, UserManagerConstants.AttributeName.COMMONNAME.getId())+":"+UserManagerConstants.AttributeName.COMMONNAME.getId()+":"+commonNamePolicyPluginID+":"+UserManagerConstants.AttributeName.COMMONNAME.getId();
        message = "IAM-3010177:" + message;
        LOGGER.log(Level.SEVERE, message);
        return false;
      }
    }
    else
    {
      return isValidCommonName;
    }
  }

  /**
   * Check if commonName is already exists or reserved by validating if it
   * already exists in LDAP container specified or if has been used before in
   * LDAP and pending to be processed by LDAP sync.
   * 
   * @param userData
   *          provided at run time
   * @throws CommonNameGenerationException
   */
  public static boolean isCommonNameExistingOrReserved(
      Map<String, Object> userData) throws CommonNameGenerationException
  {
    final String METHOD_NAME = "isCommonNameExistingOrReserved";
    try
    {
      // The base DN is built from the user's data, so the uniqueness check is scoped to the target
      // container. The map is cast to HashMap, so callers must pass that type.
      String baseDN =
          new LDAPContainer(LDAPContainer.Type.USER, (HashMap) userData)
              .toString();
      String commonName =
          (String) userData.get(UserManagerConstants.AttributeName.COMMONNAME
              .getId());
      // The reservation key is "baseDN:commonName" in lower case. For example, "ou=People,dc=x"
      // and "JSmith" give "ou=people,dc=x:jsmith".
      String reserveValue = baseDN + ":" + commonName;
      reserveValue = reserveValue.toLowerCase();
      // Check in the target container for duplicate common name
      boolean isUserExists =
          CommonNamePolicyUtil.isUserExists(baseDN, commonName);
      if (!isUserExists)
      {

        LOGGER
            .logp(
                Level.FINE,
                "oracle.iam.ssointg.impl.handlers.account.commonname.ConnectorCommonNameGenerationUtil",
                "isCommonNameExistingOrReserved",
                "Verified common name is unique and doesn't exist in container: "
                    + reserveValue);

      }

      // Check for reserved values
      return isUserExists
          || LDAPSyncUtil
              .isUserAttribValueReservedInOIM(UserManagerConstants.AttributeName.COMMONNAME
                  .getId(), reserveValue);
    }
    catch (CommonNameGenerationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // Any other failure becomes IAM-3010192, with the extracted error text as its only
      // parameter.
      CommonNameGenerationException exp =
          new CommonNameGenerationException(e.getMessage(), "IAM-3010192");
      exp.setParameters(new String[] { LDAPSyncUtil.extractErrorMessage(e
          .getMessage()) });

      throw exp;
    }
  }

  /**
   * Removes all space characters from the given name
   * 
   * @param generatedName
   * 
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
   * Trim whitespaces from input data, including locale.
   * 
   * @param requestData
   */
  private void formatInputData(Map<String, Object> requestData)
  {
    if (requestData.get(UserManagerConstants.AttributeName.FIRSTNAME.getId()) != null)
    {
      requestData.put(UserManagerConstants.AttributeName.FIRSTNAME.getId(),
      ((String) requestData.get(UserManagerConstants.AttributeName.FIRSTNAME
          .getId())).trim());
    }
    if (requestData.get(UserManagerConstants.AttributeName.LASTNAME.getId()) != null)
    {
      requestData.put(
          UserManagerConstants.AttributeName.LASTNAME.getId(),
          ((String) requestData.get(UserManagerConstants.AttributeName.LASTNAME
              .getId())).trim());
    }
    if (requestData.get(UserManagerConstants.AttributeName.MIDDLENAME.getId()) != null)
    {
      requestData.put(
          UserManagerConstants.AttributeName.MIDDLENAME.getId(),
          ((String) requestData
              .get(UserManagerConstants.AttributeName.MIDDLENAME.getId()))
              .trim());
    }
    if (requestData.get(UserManagerConstants.AttributeName.EMAIL.getId()) != null)
    {
      requestData.put(UserManagerConstants.AttributeName.EMAIL.getId(),
          ((String) requestData.get(UserManagerConstants.AttributeName.EMAIL
              .getId())).trim());
    }
    if (requestData.get(UserManagerConstants.AttributeName.LOCALE.getId()) != null)
    {
      requestData.put(UserManagerConstants.AttributeName.LOCALE.getId(),
          ((String) requestData.get(UserManagerConstants.AttributeName.LOCALE
              .getId())).trim());
    }
  }

  /**
   * Validates length of input data.
   * 
   * @param requestData
   * @throws CommonNameGenerationException
   */
  private void validateInputData(Map<String, Object> requestData)
      throws CommonNameGenerationException
  {
    // 1. Check attributes length

    checkAttributesLength(requestData);

  }

  /**
   * Checks for length of attribute. Used by generateCommonName method to
   * validate incoming data.
   * 
   * @param requestData
   *          map containing the data of name, value pairs
   * @throws CommonNameGenerationException
   */
  private void checkAttributesLength(Map<String, Object> requestData)
      throws CommonNameGenerationException
  {
    ConfigManager configManager =
        Platform.getService(ConfigManager.class);
    Map<String, AttributeDefinition> allAttrDefs = null;

    try
    {
      // Any failure loading the user attribute definitions is reported as IAM-3010180.
      allAttrDefs = configManager.getAttributes(Constants.Entity.USER);
    }
    catch (Exception e)
    {
      String message =
          LRB.DEFAULT.getString("IAM-3010180",UserManagerConstants.AttributeName.COMMONNAME.getId());
      throw new CommonNameGenerationException("IAM-3010180:"+message+":"+UserManagerConstants.AttributeName.COMMONNAME.getId(), e,
      "IAM-3010180");
    }

    Set<String> attrs = new HashSet<String>();
    attrs.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
    attrs.add(UserManagerConstants.AttributeName.LASTNAME.getId());
    attrs.add(UserManagerConstants.AttributeName.MIDDLENAME.getId());
    // With no attribute definitions available, no length check is done and the input passes.
    if ((allAttrDefs != null) && (!allAttrDefs.isEmpty()))
    {
      String msg = "";
      for (String key : attrs)
      {
        AttributeDefinition attrDef = allAttrDefs.get(key);
        if ((attrDef != null) && (attrDef.getPossibleValues().isEmpty())
            && (attrDef.getMaxSize() != null))
        {
          String valuePassed = (String) requestData.get(key);
          if (valuePassed != null)
          {
            // The limit is inclusive: with a max size of 80, 80 characters pass and 81 fail.
            if (valuePassed.length() > attrDef.getMaxSize())
            {
              // All violations are joined into one message, so a single exception reports every
              // attribute that is too long.
              if (msg.length() == 0)
              {
                msg =
                  "IAM-3010181:"+LRB.DEFAULT.getString("IAM-3010181", UserManagerConstants.AttributeName.COMMONNAME.getId(), 
                                         key, attrDef.getMaxSize())+":"+UserManagerConstants.AttributeName.COMMONNAME.getId()+":"+key+":"+attrDef.getMaxSize();

              }
              else
              {
                msg =
                    msg.concat("IAM-3010181:" +
                        LRB.DEFAULT.getString("IAM-3010181", UserManagerConstants.AttributeName.COMMONNAME.getId(),
                                                key, attrDef.getMaxSize())+":"+UserManagerConstants.AttributeName.COMMONNAME.getId()+":"+key+":"+attrDef.getMaxSize());
              }
            }
          }
        }
      }
      if (msg.length() > 0)
      {
        // The combined message is thrown under IAM-3010182, whatever the individual violation
        // codes were.
        CommonNameGenerationException exception =
          new CommonNameGenerationException(msg, "IAM-3010182");
        exception
            .setParameters(new String[] { UserManagerConstants.AttributeName.COMMONNAME.getId() });

        throw exception;
      }

    }
  }

  /**
   * Checks for valid values in input data.
   * 
   * @param requestData
   *          map containing the data of name, value pairs
   * @throws CommonNameGenerationException
   */
  private void checkForValidValues(Map<String, String> requestData)
      throws CommonNameGenerationException
  {
    if ((requestData == null) || (requestData.isEmpty()))
    {
      return;
    }
    boolean isValidValue;
    for (String key : requestData.keySet())
    {
      // Keys are compared ignoring case. Only first name, last name and locale are checked against
      // the pattern.
      if ((key.equalsIgnoreCase(UserManagerConstants.AttributeName.FIRSTNAME
          .getId()))
          || (key.equalsIgnoreCase(UserManagerConstants.AttributeName.LASTNAME
              .getId()))
          || (key.equalsIgnoreCase(UserManagerConstants.AttributeName.LOCALE
              .getId())))
      {
        // Accepts one or more runs of characters outside the listed punctuation, joined by a
        // single '_' or '-'. For example, "Mary-Ann" passes, but "-Mary", "Mary--Ann" and "O'Neil"
        // fail.
        String validCharacters = "[^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,\\./\\:`;\\<\\=\\>\\?@\\[\\]\\^\\{\\|\\}\\\\]+([_\\-][^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,\\./\\:`;\\<\\=\\>\\?@\\[\\]\\^\\{\\|\\}\\\\]+)*";

        isValidValue = isValidAttributeValue(validCharacters, requestData.get(key));

        if (!isValidValue)
        {
          
        String  msg =
            "IAM-3010175:"+LRB.DEFAULT.getString("IAM-3010175", UserManagerConstants.AttributeName.COMMONNAME.getId(), 
                                   key)+":"+UserManagerConstants.AttributeName.COMMONNAME.getId()+":"+key;
               
          CommonNameGenerationException exception =
            new CommonNameGenerationException(msg, "IAM-3010175");
          exception.setParameters(new String[] {
           UserManagerConstants.AttributeName.COMMONNAME.getId(),key });
          throw exception;
        }

      }
    }
  }
  
  /**
   * Checks email format 
   * 
   * @param email
   *          email address to be checked
   * @throws CommonNameGenerationException
   */
  private void checkEmailFormat(String email)
      throws CommonNameGenerationException
  {
    // Null or empty email is accepted without checking.
    if ((email == null) || (email.equals("")))
    {
      return;
    }
    boolean isValidValue;

    
     String validCharacters = LDAPSyncUtil.getEmailValidationPattern();
      
    
      isValidValue = isValidAttributeValue(validCharacters, email);

      if (!isValidValue)
      {

        String 
          msg =
           "IAM-3010175:"+LRB.DEFAULT.getString("IAM-3010175", UserManagerConstants.AttributeName.COMMONNAME.getId(), 
                                   UserManagerConstants.AttributeName.EMAIL.getId())+":"+UserManagerConstants.AttributeName.COMMONNAME.getId()+":"
                        + UserManagerConstants.AttributeName.EMAIL.getId();
        CommonNameGenerationException exception =
          new CommonNameGenerationException(msg, "IAM-3010175");
        exception.setParameters(new String[] {
            UserManagerConstants.AttributeName.COMMONNAME.getId(),
            UserManagerConstants.AttributeName.EMAIL.getId() });
        throw exception;
      }

    
  }

  /**
   * Checks for valid value of an attribute based on the validation pattern.
   * A null value is always considered valid.
   * 
   * @param validationPattern
   * @param attributeValue
   */
  private boolean isValidAttributeValue(String validationPattern,
      String attributeValue)
  {
    if (attributeValue == null)
    {
      return true;
    }

    // matches() requires the whole value to fit the pattern, not just a part of it. The pattern is
    // compiled again on each call.
    Pattern pattern = Pattern.compile(validationPattern);

    Matcher matcher = pattern.matcher(attributeValue);

    return matcher.matches();
  }

  /**
   * Method to get Plugin instance to perform custom actions.
   * 
   * @param commonNamePolicyPluginID
   * @return Instance of the plugin
   * @throws Exception
   */
  private CommonNamePolicy getPluginInstance(String commonNamePolicyPluginID)
      throws Exception
  {
    // A null ID falls back to the plugin named by the system property.
    if (commonNamePolicyPluginID == null)
    {
      commonNamePolicyPluginID = getDefaultPluginID();
    }

    PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
    // Plugins are looked up by the CommonNamePolicy interface name together with the ID.
    return (CommonNamePolicy) pluginRegistry.getPluginInstance(
        CommonNamePolicy.class.getName(), commonNamePolicyPluginID);
  }

  /**
   * Get ID of the default plugin used to generate common name
   * 
   * @return {@link String}
   * @throws SystemConfigurationServiceException
   */
  private String getDefaultPluginID()
                              throws SystemConfigurationServiceException
  {
    SystemConfigurationService confService =
        Platform.getService(SystemConfigurationService.class);
    // The property lookup is done on every call; the value is not cached.
    SystemProperty sysProp =
        confService.getSystemProperty(COMMON_NAME_POLICY_SYS_PROP);

    return sysProp.getPtyValue();

  }

}
