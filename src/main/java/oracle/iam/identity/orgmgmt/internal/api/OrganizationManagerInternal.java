package oracle.iam.identity.orgmgmt.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.annotations.Service;

/**
 * Internal Interface for the identity Organization operations in Oracle Identity Manager.
 */
@Service(local=true)
public interface OrganizationManagerInternal extends OrganizationManager {
	
	/**
	 * This Method will check if user key belongs to passed list of organizationKey, 
	 * if isHierarchyAware is set to false, then it only checks if user belongs to the organizations via 
	 * direct assignments; if true, a user of a sub-organization of a listed organization also belongs
	 * @param userKey
	 * @param organizationKeys
	 * @param isHierarchyAware
	 * @return whether the user is a member
	 */
	public boolean isUserMemberof(String userKey, List<String> organizationKeys, boolean isHierarchyAware);
	
	/**
	 * Takes two user keys and answers with a boolean. Unlike isUserMemberof, it has no isHierarchyAware
	 * switch.
	 */
	public boolean isInSameOrganization(String userKey, String otherUserKey);
	
	/**
	 * This Method will fetch a map of all parent organization chain for user,
	 * including the non-unique organization matched by all the search rule from top to custom and custom to top
	 * for all direct recon or provisioned organization of the user
	 * @param userKey
	 * @return map of organization chains
	 */
	public Map<String,List<String>> getOrganizationChainForUser(String userKey);
	
	/**
	 * Single-organization form of getOrganizationChainForOrgs. It returns one chain as a list,
	 * where the batch form returns a map of chains.
	 */
	public List<String> getOrganizationChainForOrg(String organizationKey);
	
	/**
	 * This Method will fetch a map of all parent organization chain for input orgs,
	 * including the non-unique organization matched by all the search rule from top to custom and custom to top
	 * @param organizationKeys
	 * @return map of organization chains
	 */	
	public Map<String,List<String>> getOrganizationChainForOrgs(String[] organizationKeys);	
	
	/**
	 * Gets all the organizations in Oracle Identity Manager.
	 * 
	 * @param attributes
	 *            List of attributes to be returned. Can be <code>null</code> or empty in which case, all available
	 *            attributes are returned. Attributes not valid for an organization, will be ignored.
	 * @param filter
	 *            Additional filter expression that can be used to filter the organization list.
	 * @return the organizations
	 * @throws OrganizationManagerException
	 */
	public List<Identity> getAllOrganizations(Set<String> attributes, Map<String, Object> filter)	throws OrganizationManagerException;

    /**
     * Updates the organization HIERARCHY TABLE
     * 
     * @param orgKeys
     * @param forceUpdate
     * @throws Exception
     */
    public void updateOrganizationHierarchy(List<String> orgKeys, boolean forceUpdate) throws Exception;

    /**
     * compute membership for entities i.e. users or roles.
     * @param entityIds
     * @param isUser if true, compute user memberships else compute membership for roles
     * @param isSync do synchronous computation
     * @throws Exception
     */
    public void computeMemberships(List<String> entityIds, boolean isUser, boolean isSync) throws Exception;
    
    /**
     * Given an Organization key, this will check if the new password policy is enforced on this Organization
     * @param orgkey the organization key
     * @return if the new password policy is enforced on this Organization
     * @throws OrganizationManagerException
     */
    public boolean isEnforceNewPasswordPolicy(String orgkey) throws OrganizationManagerException;
}
