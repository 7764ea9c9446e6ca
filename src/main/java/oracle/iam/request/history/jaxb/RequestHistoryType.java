package oracle.iam.request.history.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * History record of a request, as stored in XML: a status change, and the beneficiaries and entities that were added.
 */
public class RequestHistoryType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts null; the two change lists below start empty and have no setters, so callers fill
     * them through the live lists the getters return.
     */
    private StatusChange statusChange;

    private List<BeneficiaryChange> beneficiaryChange = new ArrayList<BeneficiaryChange>();

    private List<EntityChange> entityChange = new ArrayList<EntityChange>();

    public StatusChange getStatusChange() {
        return statusChange;
    }

    public void setStatusChange(StatusChange statusChange) {
        this.statusChange = statusChange;
    }

    public List<BeneficiaryChange> getBeneficiaryChange() {
        return beneficiaryChange;
    }

    public List<EntityChange> getEntityChange() {
        return entityChange;
    }
}
