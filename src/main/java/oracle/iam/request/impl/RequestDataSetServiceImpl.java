/*
 * Request data set service that only delegates: each of its four methods logs entry and exit on
 * the shared request logger, fetches the RequestDataSetManager, and passes its arguments through
 * unchanged. The two lookup calls return the manager's result as is. No state is kept between
 * calls apart from the class name used as the logging source.
 */
package oracle.iam.request.impl;

import java.util.List;

import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;

public class RequestDataSetServiceImpl implements RequestDataSetService {

    /**
     * Source class name passed to every entering and exiting log call in this class.
     */
    private static String className =  RequestDataSetServiceImpl.class.getName();

    public void createRequestDataSet(RequestDataSet dataset) throws RequestServiceException {
        String method = "createRequestDataSet";
        RequestLogger.LOGGER.entering(className, method);
        RequestDataSetManager manager = RequestDataSetManager.getManager();
        // Exit is logged before the manager call runs, so the exit entry appears even when that
        // call then throws RequestServiceException.
        RequestLogger.LOGGER.exiting(className, method);
        manager.createRequestDataSet(dataset);
    }

    public void updateRequestDataSet(RequestDataSet dataSet) throws RequestServiceException {
        String method = "updateRequestDataSet";
        RequestLogger.LOGGER.entering(className, method);
        RequestDataSetManager manager = RequestDataSetManager.getManager();
        RequestLogger.LOGGER.exiting(className, method);
        manager.updateRequestDataSet(dataSet);
    }

    public void deleteRequestDataSet(String requestModel, String entityName) throws RequestServiceException {
        String method = "deleteRequestDataSet";
        RequestLogger.LOGGER.entering(className, method);
        RequestDataSetManager manager = RequestDataSetManager.getManager();
        RequestLogger.LOGGER.exiting(className, method);
        manager.deleteRequestDataSet(requestModel, entityName);
    }

    public List<RequestDataSet> getRequestDataSets(OIMType entityType, String entitySubType) throws RequestServiceException {
        String method = "getRequestDataSets";
        RequestLogger.LOGGER.entering(className, method);
        RequestDataSetManager manager = RequestDataSetManager.getManager();
        RequestLogger.LOGGER.exiting(className, method);
        return manager.getRequestDataSets(entityType, entitySubType);
    }

}
