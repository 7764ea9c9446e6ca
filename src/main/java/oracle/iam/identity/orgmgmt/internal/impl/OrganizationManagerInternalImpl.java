/*
 * Extends the organization manager with lookups that other components call, and skips its
 * authorization check. It covers user-in-organization tests (optionally through ancestors),
 * ancestor chains for users and organizations, hierarchy updates by key or name, recomputing
 * static and rule-based memberships, and resolving the new-password-policy flag up the hierarchy.
 * Ancestor chains come from OrganizationManagerUtils.getOrgChainsForOrgIds. Attribute lookups go
 * through the inherited search and getDetails, asking only for the attributes each step reads.
 */
package oracle.iam.identity.orgmgmt.internal.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.impl.OrganizationManagerImpl;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.cache.Cache;

/**
	This class has internal APIs that are used by various other components to 
    fetch different details across customers. These APIs should not be used by 
    the end clients.  
	
  */


public class OrganizationManagerInternalImpl extends OrganizationManagerImpl
                                      implements OrganizationManagerInternal {

  private static final long serialVersionUID = 1L;

  /**
   * Overrides the parent hook so it reports that no authorization check is required for this
   * implementation.
   */
  @Override
  protected boolean isAuthorizationCheckRequired() {
    return false;
  }


  /**
   * Null or empty orgKeys gives false before any lookup. Without hierarchy awareness only the
   * user's own organization counts. With it, an ancestor also matches. For example, the user is in
   * "5", the chain of "5" is ["3","1"] and orgKeys is ["1"], so the test returns true.
   */
  public boolean isUserMemberof(String userKey, List<String> orgKeys,
                                boolean isHierarchyAware) {
    if ((orgKeys == null) || (orgKeys.size() == 0)) {
      return false;
    }

    String userOrgKey = getOrgKeyForUser(userKey);
    // The chain below holds only the ancestors, so the user's own organization is checked here.
    if (isHierarchyAware == false || orgKeys.contains(userOrgKey)) {
      return orgKeys.contains(userOrgKey);
    }

    List<String> orgChain = getOrganizationChainForOrg(userOrgKey);
    // Keeping only the chain entries that are also in orgKeys leaves a non-empty list exactly when
    // some ancestor is one of the requested keys.
    orgChain.retainAll(orgKeys);
    if (orgChain.size() != 0) {
      return true;
    }

    return false;
  }
  
  
  
  /**
   * Searches with act_key EQUAL "*" and widens the result to a List<Identity> with a raw copy. An
   * AccessDeniedException becomes an empty list instead of an error.
   */
  @SuppressWarnings ({"unchecked", "rawtypes"})
  public List<Identity> getAllOrganizations(Set<String> retAttrs, Map<String, Object> searchParams) 
                          throws OrganizationManagerException {
    SearchCriteria sc = new SearchCriteria("act_key", "*", SearchCriteria.Operator.EQUAL);
    try {
      List<Organization> orgs = search(sc, retAttrs, searchParams);
      return new ArrayList(orgs);
    } catch (AccessDeniedException e) {
      return new ArrayList<Identity>();
    }
  }
  
  public boolean isInSameOrganization(String userA, String userB) {
    boolean retVal = false;
    String orgA = getOrgKeyForUser(userA);
    String orgB = getOrgKeyForUser(userB);
    
    // A user whose organization key is "-1" never matches, even another user with the same "-1"
    // key.
    if ("-1".equals(orgA)) {
      retVal = false;
    } else {
      retVal = orgA.equals(orgB);
    }
    return retVal;
    
  }

  /**
   * Failures while reading memberships are swallowed and yield an empty map. Each membership
   * organization maps to its chain with the organization itself placed first. For example,
   * membership "7" with chain ["4","1"] gives "7" -> ["7","4","1"].
   */
  public Map<String, List<String>> getOrganizationChainForUser(String userKey) {
    Map<String, List<String>> orgChainList = new HashMap<String, List<String>>();
    List<Organization> orgs = null ;
    try {
      orgs = getUserMemberships(userKey, null, null, null);
    } catch (OrganizationManagerException e) {
      // ignore
    } catch (oracle.iam.platform.authz.exception.AccessDeniedException e) {
      // ignore
    }
    if ((orgs == null) || (orgs.size() <= 0)) {
      return orgChainList;
    }
    String[] orgIds = new String[orgs.size()];
    int len = 0;
    for (Organization org : orgs) {
      orgIds[len++] = org.getEntityId();
    }
    orgChainList = getOrganizationChainForOrgs(orgIds);
    Map<String, List<String>> resultList = new HashMap(orgChainList.size());
    for (String key : orgChainList.keySet()) {
      // Prepends to a fresh copy so the list returned by getOrganizationChainForOrgs is left
      // unmodified.
      List<String> copy = new ArrayList(orgChainList.get(key));
      copy.add(0, key);
      resultList.put(key, copy);
    }
    return resultList;
  }


  public Map<String, List<String>> getOrganizationChainForOrgs(String[] orgKeys) {
    return OrganizationManagerUtils.getOrgChainsForOrgIds(orgKeys);
  }

  /**
   * Yields null when the utility's map has no entry for orgKey.
   */
  public List<String> getOrganizationChainForOrg(String orgKey) {
    return OrganizationManagerUtils.getOrgChainsForOrgIds(new String[] { orgKey }).get(orgKey);
  }

  private String getOrgKeyForUser(String userKey) {
    String orgId = OrganizationManagerUtils.getOrgKeyForUser(userKey);
    return orgId;
  }

  /**
   * When isName is true, the names are first resolved to organization keys. Names that match no
   * organization are dropped before the hierarchy update.
   */
  @Override
  public void updateOrganizationHierarchy(List <String> organizationIDList, boolean isName) throws Exception {
    
    if (isName) {
      OrganizationManagerUtils.updateOrganizationHierarchy(getAllOrganizations(organizationIDList));
    } else { 
      OrganizationManagerUtils.updateOrganizationHierarchy(organizationIDList);
    }
  }
  
  
  /**
   * Resolves names to entity ids with one IN search that returns only the id field. Null or empty
   * input gives an empty list without searching.
   */
  private List<String> getAllOrganizations(List<String> organizationNames) throws OrganizationManagerException {
    List<String> orgKeys = new ArrayList<String>();
    if ((organizationNames == null) || (organizationNames.isEmpty())) {
      return orgKeys;
    }
    SearchCriteria sc = new SearchCriteria( OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), organizationNames, SearchCriteria.Operator.IN);
    Set<String> retAttr = new HashSet<String>();
    retAttr.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
    List <Organization> orgs = search(sc, retAttr, null);
    for (Organization org : orgs) {
      orgKeys.add(org.getEntityId());
    }
    return orgKeys;
  }
  
  

  /**
   * A null or empty list does nothing. The matching organizations are fetched by key or by name
   * with only their membership rule. For each organization, its static members get
   * home-organization relations, and then its rule, if any, is applied with the evaluateLater
   * flag.
   */
  @Override
  public void computeMemberships(List <String> organizationList, boolean isName, boolean evaluateLater) throws Exception {
    if ((organizationList == null) || organizationList.isEmpty()) {
      return;
    }
    // Search for all organizations with the given keys or names
    
    String searchAttr = OrganizationManagerConstants.AttributeName.ID_FIELD.getId();
    if (isName) {
      searchAttr = OrganizationManagerConstants.AttributeName.ORG_NAME.getId();
    }
    
    SearchCriteria orgCrit = new SearchCriteria(searchAttr, organizationList, SearchCriteria.Operator.IN);

    String ruleAttr = OrganizationManagerConstants.AttributeName.ORG_MEMBERSHIP_RULE.getId();
    Set <String> retAttrs = new HashSet <String> ();
    retAttrs.add(ruleAttr);
    List <Organization> orgList = search(orgCrit, retAttrs, null);

    
    
    // For each organization, get static member list and then call OrgMgrUtil.addHomeOrgRelationsForOrg method
    retAttrs.clear();
    // The attribute set is reused for member lookups only after the organization search has
    // returned. From here on it asks for user keys only.
    retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
    
    HashMap<String, Object> configParams = new HashMap<String, Object>();
    // Limits getOrganizationMembers to static members, so rule-derived members are not written as
    // home-organization relations.
    configParams.put("staticMembersOnly", "true");

    for (Organization org : orgList) {
      List <User> users = getOrganizationMembers(org.getEntityId(), retAttrs, null, configParams); 
      List <String> userKeys =  new ArrayList<String> ();
      for (User user : users) {
        userKeys.add(user.getEntityId());
      }
      if (userKeys.size() > 0) {
        OrgMgrUtil.addHomeOrgRelationsForOrg(org.getEntityId(), userKeys);
        // Flushes the membership cache category after relations are added for an organization, so
        // cached memberships reflect the new relations. Organizations with no static members skip
        // both steps.
        Cache cache = Cache.getInstance();
        cache.flushCategory("User_Organization_Membership");        
      }
      // Now for each org, get the membership rule and call setUserMembershipRule
      if (org.getAttribute(ruleAttr) != null) {
        SearchRule srObject = (SearchRule) org.getAttribute(ruleAttr);
        setUserMembershipRule(org.getEntityId(), srObject, evaluateLater);
      }
      
    }
    
    
    
  }
  



  /**
   * NO gives false and YES gives true, compared without case. INHERIT walks the ancestors in chain
   * order, and the first YES or NO found decides. For example, INHERIT, then INHERIT, then NO
   * gives false. An unrecognized value, or a chain with no YES or NO, falls through to true.
   */
  @Override
  public boolean isEnforceNewPasswordPolicy(String orgKey)
                                                throws OrganizationManagerException {
    
    Set <String> retAttributes = new HashSet <String> ();
    retAttributes.add(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId());
    Organization org = getDetails(orgKey, retAttributes, false);

    
    String enforcePwdPol = (String) org
        .getAttribute(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId());
    if (OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_NO.getId()
        .equalsIgnoreCase(enforcePwdPol)) {
      return false;
    } else if (OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_YES.getId()
        .equalsIgnoreCase(enforcePwdPol)) {
      return true;
    } else if (OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_INHERIT.getId()
        .equalsIgnoreCase(enforcePwdPol)) {
      // get from organization chain
      Set<String> retAttr = new HashSet<String>();
      retAttr.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
      retAttr.add(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId());
      List<Organization> chain = getOrgsInHierarchialOrderstartingFromBottom(orgKey, retAttr);
      for(Organization orgVO : chain) {
        enforcePwdPol = (String) orgVO
            .getAttribute(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId());
        if (OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_NO.getId()
            .equalsIgnoreCase(enforcePwdPol)) {
          return false;
        } else if (OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_YES.getId()
            .equalsIgnoreCase(enforcePwdPol)) {
          return true;
        } else if (OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_INHERIT.getId()
            .equalsIgnoreCase(enforcePwdPol)) {
          continue;
        }
      }
    }
    return true;
  }

  
  
  /**
   * Search results come back in no fixed order. Each result is therefore placed at its own index
   * in the ancestor chain. For example, chain ["4","1"] with results returned as "1" then "4"
   * yields ["4","1"]. The result from Arrays.asList is fixed-size.
   */
  private List<Organization> getOrgsInHierarchialOrderstartingFromBottom(String orgKey, Set<String> retAttr) throws OrganizationManagerException {
    List <String> orgChain = getOrganizationChainForOrg(orgKey);    
    SearchCriteria sc = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), orgChain, SearchCriteria.Operator.IN);
    List<Organization> orgVOs = this.search(sc, retAttr, null);
    // Place each found organization at its position in the chain
    Organization[] orgVOChain = new Organization[orgVOs.size()];
    for (Organization orgVO :  orgVOs) {
      int index = orgChain.indexOf(orgVO.getEntityId());
      orgVOChain[index] = orgVO;
    }
    List<Organization> vochain = Arrays.asList(orgVOChain);
    return vochain;
  }
  

}
