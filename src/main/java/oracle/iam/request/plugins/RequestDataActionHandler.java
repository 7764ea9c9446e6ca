package oracle.iam.request.plugins;

import oracle.iam.request.vo.RequestData;

/**
 * Plug-in that acts on the data of a request once it is submitted; a request model names it.
 */
public interface RequestDataActionHandler {

    /**
     * Acts on the submitted data of the request with the given ID.
     */
    void execute(String requestId, RequestData requestData);
}
