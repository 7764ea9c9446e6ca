/*
 * Implements the platform's organization provider by getting OrganizationManagerInternal from
 * Platform on each call and reducing organization and user results to lists of entity keys.
 * Failures are handled in two ways: getAllOrganizations, isOrganizationActive and
 * evaluateMembershipRule wrap them in SuperRuntimeException, while the user membership and role
 * lookups log them at FINE and return what was gathered. getOrganizationChainForUser combines the
 * membership lookup with a chain lookup for each organization. isUserMemberof delegates only after
 * isOrganizationActive confirms the user's own organization is active.
 */
package oracle.iam.identity.orgmgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.spi.OrganizationManagerProvider;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.cache.Cache;

public class OrganizationManagerProviderImpl implements Serializable,
    OrganizationManagerProvider
{


  private static final long serialVersionUID = 1L;

  /**
   * Each returned organization is reduced to its entity id as a string, and an
   * OrganizationManagerException is rethrown wrapped in SuperRuntimeException.
   */
  public List<String> getAllOrganizations(Set<String> retAttrs, 
                                          Map<String, Object> searchParams)
  {
    List<String> orgKeys = new ArrayList<String>();

    OrganizationManagerInternal orgManagerInternal =
      Platform.getService(OrganizationManagerInternal.class);
    try
    {
      List<Identity> orgs =
        orgManagerInternal.getAllOrganizations(retAttrs, searchParams);
      for (Identity org: orgs)
      {
        orgKeys.add(String.valueOf(org.getEntityId()));
      }
      return orgKeys;
    }
    catch (OrganizationManagerException e)
    {
      throw new SuperRuntimeException(e);
    }
  }

  public List<String> getOrganizationChainForOrg(String orgKey)
  {
    OrganizationManagerInternal orgManagerInternal =
      Platform.getService(OrganizationManagerInternal.class);
    return orgManagerInternal.getOrganizationChainForOrg(orgKey);
  }
  
  public List<String> getOrganizationChainForOrgs(List<String> orgKeys)
  {
    return OrganizationManagerUtils.getOrganizationChainForOrgs(orgKeys);
  }

  public List<String> getOrganizationMembershipForUser(String userKey)
  {
    Cache cache = Cache.getInstance();
    // The cache is checked first under User_Organization_Membership. followed by the user key, and
    // a hit is returned as is.
    List<String> orgKeyList = (List<String>)cache.getFromCache("User_Organization_Membership." + userKey);
    if(orgKeyList == null)
    {
	    orgKeyList = new ArrayList<String>();
	    OrganizationManagerInternal orgManagerInternal =
	      Platform.getService(OrganizationManagerInternal.class);
	    try
	    {
	      List<Organization> orgs =
	        orgManagerInternal.getUserMemberships(userKey, new HashSet<String>(), null, null);
	      for (Organization org: orgs)
	      {
	        orgKeyList.add((String)org.getEntityId());
	      }
	    }
	    catch (OrganizationManagerException e)
	    {
	      // On failure the error is logged at FINE and an empty list is returned instead of an
	      // exception.
	      Log.LOGGER.log(Level.FINE, "Error while getting organization membership for " + userKey, e);
	    }
    }
    
    return orgKeyList;
  }
  
  /**
   * Maps each organization the user belongs to onto that organization's chain, so a user with no
   * memberships, or whose lookup failed, gets an empty map.
   */
  public Map<String, List<String>> getOrganizationChainForUser(String userKey)
  {
    Map<String, List<String>> result = new HashMap<String, List<String>>();
    List<String> orgKeyList = getOrganizationMembershipForUser(userKey);
    
    for (String orgKey : orgKeyList)
    {
      List<String> chain = getOrganizationChainForOrg(orgKey);
      result.put(orgKey, chain);
    }
    
    return result;
  }

  public List<String> getOrganizationsForRole(String roleKey)
  {
    List<String> orgKeys = new ArrayList<String>();
    // When data comes from the database provider no lookup is made and an empty list is returned.
    if (Utils.isDBDataProvider())
    {
      return orgKeys;
    }
    OrganizationManagerInternal orgMgrInternal = Platform.getService(OrganizationManagerInternal.class);
    Map<String, Object> params = new HashMap<String, Object>();
    // Rows are fetched in pages of 100, so the first call asks for rows 1 to 100, the next for 101
    // to 200, and so on, until a page comes back null or empty.
    int start = 1;
    int end = 100;
    while (true)
    {
      try
      {
        params.put("STARTROW", start);
        params.put("ENDROW", end);
        List<Organization> orgList = orgMgrInternal.getOrganizationsRoleIsAvailableTo(roleKey, null, null, params);
        // The window moves forward before the page is checked, so the next pass asks for the
        // following 100 rows whether or not this page was full.
        start = end + 1;
        end = end + 100;
        if (orgList == null || orgList.size() < 1)
          return orgKeys;
        for (Organization org : orgList)
          orgKeys.add(org.getEntityId());
      } catch (Exception ex) {
        Log.LOGGER.log(Level.FINE, "Error while getting organization availability for " + roleKey, ex);
        return orgKeys;
      }
    }
  }

  public boolean isInSameOrganization(String userA, String userB)
  {
    OrganizationManagerInternal orgManagerInternal =
      Platform.getService(OrganizationManagerInternal.class);
    return orgManagerInternal.isInSameOrganization(userA, userB);
  }

  /**
   * If the user's own organization is not active, the answer is false whatever orgKeys or
   * isHierarchyAware hold.
   */
  public boolean isUserMemberof(String userKey, List<String> orgKeys,
                                boolean isHierarchyAware)
  {
    OrganizationManagerInternal orgManagerInternal =
      Platform.getService(OrganizationManagerInternal.class);
    String userOrgKey = OrganizationManagerUtils.getOrgKeyForUser(userKey);
    boolean orgActive = isOrganizationActive(userOrgKey);
    if (!orgActive)
    {
      return false;
    }
    return orgManagerInternal.isUserMemberof(userKey, orgKeys,
                                             isHierarchyAware);
  }

  /**
   * Builds an AND of id equals orgId and status equals Active, requests only the id attribute, and
   * reports true if at least one organization matches. Search errors are rethrown wrapped in
   * SuperRuntimeException rather than read as inactive.
   */
  public boolean isOrganizationActive(String orgId)
  {
    boolean retVal = false;
    SearchCriteria idCriteria =
      new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(),
                         orgId, SearchCriteria.Operator.EQUAL);
    SearchCriteria statusCriteria =
      new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(),
                         "Active", SearchCriteria.Operator.EQUAL);
    SearchCriteria searchCriteria =
      new SearchCriteria(idCriteria, statusCriteria,
                         SearchCriteria.Operator.AND);
    Set<String> searchAttributes = new HashSet<String>();
    searchAttributes.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
    
    OrganizationManagerInternal orgManagerInternal = Platform.getService(OrganizationManagerInternal.class);
    try
    {
      List<Organization> results = orgManagerInternal.search(searchCriteria, searchAttributes, null);
      if (results != null &&
          !results.isEmpty())
      {
        retVal = true;
      }
    }
    catch (Exception e)
    {
      throw new SuperRuntimeException(e);
    }
    return retVal;
  }

    /* (non-Javadoc)
     * @see oracle.iam.platform.authopss.spi.OrganizationManagerProvider#evaluateMembershipRule(oracle.iam.platform.entitymgr.vo.SearchRule)
     */
    @Override
    public List<String> evaluateMembershipRule(SearchRule rule)
    {
        // Previews the dynamic membership that the rule would produce, passing the fixed first
        // argument "1" and asking only for the user key, then returns each matched user's entity
        // id. Any failure is rethrown wrapped in SuperRuntimeException.
        OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class);
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        try
        {
            List<User> memList = omi.previewDynamicUserMembership("1", rule, retAttrs, null);
            List<String> result = new ArrayList<String>();
            for (User u: memList)
            {
                result.add(u.getEntityId());
            }
            return result;
        }
        catch (Exception ex)
        {
            throw new SuperRuntimeException(ex);
        }
    }
}
