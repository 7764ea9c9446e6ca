package oracle.iam.request.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Criteria for a search of requests: expressions on request attributes, joined by the conjunction
 * operator.
 */
public class RequestSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The operators of the expressions and the conjunctions that join them. */
    public enum Operator {
        AND, OR, EQUAL, NOT_EQUAL, GREATER_THAN, GREATER_EQUAL, LESS_THAN, LESS_EQUAL,
        BEGINS_WITH, ENDS_WITH, CONTAINS, IN, NOT_IN;

        /**
         * Maps by constant name, so each constant needs a SearchCriteria.Operator of the same
         * name, or valueOf throws IllegalArgumentException.
         */
        SearchCriteria.Operator toSearchOperator() {
            return SearchCriteria.Operator.valueOf(name());
        }
    }

    /**
     * Read at each add, so changing it affects only expressions added afterwards.
     */
    private Operator conjunctionOp = Operator.AND;

    private SearchCriteria searchCriteria;

    public RequestSearchCriteria() {
    }

    public RequestSearchCriteria(Operator conjunctionOp) {
        this.conjunctionOp = conjunctionOp;
    }

    public void setConjunctionOp(Operator conjunctionOp) {
        this.conjunctionOp = conjunctionOp;
    }

    public Operator getConjunctionOp() {
        return conjunctionOp;
    }

    /** Adds the expression "attribute operator value", joined to the ones before it. */
    public void addExpression(String attribute, Object value, Operator operator) {
        add(new SearchCriteria(attribute, value, operator.toSearchOperator()));
    }

    /** Adds the criteria of another search, joined to the expressions before it by the operator. */
    public void addExpression(SearchCriteria criteria, Operator operator) {
        // On the first add the operator is ignored and the criteria becomes the whole search.
        searchCriteria = searchCriteria == null ? criteria : new SearchCriteria(searchCriteria, criteria, operator.toSearchOperator());
    }

    /** Adds the criteria of another search, joined to the expressions before it by the search operator. */
    public void addExpression(SearchCriteria criteria, SearchCriteria.Operator operator) {
        searchCriteria = searchCriteria == null ? criteria : new SearchCriteria(searchCriteria, criteria, operator);
    }

    private void add(SearchCriteria criteria) {
        // Later expressions wrap the tree on the left: adding a, b and c with AND gives ((a AND b)
        // AND c).
        searchCriteria = searchCriteria == null ? criteria : new SearchCriteria(searchCriteria, criteria, conjunctionOp.toSearchOperator());
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }
}
