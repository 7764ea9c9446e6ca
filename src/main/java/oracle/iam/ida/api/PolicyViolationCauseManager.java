package oracle.iam.ida.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.ida.exception.InvalidRiskAcceptedExpirationDateException;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The service of the causes of identity audit policy violations: finds them and takes the remediators' actions on them.
 */
public interface PolicyViolationCauseManager {

    /**
     * The retAttrs set chooses which attributes come back.
     */
    PolicyViolationCause getDetails(String policyViolationCauseId, Set<String> retAttrs);

    List<PolicyViolationCause> search(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams);

    /**
     * Throws InvalidRiskAcceptedExpirationDateException when the expiration date is not accepted.
     * One action and one comment apply to every id in the list.
     */
    void submitRemediatorActions(List<String> policyViolationCauseIds, PolicyViolationCause.Action action, String comment, Date riskAcceptedExpirationDate) throws InvalidRiskAcceptedExpirationDateException;
}
