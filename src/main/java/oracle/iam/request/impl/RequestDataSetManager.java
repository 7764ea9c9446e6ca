package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.SessionOptions;
import oracle.mds.query.AttributeCondition;
import oracle.mds.query.Condition;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.ElementCondition;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;
import oracle.mds.query.QueryItem;

/**
 * This class manages all the services related to a request dataset. This class
 * performs all the authorization checks and retrieves all the request data sets. 
 * <br><br>
 *  The data sets are read from MDS and from the OIM cache.
 *  <br>
 *  <br> The java doc of the method describes more details on individual 
 *  services provided by this class.
 *  
 *
 */
public class RequestDataSetManager
{

	/**
	 * Created lazily by getManager and shared by all callers.
	 */
	private static RequestDataSetManager instance = null;	

	private static final String className = RequestDataSetManager.class.getName();
	
	//cache key prefix for request data sets.
	private static final String DATA_SET_CACHE_PREFIX = "RDSS_";

	/**
	 * Creates the instance on the first call, re-checking under the class lock so that only one is
	 * built.
	 */
	public static RequestDataSetManager getManager()
	{
		if(instance == null)
		{
			synchronized(RequestDataSetManager.class)
			{
				if(instance == null)
					instance =  new RequestDataSetManager();
			}
		}
		return instance;

	}

	/**
	 * Checks the user key from the current context against REQUEST_DATASET for the given action.
	 * The create, delete and update operations all go through this check first.
	 */
	public boolean performAuthorizationChecks(PolicyConstants.RequestDatasetActions action)
	{
		AuthorizationService service = Platform.getService(AuthorizationService.class);
		String userKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		AuthorizationResult result = null;
		result = service.hasAccess(userKey, PolicyConstants.Resources.REQUEST_DATASET, action);
		return result.isAllowed();
	}

	/**
	 * Request dataset will be created only if the user is authorized 
	 * to perform the operation.
	 * 
	 * @param requestDataSet
	 */
	public void createRequestDataSet(RequestDataSet requestDataSet) 
	throws RequestServiceException
	{
		String method = "createRequestDataSet";
		RequestLogger.LOGGER.entering(className, method);			
		// Without create access nothing is written and IAM-2050300 is thrown with no parameters.
		boolean hasCreateAccess = performAuthorizationChecks(PolicyConstants.RequestDatasetActions.CREATE_DATASET);
		if(hasCreateAccess)
		{
			RequestRepository reqRepo = RequestRepository.getInstance();
			reqRepo.addRequestDataSet(requestDataSet, null, null);
			RequestLogger.LOGGER.exiting(className, method);		
			return;
		}		
		// The empty array keeps the message lookup and the exception on the same parameter shape.
		Serializable params[] = new Serializable[]{};			
		RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050300", params);
		throw new RequestServiceException("IAM-2050300", 
				LRB.DEFAULT.getString("IAM-2050300", params), params);			
	}

	/**
	 * Deletes the request data set of the given request model and entity,
	 * if the user is authorized to perform the operation.
	 *
	 * @param requestModel 
	 * @param entityName 
	 * @throws RequestServiceException
	 */
	public void deleteRequestDataSet(String requestModel, String entityName) 
	throws RequestServiceException
	{
		String method = "deleteRequestDataSet";
		RequestLogger.LOGGER.entering(className, method);			
		boolean hasDeleteAccess = performAuthorizationChecks(PolicyConstants.RequestDatasetActions.DELETE_DATASET);
		if(hasDeleteAccess)
		{
			RequestRepository reqRepo = RequestRepository.getInstance();
			// The data set name is resolved from the model and entity before deleting. Deletion
			// passes the cache prefix along with that name.
			String dataSetName =  reqRepo.getRequestDataSetName(requestModel, entityName, null);
			reqRepo.deleteRequestDataSet(dataSetName, DATA_SET_CACHE_PREFIX, null);
			RequestLogger.LOGGER.exiting(className, method);		
			return;
		}		
		RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050305"));
		throw new RequestServiceException("IAM-2050305", 
				LRB.DEFAULT.getString("IAM-2050305"), null);			
	}		

 	/**
	 *Updates the request data set without an MDS session
	 * 
	 *
	 * @param dataSet
	 * @throws RequestServiceException
	 */
	public void updateRequestDataSet( RequestDataSet dataSet) 
	throws RequestServiceException
	{
		// A null session lets the repository handle the session itself.
		updateRequestDataSet(dataSet, null);
	}
	
	 
	/**
	 *Updates the request data set in the data store, if the user is authorized.
	 * An optional MDS session can be passed in.
	 * 
	 *
	 * @param dataSet
	 * @param session 
	 * @throws RequestServiceException
	 */
	public void updateRequestDataSet( RequestDataSet dataSet, MDSSession session) 
	throws RequestServiceException
	{
		String method = "updateRequestDataSet";
		RequestLogger.LOGGER.entering(className, method);			
		boolean hasUpdateAccess = performAuthorizationChecks(PolicyConstants.RequestDatasetActions.MODIFY_DATASET);
		if(hasUpdateAccess)
		{
			RequestRepository reqRepo = RequestRepository.getInstance();
			try{
				reqRepo.updateRequestDataSet(dataSet, session);
			}
			catch (RequestServiceException ex) {
				// The repository's exception is logged under IAM-2050307 and rethrown unchanged,
				// so callers still see its original code.
				Serializable params[] = new Serializable[]{ex.getMessage()};			
				RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050307", params), ex);
				throw ex;
			}
			RequestLogger.LOGGER.exiting(className, method);		
			return;
		}		
		RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050304"));
		throw new RequestServiceException("IAM-2050304", 
				LRB.DEFAULT.getString("IAM-2050304"), null);			
	}		
	/**
	 * Return list of dataset based on the entity type and sub type.
	 * 
	 * @param requestModel allowed values are Role, User, Resource, Entitlement, ApplicationInstance.
	 * When null, all the request data sets are listed.
	 * @param requestSubType <b>mandatory</b> for Resource, Entitlement and ApplicationInstance.
	 * For the other types, if given, it must equal the value of the entity type.
	 * 
	 * @return list of RequestDataSet
	 * @throws RequestServiceException 
	 */
	public List<RequestDataSet> getRequestDataSets(OIMType requestModel, String requestSubType) 
	throws RequestServiceException
	{
		List<RequestDataSet> rSetList =null;
		String method = "getRequestDataSets";
		RequestLogger.LOGGER.entering(className, method);			
		
		String entityTypeValue = null;
		boolean entityTypeCheck = true;
		// A null model skips validation and lists every data set.
		if(requestModel != null)
		{		
			entityTypeValue = requestModel.getValue();
			entityTypeCheck = false;
			// Only these five types pass. Any other OIMType is always rejected.
			if(requestModel == OIMType.Role || requestModel == OIMType.User 
					|| requestModel == OIMType.Resource
					|| requestModel == OIMType.Entitlement
					|| requestModel == OIMType.ApplicationInstance) { 
				entityTypeCheck=true;
			}
		
			// Resource, ApplicationInstance and Entitlement need a subtype and accept any non-null
			// one. Role and User accept a null subtype or one equal to their own value. For
			// example, (Resource, null) is rejected, and (User, a subtype differing from User's
			// value) is rejected.
			if((requestModel.equals(OIMType.Resource) 
					|| requestModel.equals(OIMType.ApplicationInstance) 
					|| requestModel.equals(OIMType.Entitlement))){
				if(requestSubType == null) entityTypeCheck=false;			
			}					
			else if(requestSubType != null && !entityTypeValue.equals(requestSubType))
				entityTypeCheck = false;			
		}
		
		
		// Rejected combinations throw IAM-2050311 with the model and subtype as parameters.
		if(entityTypeCheck == false){
			Serializable params[] = new Serializable[]{requestModel, requestSubType};
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050311", params));
			throw new RequestServiceException("IAM-2050311", 
					LRB.DEFAULT.getString("IAM-2050311", params), params);			
			}
		
		// entityTypeValue is null here only when the model was null.
		rSetList = getRequestDataSets(entityTypeValue, requestSubType);
		return rSetList;
	}	

	private List<RequestDataSet> getRequestDataSets(String entityType, String entitySubType)
	throws RequestServiceException{
		List<RequestDataSet> result = new ArrayList<RequestDataSet>();
		MDSInstance mdsInstance = Platform.getMDSInstance();
		SessionOptions sOptions = new SessionOptions(IsolationLevel.READ_COMMITTED, null, null);					
		mdsInstance.createSession(sOptions, null);
		RequestRepository reqRepo = RequestRepository.getInstance();
		QueryItem tag = new QueryItem("http://www.oracle.com/schema/oim/request", "request-data-set");
		QueryItem nameattr = new QueryItem("" , "name"); 
		QueryItem entityAttr = new QueryItem("" , "entity");          
		
		// The subtype takes precedence over the type. With both null, the query matches on name
		// LIKE "%" and returns all data sets.
		String reqEntity  = entitySubType;
		boolean checkAttrCond = true;
		if(entitySubType == null){
			reqEntity = entityType;			
		}
		if(reqEntity == null){
			RequestLogger.LOGGER.log(Level.FINER, "entity is null, hence listing all the request data sets");
			checkAttrCond = false;
		}

		NameCondition filecondition = ConditionFactory.createNameCondition("/", "%", true);
		AttributeCondition attrcondition=null;
		if(checkAttrCond){
			attrcondition = ConditionFactory.createAttributeCondition(entityAttr,"~=",reqEntity);
		}else{
			attrcondition = ConditionFactory.createAttributeCondition(nameattr,"~LIKE","%");
		}
                  
		// Only request-data-set elements in the request schema namespace that meet the attribute
		// condition are returned.
		ElementCondition mocondition = ConditionFactory.createElementCondition(tag,attrcondition);
		Condition condition = filecondition.and(mocondition);
		DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance, condition);
		Iterator<DocumentResult> dSets = docQuery.execute();
		if(dSets!=null)
			while(dSets.hasNext()){
				DocumentResult dr=  dSets.next();
				RequestDataSet set = null;
				String requestSet = dr.getMOName().getLocalName();     
				// Every ".xml" in the name is removed, not only the suffix. For example, "Foo.xml"
				// gives cache key "RDSS_Foo".
				requestSet = requestSet.replace(".xml", ""); //remove xml extension and fetch request data set from cache.                                
				Cache cache = Cache.getInstance();
				String cacheKey = DATA_SET_CACHE_PREFIX+requestSet;
				set = (RequestDataSet)cache.getFromCache(cacheKey);                    
				// On a cache miss the set is read from MDS. The same prefix is passed along with
				// the name.
				if(set == null){                              
					//cache fetch failed and hence fetch it from MDS store.
					set = reqRepo.getRequestDataSetFromMDS(dr.getMOName().getMDSReference().getMOReference(), requestSet, DATA_SET_CACHE_PREFIX);
				}                    

				// Matches with no set or no name are dropped, so the result can be shorter than
				// the documents found.
				if(set != null && set.getName() != null)
					result.add(set);
			}  
		// This is never null. It is an empty list when nothing matches or the query returns no
		// iterator.
		return result;
	}

}
