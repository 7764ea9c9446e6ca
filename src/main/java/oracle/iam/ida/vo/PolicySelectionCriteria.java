package oracle.iam.ida.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.policyengine.vo.Policy;

/**
 * Selects the audit policies of a scan: by their IDs, as policy objects, or by a search filter.
 */
public class PolicySelectionCriteria extends BasicSelectionCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * policyIds and policyObjects are independent: setting one neither fills nor clears the other,
     * and either may be null.
     */
    private Set<String> policyIds;
    private List<Policy> policyObjects;

    public Set<String> getPolicyIds() {
        return policyIds;
    }

    public void setPolicyIds(Set<String> policyIds) {
        this.policyIds = policyIds;
    }

    public List<Policy> getPolicyObjects() {
        return policyObjects;
    }

    public void setPolicyObjects(List<Policy> policyObjects) {
        this.policyObjects = policyObjects;
    }
}
