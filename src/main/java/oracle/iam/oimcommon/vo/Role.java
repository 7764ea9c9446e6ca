/*
 * Serializable role record built on AbstractEntity: catalog entry, audit fields, description, item
 * risk and a map of extra attributes, plus links to policies, users and per-user assignments.
 * Related data is kept twice, as full Policy and User lists and as RolePolicyAssociation and
 * UserRoleAssignment lists, and nothing here keeps each pair in step.
 */
package oracle.iam.oimcommon.vo;

import oracle.iam.catalog.vo.Catalog;

import oracle.iam.certification.vo.IDCPolicy;

import oracle.iam.oimcommon.vo.base.AbstractEntity;
import java.util.Map;
import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * Role.
 */
public class Role extends AbstractEntity {

    /**
     * Fixed version id; changing it stops previously serialized roles from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Full Policy objects; the id-and-risk view of the same links lives in policyAssociations,
     * which setPolicies does not touch.
     */
    private List<Policy> policies;

    private Catalog catalog;

    private List<User> users;

    /**
     * Per-user assignment rows carrying SoD, certification and provisioning risk, kept apart from
     * the plain users list.
     */
    private List<UserRoleAssignment> userRoleAssignments;

    private List<RolePolicyAssociation> policyAssociations;

    private Date createDate;

    /**
     * Audit users are Strings here, while RoleGrant stores them as Long ids.
     */
    private String createdBy;

    private Date updateDate;

    private String updatedBy;

    private String description;

    /**
     * Null when unset, since it is an Integer; callers unboxing it must check first.
     */
    private Integer itemRisk;

    /**
     * Extra attributes keyed by name with Object values, stored by reference and null until set.
     */
    private Map<String, Object> udfAttributeMap;

    public List<Policy> getPolicies() {
        return policies;
    }

    public void setPolicies(List<Policy> policies) {
        this.policies = policies;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<UserRoleAssignment> getUserRoleAssignments() {
        return userRoleAssignments;
    }

    public void setUserRoleAssignments(List<UserRoleAssignment> userRoleAssignments) {
        this.userRoleAssignments = userRoleAssignments;
    }

    public List<RolePolicyAssociation> getPolicyAssociations() {
        return policyAssociations;
    }

    public void setPolicyAssociations(List<RolePolicyAssociation> policyAssociations) {
        this.policyAssociations = policyAssociations;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Map<String, Object> getUdfAttributeMap() {
        return udfAttributeMap;
    }

    public void setUdfAttributeMap(Map<String, Object> udfAttributeMap) {
        this.udfAttributeMap = udfAttributeMap;
    }
}
