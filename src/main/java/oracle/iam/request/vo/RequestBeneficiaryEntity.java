/*
 * Holds one entity asked for on behalf of a beneficiary, with two lists of attribute data, a link
 * back to the beneficiary and an optional entity it depends on. The entity type is kept both as a
 * platform enum and as a string, so either may be set first. Setting the enum fills the string
 * only when the string is empty. The getter falls back to matching the string against the enum
 * constants. All other members are plain accessors with no checks.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * An entity that a request asks for on behalf of a beneficiary, such as an account, with its attribute data.
 */
public class RequestBeneficiaryEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private OIMType requestEntityType;

    private Long key;

    private String entityKey;

    private String entityType;

    private String entitySubType;

    private String operation;

    /**
     * Both lists start empty rather than null, so callers can add to them at once; the setters may
     * still replace them with null.
     */
    private List<RequestBeneficiaryEntityAttribute> entityData = new ArrayList<RequestBeneficiaryEntityAttribute>();

    private List<RequestBeneficiaryEntityAttribute> additionalEntityData = new ArrayList<RequestBeneficiaryEntityAttribute>();

    private Beneficiary beneficiary;

    /**
     * Another entity of the same kind that this one points to; this class only stores the link.
     */
    private RequestBeneficiaryEntity dependsOnEntity;

    public RequestBeneficiaryEntity() {
    }

    public void setRequestEntityType(OIMType requestEntityType) {
        this.requestEntityType = requestEntityType;
        // The string is filled only when unset, so a type given earlier to setEntityType stays:
        // setEntityType("X") then setRequestEntityType(T) keeps "X" as the string, while
        // getRequestEntityType returns T.
        if (entityType == null && requestEntityType != null) {
            entityType = requestEntityType.name();
        }
    }

    /** The entity type as the platform names it: the one set, else the one of the entity type's name. */
    public OIMType getRequestEntityType() {
        // An enum set directly is returned as is, whatever the string says; with neither set the
        // result is null.
        if (requestEntityType != null || entityType == null) {
            return requestEntityType;
        }
        for (OIMType type : OIMType.values()) {
            // The string matches a constant when it equals that constant's name or toString in any
            // case. The result is not cached, so each call scans the constants again.
            if (type.name().equalsIgnoreCase(entityType) || type.toString().equalsIgnoreCase(entityType)) {
                return type;
            }
        }
        // No constant matches, yet getEntityType still returns the unmatched string.
        return null;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntitySubType() {
        return entitySubType;
    }

    public void setEntitySubType(String entitySubType) {
        this.entitySubType = entitySubType;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public List<RequestBeneficiaryEntityAttribute> getEntityData() {
        return entityData;
    }

    public void setEntityData(List<RequestBeneficiaryEntityAttribute> entityData) {
        this.entityData = entityData;
    }

    public List<RequestBeneficiaryEntityAttribute> getAdditionalEntityData() {
        return additionalEntityData;
    }

    public void setAdditionalEntityData(List<RequestBeneficiaryEntityAttribute> additionalEntityData) {
        this.additionalEntityData = additionalEntityData;
    }

    public Beneficiary getBeneficiary() {
        return beneficiary;
    }

    public void setBeneficiary(Beneficiary beneficiary) {
        this.beneficiary = beneficiary;
    }

    public RequestBeneficiaryEntity getDependsOnEntity() {
        return dependsOnEntity;
    }

    public void setDependsOnEntity(RequestBeneficiaryEntity dependsOnEntity) {
        this.dependsOnEntity = dependsOnEntity;
    }
}
