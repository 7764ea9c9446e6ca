package oracle.iam.request.approval.evaluation.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.EntitlementService;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder;
import oracle.iam.request.approval.evaluation.exception.PolicyEngineInputVOBuilderException;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;

public class AccountDataInputVOBuilder implements PolicyEngineInputVOBuilder {

	private String allowedInput;
	private Request request;
	private boolean isExistingEntity;

	private static final String APPTYPE_PREFIX = "appType[%s].";
	private static final String APPINSTANCE_PREFIX = "appType[%s].appInstance[%s].";
	private static final String ACCOUNT_PREFIX = "appType[%s].appInstance[%s].account[%s].";

	private static final String EXISTING_ACCOUNT_PREFIX = "existingAppType[%s].appInstance[%s].account[%s].";
	private static final String EXISTING_APPTYPE_PREFIX = "existingAppType[%s].";
	private static final String EXISTING_APPINSTANCE_PREFIX = "existingAppType[%s].appInstance[%s].";

	private static final String CHILD_ROW_INDEX_PREFIX = "[#%d].";

	private static final String PARENT_ACCOUNT_ID_ATTR = "ParentAccountId";

	private static final String APPTYPE_INPUT_REGEX = "appType[\\[\\#\\s\\w\\]]*.*";
	private static final String EXISTING_APPTYPE_INPUT_REGEX = "existingAppType[\\[\\#\\s\\w\\]]*.*";

	private static final String DATA_POPULATION_MSG = "AccountDataInputVOBuilder: Populated %s data for %s operation sucessfully.";

	public AccountDataInputVOBuilder() {
		super();
	}
	
	/**
	 * Creates a builder for the given input; inputs starting with "existing" select existing account data.
	 */
	AccountDataInputVOBuilder(String allowedInput) {
		this.allowedInput = allowedInput;
		this.isExistingEntity = allowedInput.startsWith("existing");
	}

	@Override
	public ValueObject buildVO(ValueObject inputVO, Request request) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(getClass().getName(), "buildVO");
		this.request = request;

		//=========================================================================================
		// Populate Existing account data if criteria is satisfied else new account data
		//=========================================================================================
		if (isExistingEntity && !isDataAlreadyPopulated(inputVO))
			inputVO = populateVOWithExistingAccountData(inputVO);
		else if (!isExistingEntity && !isDataAlreadyPopulated(inputVO))
			inputVO = populateVOWithAccountData(inputVO);

		RequestLogger.LOGGER.exiting(getClass().getName(), "buildVO");
		return inputVO;
	}

	private ValueObject populateVOWithExistingAccountData(ValueObject inputVO) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateVOWithExistingAccountData");

		// Only the first target entity of the first beneficiary is used; an empty beneficiary or
		// entity list throws IndexOutOfBoundsException before the try blocks, so it is not wrapped
		// in PolicyEngineInputVOBuilderException. Entity types other than Entitlement and
		// ApplicationInstance leave inputVO unchanged.
		RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0).getTargetEntities().get(0);

		if (entity.getRequestEntityType().equals(OIMType.Entitlement)) {
			inputVO = populateExistingAccountDataForEntitlementRequests(inputVO, entity);
		} else if (entity.getRequestEntityType().equals(OIMType.ApplicationInstance)) {
			inputVO = populateExistingAccountDataForAccountRequests(inputVO,entity);
		}

		RequestLogger.LOGGER.exiting(getClass().getName(), "populateVOWithExistingAccountData");
		return inputVO;
	}


	private ValueObject populateVOWithAccountData(ValueObject inputVO) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateVOWithAccountData");

		// Same first-beneficiary, first-entity rule as the existing-data path; other entity types
		// add nothing.
		RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0).getTargetEntities().get(0);

		if (entity.getRequestEntityType().equals(OIMType.Entitlement)) {
			inputVO = populateAccountDataForEntitlementRequests(inputVO, entity);
		} else if (entity.getRequestEntityType().equals(OIMType.ApplicationInstance)) {
			inputVO = populateAccountDataForAccountRequests(inputVO,entity);
		}

		RequestLogger.LOGGER.exiting(getClass().getName(), "populateVOWithAccountData");
		return inputVO;
	}

	private ValueObject populateAccountDataForEntitlementRequests(ValueObject inputVO, RequestBeneficiaryEntity entity)
			throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateAccountDataForEntitlementRequests");
		
		ProvisioningService provService = Platform.getService(ProvisioningService.class);
		EntitlementService entService = Platform.getService(EntitlementService.class);

		Account account = null;
		String accountDataPrefix = null, entitlementPrefix = null;
		
		try {
			// Operations other than MODIFY and PROVISION leave account null, so nothing is added
			// for them.
			if (entity.getOperation().equals("MODIFY")) {
				EntitlementInstance entitlementInstance = provService.getEntitlementInstance(Long.parseLong(entity.getEntityKey()));
				account = provService.getAccountDetails(entitlementInstance.getAccountKey());
				// Request values for an entitlement go under the account prefix plus the
				// entitlement form name and row index 0, e.g.
				// "appType[AD].appInstance[AD1].account[jdoe].UD_GRP[#0].".
				entitlementPrefix = getAccountDataPrefix(account) + 
						entitlementInstance.getEntitlement().getFormName() + "[#0].";
			} else if (entity.getOperation().equals("PROVISION")) {
				Entitlement entitlement = entService.findEntitlement(Long.parseLong(entity.getEntityKey()));
				//============================================================================================
				// Get the Parent Account ID from the EntityData Attributes
				//============================================================================================
				String accountID = getParentAccountID(entity);
				// A PROVISION request without a ParentAccountId attribute adds nothing, because
				// account stays null and the block below is skipped.
				if (accountID != null) {
					// The value of ParentAccountId must be a numeric string; a non-numeric value
					// fails Long.parseLong and is reported as IAM-2053028.
					account = provService.getAccountDetails(Long.parseLong(accountID));
					accountDataPrefix = getAccountDataPrefix(account);
					// Account data is added only on PROVISION; on MODIFY only metadata and the
					// request values are added.
					populateAccountDataToInputVO(account, inputVO, accountDataPrefix);
					entitlementPrefix = accountDataPrefix + 
							entitlement.getFormName() + "[#0].";
				}
			}
			
			if (account != null) {
				inputVO = populateAppTypeMetadata(inputVO, account.getAppInstance(),getAppTypePrefix(account));
				inputVO = populateAppInstanceMetadata(inputVO, account.getAppInstance(), getAppInstancePrefix(account));
				inputVO = populateVOWithAccountDataFromRequest(inputVO, entity, entitlementPrefix);
			}
				
		} catch (Exception e) {
			Serializable params[] = { entity.getRequestEntityType(), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053028", params), e);
			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053028", params), e);
		}

		RequestLogger.LOGGER.fine(String.format(DATA_POPULATION_MSG, isExistingEntity ? "existing" : "", entity
				.getOperation()));
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateAccountDataForEntitlementRequests");
		return inputVO;
	}

	private ValueObject populateAccountDataForAccountRequests(ValueObject inputVO,
			RequestBeneficiaryEntity entity) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateAccountDataForAccountRequests");

		ProvisioningService provService = Platform.getService(ProvisioningService.class);
		ApplicationInstanceService appInstService = Platform.getService(ApplicationInstanceService.class);

		String resourceObjectName = null, appInstanceName = null, accountName = null;
		ApplicationInstance appInstance = null;

		try {
			// Any operation other than PROVISION is treated as acting on an existing account whose
			// key is the entity key.
			if (entity.getOperation().equals("PROVISION")) {
				appInstance = appInstService.findApplicationInstanceByKey(Long.parseLong(entity.getEntityKey()));
				appInstanceName = appInstance.getApplicationInstanceName();
				resourceObjectName = appInstance.getObjectName();
				//============================================================================
				// A new account has no name yet, so a placeholder name is used
				//============================================================================
				accountName = "NEW_ACCOUNT"; 
			} else {
				Account account = provService.getAccountDetails(Long.parseLong(entity.getEntityKey()));
				resourceObjectName = account.getAppInstance().getObjectName();
				appInstance = account.getAppInstance();
				appInstanceName = appInstance.getApplicationInstanceName();
				accountName = account.getAccountDescriptiveField();
			}

			// These prefixes always use the non-existing patterns, whatever isExistingEntity is,
			// unlike getAccountDataPrefix and the related helpers.
			String appTypePrefix = String.format(APPTYPE_PREFIX, resourceObjectName);
			inputVO = populateAppTypeMetadata(inputVO, appInstance, appTypePrefix);

			String appInstancePrefix = String.format(APPINSTANCE_PREFIX, resourceObjectName, appInstanceName);
			inputVO = populateAppInstanceMetadata(inputVO, appInstance, appInstancePrefix);

			String accountDataPrefix = String.format(ACCOUNT_PREFIX, resourceObjectName, appInstanceName,
					accountName);
			inputVO = populateVOWithAccountDataFromRequest(inputVO, entity, accountDataPrefix);
		} catch (Exception e) {
			Serializable params[] = { entity.getRequestEntityType(), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053028", params), e);
			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053028", params), e);
		}

		RequestLogger.LOGGER.fine(String.format(DATA_POPULATION_MSG, isExistingEntity ? "existing" : "", entity
				.getOperation()));
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateAccountDataForAccountRequests");

		return inputVO;
	}

	private ValueObject populateExistingAccountDataForAccountRequests(
			ValueObject inputVO, RequestBeneficiaryEntity entity)
			throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateExistingAccountDataForAccountRequests");

		ProvisioningService provService = Platform.getService(ProvisioningService.class);

		try {
			Account account = provService.getAccountDetails(Long.parseLong(entity.getEntityKey()));
			//========================================================================================================
			// Get the AppType metadata
			//========================================================================================================
			inputVO = populateAppTypeMetadata(inputVO,account.getAppInstance(), getAppTypePrefix(account));
			//========================================================================================================
			// Get the application instance metadata
			//========================================================================================================
			inputVO = populateAppInstanceMetadata(inputVO, account.getAppInstance(), getAppInstancePrefix(account));
			//========================================================================================================
			// Populate account data to inputVO
			//========================================================================================================
			inputVO = populateAccountDataToInputVO(account, inputVO, getAccountDataPrefix(account));
			//========================================================================================================
			// Populate child data to the inputVO
			//========================================================================================================
			inputVO = populateExistingAccountChildData(inputVO, account, getAccountDataPrefix(account));
		} catch (Exception e) {
			Serializable params[] = { entity.getRequestEntityType(), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053029", params), e);
			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053029", params), e);
		}

		RequestLogger.LOGGER.fine(String.format(DATA_POPULATION_MSG, isExistingEntity ? "existing" : "", entity
				.getOperation()));
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateExistingAccountDataForAccountRequests");
		return inputVO;
	}

	/**
	 * Populates the inputVO with the existing account information of the account that holds the requested entitlement instance.
	 */
	private ValueObject populateExistingAccountDataForEntitlementRequests(
			ValueObject inputVO, RequestBeneficiaryEntity entity)
			throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateExistingAccountDataForEntitlementRequests");

		ProvisioningService provService = Platform.getService(ProvisioningService.class);
		try {
			EntitlementInstance entitlementInstance = provService.getEntitlementInstance(Long.parseLong(entity
					.getEntityKey()));
			Account account = provService.getAccountDetails(entitlementInstance.getAccountKey());
			// The existing-entitlement prefix ends with the entitlement code plus '.', with no row
			// index, unlike the form-name prefix used for new requests.
			String entitlementPrefix = getAccountDataPrefix(account)
					+ entitlementInstance.getEntitlement().getEntitlementCode() + ".";
			//========================================================================================================
			// Get the AppType metadata
			//========================================================================================================
			inputVO = populateAppTypeMetadata(inputVO,account.getAppInstance(), getAppTypePrefix(account));
			//========================================================================================================
			// Get the application instance metadata
			//========================================================================================================
			inputVO = populateAppInstanceMetadata(inputVO,account.getAppInstance(), getAppInstancePrefix(account));
			//========================================================================================================
			//  Populate account data to inputVO
			//========================================================================================================
			populateAccountDataToInputVO(account, inputVO, getAccountDataPrefix(account));
			//========================================================================================================
			//  Populate child data to the inputVO
			//========================================================================================================
			populateExistingAccountChildData(inputVO, account,getAccountDataPrefix(account));
		} catch (Exception e) {
			Serializable params[] = { entity.getRequestEntityType(), e.getMessage() };
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053029", params), e);
			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053029", params), e);
		}

		RequestLogger.LOGGER.fine(String.format(DATA_POPULATION_MSG, isExistingEntity ? "existing" : "", entity
				.getOperation()));
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateExistingAccountDataForEntitlementRequests");
		return inputVO;
	}
	
	/**
	 * Writes two keys under the app type prefix, e.g. "appType[AD].objectName".
	 */
	private ValueObject populateAppTypeMetadata(ValueObject inputVO, ApplicationInstance appInstance, String appTypePrefix) {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateAppTypeMetadata");
		inputVO.put(appTypePrefix + "objectName", appInstance.getObjectName());
		inputVO.put(appTypePrefix + "APP_INSTANCE.OBJECT_KEY", appInstance.getObjectKey());
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateAppTypeMetadata");
		return inputVO;
	}
	
	private ValueObject populateAppInstanceMetadata(ValueObject inputVO, ApplicationInstance appInst, String prefix) {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateAppInstanceMetadata");
		inputVO.put(prefix + "appInstanceName", appInst.getApplicationInstanceName());
		inputVO.put(prefix + "appInstanceKey", appInst.getApplicationInstanceKey());
		inputVO.put(prefix + "appInstanceType", appInst.getType());
		inputVO.put(prefix + "displayName", appInst.getDisplayName());
		inputVO.put(prefix + "itResourceName", appInst.getItResourceName());
		inputVO.put(prefix + "itResourceKey", appInst.getItResourceKey());
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateAppInstanceMetadata");
		return inputVO;
	}
	
	@SuppressWarnings("rawtypes")
	private ValueObject populateChildDataToInputVO(Map data, ValueObject inputVO, String prefix) {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateChildDataToInputVO");
		
		for (Object attr : data.keySet()) {
			inputVO.put(prefix + attr, data.get(attr));
		}
		
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateChildDataToInputVO");
		return inputVO;
	}
	
	
	
	private ValueObject populateAccountDataToInputVO(Account account, ValueObject inputVO, String prefix) {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateAccountDataToInputVO");
		
		Map<String, List<Object>> data = account.getNormalizedData();
		for (String accountAttr : data.keySet()) {
			if (!account.getAccountData().getChildData().containsKey(accountAttr)) {
				// Each normalized value is a list and only its first element is kept; a null list
				// is stored as null rather than skipped, so the key still appears in inputVO.
				Object value = data.get(accountAttr) == null ? data.get(accountAttr) : data.get(accountAttr).get(0);
				inputVO.put(prefix + accountAttr, value);
			}
		}
		
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateAccountDataToInputVO");
		return inputVO;
	}
	
	/**
	 * Flattens the request entity data into inputVO under the given prefix. Values of masked, MLS,
	 * system-type or CLOB attributes are left out; child tables are grouped by reference and
	 * written one indexed row at a time.
	 */
	public ValueObject populateVOWithAccountDataFromRequest(ValueObject inputVO, RequestBeneficiaryEntity entity, String prefix) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateVOWithAccountDataFromRequest");
		
		RequestDataSet reqDataSet = null;
		try {
			reqDataSet = RequestRepository.getInstance().getRequestDataSet(entity);
		} catch (RequestServiceException e) {
			Serializable params[] = {entity.getRequestEntityType(), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053028", params), e);
			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053028", params), e);
		}
		
		Map<AttributeReference, List<List<RequestBeneficiaryEntityAttribute>>> childTablesMap = new HashMap<AttributeReference, List<List<RequestBeneficiaryEntityAttribute>>>();
		
		for (RequestBeneficiaryEntityAttribute attr : entity.getEntityData()) {
			// An entity attribute with no matching reference in the request data set gives null,
			// and the isMls() call below then throws NullPointerException, which this method does
			// not catch.
			AttributeReference attrRef = getAttributeReference(attr.getName() , reqDataSet);
			
			// A null Boolean flag counts as false.
			boolean ismls = attrRef.isMls() == null ? false : attrRef.isMls();
			boolean ismasked = attrRef.isMasked() == null ? false : attrRef.isMasked();
			boolean issystemtype = attrRef.isSystemType() == null ? false : attrRef.isSystemType();
			boolean isClobType = attrRef.getType().equalsIgnoreCase("clob"); 
			
			//==========================================================================
			// Do not send masked, MLS, system-type or CLOB attributes to inputVO
			//==========================================================================
			if (!ismasked && !ismls && !issystemtype && !isClobType) {
				if (!attr.hasChild()) {
					inputVO.put(prefix + attrRef.getAttrRef() , attr.getValue());
				} else if ((attr.hasChild() && attr.getChildAttributes() != null) 
						&& !attr.getChildAttributes().isEmpty() && !attrRef.getAttributeReference().isEmpty()) {
					List<List<RequestBeneficiaryEntityAttribute>> childTableRows = childTablesMap.get(attrRef);
					if (childTableRows == null) childTableRows = new ArrayList<List<RequestBeneficiaryEntityAttribute>>();
					// Each parent attribute adds one row to its table, so rows keep the order of
					// getEntityData().
					childTableRows.add(attr.getChildAttributes());
					childTablesMap.put(attrRef, childTableRows);
				}
			}
		}
		
		if (!childTablesMap.isEmpty()) {
			for (AttributeReference attrRef : childTablesMap.keySet()) {
				String childTableName = attrRef.getAttrRef();
				int childTableRowCounter = 0;
				for (List<RequestBeneficiaryEntityAttribute> childRow : childTablesMap.get(attrRef)) {
					// Rows are numbered from 0 within each table, e.g. row 1 of table "UD_GRP"
					// gives prefix + "UD_GRP[#1].".
					String childTablePrefix = prefix + childTableName + String.format(CHILD_ROW_INDEX_PREFIX, childTableRowCounter);
					for (RequestBeneficiaryEntityAttribute childAttr : childRow) {
						AttributeReference childRef = getChildAttributeReference(childAttr.getName(), attrRef);
						// Child attributes with no matching child reference, or with a masked
						// reference, are skipped; the MLS, system-type and CLOB filters are not
						// applied to child attributes.
						if (childRef != null && (childRef.isMasked() == null || !childRef.isMasked()))
							inputVO.put(childTablePrefix + childRef.getAttrRef(), childAttr.getValue());						
					}
					childTableRowCounter++;
				}
			}
		}
			
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateVOWithAccountDataFromRequest");
		return inputVO;
	}
	
	/**
	 * Populates the inputVO with the child table rows of the existing account, one indexed prefix per row.
	 */
	private ValueObject populateExistingAccountChildData(ValueObject inputVO, Account account, String accountDataPrefix) {
		RequestLogger.LOGGER.entering(getClass().getName(), "populateExistingAccountChildData");
		
		Map<String, List<Object>> data = account.getNormalizedData();
		for (String accountAttr : data.keySet()) {
			// Only attributes that are child tables and have a non-null row list are handled here.
			if (account.getAccountData().getChildData().containsKey(accountAttr) && data.get(accountAttr) != null) {
				int childTableRowCounter = 0;
				for (Object childTableRow : data.get(accountAttr)) {
					String childDataPrefix = accountDataPrefix + accountAttr + String.format(CHILD_ROW_INDEX_PREFIX, childTableRowCounter);
					// A row that is not a Map adds nothing but still uses up its index, so later
					// rows keep their positions.
					if (childTableRow instanceof Map)
						populateChildDataToInputVO((Map) childTableRow, inputVO, childDataPrefix);
					childTableRowCounter++;
				}
			}
		}
		
		RequestLogger.LOGGER.exiting(getClass().getName(), "populateExistingAccountChildData");
		return inputVO;
	}
	
	/**
	 * Returns the first child reference whose name equals attrName, or null if none matches.
	 */
	private AttributeReference getChildAttributeReference(String attrName, AttributeReference parentRef) {
		AttributeReference childRef = null;
		for (AttributeReference child : parentRef.getAttributeReference()) {
			if (attrName.equals(child.getName())) {
				childRef = child;
				break;
			}
		} 
		return childRef;
	}
	
	/**
	 * Returns the first reference whose name equals attrName, or null if none matches.
	 */
	private AttributeReference getAttributeReference(String attrName, RequestDataSet reqDataSet) {
		AttributeReference ref  = null;
		for (AttributeReference attrRef : reqDataSet.getAttributeReference()) {
			if (attrName.equals(attrRef.getName())) {
				ref = attrRef;
				break;
			}
		}
		return ref;
	}
	
	/**
	 * Returns the value of the first ParentAccountId attribute, or null if none is present; a
	 * non-String value throws ClassCastException.
	 */
	private String getParentAccountID(RequestBeneficiaryEntity entity) {
		RequestLogger.LOGGER.entering(getClass().getName(), "getParentAccountID");
		String accountID = null;
		for (RequestBeneficiaryEntityAttribute attr :  entity.getEntityData()) {
			if (PARENT_ACCOUNT_ID_ATTR.equals(attr.getName())) {
				// The cast requires the value to be a String.
				accountID = (String) attr.getValue();
				break;
			}
		}
		RequestLogger.LOGGER.exiting(getClass().getName(), "getParentAccountID");
		return accountID;
	}
	
	/**
	 * Uses the existing or non-existing pattern according to isExistingEntity, e.g.
	 * "existingAppType[AD].appInstance[AD1].account[jdoe].".
	 */
	private String getAccountDataPrefix(Account account) {
		String resourceObjectName = account.getAppInstance().getObjectName();
		String appInstanceName = account.getAppInstance().getApplicationInstanceName();
		String accountName = account.getAccountDescriptiveField();
		return String.format(getAccountPrefixPattern(), resourceObjectName, appInstanceName, accountName);
	}
	
	private String getAppInstancePrefix(Account account) {
		String resourceObjectName = account.getAppInstance().getObjectName();
		String appInstanceName = account.getAppInstance().getApplicationInstanceName();
		return String.format(getAppInstancePrefixPattern(), resourceObjectName, appInstanceName);
	}
	
	private String getAppTypePrefix(Account account) {
		String resourceObjectName = account.getAppInstance().getObjectName();
		return String.format(getAppTypePrefixPattern(), resourceObjectName);
	}
	
	private String getAppTypePrefixPattern() {
		return isExistingEntity ? EXISTING_APPTYPE_PREFIX : APPTYPE_PREFIX;
	}

	private String getAppInstancePrefixPattern() {
		return isExistingEntity ? EXISTING_APPINSTANCE_PREFIX : APPINSTANCE_PREFIX;
	}

	private String getAccountPrefixPattern() {
		return isExistingEntity ? EXISTING_ACCOUNT_PREFIX : ACCOUNT_PREFIX;
	}
	
	/**
	 * A key counts as populated only if it matches the regex for this builder's own mode, so an
	 * "appType..." key never stops existing data from being added, and an "existingAppType..." key
	 * never stops new data. Returns false for an empty inputVO.
	 */
	private boolean isDataAlreadyPopulated(ValueObject inputVO) {
		for (Object key : inputVO.keySet()) {
			// The regex allows only brackets, '#', whitespace and word characters straight after
			// "appType"/"existingAppType", then anything; "appType[AD].objectName" matches.
			if (isExistingEntity && key instanceof String && key.toString().matches(EXISTING_APPTYPE_INPUT_REGEX)) {
				RequestLogger.LOGGER.fine("existingAppType data is already populated. Skip population..");
				return true;
			} else if (!isExistingEntity && key instanceof String && key.toString().matches(APPTYPE_INPUT_REGEX)) {
				RequestLogger.LOGGER.fine("appType data is already populated. Skip population..");
				return true;
			}
		}
		
		return false;
	}
	
	
	
}
