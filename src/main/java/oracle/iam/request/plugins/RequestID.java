package oracle.iam.request.plugins;

import oracle.iam.request.vo.RequestData;

/**
 * Plug-in that generates the IDs of new requests.
 */
public interface RequestID {

    /**
     * The ID for a new request, made from the request's data.
     */
    String generateRequestID(RequestData requestData);
}
