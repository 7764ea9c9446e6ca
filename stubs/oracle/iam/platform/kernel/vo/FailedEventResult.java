// Stand-in for the host platform kernel's failed-handler result (oracle.iam.platform.kernel.vo.FailedEventResult).
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;

/**
 * What a failed-stage handler tells the kernel to do with the failed orchestration.
 */
public class FailedEventResult implements Serializable {
    private static final long serialVersionUID = 1L;

    /** How the kernel goes on after a failure. */
    public enum Response {
        COMPENSATE, CANCEL, NULL
    }

    private Response response = Response.NULL;

    public FailedEventResult() {
    }

    public FailedEventResult(Response response) {
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}
