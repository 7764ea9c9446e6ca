package oracle.iam.reconciliation.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a search of reconciliation events asks for: values of the events' attributes (such as
 * reStatus, reEntityType or reKey), each one that an event must have.
 */
public class ReconSearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The map is linked, so expressions keep the order they were added in; adding an attribute
     * again replaces its value.
     */
    private final Map<String, Object> expressions = new LinkedHashMap<String, Object>();

    /** Asks for events whose attribute has the value. */
    public void addExpression(String attribute, Object value) {
        expressions.put(attribute, value);
    }

    /**
     * This returns the map itself, so changes to it change the criteria.
     */
    public Map<String, Object> getExpressions() {
        return expressions;
    }
}
