/*
 * Carries one policy under certification, with its resource, attribute sets, risk scores, last
 * decision and audit details, as a bean built on AbstractDomainObject. Each member is a plain
 * accessor pair that stores and returns its value unchanged, and no field is derived from another.
 * Boxed numbers and dates stay null until set, while required starts false.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.oimcommon.vo.Resource;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCPolicy.
 */
public class IDCPolicy extends AbstractDomainObject {

    private static final long serialVersionUID = 1L;

    /**
     * summaryRisk and itemRisk are stored apart, and neither is computed from the other here.
     */
    private Integer summaryRisk;

    private Integer itemRisk;

    private Integer lastCertificationDecision;

    private Resource resource;

    /**
     * This field, behind getIDCAttributes, and attributes, behind getAttributes, are separate
     * slots; writing one leaves the other unchanged, so readers must use the same accessor pair
     * that writers used.
     */
    private IDCAttributes iDCAttributes;

    /**
     * Separate from id; neither is filled from the other.
     */
    private Long iamPolicyId;

    /**
     * An Integer with no range check here, null until set.
     */
    private Integer certified;

    private IDCAttributes attributes;

    private String name;

    private Date updateDate;

    private Long id;

    /**
     * Primitive, so a new instance reads false until setRequired(true) is called, and null can't
     * be passed in.
     */
    private boolean required;

    /**
     * roleId and certificationId are plain ids; the class holds no objects for them and doesn't
     * check them.
     */
    private Long roleId;

    private Long certificationId;

    private Date certificationDate;

    /**
     * Dates are stored by reference without copying, so changing a Date after passing it in
     * changes what the getter returns.
     */
    private Date statusEndDate;

    /**
     * Distinct from the comments field declared below; setting one doesn't touch the other.
     */
    private String certificationComments;

    private String certifiedBy;

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public IDCAttributes getIDCAttributes() {
        return iDCAttributes;
    }

    public void setIDCAttributes(IDCAttributes iDCAttributes) {
        this.iDCAttributes = iDCAttributes;
    }

    public Long getIamPolicyId() {
        return iamPolicyId;
    }

    public void setIamPolicyId(Long iamPolicyId) {
        this.iamPolicyId = iamPolicyId;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public IDCAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(IDCAttributes attributes) {
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Date getCertificationDate() {
        return certificationDate;
    }

    public void setCertificationDate(Date certificationDate) {
        this.certificationDate = certificationDate;
    }

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
    }

    public String getCertificationComments() {
        return certificationComments;
    }

    public void setCertificationComments(String certificationComments) {
        this.certificationComments = certificationComments;
    }

    public String getCertifiedBy() {
        return certifiedBy;
    }

    public void setCertifiedBy(String certifiedBy) {
        this.certifiedBy = certifiedBy;
    }

    /**
     * Separate from the comment fields, and never derived from name.
     */
    private String description;

    private String comments;

    private String createUser;

    private Date createDate;

    private String updateUser;

    /**
     * An id only, null until set; no snapshot object is held alongside it.
     */
    private Long appInstanceSnapshotId;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public Long getAppInstanceSnapshotId() {
        return appInstanceSnapshotId;
    }

    public void setAppInstanceSnapshotId(Long appInstanceSnapshotId) {
        this.appInstanceSnapshotId = appInstanceSnapshotId;
    }
}
