/*
 * Declares data access for role policies and their attributes within a certification. It covers
 * JDBC bulk inserts, a latest-snapshot read by policy key, and lookups by role, policy or
 * certification. Filtered counts take untyped parameter maps, alongside bulk certification of
 * remaining policies and attributes, status reads and updates, and counts of certified and
 * non-certified items. Counts come back as boxed Long and statuses as boxed Integer.
 */
package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttribute;
import oracle.iam.certification.vo.IDCRole;

import org.springframework.dao.DataAccessException;

public interface IdcPolicyDao {
    /**
     * Takes policy keys as Strings, while the other lookups here take Long ids.
     */
    public List<IDCPolicy> getLatestIDCPolicySnapshotsJDBC(List<String> policyKeys) throws DataAccessException;
    public void insertIDCPoliciesJDBC(List<IDCPolicy> policies) throws DataAccessException ;
    public void insertIDCPolicyAttributesJDBC(List<IDCPolicyAttribute> policyAttributes) throws DataAccessException ;

    public List<IDCPolicy> getIDCPoliciesByRole(Long roleId, Long certificationId) throws DataAccessException;
    public List<IDCPolicyAttribute> getIDCPolicyAttributesByPolicy(Long policyId) throws DataAccessException;

    /**
     * This count and getFilteredPolicyAttributeCount take a single untyped Map, so the signature
     * itself fixes no keys or value types.
     */
    public Long getFilteredRolePolicyCount(Map<String, Object> parameterMap) throws DataAccessException;

    public Long getFilteredPolicyAttributeCount(Map<String, Object> parameterMap) throws DataAccessException;

    /**
     * This method and certifyRemainingRolePoliciesAttributes take the same two arguments, an
     * IDCRole and one action date.
     */
    public void certifyRemainingRolePolicies(IDCRole role, Date actionDate) throws DataAccessException;

    public void certifyRemainingRolePoliciesAttributes(IDCRole role, Date actionDate) throws DataAccessException;

    /**
     * The countAll and count methods for policies and attributes all take a single IDCRole and
     * differ only in name.
     */
    public Long countAllCertifiedRolePolicies(IDCRole role) throws DataAccessException;

    public Long countAllCertifiedPolicyAttributes(IDCRole role) throws DataAccessException;

    public Long countCertifiedRolePolicies(IDCRole idcRoleObj) throws DataAccessException;

    public Long countCertifiedRolePolicyAttributes(IDCRole idcRoleObj) throws DataAccessException;

    public Integer getRolePolicyStatus(IDCPolicy policy) throws DataAccessException;

    public Integer getRolePolicyAttributeStatus(IDCPolicyAttribute policyAttribute) throws DataAccessException;
    public void updateRolePolicyAttributeStatus(IDCPolicyAttribute obj) throws DataAccessException;

    /**
     * Overloaded by argument types: certification, policy and role ids here, or a certification id
     * with an Integer status at the overload further down.
     */
    public Long countNonCertifiedPolicyAttributes(Long certificationId, Long policyId, Long roleId)
            throws DataAccessException;

    public Long countNonCertifiedPolicies(Long certificationId, Integer status) throws DataAccessException;

    public Long countNonCertifiedPolicyAttributes(Long certificationId, Integer status) throws DataAccessException;

    public List<IDCPolicyAttribute> getIDCPolicyAttributesByCertification(Long certificationId,
                  Long policyId, Long roleId) throws DataAccessException;

    /**
     * Takes an untyped filter map, as the two filtered counts above do.
     */
    public Long getFilteredRoleEntitlementCount(Map<String, Object> filterMap) throws DataAccessException;

    public List<IDCPolicy> getIDCPoliciesByRoleAndStatus(Map<String, Object> filterMap) throws DataAccessException;


}
