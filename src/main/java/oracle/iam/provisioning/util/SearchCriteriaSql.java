package oracle.iam.provisioning.util;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Turns a search criteria tree into a SQL condition with "?" placeholders, naming the columns
 * that a map gives for the attributes; the values are appended to a list in placeholder order.
 * A value of "*" matches anything, and a trailing or leading "*" with EQUAL becomes LIKE.
 */
public class SearchCriteriaSql {

    private final Map<String, String> columns;

    public SearchCriteriaSql(Map<String, String> columns) {
        // The map is kept, not copied, so later changes to it affect later conversions.
        this.columns = columns;
    }

    /**
     * The condition for the criteria.
     * @throws IllegalArgumentException for an attribute that has no column, or an operator
     *         that the attribute's condition can't use
     */
    public String toSql(SearchCriteria criteria, List<Object> values) {
        Object first = criteria.getFirstArgument();
        Object second = criteria.getSecondArgument();
        SearchCriteria.Operator operator = criteria.getOperator();
        // A node whose arguments are both criteria joins its two sides; any operator but OR joins
        // with AND. The parentheses keep nesting intact. The left side's values are appended
        // before the right side's, matching placeholder order.
        if (first instanceof SearchCriteria && second instanceof SearchCriteria) {
            String joiner = operator == SearchCriteria.Operator.OR ? " OR " : " AND ";
            return "(" + toSql((SearchCriteria) first, values) + joiner + toSql((SearchCriteria) second, values) + ")";
        }
        // The attribute is looked up by its text, so a null attribute is looked up as "null".
        String column = columns.get(String.valueOf(first));
        if (column == null) {
            throw new IllegalArgumentException("Unknown search attribute " + first);
        }
        if (second == null) {
            // A null value adds no placeholder. NOT_EQUAL gives IS NOT NULL and every other
            // operator gives IS NULL.
            return column + (operator == SearchCriteria.Operator.NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
        }
        switch (operator) {
        case EQUAL:
            if ("*".equals(second)) {
                return "1=1";
            }
            if (second instanceof String && ((String) second).contains("*")) {
                // Every "*" becomes "%": "ab*" gives LIKE "ab%". Only EQUAL replaces "*".
                values.add(((String) second).replace('*', '%'));
                return column + " LIKE ?";
            }
            values.add(second);
            return column + " = ?";
        case NOT_EQUAL:
            values.add(second);
            return column + " <> ?";
        case BEGINS_WITH:
            // "ab" gives LIKE "ab%".
            values.add(second + "%");
            return column + " LIKE ?";
        case ENDS_WITH:
            values.add("%" + second);
            return column + " LIKE ?";
        case CONTAINS:
            values.add("%" + second + "%");
            return column + " LIKE ?";
        case GREATER_THAN:
            values.add(second);
            return column + " > ?";
        case LESS_THAN:
            values.add(second);
            return column + " < ?";
        case IN:
            // IN needs a Collection, or the cast throws ClassCastException. An empty one matches
            // nothing and adds no values.
            Collection<?> items = (Collection<?>) second;
            if (items.isEmpty()) {
                return "1=0";
            }
            StringBuilder in = new StringBuilder(column).append(" IN (");
            String separator = "";
            for (Object item : items) {
                // There is one placeholder per item: [a, b] gives "IN (?,?)".
                values.add(item);
                in.append(separator).append("?");
                separator = ",";
            }
            return in.append(")").toString();
        default:
            throw new IllegalArgumentException("Unsupported operator " + operator + " for " + first);
        }
    }
}
