package oracle.iam.request.approval.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A rule of an approval policy: its elements and the rules it holds, joined by its operator.
 */
public class Rule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String operator;

    /**
     * Holds Element and Rule objects mixed, in document order, hence the Object type; with no
     * setter, callers add to this list.
     */
    private List<Object> elementAndRule = new ArrayList<Object>();

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public List<Object> getElementAndRule() {
        return elementAndRule;
    }
}
