/*
 * Turns an input map from the identity system into SoDAnalysisInput records, one per target system
 * user, where every user carries the same array of Duty records. transformInput sends "Request"
 * process types to transformInputRequest; otherwise it builds duties from the parent process form
 * and from the rows of the listed child forms. Request handling sends role models to
 * populateRoleData, which merges current groups, sibling child requests and requested roles keyed
 * by role key. Other models start from getOldData, keyed by row key, and then apply entitlement or
 * form attribute changes. Entitlement duties get end-point entries from addEndPointInfo.
 */
package oracle.iam.grc.sod.scomp.impl.oia.transformation;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormFieldNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcInvalidColumnException;
import Thor.API.Exceptions.tcNoLookupException;
import Thor.API.Exceptions.tcNotAtomicProcessException;
import Thor.API.Exceptions.tcObjectNotFoundException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcPropertyNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.util.logging.Logger;
import com.thortech.xl.vo.ProvisioningData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.IdMvsSoDDataTransformationOper;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.DutyType;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.ServiceInitializationException;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * Keeps no per-call state in fields: each method fetches the platform services it uses through
 * Platform.getService, and only the logger and class name live on the instance.
 */
public class IdMvsSoDDataTransformationOperOIMvsOIA implements
		IdMvsSoDDataTransformationOper {

	/**
	 * Every method writes STARTED/FINISHED traces and error details through this logger, prefixed
	 * with className and the method name.
	 */
	private Logger logger = Logger.getLogger("Xellerate.JavaClient");
	private String className = getClass().getName();

	/**
	 * The service component, configuration registry and locale are ignored, and no later method
	 * reads any setting from here, so transformInput does not depend on this call having been
	 * made.
	 */
	@Override
	public void initialize(ServiceComponent dataTransformationSComp,
			SILConfigXMLRegistry configRegistry, Locale consumerLocale)
			throws SILServiceComponentException {

		// Implementation left empty, nothing to initialize.

	}

	/**
	 * Yields null for every result, so a caller expecting text must handle a null return.
	 */
	@Override
	public String transformOutput(SoDAnalysisResult sodResult) {
		// Implementation left empty
		return null;
	}

	/**
	 * Builds one Duty whose attributes mirror the map. Each key becomes an Attribute name and its
	 * value the Attribute value, in the map's iteration order, which is unspecified for a HashMap.
	 * The DutyType carries only the given type name, "ENTITLEMENT" or "ROLE" in this class. The
	 * duty is tagged with the source datastore context registration ID. An empty map gives a duty
	 * with an empty attribute array. Values are copied into new Attribute objects at call time, so
	 * a caller may reuse or change the map afterwards without altering the returned duty.
	 */
	private Duty createDuty(Map<String, String> dutyAttrsMap,
			long sdsCtxRegID, String dutyType) {
		String methodName = "createDuty";
		logger.debug(className + " : " + methodName + ":: STARTED");

		Duty targetSystemRespData = new Duty();
		String dutyAttrName;

		// Sized from the key count so the loop below fills every slot exactly once; dutyAttrIndex
		// only advances after a slot is written.
		Attribute[] dutyAttrs = new Attribute[dutyAttrsMap.keySet().size()];

		int dutyAttrIndex = 0;

		for (String key : dutyAttrsMap.keySet()) {

			dutyAttrName = key;
			logger.debug("Duty Attr Name/Value : " + dutyAttrName + " : "
					+ dutyAttrsMap.get(dutyAttrName));

			Attribute dutyattr = new Attribute();
			dutyattr.setName(dutyAttrName);
			dutyattr.setValue(dutyAttrsMap.get(dutyAttrName));
			
			dutyAttrs[dutyAttrIndex++] = dutyattr;

		}
		targetSystemRespData.setAttributes(dutyAttrs);

		DutyType targetSystemEntitlement = new DutyType();

		// The type is identified by its name alone; its attribute list is set to null explicitly
		// rather than left empty.
		targetSystemEntitlement.setAttributes(null);
		targetSystemEntitlement.setName(dutyType);
		targetSystemRespData.setDutyType(targetSystemEntitlement);

		// Every duty built within one transform call receives the same ID, the one the caller
		// passed in.
		targetSystemRespData.setSourceDatastoreContextRegID(sdsCtxRegID);

		logger.debug(className + " : " + methodName + ":: FINISHED");
		return targetSystemRespData;
	}

	/**
	 * Reads the "Target System User" entry of the input map. A null map gives an empty list, while
	 * a map without the entry gives null, which is why every caller checks for both null and size.
	 * A value that is not an ArrayList makes the cast throw ClassCastException.
	 */
	private List getUserDetails(Map inputData) {
		String methodName = "getUserDetails";
		logger.debug(className + " : " + methodName + ":: STARTED");
		List targetSystemUsers = new ArrayList();

		if (inputData != null) {
			targetSystemUsers = (ArrayList) inputData
					.get("Target System User");
			logger.debug("Target System Users List : " + targetSystemUsers);
		}

		logger.debug(className + " : " + methodName + ":: FINISHED");
		return targetSystemUsers;
	}

	/**
	 * Handles records whose process type is "Request". It loads the request by "Request.ID" and
	 * hands role request models to populateRoleData, returning that result directly. For other
	 * models it computes end-point entries and loads the duties already on the process form
	 * through getOldData. It then either replaces those duties with entitlement duties, or appends
	 * one duty per beneficiary target entity plus one per attribute with child values, removing
	 * old duties whose rows the request deletes. The collected duties become the duty list of
	 * every target system user.
	 */
	private SoDAnalysisInput[] transformInputRequest(Map inputData,
			long sdsCtxRegID) throws SILServiceComponentException {
		String methodName = "transformInputRequest";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName
				+ ":: inputData Map - " + inputData);
		// Both services are obtained before any request data is read; a NoSuchServiceException is
		// logged and rethrown wrapped.
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		tcLookupOperationsIntf lookupIntf = null;
		try{
	    ITResInstanceIntf = Platform
				.getService(tcITResourceInstanceOperationsIntf.class);
	    lookupIntf = Platform
				.getService(tcLookupOperationsIntf.class);
		}catch (NoSuchServiceException e) 
		{
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		// entitlementRecs receives duties built from the request in arrival order.
		// entitlementRecsMap holds keyed duties that later steps may replace or remove by key.
		// Both are merged into one array after the try block.
		Duty[] targetSystemEntitlementDataRecs = null;
		List<Duty> entitlementRecs = new ArrayList<Duty>();
		Map<String, Duty> entitlementRecsMap = new HashMap<String, Duty>();
		
		// The request ID must be stored as a String; any other type fails this cast before the try
		// block, so the failure is not wrapped.
		String reqId = (String) inputData.get("Request.ID");
		
		//get the request by using the reqId
		RequestService requestService = Platform.getService(RequestService.class);
		Request request = null;
		SoDAnalysisInput[] sodInput = null;

		try {
		// The basic request data supplies the model name that chooses the branch below; request
		// service failures are wrapped by the catch clauses that follow the block.
		request = requestService.getBasicRequestData(reqId);
		
		String requestModel = request.getRequestModelName();
		String requestTemplate = request.getRequestTemplateName();
		
		// This is a case-sensitive substring match, so models such as "Assign Roles" or "Remove
		// from Roles" take the role path, while "Provision Entitlement" does not. Returning here
		// skips the end-point lookup, so role duties carry no end-point entries.
		if(requestModel != null && requestModel.contains("Role"))
		{
			sodInput = populateRoleData(request, inputData, sdsCtxRegID);
			return sodInput;
		}
		
		// Computed once and merged into every entitlement duty of this request, including those
		// built by getOldData and populateEntitlementData.
		Map<String, String> endPointMap = addEndPointInfo(inputData,sdsCtxRegID);
		
		//get the existing entitlement for this user
		try
		{
			// Both keys must be numeric strings. When either is absent, Long.parseLong receives
			// null and throws NumberFormatException. The catch below treats that as a provisioning
			// request with no existing form data, so entitlementRecsMap stays empty.
			long processInstKey = Long.parseLong((String) inputData.get("Process Instance.Key"));
			logger.debug(className + " : " + methodName + " : Process Instance Key : " + processInstKey);
			long sdkKey = Long.parseLong((String) inputData.get("Parent Form.Key"));
			logger.debug(className + " : " + methodName + " : Process Form Key : " + sdkKey);
			
			// Existing duties come back keyed by row key, so the Delete actions further down can
			// remove the matching entry.
			entitlementRecsMap = getOldData(processInstKey, sdkKey, sdsCtxRegID,endPointMap);
		} 
		catch (NumberFormatException e) {
			logger.debug(className + " : " + methodName + ":: " +
					"Resource Model is Provision Resource : No need to get old data from Process Form");		
		}
		
		// Handling Provision and Revoke Entitlement Requests
		if(requestModel != null && ("Provision Entitlement".equalsIgnoreCase(requestModel) || "Revoke Entitlement".equalsIgnoreCase(requestModel)))
		{
			// The model test is a case-insensitive equality check, unlike the role test above. For
			// these two models the keyed map is replaced wholesale, so any duties loaded by
			// getOldData are dropped and only the ENTITLEMENT_MAP entries remain. Example: model
			// "revoke entitlement" with two map entries gives exactly two keyed duties.
			entitlementRecsMap = populateEntitlementData(request, inputData, sdsCtxRegID,endPointMap);
		}
		else
		{
		
			// Every other model walks the beneficiaries and their target entities. Each target
			// entity yields one parent duty from its simple attributes and one extra duty for each
			// attribute that carries child values.
			List<Beneficiary> beneficiaryList = request.getBeneficiaries();
			
			if(beneficiaryList.size() > 0)
			{
				for(Beneficiary benef : beneficiaryList) 
				{
					List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
					if(targetEntityList.size() > 0)
					{
						for(RequestBeneficiaryEntity targetEntity : targetEntityList)
						{	
							logger.debug("Getting Request Beneficiary Entity Data");
							List<RequestBeneficiaryEntityAttribute> targetEntityDataList = targetEntity.getEntityData();
							// formFieldMap translates request dataset attribute names into process
							// form column names, using "parent_child" names for child attributes.
							// Attributes without a mapping are left out of the duties.
							Map formFieldMap = getFormFieldNames(inputData,request,targetEntity);
							Map formData = populateFormData(request,targetEntity,formFieldMap);
							Map<String, String> parentDutyAttrMap = new HashMap();
							for(RequestBeneficiaryEntityAttribute targetEntityData : targetEntityDataList) 
							{
								String attributeName = targetEntityData.getName();						
								Serializable attributeRawValue = targetEntityData.getValue();
								String attributeValue = "";
								if(attributeRawValue != null)
								{
									attributeValue = attributeRawValue.toString();
								}
								
								// A Delete action drops the duty that getOldData stored under this
								// row key and skips the attribute entirely, so neither it nor its
								// children contribute a new duty. If no entry has that key, the
								// map is unchanged.
								if(RequestBeneficiaryEntityAttribute.ACTION.Delete.equals(targetEntityData.getAction())){
									entitlementRecsMap.remove(targetEntityData.getRowKey());
									continue;
								}
								List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData.getChildAttributes();
								// An attribute without child attributes is a single form field.
								// Its value, or an empty string when the value is null, joins the
								// parent duty under the mapped column name.
								if(targetEntityChildDataList == null || targetEntityChildDataList.size() == 0)
								{
									String parentFieldName = (String) formFieldMap.get(attributeName);
									if(parentFieldName != null)
									{
										parentDutyAttrMap.put(parentFieldName, attributeValue);
									}									
								}
								else
								{
									
									// An attribute with child attributes becomes its own duty, and
									// each child is looked up as the attribute name, an
									// underscore, then the child name. Example: attribute "Groups"
									// with child "Group Name" is looked up under "Groups_Group
									// Name" and, if mapped, stored under that child form column.
									Map<String, String> childDutyAttrMap = new HashMap();									
									for(RequestBeneficiaryEntityAttribute targetEntityChildData : targetEntityChildDataList)
									{
										String childAttrName = targetEntityChildData.getName();			
										Serializable childRawValue = targetEntityChildData.getValue();
										String childAttrValue = "";
										if(childRawValue != null)
										{
											childAttrValue = childRawValue.toString();
										}
										
										String childFieldName = (String) formFieldMap.get(attributeName + "_" + childAttrName);
										if(childFieldName != null)
										{
											childDutyAttrMap.put(childFieldName, childAttrValue);
										}
									}
									
									// End-point entries are added after the form values, so they
									// overwrite any form column that shares one of their names.
									childDutyAttrMap.putAll(endPointMap);
									Duty targetSystemRespData = createDuty(childDutyAttrMap,sdsCtxRegID, "ENTITLEMENT");
									entitlementRecs.add(targetSystemRespData);
								}
							}
							// Built even when no attribute was mapped, in which case the duty
							// holds only the two end-point entries.
							parentDutyAttrMap.putAll(endPointMap);
							Duty targetSystemRespData = createDuty(parentDutyAttrMap,sdsCtxRegID, "ENTITLEMENT");
							entitlementRecs.add(targetSystemRespData);				
						}
					}
				}
			}
				
		}
		} catch (RequestServiceException e1) {
			// Every failure in the block is logged and rethrown as SILServiceComponentException
			// with the original as cause, so callers handle a single exception type.
			logger.error(className + " : " + methodName + ":: Error getting request service : "
					+e1+e1.getMessage());
			
			throw new SILServiceComponentException(e1.getMessage(),e1);
			
		} catch (NoRequestPermissionException e) {
			
			logger.error(className + " : " + methodName + ":: Error getting request service : "
					+e+e.getMessage());
			
			throw new SILServiceComponentException(e.getMessage(),e);
			
		} catch(tcAPIException e)
		{
			logger.error(className + " : " + methodName + ":: Error getting request data : "
					+e+e.getMessage());
			
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		catch(tcColumnNotFoundException e)
		{
			logger.error(className + " : " + methodName + ":: Error getting request data : "
					+e+e.getMessage());
			
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		catch(tcObjectNotFoundException e)
		{
			logger.error(className + " : " + methodName + ":: Error getting request data : "
					+e+e.getMessage());
			
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		catch(tcFormNotFoundException e)
		{
			logger.error(className + " : " + methodName + ":: Error getting request data : "
					+e+e.getMessage());
			
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		catch(Exception e)
		{
			// The final catch also takes unchecked failures, such as a wrong cast of an input map
			// value inside the block, and rethrows them wrapped as well.
			logger.error(className + " : " + methodName + ":: Error getting request data : "
					+e+e.getMessage());
			
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		// Keyed duties follow the list duties in the final array: first those built from this
		// request's entities, then the surviving old or entitlement duties in HashMap order.
		if(entitlementRecsMap.values().size() != 0)
		{
			entitlementRecs.addAll(entitlementRecsMap.values());
		}
			
		int respRowCount = entitlementRecs.size();
		targetSystemEntitlementDataRecs = new Duty[respRowCount];
		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++){
			targetSystemEntitlementDataRecs[dutyIndex] = entitlementRecs.get(dutyIndex);
		}

		// The same array instance is set on every user, so a change to its elements shows through
		// all users.
		List targetSystemUsers = getUserDetails(inputData);
		// With no users the array is never created and the method returns null.
		if (targetSystemUsers != null && targetSystemUsers.size() > 0) {
			Iterator itr = targetSystemUsers.iterator();
			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;
			while (itr.hasNext()) {
				User targetSystemUser = (User) itr.next();
				targetSystemUser
						.setDutyList(targetSystemEntitlementDataRecs);

				SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return sodInput;
	}

	
	/**
	 * Builds one keyed duty per entry of the "ENTITLEMENT_MAP" input, reusing the entry's key.
	 * Each duty holds a single form attribute, named by the entitlement field of that
	 * entitlement's form and valued with the entitlement code, plus the end-point entries. Any
	 * failure, including a missing map that fails at keySet(), is logged and rethrown wrapped.
	 */
	private Map<String, Duty> populateEntitlementData(Request request,
			Map inputData, long sdsCtxRegID,Map endPointMap) throws SILServiceComponentException {
	String methodName = "populateEntitlementData";
	logger.debug(className + " : " + methodName + ":: STARTED");
	SoDAnalysisInput[] sodInput = null;
	Duty[] targetSystemEntitlementDataRecs = null;
	List<Duty> entitlementRecs = new ArrayList<Duty>();
	Map<String,Duty> entitlementRecsMap = new HashMap<String,Duty>();
	String entKey = null;
	Entitlement ent = null;
	String entCode = null;
	long formKey = -1;
	
	// This is an unchecked cast: a value that is not an Entitlement fails with ClassCastException
	// when it is assigned below, and the catch wraps that failure.
	Map<String,Entitlement> entitlementMap = (Map) inputData.get("ENTITLEMENT_MAP");
	try
	{
		for (String key : entitlementMap.keySet()) {

			entKey = key;
			
			ent = entitlementMap.get(entKey);
			entCode = ent.getEntitlementCode();
			logger.info(className + " : " + methodName
					+ "::Entitlement Code - " + entCode);
			
			formKey = ent.getFormKey();
			
			Map<String,String> dutyAttrMap = new HashMap<String,String>();
			// getEntitlementField runs its form lookups once per entry, even when entries share a
			// form key. Example: code "42" on a form whose entitlement column is "UD_X" gives
			// {UD_X=42} before the end-point entries are added.
			dutyAttrMap.put(getEntitlementField(formKey), entCode);
			dutyAttrMap.putAll(endPointMap);
			Duty duty = createDuty(dutyAttrMap, sdsCtxRegID, "ENTITLEMENT");
			entitlementRecsMap.put(entKey, duty);
		}
	} 
	catch (Exception e) {
		logger.error(className + " : " + methodName
				+ ":: Error Message - " + e.getMessage() + e);
		throw new SILServiceComponentException(
				e.getMessage(), e);
	}
	
	logger.debug(className + " : " + methodName + ":: FINISHED");
	return entitlementRecsMap;
}

	
	/**
	 * Finds the column that holds the entitlement on a process form. It reads the form's table
	 * name and active version from the form search, then walks the fields of that version. It
	 * returns the first field whose "Entitlement" property equals "true", ignoring case. Fields
	 * without the property raise tcPropertyNotFoundException, which counts as not an entitlement.
	 * When no field qualifies it throws SILServiceComponentException naming the form. The
	 * definition interface is closed whether the method succeeds or fails.
	 */
	public String getEntitlementField(long formKey) 
	throws SILServiceComponentException {
		
		String methodName = "getEntitlementField";
		
		logger.debug(className + " : " +  methodName + ":: STARTED");
		String entitlementFieldName = "";
		String formName = "";
		int formActiveVersion = -1;
		tcFormDefinitionOperationsIntf formDefinitionIntf=
			Platform.getService(
					tcFormDefinitionOperationsIntf.class);
		
		try {
			
			HashMap formMap = new HashMap();
			formMap.put("Structure Utility.Key",
					String.valueOf(formKey));
			// The table name and active version are read from the current row of the result set,
			// so the search is expected to return the form for this key first.
			tcResultSet formResultSet = formDefinitionIntf.findForms(formMap);
			
			formName = formResultSet.getStringValue("Structure Utility.Table Name");
			
			formActiveVersion = formResultSet.getIntValue("Structure Utility.Active Version");

			tcResultSet formFieldsResultSet = 
				formDefinitionIntf.getFormFields(formKey, formActiveVersion);
			int formFieldsRowCount = formFieldsResultSet.getRowCount();
			long formFieldKey = -1;
			String formFieldName = "";
			String entitlementPropertyValue = "";
			// search the form Fields for the form for the field
			// with Entitlement property set to True
			for(int formFieldIndex = 0; formFieldIndex < formFieldsRowCount; formFieldIndex++)
			{
				formFieldsResultSet.goToRow(formFieldIndex);
				formFieldKey = formFieldsResultSet.getLongValue("Structure Utility.Additional Columns.Key");
				formFieldName = formFieldsResultSet.getStringValue("Structure Utility.Additional Columns.Name");

				try
				{
				// Each field costs one property lookup until the first match; the break skips all
				// later fields.
				entitlementPropertyValue = 
					formDefinitionIntf.getFormFieldPropertyValue(
							formFieldKey, "Entitlement");
				if(entitlementPropertyValue.equalsIgnoreCase("true"))
				{
					logger.debug(className + " : " + methodName 
						+ ":: Form field with name " + formFieldName + " is Entitlement field in form " + 
					    formName); 

					entitlementFieldName = formFieldName;
					break;
				}
				}
				catch(tcPropertyNotFoundException e)
				{
					// this form field is not of type Entitlement
					logger.debug(className + " : " + methodName 
							+ ":: Form field with name " + formFieldName + " in form " + 
						    formName + " is not of type Entitlement "); 
				}
			}
		} catch (tcAPIException e) {
			logger.error(className + " : " + methodName + ":: Error while searching for Entitlement "
				+ "Field in form " + formName);
			throw new SILServiceComponentException(e.getMessage(), e);
		} 
		catch (tcFormNotFoundException e) {
			logger.error(className + " : " + methodName + ":: Error while searching for Entitlement "
				+ "in form " + formName);
			throw new SILServiceComponentException(e.getMessage(), e);
		} 
		catch (tcColumnNotFoundException e) {
			
			logger.error(className + " : " + methodName + ":: Invalid Column Code while retrieving "
				+"Entitlement Property : " + e.getMessage() + e.getCause());
			
			throw new SILServiceComponentException(e.getMessage(),e);
		} 
		
		catch (tcFormFieldNotFoundException e) {
			logger.error(className + " : " + methodName + ":: Form Field not found : " + e.getMessage() + e.getCause());
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		finally
		{
			// Closed on both success and failure; this call obtained its own interface from
			// Platform.getService above.
			formDefinitionIntf.close();
		}

		// An empty name means the loop found no match, so callers never receive an empty column
		// name.
		if("".equalsIgnoreCase(entitlementFieldName))
		{
			throw new SILServiceComponentException("Entitlement Field not found in form " + 
				    formName);
		}

		logger.debug(className + " : " + methodName + ":: FINISHED");
		return entitlementFieldName;
		
	}
	
	
	
	
	
	/**
	 * Looks up a field's name on the form's active version by comparing each row's field key, as
	 * text and ignoring case, with the given key. If several rows match, the last one wins; if
	 * none does, null is returned. Lookup failures propagate as the declared checked exceptions.
	 */
	private String getFormFieldNameFromFormFieldKey(Long formKey, 
			Long formFieldKey) 
	throws tcColumnNotFoundException, tcAPIException, tcFormNotFoundException 
	{
		String formFieldName = null;
		HashMap formMap = new HashMap();
		formMap.put("Structure Utility.Key",
				formKey.toString());
		tcFormDefinitionOperationsIntf formDefinitionIntf=
			Platform.getService(
					tcFormDefinitionOperationsIntf.class);
		tcResultSet formResultSet = formDefinitionIntf.findForms(formMap);
		
		String formName = formResultSet.getStringValue("Structure Utility.Table Name");
		
		int formActiveVersion = formResultSet.getIntValue("Structure Utility.Active Version");
		tcResultSet formFieldResultSet = formDefinitionIntf.getFormFields(formKey.longValue(), formActiveVersion);
		int rowcount = formFieldResultSet.getRowCount();
		for(int i=0 ; i < rowcount ; i++)
		{
			formFieldResultSet.goToRow(i);
			String resultSetFormFieldKey = formFieldResultSet.getStringValue("Structure Utility.Additional Columns.Key");
			if(resultSetFormFieldKey.equalsIgnoreCase(formFieldKey.toString()))
					{
			formFieldName = formFieldResultSet.getStringValue("Structure Utility.Additional Columns.Name");

					}
		}
		return formFieldName;
	}
	
	/**
	 * Entry point for analysis input. Records whose process type is "Request" go to
	 * transformInputRequest. All other records are treated as provisioning records. For these, one
	 * duty is built from the parent process form values of the process instance, then one duty per
	 * row of each child form listed in the input, and each duty gets the end-point entries. The
	 * resulting array becomes the duty list of each target system user; with no users the method
	 * returns null.
	 */
	@Override
	public SoDAnalysisInput[] transformInput(Map inputData, long sdsCtxRegID)
			throws SILServiceComponentException {
		String methodName = "transformInput";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName
				+ ":: inputData Map - " + inputData);
		// The comparison below ignores case, and a missing type falls through to the provisioning
		// path.
		String processType = (String) inputData.get("Process Definition.Type");
		logger.info(className + " : " + methodName + ":: inputData : Process Definition.Type - " + processType);
		SoDAnalysisInput[] sodInput = null;
		//to handle request processing records differently
		if("Request".equalsIgnoreCase(processType))
		{
			sodInput = transformInputRequest(inputData, sdsCtxRegID);
			return sodInput;
		}
		
		// Service lookup failures are wrapped before any form data is touched.
		tcFormDefinitionOperationsIntf formDefinitionIntf = null;
		tcFormInstanceOperationsIntf formInstanceIntf = null;
		try{
		formDefinitionIntf = Platform
				.getService(tcFormDefinitionOperationsIntf.class);
		formInstanceIntf = Platform
				.getService(tcFormInstanceOperationsIntf.class);
		}catch (NoSuchServiceException e) 
		{
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " Error : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		} 
		catch (ServiceInitializationException e) 
		{
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " Error : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		// Collects the duties from the parent and child forms; the end-point entries computed just
		// below are merged into every one of them.
		Duty[] targetSystemEntitlementDataRecs = null;
		List<Duty> entitlementRecs = new ArrayList<Duty>();
		//Adding the Endpoint Information here
		Map<String, String> endPointMap = addEndPointInfo(inputData,sdsCtxRegID);
		
		// Handling Provisioning Process Records
		// Get the Instance key from the input to call getProcessFormData API
		long orc_key = Long.parseLong((String) inputData
				.get("Process Instance.Key"));
		// The parse above sits outside any try, so a missing or non-numeric "Process Instance.Key"
		// surfaces as an unwrapped NumberFormatException.
		logger.info(className + " : " + methodName + ":: inputData : Process Instance.Key - " + orc_key);
		String parentFormKey = (String) inputData.get("Parent Form.Key");
		logger.info(className + " : " + methodName + ":: inputData : Parent Form.Key - " + parentFormKey);
		// The version is expected as an Integer object; a missing entry fails inside the try below
		// when intValue is called, and that failure is rethrown wrapped.
		Integer parentFormVersion = (Integer) inputData.get("Parent Form.Version");
		logger.info(className + " : " + methodName + ":: inputData : Parent Form.Version - " + parentFormVersion);
		int childFormIndex;
		// Accumulates every column value from the parent and all child rows; a repeated column
		// name keeps the last value read.
		Map<String, String> formData = new HashMap<String, String>();
		try {
			tcResultSet parentFormFieldRS = formDefinitionIntf
					.getFormFields(Long.valueOf(parentFormKey).longValue(),
							parentFormVersion.intValue());
			// A null field set is treated as a form without fields, so the parent duty then holds
			// only end-point entries.
			int parentFormFieldRowCount = 0;
			if (parentFormFieldRS != null) {
				parentFormFieldRowCount = parentFormFieldRS.getRowCount();
			}
			// The definition interface stays open, as it is used again below to read child form
			// fields.
			try{
			formInstanceIntf = Platform
					.getService(tcFormInstanceOperationsIntf.class);
			} catch (NoSuchServiceException e) 
			{
				logger.error(className + " : " + methodName + ":: Error Message - "
						+e.getMessage());
				
				logger.info(className + " : " + methodName
						+ " : " + e);
				throw new SILServiceComponentException(e.getMessage(),e);
			} 
			catch (ServiceInitializationException e) 
			{
				logger.error(className + " : " + methodName + ":: Error Message - "
						+e.getMessage());
				
				logger.info(className + " : " + methodName
						+ " : " + e);
				throw new SILServiceComponentException(e.getMessage(),e);
			}
			
			tcResultSet parentFormDataResultSet = null;
			parentFormDataResultSet = formInstanceIntf.getProcessFormData(orc_key);
			// The parent duty is built only when form data exists; values are read by column name
			// from the current row of that data.
			if (parentFormDataResultSet != null) {
				Map<String, String> parentDutyAttrMap = new HashMap();
				String parentColumnValue;
				for (int parentColumnIndex = 0; parentColumnIndex < parentFormFieldRowCount; parentColumnIndex++) {
					parentFormFieldRS.goToRow(parentColumnIndex);
					String parentColumnName = parentFormFieldRS
							.getStringValue("Structure Utility.Additional Columns.Name");
					String parentFormFieldType = parentFormFieldRS
							.getStringValue("Structure Utility.Additional Columns.Field Type");
					parentColumnValue = parentFormDataResultSet
							.getStringValue(parentColumnName);
					
					formData.put(parentColumnName, parentColumnValue);
					parentDutyAttrMap.put(parentColumnName, parentColumnValue);
				}
				
				// Added last so end-point entries win over a form column of the same name.
				parentDutyAttrMap.putAll(endPointMap);
				Duty targetSystemRespData = createDuty(parentDutyAttrMap,
						sdsCtxRegID, "ENTITLEMENT");
				entitlementRecs.add(targetSystemRespData);
			}
		} catch (tcAPIException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		} catch (tcNotAtomicProcessException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		} catch (tcFormNotFoundException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		} catch (tcProcessNotFoundException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		} catch(tcColumnNotFoundException e) {
			logger.warn(className + " : " + methodName + ":: Warning Message - "
			+"Entitlement Column not found in parent form");
		}
		catch(Exception e)
		{
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName 
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		}

		// Handling Child Process Records
		List childFormKeys = (ArrayList) inputData.get("ChildFormsList");
		// This list runs parallel to the key list read just above: the key and the version at
		// index i describe the same child form, so this list must be at least as long. A missing
		// key list fails at size() inside the try and is rethrown wrapped.
		List childFormVersions = (ArrayList) inputData.get("ChildFormsVersionList");
		try {
			for (childFormIndex = 0; childFormIndex < childFormKeys.size(); childFormIndex++) 
			{
				logger.info(className + " : " + methodName 
						+ ":: childFormIndex - " + childFormIndex);
				
				String childFormKeyString = (String) childFormKeys.get(childFormIndex);
				Integer childFormVersion = (Integer) childFormVersions.get(childFormIndex);
				logger.info(className + " : " + methodName 
						+ ":: childFormKeyString - " + childFormKeyString);
				
				// Blank or null keys are skipped, but the index still advances, so it stays
				// aligned with the version list.
				if(childFormKeyString != null && (!"".equals(childFormKeyString)))
				{
					long childFormKey = Long.parseLong(childFormKeyString);
					
					// Get the child form field values for all rows for given orc key
					tcResultSet childFormDataResultSet = null;
					// Returns every row of this child form for the process instance, and each row
					// becomes its own duty.
					childFormDataResultSet = formInstanceIntf
							.getProcessFormChildData(childFormKey, orc_key);
					if (childFormDataResultSet != null) {
						int childFormFieldValueRowCount = childFormDataResultSet
								.getRowCount();
						logger.info(className + " : " + methodName
								+ ":: childFormFieldValueRowCount - " + childFormFieldValueRowCount);
						
						for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) 
						{
							logger.info(className + " : " + methodName
									+ ":: childFormFieldValueIndex - " + childFormFieldValueIndex);
							
							childFormDataResultSet.goToRow(childFormFieldValueIndex);
							Map<String,String> childDutyAttrMap = new HashMap();
							
							// The field set is fetched again for every row; all rows of one child
							// form use the same key and version.
							tcResultSet childFormFieldRS = formDefinitionIntf
							.getFormFields(childFormKey, childFormVersion.intValue());
							int childFormFieldRowCount = 0;
							if (childFormFieldRS != null) 
							{
								childFormFieldRowCount = childFormFieldRS.getRowCount();
								String childColumnName;
								String childFormFieldType;
								String childFieldValue;
								for (int childColumnIndex = 0; childColumnIndex < childFormFieldRowCount; childColumnIndex++) 
								{
									childFormFieldRS.goToRow(childColumnIndex);
									childColumnName = childFormFieldRS
											.getStringValue("Structure Utility.Additional Columns.Name");
									childFormFieldType = childFormFieldRS
											.getStringValue("Structure Utility.Additional Columns.Field Type");
									childFieldValue = childFormDataResultSet
											.getStringValue(childColumnName);
									formData.put(childColumnName, childFieldValue);
									childDutyAttrMap.put(childColumnName, childFieldValue);
								}
							}
							// Example: a child form with three rows gives three duties, each
							// holding that row's column values plus the end-point entries.
							childDutyAttrMap.putAll(endPointMap);
							Duty targetSystemRespData = createDuty(childDutyAttrMap,
									sdsCtxRegID, "ENTITLEMENT");
							entitlementRecs.add(targetSystemRespData);

						}
					}
				}

			}
		} catch (tcAPIException e) {
			
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		} 
		catch(tcColumnNotFoundException e) {
			// Unlike other failures, a missing column only logs a warning. The remaining child
			// forms and rows are skipped, while the duties collected so far are still used.
			logger.warn(className + " : " + methodName + ":: Warning Message - "
				+"Entitlement Column not found in child form");
		}
		catch(tcProcessNotFoundException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		catch (tcFormNotFoundException e) {
			
				logger.error(className + " : " + methodName + ":: Error Message - "
						+e.getMessage());
				
				logger.info(className + " : " + methodName
						+ " : " + e);
				throw new SILServiceComponentException(e.getMessage(),e);
			
		}catch (Exception e) {
			
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage());
			
			logger.info(className + " : " + methodName
					+ " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		
	}
		finally
		{
			// The definition interface is closed only here, after both the parent and child loops
			// have used it.
			if(formDefinitionIntf != null)
			{
				formDefinitionIntf.close();
			}
		}
	
		
		int respRowCount = entitlementRecs.size();
		targetSystemEntitlementDataRecs = new Duty[respRowCount];
		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++){
			targetSystemEntitlementDataRecs[dutyIndex] = entitlementRecs.get(dutyIndex);
		}

		// Same fan-out as the request path: one SoDAnalysisInput per user, all sharing the duty
		// array, or null when no users are supplied.
		List targetSystemUsers = getUserDetails(inputData);
		if (targetSystemUsers != null && targetSystemUsers.size() > 0) {
			Iterator itr = targetSystemUsers.iterator();
			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;
			while (itr.hasNext()) {
				User targetSystemUser = (User) itr.next();
				targetSystemUser
						.setDutyList(targetSystemEntitlementDataRecs);

				SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return sodInput;
	}

	/**
	 * Translates a stored lookup code into its display value. It asks the lookup service for the
	 * values of the column code, passing the form data as context. It returns the decode of the
	 * first row whose code key equals the value, ignoring case. Example: with a row of code key
	 * "10" and decode "Sales", value "10" returns "Sales". When nothing matches, or no values come
	 * back, the original value is returned unchanged.
	 */
	private String getFormFieldDecodedValue(String psColumnCode, String columnValue, Map formData) 
			throws tcAPIException, tcInvalidColumnException, tcNoLookupException, tcColumnNotFoundException {
		String methodName = "getFormFieldDecodedValue";
		logger.debug(className + " : " + methodName + ":: STARTED"); 
		String encodeValue = "";
		String decodeValue = "";
		tcLookupOperationsIntf lookupIntf = Platform
				.getService(tcLookupOperationsIntf.class);
		ProvisioningData provData = new ProvisioningData();
		provData.setFormData(formData);
		tcResultSet lookupValuesRS = lookupIntf.getLookupValuesForColumn(psColumnCode, null, provData);
		if(lookupValuesRS != null)
		{
			int lookupValuesRowCount = lookupValuesRS.getRowCount();
			for(int lookupValuesIndex = 0; lookupValuesIndex < lookupValuesRowCount; lookupValuesIndex++)
			{
				lookupValuesRS.goToRow(lookupValuesIndex);
				encodeValue = lookupValuesRS.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
				decodeValue = lookupValuesRS.getStringValue("Lookup Definition.Lookup Code Information.Decode");
				if(encodeValue.equalsIgnoreCase(columnValue))
				{
					return decodeValue;
				}
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED"); 
		return columnValue;
	}
	
	/**
	 * Maps request dataset attribute names to process form column names. The dataset is fetched by
	 * request model and the entity's subtype. The object named by the "Object.Name" input supplies
	 * its provisioning process, whose form key and active version give the form fields. A field
	 * joins the map when its label equals an attribute's reference, ignoring case. Attributes with
	 * child references name a child form table, whose fields are matched the same way under
	 * "parent_child" keys. A missing object, process, form or field set each raises tcAPIException
	 * with a short code.
	 */
	private Map<String, String> getFormFieldNames(Map inputData,Request request,RequestBeneficiaryEntity entity) 
			throws RequestServiceException, tcAPIException, tcColumnNotFoundException, tcObjectNotFoundException, tcFormNotFoundException 
	{
		String methodName = "getFormFieldNames";
		logger.debug(className + " : " + methodName + ":: STARTED"); 
		Map<String, String> formFieldMap = new HashMap<String, String>();
		RequestDataSet requestDataSet = null;
		
		// 1. getRequestdataSet  RequestService API from OIM API
		RequestService requestService = Platform.getService(RequestService.class);
		
		String requestModel = request.getRequestModelName();
		String appInstanceName =entity.getEntitySubType();
		//2.populate a list of AttributeRef List
		requestDataSet = requestService.getRequestDataSet(requestModel, appInstanceName);
		List<AttributeReference> attrRefList = requestDataSet.getAttributeReference();
		
		long objKey = -1;
		long formKey = -1;
		int formVersion=0;
		tcObjectOperationsIntf objIntf = Platform.getService(tcObjectOperationsIntf.class);
		tcFormDefinitionOperationsIntf formDefnIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);
		Map<String,String> phAttributeList = new HashMap<String,String>();
		
		//3.Map formFieldName and  formFieldAppName
		phAttributeList.put("Objects.Name", (String)inputData.get("Object.Name"));
			tcResultSet objRS = objIntf.findObjects(phAttributeList);
			// Only the first row of the object search supplies the object key.
			if(objRS != null && objRS.getRowCount() != 0)
			{
				objKey = objRS.getLongValue("Objects.Key");
				tcResultSet processesRS = objIntf.getProcessesForObject(objKey);	
				
				if(processesRS != null && processesRS.getRowCount() != 0)
				{
					int processesRowCount = processesRS.getRowCount();
					for(int processesIndex = 0; processesIndex < processesRowCount;processesIndex++)
					{
						processesRS.goToRow(processesIndex);
						String processType = processesRS.getStringValue("Process Definition.Type");
						if("Provisioning".equalsIgnoreCase(processType))
						{
							
							// If several provisioning processes exist, the last one read supplies
							// the form key.
							formKey = processesRS.getLongValue("Structure Utility.Key");
						}
					}
				}
				// formKey stays at -1 when no provisioning process was found, which ends the
				// mapping with an exception.
				if(formKey == -1)
				{
						throw new tcAPIException("PROCESS_NOT_FOUND",
								"Provisioning Process corresponding to Entity Name in request dataset not found");
				}
				Map<String,String> phAttributes = new HashMap<String,String>();
				phAttributes.put("Structure Utility.Key", String.valueOf(formKey));
				tcResultSet formsRS = formDefnIntf.findForms(phAttributes);
				if(formsRS != null && formsRS.getRowCount() != 0)
				{
					formVersion = formsRS.getIntValue("Structure Utility.Active Version");
					String formFieldLabel = "";
					String formFieldName = "";
					tcResultSet formFieldsRS = formDefnIntf.getFormFields(formKey, formVersion);
					if(formFieldsRS != null && formFieldsRS.getRowCount() != 0)
					{
						int formFieldRowCount = formFieldsRS.getRowCount();
						for(int formFieldIndex=0;formFieldIndex<formFieldRowCount;formFieldIndex++)
						{
							formFieldsRS.goToRow(formFieldIndex);
							formFieldLabel = formFieldsRS.getStringValue("Structure Utility.Additional Columns.Field Label");
							formFieldName = formFieldsRS.getStringValue("Structure Utility.Additional Columns.Name");
							// Every attribute reference is checked against every form field, so
							// one column may be mapped under several attribute names whose
							// references share its label.
							for(AttributeReference attributeReference : attrRefList)
							{
								if(formFieldLabel.equalsIgnoreCase(attributeReference.getAttrRef()))
								{
									formFieldMap.put(attributeReference.getName(), formFieldName);
								}
								List<AttributeReference> childAttrRefList = attributeReference.getAttributeReference();
								if(childAttrRefList != null && childAttrRefList.size() != 0)
								{
									long childFormKey = -1;
									int childFormVersion=0;
									phAttributes = new HashMap<String,String>();
									// For an attribute with children, its reference is used as the
									// child form's table name, and the first matching form
									// supplies the key and active version.
									phAttributes.put("Structure Utility.Table Name", attributeReference.getAttrRef());
									tcResultSet childFormsRS = formDefnIntf.findForms(phAttributes);
									if(childFormsRS != null && childFormsRS.getRowCount() != 0)
									{
										childFormKey = childFormsRS.getLongValue("Structure Utility.Key");
										childFormVersion = childFormsRS.getIntValue("Structure Utility.Active Version");
										tcResultSet childFormFieldsRS = formDefnIntf.getFormFields(childFormKey, childFormVersion);
										if(childFormFieldsRS != null && childFormFieldsRS.getRowCount() != 0)
										{
											int childFormFieldRowCount = childFormFieldsRS.getRowCount();
											for(int childFormFieldIndex=0;childFormFieldIndex<childFormFieldRowCount;childFormFieldIndex++)
											{
												childFormFieldsRS.goToRow(childFormFieldIndex);
												formFieldLabel = childFormFieldsRS.getStringValue("Structure Utility.Additional Columns.Field Label");
												formFieldName = childFormFieldsRS.getStringValue("Structure Utility.Additional Columns.Name");
												for(AttributeReference childAttributeReference : childAttrRefList)
												{
													// The key format matches the lookups in
													// transformInputRequest and populateFormData.
													// Example: parent "Groups" and child "Group Name"
													// give "Groups_Group Name".
													String childAttrKey = attributeReference.getName() + "_" + childAttributeReference.getName();
													if(formFieldLabel.equalsIgnoreCase(childAttributeReference.getAttrRef()))
													{
														formFieldMap.put(childAttrKey, formFieldName);
													}
												}
											}
										}
										else
										{
											throw new tcAPIException("FORM_NOT_FOUND",
													"Child Form Fields corresponding to Attribute Reference in request dataset not found");
										}
									}
									else
									{
										throw new tcAPIException("FORM_NOT_FOUND",
												"Child Form corresponding to Attribute Reference in request dataset not found");
									}
								}
							}
						}
					}
					else
					{
						throw new tcAPIException("FORM_NOT_FOUND",
								"Error getting Form Fields corresponding to Entity Name in request dataset not found");
					}
				}
				else
				{
					throw new tcAPIException("FORM_NOT_FOUND",
							"Process Form corresponding to Entity Name in request dataset not found");
				}
			}
			else
			{
				throw new tcAPIException("OBJECT_NOT_FOUND",
			"Object corresponding to Entity Name in request dataset not found");
			}
		
		
		
		
		
		logger.debug(className + " : " + methodName + ":: FINISHED"); 
		return formFieldMap;
	}

	/**
	 * Maps each dataset attribute name to its widget type, using the same keys as
	 * getFormFieldNames. Attributes without children use plain names, each child uses a
	 * "parent_child" name, and a parent with children gets no entry of its own.
	 */
	private Map<String, String> getAttributeTypes(Request request,RequestBeneficiaryEntity entity) 
			throws RequestServiceException
	{
		String methodName = "getAttributeTypes";
		logger.debug(className + " : " + methodName + ":: STARTED"); 
		
		
		Map<String, String> attrTypeMap = new HashMap<String, String>();
		RequestDataSet requestDataSet = null;		
		
		RequestService requestService = Platform.getService(RequestService.class);
		
		String requestModel = request.getRequestModelName();
		requestDataSet = requestService.getRequestDataSet(requestModel, entity.getEntitySubType());
		List<AttributeReference> attrRefList = requestDataSet.getAttributeReference();
		
		for(AttributeReference attributeReference : attrRefList)
		{
			List<AttributeReference> childAttrRefList = attributeReference.getAttributeReference();
			if(childAttrRefList == null || childAttrRefList.size() == 0)
			{
				attrTypeMap.put(attributeReference.getName(),attributeReference.getWidget());
			}
			else
			{
				for(AttributeReference childAttrRef : childAttrRefList)
				{
					attrTypeMap.put(attributeReference.getName() + "_" + childAttrRef.getName(), childAttrRef.getWidget());
				}
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED"); 
		return attrTypeMap;
	}
	
	/**
	 * Flattens an entity's request values into a map from column name to value. Simple attributes
	 * go under their mapped parent column and child values under their mapped child column. Unlike
	 * transformInputRequest it does not look at Delete actions, and when several children share a
	 * column the last value read wins. Null values become empty strings, and unmapped attributes
	 * are skipped.
	 */
	private Map<String, String> populateFormData(Request request,RequestBeneficiaryEntity entity, Map formFieldMap) 
	{
		String methodName = "populateFormData";
		logger.debug(className + " : " + methodName + ":: STARTED"); 
		Map<String, String> formData = new HashMap<String, String>();
		List<RequestBeneficiaryEntityAttribute> targetEntityDataList = entity.getEntityData();
		

		for(RequestBeneficiaryEntityAttribute targetEntityData : targetEntityDataList) 
		{
			String attributeName = targetEntityData.getName();						
			Serializable attributeRawValue = targetEntityData.getValue();
			String attributeValue = "";
			if(attributeRawValue != null)
			{
				attributeValue = attributeRawValue.toString();
			}
			List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData.getChildAttributes();
			if(targetEntityChildDataList == null || targetEntityChildDataList.size() == 0)
			{
				String parentFieldName = (String) formFieldMap.get(attributeName);
				if(parentFieldName != null)
				{
					formData.put(parentFieldName, attributeValue);
				}
				
			}
			else
			{
				for(RequestBeneficiaryEntityAttribute targetEntityChildData : targetEntityChildDataList)
				{
					String childAttrName = targetEntityChildData.getName();			
					Serializable childRawValue = targetEntityChildData.getValue();
					String childAttrValue = "";
					if(childRawValue != null)
					{
						childAttrValue = childRawValue.toString();
					}
					
					String childFieldName = (String) formFieldMap.get(attributeName + "_" + childAttrName);
					if(childFieldName != null)
					{
						formData.put(childFieldName, childAttrValue);
					}
				}
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED"); 
		return formData;
	}

	/**
	 * Reads the duties already present on the process form for a process instance, so request
	 * changes can be applied on top of them. The parent form row becomes one duty keyed by the
	 * string "<table>_key". Each row of each child form in the parent's definition becomes a duty
	 * keyed by that row's own value in its "<child table>_key" column. Any failure is logged and
	 * rethrown wrapped, and the definition interface is closed afterwards.
	 */
	private Map<String,Duty> getOldData(long processInstKey, long parentFormKey, long sdsCtxRegID, Map<String,String> endPointMap) 
	throws SILServiceComponentException
	{
		String methodName = "getOldData";
		logger.debug(className + " : " + methodName + ":: STARTED");
		Map<String,Duty> entitlementRecs = new HashMap<String,Duty>();
		
		tcFormInstanceOperationsIntf formInstanceIntf = Platform
		.getService(tcFormInstanceOperationsIntf.class);
		tcFormDefinitionOperationsIntf formDefinitionIntf = Platform
		.getService(tcFormDefinitionOperationsIntf.class);
		Map<String,String> attr = new HashMap<String,String>();
		attr.put("Structure Utility.Key", String.valueOf(parentFormKey));
		String parentFormName = null;
		int parentFormVersion = -1;
		String rowKey = "";
		try
		{
			tcResultSet formResultSet = formDefinitionIntf.findForms(attr);
			parentFormName = formResultSet.getStringValue("Structure Utility.Table Name");
			// Example: parent table "UD_PARENT" gives the row key column "UD_PARENT_key".
			rowKey = parentFormName + "_key";
			parentFormVersion = formResultSet.getIntValue("Structure Utility.Active Version");
			logger.debug("Parent Form Version : " + parentFormVersion);
			
			tcResultSet parentFormFieldRS = formDefinitionIntf
			.getFormFields(Long.valueOf(parentFormKey).longValue(),
					parentFormVersion);
			int parentFormFieldRowCount = 0;
			if (parentFormFieldRS != null) {
				parentFormFieldRowCount = parentFormFieldRS.getRowCount();
			}
			try{
			formInstanceIntf = Platform
					.getService(tcFormInstanceOperationsIntf.class);
			} catch (NoSuchServiceException e) 
			{
				logger.error(className + " : " + methodName + ":: Error Message - "
						+e.getMessage());
				
				logger.info(className + " : " + methodName
						+ " : " + e);
				throw new SILServiceComponentException(e.getMessage(),e);
			} 
			catch (ServiceInitializationException e) 
			{
				logger.error(className + " : " + methodName + ":: Error Message - "
						+e.getMessage());
				
				logger.info(className + " : " + methodName
						+ " : " + e);
				throw new SILServiceComponentException(e.getMessage(),e);
			}
			
			tcResultSet parentFormDataResultSet = null;
			
			parentFormDataResultSet = formInstanceIntf.getProcessFormData(processInstKey);
			
			Map<String, String> formData = new HashMap<String, String>();
			if (parentFormDataResultSet != null) 
			{
				Map<String, String> parentDutyAttrMap = new HashMap<String,String>();
				String parentColumnValue;
				// The value is discarded, but the read fails with tcColumnNotFoundException when
				// the row key column is missing, and the outer catch wraps that.
				parentFormDataResultSet.getStringValue(rowKey);
				for(int parentColumnIndex = 0; parentColumnIndex < parentFormFieldRowCount; parentColumnIndex++)
				{
					parentFormFieldRS.goToRow(parentColumnIndex);
					String parentColumnName = parentFormFieldRS
					.getStringValue("Structure Utility.Additional Columns.Name");
					String parentFormFieldType = parentFormFieldRS
					.getStringValue("Structure Utility.Additional Columns.Field Type");
					parentColumnValue = parentFormDataResultSet
					.getStringValue(parentColumnName);
					
					formData.put(parentColumnName, parentColumnValue);
					parentDutyAttrMap.put(parentColumnName, parentColumnValue);
				}
				parentDutyAttrMap.putAll(endPointMap);
				Duty targetSystemRespData = createDuty(parentDutyAttrMap,
				sdsCtxRegID, "ENTITLEMENT");
				// The parent duty is keyed by the column name itself rather than its value, so
				// there is at most one parent entry.
				entitlementRecs.put(rowKey, targetSystemRespData);
			}
			
			// Handle Child Forms data 
			tcResultSet childFormsResultSet = formInstanceIntf.getChildFormDefinition(parentFormKey, parentFormVersion);
			// Child forms come from the parent's definition at its active version, not from the
			// input map as in transformInput.
			int numChildForms = childFormsResultSet.getRowCount();
			for(int childFormIndex = 0; childFormIndex < numChildForms; childFormIndex++)
			{
				logger.info(className + " : " + methodName
						+ ":: childFormIndex - " + childFormIndex);
				childFormsResultSet.goToRow(childFormIndex);
				String childFormKeyString = childFormsResultSet.getStringValue("Structure Utility.Child Tables.Child Key");
				int childFormVersion = childFormsResultSet.getIntValue("Structure Utility.Child Tables.Child Version");
				if(childFormKeyString != null && (!"".equals(childFormKeyString)))
				{
					logger.info(className + " : " + methodName
							+ ":: childFormKeyString - " + childFormKeyString);
					Map formMap = new HashMap();
					formMap.put("Structure Utility.Key", childFormKeyString);
					// The definition interface stays open for these lookups.
					tcResultSet formsResultSet = formDefinitionIntf.findForms(formMap);
					// The table name is read from the current row of the search for the child key;
					// an empty name skips that child form.
					String childFormName = formsResultSet.getStringValue("Structure Utility.Table Name");
					logger.info(className + " : " + methodName
							+ ":: childFormName - " + childFormName);
					if(childFormName != null && (!"".equals(childFormName)))
					{
						// rowKey now names the child table's key column and is reused for each of
						// its rows.
						rowKey = childFormName + "_key";
						
						long childFormKey = Long.parseLong(childFormKeyString);
						
						// Get the child form field values for all rows for given orc key
						tcResultSet childFormDataResultSet = null;
						childFormDataResultSet = formInstanceIntf
								.getProcessFormChildData(childFormKey, processInstKey);
						if (childFormDataResultSet != null) {
							int childFormFieldValueRowCount = childFormDataResultSet
									.getRowCount();
							logger.info(className + " : " + methodName
									+ ":: childFormFieldValueRowCount - " + childFormFieldValueRowCount);
							
							for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) 
							{
								logger.info(className + " : " + methodName
										+ ":: childFormFieldValueIndex - " + childFormFieldValueIndex);
								
								childFormDataResultSet.goToRow(childFormFieldValueIndex);
								
								// The row key value identifies this child row; the duty is stored
								// under it, so a request Delete action carrying that row key can
								// remove it.
								String rowKeyValue  = childFormDataResultSet
								.getStringValue(rowKey);
								Map<String,String> childDutyAttrMap = new HashMap<String,String>();
								
								tcResultSet childFormFieldRS = formDefinitionIntf
								.getFormFields(childFormKey, childFormVersion);
								int childFormFieldRowCount = 0;
								if (childFormFieldRS != null) 
								{
									childFormFieldRowCount = childFormFieldRS.getRowCount();
									String childColumnName;
									String childFormFieldType;
									String childColumnKey;
									String childFieldValue;
									for (int childColumnIndex = 0; childColumnIndex < childFormFieldRowCount; childColumnIndex++) 
									{
										childFormFieldRS.goToRow(childColumnIndex);
										childColumnName = childFormFieldRS
										.getStringValue("Structure Utility.Additional Columns.Name");
										childFormFieldType = childFormFieldRS
										.getStringValue("Structure Utility.Additional Columns.Field Type");
										childColumnKey = childFormFieldRS.getStringValue("Structure Utility.Additional Columns.Key");
										childFieldValue = childFormDataResultSet
										.getStringValue(childColumnName);
										
										formData.put(childColumnName, childFieldValue);
										childDutyAttrMap.put(childColumnName, childFieldValue);
									}
								}
								childDutyAttrMap.putAll(endPointMap);
								Duty targetSystemRespData = createDuty(childDutyAttrMap,
										sdsCtxRegID, "ENTITLEMENT");
								entitlementRecs.put(rowKeyValue, targetSystemRespData);

							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Every failure, including a malformed child key, is logged and rethrown wrapped, so
			// callers receive no partial map.
			logger.error(className + " : " + methodName + ":: Error getting old data from Process Form : " + 
				e+e.getMessage());
			logger.info(className + " : " + methodName + " : " + e);
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		finally
		{
			if(formDefinitionIntf != null)
			{
				formDefinitionIntf.close();
			}
		}
	
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return entitlementRecs;
	}

	/**
	 * Returns two entries: "End Point Name", the IT resource name found for the "Connector IT
	 * Resource.Key" input, and "End Point NameSpace", the "Object.Name" input. Callers merge this
	 * map into entitlement duties last, so these two keys carry the end-point values in those
	 * duties. Lookup failures are logged and rethrown wrapped, while a missing object name just
	 * stores null.
	 */
	private Map<String, String> addEndPointInfo(Map inputData,long sdsCtxRegID)
	throws SILServiceComponentException
	{
		String methodName = "addEndPointInfo";
		logger.debug(className + " : " + methodName + ":: STARTED");
		Map<String, String> endPointMap = new HashMap<String, String>();
		 
		String connectorITResKey = (String) inputData
		.get("Connector IT Resource.Key");
		logger.info(className + " : " + methodName
				+ ":: inputData : Connector IT Resource.Key - " + connectorITResKey);
		Map<String, String> itResKeyMap = new HashMap<String, String>();
		itResKeyMap.put("IT Resources.Key", connectorITResKey);
		
		
		
		try {
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = 
				Platform.getService(tcITResourceInstanceOperationsIntf.class);

		tcResultSet itResourceParams = ITResInstanceIntf
		.findITResourceInstances(itResKeyMap);

		// The name is read from the current row of the search result for the key.
		String itResName = itResourceParams
		.getStringValue("IT Resources.Name");
		
		endPointMap.put("End Point Name", itResName);
				
		}
		catch(tcAPIException e1) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e1.getMessage() + e1);
			
			throw new SILServiceComponentException(e1.getMessage(),e1);
		}
		catch(tcColumnNotFoundException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage() + e);
			
			throw new SILServiceComponentException(e.getMessage(),e);
		} 
		catch (NoSuchServiceException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage() + e);
			
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		catch (ServiceInitializationException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+e.getMessage() + e);
			
			throw new SILServiceComponentException(e.getMessage(),e);
		}
		
		String objectName = (String) inputData
		.get("Object.Name");
		endPointMap.put("End Point NameSpace", objectName);
		
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return endPointMap;
	}
	
	/**
	 * Performs the same IT resource lookup as addEndPointInfo but returns only the name. Service
	 * lookup failures are wrapped, while search and column errors propagate as their own types.
	 */
	private String getITResourceNameFromKey(String itResKey)
	throws SILServiceComponentException,tcAPIException ,
	tcColumnNotFoundException
	{
		String methodName = "getITResourceNameFromKey";
		logger.debug(className + " : " + methodName + ":: STARTED");
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		try{
		ITResInstanceIntf =
			Platform.getService(tcITResourceInstanceOperationsIntf.class);

		} catch (NoSuchServiceException e) {
			logger.error(className + " : " + methodName 
					+ e.getMessage());
			throw new SILServiceComponentException(className + " : " + methodName 
					+ e.getMessage(),e);
		} catch (ServiceInitializationException e) {
			logger.error(className + " : " + methodName 
					+ e.getMessage());
			throw new SILServiceComponentException(className + " : " + methodName 
					+ e.getMessage(),e);
		}
		Map<String, String> ItResKeyMap = new HashMap<String, String>();
		ItResKeyMap.put("IT Resources.Key", itResKey);
		tcResultSet ITResNameResultSet = ITResInstanceIntf.findITResourceInstances(ItResKeyMap);
		String itResName = ITResNameResultSet.getStringValue("IT Resources.Name");
		logger.debug(className + " : " + methodName 
				+ " : IT Resource Name" + itResName);
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return itResName;
	}
	
	/**
	 * Populate Role data from Request
	 * 
	 * @param request
	 * @param inputData
	 * @param sdsCtxRegID
	 * @return
	 * @throws SILServiceComponentException 
	 */
	private SoDAnalysisInput[] populateRoleData(Request request, Map inputData,
			long sdsCtxRegID) throws SILServiceComponentException {
		// Role duties carry a single "ROLENAME" attribute and are keyed by role key, so a role
		// added twice collapses into one duty and a removal takes it out. For the "Create User"
		// template the roles come from the comma-separated "Roles" attribute of the target
		// entities. Otherwise each beneficiary contributes, in order, its current groups when the
		// beneficiary type is "user", the roles of sibling child requests, and this request's own
		// target roles, added or removed according to the model.
		String methodName = "populateRoleData";
		logger.debug(className + " : " + methodName + ":: STARTED");
		SoDAnalysisInput[] sodInput = null;
		Duty[] targetSystemEntitlementDataRecs = null;
		List<Duty> entitlementRecs = new ArrayList<Duty>();
		Map<String,Duty> entitlementRecsMap = new HashMap<String,Duty>();
		
		String requestModel = request.getRequestModelName();
		String requestTemplate = request.getRequestTemplateName();
		String beneficiary = null;
		if("Create User".equalsIgnoreCase(requestTemplate)) {
			List<RequestEntity> requestEntityList = request.getTargetEntities();
			for(RequestEntity requestEntity : requestEntityList)
			{
				List<RequestEntityAttribute> requestEntityAttributeList = requestEntity.getEntityData();
				for(RequestEntityAttribute requestEntityAttribute : requestEntityAttributeList)
				{
					String name = requestEntityAttribute.getName();
					// The user login is only logged and plays no part in the duties.
					if(requestEntityAttribute.getValue() != null && requestEntityAttribute.getValue() instanceof String) 
					{
						if(name.equalsIgnoreCase("User Login"))
						{
							String value = (String) requestEntityAttribute.getValue();
							logger.info(methodName + " : User Login : " + value);
						}
					} else if(requestEntityAttribute.getValue() != null && requestEntityAttribute.getValue() instanceof char[]) 
					{
						// "Roles" is read only when its value arrives as a char array; a String
						// value under that name is passed over. Example: "3, 7" splits into "3"
						// and " 7", and each is trimmed before the name lookup.
						if(name.equalsIgnoreCase("Roles"))
						{
							char[] charValue = (char[]) requestEntityAttribute.getValue();
							String rolesArray = new String(charValue);
							String delims = ",";
							String[] roles = rolesArray.split(delims);
							for(String roleId : roles)
							{
								
								String roleName = getRoleNameFromKey(roleId.trim());
								
								logger.info(methodName + " : roleName : " + roleName);
								Map<String,String> dutyAttrMap = new HashMap<String,String>();
								dutyAttrMap.put("ROLENAME", roleName);
								Duty duty = createDuty(dutyAttrMap, sdsCtxRegID, "ROLE");
								
								entitlementRecsMap.put(roleId, duty);
							}
						}
					}
				}
			}
		}
		else {
		
			List<Beneficiary> beneficiaryList = request.getBeneficiaries();
			if(beneficiaryList.size() > 0)
			{
				String benefType = request.getBeneficiaryType();
				for(Beneficiary benef : beneficiaryList) 
				{
					String benefKey = benef.getBeneficiaryKey();
					logger.info(methodName + " : Beneficiary Key : " + benefKey);
					
					//get the existing roles for this user
					if("user".equalsIgnoreCase(benefType)){
						// Seeds the map with the user's current groups first, so the later add and
						// remove steps act on the full current set.
						entitlementRecsMap.putAll(getOldRoleData(Long.valueOf(benefKey), sdsCtxRegID));
					}
					
					// The map is passed in and returned as the same object, with the sibling
					// changes applied.
					entitlementRecsMap = getRoleDatafromOtherChildRequests(request, benefKey, sdsCtxRegID, entitlementRecsMap);
					
					List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
					if(targetEntityList.size() > 0)
					{
						for(RequestBeneficiaryEntity targetEntity : targetEntityList)
						{	
							String roleId = targetEntity.getEntityKey();
							String roleName = getRoleNameFromKey(roleId);
							logger.info(methodName + " : roleName : " + roleName);
							Map<String,String> dutyAttrMap = new HashMap<String,String>();
							dutyAttrMap.put("ROLENAME", roleName);
							Duty duty = createDuty(dutyAttrMap, sdsCtxRegID, "ROLE");
							// Removal models take the role out by key, and any other model adds or
							// replaces it. The duty is built either way but stored only when
							// adding.
							if(requestModel != null && (requestModel.equalsIgnoreCase("Remove from Roles") || requestModel.equalsIgnoreCase("Self Remove Roles"))) {
								entitlementRecsMap.remove(roleId);
							} else {
								entitlementRecsMap.put(roleId, duty);
							}
						}
					}
				}
			}
		}	
		// Every role duty comes from the keyed map, in HashMap order; the list is still empty at
		// this point.
		if(entitlementRecsMap.values().size() != 0)
		{
			entitlementRecs.addAll(entitlementRecsMap.values());
		}
			
		int respRowCount = entitlementRecs.size();
		targetSystemEntitlementDataRecs = new Duty[respRowCount];
		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++){
			targetSystemEntitlementDataRecs[dutyIndex] = entitlementRecs.get(dutyIndex);
		}

		// One SoDAnalysisInput per user, all sharing the role duty array, or null when no users
		// are supplied.
		List targetSystemUsers = getUserDetails(inputData);
		if (targetSystemUsers != null && targetSystemUsers.size() > 0) {
			Iterator itr = targetSystemUsers.iterator();
			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;
			while (itr.hasNext()) {
				User targetSystemUser = (User) itr.next();
				targetSystemUser
						.setDutyList(targetSystemEntitlementDataRecs);

				SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return sodInput;
	
	}

		
		
		/**
		 * Applies role changes from sibling child requests of the same parent, so a check sees
		 * roles requested together. Without a parent the map comes back untouched. A sibling
		 * counts when its ID differs from this request's ID, ignoring case, and its model equals
		 * this request's model, or any model when this request has none. Only target entities of
		 * the beneficiary with the same key are used, each added or removed according to the
		 * sibling's model.
		 */
		private Map<String, Duty> getRoleDatafromOtherChildRequests(Request request,
				String benefKey, long sdsCtxRegID,
				Map<String, Duty> otherRequestsRoles) throws SILServiceComponentException {
		
			String methodName = "getRoleDatafromOtherChildRequests";
			logger.debug(className + " : " + methodName + ":: STARTED");
			
			Request parentRequest = request.getParentRequest();
			
			if(parentRequest == null){
				return otherRequestsRoles;
			}
			
			String requestModel = request.getRequestModelName();
			String otherChildRequestModel = null;
			List<Request> childRequests = parentRequest.getChildRequests();
			for(Request childRequest : childRequests){
				otherChildRequestModel = childRequest.getRequestModelName();
				// skip the current child request itself
				if(!childRequest.getRequestID().equalsIgnoreCase(request.getRequestID())
						&& (requestModel == null || requestModel.equalsIgnoreCase(otherChildRequestModel))){
					logger.info(methodName + " : Child Request ID : " + childRequest.getRequestID());
					List<Beneficiary> beneficiaryList = childRequest.getBeneficiaries();
					// One map is reused for all targets, which works because createDuty copies the
					// current values into new attributes at each call.
					Map<String, String> dutyAttrMap = new HashMap<String,String>();
					if(beneficiaryList.size() > 0)
					{
						
						for(Beneficiary benef : beneficiaryList) 
						{
							List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
							if(benefKey.equalsIgnoreCase(benef.getBeneficiaryKey()) &&  targetEntityList.size() > 0)
							{
								for(RequestBeneficiaryEntity targetEntity : targetEntityList)
								{
									String roleId = targetEntity.getEntityKey();
									String roleName = getRoleNameFromKey(roleId);
									logger.info(methodName + " : roleName : " + roleName);
									dutyAttrMap.put("ROLENAME", roleName);
									Duty duty = createDuty(dutyAttrMap, sdsCtxRegID, "ROLE");
									if(otherChildRequestModel != null && (otherChildRequestModel.equalsIgnoreCase("Remove from Roles") || 
											otherChildRequestModel.equalsIgnoreCase("Self Remove Roles"))){
										otherRequestsRoles.remove(roleId);
									} else {
										otherRequestsRoles.put(roleId, duty);
									}
								}
							}
							
						}
					}
							
				}
				
			}
			logger.debug(className + " : " + methodName + ":: FINISHED");
			return otherRequestsRoles;
		}

		/**
		 * Turns each group membership of the user into a ROLE duty named by "Groups.Group Name"
		 * and keyed by "Groups.Key", so later steps can remove or replace it by key. A null result
		 * gives an empty map, and lookup failures are logged and rethrown wrapped.
		 */
		private Map<String, Duty> getOldRoleData(long userKey,long sdsCtxRegID)
		throws SILServiceComponentException
	{
		String methodName = "getOldRoleData";
		
		Map<String,Duty> oldRoles = new HashMap<String,Duty>();

		logger.debug(className + " : " + methodName + ":: STARTED");
		 
		tcUserOperationsIntf userIntf = Platform
		.getService(tcUserOperationsIntf.class);
		tcResultSet rolesResult = null;
		
		try
		{			
			rolesResult = userIntf.getGroups(userKey);
			int rolesRowCount = 0;
			 if(rolesResult != null)
			 {
			 	rolesRowCount = rolesResult.getRowCount();
			 }
			 
			 for(int rolesIndex=0; rolesIndex<rolesRowCount;rolesIndex++)
			 {
			 	rolesResult.goToRow(rolesIndex);
			 	String roleName = rolesResult
			 	.getStringValue("Groups.Group Name");
			 	String roleId = rolesResult
			 	.getStringValue("Groups.Key");
			 	logger.info(methodName
		 			+ " : roleId : " + roleId + " : roleName : " + roleName);
			 	Map<String, String> dutyAttrMap = new HashMap<String, String>();
			 	dutyAttrMap.put("ROLENAME", roleName);
			 	Duty duty = createDuty(dutyAttrMap, sdsCtxRegID, "ROLE");
				oldRoles.put(roleId, duty);
			 }
		}
		catch(tcAPIException e)
		{
			logger.error(className + " : " + methodName 
					+ e.getMessage());
			throw new SILServiceComponentException(className + " : " + methodName 
					+ e.getMessage(),e);
		}
		catch(tcUserNotFoundException e)
		{
			logger.error(className + " : " + methodName 
					+ e.getMessage());
			throw new SILServiceComponentException(className + " : " + methodName 
					+ e.getMessage(),e);
		}
		catch(tcColumnNotFoundException e)
		{
			logger.error(className + " : " + methodName 
					+ e.getMessage());
			throw new SILServiceComponentException(className + " : " + methodName 
					+ e.getMessage(),e);
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return oldRoles;
	}

	/**
	 * Resolves a role key to its unique name. It searches for roles whose "Role Key" equals the
	 * given key, fetches only "Role Unique Name", and takes the first result. Search and access
	 * failures are logged and rethrown wrapped.
	 */
	private String getRoleNameFromKey(String roleId) throws SILServiceComponentException {
		String methodName = "getRoleNameFromKey";
		logger.debug(className + " : " + methodName + ":: STARTED");
		String roleName = "";
		// Use Role Manager to get Role Name from Role Key
		RoleManager roleMgr = Platform.getService (RoleManager.class);
		SearchCriteria criteria = new SearchCriteria ("Role Key",roleId , SearchCriteria.Operator.EQUAL);
		Set<String> searchAttrs = new HashSet<String>();
		searchAttrs.add("Role Unique Name");
		List<Role> roles = null;
		try {
			roles = roleMgr.search (criteria, searchAttrs, null);
		} catch (AccessDeniedException e) {
			logger.error(className + " : " + methodName 
					+ e.getMessage());
			throw new SILServiceComponentException(className + " : " + methodName 
					+ e.getMessage(),e);
		} catch (RoleSearchException e) {
			logger.error(className + " : " + methodName 
					+ e.getMessage());
			throw new SILServiceComponentException(className + " : " + methodName 
					+ e.getMessage(),e);
		}
		 Role role = roles.get(0);
		 roleName = (String)role.getAttribute("Role Unique Name");
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return roleName;
	}

	/**
	 * The system contexts, callback and SIL context are not consulted; the same object is handed
	 * back.
	 */
	@Override
	public SoDAnalysisInput transformSoDAnalysisInput(
			SoDAnalysisInput soDAnalysisInput, SystemContext idmSysCtx,
			SystemContext sodEngineCtx, CallBackIdMOper idmCallback,
			SILContext silContext) throws SILServiceComponentException {
		// Returns the input unchanged
		return soDAnalysisInput;
	}

	/**
	 * As in the input variant, nothing besides the result is consulted, and the same object is
	 * handed back.
	 */
	@Override
	public SoDAnalysisResult transformSoDAnalysisResult(
			SoDAnalysisResult soDAnalysisResult, SystemContext idmSysCtx,
			SystemContext sodEngineCtx, CallBackIdMOper idmCallback)
			throws SILServiceComponentException {
		// Returns the result unchanged
		return soDAnalysisResult;
	}

}
