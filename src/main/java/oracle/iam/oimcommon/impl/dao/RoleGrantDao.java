package oracle.iam.oimcommon.impl.dao;

import java.util.List;

import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.UserRoleAssignment;

/**
 * This interface defines all of the functions and operations that an Access Certification RoleGrant Data Access Object should implement.
 */
public interface RoleGrantDao extends BaseDao {

    /**
     * Returns a list of RoleGrant instances based on the source keys of the records (keys from the source systems)
     *
     * @param assignKeys a list of account-entitlement assignment record keys
     * @return a list of RoleGrant instances based on the source keys of the records (keys from the source systems)
     */
    public List<RoleGrant> findRoleGrantsJDBC(List<Long> assignKeys);

    /**
     * Updates all RoleGrant instances associated with provided changeIds with the values fetched from the AttributeDefinitions.
     *
     * @param roleGrants A list of RoleGrant instances.
     */
    public void updateRoleGrantRiskAttributes(List<RoleGrant> roleGrants);

    /**
     * Updates long with 'open sod', 'UDV' and 'Policy' attributes.
     *
     * @param accountId account identifier
     * @param userId    identifier for the user of an account
     * @param openSod   indicates wheter a record has open sod or not
     */
    public void updateRoleGrantOpenSod(long accountId, long userId, boolean openSod);
    
    /**
	 * Returns a list of RoleGrant instances with a particular role as parent
	 * 
	 * @param roleId
	 */
    public List<RoleGrant> findRoleMembers(Long roleId);

    /**
     * Returns a list of RoleGrant instances with a particular role as parent
     */
    public List<UserRoleAssignment> findRoleMembersJDBC(Long roleId);

}
