/*
 * Declares the operations on application instances, both one at a time and as lists, along with
 * lookups by key, by name, by search criteria and by parent object. The single-item methods report
 * each failure cause as its own checked exception. The list methods declare only BulkException, so
 * a caller of a list method must read per-entry failures from that one exception. Keys are
 * primitive longs, so no lookup can pass a null key.
 */
package oracle.iam.provisioning.api;

import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.BulkException;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceException;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceNameException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.ITResourceNotFoundException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.exception.RequestDataSetNotFoundException;
import oracle.iam.provisioning.vo.ApplicationInstance;

/**
 * Service for application instances: create, modify, delete and find them.
 */
public interface ApplicationInstanceService {

    /** The config parameters of a search: the attribute the results are sorted by, and the order. */
    enum ConfigParam {
        /**
         * The two constants name a search's sort settings, but the find methods below take their
         * settings as an untyped HashMap<String, Object>, not as a map keyed by this enum.
         */
        SORTEDBY, SORTORDER
    }

    /**
     * Returns the stored ApplicationInstance rather than void. A duplicate is reported through two
     * separate checked exceptions, one for the instance and one for its name.
     */
    ApplicationInstance addApplicationInstance(ApplicationInstance objApplicationInstance) throws ITResourceNotFoundException, ObjectNotFoundException, DuplicateApplicationInstanceException, DuplicateApplicationInstanceNameException, GenericAppInstanceServiceException, RequestDataSetNotFoundException, AccessDeniedException;

    ApplicationInstance updateApplicationInstance(ApplicationInstance objApplicationInstance) throws ApplicationInstanceNotFoundException, AccessDeniedException, GenericAppInstanceServiceException;

    void deleteApplicationInstance(long appInstanceKey) throws ApplicationInstanceNotFoundException, AccessDeniedException, GenericAppInstanceServiceException;

    List<ApplicationInstance> findApplicationInstance(SearchCriteria searchCriteria, HashMap<String, Object> configParams) throws GenericAppInstanceServiceException;

    /**
     * Bulk add returns a List and declares only BulkException, unlike the single add with its
     * seven exception types.
     */
    List<ApplicationInstance> addApplicationInstances(List<ApplicationInstance> applicationInstanceList) throws BulkException;

    void deleteApplicationInstances(long[] appInstanceKeys) throws BulkException;

    List<ApplicationInstance> updateApplicationInstances(List<ApplicationInstance> appInstanceList) throws BulkException;

    ApplicationInstance findApplicationInstanceByKey(long appInstanceKey) throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException;

    /**
     * Same lookup as the one-argument form, with an OperationContext passed in as well.
     */
    ApplicationInstance findApplicationInstanceByKey(long appInstanceKey, OperationContext operationContext)throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException;

    ApplicationInstance findApplicationInstanceByName(String appInstanceName) throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException;

    /**
     * The parent object is named by a String, and the lookup declares ObjectNotFoundException,
     * which findApplicationInstance does not.
     */
    List<ApplicationInstance> findParentApplicationInstance(String objectName, SearchCriteria searchCriteria, HashMap<String, Object> configParams) throws ObjectNotFoundException, GenericAppInstanceServiceException;
}
