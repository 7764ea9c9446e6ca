/*
 * Declares create, update, delete and lookup of request data sets, each reporting failure as
 * RequestServiceException.
 */
package oracle.iam.request.api;

import java.util.List;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;

/**
 * Service that reads and stores request data sets.
 */
public interface RequestDataSetService {

    void createRequestDataSet(RequestDataSet dataset) throws RequestServiceException;

    void updateRequestDataSet(RequestDataSet dataSet) throws RequestServiceException;

    /**
     * Names the data set by request model and entity name rather than by a data set object.
     */
    void deleteRequestDataSet(String requestModel, String entityName) throws RequestServiceException;

    List<RequestDataSet> getRequestDataSets(OIMType entityType, String entitySubType) throws RequestServiceException;
}
