/*
 * Holds what a caller hands in to open a request: template name, justification, execution and
 * ending dates, beneficiaries with their own entities, target entities and two lists of template
 * attributes. It can be built empty, from five core fields, or from a stored Request, taking
 * whatever that request's getters return. isBulkRequest reads the beneficiary and target-entity
 * counts to decide whether the data makes a bulk request. Every list may be null, and the getters
 * return the lists as held.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The data that a caller hands in to ask for an operation: beneficiaries, target entities,
 * template attributes, dates and justification.
 */
public class RequestData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String requestTemplateName;

    private String justification;

    private Date executionDate;

    private Date endingDate;

    private List<Beneficiary> beneficiaries;

    private List<RequestEntity> targetEntities;

    private List<RequestTemplateAttribute> templateAttributes;

    private List<RequestTemplateAttribute> additionalAttributes;

    public RequestData() {
    }

    /**
     * Leaves the ending date and both template attribute lists null.
     */
    public RequestData(String requestTemplateName, String justification, Date executionDate, List<Beneficiary> beneficiaries, List<RequestEntity> targetEntities) {
        this.requestTemplateName = requestTemplateName;
        this.justification = justification;
        this.executionDate = executionDate;
        this.beneficiaries = beneficiaries;
        this.targetEntities = targetEntities;
    }

    /** The data of a stored request, such as a draft that is being submitted. */
    public RequestData(Request request) {
        // The request must not be null; the ending date and attribute lists are set after the
        // chained call because the five-argument constructor has no place for them.
        this(request.getRequestTemplateName(), request.getJustification(), request.getExecutionDate(), request.getBeneficiaries(), request.getTargetEntities());
        this.endingDate = request.getEndingDate();
        this.templateAttributes = request.getTemplateAttributes();
        this.additionalAttributes = request.getAdditionalAttributes();
    }

    /**
     * The data asks for a bulk request when it has more than one beneficiary, a beneficiary with
     * more than one entity, more than one target entity, or beneficiaries and target entities both.
     */
    public boolean isBulkRequest() {
        // Becomes true only when exactly one beneficiary is seen, so that a target entity beside
        // it later makes the data bulk.
        boolean beneficiaryExists = false;
        if (beneficiaries != null && beneficiaries.size() > 0) {
            // Two or more beneficiaries are bulk at once, whatever entities they carry.
            if (beneficiaries.size() > 1) {
                return true;
            }
            for (Beneficiary beneficiary : beneficiaries) {
                // With a single beneficiary, its own entities count: two or more make the data
                // bulk, and a null list counts as none. Elements of the list must not be null.
                if (beneficiary.getTargetEntities() != null && beneficiary.getTargetEntities().size() > 1) {
                    return true;
                }
                beneficiaryExists = true;
            }
        }
        // No beneficiaries and one target entity gives false, no beneficiaries and two gives true,
        // one beneficiary with at most one entity and one target entity gives true, and no target
        // entities gives false.
        return targetEntities != null && targetEntities.size() > 0 && (targetEntities.size() > 1 || beneficiaryExists);
    }

    public String getRequestTemplateName() {
        return requestTemplateName;
    }

    public void setRequestTemplateName(String requestTemplateName) {
        this.requestTemplateName = requestTemplateName;
    }

    public String getJustification() {
        return justification;
    }

    public void setJustification(String justification) {
        this.justification = justification;
    }

    public Date getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(Date executionDate) {
        this.executionDate = executionDate;
    }

    public Date getEndingDate() {
        return endingDate;
    }

    public void setEndingDate(Date endingDate) {
        this.endingDate = endingDate;
    }

    public List<Beneficiary> getBeneficiaries() {
        return beneficiaries;
    }

    public void setBeneficiaries(List<Beneficiary> beneficiaries) {
        this.beneficiaries = beneficiaries;
    }

    public List<RequestEntity> getTargetEntities() {
        return targetEntities;
    }

    public void setTargetEntities(List<RequestEntity> targetEntities) {
        this.targetEntities = targetEntities;
    }

    public List<RequestTemplateAttribute> getTemplateAttributes() {
        return templateAttributes;
    }

    public void setTemplateAttributes(List<RequestTemplateAttribute> templateAttributes) {
        this.templateAttributes = templateAttributes;
    }

    public List<RequestTemplateAttribute> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public void setAdditionalAttributes(List<RequestTemplateAttribute> additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }
}
