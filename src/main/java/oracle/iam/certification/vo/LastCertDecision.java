package oracle.iam.certification.vo;

import java.util.Objects;
import java.util.Date;
import java.io.Serializable;

/**
 * LastCertDecision: the last decision on an item; the ids of what it is not about are 0, as the decisions' queries
 * (DaoUtils) read them.
 */
public class LastCertDecision implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private Long certificationId;

    private Date signOffDate;

    private Integer lastDecision;

    /**
     * Unlike the other ids, this has no default. It stays null until a constructor or setter gives
     * it, and the role-level constructors pass 0L explicitly.
     */
    private Long iamUserId;

    private Long iamRoleId = 0L;

    private Long iamAccountId = 0L;

    private Long iamPolicyId = 0L;

    private Long iamAttributeValueId = 0L;


    /**
     * This leaves the user id null, so isSameEntity matches such a decision only with others whose
     * user id is also null.
     */
    public LastCertDecision() {
    }

    /**
     * The decision on a user of a certification: whether the user works for the reviewer.
     */
    public LastCertDecision(Long iamUserId, Integer lastDecision, Long certificationId, Date signOffDate) {
        // The ids not set here stay 0, so this decision is about the user alone.
        this.iamUserId = iamUserId;
        this.lastDecision = lastDecision;
        this.certificationId = certificationId;
        this.signOffDate = signOffDate;
    }

    /** The decision on a user's account. */
    public LastCertDecision(IDCAccount account, Long iamUserId, IdentityCertification certification) {
        this(iamUserId, account.getCertified(), certification);
        // This is set after the chained call, which must come first. A null from the getter
        // replaces the 0 default, and that null then equals no 0 in isSameEntity.
        this.iamAccountId = account.getIamAccountId();
    }

    /** The decision on an entitlement of a user's account. */
    public LastCertDecision(IDCAttributeValue value, Long iamUserId, Long iamAccountId,
                            IdentityCertification certification) {
        this(iamUserId, value.getCertified(), certification);
        this.iamAccountId = iamAccountId;
        this.iamAttributeValueId = value.getIamAttributeValueId();
    }

    /** The decision on a user's role. */
    public LastCertDecision(IDCUserRole role, Long iamUserId, IdentityCertification certification) {
        this(iamUserId, role.getCertified(), certification);
        this.iamRoleId = role.getIamRoleId();
    }

    /** The decision on a role. */
    public LastCertDecision(IDCRole role, IdentityCertification certification) {
        this(0L, role.getCertified(), certification);
        this.iamRoleId = role.getIamRoleId();
    }

    /** The decision on a member of a role. */
    public LastCertDecision(Long iamRoleId, IDCRoleUser user, IdentityCertification certification) {
        this(user.getIamUserId(), user.getCertified(), certification);
        this.iamRoleId = iamRoleId;
    }

    /** The decision on a policy of a role. */
    public LastCertDecision(IDCPolicy policy, Long iamRoleId, IdentityCertification certification) {
        this(0L, policy.getCertified(), certification);
        this.iamRoleId = iamRoleId;
        this.iamPolicyId = policy.getIamPolicyId();
    }

    /** The decision on an entitlement of a role's policy. */
    public LastCertDecision(IDCAttributeValue value, IDCRole role, IDCPolicy policy,
                            IdentityCertification certification) {
        this(0L, value.getCertified(), certification);
        this.iamRoleId = role.getIamRoleId();
        this.iamPolicyId = policy.getIamPolicyId();
        this.iamAttributeValueId = value.getIamAttributeValueId();
    }

    /** The decision on a user's assignment of an entitlement, in an entitlement certification. */
    public LastCertDecision(IDCEndPointUser user, Long entitlementAssignmentKey, Long iamAccountId,
                            IdentityCertification certification) {
        this(user.getIamUserId(), user.getCertified(), certification);
        this.iamAccountId = iamAccountId;
        // The assignment key goes into the attribute-value id, so isSameEntity compares it with
        // the attribute-value ids of other decisions.
        this.iamAttributeValueId = entitlementAssignmentKey;
    }

    private LastCertDecision(Long iamUserId, Integer lastDecision, IdentityCertification certification) {
        // A null certification throws here. The sign-off date is the certification's update date,
        // held as the same Date object.
        this(iamUserId, lastDecision, certification.getId(), certification.getUpdateDate());
    }

    @Override
    public Object clone() {
        try {
            // The clone is shallow and shares signOffDate with the original. The catch cannot
            // fire, because this class is Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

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
        // Objects.equals compares the Long values, not identity, and treats two nulls as equal.
        // Certification, date and decision are ignored, so decisions on one item from different
        // certifications match.
        return other != null && Objects.equals(iamUserId, other.iamUserId) && Objects.equals(iamRoleId, other.iamRoleId)
               && Objects.equals(iamAccountId, other.iamAccountId) && Objects.equals(iamPolicyId, other.iamPolicyId)
               && Objects.equals(iamAttributeValueId, other.iamAttributeValueId);
    }
}
