package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.Date;

import oracle.iam.request.history.jaxb.RequestHistoryType;

/**
 * One entry of the history of a request: what changed and when.
 */
public class RequestHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String STATUS_MODIFICATION_TYPE = "StatusModification";

    public static final String BENEFICIARY_ADDITION_TYPE = "BeneficiaryAddition";

    public static final String ENTITY_ADDITION_TYPE = "EntityAddition";

    private String modificationType;

    private RequestHistoryType modificationsVo;

    private Date modifiedOn;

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
