package oracle.iam.accesspolicy.impl.dao;

import java.util.List;

import oracle.iam.identity.rolemgmt.vo.Role;

/**
 * This class provides methods for Access Policy data purpose.
 *
 */
public interface AccessPolicyDao {

	/**
	 * Returns the roles assigned to the access policy with the given key.
	 * 
	 * @param polKey the policy key
	 * @return the assigned roles
	 */
	public List<Role> getRolesAssignedToPolicy(long polKey);
	/**
	 * Returns the key of the access policy with the given key if it exists.
	 * 
	 * @param polKey the policy key
	 * @return the policy key found in the database
	 */
	public long checkPolicyExists(long polKey);

}
