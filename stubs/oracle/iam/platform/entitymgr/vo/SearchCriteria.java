// Stand-in for the host platform's SearchCriteria: search criteria: two operands and the operator that joins them; an operand may itself be search criteria.
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;

/**
 * Search criteria: two operands and the operator that joins them. For a comparison the first
 * argument is the attribute name and the second its value; for AND, OR, NOT, UNION_ALL both
 * arguments are search criteria themselves.
 */
public class SearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The operators of a search criteria.
     */
    public enum Operator {
        EQUAL, NOT_EQUAL, GREATER_THAN, GREATER_EQUAL, LESS_THAN, LESS_EQUAL,
        BEGINS_WITH, DOES_NOT_BEGIN_WITH, ENDS_WITH, DOES_NOT_END_WITH, CONTAINS, DOES_NOT_CONTAIN,
        IN, NOT_IN, IN_HIERARCHY, TABLE_OF_NUMBER, SCOPE, RAW_LDAP_QUERY,
        AND, OR, NOT, UNION_ALL
    }

    private Object firstArgument;
    private Object secondArgument;
    private Operator operator;

    public SearchCriteria(Object firstArgument, Object secondArgument, Operator operator) {
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.operator = operator;
    }

    public Object getFirstArgument() {
        return firstArgument;
    }

    public Object getSecondArgument() {
        return secondArgument;
    }

    public Operator getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        return "(" + firstArgument + " " + operator + " " + secondArgument + ")";
    }
}
