/*
 * Resolves placeholder text in notification message content and supplies the lookups that content
 * processors draw on. processContent hands the content to one processor, chosen from a factory by
 * prefix, and only when that prefix appears in the message. procesPlugins runs every plugin
 * registered for the TemplateContentProcessor extension point. The remaining helpers fetch
 * requests, users, organizations and entity attribute names through Platform services, turn
 * identity attributes into replacement text, and apply a find/replace map. Most failures are
 * logged at SEVERE and rethrown as UnresolvedNotificationDataException, built from message key
 * IAM-1080043 and the method's name tag.
 */
package oracle.iam.notification.resolver.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.resolver.impl.TemplateContentProcessorFactory;
import oracle.iam.notification.resolver.spi.TemplateContentProcessor;
import oracle.iam.notification.resources.LRB;
import oracle.iam.notification.vo.MessageContent;
import oracle.iam.platform.Platform;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Request;

public class TemplateContentProcessorUtil
{
  /**
   * Shared by every call; processContent fills it on first use and reuses it afterwards.
   */
  private static TemplateContentProcessorFactory templateContentProcessorFactory = null;
  
  /**
   * Subject, short message and long message must all be non-null, because the prefix check calls
   * contains on each. When none of them contains the prefix, the content is left untouched and no
   * processor is fetched.
   */
  public static void processContent(MessageContent content, String id, String prefix, Map<String, String> findReplaceMap, Map<String, Object> mapFromClient) throws UnresolvedNotificationDataException
  {
    content.getSubject();
    content.getShortMessage();
    content.getLongMessage();
    if (null == templateContentProcessorFactory) {
      templateContentProcessorFactory = TemplateContentProcessorFactory.getInstance();
    }
    if (checkMessageContentForString(content, prefix)) {
      // The prefix does two jobs: it is the name used to pick the processor, and it is passed on
      // so the processor knows which placeholders to handle.
      templateContentProcessorFactory.getTemplateContentProcessorByName(prefix).processData(content, id, prefix, findReplaceMap, mapFromClient);
    }
  }
  
  /**
   * Calls a public no-argument method by name and returns its result, boxed if primitive; for
   * example, "toString" returns the object's string form.
   */
  public static Object callMethodByReflection(Object object, String methodToCall)
    throws UnresolvedNotificationDataException
  {
    String methodName = "TemplateContentProcessorUtil/callMethodByReflection";
    Object ret = null;
    Method m = null;
    try
    {
      // getMethod only finds public methods, including inherited ones, so a non-public method ends
      // up in this NoSuchMethodException branch.
      m = object.getClass().getMethod(methodToCall, new Class[0]);
    }
    catch (NoSuchMethodException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    try
    {
      ret = m.invoke(object, new Object[0]);
    }
    catch (IllegalAccessException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    catch (InvocationTargetException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    return ret;
  }
  
  /**
   * Builds a fresh Properties object on every call, with no caching.
   */
  public static Properties loadProperties()
    throws UnresolvedNotificationDataException
  {
    String methodName = "TemplateContentProcessorUtil/loadProperties";
    Properties props = new Properties();
    // The relative path is resolved against this class's package, so the file is looked up in the
    // parent package directory.
    InputStream in = TemplateContentProcessorUtil.class.getResourceAsStream("../TemplateContentProcessor.properties");
    try
    {
      props.load(in);
      in.close();
    }
    catch (IOException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    catch (Exception e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    return props;
  }
  
  /**
   * Reassigning the parameters only changes local copies, so the caller's registry and list stay
   * as they were; the result rests only on whether the registry returns a non-null, non-empty id
   * list.
   */
  public static boolean isNotificationResolverPluginPresent(PluginRegistry pluginRegistry, List<String> pluginIds)
    throws UnresolvedNotificationDataException
  {
    String methodName = "TemplateContentProcessorUtil/isNotificationResolverPluginPresent";
    boolean isPluginPresent = false;
    try
    {
      pluginRegistry = PluginFramework.getPluginRegistry();
      pluginIds = pluginRegistry.getPluginIDs("oracle.iam.notification.resolver.spi.TemplateContentProcessor");
    }
    catch (PluginStoreException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    if ((null != pluginIds) && (!pluginIds.isEmpty())) {
      isPluginPresent = true;
    }
    return isPluginPresent;
  }
  
  /**
   * Each registered processor gets the same content and maps, one after another in the order of
   * the registry's id list, so later plugins see edits made by earlier ones.
   */
  public static void procesPlugins(MessageContent content, Map<String, String> findReplaceMap, Map<String, Object> mapFromClient)
    throws UnresolvedNotificationDataException
  {
    String methodName = "TemplateContentProcessorUtil/procesPlugins";
    TemplateContentProcessor targetObject = null;
    PluginRegistry pluginRegistry = null;
    List<String> pluginIds = new ArrayList();
    // With no plugins, pluginRegistry stays null and pluginIds stays the empty list, so the loop
    // below runs zero times.
    if (isNotificationResolverPluginPresent(pluginRegistry, pluginIds))
    {
      // the check above cannot hand back the registry and ids, so fetch them here
      try
      {
        pluginRegistry = PluginFramework.getPluginRegistry();
        pluginIds = pluginRegistry.getPluginIDs("oracle.iam.notification.resolver.spi.TemplateContentProcessor");
      }
      catch (PluginStoreException e)
      {
        __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
        throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
      }
      if (null == pluginIds) {
        return;
      }
    }
    // A PluginException while creating any instance stops the loop; plugins already run keep their
    // changes to the content.
    for (int i = 0; i < pluginIds.size(); i++) {
      try
      {
        targetObject = (TemplateContentProcessor)pluginRegistry.getPluginInstance("oracle.iam.notification.resolver.spi.TemplateContentProcessor", pluginIds.get(i));
      }
      catch (PluginException e)
      {
        __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
        throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
      }
      // Plugins get no id and no prefix, unlike processors called through processContent.
      targetObject.processData(content, null, null, findReplaceMap, mapFromClient);
    }
  }
  

  /**
   * Each key is replaced literally, not as a regex, in the map's iteration order. For example,
   * "Total: $n" with {"$n" → "5"} becomes "Total: 5". Text inserted by one replacement can be
   * matched again by a later key, and a null value makes String.replace throw
   * NullPointerException.
   */
  public static String replaceOwn(String string, Map<String, String> findReplaceMap)
  {
    Iterator<String> iter = findReplaceMap.keySet().iterator();
    while (iter.hasNext())
    {
      String key = iter.next();
      string = string.replace(key, findReplaceMap.get(key));
    }
    return string;
  }
  
  /**
   * Returns only the basic request data from RequestService; both checked failures are wrapped in
   * the same exception type.
   */
  public static Request getRequestDetails(String requestID)
    throws UnresolvedNotificationDataException
  {
    String methodName = "TemplateContentProcessorUtil/getRequestDetails";
    RequestService reqService = null;
    reqService = Platform.getService(RequestService.class);
    Request request = null;
    try
    {
      request = reqService.getBasicRequestData(requestID);
      return request;
    }
    catch (RequestServiceException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    catch (NoRequestPermissionException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
  }
  
  public static User getUserDetails(String userLogin)
    throws UnresolvedNotificationDataException
  {
    String methodName = "TemplateContentProcessorUtil/getUserDetails";
    UserManager m_userManager = null;
    m_userManager = Platform.getService(UserManager.class);
    // The attribute set is left empty and passed to getDetails as it is.
    Set<String> searchAttrs = new HashSet<>();
    User user = null;
    try
    {
      user = m_userManager.getDetails(userLogin, searchAttrs, true);
      return user;
    }
    catch (NoSuchUserException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    catch (UserLookupException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    catch (Exception e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
  }
  
  /**
   * Returns the "act_key" attribute as decimal text, for example 42L gives "42", or null when the
   * user is null or has no such key. The value must be a Long; any other type makes the cast
   * throw.
   */
  public static String getOrganizationKey(Identity user)
  {
    String act_key = null;
    if (null != user)
    {
      Map userAttributes = user.getAttributes();
      Set keys = userAttributes.keySet();
      for (int i = 0; i < keys.size(); i++)
      {
        // Copies the key set to an array on each pass just to read the element at index i.
        String key = (String)keys.toArray()[i];
        if (key.equals("act_key")) {
          act_key = ((Long)user.getAttribute(key)).toString();
        }
      }
    }
    return act_key;
  }
  
  /**
   * Looks up the organization by its key string, with a null attribute set and false as the last
   * argument.
   */
  public static Identity getOrganizationData(String act_key)
    throws UnresolvedNotificationDataException
  {
    String methodName = "TemplateContentProcessorUtil/getOrganizationData";
    OrganizationManager orgMgr = null;
    orgMgr = Platform.getService(OrganizationManager.class);
    Identity organization = null;
    try
    {
      organization = orgMgr.getDetails(act_key, null, false);
    }
    catch (OrganizationManagerException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage());
      throw new UnresolvedNotificationDataException(LRB.DEFAULT.getString("IAM-1080043", new Object[] { methodName }) + e.getMessage(), e);
    }
    return organization;
  }
  
  /**
   * Joins one attribute across all identities with ", ", converting each value by its type.
   * Strings are used as they are, a Map contributes its "base" entry, a Long its decimal form, and
   * any other type is skipped. An empty set returns null.
   */
  public static String getValueToBeReplaced(String key, Set<Identity> identities)
  {
    String value = null;
    for (Identity identity : identities)
    {
      Object obj = identity.getAttribute(key);
      Map displayName = new HashMap();
      if (null != obj)
      {
        if ((obj instanceof String)) {
          if (null == value) {
            value = (String)obj;
          } else {
            value = value + ", " + (String)obj;
          }
        }
        if ((obj instanceof Map))
        {
          displayName = (Map)obj;
          if (null == value) {
            value = (String)displayName.get("base");
          } else {
            value = value + ", " + (String)displayName.get("base");
          }
        }
        if ((obj instanceof Long)) {
          if (null == value) {
            value = Long.toString(((Long)obj).longValue());
          } else {
            value = value + ", " + Long.toString(((Long)obj).longValue());
          }
        }
      }
      // Runs after each identity, so a first identity without the attribute yields "N/A", and a
      // second with "y" then gives "N/A, y". The join order follows the set's iteration order.
      if ((null == value) || (value.isEmpty())) {
        value = "N/A";
      }
    }
    return value;
  }
  
  /**
   * Plain substring search; it is true as soon as any one of the three texts contains toFind.
   */
  public static boolean checkMessageContentForString(MessageContent content, String toFind)
  {
    return (content.getSubject().contains(toFind)) || (content.getShortMessage().contains(toFind)) || (content.getLongMessage().contains(toFind));
  }
  
  /**
   * Chains getOrganizationKey and getOrganizationData, and returns null without any lookup when
   * the user has no organization key.
   */
  public static Identity getOrgForUser(Identity user)
    throws UnresolvedNotificationDataException
  {
    String act_key = getOrganizationKey(user);
    Identity organization = null;
    if ((null != act_key) && (!act_key.isEmpty())) {
      organization = getOrganizationData(act_key);
    }
    return organization;
  }
  
  /**
   * Returns the attribute names defined for the entity as the key set of the map ConfigManager
   * returns. Any exception from the lookup produces null instead of an error, so callers must
   * check for null.
   */
  public static Set<String> getEntityAttributeSet(Constants.Entity entity)
  {
    ConfigManager configService = Platform.getService(ConfigManager.class);
    Map<String, AttributeDefinition> attributeMap = null;
    try
    {
      attributeMap = configService.getAttributes(entity);
    }
    catch (Exception e)
    {
      return null;
    }
    return attributeMap.keySet();
  }
}
