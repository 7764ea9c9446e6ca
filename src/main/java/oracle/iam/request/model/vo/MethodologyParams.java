/*
 * Wraps an ordered list of Parameter objects, created empty; with no setter, callers add through
 * the getter, which returns the live list.
 */
package oracle.iam.request.model.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of an approval methodology.
 */
public class MethodologyParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Parameter> parameter = new ArrayList<Parameter>();

    public List<Parameter> getParameter() {
        return parameter;
    }
}
