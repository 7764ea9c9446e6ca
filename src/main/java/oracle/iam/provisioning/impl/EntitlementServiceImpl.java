/*
 * Implements the entitlement service: lookups plus single and bulk create, update and delete of
 * entitlements. Each operation starts from the logged-in user's key in ContextManager. Lookups go
 * through findEntitlements, which calls CommonUtil.checkAuthorization for VIEW_SEARCH. Writes call
 * CommonUtil.hasAccessForEntitlement with CREATE, MODIFY or DELETE. EntitlementUtil does the
 * validation and persistence, and CommonUtil updates publication after a write. The bulk methods
 * loop over the single-item methods and gather per-item failures into one BulkException.
 */
package oracle.iam.provisioning.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.exception.OIMError;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.exception.BulkException;
import oracle.iam.provisioning.exception.DuplicateEntitlementException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.FormFieldNotFoundException;
import oracle.iam.provisioning.exception.FormNotFoundException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.ITResourceNotFoundException;
import oracle.iam.provisioning.exception.LookupValueNotFoundException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.EntitlementUtil;
import oracle.iam.provisioning.vo.Entitlement;

public class EntitlementServiceImpl implements EntitlementService {
	
	/**
	 * Looks up one entitlement by primary key with no operation context. The key goes into an
	 * EQUAL search criterion and also, as a string, into configParams, so the authorization check
	 * in findEntitlements can see which entitlement is being read.
	 */
	public Entitlement findEntitlement(long entitlementKey)
			throws GenericEntitlementServiceException,
			EntitlementNotFoundException {
		
		SearchCriteria criteria = new SearchCriteria("entitlementKey", new Long(entitlementKey), SearchCriteria.Operator.EQUAL);
		//No need to provide context since its an API call directly to get entitilement's metadata
		HashMap<String, Object> configParams = new HashMap<String, Object>();
		configParams.put("entitlementKey", String.valueOf(entitlementKey));
		List<Entitlement> entList = findEntitlements(criteria, configParams);
		
		// Any count other than exactly one is treated as not found. For key 42, zero matches
		// throws EntitlementNotFoundException with 42 as its data. So does the empty list that
		// findEntitlements returns when access is denied, and so would two matches.
		if (entList != null && entList.size() != 1 ) {
			Serializable[] params = new Serializable[] { Long.valueOf(entitlementKey) };
			if (ProvisioningLog.DEBUG)
                ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "findEntitlement" , "IAM-4062060", Long.valueOf(entitlementKey));
            String errorMsg = LRB.DEFAULT.getString("IAM-4062060", new Object[] {Long.valueOf(entitlementKey)});
            throw new EntitlementNotFoundException("IAM-4062060", errorMsg, params); 
		}
		
		return entList.get(0);
	}

	/**
	 * Passes the caller's OperationContext to the authorization check under the OPERATIONCONTEXT
	 * key. With a null context, configParams stays null, so unlike the other overload the
	 * entitlement key is not passed either. findEntitlements then uses an empty map in its place.
	 */
	public Entitlement findEntitlement(long entitlementKey, OperationContext operationContext)
			throws GenericEntitlementServiceException,
			EntitlementNotFoundException {
		SearchCriteria criteria = new SearchCriteria("entitlementKey", new Long(entitlementKey), SearchCriteria.Operator.EQUAL);
		HashMap<String, Object> configParams = null;
		
		if(null != operationContext)
		{	
			configParams = new HashMap<String, Object>();
			configParams.put("entitlementKey", String.valueOf(entitlementKey));
			configParams.put("OPERATIONCONTEXT", operationContext);
		}
		List<Entitlement> entList = findEntitlements(criteria, configParams);
		
		if (entList != null && entList.size() != 1 ) {
			Serializable[] params = new Serializable[] { Long.valueOf(entitlementKey) };
			if (ProvisioningLog.DEBUG)
                ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "findEntitlement" , "IAM-4062060", Long.valueOf(entitlementKey));
            String errorMsg = LRB.DEFAULT.getString("IAM-4062060", new Object[] {Long.valueOf(entitlementKey)});
            throw new EntitlementNotFoundException("IAM-4062060", errorMsg, params); 
		}
		
		return entList.get(0);
	}

	/**
	 * Checks VIEW_SEARCH permission for the logged-in user, then runs the search through
	 * EntitlementUtil. A denied check is not an error for the caller: it logs IAM-4067010 and
	 * returns an empty list. Any other failure during the check is logged and rethrown as
	 * GenericEntitlementServiceException. That exception carries the method, user name, action,
	 * resource and the cause's message.
	 */
	public List<Entitlement> findEntitlements(SearchCriteria searchCriteria, HashMap<String, Object> configParams)
			throws GenericEntitlementServiceException {
		final String METHOD_NAME = "findEntitlements(long)";
		
		// Key of the logged-in user, taken from the current request context; it is the subject of
		// the permission check.
		String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		
		//Make sure configParams is not null. 
		if(null == configParams)
			configParams = new HashMap<String, Object>();
		//check if logged-in user has access to execute this operation
		   List<Entitlement> objEntitlementList = new ArrayList<Entitlement>();
		  try {
	        	// configParams is passed to the check, so the entitlementKey and OPERATIONCONTEXT
	        	// entries set by findEntitlement take part in the decision.
	        	CommonUtil.checkAuthorization(loggedUserKey, PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, PolicyConstants.EntitlementActions.VIEW_SEARCH, configParams);
	        } catch(AccessDeniedException e){
	        	Serializable[] params = new Serializable[] { loggedUserKey, PolicyConstants.EntitlementActions.VIEW_SEARCH.getId(), PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT.getId()};
				if (ProvisioningLog.DEBUG)
					ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME , "IAM-4067010", params);
				// The list has not been filled yet, so a denied caller gets zero results.
				return objEntitlementList;
	        } catch(Exception exp) {
	        	String loggedInUserName = ContextManager.getOIMUser();
	        	Serializable[] params = new Serializable[] { (this.getClass().getName() + "/" + METHOD_NAME), loggedInUserName, PolicyConstants.EntitlementActions.VIEW_SEARCH.getId(), PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT.getId(), exp.getMessage() };
				if (ProvisioningLog.DEBUG)
					ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME , "IAM-4067023", params);
				String errorMsg = LRB.DEFAULT.getString("IAM-4062060", params);
				throw new GenericEntitlementServiceException("IAM-4067023", errorMsg, params);
	        }
		  
          if(null == configParams)
				configParams = new HashMap<String, Object>();
		  // A null criterion still needs permission, but it yields an empty list rather than an
		  // unfiltered search.
		  if (null == searchCriteria) {
			  return objEntitlementList;
		  }
          // The same configParams, including any context entries, are also passed to the search
          // itself.
          objEntitlementList = EntitlementUtil.findEntitlements(searchCriteria, configParams);

			
		return objEntitlementList;
	}

	
	/**
	 * Adds each entitlement through addEntitlement, so each item gets its own permission check and
	 * validation. The loop does not stop at a failure: each failed item adds one OIMError. If
	 * there is at least one error, the successes in entList are not returned and a BulkException
	 * holding all errors is thrown. Example: with three items where the second names an unknown IT
	 * resource, the result is one error and no return value. A null list returns an empty list.
	 */
	public List<Entitlement> addEntitlements(List<Entitlement> entitlements)
			throws BulkException {
		String METHOD_NAME = "addEntitlements";
		 
		List<OIMError> errorList = new ArrayList<OIMError>();
		ArrayList<Entitlement> entList = new ArrayList<Entitlement>();
		
		if (null != entitlements) {
			for (Entitlement entitlement : entitlements) {
				
				try {
					Entitlement ent = addEntitlement(entitlement);
					entList.add(ent);
				} catch (ITResourceNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (FormNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (FormFieldNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (LookupValueNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (ObjectNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (GenericEntitlementServiceException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (DuplicateEntitlementException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				} catch (Exception e) {
					errorList.add(new OIMError("IAM-4062064", LRB.DEFAULT.getString("IAM-4062064"), null));
				}
			} 
			
		}
		
		// The check runs only after every item has been tried, so one bad item does not stop the
		// others from being attempted.
		if (errorList.size() > 0) {
			BulkException e = new BulkException();
			e.setErrors(errorList);
			if (ProvisioningLog.DEBUG)
                ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME , "IAM-4062064");
            throw e;
		}
		
		return entList;
 	}
	

	/**
	 * Follows the same collect-then-throw pattern as addEntitlements, using updateEntitlement.
	 * Not-found exceptions for referenced objects arrive here already wrapped as
	 * GenericEntitlementServiceException.
	 */
	public List<Entitlement> updateEntitlements(List<Entitlement> entitlements)
			throws BulkException {
		String METHOD_NAME = "updateEntitlements";
		 
		List<OIMError> errorList = new ArrayList<OIMError>();
		ArrayList<Entitlement> entList = new ArrayList<Entitlement>();
		
		if (null != entitlements) {
			for (Entitlement entitlement : entitlements) {
				
				try {
					Entitlement ent = updateEntitlement(entitlement);
					entList.add(ent);
				} catch (GenericEntitlementServiceException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				}catch (EntitlementNotFoundException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				}catch (Exception e) {
					errorList.add(new OIMError("IAM-4062065", LRB.DEFAULT.getString("IAM-4062065"), null));
				}
			} 
			
		}
		
		if (errorList.size() > 0) {
			BulkException e = new BulkException();
			e.setErrors(errorList);
			if (ProvisioningLog.DEBUG)
                ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME , "IAM-4062065");
            throw e;
		}
		
		return entList;

	}

	
	/**
	 * Deletes each key via deleteEntitlement and throws one BulkException if any call failed. For
	 * a key with no entitlement, deleteEntitlement returns false and no error is added, so missing
	 * keys pass without notice. A null array does nothing.
	 */
	public void deleteEntitlements(long[] entitlementKeys)
			throws BulkException {
		String METHOD_NAME = "deleteEntitlements";
		 
		List<OIMError> errorList = new ArrayList<OIMError>();
		
		if (null != entitlementKeys) {
			for (long key : entitlementKeys) {
				
				try {
					deleteEntitlement(key);
				} catch (GenericEntitlementServiceException e) {
					errorList.add(new OIMError(e.getErrorCode(), e.getErrorMessage(), e.getErrorData()));
				}catch (Exception e) {
					errorList.add(new OIMError("IAM-4062065", LRB.DEFAULT.getString("IAM-4062065"), null));
				}
			} 
			
		}
		
		if (errorList.size() > 0) {
			BulkException e = new BulkException();
			e.setErrors(errorList);
			if (ProvisioningLog.DEBUG)
                ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME , "IAM-4062066");
            throw e;
		}
		
	}

	/**
	 * Creates an entitlement after a CREATE permission check. The referenced IT resource, form,
	 * form field, lookup value and resource are validated before the entitlement itself, so the
	 * first missing reference decides which exception the caller gets. Code and value must be
	 * non-null, and the display name defaults from the value. The row is inserted and the new key
	 * is written back into the caller's object. Auto-publication then runs on that keyed object,
	 * which is also the return value.
	 */
	public Entitlement addEntitlement(Entitlement entitlement)
			throws ITResourceNotFoundException, ObjectNotFoundException,
			DuplicateEntitlementException, GenericEntitlementServiceException, AccessDeniedException,FormFieldNotFoundException,
			LookupValueNotFoundException,FormNotFoundException {
		
		final String METHOD_NAME = "addEntitlement(Entitlement)"; 
		
		String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		
		//check if logged-in user has access to execute this operation
		boolean hasAccess = CommonUtil.hasAccessForEntitlement(loggedUserKey, PolicyConstants.EntitlementActions.CREATE);
		// Denial here throws AccessDeniedException, unlike findEntitlements, which returns an
		// empty list.
		if(!hasAccess) {
			Serializable[] params = new Serializable[] { loggedUserKey, PolicyConstants.EntitlementActions.CREATE.getId(), PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT.getId()};
			if (ProvisioningLog.DEBUG)
                ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME , "IAM-4067010", params);
            throw new AccessDeniedException("IAM-4067010", LRB.DEFAULT.getString("IAM-4067010", params), params, null);
		}
		
		long itResourceKey = entitlement.getItResourceKey();
		long objectKey = entitlement.getObjectKey();
		long formKey = entitlement.getFormKey();
		long formFieldKey = entitlement.getFormFieldKey();
		long lookupValueKey = entitlement.getLookupValueKey();
		EntitlementUtil.validateITResource(itResourceKey);
		EntitlementUtil.validateForm(formKey);
    	EntitlementUtil.validateFormField(formFieldKey);
    	EntitlementUtil.validateLookupValue(lookupValueKey);
    	EntitlementUtil.validateResource(objectKey);
    	EntitlementUtil.validateEntitlement(entitlement);
    	
    	// validation for EntitlementCode and EntitlementValue not being null.
    	if(EntitlementUtil.isNull(entitlement.getEntitlementCode())) {
    		Serializable[] params = new Serializable[] { "Entitlement Code"};
            ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().toString(), METHOD_NAME, "IAM-4062070", params);
            String errorMessage = LRB.DEFAULT.getString("IAM-4062070", params);
            throw new GenericEntitlementServiceException("IAM-4062070",errorMessage, params);
    	}
    	if (EntitlementUtil.isNull(entitlement.getEntitlementValue())) {
    		Serializable[] params = new Serializable[] { "Entitlement Value"};
            ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().toString(), METHOD_NAME, "IAM-4062070", params);
            String errorMessage = LRB.DEFAULT.getString("IAM-4062070", params);
            throw new GenericEntitlementServiceException("IAM-4062070",errorMessage, params);
    	}
    	//If no DisplayName is provided, derive it from the Entitlement value.
        String displayName = entitlement.getDisplayName();
    	// Both null and an empty string trigger the derived name, and the derived name is also
    	// stored on the caller's object.
    	if(displayName == null || displayName.isEmpty()){
    		displayName = EntitlementUtil.getDisplayName(entitlement.getEntitlementValue());
    		entitlement.setDisplayName(displayName);
    	}
    	
    	// The insert must come before setEntitlementKey and auto-publication, because only the
    	// insert yields the key they use.
    	long entitlementKey = EntitlementUtil.insertIntoEntitlementTable(entitlement);    	    	
    	entitlement.setEntitlementKey(entitlementKey);
    	
    	//check and perform auto-publication.
		CommonUtil.autoPublishEntitlement(entitlement);
    	
		return entitlement;
	}

	/**
	 * Updates an existing entitlement after a MODIFY permission check. Existence is checked by key
	 * first, so an unknown key throws EntitlementNotFoundException before any reference is looked
	 * at. After the update, the publication cache entry for that key is refreshed.
	 */
	public Entitlement updateEntitlement(Entitlement entitlement)
			throws EntitlementNotFoundException, GenericEntitlementServiceException, AccessDeniedException {
		final String METHOD_NAME = "updateEntitlement(Entitlement)";
		 
		String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		
		//check if logged-in user has access to execute this operation
		boolean hasAccess = CommonUtil.hasAccessForEntitlement(loggedUserKey, PolicyConstants.EntitlementActions.MODIFY);
		if(!hasAccess) {
			Serializable[] params = new Serializable[] { loggedUserKey, PolicyConstants.EntitlementActions.MODIFY.getId(), PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT.getId()};
			if (ProvisioningLog.DEBUG)
                ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME , "IAM-4067010", params);
            throw new AccessDeniedException("IAM-4067010", LRB.DEFAULT.getString("IAM-4067010", params), params, null);
		}
		
		long itResourceKey = entitlement.getItResourceKey();
		long objectKey = entitlement.getObjectKey();
		long formKey = entitlement.getFormKey();
		long formFieldKey = entitlement.getFormFieldKey();
		long lookupValueKey = entitlement.getLookupValueKey();
		
		EntitlementUtil.validateEntitlement(entitlement.getEntitlementKey());
	
		// Reference not-found exceptions are rethrown as GenericEntitlementServiceException with
		// the same code, message and data, and the original as cause. This fits the narrower
		// throws clause of this method.
		try {
			EntitlementUtil.validateITResource(itResourceKey);
			EntitlementUtil.validateForm(formKey);
	    	EntitlementUtil.validateFormField(formFieldKey);
	    	EntitlementUtil.validateLookupValue(lookupValueKey);
	    	EntitlementUtil.validateResource(objectKey);
		} catch (ITResourceNotFoundException e) {
			throw new GenericEntitlementServiceException(e.getErrorCode(), e.getErrorMessage(), e.getErrorData(), e);
		} catch (FormNotFoundException e) {
			throw new GenericEntitlementServiceException(e.getErrorCode(), e.getErrorMessage(), e.getErrorData(), e);
		} catch (FormFieldNotFoundException e) {
			throw new GenericEntitlementServiceException(e.getErrorCode(), e.getErrorMessage(), e.getErrorData(), e);
		} catch (LookupValueNotFoundException e) {
			throw new GenericEntitlementServiceException(e.getErrorCode(), e.getErrorMessage(), e.getErrorData(), e);
		} catch (ObjectNotFoundException e) {
			throw new GenericEntitlementServiceException(e.getErrorCode(), e.getErrorMessage(), e.getErrorData(), e);
		}
		
		// validation for EntitlementCode and EntitlementValue not being null.
    	if(EntitlementUtil.isNull(entitlement.getEntitlementCode())) {
    		Serializable[] params = new Serializable[] { "Entitlement Code"};
            ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().toString(), METHOD_NAME, "IAM-4062070", params);
            String errorMessage = LRB.DEFAULT.getString("IAM-4062070", params);
            throw new GenericEntitlementServiceException("IAM-4062070",errorMessage, params);
    	}
    	if (EntitlementUtil.isNull(entitlement.getEntitlementValue())) {
    		Serializable[] params = new Serializable[] { "Entitlement Value"};
            ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().toString(), METHOD_NAME, "IAM-4062070", params);
            String errorMessage = LRB.DEFAULT.getString("IAM-4062070", params);
            throw new GenericEntitlementServiceException("IAM-4062070",errorMessage, params);
    	}
		// The stored update happens before the publication cache refresh below, so the refresh
		// runs after the write.
		EntitlementUtil.updateEntitlement(entitlement);

		// refresh the publication cache entry for this entitlement since it is modified.
		CommonUtil.refreshEntityPublicationCache(entitlement.getEntitlementKey(), PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT);

		return entitlement;
	}

	/**
	 * Deletes an entitlement after a DELETE permission check. Returns false without deleting when
	 * validateEntitlement reports the key as not found. Returns true once
	 * EntitlementUtil.deleteEntitlement returns normally; any other failure propagates as an
	 * exception.
	 */
	public boolean deleteEntitlement(long entitlementKey)
			throws GenericEntitlementServiceException, AccessDeniedException {
		final String METHOD_NAME = "deleteEntitlement(long)";
		 
		String loggedUserKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		
		//check if logged-in user has access to execute this operation
		boolean hasAccess = CommonUtil.hasAccessForEntitlement(loggedUserKey, PolicyConstants.EntitlementActions.DELETE);
		if(!hasAccess) {
			Serializable[] params = new Serializable[] { loggedUserKey, PolicyConstants.EntitlementActions.DELETE.getId(), PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT.getId()};
			if (ProvisioningLog.DEBUG)
                ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME , "IAM-4067010", params);
            throw new AccessDeniedException("IAM-4067010", LRB.DEFAULT.getString("IAM-4067010", params), params, null);
		}
		
		try {
			EntitlementUtil.validateEntitlement(entitlementKey);
		} catch (EntitlementNotFoundException e) {
			return false;
		}
		
 		EntitlementUtil.deleteEntitlement(entitlementKey);
		
		return true;
	}
}
