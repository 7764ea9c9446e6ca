/*
 * Contract for setting default catalog risks from one RiskConfiguration and for aggregating risk
 * over users.
 */
package oracle.iam.oimcommon.api;

import java.util.List;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.oimcommon.vo.RiskContext;

/**
 * RiskAggregationService.
 */
public interface RiskAggregationService {

    void setDefaultItemRisksInCatalog(RiskConfiguration riskConfiguration);

    /**
     * Returns void and takes the caller's List of Exception beside the ids and the context.
     */
    void aggregateRiskForUsers(List<Long> userIds, List<Exception> excs, RiskContext riskContext);
}
