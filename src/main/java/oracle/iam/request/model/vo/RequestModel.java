/*
 * Bundles a request model's identity (name, entity type, operation, beneficiary type), its flags,
 * and three nested settings objects for orchestration, post-submission and approval. All members
 * are plain accessors with no checks, so nothing here rejects any combination of values.
 */
package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * A request model: the kind of operation that a request carries out, and how it is processed.
 */
public class RequestModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String entityType;

    private String operation;

    private String beneficiaryType;

    /**
     * The six primitive boolean flags start false and can never be null.
     */
    private boolean createRequest;

    private boolean loginRequired;

    private boolean bulk;

    private boolean beneficiaryExists;

    /**
     * Unlike the primitive flags, this wrapper has three states: null when never set, then TRUE or
     * FALSE.
     */
    private Boolean selfRequest;

    /**
     * Also a three-state Boolean; null means unset, which differs from FALSE.
     */
    private Boolean entitytypeInBulk;

    private boolean deprecated;

    private boolean genericEntity;

    /**
     * The three nested settings objects are null until set; callers must check before reading
     * their fields.
     */
    private Orchestration orchestration;

    private PostSubmission postSubmission;

    private Approval approval;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getBeneficiaryType() {
        return beneficiaryType;
    }

    public void setBeneficiaryType(String beneficiaryType) {
        this.beneficiaryType = beneficiaryType;
    }

    public boolean isCreateRequest() {
        return createRequest;
    }

    public void setCreateRequest(boolean createRequest) {
        this.createRequest = createRequest;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isBulk() {
        return bulk;
    }

    public void setBulk(boolean bulk) {
        this.bulk = bulk;
    }

    public boolean isBeneficiaryExists() {
        return beneficiaryExists;
    }

    public void setBeneficiaryExists(boolean beneficiaryExists) {
        this.beneficiaryExists = beneficiaryExists;
    }

    /**
     * Returns the wrapper, possibly null; assigning it to a boolean unboxes it and throws
     * NullPointerException when it is null.
     */
    public Boolean isSelfRequest() {
        return selfRequest;
    }

    public void setSelfRequest(Boolean selfRequest) {
        this.selfRequest = selfRequest;
    }

    /**
     * May return null like isSelfRequest; compare with Boolean.TRUE.equals(...) to treat null as
     * false.
     */
    public Boolean isEntitytypeInBulk() {
        return entitytypeInBulk;
    }

    public void setEntitytypeInBulk(Boolean entitytypeInBulk) {
        this.entitytypeInBulk = entitytypeInBulk;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }

    public boolean isGenericEntity() {
        return genericEntity;
    }

    public void setGenericEntity(boolean genericEntity) {
        this.genericEntity = genericEntity;
    }

    public Orchestration getOrchestration() {
        return orchestration;
    }

    public void setOrchestration(Orchestration orchestration) {
        this.orchestration = orchestration;
    }

    public PostSubmission getPostSubmission() {
        return postSubmission;
    }

    public void setPostSubmission(PostSubmission postSubmission) {
        this.postSubmission = postSubmission;
    }

    /**
     * Returns the stored Approval itself, so changes to its methodology or parameters affect this
     * model.
     */
    public Approval getApproval() {
        return approval;
    }

    public void setApproval(Approval approval) {
        this.approval = approval;
    }
}
