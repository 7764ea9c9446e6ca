package oracle.iam.policyengine.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * A condition of a rule of the policy engine: two arguments and the operator that joins them. An
 * argument is a path or value, or another condition.
 */
public class Condition extends SearchRule implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * AbstractCondition evaluates the arguments; a null operator makes that evaluation throw
     * NullPointerException.
     */
    public Condition(Object firstArgument, Object secondArgument, SearchCriteria.Operator operator) {
        super(firstArgument, secondArgument, operator);
    }
}
