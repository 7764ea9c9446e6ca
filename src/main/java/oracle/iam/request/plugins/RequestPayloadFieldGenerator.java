package oracle.iam.request.plugins;

import oracle.iam.request.payload.Process;
import oracle.iam.request.vo.RequestData;

/**
 * Plug-in that adds fields of its own to the payload that an approval process receives.
 */
public interface RequestPayloadFieldGenerator {

    /**
     * Adds its fields to the payload it is given; it returns nothing.
     */
    void populateAdditionalPayloadFields(RequestData requestData, Process payload);
}
