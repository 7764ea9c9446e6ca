/*
 * Answers the request UI's lookups: which users or organizations can be beneficiaries, which
 * resources or users a request template can act on, the current values of a chosen entity, and
 * lookup, IT resource, dependency and custom-attribute values. The methods get their data from
 * services obtained through Platform.getService and turn search hits or result-set rows into
 * Beneficiary, RequestEntity or map values. The modelName argument, matched against the template
 * name constants, picks the branch that runs. The only instance state is userAttrMap, which the
 * constructor fills and getBeneficiariesForEntity reads. Most failures are logged under a message
 * key and rethrown as RequestServiceException.
 */
package oracle.iam.requestactions.plugins.ui;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcNotAtomicProcessException;
import Thor.API.Exceptions.tcNotProvisionedException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcVersionNotDefinedException;
import Thor.API.Exceptions.tcVersionNotFoundException;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.tcResultSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchCriteriaUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestUIHelper;
import oracle.iam.request.template.vo.EntityType;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.requestactions.impl.RequestactionsLogger;
import oracle.iam.requestactions.resources.LRB;

/**
    Request UI Helpers. Class contains methods that are invoked during the various UI processing of requests.
 */
public class RequestUIHelperImpl implements RequestUIHelper {

    //	Constants used in this class
    private static final String SENSITIVE_DATA="*********";
    /**
     * Operation names passed to provisioning findObjects by the beneficiary-keyed
     * getEntitiesForSelection; the request model name decides which one is sent.
     */
    private static final String DISABLE="Disable";
    private static final String ENABLE="Enable";
    private static final String REVOKE="Revoke";
    private static final String MODIFY="Modify";
    /**
     * Status text compared exactly, case included, against each associated user's resource status;
     * a dependent resource counts as already held only when some row has a status other than this
     * one.
     */
    private static final String REVOKED="Revoked";

    /**
     * Per-instance table from UI filter attribute names to the column names used by the object
     * association query. The constructor fills it once, and afterwards it is only read, in
     * getBeneficiariesForEntity, so one instance can serve many calls without it changing.
     */
    private Map<String,String> userAttrMap=new HashMap<String,String>();	//	Map of user attributes

    //Request Templates Name List
    private static String PROV_RESOURCE = "Provision Resource";
    /**
     * Request template names matched against the modelName argument. The beneficiary-keyed
     * getEntitiesForSelection matches them ignoring case, while the other methods use equals, so
     * case matters there.
     */
    private static String SELF_PROV_RESOURCE = "Self-Request Resource";
    private static String MODIFY_PROV_RESOURCE = "Modify Provisioned Resource";
    private static String SELF_MODIFY_PROV_RESOURCE = "Self Modify Provisioned Resource";
    private static String ENABLE_PROV_RESOURCE = "Enable Provisioned Resource";
    private static String DISABLE_PROV_RESOURCE = "Disable Provisioned Resource";
    private static String DEPROV_RESOURCE = "De-Provision Resource";
    private static String SELF_DEPROV_RESOURCE = "Self De-Provision Resource";
    private static String ASSIGN_ROLES = "Assign Roles";
    private static String SELF_ASSIGN_ROLES = "Self Assign Roles";
    private static String REMOVE_FROM_ROLES = "Remove from Roles";
    private static String SELF_REMOVE_FROM_ROLES = "Self Remove Roles";
    private static String USER_MODIFY_PROFILE = "Modify User Profile";
    private static String SELF_MODIFY_PROFILE = "Modify Self Profile";
    private static String ENABLE_USER = "Enable User";
    private static String DISABLE_USER = "Disable User";
    private static String DELETE_USER = "Delete User";

    /**
     * Fills userAttrMap. A filter key needs an entry here for getBeneficiariesForEntity to rename
     * it before calling getAssociatedUsers; keys without an entry are passed on unchanged.
     */
    public RequestUIHelperImpl() {
        /**
         * This table maps the search attribute names to the ones OIM uses.
         */

        userAttrMap.put("User Login","Users.User ID");
        userAttrMap.put("First Name","Users.First Name");
        userAttrMap.put("Last Name","Users.Last Name");
        userAttrMap.put("User Status","Users.Status");
        userAttrMap.put("usr_manager_key","Users.Manager Key");
        // Unlike the other entries, Display Name maps to the bare usr_display_name column, the
        // same column read back from each associated user row.
        userAttrMap.put("Display Name", "usr_display_name");

    }

    /**
        Returns Users for the passed search criteria by calling the search method of the user management service.
        @param beneficiaryType User/Organization
        @param criteria SearchCriteria
        @param retAttrs Attributes to be returned as a part of the Beneficiary object, can be null
        @param configParams additional parameters, can be null
        @return the List of Beneficiaries for the passed search criteria.
     */
    @Override
    public List<Beneficiary> getBeneficiaries(String beneficiaryType, SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams) throws RequestServiceException {

        // Builds one Beneficiary per search hit, keyed by the entity id and carrying the attribute
        // map of the hit. User searches are narrowed to Active users, while organization searches
        // use the criteria as given. Any other beneficiaryType falls through to an empty list, and
        // the match on the type is case sensitive.
        List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
        Beneficiary beneficary = null;
        User user = null;
        try {
            if (beneficiaryType.equals("User")) {
                UserManager usrImpl  = Platform.getService(UserManager.class);
                // The caller's criteria is ANDed with Status equal Active, so a disabled user that
                // matches the criteria is still left out; retAttrs and configParams go straight to
                // the search.
                SearchCriteria isActive = new SearchCriteria("Status","Active", SearchCriteria.Operator.EQUAL);
                SearchCriteria newSearchCriteria = new SearchCriteria(criteria, isActive, SearchCriteria.Operator.AND);
                List<User> users = usrImpl.search(newSearchCriteria,retAttrs,configParams);
                for (int i = 0; i < users.size(); ++i) {
                    user = users.get(i);
                    beneficary = new Beneficiary();
                    beneficary.setBeneficiaryKey(user.getEntityId());
                    beneficary.setBeneficiaryType("User");
                    HashMap<String, Object> attributes = user.getAttributes();
                    beneficary.setAttributes(user.getAttributes());
                    beneficiaries.add(beneficary);
                }
            } else if (beneficiaryType.equals("Organization")) {
                OrganizationManager ogrImpl = Platform.getService(OrganizationManager.class);
                // No status condition is added for organizations; the criteria reaches the
                // organization search unchanged.
                List<Organization>orgs = ogrImpl.search(criteria,retAttrs,configParams);
                Organization org;
                for (int i = 0; i < orgs.size(); ++i) {
                    org = orgs.get(i);
                    beneficary = new Beneficiary();
                    beneficary.setBeneficiaryKey(org.getEntityId());
                    beneficary.setBeneficiaryType("Organization");
                    beneficary.setAttributes(org.getAttributes());
                    beneficiaries.add(beneficary);
                }
            }
            return beneficiaries;
        } catch (AccessDeniedException ade) {
            // Each failure type maps to its own message key and is rethrown as
            // RequestServiceException with the cause attached, so callers deal with a single
            // checked exception type.
            Object[] params = {ade.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE,"IAM-2040049",params);
            throw new RequestServiceException("IAM-2040049:"+LRB.DEFAULT.getString("IAM-2040049",params), ade);
        } catch (OrganizationManagerException oe) {
            // This handler rethrows without logging, and its message is built without the cause's
            // text.
            throw new RequestServiceException("IAM-2040050:"+LRB.DEFAULT.getString("IAM-2040050"), oe);
        } catch (UserSearchException ues) {
            Object [] params = {ues.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE,"IAM-2040069",params);
            throw new RequestServiceException("IAM-2040069:"+LRB.DEFAULT.getString("IAM-2040069"), ues);
        }
    }

    /**
        To provide for a custom selection of entities to provision for bulk requests, this method may be used.
        @param operation Resource operation
        @param userKeys Array of Beneficiary Keys
        @param map of additional parameters, can be null
        @return list of the resource instance keys that can be shown to be selected.
     */
    @Override
    public List<String> getAllowedResources(String operation, String[] userKeys, Map map) {
        // Lists the user-object instance keys that findObjects returns for the given operation and
        // user keys. Failures are logged, not thrown, so on a failure the caller receives whatever
        // was collected before it rather than an exception.
        tcProvisioningOperationsIntf provisioningService;
        provisioningService = Platform.getService(tcProvisioningOperationsIntf.class);
        List<String> resourceDetails = new ArrayList<String>();

        try {
            tcResultSet rs = null;
            // The type code "U" is the same one the beneficiary-keyed getEntitiesForSelection
            // sends for User beneficiaries; the map is passed through as is.
            rs = provisioningService.findObjects(operation, userKeys, "U", map);
            int cnt = rs.getRowCount();
            for (int i = 0; i < cnt; i++) {
                rs.goToRow(i);
                // A missing column is logged for that row, the row is skipped, and the loop goes
                // on with the next row.
                try {
                    resourceDetails.add(rs.getStringValue("Users-Object Instance For User.Key"));
                } catch (tcColumnNotFoundException e) {
                    Object [] params={e.getMessage()};
                    RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040048", params);
                }
            }
        } catch (tcAPIException e) {
            // An API failure ends the walk; the list built so far is returned.
            Object [] params={e.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040070", params);
        }
        return resourceDetails;
    }

    /**
     * Returns a new empty map for every input, so callers get no entity types from this helper
     * whatever keys, type or template they pass.
     */
    @Override
    public Map<String, String> getEntityTypes(long[] beneficiaryKeys, String beneficiaryType, String templateName, Map filterMap) throws RequestServiceException {
        				return new HashMap<String, String>();
    }

    /**
        Takes care of adding the appropriate resources to the Map based on if the requested entities was
        passed or not.
        @param resources The Map to which the entities will be added.
        @param tableData The tcResultSet which holds the <code>tcResultSet</code> object with the resource data.
        @param entityTypes List of <code>EntityType</code> which holds the attribute details configured.
     */
    public void addToResources(Map<String, String> resources, tcResultSet tableData, List<EntityType> entityTypes) throws RequestServiceException {
        // Copies Objects.Key to Objects.Name pairs from the rows of tableData into resources,
        // which is changed in place. A null or empty entityTypes list means no filtering.
        // Otherwise a row is kept only when its object name equals some entity type name, ignoring
        // case: with entity types ["LDAP User"], a row named "ldap user" is kept and a row named
        // "AD User" is dropped. A repeated key overwrites the earlier name.
        boolean hasEntityTypes = entityTypes!=null && entityTypes.size()>0;
        try {
            // Values are read from the current row, so the cursor has to be moved with goToRow
            // before any getStringValue call.
            for(int k=0; k<tableData.getRowCount();k++) {
                tableData.goToRow(k);
                if (hasEntityTypes) {
                    for (EntityType eType:entityTypes) {
                        if (eType.getName().equalsIgnoreCase(tableData.getStringValue("Objects.Name"))) {
                            resources.put(tableData.getStringValue("Objects.Key"),tableData.getStringValue("Objects.Name"));
                        }
                    }
                } else {
                    resources.put(tableData.getStringValue("Objects.Key"),tableData.getStringValue("Objects.Name"));
                }
            }
        } catch (tcColumnNotFoundException e) {
            // Column and API failures both abort the copy, leaving resources holding only the rows
            // added before the failure.
            Object [] params={e.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040054",params);
            throw new RequestServiceException("IAM-2040054:"+LRB.DEFAULT.getString("IAM-2040054",params), e);
        } catch (tcAPIException e) {
            Object [] params={e.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040057",params);
            throw new RequestServiceException("IAM-2040057:"+LRB.DEFAULT.getString("IAM-2040057",params), e);
        }
    }

    /**
     * Finds the beneficiaries associated with the object objectKey. For users it runs two lookups,
     * a search of Active users matching any filter entry and then the object's associated users,
     * and it keeps only users found by both, each once. For organizations it returns every
     * associated organization row. For users with at least one search hit, filterMap is rewritten
     * in place, so callers cannot rely on its keys afterwards.
     */
    @Override
    public List<Beneficiary> getBeneficiariesForEntity(String beneficiaryType, long objectKey, Map filterMap) throws RequestServiceException {
        List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
        Beneficiary beneficary = null;
        tcResultSet tableData = null;
        HashMap<String,Object> attributes = null;
        tcObjectOperationsIntf objectUtility = Platform.getService(tcObjectOperationsIntf.class);

        try {
            if (beneficiaryType.equals("User")) {
                ArrayList<String> attributeList=new ArrayList<String>();
                ArrayList<String> attrValueList=new ArrayList<String>();
                ArrayList<String> comparatorList=new ArrayList<String>();
                StringBuffer conjunction = new StringBuffer();
                // Filter entries are joined with or, so a user matching any one of them passes the
                // search; every entry uses the equals comparator.
                conjunction.append("or");
                SearchCriteria scr;
                Set<String> retAttr=new HashSet<String>();


                // The three lists stay aligned by index: entry i of attributeList, attrValueList
                // and comparatorList together form one condition. Keys and values are cast to
                // String, so non-string entries raise ClassCastException.
                if (filterMap!=null) {
                    for(Iterator ite=filterMap.keySet().iterator(); ite.hasNext();) {
                        String key = (String)ite.next();
                        String value = (String)filterMap.get(key);
                        attributeList.add(key);
                        attrValueList.add(value);
                        comparatorList.add("equals");
                    }
                }

                scr = SearchCriteriaUtils.toSearchCriteria(attributeList, attrValueList, comparatorList, conjunction.toString());
                // When toSearchCriteria returns null, the search falls back to a User Login
                // criterion of "*".
                if(scr == null)
                    scr= new SearchCriteria("User Login","*",SearchCriteria.Operator.EQUAL);

                // Only User Login is requested, because the search result is used just for its
                // entity ids.
                retAttr.add("User Login");
                UserManager usrImpl  = Platform.getService(UserManager.class);
                SearchCriteria isActive = new SearchCriteria("Status","Active", SearchCriteria.Operator.EQUAL);
                // As in getBeneficiaries, the criteria is ANDed with Status equal Active.
                SearchCriteria newSearchCriteria = new SearchCriteria(scr, isActive, SearchCriteria.Operator.AND);
                List<User> users = usrImpl.search(newSearchCriteria,retAttr,null);
                Set<String> userKeys = new HashSet<String>();
                // With no matching users, the association lookup is not needed, and filterMap is
                // left untouched in that case.
                if(users.size() == 0)
                    return beneficiaries;
                for (int i = 0; i < users.size(); ++i) {
                    User user = users.get(i);
                    userKeys.add(user.getEntityId());
                }
                // Rewrites filterMap in place: every key that has a userAttrMap entry is renamed
                // to its column name, keys without an entry are kept, and Users.Status is set to
                // Active. For example, {First Name=Ann, Dept=X} becomes {Users.First Name=Ann,
                // Dept=X, Users.Status=Active}.
                if(filterMap != null)
                {
                    List<String> matchedKeys = new ArrayList<String>();
                    for(Iterator<String> it = filterMap.keySet().iterator();it.hasNext();)
                    {
                        String key = it.next();
                        String oldAttr = userAttrMap.get(key);
                        if(oldAttr!=null)
                        {
                            matchedKeys.add(key);
                        }

                    }
                    // Keys are collected first and renamed in a second loop, because removing and
                    // adding keys while iterating the map's key set would invalidate that
                    // iterator.
                    for(String key : matchedKeys)
                    {
                        String val = (String)filterMap.remove(key);
                        filterMap.put(userAttrMap.get(key), val);
                    }
                    filterMap.put(userAttrMap.get("User Status"), "Active");
                }   

                // The association query receives the rewritten map; a null result leaves the list
                // empty.
                tableData = objectUtility.getAssociatedUsers("Modify", objectKey, filterMap);
                if(tableData != null)
                {
                    for(int k=0; k< tableData.getRowCount();k++) {
                        tableData.goToRow(k);
                        String beneficiaryKey = tableData.getStringValue("Users.Key");
                        // Rows for users outside the Active search result are skipped, so the
                        // result is the intersection of both lookups.
                        if(!userKeys.contains(beneficiaryKey)){
                            continue;	//	User being processed is not among the beneficiaries filtered by the search criteria.
                        }
                        // When one user key appears in several rows, a linear scan over the
                        // beneficiaries built so far keeps only the first; the cost of these scans
                        // grows with the square of the result size.
                        boolean beneficiaryAlreadyAdded = false;
                        for (Beneficiary beneficiary : beneficiaries) {
                            if (beneficiaryKey.equals(beneficiary.getBeneficiaryKey())) {
                                beneficiaryAlreadyAdded = true;
                                break;
                            }
                        }
                        if (beneficiaryAlreadyAdded) {
                            continue;
                        }
                        attributes = new HashMap<String, Object>();
                        beneficary = new Beneficiary();
                        beneficary.setBeneficiaryKey(beneficiaryKey);
                        beneficary.setBeneficiaryType("User");
                        // The attribute map is keyed by the user manager's attribute ids and
                        // filled from the row's column names, the reverse direction of
                        // userAttrMap.
                        attributes.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(),tableData.getStringValue("Users.User ID"));        // "User Login"
                        attributes.put(UserManagerConstants.AttributeName.FIRSTNAME.getId(),tableData.getStringValue("Users.First Name"));   // "First Name,
                        attributes.put(UserManagerConstants.AttributeName.LASTNAME.getId(),tableData.getStringValue("Users.Last Name"));     // "Last Name"
                        attributes.put(UserManagerConstants.AttributeName.DISPLAYNAME.getId(),tableData.getStringValue("usr_display_name"));// Display Name
                        beneficary.setAttributes((Map<String, Object>) attributes);
                        beneficiaries.add(beneficary);
                    }
                }
            } else if (beneficiaryType.equals("Organization")) {
                // Organizations get no Active filter and no de-duplication; each row becomes a
                // Beneficiary holding only the organization name.
                tableData = objectUtility.getAssociatedOrganizations(objectKey,filterMap);
                if(tableData != null){
                    for(int k=0; k< tableData.getRowCount();k++) {
                        tableData.goToRow(k);
                        beneficary = new Beneficiary();
                        beneficary.setBeneficiaryKey(tableData.getStringValue("Organizations.Key"));
                        beneficary.setBeneficiaryType("Organization");
                        attributes = new HashMap<String, Object>();
                        attributes.put("Organizations.Organization Name", tableData.getStringValue("Organizations.Organization Name"));
                        beneficary.setAttributes((Map<String, Object>) attributes);
                        beneficiaries.add(beneficary);
                    }
                }
            }
            // Any beneficiaryType other than User or Organization returns the empty list.
            return beneficiaries;
        } catch (tcObjectNotFoundException ne) {
            Object [] params={ne.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040058",params);
            throw new RequestServiceException("IAM-2040058:"+LRB.DEFAULT.getString("IAM-2040058",params), ne);
        } catch (tcColumnNotFoundException e) {
            Object [] params={e.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040054", params);
            throw new RequestServiceException("IAM-2040054:"+LRB.DEFAULT.getString("IAM-2040054",params), e);
        } catch (tcAPIException e) {
            Object [] params={e.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040059",params);
            throw new RequestServiceException("IAM-2040059:"+LRB.DEFAULT.getString("IAM-2040059",params), e);
        } catch (AccessDeniedException ade) {
            Object [] params={ade.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040049",params);
            throw new RequestServiceException("IAM-2040049:"+LRB.DEFAULT.getString("IAM-2040049",params), ade);
        } catch (UserSearchException ues) {
            Object [] params={ues.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040069",params);
            throw new RequestServiceException("IAM-2040069:" + LRB.DEFAULT.getString("IAM-2040069"), ues);
        }
    }

    /**
     * Groups provisioned resource instances by user key for bulk modify, revoke, enable or disable
     * requests. The model name chooses the operation, and findObjects is called once for all
     * beneficiary keys. Each row whose object name is in entityTypes becomes a RequestEntity added
     * to its user's list. Unknown model names and non-User beneficiary types give an empty map,
     * and retAttrs and filterMap are not read.
     */
    @Override
    public Map<String, List<RequestEntity>> getEntitiesForSelection(long[] beneficiaryKeys, List<String> entityTypes, String modelName, Set<String> retAttrs, Map filterMap) throws RequestServiceException {
        HashMap<String,List<RequestEntity>> resolutionDetails = new HashMap<String,List<RequestEntity>>();
        List<RequestEntity> requestEntities;
        tcResultSet tableData=null;
        RequestEntity entity=null;
        RequestEntityAttribute attribute=null;
        tcProvisioningOperationsIntf provisioningUtility = Platform.getService(tcProvisioningOperationsIntf.class);

        RequestService reqService = Platform.getService(RequestService.class);
        // getModel runs before the model name is checked, so the model's entity type and
        // beneficiary type are read even when the name later matches none of the templates.
        RequestModel model=reqService.getModel(modelName);
        String entityType = model.getEntityType();	                // Get the entitytype for the request - Entity Type - Resource

        String beneficiaryType = model.getBeneficiaryType();	//	User - Beneficiary Type

        String operation=null;
        // Name matching here ignores case. The admin and self variants of modify and of
        // de-provision each map to one operation, enable and disable each have a single template,
        // and any other name returns the empty map at once.
        if (modelName.equalsIgnoreCase(MODIFY_PROV_RESOURCE) ||
            modelName.equalsIgnoreCase(SELF_MODIFY_PROV_RESOURCE)) {
            operation = MODIFY;
        } else if (modelName.equalsIgnoreCase(DEPROV_RESOURCE) ||
                   modelName.equalsIgnoreCase(SELF_DEPROV_RESOURCE))  {
            operation = REVOKE;
        } else if (modelName.equalsIgnoreCase(ENABLE_PROV_RESOURCE)) {
            operation = ENABLE;
        } else if (modelName.equalsIgnoreCase(DISABLE_PROV_RESOURCE)) {
            operation = DISABLE;
        } else {
            /**
             * Model name does not match configured model names.
             */
            return resolutionDetails;
        }
        // type stays null for non-User beneficiaries, but those beneficiaries skip the lookup
        // below under the same condition, so only "U" is ever sent.
        String type=null;
        if (beneficiaryType.equalsIgnoreCase("User")){
            type="U";
        }

        if (beneficiaryType.equalsIgnoreCase("User"))
        {
            // findObjects takes string keys, so each long key is converted; for example, {5, 42}
            // becomes ["5", "42"].
            String[] keys = new String[beneficiaryKeys.length];
            for(int k=0;k<beneficiaryKeys.length;k++)
            {
                keys[k] =String.valueOf(beneficiaryKeys[k]);
            }

            try {
                tableData = provisioningUtility.findObjects(operation, keys, type, null);
                for(int index=0; index<tableData.getRowCount(); index++) {
                    tableData.goToRow(index);
                    // contains is case sensitive, so an entity type has to match the object name
                    // exactly, unlike the case-insensitive matching in addToResources.
                    if (entityTypes.contains(tableData.getStringValue("Objects.Name"))) {	//	Process only those rows where the entity name matches one of what was requested
                        String userKey= tableData.getStringValue("Users.Key");
                        // A user's list is created the first time that user appears and put back
                        // after each add, which keeps the map entry and the list in step.
                        if (resolutionDetails.containsKey(userKey)) {
                            requestEntities = resolutionDetails.get(userKey);
                        } else {
                            requestEntities = new ArrayList<RequestEntity>();
                        }
                        entity=new RequestEntity();
                        List<RequestEntityAttribute> attributesList=new ArrayList<RequestEntityAttribute>();
                        // The entity key is the user-object instance key, which is also stored as
                        // an attribute below; the entity type comes from the model and the
                        // sub-type is the object name.
                        entity.setEntityKey(tableData.getStringValue("Users-Object Instance For User.Key"));	//	AssignedResource
                        entity.setEntityType(entityType);	                    //	Entity Type
                        entity.setEntitySubType(tableData.getStringValue("Objects.Name"));

                        // Six columns of the row are copied as named attributes in a fixed order.
                        // getEntityDetails looks for an attribute named Process Instance.Key,
                        // which these entities carry.
                        attribute=new RequestEntityAttribute();
                        attribute.setName("Objects.Key");
                        attribute.setValue(tableData.getStringValue("Objects.Key"));
                        attributesList.add(attribute);

                        attribute=new RequestEntityAttribute();
                        attribute.setName("Object Instance.Key");
                        attribute.setValue(tableData.getStringValue("Object Instance.Key"));
                        attributesList.add(attribute);

                        attribute=new RequestEntityAttribute();
                        attribute.setName("Process Instance.Descriptive Data");
                        attribute.setValue(tableData.getStringValue("Process Instance.Descriptive Data"));
                        attributesList.add(attribute);

                        attribute=new RequestEntityAttribute();
                        attribute.setName("Users-Object Instance For User.Key");
                        attribute.setValue(tableData.getStringValue("Users-Object Instance For User.Key"));
                        attributesList.add(attribute);

                        attribute=new RequestEntityAttribute();
                        attribute.setName("Objects.Name");
                        attribute.setValue(tableData.getStringValue("Objects.Name"));
                        attributesList.add(attribute);

                        attribute=new RequestEntityAttribute();
                        attribute.setName("Process Instance.Key");
                        attribute.setValue(tableData.getStringValue("Process Instance.Key"));
                        attributesList.add(attribute);

                        entity.setEntityData(attributesList);
                        requestEntities.add(entity);
                        resolutionDetails.put(userKey, requestEntities);
                    }
                }
            }
            catch (tcColumnNotFoundException e) {
                // Column and API failures abort the whole grouping, and nothing partial is
                // returned.
                Object [] params={e.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040054",params);
                throw new RequestServiceException("IAM-2040054:"+LRB.DEFAULT.getString("IAM-2040054",params), e);
            } catch (tcAPIException e) {
                Object [] params={e.getMessage()};
                RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2040060",params);
                throw new RequestServiceException("IAM-2040060:"+LRB.DEFAULT.getString("IAM-2040060",params), e);
            }
        }
        return resolutionDetails;
    }

    //	Entities are not associated with specific beneficiaries in this implementation.
    @Override
    public List<RequestEntity> getEntitiesForSelection(List<String> entityTypes, String modelName, Set<String> retAttrs, SearchCriteria criteria) throws RequestServiceException {
        // Returns user entities for the user templates. Modify User Profile and Delete User search
        // with the caller's criteria, and the former also requires Active status. Enable User
        // looks only at Disabled users and Disable User only at Active ones. Names are compared
        // with equals, so case matters, and any other model name gives an empty list.
        UserManager usrImpl;
        List<RequestEntity> requestEntities=new ArrayList<RequestEntity>();
        RequestEntity entity=null;
        List<User> users;
        SearchCriteria operationCriteria;
        
        RequestService reqService = Platform.getService(RequestService.class);
        if(modelName.equals(this.USER_MODIFY_PROFILE) || modelName.equals(this.DELETE_USER)) {
            try {
                usrImpl  = Platform.getService(UserManager.class);
                SearchCriteria isActive = new SearchCriteria("Status","Active", SearchCriteria.Operator.EQUAL);
                SearchCriteria newSearchCriteria;
                // Delete User uses the criteria unchanged, so users of any status that match it
                // are returned.
                if(modelName.equals(this.USER_MODIFY_PROFILE))
                    newSearchCriteria = new SearchCriteria(criteria, isActive, SearchCriteria.Operator.AND);
                else
                    newSearchCriteria = criteria;
                users = usrImpl.search(newSearchCriteria,retAttrs,null);
                for (int i = 0; i < users.size(); ++i) {
                    entity = new RequestEntity();
                    RequestEntityAttribute attribute = null;
                    List<RequestEntityAttribute> attributesList = new ArrayList<RequestEntityAttribute>();
                    User user = users.get(i);
                    entity.setEntityKey(user.getEntityId());
                    entity.setEntityType("User");
                    Iterator iter = user.getAttributes().entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next(); 
                        // Only attributes named in retAttrs are copied, so retAttrs cannot be null
                        // here. Null values are dropped: with retAttrs {User Login, Email} and a
                        // user whose Email is null, the entity gets just User Login.
                        if(retAttrs.contains(entry.getKey())) {
                            attribute = new RequestEntityAttribute();
                            if (entry.getValue() != null) {
                                attribute.setName(entry.getKey().toString());
                                attribute.setValue(entry.getValue().toString());
                                attributesList.add(attribute);                               
                            }
                         }
                    }
                    entity.setEntityData(attributesList);
                    requestEntities.add(entity);
                }
            } catch (AccessDeniedException ade) {
                Object[] params={ade.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040049", params);
                throw new RequestServiceException("IAM-2040049:"+LRB.DEFAULT.getString("IAM-2040049",params), ade);
            } catch (UserSearchException ues) {
                Object [] params = {ues.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE,"IAM-2040069",params);
                throw new RequestServiceException("IAM-2040069:"+LRB.DEFAULT.getString("IAM-2040069"), ues);
            }
            
        } else if(modelName.equals(this.ENABLE_USER) || modelName.equals(this.DISABLE_USER)) {
            try {
                usrImpl  = Platform.getService(UserManager.class);
                // Enable targets users whose Status is Disabled and Disable targets Active users,
                // so each list holds only users in the opposite state.
                if(modelName.equals(this.ENABLE_USER))
                    operationCriteria = new SearchCriteria("Status","Disabled", SearchCriteria.Operator.EQUAL);
                else
                    operationCriteria = new SearchCriteria("Status","Active", SearchCriteria.Operator.EQUAL);
                
                // Here the status condition comes first in the AND, and retAttrs is not used to
                // filter the copied attributes, so every non-null attribute the search returns is
                // kept.
                SearchCriteria searchCriteria = new SearchCriteria(operationCriteria, criteria, SearchCriteria.Operator.AND);
                users = usrImpl.search(searchCriteria, retAttrs,null);
                for (int i = 0; i < users.size(); ++i) {
                    entity = new RequestEntity();
                    RequestEntityAttribute attribute = null;
                    List<RequestEntityAttribute> attributesList = new ArrayList<RequestEntityAttribute>();
                    User user = users.get(i);
                    entity.setEntityKey(user.getEntityId());
                    entity.setEntityType("User");
                    Iterator iter = user.getAttributes().entrySet().iterator();
                    while (iter.hasNext()) {
                        attribute = new RequestEntityAttribute();
                        Map.Entry entry = (Map.Entry) iter.next();
                        if (entry.getValue() != null) {
                            attribute.setName(entry.getKey().toString());
                            attribute.setValue(entry.getValue().toString());
                            attributesList.add(attribute);
                        }
                    }
                    entity.setEntityData(attributesList);
                    requestEntities.add(entity);
                }
            } catch (AccessDeniedException ade) {
                Object[] params={ade.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040049", params);
                throw new RequestServiceException("IAM-2040049:"+LRB.DEFAULT.getString("IAM-2040049", params), ade);
            } catch (UserSearchException ues) {
                Object [] params = {ues.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE,"IAM-2040069",params);
                throw new RequestServiceException("IAM-2040069:"+LRB.DEFAULT.getString("IAM-2040069"), ues);
            }
        }
        return requestEntities;
    }

    /**
     * Fills a new RequestEntity with the current values of the entity being modified. For the
     * profile templates, the user's attributes are fetched by usr_key using the attribute
     * references of the request data set. For the modify-resource templates, the process form and
     * its child forms are read for the process instance named in the entity's data. Any other
     * model name, or a user search with no hit, returns an entity with nothing set.
     */
    @Override
    public RequestEntity getEntityDetails(RequestEntity requestEntity, String modelName) throws RequestServiceException {
        RequestEntity entity = new RequestEntity();
        RequestEntityAttribute attribute = null;
        RequestEntityAttribute childAttribute = null;
        List<RequestEntityAttribute> attributesList=null;
        tcResultSet tableData = null;
        if(modelName.equals(this.USER_MODIFY_PROFILE) || 
           modelName.equals(this.SELF_MODIFY_PROFILE)) {
            try {
                Set<String> retAttr= new HashSet<String>();
                UserManager usrImpl  = Platform.getService(UserManager.class);
                RequestService requestServiceImpl = Platform.getService(RequestService.class);

                // The data set for this model and entity type decides which attributes the search
                // returns.
                RequestDataSet reqDS = requestServiceImpl.getRequestDataSet(modelName, requestEntity.getEntityType());
                List<AttributeReference> attributeReferenceList = reqDS.getAttributeReference();
                for(AttributeReference attrRefType: attributeReferenceList)
                    retAttr.add(attrRefType.getAttrRef());
                // The entity key is used as the usr_key value, and only the first user found is
                // read.
                SearchCriteria criteria = new SearchCriteria("usr_key", requestEntity.getEntityKey( ), SearchCriteria.Operator.EQUAL);
                List<User> users = usrImpl.search(criteria, retAttr, null);
                if(users.size()>0) {
                    attribute = null;
                    attributesList = new ArrayList<RequestEntityAttribute>();
                    User user = users.get(0);
                    entity.setEntityKey(user.getEntityId());
                    entity.setEntityType("User");
                    Iterator iter = user.getAttributes().entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        // usr_key is skipped because its value is already the entity key.
                        if(entry.getKey().toString().equalsIgnoreCase("usr_key"))
                            continue;
                        attribute = new RequestEntityAttribute();
                        if (entry.getValue() != null) {
                            attribute.setName(entry.getKey().toString());
                            // The user type attribute becomes a Boolean: true only when it equals
                            // the end-user administrator value, and false for any other value.
                            if (UserManagerConstants.AttributeName.USERTYPE.getId().equals(entry.getKey())) {
                                if (UserManagerConstants.AttributeValues.USER_TYPE_END_USER_ADMIN.getId().equals(entry.getValue())) {
                                    attribute.setValue(true);
                                } else {
                                    attribute.setValue(false);
                                }
                            } else if (entry.getValue() instanceof Date) {
                                // Dates keep their Date type, and every other value is turned into
                                // a string with toString.
                                attribute.setValue((Date) entry.getValue());
                            } else {
                                attribute.setValue(entry.getValue().toString());
                            }
                            attributesList.add(attribute);
                        } else {
                            // An attribute whose value is null is still listed, with a null value,
                            // so every returned key appears in the list.
                            attribute.setName(entry.getKey().toString());
                            attribute.setValue(null);
                            attributesList.add(attribute);
                        }
                    }
                    entity.setEntityData(attributesList);
                }
            } catch (AccessDeniedException ade) {
                Object[] params={ade.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040049", params);
                throw new RequestServiceException("IAM-2040049:"+LRB.DEFAULT.getString("IAM-2040049",params), ade);
            } catch (UserSearchException ues) {
                Object [] params = {ues.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE,"IAM-2040069",params);
                throw new RequestServiceException("IAM-2040069:"+LRB.DEFAULT.getString("IAM-2040069"), ues);
            }
        } else if (modelName.equals(this.MODIFY_PROV_RESOURCE) || modelName.equals(SELF_MODIFY_PROV_RESOURCE)) {

            tcFormInstanceOperationsIntf formInstanceUtility = Platform.getService(tcFormInstanceOperationsIntf.class);
            tcFormDefinitionOperationsIntf formDefinitionUtility = Platform.getService(tcFormDefinitionOperationsIntf.class);
            long processInstanceKey = 0;
            long formDefKey;
            int formVersion = 0;
            long childFormKey;
            int childFormVersion = 0;
            tcResultSet fieldsResultSet;
            ArrayList<String> columns;
            ArrayList<String> childFormColumns;
            // The process instance key is found by scanning the entity data for an attribute named
            // Process Instance.Key, the name the beneficiary-keyed getEntitiesForSelection uses.
            List<RequestEntityAttribute> attributes = requestEntity.getEntityData();
            for (int index = 0; index < attributes.size(); index++) {
                RequestEntityAttribute attr = attributes.get(index);
                if (attr.getName().equals("Process Instance.Key")) {
                    try {
                        // Integer.parseInt accepts only values in the int range. A value that does
                        // not parse leaves the key at 0, and the form lookups then run with 0. If
                        // several attributes carry the name, the last one wins.
                        processInstanceKey = Integer.parseInt(attr.getValue().toString());
                    } catch (NumberFormatException nfe) {
                    }
                }
            }
            try {
                // The form definition comes from the process instance. Its version is the one
                // recorded for the instance, or the form's active version when no version is
                // found.
                formDefKey = formInstanceUtility.getProcessFormDefinitionKey(processInstanceKey);
                try {
                    formVersion = formInstanceUtility.getProcessFormVersion(processInstanceKey);
                } catch (tcVersionNotFoundException vne) {
                    formVersion = formInstanceUtility.getActiveVersion(formDefKey);
                }
                // The field metadata for that form version fills five parallel lists, so index i
                // in columns, labels, variantTypes, fieldTypes and isEncrypted refers to the same
                // field.
                fieldsResultSet = formDefinitionUtility.getFormFields(formDefKey, formVersion);
                columns = new ArrayList<String>();
                childFormColumns = new ArrayList<String>();
                ArrayList<String> variantTypes = new ArrayList<String>();
                ArrayList<String> labels = new ArrayList<String>();
                ArrayList<String> childFormLabels = new ArrayList<String>();
                ArrayList<String> childVariantTypes = new ArrayList<String>();
                ArrayList<String> fieldTypes = new ArrayList<String>();
                ArrayList<String> isEncrypted = new ArrayList<String>();
                ArrayList<String> childFieldTypes = new ArrayList<String>();
                ArrayList<String> isChildEncrypted = new ArrayList<String>();
                // Key, type and sub-type are copied from the input entity before any form data is
                // read.
                entity.setEntityKey(requestEntity.getEntityKey());
                entity.setEntityType(requestEntity.getEntityType());
                entity.setEntitySubType(requestEntity.getEntitySubType());
                for (int k = 0; k < fieldsResultSet.getRowCount(); k++) {
                    fieldsResultSet.goToRow(k);
                    columns.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Name"));
                    labels.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Field Label"));
                    variantTypes.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Variant Type"));
                    fieldTypes.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Field Type"));
                    isEncrypted.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Encrypted"));
                }
                // Form data for the process instance is read using the column names gathered
                // above, and each field becomes an attribute named by its label.
                tcResultSet formDataResultSet = formInstanceUtility.getProcessFormData(processInstanceKey);
                for (int k = 0; k < formDataResultSet.getRowCount(); k++) {
                    formDataResultSet.goToRow(k);
                    // A fresh list is started for each data row. The list current after the loop
                    // is the one the child rows are appended to and the one the entity receives.
                    attributesList = new ArrayList<RequestEntityAttribute>();
                    for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
                        attribute = new RequestEntityAttribute();
                        attribute.setName(labels.get(columnIndex));
                        // The first matching rule decides the value. A non-empty date field
                        // becomes a Date and a non-empty boolean field becomes a Boolean. A
                        // password field, or one whose Encrypted flag is true, shows the mask
                        // text, and anything else shows the raw string. For example, an empty date
                        // field skips the first rule and is returned as its string value unless it
                        // is masked.
                        String type = variantTypes.get(columnIndex);
                        if ((type.equalsIgnoreCase("date")) && 
                            (formDataResultSet.getStringValue(columns.get(columnIndex)) != null) && 
                            (!formDataResultSet.getStringValue(columns.get(columnIndex)).equals("")))
                            attribute.setValue(formDataResultSet.getDate(columns.get(columnIndex)));
                        else if ((type.equalsIgnoreCase("boolean")) &&
                                 (formDataResultSet.getStringValue(columns.get(columnIndex)) != null) &&
                                 (!formDataResultSet.getStringValue(columns.get(columnIndex)).equals("")))
                            attribute.setValue(new Boolean(formDataResultSet.getBooleanValue(columns.get(columnIndex))));
                        else if ((fieldTypes.get(columnIndex) != null) && (fieldTypes.get(columnIndex).equalsIgnoreCase("PasswordField")) || 
                                 ((isEncrypted.get(columnIndex) != null) && (isEncrypted.get(columnIndex).equalsIgnoreCase("true"))))
                            attribute.setValue(SENSITIVE_DATA);
                        else
                            attribute.setValue(formDataResultSet.getStringValue(columns.get(columnIndex)));
                        attributesList.add(attribute);
                    }
                }
                // Each child table of the same form version is read in turn.
                tableData = formInstanceUtility.getChildFormDefinition(formDefKey, formVersion);
                if (tableData.getRowCount() > 0) {
                    for (int i = 0; i < tableData.getRowCount(); i++) {
                        tableData.goToRow(i);
                        // The child lists are reused across child tables, so they are cleared
                        // before each table's fields are loaded; otherwise fields of an earlier
                        // table would shift the indexes.
                        childFormColumns.clear();
                        childFormLabels.clear();
                        childVariantTypes.clear();
                        childFieldTypes.clear();
                        isChildEncrypted.clear();
                        childFormKey = tableData.getLongValue("Structure Utility.Child Tables.Child Key");
                        childFormVersion = tableData.getIntValue("Structure Utility.Child Tables.Child Version");
                        // The table name also gives each child row's key column, read as the table
                        // name plus _KEY; for a table UD_X, the row key comes from UD_X_KEY.
                        String childTableName = tableData.getStringValue("Structure Utility.Table Name");
                        tcResultSet childFormFieldsResultSet = formDefinitionUtility.getFormFields(childFormKey, childFormVersion);
                        for (int k = 0; k < childFormFieldsResultSet.getRowCount(); k++) {
                            childFormFieldsResultSet.goToRow(k);
                            childFormColumns.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Name"));
                            childFormLabels.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Field Label"));
                            childVariantTypes.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Variant Type"));
                            childFieldTypes.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Field Type"));
                            isChildEncrypted.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Encrypted"));
                        }
                        // Child data is fetched for this child form and the same process instance.
                        tcResultSet childFormDataResultSet = formInstanceUtility.getProcessFormChildData(childFormKey, processInstanceKey);
                        for (int k = 0; k < childFormDataResultSet.getRowCount(); k++) {
                            childFormDataResultSet.goToRow(k);
                            List<RequestEntityAttribute> childAttributesList = new ArrayList<RequestEntityAttribute>();
                            // Each child row becomes one parent-level attribute named after the
                            // child table. It holds the table's description as its value, is
                            // flagged as having children and carries the row key. Its child
                            // attributes follow the same value rules as the parent fields.
                            RequestEntityAttribute entityAttribute = new RequestEntityAttribute();
                            entityAttribute.setName(tableData.getStringValue("Structure Utility.Table Name"));
                            entityAttribute.setValue(tableData.getStringValue("Structure Utility.Description"));
                            entityAttribute.setHasChild(true);
                            entityAttribute.setRowKey(childFormDataResultSet.getStringValue(childTableName + "_KEY"));
                            for (int columnIndex = 0; columnIndex < childFormColumns.size(); columnIndex++) {
                                childAttribute = new RequestEntityAttribute();
                                childAttribute.setName(childFormLabels.get(columnIndex));
                                String type = childVariantTypes.get(columnIndex);
                                if ((type.equalsIgnoreCase("date")) && 
                                    (childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)) != null) && 
                                    (!childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)).equals("")))
                                    childAttribute.setValue(childFormDataResultSet.getDate(childFormColumns.get(columnIndex)));
                                else if ((type.equalsIgnoreCase("boolean")) &&
                                         (childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)) != null) &&
                                         (!childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)).equals("")))
                                    childAttribute.setValue(new Boolean(childFormDataResultSet.getBooleanValue(childFormColumns.get(columnIndex))));
                                else if (((childFieldTypes.get(columnIndex) != null) && (childFieldTypes.get(columnIndex).equalsIgnoreCase("PasswordField"))) || 
                                         ((isChildEncrypted.get(columnIndex) != null) && (isChildEncrypted.get(columnIndex).equalsIgnoreCase("true"))))
                                    childAttribute.setValue(SENSITIVE_DATA);
                                else {
                                    childAttribute.setValue(childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)));
                                }
                                childAttributesList.add(childAttribute);
                            }
                            entityAttribute.setChildAttributes(childAttributesList);
                            attributesList.add(entityAttribute);
                        }
                    }
                }
                // The entity data is set once, after both the parent and the child attributes are
                // in the list.
                entity.setEntityData(attributesList);
            } catch (tcFormNotFoundException FormNotExist) {
                Object [] params={FormNotExist.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040062",params);
                throw new RequestServiceException("IAM-2040062:"+LRB.DEFAULT.getString("IAM-2040062",params), FormNotExist);
            } catch (tcAPIException e) {
                Object [] params={e.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040063",params);
                throw new RequestServiceException("IAM-2040063:"+LRB.DEFAULT.getString("IAM-2040063",params), e);
            } catch (tcProcessNotFoundException processNotExist) {
                // A missing process is reported under the same message key as a general API
                // failure.
                Object [] params={processNotExist.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040063",params);
                throw new RequestServiceException("IAM-2040063:"+LRB.DEFAULT.getString("IAM-2040063",params), processNotExist);
            } catch (tcColumnNotFoundException columnNotFound) {
                Object [] params={columnNotFound.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040054",params);
                throw new RequestServiceException("IAM-2040054:"+LRB.DEFAULT.getString("IAM-2040054",params), columnNotFound);
            } catch (tcNotAtomicProcessException avpe) {
                Object [] params={avpe.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040064",params);
                throw new RequestServiceException("IAM-2040064:"+LRB.DEFAULT.getString("IAM-2040064",params), avpe);
            } catch (tcVersionNotDefinedException vnde) {
                Object [] params={vnde.getMessage()};
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040065",params);
                throw new RequestServiceException("IAM-2040065:"+LRB.DEFAULT.getString("IAM-2040065",params), vnde);
            }
        }
        return entity;
        
    }

    /**
     * Loads the process form and child form values of one provisioned resource for a beneficiary,
     * using the same field rules and masking as the modify-resource branch of getEntityDetails.
     * Role entities are returned as given, with no lookup.
     */
    @Override
    public RequestBeneficiaryEntity getBeneficiaryEntityDetails(RequestBeneficiaryEntity requestEntity) throws RequestServiceException {
        if (requestEntity.getEntityType().equalsIgnoreCase("Role")) {
            return requestEntity;
        }
        RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
        RequestBeneficiaryEntityAttribute attribute = null;
        RequestBeneficiaryEntityAttribute childAttribute = null;
        List<RequestBeneficiaryEntityAttribute> attributesList=null;
        tcResultSet tableData = null;
        tcFormInstanceOperationsIntf formInstanceUtility = Platform.getService(tcFormInstanceOperationsIntf.class);
        tcFormDefinitionOperationsIntf formDefinitionUtility = Platform.getService(tcFormDefinitionOperationsIntf.class);
        long processInstanceKey = 0;
        long formDefKey;
        int formVersion = 0;
        long childFormKey;
        int childFormVersion = 0;
        tcResultSet fieldsResultSet;
        ArrayList<String> columns;
        ArrayList<String> childFormColumns;
        try {
            tcProvisioningOperationsIntf oiuobj;
            oiuobj = Platform.getService(tcProvisioningOperationsIntf.class);
            // The entity key has to be numeric; a non-numeric key raises NumberFormatException,
            // which none of the handlers below catch.
            tcResultSet resultset = oiuobj.getUserProvisioningProcessInformation(Long.parseLong(requestEntity.getEntityKey()));
            // The process instance key is read from the result set as returned, and it drives all
            // the form lookups that follow.
            processInstanceKey = resultset.getLongValue("Process Instance.Key");
            formDefKey = formInstanceUtility.getProcessFormDefinitionKey(processInstanceKey);
            // Same version fallback as getEntityDetails: the instance's recorded version, or else
            // the form's active version.
            try {
                formVersion = formInstanceUtility.getProcessFormVersion(processInstanceKey);
            } catch (tcVersionNotFoundException vne) {
                formVersion = formInstanceUtility.getActiveVersion(formDefKey);
            }
            fieldsResultSet = formDefinitionUtility.getFormFields(formDefKey, formVersion);
            columns = new ArrayList<String>();
            childFormColumns = new ArrayList<String>();
            ArrayList<String> labels = new ArrayList<String>();
            ArrayList<String> childFormLabels = new ArrayList<String>();
            ArrayList<String> variantTypes = new ArrayList<String>();
            ArrayList<String> childVariantTypes = new ArrayList<String>();
            ArrayList<String> fieldTypes = new ArrayList<String>();
            ArrayList<String> isEncrypted = new ArrayList<String>();
            ArrayList<String> childFieldTypes = new ArrayList<String>();
            ArrayList<String> isChildEncrypted = new ArrayList<String>();
            entity.setEntityKey(requestEntity.getEntityKey());
            entity.setEntityType(requestEntity.getEntityType());
            entity.setEntitySubType(requestEntity.getEntitySubType());

            // The field metadata again fills parallel lists, so the same index refers to the same
            // field in each list.
            for (int k = 0; k < fieldsResultSet.getRowCount(); k++) {
                fieldsResultSet.goToRow(k);
                columns.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Name"));
                labels.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Field Label"));
                variantTypes.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Variant Type"));
                fieldTypes.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Field Type"));
                isEncrypted.add(fieldsResultSet.getStringValue("Structure Utility.Additional Columns.Encrypted"));
            }
            tcResultSet formDataResultSet = formInstanceUtility.getProcessFormData(processInstanceKey);
            for (int k = 0; k < formDataResultSet.getRowCount(); k++) {
                formDataResultSet.goToRow(k);
                // As in getEntityDetails, each data row starts a new list, and the list current
                // after the loop is the one that receives the child rows.
                attributesList = new ArrayList<RequestBeneficiaryEntityAttribute>();
                for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
                    attribute = new RequestBeneficiaryEntityAttribute();
                    attribute.setName(labels.get(columnIndex));
                    String type = variantTypes.get(columnIndex);
                    if ((type.equalsIgnoreCase("date")) && (formDataResultSet.getStringValue(columns.get(columnIndex)) != null) &&
                        (!formDataResultSet.getStringValue(columns.get(columnIndex)).equals("")))
                        attribute.setValue(formDataResultSet.getDate(columns.get(columnIndex)));
                    else if ((type.equalsIgnoreCase("boolean")) && (formDataResultSet.getStringValue(columns.get(columnIndex)) != null) &&
                             (!formDataResultSet.getStringValue(columns.get(columnIndex)).equals("")))
                        attribute.setValue(new Boolean(formDataResultSet.getBooleanValue(columns.get(columnIndex))));
                    else if ((fieldTypes.get(columnIndex) != null) && (fieldTypes.get(columnIndex).equalsIgnoreCase("PasswordField")) ||
                             ((isEncrypted.get(columnIndex) != null) && (isEncrypted.get(columnIndex).equalsIgnoreCase("true"))))
                        attribute.setValue(SENSITIVE_DATA);
                    else
                        attribute.setValue(formDataResultSet.getStringValue(columns.get(columnIndex)));
                    attributesList.add(attribute);
                }
            }
            tableData = formInstanceUtility.getChildFormDefinition(formDefKey, formVersion);
            if (tableData.getRowCount() > 0) {
                for (int i = 0; i < tableData.getRowCount(); i++) {
                    tableData.goToRow(i);
                    childFormColumns.clear();
                    childFormLabels.clear();
                    childVariantTypes.clear();
                    childFieldTypes.clear();
                    isChildEncrypted.clear();
                    childFormKey = tableData.getLongValue("Structure Utility.Child Tables.Child Key");
                    childFormVersion = tableData.getIntValue("Structure Utility.Child Tables.Child Version");
                    String childTableName = tableData.getStringValue("Structure Utility.Table Name");
                    tcResultSet childFormFieldsResultSet = formDefinitionUtility.getFormFields(childFormKey, childFormVersion);
                    for (int k = 0; k < childFormFieldsResultSet.getRowCount(); k++) {
                        childFormFieldsResultSet.goToRow(k);
                        childFormColumns.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Name"));
                        childFormLabels.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Field Label"));
                        childVariantTypes.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Variant Type"));
                        childFieldTypes.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Field Type"));
                        isChildEncrypted.add(childFormFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Encrypted"));
                    }
                    tcResultSet childFormDataResultSet = formInstanceUtility.getProcessFormChildData(childFormKey, processInstanceKey);
                    for (int k = 0; k < childFormDataResultSet.getRowCount(); k++) {
                        childFormDataResultSet.goToRow(k);
                        List<RequestBeneficiaryEntityAttribute> childAttributesList = new ArrayList<RequestBeneficiaryEntityAttribute>();
                        RequestBeneficiaryEntityAttribute entityAttribute = new RequestBeneficiaryEntityAttribute();
                        entityAttribute.setName(tableData.getStringValue("Structure Utility.Table Name"));
                        entityAttribute.setValue(tableData.getStringValue("Structure Utility.Description"));
                        entityAttribute.setHasChild(true);
                        // The row key comes from the column named after the child table plus _KEY.
                        entityAttribute.setRowKey(childFormDataResultSet.getStringValue(childTableName + "_KEY"));
                        for (int columnIndex = 0; columnIndex < childFormColumns.size(); columnIndex++) {
                            childAttribute = new RequestBeneficiaryEntityAttribute();
                            childAttribute.setName(childFormLabels.get(columnIndex));
                            String type = childVariantTypes.get(columnIndex);
                            if ((type.equalsIgnoreCase("date")) && (childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)) != null) &&
                                (!childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)).equals("")))
                                childAttribute.setValue(childFormDataResultSet.getDate(childFormColumns.get(columnIndex)));
                            else if ((type.equalsIgnoreCase("boolean")) && (childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)) != null) &&
                                     (!childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)).equals("")))
                                childAttribute.setValue(new Boolean(childFormDataResultSet.getBooleanValue(childFormColumns.get(columnIndex))));
                            else if (((childFieldTypes.get(columnIndex) != null) && (childFieldTypes.get(columnIndex).equalsIgnoreCase("PasswordField"))) ||
                                     ((isChildEncrypted.get(columnIndex) != null) && (isChildEncrypted.get(columnIndex).equalsIgnoreCase("true"))))
                                childAttribute.setValue(SENSITIVE_DATA);
                            else {
                                childAttribute.setValue(childFormDataResultSet.getStringValue(childFormColumns.get(columnIndex)));
                            }
                            childAttributesList.add(childAttribute);
                        }
                        entityAttribute.setChildAttributes(childAttributesList);
                        attributesList.add(entityAttribute);
                    }
                }
            }
            entity.setEntityData(attributesList);
        } catch (tcFormNotFoundException FormNotExist) {
            Object [] params={FormNotExist.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040062", params);
            throw new RequestServiceException("IAM-2040062:"+LRB.DEFAULT.getString("IAM-2040062",params), FormNotExist);
        } catch (tcAPIException e) {
            Object [] params={e.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040063", params);
            throw new RequestServiceException("IAM-2040063:"+LRB.DEFAULT.getString("IAM-2040063",params), e);
        } catch (tcProcessNotFoundException processNotExist) {
            Object [] params={processNotExist.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040063",params);
            throw new RequestServiceException("IAM-2040063:"+LRB.DEFAULT.getString("IAM-2040063",params), processNotExist);
        } catch (tcColumnNotFoundException columnNotFound) {
            Object [] params={columnNotFound.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040054",params);
            throw new RequestServiceException("IAM-2040054:"+LRB.DEFAULT.getString("IAM-2040054",params), columnNotFound);
        } catch (tcNotAtomicProcessException avpe) {
            Object [] params={avpe.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040064",params);
            throw new RequestServiceException("IAM-2040064:"+LRB.DEFAULT.getString("IAM-2040064",params), avpe);
        } catch (tcVersionNotDefinedException vnde) {
            Object [] params={vnde.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040065",params);
            throw new RequestServiceException("IAM-2040065:"+LRB.DEFAULT.getString("IAM-2040065",params), vnde);
        } catch(tcNotProvisionedException pne) {
            // Resources that are not provisioned are reported under their own message key.
            Object [] params={pne.getMessage()};
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040066",params);
            throw new RequestServiceException("IAM-2040066:"+LRB.DEFAULT.getString("IAM-2040066",params), pne);
        }
        return entity;
    }

    /*
        Returns the Map of the resource keys to their Descriptive Data values
     */
    @Override
    public Map<String, String> getResourceDescriptiveData(List<String> entityKeys) throws RequestServiceException {
        // Maps each process instance key to its descriptive data for the given keys; a null or
        // empty result gives an empty map. Any exception, checked or not, is logged with its
        // message and rethrown as RequestServiceException carrying that message.
        Map<String, String> resourceDetails = new HashMap<String, String>();
        tcProvisioningOperationsIntf provisioningUtility = Platform.getService(tcProvisioningOperationsIntf.class);

        try {
            tcResultSet resultSet = provisioningUtility.getProcessInstanceData(entityKeys);
            if(resultSet!=null && resultSet.getRowCount()>0) {
                resourceDetails = new HashMap<String,String>();
                for (int rowindex=0; rowindex < resultSet.getRowCount(); rowindex++) {
                    resultSet.goToRow(rowindex);
                    // A repeated process instance key keeps the descriptive data of its last row.
                    resourceDetails.put(resultSet.getStringValue("Process Instance.Key"), resultSet.getStringValue("Process Instance.Descriptive Data"));
                }
            }
        } catch (Exception e) {
            RequestactionsLogger.LOGGER.log(Level.SEVERE, e.getMessage());
            throw new RequestServiceException(e.getMessage(), e);
        }
        return resourceDetails;
    }

    /**
     * Returns the possible values for the passed lookup code.
     * @param lookupCode
     * @return the Map of values for the passed lookup code. The map returned has the code key values as the key of the map and the decode as the values(map) of the map both String object.
     * @throws RequestServiceException
     */
    @Override
    public Map<String, String> getLookupCodeValues(String lookupCode, Map<String,String> filterMap) throws RequestServiceException{
        // Reads a lookup's rows into a map from code key to decode, and filterMap is passed
        // through to getLookupValues. A repeated code key keeps the last decode. Every failure,
        // runtime ones included, becomes a RequestServiceException whose message names the lookup
        // code.
        Map<String, String>lookupValues=new HashMap<String, String>();
        tcLookupOperationsIntf lookupOperations=Platform.getService(tcLookupOperationsIntf.class);

        try {
            tcResultSet rs=lookupOperations.getLookupValues(lookupCode,filterMap);
            int rowCount=rs.getRowCount();
            for (int rownum=0;rownum<rowCount;rownum++) {
                rs.goToRow(rownum);
                String lookupValue=rs.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
                String lookupValueDecoded=rs.getStringValue("Lookup Definition.Lookup Code Information.Decode");
                lookupValues.put(lookupValue, lookupValueDecoded);
            }
        } catch (Exception e) {
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040036",lookupCode);
            throw new RequestServiceException(LRB.DEFAULT.getString("IAM-2040036",new Object[]{lookupCode}), e);
        }
        return lookupValues;
    }

    @Override
    public Map<String, String> getITResourceInstances(Map attributeMap) throws RequestServiceException {
        // Maps IT resource instance keys to their names for the given attribute map, which is
        // passed through to the anonymous search; a repeated key keeps the last name.
        Map<String, String> itResourceInstances=new HashMap<String, String>();
        tcITResourceInstanceOperationsIntf itResourceInstanceOperations=Platform.getService(tcITResourceInstanceOperationsIntf.class);

        try {
            tcResultSet rs=itResourceInstanceOperations.findITResourceInstancesAnonymous(attributeMap);
            int rowCount=rs.getRowCount();
            for (int rownum=0;rownum<rowCount;rownum++) {
                rs.goToRow(rownum);
                String instanceKey=rs.getStringValue("IT Resources.Key");
                String instanceName=rs.getStringValue("IT Resources.Name");
                itResourceInstances.put(instanceKey, instanceName);
            }
        } catch (Exception e) {
            // The failure message is built from the Server Type entry of attributeMap, so
            // attributeMap must not be null even on this path; a missing entry shows as null in
            // the message.
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040037",attributeMap.get("IT Resources Type Definition.Server Type"));
            throw new RequestServiceException(LRB.DEFAULT.getString("IAM-2040037",new Object[]{attributeMap.get("IT Resources Type Definition.Server Type")}), e);
        }
        return itResourceInstances;
    }

    /**
     * Collects the transitive parents of the given resources, mapping each parent key to its
     * object name. The work list grows while it is walked: each new parent is appended and later
     * asked for its own parents, so the walk is breadth first. Keys already in the input or found
     * earlier are not added again, which also stops cycles. For example, with input [10], where 10
     * has parent 20 and 20 has parent 30, the result holds 20 and 30. The caller's list is copied,
     * not changed.
     */
    public Map<String,String> getResourceDependencies(List<String> resourceKeys) throws RequestServiceException {
        Map<String,String> dependentResources = new HashMap<String,String>();
        tcObjectOperationsIntf objectUtility = Platform.getService(tcObjectOperationsIntf.class);

        List<String> resourceKeysClone = new ArrayList<String>();
        resourceKeysClone.addAll(resourceKeys);
        // size() is read again on every pass, so keys appended inside the loop are processed too.
        for(int index=0; index<resourceKeysClone.size(); index++) {
            String resourceKey = resourceKeysClone.get(index);
            try {
                // Keys have to be numeric; a parse error or any API failure stops the walk and is
                // rethrown.
                tcResultSet resultSet = objectUtility.getDependencies(Long.parseLong(resourceKey));
                int rowCount = resultSet.getRowCount();
                for (int rownum=0; rownum<rowCount; rownum++) {
                    resultSet.goToRow(rownum);
                    String objKey =  resultSet.getStringValue("Objects.Object Dependencies.Parent Key");
                    String objName =  resultSet.getStringValue("Objects.Name");
                    // A parent that is already in the input list is left out of the result,
                    // because the check covers the whole work list.
                    if (dependentResources.get(objKey)==null && !resourceKeysClone.contains(objKey)) {
                        dependentResources.put(objKey, objName);
                        resourceKeysClone.add(objKey);
                    }
                }
            } catch (Exception e) {
                RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040600", e.getMessage());
                throw new RequestServiceException(LRB.DEFAULT.getString("IAM-2040600", new Object[]{e.getMessage()}), e);
            }
        }
        return dependentResources;
    }
    
    /**
     * Returns, for each beneficiary, the dependent resources it does not yet hold. All transitive
     * parents of resourceKeys are found once and then checked against each beneficiary's login.
     * Beneficiaries with nothing missing are left out of the result.
     */
    @Override
    public List<Beneficiary> getResourceDependencies(List<String> resourceKeys, List<Beneficiary> beneficiaries) throws RequestServiceException {
        Map<String,String> allDependentResources = getResourceDependencies(resourceKeys);
        Map<String,String> dependentResources = new HashMap<String,String>();
        List<Beneficiary> dependentBeneficiaries = new ArrayList<Beneficiary>();
        tcObjectOperationsIntf objectUtility = Platform.getService(tcObjectOperationsIntf.class);
        
        for (Beneficiary beneficiary : beneficiaries) {
            // The login is taken from the attributes when present, or else looked up by
            // beneficiary key; the attribute map itself must not be null.
            String beneficiaryLogin = (String) beneficiary.getAttributes().get("User Login");
            if(beneficiaryLogin == null){			//	User Login is not available in the initial Atribute refs.	
                beneficiaryLogin  = RequestUtil.getInstance().getUserLogin(beneficiary.getBeneficiaryKey());			
            }
            List<RequestBeneficiaryEntity> dependentBeneficiaryEntities = null;
            for (String resourceKey : allDependentResources.keySet()) {
                Map<String,String> searchCriteria = new HashMap<String,String>();
                // The association query is limited to the beneficiary's login through the
                // Users.User ID column.
                searchCriteria.put("Users.User ID", beneficiaryLogin);
                try {
                    tcResultSet resultSet = objectUtility.getAssociatedUsers(Long.parseLong(resourceKey),searchCriteria);
                    int rowCount = resultSet.getRowCount();
                    boolean provisionedInstanceFound = false;
                    for (int rownum=0; rownum<rowCount; rownum++) {
                        resultSet.goToRow(rownum);
                        String resourceInstanceStatus =  resultSet.getStringValue("Objects.Object Status.Status");
                        // Any row whose status differs from Revoked counts as an existing holding,
                        // and the first such row ends the scan. No rows at all, or only Revoked
                        // rows, mean the resource is missing: two Revoked rows add the resource,
                        // while one row with any other status does not.
                        if (!resourceInstanceStatus.equals(REVOKED)) {
                            provisionedInstanceFound = true;
                            break;
                        }
                    }
                    // The list is created on first need, so a beneficiary with no missing
                    // resources produces no entry.
                    if (!provisionedInstanceFound) {
                        if (dependentBeneficiaryEntities==null)
                            dependentBeneficiaryEntities = new ArrayList<RequestBeneficiaryEntity>();
                        RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
                        entity.setEntityKey(resourceKey);
                        entity.setEntitySubType(allDependentResources.get(resourceKey));
                        dependentBeneficiaryEntities.add(entity);
                        dependentResources.put(resourceKey, allDependentResources.get(resourceKey));
                    }
                } catch (Exception e) {
                    RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040600", e.getMessage());
                    throw new RequestServiceException(LRB.DEFAULT.getString("IAM-2040600", new Object[]{e.getMessage()}), e);
                }
            }
            // The returned Beneficiary carries only the key and the target entities; its type and
            // attributes are not copied.
            if (dependentBeneficiaryEntities!=null) {
                Beneficiary dependentBeneficiary = new Beneficiary();
                dependentBeneficiary.setBeneficiaryKey(beneficiary.getBeneficiaryKey());
                dependentBeneficiary.setTargetEntities(dependentBeneficiaryEntities);
                dependentBeneficiaries.add(dependentBeneficiary);
            }
        }
        return dependentBeneficiaries;
    }

    /**
     * Get the user attributes information
     * @param userKey
     * @return Map<String,String> of the attributes
     */
    @Override
    public Map<String,String> getUserUDFattributes(String userKey)throws RequestServiceException {
        // Returns a user's custom attributes as strings, limited to the display types that
        // isPayloadAcceptableType accepts. A user that getUserDetails cannot find gives null, not
        // an empty map.
        Map<String, String>attUDF=new HashMap<String, String>();
        RequestUtil requestUtil = RequestUtil.getInstance();
        Entity user = requestUtil.getUserDetails(userKey);
        if(user==null) return null;
        ConfigManagerInternal configMgr = Platform.getService(ConfigManagerInternal.class);
        Map<String,AttributeDefinition> attrs;
        try {
            // All three configuration failures are logged and rethrown under the same message key.
            attrs = configMgr.getAttributes(Constants.Entity.USER);
        } catch (NoSuchEntityException exp) {
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040601" , exp.getMessage());
            throw new RequestServiceException("IAM-2040601:"+LRB.DEFAULT.getString("IAM-2040601", new Object[]{exp.getMessage()}), exp);
        } catch (oracle.iam.configservice.exception.AccessDeniedException exp) {
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040601" , exp.getMessage());
            throw new RequestServiceException("IAM-2040601:"+LRB.DEFAULT.getString("IAM-2040601", new Object[]{exp.getMessage()}), exp);
        } catch (ConfigManagerException exp) {
            RequestactionsLogger.LOGGER.log(Level.SEVERE, "IAM-2040601" , exp.getMessage());
            throw new RequestServiceException("IAM-2040601:"+LRB.DEFAULT.getString("IAM-2040601", new Object[] {exp.getMessage()}), exp);
        }
        for (String attr : attrs.keySet()) {
            String attrName=attr;
            AttributeDefinition ad = attrs.get(attrName);
            // Attributes that are not custom are skipped, so only custom ones can reach the
            // payload.
            if(ad.isCustomAttribute()) {
                if(isPayloadAcceptableType(ad)) {
                    // For a checkbox, a stored value of "1" gives "true", and anything else, null
                    // included, gives "false", so every accepted checkbox appears in the map.
                    if(ad.getDisplayType().equalsIgnoreCase(Constants.DisplayType.CHECKBOX.name())) {
                        if (user.getAttribute(ad.getName()) != null && user.getAttribute(ad.getName()).toString().equals("1")) {
                            attUDF.put(ad.getName(), "true");
                        } else {
                            attUDF.put(ad.getName(), "false");
                        }
                    } else {
                        // Other accepted types appear only when they have a value, which is turned
                        // into a string with toString.
                        if(user.getAttribute(ad.getName()) != null)
                            attUDF.put(ad.getName(), user.getAttribute(ad.getName()).toString());
                    }
                }
            }
        }
        return attUDF;
    }

    /**
     * This method will avoid using unwanted attributes in the payload
     * @param ad : attribute definition to check
     * @return boolean : flag to determine whether this attribute type can be added to payload
     */
    private boolean isPayloadAcceptableType(AttributeDefinition ad) {
        // True only for the text, number, checkbox, double and date-only display types, compared
        // with the enum constant names ignoring case; any other display type is kept out of the
        // payload.
        if(
            (
            ad.getDisplayType().equalsIgnoreCase(Constants.DisplayType.TEXT.name())||
            ad.getDisplayType().equalsIgnoreCase(Constants.DisplayType.NUMBER.name())||
            ad.getDisplayType().equalsIgnoreCase(Constants.DisplayType.CHECKBOX.name())||
            ad.getDisplayType().equalsIgnoreCase(Constants.DisplayType.DOUBLE.name())||
            ad.getDisplayType().equalsIgnoreCase(Constants.DisplayType.DATE_ONLY.name()))
         ) return true;
        else return false;
    }
}
