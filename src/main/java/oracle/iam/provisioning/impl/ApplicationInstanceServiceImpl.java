/*
 * Creates, updates, deletes and searches application instances, one at a time or in bulk, and each
 * write first checks the calling user's access using the user key taken from the context. Creation
 * follows one of two paths. Disconnected instances get generated names for their resource,
 * process, form, IT resource type and IT resource, which are imported and then looked up by key.
 * Other instances are validated against the IT resource and resource object keys already on them.
 * After each write the instance is harvested into the catalog through publishToCatalog, which
 * builds the entry with populateDataToCatalog. Every lookup by key or name goes through
 * findApplicationInstance, and the bulk methods call the single-item methods in order and gather
 * their failures.
 */
package oracle.iam.provisioning.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.application.internal.api.ApplicationManagerInternal;
import oracle.iam.application.vo.Application;
import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.harvest.api.HarvestCatalog;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.exception.OIMError;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.ApplicationInstanceActions;
import oracle.iam.platform.authopss.api.PolicyConstants.EntitlementActions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.utils.vo.Operation;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.BulkException;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceException;
import oracle.iam.provisioning.exception.DuplicateApplicationInstanceNameException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.ITResourceNotFoundException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.exception.RequestDataSetNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.DisconnectedResourceUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ApplicationInstance.TYPE;

/**
 * Declares no fields. State comes from ContextManager, the shared Cache and static utility calls,
 * so each call depends only on its arguments and the current context.
 */
public class ApplicationInstanceServiceImpl implements ApplicationInstanceService {

	/**
	 * CREATE access is checked without an instance key because the instance does not exist yet. A
	 * denied user gets AccessDeniedException before any validation or insert. On success the same
	 * object is returned, with its keys, names and type filled in.
	 */
	@Override
	public ApplicationInstance addApplicationInstance(ApplicationInstance objApplicationInstance) throws ITResourceNotFoundException, ObjectNotFoundException, DuplicateApplicationInstanceException, DuplicateApplicationInstanceNameException, GenericAppInstanceServiceException, RequestDataSetNotFoundException, AccessDeniedException {
		String METHOD_NAME = "addApplicationInstance";
		String usrKey = (String)ContextManager.getUserPreference(  ContextManager.USERDETAILS.KEY.getKey());
		boolean hasAccess = CommonUtil.hasAccessForAppInstance(usrKey, ApplicationInstanceActions.CREATE);
		final String itResourceInstanceKey;
		final String objectKey;
		String itResourceName;
		// The local key stays -1 on the disconnected path, where the helper sets the key on the
		// instance itself.
		long appInstanceKey = -1L;
		// Stays false for disconnected instances. When no catalog attributes are supplied,
		// populateDataToCatalog then makes the catalog entry requestable and certifiable.
		boolean isTrustedResource=false;
		if(!hasAccess){
			final Serializable []  params = {usrKey, ApplicationInstanceActions.CREATE.getId(), Resources.APPLICATION_INSTANCE.getId()};
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4067010",params);
			throw new AccessDeniedException("IAM-4067010", LRB.DEFAULT.getString("IAM-4067010", params), params, null);
		}else{
			// A null type counts as not disconnected. compareTo on the enum returns 0 only for
			// TYPE.Disconnected itself.
			if(objApplicationInstance.getType() != null && objApplicationInstance.getType().compareTo(TYPE.Disconnected) == 0) {
				objApplicationInstance = addDisconnectedApplicationInstance(objApplicationInstance);
			}else{
				// The numeric keys are turned into strings by concatenation for the validation
				// helpers, so an IT resource key of 5 becomes "5".
				itResourceInstanceKey = objApplicationInstance.getItResourceKey()+"";
				objectKey = objApplicationInstance.getObjectKey()+"";
				// Validation runs before the name lookups and the insert, so a rejected instance
				// writes nothing.
				ApplicationInstanceUtil.validateApplicationInstance(objApplicationInstance);
				itResourceName = ApplicationInstanceUtil.validateITResource(itResourceInstanceKey);
				objApplicationInstance.setItResourceName(itResourceName);
				objApplicationInstance.setObjectName(ApplicationInstanceUtil.getResourceName(objectKey));
				// Any type the caller set is replaced by the type derived from the resource object
				// key.
				objApplicationInstance.setType(ApplicationInstanceUtil.getAppInstanceType(objApplicationInstance.getObjectKey()+""));
				isTrustedResource = ApplicationInstanceUtil.isTrustedResource(objectKey);
				// A parent key of 0 or less means no parent, and the parent check is skipped.
				if(objApplicationInstance.getParentKey() > 0){
					ApplicationInstanceUtil.validateParentAppInstance(objApplicationInstance.getParentKey(),objApplicationInstance.getObjectKey());
				}
				// The insert returns the new key, which is written back so the catalog entry and
				// the auto-publish calls use it.
				appInstanceKey = ApplicationInstanceUtil.insertIntoAppInstanceTable(objApplicationInstance);
				objApplicationInstance.setApplicationInstanceKey(appInstanceKey);
			}
			// On the disconnected path the helper has already harvested a Create entry, so this
			// harvests the instance a second time.
			publishToCatalog(objApplicationInstance,Operation.Create, isTrustedResource);
			CommonUtil.autoPublishAppInstance(objApplicationInstance);
			CommonUtil.autoPublishEntitlement(objApplicationInstance);
		}
		return objApplicationInstance;
	}

	/**
	 * Builds a complete disconnected application from the instance name alone. It derives every
	 * generated name from one cleaned base string, imports the definitions, creates the IT
	 * resource, reads back the keys and inserts the instance row. A null instance, or a null or
	 * empty name, fails with IAM-4069020 before anything is generated.
	 */
	private ApplicationInstance addDisconnectedApplicationInstance(ApplicationInstance disAppInstance) throws DuplicateApplicationInstanceNameException, GenericAppInstanceServiceException {
		String methodName = "addDisconnectedApplicationInstance";
		if(disAppInstance != null && disAppInstance.getApplicationInstanceName() != null && !disAppInstance.getApplicationInstanceName().isEmpty()) {
			try {
				DisconnectedResourceUtil.validateAppInstanceName(disAppInstance.getApplicationInstanceName());
				// Every generated name below is derived from this cleaned form of the name.
				String baseString = DisconnectedResourceUtil.removeSpecialChar(disAppInstance.getApplicationInstanceName());
				String valObjNameQry = ApplicationInstanceEngine.getFeatureEngine().getQuery("GET_OBJECT_KEY");
				// The third argument is the length limit for the generated name, 100 for the
				// resource name. The query is the lookup the helper receives for that kind of
				// entity.
				String resourceName = DisconnectedResourceUtil.getReplacementString(baseString, null, 100, valObjNameQry, true);
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "Generated Resource Name is " + resourceName);
				String valProNameQry = ApplicationInstanceEngine.getFeatureEngine().getQuery("GET_PROV_PROCESS_KEY");
				String processName = DisconnectedResourceUtil.getReplacementString(baseString, null, 30, valProNameQry, true);
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "Generated Provisioning Process Name is " + processName);
				String valFormNameQry = ApplicationInstanceEngine.getFeatureEngine().getQuery("GET_FORM_KEY");
				// The name is upper-cased and its spaces are removed before generation. For
				// example, a base string "hr app" is passed in as "HRAPP". The "UD_" prefix is
				// added afterwards, so it is not part of the limit of 8.
				String formName = "UD_" + DisconnectedResourceUtil.getReplacementString(baseString.toUpperCase().replaceAll(" ",""), null, 8, valFormNameQry, true);
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "Generated Process Form Name is " + formName);
				// The description is generated with "Form" as the extra argument, an empty query
				// and false, unlike the other names.
				String formDesc = DisconnectedResourceUtil.getReplacementString(baseString, "Form", 255, "", false);
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "Generated Form description is " + formDesc);
				String valITTypeQry = ApplicationInstanceEngine.getFeatureEngine().getQuery("GET_ITTYPEDEF_KEY");
				String itResType = DisconnectedResourceUtil.getReplacementString(baseString, null, 100, valITTypeQry, true);
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "Generated ITResource Type Definition name is " + itResType);
				String valITResQry = ApplicationInstanceEngine.getFeatureEngine().getQuery("GET_ITRESOURCE_KEY");
				String itResName = DisconnectedResourceUtil.getReplacementString(baseString, null, 50, valITResQry, true);
				// The rule name is "RULE" followed by an integer from 0 to 9999999. For example, a
				// random value of 0.1234567 gives "RULE1234567".
				String ruleName = "RULE" + (int) (Math.random()*10000000);
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "Generated Rule Name is " + ruleName);
				DisconnectedResourceUtil dr = new DisconnectedResourceUtil();
				// The import must run first, because the two key lookups below find the imported
				// IT resource type and resource object by their generated names.
				dr.replaceTextAndImport(resourceName, processName, formName, formDesc, itResType, ruleName);
				long itResTypeKey = DisconnectedResourceUtil.getKeyForEntity(valITTypeQry,itResType, "svd_key");
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "ITResource Type Definition Key is " + itResTypeKey);
				
				// Needs the type key read just above, so these steps cannot be reordered.
				long itResourceKey = dr.createITResource(itResTypeKey, itResName);
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "ITResource Key is " + itResourceKey);
				long objectKey = DisconnectedResourceUtil.getKeyForEntity(valObjNameQry,resourceName, "obj_key");
				ProvisioningLog.LOGGER.logp(Level.FINE, getClass().getName(), methodName, "Object Key is " + objectKey);
				
				// The generated keys and names are set before the insert so that the stored row
				// refers to them.
				disAppInstance.setItResourceKey(itResourceKey);
				disAppInstance.setObjectKey(objectKey);
				disAppInstance.setItResourceName(itResName);
				disAppInstance.setObjectName(resourceName);
				disAppInstance.setType(TYPE.Disconnected);
				long appInstanceKey = ApplicationInstanceUtil.insertIntoAppInstanceTable(disAppInstance);
				disAppInstance.setApplicationInstanceKey(appInstanceKey);
			} catch(DuplicateApplicationInstanceNameException e) {
				ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), methodName, e.getMessage(), e);
				throw e;
			} catch(GenericAppInstanceServiceException e1) {
				ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), methodName, e1.getMessage(), e1);
				throw e1;
			}
			// Runs only after a successful insert, so the catalog key is the new instance key.
			publishToCatalog(disAppInstance, Operation.Create, false);
		} else {
			final Serializable []  params = {};
			String errorMessage = LRB.DEFAULT.getString("IAM-4069020");
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), methodName, errorMessage);
			throw new GenericAppInstanceServiceException("IAM-4069020", errorMessage, params);
		}
		return disAppInstance;
	}
	
	/**
	 * Both cache categories are flushed first so that the lookups below read current data. The
	 * stored instance is found by key, or by name when the key is not found. Its name, IT resource
	 * key and object key must match what the caller passed before MODIFY access is checked against
	 * the stored key.
	 */
	@Override
	public ApplicationInstance updateApplicationInstance(ApplicationInstance objApplicationInstance) throws ApplicationInstanceNotFoundException, AccessDeniedException, GenericAppInstanceServiceException {
		
		Cache cache = Cache.getInstance();
		cache.flushCategory("AppInstanceDetails");
		cache.flushCategory("ObjectDefinition");
		String METHOD_NAME = "updateApplicationInstance";
		String usrKey = (String)ContextManager.getUserPreference(  ContextManager.USERDETAILS.KEY.getKey());
		boolean hasAccess = false;
		Actions action = ApplicationInstanceActions.MODIFY;
		Resources entityType = Resources.APPLICATION_INSTANCE;
		ApplicationInstance applicationInstance;
		// This initial value is replaced by the stored instance's key further down.
		long applicationInstanceKey = objApplicationInstance.getApplicationInstanceKey();
		try{
			// A not-found key falls back to a lookup by name. If that also fails, its exception
			// propagates to the caller.
			applicationInstance = findApplicationInstanceByKey(objApplicationInstance.getApplicationInstanceKey());
		}catch(ApplicationInstanceNotFoundException e){
			applicationInstance = findApplicationInstanceByName(objApplicationInstance.getApplicationInstanceName());
		}

		//Adding validation to make sure user passed the correct Application Instance key in the model
		if(!applicationInstance.getApplicationInstanceName().equals(objApplicationInstance.getApplicationInstanceName()) || 
				!(applicationInstance.getItResourceKey() == objApplicationInstance.getItResourceKey()) || 
				!(applicationInstance.getObjectKey() == objApplicationInstance.getObjectKey())) {
			
			// Name, IT resource key and object key therefore cannot be changed here. For example,
			// a stored object key of 10 with 11 passed fails with IAM-4067025.
			final Serializable[] params = new Serializable[] {};
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4067025");
			String errormsg = LRB.DEFAULT.getString("IAM-4067025");
			throw new GenericAppInstanceServiceException("IAM-4067025",errormsg, params);
		}
		
		// The stored key wins, so an instance found through the name fallback is updated under its
		// real key.
		applicationInstanceKey = applicationInstance.getApplicationInstanceKey();		
		hasAccess = CommonUtil.hasAccessForAppInstance(usrKey, action, String.valueOf(applicationInstanceKey));
		if(!hasAccess){
			final Serializable [] params = {usrKey, action.getId(), entityType, String.valueOf(applicationInstanceKey)};
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4067013",params);
			throw new AccessDeniedException("IAM-4067013", LRB.DEFAULT.getString("IAM-4067013", params), params, null);
		}else{
			try {
				// The returned name is not used. The call only checks that the IT resource exists,
				// and failures are rewrapped below.
				ApplicationInstanceUtil.validateITResource(String.valueOf(objApplicationInstance.getItResourceKey()));
				String objName = ApplicationInstanceUtil.getResourceName(String.valueOf(objApplicationInstance.getObjectKey()));
				// As on create, the type is recomputed from the object key rather than taken from
				// the caller.
				objApplicationInstance.setType(ApplicationInstanceUtil.getAppInstanceType(objApplicationInstance.getObjectKey()+""));
				ApplicationInstanceUtil.validateDataSetName(objName, objApplicationInstance.getDataSetName());
				if(objApplicationInstance.getParentKey() > 0){
					ApplicationInstanceUtil.validateParentAppInstance(objApplicationInstance.getParentKey(),objApplicationInstance.getObjectKey());
				}
				// Setting the stored key before the write makes the update hit the row that was
				// found and checked.
				objApplicationInstance.setApplicationInstanceKey(applicationInstanceKey);
				ApplicationInstanceUtil.updateAppInstanceRecordInTable(objApplicationInstance);
				// The publication cache is refreshed before the catalog harvest.
				CommonUtil.refreshEntityPublicationCache(applicationInstanceKey, Resources.APPLICATION_INSTANCE);
				// Passes false for the trusted flag, but on Update populateDataToCatalog starts
				// from the existing catalog entry, so this default only matters when that entry is
				// missing and no attributes are supplied.
				publishToCatalog(objApplicationInstance,Operation.Update,false);
				
				// If an application exists for this instance, carry the new display name / description
				// over into its template.
				ApplicationManagerInternal appMgnInstance = Platform.getService(ApplicationManagerInternal.class);
				try {
					// The application is looked up by the instance name.
					Application existingApp = appMgnInstance.getApplication(objApplicationInstance.getApplicationInstanceName());
					
					if(existingApp != null && ((existingApp.getApplicationDisplayName() != objApplicationInstance.getDisplayName()) 
							|| (existingApp.getDescription() != objApplicationInstance.getDescription()))) {
						existingApp.setApplicationDisplayName(objApplicationInstance.getDisplayName());
						existingApp.setDescription(objApplicationInstance.getDescription());
						appMgnInstance.updateTemplateOfApplicationType(existingApp);
					}
				} catch(Exception exp) {
					// Any failure while updating the application template is logged with the
					// display name and not rethrown, so the instance update still stands.
					ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-40700027", objApplicationInstance.getDisplayName());
				}
								
			} catch (ITResourceNotFoundException e) {
				// Each checked validation failure is rewrapped with its code, message, data and
				// cause, matching this method's declared exceptions.
				throw new GenericAppInstanceServiceException(e.getErrorCode(),e.getErrorMessage(),e.getErrorData(),e);
			} catch (ObjectNotFoundException e) {
				throw new GenericAppInstanceServiceException(e.getErrorCode(),e.getErrorMessage(),e.getErrorData(),e);
			} catch (RequestDataSetNotFoundException e) {
				throw new GenericAppInstanceServiceException(e.getErrorCode(),e.getErrorMessage(),e.getErrorData(),e);
			}
		}
		// Flushed again so the final lookup reads the updated row rather than a cached copy.
		cache.flushCategory("AppInstanceDetails");
		// Looked up by the stored key, which was set on the instance before the update.
		return findApplicationInstanceByKey(objApplicationInstance.getApplicationInstanceKey());
	}

	/**
	 * Flushes the same two cache categories, checks DELETE access for this key, soft-deletes the
	 * row, runs the post-delete step and then harvests a Delete catalog entry.
	 */
	@Override
	public void deleteApplicationInstance(long appInstanceKey) throws ApplicationInstanceNotFoundException, AccessDeniedException, GenericAppInstanceServiceException {
		Cache cache = Cache.getInstance();
		cache.flushCategory("AppInstanceDetails");
		cache.flushCategory("ObjectDefinition");
		String METHOD_NAME = "deleteApplicationInstance";
		String usrKey = (String)ContextManager.getUserPreference(  ContextManager.USERDETAILS.KEY.getKey());
		Actions action = ApplicationInstanceActions.DELETE;
		Resources entityType = Resources.APPLICATION_INSTANCE;
		boolean hasAccess = CommonUtil.hasAccessForAppInstance(usrKey, action, String.valueOf(appInstanceKey));
		if(!hasAccess){
			final Serializable [] params = {usrKey, action.getId(), entityType, String.valueOf(appInstanceKey)};
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4067013",params);
			throw new AccessDeniedException("IAM-4067013", LRB.DEFAULT.getString("IAM-4067013", params), params, null);
		}else{
			try {
				ApplicationInstanceUtil.softDeleteAppInstance(appInstanceKey);
			} catch (GenericAppInstanceServiceException e) {
				// Any failure of the soft delete is reported as IAM-40700019 not-found, with the
				// key as its only parameter.
				Serializable[] params = {appInstanceKey};
				ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-40700019", params);
				String errorMessage = LRB.DEFAULT.getString("IAM-40700019",params);
				throw new ApplicationInstanceNotFoundException("IAM-40700019", errorMessage, params);
			}
		}	
		// Runs only after a successful soft delete, because both failure branches above throw.
		ApplicationInstanceUtil.postDeleteAppInstance(appInstanceKey);
		// A Delete harvest only needs the key, so a new instance carrying just the key is
		// published. populateDataToCatalog copies only non-null name, description and display
		// name.
		ApplicationInstance objApplicationInstance = new ApplicationInstance();
		objApplicationInstance.setApplicationInstanceKey(appInstanceKey);
		publishToCatalog(objApplicationInstance,Operation.Delete,false);
	}

	/**
	 * Checks authorization first, then searches. A null criteria returns an empty list once the
	 * check passes. A denied check also returns an empty list instead of throwing.
	 */
	@Override
	public List<ApplicationInstance> findApplicationInstance(SearchCriteria searchCriteria, HashMap<String, Object> configParams  ) throws GenericAppInstanceServiceException {
		String METHOD_NAME = "findApplicationInstance(long)";
		List<ApplicationInstance> objApplicationInstanceList = new ArrayList<ApplicationInstance>();
		String loggedUserKey = (String)ContextManager.getUserPreference(  ContextManager.USERDETAILS.KEY.getKey());
		
		// A null map is replaced so that the later get and put calls on it work.
		if(configParams == null)
			configParams = new HashMap<String, Object>();
		try { 
			/**
			 * check if user has View and Search authorization for 'APPLICATION_INSTANCE' entity
			 * throws AccessDeniedException in case of no authorization
			 */
			 Object o = ContextManager.getValue("TASKNUMBER"); 
			 if (o != null ){ 
				 // The context value must be a Long. Any other type fails the cast, lands in the
				 // generic catch and is rethrown as GenericAppInstanceServiceException.
				 Long taskNumber = (Long)o;
				 ProvisioningLog.LOGGER.info("" + this.getClass().getName() + "-" + METHOD_NAME + " taskNumber: " + taskNumber); 
				 String appInstanceKey = null; 
				 // The task assignment check runs only when the map carries "appInstanceKey" as a
				 // String, as both findApplicationInstanceByKey overloads put it.
				 if (configParams.get("appInstanceKey")!= null){ 
					 appInstanceKey = (String)configParams.get("appInstanceKey"); 
					 ProvisioningLog.LOGGER.info("" + this.getClass().getName() + "-" + METHOD_NAME + " appInstanceKey: " + appInstanceKey); 
	
					 
					 CommonUtil.checkIfSOATaskIsAssignedToUser(taskNumber.intValue(), null , appInstanceKey); 
				 } 
			 } else{ 
				 ProvisioningLog.LOGGER.info("" + this.getClass().getName() + "-" + METHOD_NAME + " checking authorization for user: " + loggedUserKey + " for entityType: " + Resources.APPLICATION_INSTANCE + " and operation: " + ApplicationInstanceActions.VIEW_SEARCH); 
				 
				 // Outside a task, VIEW_SEARCH authorization is checked with the same map, so
				 // extra entries such as "OPERATIONCONTEXT" reach the check.
				 CommonUtil.checkAuthorization(loggedUserKey, PolicyConstants.Resources.APPLICATION_INSTANCE, ApplicationInstanceActions.VIEW_SEARCH, configParams);
			 } 
			
		} catch (AccessDeniedException exp) {
			final Object [] params = {getClass().getName() + "/" +METHOD_NAME, loggedUserKey,  EntitlementActions.VIEW_SEARCH.getId(), Resources.APPLICATION_INSTANCE.getId(),exp.getMessage()};
			 ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4067022", params);
			// Denial is logged and returned as an empty list. findApplicationInstanceByKey, for
			// example, then sees size 0 and throws not-found rather than access denied.
			return objApplicationInstanceList;
		} catch (Exception exp) {
			final Object [] params = {getClass().getName() + "/" +METHOD_NAME, loggedUserKey,  EntitlementActions.VIEW_SEARCH.getId(), Resources.APPLICATION_INSTANCE.getId(), exp.getMessage()};
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-4067023", params);
			// Other failures during the check are wrapped whole as the cause.
			throw new GenericAppInstanceServiceException(exp);
		}
		if(searchCriteria == null){
			return objApplicationInstanceList;
		}else{			
			objApplicationInstanceList = ApplicationInstanceUtil.findAppInstances(searchCriteria, configParams);	
		}
		return objApplicationInstanceList;
	}

	/**
	 * Each instance is added on its own through addApplicationInstance, and earlier successes are
	 * not undone when a later one fails. For example, with three instances where the second fails,
	 * the first and third are created and a BulkException with one error is thrown, so the created
	 * list is not returned. A null list returns an empty list.
	 */
	@Override
	public List<ApplicationInstance> addApplicationInstances(List<ApplicationInstance> applicationInstanceList) throws BulkException {
		String METHOD_NAME = "addApplicationInstances";
		List<OIMError> errorList = new ArrayList<OIMError>();
		ArrayList<ApplicationInstance> createdAppList = new ArrayList<ApplicationInstance>();
		if(applicationInstanceList != null){
			for (int i = 0; i < applicationInstanceList.size(); i++) {
				ApplicationInstance appInst = applicationInstanceList.get(i);
				try {
					ApplicationInstance newAppInst = addApplicationInstance(appInst);
					createdAppList.add(newAppInst);
				} catch (ITResourceNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (DuplicateApplicationInstanceException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (DuplicateApplicationInstanceNameException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (RequestDataSetNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (GenericAppInstanceServiceException ex) {
					errorList.add(new OIMError(ex.getErrorCode(), ex.getErrorMessage(), ex.getErrorData()));
				} catch (ObjectNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));		
				} catch (AccessDeniedException e) {				
					// Access denials carry their localized message, and their error data is cast
					// to Serializable[] for OIMError.
					errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(),(Serializable [])e.getErrorData()));
				}
			}
		}
		
		if(errorList.size() >0){
			BulkException e = new BulkException();
			e.setErrors(errorList);
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-40700018");
			throw e;
		}
		
		return createdAppList;
	}

	/**
	 * Deletes each key in order through deleteApplicationInstance and keeps going past failures,
	 * collecting them into one BulkException at the end. A null array does nothing.
	 */
	@Override
	public void deleteApplicationInstances(long[] appInstanceKeys) throws BulkException {
		String METHOD_NAME = "deleteApplicationInstances";
		List<OIMError> errorList = new ArrayList<OIMError>();
		if(appInstanceKeys != null){
			for (int i = 0; i < appInstanceKeys.length; i++) {
				try {
					deleteApplicationInstance(appInstanceKeys[i]);
				} catch (ApplicationInstanceNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (AccessDeniedException e) {		
					errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(),(Serializable [])e.getErrorData()));
				} catch (GenericAppInstanceServiceException ex) {
					errorList.add(new OIMError(ex.getErrorCode(), ex.getErrorMessage(), ex.getErrorData()));
				} 
			}
		}
		
		if(errorList.size() >0){
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-40700019");
			BulkException e = new BulkException();
			e.setErrors(errorList);
			throw e;
		}
	}

	/**
	 * Updates each instance in order through updateApplicationInstance. Any failure means a
	 * BulkException holding only the errors, while the successful updates stay applied. A null
	 * list returns an empty list.
	 */
	@Override
	public List<ApplicationInstance> updateApplicationInstances(List<ApplicationInstance> appInstanceList) throws BulkException {
		String METHOD_NAME = "updateApplicationInstances";
		List<OIMError> oimErrorList = new ArrayList<OIMError>();
		ArrayList<ApplicationInstance> updatedAppInstList = new ArrayList<ApplicationInstance>();
		if(appInstanceList != null){
			for (int i = 0; i < appInstanceList.size(); i++) {
				try {
					ApplicationInstance updatedInstance = updateApplicationInstance(appInstanceList.get(i));
					updatedAppInstList.add(updatedInstance);
				} catch (GenericAppInstanceServiceException ex) {
					oimErrorList.add(new OIMError(ex.getErrorCode(), ex.getErrorMessage(), ex.getErrorData()));
				} catch (AccessDeniedException e) {		
					oimErrorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(),(Serializable [])e.getErrorData()));
				} catch (ApplicationInstanceNotFoundException ex) {
					oimErrorList.add(new OIMError(ex.getErrorCode(), ex.getErrorMessage(), ex.getErrorData()));
				}
			}
		}
		if(oimErrorList.size() >0){
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-40700018");
			BulkException e = new BulkException();
			e.setErrors(oimErrorList);
			throw e;
		}
		return updatedAppInstList;
	}

	/**
	 * The key goes into both the criteria and the config map. The map entry lets the task path in
	 * findApplicationInstance check task assignment for this key.
	 */
	@Override
	public ApplicationInstance findApplicationInstanceByKey(long appInstanceKey) throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException {
		String METHOD_NAME = "findApplicationInstanceByKey";
		SearchCriteria crit = new SearchCriteria("appInstanceKey", Long.valueOf(appInstanceKey), Operator.EQUAL);
		HashMap<String, Object> configParams = new HashMap<String, Object>();
		configParams.put("appInstanceKey", String.valueOf(appInstanceKey));
		List<ApplicationInstance> appInstList = findApplicationInstance(crit, configParams);
		// Anything other than exactly one match is reported as not found, including the empty list
		// returned when access is denied.
		if(appInstList != null && appInstList.size() != 1){
			Serializable[] params = {appInstanceKey};
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-40700015",params);
			String errorMsg = LRB.DEFAULT.getString("IAM-40700015", params);
			throw new ApplicationInstanceNotFoundException("IAM-40700015", errorMsg, params);
		}
		return appInstList.get(0);
	}

	/*
	 * Same as findApplicationInstanceByKey(long), but hands the operation context on to the search.
	 */
	@Override
	public ApplicationInstance findApplicationInstanceByKey(long appInstanceKey, OperationContext operationContext)throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException {
		String METHOD_NAME = "findApplicationInstanceByKey";
		HashMap<String , Object> configParams = null;
		SearchCriteria crit = new SearchCriteria("appInstanceKey",Long.valueOf(appInstanceKey),Operator.EQUAL);
	    configParams = new HashMap<String, Object>();
	    configParams.put("appInstanceKey", String.valueOf(appInstanceKey));
	    // The context is passed under "OPERATIONCONTEXT" only when it is non-null.
	    if(operationContext!=null){
	        configParams.put("OPERATIONCONTEXT", operationContext);
	    }
		List<ApplicationInstance> appInstList = findApplicationInstance(crit, configParams);
		if(appInstList != null && appInstList.size() != 1){
			Serializable[] params = {appInstanceKey};
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-40700015",params);
			String errorMsg = LRB.DEFAULT.getString("IAM-40700015", (Object[])params);
			throw new ApplicationInstanceNotFoundException("IAM-40700015", errorMsg, params);
		}
		return appInstList.get(0);		
	}

	/**
	 * Passes no config map, so findApplicationInstance gets an empty one. Under a task number, no
	 * assignment check runs here because no "appInstanceKey" is present.
	 */
	@Override
	public ApplicationInstance findApplicationInstanceByName(String appInstanceName) throws ApplicationInstanceNotFoundException, GenericAppInstanceServiceException {
		String METHOD_NAME = "findApplicationInstanceByName";
		SearchCriteria crit = new SearchCriteria("appInstanceName", appInstanceName, Operator.EQUAL);
		List<ApplicationInstance> appInstList = findApplicationInstance(crit,null);
		
		// Two or more instances with this name fail the same way as none.
		if(appInstList != null && appInstList.size() != 1){
			final Serializable [] params = { appInstanceName};
			ProvisioningLog.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-40700016", appInstanceName);
			String errorMsg = LRB.DEFAULT.getString("IAM-40700016", params);
			throw new ApplicationInstanceNotFoundException("IAM-40700016", errorMsg, params);
		}
		return appInstList.get(0);
	}

	/**
	 * Resolves the child object name to its key and looks up the parent resource object key. It
	 * then returns the instances of the parent object, narrowed by the caller's criteria when
	 * given.
	 */
	@Override
	public List<ApplicationInstance> findParentApplicationInstance(String objectName, SearchCriteria searchCriteria, HashMap<String, Object> configParams) throws ObjectNotFoundException, GenericAppInstanceServiceException {
		String methodName = "findParentApplicationInstance";
		long childObjectKey = ApplicationInstanceUtil.validateResourceName(objectName);
		long parentKey = ApplicationInstanceUtil.getParentResourceObjectKey(childObjectKey);
		List<ApplicationInstance> parentobjApplicationInstanceList = new ArrayList<ApplicationInstance>();
		// A negative parent key means no object dependency, and an empty list is returned without
		// searching.
		if(parentKey < 0) {
			ProvisioningLog.LOGGER.logp(Level.FINE,getClass().getName(), methodName, "Object dependency is not defined for object with name"+ objectName);
			return parentobjApplicationInstanceList;
		}
		// For example, a child object whose parent object key is 7 yields instances with
		// APP_INSTANCE.OBJECT_KEY = 7, ANDed with any criteria passed in.
		SearchCriteria crit = new SearchCriteria("APP_INSTANCE.OBJECT_KEY",parentKey, Operator.EQUAL);
		if(searchCriteria != null) {
			SearchCriteria crit1 = new SearchCriteria(crit, searchCriteria, Operator.AND);
			parentobjApplicationInstanceList = findApplicationInstance(crit1, configParams);
		}
		else{
			parentobjApplicationInstanceList = findApplicationInstance(crit, configParams);
		}
		return parentobjApplicationInstanceList;
	}
	
	
	/**
	 * Fills a catalog entry for the instance, starting from the given catalog when it is non-null.
	 * On Update it first reads the existing entry to carry over its update date. Only non-null
	 * instance fields overwrite the entry.
	 */
	private Catalog populateDataToCatalog(Catalog catalog, ApplicationInstance appInstance, Operation operation, boolean isTrustedResource) {
		long appInstanceKey = appInstance.getApplicationInstanceKey();
		String aiKey = String.valueOf(appInstanceKey);
		
		//On update, keep the update date of the existing catalog item.
		if(operation.getValue().equals(Operation.Update.getValue())){
			Catalog oldCatalog = null;
			try {
			CatalogService catalogService = Platform.getService(CatalogService.class);
			oldCatalog = catalogService.getCatalogItemDetails(null, String.valueOf(appInstance.getApplicationInstanceKey()), OIMType.ApplicationInstance, null);
			}catch (CatalogException e) {
				//No catalog item exists for this application instance yet; start from an empty one
				ProvisioningLog.LOGGER.logp(Level.FINE,"ApplicationInstanceServiceImpl", "populateDataToCatalog", "Catalog item not found for appinstance key "+appInstance.getApplicationInstanceKey() + ". Creating a new Catalog VO");				
				oldCatalog = new Catalog();
			}
			// Without caller-supplied attributes, the existing entry (or the empty one) is reused.
			// Supplied attributes keep their own update date and take the old one only when theirs
			// is null.
			if(catalog == null)
				catalog = oldCatalog;
			if(catalog.getUpdateDate() == null)
				catalog.setUpdateDate(oldCatalog.getUpdateDate());	
		}
		// Reached with null only on Create or Delete without attributes. Trusted resources get an
		// entry that is neither requestable nor certifiable, and all others get one that is both.
		if(catalog == null) {
			catalog = new Catalog();
			if (isTrustedResource) {
				catalog.setCertifiable(false);
				catalog.setRequestable(false);
			}
			else {
				catalog.setCertifiable(true);
				catalog.setRequestable(true);
			}
		}
		catalog.setEntityType(OIMType.ApplicationInstance);
		if(aiKey != null)
			catalog.setEntityKey(aiKey);
		// A null description, name or display name leaves whatever the catalog entry already held.
		if(appInstance.getDescription() != null)
			catalog.setEntityDescription(appInstance.getDescription());;
		if(appInstance.getApplicationInstanceName() != null)
			catalog.setEntityName(appInstance.getApplicationInstanceName());
		// The category defaults to the ApplicationInstance type name only when none is set.
		if(catalog.getCategoryName() == null)
			catalog.setCategoryName(OIMType.ApplicationInstance.toString());
		if(appInstance.getDisplayName() != null)
			catalog.setEntityDisplayName(appInstance.getDisplayName());
		
		return catalog;
	}
	
	/**
	 * Harvests the catalog item data of the application instance into the catalog.
	 * @param objApplicationInstance
	 * @param operation
	 * @param isTrustedResource
	 */
	private void publishToCatalog(ApplicationInstance objApplicationInstance,Operation operation, boolean isTrustedResource) {
		ArrayList<Catalog> catalogList = new ArrayList<Catalog>();
		HarvestCatalog harvestCatalog = Platform.getService(HarvestCatalog.class);
		// Starts from the catalog attributes carried on the instance, which populateDataToCatalog
		// may replace or complete.
		Catalog catalog = objApplicationInstance.getCatalogAttributes();
		catalog = populateDataToCatalog(catalog, objApplicationInstance, operation, isTrustedResource);
		catalogList.add(catalog);
		
		try {
			// A CatalogException is printed and not rethrown, so the calling create, update or
			// delete still returns normally after its database write.
			harvestCatalog.harvestCatalogData(operation, catalogList);
		} catch (CatalogException e) {
		     e.printStackTrace();
		}
		
		
	}
}
