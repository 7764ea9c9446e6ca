/*
 * Bundles what a remediation request for one certified entity needs: the certification's id and
 * name, the user, the entity's key and type, the application instance name, the requester's key
 * and free-text comments. It is a plain serializable holder. No setter checks or converts its
 * value, so any field may be null.
 */
package oracle.iam.certification.vo;

import oracle.iam.certification.vo.CertificationConstants.EntityType;

import java.io.Serializable;

/**
 * RemediationRequestData.
 */
public class RemediationRequestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comments;

    private String certificationName;

    private Long userId;

    private Long certificationId;

    private Long entityKey;

    /**
     * The entity type is kept as a plain string, not an enum constant, so any text can be stored
     * here.
     */
    private String entityType;

    private String appInstanceName;

    /**
     * The requester is identified by a string key, while the user, certification and entity use
     * Long ids.
     */
    private String requesterKey;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCertificationName() {
        return certificationName;
    }

    public void setCertificationName(String certificationName) {
        this.certificationName = certificationName;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Long getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(Long entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getAppInstanceName() {
        return appInstanceName;
    }

    public void setAppInstanceName(String appInstanceName) {
        this.appInstanceName = appInstanceName;
    }

    public String getRequesterKey() {
        return requesterKey;
    }

    public void setRequesterKey(String requesterKey) {
        this.requesterKey = requesterKey;
    }
}
