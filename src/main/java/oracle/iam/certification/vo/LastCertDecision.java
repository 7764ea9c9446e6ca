package oracle.iam.certification.vo;

import java.util.Objects;
import java.util.Date;
import java.io.Serializable;

/**
 * LastCertDecision.
 */
public class LastCertDecision implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long certificationId;

    private Date signOffDate;

    private Integer lastDecision;

    private Long iamUserId;

    private Long iamRoleId;

    private Long iamAccountId;

    private Long iamPolicyId;

    private Long iamAttributeValueId;

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Date getSignOffDate() {
        return signOffDate;
    }

    public void setSignOffDate(Date signOffDate) {
        this.signOffDate = signOffDate;
    }

    public Integer getLastDecision() {
        return lastDecision;
    }

    public void setLastDecision(Integer lastDecision) {
        this.lastDecision = lastDecision;
    }

    public Long getIamUserId() {
        return iamUserId;
    }

    public void setIamUserId(Long iamUserId) {
        this.iamUserId = iamUserId;
    }

    public Long getIamRoleId() {
        return iamRoleId;
    }

    public void setIamRoleId(Long iamRoleId) {
        this.iamRoleId = iamRoleId;
    }

    public Long getIamAccountId() {
        return iamAccountId;
    }

    public void setIamAccountId(Long iamAccountId) {
        this.iamAccountId = iamAccountId;
    }

    public Long getIamPolicyId() {
        return iamPolicyId;
    }

    public void setIamPolicyId(Long iamPolicyId) {
        this.iamPolicyId = iamPolicyId;
    }

    public Long getIamAttributeValueId() {
        return iamAttributeValueId;
    }

    public void setIamAttributeValueId(Long iamAttributeValueId) {
        this.iamAttributeValueId = iamAttributeValueId;
    }

    /**
     * Whether the other decision is about the same item: the same user's role, account, policy or
     * entitlement.
     */
    public boolean isSameEntity(LastCertDecision other) {
        return other != null && Objects.equals(iamUserId, other.iamUserId) && Objects.equals(iamRoleId, other.iamRoleId)
               && Objects.equals(iamAccountId, other.iamAccountId) && Objects.equals(iamPolicyId, other.iamPolicyId)
               && Objects.equals(iamAttributeValueId, other.iamAttributeValueId);
    }
}
