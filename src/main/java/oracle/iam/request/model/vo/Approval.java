package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * The approval settings of a request model: its methodology and the parameters of it.
 */
public class Approval implements Serializable {

    private static final long serialVersionUID = 1L;

    private String methodology;

    /**
     * Starts null, so callers must check it before reading its parameter list, which is never null
     * once the object exists.
     */
    private MethodologyParams methodologyParams;

    public String getMethodology() {
        return methodology;
    }

    public void setMethodology(String methodology) {
        this.methodology = methodology;
    }

    public MethodologyParams getMethodologyParams() {
        return methodologyParams;
    }

    public void setMethodologyParams(MethodologyParams methodologyParams) {
        this.methodologyParams = methodologyParams;
    }
}
