/*
 * Internal service that updates a request data set through a caller-supplied MDS session, by
 * delegating to the RequestDataSetManager singleton.
 */
package oracle.iam.request.impl;

import oracle.iam.request.api.RequestDataSetInternalService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.mds.core.MDSSession;

public class RequestDataSetInternalServiceImpl implements RequestDataSetInternalService {
    /**
     * Used as the class name in the logger's entering and exiting trace records.
     */
    private static String className = RequestDataSetInternalServiceImpl.class.getName();

    public RequestDataSetInternalServiceImpl() {
        super();
    }

    @Override
    /* (non-Javadoc)
      * @see oracle.iam.request.api.RequestDataSetInternalService#updateRequestDataSet(oracle.iam.request.dataset.vo.RequestDataSet, oracle.mds.core.MDSSession)
      */
    public void updateRequestDataSet(RequestDataSet dataSet, MDSSession mdssession) throws RequestServiceException {
        String method = "updateRequestDataSet";
        RequestLogger.LOGGER.entering(className, method);
        RequestDataSetManager manager = RequestDataSetManager.getManager();
        // The manager first checks modify-dataset authorization for the current user and throws
        // IAM-2050304 when it is denied. Repository errors are logged and rethrown by the manager.
        manager.updateRequestDataSet(dataSet, mdssession);
        // Reached only when the update succeeded, so a failed call leaves no exiting trace.
        RequestLogger.LOGGER.exiting(className, method);
    }
}
