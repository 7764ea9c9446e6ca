package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of an application instance's schema that holds other attributes: a child form,
 * with its fields as the child attributes.
 */
public class ComplexAttribute extends BasicAttribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list starts empty, so getChildAttrs() returns a list rather than null until
     * setChildAttrs(null) is called. The setter keeps the given list without copying it.
     */
    private List<BasicAttribute> childAttrs = new ArrayList<BasicAttribute>();

    public List<BasicAttribute> getChildAttrs() {
        return childAttrs;
    }

    public void setChildAttrs(List<BasicAttribute> childAttrs) {
        this.childAttrs = childAttrs;
    }
}
