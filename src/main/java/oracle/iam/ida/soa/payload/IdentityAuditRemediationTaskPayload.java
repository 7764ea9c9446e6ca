/*
 * Serializable carrier of one remediation task's data, filled through setters.
 * IDAWorkflowServiceImpl reads it, writes each field into an XML payload, and starts an instance
 * of the composite named in compositeName.
 */
package oracle.iam.ida.soa.payload;

import java.io.Serializable;
import java.util.Map;

/**
 * What the remediation task of a policy violation carries to the workflow: the violation and its
 * policy, the violating user or role, the remediator, the composite that runs the task, the
 * severity and the custom attributes.
 */
public class IdentityAuditRemediationTaskPayload implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each String field left null becomes an empty element in the XML rather than being omitted.
     */
    private String policyId;
    /**
     * This value is also the message logged when starting the task fails, which identifies the
     * failing violation.
     */
    private String policyViolationId;
    private String policyName;
    private String violatingEntity;
    private String violatingEntityType;
    private String remediator;
    private String remediatorType;
    /**
     * Used twice: as the composite to initiate, and as the composite attribute on the payload's
     * root element.
     */
    private String compositeName;
    private String severity;
    /**
     * Values are written with toString and escaped. A null map adds no Attribute elements, and a
     * null value gives an empty one. The setter keeps the caller's map itself, so later changes to
     * that map show up in the payload.
     */
    private Map<String, Object> customAttributeMap;

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public String getPolicyViolationId() {
        return policyViolationId;
    }

    public void setPolicyViolationId(String policyViolationId) {
        this.policyViolationId = policyViolationId;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getViolatingEntity() {
        return violatingEntity;
    }

    public void setViolatingEntity(String violatingEntity) {
        this.violatingEntity = violatingEntity;
    }

    public String getViolatingEntityType() {
        return violatingEntityType;
    }

    public void setViolatingEntityType(String violatingEntityType) {
        this.violatingEntityType = violatingEntityType;
    }

    public String getRemediator() {
        return remediator;
    }

    public void setRemediator(String remediator) {
        this.remediator = remediator;
    }

    public String getRemediatorType() {
        return remediatorType;
    }

    public void setRemediatorType(String remediatorType) {
        this.remediatorType = remediatorType;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public Map<String, Object> getCustomAttributeMap() {
        return customAttributeMap;
    }

    public void setCustomAttributeMap(Map<String, Object> customAttributeMap) {
        this.customAttributeMap = customAttributeMap;
    }
}
