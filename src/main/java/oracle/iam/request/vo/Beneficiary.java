/*
 * Pairs a beneficiary type and key with the entities requested for it, its free-form attributes
 * and the request it belongs to, as a serializable bean with no logic.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One beneficiary of a request and the entities that are asked for on it.
 */
public class Beneficiary implements Serializable {

    private static final long serialVersionUID = 1L;

    private String beneficiaryKey;

    private String beneficiaryType;

    /**
     * Starts as an empty list, so getTargetEntities returns null only after
     * setTargetEntities(null). The getter hands out the live list, so adding to it changes the
     * beneficiary.
     */
    private List<RequestBeneficiaryEntity> targetEntities = new ArrayList<RequestBeneficiaryEntity>();

    private Map<String, Object> attributes;

    /**
     * The link back to the owning request is set only through setRequest; neither constructor
     * fills it.
     */
    private Request request;

    public Beneficiary() {
    }

    /**
     * Takes the type first and the key second.
     */
    public Beneficiary(String beneficiaryType, String beneficiaryKey) {
        this.beneficiaryType = beneficiaryType;
        this.beneficiaryKey = beneficiaryKey;
    }

    public String getBeneficiaryKey() {
        return beneficiaryKey;
    }

    public void setBeneficiaryKey(String beneficiaryKey) {
        this.beneficiaryKey = beneficiaryKey;
    }

    public String getBeneficiaryType() {
        return beneficiaryType;
    }

    public void setBeneficiaryType(String beneficiaryType) {
        this.beneficiaryType = beneficiaryType;
    }

    public List<RequestBeneficiaryEntity> getTargetEntities() {
        return targetEntities;
    }

    public void setTargetEntities(List<RequestBeneficiaryEntity> targetEntities) {
        this.targetEntities = targetEntities;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
