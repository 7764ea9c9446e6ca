/*
 * Provisions one account for a user when an access policy grants a resource object, as an
 * orchestration action handler. The single-entity execute reads the user, object, policy and
 * revoke settings from the orchestration parameters, finds the application instance through the
 * policy's IT resource default, and builds the account's parent form data from the policy's
 * defaults. Child table rows are gathered from every policy that the user and the object share,
 * merged without duplicates, and sent with the account to the provisioning service. The encrypted
 * user key is put in the context for the run and removed in a finally block. Cancel, compensate,
 * initialize and the bulk execute do no work.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import Thor.API.Operations.tcAccessPolicyOperationsIntf;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.APIUtils;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;
import com.thortech.xl.vo.AccessPolicyResourceData;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.util.AccessPolicyRequestUtil;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.utils.AccessPolicyUtils;
import oracle.iam.accesspolicy.vo.TargetIdentifier;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.DMSUtil;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.AccountData;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ChildTableRecord;
import oracle.iam.provisioning.vo.FormField;

/**
 * This is the Provisioning Plugin To Provision Accounts for Access Policy Completion 
 */
public class ProvisionAccountActionHandler implements ActionHandler {

	/**
	 * Constructor
	 */
	public ProvisionAccountActionHandler() {
		super();
	}

	/**
	 * cancel
	 * 
	 * @param processId 
	 * @param eventId
	 * @param orchestration
	 * @return
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Always reports that nothing was cancelled.
		return false;
	}

	/**
	 * compensate
	 * 
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

		return;
	}


	/**
	 * Bulk orchestrations are not handled: the result is null, so only the single-orchestration
	 * execute provisions anything.
	 */
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	/**
	 * Execute 
	 * 
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 * @return ContextAware object
	 * @throws EventFailedException
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#execute(long,long,Orchestration)
	 */
	@SuppressWarnings("unchecked")
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		String METHOD_NAME = "execute";
		LoggerHolder.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: " + eventId);

		String strAddlMessage = "";
		long appInstanceKey = -1l;
		Long policyKey = new Long(0);
		String polRequest = null;
		ContextAware			retVal		= null;
		String operation = orchestration.getOperation();
		HashMap<String, ContextAware> orchestrationParams = orchestration.getParameters();
		
		// The three parameters below are cast and read with no null check, so the orchestration
		// must carry usr_key and OBJ_KEY as numbers and OIU_POLICY_REVOKE as a string.
		// POL_REQUEST, by contrast, is optional.
		Long userKey = (Long) ((ContextAwareNumber) (orchestrationParams
				.get("usr_key"))).getObjectValue();
		
		Long objectKey = (Long) ((ContextAwareNumber) (orchestrationParams
				.get("OBJ_KEY"))).getObjectValue();
		String revokeInapplicableAccount = (String) ((ContextAwareString) (orchestrationParams
				.get("OIU_POLICY_REVOKE"))).getObjectValue();

Object[] params = null;
		
		ProvisioningService provisioningService = Platform.getService(ProvisioningService.class);
		
		ApplicationInstance objAppInstance = null;
		// oiuKey stays 0 unless provisioning succeeds, and it becomes the handler's return value,
		// so a run that finds no application instance returns "0".
		long oiuKey = 0;
		long sdkKey = 0;
		
		LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId
				+ " eventId: " + eventId + " operation: " + operation + " entityType: "
				+ orchestration.getTarget().getType() + " userKey:" + userKey + " objectKey: "
				+ objectKey);
		
		if (orchestrationParams.get("POL_REQUEST") != null)
		{
		
		 polRequest = (String) ((ContextAwareString) (orchestrationParams
				.get("POL_REQUEST"))).getObjectValue();
		}

		try {

			// The encrypted user key is set before any service call and cleared in the finally
			// block, so it does not outlive this call even when an exception escapes.
			APIUtils.setEncryptedUserKeyInContext();
			// POL_KEY arrives as a string and is parsed inside the try, so a non-numeric value
			// ends in the generic catch and is wrapped as IAM-4030308, with policyKey still logged
			// as 0.
			policyKey = Long.valueOf((String) ((ContextAwareString) (orchestrationParams.get("POL_KEY")))
					.getObjectValue());
	
			LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId
					+ " eventId: " + eventId + " operation: " + operation + " entityType: "
					+ orchestration.getTarget().getType() + " userKey:" + userKey + " objectKey: "
					+ objectKey + " policyKey: " + policyKey + " polRequest: " + polRequest);

			try {

			// A failure while resolving the application instance is wrapped at once, and the
			// resulting EventFailedException passes through the outer catch unchanged.
			objAppInstance = getApplicationInstance(policyKey,objectKey,userKey);
				
			} catch (Exception e) {
				 params = new Object[]{this.getClass().getName(),userKey,objectKey};		 
				throw AccessPolicyUtil.createEventFailedException("IAM-4030308", null, this.getClass().getName(), e, params);
			}
			
			// The instance is null when the object has no default form, the form has no IT
			// resource field, the policy gives no IT resource value, or no instance matches that
			// value. Nothing is then provisioned, and the else branch only warns.
			if (objAppInstance != null)
			{
			LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId
					+ " eventId: " + eventId + " operation: " + operation + " entityType: "
					+ orchestration.getTarget().getType() + " userKey:" + userKey + " objectKey: "
					+ objectKey + " policyKey: " + policyKey + " polRequest: " + polRequest + " appInstanceKey " + appInstanceKey);

			//Preparing Parent Data
			Map<String,Object> parentData = getParentFormData(policyKey, objectKey, objAppInstance);
	    	
			// Parent data comes only from the policy's defaults, with date fields as epoch
			// milliseconds and _PASSWORD fields already encrypted.
			AccountData accountData = new AccountData("", "", parentData);

			//Preparing Child Data
			long starttime = System.currentTimeMillis();
			// Child rows are merged from all policies that apply to both this user and this
			// object, not only from policyKey. The time this takes is logged below.
			Map<String,ArrayList<ChildTableRecord>> childData = getAllApplicableChildData(policyKey,userKey,objectKey,objAppInstance);
			long endtime = System.currentTimeMillis();
			accountData.setChildData(childData);
			LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"Building child table data took " + (endtime - starttime));
			
	    	Account objAccount = new Account(objAppInstance , accountData);
			
			// Keys are handed to the Account as strings; concatenating with "" turns each Long
			// into its decimal text.
			objAccount.setPolicyKey(policyKey+"" );
			
			// A request key is attached only when POL_REQUEST is exactly "1". It is read from the
			// request data in the context and is 0 when there is none.
			if (polRequest != null && polRequest.equals("1"))
			objAccount.setRequestKey(getRequestKey()+"");   
            
			objAccount.setUserKey(userKey+""); 
			
			objAccount.setPolicyBased("1"); 
			objAccount.setInapplicableAccountAction(revokeInapplicableAccount); 
			
			// Matches getParentFormData, which has already run every _PASSWORD field value through
			// CryptoUtil.
			objAccount.setAccountPasswordEncrypted(true);
			
			// A valid-from date that is already present is kept; only a missing one is set to the
			// current time.
			if(objAccount.getValidFromDate()==null){
			objAccount.setValidFromDate(getCurrentDate());
			}
			
			try {
				// The Account is stored as an orchestration parameter before the provision call,
				// so it is in place even if provisioning then throws. Any provisioning error is
				// wrapped with the user key, the object key and the message.
				orchestration.addParameter("Account", objAccount);
				oiuKey = provisioningService.provision(userKey + "", objAccount);
			} catch (Exception e) {
				 params = new Object[]{this.getClass().getName(),userKey,objectKey, e.getMessage()};		 
				throw AccessPolicyUtil.createEventFailedException("IAM-4030308", null, this.getClass().getName(), e, params);
			}

			// The target carries the new account key before the request-status update runs, and
			// that update and the DMS success counter for this policy are reached only after a
			// successful provision.
			orchestration.getTarget().setEntityId(oiuKey+"");
			
			APIUtils.updateOrchestrationParamForRequestStatus(processId, orchestration);
			
			DMSUtil.eventOccured("No. of account provisioning calls through access policy " + policyKey,"OIM_AccessPolicy");
			LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId
					+ " eventId: " + eventId + " operation: " + operation + " entityType: "
					+ orchestration.getTarget().getType() + " userKey:" + userKey + " objectKey: "
					+ objectKey + " policyKey: " + policyKey + " polRequest: " + polRequest + " appInstanceKey " + appInstanceKey + " PROVISIONED with OIU_KEY: " + oiuKey);
			
			}
			else{
				LoggerHolder.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, " processId: " + processId
						+ " eventId: " + eventId + " operation: " + operation + " entityType: "
						+ orchestration.getTarget().getType() + " userKey:" + userKey + " objectKey: "
						+ objectKey + " policyKey: " + policyKey + " polRequest: " + polRequest + " appInstanceKey is not set in OIU, so account will not be displayed in UI. Check if ITResource value is set in access policy default data.  ");	
			}

		} catch (EventFailedException e) {
			// Exceptions already wrapped above are rethrown as they are, so the generic handler
			// below does not wrap them a second time.
			throw e;
		} catch (Exception e) {
			// Any other failure is logged, counted in the DMS failure event for this policy, and
			// wrapped as IAM-4030308.
			LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId
					+ " eventId: " + eventId + " operation: " + operation + " entityType: "
					+ orchestration.getTarget().getType() + " userKey:" + userKey + " objectKey: "
					+ objectKey + " policyKey: " + policyKey + " polRequest: " + polRequest + " appInstanceKey " + appInstanceKey + " Exception while provisioning: " + e.getMessage());
			LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, 
					"IAM-4030308", params);
			DMSUtil.eventOccured("No. of account provisioning calls failed through access policy " + policyKey, "OIM_AccessPolicy");
			
			throw AccessPolicyUtil.createEventFailedException("IAM-4030308", strAddlMessage, this.getClass().getName(),
					e, params);
		} finally {			
			APIUtils.clearEncryptedUserKeyFromContext();
		}

		// Reached after a success or after the no-instance warning; in the second case the result
		// is "0".
		retVal = new ContextAwareString(oiuKey+"");
		LoggerHolder.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " processId: " + processId
				+ " eventId: " + eventId + " oiuKey: " + retVal);

		return retVal;
	}

	/**
	 * Collects the account's child table records from every policy assigned to the user that is
	 * also defined for the object. The object's policy keys go into a set. The user's policy rows
	 * are then scanned in order, and each key found in the set is passed to getChildFormData,
	 * which appends to the same map. When multiple accounts per resource are supported, a shared
	 * policy contributes only if its object-plus-discriminator target identifier equals that of
	 * policyKey. Example: user policies 3, 5 and 9 with object policies 5 and 9 give child data
	 * from 5 and 9.
	 */
	private Map<String,ArrayList<ChildTableRecord>> getAllApplicableChildData(Long policyKey, Long userKey, Long objectKey, ApplicationInstance objAppInstance) throws tcDataAccessException, tcDataSetException {
		String METHOD_NAME = "getAllApplicableChildData";
		Map<String,ArrayList<ChildTableRecord>> childData = new HashMap<String,ArrayList<ChildTableRecord>>();
		AccessPolicyUtils apUtils = new AccessPolicyUtils();
		//Get list of all applicable policy keys for the user and object combination
		HashSet applicablePoliciesForResourceObject = new HashSet();
		// The discriminator data of the policy being provisioned defines the target identifier
		// that the other shared policies are matched against.
		Map<String,String> policyDefaultDiscriminatorData=AccessPolicyUtil.getDiscriminatorDataFromPolicyDefinition(policyKey.toString(), objectKey.toString());
		TargetIdentifier policyDefaultTargetIdentifier= new TargetIdentifier(objectKey.toString(), policyDefaultDiscriminatorData);
		//Get all policies for the User
		PreparedStatementUtil pstmt = new PreparedStatementUtil();          
		pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("GET_POLICIES_FOR_USER"));
		pstmt.setString(1, userKey.toString());
		pstmt.execute();			
		tcDataSet applicablePoliciesForUserDS = pstmt.getDataSet();
		
		//Get all policies for the Resource Object
		pstmt = new PreparedStatementUtil();          
		pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("GET_POLICIES_FOR_OBJECT"));
		pstmt.setString(1, objectKey.toString());
		pstmt.execute();			
		tcDataSet applicablePoliciesForObjectDS = pstmt.getDataSet();
		
		//Add all the policies for resource object in applicablePoliciesForResourceObject
		for (int i=0; i < applicablePoliciesForObjectDS.getRowCount(); i++) {
			applicablePoliciesForObjectDS.goToRow(i);
			applicablePoliciesForResourceObject.add(applicablePoliciesForObjectDS.getString("POL_KEY"));
		}
		
		//Loop through the user applicable policies and check if the policyKey exists in the applicablePoliciesForResourceObject
		//If it exists, the policy is applicable to both user and resource object
		String pol_key=null;
		// A POL_KEY that appears in several user rows is processed once per row; isChildDataUnique
		// then keeps the repeated records out of the map.
		for (int i=0; i < applicablePoliciesForUserDS.getRowCount(); i++) {
			applicablePoliciesForUserDS.goToRow(i);
			pol_key=applicablePoliciesForUserDS.getString("POL_KEY");
			if (applicablePoliciesForResourceObject.contains(pol_key))
			{
				//check if multiple account provisioning on same resource
				if(apUtils.isMultipleAccountProvisioningSupported()){
				//retrieve the discriminator data  for each applicable policy in the loop and compare with the discriminator data of the current policy
					Map<String,String> currentTargetIdentifierData=AccessPolicyUtil.getDiscriminatorDataFromPolicyDefinition(pol_key, objectKey.toString());
					TargetIdentifier currentTargetIdentifier= new TargetIdentifier(objectKey.toString(), currentTargetIdentifierData);
				
					if (currentTargetIdentifier.equals(policyDefaultTargetIdentifier))
					{				
						LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, 
								"compiling child data for:  userKey:" + userKey + " currentTargetIdentifier: " + currentTargetIdentifier + " policyKey: " + policyKey);
						//Get the child form data from policy definition for the applicable policy
						childData=getChildFormData(Long.valueOf(pol_key),objectKey,objAppInstance,childData);
					}
				}
				
				else
				{
					//data compiled for only current resource object
					LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, 
							"compiling child data for:  userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey);
					//Get the child form data from policy definition for the applicable policy
					childData=getChildFormData(Long.valueOf(pol_key),objectKey,objAppInstance,childData);
					
				}
	
			}
					
		}
		
		return 	childData;
	}
	
	/**
	 * Turns the child-form defaults stored for one policy, object and account form into
	 * ChildTableRecord entries. It merges them into the given map, keyed by child form name, and
	 * returns that map. Consecutive result rows with the same child form name and record number,
	 * compared ignoring case, make up one record, so the query must return a record's fields
	 * together. Each record carries POL_KEY, <form>_VERSION, its field values, and <form>_REVOKE
	 * taken from the policy's POP_REVOKE_OBJECT.
	 */
	private Map<String,ArrayList<ChildTableRecord>> getChildFormData(Long policyKey, Long objectKey, ApplicationInstance objAppInstance,Map<String,ArrayList<ChildTableRecord>> childData) throws tcDataAccessException, tcDataSetException {		

		//Obtaining list of child forms for the application instance
		PreparedStatementUtil pstmt = new PreparedStatementUtil();          
		pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("GET_CHILD_DATA_FROM_POLICY_DEFINITION"));
		pstmt.setString(1, policyKey.toString());
		pstmt.setString(2, objectKey.toString());
		pstmt.setString(3, objAppInstance.getAccountForm().getName());
		pstmt.execute();			
		tcDataSet childPolicyDefaultsDS = pstmt.getDataSet();
		
		pstmt = new PreparedStatementUtil();
		pstmt.setStatement(AccessPolicyUtil.getDatabase(),
				AccessPolicyUtil.getQuery("GET_OBJECTS_ASSOCIATED_WITH_POLICY"));
		pstmt.setString(1, policyKey.toString());
		pstmt.execute();
		tcDataSet associatedObjectsDS = pstmt.getDataSet();
		// Only the first associated-object row is read, so its revoke setting applies to every
		// child record built for this policy.
		associatedObjectsDS.goToRow(0);
		String revokeInapplicable = associatedObjectsDS.getString("POP_REVOKE_OBJECT");

		// When there are no rows, the map is returned unchanged.
		if (childPolicyDefaultsDS.getRowCount()!= 0 && childPolicyDefaultsDS.getRowCount()>0) {
			//For each child form obtain all the child data
			String lastChildFormName ="";
			String lastChildRecordNumber = "";

			HashMap<String,Object> modifiedChildRecord = new HashMap<String, Object>();
			
			// The matching attributes for each child form decide which fields isChildDataUnique
			// compares when it looks for duplicates.
			Map<String, Set<String>> entitlementMatchingAttributes = AccessPolicyUtil.getEntitlementMatchingAttributes(childPolicyDefaultsDS);
			
		
			//Obtain all the child data for the children from the policy definition
			for (int j = 0; j < childPolicyDefaultsDS.getRowCount(); j++) {
				childPolicyDefaultsDS.goToRow(j);
				String parentFormName = childPolicyDefaultsDS
						.getString("PARENT_SDK_NAME");
				String parentFormPrimaryKeyName = parentFormName + "_KEY";				
				String childFormName = childPolicyDefaultsDS
						.getString("SDK_NAME");
				String childRecordNumber = childPolicyDefaultsDS.getString("POC_RECORD_NUMBER");
				
				boolean isKeyAttribute = isEntitlementMatchingAttribute(entitlementMatchingAttributes,childFormName,
                        childPolicyDefaultsDS.getString("SDC_NAME"));
			
				
				// A change of form or record number closes the current record and starts a new one
				// holding POL_KEY and the form version. Example: rows (F,1,x), (F,1,y), (F,2,z)
				// give two records, one with fields x and y and one with z.
				if (!childFormName.equalsIgnoreCase(lastChildFormName) || !childRecordNumber.equalsIgnoreCase(lastChildRecordNumber)) {
					//name of the field holding the version of the child form that needs to be provisioned
					String childFormVersionName = childFormName + "_VERSION";
					
					if (!modifiedChildRecord.isEmpty()){
						// set a revoke flag before adding to the collection
						modifiedChildRecord.put(lastChildFormName+"_REVOKE", revokeInapplicable);
						ChildTableRecord rec = new ChildTableRecord();
						rec.setChildData(modifiedChildRecord);
						rec.setAction(ChildTableRecord.ACTION.Add);
						rec.setRowKey("");
						// The first record for a form creates that form's list with no check.
						// Later records are added only if isChildDataUnique finds no equal Add
						// record already in the list.
						if (childData.containsKey(lastChildFormName)) {
							if(isChildDataUnique(childData.get(lastChildFormName),entitlementMatchingAttributes,modifiedChildRecord,lastChildFormName))
								childData.get(lastChildFormName).add(rec);				
							} 
						else {
							ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
							childTableRecords.add(rec);
							childData.put(lastChildFormName, childTableRecords);
						}						
                    }
					
					modifiedChildRecord = new HashMap<String, Object>();						
					modifiedChildRecord.put("POL_KEY", policyKey);
					modifiedChildRecord.put(childFormVersionName,childPolicyDefaultsDS.getString("SDC_VERSION"));

					lastChildFormName = childFormName;
					lastChildRecordNumber = childRecordNumber;
					
				} 					
				
				// Non-empty DATE values become Timestamps. A value that Timestamp.valueOf rejects,
				// such as a yyyy-mm-dd value with no time part, is retried with midnight appended;
				// if the retry also fails, the exception leaves the method. Blank date values are
				// left out of the record.
				if (childPolicyDefaultsDS.getString("SDC_VARIANT_TYPE").equalsIgnoreCase("DATE")) {
					String dateString = childPolicyDefaultsDS.getString("POC_FIELD_VALUE");					
					if (!isNullOrEmpty(dateString)){
						java.sql.Timestamp date = null;
						try {
							date = java.sql.Timestamp.valueOf(dateString);
						} catch (IllegalArgumentException ex) {
							date = java.sql.Timestamp.valueOf(dateString + " 00:00:00.000000000");
						}
						modifiedChildRecord.put(childPolicyDefaultsDS.getString("SDC_NAME") , date);
					}
				}
				else {															
					// Other variant types keep the stored value as a string under the field name.
					modifiedChildRecord.put(childPolicyDefaultsDS
							.getString("SDC_NAME") , childPolicyDefaultsDS
							.getString("POC_FIELD_VALUE"));
				}
			}

			// The last record is flushed here because the loop closes a record only when the next
			// row starts another; without this block the final record would be lost.
			if (!modifiedChildRecord.isEmpty()) {
				// set a revoke flag before adding to the collection
				modifiedChildRecord.put(lastChildFormName+"_REVOKE", revokeInapplicable);
				ChildTableRecord rec = new ChildTableRecord();
				rec.setChildData(modifiedChildRecord);
				rec.setAction(ChildTableRecord.ACTION.Add);
				rec.setRowKey("");
				if (childData.containsKey(lastChildFormName)) {
					if(isChildDataUnique(childData.get(lastChildFormName),entitlementMatchingAttributes,modifiedChildRecord,lastChildFormName))
						childData.get(lastChildFormName).add(rec);
				} else {
					ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
					childTableRecords.add(rec);
					childData.put(lastChildFormName, childTableRecords);
				}								
			}
		}
		return childData;
	}
	
	/**
	 * Returns false when any existing Add record in the list has the same comparison view as the
	 * new record. Records with other actions, or with no child data, are not compared. Example: if
	 * form F matches on NAME, {POL_KEY 5, NAME A} and {POL_KEY 7, NAME A} both reduce to {NAME A},
	 * so the second is not added.
	 */
	private boolean isChildDataUnique(
				ArrayList<ChildTableRecord> childTableRecords,
				Map<String, Set<String>> entitlementMatchingAttributes,
				HashMap<String, Object> modifiedChildRecord,String lastChildFormName) { 	
				
		boolean isUnique = true;				

		HashMap<String,Object> modifiedChildRecordForComparison = getChildRecordForComparison(lastChildFormName,modifiedChildRecord,entitlementMatchingAttributes);
		for (ChildTableRecord existingRecord : childTableRecords) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> existingChildData = (HashMap<String, Object>) existingRecord
					.getChildData();
			if (existingChildData != null && existingRecord.getAction().equals(ChildTableRecord.ACTION.Add)) {
				//following is the data of the child record in policy definition
				HashMap<String,Object> modifiedExistingChildRecordForComparision = getChildRecordForComparison(lastChildFormName,existingChildData,entitlementMatchingAttributes);
				
				if (modifiedExistingChildRecordForComparision.equals(modifiedChildRecordForComparison))
					isUnique = false;
			}
		}
		return isUnique;
	}						
	

	/**
	 * Builds the view of a record used for duplicate checks from a shallow clone, so removing keys
	 * leaves the stored record intact. When the form has matching attributes, every other key is
	 * dropped, including POL_KEY, the version and the revoke flag. Without them, only POL_KEY,
	 * <form>_REVOKE and <form>_VERSION are dropped, so all remaining field values must match.
	 */
	private HashMap<String,Object> getChildRecordForComparison(String childFormName,
			HashMap<String,Object> modifiedChildRecord, Map<String, Set<String>> entitlementMatchingAttributes) {
		
		Set<String> keyAttributes = entitlementMatchingAttributes.get(childFormName);						
		HashMap<String,Object> childRecordForComparison =(HashMap<String,Object>)modifiedChildRecord.clone();
		
		if (keyAttributes != null && !keyAttributes.isEmpty())
		{
			//remove all non-key attributes and system attributes from child record data
			Set<String> attributesToRemove = new HashSet<String>(childRecordForComparison.keySet());
			attributesToRemove.removeAll(keyAttributes);
			for (String attribute:attributesToRemove)
				childRecordForComparison.remove(attribute);			
		}else {
		    childRecordForComparison.remove("POL_KEY");
            childRecordForComparison.remove(childFormName+"_REVOKE");
		    childRecordForComparison.remove(childFormName+"_VERSION");
		    }
		
		return childRecordForComparison;
	}

	private boolean isEntitlementMatchingAttribute(Map<String, Set<String>> entitlementMatchingAttributes,
            String formName, String attributeName) {
        // A form with no matching attributes counts every attribute as matching. Otherwise the
        // attribute name is upper-cased before the lookup, so only upper-case entries in the set
        // can match.
        return (entitlementMatchingAttributes.get(formName) != null) ? entitlementMatchingAttributes.get(formName).contains(attributeName.toUpperCase()):true;
        
    }
	private boolean isNullOrEmpty(String value) {
		// Strings of only whitespace count as empty, so a blank DATE default is skipped rather
		// than parsed.
		if (value == null || value.trim().isEmpty())
			return true;
		return false;
	}

	/**
	 * Replaces every non-overlapping occurrence of textToFind, resuming the search just after each
	 * match. Example: ("a-b-c", "-", "+") finds matches at 1 and 3 and appends "a+" and then "b+".
	 * lastTag ends at 4, and the tail "c" gives "a+b+c".
	 */
	public static String substituteStr(String text, String textToFind,
			String replacement) {
		int tagIndex = text.indexOf(textToFind), lastTag = 0;
		StringBuffer buff = new StringBuffer();
		while (tagIndex != -1) {
			buff.append(text.substring(lastTag, tagIndex));
			buff.append(replacement);
			lastTag = tagIndex + textToFind.length();
			tagIndex = text.indexOf(textToFind, lastTag);
		}
		// For a non-empty textToFind, lastTag stays 0 only when no match was found, since each
		// match moves it past the found text.
		if (lastTag == 0) // So if we were given a string: xxx, we
			// return the same string even if no replacement
			return text;

		buff.append(text.substring(lastTag));
		return buff.toString();
	}

	/**
	 * Initialize 
	 * 
	 * @param parameters
	 * @see oracle.iam.platform.kernel.spi.ActionHandler#initialize(java.util.HashMap)
	 */
	public void initialize(HashMap<String, String> parameters) {
		
	}

	/**
	 * getParentFormData 
	 *	Get the parent form data from policy definition
	 * @param policyKey
	 * @param objectKey
	 * @param objAppInstance
	 * @return Map
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
    private Map<String,Object> getParentFormData(Long policyKey, Long objectKey, ApplicationInstance objAppInstance) throws Exception {
		String METHOD_NAME = "getParentFormData";
		Map<String,Object> parentData = new HashMap<String,Object>();
		// The names of the account form's DATE fields are collected first, so each policy default
		// row can be typed by its field name.
		List<String> dateFields = new ArrayList<String>();
		List<FormField> formFields= objAppInstance.getAccountForm().getFormFields();
			for (FormField formField:formFields)
		      {
				if (formField.getVariantType().equalsIgnoreCase("DATE"))
		      	dateFields.add(formField.getName());
		        }
		try 
		{
					        
			//Fetching policy default data for the form, object and policy
			PreparedStatementUtil pstmt = new PreparedStatementUtil();          
			// The rows hold field-name and field-value pairs from the policy's defaults for this
			// object and account form key.
			pstmt.setStatement(AccessPolicyUtil.getDatabase(), AccessPolicyUtil.getQuery("GET_POLICY_DETAILS"));
			pstmt.setString(1, policyKey.toString());
			pstmt.setString(2, objectKey.toString());
			pstmt.setString(3, String.valueOf(objAppInstance.getAccountForm().getFormKey()));
			pstmt.execute();			
			
			tcDataSet policyDetails = pstmt.getDataSet();
			Map<String,Object> parentFormData= new HashMap<String,Object>();
				for (int i=0; i<policyDetails.getRowCount(); i++) {
					policyDetails.goToRow(i);
					String fieldName = policyDetails.getString("pof_field_name");
					String fieldValue = policyDetails.getString("pof_field_value");
					// Date defaults must be full timestamp text for Timestamp.valueOf, and the
					// value is stored as epoch milliseconds. A date-only value throws here, and
					// the outer catch logs and rethrows it.
					if (dateFields.contains(fieldName)){
						java.sql.Date date = new java.sql.Date(java.sql.Timestamp.valueOf(fieldValue).getTime());
						if(date!=null){
							parentData.put(fieldName, date.getTime());
						}
					}
					else if (fieldName.endsWith("_PASSWORD")) {
						// Password defaults are encrypted here, which is why execute marks the
						// account password as encrypted. An encryption failure is logged and
						// rethrown, and it ends in execute's IAM-4030308 wrap.
						String	encryptedPassword = "";
						try {
							encryptedPassword = CryptoUtil.getEncryptedPassword(fieldValue.toCharArray() , null);
						} catch (Exception e) {
							LoggerHolder.LOGGER.log(Level.WARNING, "Password Encryption failed in ProvisioningUtil/convertOrchDataToProcessParentData");
							throw e;
						}
						parentData.put(fieldName, encryptedPassword);

					}
					else
					parentData.put(fieldName, fieldValue);
				}
	    
		return parentData;
		}
	    catch(Exception e)
	    {
		LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "Cannot determine parent form details for policy "+ policyKey.toString() 
				+ " and object " + objectKey.toString());
		throw e;
	    }
	    
			
	}
	
	/**
	 *This method returns application instance for the form
	 	
	 */
	private ApplicationInstance getApplicationInstance(long polKey, long objKey, long usrKey)
			throws Exception {
		String METHOD_NAME = "getAppInstanceKey";
		long appInstanceKey = 0;
		ApplicationInstance appInst=null;
		try {
			// The object's default process form key comes first; a key that is not positive ends
			// the lookup with null.
			long sdkKey = AccessPolicyRequestUtil.getFormKeyForDefaultProcessesForObject(objKey);
			if(sdkKey<=0)
				return appInst;
						
			//Retrieve itr field name on the form
			String itresFieldName = APIUtils.getITResourceFieldOnForm(
					XLDatabase.getInstance(), sdkKey);
		
			// With no IT resource field on that form no instance can be matched, so null is
			// returned after an info log.
			if (!"".equals(itresFieldName.trim())) {

				tcAccessPolicyOperationsIntf accessPolicyOperationsService = 
						Platform.getService(tcAccessPolicyOperationsIntf.class);	
				//Retrieve it resource key value
				AccessPolicyResourceData objAccessPolicyResourceData= accessPolicyOperationsService.getDataSpecifiedForObject(polKey,objKey,sdkKey);

				String itResVal=null;
				if (objAccessPolicyResourceData!=null)
				{

					HashMap<String,String> objParentData=objAccessPolicyResourceData.getFormData();
					// The IT resource value comes from the policy's own form data for this object;
					// if the policy sets none, the method returns null.
					if(objParentData.containsKey(itresFieldName))
						itResVal=objParentData.get(itresFieldName);


					if(itResVal!=null)
					{
						SearchCriteria crit1 = new SearchCriteria("itResourceKey", itResVal,
								SearchCriteria.Operator.EQUAL);

						SearchCriteria crit2 = new SearchCriteria("APP_INSTANCE.OBJECT_KEY", objKey,
								SearchCriteria.Operator.EQUAL);
						// An instance must both use that IT resource and belong to this object;
						// when several match, the first in the returned list is used.
						SearchCriteria crit = new SearchCriteria(crit1, crit2, SearchCriteria.Operator.AND);

						// Need to fetch app instance here
						ApplicationInstanceService appSvc = Platform
								.getService(ApplicationInstanceService.class);
						List <ApplicationInstance> appInstList = appSvc.findApplicationInstance(crit,null);
						if(appInstList !=null && appInstList.size()>0)
						{	
							appInst = appInstList.get(0);
							return appInst;
						}
					}
				}
			}
			else
			LoggerHolder.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "No ITResource field found for form with key "+ sdkKey);
			

		} catch (Exception e) {
			LoggerHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"Cannot determine app instance key for policy " + polKey + " and object "
							+ objKey);
			throw e;
		}

		return appInst;
		
	}

	
	/**
	 * Returns the request key
	 *
	 * @return
	 */
	private long getRequestKey() {
		// 0 is returned when the context holds no request data. When request data exists, it must
		// carry requestKey as a numeric string.
		long requestKey = 0;

		@SuppressWarnings("unchecked")
		HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData");

		if (requestContext != null) {
			requestKey = Long.valueOf((String) requestContext.get("requestKey").getObjectValue());
		}

		return requestKey;
	}
	
	/**
     * This method returns the current date
     * 
     * @return java.util.Date
     *
     */
    private static java.util.Date getCurrentDate() {
		// Gives the current instant, which execute uses as the default valid-from date.
		GregorianCalendar calendar = new GregorianCalendar();
		java.util.Date currentDate = calendar.getTime();
		return currentDate;
	}

	
}
