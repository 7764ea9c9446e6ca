/*
 * Turns identity-manager provisioning data into segregation-of-duties analysis input. The result
 * is one SoDAnalysisInput per target system user, and every user carries the same array of role
 * and profile duties. transformInput chooses between two paths. For request processes it calls
 * transformInputRequest, which merges the duties already on the process form (getOldData) with the
 * changes in the request dataset or in the entitlement map (populateEntitlementData). For other
 * processes it reads the child form rows of the process instance directly. Every path resolves its
 * settings through a chain: an IT resource parameter names a configuration lookup, and that
 * lookup's "SOD Configuration lookup" entry names the SoD lookup. WsClientUtil stands in when that
 * chain yields an empty map. The IT resource key and object name are kept per thread, and the
 * result and output transforms only log.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.transformation;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Exceptions.tcInvalidLookupException;
import Thor.API.Exceptions.tcProcessFormException;
import Thor.API.Exceptions.tcProcessNotFoundException;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.infrastructure.impl.DBOperationsTest;
import oracle.iam.grc.sod.scomp.impl.grcsap.util.webservice.sap.util.WsClientUtil;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.IdMvsSoDDataTransformationOper;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.AttributeDefInSComp;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.DutyType;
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
 * This class "IdMvsSoDDataTransformationOperOIMvsGRC" is designed to create
 * transform the Identity Manager To SOD Engine Related Data.
 */

public class IdMvsSoDDataTransformationOperOIMvsGRC implements
		IdMvsSoDDataTransformationOper { 
	/**
	 * One logger is shared by every instance. Most methods log at info level, including whole
	 * input maps and lookup contents.
	 */
	private static Logger logger;
	/**
	 * The connector IT resource key and the object name of the check that the current thread
	 * transforms; the SAP GRC analysis reads them in the same thread.
	 */
	public static final ThreadLocal<Long> lITResKey = new ThreadLocal<Long>() {
		// Before any set on a thread, the key reads 0. transformInput, transformInputRequest and
		// populateEntitlementData each store the value parsed from "Connector IT Resource.Key"
		// before reading it, so within one call the key always comes from the current input.
		protected Long initialValue() {
			return 0L;
		}
	};
	/**
	 * This has no initial value, so get() returns null on a thread until a transform path stores
	 * "Object.Name". That value is then passed to WsClientUtil.getConfigurationDetails in the
	 * fallback branches.
	 */
	public static final ThreadLocal<String> objectName = new ThreadLocal<String>();

	static {
	       logger = Logger.getLogger("OIMCP.SAPSOD");
	}

	/**
	 * This represents an instance of the "WsClientUtil" class
	 */
	private WsClientUtil util;

	/**
	 * These are the attribute definitions handed over by initialize. In this class they are only
	 * printed, and they stay null until initialize has run.
	 */
	private AttributeDefInSComp[] attributes;

	/**
	 * This represents an instance of SILConfigXMLRegistry
	 */
	private SILConfigXMLRegistry configRegistry;

	/**
	 * This is the runtime class name, set in the constructor and used as a prefix in log messages.
	 * A subclass would log under its own name.
	 */
	private String className;

	/**
	 * This is the constructor of "IdMvsSoDDataTransformationOperOIMvsGRC".
	 */
	public IdMvsSoDDataTransformationOperOIMvsGRC() {
		// One WsClientUtil serves each instance. It supplies the SoD settings whenever the
		// configuration lookup chain yields an empty map.
		util = new WsClientUtil();
		className = this.getClass().getName();
	}

	/**
	 * This method is invoked by SIL framework to initialize the service
	 * component.
	 */
	@Override
	public void initialize(ServiceComponent oDataTransformationSComp,
			SILConfigXMLRegistry oConfigRegistry, Locale oConsumerLocale)
			throws SILServiceComponentException {
		logger.info("Entered initialize method");

		try {
			/*
			 * This gets and stores the SComp XML nodes in
			 * IdMvsSoDDataTransformationOperOIMvsGRC.attributes.
			 */

			attributes = oDataTransformationSComp.getAttributeDefns();

			logger.info("Printing service component XML attributes: "
					+ attributes);
			// printSCompAttributes returns early on a null array, so a component without attribute
			// definitions does not fail at this step.
			printSCompAttributes(attributes);
			logger.debug("Finished printing service component XML attributes.");

			/*
			 * This gets and stores the configuration registry in
			 * IdMvsSoDTransformationOperOIMvsGRC.configRegistry.
			 */
			configRegistry = oConfigRegistry;
			logger.debug("Configuration reigstry: " + configRegistry);
		} catch (RuntimeException runtimeExcp) {
			// Unchecked and checked failures both become SILServiceComponentException with the
			// original as the cause, so callers of initialize deal with a single exception type.
			throw new SILServiceComponentException(runtimeExcp.getMessage(),
					runtimeExcp);
		} catch (Exception genExcp) {
			throw new SILServiceComponentException(genExcp.getMessage(),
					genExcp);
		}
		logger.info("Exit initialize method");
	}

	/**
	 * This method builds a new SoDAnalysisInput that carries the user of the
	 * received input when the received input holds no duties.
	 */
	@Override
	public SoDAnalysisInput transformSoDAnalysisInput(
			SoDAnalysisInput oSODAnalysisInput,
			SystemContext oIdmSystemContext, SystemContext oSODEngineContext,
			CallBackIdMOper oIdmCallback, SILContext oSilContext)
			throws SILServiceComponentException {
		logger.info("Entered transformSoDAnalysisInput method");
		// A fresh input is built instead of changing the received one. When the received input
		// already holds duties, the returned input carries neither a user nor duties.
		SoDAnalysisInput transformedAnalysisInput = new SoDAnalysisInput();
		logger.info("SoDAnalysisInput received as method param: "
				+ oSODAnalysisInput);
		logger.info("SoDAnalysisInput new instance: "
				+ transformedAnalysisInput);

		Duty[] duties = oSODAnalysisInput.getDuties();
		logger.info("Duties from SoDAnalysisInput received as method param: "+duties);
		
		// Only inputs without a duty array take this branch. The user must be non-null here, and
		// so must its attribute array, because its length is read.
		if(duties == null)
		{
			User user = oSODAnalysisInput.getUser();

		Attribute[] userAttributes = user.getAttributes();
		logger.info("Count of UserAttirbutes: " + userAttributes.length);
		ArrayList transformedUserAttributes = new ArrayList();

		logger.debug("Printing User Attributes before transformation");
		printUserAttributes(user);
		logger.debug("Completed printing User Attributes before transformation");

		// Converting the ArrayList to array
		int iAttrsize = transformedUserAttributes.size();
		Attribute[] transformedUserAttrs = new Attribute[iAttrsize];

		for (int j = 0; j < iAttrsize; j++) {
			transformedUserAttrs[j] = (Attribute) transformedUserAttributes
					.get(j);
			logger.debug("Transformed Attribute: " + transformedUserAttrs[j]);
		}
		logger.debug("List of tranformed user attributes: "
				+ transformedUserAttrs);
		
		logger.debug("Setting User to transformedAnalysisInput...");
		// The user object from the received input is attached as is, so any later change to it
		// shows through both inputs.
		transformedAnalysisInput.setUser(user);
		logger.debug("Printing User attributes...");
		printUserAttributes(user);
		
		}
			
		logger.info("Exit transformSoDAnalysisInput method");
		return transformedAnalysisInput;
	}

	private Duty[] transformDutyList(Duty[] inputDuties,
			SystemContext oIdmSystemContext, SystemContext oSODEngineContext,
			SILContext oSilContext) throws SILServiceComponentException {
		logger.info("Entered transformDutyList method");
		logger.info("Exit transformDutyList method");
		return null;
	}
	
	@Override
	public SoDAnalysisResult transformSoDAnalysisResult(
			SoDAnalysisResult oSODAnalysisResult,
			SystemContext oIdmSystemContext, SystemContext oSODEngineContext,
			CallBackIdMOper oIdmCallback) {
		
		logger.info("Entered transformSoDAnalysisResult");
		logger.info("oSODAnalysisResult.getViolationList() " +oSODAnalysisResult.getViolationList());
		
		
		logger.info("Exit transformSoDAnalysisResult");
		// The engine's result is handed back untouched, so its violations reach the caller without
		// any mapping.
		return oSODAnalysisResult;
	}

	/**
	 * This method is expected to transform the InputData into
	 * SoDAnalysisInput[]
	 */
	@Override
	public SoDAnalysisInput[] transformInput(Map inputData, long sdsCtxRegID)
			throws SILServiceComponentException {
		String methodName = "transformInput";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName
				+ ":: inputData Map - " + inputData);
		// The process definition type picks the path. "Request", in any letter case, goes to
		// transformInputRequest. Any other value, null included, leads to reading the process
		// instance's child form rows here.
		String processType = (String) inputData.get("Process Definition.Type");
		logger.info(className + " : " + methodName
				+ ":: inputData : Process Definition.Type - "
				+ processType);
		SoDAnalysisInput[] sodInput = null;

		if ("Request".equalsIgnoreCase(processType)) {
			logger.debug(className + " : " + methodName + ":: Process type is "
					+ "'Request', invoking Request Management API...");
			sodInput = transformInputRequest(inputData, sdsCtxRegID);
			// The early return means none of the six services below is looked up on the request
			// path.
			return sodInput;
		}

		Duty[] targetSystemEntitlementDataRecs = null;
		tcFormDefinitionOperationsIntf formDefinitionIntf = null;
		tcFormInstanceOperationsIntf formInstanceIntf = null;
		tcLookupOperationsIntf lookupOperationsIntf = null;
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		tcUserOperationsIntf userOperationsAPI = null;
		tcObjectOperationsIntf objIntf = null;

		try {
			// All API services are fetched before any data is read. A missing or failing service
			// is rethrown as an unchecked RuntimeException rather than as
			// SILServiceComponentException.
			formDefinitionIntf = Platform
					.getService(tcFormDefinitionOperationsIntf.class);
			formInstanceIntf = Platform
					.getService(tcFormInstanceOperationsIntf.class);
			ITResInstanceIntf = Platform
					.getService(tcITResourceInstanceOperationsIntf.class);
			lookupOperationsIntf = Platform
					.getService(tcLookupOperationsIntf.class);
			userOperationsAPI = Platform
					.getService(tcUserOperationsIntf.class);
			objIntf = Platform
					.getService(tcObjectOperationsIntf.class);
		} catch (NoSuchServiceException e) {
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		} catch (ServiceInitializationException e) {
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}
		logger.info(className + " : " + methodName
				+ ":: Got the utility factories");

		// The IT resource key is kept for the current thread, so concurrent calls keep their own
		// value. objectName is stored the same way.
		lITResKey.set(Long.parseLong((String) inputData
				.get("Connector IT Resource.Key")));
		// From here on, lITResKey.get() returns the key just parsed. If the input has no key or a
		// non-numeric one, Long.parseLong throws NumberFormatException and the method ends there.
		logger.info("IT resource key " + lITResKey.get());

		/*
		 * Fetching IT Resource attribute values and storing them in ITR Data
		 * Map
		 */
		Hashtable<String, String> htITRAttrs = getITResourceAttribute(
				lITResKey.get(), ITResInstanceIntf);
		logger.info("htITRAttrs.size " + htITRAttrs.size());

		// The parameter is tried as "Configuration Lookup" and then as "Configuration lookup". If
		// both are missing, the name stays null and is handed to getLookUpValues, which catches
		// any exception from the lookup call and returns an empty map.
		String sLookupDefinition4SAPUM = htITRAttrs
				.get("Configuration Lookup");
		if (sLookupDefinition4SAPUM == null) {
			// reference - translated versions of default Connector IT Resource
			sLookupDefinition4SAPUM = htITRAttrs
					.get("Configuration lookup");
		}
		logger.info("sLookupDefinition4SAPUM : " + sLookupDefinition4SAPUM);

		/*
		 * Fetching lookup values from "Configuration Lookup" value received
		 * from Connector IT Resource.
		 */
		HashMap<String, String> hmConfiguration = getLookUpValues(
				sLookupDefinition4SAPUM, lookupOperationsIntf);
		logger.info("SAPUM Configuration Lookup Values: " + hmConfiguration);

		/*
		 * Fetching "SOD Configuration lookup" value from Configuration Lookup
		 * (map) received from local variable - hmConfiguration. This code is
		 * located after the invocation of "getLookupValues" to get
		 * "Configuration Lookup" values. This is being done in order only after
		 * getting the "Configuration Lookup" values, we can fetch the
		 * sLookupDefinition4SOD value.
		 */
		String sLookupDefinition4SOD = hmConfiguration
				.get("SOD Configuration lookup");
		logger.info("sLookupDefinition4SOD : " + sLookupDefinition4SOD);

		/*
		 * Fetching lookup values from "SOD Configuration lookup" value received
		 * from the "Configuration Lookup".
		 */
		HashMap<String, String> hmSODConfiguration = getLookUpValues(
				sLookupDefinition4SOD, lookupOperationsIntf);
		logger.info("SOD Configuration Lookup Values: " + hmSODConfiguration);
		// The -1 is overwritten at once. A missing or non-numeric "Process Instance.Key" ends the
		// method with NumberFormatException, just as the IT resource key does.
		long lProcInst_key = -1;
		lProcInst_key = Long.parseLong((String) inputData
				.get("Process Instance.Key"));
		// "ChildFormsList" must be present, because its size is read two lines below. Each entry
		// is a child form key held as a String.
		List<String> childFormKeys = (ArrayList) inputData
				.get("ChildFormsList");
		List<String> entitlementFields = (ArrayList) inputData
				.get("EntitlementFieldsList");
		int iChildFormKeyCount = childFormKeys.size();
		logger.info("Child Form Keys :" + childFormKeys);
		logger.info("Entitlement Field :" + entitlementFields);
		logger.info("Child Form Key Count :" + iChildFormKeyCount);

		// The object name is stored per thread so that the fallback configuration call and the
		// later analysis on the same thread see it.
		objectName.set((String) inputData.get("Object.Name"));
		String sRoleForms = null;
		String sProfileForms = null;
		String sRoleAttributeName = null;
		String sProfileAttributeName = null;
		List<String> roleFormsList = new ArrayList<String>();
		List<String> profileFormsList = new ArrayList<String>();

		// The emptiness test below is on the connector configuration map, not on the SoD map. When
		// the connector lookup has entries, the role and profile form lists come from the SoD
		// lookup's "Role form names" and "Profile form names", split on semicolons.
		logger.info("hmConfiguration (transformInput):: "
				+ hmConfiguration.isEmpty());
		/*
		 * Setting SAP UM Configuration properties.
		 */
		if (!hmConfiguration.isEmpty()) {
			logger.info("hmSODConfiguration: " + hmSODConfiguration);
			sRoleForms = hmSODConfiguration.get("Role form names");
			sProfileForms = hmSODConfiguration.get("Profile form names");
			sRoleAttributeName = hmSODConfiguration.get("Role attribute name");
			sProfileAttributeName = hmSODConfiguration
					.get("Profile attribute name");
			roleFormsList = getTokenizedStringlist(sRoleForms, ";");
			profileFormsList = getTokenizedStringlist(sProfileForms, ";");
		} else {
			// In the fallback, the SoD settings come from WsClientUtil and the form lists are
			// built from the child form table names. A name containing "ROLE" (upper case, tested
			// first) is a role form, otherwise a name containing "PROFILE" is a profile form, and
			// any other form is left out. For example, UD_ACC_ROLE and UD_ACC_PROFILE land in one
			// list each.
			hmSODConfiguration = util.getConfigurationDetails(lITResKey.get(),
					objectName.get());
			for (String sChildFormKeyString : childFormKeys) {
				String sChildFormName = getFormNameFromKey(formDefinitionIntf,
						sChildFormKeyString);
				// The match is a case-sensitive substring test, so a name such as
				// "UD_PROFILE_ROLE" counts as a role form.
				if (sChildFormName.contains("ROLE")) {
					sRoleForms = sChildFormName;
					sRoleAttributeName = hmSODConfiguration
							.get("Role attribute name");
					roleFormsList.add(sChildFormName);
				} else if (sChildFormName.contains("PROFILE")) {
					sProfileForms = sChildFormName;
					sProfileAttributeName = hmSODConfiguration
							.get("Profile attribute name");
					profileFormsList.add(sChildFormName);
				}
			}
		}

		List<Duty> dutyList = new ArrayList<Duty>();
		String sChildFormData = null;
		String sFieldName = null;
		String sFieldvalue = null;

		try {
			// Each key is resolved to its table name again here. Names found in neither list are
			// skipped only after their rows have been fetched.
			for (String sChildFormKeyString : childFormKeys) {
				String sChildFormName = getFormNameFromKey(formDefinitionIntf,
						sChildFormKeyString);
				logger.info("Child Form Name" + sChildFormName);

				// One DutyType is made per child form and shared by all duties built from that
				// form's rows, so any change to it applies to every one of them.
				DutyType dutyType = new DutyType();
				dutyType.setAttributes(null);

				// NumberFormatException is not among the exceptions caught around this loop, so a
				// non-numeric child form key ends the whole method.
				long lChildFormKey = Long.parseLong(sChildFormKeyString);

				logger.info(" lChildFormKey  :" + lChildFormKey);

				tcResultSet rsChildFormData = null;
				try {
					rsChildFormData = formInstanceIntf
							.getProcessFormChildData(lChildFormKey,
									lProcInst_key);
				} catch (tcAPIException tcApiExcp) {
					logger.error("The error occured in transformInput():"
							+ tcApiExcp.getMessage());
				}
				int iChildFormFieldValueRowCount = rsChildFormData
						.getRowCount();

				logger.info("iChildFormFieldValueRowCount "
						+ iChildFormFieldValueRowCount);

				// A form that belongs to neither list contributes no duties, even when it has
				// rows.
				if (!roleFormsList.contains(sChildFormName)
						&& !profileFormsList.contains(sChildFormName)) {
					continue;
				}

				for (int iChildFormFieldValueIndex = 0; iChildFormFieldValueIndex < iChildFormFieldValueRowCount; iChildFormFieldValueIndex++) {
					rsChildFormData.goToRow(iChildFormFieldValueIndex);

					// A form named in both lists is treated as a role form, because the role test
					// runs first.
					if (roleFormsList.contains(sChildFormName)) {
						dutyType.setName("Role");
						logger.info("sChildFormName...:" + sChildFormName
								+ " dutyType :" + dutyType.getName());
						logger.info("Final String :"
								+ sChildFormName
								+ "_"
								+ hmSODConfiguration
										.get("Role attribute name"));
						sFieldName = hmSODConfiguration
								.get("Role attribute name");
					} else if (profileFormsList.contains(sChildFormName)) {
						dutyType.setName("Profile");
						logger.info("sChildFormName...:" + sChildFormName
								+ " dutyType :" + dutyType.getName());
						logger.info("Final String :"
								+ sChildFormName
								+ "_"
								+ hmSODConfiguration
										.get("Profile attribute name"));
						sFieldName = hmSODConfiguration
								.get("Profile attribute name");
					}

					// The column is the table name, an underscore and the configured attribute
					// name. With form "UD_ACC_ROLE" and a "Role attribute name" of "ROLE_NAME",
					// the column read is "UD_ACC_ROLE_ROLE_NAME". A stored value such as
					// "7~Z_ADMIN" is cut after its first tilde to "Z_ADMIN".
					sChildFormData = rsChildFormData
							.getStringValue(sChildFormName + "_" + sFieldName);
					sFieldvalue = getFormattedAttributeValue(sChildFormData);
					logger.info("Field Value: " + sFieldvalue);

					// Each row yields one duty, whose single attribute is named by the configured
					// attribute name and holds the trimmed-down value.
					Duty dutyData = createDuty(sFieldName, sFieldvalue,
							dutyType, sdsCtxRegID);
					dutyList.add(dutyData);

				}
			}
		} catch (tcAPIException tcApiExcp) {
			// A checked API failure stops the scan of the remaining forms. The duties gathered up
			// to that point are still attached to the users below.
			logger.error("The error occured in transformInput():"
					+ tcApiExcp.getMessage());
		} catch (tcColumnNotFoundException tcColNFExcp) {
			logger.error("The error occured in transformInput():"
					+ tcColNFExcp.getMessage());
		} catch (tcProcessNotFoundException tcProcNFExcp) {
			logger.error("The error occured in transformInput():"
					+ tcProcNFExcp.getMessage());
		} catch (tcFormNotFoundException tcFrmNFExcp) {
			logger.error("The error occured in transformInput():"
					+ tcFrmNFExcp.getMessage());
		}

		// The list is copied into an array because User.setDutyList takes an array.
		int respRowCount = dutyList.size();
		targetSystemEntitlementDataRecs = new Duty[respRowCount];

		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++) {
			targetSystemEntitlementDataRecs[dutyIndex] = dutyList
					.get(dutyIndex);
		}
		
		// The users come from the input map's "Target System User" entry, and each one produces
		// one element of the result array.
		List<User> targetSystemUsers = getUserDetails(inputData);
		sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
		int SoDAnalysisInputIndex = 0;
		String userID = "";

		for (User targetSystemUser : targetSystemUsers) {
			Attribute[] userAttrs = new Attribute[1];
			Attribute usrattr1 = new Attribute();

			// The "ID" attribute must be read before setAttributes replaces the whole attribute
			// array. Doing the two steps the other way round would leave userid empty.
			userID = getUserId(targetSystemUser);

			// After this, each user carries exactly one attribute, named "userid", whatever
			// attributes it had before.
			usrattr1.setName("userid");
			usrattr1.setValue(userID);
			userAttrs[0] = usrattr1;

			targetSystemUser.setAttributes(userAttrs);
			// Every user receives the same array instance, so a change made through one user's
			// duty list shows in all of them.
			targetSystemUser.setDutyList(targetSystemEntitlementDataRecs);

			SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
			sodInputElem.setUser(targetSystemUser);
			sodInput[SoDAnalysisInputIndex++] = sodInputElem;
		}

		logger.debug("sodInput contains....:" + sodInput);

		logger.info("Exit transformInput method");
		return sodInput;
	}

	/**
	 * This "getFormNameFromKey" method provides the form names from the formkey.
	 */
	private String getFormNameFromKey(
			tcFormDefinitionOperationsIntf formDefinitionIntf, String formKey) {
		logger.info("Entered getFormNameFromKey method");

		// The name starts as "", so a failed lookup returns an empty name. An empty name fails
		// both the "ROLE" and "PROFILE" tests and matches no configured form name.
		String sFormName = "";
		Map<String, String> formMap = new HashMap<String, String>();
		formMap.put("Structure Utility.Key", formKey);

		try {
			// The search is by the form's key, and the table name is read from the result set's
			// current row.
			tcResultSet rsForms = formDefinitionIntf.findForms(formMap);
			sFormName = rsForms.getStringValue("Structure Utility.Table Name");
		} catch (tcAPIException tcApiExcp) {
			logger.error("The error occured in getFormNameFromKey():"
					+ tcApiExcp.getMessage());
		} catch (tcColumnNotFoundException tcColNFExcp) {
			logger.error("The error occured in getFormNameFromKey():"
					+ tcColNFExcp.getMessage());
		}
		logger.info("sFormName " + sFormName);
		logger.info("Exit getFormNameFromKey");
		return sFormName;
	}

	/**
	 * This "createDuty" method creates duty for ROLE and PROFILE.
	 */
	private Duty createDuty(String sFieldName, String sFieldValue,
			DutyType dutyType, long lSdsCtxRegID) {
		logger.info("Entered createDuty method");
		// Every duty carries exactly one attribute, with sFieldName as its name and sFieldValue as
		// its value. The given DutyType is attached to it.
		Duty duty = new Duty();
		Attribute[] dutyAttrs = new Attribute[1];
		Attribute dutyattr = new Attribute();
		dutyattr.setName(sFieldName);
		dutyattr.setValue(sFieldValue);
		dutyAttrs[0] = dutyattr;
		duty.setAttributes(dutyAttrs);
		duty.setDutyType(dutyType);
		// The registration ID passed in by the caller marks which source datastore context the
		// duty belongs to.
		duty.setSourceDatastoreContextRegID(lSdsCtxRegID);

		logger.info("sFieldName " + sFieldName);
		logger.info("sFieldValue " + sFieldValue);
		logger.info("dutyType " + dutyType);

		logger.info("Exit createDuty method");
		return duty;
	}

	/*
	 * Logs the outcome of the SoD evaluation; no transformed output is
	 * produced.
	 */
	@Override
	public String transformOutput(SoDAnalysisResult sodResult) {
		logger.info("Entered transformOutput method");
		logger.debug("Input type " + sodResult.getInputType());
		logger.debug("isComplete " + sodResult.isComplete());
		logger.debug("isConflict " + sodResult.isConflict());

		// The violation array must be non-null here, because its length is logged.
		Violation[] vArr = sodResult.getViolationList();
		logger.info("Violation count " + vArr.length);

		logger.info("Exit transformOutput method");
		// The return value is always null. The result is only logged.
		return null;
	}

	/**
	 * This method returns the ITResource attributes as Hashtable object
	 */
	private Hashtable<String, String> getITResourceAttribute(long itResKey,
			tcITResourceInstanceOperationsIntf resAPI) {
		logger.info("Entered getITResourceAttribute method");

		// Parameter names are the keys. If a name appears twice, the later row's value replaces
		// the earlier one.
		Hashtable<String, String> itResDataMap = new Hashtable<String, String>();
		int i = 0;
		String itResAttrName = null;
		String itResAttrValue = null;

		try {
			// The columns spd_field_name and svp_field_value hold each parameter's name and its
			// value.
			tcResultSet tcresultset = resAPI
					.getITResourceInstanceParameters(itResKey);
			int iITParamsCount = tcresultset.getRowCount();
			logger.info("Count of ITResource attributes[tcresultset.getRowCount()]:"
					+ iITParamsCount);

			for (i = 0; i < iITParamsCount; i++) {
				tcresultset.goToRow(i);
				itResAttrName = tcresultset.getStringValue("spd_field_name");
				itResAttrValue = tcresultset
						.getStringValue("svp_field_value");

				/*
				 * Hashtable accepts neither null keys nor null values, so such
				 * entries are skipped.
				 */
				if (itResAttrName != null && itResAttrValue != null) {
					itResDataMap.put(itResAttrName, itResAttrValue);
				}

			}

		} catch (tcAPIException tcAPIExcp) {
			logger.error("The error occured in getITResourceAttribute():"
					+ tcAPIExcp.getMessage());
		} catch (tcITResourceNotFoundException tcITResNFExcp) {
			logger.error("The error occured in getITResourceAttribute():"
					+ tcITResNFExcp.getMessage());
		} catch (tcColumnNotFoundException tcColNFExcp) {
			logger.error("The error occured in getITResourceAttribute():"
					+ tcColNFExcp.getMessage());
		} catch (Exception genExcp) {
			// The general catch means this method never throws. A missing IT resource gives an
			// empty table, so both configuration lookups further on resolve to nothing.
			logger.error("The error occured in getITResourceAttribute():"
					+ genExcp.getMessage());
		}

		logger.info("Exit getITResourceAttribute method");

		return itResDataMap;
	}

	/**
	 * This "getLookupValues" method stores look up values based on lookup
	 * definition in a hashmap. This is a reusable module. Every time call this
	 * method and as per the lookup definition it returns values.
	 */

	public HashMap<String, String> getLookUpValues(String sLookUpName,
			tcLookupOperationsIntf lookupIntf) {
		// Each lookup code key is mapped to its decode. When a code appears twice, the later row's
		// decode wins.
		HashMap<String, String> lookupMap = new HashMap<String, String>();
		logger.info("Entered getLookupValues method");
		logger.info("sLookUpName "+sLookUpName);
		
		try {
			// Any exception from the lookup call or a row read is caught below, so callers get an
			// empty or partly filled map instead of an error. The transform paths test isEmpty()
			// on the result to decide whether to fall back to WsClientUtil.
			tcResultSet tcresultSet = lookupIntf.getLookupValues(sLookUpName);
			logger.info("tcresultSet :" + tcresultSet.getRowCount());
			for (int i = 0; i < tcresultSet.getRowCount(); i++) {
				tcresultSet.goToRow(i);

				String code = tcresultSet
						.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
				String decode = tcresultSet
						.getStringValue("Lookup Definition.Lookup Code Information.Decode");
				logger.info("Code " + code + " Decode : " + decode);
				lookupMap.put(code, decode);
			}
		} catch (tcAPIException tcAPIExcp) {
			logger.error("The error occured in getLookUpValues()...tcAPIExcp:"
					+ tcAPIExcp.getMessage());
		} catch (tcInvalidLookupException tcInvLkpExcp) {
			logger
					.error("The error occured in getLookUpValues()....tcInvLkpExcp:"
							+ tcInvLkpExcp.getMessage());
		} catch (tcColumnNotFoundException tcColNFExcp) {
			logger.error("The error occured in getLookUpValues()....tcColNFExcp:"
					+ tcColNFExcp.getMessage());
		} catch (Exception genExcp) {
			logger.error("The error occured in getLookUpValues()....genExcp:"
					+ genExcp.getMessage());
		}
		logger.info("Exit getLookupValues method");
		return lookupMap;
	}

	/**
	 * This method prints the attributes and the duties of the provided "user".
	 */
	private void printUserAttributes(User user) {
		logger.info("Entered printUserAttributes method");
		// The attribute array must be non-null. The duty printing that follows has its own catch,
		// so a null duty list only logs an error.
		Attribute[] aUserAttributes = user.getAttributes();
		int iUserAttrCount = aUserAttributes.length;
		logger.info("User Attributes Count: " + iUserAttrCount);
		for (int i = 0; i < iUserAttrCount; i++) {
			Attribute attrUserAttribute = aUserAttributes[i];
			logger.debug("User Attr Name: " + attrUserAttribute.getName()
					+ " Value: " + attrUserAttribute.getValue());
		}

		printUserDutyList(user);
		logger.info("Exit printUserAttributes method.");
	}

	/**
	 * This method returns the "userid" of the provided "user".
	 */
	private String getUserId(User user) {
		logger.info("Entered getUserId method");

		Attribute[] aUserAttributes = user.getAttributes();
		// The result is "" when no attribute is named "ID" in any letter case. The first match
		// wins, so attributes [ID=u1, id=u2] give "u1". Every attribute name must be non-null for
		// the comparison.
		String userId = "";

		int iUserAttrCount = aUserAttributes.length;
		logger.info("User Attributes Count: " + iUserAttrCount);
		for (Attribute attrUserAttribute : aUserAttributes) {
			logger.debug("User Attr Name: " + attrUserAttribute.getName()
					+ " Value: " + attrUserAttribute.getValue());
			if (attrUserAttribute.getName().equalsIgnoreCase("ID")) {
				userId = attrUserAttribute.getValue();
				break;
			}
		}

		logger.info("getUserId "+userId);
		return userId;
	}

	/**
	 * This method prints the attributes of the service component.
	 */
	private void printSCompAttributes(AttributeDefInSComp[] sCompAttr) {
		logger.info("Entered printSCompAttributes method");
		// A null array is tolerated here. Each definition's source attribute array, however, must
		// be non-null, because its length is logged.
		if (sCompAttr == null) {
			logger.debug("SComp Attribute is NULL");
			return;
		}
		String sCompAttrName = null;
		int iSCompAttrCount = sCompAttr.length;
		AttributeDefInSComp sCompAttribute = null;
		logger.info("sCompAttr Count: " + iSCompAttrCount);
		for (int i = 0; i < iSCompAttrCount; i++) {
			sCompAttribute = sCompAttr[i];
			sCompAttrName = sCompAttribute.getName();
			logger.info("Name " + sCompAttrName);
			logger.info("Dutytypename "
					+ sCompAttribute.getDutytypename());
			logger.info("isDutyType " + sCompAttribute.isDutyType());
			logger.info("isUserType " + sCompAttribute.isUserType());
			logger.info("sourceIdMAttributes "
					+ sCompAttribute.getSourceIdMAttributes().length);
		}

		logger.info("Exit printSCompAttributes method");
	}

	/**
	 * This method prints the details of the Duty List.
	 */
	private void printUserDutyList(User user) {
		logger.info("Entered printUserDutyList method");
		// Everything is inside the catch, so a null duty list, a null duty or a null attribute
		// array only logs an error and the method returns normally.
		try {
			Duty[] aUserDutyList = user.getDutyList();
			int iUserDutyCount = aUserDutyList.length;
			logger.info("User Duty Count: " + iUserDutyCount);

			Duty userDuty = null;
			for (int i = 0; i < iUserDutyCount; i++) {
				userDuty = aUserDutyList[i];
				Attribute[] aDutyAttributes = userDuty.getAttributes();
				int iDutyAttrCount = aDutyAttributes.length;
				logger.debug("Duty Attributes Count: " + iDutyAttrCount);
				for (int j = 0; j < iDutyAttrCount; j++) {
					Attribute attrDutyAttribute = aDutyAttributes[j];
					logger.info("Duty Name: " + attrDutyAttribute.getName()
							+ " Value: " + attrDutyAttribute.getValue());
				}
			}
		} catch (Exception genExcp) {
			logger.error("Error in printUserDutyList method:", genExcp);
		}

		logger.info("Exit printUserDutyList method");
	}

	/**
	 * This method prints the details of the Duty.
	 */
	private void printDuty(Duty duty) {
		logger.info("Entered printDuty method");
		Attribute attrDutyAttribute = null;
		// There is no guard here, so a duty with a null attribute array throws.
		Attribute[] aDutyAttributes = duty.getAttributes();
		int iDutyAttrCount = aDutyAttributes.length;
		logger.info("Duty Attributes Count: " + iDutyAttrCount);
		for (int j = 0; j < iDutyAttrCount; j++) {
			attrDutyAttribute = aDutyAttributes[j];
			logger.info("Duty Name: " + attrDutyAttribute.getName()
					+ " Value: " + attrDutyAttribute.getValue());
		}

		logger.info("Exit printDuty method");
	}

	/**
	 * This method returns the part of the value after the first tilde sign
	 */

	private String getFormattedAttributeValue(String sField) {
		logger.info("Entered getFormattedAttributeValue method");
		logger.info("sField: " + sField);
		// indexOf(int) takes a character code, so the tilde is passed as its int value.
		int ch = (int) '~';
		String sFormattedField = null;
		try {
			// Without a tilde, indexOf gives -1 and the substring starts at 0, so the whole string
			// comes back. "12~ROLE_A" gives "ROLE_A", "A~B~C" gives "B~C" and "ROLE_A" stays as it
			// is. A null input is caught and yields null.
			sFormattedField = sField.substring(sField.indexOf(ch) + 1);
			logger.info("Formatted version of '" + sField + "' is '"
					+ sFormattedField + "'");
		} catch (Exception genExcp) {
			logger.error("The error occured in getFormattedAttributeValue():"
					+ genExcp.getMessage());
		}
		logger.info("Exit getFormattedAttributeValue method");
		return sFormattedField;
	}

	/**
	 * This method returns the Code Key value of a Lookup
	 */
	public String getLookupCodeValue(String sLookupCode, String sDecodeValue,
			tcLookupOperationsIntf tcLookupIntf) {
		logger.info("Entered getLookupCodeValue method");
		int j = 0;
		logger.info("sLookupCode: " + sLookupCode + " sDecodeValue: "
				+ sDecodeValue);
		// The result is "" when no row's decode matches, and also when any exception occurs.
		String sLookupcodeValue = "";
		try {
			tcResultSet lookupResults = tcLookupIntf
					.getLookupValues(sLookupCode);
			int lookupCount = lookupResults.getRowCount();

			for (j = 0; j < lookupCount; j++) {
				lookupResults.goToRow(j);
				// select single row depending on decode field
				if (sDecodeValue
						.equalsIgnoreCase(lookupResults
								.getStringValue("Lookup Definition.Lookup Code Information.Decode"))) {
					// The first row whose decode matches, ignoring case, supplies the code key. A
					// decode of "admin" matches the value "ADMIN".
					sLookupcodeValue = lookupResults
							.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
					break;
				}
			}
		} catch (tcInvalidLookupException le) {
			logger.error("The error occured in getLookupCodeValue():"
					+ le.getMessage());
		} catch (tcAPIException ae) {
			logger.error("The error occured in getLookupCodeValue():"
					+ ae.getMessage());
		} catch (tcColumnNotFoundException ce) {
			logger.error("The error occured in getLookupCodeValue():"
					+ ce.getMessage());
		} catch (Exception e) {
			// A null sDecodeValue makes the comparison throw. That exception is caught here and
			// the method returns "".
			logger.error("The error occured in getLookupCodeValue():"
					+ e.getMessage());
		}
		logger.info("Exit getLookupCodeValue method");
		return sLookupcodeValue;
	}

	/*
	 * For a given user, this currently returns all the roles and profiles -
	 * provisioned or revoked
	 */
	public ArrayList<Duty> getAssignedDuties(long obi_key, String sUser,
			tcUserOperationsIntf tcoperationsIntf,
			tcFormInstanceOperationsIntf formAPI,
			tcFormDefinitionOperationsIntf formDefinitionIntf,
			String sSystemValue, long lSdsCtxRegID, HashMap hmConfiguration)
			throws Exception {
		logger.info("Entered getAssignedDuties method");

		logger.info("sUser: " + sUser);

		ArrayList<Duty> dutyList = new ArrayList<Duty>();
		String resourceNameBeingProvisioned = null;
		try {
			long objFormDefKey = 0;
			tcResultSet formDefResultSet = formDefinitionIntf
					.getObjects(objFormDefKey);
			if (formDefResultSet == null) {
				logger
						.error("Unable to trace the object name for this operation");
				throw new SILServiceComponentException(
						"Unable to trace the object name for this operation");
			}
			// The resource name is taken from the last row of the returned object list.
			formDefResultSet.goToRow(formDefResultSet.getRowCount() - 1);
			resourceNameBeingProvisioned = formDefResultSet
					.getStringValue("Objects.Name");
			logger.info("ResourceNameBeingProvisioned - "
					+ resourceNameBeingProvisioned);

		} catch (tcAPIException e2) {
			logger.error("tcAPIException encountered");
			throw new SILServiceComponentException("tcAPIException encountered");
		} catch (tcFormNotFoundException e2) {
			logger.error("tcFormNotFoundException encountered");
			throw new SILServiceComponentException(
					"tcFormNotFoundException encountered");
		} catch (tcProcessFormException e) {
			logger.error("tcProcessFormException encountered");
			throw new SILServiceComponentException(
					"tcProcessFormException encountered");
		} catch (Exception e) {
			// The exception thrown above for a null result set is also caught by this clause.
			// Callers therefore see "Exception encountered" instead of its own message, and no
			// cause is kept.
			logger.error("Exception encountered");
			throw new SILServiceComponentException("Exception encountered");

		}

		// "User Resource Object" names the resource whose process form holds the user's roles and
		// profiles.
		String userRO = (String) hmConfiguration.get("User Resource Object");
		logger.info("User RO name: " + userRO);
		// skip resource being provisioned/deprovisioned

		if (userRO != null && !(userRO.equals(""))) {
			// When the resource being processed is that user resource itself, an empty list is
			// returned and no forms are read.
			if (userRO.equalsIgnoreCase(resourceNameBeingProvisioned))
				return dutyList;
		} else {
			// A missing or empty user resource name is an error, not an empty result.
			logger
					.error("The User RO name in the SOD configuration lookup is empty");
			throw new SILServiceComponentException(
					"The User RO name in the SOD configuration lookup is empty");
		}
		long procInstanceKey = 0;
		HashMap<String, String> hmMapID = new HashMap<String, String>();
		long userKey = 0;
		try {

			// The user is found by login. If no user matches, or the search fails (which is only
			// logged), userKey stays 0 and the object lookup below runs with key 0.
			hmMapID.put("Users.User ID", sUser);
			tcResultSet userResultSet = tcoperationsIntf.findUsers(hmMapID);
			if (userResultSet.getRowCount() > 0) {
				userResultSet.goToRow(0);
				userKey = userResultSet.getLongValue("Users.Key");
				logger.info("userKey : " + userKey);
			}
		} catch (Exception genExcp) {
			logger.error("The error occured in getting user key: "
					+ genExcp.getMessage());
		}
		try {
			tcResultSet objResultSet = tcoperationsIntf.getObjects(userKey);
			// Exactly one provisioned or enabled instance of the user resource is accepted. None
			// and more than one both end in an exception.
			int objCount = getObjectCount(userRO, objResultSet);
			logger.info("Object Count : " + objCount);
			if (objCount == 0) {
				throw new Exception("RESOURCE_NOT_PROVISIONED");
			} else if (objCount > 1) {
				throw new Exception("MORE_THAN_ONE_RO_FUNCTION_NOT_SUPPORTED");
			} else if (objCount == 1) {
				logger.info("Received object count:" + objCount);
				logger.info("User has " + objResultSet.getRowCount()
						+ " objects");
				for (int i = 0; i < objResultSet.getRowCount(); i++) {
					objResultSet.goToRow(i);
					String objName = objResultSet
							.getStringValue("Objects.Name");
					String objStatus = objResultSet
							.getStringValue("Objects.Object Status.Status");
					logger.info("Object name:" + objName + " Object status:"
							+ objStatus);
					if (objName != null
							&& objName.equalsIgnoreCase(userRO)
							&& objStatus != null
							&& (objStatus.equalsIgnoreCase("Provisioned") || objStatus
									.equalsIgnoreCase("Enabled"))) {
						// The first row whose name matches and whose status is "Provisioned" or
						// "Enabled" supplies the process instance key. A key of 0 means no row
						// qualified.
						procInstanceKey = objResultSet
								.getLongValue("Process Instance.Key");
						logger.debug("User Process Key:" + procInstanceKey);
						break;
					}
				}
				if (procInstanceKey == 0) {
					logger.debug("Process instance key is zero");
					throw new Exception("PROCESS_NOT_FOUND");
				}
			}
		}

		catch (Exception genExcp) {
			logger.error("Process instance key is zero");
			// Every exception in this block, including the three thrown above with specific
			// messages, is replaced by a plain "ERROR_OCCURRED" Exception. The specific reason is
			// neither kept nor logged.
			throw new Exception("ERROR_OCCURRED");

		}

		long processFormDefKey = 0;
		// From here on, API exceptions are not caught. They propagate because the method declares
		// throws Exception.
		processFormDefKey = formAPI.getProcessFormDefinitionKey(procInstanceKey);

		long childFormKey = 0;
		int childFormVersion = 0;
		// The child forms are listed for the active version of the user's process form.
		tcResultSet childFormDefRslt = formAPI.getChildFormDefinition(
				processFormDefKey, formAPI
						.getActiveVersion(processFormDefKey));
		String sEntitlementColumnName = null;

		boolean isCUA = false;
		String sSystemEntitlementName = "";

		// CUA mode is on only when "is CUA Enabled" is present and equals "YES", ignoring case.
		if (hmConfiguration.get("is CUA Enabled") != null
				&& ((String) hmConfiguration.get("is CUA Enabled"))
						.equalsIgnoreCase("YES"))
			isCUA = true;

		if (childFormDefRslt.getRowCount() > 0) {
			for (int k = 0; k < childFormDefRslt.getRowCount(); k++) {
				childFormDefRslt.goToRow(k);
				String sChildFormName = childFormDefRslt
						.getStringValue("Structure Utility.Table Name");
				logger.debug("sChildFormName is  " + sChildFormName);
				DutyType dutyType = new DutyType();
				// A child form counts as a role form when its table name contains any of the four
				// configured role form names. All four configuration entries must exist, because
				// contains(null) throws.
				if (sChildFormName.contains((String) hmConfiguration
						.get("SAP Role Child Object Form"))
						|| sChildFormName
								.contains((String) hmConfiguration
										.get("SAP Role Child Process Form"))
						|| sChildFormName
								.contains((String) hmConfiguration
										.get("SAP Role Process Form"))
						|| sChildFormName.contains((String) hmConfiguration
								.get("SAP Role Object Form"))) {

					dutyType.setName("Role");
					// The entitlement column is the table name, "_" and "Role name". In CUA mode
					// the system column is built the same way from "Role System Name".
					sEntitlementColumnName = sChildFormName
							+ "_"
							+ (String) hmConfiguration
									.get("Role name");
					if (isCUA) {
						sSystemEntitlementName = sChildFormName
								+ "_"
								+ (String) hmConfiguration
										.get("Role System Name");
						logger.info("System Entitlement Name: "
								+ sSystemEntitlementName);

					}
				}

				else if (sChildFormName
						.contains((String) hmConfiguration
								.get("SAP Profile Child Process Form"))
						|| sChildFormName
								.contains((String) hmConfiguration
										.get("SAP Profile Child Object Form"))
						|| sChildFormName
								.contains((String) hmConfiguration
										.get("SAP Profile Process Form"))
						|| sChildFormName.contains((String) hmConfiguration
								.get("SAP Profile Object Form"))) {

					// Profile forms are tested only when no role form name matched, and they use
					// "Profile name" and "Profile System Name" in the same way.
					dutyType.setName("Profile");
					sEntitlementColumnName = sChildFormName
							+ "_"
							+ (String) hmConfiguration
									.get("Profile name");
					if (isCUA) {
						sSystemEntitlementName = sChildFormName
								+ "_"
								+ (String) hmConfiguration
										.get("Profile System Name");
						logger.info("System Entitlement Name: "
								+ sSystemEntitlementName);
					}
				}

				logger.info("sEntitlementColumnName is  "
						+ sEntitlementColumnName);
				childFormKey = childFormDefRslt
						.getLongValue("Structure Utility.Child Tables.Child Key");
				childFormVersion = formAPI.getActiveVersion(childFormKey);

				logger.info("Child Form Key: " + childFormKey);
				logger.info("Child Form Version: " + childFormVersion);

				// These are the child rows of this form that belong to the user's process
				// instance.
				tcResultSet ChildFormDataRslt = formAPI
						.getProcessFormChildData(childFormKey, procInstanceKey);

				int rowcount = ChildFormDataRslt.getRowCount();
				logger.debug("rowcount of child forms  is  " + rowcount);
				for (int i = 0; i < rowcount; i++) {
					ChildFormDataRslt.goToRow(i);
					// The entitlement value is cut after its first tilde. In CUA mode the system
					// column, cut the same way, overwrites sSystemValue for this row and for the
					// later ones.
					String formData = getFormattedAttributeValue(ChildFormDataRslt
							.getStringValue(sEntitlementColumnName));					
					if (isCUA)
						sSystemValue = getFormattedAttributeValue(ChildFormDataRslt
								.getStringValue(sSystemEntitlementName));
					logger.debug("formData is  " + formData);
					// In these duties the attribute name carries the trimmed entitlement value and
					// the attribute value carries the system value. The system value is the
					// sSystemValue argument unless CUA mode replaced it.
					Duty dutyData = createDuty(formData.trim(), sSystemValue,
							dutyType, lSdsCtxRegID);
					dutyList.add(dutyData);
				}
			}
		}
		logger.info("dutyList.size " + dutyList.size());

		logger.info("Exit getAssignedDuties method");
		return dutyList;
	}

	/**
	 * This method will be used to get the count of objects provisioned onto the
	 * user were identified using resource Name
	 * 
	 * @param objectName
	 * @param rset
	 * @return
	 * @throws Exception
	 */
	public int getObjectCount(String objectName, tcResultSet rset)
			throws Exception {
		logger.info("Entered getObjectCount method");

		int objectCount = 0;
		logger.info("Searching for a provisioned instance of " + objectName);
		try {

			// A blank name throws inside the try and is caught below, so the method returns 0
			// instead of failing.
			if (objectName == null || "".equals(objectName.trim())) {
				throw new Exception("objectName is null");
			}
			if (rset.getRowCount() > 0) {
				int iRowCnt = rset.getRowCount();
				for (int i = 0; i < iRowCnt; i++) {
					rset.goToRow(i);
					String objName = rset.getStringValue("Objects.Name");
					String objStatus = rset
							.getStringValue("Objects.Object Status.Status");
					logger.debug("Object Name:" + objName + " and Status:"
							+ objStatus);
					// Name and status both compare ignoring case. Rows (USR, Provisioned), (usr,
					// Enabled) and (USR, Revoked) give 2. A row with a null name or status throws,
					// and the count reached so far is returned.
					if (objName.equalsIgnoreCase(objectName)
							&& (objStatus.equalsIgnoreCase("Provisioned") || objStatus
									.equalsIgnoreCase("Enabled")))
						objectCount++;
				}
			}
			logger.info("Return Object:" + objectName + " count=" + objectCount);
		} catch (tcAPIException e) {
			logger.error("tcAPIException in getObjectCount()", e);
		} catch (tcColumnNotFoundException e) {
			logger.error("tcColumnNotFoundException in getObjectCount()", e);
		} catch (Exception e) {
			logger.error("Exception in getObjectCount()", e);
		}
		logger.info("Exit getObjectCount method");
		return objectCount;
	}

	/**
	 * This method fetches the attributes of the process form of a given
	 * request, to construct an array of Duty objects for each target system
	 * user
	 * 
	 * @param inputData
	 * @return array of SoDAnalysisInput objects
	 */

	private SoDAnalysisInput[] transformInputRequest(
			Map<String, Object> inputData, long sdsCtxRegID)
			throws SILServiceComponentException {
		String methodName = "transformInputRequest";
		logger.info(className + " : " + methodName + ":: STARTED");
		logger.info(className + " : " + methodName
				+ ":: inputData Map - " + inputData);
		Duty[] targetSystemEntitlementDataRecs = null;

		// entitlementRecs collects the duties added by the request. entitlementRecsMap holds the
		// duties keyed by child form row key (old form data) or by entitlement key (entitlement
		// models), and its values are appended after the added duties.
		List<Duty> entitlementRecs = new ArrayList<Duty>();
		Map<String, Duty> entitlementRecsMap = new HashMap<String, Duty>();
		String reqId = (String) inputData.get("Request.ID");
		logger.debug(className + " : " + methodName + ":: Request ID - "
				+ reqId);

		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		tcLookupOperationsIntf lookupIntf = null;

		// Only NoSuchServiceException is caught and turned into a RuntimeException here.
		try {
			ITResInstanceIntf = Platform
					.getService(tcITResourceInstanceOperationsIntf.class);
			lookupIntf = Platform
					.getService(tcLookupOperationsIntf.class);
		} catch (NoSuchServiceException e) {
			logger.error("=================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			logger.error("=================================================");
			throw new RuntimeException(e.getMessage(), e);
		}

		// The request service is fetched outside the try, so its lookup failures propagate
		// unchanged.
		RequestService requestService = Platform
				.getService(RequestService.class);
		Request request = null;
		String connectorITResKey = (String) inputData
				.get("Connector IT Resource.Key");
		logger.debug(className + " : " + methodName
				+ ":: inputData : Connector IT Resource.Key - "
				+ connectorITResKey);
		// This parses the same key as connectorITResKey above, so a missing or non-numeric key
		// ends the method with NumberFormatException.
		lITResKey.set(Long.parseLong((String) inputData
				.get("Connector IT Resource.Key")));
		logger.info("IT resource key " + lITResKey.get());

		/*
		 * Fetching IT Resource attribute values and storing them in ITR Data
		 * Map
		 */
		Hashtable<String, String> htITRAttrs = getITResourceAttribute(
				lITResKey.get(), ITResInstanceIntf);
		logger.info("htITRAttrs.size " + htITRAttrs.size());

		String sLookupDefinition4SAPUM = htITRAttrs
				.get("Configuration Lookup");
		if (sLookupDefinition4SAPUM == null) {
			// reference - translated versions of default Connector IT Resource
			sLookupDefinition4SAPUM = htITRAttrs
					.get("Configuration lookup");
		}
		logger.info("sLookupDefinition4SAPUM : " + sLookupDefinition4SAPUM);

		/*
		 * Fetching lookup values from "Configuration Lookup" value received
		 * from Connector IT Resource.
		 */
		HashMap<String, String> hmConfiguration = getLookUpValues(
				sLookupDefinition4SAPUM, lookupIntf);
		logger.info("SAPUM Configuration Lookup Values: " + hmConfiguration);

		/*
		 * Fetching "SOD Configuration lookup" value from Configuration Lookup
		 * (map) received from local variable - hmConfiguration. This code is
		 * located after the invocation of "getLookupValues" to get
		 * "Configuration Lookup" values. This is being done in order only after
		 * getting the "Configuration Lookup" values, we can fetch the
		 * sLookupDefinition4SOD value.
		 */
		String sLookupDefinition4SOD = hmConfiguration
				.get("SOD Configuration lookup");
		logger.info("sLookupDefinition4SOD : " + sLookupDefinition4SOD);

		/*
		 * Fetching lookup values from "SOD Configuration lookup" value received
		 * from the "Configuration Lookup".
		 */
		HashMap<String, String> hmSODConfiguration = getLookUpValues(
				sLookupDefinition4SOD, lookupIntf);
		logger.info("SOD Configuration Lookup Values: " + hmSODConfiguration);

		objectName.set((String) inputData.get("Object.Name"));

		// Unlike transformInput, no form lists are built here. The SoD map is replaced by
		// WsClientUtil's only when the connector configuration map is empty.
		if (hmConfiguration.isEmpty()) {
			hmSODConfiguration = util.getConfigurationDetails(lITResKey.get(),
					objectName.get());
		}

		try {
			// The process instance key and parent form key must both parse. If either is missing
			// or non-numeric, the NumberFormatException is read as a provisioning request without
			// existing form data, and the old-data map stays empty.
			long processInstKey = -1;
			processInstKey = Long.parseLong((String) inputData
					.get("Process Instance.Key"));
			logger.debug(className + " : " + methodName
					+ ":: inputData : Process Instance Key - "
					+ processInstKey);

			long sdkKey = Long.parseLong((String) inputData
					.get("Parent Form.Key"));
			logger.debug(className + " : " + methodName
					+ ":: inputData : Parent form Key - " + sdkKey);

			List<String> childFormKeys = (ArrayList) inputData
					.get("ChildFormsList");
			logger.info("Child Form Keys :" + childFormKeys);

			// The duties already on the process form's child rows are keyed by row key. This lets
			// Delete actions in the request remove them by that key.
			entitlementRecsMap = getOldData(processInstKey, sdkKey,
					sdsCtxRegID, connectorITResKey, childFormKeys, objectName.get());

		} catch (NumberFormatException e) {
			logger
					.error(className
							+ " : "
							+ methodName
							+ ":: Resource Model is Provision Resource : "
							+ "No need to get old data from Process Form");
		} catch (Exception e) {
			// Any other failure is only logged and also leaves the old-data map empty.
			logger
					.error(className
							+ " : "
							+ methodName
							+ ":: Error while getting Old Data from Process Form");
		}

		try {

			logger.info(className + " : " + methodName
					+ ":: Getting basic request data...");
			request = requestService.getBasicRequestData(reqId);

			String requestModel = request.getRequestModelName();

			// For "Provision Entitlement" and "Revoke Entitlement" models (case ignored), the map
			// from getOldData is replaced by one built from ENTITLEMENT_MAP, so existing form rows
			// play no part for those models.
			if ((requestModel != null)
					&& (("Provision Entitlement".equalsIgnoreCase(requestModel)) || ("Revoke Entitlement"
							.equalsIgnoreCase(requestModel)))) {
				logger.debug("requestModel....inside if ....:" + requestModel);
				entitlementRecsMap = populateEntitlementData(inputData,
						sdsCtxRegID);
			} else {
				logger
						.info(className + " : " + methodName
								+ ":: Reading data from Request dataset...");
				// Every beneficiary and each of its target entities is scanned. Request data for
				// all of them adds to one shared duty list.
				List<Beneficiary> beneficiaryList = request.getBeneficiaries();

				for (Beneficiary benef : beneficiaryList) {
					List<RequestBeneficiaryEntity> targetEntityList = benef
							.getTargetEntities();

					logger.debug(className + " : " + methodName
							+ ":: targetEntityList.size() - "
							+ targetEntityList.size());

					for (RequestBeneficiaryEntity targetEntity : targetEntityList) {
						// These are the request dataset attribute names used for profile and role
						// forms, with "" when no reference matches a configured form name.
						String profileAttrName = getAttrName(request,
								targetEntity, "Profile", hmSODConfiguration);
						logger.debug(className + " : " + methodName
								+ ":: profileAttrName - " + profileAttrName);
						String roleAttrName = getAttrName(request,
								targetEntity, "Role", hmSODConfiguration);
						logger.debug(className + " : " + methodName
								+ ":: roleAttrName - " + roleAttrName);

						List<RequestBeneficiaryEntityAttribute> targetEntityDataList = targetEntity
								.getEntityData();
						String attributeName = null;
						// Each entity data attribute is tested against the profile name and then,
						// independently, against the role name.
						for (RequestBeneficiaryEntityAttribute targetEntityData : targetEntityDataList) {
							attributeName = targetEntityData.getName();
							logger.debug(className + " : " + methodName
									+ ":: attributeName - " + attributeName);

							if (attributeName.equalsIgnoreCase(profileAttrName)) {
								// A Delete action removes the old duty with the same row key and
								// adds nothing. The continue also skips the role test below for
								// this attribute.
								if (RequestBeneficiaryEntityAttribute.ACTION.Delete
										.equals(targetEntityData.getAction())) {
									entitlementRecsMap.remove(targetEntityData
											.getRowKey());
									continue;
								}

								DutyType targetSystemEntitlement = new DutyType();
								targetSystemEntitlement.setAttributes(null);
								targetSystemEntitlement.setName("Profile");

								List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData
										.getChildAttributes();
								logger
										.debug(className
												+ " : "
												+ methodName
												+ ":: targetEntityChildDataList.size() - "
												+ targetEntityChildDataList
														.size());
								String profileValue = "";
								for (RequestBeneficiaryEntityAttribute targetEntityChildData : targetEntityChildDataList) {
									String childAttrName = targetEntityChildData
											.getName();
									logger.debug(className + " : "
											+ methodName
											+ ":: childAttrName - "
											+ childAttrName);
									Serializable s1 = targetEntityChildData
											.getValue();
									String childAttrValue = "";
									if (s1 != null) {
										childAttrValue = s1.toString();
									}

									// The child attribute whose name matches the configured
									// "ProfileAttributeLabel" (case ignored) supplies the value,
									// and if several match, the last one wins. With no match the
									// value stays "" and a duty with an empty value is still
									// added. The label key must be present in the map.
									if (hmSODConfiguration
											.get("ProfileAttributeLabel")
											.equalsIgnoreCase(childAttrName)) {
										profileValue = childAttrValue;
										logger.debug(className + " : "
												+ methodName
												+ ":: profileValue - "
												+ profileValue);
									}

								}
								// Cutting after the first tilde turns a stored "12~Z_PROF" into
								// "Z_PROF".
								String sProfileDecodeValue = getFormattedAttributeValue(profileValue);
								logger.debug(className + " : " + methodName
										+ ":: sProfileDecodeValue - "
										+ sProfileDecodeValue);

								String sFieldName = hmSODConfiguration
										.get("Profile attribute name");

								logger
										.info(className + " : " + methodName
												+ ":: Creating duty of type PROFILE...");
								Duty targetSystemRespData = createDuty(
										sFieldName, sProfileDecodeValue,
										targetSystemEntitlement, sdsCtxRegID);

								logger
										.info(className
												+ " : "
												+ methodName
												+ ":: Adding duty to the list of duties...");
								entitlementRecs.add(targetSystemRespData);
							}
							// The role test mirrors the profile one, using "RoleAttributeLabel"
							// and "Role attribute name". When both configured names are equal, a
							// single non-Delete attribute yields both a profile and a role duty.
							if (attributeName.equalsIgnoreCase(roleAttrName)) {
								if (RequestBeneficiaryEntityAttribute.ACTION.Delete
										.equals(targetEntityData.getAction())) {
									entitlementRecsMap.remove(targetEntityData
											.getRowKey());
									continue;
								}

								DutyType targetSystemEntitlement = new DutyType();
								targetSystemEntitlement.setAttributes(null);
								targetSystemEntitlement.setName("Role");

								List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData
										.getChildAttributes();
								logger
										.debug(className
												+ " : "
												+ methodName
												+ ":: targetEntityChildDataList.size() - "
												+ targetEntityChildDataList
														.size());
								String roleValue = "";
								String childAttrName = null;
								for (RequestBeneficiaryEntityAttribute targetEntityChildData : targetEntityChildDataList) {
									childAttrName = targetEntityChildData
											.getName();
									logger.debug(className + " : "
											+ methodName
											+ ":: childAttrName - "
											+ childAttrName);
									Serializable s1 = targetEntityChildData
											.getValue();
									String childAttrValue = "";
									if (s1 != null) {
										childAttrValue = s1.toString();
									}

									if (hmSODConfiguration
											.get("RoleAttributeLabel")
											.equalsIgnoreCase(childAttrName)) {
										roleValue = childAttrValue;
										logger.debug(className + " : "
												+ methodName
												+ ":: roleValue" + roleValue);
									}

								}

								String sFieldName = hmSODConfiguration
										.get("Role attribute name");

								String sRoleDecodeValue = getFormattedAttributeValue(roleValue);
								logger.debug(className + " : " + methodName
										+ ":: sRoleDecodeValue - "
										+ sRoleDecodeValue);

								logger
										.info(className + " : " + methodName
												+ ":: Creating duty of type ROLE...");
								Duty targetSystemRespData = createDuty(
										sFieldName, sRoleDecodeValue,
										targetSystemEntitlement, sdsCtxRegID);

								logger
										.info(className
												+ " : "
												+ methodName
												+ ":: Adding duty to the list of duties...");
								entitlementRecs.add(targetSystemRespData);
							}

						}
					}
				}
			}
		} catch (RequestServiceException e1) {
			logger.error(className + " : " + methodName
					+ ":: Error getting request service : " + e1
					+ e1.getMessage());
			// Request service failures are wrapped with their cause kept. Permission failures are
			// handled the same way below.
			throw new SILServiceComponentException(e1.getMessage(), e1);
		} catch (NoRequestPermissionException e) {
			logger.error(className + " : " + methodName
					+ ":: Error getting request service : " + e
					+ e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		// The added duties come first, followed by the remaining old or entitlement duties. With
		// two old rows, one deleted and one added, the array holds [added, remaining old].
		if (entitlementRecsMap.values().size() != 0) {
			entitlementRecs.addAll(entitlementRecsMap.values());
		}
		int respRowCount = entitlementRecs.size();
		targetSystemEntitlementDataRecs = new Duty[respRowCount];

		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++) {
			targetSystemEntitlementDataRecs[dutyIndex] = entitlementRecs
					.get(dutyIndex);
		}

		SoDAnalysisInput[] sodInput = null;
		List<User> targetSystemUsers = getUserDetails(inputData);

		// With no target users, sodInput stays null and null is returned, whereas transformInput
		// returns an empty array.
		if ((targetSystemUsers != null) && (!targetSystemUsers.isEmpty())) {
			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			logger
					.info(className + " : " + methodName
							+ " :: Iterating through target sytem users list :: STARTED");
			int SoDAnalysisInputIndex = 0;
			for (User targetSystemUser : targetSystemUsers) {

				Attribute[] userAttrs = new Attribute[1];
				Attribute usrattr1 = new Attribute();

				logger.debug("Setting userid manually");
				// The ID is read before setAttributes replaces the attribute array, for the same
				// reason as in transformInput.
				String userID = getUserId(targetSystemUser);

				usrattr1.setName("userid");
				usrattr1.setValue(userID);
				userAttrs[0] = usrattr1;

				targetSystemUser.setAttributes(userAttrs);
				logger.info(className + " : " + methodName
						+ ":: targetSystemUser - " + targetSystemUser);

				// All users share one duty array instance.
				targetSystemUser
						.setDutyList(targetSystemEntitlementDataRecs);

				SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}

			logger
					.info(className + " : " + methodName
							+ " :: Iterating through target ssytem users list :: FINISHED");
		}
		logger.debug(className + " : " + methodName + ":: sodInput - "
				+ sodInput);

		logger.info(className + " : " + methodName + ":: FINISHED");
		return sodInput;
	}

	/**
	 * This method opens a database connection using the JDBC URL and admin
	 * credentials stored in the Connector IT Resource
	 * 
	 * @param ITResInstanceIntf
	 * @param connectorITResKey
	 * @return db context
	 * @throws SILServiceComponentException
	 */
	private Connection getDBContext(
			tcITResourceInstanceOperationsIntf ITResInstanceIntf,
			String connectorITResKey) throws SILServiceComponentException {
		String methodName = "getDBContext";
		logger.info(className + " : " + methodName + ":: STARTED");
		// The map receives the keys "url", "username", "password" and, when present, "driver",
		// which DBOperationsTest.connectToDB reads.
		Map<String, String> param = new HashMap<String, String>();

		try {
			long plITResourceInstanceKey = Long.parseLong(connectorITResKey);
			// This reads different column names than getITResourceAttribute, because the two
			// methods use different result sets.
			tcResultSet ITResParametersResultSet = ITResInstanceIntf
					.getITResourceInstanceParameters(plITResourceInstanceKey);
			int ITResRowcount = ITResParametersResultSet.getRowCount();
			for (int ITResIndex = 0; ITResIndex < ITResRowcount; ITResIndex++) {
				ITResParametersResultSet.goToRow(ITResIndex);
				String key = ITResParametersResultSet
						.getStringValue("IT Resources Type Parameter.Name");
				String value = ITResParametersResultSet
						.getStringValue("IT Resources Type Parameter Value.Value");

				// Parameter names match ignoring case, and other parameters are ignored. A driver
				// class is added only when the URL contains the text "oracle".
				if ("JDBC URL".equalsIgnoreCase(key)) {
					param.put("url", value);
					if (value.contains("oracle"))
						param.put("driver", "oracle.jdbc.driver.OracleDriver");
				}
				else if ("Admin ID".equalsIgnoreCase(key))
					param.put("username", value);
				else if ("Admin Password".equalsIgnoreCase(key))
					param.put("password", value);
			}
		} catch (tcAPIException e) {
			logger.error("=================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			logger.error("=================================================");
			// IT resource API failures become unchecked RuntimeExceptions, while connection
			// failures below become SILServiceComponentException.
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcColumnNotFoundException e) {
			logger.error("=================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			logger.error("=================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcITResourceNotFoundException e) {
			logger.error("=================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			logger.error("=================================================");
			throw new RuntimeException(e.getMessage(), e);
		}

		Connection dataBase = null;
		try {
			// The connection is returned open, and this method never closes it.
			dataBase = DBOperationsTest.connectToDB(param);
		} catch (SILInfrastructureException e) {
			logger.error("=================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			logger.error("=================================================");
			throw new SILServiceComponentException(e.getMessage(), e);
		}

		logger.debug(className + " : " + methodName + ":: FINISHED");
		return dataBase;
	}

	/**
	 * This method gets the target system users list from InputData
	 * 
	 * @param inputData
	 * @return targetSystemUsers list
	 */
	private List<User> getUserDetails(Map<String, Object> inputData) {
		String methodName = "setUserDetails";
		logger.debug(className + " : " + methodName + ":: STARTED");
		List<User> targetSystemUsers = new ArrayList<User>();

		// A null map gives an empty list. Otherwise whatever "Target System User" holds is
		// returned, which is null when that key is absent.
		if (inputData != null) {
			targetSystemUsers = (ArrayList) inputData.get("Target System User");
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return targetSystemUsers;
	}

	/**
	 * This method retrieves Old data from Process Form
	 * 
	 * @param processInstKey
	 * @param sdkKey
	 * @param sdsCtxRegID
	 * @return entitlementRecs
	 */

	private Map<String, Duty> getOldData(long processInstKey, long sdkKey,
			long sdsCtxRegID, String connectorITResKey,
			List<String> childFormKeys, String objectName) {
		String methodName = "getOldData";
		logger.info(className + " : " + methodName + ":: STARTED");
		Map<String, Duty> entitlementRecs = new HashMap<String, Duty>();
		// The services are fetched without a local catch. Their failures reach
		// transformInputRequest, whose general catch logs them and leaves the old data empty.
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = Platform
				.getService(tcITResourceInstanceOperationsIntf.class);

		tcLookupOperationsIntf lookupIntf = Platform
				.getService(tcLookupOperationsIntf.class);

		tcFormDefinitionOperationsIntf formDefIntf = Platform
				.getService(tcFormDefinitionOperationsIntf.class);

		tcFormInstanceOperationsIntf formInstanceOperationsIntf = Platform
				.getService(tcFormInstanceOperationsIntf.class);

		/*
		 * Fetching IT Resource attribute values and storing them in ITR Data
		 * Map
		 */
		Hashtable<String, String> htITRAttrs = getITResourceAttribute(Long
				.parseLong(connectorITResKey), ITResInstanceIntf);
		logger.info(className + " : " + methodName
				+ ":: IT Resource attributes size - " + htITRAttrs.size());

		String configLookup = htITRAttrs
				.get("Configuration Lookup");
		if (configLookup == null) {
			// reference - translated versions of default Connector IT Resource
			configLookup = htITRAttrs
					.get("Configuration lookup");
		}

		/*
		 * Fetching lookup values from "Configuration Lookup" value received
		 * from Connector IT Resource.
		 */
		HashMap<String, String> umConfiguration = getLookUpValues(configLookup,
				lookupIntf);

		// This map is the SoD lookup itself. Its emptiness, unlike the connector-map test in
		// transformInput, decides between the configured form lists and the WsClientUtil fallback.
		HashMap<String, String> hmConfiguration = getLookUpValues(umConfiguration
				.get("SOD Configuration lookup"), lookupIntf);

		logger.info(className + " : " + methodName
				+ ":: SOD Configuration Lookup Values: " + hmConfiguration);

		String sRoleForms = null;
		String sProfileForms = null;
		String sRoleAttributeName = null;
		String sProfileAttributeName = null;
		List<String> roleFormsList = new ArrayList<String>();
		List<String> profileFormsList = new ArrayList<String>();

		logger.info("hmConfiguration (transformInput):: "
				+ hmConfiguration.isEmpty());
		// When the SoD lookup has entries, the role and profile form names are split on
		// semicolons. Otherwise the forms are classified by "ROLE" and "PROFILE" in their table
		// names.
		if (!hmConfiguration.isEmpty()) {
			logger.info("hmConfiguration: " + hmConfiguration);
			sRoleForms = hmConfiguration.get("Role form names");
			sProfileForms = hmConfiguration.get("Profile form names");
			sRoleAttributeName = hmConfiguration.get("Role attribute name");
			sProfileAttributeName = hmConfiguration
					.get("Profile attribute name");
			roleFormsList = getTokenizedStringlist(sRoleForms, ";");
			profileFormsList = getTokenizedStringlist(sProfileForms, ";");
		} else {
			hmConfiguration = util.getConfigurationDetails(Long
					.parseLong(connectorITResKey), objectName);
			for (String sChildFormKeyString : childFormKeys) {
				String sChildFormName = getFormNameFromKey(formDefIntf,
						sChildFormKeyString);
				if (sChildFormName.contains("ROLE")) {
					sRoleForms = sChildFormName;
					sRoleAttributeName = hmConfiguration
							.get("Role attribute name");
					roleFormsList.add(sChildFormName);
				} else if (sChildFormName.contains("PROFILE")) {
					sProfileForms = sChildFormName;
					sProfileAttributeName = hmConfiguration
							.get("Profile attribute name");
					profileFormsList.add(sChildFormName);
				}
			}
		}

		Map<String, String> attr = new HashMap<String, String>();
		String sdkName = null;
		attr.put("Structure Utility.Key", String.valueOf(sdkKey));
		String sFieldName = null;
		try {
			tcResultSet formResultSet = formDefIntf.findForms(attr);

			sdkName = formResultSet.getStringValue("Structure Utility.Table Name");
			logger.info(className + " : " + methodName
					+ ":: Parent Form Name : " + sdkName);

			// The child forms are listed for the parent form version stored with this process
			// instance, not for the active version used by getAssignedDuties.
			int version = formInstanceOperationsIntf
					.getProcessFormVersion(processInstKey);
			logger.info(className + " : " + methodName
					+ ":: Parent Form Version : " + version);

			tcResultSet childFormsResultSet = formInstanceOperationsIntf
					.getChildFormDefinition(sdkKey, version);
			int numChildForms = childFormsResultSet.getRowCount();
			logger.info(className + " : " + methodName
					+ ":: Child form count - " + numChildForms);

			for (int childFormIndex = 0; childFormIndex < numChildForms; childFormIndex++) {
				childFormsResultSet.goToRow(childFormIndex);
				String childFormKeyString = childFormsResultSet
						.getStringValue("Structure Utility.Child Tables.Child Key");

				// Definition rows with a blank child key, or whose key resolves to a blank name,
				// are skipped.
				if ((childFormKeyString == null)
						|| ("".equals(childFormKeyString))) {
					continue;
				}

				String sChildFormName = getFormNameFromKey(formDefIntf,
						childFormKeyString);
				logger.info(className + " : " + methodName
						+ ":: Child FormName - " + sChildFormName);

				if ((sChildFormName == null) || ("".equals(sChildFormName))) {
					continue;
				}

				String childFormEntitlementName = null;
				// The "<form>_key" column identifies each child row. Its value becomes the map key
				// that request Delete actions later remove.
				String rowKey = sChildFormName + "_key";
				String childFormSystemName = sChildFormName + "_SYSTEMNAME";

				DutyType targetSystemEntitlement = new DutyType();
				targetSystemEntitlement.setAttributes(null);

				// Role forms are tested first, then profile forms, and a form in neither list is
				// skipped.
				if (roleFormsList.contains(sChildFormName)) {
					targetSystemEntitlement.setName("Role");
					childFormEntitlementName = sChildFormName
							+ "_"
							+ hmConfiguration
									.get("Role attribute name");
					logger.info(className + " : " + methodName
							+ ":: Child Form EntitlementName(ROLE) - "
							+ childFormEntitlementName);

					sFieldName = hmConfiguration.get("Role attribute name");
				}else if (profileFormsList.contains(sChildFormName)) {

					targetSystemEntitlement.setName("Profile");
					childFormEntitlementName = sChildFormName
							+ "_"
							+ hmConfiguration
									.get("Profile attribute name");
					logger.info(className + " : " + methodName
							+ ":: Child Form EntitlementName(PROFILE) - "
							+ childFormEntitlementName);
					sFieldName = hmConfiguration.get("Profile attribute name");
				}else {
					continue;
				}

				if ((childFormEntitlementName == null)
						|| ("".equals(childFormEntitlementName))) {
					continue;
				}

				long childFormKey = Long.parseLong(childFormKeyString);
				tcResultSet childFormDataResultSet = null;

	
					// These are the rows of this child form stored for the process instance. A
					// null result skips the form.
					childFormDataResultSet = formInstanceOperationsIntf
							.getProcessFormChildData(childFormKey,
									processInstKey);

				if (childFormDataResultSet == null) {
					continue;
				}

				int childFormFieldValueRowCount = childFormDataResultSet
						.getRowCount();

				for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
					childFormDataResultSet.goToRow(childFormFieldValueIndex);
					String rowKeyValue = childFormDataResultSet
							.getStringValue(rowKey);
					String childFormEntitlementFieldValue = childFormDataResultSet
							.getStringValue(childFormEntitlementName);
					logger.info(className + " : " + methodName
							+ ":: Child Form EntitlementFieldValue - "
							+ childFormEntitlementFieldValue);
					// Only the first tilde is stripped, so any later tilde is kept for the system
					// value test below.
					String childFormEntitlementFieldValue_only = getFormattedAttributeValue(childFormEntitlementFieldValue);
					logger
							.info(className
									+ " : "
									+ methodName
									+ ":: Formatted Child Form EntitlementFieldValue with system - "
									+ childFormEntitlementFieldValue_only);
					String childFormSystemValue = null;
					
					// When another tilde is left after the first was stripped, the text before it
					// is the system value. "12~SYS~Z_ROLE" becomes "SYS~Z_ROLE", which gives the
					// system value "SYS".
					int delimiterIndex = childFormEntitlementFieldValue_only.indexOf("~");
						if(delimiterIndex < 0)
						{	
							// With no further tilde, the system value is taken as the segment just
							// before the last dot. For example "ROLE.DS.X" gives the prefix
							// "ROLE.DS" and then "DS". A value with no dot has no system value, so
							// its row is skipped below.
							int dotIndex=childFormEntitlementFieldValue_only.lastIndexOf(".");
							String roleDotDataSource = dotIndex < 0 ? "" : childFormEntitlementFieldValue_only.substring(0, dotIndex);
							childFormSystemValue= roleDotDataSource
										.substring(roleDotDataSource.lastIndexOf(".") + 1);
						}else {
							childFormSystemValue =childFormEntitlementFieldValue_only.substring(
										0, delimiterIndex);
						}	

					logger.info(className + " : " + methodName
							+ ":: Child Form SystemValue - "
							+ childFormSystemValue);
					// The system value is cut after a tilde once more. "SYS" has none and stays
					// "SYS".
					String childFormSystemValue_only = getFormattedAttributeValue(childFormSystemValue);
					logger
							.info(className
									+ " : "
									+ methodName
									+ ":: Formatted Child Form SystemValue - "
									+ childFormSystemValue_only);
					logger
							.info(className
									+ " : "
									+ methodName
									+ ":: Formatted Child Form EntitlementFieldValueOnly - "
									+ childFormEntitlementFieldValue_only);

					// Rows with an empty entitlement or system value are skipped. The stored
					// entitlement keeps its system prefix, as in "SYS~Z_ROLE".
					if ((childFormEntitlementFieldValue_only == null)
							|| ("".equals(childFormEntitlementFieldValue_only))) {
						continue;
					}

					if ((childFormSystemValue_only == null)
							|| ("".equals(childFormSystemValue_only))) {
						continue;
					}

					Duty targetSystemRespData = createDuty(sFieldName,
							childFormEntitlementFieldValue_only,
							targetSystemEntitlement, sdsCtxRegID);
					// Duties are keyed by the row's key value. Two rows with the same key leave
					// only the later duty.
					entitlementRecs.put(rowKeyValue, targetSystemRespData);
				}
			}
		} catch (Exception e) {
			// Any failure ends the scan of the remaining forms and rows, and the duties collected
			// so far are returned.
			logger.error(className + " : " + methodName
					+ ":: Error getting old data from Process Form : " + e
					+ e.getMessage());
		}

		logger.info(className + " : " + methodName + ":: END");
		return entitlementRecs;
	}

	/**
	 * this method provides the Attribute name configured in Request dataset
	 * page, for Role or Profile.
	 * 
	 * @param request
	 * @param entity
	 * @param dutyType
	 * @param hmSODConfiguration
	 * @return attrName
	 */
	private String getAttrName(Request request,
			RequestBeneficiaryEntity entity, String dutyType,
			Map<String, String> hmSODConfiguration) throws SILServiceComponentException {
		String methodName = "getAttrName";
		logger.info(className + " : " + methodName + ":: STARTED");
		String attrName = "";
		RequestDataSet requestDataSet = null;
		RequestService requestService = Platform
				.getService(RequestService.class);
		try {

			String requestModel = request.getRequestModelName();
			logger.info(className + " : " + methodName + ":: requestModel - "
					+ requestModel);
			// The dataset is chosen by the request model name together with the entity's subtype.
			requestDataSet = requestService.getRequestDataSet(requestModel,
					entity.getEntitySubType());

			List<AttributeReference> attrRefList = requestDataSet
					.getAttributeReference();

			for (AttributeReference attributeReference : attrRefList) {

				String attrRef = attributeReference.getAttrRef();
				logger.info(className + " : " + methodName + ":: attrRef - "
						+ attrRef);

				/*
				 * return by parsing Profile or Role config values
				 */
				List<String> roleFormsList = new ArrayList<String>();
				List<String> profileFormsList = new ArrayList<String>();

				// The configured form names are read and split again for each attribute reference.
				String sRoleForms = hmSODConfiguration
						.get("Role form names");
				String sProfileForms = hmSODConfiguration
						.get("Profile form names");

				roleFormsList = getTokenizedStringlist(sRoleForms, ";");
				profileFormsList = getTokenizedStringlist(sProfileForms, ";");

				// The request dataset attribute reference is matched against the configured form
				// names. The first match for the requested duty type wins, and "" is returned when
				// none matches.
				if ((dutyType.equalsIgnoreCase("Profile") && (profileFormsList
						.contains(attrRef)))) {

					attrName = attributeReference.getName();
					logger.info(className + " : " + methodName
							+ ":: attrName - " + attrName);
					break;
				} else if ((dutyType.equalsIgnoreCase("Role") && (roleFormsList
						.contains(attrRef)))) {
					attrName = attributeReference.getName();
					logger.info(className + " : " + methodName
							+ ":: attrName - " + attrName);
					break;
				}

			}
		} catch (RequestServiceException e) {
			logger.error(className + " : " + methodName
					+ ":: Error getting Request Dataset attributes: " + e
					+ e.getMessage());
			// Dataset failures are wrapped with their cause kept and stop transformInputRequest.
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		logger.info(className + " : " + methodName + ":: FINISHED");
		return attrName;
	}

	/**
	 * This method tokenizes the input string based on the delimiters provided
	 * as a String and returns the tokenized Strings in a list.
	 */
	public List<String> getTokenizedStringlist(String sTokenizingStr,
			String sDelimiter) {
		List<String> tokenizedList = new ArrayList<String>();
		logger.info("sTokenizingStr :" + sTokenizingStr + " sDelimiter :"
				+ sDelimiter);
		// A null string or delimiter gives an empty list.
		if (sTokenizingStr != null && sDelimiter != null) {
			StringTokenizer st = new StringTokenizer(sTokenizingStr, sDelimiter); // The StringTokenizer class allows you to break a string
																					// into tokens.
			int index = 0;
			// Each character of sDelimiter acts as a separator, empty tokens are dropped and
			// tokens are not trimmed. "A;;B; C" gives [A, B, " C"], so a space after a semicolon
			// stops that name from matching a form name exactly.
			while (st.hasMoreTokens()) {
				String sTokenizedStr = st.nextToken();
				// index always equals the list size here, so each token is appended at the end.
				tokenizedList.add(index, sTokenizedStr);
				logger.info("tokenized String :" + sTokenizedStr);
				index++;
			}
		}
		return tokenizedList;
	}

	/**
	 * This method provides the application name from application id
	 * 
	 * @param db
	 * @param applicationId
	 * @return appFullName
	 * @throws SQLException
	 */
	private String getAppFullName(Connection db, long applicationId)
			throws SQLException {
		String methodName = "getAppFullName";
		logger.debug(className + " : " + methodName + ":: STARTED");
		String appFullName = "";
		PreparedStatement statement = null;
		ResultSet appResult = null;
		try {
			// The query is limited to the "US" language row. The first row's name is returned, or
			// "" when none matches.
			statement = db
					.prepareStatement("select APPLICATION_NAME from FND_APPLICATION_TL, FND_APPLICATION where FND_APPLICATION_TL.APPLICATION_ID=FND_APPLICATION.APPLICATION_ID"
							+ " and FND_APPLICATION.APPLICATION_ID=? and LANGUAGE=? ");
			statement.setLong(1, applicationId);
			statement.setString(2, "US");

			appResult = statement.executeQuery();
			if (appResult.next()) {
				appFullName = appResult.getString("APPLICATION_NAME");
			}
		} finally {
			// The result set and statement are closed even on failure. The connection is not, and
			// stays the caller's to close.
			if (appResult != null) {
				appResult.close();
			}
			if (statement != null) {
				statement.close();
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return appFullName;
	}

	/**
	 * This method retrieves the responsibility name of the oracle application
	 * for the given application id and responsibility application id
	 * 
	 * @param pRespId
	 * @param pAppId
	 * @param db
	 * @return responsibilityName
	 * @throws SQLException
	 */
	private String getResponsibilityName(long pRespId, long pAppId,
			Connection db) throws SQLException {
		String methodName = "getResponsibilityName";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.info(className + " : " + methodName + "::pRespId : " + pRespId);
		logger.info(className + " : " + methodName + "::pAppId : " + pAppId);
		// A null connection throws a RuntimeException with no message.
		if (db == null) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - Database connection is null");
			logger.error("====================================================");
			throw new RuntimeException();
		}
		String responsibilityName = null;
		PreparedStatement statement = null;
		ResultSet appResult = null;
		try {
			statement = db
					.prepareStatement("SELECT responsibility_name,LANGUAGE FROM fnd_responsibility_tl WHERE responsibility_id=? AND application_id=?");
			statement.setLong(1, pRespId);
			statement.setLong(2, pAppId);

			appResult = statement.executeQuery();
			// The loop keeps the last name it sees but stops at the first row whose LANGUAGE is
			// "US" or "AMERICAN". Rows (N1, D) and (N2, US) give N2, rows only in D give the last
			// one, and no rows give null.
			while (appResult.next()) {

				responsibilityName = appResult.getString("responsibility_name");
				String lang = appResult.getString("LANGUAGE");
				if ("US".equalsIgnoreCase(lang)
						|| "AMERICAN".equalsIgnoreCase(lang)) {
					responsibilityName = appResult
							.getString("responsibility_name");
					break;
				}
			}

		} catch (SQLException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			// Query errors become unchecked exceptions. The close calls in finally can still throw
			// the declared SQLException.
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (appResult != null) {
				appResult.close();
			}
			if (statement != null) {
				statement.close();
			}
		}
		logger.debug(className + " : " + methodName
				+ " :: responsibilityName : " + responsibilityName);
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return responsibilityName;
	}

	/**
	 * This method retrieves the Role Display name of the Oracle role for the
	 * given role name
	 * 
	 * @param roleName
	 * @param db
	 * @return roleDisplayName
	 * @throws SQLException
	 */
	private String getRoleDisplayName(String roleName, Connection db)
			throws SQLException {
		String methodName = "getRoleDisplayName";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.info(className + " : " + methodName + "::roleName : " + roleName);

		if (db == null) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - Database connection is null");
			logger.error("====================================================");
			throw new RuntimeException();
		}
		String roleDisplayName = null;
		PreparedStatement statement = null;
		ResultSet appResult = null;
		try {
			// Only rows with the query's fixed orig_system value are read. The language rule below
			// matches getResponsibilityName.
			statement = db
					.prepareStatement("SELECT display_name, LANGUAGE FROM wf_local_roles WHERE name=? and orig_system = 'UMX'");
			statement.setString(1, roleName);

			appResult = statement.executeQuery();
			// The display name comes from the first US or AMERICAN row, otherwise from the last
			// row read, and is null when no row exists.
			while (appResult.next()) {
				roleDisplayName = appResult.getString("display_name");
				String lang = appResult.getString("LANGUAGE");
				if ("US".equalsIgnoreCase(lang)
						|| "AMERICAN".equalsIgnoreCase(lang)) {
					roleDisplayName = appResult.getString("display_name");
					break;
				}
			}

		} catch (SQLException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			if (appResult != null) {
				appResult.close();
			}
			if (statement != null) {
				statement.close();
			}
		}
		logger.debug(className + " : " + methodName
				+ " :: roleDisplayName : " + roleDisplayName);
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return roleDisplayName;
	}
	
	
	private Map<String, Duty> populateEntitlementData(
			Map<String, Object> inputData, long lSdsCtxRegID) throws SILServiceComponentException
			{
		System.out.println("Entering populate entitlement");
		String methodName = "populateEntitlementData";
		logger.debug(className + " : " + methodName + ":: STARTED");
		tcFormDefinitionOperationsIntf formDefinitionIntf = null;
		tcLookupOperationsIntf lookupOperationsIntf = null;
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;

		// All three services must be available, and a failure ends the method with a
		// RuntimeException.
		try {
			formDefinitionIntf = Platform
					.getService(tcFormDefinitionOperationsIntf.class);
			ITResInstanceIntf = Platform
					.getService(tcITResourceInstanceOperationsIntf.class);
			lookupOperationsIntf = Platform
					.getService(tcLookupOperationsIntf.class);
		} catch (NoSuchServiceException e) {
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		} catch (ServiceInitializationException e) {
			logger.error(className + " : " + methodName
					+ ":: Error Message - " + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}

		// The per-thread key is set again from the input, which gives the same value
		// transformInputRequest already stored.
		lITResKey.set(Long.parseLong((String) inputData
				.get("Connector IT Resource.Key")));
		logger.info("IT resource key " + lITResKey.get());

		/*
		 * Fetching IT Resource attribute values and storing them in ITR Data
		 * Map
		 */
		Hashtable<String, String> htITRAttrs = getITResourceAttribute(
				lITResKey.get(), ITResInstanceIntf);
		logger.info("htITRAttrs.size " + htITRAttrs.size());

		String sLookupDefinition4SAPUM = htITRAttrs
				.get("Configuration Lookup");
		if (sLookupDefinition4SAPUM == null) {
			// reference - translated versions of default Connector IT Resource
			sLookupDefinition4SAPUM = htITRAttrs
					.get("Configuration lookup");
		}
		logger.info("sLookupDefinition4SAPUM : " + sLookupDefinition4SAPUM);

		/*
		 * Fetching lookup values from "Configuration Lookup" value received
		 * from Connector IT Resource.
		 */
		HashMap<String, String> hmConfiguration = getLookUpValues(
				sLookupDefinition4SAPUM, lookupOperationsIntf);
		logger.info("SAPUM Configuration Lookup Values: " + hmConfiguration);

		/*
		 * Fetching "SOD Configuration lookup" value from Configuration Lookup
		 * (map) received from local variable - hmConfiguration. This code is
		 * located after the invocation of "getLookupValues" to get
		 * "Configuration Lookup" values. This is being done in order only after
		 * getting the "Configuration Lookup" values, we can fetch the
		 * sLookupDefinition4SOD value.
		 */
		String sLookupDefinition4SOD = hmConfiguration
				.get("SOD Configuration lookup");
		logger.info("sLookupDefinition4SOD : " + sLookupDefinition4SOD);

		/*
		 * Fetching lookup values from "SOD Configuration lookup" value received
		 * from the "Configuration Lookup".
		 */
		HashMap<String, String> hmSODConfiguration = getLookUpValues(
				sLookupDefinition4SOD, lookupOperationsIntf);
		logger.info("SOD Configuration Lookup Values: " + hmSODConfiguration);

		objectName.set((String) inputData.get("Object.Name"));
		String sRoleForms = null;
		String sProfileForms = null;
		String sRoleAttributeName = null;
		String sProfileAttributeName = null;
		List<String> roleFormsList = new ArrayList<String>();
		List<String> profileFormsList = new ArrayList<String>();

		// As in transformInput, the connector map's emptiness chooses between the configured form
		// lists and the name-based fallback.
		logger.info("hmConfiguration (transformInput):: "
				+ hmConfiguration.isEmpty());
		/*
		 * Setting SAP UM Configuration properties.
		 */
		if (!hmConfiguration.isEmpty()) {
			logger.info("hmSODConfiguration: " + hmSODConfiguration);
			sRoleForms = hmSODConfiguration.get("Role form names");
			sProfileForms = hmSODConfiguration.get("Profile form names");
			sRoleAttributeName = hmSODConfiguration.get("Role attribute name");
			sProfileAttributeName = hmSODConfiguration
					.get("Profile attribute name");
			roleFormsList = getTokenizedStringlist(sRoleForms, ";");
			profileFormsList = getTokenizedStringlist(sProfileForms, ";");
		} else {
			hmSODConfiguration = util.getConfigurationDetails(lITResKey.get(),
					objectName.get());
			// "ChildFormsList" is read only in the fallback branch, and there it must be present.
			List<String> childFormKeys = (ArrayList) inputData
			.get("ChildFormsList");
			logger.info("Child Form Keys :" + childFormKeys);

			for (String sChildFormKeyString : childFormKeys) {
				String sChildFormName = getFormNameFromKey(formDefinitionIntf,
						sChildFormKeyString);
				if (sChildFormName.contains("ROLE")) {
					sRoleForms = sChildFormName;
					sRoleAttributeName = hmSODConfiguration
							.get("Role attribute name");
					roleFormsList.add(sChildFormName);
				} else if (sChildFormName.contains("PROFILE")) {
					sProfileForms = sChildFormName;
					sProfileAttributeName = hmSODConfiguration
							.get("Profile attribute name");
					profileFormsList.add(sChildFormName);
				}
			}
		}

		Map<String,Duty> entitlementRecsMap = new HashMap<String, Duty>();

		try {
			logger.debug("After Entitlement Map");
			// ENTITLEMENT_MAP maps keys to Entitlement objects. If the entry is absent, the loop
			// throws at once and the catch below leaves the map empty.
			Map<String,Entitlement> entitlementMap = (Map<String,Entitlement>) inputData.get("ENTITLEMENT_MAP");
			logger.debug("Before Entitlement Map");
			logger.debug("Iterate using Entitlement Map Key set....b4 loop");
			for (String entKey : entitlementMap.keySet()) {
				String sChildFormName = null;
				Entitlement ent = entitlementMap.get(entKey);
				logger.debug("Getting entitlement code....inside loop");
				String entCode = ent.getEntitlementCode();
				logger.info(className + " : " + methodName
						+ "::Entitlement key - " + entKey);
				logger.info(className + " : " + methodName
						+ "::Entitlement Code - " + entCode);

				// The entitlement's form key is resolved to a table name, which is then looked up
				// in the role and profile lists.
				String sChildFormKeyString = String.valueOf(ent.getFormKey());
				logger.info("from Entitlement Map...." + className + " : " + methodName
						+ ":: Form Key - " + sChildFormKeyString);
				sChildFormName = getFormNameFromKey(formDefinitionIntf,
						sChildFormKeyString);
				logger.info("from Entitlement Map...." + className + " : " + methodName
						+ ":: Form Name - " + sChildFormName);
				logger.info("Child Form Name" + sChildFormName);
				String sEntitlementColumnName = null;
				DutyType dutyType = new DutyType();
				dutyType.setAttributes(null);
				String sFieldName = null;

				// Both tests run, so a form in both lists ends up as Profile. A form in neither
				// list still yields a duty, with a null field name and an unnamed type.
				if (roleFormsList.contains(sChildFormName)) {
					dutyType.setName("Role");
					logger.info("sChildFormName...:" + sChildFormName
							+ " dutyType :" + dutyType.getName());
					logger
							.info("Final String :"
									+ sChildFormName
									+ "_"
									+ hmSODConfiguration
											.get("Role attribute name"));
					sFieldName = hmSODConfiguration.get("Role attribute name");
				}
				
				if (profileFormsList.contains(sChildFormName))
				{
					dutyType.setName("Profile");
					logger.info("sChildFormName...:" + sChildFormName
							+ " dutyType :" + dutyType.getName());
					logger
							.info("Final String :"
									+ sChildFormName
									+ "_"
									+ hmSODConfiguration
											.get("Profile attribute name"));
					sFieldName = hmSODConfiguration
							.get("Profile attribute name");
				}

				logger.info("Entitlement column name "+sEntitlementColumnName);

				// The entitlement code is cut after its first tilde, so "12~Z_ROLE" gives
				// "Z_ROLE".
				String sEntitlementCodeValue = getFormattedAttributeValue(entCode);
				logger.debug("sEntitlementCodeValue : "+sEntitlementCodeValue);
				logger.debug("dutyType : "+dutyType.getName());
				logger.debug("entKey : "+entKey);
				Duty dutyData = createDuty(sFieldName, sEntitlementCodeValue, dutyType, lSdsCtxRegID);
				// Keys from ENTITLEMENT_MAP are kept unchanged, so transformInputRequest appends
				// these duties as the old data.
				entitlementRecsMap.put(entKey, dutyData);
				logger.debug("entitlementRecsMap..."+entitlementRecsMap);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			logger.error("The error occured in populateEntitlementData():"
					+ e.getMessage());
		} catch (Exception e) {
			// Any failure stops the loop, and the duties built so far are returned.
			logger.error("The error occured in populateEntitlementData():"
					+ e.getMessage());
		}

		logger.debug(className + " : " + methodName + ":: END");
		return entitlementRecsMap;
	}
}
