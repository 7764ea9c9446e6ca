/*
 * Holds one DataActionHandler for a request model; the field is null until set, and the setter
 * stores the reference as given.
 */
package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * The post-submission settings of a request model.
 */
public class PostSubmission implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataActionHandler dataActionHandler;

    public DataActionHandler getDataActionHandler() {
        return dataActionHandler;
    }

    public void setDataActionHandler(DataActionHandler dataActionHandler) {
        this.dataActionHandler = dataActionHandler;
    }
}
