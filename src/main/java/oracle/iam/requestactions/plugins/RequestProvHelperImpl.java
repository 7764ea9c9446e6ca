/*
 * Answers queries that request workflows make about provisioning data, and checks requested
 * entitlements against requested application instances. It resolves a beneficiary's provisioned
 * resources for a chosen operation, and reads IT resource instances, lookup values, resource
 * objects, process form data, application instances, entitlements and catalog metadata. Each
 * method fetches the platform service it needs through Platform.getService on every call and turns
 * result sets or value objects into plain maps, sets or lists of string keys and names. The class
 * holds only static constants and a static attribute map, so calls share no state and need no
 * order. Some methods wrap failures in RequestServiceException with a localized message key, while
 * others log a warning and return an empty, partial or null result.
 * validateEntitlementAppInstances relies on the private findEntitlements and
 * findApplicationInstances, and pairs records by IT resource key and object key joined with
 * DELIMITER.
 */
package oracle.iam.requestactions.plugins;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.ejb.beansimpl.tcFormInstanceOperationsBean;
import com.thortech.xl.ejb.beansimpl.tcProvisioningOperationsBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.exception.OperationNotSupportedException;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.exception.OIMError;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.requestactions.approval.util.CatalogMetaDataUtil;
import oracle.iam.requestactions.resources.LRB;

/**
 * Holds no instance fields, so each method works only from its arguments and the services it looks
 * up.
 */
public class RequestProvHelperImpl implements RequestProvHelper
{
    private final static String      SENSITIVE_DATA = "*********";
    /**
     * Operation names passed to findObjects by getEntitiesForSelection, picked from the request
     * model name.
     */
    private final static String                  DISABLE        = "Disable";
    private final static String                  ENABLE         = "Enable";
    private final static String                  REVOKE         = "Revoke";
    private final static String                  MODIFY         = "Modify";
    private final static String                  REVOKED        = "Revoked";

    /**
     * Maps user attribute labels to user column names, for example "User Login" to "Users.User
     * ID". It is static and filled once by the static block below.
     */
    private static Map<String, String> userAttrMap = new HashMap<String, String>();

    /**
     * Request model names, compared case-insensitively in getEntitiesForSelection. PROV_RESOURCE
     * and SELF_PROV_RESOURCE have no branch there, so those models fall through to the empty
     * result.
     */
    private static String PROV_RESOURCE = "Provision Resource";
    private static String SELF_PROV_RESOURCE = "Self-Request Resource";
    private static String MODIFY_PROV_RESOURCE = "Modify Provisioned Resource";
    private static String SELF_MODIFY_PROV_RESOURCE = "Self Modify Provisioned Resource";
    private static String ENABLE_PROV_RESOURCE = "Enable Provisioned Resource";
    private static String DISABLE_PROV_RESOURCE = "Disable Provisioned Resource";
    private static String DEPROV_RESOURCE = "De-Provision Resource";
    private static String SELF_DEPROV_RESOURCE = "Self De-Provision Resource";

    /**
     * Joins an IT resource key and an object key into one lookup key. For example, IT resource 5
     * and object 12 give "5:12".
     */
    private static final String DELIMITER = ":";

    static
    {
        userAttrMap.put("User Login", "Users.User ID");
        userAttrMap.put("First Name", "Users.First Name");
        userAttrMap.put("Last Name", "Users.Last Name");
        userAttrMap.put("User Status", "Users.Status");
        userAttrMap.put("usr_manager_key", "Users.Manager Key");
        userAttrMap.put("Display Name", "usr_display_name");
    }

    public RequestProvHelperImpl()
    {
        super();
    }

    /**
     * Ignores all of its arguments and returns a new empty map on every call.
     */
    public Map<String, String> getResources(long[] beneficiaryKeys, String beneficiaryType, String templateName,
                                            Map<String, Object> filterMap) throws RequestServiceException
    {
        Map<String, String> resources = new HashMap<String, String>(1);

        return resources;
    }

    /**
     * Returns, for each beneficiary user key, the provisioned resource instances that the request
     * model's operation may act on, restricted to resource names in entityTypes. Each entity
     * carries six raw result-set columns as attributes. Models with no matching operation, and
     * beneficiaries that are not users, give an empty map.
     */
    public Map<String, List<RequestEntity>> getEntitiesForSelection(long[] beneficiaryKeys, List<String> entityTypes,
                                                                    String modelName, Set<String> retAttr,
                                                                    Map<String, Object> searchParams) throws RequestServiceException
    {
        HashMap<String, List<RequestEntity>> resolutionDetails = new HashMap<String, List<RequestEntity>>();
        tcResultSet tableData = null;
        RequestEntity entity = null;
        RequestEntityAttribute attribute = null;
        tcProvisioningOperationsIntf provisioningUtility =
            Platform.getService(tcProvisioningOperationsIntf.class);
        RequestService reqService = Platform.getService(RequestService.class);
        // The model supplies the entity type stamped on every entity and the beneficiary type that
        // decides whether any query runs. An unknown modelName depends on what getModel returns.
        RequestModel model = reqService.getModel(modelName);
        String entityType = model.getEntityType();
        String beneficiaryType = model.getBeneficiaryType();
        String operation = null;
        // The model name chooses the operation. For example, "self modify provisioned resource"
        // matches case-insensitively and yields MODIFY. The two self and non-self variants share
        // an operation.
        if (modelName.equalsIgnoreCase(MODIFY_PROV_RESOURCE) ||  modelName.equalsIgnoreCase(SELF_MODIFY_PROV_RESOURCE)) {
            operation = MODIFY;
        }
        else if (modelName.equalsIgnoreCase(DEPROV_RESOURCE) || modelName.equalsIgnoreCase(SELF_DEPROV_RESOURCE)) {
            operation = REVOKE;
        }
        else if (modelName.equalsIgnoreCase(ENABLE_PROV_RESOURCE)) {
            operation = ENABLE;
        }
        else if (modelName.equalsIgnoreCase(DISABLE_PROV_RESOURCE)) {
            operation = DISABLE;
        }
        else {
            // Returns before any service query, so unsupported models cost nothing.
            return resolutionDetails;
        }
        String type = null;
        // Only a "User" beneficiary type, in any case, is queried. For any other type the method
        // skips the block and returns the empty map.
        if (beneficiaryType.equalsIgnoreCase("User")) {
            type = "U";
            // findObjects takes keys as strings, so the long keys are converted one to one. For
            // example, {101, 102} becomes {"101", "102"}.
            String[] keys = new String[beneficiaryKeys.length];
            for (int k = 0; k < beneficiaryKeys.length; k++) {
                keys[k] = String.valueOf(beneficiaryKeys[k]);
            }
            try {
                // Asks for resources of the "U" (user) type that allow the chosen operation for
                // these users. The last argument is left null.
                tableData = provisioningUtility.findObjects(operation, keys, type, null);
                for (int index = 0; index < tableData.getRowCount(); index++) {
                    tableData.goToRow(index);
                    // List.contains compares exactly, so the resource names in entityTypes must
                    // match "Objects.Name" including case. Rows for other resources are dropped.
                    if (entityTypes.contains(tableData.getStringValue("Objects.Name"))) {
                        String userKey = tableData.getStringValue("Users.Key");
                        List<RequestEntity> requestEntities;
                        // Groups rows by user key. A user with three matching resources ends up
                        // with one list of three entities.
                        if (resolutionDetails.containsKey(userKey)) {
                            requestEntities = resolutionDetails.get(userKey);
                        } else {
                            requestEntities = new ArrayList<RequestEntity>();
                        }
                        entity = new RequestEntity();
                        List<RequestEntityAttribute> attributesList = new ArrayList<RequestEntityAttribute>();

                        // The entity key is the user-to-object-instance key, which also appears
                        // again among the attributes below.
                        entity.setEntityKey(tableData.getStringValue("Users-Object Instance For User.Key"));
                        entity.setEntityType(entityType);
                        entity.setEntitySubType(tableData.getStringValue("Objects.Name"));

                        // Each attribute name equals the result-set column it was read from, so a
                        // reader looks values up by those same column names.
                        attribute = new RequestEntityAttribute();
                        attribute.setName("Objects.Key");
                        attribute.setValue(tableData.getStringValue("Objects.Key"));
                        attributesList.add(attribute);

                        attribute = new RequestEntityAttribute();
                        attribute.setName("Object Instance.Key");
                        attribute.setValue(tableData.getStringValue("Object Instance.Key"));
                        attributesList.add(attribute);

                        attribute = new RequestEntityAttribute();
                        attribute.setName("Process Instance.Descriptive Data");
                        attribute.setValue(tableData.getStringValue("Process Instance.Descriptive Data"));
                        attributesList.add(attribute);

                        attribute = new RequestEntityAttribute();
                        attribute.setName("Users-Object Instance For User.Key");
                        attribute.setValue(tableData.getStringValue("Users-Object Instance For User.Key"));
                        attributesList.add(attribute);

                        attribute = new RequestEntityAttribute();
                        attribute.setName("Objects.Name");
                        attribute.setValue(tableData.getStringValue("Objects.Name"));
                        attributesList.add(attribute);

                        attribute = new RequestEntityAttribute();
                        attribute.setName("Process Instance.Key");
                        attribute.setValue(tableData.getStringValue("Process Instance.Key"));
                        attributesList.add(attribute);

                        entity.setEntityData(attributesList);
                        requestEntities.add(entity);
                        // The put is needed for a newly created list. For an existing list it
                        // stores the same reference again and changes nothing.
                        resolutionDetails.put(userKey, requestEntities);
                    }
                }
            } catch (tcColumnNotFoundException e) {
                Object[] params = new Object[] { e.getMessage() };
                __.LOGGER.log(Level.SEVERE, "IAM-2040054", params);
                // The message is prefixed with its key and a colon, and the original exception is
                // kept as the cause.
                throw new RequestServiceException("IAM-2040054:" + LRB.DEFAULT.getString("IAM-2040054", params), e);
            } catch (tcAPIException e) {
                Object[] params = new Object[] { e.getMessage() };
                __.LOGGER.log(Level.SEVERE, "IAM-2040060", params);
                throw new RequestServiceException("IAM-2040060:" + LRB.DEFAULT.getString("IAM-2040060", params), e);
            }
        }
        return resolutionDetails;
    }

    /**
     * Finds IT resource instances whose attributes match attributeMap and returns instance key
     * mapped to instance name.
     */
    public Map<String, String> getITResourceInstances(Map attributeMap)
        throws RequestServiceException
    {
        Map<String, String> itResourceInstances = new HashMap<String, String>();
        tcITResourceInstanceOperationsIntf itResourceInstanceOperations =
            Platform.getService(tcITResourceInstanceOperationsIntf.class);
        try {
            tcResultSet rs = itResourceInstanceOperations.findITResourceInstancesAnonymous(attributeMap);

            int rowCount = rs.getRowCount();
            for (int rownum = 0; rownum < rowCount; rownum++) {
                rs.goToRow(rownum);
                String instanceKey = rs.getStringValue("IT Resources.Key");
                String instanceName = rs.getStringValue("IT Resources.Name");
                // Keys come from the result set. If a key repeats, the later row's name replaces
                // the earlier one.
                itResourceInstances.put(instanceKey, instanceName);
            }
        } catch (Exception e) {
            // Any failure is reported with attributeMap's server type entry as the message
            // parameter. That parameter is null when the map lacks the entry.
            __.LOGGER.log(Level.SEVERE, "IAM-2040037", attributeMap.get("IT Resources Type Definition.Server Type"));
            throw new RequestServiceException(LRB.DEFAULT.getString("IAM-2040037",
                                                                    new Object[] { attributeMap.get("IT Resources Type Definition.Server Type") }),
                                              e);
        }
        return itResourceInstances;
    }

    /**
     * Returns each code key of the named lookup, narrowed by filterMap, mapped to its decoded
     * value.
     */
    public Map<String, String> getLookupCodeValues(String lookupCode, Map<String, String> filterMap) throws RequestServiceException
    {
        Map<String, String> lookupValues = new HashMap<String, String>();
        tcLookupOperationsIntf lookupOperations =
            Platform.getService(tcLookupOperationsIntf.class);
        try {
            tcResultSet rs = lookupOperations.getLookupValues(lookupCode, filterMap);
            int rowCount = rs.getRowCount();
            for (int rownum = 0; rownum < rowCount; rownum++) {
                rs.goToRow(rownum);
                String lookupValue = rs.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
                String lookupValueDecoded = rs.getStringValue("Lookup Definition.Lookup Code Information.Decode");
                // A repeated code key keeps the decode from the last row read.
                lookupValues.put(lookupValue, lookupValueDecoded);
            }
        } catch (Exception e) {
            __.LOGGER.log(Level.SEVERE, "IAM-2040036", lookupCode);
            throw new RequestServiceException(LRB.DEFAULT.getString("IAM-2040036", new Object[] { lookupCode }), e);
        }

        return lookupValues;
    }

    /**
     * Returns process instance key mapped to the process instance's descriptive data for the given
     * entity keys.
     */
    public Map<String, String> getResourceDescriptiveData(List<String> entityKeys) throws RequestServiceException
    {
        Map<String, String> resourceDetails = new HashMap<String, String>();

        tcProvisioningOperationsIntf provisioningUtility = Platform.getService(tcProvisioningOperationsIntf.class);

        try {
            tcResultSet resultSet = provisioningUtility.getProcessInstanceData(entityKeys);
            // A null or empty result set leaves the empty map created above as the answer.
            if (resultSet != null && resultSet.getRowCount() > 0) {
                resourceDetails = new HashMap<String, String>();
                for (int rowindex = 0; rowindex < resultSet.getRowCount(); rowindex++) {
                    resultSet.goToRow(rowindex);
                    resourceDetails.put(resultSet.getStringValue("Process Instance.Key"),
                                        resultSet.getStringValue("Process Instance.Descriptive Data"));
                }
            }
        } catch (Exception exception) {
            // Logs and rethrows with only the original message, without a localized message key.
            RequestLogger.LOGGER.log(Level.SEVERE, exception.getMessage());
            throw new RequestServiceException(exception.getMessage(), exception);
        }
        return resourceDetails;
    }
    /**
     * Searches resource objects by OBJ_NAME and returns object key mapped to object name. API or
     * column errors are logged as warnings, and the map built so far is returned, possibly empty.
     */
    public Map<String, String> getObjKeyAndName(String objsearch)
    {
        Map<String, String> objmap = new HashMap<String, String>();
        Map objattrmap = new HashMap();
        objattrmap.put("OBJ_NAME", objsearch);
        try {
            tcObjectOperationsIntf objops =
                Platform.getService(tcObjectOperationsIntf.class);
            tcResultSet objresultset = objops.findObjects(objattrmap);
            for (int i = 0; i < objresultset.getTotalRowCount(); i++) {
                objresultset.goToRow(i);
                objmap.put(objresultset.getStringValue("Objects.Key"),
                           objresultset.getStringValue("Objects.Name"));
            }
        } catch (tcAPIException tcapiex) {
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050513", tcapiex);
        } catch (tcColumnNotFoundException tccolex) {
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050513", tccolex);
        }
        return objmap;
    }

    /**
     * Returns each process form column name mapped to the field's stored value as a string. Any
     * failure, including a non-numeric entitykey, is logged and gives an empty map.
     */
    public Map<String, String> getResourceAttr(String entitykey)
    {
        Map<String, String> resourceexistingdata = new HashMap<String, String>();
        try {
            tcProvisioningOperationsBean oiuobj =
                Platform.getService(tcProvisioningOperationsBean.class);
            // The entity key must parse as a long. The process information row then supplies the
            // orc_key needed to read the process form.
            tcResultSet resultset = oiuobj.getUserProvisioningProcessInformation(Long.parseLong(entitykey));


            // Reads from the result set's current row without calling goToRow, so the first row's
            // value is used.
            long orckey = resultset.getLongValue("orc_key");

            tcFormInstanceOperationsBean processformobj =
                Platform.getService(tcFormInstanceOperationsBean.class);

            // Replaces the process information result with the form data of that process instance,
            // so the loop below reads form columns.
            resultset = processformobj.getProcessFormData(orckey);

            String[] columnnames = resultset.getColumnNames();

            // Every form column becomes an entry, with its value read as a string from the current
            // row.
            for (int i = 0; i < columnnames.length; i++) {
                resourceexistingdata.put(columnnames[i], resultset.getStringValue(columnnames[i]));
            }
        } catch (Exception ex) {
            Object[] params = new Object[] { entitykey };
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050512", params);
        }
        return resourceexistingdata;
    }
        /**
         * Like getObjKeyAndName but returns only the object keys, as a set. Any exception is
         * logged as a warning and the keys gathered so far are returned.
         */
        public Set<String> getResourceKeys(String resName)
        {
            Map objattrmap = new HashMap();
            Set<String> reskeys = new HashSet<String>();
            objattrmap.put("OBJ_NAME", resName);
            try
            {
                tcObjectOperationsIntf objops = Platform.getService(tcObjectOperationsIntf.class);
                tcResultSet objresultset = objops.findObjects(objattrmap);
                for (int i = 0; i < objresultset.getTotalRowCount(); i++)
                {
                    objresultset.goToRow(i);
                    reskeys.add(objresultset.getStringValue("Objects.Key"));
                }
            }
            catch (Exception ex)
            {
                Object[] params = new Object[]{resName};
                RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050511", params);
            }
            return reskeys;
        }
    /**
     * Returns the keys, as strings, of application instances whose name or display name equals
     * appInstanceNm. For example, an instance named "HR" with display name "Payroll" is found by
     * either string. Results are sorted by name, but the HashSet does not keep that order. Any
     * failure is logged as a warning and gives the keys gathered so far.
     */
    @Override
    public Set<String> getApplicationInstanceKeys(String appInstanceNm)
    {
        Set<String> appInstanceKeys = new HashSet<String>();
        try
        {
            ApplicationInstanceService appInstanceSvc =
                Platform.getService(ApplicationInstanceService.class);
            SearchCriteria byNameCriteria =
                new SearchCriteria("appInstanceName",
                                   appInstanceNm, SearchCriteria.Operator.EQUAL);
            SearchCriteria byDisplayNameCriteria =
                new SearchCriteria("displayName",
                                   appInstanceNm, SearchCriteria.Operator.EQUAL);
            SearchCriteria totalSearchCriteria =
                new SearchCriteria(byNameCriteria, byDisplayNameCriteria, SearchCriteria.Operator.OR);
            HashMap<String, Object> configparams = new HashMap<String, Object>();
            configparams.put(ApplicationInstanceService.ConfigParam.SORTEDBY.name(),
                             "appInstanceName");
            configparams.put(ApplicationInstanceService.ConfigParam.SORTORDER.name(),
                             Searchable.SortOrder.ASCENDING);
            List<ApplicationInstance> appList =
                appInstanceSvc.findApplicationInstance(totalSearchCriteria, configparams);
            // A null list from the search gives an empty set rather than an exception.
            if (appList != null)
            {
                for (ApplicationInstance applicationInstance : appList)
                {
                    appInstanceKeys.add(String.valueOf(applicationInstance.getApplicationInstanceKey()));
                }
            }
        }
        catch (Exception ex)
        {
            Object[] params = new Object[] { appInstanceNm };
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050550", params);
        }
        return appInstanceKeys;
    }
    /**
     * Looks up a resource object by OBJ_KEY and reads its name from the current row. Any failure
     * is logged as a warning and leaves the result null.
     */
    public String getResourceName(String objkey)
    {
        String resname = null;
        Map objattrmap = new HashMap();
        objattrmap.put("OBJ_KEY", objkey);
        try
        {
            tcObjectOperationsIntf objops = Platform.getService(tcObjectOperationsIntf.class);
            tcResultSet objresultset = objops.findObjects(objattrmap);
            resname = objresultset.getStringValue("Objects.Name");
        }
        catch (Exception ex)
        {
            Object[] params = new Object[]{objkey};
            RequestLogger.LOGGER.log(Level.WARNING, "IAM-2050511", params);
        }
        return resname;
    }

    /**
     * Returns names of resource objects matching a type and a name filter. Both arguments are put
     * into the search map unchanged except for "All".
     */
    public List<String> lookUpResource(String type, String name)
    {
        tcObjectOperationsIntf userService =
            Platform.getService(tcObjectOperationsIntf.class);
        // "All", in any case, becomes the "*" type value so every object type is searched. type
        // must not be null, because equalsIgnoreCase is called on it.
        if (type.equalsIgnoreCase("All")) {
            type = "*";
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // This search map uses column names such as "Objects.Type" as keys, unlike the OBJ_NAME
        // and OBJ_KEY keys used by the other object searches here.
        map.put("Objects.Type", type);
        map.put("Objects.Name", name);
        tcResultSet rs = null;
        int rowCount = 0;
        List<String> resultSet = new ArrayList<String>();
        try {
            rs = userService.findObjects(map);
            rowCount = rs.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                rs.goToRow(i);
                resultSet.add(rs.getStringValue("Objects.Name"));
            }
        } catch (tcAPIException tcAPIException) {
        } catch (tcColumnNotFoundException e) {
        }
        // API and column errors are swallowed, so a failure looks the same as finding no names, or
        // returns only the names read before it.
        return resultSet;
    }

    /**
     * Returns the decoded values of the "Lookup.Objects.Object Type" lookup, in result-set order.
     */
    public List<String> lookUpResourceTypes()
    {
        tcLookupOperationsIntf lookupOperationsIntf =
            Platform.getService(tcLookupOperationsIntf.class);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Objects.Name", "*");
        int rowCount = 0;
        List<String> resultSet = new ArrayList<String>();
        try {
            tcResultSet objectTypeResultSet =
                lookupOperationsIntf.getLookupValues("Lookup.Objects.Object Type");
            rowCount = objectTypeResultSet.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                objectTypeResultSet.goToRow(i);
                resultSet.add(objectTypeResultSet.getStringValue("Lookup Definition.Lookup Code Information.Decode"));
            }

        } catch (tcAPIException tcAPIException) {
        } catch (tcColumnNotFoundException e) {
        } catch (Exception e) {
        }

        // Every exception is swallowed, so the caller gets an empty or partial list with no sign
        // of failure.
        return resultSet;
    }

    /**
     * Builds application instance key mapped to a name for the given search. With isDisplayName
     * true, the display name is used when it is present. isDisplayName is unboxed, so it must not
     * be null. Service errors propagate to the caller as Exception.
     */
    private   Map<String, String> getApplicationInstanceMap(String appInstanceSearch, Boolean isDisplayName) throws Exception{

        Map<String, String> appInstanceKeyAndNmMap = new HashMap<String, String>();

        SearchCriteria.Operator operator = SearchCriteria.Operator.EQUAL;
        // Only the exact string "*" switches to BEGINS_WITH, passing "*" itself as the value. Any
        // other string is an exact match on appInstanceName.
        if(appInstanceSearch.equals("*"))
        operator = SearchCriteria.Operator.BEGINS_WITH;

        SearchCriteria criteria  =
        new SearchCriteria("appInstanceName", appInstanceSearch,
        operator);

        HashMap<String, Object> configParams = new HashMap<String, Object>();

        configParams.put(ApplicationInstanceService.ConfigParam.SORTEDBY.name(),
        "appInstanceName");

        configParams.put(ApplicationInstanceService.ConfigParam.SORTORDER.name(),
        Searchable.SortOrder.ASCENDING);
        ApplicationInstanceService  applicationInstanceService =
        Platform.getService(ApplicationInstanceService.class);

        List<ApplicationInstance> appList = applicationInstanceService.findApplicationInstance(criteria, configParams);
        String appInstanceName = null;
        if (appList != null && appList.size() > 0) {
            for (ApplicationInstance appInstance : appList) {
                  appInstanceName = appInstance.getApplicationInstanceName();
                  // Falls back to the instance name when the display name is null or empty. For
                  // example, an instance named "ad1" with display "" maps to "ad1" even when
                  // display names are asked for.
                  if(isDisplayName && appInstance.getDisplayName()
                      != null && !"".equals(appInstance.getDisplayName())){
                        appInstanceName=appInstance.getDisplayName();
                  }
                   // The key is the numeric instance key turned into a string. The HashMap does
                   // not keep the ascending sort the search requested.
                   appInstanceKeyAndNmMap.put(appInstance.getApplicationInstanceKey() + "", appInstanceName);
            }
        }
        appList = null;
        return appInstanceKeyAndNmMap;
    }

      /**
       * Get application instance keys and names
      */
    public Map<String, String>  getAppInstanceKeyAndName(String appInstanceSearch) throws Exception{
        return getApplicationInstanceMap( appInstanceSearch, Boolean.FALSE);
    }

    /**
     * Same search as getAppInstanceKeyAndName but prefers non-empty display names as values.
     */
    public Map<String, String>  getAppInstanceKeyAndDisplayName(String appInstanceSearch) throws Exception{
        return getApplicationInstanceMap( appInstanceSearch, Boolean.TRUE);
    }


    /**
     * Looks up one application instance by key and returns its display name, when requested and
     * non-empty, or else its instance name. appKey must parse as a long, or the
     * NumberFormatException reaches the caller. A null result from the service gives null.
     */
    private String getAppInstance(String appKey, Boolean isDisplayName) throws Exception{
        ApplicationInstanceService  applicationInstanceService =
            Platform.getService(ApplicationInstanceService.class);
       ApplicationInstance appInstance = null;
        appInstance = applicationInstanceService.findApplicationInstanceByKey(new Long(appKey).longValue());
        if(appInstance != null){
            if(isDisplayName && appInstance.getDisplayName()
                !=null && !"".equals(appInstance.getDisplayName())){
                    return appInstance.getDisplayName();
            }else
                return appInstance.getApplicationInstanceName();
        }
        return null;
    }


    /**
     * Display name, falling back to the instance name when the display name is empty.
     */
    public String getAppInstanceDisplayName(String appKey) throws Exception {
         return getAppInstance( appKey, Boolean.TRUE);
    }

    public String getAppInstanceName(String appKey) throws Exception {
        return getAppInstance( appKey, Boolean.FALSE);
    }

    /**
     * Returns catalog metadata database column name mapped to display name, leaving out columns
     * named in the exclusion set from CatalogMetaDataUtil.
     */
    @Override
    public Map<String, String> getCatalogMetaDataDefinitionAttribute() throws Exception {
        Set<String> exclusionAttributeSet =
            CatalogMetaDataUtil.getCatalogMetaDetaExclusionSet();
        Map<String, String> catalogMetaDataDefinitionAttributeMap =
            new HashMap<String, String>();

        MetaDataDefinitionManager metaDataDefinitionManager =
            Platform.getService(MetaDataDefinitionManager.class);

        try {
            List<MetaDataDefinition> dataDefinitions =
                metaDataDefinitionManager.getMetadataForCatalogItem();
            if (dataDefinitions != null) {
                for (MetaDataDefinition metaDataDefinition : dataDefinitions) {
                    // The exclusion test uses the database column name, the same value that
                    // becomes the map key.
                    if (!exclusionAttributeSet.contains(metaDataDefinition.getDbColumnName())) {
                        catalogMetaDataDefinitionAttributeMap.put(metaDataDefinition.getDbColumnName(),
                                                                  metaDataDefinition.getDisplayName());
                    }
                }
            }
            dataDefinitions = null;
        } catch (OperationNotSupportedException e) {
            // When the operation is not supported, the problem is logged at FINE only and an empty
            // map is returned.
            RequestLogger.LOGGER.log(Level.FINE,
                                     "Error occured while retriving Catalog details as metadata definition.",
                                     e);
        }

        return catalogMetaDataDefinitionAttributeMap;
    }
            /**
             * Maps each account key to the key of the application instance that account belongs
             * to. Output order follows the input, and one entry is added per account. The first
             * account that fails stops the loop with an exception whose parameters carry the whole
             * key list and the error message.
             */
            public List<String> getApplicationInstanceKeysForAccounts(List<String> accountKeys)
                throws RequestServiceException {
                ProvisioningServiceInternal provisioningServiceInt =
                    Platform.getService(ProvisioningServiceInternal.class);

                List<String> applicationInstanceKeys = new ArrayList<String>();
                for (String accountKey : accountKeys) {
                    try {
                        // The key must parse as a long. A missing account or a missing application
                        // instance shows up as an exception caught below.
                        long applicationInstanceKey =
                            provisioningServiceInt.findProvisionedAccount(Long.parseLong(accountKey)).getAppInstance().getApplicationInstanceKey();
                        applicationInstanceKeys.add(String.valueOf(applicationInstanceKey));
                    } catch (Exception e) {
                        Serializable[] params = { (Serializable)accountKeys, e.getMessage() };
                        __.LOGGER.log(Level.WARNING, "IAM-2040602", params);
                        throw new RequestServiceException("IAM-2040602",
                                                          LRB.DEFAULT.getString("IAM-2040602", params),
                                                          params);
                    }
                }
                return applicationInstanceKeys;
            }

            /**
             * Maps entitlement instance keys to the keys of their entitlements, using one batch
             * call.
             */
            public List<String> getEntitlementKeysForInstances(List<String> entitlementInstanceKeys)
                throws RequestServiceException {
                ProvisioningService provisioningService =
                    Platform.getService(ProvisioningService.class);

                long[] entInstanceKeys = new long[entitlementInstanceKeys.size()];
                for (int index = 0; index < entitlementInstanceKeys.size(); index++) {
                    // Parsing happens outside the try, so a non-numeric key escapes as a
                    // NumberFormatException rather than a RequestServiceException.
                    entInstanceKeys[index] = Long.valueOf(entitlementInstanceKeys.get(index)).longValue();
                }

                try {
                    List<EntitlementInstance> entitlementInstances =
                        provisioningService.getEntitlementInstances(entInstanceKeys);
                    List<String> entitlementKeys = new ArrayList<String>(entitlementInstances.size());
                    for (EntitlementInstance entitlementInstance : entitlementInstances) {
                        // One key is added for each returned instance, so two instances of the
                        // same entitlement give the same key twice.
                        entitlementKeys.add(String.valueOf(entitlementInstance.getEntitlement().getEntitlementKey()));
                    }
                    return entitlementKeys;
                } catch (Exception e) {
                    Serializable[] params = { (Serializable)entitlementInstanceKeys, e.getMessage() };
                    __.LOGGER.log(Level.WARNING, "IAM-2040603", params);
                    throw new RequestServiceException("IAM-2040603",
                                                      LRB.DEFAULT.getString("IAM-2040603", params),
                                                      params);
                }
            }


      /**
           * Gets the entitlement display name for the given entitlement key.
           */
          public String getEntitlementDisplayName(String entKey) throws Exception {
              String entitlementDisplayname =null;
              try {
              EntitlementService entitlementService = Platform.getService(EntitlementService.class);
              // entKey must parse as a long. A failure here is wrapped below like a lookup
              // failure.
              Entitlement entitlement= entitlementService.findEntitlement(new Long(entKey).longValue());
              if (entitlement != null) {
                  entitlementDisplayname = entitlement.getDisplayName();
              }
              // Null when no entitlement is found for the key.
              return entitlementDisplayname;
              } catch (Exception e) {
                  Serializable[] params = { entKey, e.getMessage() };
                  __.LOGGER.log(Level.WARNING, "IAM-2040603", params);
                  // Uses the same message key as getEntitlementKeysForInstances, with entKey and
                  // the error text as parameters.
                  throw new RequestServiceException("IAM-2040603",
                                                    LRB.DEFAULT.getString("IAM-2040603", params),
                                                    params);
              }
          }

    /**
     * Checks a request whose first beneficiary asks for both application instances and
     * entitlements. An entitlement whose IT resource and object match a requested instance must
     * depend on that instance's entity, and only one beneficiary may be present. An entitlement
     * with no matching instance must not depend on any entity. Violations are collected, and the
     * first one is thrown with the full list attached.
     */
    public void validateEntitlementAppInstances(Request request) throws RequestServiceException {
                List<Beneficiary> beneficiaries = request.getBeneficiaries();
                // With no beneficiaries there is nothing to check.
                if (beneficiaries == null || beneficiaries.size() == 0) {
                    return;
                }
                // Only the first beneficiary's target entities are examined, although the
                // beneficiary count is used below.
                List<RequestBeneficiaryEntity> entities = beneficiaries.get(0).getTargetEntities();
                Map<String, RequestBeneficiaryEntity> appInstanceEntityMap =
                    new HashMap<String, RequestBeneficiaryEntity>();
                Map<String, RequestBeneficiaryEntity> entitlementEntityMap =
                    new HashMap<String, RequestBeneficiaryEntity>();
                // Entities are split by type and keyed by entity key. A repeated key keeps the
                // last entity. Entities of other types are ignored.
                for (RequestBeneficiaryEntity entity : entities) {
                    if (OIMType.ApplicationInstance.equals(entity.getRequestEntityType())) {
                        appInstanceEntityMap.put(entity.getEntityKey(), entity);
                    } else if (OIMType.Entitlement.equals(entity.getRequestEntityType())) {
                        entitlementEntityMap.put(entity.getEntityKey(), entity);
                    }
                }

                // Pairing needs at least one of each kind, so a request with only instances or
                // only entitlements passes.
                if (appInstanceEntityMap.size() == 0 || entitlementEntityMap.size() == 0) {
                    return;
                }

                // Both sets are non-empty here, which the criteria builders below need.
                List<Entitlement> entitlements = findEntitlements(entitlementEntityMap.keySet());
                List<ApplicationInstance> appInstances =
                    findApplicationInstances(appInstanceEntityMap.keySet());
                Map<String, ApplicationInstance> resourceAppIstanceMap =
                    new HashMap<String, ApplicationInstance>();
                // Indexes requested instances by "itResourceKey:objectKey". For example, IT
                // resource 5 and object 12 give "5:12". Two instances with the same pair leave
                // only the later one in the map.
                for (ApplicationInstance appInstance : appInstances) {
                    String itResourceKey = String.valueOf(appInstance.getItResourceKey());
                    String objectKey = String.valueOf(appInstance.getObjectKey());
                    String key = itResourceKey + DELIMITER + objectKey;
                    resourceAppIstanceMap.put(key, appInstance);
                }

                List<OIMError> errors = new ArrayList();
                for (Entitlement entitlement : entitlements) {
                    String itResourceKey = String.valueOf(entitlement.getItResourceKey());
                    String objectKey = String.valueOf(entitlement.getObjectKey());
                    String key = itResourceKey + DELIMITER + objectKey;
                    // A hit means the entitlement belongs to an application instance that is also
                    // in this request.
                    ApplicationInstance appInstance = resourceAppIstanceMap.get(key);
                    if (appInstance != null) {
                        RequestBeneficiaryEntity appInstanceReqEntity =
                            appInstanceEntityMap.get(String.valueOf(appInstance.getApplicationInstanceKey()));
                        RequestBeneficiaryEntity entitlementRequestEntity =
                            entitlementEntityMap.get(String.valueOf(entitlement.getEntitlementKey()));
                        // Flags the pair when the request has more than one beneficiary, or when
                        // the entitlement's dependsOn entity is not the requested instance entity.
                        // For example, an entitlement on "5:12" that depends on nothing is flagged
                        // against the "5:12" instance.
                        if (beneficiaries.size() > 1 ||
                            !appInstanceReqEntity.equals(entitlementRequestEntity.getDependsOnEntity())) {
                            Serializable[] errorParams =
                                { appInstance.getDisplayName(), entitlement.getDisplayName() };
                            errors.add(new OIMError("IAM-2050602",
                                                    LRB.DEFAULT.getString("IAM-2050602", errorParams),
                                                    errorParams));
                        }
                    } else {
                        // No requested instance matches this entitlement. It is flagged only if it
                        // still depends on some entity, which then must point at an instance
                        // outside its IT resource and object pair.
                        RequestBeneficiaryEntity entitlementEntity =
                            entitlementEntityMap.get(String.valueOf(entitlement.getEntitlementKey()));
                        if (entitlementEntity != null && entitlementEntity.getDependsOnEntity() != null) {
                            String appInstanceEntityKey =
                                entitlementEntity.getDependsOnEntity().getEntityKey();
                            ApplicationInstance appInstnce = null;
                            // Linear scan of the fetched instances for the one whose key equals
                            // the dependsOn entity key.
                            for (ApplicationInstance applicationInstance : appInstances) {
                                if (String.valueOf(applicationInstance.getApplicationInstanceKey()).equals(appInstanceEntityKey)) {
                                    appInstnce = applicationInstance;
                                    break;
                                }
                            }

                            // appInstnce stays null when the dependsOn key is not among the
                            // fetched instances. In that case the dependsOn entity key is
                            // reported in place of the display name.
                            Serializable[] errorParams =
                                { entitlement.getDisplayName(),
                                  appInstnce != null ? appInstnce.getDisplayName() : appInstanceEntityKey };
                            errors.add(new OIMError("IAM-2050607",
                                                    LRB.DEFAULT.getString("IAM-2050607", errorParams),
                                                    errorParams));
                        }
                    }
                }

                // Only the first error fills the exception's code, message and data, while
                // setErrors carries all of them.
                if (errors.size() > 0) {
                    OIMError error = errors.get(0);
                    __.LOGGER.log(Level.SEVERE, error.getErrorCode(), error.getErrorData());
                    RequestServiceException rse =
                        new RequestServiceException(error.getErrorCode(),
                                                    error.getErrorMessage(),
                                                    error.getErrorData());
                    rse.setErrors(errors);
                    throw rse;
                }

            }

            /**
             * Fetches application instances by key with one search built as a left-nested OR. For
             * example, keys a, b and c give ((a OR b) OR c). An empty set would leave the criteria
             * null. Only GenericAppInstanceServiceException is wrapped.
             */
            private List<ApplicationInstance> findApplicationInstances(Set<String> appInstanceKeys) throws RequestServiceException {
                SearchCriteria appInstanceSearchCriteria = null;
                for (String appInstanceKey : appInstanceKeys) {
                    SearchCriteria searchCriteria =
                        new SearchCriteria("appInstanceKey",
                                           appInstanceKey, SearchCriteria.Operator.EQUAL);
                    if (appInstanceSearchCriteria == null) {
                        appInstanceSearchCriteria = searchCriteria;
                    } else {
                        appInstanceSearchCriteria =
                                new SearchCriteria(appInstanceSearchCriteria, searchCriteria,
                                                   SearchCriteria.Operator.OR);
                    }
                }
                ApplicationInstanceService appInstanceService =
                    Platform.getService(ApplicationInstanceService.class);
                List<ApplicationInstance> appInstances = null;
                try {
                    // No config parameters are passed, so no sort order is requested.
                    appInstances =
                            appInstanceService.findApplicationInstance(appInstanceSearchCriteria, null);
                } catch (GenericAppInstanceServiceException e) {
                    // The key set is copied into an ArrayList so the list of keys can go into the
                    // Serializable error parameters.
                    Serializable[] errorParams = { new ArrayList<String>(appInstanceKeys), e.getMessage() };
                    __.LOGGER.log(Level.SEVERE, "IAM-2050603", errorParams);
                    throw new RequestServiceException("IAM-2050603",
                                                      LRB.DEFAULT.getString("IAM-2050603", errorParams),
                                                      errorParams, e);
                }
                return appInstances;
            }

            /**
             * Fetches entitlements by key with a left-nested OR search, built the same way as for
             * application instances. Only GenericEntitlementServiceException is wrapped.
             */
            private List<Entitlement> findEntitlements(Set<String> entitlementKeys) throws RequestServiceException {
                SearchCriteria entitlementSearchCriteria = null;
                for (String entitlementKey : entitlementKeys) {
                    SearchCriteria searchCriteria =
                        new SearchCriteria("entitlementKey", entitlementKey,
                                           SearchCriteria.Operator.EQUAL);
                    if (entitlementSearchCriteria == null) {
                        entitlementSearchCriteria = searchCriteria;
                    } else {
                        entitlementSearchCriteria =
                                new SearchCriteria(entitlementSearchCriteria, searchCriteria,
                                                   SearchCriteria.Operator.OR);
                    }
                }
                EntitlementService entitlementService =
                    Platform.getService(EntitlementService.class);
                List<Entitlement> entitlements = null;
                try {
                    entitlements =
                            entitlementService.findEntitlements(entitlementSearchCriteria, null);
                } catch (GenericEntitlementServiceException e) {
                    // The keys are copied into an ArrayList for the error parameters, along with
                    // the service message.
                    Serializable[] errorParams =
                    { new ArrayList<String>(entitlementKeys), e.getMessage() };
                    __.LOGGER.log(Level.SEVERE, "IAM-2050604", errorParams);
                    throw new RequestServiceException("IAM-2050604",
                                                      LRB.DEFAULT.getString("IAM-2050604", errorParams),
                                                      errorParams, e);
                }
                return entitlements;
            }

            /**
             * For an entitlement entity, finds the application instance that shares the
             * entitlement's object key and IT resource key and returns a new ApplicationInstance
             * entity holding that instance's key. Every other entity type gives null.
             */
            public RequestBeneficiaryEntity getDependsOnEntity(RequestBeneficiaryEntity dependentEntity) throws RequestServiceException {
                if (dependentEntity.getRequestEntityType().equals(OIMType.Entitlement)) {
                    EntitlementService entitlementService =
                        Platform.getService(EntitlementService.class);
                    Entitlement entitlement;
                    try {
                        // The entity key must parse as a long. Any failure, including a bad key,
                        // is wrapped with the key and the error text.
                        entitlement =
                                entitlementService.findEntitlement(Long.parseLong(dependentEntity.getEntityKey()));
                    } catch (Exception e) {
                        Serializable[] errorParams = { dependentEntity.getEntityKey(), e.getMessage() };
                        __.LOGGER.log(Level.SEVERE, "IAM-2050606", errorParams);
                        throw new RequestServiceException("IAM-2050606",
                                                          LRB.DEFAULT.getString("IAM-2050606", errorParams),
                                                          errorParams, e);
                    }

                    ApplicationInstanceService appInstanceService =
                        Platform.getService(ApplicationInstanceService.class);
                    SearchCriteria crit2 =
                        new SearchCriteria("APP_INSTANCE.OBJECT_KEY",
                                           entitlement.getObjectKey(), SearchCriteria.Operator.EQUAL);
                    SearchCriteria crit3 =
                        new SearchCriteria("itResourceKey",
                                           entitlement.getItResourceKey(), SearchCriteria.Operator.EQUAL);
                    // Both conditions must hold. For example, an entitlement on object 12 and IT
                    // resource 5 matches only instances with object 12 and IT resource 5.
                    SearchCriteria crit =
                        new SearchCriteria(crit2, crit3, SearchCriteria.Operator.AND);
                    List<ApplicationInstance> appInstances;
                    try {
                        appInstances =
                                appInstanceService.findApplicationInstance(crit, null);
                    } catch (GenericAppInstanceServiceException e) {
                        Serializable[] errorParams =
                        { entitlement.getObjectKey(), entitlement.getItResourceKey(), e.getMessage() };
                        __.LOGGER.log(Level.SEVERE, "IAM-2050605", errorParams);
                        throw new RequestServiceException("IAM-2050605",
                                                          LRB.DEFAULT.getString("IAM-2050605", errorParams),
                                                          errorParams, e);
                    }
                    RequestBeneficiaryEntity dependsOnEntity = new RequestBeneficiaryEntity();
                    dependsOnEntity.setRequestEntityType(OIMType.ApplicationInstance);
                    // The first returned instance is used. With no sort requested, which instance
                    // comes first is whatever order the service returns.
                    dependsOnEntity.setEntityKey(String.valueOf(appInstances.get(0).getApplicationInstanceKey()));
                    return dependsOnEntity;
                }
                // Returned for any entity that is not an entitlement.
                return null;
            }

       }
