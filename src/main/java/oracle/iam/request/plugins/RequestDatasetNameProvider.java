package oracle.iam.request.plugins;

import oracle.iam.request.exception.RequestServiceException;

/**
 * Plug-in that gives the name of the data set of a request entity of a request type, such as the
 * data set of the form of an entitlement.
 */
public interface RequestDatasetNameProvider {

    /**
     * The data set name for the entity of this sub type and key, within the request type.
     */
    String getRequestDatasetName(String requestType, String entitySubType, String entityKey) throws RequestServiceException;
}
