/*
 * Holds one entry of a request's history: its own key, the request's key, who made the change and
 * when, a modification type string and the details as an object of the request history JAXB type,
 * all through plain accessors with no checks.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.Date;

import oracle.iam.request.history.jaxb.RequestHistoryType;

/**
 * One entry of the history of a request: what changed, when and by whom.
 */
public class RequestHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The three constants name known modification types; setModificationType takes any string, so
     * nothing forces one of them.
     */
    public static final String STATUS_MODIFICATION_TYPE = "StatusModification";

    public static final String BENEFICIARY_ADDITION_TYPE = "BeneficiaryAddition";

    public static final String ENTITY_ADDITION_TYPE = "EntityAddition";

    private Long key;

    private Long requestKey;

    private String modifiedBy;

    private String modificationType;

    /**
     * Java serialization of an entry also writes this object, so it fails when the object is set
     * and not Serializable.
     */
    private RequestHistoryType modificationsVo;

    /**
     * The setter stores the given Date and the getter hands back that same mutable object.
     */
    private Date modifiedOn;

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getModificationType() {
        return modificationType;
    }

    public void setModificationType(String modificationType) {
        this.modificationType = modificationType;
    }

    public RequestHistoryType getModificationsVo() {
        return modificationsVo;
    }

    public void setModificationsVo(RequestHistoryType modificationsVo) {
        this.modificationsVo = modificationsVo;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }
}
