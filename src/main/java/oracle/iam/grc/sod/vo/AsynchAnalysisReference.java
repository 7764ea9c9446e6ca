/*
 * Holds what is needed to find an asynchronous SoD analysis again, as a plain serializable bean.
 * Each field is set and read only through its own setter and getter, with no checks or defaults,
 * so any field stays null until it is set.
 */
package oracle.iam.grc.sod.vo;

import java.io.Serializable;
import java.util.Map;

/**
 * The reference of an asynchronous SoD analysis: the operation it is for and the id the SoD engine gave it.
 */
public class AsynchAnalysisReference implements Serializable {

    /**
     * Kept at 1 so that serialized references stay readable after compatible changes; changing it
     * makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String referenceId;
    private String message;
    private String operationId;
    /**
     * A raw Map, so its keys and values are untyped and readers must cast what they take out.
     */
    private Map attributeMap;
    private String inputType;
    private String policyId;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    /**
     * Returns the stored map itself, not a copy, so a caller's changes show through.
     */
    public Map getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map attributeMap) {
        this.attributeMap = attributeMap;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getPolicyId() {
        return policyId;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }
}
