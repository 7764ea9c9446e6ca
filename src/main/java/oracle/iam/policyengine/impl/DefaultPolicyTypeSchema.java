/*
 * Resolves and lists the navigation paths that policy conditions and return attributes can use,
 * and the candidate values for them. A path is a list of PathElement nodes. getPathElements and
 * getReturnPathElements parse a dotted string into that list by asking getAllowedPathElements, one
 * segment at a time, which children the current path allows. getBasePathElements picks those
 * children from the entity type at the end of the path. getAllowedPathElementValuesInt picks
 * candidate values from the last element, querying user, role, organization, admin role, catalog,
 * workflow and provisioning services. Public post-process hooks let subclasses adjust both lists,
 * and the services are looked up lazily and cached.
 */
package oracle.iam.policyengine.impl;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.impl.utils.ProvServiceUtils;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.PolicyConstants.OperatorType;
import oracle.iam.policyengine.vo.PolicyConstants.PathElemType;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.PolicyTypeSchema;
import oracle.soa.management.facade.Composite;

public class DefaultPolicyTypeSchema implements PolicyTypeSchema
{
  private static final String CLASSNAME = DefaultPolicyTypeSchema.class.getName();
  /**
   * Service references are filled on first use by the lazy getters below and are static, so every
   * instance shares them; the admin role and workflow services are instead cached per instance.
   */
  private static ConfigManager configManager;
  private static RoleManagerInternal roleManagerInt;
  private static UserManagerInternal userManagerInt;
  private static EntityManager entityManager = null;
  private static MetaDataDefinitionManager metaDataDefinitionManager;
  private AdminRoleService adminRoleService;
  private WorkflowService workflowService;
  private static OrganizationManagerInternal orgManagerInt;
  public static final Logger logger = SuperLogger.getLogger();

  /**
   * Top-level elements come straight from the policy type, with no entity lookup or
   * post-processing.
   */
  public final List<PathElement> getAllowedTopPathElements(PolicyType pt) throws PolicyTypeManagerException
  {
    return pt.getAllowedTopPathElements();
  }

  public final List<PathElement> getAllowedReturnPathElements(PolicyType pt) throws PolicyTypeManagerException
  {
    return pt.getAllowedReturnAttributes();
  }

  /**
   * Finds the entity type named on the path; when the path carries none, it falls back to the
   * entity type of the last element that is not a VALUE. The base children for that type then pass
   * through postProcessPathElements, so a subclass override changes the result of every caller,
   * including both path parsers.
   */
  public final List<PathElement> getAllowedPathElements(List<PathElement> pathElements, Map<String, Object> controls, PolicyType pt)
    throws PolicyTypeManagerException
  {
    String method = "getAllowedAttributePathElements";

    String entityType = Utils.getEntityType(pathElements);
    if ((entityType == null) || entityType.isEmpty())
    {
      PathElement pe = Utils.getLastNonValuePathElement(pathElements);
      entityType = pe.getEntityType();
    }

    List<PathElement> baseElements = getBasePathElements(entityType, pathElements, controls, pt);

    List<PathElement> returnElements = postProcessPathElements(entityType, baseElements, pathElements, controls, pt);

    return returnElements;
  }

  /**
   * Delegates unchanged, so navigation under return attributes offers the same children as
   * navigation under conditions.
   */
  public final List<PathElement> getAllowedReturnPathElements(List<PathElement> pathElements, Map<String, Object> controls, PolicyType pt)
    throws PolicyTypeManagerException
  {
    return getAllowedPathElements(pathElements, controls, pt);
  }

  /**
   * Candidate values are computed by the shared internal method and then passed to the overridable
   * hook.
   */
  public final List<PathElement> getAllowedPathElementValues
    (List<PathElement> pathElements, SearchCriteria searchCriteria, Map<String, Object> controls,
    PolicyType pt) throws PolicyTypeManagerException
  {
    List<PathElement> l = getAllowedPathElementValuesInt(pathElements, searchCriteria, controls, pt);
    return postProcessAllowedPathElementValues(l, pathElements, searchCriteria, controls, pt);
  }

  /**
   * Default hook: the computed value list arrives as the first argument and the caller's path as
   * the second, and the computed list is returned unchanged.
   */
  public List<PathElement> postProcessAllowedPathElementValues
    (List<PathElement> pathElements, List<PathElement> baseElements, SearchCriteria searchCriteria,
    Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException
  {
    return pathElements;
  }

  /**
   * Same computation as getAllowedPathElementValues, differing only in the hook applied
   * afterwards.
   */
  public final List<PathElement> getAllowedReturnPathElementValues
    (List<PathElement> pathElements, SearchCriteria searchCriteria, Map<String, Object> controls, PolicyType pt)
    throws PolicyTypeManagerException
  {
    List<PathElement> l = getAllowedPathElementValuesInt(pathElements, searchCriteria, controls, pt);
    return postProcessAllowedReturnPathElementValues(l,  pathElements, searchCriteria, controls, pt);
  }

  /**
   * Default hook for return values; returns the computed list (first argument) untouched.
   */
  public List<PathElement> postProcessAllowedReturnPathElementValues
   (List<PathElement> pathElements, List<PathElement> baseElements,
    SearchCriteria searchCriteria, Map<String, Object> controls,
    PolicyType pt) throws PolicyTypeManagerException
  {
    return pathElements;
  }

  /**
   * Builds candidate values in two modes. If the path is empty at its end or ends on a
   * non-ATTRIBUTE node, it lists instances of the entity itself: wildcards, then roles, app types,
   * app instances or admin roles. If the path ends on an ATTRIBUTE, it lists values for that
   * attribute. Branch order matters: complex-attribute values win over every name check, then
   * "operation", "workflow" and organization names, and only after those is the entity type
   * consulted.
   */
  private List<PathElement> getAllowedPathElementValuesInt
    (List<PathElement> pathElements, SearchCriteria searchCriteria, Map<String, Object> controls, PolicyType pt)
    throws PolicyTypeManagerException
  {
    String method = "getAllowedReturnPathElementValuesInt";
    String entityType = Utils.getEntityType(pathElements);
    List<PathElement> l = new LinkedList<PathElement>();
    
    PathElement pe = Utils.getLastPathElement(pathElements);

    String appType = Utils.getEntityType(pathElements, "appType");

    if ((pe == null) || (pe.getType() != PathElemType.ATTRIBUTE))
    {
      // The two wildcard entries come first in every entity-level list, shown as "* (Any)" and "#
      // (Within Specific)".
      l.add(Utils.getPathElement("*", entityType, "* (Any)", OperatorType.STRING, PathElemType.VALUE));
      l.add(Utils.getPathElement("#x", entityType, "# (Within Specific)", OperatorType.STRING, PathElemType.VALUE));
      if (entityType.equalsIgnoreCase(Constants.Entity.ROLE.getValue()))
      {
        // By default the search matches every role whose key is not "-1"; a caller-supplied
        // criteria replaces it entirely. Any failure of the search is rethrown as a
        // PolicyTypeManagerException with code IAM-1090401 and the original message.
        SearchCriteria crit = new SearchCriteria(RoleManagerConstants.ROLE_KEY, "-1", Operator.NOT_EQUAL);
        if (searchCriteria != null)
        {
          crit = searchCriteria;
        }
        try
        {
          List<Role> roles = getRoleManagerInt().search(crit, Collections.emptySet(), null);
          for (Role role : roles)
          {
            l.add(Utils.getPathElement(role.getUniqueName(), Constants.Entity.ROLE.getValue(), role.getUniqueName(), OperatorType.STRING, PathElemType.VALUE));
          }
        }
        catch (Exception ex)
        {
          String[] errData = { ex.getMessage() };
          throw Utils.getPolicyTypeManagerException(CLASSNAME, method, "IAM-1090401", errData);
        }
      }
      else
      {
        if (entityType.equalsIgnoreCase("appType"))
        {
          l.addAll(ProvServiceUtils.findApplicationTypes(searchCriteria));
        }
        else
        {
          if (entityType.equalsIgnoreCase("appInstance"))
          {
            // App instances are narrowed by the app type found earlier on the same path.
            String appTypeName = Utils.getEntityType(pathElements, "appType");

            l.addAll(ProvServiceUtils.findApplicationInstances(searchCriteria, appTypeName));
          }
          else if (entityType.equalsIgnoreCase("adminRoles"))
          {
            // Entries use the role name as the stored value and its display name as the label.
            List<AdminRole> roles = getAdminRoleService().getAdminRoles();
            for (AdminRole r : roles)
            {
              l.add(Utils.getPathElement(r.getRoleName(), "adminRoles", r.getRoleDisplayName(),OperatorType.STRING, PathElemType.VALUE));
            }
          }
        }
      }
    }
    else
    {
      // Chosen only when an appType appears on the path and the entity is not catalog (see
      // fetchComplexAttrVals), so catalog attributes under an app type fall through to the checks
      // below.
      if ((appType != null) && (fetchComplexAttrVals(entityType, pe.getName())))
      {
        String complexMVAName = Utils.getLastComplexEntityType(pathElements, "complexAttribute");
        String attributeName = pe.getName();
        String appTypeName = Utils.getEntityTypeValue(pathElements, "appType");

        l.addAll(ProvServiceUtils.getAllowedComplexAttributeValues(complexMVAName, appTypeName, attributeName, pathElements));
      }
      else if (pe.getName().equalsIgnoreCase("operation"))
      {
        // Each trigger operation of the policy type becomes a value with an empty entity type.
        for(String op : pt.getOperationsThatTrigger()) {
          l.add(Utils.getPathElement(op, "", op, OperatorType.STRING, PathElemType.VALUE));
        }
      }
      else
      {
        if (pe.getName().equalsIgnoreCase("workflow"))
        {
          try
          {
            // A failure reaching the workflow service is logged at FINE and rethrown as
            // IAM-1090401, so the caller gets no partial workflow list.
            findApprovalWorkflows("", l, controls);
          }
          catch (Exception ie)
          {
            String[] errData = { ie.getMessage() };
            logger.logp(Level.FINE, CLASSNAME, method, "SOA Server Destination unreachable/Down with error Message -> " + ie.getMessage());
            throw Utils.getPolicyTypeManagerException(CLASSNAME, method, "IAM-1090401", errData);
          }
        }
        else
        {
          // Matched on the attribute name alone, for whatever entity type is on the path.
          if ((pe.getName().equalsIgnoreCase("organization"))
                || (pe.getName().equalsIgnoreCase("Organization Name")))
          {
            findOrganizations(l, controls);
          }
          else if (entityType.equalsIgnoreCase(Constants.Entity.USER.getValue()))
          {
            findUserAttributeValues(pe.getName(), searchCriteria, controls, l);
          }
          else if (entityType.equalsIgnoreCase(Constants.Entity.ROLE.getValue()))
          {
             findRoleAttributeValues(pe.getName(), searchCriteria, controls, l);
          }
          else if (entityType.equalsIgnoreCase("catalog"))
          {
             findCatalogAttributeValues(pe.getName(), searchCriteria, controls, l);
          }
          else if (entityType.equalsIgnoreCase("adminRoles"))
          {
             // "scoped" gets the fixed pair FALSE/TRUE. Other names produce one value per admin
             // role, without de-duplication. Null display names or descriptions are skipped, and
             // an unrecognised attribute name adds nothing.
             if(pe.getName().equalsIgnoreCase("scoped")) {
               l.add(Utils.getPathElement("FALSE", "adminRoles", "FALSE", OperatorType.BOOLEAN, PathElemType.VALUE));
               l.add(Utils.getPathElement("TRUE", "adminRoles", "TRUE", OperatorType.BOOLEAN, PathElemType.VALUE));
             } else {
               List<AdminRole> roles = getAdminRoleService().getAdminRoles();
               for (AdminRole r : roles)
               {
                 if(pe.getName().equalsIgnoreCase("roleName")) {
                   l.add(Utils.getPathElement(r.getRoleName(), "adminRoles", r.getRoleName(), OperatorType.STRING, PathElemType.VALUE));
                 } else if(pe.getName().equalsIgnoreCase("roleDisplayName") &&
                             (r.getRoleDisplayName() != null)) {
                     l.add(Utils.getPathElement(r.getRoleDisplayName(), "adminRoles", r.getRoleDisplayName(), OperatorType.STRING, PathElemType.VALUE));
                 } else if(pe.getName().equalsIgnoreCase("roleDescription") &&
                             (r.getRoleDescription() != null)) {
                   l.add(Utils.getPathElement(r.getRoleDescription(), "adminRoles", r.getRoleDescription(), OperatorType.STRING, PathElemType.VALUE));
                 }
               }
             }
           }
        }
      }
    }

    return l;
  }

  /**
   * Parses a dotted path such as "a.b[v]" into elements. Each later segment is matched, ignoring
   * case, against the children allowed for the path built so far. A bracketed segment appends the
   * matched element plus a STRING VALUE element holding the bracket text. A segment with no match
   * is skipped silently, and a value containing a dot is split into separate segments by the split
   * below.
   */
  public final List<PathElement> getPathElements
   (PolicyType pt, String path) throws PolicyTypeManagerException
  {
    // matches path segments of the form name[value]
    Pattern pattern = Pattern.compile("(\\w+)\\[(.*)\\]");
    String[] vals = path.split("\\.");

    // The first segment resolves to the starting list through the policy type's allowed top
    // elements.
    List<PathElement> l = Utils.getAllowedTopElementByName(vals[0], pt);

    for (int i = 1; i < vals.length; i++)
    {
      String dataVal = null;

      Matcher m = pattern.matcher(vals[i]);
      // Allowed children are recomputed from the current list before this segment's element is
      // appended, so each step sees only its own prefix.
      List<PathElement> tmp = getAllowedPathElements(l, null, pt);

      // For "appInstance[AD]", group 1 is "appInstance" and group 2 is "AD". The name part must be
      // word characters only, so a name with spaces is tried as a plain segment instead.
      if (m.matches())
      {
        String name = m.group(1);
        dataVal = m.group(2);

        for (PathElement pe : tmp) {
          if (pe.getName().equalsIgnoreCase(name))
          {
            l.add(pe);
            // The value node takes the entity type of the element it qualifies.
            l.add(Utils.getPathElement(dataVal, pe.getEntityType(), dataVal, OperatorType.STRING, PathElemType.VALUE));
            break;
          }
        }

      }
      else
      {
        // Plain segments keep the first allowed child whose name equals the segment, ignoring
        // case.
        for (PathElement pe : tmp) {
          if (pe.getName().equalsIgnoreCase(vals[i]))
          {
            l.add(pe);
            break;
          }
        }
      }
    }

    return l;
  }

  /**
   * Same parsing as getPathElements, but it starts from the allowed return attributes and steps
   * through getAllowedReturnPathElements.
   */
  public final List<PathElement> getReturnPathElements
    (PolicyType pt, String path) throws PolicyTypeManagerException
  {
    Pattern pattern = Pattern.compile("(\\w+)\\[(.*)\\]");
    String[] vals = path.split("\\.");

    // The starting list comes from the return attribute set rather than the top elements.
    List<PathElement> l = Utils.getAllowedReturnAttributeElementByName(vals[0], pt);

    for (int i = 1; i < vals.length; i++)
    {
      String dataVal = null;

      Matcher m = pattern.matcher(vals[i]);
      List<PathElement> tmp = getAllowedReturnPathElements(l, null, pt);

      if (m.matches())
      {
        String name = m.group(1);
        dataVal = m.group(2);

        for (PathElement pe : tmp) {
          if (pe.getName().equalsIgnoreCase(name))
          {
            l.add(pe);
            l.add(Utils.getPathElement(dataVal, pe.getEntityType(), dataVal, OperatorType.STRING, PathElemType.VALUE));
            break;
          }
        }

      }
      else
      {
        for (PathElement pe : tmp) {
          if (pe.getName().equalsIgnoreCase(vals[i]))
          {
            l.add(pe);
            break;
          }
        }
      }
    }

    return l;
  }

  /**
   * Dispatches on the entity type, ignoring case. User and role replace the list with
   * configuration-manager attributes. Other known types append into it, and an unknown type
   * returns an empty list. Any exception from the lookups is wrapped as IAM-1090401.
   */
  public List<PathElement> getBasePathElements (String entityType, List<PathElement> pathElements,
         Map<String, Object> controls, PolicyType pt)
         throws PolicyTypeManagerException
  {
    String method = "getBasePathElements";
    List<PathElement> l = new LinkedList<PathElement>();

    try
    {
      if (entityType.equalsIgnoreCase(Constants.Entity.USER.getValue()))
      {
        l = findConfigMgrAttributes(Constants.Entity.USER);
      }
      else if (entityType.equalsIgnoreCase(Constants.Entity.ROLE.getValue()))
      {
        l = findConfigMgrAttributes(Constants.Entity.ROLE);
      }
      else if (entityType.equalsIgnoreCase("appType"))
      {
        // An app type has exactly one child, the COMPLEX element appInstance, which leads into the
        // instance's attributes.
        l.add(Utils.getPathElement("appInstance", "appInstance", "appInstance", OperatorType.STRING, PathElemType.COMPLEX));
      }
      else if (entityType.equalsIgnoreCase("appInstance"))
      {
        String appType = Utils.getEntityType(pathElements, "appType");

        // The app type found on the path selects which instance attributes are listed.
        ProvServiceUtils.findApplicationAppinstanceAttributes(appType, l, controls);
      }
      else if (entityType.equalsIgnoreCase("catalog"))
      {
        findCatalogDefinitions(l, controls);
      }
      else if (entityType.equalsIgnoreCase("account"))
      {
        // The account's attributes depend on both the app instance and the app type value found
        // earlier on the path.
        String appInstName = Utils.getEntityType(pathElements, "appInstance");
        String appTypeName = Utils.getEntityTypeValue(pathElements, "appType");

        ProvServiceUtils.findAccountAttributes(appInstName, appTypeName, l, controls);
      }
      else if (entityType.equalsIgnoreCase("complexAttribute"))
      {
        String appInstName = Utils.getEntityType(pathElements, "appInstance");
        // The most recent complexAttribute on the path chooses which child-table attributes are
        // listed.
        String dataValue = Utils.getLastComplexEntityType(pathElements, "complexAttribute");

        ProvServiceUtils.findAccountComplexAttributes(appInstName, dataValue, l, controls);
      } else if (entityType.equalsIgnoreCase("adminRoles"))
      {
        findAdminRolesAttributes(l);
      }

      return l;
    }
    catch (Exception ex)
    {
      String[] errData = { ex.getMessage() };
      throw Utils.getPolicyTypeManagerException(CLASSNAME, method, "IAM-1090401", errData);
    }
  }

  /**
   * Default hook returns the base elements as is; getAllowedPathElements always calls it after
   * getBasePathElements.
   */
  public List<PathElement> postProcessPathElements (String entityType,
         List<PathElement> baseElements, List<PathElement> pathElements,
         Map<String, Object> controls, PolicyType pt) throws PolicyTypeManagerException
  {
    return baseElements;
  }

  /**
   * Admin roles expose a fixed set of four attributes. Their names match the cases handled when
   * values are listed.
   */
  private void findAdminRolesAttributes(List<PathElement> l) {
    l.add(Utils.getPathElement("roleName", "adminRoles", "Name", OperatorType.STRING, PathElemType.ATTRIBUTE));
    l.add(Utils.getPathElement("roleDisplayName", "adminRoles", "DisplayName", OperatorType.STRING, PathElemType.ATTRIBUTE));
    l.add(Utils.getPathElement("roleDescription", "adminRoles", "Description", OperatorType.STRING, PathElemType.ATTRIBUTE));
    l.add(Utils.getPathElement("scoped", "adminRoles", "Scoped", OperatorType.BOOLEAN, PathElemType.ATTRIBUTE));
  }

  /**
   * Every catalog metadata definition becomes an ATTRIBUTE keyed by its display name, unless that
   * display name is in the filter set.
   */
  private void findCatalogDefinitions (List<PathElement> l, Map<String, Object> controls) throws CatalogException
  {
    List<MetaDataDefinition> mList = getMetaDataDefinitionManager().getMetadataForCatalogItem();
    Set<String> attributesToFilter = getCatalogFilterAttributes();
    for(MetaDataDefinition def : mList) {
      if(!attributesToFilter.contains(def.getDisplayName())) {
        l.add(Utils.getPathElement(def.getDisplayName(), "catalog", def.getDisplayName(), OperatorType.STRING, PathElemType.ATTRIBUTE));
      }
    }
  }

  /**
   * Only attributes flagged as rule conditions are offered. A reference attribute, one with an
   * entity type, expands into its summary attributes tagged with the referenced entity type.
   * Otherwise the attribute appears under its own name and display name, typed from its
   * definition.
   */
  protected List<PathElement> findConfigMgrAttributes (Constants.Entity eType) throws NoSuchEntityException, ConfigManagerException, AccessDeniedException
  {
    List<PathElement> l = new LinkedList<PathElement>();
    Map<String, AttributeDefinition> attrMap = getConfigManager().getAttributes(eType);

    for (Map.Entry<String, AttributeDefinition> e : attrMap.entrySet())
    {
      String attrName = e.getKey();
      AttributeDefinition attrDef = e.getValue();

      if (!attrDef.isRuleCondition())
      {
        continue;
      }

      if (attrDef.getEntityType() != null)
      {
        Set<String> summaryAttrs = attrDef.getSummaryAttrs();
        for (String summaryAttr : summaryAttrs) {
          l.add(Utils.getPathElement(summaryAttr, attrDef.getEntityType(), summaryAttr,
            OperatorType.STRING, PathElemType.ATTRIBUTE));
        }
      }
      else
      {
        // The "Role" attribute is presented as "User Type"; findUserAttributeValues maps "User
        // Type" back to "Role" before reading values, so the two must stay in step.
        if (attrName.equalsIgnoreCase("Role"))
        {
          l.add(Utils.getPathElement("User Type", eType.getValue(), "User Type",
            OperatorType.getType(attrDef.getType()), PathElemType.ATTRIBUTE));
        }
        else
        {
          l.add(Utils.getPathElement(attrName, eType.getValue(), attrDef.getDisplayName(),
            OperatorType.getType(attrDef.getType()), PathElemType.ATTRIBUTE));
        }
      }
    }

    return l;
  }

  /**
   * Tries three sources in order and stops at the first that applies: lookup values, then boolean
   * or risk metadata, then distinct values read from matching users. Any exception ends the method
   * quietly, leaving whatever had been added to the list.
   */
  private void findUserAttributeValues(String attributeName, SearchCriteria searchCriteria, Map<String, Object> controls, List<PathElement> l)
  {
    String methodName = "findUserAttributeValues";
    try
    {
      if (attributeName.equalsIgnoreCase("User Type"))
      {
        attributeName = "Role";
      }

      // A lookup-backed attribute returns its fixed lookup values without searching users.
      if(checkLookup(attributeName, l, Constants.Entity.USER))
        return;

      if(checkMetaData(attributeName, l, Constants.Entity.USER.getValue()))
        return;

      // The default criteria searches users whose key contains "*"; a caller-supplied criteria
      // replaces it.
      SearchCriteria sc = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), "*", SearchCriteria.Operator.CONTAINS);
      if (searchCriteria != null)
      {
        sc = searchCriteria;
      }

      List<User> userList = Collections.emptyList();

      userList = getUserManagerInt().search(sc, null, null);

      // Keeps first-seen order and drops repeats and nulls. Users with values A, B, A and null add
      // only A and B.
      Set<String> seenValues = new HashSet();
      for (User user : userList)
      {
        String value = (String)user.getAttribute(attributeName);
        if (value == null)
        {
          logger.logp(Level.FINE, CLASSNAME, methodName, "Skipping user attribute " + attributeName + " because it is empty.");
        }
        else if (!seenValues.contains(value))
        {
          seenValues.add(value);
          l.add(Utils.getPathElement(value, Constants.Entity.USER.getValue(), value, OperatorType.STRING, PathElemType.VALUE));
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Reads the attribute's attached "properties" metadata. A "boolean" flag of true adds boolean
   * values, and the risk flag is checked only when the boolean one is absent or false. Returns
   * whether either applied.
   */
  private boolean checkMetaData(String attributeName, List<PathElement> l, String entityType) throws Exception {
    String methodName = "checkMetaData";

    boolean found = false;

    EntityMetadata metaData = getEntityManager().getEntityMetadata(entityType);
    oracle.iam.platform.entitymgr.vo.AttributeDefinition metaAttrDef = metaData.getAttribute(attributeName);
    Map<String, String> props = metaAttrDef.getAttachedMetadata("properties");
    String val = props.get("boolean");
    if((val != null) && val.equalsIgnoreCase("true")) {
      Utils.addBooleanPathElements(Constants.Entity.USER.getValue(), l);
      found = true;
    }
    if(!found) {
      val = props.get("risk");
      if((val != null) && val.equalsIgnoreCase("true")) {
        Utils.addRiskPathElements(Constants.Entity.USER.getValue(), l);
        found = true;
      }
    }

    return found;
  }

  /**
   * Returns true whenever the attribute has a lookup code, even if the lookup has no values. Each
   * possible value becomes an element keyed by its code and labelled with its meaning.
   */
  private boolean checkLookup(String attributeName, List<PathElement> l, Constants.Entity entityType) throws Exception {
    boolean found = false;
    AttributeDefinition attrDef = getConfigMgrAttribute(entityType, attributeName);
    if (attrDef.getLookupCode() != null)
    {
      Map<String, String> possValues = attrDef.getPossibleValues();
      for (Map.Entry<String, String> e : possValues.entrySet())
      {
        String key = e.getKey();
        String val = e.getValue();
        l.add(Utils.getPathElement(key, Constants.Entity.USER.getValue(), val, OperatorType.STRING, PathElemType.VALUE));
      }
      found = true;
    }
    return found;
  }

  /**
   * Catalog values come from fixed names only: three flag attributes get boolean values and "Item
   * Risk" gets risk values. Any other attribute adds nothing, and the criteria and controls are
   * not used.
   */
  private void findCatalogAttributeValues(String attributeName, SearchCriteria searchCriteria, Map<String, Object> controls, List<PathElement> l)
  {
    String methodName = "findCatalogAttributeValues";
    if ((attributeName.equalsIgnoreCase("certifiable")) ||
      (attributeName.equalsIgnoreCase("Is Auditable")) ||
      (attributeName.equalsIgnoreCase("Is Requestable"))) {
      Utils.addBooleanPathElements("catalog", l);
    } else if (attributeName.equalsIgnoreCase("Item Risk")) {
      Utils.addRiskPathElements("catalog", l);
    }
  }

  /**
   * Lookup values come first. Otherwise it reads distinct non-null values of the attribute from
   * every role matched, by default all roles whose key is not "-1". Exceptions end the method
   * quietly with the partial list kept.
   */
  private void findRoleAttributeValues(String attributeName, SearchCriteria searchCriteria, Map<String, Object> controls, List<PathElement> l)
  {
    String methodName = "findRoleAttributeValues";
    try
    {
      if(checkLookup(attributeName, l, Constants.Entity.ROLE))
        return;

      SearchCriteria crit = new SearchCriteria(RoleManagerConstants.ROLE_KEY, "-1", Operator.NOT_EQUAL);
      if (searchCriteria != null)
      {
        crit = searchCriteria;
      }
      Set<String> seenValues = new HashSet();

      List<Role> roles = getRoleManagerInt().search(crit, Collections.emptySet(), null);
      for (Role role : roles)
      {
        String value = (String)role.getAttribute(attributeName);
        if (value == null)
        {

          logger.logp(Level.FINE, CLASSNAME, methodName, "Skipping role attribute " + attributeName + " because it is empty.");
        }
        else if (!seenValues.contains(value))
        {
          seenValues.add(value);
          l.add(Utils.getPathElement(value, Constants.Entity.ROLE.getValue(), value, OperatorType.STRING, PathElemType.VALUE));
        }
      }
    }
    catch (Exception ex)
    {
    }
  }

  private AttributeDefinition getConfigMgrAttribute(Constants.Entity eType, String name) throws NoSuchEntityException, ConfigManagerException, AccessDeniedException
  {
    AttributeDefinition attrDef = getConfigManager().getAttribute(eType, name);
    return attrDef;
  }

  /**
   * Lists the names of organizations that match the name criteria and whose status is not deleted,
   * both criteria joined with AND. An OrganizationManagerException leaves the list as built so
   * far.
   */
  private void findOrganizations(List<PathElement> l, Map<String, Object> controls)
  {
    SearchCriteria sc = new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), "%", SearchCriteria.Operator.BEGINS_WITH);
    SearchCriteria sc1 = new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(), OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId(), SearchCriteria.Operator.NOT_EQUAL);
    SearchCriteria sc2 = new SearchCriteria(sc, sc1, SearchCriteria.Operator.AND);
    try
    {
      List<Organization> orgs = getOrgManagerInt().search(sc2, getAllAttributes(), null);
      for (Organization org : orgs) {
        String orgName = (String)org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
        l.add(Utils.getPathElement(orgName, "organization", orgName, OperatorType.STRING, PathElemType.VALUE));
      }
    }
    catch (OrganizationManagerException e)
    {
    }
  }

  /**
   * The attribute set requested from the organization search; only the name is read from the
   * results.
   */
  public Set<String> getAllAttributes()
  {
    Set allAttributes = new HashSet();
    allAttributes.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
    allAttributes.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
    allAttributes.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
    allAttributes.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
    allAttributes.add(OrganizationManagerConstants.AttributeName.ORG_TYPE.getId());
    allAttributes.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_NAME.getId());
    return allAttributes;
  }

  /**
   * The entry "NO_WORKFLOW", labelled "Direct", is always added before the composites. Each SOA
   * composite then contributes its DN as both value and label.
   */
  private void findApprovalWorkflows (String workflowName, List<PathElement> l, Map<String, Object> controls) throws IAMWorkflowException
  {
    List<Composite> composites = getWorkflowService().getAllSOAComposites();
    l.add(Utils.getPathElement("NO_WORKFLOW", "workflow", "Direct", OperatorType.STRING, PathElemType.VALUE));

    for (Composite composite : composites)
    {
      String compositeName = composite.getDN();
      l.add(Utils.getPathElement(compositeName, "workflow", compositeName, OperatorType.STRING, PathElemType.VALUE));
    }
  }

  /**
   * Lazy lookup with the result cached in a static field; the same pattern is used by the service
   * getters that follow.
   */
  private static MetaDataDefinitionManager getMetaDataDefinitionManager()
  {
    if (metaDataDefinitionManager == null)
    {
      metaDataDefinitionManager = Platform.getService(MetaDataDefinitionManager.class);
    }

    return metaDataDefinitionManager;
  }

  private static ConfigManager getConfigManager()
  {
    if (configManager == null)
    {
      // The internal configuration service is fetched and held through the public ConfigManager
      // interface.
      configManager = (ConfigManager)Platform.getService(ConfigManagerInternal.class);
    }

    return configManager;
  }

  private AdminRoleService getAdminRoleService() {
      if(adminRoleService == null) {
        adminRoleService = Platform.getService(AdminRoleService.class);
      }

      return adminRoleService;
  }

  private static RoleManagerInternal getRoleManagerInt()
  {
    if (roleManagerInt == null)
    {
      roleManagerInt = Platform.getService(RoleManagerInternal.class);
    }

    return roleManagerInt;
  }

  private static UserManagerInternal getUserManagerInt()
  {
    if (userManagerInt == null)
    {
      userManagerInt = Platform.getService(UserManagerInternal.class);
    }

    return userManagerInt;
  }

  private WorkflowService getWorkflowService() {
    if(workflowService == null) {
      workflowService = Platform.getService(WorkflowService.class);
    }

    return workflowService;
  }

  private static OrganizationManagerInternal getOrgManagerInt()
  {
    if (orgManagerInt == null)
    {
      orgManagerInt = Platform.getService(OrganizationManagerInternal.class);
    }

    return orgManagerInt;
  }

  private static EntityManager getEntityManager() {
    if(entityManager == null) {
      entityManager = Platform.getService(EntityManager.class);
    }

    return entityManager;
  }
  /**
   * Catalog display names hidden from condition attributes. Matching is exact and case-sensitive,
   * because findCatalogDefinitions uses plain set membership.
   */
  private Set<String> getCatalogFilterAttributes() {
     Set attributesToFilter = new HashSet();
     attributesToFilter.add("CATALOG PRIMARY KEY");
     attributesToFilter.add("Delete Catalog Item");
     attributesToFilter.add("OIM Entity Key");
     attributesToFilter.add("OIM Parent Entity Type");
     attributesToFilter.add("Parent Entity key");
     attributesToFilter.add("Risk update Date");
     attributesToFilter.add("Approver Role");
     attributesToFilter.add("Approver User");
     attributesToFilter.add("Certifier User");
     attributesToFilter.add("Certifier Role");
     attributesToFilter.add("Fulfillment User");
     attributesToFilter.add("Fulfillment Role");

     return attributesToFilter;
  }
  /**
   * Returns false only for the catalog entity type, ignoring case; a null or any other type
   * returns true.
   */
  private boolean fetchComplexAttrVals(String entityType, String name) {
      boolean ret = true;
      if(entityType != null) {
        if(entityType.equalsIgnoreCase("catalog")) {
          ret = false;
        }
      }
      return ret;
    }
}
