package oracle.iam.request.history.jaxb;

import java.io.Serializable;

/**
 * History record of a request, as stored in XML: a status change, a beneficiary change or an entity change.
 */
public class RequestHistoryType implements Serializable {

    private static final long serialVersionUID = 1L;

    private StatusChange statusChange;

    private BeneficiaryChange beneficiaryChange;

    private EntityChange entityChange;

    public StatusChange getStatusChange() {
        return statusChange;
    }

    public void setStatusChange(StatusChange statusChange) {
        this.statusChange = statusChange;
    }

    public BeneficiaryChange getBeneficiaryChange() {
        return beneficiaryChange;
    }

    public void setBeneficiaryChange(BeneficiaryChange beneficiaryChange) {
        this.beneficiaryChange = beneficiaryChange;
    }

    public EntityChange getEntityChange() {
        return entityChange;
    }

    public void setEntityChange(EntityChange entityChange) {
        this.entityChange = entityChange;
    }
}
