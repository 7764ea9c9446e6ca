/*
 * Bundles the inputs of a request template search: a SearchCriteria, a conjunction operator and a
 * self-request flag, each a plain field with its own getter and setter.
 */
package oracle.iam.request.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Criteria for a search of request templates.
 */
public class RequestTemplateSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private SearchCriteria searchCriteria;

    /**
     * Starts as AND rather than null, so callers that never call the setter still get an operator;
     * the setter does not refuse null.
     */
    private SearchCriteria.Operator conjunctionOperator = SearchCriteria.Operator.AND;

    /**
     * A primitive boolean, so it is false until set.
     */
    private boolean selfRequestType;

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public SearchCriteria.Operator getConjunctionOperator() {
        return conjunctionOperator;
    }

    public void setConjunctionOperator(SearchCriteria.Operator conjunctionOperator) {
        this.conjunctionOperator = conjunctionOperator;
    }

    public boolean isSelfRequestType() {
        return selfRequestType;
    }

    public void setSelfRequestType(boolean selfRequestType) {
        this.selfRequestType = selfRequestType;
    }
}
