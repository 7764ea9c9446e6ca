/*
 * Builds the criteria for an approval policy search. Attribute clauses are added one at a time and
 * folded into a single SearchCriteria tree with the current join operator. The scope-based clause,
 * start index, result size, sort direction and sort columns are set directly. Each
 * ConditionOperator maps to a platform SearchCriteria operator.
 */
package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Criteria for a search of approval policies: the clauses on their attributes and on their scope, how they join, and the page and order of the results.
 */
public class ApprovalPolicySearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The operators that a clause on an attribute of approval policies may use. */
    public enum ConditionOperator {
        EQUAL(SearchCriteria.Operator.EQUAL),
        NOT_EQUAL(SearchCriteria.Operator.NOT_EQUAL),
        BEGINS_WITH(SearchCriteria.Operator.BEGINS_WITH),
        ENDS_WITH(SearchCriteria.Operator.ENDS_WITH),
        CONTAINS(SearchCriteria.Operator.CONTAINS);

        private final SearchCriteria.Operator operator;

        ConditionOperator(SearchCriteria.Operator operator) {
            this.operator = operator;
        }

        public SearchCriteria.Operator getOperator() {
            return operator;
        }
    }

    /** Adds a clause on an attribute; it joins the clauses before it with the join operator. */
    public void setConditionClause(String attribute, Object value, ConditionOperator operator) {
        // A null operator throws NullPointerException here, before the stored clause changes.
        SearchCriteria clause = new SearchCriteria(attribute, value, operator.getOperator());
        // The first clause is stored as it is, and each later one wraps the tree so far, so A, B
        // and then C with AND give ((A AND B) AND C). The join operator is read at each call, so
        // setJoinOperator affects only clauses added after it.
        conditionClause = conditionClause == null ? clause : new SearchCriteria(conditionClause, clause, joinOperator);
    }

    private SearchCriteria conditionClause;

    private SearchCriteria scopeBasedConditionClause;

    /**
     * Defaults to AND, so clauses join with AND unless the operator is changed before they are
     * added.
     */
    private SearchCriteria.Operator joinOperator = SearchCriteria.Operator.AND;

    private int startIndex;

    private int resultSize;

    private boolean ascendingOrder = true;

    /**
     * Starts empty rather than null; the setter replaces the list by reference.
     */
    private List<String> sortColumn = new ArrayList<String>();

    public SearchCriteria getConditionClause() {
        return conditionClause;
    }

    public SearchCriteria getScopeBasedConditionClause() {
        return scopeBasedConditionClause;
    }

    public void setScopeBasedConditionClause(SearchCriteria scopeBasedConditionClause) {
        this.scopeBasedConditionClause = scopeBasedConditionClause;
    }

    public SearchCriteria.Operator getJoinOperator() {
        return joinOperator;
    }

    public void setJoinOperator(SearchCriteria.Operator joinOperator) {
        this.joinOperator = joinOperator;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getResultSize() {
        return resultSize;
    }

    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
    }

    public boolean isAscendingOrder() {
        return ascendingOrder;
    }

    public void setAscendingOrder(boolean ascendingOrder) {
        this.ascendingOrder = ascendingOrder;
    }

    public List<String> getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(List<String> sortColumn) {
        this.sortColumn = sortColumn;
    }
}
