/*
 * Turns the input map of a provisioning, approval or request event into SoD analysis inputs, then
 * renames and resolves their attributes for the SoD engine. transformInput chooses where duties
 * come from by the case-insensitive process type. They come from role rows of a process instance's
 * child form, from role rows of the user's provisioned user resource object, or from request
 * beneficiary data merged with current process form rows. Each source builds single-attribute Duty
 * objects typed "Role", and one Duty array is set on each target system user.
 * transformSoDAnalysisInput maps user and duty attribute names through the definitions stored by
 * initialize, which must run first.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.transformation;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcNotAtomicProcessException;
import Thor.API.Exceptions.tcProcessFormException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcVersionNotDefinedException;
import Thor.API.Exceptions.tcVersionNotFoundException;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.util.logging.Logger;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.iam.grc.sod.SoDObjectFactory;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.IdMvsSoDDataTransformationOper;
import oracle.iam.grc.sod.scomp.intf.SoDAnalysisExecutionOper;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.AttributeDefInSComp;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.DutyType;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.vo.Violation;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;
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

/**
 * Keeps only configuration state across calls: attributes and configRegistry are written by
 * initialize and read by the SoD-input transforms, while all per-event data lives in method locals
 * and in the caller's inputData map.
 */
public class IdMvsSoDDataTransformationOperOIMvsOAACG80Psft11g implements
		IdMvsSoDDataTransformationOper,PSFTSodConstants  {

	/**
	 * All messages go to one named logger category, so this class's output is filtered under that
	 * category name rather than under the class name.
	 */
	private Logger logger = Logger.getLogger("OIMCP.PSFTUMSOD");
	
	/**
	 * Maps a target attribute definition name to the lookup filter field used to resolve its
	 * value. transformDutyList resolves only attributes whose definition name is a key here,
	 * matched case-sensitively by containsKey, and only renames all others. For example, a matched
	 * duty attribute with value V under definition "accessorigid" is looked up with the filter
	 * {"accesspointname": V}. The anonymous subclass fills the map once per instance.
	 */
	private final Map<String, String> lookupCandidates = new HashMap<String, String>() {
		{put("accessorigid", "accesspointname");}
	};
	/**
	 * Runtime class name, used only as the prefix of every log line; getClass() reports the
	 * subclass name when a subclass is instantiated.
	 */
	private String className = this.getClass().getName();
	/**
	 * Attribute definitions of this service component, set by initialize.
	 * transformSoDAnalysisInput and transformDutyList loop over it without a null check, so
	 * calling them before initialize throws NullPointerException.
	 */
	private AttributeDefInSComp[] attributes;
	/**
	 * Registry handed to SoDObjectFactory.getInstance when transformDutyList needs the SoD
	 * analysis service for a lookup.
	 */
	private SILConfigXMLRegistry configRegistry;
	
	/**
	 * Stores the component's attribute definitions and the registry for the later transforms; the
	 * consumer locale is not kept. A RuntimeException here, such as NullPointerException for a
	 * null component, is rethrown as SILServiceComponentException with the original as cause.
	 */
	@Override
	public void initialize(ServiceComponent dataTransformationSComp,
			SILConfigXMLRegistry _configRegistry, Locale consumerLocale)
			throws SILServiceComponentException {
		String methodName="initialize";
		logger.info(className + " : " + methodName + ":: STARTED");
		try {
			attributes = dataTransformationSComp.getAttributeDefns();
			configRegistry = _configRegistry;
		} catch (RuntimeException e) {
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
	}

	/**
	 * Builds one SoDAnalysisInput per target system user, and all of them share one Duty array.
	 * The case-insensitive "Process Definition.Type" chooses the path: "Provisioning" parses
	 * "Process Instance.Key", "Approval" parses "Object Instance.Key", and "Request" returns
	 * transformInputRequest's result directly. Any other value, null included, throws
	 * SILException, which the catch-all below turns into RuntimeException. Returns null when the
	 * map holds no target system users.
	 */
	@Override
	public SoDAnalysisInput[] transformInput(Map inputData, long sdsCtxRegID)
			throws SILServiceComponentException {
		String methodName = "transformInput";
		logger.info(className + " : " + methodName + ":: STARTED");
		logger.info(className + " : " + methodName
				+ ":: inputData Map - " + inputData);
		String processType = (String) inputData.get("Process Definition.Type");
		logger.info(className + " : " + methodName
				+ ":: inputData : Process Definition.Type - " + processType);
		SoDAnalysisInput[] sodInput = null;
		tcFormDefinitionOperationsIntf formDefinitionIntf = null;
		tcFormInstanceOperationsIntf formInstanceIntf = null;
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		tcLookupOperationsIntf lookupIntf = null;
		tcObjectOperationsIntf objIntf = null;
		tcUserOperationsIntf userIntf = null;
		// All six services are fetched before any input is read; a missing or failing service
		// surfaces as an unchecked RuntimeException rather than the declared
		// SILServiceComponentException.
		try {
			formDefinitionIntf = Platform
					.getService(tcFormDefinitionOperationsIntf.class);
			formInstanceIntf = Platform
					.getService(tcFormInstanceOperationsIntf.class);
			ITResInstanceIntf = Platform
					.getService(tcITResourceInstanceOperationsIntf.class);
			lookupIntf = Platform
					.getService(tcLookupOperationsIntf.class);
			objIntf = Platform
					.getService(tcObjectOperationsIntf.class);
			userIntf = Platform
					.getService(tcUserOperationsIntf.class);
		} catch (NoSuchServiceException e) {
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		} catch (ServiceInitializationException e) {
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}
		logger.debug(className + " : " + methodName + ":: got all the required service APIs ");
		// Duties from every path are gathered in this list first and copied to an array at the
		// end. The Approval path passes this list into getDutyListFromProcessForm, which appends
		// to it and returns it.
		Duty[] targetSystemEntitlementDataRecs = null;
		List entitlementRecs = new ArrayList();
		// Declared outside the child form loop so that the value chosen for the last "_PSROLES"
		// form is still set when the Approval branch passes it on as the role column name.
		String childFormEntitlementName = null;
		try {
			String connectorITResKey = (String) inputData
					.get("Connector IT Resource.Key");
			logger.info(className + " : " + methodName + ":: inputData : Connector IT Resource.Key - "
					+ connectorITResKey);
			String processInstanceKey = null;
			// Minus one marks whichever key the current process type does not use. A missing or
			// non-numeric key string makes Long.parseLong throw NumberFormatException, which ends
			// up as RuntimeException.
			long orc_key = -1L;
			long obi_key = -1L;
			if ("Provisioning".equalsIgnoreCase(processType)) {
				processInstanceKey = (String) inputData
						.get("Process Instance.Key");
				orc_key = Long.parseLong(processInstanceKey);
				logger.info(className + " : " + methodName + ":: inputData : Process Instance.Key - "
						+ orc_key);
			} else if("Approval".equalsIgnoreCase(processType)){
				String objectInstanceKey = (String) inputData
						.get("Object Instance.Key");
				obi_key = Long.parseLong(objectInstanceKey);
				logger.info(className + " : " + methodName + ":: inputData : Object Instance.Key - "
						+ obi_key);
			}else if("Request".equalsIgnoreCase(processType)){
				// Early return for requests; the finally block below still closes
				// formDefinitionIntf on this path.
				sodInput = transformInputRequest(inputData,sdsCtxRegID);
				return sodInput;
			}else{
				logger.error("Provisioning type:- "+processType+" not supported.");
				throw new SILException("Provisioning type:- "+processType+" not supported.");
			}
			DutyType targetSystemEntitlement = null;
			// Both lists are cast to ArrayList, so another List implementation raises
			// ClassCastException, and a missing ChildFormsList raises NullPointerException at
			// size(). The catch-all turns both into RuntimeException.
			List childFormKeys = (ArrayList) inputData.get("ChildFormsList");
			List entitlementFields = (ArrayList) inputData.get("EntitlementFieldsList");
			logger.debug("entitlementFields:- "+entitlementFields);
			for (int childFormIndex = 0; childFormIndex < childFormKeys.size(); childFormIndex++) {
				logger.info(className + " : " + methodName + ":: childFormIndex - "
						+ childFormIndex);
				String childFormKeyString = (String) childFormKeys
						.get(childFormIndex);
				logger.info(className + " : " + methodName + ":: childFormKeyString - "
						+ childFormKeyString);
				// Null or empty keys are skipped, so gaps in ChildFormsList do no harm.
				if ((childFormKeyString != null)
						&& (!("".equals(childFormKeyString)))) {
					String childFormName = getFormNameFromKey(formDefinitionIntf,
							childFormKeyString);

					logger.info(className + " : " + methodName + ":: childFormName - "
							+ childFormName);
					if ((childFormName != null)
							&& (!("".equals(childFormName)))) {
						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						long childFormKey = 0L;
						tcResultSet childFormDataResultSet = null;
						
						// Only child forms whose table name ends with "_PSROLES" get the Role duty
						// type and a non-zero childFormKey. Other forms keep childFormKey at zero,
						// which blocks the child data read below even when a role column name is
						// already set from an earlier form.
						if (childFormName.endsWith("_PSROLES")) {
							targetSystemEntitlement
									.setName("Role");
							// Keeps the last non-null, non-empty entry, so ["", "COL_A", "COL_B"]
							// gives "COL_B". An all-empty list leaves the previous value, and a
							// null list throws NullPointerException.
							for(Object tempEntitlementName : entitlementFields){
								if((tempEntitlementName!=null) && !("".equals(tempEntitlementName))){
									childFormEntitlementName = (String) tempEntitlementName;
								}
							}
							// A non-numeric key string throws NumberFormatException here, which
							// the catch-all turns into RuntimeException.
							childFormKey = Long.parseLong(childFormKeyString);
						}
						logger.info(className + " : " + methodName + ":: childFormEntitlementName - "
								+ childFormEntitlementName);
						if ((childFormEntitlementName != null)
								&& (!("".equals(childFormEntitlementName)))) {
							// Provisioning reads the child rows of this process instance. Approval
							// reads nothing here, because its rows come later from the user's user
							// resource object through getDutyListFromProcessForm.
							if ((processType.equalsIgnoreCase("Provisioning"))
									&& (childFormKey != 0L))
								childFormDataResultSet = formInstanceIntf
										.getProcessFormChildData(childFormKey,
												orc_key);
							else if (processType
									.equalsIgnoreCase("Approval")) {
								 childFormDataResultSet = null;
							}
							if (childFormDataResultSet != null) {
								int childFormFieldValueRowCount = childFormDataResultSet
										.getRowCount();
								logger.info(className + " : " + methodName + ":: childFormFieldValueRowCount - "
										+ childFormFieldValueRowCount);
								// tcResultSet is cursor-based, so each row is selected with
								// goToRow before its value is read.
								for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; ++childFormFieldValueIndex) {
									logger.info(className + " : " + methodName + ":: childFormFieldValueIndex - "
											+ childFormFieldValueIndex);

									childFormDataResultSet
											.goToRow(childFormFieldValueIndex);
									String childFormEntitlementFieldValue = childFormDataResultSet
											.getStringValue(childFormEntitlementName);
									logger.info(className + " : " + methodName + ":: childFormEntitlementFieldValue - "
											+ childFormEntitlementFieldValue);
									// Keeps only the trimmed text after the last tilde, so
									// "A~B~ROLE1" yields "ROLE1". A null or empty cell yields
									// null, which still becomes a duty with a null value.
									String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
									logger.info(className + " : " + methodName + ":: childFormEntitlementFieldValue_only - "
											+ childFormEntitlementFieldValue_only);
									// Each row becomes its own duty whose single attribute is
									// named after the child form column, so equal roles on several
									// rows give several duties.
									Duty targetSystemRespData = createDuty(
											childFormEntitlementName,
											childFormEntitlementFieldValue_only,
											targetSystemEntitlement,
											sdsCtxRegID);
									entitlementRecs.add(targetSystemRespData);
									logger.info(className + " : " + methodName + ":: entitlementRecs - "
											+ entitlementRecs);
								}
							}
						}
					}
				}
			}
			// For approvals, the user name is the value of the first attribute called "ID" in any
			// case. Each user's role rows are appended to the same entitlementRecs list, so with
			// several users the final duty array holds the roles of all of them and is given to
			// each one.
			if (processType.equalsIgnoreCase("Approval")) {

				logger.info(className + " : " + methodName + "::  - Approval");
				
				ArrayList targetSystemUsers = (ArrayList) inputData
						.get("Target System User");
				if (targetSystemUsers != null && targetSystemUsers.size() > 0) {
					logger.info(className + " : " + methodName + ":: targetSystemUsers is not null");
					Iterator itr = targetSystemUsers.iterator();
					while (itr.hasNext()) {
						User targetSystemUser = (User) itr.next();
						Attribute[] userAttributes = targetSystemUser
								.getAttributes();
						if (userAttributes != null) {
							logger.info(className + " : " + methodName + "::  - targetSystemUsers is not null");
							Attribute userAttribute;
							String userName = null;
							// An attribute with a null name throws NullPointerException here;
							// users without an ID value are skipped without error.
							for (int i = 0; i < userAttributes.length; i++) {
								userAttribute = userAttributes[i];
								String attrName = userAttribute.getName();
								logger.info(className + " : " + methodName + ":: Attribute Name: "+ attrName);
								if (attrName.equalsIgnoreCase("ID")) {
									userName = userAttribute.getValue();
									break;
								}
							}
							logger.info(className + " : " + methodName + ":: User Name: "+userName);
							if (userName != null && !"".equals(userName)) {
								// connectorITResKey must parse as a long;
								// getDutyListFromProcessForm rejects keys of zero or less through
								// getITresourceDetails.
								entitlementRecs = getDutyListFromProcessForm(
										obi_key, Long
												.parseLong(connectorITResKey),
										userName, ITResInstanceIntf,
										lookupIntf, objIntf, formInstanceIntf,
										formDefinitionIntf, userIntf,
										sdsCtxRegID, entitlementRecs,
										childFormEntitlementName);

							}
						} else {
							logger.info(className + " : " + methodName + ":: userAttributes is null");
						}

					}
				} else {
					logger.info(className + " : " + methodName + ":: targetSystemUsers is null");
				}
			}
		} catch (tcAPIException e) {
			logger.error("====================================================");
			e.printStackTrace();
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcColumnNotFoundException e) {
			e.printStackTrace();
			logger.error(className + " : " + methodName + ":: Warning Message - Entitlement Column not found in child form");
		} catch (tcProcessNotFoundException e) {
			logger.error("====================================================");
			e.printStackTrace();
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcFormNotFoundException e) {
			logger.error("====================================================");
			e.printStackTrace();
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("====================================================");
			e.printStackTrace();
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (formDefinitionIntf != null)
				formDefinitionIntf.close();
		}
		// Copies the raw list into a Duty array; the cast holds because only createDuty results
		// are ever added.
		int respRowCount = entitlementRecs.size();
		logger.info(className + " : " + methodName + ":: entitlementRecs.size()=="+entitlementRecs.size());
		targetSystemEntitlementDataRecs = new Duty[respRowCount];
		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++) {
			targetSystemEntitlementDataRecs[dutyIndex] = (Duty) entitlementRecs
					.get(dutyIndex);
		}
		logger.info(className + " : " + methodName + ":: targetSystemEntitlementDataRecs=="
				+ targetSystemEntitlementDataRecs);
		// getUserDetails hands back the "Target System User" list from inputData itself, so the
		// User objects in the caller's map are the ones that receive the duty list.
		List targetSystemUsers = getUserDetails(inputData);
		logger.info(className + " : " + methodName + ":: targetSystemUsers=="+targetSystemUsers);
		// With no target users, sodInput stays null and that is what the method returns; otherwise
		// array positions follow the list's iteration order.
		if (targetSystemUsers != null && targetSystemUsers.size() > 0) {
			Iterator itr = targetSystemUsers.iterator();
			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;
			while (itr.hasNext()) {
				User targetSystemUser = (User) itr.next();
				targetSystemUser.setDutyList(targetSystemEntitlementDataRecs);
				SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}
		logger.info(className + " : " + methodName + ":: sodInput=="+sodInput);
		logger.info(className + " : " + methodName + ":: FINISHED");
		return sodInput;
	}

	/**
	 * This method returns attribute name against the specified duty type in the request data set
	 * @param request
	 * @param entity
	 * @param dutyType
	 * @return
	 */
	private String getAttrName(Request request,
			RequestBeneficiaryEntity entity, String dutyType) {
		String methodName = "getAttrName";
		logger.info(className+" : "+methodName+":: STARTED");
		logger.debug("getting the details of attribute:-"+dutyType);
		// Starts empty and stays empty when no reference matches or the dataset lookup fails. The
		// caller compares attribute names case-insensitively against this value, so an empty
		// result matches no ordinary attribute name.
		String attrName = "";
		String attrRef = "";
		String requestModel = "";
		String requestDataSetName = "";
		RequestDataSet requestDataSet = null;
		AttributeReference attributeReference = null;
		RequestService requestService = Platform.getService(RequestService.class);
		try{
				requestModel = request.getRequestModelName();
				logger.debug("request model:-"+requestModel);
				// The dataset is chosen by the request model name and the target entity's subtype,
				// so one role attribute can carry different names in different request models.
				requestDataSet = requestService.getRequestDataSet(requestModel, entity.getEntitySubType());
				requestDataSetName = requestDataSet.getName();
				logger.debug("request dataset name:-"+requestDataSetName);
				List<AttributeReference> attrRefList = requestDataSet.getAttributeReference();
				for(AttributeReference ar : attrRefList){
					attrRef = ar.getAttrRef();
					logger.debug("attribute Reference mentioned in dataset:-"+attrRef);
					// Only the duty type "Role" is recognised. The first reference whose attrRef
					// ends with "_PSROLES" wins, and its name is returned.
					if("Role".equalsIgnoreCase(dutyType) && attrRef.endsWith("_PSROLES")){
						attributeReference = ar;
						attrName = attributeReference.getName();
						logger.debug("corresponding attribute name got:-"+attrName);
						break;
					}
				}
			} catch (RequestServiceException e) {
			logger.error(
					className + " : " + methodName + ":: Error getting Request Dataset : " + e + e.getMessage());
		} 
		logger.info(className +" : "+methodName+":: FINISHED");
		return attrName;
	}
	/**
	 * This method is implemented to handle the request creation case
	 * @param inputData
	 * @param sdsCtxRegID
	 * @return
	 * @throws SILServiceComponentException
	 */
	private SoDAnalysisInput[] transformInputRequest(Map inputData,
			long sdsCtxRegID) throws SILServiceComponentException {
		String methodName = "transformInputRequest";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName + ":: inputData Map - " + inputData);
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		tcLookupOperationsIntf lookupIntf = null;
		
		try {
			ITResInstanceIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);
			lookupIntf = Platform.getService(tcLookupOperationsIntf.class);
		} catch (NoSuchServiceException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}
		
		SoDAnalysisInput[] sodInput = null;
		Duty[] targetSystemEntitlementDataRecs = null;
		List<Duty> entitlementRecs = new ArrayList();
		// Holds the roles currently on the process form, keyed by child row key. Request rows with
		// a Delete action remove entries by that same key before the remaining entries are merged
		// into entitlementRecs.
		Map<String,Duty> entitlementRecsMap = new HashMap();
		String reqId = (String)inputData.get("Request.ID");
		logger.debug("Request ID got:- "+reqId);
		RequestService requestService = Platform.getService(RequestService.class);
		Request request = null;
		String connectorITResKey = (String) inputData.get("Connector IT Resource.Key");
		logger.debug(className + " : " + methodName + ":: inputData : Connector IT Resource.Key - " + connectorITResKey);
		try{
			// Current form rows are read only when a process instance key is present. If that key
			// or "Parent Form.Key" does not parse as a long, the NumberFormatException is taken to
			// mean a provision-resource request, and the map stays empty.
			if(inputData.get("Process Instance.Key") != null && !"".equals((String)inputData.get("Process Instance.Key"))){
				long processInstKey = Long.parseLong((String)inputData.get("Process Instance.Key"));
				long sdkKey = Long.parseLong((String)inputData.get("Parent Form.Key"));
				entitlementRecsMap = getOldData(processInstKey,sdkKey,sdsCtxRegID,connectorITResKey);
			}
		}catch(NumberFormatException e){
			logger.debug(className + " : " + methodName + ":: Resource Model is Provision Resource : No need to get old data from Process Form");
		}
		
		try {
			// Loads the request by "Request.ID". Its request model decides whether roles come from
			// ENTITLEMENT_MAP or from beneficiary target entity data.
			request = requestService.getBasicRequestData(reqId);
			String requestModel = request.getRequestModelName();
			// For Provision Entitlement or Revoke Entitlement, the map built from ENTITLEMENT_MAP
			// replaces whatever getOldData returned, so process form rows are not merged in that
			// case.
			if(requestModel != null && ("Provision Entitlement".equalsIgnoreCase(requestModel) || "Revoke Entitlement".equalsIgnoreCase(requestModel))){
				entitlementRecsMap = populateEntitlementData(inputData,sdsCtxRegID);
				
			} else {
				List<Beneficiary> beneficiaryList = request.getBeneficiaries();
				if(beneficiaryList.size() > 0 ){
				    for(Beneficiary benef:beneficiaryList){
				    	List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
				    	if(targetEntityList.size() > 0 ){
				    		for(RequestBeneficiaryEntity targetEntity:targetEntityList){
				    			// The role attribute name is resolved per target entity because
				    			// the dataset depends on the entity subtype; when none is found it
				    			// is "" and no attribute below matches.
				    			String roleAttrName = getAttrName(request,targetEntity,"Role");
				    			List<RequestBeneficiaryEntityAttribute> targetEntityDataList = targetEntity.getEntityData();
				    			for(RequestBeneficiaryEntityAttribute targetEntityData:targetEntityDataList){
				    				String attributeName = targetEntityData.getName();
				    				logger.debug("Attribute name:- "+attributeName);
				    				Serializable s = targetEntityData.getValue();
				    				String attributeValue = ""; 
				    				if(s != null){
				    					attributeValue = s.toString();
				    				}
				    				
				    				logger.debug("Attribute value:- "+attributeValue);
				    				// A Delete action removes the row's current role from the
				    				// old-data map by row key, so the removed role is left out of
				    				// the SoD check. Any other action adds a new duty built from
				    				// the "Role Name" child attribute.
				    				if(attributeName.equalsIgnoreCase(roleAttrName)){
				    					logger.debug("action performed:- "+targetEntityData.getAction());
					    				if(RequestBeneficiaryEntityAttribute.ACTION.Delete.equals(targetEntityData.getAction())){
					    					entitlementRecsMap.remove(targetEntityData.getRowKey());
					    					continue;
					    				} else {
					    					DutyType targetSystemEntitlement = new DutyType();
											targetSystemEntitlement.setAttributes(null);
											targetSystemEntitlement.setName("Role");
						    				
					    					List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData.getChildAttributes();
					    					String roleEncodedValue = "";
					    					for(RequestBeneficiaryEntityAttribute targetEntityChildData:targetEntityChildDataList){
					    						String childAttrName = targetEntityChildData.getName();
					    						logger.debug("child Attr Name:- "+childAttrName);
					    						Serializable s1 = targetEntityChildData.getValue();
					    						String childAttrValue = "";
					    						if(s1 != null){
					    							childAttrValue = s1.toString();
					    						}
					    						
					    						logger.debug("child Attr Value:- "+childAttrValue);
					    						// If several children are named "Role Name", the
					    						// last one's value is used.
					    						if("Role Name".equalsIgnoreCase(childAttrName)){
					    							roleEncodedValue = childAttrValue;
					    						}
					    						logger.debug("roleEncodedValue:- "+roleEncodedValue);
					    					}
					    					// Rows without a role name add no duty.
					    					if(!("".equalsIgnoreCase(roleEncodedValue))){
					    						String roleName = getEntitlementNameFromProcessFormValue(roleEncodedValue);
					    						logger.info(className + " : " + methodName + ":: Role Name - "
														+ roleName);

												// The attribute name "ROLENAME" equals the name
												// getOldData derives from the child column, so new
												// and existing roles reach the SoD engine under one
												// attribute name.
												Duty targetSystemRespData = createDuty(
														"ROLENAME", roleName,
														targetSystemEntitlement,
														sdsCtxRegID);
												entitlementRecs.add(targetSystemRespData);
					    					}
					    				} 
				    				}
				    			}
				    		}
				    	}
				    }
				}
			}
		}catch (RequestServiceException e) {
			// Both request service failures are rethrown as the declared
			// SILServiceComponentException with the original as cause.
			logger.error(
					className + " : " + methodName + ":: Error getting request service : " + e + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (NoRequestPermissionException e) {
			logger.error(
					className + " : " + methodName + ":: Error getting request service : " + e + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		// New request roles come first, then the surviving current roles in HashMap iteration
		// order, which is not defined.
		if(entitlementRecsMap.values().size() != 0){
			entitlementRecs.addAll(entitlementRecsMap.values());
		}
		logger.debug("final entitlements to be passed to sod: "+entitlementRecs);
		// Diagnostic only: logs each duty's first attribute. A duty with null or empty attributes
		// throws, and the catch just prints the trace, so building continues.
		try{
			for(int i=0;i<entitlementRecs.size();i++){
				Duty duty = entitlementRecs.get(i);
				logger.debug("duty to be passed to sod for varification:- "+ duty.getAttributes()[0]);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		int respRowCount = entitlementRecs.size();
		targetSystemEntitlementDataRecs = new Duty[respRowCount];
		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++) {
			targetSystemEntitlementDataRecs[dutyIndex] = entitlementRecs.get(dutyIndex);
		}
		// Same per-user packaging as in transformInput: each target user gets the same Duty array,
		// and null is returned when there are no users.
		List targetSystemUsers = getUserDetails(inputData);
		if (targetSystemUsers != null && targetSystemUsers.size() > 0) {
			Iterator itr = targetSystemUsers.iterator();
			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;
			while (itr.hasNext()) {
				User targetSystemUser = (User) itr.next();
				targetSystemUser.setDutyList(targetSystemEntitlementDataRecs);
				SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return sodInput;
	}
	
	/**
     * This method is implemented to populate the sod check map with entitlements keyed by the entries of the entitlement map
     * @param inputData
     * @param sdsCtxRegID
     * @return
     * @throws SILServiceComponentException
     */
	private Map<String,Duty> populateEntitlementData(Map inputData, long sdsCtxRegID) throws SILServiceComponentException {
		String methodName = "populateEntitlementData";
        logger.debug(className+" : "+methodName+":: STARTED");
        // The result keeps ENTITLEMENT_MAP's keys, each mapped to a Role duty with attribute
        // "ROLENAME" whose value is the entitlement code after its last tilde.
        Map<String,Duty> entitlementRecsMap = new HashMap();
        // A missing ENTITLEMENT_MAP makes keySet() throw NullPointerException inside the try, and
        // a null Entitlement value does the same; both are rethrown as
        // SILServiceComponentException.
        Map<String,Entitlement> entitlementMap = (Map)inputData.get("ENTITLEMENT_MAP"); 
		try{
			for(String entKey:entitlementMap.keySet()){
				Entitlement ent = entitlementMap.get(entKey);
				String entCode = ent.getEntitlementCode();
				logger.info(className + " : " + methodName + "::Entitlement Code - "+ entCode);
				String entName = getEntitlementNameFromProcessFormValue(entCode);
				DutyType targetSystemEntitlement = new DutyType();
				targetSystemEntitlement.setAttributes(null);
				targetSystemEntitlement.setName("Role");
				Duty duty = createDuty("ROLENAME", entName, targetSystemEntitlement, sdsCtxRegID);
				entitlementRecsMap.put(entKey,duty);
			}
		} catch (Exception e) {
			logger.error(
					className + " : " + methodName + ":: Error Message - " + e.getMessage() + e);
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return entitlementRecsMap;
	}

	/**
	 * Only logs the result type and each violation; it always returns null, and a null violation
	 * list throws NullPointerException.
	 */
	@Override
	public String transformOutput(SoDAnalysisResult sodResult) {
		String methodName = "transformOutput";
		logger.info(className + " : " + methodName + ":: STARTED");
		String resultType = sodResult.getInputType();
		logger.info(className + " : " + methodName
				+ ":: +++++++++++++++++ resultType - " + resultType);
		Violation[] violations = sodResult.getViolationList();
		for (int i = 0; i < violations.length; i += 1) {
			logger.info(className + " : " + methodName + ":: +++++++++++++++++ violation["
					+ i + "] - " + violations[i].toString());
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return null;
	}
	/**
	 * Reads the role rows now on a process instance's form and returns them keyed by their child
	 * row key value. Only child forms ending with "_PSROLES" are read, through the column
	 * childFormName + "_ROLENAME". Rows whose value is empty after tilde stripping are skipped.
	 * Any failure, including a missing column, becomes RuntimeException.
	 */
	private Map<String,Duty> getOldData(long processInstKey,
			long sdkKey, long sdsCtxRegID, String connectorITResKey) {
		String methodName = "getOldData";
		logger.debug(className + " : " + methodName + ":: STARTED");
		Map<String,Duty> entitlementRecs = new HashMap();
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);
		tcLookupOperationsIntf lookupIntf = Platform.getService(tcLookupOperationsIntf.class);
		tcFormDefinitionOperationsIntf formDefIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);
		tcFormInstanceOperationsIntf formInstanceOperationsIntf = Platform.getService(tcFormInstanceOperationsIntf.class);
		Map<String,String> attr = new HashMap();
		String sdkName = null; 
		// The parent form's table name is found by filtering forms on "Structure Utility.Key" with
		// the parent form key.
		attr.put("Structure Utility.Key", String.valueOf(sdkKey));
		Connection db = null;
		try {
			tcResultSet formResultSet = formDefIntf.findForms(attr);
			sdkName = formResultSet.getStringValue("Structure Utility.Table Name");
			// Child form definitions depend on the form version this process instance was created
			// with; the active version is taken only when none is recorded.
			int version;
			try {
				version = formInstanceOperationsIntf.getProcessFormVersion(processInstKey);
			} catch (tcVersionNotFoundException e) {
				version = formInstanceOperationsIntf.getActiveVersion(sdkKey);
			}
			logger.debug("Parent Form Version : "+version);
			// Each row of this result names one child form of the parent form at the version
			// chosen above.
			tcResultSet childFormsResultSet = formInstanceOperationsIntf.getChildFormDefinition(sdkKey,version);
			int numChildForms = childFormsResultSet.getRowCount();
			for (int childFormIndex = 0; childFormIndex < numChildForms; childFormIndex++) {
				childFormsResultSet.goToRow(childFormIndex);
				String childFormKeyString = childFormsResultSet.getStringValue("Structure Utility.Child Tables.Child Key");
				if ((childFormKeyString != null)
						&& (!("".equals(childFormKeyString)))) {
					String childFormName = getFormNameFromKey(formDefIntf,
							childFormKeyString);
					logger.info(className + " : " + methodName + ":: childFormName - "
							+ childFormName);
					if ((childFormName != null)
							&& (!("".equals(childFormName)))) {
						String childFormEntitlementName = null;
						// The row key column is named after the child table, so table "T_PSROLES"
						// has the row key column "T_PSROLES_key". Its value becomes the map key
						// that request Delete actions match.
						String rowKey = childFormName + "_key"; 
						String entitlementFullName = "";
						String rowKeyValue = "";
						DutyType targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						long childFormKey = 0L;
						
						logger.debug(className + " : " + methodName + ":: child form name:- " + childFormName);
						if (childFormName.endsWith("_PSROLES")) {
							targetSystemEntitlement
									.setName("Role");
							// For table "T_PSROLES" the role column is "T_PSROLES_ROLENAME"; forms
							// without the suffix keep a null column name and are skipped.
							childFormEntitlementName = childFormName+"_ROLENAME";
						} else {
							logger.debug(className + " : " + methodName + ":: child form is not role..so ignoring it");
						}
						logger.info(className + " : " + methodName + ":: childFormEntitlementName - " + childFormEntitlementName);
						if ((childFormEntitlementName != null)
								&& (!("".equals(childFormEntitlementName)))) {
							childFormKey = Long.parseLong(childFormKeyString);
							tcResultSet childFormDataResultSet = null;
							logger.debug(className + " : " + methodName + ":: got the child form key:-" + childFormKey);
							childFormDataResultSet = formInstanceOperationsIntf.getProcessFormChildData(childFormKey,processInstKey);
							if (childFormDataResultSet != null) {
								int childFormFieldValueRowCount = childFormDataResultSet.getRowCount();
								logger.debug(className + " : " + methodName + ":: no of rows found:-"+ childFormFieldValueRowCount);
								for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; ++childFormFieldValueIndex) {
									logger.debug(className + " : " + methodName + ":: interating through each row:- "+ childFormFieldValueIndex);
									entitlementFullName = "";
									childFormDataResultSet.goToRow(childFormFieldValueIndex);
									rowKeyValue = childFormDataResultSet.getStringValue(rowKey);
									logger.debug(className + " : " + methodName + "row key value got:-"+rowKeyValue);
									String childFormEntitlementFieldValue = childFormDataResultSet.getStringValue(childFormEntitlementName);
									logger.debug(className + " : " + methodName + ":: child form field value:- " + childFormEntitlementFieldValue);
									String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
									logger.debug(className + " : " + methodName + ":: child form field value only:- " + childFormEntitlementFieldValue_only);
									if (childFormEntitlementFieldValue_only != null
											&& !"".equals(childFormEntitlementFieldValue_only)) {
										entitlementFullName = childFormEntitlementFieldValue_only;
										logger.info(className + " : " + methodName + ":: entitlementFullName - "+ entitlementFullName);
										// Drops the table name and the joining underscore, so
										// "T_PSROLES_ROLENAME" becomes "ROLENAME", the same
										// attribute name transformInputRequest gives new roles.
										String entitlement_column_name = childFormEntitlementName.substring(childFormName.length()+1);
										logger.info(className + " : " + methodName + ":: entitlement_column_name - "+entitlement_column_name);
										Duty targetSystemRespData = createDuty(entitlement_column_name,entitlementFullName,targetSystemEntitlement,sdsCtxRegID);
										// Rows sharing a row key value overwrite one another, and
										// the last one is kept.
										entitlementRecs.put(rowKeyValue,targetSystemRespData);
									} else {
										logger.debug(className + " : "+ methodName + ":: child form childFormEntitlementFieldValue_only:- "+ childFormEntitlementFieldValue_only);
									}
								}
							}
						}
					}
				}
			}
			
		} catch(Exception e){
			// As a RuntimeException this escapes transformInputRequest, whose handler around the
			// call catches only NumberFormatException.
			logger.error(
					className + " : " + methodName + ":: Error getting old data from Process Form : " + e + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}
		logger.debug(className + " : " + methodName + ":: STARTED");
		return entitlementRecs;
	}

	/**
	 * Prepares one SoD input for the engine. Only the retry interval is copied into a fresh input;
	 * then either the direct duty array or the user is transformed. Duties and user are changed in
	 * place, and the same objects are attached to the new input.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public SoDAnalysisInput transformSoDAnalysisInput(
			SoDAnalysisInput soDAnalysisInput, SystemContext idmSysCtx,
			SystemContext sodEngineCtx, CallBackIdMOper idmCallback,
			SILContext silContext) throws SILServiceComponentException {
		
		String methodName="transformSoDAnalysisInput";
		logger.info(className+" : "+methodName+":: STARTED");
		
		SoDAnalysisInput transformedAnalysisInput = new SoDAnalysisInput();
		transformedAnalysisInput.setRetryInterval(soDAnalysisInput.getRetryInterval());
		

		// transformation of Duty-list if any

		Duty[] duties = soDAnalysisInput.getDuties();
		logger.info(className+" : "+methodName+":: duties = "+duties);

		// When direct duties are present, the user is neither transformed nor attached.
		if (duties != null) {
			transformedAnalysisInput.setDuties(transformDutyList(duties, idmSysCtx, sodEngineCtx, silContext));

		} else {
			// A null user here throws NullPointerException at getAttributes.
			User user = soDAnalysisInput.getUser();
			logger.info(className+" : "+methodName+":: user - "+user);


			// transformation of User Attributes if any

			Attribute[] userAttributes = user.getAttributes();
			logger.info(className+" : "+methodName+":: userAttributes - "+userAttributes);

			ArrayList transformedUserAttributes = new ArrayList();
			if (userAttributes != null) {
				for (int i = 0; i < userAttributes.length; i++) {
					// Each user attribute is compared, case-insensitively, with the first source
					// IdM attribute name of every user-type definition. A match renames the
					// attribute in place to the definition name and keeps it; attributes with no
					// match are dropped.
					for (int j = 0; j < this.attributes.length; j++) {
						logger.info(className+" : "+methodName+":: attributes[j].isUserType() - "+attributes[j].isUserType());
						if (attributes[j].isUserType()) {
							logger.info(className+" : "+methodName+":: (attributes[j].getSourceIdMAttributes()) - "+(attributes[j].getSourceIdMAttributes()));
							if ((attributes[j].getSourceIdMAttributes() != null) && (attributes[j].getSourceIdMAttributes().length > 0)) {
								String sourceAttribute = attributes[j].getSourceIdMAttributes()[0].getName();
								logger.info(className+" : "+methodName+":: sourceAttribute - "+sourceAttribute);
								if ((userAttributes[i].getName() != null)
										&& (userAttributes[i].getName()
												.equalsIgnoreCase(sourceAttribute))) {
									Attribute transUserAttribute = userAttributes[i];
									if (transUserAttribute != null) {
										transUserAttribute.setName(attributes[j]
												.getName());
										transformedUserAttributes.add(transUserAttribute);

									}
								}

							}
						}
					}
				}
			}

			// The user ends up with only the renamed attributes, or with an empty array when
			// nothing matched.
			Attribute[] transformedUserAttrs = new Attribute[transformedUserAttributes.size()];
			for (int j = 0; j < transformedUserAttributes.size(); j++) {
				transformedUserAttrs[j] = (Attribute) transformedUserAttributes.get(j);

			}
			user.setAttributes(transformedUserAttrs);


			// transformation of embedded Duty-list if any

			user.setDutyList(transformDutyList(user.getDutyList(),idmSysCtx, sodEngineCtx, silContext));
			transformedAnalysisInput.setUser(user);
		}
		
		logger.info(className+" : "+methodName+":: FINISHED");

		return transformedAnalysisInput;
	}

	/**
	 * Does no transformation and always returns null.
	 */
	@Override
	public SoDAnalysisResult transformSoDAnalysisResult(
			SoDAnalysisResult soDAnalysisResult, SystemContext idmSysCtx,
			SystemContext sodEngineCtx, CallBackIdMOper idmCallback) {
		return null;
	}

	/**
	 * Looks up a form by its key and returns the table name from the result's current row. Both
	 * API failures become RuntimeException, so the initial empty name is never returned on error.
	 */
	private String getFormNameFromKey(
			tcFormDefinitionOperationsIntf formDefinitionIntf, String formKey) {
		String methodName = "getFormNameFromKey";
		logger.info(className + " : " + methodName + ":: STARTED");
		String formName = "";
		Map formMap = new HashMap();
		formMap.put("Structure Utility.Key", formKey);
		try {
			tcResultSet formsResultSet = formDefinitionIntf.findForms(formMap);
			formName = formsResultSet
					.getStringValue("Structure Utility.Table Name");
		} catch (tcAPIException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcColumnNotFoundException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return formName;
	}

	/**
	 * Reduces a form value to the trimmed text after its last tilde, so "X~ROLE1 " gives "ROLE1".
	 * A value without a tilde is returned whole but trimmed, since lastIndexOf gives -1 and the
	 * substring starts at zero. Null or empty input gives null.
	 */
	private String getEntitlementNameFromProcessFormValue(String pInput) {
		String methodName = "getEntitlementNameFromProcessFormValue";
		logger.info(className + " : " + methodName + ":: STARTED");
		logger.info(className + " : " + methodName + ":: pInput - " + pInput);
		
		String result = null;
		if ((pInput != null) && (!("".equals(pInput)))) {
			int indexOfLastTilde = pInput.lastIndexOf("~");
			result = pInput.substring(indexOfLastTilde + 1).trim();
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		logger.info(result);
		return result;
	}

	/**
	 * Builds a duty with exactly one attribute carrying the given name and value, plus the given
	 * duty type and source datastore context registration id. Several duties may share one
	 * DutyType object.
	 */
	private Duty createDuty(String entitlement_column_name,
			String entitlementFullName, DutyType targetSystemResp,
			long sdsCtxRegID) {
		String methodName = "createDuty";
		logger.info(className + " : " + methodName + ":: STARTED");
		Duty targetSystemRespData = new Duty();
		Attribute[] dutyAttrs = new Attribute[1];
		Attribute dutyattr = new Attribute();
		dutyattr.setName(entitlement_column_name);
		dutyattr.setValue(entitlementFullName);
		dutyAttrs[0] = dutyattr;
		targetSystemRespData.setAttributes(dutyAttrs);
		targetSystemRespData.setDutyType(targetSystemResp);
		targetSystemRespData.setSourceDatastoreContextRegID(sdsCtxRegID);
		logger.info(className + " : " + methodName + ":: FINISHED");
		return targetSystemRespData;
	}

	/**
	 * Approval path: appends the user's current role rows to entitlementRecs and returns that same
	 * list. It reads the name of the resource being provisioned and the USER_RO name from the IT
	 * resource's configuration lookup, and adds nothing when the two are equal. Otherwise it finds
	 * the user's single live USER_RO instance and reads its "_PSROLES" child rows, using
	 * roleChildFormEntitlementName as the column.
	 */
	private List getDutyListFromProcessForm(long obi_key, long itResourceKey,
			String userId, tcITResourceInstanceOperationsIntf itResAPI,
			tcLookupOperationsIntf lookIntf, tcObjectOperationsIntf objAPI,
			tcFormInstanceOperationsIntf formAPI,
			tcFormDefinitionOperationsIntf formDefAPI,
			tcUserOperationsIntf userAPI, long sdsCtxRegID,
			List entitlementRecs, String roleChildFormEntitlementName) throws SILServiceComponentException {
		String methodName = "getDutyListFromProcessForm";
		
		String resourceNameBeingProvisioned = null;
        try {
            long objFormDefKey = 0L;
            // The last row of this result supplies the name of the resource being provisioned; a
            // null result set is rejected.
            tcResultSet formDefResultSet =  formDefAPI.getObjects(objFormDefKey);
            if(formDefResultSet == null)
            {
            	logger.error(className + " : " + methodName + " : Unable to trace the object name for this operation");
                throw new SILServiceComponentException("Unable to trace the object name for this operation");
            }
            formDefResultSet.goToRow(formDefResultSet.getRowCount() - 1);
            resourceNameBeingProvisioned = formDefResultSet.getStringValue("Objects.Name");
            logger.info(className + " : " + methodName + " : resourceNameBeingProvisioned - " + resourceNameBeingProvisioned);
        }
        catch (tcAPIException e2)
        {
        	// Each checked API failure loses its cause and message here and becomes a
        	// SILServiceComponentException with a fixed text.
        	logger.error(className + " : " + methodName + " : tcAPIException encountered");
            throw new SILServiceComponentException("tcAPIException encountered"); 
        }
        catch (tcFormNotFoundException e2)
        {
        	logger.error(className + " : " + methodName + " : tcFormNotFoundException encountered");
            throw new SILServiceComponentException("tcFormNotFoundException encountered"); 
        }
        catch (tcProcessFormException e)
        {
        	logger.error(className + " : " + methodName + " : tcProcessFormException encountered");
        	throw new SILServiceComponentException("tcProcessFormException encountered"); 
        }
        catch (Exception e)
        {
        	logger.error(className + " : " + methodName + " : Exception encountered");
            throw new SILServiceComponentException("Exception encountered");
        }        
		Hashtable itResourceDetail = getITresourceDetails(itResAPI,
				itResourceKey);
		// Fails when the IT resource yields no parameters. getITresourceDetails itself throws
		// RuntimeException for a null or empty result, so this check covers an empty map.
		if ((itResourceDetail == null) || (itResourceDetail.size() == 0)) {
			logger.error(className + " : " + methodName + " : "
					+ "IT Resource collection is null");

			throw new SILServiceComponentException("IT Resource collection is null");
		}
		// "Configuration Lookup" names a lookup definition whose code-to-decode map must hold a
		// USER_RO entry naming the user resource object.
		String configurationLookupDefinition = (String) itResourceDetail
				.get("Configuration Lookup");
		if (configurationLookupDefinition == null
				|| "".equals(configurationLookupDefinition)) {
			logger.error(
					className + " : " + methodName + " : "
					+ "Configuration LookUp is mandatory, can't be null");
			throw new SILServiceComponentException(
					"The value Configuration Lookup Name attribute in IT Resource is empty");
		}

		Map configurationMap = getLookUpMap(configurationLookupDefinition,
				lookIntf);
		logger.info(className + " : " + methodName + " : "
				+ "configurationMap = " + configurationMap);
		if (configurationMap == null || configurationMap.isEmpty()) {
			logger.error(className + " : " + methodName + " : " + "The Configuration Lookup is empty");
			throw new SILServiceComponentException("The Configuration Lookup is empty");
		}
		String userROName = (String) configurationMap.get("USER_RO");
		if (userROName == null || userROName.equals("")) {
			logger.error(className + " : " + methodName + " : " + "The User RO name in the configuration lookup is empty");
			throw new SILServiceComponentException("The User RO name in the configuration lookup is empty");
		}

		// When the resource being provisioned is the user resource object itself, no extra rows
		// are read and the list comes back unchanged.
		if(userROName.equalsIgnoreCase(resourceNameBeingProvisioned)){
			return entitlementRecs;
		}else{
		    // Throws RuntimeException unless exactly one matching Provisioned or Enabled instance
		    // exists, so in practice only a positive key reaches the branch below.
		    long processKeyofProvisionedUserRO = getProcessKeyofProvisionedUserRO(userROName,userId, userAPI);
			logger.info(className + " : " + methodName + " : "+ "Process Key of Provisioned User RO : " + processKeyofProvisionedUserRO);
			DutyType targetSystemEntitlement = null;
		
			if (processKeyofProvisionedUserRO > 0L) {
				tcResultSet parentProcessFormDataResultSet =null;			
				try {	
					parentProcessFormDataResultSet = formAPI.getProcessFormData(processKeyofProvisionedUserRO);
					long parentProcessFormDefKey = 0;
					parentProcessFormDefKey = formAPI.getProcessFormDefinitionKey(processKeyofProvisionedUserRO);
					getFormNameFromKey(formDefAPI, Long.toString(parentProcessFormDefKey));
					long roleChildProcessFormDefKey = 0;
					String childProcessFormName = null;	
					logger.info(className + " : "+ methodName +": process form version : "+formAPI.getActiveVersion(parentProcessFormDefKey));
					// Scans the child form definitions of the parent form's active version; if
					// several tables end with "_PSROLES", the key of the last one is kept.
					tcResultSet childProcessFormDefRslt = formAPI.getChildFormDefinition(parentProcessFormDefKey,formAPI.getActiveVersion(parentProcessFormDefKey));
					if(childProcessFormDefRslt.getRowCount()>0){
						for(int k=0;k<childProcessFormDefRslt.getRowCount();k++){
							childProcessFormDefRslt.goToRow(k);
							try{
								childProcessFormName = childProcessFormDefRslt.getStringValue("Structure Utility.Table Name");
							}catch(tcColumnNotFoundException e){
								logger.error(className + " : "+ methodName +":: Unable to find the child form name from the child process form definition resultset");
							}
							logger.info(className + " : "+ methodName +": childProcessFormName : "+childProcessFormName);
							if(childProcessFormName.endsWith("_PSROLES")){
								logger.info(className + " : "+ methodName +": Child process form for role found");
								try{
									roleChildProcessFormDefKey = childProcessFormDefRslt.getLongValue("Structure Utility.Child Tables.Child Key");
								}catch(tcColumnNotFoundException e){
									logger.error(className + " : "+ methodName +":: Unable to find the process form definition key for roles child process form");
								}
							}
						}
					}
					logger.info(className + " : "+ methodName +": roleChildProcessFormDefKey : "+roleChildProcessFormDefKey);
					// Zero means no role child form was found, and nothing is added.
					if (roleChildProcessFormDefKey > 0) {
						String roleChildForm= getFormNameFromKey(formDefAPI,Long.toString(roleChildProcessFormDefKey));
						if((roleChildForm != null) && (!("".equals(roleChildForm)))){
							targetSystemEntitlement = new DutyType();
							targetSystemEntitlement.setAttributes(null);
							targetSystemEntitlement.setName("Role");
							logger.info(className + " : "+ methodName +":: roleChildFormEntitlementName - "+ roleChildFormEntitlementName);
							
							/* Retrieve the role child process form data */
							
							tcResultSet roleChildFormDataRslt = null;
							// Without a role column name from transformInput, the child data is
							// not read and no duties are added.
							if ((roleChildFormEntitlementName != null)&& (!("".equals(roleChildFormEntitlementName)))) {
									roleChildFormDataRslt = formAPI.getProcessFormChildData(roleChildProcessFormDefKey,processKeyofProvisionedUserRO);	
								
							}							
                                
							if (roleChildFormDataRslt != null) {
									int childFormFieldValueRowCount = roleChildFormDataRslt.getRowCount();
									logger.info(className + " : "+ methodName + ":: childFormFieldValueRowCount - "+ childFormFieldValueRowCount);
									for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; ++childFormFieldValueIndex) {
										logger.info(className + " : "+ methodName +":: childFormFieldValueIndex - "+ childFormFieldValueIndex);

										roleChildFormDataRslt.goToRow(childFormFieldValueIndex);
										String childFormEntitlementFieldValue = null;
										try{
											// A missing column leaves the value null, which
											// getEntitlementNameFromProcessFormValue turns into
											// null, so the row is skipped.
											childFormEntitlementFieldValue = roleChildFormDataRslt.getStringValue(roleChildFormEntitlementName);
										}catch(tcColumnNotFoundException e){
											logger.info(className + " : "+ methodName +":: Form field "+roleChildFormEntitlementName+" not found in "+roleChildForm);
										}
										logger.info(className + " : "+ methodName +":: childFormEntitlementFieldValue - "+ childFormEntitlementFieldValue);
										String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
										if(childFormEntitlementFieldValue_only != null && !"".equals(childFormEntitlementFieldValue_only)){
											logger.info(className + " : "+ methodName +":: childFormEntitlementFieldValue_only - "+ childFormEntitlementFieldValue_only);
											Duty targetSystemRespData = createDuty(
																roleChildFormEntitlementName,
																childFormEntitlementFieldValue_only,
																targetSystemEntitlement,sdsCtxRegID);
											entitlementRecs.add(targetSystemRespData);
										}
									}	
							}
						}
					}
          
				} catch (tcAPIException e1) {
					// Each failure becomes SILServiceComponentException with a fixed message and
					// no cause; only the generic case keeps the original message text.
					logger.error(className + " : "+ methodName + " : tcAPIException occured");
					throw new SILServiceComponentException("tcAPIException occured");
				} catch (tcNotAtomicProcessException e1) {
					logger.error(className + " : "+ methodName + " : tcNotAtomicProcessException occured");
					throw new SILServiceComponentException("tcNotAtomicProcessException occured");
				} catch (tcFormNotFoundException e1) {
					logger.error(className + " : "+ methodName + " : tcFormNotFoundException occured");
					throw new SILServiceComponentException("tcFormNotFoundException occured");
				} catch (tcProcessNotFoundException e1) {
					logger.error(className + " : "+ methodName + " : tcProcessNotFoundException occured");
					throw new SILServiceComponentException("tcProcessNotFoundException occured");
				} catch(tcVersionNotDefinedException e){
					logger.info(className + " : "+ methodName + " : tcVersionNotDefinedException occured");
					throw new SILServiceComponentException("tcVersionNotDefinedException occured");
				}catch(Exception e){
					logger.error(className + " : "+ methodName + " : Exception occured");
					throw new SILServiceComponentException("Exception occured - "+e.getMessage());
				}

			}else{
				logger.error(className + " : "+ methodName + " : " + "Process Key of Provisioned User RO is invalid");
				throw new SILServiceComponentException("User doesn't have any resource object");
			}
		
		}

		return entitlementRecs;
	}

	/**
	 * Returns the "Target System User" list from inputData itself, or null when the key is absent;
	 * an empty list comes back only for a null map. A value that is not an ArrayList throws
	 * ClassCastException.
	 */
	private List getUserDetails(Map inputData) {
		String methodName = "setUserDetails";
		logger.info(className + " : " + methodName + ":: STARTED");
		List targetSystemUsers = new ArrayList();
		if (inputData != null) {
			targetSystemUsers = (ArrayList) inputData.get("Target System User");
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return targetSystemUsers;

	}

	/**
	 * Collects the IT resource's parameters as name-to-value pairs. A null service and keys of
	 * zero or less are rejected before any call. The name comes from "IT Resource Type
	 * Definition.IT Resource Type Parameter.Field Name", or from "IT Resources Type
	 * Parameter.Name" when that column is absent, while the value column is required. Every
	 * failure becomes RuntimeException.
	 */
	private Hashtable<String, String> getITresourceDetails(
			tcITResourceInstanceOperationsIntf itResOper, long itResourceKey) {
		String methodName = "getITresourceDetails";
		logger.info(className + " : " + methodName + ":: STARTED");
		Hashtable<String, String> itResourceDataMap = new Hashtable<String, String>();
		tcResultSet resultSet = null;
		if (itResOper == null)
			throw new RuntimeException("tcITResourceInstanceOperationsIntf object is null");
		if (itResourceKey <= 0L)
			throw new RuntimeException("IT Resource Key can't be less than or equal to zero");

		try {
			logger.info(className + " : " + methodName + " : " + "IT Resource Key :" + itResourceKey);
			resultSet = itResOper.getITResourceInstanceParameters(itResourceKey);

			if ((resultSet == null) || (resultSet.isEmpty())) {
				throw new RuntimeException("IT Resource resultset is null");

			}else{

					for (int i = 0; i < resultSet.getRowCount(); i++) {
						resultSet.goToRow(i);
						String itResourceAttrName = null;
						String itResourceAttrValue = null;										
						try {					
							itResourceAttrName = resultSet.getStringValue("IT Resource Type Definition.IT Resource Type Parameter.Field Name");
						} catch (tcColumnNotFoundException e) {
							itResourceAttrName = resultSet.getStringValue("IT Resources Type Parameter.Name");
							logger.info(className + " : " + methodName + " : "+ "itResourceAttrName = "+itResourceAttrName);
							logger.info(className + " : " + methodName + " : "+ "Inside the exception block,IT Resource Type Definition.IT Resource Type Parametr.Field Name is not found");
						}
							try {
								itResourceAttrValue =resultSet.getStringValue("IT Resource.Parameter.Value");
							} catch (tcColumnNotFoundException e2) {
								logger.error(className + " : " + methodName + " : "+ "column IT Resource.Parameter.Value not found");
								logger.error(className + " : " + methodName + " : "+ e2.getMessage());
								throw new SILServiceComponentException(e2.getMessage());
							} 
						// Hashtable rejects null keys and values with NullPointerException, so
						// pairs with a null name or value are skipped here instead.
						if ((itResourceAttrName != null)
								&& (itResourceAttrValue != null)) {
							itResourceDataMap.put(itResourceAttrName,itResourceAttrValue);
						}
					}

			}
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return itResourceDataMap;
	}

	/**
	 * Reads every row of the named lookup into a code-to-decode map, where a later duplicate code
	 * replaces the earlier decode. An empty name and any API failure are thrown as
	 * RuntimeException.
	 */
	private HashMap getLookUpMap(String lookUpName,
			tcLookupOperationsIntf lookIntf) {
		String methodName = "getLookUpMap()";
		logger.info(className + " : " + methodName + ":: STARTED");
		logger.info(className + " : " + methodName + " : " +"LookUpName : "+ lookUpName);
		HashMap<String,String> lookupMap = new HashMap<String,String>();
		try {
			if ((lookUpName == null) || ("".equals(lookUpName))) {
				logger.error(className + " : " + methodName + " : "+ "Invalid lookup error");
				throw new RuntimeException("Lookup Name value is null");
			}

			tcResultSet tcresultSet = lookIntf.getLookupValues(lookUpName);

			for (int i = 0; i < tcresultSet.getRowCount(); i++) {
				tcresultSet.goToRow(i);
				String code = tcresultSet.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
				String decode = tcresultSet.getStringValue("Lookup Definition.Lookup Code Information.Decode");

				lookupMap.put(code, decode);
			}
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e);
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return lookupMap;
	}

	/**
	 * Finds the process instance key of the user's one live instance of the named resource object.
	 * The user is found by "Users.User ID", and resource objects are counted with getObjectCount.
	 * Anything other than exactly one Provisioned or Enabled match throws, and the loop then
	 * returns the matching row's key. Every failure, including the checked one below, is rethrown
	 * as RuntimeException.
	 */
	private long getProcessKeyofProvisionedUserRO(String userROName,
			String userId, tcUserOperationsIntf userAPI) {
		String methodName = "getProcessKeyofProvisionedUserRO";
		logger.info(className + " : " + methodName + ":: STARTED");

		long procInstanceKeyOfRO = 0;
		String userKey = null;
		HashMap<String,String> filterMap = new HashMap<String,String>();
		try {
			filterMap.put("Users.User ID", userId);
			// The user key is read from the result's current row; a null Users.Key is reported as
			// user not found.
			tcResultSet rset = userAPI.findAllUsers(filterMap);
			userKey = rset.getStringValue("Users.Key");
			if (userKey == null) {
				logger.error(className + " : " + methodName + " : " + "User Not Found");
				throw new RuntimeException("User not found");
			} 
				tcResultSet objResultSet = userAPI.getObjects(Long.parseLong(userKey));
  				if(objResultSet==null){
  					throw new SILServiceComponentException("No objects Provisioned");
  				}
				// For example, rows (X, Provisioned), (X, Revoked) and (Y, Enabled) with
				// userROName X count 1, and the loop below then stops at the first row.
				int objCount = getObjectCount(userROName, objResultSet);
				logger.info(className + " : " + methodName + " : " + "Object Count : "+objCount);
				if(objCount == 0){
					logger.error(className + " : " + methodName + " : " + "No Resource are provisioned");
					throw new RuntimeException("No Resource are provisioned");
				}
				if(objCount > 1){
					logger.error(className + " : " + methodName + " : " + "MORE THAN ONE RO FUNCTION NOT SUPPORTED");
					throw new RuntimeException("MORE THAN ONE RO FUNCTION NOT SUPPORTED");
				}
				if (objCount == 1) {
					logger.info(className + " : " + methodName + " : " + "Received object count:"+objCount);
					logger.info(className + " : " + methodName + " : " + "User has "+objResultSet.getRowCount()+" objects");
					for (int i = 0; i < objResultSet.getRowCount(); i++) {
						objResultSet.goToRow(i);
						String objName = objResultSet.getStringValue("Objects.Name");
						String objStatus = objResultSet.getStringValue("Objects.Object Status.Status");

						logger.info(className + " : " + methodName + " : " + "Object name:" + objName + " Object status: " + objStatus);

						if((objName!=null) && (objName.equalsIgnoreCase(userROName)) &&((objStatus!=null) && ((objStatus.equalsIgnoreCase("Provisioned")) || (objStatus.equalsIgnoreCase("Enabled"))))) {
							
							procInstanceKeyOfRO = objResultSet.getLongValue("Process Instance.Key");
							logger.info(className + " : " + methodName + " : " + "User Process Key:"+ procInstanceKeyOfRO);
							break;
						}
					}	
					
					// A zero key after the loop is treated as process not found.
					if(procInstanceKeyOfRO == 0){
						logger.info(className + " : " + methodName + " : " + "Process instance key is zero");
						throw new RuntimeException("Process Not Found");
					}
				}
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e);
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return procInstanceKeyOfRO;
	}

	/**
	 * Counts rows whose object name equals objectName, ignoring case, and whose status is
	 * Provisioned or Enabled in any case. A blank objectName, or a row with a null name or status,
	 * makes it throw RuntimeException.
	 */
	private  int getObjectCount(String objectName, tcResultSet rset){
		String methodName = "getObjectCount";
		logger.info(className + " : " + methodName + ":: STARTED");
		int objectCount = 0;
		logger.info(className + " : " + methodName + " : " + "Searching for a provisioned instance of " + objectName);
		try {
			if ((objectName == null) || ("".equals(objectName))) {
				throw new Exception("objectName is null");
			}
			if (rset.getRowCount() > 0) {
				int iRowCnt = rset.getRowCount();
				for (int i = 0; i < iRowCnt; i++) {
					rset.goToRow(i);
					String objName = rset.getStringValue("Objects.Name");
					String objStatus = rset.getStringValue("Objects.Object Status.Status");

					logger.info(className + " : " + methodName + " : " + "Object Name:" + objName + " and Status:" + objStatus);

					if ((objName.equalsIgnoreCase(objectName)) && ((objStatus.equalsIgnoreCase("Provisioned")) || (objStatus.equalsIgnoreCase("Enabled")))) {
						objectCount++;
					}

				}

			}

			logger.info(className + " : " + methodName + " : " + "Return Object:" + objectName + " count=" + objectCount);
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e);
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return objectCount;
	}
	/**
	 * Renames duty attributes in place to the target names of matching duty-type definitions and
	 * returns the same array. A case-insensitive match between an attribute name and a
	 * definition's source IdM attribute name renames the attribute. When the definition name is a
	 * lookupCandidates key and the value is not null, the value is first replaced by the SoD
	 * engine's "accessorigidLookup" result. Attributes with no match keep their name, and a null
	 * input array is returned as null.
	 */
	@SuppressWarnings("unchecked")
	private Duty[] transformDutyList(Duty[] inputDuties,
			SystemContext idmSysCtx, SystemContext sodEngineCtx,
			SILContext silCtx) throws SILServiceComponentException {
		String methodName = "transformDutyList";
		logger.info(className + " : " + methodName + ":: STARTED");
		logger.info(className + " : " + methodName + ":: inputDuties - " + inputDuties);
		try {
			Map lookupFilter;
			if (inputDuties != null) {
				logger.info(className + " : " + methodName + ":: inputDuties.length - " + inputDuties.length);

				for (int k = 0; k < inputDuties.length; k++) {
					logger.info(className + " : " + methodName + ":: k - " + k);
					Duty duty = inputDuties[k];
					logger.info(className + " : " + methodName + ":: duty - " + duty);
					Attribute[] dutyAttributes = duty.getAttributes();
					logger.info(className + " : " + methodName + ":: dutyAttributes - " + dutyAttributes);
					if (dutyAttributes != null) {
						for (int i = 0; i < dutyAttributes.length; i++) {
							logger.info(className + " : " + methodName + ":: i - " + i);
							logger.info(className + " : " + methodName + ":: attributes - " + attributes);
							for (int j = 0; j < attributes.length; j++) {
								logger.info(className + " : " + methodName + ":: j - " + j);
								logger.info(className + " : " + methodName + ":: attributes[j].isDutyType() - " + attributes[j].isDutyType());
								if (attributes[j].isDutyType()) {
									// A duty-type definition without source IdM attributes throws
									// NullPointerException here, which the last catch rethrows as
									// SILServiceComponentException.
									int SourceIdMAttributesLength = attributes[j].getSourceIdMAttributes().length;
									logger.info(className + " : " + methodName + ":: SourceIdMAttributesLength - " + SourceIdMAttributesLength);

									for (int l = 0; l < SourceIdMAttributesLength; l++) {
										logger.info(className + " : " + methodName + ":: el - " + l);
										String sourceAttribute = attributes[j].getSourceIdMAttributes()[l].getName();
										logger.info(className + " : " + methodName + ":: sourceAttribute - " + sourceAttribute);
										if (dutyAttributes[i] != null) {
											logger.info(className + " : " + methodName + ":: dutyAttributes[i].getName() - " + dutyAttributes[i].getName());
											// After a rename, the attribute's new name is what
											// later source names and definitions are compared with
											// in the remaining loop iterations.
											if (dutyAttributes[i].getName()
													.equalsIgnoreCase(sourceAttribute)) {
												logger.info(className + " : " + methodName + ":: lookupCandidates - " + lookupCandidates);
												if ((lookupCandidates.containsKey(attributes[j].getName())) && (dutyAttributes[i].getValue() != null)) {
													String attrName = lookupCandidates.get(attributes[j].getName());
													logger.info(className + " : " + methodName + ":: attrName - " + attrName);
													// The factory and the SoD analysis service are
													// obtained anew for every attribute that needs a
													// lookup.
													SoDObjectFactory sodObjFactory = SoDObjectFactory.getInstance(this.configRegistry);
													logger.info(className + " : " + methodName + ":: sodObjFactory - " + sodObjFactory);
													logger.info(className + " : " + methodName + ":: idmSysCtx - " + idmSysCtx);
													logger.info(className + " : " + methodName + ":: sodEngineCtx - " + sodEngineCtx);
													logger.info(className + " : " + methodName + ":: silCtx - " + silCtx);
													SoDAnalysisExecutionOper sodAnalysisService = sodObjFactory.getSoDAnalysisService(idmSysCtx, sodEngineCtx, silCtx);
													logger.info(className + " : " + methodName + ":: sodAnalysisService - " + sodAnalysisService);
													lookupFilter = new HashMap();
													// For definition "accessorigid" and value V the
													// filter is {"accesspointname": V}.
													lookupFilter.put(
															attrName,
															dutyAttributes[i]
																	.getValue());
													logger.info(className + " : " + methodName + ":: lookupFilter - " + lookupFilter);			

													LookupResultSet results =  sodAnalysisService.lookup(lookupFilter, sodEngineCtx,"accessorigidLookup");			

															
													logger.info(className + " : " + methodName + ":: results - " + results);
													logger.info(className + " : " + methodName + ":: results - " + results.hasNext());
													
													if (results != null) {
														logger.info(className + " : " + methodName + ":: results.getRecords() - " + results.getRecords());
														
														List recordList = results.getRecords();
														if ((recordList != null) && (recordList.size() > 0)) {
															Iterator resultCursor = recordList.iterator();
															// Only the first record is used, and from it the
															// value under whichever key its key iterator yields
															// first; with several columns, that choice follows
															// the record map's iteration order.
															Map record = (Map) resultCursor.next();
															if ((record != null)
																	&& (record.size() > 0)) {
																Iterator mapCursor = record.keySet().iterator();
																String key = (String) mapCursor.next();
																// The resolved value replaces the original, then the
																// attribute takes the definition name. When no
																// record comes back, the attribute keeps both its
																// value and its original name.
																dutyAttributes[i].setValue((String) record
																		.get(key));
																dutyAttributes[i].setName(attributes[j]
																		.getName());
															}
														}
													}
												} else {
													logger.info(className + " : " + methodName + ":: else attributes[j].getName() - " + attributes[j].getName());
													dutyAttributes[i]
															.setName(attributes[j]
																	.getName());
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (SecurityException e) {
			// Every failure, checked or not, leaves as SILServiceComponentException; one already
			// of that type is rethrown unchanged.
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			e.printStackTrace();
			throw new SILServiceComponentException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			e.printStackTrace();
			throw new SILServiceComponentException(e.getMessage(), e);
		}catch (SILServiceComponentException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			e.printStackTrace();
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return inputDuties;
	}
}
