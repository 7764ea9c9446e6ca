/*
 * Declares a single operation that updates a request data set inside an MDS session the caller
 * supplies.
 */
package oracle.iam.request.api;

import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.mds.core.MDSSession;

/**
 * Internal service that reads request data sets.
 */
public interface RequestDataSetInternalService {

    void updateRequestDataSet(RequestDataSet dataSet, MDSSession mdssession) throws RequestServiceException;
}
