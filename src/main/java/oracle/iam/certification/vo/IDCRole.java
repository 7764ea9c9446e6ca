/*
 * Holds one role as reviewed in a certification. It carries the role's identifiers, name and
 * description, data owner, audit and creation fields, the certification decision, and nested lists
 * of the policies and users assigned to it. The accessors only read or write single fields, with
 * no checks or derived values. The iamRoleId field is exposed through two getter and setter pairs
 * that differ only in capitalization, so a value set through either pair is read back through
 * both.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.Map;
import java.util.ArrayList;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCRole.
 */
public class IDCRole extends AbstractDomainObject {

    private static final long serialVersionUID = 1L;

    private String certificationComments;

    /**
     * Bean tools that derive property names from getters see two properties here, iamRoleId from
     * getIamRoleId and IAMRoleId from getIAMRoleId, both backed by this one field.
     */
    private Long iamRoleId;

    private Long dataOwner;

    private String roleName;

    /**
     * Separate from iamRoleId; setting one leaves the other untouched.
     */
    private Long id;

    /**
     * Policies of this role as IDCPolicy objects; setPolicies stores the list reference directly
     * rather than a copy.
     */
    private List<IDCPolicy> policies;

    /**
     * Users holding this role; each IDCRoleUser has its own roleId field, which nothing here sets
     * to match this role's id.
     */
    private List<IDCRoleUser> users;

    private Date certificationDate;

    private String certifiedBy;

    /**
     * Integer decision code; no range is enforced here.
     */
    private Integer certified;

    private Date updateDate;

    private Map<String, Object> udfMap;

    private Long certificationId;

    /**
     * Stored as the Date reference given, so mutating that Date afterwards changes what
     * getStatusEndDate returns.
     */
    private Date statusEndDate;

    public String getCertificationComments() {
        return certificationComments;
    }

    public void setCertificationComments(String certificationComments) {
        this.certificationComments = certificationComments;
    }

    public Long getIamRoleId() {
        return iamRoleId;
    }

    public void setIamRoleId(Long iamRoleId) {
        this.iamRoleId = iamRoleId;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The same id as getIamRoleId.
     */
    public Long getIAMRoleId() {
        return iamRoleId;
    }

    public void setIAMRoleId(Long iamRoleId) {
        this.iamRoleId = iamRoleId;
    }

    public List<IDCPolicy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<IDCPolicy> policies) {
        this.policies = policies;
    }

    public List<IDCRoleUser> getUsers() {
        return users;
    }

    public void setUsers(List<IDCRoleUser> users) {
        this.users = users;
    }

    public Date getCertificationDate() {
        return certificationDate;
    }

    public void setCertificationDate(Date certificationDate) {
        this.certificationDate = certificationDate;
    }

    public String getCertifiedBy() {
        return certifiedBy;
    }

    public void setCertifiedBy(String certifiedBy) {
        this.certifiedBy = certifiedBy;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
    }

    private Date createDate;

    private String createUser;

    private String updateUser;

    private String roleDescription;

    /**
     * Boxed, so null when never set.
     */
    private Integer itemRisk;

    /**
     * A single user id on a role that also carries a users list; the two are set independently.
     */
    private Long userId;

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public String getRoleDescription() {
        return roleDescription;
    }

    public void setRoleDescription(String roleDescription) {
        this.roleDescription = roleDescription;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    private String auditObjective;

    private String entityDisplayName;

    /**
     * Plain String, not tied to any fixed set of values here.
     */
    private String entityType;

    private String category;

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
