package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * A parameter of a request model: its name and the expression that gives its value.
 */
public class Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Kept as text; nothing here parses or evaluates it, so an invalid expression is accepted.
     */
    private String expression;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
