package oracle.iam.plugins;

import oracle.iam.request.vo.RequestData;

/**
 * Plug-in that tells the request engine whether the data of a request needs a
 * segregation-of-duties check.
 */
public interface SODCheckObligation {

    /**
     * Called with the data of one request; false means no check is run.
     */
    boolean isSODCheckRequired(RequestData requestData);
}
