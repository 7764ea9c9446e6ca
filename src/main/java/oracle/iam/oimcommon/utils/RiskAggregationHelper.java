/*
 * A one-method interface that takes a list of users, a list of exceptions and a risk context.
 */
package oracle.iam.oimcommon.utils;

import java.util.List;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.User;

/**
 * RiskAggregationHelper.
 */
public interface RiskAggregationHelper {

    void calculateRisksForUsers(List<User> users, List<Exception> exceptions, RiskContext context);
}
