/*
 * Maps user and role attributes to an LDAP container DN and a container description using rules
 * read from the MDS document /db/LDAPContainerRules.xml. loadRules parses the rules lazily into
 * static maps keyed by container or description; each key holds alternative rules, and a rule is a
 * list of attribute=value pairs that must all match. Every public lookup first reloads both rule
 * sets if the MDS change listener registered in the constructor has flagged a change, then scans
 * the rules and expands $attribute$ macros in the result. Container lookups return the entity's
 * current parent DN unchanged when modify-time rule evaluation is off.
 */
package oracle.iam.ldapsync.impl;

import com.thortech.xl.cache.CacheUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.ldapsync.LDAPContainerMapper;
import oracle.iam.ldapsync.exception.LDAPContainerMappingException;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;
import oracle.mds.exception.MDSException;
import oracle.mds.notifications.MOChangeEvent;
import oracle.mds.notifications.MOChangeListener;
import oracle.mds.notifications.NotificationManager;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DefaultLDAPContainerMapper
  implements LDAPContainerMapper, MOChangeListener
{
  private static final String RULES_XML = "/db/LDAPContainerRules.xml";
  /**
   * Keyed by container DN template or by description; each value holds alternative rules, any one
   * of which may match, and each rule is a list of two-element {attribute, expected value} arrays
   * that must all match. Assigned only by loadRules.
   */
  private static Map<String, List<List<String[]>>> m_userContainerRules = null;
  private static Map<String, List<List<String[]>>> m_userDescriptionRules = null;
  private static Map<String, List<List<String[]>>> m_roleContainerRules = null;
  private static Map<String, List<List<String[]>>> m_roleDescriptionRules = null;
  /**
   * Container template from the rule whose expression is Default; null when the document has none,
   * in which case container lookups fall back to the entity's current parent DN.
   */
  private static String m_defaultUserContainer = null;
  /**
   * Holds the literal "Default" when a Default rule exists, otherwise null.
   */
  private static String m_defaultUserDescription = null;
  private static String m_defaultRoleContainer = null;
  private static String m_defaultRoleDescription = null;
  /**
   * Raised by metadataObjectChanged; the next public lookup reloads both user and role rules under
   * the lock and then clears it.
   */
  private static boolean m_reloadRules = false;

  /**
   * Cached reading of the LDAPEvaluateContainerRulesForModify property; it starts as false on
   * first use and is only ever set to true by getEvaluateRulesForModify.
   */
  static Boolean _evaluateRulesForModify = null;

  /**
   * Registers this instance for change events on the rules document; if registration fails only a
   * warning is logged, and rules loaded later are not reloaded through this listener.
   */
  public DefaultLDAPContainerMapper()
  {
    try {
      MDSInstance mdsInstance = Platform.getMDSInstance();
      NotificationManager mgr = NotificationManager.get(mdsInstance);
      mgr.registerListener("/db/LDAPContainerRules.xml", null, "container-rules", this);
    } catch (Exception e) {
      LdapSyncLog.LOGGER.log(Level.WARNING, "IAM-3010046", e);
    }
  }

  /**
   * The current parent of the "LDAP DN" attribute is returned when modify-time evaluation is off
   * and the user already has a DN; otherwise the result is the first matching rule's container
   * with macros expanded, then the expanded default, then the current parent DN.
   */
  public String getUserContainerDN(HashMap<String, Object> attrs) throws LDAPContainerMappingException {
    String userLDAPDN = (String)attrs.get("LDAP DN");
    String entityContainer = getEntityParentDN(userLDAPDN);
    boolean evaluateContainerRulesForMod = getEvaluateRulesForModify(entityContainer);
    if (!evaluateContainerRulesForMod) {
      return entityContainer;
    }

    // A pending change reloads both types so the other type's rules are not left stale; without
    // one, only user rules are loaded, and only on first use.
    synchronized (this) {
      if (m_reloadRules) {
        loadRules("user");
        loadRules("role");
        m_reloadRules = false;
      }
      else if (m_userContainerRules == null) {
        loadRules("user");
      }
    }
    if (m_userContainerRules != null) {
      // HashMap iteration order is unspecified, so when rules for several containers match, the
      // container returned does not follow the order of the rules in the XML.
      for (String container : m_userContainerRules.keySet()) {
        for (List rElements : m_userContainerRules.get(container))
        {
          boolean ruleMatched = true;
          for (Object re : rElements) {
            String[] expr = (String[])re;

            // An expected value of "*" matches any non-null attribute value, so the element is
            // skipped; otherwise a missing attribute fails the rule, a Collection must contain the
            // expected string, and any other value must equal it as a String, so expected "5"
            // never equals an Integer 5.
            if ((attrs.get(expr[0]) == null) || (!expr[1].equals("*")))
            {
              Object value = attrs.get(expr[0]);
              if (value == null) {
                ruleMatched = false;
                break;
              }if ((value instanceof Collection)) {
                if (!((Collection)value).contains(expr[1])) {
                  ruleMatched = false;
                  break;
                }
              }
              else if (!expr[1].equals(value))
              {
                ruleMatched = false;
                break;
              }
            }
          }
          // Every element matched; rules with no elements are never stored, so a rule cannot match
          // with nothing checked.
          if (ruleMatched) {
            return getReplacedValue(attrs, container);
          }
        }
      }

    }

    String defaultDN = getReplacedValue(attrs, m_defaultUserContainer);
    // An absent or blank default falls back to the current parent, which is null for a user with
    // no LDAP DN.
    if ((defaultDN == null) || (defaultDN.trim().length() <= 0)) return entityContainer;

    return defaultDN;
  }

  /**
   * Skips the modify-time check and macro expansion, and compares by plain equality, so a
   * Collection attribute value fails every element that is not "*". With no match it returns
   * "Default" when a Default rule exists, otherwise null.
   */
  public String getUserContainerDescription(HashMap<String, Object> attrs)
    throws LDAPContainerMappingException
  {
    synchronized (this) {
      if (m_reloadRules) {
        loadRules("user");
        loadRules("role");
        m_reloadRules = false;
      }
      else if (m_userDescriptionRules == null) {
        loadRules("user");
      }
    }
    if (m_userDescriptionRules != null) {
      for (String description : m_userDescriptionRules.keySet()) {
        for (List rElements : m_userDescriptionRules.get(description))
        {
          boolean ruleMatched = true;
          for (Object re : rElements) {
            String[] expr = (String[])re;

            if ((attrs.get(expr[0]) == null) || (!expr[1].equals("*")))
            {
              if (!expr[1].equals(attrs.get(expr[0])))
              {
                ruleMatched = false;
                break;
              }
            }
          }
          if (ruleMatched) {
            return description;
          }
        }
      }
    }
    return m_defaultUserDescription;
  }

  /**
   * Follows the same flow as getUserContainerDN, but Collection values are not searched here, so
   * they match only a "*" element.
   */
  public String getRoleContainerDN(HashMap<String, Object> attrs) throws LDAPContainerMappingException {
    String roleLDAPDN = (String)attrs.get("LDAP DN");
    String entityContainer = getEntityParentDN(roleLDAPDN);
    boolean evaluateContainerRulesForMod = getEvaluateRulesForModify(entityContainer);
    if (!evaluateContainerRulesForMod) {
      return entityContainer;
    }

    synchronized (this) {
      if (m_reloadRules) {
        loadRules("user");
        loadRules("role");
        m_reloadRules = false;
      }
      else if (m_roleContainerRules == null) {
        loadRules("role");
      }
    }
    if (m_roleContainerRules != null) {
      for (String container : m_roleContainerRules.keySet()) {
        for (List rElements : m_roleContainerRules.get(container))
        {
          boolean ruleMatched = true;
          for (Object re : rElements) {
            String[] expr = (String[])re;

            if ((attrs.get(expr[0]) == null) || (!expr[1].equals("*")))
            {
              if (!expr[1].equals(attrs.get(expr[0])))
              {
                ruleMatched = false;
                break;
              }
            }
          }
          if (ruleMatched) {
            return getReplacedValue(attrs, container);
          }
        }
      }

    }

    String defaultDN = getReplacedValue(attrs, m_defaultRoleContainer);
    if ((defaultDN == null) || (defaultDN.trim().length() <= 0)) return entityContainer;

    return defaultDN;
  }

  public String getRoleContainerDescription(HashMap<String, Object> attrs)
    throws LDAPContainerMappingException
  {
    // An empty attrs map skips rule matching entirely, and the stored default comes back
    // unexpanded because there are no macros to fill.
    if (attrs.size() > 0) {
      synchronized (this) {
        if (m_reloadRules) {
          loadRules("user");
          loadRules("role");
          m_reloadRules = false;
        }
        else if (m_roleDescriptionRules == null) {
          loadRules("role");
        }
      }
      if (m_roleDescriptionRules != null) {
        for (String description : m_roleDescriptionRules.keySet()) {
          for (List rElements : m_roleDescriptionRules.get(description))
          {
            boolean ruleMatched = true;
            for (Object re : rElements) {
              String[] expr = (String[])re;

              if ((attrs.get(expr[0]) == null) || (!expr[1].equals("*")))
              {
                if (!expr[1].equals(attrs.get(expr[0])))
                {
                  ruleMatched = false;
                  break;
                }
              }
            }
            if (ruleMatched) {
              // Unlike the user description, the matched description is macro-expanded.
              return getReplacedValue(attrs, description);
            }
          }
        }
      }
    }
    return getReplacedValue(attrs, m_defaultRoleDescription);
  }

  /**
   * Reads the document through a new READ_COMMITTED MDS session and rebuilds the static maps and
   * defaults for "user", or for the role fields when given any other type. The fields are assigned
   * only after the whole document has parsed, so a parse failure leaves the earlier rules in
   * place. Callers hold the instance lock.
   */
  private void loadRules(String type) throws LDAPContainerMappingException
  {
    Document doc = null;
    Map containerRules = new HashMap();
    Map descriptionRules = new HashMap();
    String defaultContainer = null;
    String defaultDescription = null;
    try {
      MDSInstance mdsInstance = Platform.getMDSInstance();

      MDSSession sess = mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);

      MetadataObject mobj = sess.getMetadataObject("/db/LDAPContainerRules.xml");

      doc = mobj.getDocument();
    }
    catch (Exception e) {
      // A failure to fetch the document is wrapped without logging; parse failures below are also
      // logged as SEVERE.
      throw new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010043"), e);
    }

    try
    {
      XPath path = XPathFactory.newInstance().newXPath();

      NodeList ruleList = (NodeList)path.evaluate("//container-rules/" + type + "/rule", doc, XPathConstants.NODESET);

      for (int i = 0; i < ruleList.getLength(); i++) {
        // XPath string evaluation yields an empty string for a missing child, so a rule without an
        // expression gives the tokenizer no tokens and is then dropped by the size check.
        String exp = path.evaluate("expression/text()", ruleList.item(i));

        String container = path.evaluate("container/text()", ruleList.item(i));
        String description = path.evaluate("description/text()", ruleList.item(i));

        if ((exp != null) && (container != null)) {
          exp = exp.trim();
          container = container.trim();

          // A missing or blank description defaults to the container string, which then also
          // serves as the key in the description map.
          if ((description != null) && (!description.trim().equals("")))
            description = description.trim();
          else {
            description = container;
          }
          // "Default" is matched case-insensitively; if several Default rules exist, the last one
          // in the document wins.
          if (!exp.equalsIgnoreCase("Default"))
          {
            // expression is a comma-separated list of attribute=value pairs
            StringTokenizer expT = new StringTokenizer(exp, ",");
            List ruleElements = new ArrayList();
            while (expT.hasMoreTokens()) {
              String re = expT.nextToken();
              StringTokenizer reT = new StringTokenizer(re, "=");
              // A pair that does not split into exactly two parts ends parsing of this expression,
              // but the pairs already read are kept, so "a=1,b,c=2" yields the rule [a=1]; empty
              // tokens are skipped, so "a==1" still reads as a and 1.
              if (reT.countTokens() != 2) {
                LdapSyncLog.LOGGER.log(Level.WARNING, "IAM-3010045", exp);
                break;
              }
              String[] e = new String[2];
              e[0] = reT.nextToken().trim();
              e[1] = reT.nextToken().trim();

              ruleElements.add(e);
            }
            if (ruleElements.size() > 0) {
              List cRuleList = (List)containerRules.get(container);
              if (cRuleList == null) {
                cRuleList = new ArrayList();
                containerRules.put(container, cRuleList);
              }
              // Rules sharing a container become alternatives in one list, and the same element
              // list is also filed under the rule's description.
              cRuleList.add(ruleElements);

              List dRuleList = (List)descriptionRules.get(description);
              if (dRuleList == null) {
                dRuleList = new ArrayList();
                descriptionRules.put(description, dRuleList);
              }
              dRuleList.add(ruleElements);
            }
          }
          else
          {
            defaultContainer = container;
            defaultDescription = "Default";
          }
        }
      }
      if (type.equals("user")) {
        m_userContainerRules = containerRules;
        m_userDescriptionRules = descriptionRules;
        m_defaultUserContainer = defaultContainer;
        m_defaultUserDescription = defaultDescription;
      }
      else {
        m_roleContainerRules = containerRules;
        m_roleDescriptionRules = descriptionRules;
        m_defaultRoleContainer = defaultContainer;
        m_defaultRoleDescription = defaultDescription;
      }
    }
    catch (Exception e)
    {
      LdapSyncLog.LOGGER.log(Level.SEVERE, "IAM-3010044", e);
      throw new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010044"), e);
    }
  }

  /**
   * MDS callback for changes to the rules document: it only marks the rules for reload on the next
   * lookup and purges the RoleContainerToDescrMap cache category.
   */
  public void metadataObjectChanged(MOChangeEvent event, MDSInstance instance)
    throws MDSException
  {
    synchronized (this) {
      m_reloadRules = true;

      CacheUtil.purgeCategory("RoleContainerToDescrMap");
    }
  }

  /**
   * Reads the document afresh on each call and maps each rule's lower-cased container to its
   * description, or to "Default" for the Default rule. Expressions are not parsed, a later rule
   * whose container differs only in case replaces an earlier one, and the static rule maps are not
   * touched.
   */
  public Map<String, String> getContainerToDescriptionMap(String type)
    throws LDAPContainerMappingException
  {
    Document doc = null;
    Map m_ContainerDescrMap = new HashMap();
    try {
      MDSInstance mdsInstance = Platform.getMDSInstance();
      MDSSession sess = mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED, null, null), null);

      MetadataObject mobj = sess.getMetadataObject("/db/LDAPContainerRules.xml");

      doc = mobj.getDocument();
    }
    catch (Exception e) {
      throw new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010043"), e);
    }

    try
    {
      XPath path = XPathFactory.newInstance().newXPath();

      NodeList ruleList = (NodeList)path.evaluate("//container-rules/" + type + "/rule", doc, XPathConstants.NODESET);

      for (int i = 0; i < ruleList.getLength(); i++) {
        String exp = path.evaluate("expression/text()", ruleList.item(i));

        String container = path.evaluate("container/text()", ruleList.item(i));
        String description = path.evaluate("description/text()", ruleList.item(i));

        if ((exp != null) && (container != null)) {
          exp = exp.trim();
          container = container.trim();

          if ((description != null) && (!description.trim().equals("")))
            description = description.trim();
          else {
            description = container;
          }
          if (exp.equalsIgnoreCase("Default")) {
            description = "Default";
          }
          if (container != null) {
            m_ContainerDescrMap.put(container.toLowerCase(), description);
          }
        }
      }
      return m_ContainerDescrMap;
    } catch (Exception e) {
      LdapSyncLog.LOGGER.log(Level.SEVERE, "IAM-3010044", e);
      throw new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010044"), e);
    }
  }

  /**
   * Returns false only when the cached flag is false and the entity already has a non-blank parent
   * DN, so entities without a DN always get rule evaluation. The property is read again on every
   * call; a value such as "TRUE" parses as true, and a read failure is logged and leaves the flag
   * unchanged.
   */
  private boolean getEvaluateRulesForModify(String entityLDAPDN) {
    SystemConfigurationService sysService = Platform.getService(SystemConfigurationService.class);

    if (_evaluateRulesForModify == null) {
      _evaluateRulesForModify = Boolean.valueOf(false);
    }
    String sysPropertyValueForModify = null;
    try {
      SystemProperty sysProp = sysService.getSystemProperty("LDAPEvaluateContainerRulesForModify");
      sysPropertyValueForModify = sysProp.getPtyValue();
      if ((sysPropertyValueForModify != null) && (sysPropertyValueForModify.trim().length() > 0) && (Boolean.parseBoolean(sysPropertyValueForModify)))
      {
        _evaluateRulesForModify = Boolean.valueOf(true);
      }
    } catch (SystemConfigurationServiceException e) {
      LdapSyncLog.LOGGER.log(Level.SEVERE, "IAM-3010082", new Object[] { "LDAPEvaluateContainerRulesForModify - " + LDAPSyncUtil.getPrintableStackTrace(e) });
    }

    if ((_evaluateRulesForModify.equals(Boolean.valueOf(false))) && (entityLDAPDN != null) && (entityLDAPDN.trim().length() > 0))
    {
      return false;
    }

    return true;
  }

  /**
   * Drops the leftmost RDN: LdapName indexes RDNs from the right, so getPrefix(size - 1) keeps all
   * but the leftmost, and "cn=a,ou=b,dc=c" gives "ou=b,dc=c". A single-RDN DN gives an empty
   * string, null or blank input comes back unchanged, and an unparsable DN yields null after its
   * stack trace is printed.
   */
  private String getEntityParentDN(String entityLDAPDN)
  {
    if ((entityLDAPDN == null) || (entityLDAPDN.trim().length() < 1))
    {
      return entityLDAPDN;
    }
    String entityContainer = null;
    try {
      LdapName dn = new LdapName(entityLDAPDN);
      entityContainer = dn.getPrefix(dn.getRdns().size() - 1).toString();
    }
    catch (InvalidNameException e)
    {
      e.printStackTrace();
    }

    return entityContainer;
  }

  // Replaces $attribute$ macros in the string with the attribute values
  private String getReplacedValue(HashMap<String, Object> attrs, String macroString)
  {
    // A null template, such as an absent default, comes back as null.
    if (macroString == null) {
      return macroString;
    }
    StringBuffer result = new StringBuffer(100); int ndx = -1;

    if (macroString != null)
    {
      // Each attribute key replaces only the first occurrence of its $key$ macro, working on the
      // already-updated string. A Collection value contributes its first element, and a null or
      // empty value leaves the macro text in place. For example, attrs {Org=Sales} turn
      // "ou=$Org$,dc=c" into "ou=Sales,dc=c".
      for (String attr : attrs.keySet())
      {
        if ((ndx = macroString.indexOf("$" + attr + "$")) >= 0)
        {
          Object value = attrs.get(attr);

          String attrStr = null;
          if ((value != null) && ((value instanceof Collection)) && (!((Collection)value).isEmpty()))
          {

            Object o = ((Collection)value).iterator().next();
            attrStr = o == null ? null : o.toString();
          }
          else if ((value != null) && (!(value instanceof Collection)))
            attrStr = value.toString();
          if ((attrStr != null) && (attrStr.length() > 0))
          {
            result.setLength(0);
            // The offset ndx + attr.length() + 2 skips past the key and both of its surrounding $
            // signs.
            result
              .append(
              macroString.substring(0, ndx))
              .append(attrStr)
              .append(macroString.substring(ndx + attr.length() + 2));

            macroString = result.toString();
          }
        }
      }
    }
    return macroString;
  }
}
