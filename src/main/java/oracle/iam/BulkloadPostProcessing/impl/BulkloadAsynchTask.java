/*
 * Runs the post-processing stage for one batch of bulk-loaded users as an asynchronous task.
 * execute sets up a bulk-load context holding the password, notification and LDAP sync flags, and
 * gathers each user's attribute map and full identity record. It then submits them to the
 * orchestration engine as a post-process-only CREATE bulk orchestration over the batch's user
 * keys. The engine's result is written to the batch row through BulkLoadPostProcessDao: Failure
 * when the result is a Throwable, Processed otherwise. Lookup errors are logged and rethrown as
 * TaskExecutionException.
 */
package oracle.iam.BulkloadPostProcessing.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.BulkloadPostProcessing.dao.BulkLoadPostProcessDao;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.UnsearchableAttributeException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.scheduler.impl.ContextAwareBoolean;

public class BulkloadAsynchTask extends AsyncTask
{
	private static final long serialVersionUID = 5352554393752254923L;
	String className = this.getClass().getName();
	/**
	 * Key of the BULKLOAD_BATCH row that this task writes its outcome to.
	 */
	String batchId;
	/**
	 * Keys of the users in this batch; they become both the orchestration targets and the action
	 * result.
	 */
	ArrayList<String> userKeys;
	boolean enablePwdGen;
	boolean enableNotification;
	boolean enableLdapSync;
	
	/**
	 * Stores the list reference as given; no copy is made.
	 */
	public BulkloadAsynchTask(ArrayList<String> userKeys, String batchId, boolean enablePwdGen, boolean enableNotification, boolean enableLdapSync)
	{
		this.userKeys = userKeys;
		this.batchId = batchId;
		this.enablePwdGen=enablePwdGen;
		this.enableNotification=enableNotification;
		this.enableLdapSync=enableLdapSync;
	}
	public void execute() throws oracle.iam.platform.async.TaskExecutionException
	{
		final String methodName = "execute";	
		
		// Each flag is wrapped in a ContextAwareBoolean and stored under the BULKLOAD context
		// pushed first, so the values are in place before orchestration starts.
		ContextManager.pushContext(null,ContextManager.ContextTypes.BULKLOAD, null);
		ContextManager.setValue("ENABLE_PWD_GENERATION", new ContextAwareBoolean(enablePwdGen));
		ContextManager.setValue("ENABLE_NOTIFICATION", new ContextAwareBoolean(enableNotification));
		ContextManager.setValue("ENABLE_LDAP_SYNC", new ContextAwareBoolean(enableLdapSync));
		
		// The attribute maps and identities come from separate lookups: entities are sorted by
		// user key ascending, while identities follow the order of userKeys, which arrive in
		// ascending key order. The array positions in orchParams therefore match the target keys.
		List<Entity> entities =getEntities(userKeys);
		List<Identity> newUserStates =getIdentities(userKeys);	
		HashMap<String, Serializable>[] orchParams = getOrchestrationParams(entities);
		HashMap<String, Serializable> ieData = new HashMap<String, Serializable>();		
        // Identities are passed as inter-event data under NEW_USER_STATE, one per user key, in the
        // same order as the keys.
        ieData.put("NEW_USER_STATE", newUserStates.toArray(new Identity[newUserStates.size()]));
        String[] userKeyArray = userKeys.toArray(new String[userKeys.size()]); 
		// The same key array names the orchestration targets and is set as the action result, so
		// both refer to the users in identical order.
		OrchestrationTarget target = new EntityOrchestration("User", userKeyArray);		
		PostProcessOnlyBulkOrchestration orch= new PostProcessOnlyBulkOrchestration("CREATE",true,target);
		orch.setBulkParameters(orchParams);
		orch.setInterEventData(ieData);	
		orch.setActionResult(userKeyArray);
		OrchestrationEngine orchEngine = Platform.getService(OrchestrationEngine.class);		
		OrchestrationResult result =orchEngine.orchestrate(orch);
		// A null result leaves the batch row unchanged. A Throwable result records Failure and is
		// then rethrown wrapped in SuperRuntimeException, so the batch row is written before the
		// task fails. Any other result records Processed.
		if(null!=result)
		{
			if(result.getResult() instanceof Throwable)
			{
				modifyBatchTable("Failure", result.getProcessId(), result.getResult());
				throw new SuperRuntimeException((Throwable) result.getResult());
			}
			else 
			{
				modifyBatchTable("Processed", result.getProcessId(), result.getResult());
			}
		}
	}
	
	/**
	 * Finds the User entities whose key is in userKeys, asking for the login attribute and sorting
	 * by user key. Each of the six entity-manager exceptions is logged at SEVERE and wrapped in
	 * TaskExecutionException, so callers handle only one exception type.
	 */
	private List<Entity> getEntities(ArrayList<String> userKeys) throws oracle.iam.platform.async.TaskExecutionException 
	{
		List<Entity> entities = null;
		try {
			EntityManager entityMgr = Platform.getService(EntityManager.class);
			String sortAttrName = UserManagerConstants.AttributeName.USER_KEY.getId();
			HashSet<String> attrs = new HashSet<String>();
			attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			SearchCriteria filter = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), userKeys,
					SearchCriteria.Operator.IN);
			// Starts at 1 with -1 as the count, and returns results in ascending user-key order.
			entities = entityMgr.findEntities("User",filter,attrs,1,-1,sortAttrName, Searchable.SortOrder.ASCENDING);		
			return entities;
		} catch (InvalidDataTypeException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		} catch (InvalidDataFormatException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		} catch (NoSuchEntityException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		} catch (UnknownAttributeException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		} catch (UnsearchableAttributeException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		} catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		} 

	}
	/**
	 * Loads each user's details with one call per key, requesting every attribute name in the User
	 * entity definition, and returns them in userKeys order. The first lookup that fails, for
	 * example for an unknown key, aborts the whole list with a TaskExecutionException.
	 */
	private List<Identity> getIdentities(ArrayList<String> userKeys) throws oracle.iam.platform.async.TaskExecutionException 
	{
		List<Identity>  identities = new ArrayList<Identity>();
		UserManagerInternal um = Platform.getService(UserManagerInternal.class);	

		EntityManager m_entityMgr = Platform.getService(EntityManager.class);
		EntityDefinition entityDef = null; 
		try 
		{
			entityDef = m_entityMgr.getEntityDefinition("User");
		} catch (NoSuchEntityException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		}
		Set<String> attrs = entityDef.getAttributeNames();	

		try
		{
			for(String userKey : userKeys)
			{
				Identity user = null;
				user = um.getDetails(userKey,attrs, false);
				identities.add(user);
			}

		} catch (AccessDeniedException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		} catch (NoSuchUserException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		} catch (UserLookupException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		}
		return identities;

	}
	/**
	 * Turns each entity into a map from attribute name to value, covering every attribute in the
	 * User metadata and leaving out attributes whose value is null. The array holds one map per
	 * entity in the list's order, so an empty list gives an empty array. Each value is cast to
	 * Serializable, so a value that is not Serializable throws ClassCastException.
	 */
	private HashMap<String, Serializable>[] getOrchestrationParams(List<Entity> entities) throws oracle.iam.platform.async.TaskExecutionException 
	{
		HashMap<String, Serializable>[] orchParams = null;	
		EntityManager entityManager = Platform.getService(EntityManager.class);

		EntityMetadata metadata = null;
		try {
			metadata = entityManager.getEntityMetadata("User");
		} catch (NoSuchEntityException e) {
			__.LOGGER.log(Level.SEVERE, e.getMessage());
			throw new TaskExecutionException(e);
		}
		Set<String> keySet = metadata.getAttributeMap().keySet();
		HashMap<String, Serializable> entityAttribs = null;
		ArrayList<HashMap<String, Serializable>> attribArray = new ArrayList<HashMap<String, Serializable>>();
		for (Entity entity : entities) {
			entityAttribs = new HashMap();
			for (String key : keySet) {
				if (entity.getAttribute(key) != null) {
					entityAttribs.put(key, (Serializable) entity.getAttribute(key));
				}
			}
			attribArray.add(entityAttribs);
		}
		// Passing a zero-length raw HashMap array lets toArray allocate an array of the right
		// size.
		orchParams = attribArray.toArray(new HashMap[0]);
		return orchParams;

	}
	/**
	 * Creates a new DAO for each call and always reports against this task's batchId.
	 */
	private void modifyBatchTable(String status, Object processId, Object result)
	{
		BulkLoadPostProcessDao blPostProcessDao = new BulkLoadPostProcessDao();
		blPostProcessDao.modifyBatchTable(status, processId, result, batchId);
	}
}
