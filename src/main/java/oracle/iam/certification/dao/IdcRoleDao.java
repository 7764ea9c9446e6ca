/*
 * Declares data access for certified roles, their members (IDCRoleUser), policies and policy
 * attributes. It covers JDBC bulk inserts, lookups by IAM role ids or certification, paged and
 * filtered reads, status reads, certification of whole roles, policies, attributes and members,
 * and counts of certified or non-certified members. Filters travel as untyped maps. Every method
 * from certifyRole onward omits the throws DataAccessException that each earlier method declares,
 * yet as an unchecked Spring exception it can still be raised there.
 */
package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttribute;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.PaginationContext;

import org.springframework.dao.DataAccessException;

public interface IdcRoleDao {
    public void insertIDCRolesJDBC(List<IDCRole> roles) throws DataAccessException ;
    public void insertCertificationRolesJDBC(List<IDCRole> roles) throws DataAccessException ;
    /**
     * Takes the role key then the certification id, the reverse of
     * getIDCRoleByCertificationAndIAMRoleId's order. Both are Long, so a swapped call still
     * compiles.
     */
    public List<IDCRoleUser> getIDCUsersByRole(Long roleKey, Long certId) throws DataAccessException;
    public void insertIDCRoleMembersJDBC(List<IDCRoleUser> idcRoleUsers) throws DataAccessException ;

    /**
     * Has the same parameter types as IdcPolicyDao.insertIDCPoliciesJDBC and
     * insertIDCPolicyAttributesJDBC.
     */
    public void insertIDCRolePoliciesJDBC(List<IDCPolicy> policies) throws DataAccessException ;
    public void insertIDCRolePolicyAttributesJDBC(List<IDCPolicyAttribute> policyAttributes) throws DataAccessException ;

    /**
     * Takes role ids as Strings, while the other role lookups take Long ids.
     */
    public List<IDCRole> getIDCRoles(List<String> roleIdList) throws DataAccessException ;
    public List<IDCRole> getIDCRolesByCertification(Long certId) throws DataAccessException ;

    public IDCRole getIDCRoleByCertificationAndIAMRoleId(Long certificationId,
         Long roleId) throws DataAccessException ;

    public List<IDCRole> getIDCRolesByBatch(Map<String, Object> optimizedFilter
                  , PaginationContext paginationContext) throws DataAccessException ;

    public Long getFilteredRoleCountByCertification(Map<String, Object> filterMap) throws DataAccessException ;
    public Long getFilteredRoleMemberCount(Map<String, Object> filterMap) throws DataAccessException ;
    public List<Long> getRoleIdsByCertificationAndFilter(Map<String, Object> filterMap) throws DataAccessException ;
    public Integer getRoleStatus(IDCRole role) throws DataAccessException;
    public void certifyRole(IDCRole role) ;
    /**
     * Policy and attribute certification take both a certificationStatus and an actionDate.
     * certifyRoleMembers takes a status with no date, and certifyRemainingRoleMembers a date and
     * reviewer key with no status.
     */
    public void certifyRolePolicies(IDCRole role, Integer certificationStatus, Date actionDate) ;
    public void certifyRolePolicyAttributes(IDCRole role, Integer certificationStatus, Date actionDate) ;
    public void certifyRoleMembers(IDCRole role, Integer certificationStatus) ;
    public void certifyRemainingRoleMembers(IDCRole role, Date actionDate, Long reviewerUserKey) ;
    public Long countAllCertifiedMembers(IDCRole role) ;
    public Long countCertifiedRoleMembers(IDCRole role) ;
    public List<Long> getRoleMemberIdsByFilter(Map<String, Object> filterMap) ;
    public Integer getRoleMemberStatus(IDCRoleUser idcRoleUser) ;
    /**
     * Same parameter types as IdcPolicyDao.countNonCertifiedPolicies: a certification id plus an
     * Integer status.
     */
    public Long countNonCertifiedMembers(Long certificationId, Integer status);

}
