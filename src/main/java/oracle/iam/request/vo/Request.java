package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.iam.platform.authopss.vo.OperationContext;

/**
 * A request: who asked for what, for whom, its state, stage, history and the data that its
 * operations carry.
 */
public class Request implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long requestKey;

    private String requestID;

    private String requesterKey;

    private String requestModelName;

    private String requestTemplateName;

    private String requestStatus;

    private Long requestStage;

    private String justification;

    private Date executionDate;

    private Date endingDate;

    private Date creationDate;

    private String beneficiaryType;

    /**
     * A String, not a boolean: compare it with "true".equals(...), since any other text also reads
     * as not a parent.
     */
    private String isParent = "false";

    private Request parentRequest;

    private String dependsOnRequestId;

    /**
     * Both ids are primitives, so unset ids read 0.
     */
    private long orchID;

    private long eventID;

    private boolean directOperation;

    private OperationContext requestContext;

    private List<Request> childRequests = new ArrayList<Request>();

    /**
     * Unlike the other lists here, beneficiaries and targetEntities start null.
     */
    private List<Beneficiary> beneficiaries;

    private List<RequestEntity> targetEntities;

    private List<RequestTemplateAttribute> templateAttributes = new ArrayList<RequestTemplateAttribute>();

    private List<RequestTemplateAttribute> additionalAttributes = new ArrayList<RequestTemplateAttribute>();

    private List<ApprovalData> approvalData = new ArrayList<ApprovalData>();

    /** The data the request was built from; the update methods copy it into the request. */
    protected transient RequestData requestData;

    public Request() {
    }

    /**
     * Takes the lists of the data as they are, without copying them, and does not link their
     * elements back to this request; the update methods do that. Where the data gives null,
     * templateAttributes and additionalAttributes keep their empty lists, but beneficiaries and
     * targetEntities stay null.
     */
    public Request(RequestData requestData) {
        this.requestData = requestData;
        if (requestData != null) {
            this.requestTemplateName = requestData.getRequestTemplateName();
            this.justification = requestData.getJustification();
            this.executionDate = requestData.getExecutionDate();
            this.endingDate = requestData.getEndingDate();
            if (requestData.getBeneficiaries() != null) {
                this.beneficiaries = requestData.getBeneficiaries();
            }
            if (requestData.getTargetEntities() != null) {
                this.targetEntities = requestData.getTargetEntities();
            }
            if (requestData.getTemplateAttributes() != null) {
                this.templateAttributes = requestData.getTemplateAttributes();
            }
            if (requestData.getAdditionalAttributes() != null) {
                this.additionalAttributes = requestData.getAdditionalAttributes();
            }
        }
    }

    /** Takes the beneficiaries of the request data and links each one to this request. */
    public void updateBeneficiaries() {
        // The data is transient, so after deserialization it is null. In that case the current
        // list is kept and only its elements are relinked. Elements already linked are linked
        // again.
        if (requestData != null && requestData.getBeneficiaries() != null) {
            beneficiaries = requestData.getBeneficiaries();
        }
        if (beneficiaries != null) {
            for (Beneficiary beneficiary : beneficiaries) {
                beneficiary.setRequest(this);
            }
        }
    }

    /** Takes the target entities of the request data and links each one to this request. */
    public void updateEntities() {
        if (requestData != null && requestData.getTargetEntities() != null) {
            targetEntities = requestData.getTargetEntities();
        }
        if (targetEntities != null) {
            for (RequestEntity entity : targetEntities) {
                entity.setRequest(this);
            }
        }
    }

    /** Takes the template attributes of the request data and links each one to this request. */
    public void updateTemplateAttributes() {
        if (requestData != null && requestData.getTemplateAttributes() != null) {
            templateAttributes = requestData.getTemplateAttributes();
        }
        if (templateAttributes != null) {
            for (RequestTemplateAttribute attribute : templateAttributes) {
                attribute.setRequest(this);
            }
        }
    }

    /** Adds a beneficiary that carries only the given entity of the given beneficiary. */
    public void populateRequestBeneficiaries(Beneficiary beneficiary, RequestBeneficiaryEntity entity) {
        // The copy shares the attributes map and the entity object with the original. Only the
        // copy is linked to this request, not the entity.
        Beneficiary copy = new Beneficiary(beneficiary.getBeneficiaryType(), beneficiary.getBeneficiaryKey());
        copy.setAttributes(beneficiary.getAttributes());
        List<RequestBeneficiaryEntity> entities = new ArrayList<RequestBeneficiaryEntity>();
        entities.add(entity);
        copy.setTargetEntities(entities);
        copy.setRequest(this);
        if (beneficiaries == null) {
            beneficiaries = new ArrayList<Beneficiary>();
        }
        // Appends without any check, so calling twice with the same pair adds two beneficiaries.
        beneficiaries.add(copy);
    }

    /** Adds the given entity to the target entities of this request. */
    public void populateTargetEntities(RequestEntity entity) {
        if (targetEntities == null) {
            targetEntities = new ArrayList<RequestEntity>();
        }
        // A null entity throws here, before anything is added.
        entity.setRequest(this);
        targetEntities.add(entity);
    }

    /** Adds the given additional attributes to this request. */
    public void populateAdditionalAttributes(List<RequestTemplateAttribute> attributes) {
        // A null list is a no-op. Unlike populateTargetEntities, the added attributes are not
        // linked to this request.
        if (attributes == null) {
            return;
        }
        if (additionalAttributes == null) {
            additionalAttributes = new ArrayList<RequestTemplateAttribute>();
        }
        additionalAttributes.addAll(attributes);
    }

    /** Whether the request stands in the stage of the given name. */
    public boolean isRequestInStage(String stageName, List<RequestStage> stages) {
        String current = getStageName(stages);
        // Falls back to the status when the request has no stage or no stage matches. In that case
        // a null stageName throws.
        return current != null ? current.equals(stageName) : stageName.equals(requestStatus);
    }

    /** A request may be withdrawn or closed while it has not reached an end status. */
    public boolean isRequestWithdrawAllowed(List<RequestStage> stages) {
        String current = getStageName(stages);
        if (current == null) {
            current = requestStatus;
        }
        // A request with neither a matching stage nor a status counts as withdrawable.
        // isRequstEndStatus is spelled as declared.
        return current == null || !RequestStage.RequestClosedStatusEnum.isRequstEndStatus(current);
    }

    private String getStageName(List<RequestStage> stages) {
        // The first stage whose key equals the stage key wins. Long.equals is used, so a key of
        // another boxed type never matches.
        if (stages != null && requestStage != null) {
            for (RequestStage stage : stages) {
                if (requestStage.equals(stage.getStageKey())) {
                    return stage.getStageName();
                }
            }
        }
        return null;
    }

    /** "true" for the parent of a bulk request, "false" for a child or a single request. */
    public String isParent() {
        return isParent;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getRequesterKey() {
        return requesterKey;
    }

    public void setRequesterKey(String requesterKey) {
        this.requesterKey = requesterKey;
    }

    public String getRequestModelName() {
        return requestModelName;
    }

    public void setRequestModelName(String requestModelName) {
        this.requestModelName = requestModelName;
    }

    public String getRequestTemplateName() {
        return requestTemplateName;
    }

    public void setRequestTemplateName(String requestTemplateName) {
        this.requestTemplateName = requestTemplateName;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public Long getRequestStage() {
        return requestStage;
    }

    public void setRequestStage(Long requestStage) {
        this.requestStage = requestStage;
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

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getBeneficiaryType() {
        return beneficiaryType;
    }

    public void setBeneficiaryType(String beneficiaryType) {
        this.beneficiaryType = beneficiaryType;
    }

    public Request getParentRequest() {
        return parentRequest;
    }

    public void setParentRequest(Request parentRequest) {
        this.parentRequest = parentRequest;
    }

    public String getDependsOnRequestId() {
        return dependsOnRequestId;
    }

    public void setDependsOnRequestId(String dependsOnRequestId) {
        this.dependsOnRequestId = dependsOnRequestId;
    }

    public long getOrchID() {
        return orchID;
    }

    public void setOrchID(long orchID) {
        this.orchID = orchID;
    }

    public long getEventID() {
        return eventID;
    }

    public void setEventID(long eventID) {
        this.eventID = eventID;
    }

    public boolean isDirectOperation() {
        return directOperation;
    }

    public void setIsDirectOperation(boolean directOperation) {
        this.directOperation = directOperation;
    }

    public OperationContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(OperationContext requestContext) {
        this.requestContext = requestContext;
    }

    public List<Request> getChildRequests() {
        return childRequests;
    }

    public void setChildRequests(List<Request> childRequests) {
        this.childRequests = childRequests;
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

    /**
     * There is no setter. The list changes only through the constructor or
     * populateAdditionalAttributes, and the getter returns it itself.
     */
    public List<RequestTemplateAttribute> getAdditionalAttributes() {
        return additionalAttributes;
    }

    public List<ApprovalData> getApprovalData() {
        return approvalData;
    }

    public void setApprovalData(List<ApprovalData> approvalData) {
        this.approvalData = approvalData;
    }
}
