/*
 * Builds Policy value objects for certification from access policy data. A policy is read by key
 * and split into one Policy per assigned object (namespace) and endpoint, and each is filled with
 * its attribute values, catalog details and matching application instances. loadPoliciesByRole
 * passes each provisioning policy assigned to a role to loadPolicy. For each of the policy's
 * objects, loadPolicy works out which provisioning-form field holds the IT resource key, then
 * calls getEndPointPolicyAttributeMap to read the form and child-table data. Failures are logged
 * and mostly absorbed, so callers get null, empty or partly filled results rather than exceptions.
 * Platform API handles are fetched lazily unless injected through the setters, while the DAOs and
 * catalog utility must be set before use.
 */
package oracle.iam.oimcommon.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormFieldNotFoundException;
import Thor.API.Exceptions.tcPolicyNotFoundException;
import Thor.API.Exceptions.tcPropertyNotFoundException;
import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.vo.AccessPolicyResourceData;
import com.thortech.xl.vo.PolicyChildTableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.oimcommon.api.PolicyService;
import oracle.iam.oimcommon.impl.dao.AttributeDefinitionDao;
import oracle.iam.oimcommon.impl.dao.CatalogDao;
import oracle.iam.oimcommon.utils.ValueObjectsConverter;
import oracle.iam.oimcommon.vo.AttributeDefinition;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.PolicyAttributeValue;
import oracle.iam.oimcommon.vo.Resource;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;

public class PolicyServiceImpl implements PolicyService {

	/**
	 * Passed as the source class to every logp call in this class.
	 */
	private static final String CLASSNAME = PolicyServiceImpl.class.getName();

	/**
	 * These strings are column names of the tcResultSet rows and keys of the filter maps exchanged
	 * with the platform APIs, so they must match the names those APIs use.
	 */
	private static final String ADD = "Add";
	private static final String TYPE = "Type";
	private static final String GROUP_KEY = "Groups.Key";
	private static final String GROUP_NAME = "Groups.Group Name";
	private static final String ACCESS_POLICY_NAME = "Access Policies.Name";
	private static final String ACCESS_POLICY_KEY = "Access Policies.Key";
	private static final String ACCESS_POLICY_DESCRIPTION = "Access Policies.Description";
	private static final String OBJECTS_KEY = "Objects.Key";
	private static final String OBJECTS_NAME = "Objects.Name";
	private static final String STRUCTURE_UTILITY_KEY = "Structure Utility.Key";
	private static final String STRUCTURE_UTILITY_ACTIVE_VERSION = "Structure Utility.Active Version";
	private static final String STRUCTURE_UTILITY_ADDITIONAL_COLUMNS_NAME = "Structure Utility.Additional Columns.Name";
	private static final String STRUCTURE_UTILITY_ADDITIONAL_COLUMNS_FIELD_TYPE = "Structure Utility.AdditionalColumns.FieldType";
	private static final String STRUCTURE_UTILITY_ADDITIONAL_COLUMNS_KEY = "Structure Utility.Additional Columns.Key";

	/**
	 * ITRESOURCE is the form-field property whose presence marks the endpoint field;
	 * ITRESOURCE_LOOKUP_FIELD is the field type that makes a form field a candidate for that
	 * check.
	 */
	private static final String ITRESOURCE = "ITResource";
	private static final String ITRESOURCE_LOOKUP_FIELD = "ITResourceLookupField";

	private static final String IT_RESOURCES_NAME = "IT Resources.Name";
	private static final String IT_RESOURCES_KEY = "IT Resources.Key";

	/**
	 * Only processes whose definition type equals PROCESS_TYPE contribute form keys in
	 * getOIMNamespaceProcessFormKeys.
	 */
	private static final String PROCESS_DEFINITION_TYPE = "Process Definition.Type";
	private static final String PROCESS_TYPE = "Provisioning";

	/**
	 * Platform API handles; each getter fills its field from Platform.getService on first use when
	 * no setter has supplied one.
	 */
	private tcGroupOperationsIntf roleAPI;
	private tcAccessPolicyOperationsIntf policyAPI;
	private tcITResourceInstanceOperationsIntf endPointAPI;
	private tcObjectOperationsIntf objectAPI;
	private tcFormDefinitionOperationsIntf formDefinitionAPI;

	/**
	 * These have no lazy fallback: getAttributeMap and getCatalogMap call them directly, so they
	 * must be injected before getEndPointPolicyAttributeMap runs.
	 */
	private AttributeDefinitionDao attributeDefinitionDao;
	private CatalogDao catalogDao;
	private IDCCatalogUtil idcCatalogUtil;

	/**
	 * Resolved lazily like the API handles, through getAppInstanceService.
	 */
	private ApplicationInstanceService appInstanceService;

	/**
	 * Looks up one access policy by key and copies its key, name and description from the first
	 * row. Returns null when no row matches or the API call fails, and a partly filled Policy when
	 * a column is missing.
	 */
	@Override
	public Policy getPolicyById(Long policyId) {

		final String METHODNAME = "getPolicyById";
		Policy policy = null;
		HashMap<String, Object> attributeMap = new HashMap<String, Object>();
		attributeMap.put(ACCESS_POLICY_KEY, policyId);
		tcResultSet policyResultSet = null;
		try {
			policyResultSet = getPolicyAPI().findAccessPolicies(attributeMap);
			if (policyResultSet != null && policyResultSet.getRowCount() > 0) {
				policyResultSet.goToRow(0);
				policy = new Policy();
				try {
					policy.setId(policyResultSet.getLongValue(ACCESS_POLICY_KEY));
					policy.setName(policyResultSet.getStringValue(ACCESS_POLICY_NAME));
					policy.setDescription(policyResultSet.getStringValue(ACCESS_POLICY_DESCRIPTION));
				} catch (tcColumnNotFoundException e) {
					// The Policy already created is still returned, keeping any fields set before
					// the missing column.
					__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020001", e);
				}
			}
		} catch (tcAPIException e) {
			String[] logArgs = { policyId.toString() };
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020002", logArgs);
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020022", e);
		}
		return policy;
	}

	/**
	 * Collects Policies for every provisioning policy assigned to the role, expanding each through
	 * loadPolicy so one access policy can yield several entries. Returns an empty list, not null,
	 * for a null role, no assigned policies or a failure.
	 */
	@Override
	public List<Policy> loadPoliciesByRole(Role role, CertificationCreationContext context) {
		final String METHODNAME = "loadPoliciesByRole";
		List<Policy> policies = new ArrayList<Policy>();
		if (role != null) {
			tcResultSet policiesResultSet = null;
			try {
				// The role id is used as the group key for the assignment lookup.
				policiesResultSet = getRoleAPI().getAssignedProvisionPolicies(role.getId());
				if (policiesResultSet != null && policiesResultSet.getRowCount() > 0) {
					for (int j = 0; j < policiesResultSet.getRowCount(); j++) {
						policiesResultSet.goToRow(j);
						String policyName = policiesResultSet.getStringValue(ACCESS_POLICY_NAME);
						Long policyId = policiesResultSet.getLongValue(ACCESS_POLICY_KEY);
						// loadPolicy returns null when the policy is not found or has no assigned
						// objects, hence the null check before addAll.
						List<Policy> childPolicies = loadPolicy(policyId, context);
						if (childPolicies != null)
							policies.addAll(childPolicies);
					}
				} else {
					if (__.LOGGER.isLoggable(Level.FINER)) {
						String[] logArgs = { role.getName() };
						__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020003", logArgs);
					}
				}

			} catch (Exception e) {
				String[] logArgs = { role.getName() };
				__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020004", logArgs);
				__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020022", e);
			}
		}
		return policies;
	}

	/**
	 * Expands one access policy into one Policy per assigned object, each bound to the endpoint
	 * read from the policy data. Returns null when the policy is not found or has no assigned
	 * objects, and possibly an empty list when every endpoint is unresolved.
	 */
	@Override
	public List<Policy> loadPolicy(Long policyId, CertificationCreationContext context) {
		final String METHODNAME = "loadPolicy";
		Policy policy = getPolicyById(policyId);
		List<Policy> policies = null;

		if (policy != null) {
			// getPolicyNamespaceNameKeyMap reads the policyAPI field directly; the getPolicyById
			// call above has already filled it through getPolicyAPI, so this order must be kept.
			Map<String, Long> policyNamespaceNameKeyMap = getPolicyNamespaceNameKeyMap(policy.getId());
			Map<String, String> namespaceResourceIdentifierFieldMap = new HashMap<>();

			/*
			 * If a policy has more than ONE target resource/namespace, we need
			 * to rename the policy to include the target
			 */
			boolean provisionMultipleTargets = policyNamespaceNameKeyMap.size() > 1;

			// Object names are map keys and so unique; the identifier field can be null when no
			// candidate field carries the ITRESOURCE property.
			for (String policyNamespaceName : policyNamespaceNameKeyMap.keySet()) {
				String resourceIdentifierField = namespaceResourceIdentifierFieldMap.get(policyNamespaceName);
				if (resourceIdentifierField == null) {
					resourceIdentifierField = getEndPointIdentifierField(policyNamespaceName);
					namespaceResourceIdentifierFieldMap.put(policyNamespaceName, resourceIdentifierField);
				}
				// For each policy, process each namespace and each resource
				// instance for that namespace.
				Map<Resource, List<PolicyAttributeValue>> policyEndPointNameRXAttributesMap = getEndPointPolicyAttributeMap(
						policyId, policyNamespaceNameKeyMap.get(policyNamespaceName), resourceIdentifierField);

				// Example: policy "Finance Access" with objects "AD User" and "Exchange" yields
				// "Finance Access~AD User" and "Finance Access~Exchange"; with one object the name
				// stays "Finance Access".
				String policyName = policy.getName();
				if (provisionMultipleTargets) {
					policyName = policyName + "~" + policyNamespaceName;
				}

				/**
				 * Create a new policy with different targets so that the
				 * target/resource details can be captured correctly.
				 */
				for (Resource r : policyEndPointNameRXAttributesMap.keySet()) {

					// The list is created on the first resource, so it is non-null once any object
					// is processed, even if every resource is then skipped.
					if (policies == null)
						policies = new ArrayList<Policy>();

					// The id is null when the identifier field was null, the form data had no
					// value under it, or that value was not a number.
					if (r.getId() == null) {
						/*
						 * No endpoint resolved for this policy...ignore!
						 */
						String[] logArgs = { policyName };
						if (context != null)
							context.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8020005", logArgs));
						__.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8020005", logArgs);
						continue;
					}
					// Both the object key and the object name are passed so the Resource on the
					// new Policy carries the type id and type name.
					Policy p = createPolicy(policy, policyNamespaceNameKeyMap.get(policyNamespaceName), policyName,
							policyEndPointNameRXAttributesMap.get(r), r, policyNamespaceName, context);

					policies.add(p);
				}
			}
		} else {
			// The message also goes to the context, when present, so the certification caller can
			// report the missing policy.
			String[] logArgs = { policyId.toString() };
			if (context != null)
				context.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8020006", logArgs));
			__.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8020006", logArgs);

		}
		return policies;
	}

	/**
	 * Maps each object name assigned to the policy to its object key; two rows with the same name
	 * keep the later key. Any of the three caught errors leaves the map empty or partly filled. It
	 * reads the policyAPI field directly, so that field must already be set.
	 */
	public Map<String, Long> getPolicyNamespaceNameKeyMap(Long policyKey) {
		final String METHODNAME = "getPolicyNamespaceNameKeyMap";
		Map<String, Long> policyNamespaceNameKeyMap = new HashMap<String, Long>();
		try {
			tcResultSet namespacesInPolicyRS = policyAPI.getAssignedObjects(policyKey);
			if (namespacesInPolicyRS != null && namespacesInPolicyRS.getRowCount() > 0) {
				for (int i = 0; i < namespacesInPolicyRS.getRowCount(); i++) {
					namespacesInPolicyRS.goToRow(i);
					String namespaceName = namespacesInPolicyRS.getStringValue(OBJECTS_NAME);
					Long oimNamespaceKey = namespacesInPolicyRS.getLongValue(OBJECTS_KEY);
					policyNamespaceNameKeyMap.put(namespaceName, oimNamespaceKey);
				}
			}
		} catch (tcAPIException e) {
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020022", e);
		} catch (tcPolicyNotFoundException e) {
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020022", e);
		} catch (tcColumnNotFoundException e) {
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020022", e);
		}

		// Guarded so the map's toString is built only when FINER logging is on.
		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = { policyKey.toString(), policyNamespaceNameKeyMap.toString() };
			__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020007", logArgs);
		}
		return policyNamespaceNameKeyMap;
	}

	/**
	 * Delegates to getEndPointField and logs the result at FINER; returns null when no form field
	 * qualifies.
	 */
	public String getEndPointIdentifierField(String namespaceName) {

		final String METHODNAME = "getEndPointIdentifierField";
		// Determines the attribute that holds the ENDPOINT information for the
		// namespace: an IT resource lookup field of its provisioning form that
		// carries the ITResource property.
		String resourceFieldIdentifier = getEndPointField(namespaceName);
		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = { namespaceName, resourceFieldIdentifier };
			__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020008", logArgs);
		}
		return resourceFieldIdentifier;
	}

	/**
	 * Chains three lookups: object name to provisioning process form keys, those forms' IT
	 * resource lookup fields in their active versions, then the first such field carrying the
	 * ITRESOURCE property. An empty result at any stage ends as null.
	 */
	private String getEndPointField(String namespaceName) {
		final String METHODNAME = "getEndPointField";
		List<Long> namespaceProcessFormKeys = getOIMNamespaceProcessFormKeys(namespaceName);
		Map<Long, String> namespaceResourceIdentifierKeyNameMap = getOIMNamespaceFormFieldKeyNameMap(
				namespaceProcessFormKeys);
		String resourceFieldIdentifier = getEndPointAttributeName(namespaceResourceIdentifierKeyNameMap);
		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = { namespaceName, resourceFieldIdentifier };
			__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020008", logArgs);
		}
		return resourceFieldIdentifier;
	}

	private String getEndPointAttributeName(Map<Long, String> key_attributeNameMap) {
		return getAttributeName(key_attributeNameMap, ITRESOURCE);
	}

	/**
	 * Returns the name of a field whose definition has the given property. Only the property's
	 * presence matters; its value is discarded. Fields lacking it are skipped, while a missing
	 * field or an API error stops the search with null. With several qualifying fields, HashMap
	 * iteration order decides which name is returned.
	 */
	private String getAttributeName(Map<Long, String> key_attributeNameMap, String attribute) {

		for (Long attributeKey : key_attributeNameMap.keySet()) {
			try {
				getFormDefinitionAPI().getFormFieldPropertyValue(attributeKey, attribute);
			} catch (tcPropertyNotFoundException e) {
				continue;
			} catch (tcFormFieldNotFoundException e) {
				return null;
			} catch (tcAPIException e) {
				return null;
			}
			return key_attributeNameMap.get(attributeKey);
		}
		return null;
	}

	/**
	 * For each process form key, reads the form's active version, lists that version's fields and
	 * keeps those of type ITRESOURCE_LOOKUP_FIELD, mapped from field key to field name. A failure
	 * on one form is logged and the next form is still tried; fields from all forms share one map.
	 */
	private Map<Long, String> getOIMNamespaceFormFieldKeyNameMap(List<Long> namespaceProcessFormKeys) {
		final String METHODNAME = "getOIMNamespaceFormFieldKeyNameMap";
		Map<Long, String> namespaceFieldAttributeKeyNameMap = new HashMap<Long, String>();
		Integer namespaceActiveFormVersion;
		for (Iterator namespaceProcessFormKeyIter = namespaceProcessFormKeys.iterator(); namespaceProcessFormKeyIter
				.hasNext();) {
			Long namespaceProcessFormKey = (Long) namespaceProcessFormKeyIter.next();
			String attributeName;
			try {
				tcResultSet namespaceFormRS = getFormDefinitionAPI().getFormVersions(namespaceProcessFormKey);
				if (namespaceFormRS != null) {
					// Only the active version's fields are listed below, so fields found only in
					// other versions are ignored.
					namespaceActiveFormVersion = namespaceFormRS
							.getIntValue(STRUCTURE_UTILITY_ACTIVE_VERSION);

					tcResultSet namespaceFormFieldsRS = getFormDefinitionAPI().getFormFields(
							namespaceProcessFormKey.longValue(), namespaceActiveFormVersion.intValue());
					if (namespaceFormFieldsRS != null) {
						for (int j = 0; j < namespaceFormFieldsRS.getRowCount(); j++) {
							namespaceFormFieldsRS.goToRow(j);
							attributeName = namespaceFormFieldsRS
									.getStringValue(STRUCTURE_UTILITY_ADDITIONAL_COLUMNS_NAME);
							if (ITRESOURCE_LOOKUP_FIELD
									.equals(namespaceFormFieldsRS.getStringValue(STRUCTURE_UTILITY_ADDITIONAL_COLUMNS_FIELD_TYPE))) {
								namespaceFieldAttributeKeyNameMap.put(
										new Long(namespaceFormFieldsRS
										.getLongValue(STRUCTURE_UTILITY_ADDITIONAL_COLUMNS_KEY)),
										attributeName);
							}
						}
					}
				}
			} catch (Exception e) {
				String[] logArgs = { namespaceProcessFormKeys.toString() };
				__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020009", logArgs);
				__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020022", e);
			}
		}
		return namespaceFieldAttributeKeyNameMap;
	}

	/**
	 * Finds the object by name, then collects the form keys of its processes whose definition type
	 * is Provisioning. Returns an empty list when the object is not found, has no such processes
	 * or a call fails. Blank keys are skipped; a non-numeric key throws NumberFormatException,
	 * caught below, keeping the keys gathered so far.
	 */
	private List<Long> getOIMNamespaceProcessFormKeys(String oiaNamespaceName) {
		final String METHODNAME = "getOIMNamespaceProcessFormKeys";
		List<Long> namespaceProcessFormKeys = new ArrayList<>();
		HashMap<String, String> namespaceFilterMap = new HashMap<>();
		namespaceFilterMap.put(OBJECTS_NAME, oiaNamespaceName);
		// Sentinel: if no object row is found the key stays -1 and fails the positive test, so no
		// processes are read.
		Long namespaceKey = -1L;
		try {
			tcResultSet namespaceRS = getObjectAPI().findObjects(namespaceFilterMap);
			if (namespaceRS != null && namespaceRS.getRowCount() > 0)
				namespaceKey = namespaceRS.getLongValue(OBJECTS_KEY);
			if (namespaceKey > 0) {
				tcResultSet namespaceProcessRS = getObjectAPI().getProcessesForObject(namespaceKey);
				if (namespaceProcessRS != null && namespaceProcessRS.getRowCount() > 0) {
					for (int i = 0; i < namespaceProcessRS.getRowCount(); i++) {
						namespaceProcessRS.goToRow(i);
						String namespaceProcessFormType = namespaceProcessRS.getStringValue(PROCESS_DEFINITION_TYPE);
						if (PROCESS_TYPE.equals(namespaceProcessFormType)) {
							String processFormKey = namespaceProcessRS.getStringValue(STRUCTURE_UTILITY_KEY);
							if (processFormKey != null && !"".equals(processFormKey))
								namespaceProcessFormKeys.add(new Long(Long.parseLong(processFormKey)));
						}
					}
				}
			}
		} catch (Exception e) {
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020010", e);
		}
		return namespaceProcessFormKeys;
	}

	/**
	 * Reads the policy's data for one object and returns a one-entry map from a Resource (endpoint
	 * key, endpoint name, object key) to the attribute values found in the object's form and child
	 * tables, enriched with catalog data. On a normal return the map holds that single entry even
	 * after a logged failure; the Resource id is then null and the list may be empty.
	 */
	public Map<Resource, List<PolicyAttributeValue>> getEndPointPolicyAttributeMap(Long policyId, Long resourceTypeId,
			String resourceIdentifierField) {
		final String METHODNAME = "getEndPointPolicyAttributeMap";
		List<PolicyAttributeValue> attributeList = new ArrayList<PolicyAttributeValue>();
		String endPointKeyString = null;
		try {
			tcResultSet namespaceRS = getPolicyAPI().getDataSpecifiedFor(policyId);
			if (namespaceRS != null && namespaceRS.getRowCount() > 0) {
				for (int i = 0; i < namespaceRS.getRowCount(); i++) {
					namespaceRS.goToRow(i);
					Long policyNamespaceKey = namespaceRS.getLongValue(OBJECTS_KEY);
					// Only rows for the requested object are used; if several rows match, each
					// adds attributes and the last one's endpoint value wins.
					if (resourceTypeId.equals(policyNamespaceKey)) {
						Map<String, AttributeDefinition> attributeMap = getAttributeMap(policyId, policyNamespaceKey);
						// The form key from the same row selects which form's data
						// getDataSpecifiedForObject returns.
						Long attributeFormKey = namespaceRS.getLongValue(STRUCTURE_UTILITY_KEY);
						AccessPolicyResourceData accessPolicyResourceData = getPolicyAPI()
								.getDataSpecifiedForObject(policyId, policyNamespaceKey, attributeFormKey);
						if (accessPolicyResourceData != null) {
							/**
							 * The form data holds the policy attribute/value
							 * details; the value of the resource identifier
							 * field is the key of the EndPoint.
							 */
							Map<String, String> generalDetailsAttributeMap = accessPolicyResourceData.getFormData();
							// Example: form data {"UD_APP_SERVER": "27", "UD_APP_LOGIN": "u100"}
							// with identifier field "UD_APP_SERVER" gives "27". The endpoint field
							// also becomes an attribute, because createAttributes receives the
							// whole map.
							endPointKeyString = generalDetailsAttributeMap.get(resourceIdentifierField);
							attributeList.addAll(createAttributes(generalDetailsAttributeMap, attributeMap));

							Map<String, String> childEntitlementFormDetailsMap = accessPolicyResourceData
									.getChildTables();
							if (childEntitlementFormDetailsMap != null) {
								// Each child-table record adds its own attribute values to the
								// same flat list as the parent form's values.
								for (String formKey : childEntitlementFormDetailsMap.keySet()) {
									PolicyChildTableRecord[] entitlementDetails = accessPolicyResourceData
											.getChildTableRecords(formKey);
									for (PolicyChildTableRecord entitlementData : entitlementDetails) {
										Map<String, String> entitlementDataMap = entitlementData.getRecordData();
										if (__.LOGGER.isLoggable(Level.FINER)) {
											String[] logArgs = { entitlementData.getRecordData().toString() };
											__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020011",
													logArgs);
										}
										attributeList.addAll(createAttributes(entitlementDataMap, attributeMap));
									}
								}
							} else {
								String[] logArgs = { policyId.toString(), resourceTypeId.toString(),
										resourceIdentifierField, attributeFormKey.toString() };
								__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020012", logArgs);
							}
						} else {
							String[] logArgs = { policyId.toString(), resourceTypeId.toString(), resourceIdentifierField,
									attributeFormKey.toString() };
							__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020013", logArgs);
						}
					}
				}
			} else {
				String[] logArgs = { policyId.toString(), resourceTypeId.toString(), resourceIdentifierField };
				__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020014", logArgs);
			}
		} catch (Exception e) {
			String[] logArgs = { policyId.toString(), resourceTypeId.toString(), resourceIdentifierField };
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020015", logArgs);
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020022", e);
		}
		String endPointName = "";
		Long endPointKey = null;
		// Example: "27" parses to 27 and the name is looked up by that key; "abc" throws
		// NumberFormatException, leaving endPointKey null so loadPolicy skips this Resource. If
		// parsing succeeds but no IT resource matches, the name becomes null rather than the empty
		// default.
		if (endPointKeyString != null) {
			try {
				endPointKey = Long.parseLong(endPointKeyString);
				endPointName = getEndpointName(endPointKey, getEndPointAPI());
				if (__.LOGGER.isLoggable(Level.FINER)) {
					String[] logArgs = { endPointName };
					__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020016", logArgs);
				}
			} catch (NumberFormatException nfe) {
				__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020017", nfe);
			}
		}

		// The catalog map is keyed by entity name, so an attribute value matches an item only when
		// its text equals the entitlement's name.
		Map<String, Catalog> catalogMap = getCatalogMap(policyId, resourceTypeId);
		Map<String, Object> udfMap = null;
		for (PolicyAttributeValue v : attributeList) {
			// A fresh map for each value keeps values from sharing one UDF map; it stays empty
			// when no catalog item matches.
			udfMap = new HashMap<>();
			Catalog item = catalogMap.get(v.getAttributeValue());
			if (item == null) {
				if (__.LOGGER.isLoggable(Level.FINER)) {
					String[] logArgs = { v.getAttributeValue() };
					__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020018", logArgs);
				}
			} else {
				// The matched item's entity key, parsed as a long, becomes the value id.
				v.setAttributeValueId(Long.parseLong(item.getEntityKey()));
				v.setItemRisk(item.getItemRisk());

				for (MetaData metadata : item.getMetadata()) {
					// Keeps only UDF metadata that is certifiable and has a value, keyed by its
					// database column name.
					if (metadata.getMetaDataDefinition().isUdf() && metadata.getMetaDataDefinition().isCertifiable()
							&& metadata.getValue() != null) {
						udfMap.put(metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue());
					}
				}
			}
			v.setCatalog(item);
			v.setUdfAttributeMap(udfMap);
		}

		Map<Resource, List<PolicyAttributeValue>> policyEndPointAttributeDetailsMap = new HashMap<Resource, List<PolicyAttributeValue>>();

		// The Resource is built even without an endpoint: with no key string its id is null and
		// its name is the empty string.
		Resource r = new Resource();
		r.setName(endPointName);
		r.setId(endPointKey);
		r.setResourceTypeId(resourceTypeId);
		policyEndPointAttributeDetailsMap.put(r, attributeList);

		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = { policyEndPointAttributeDetailsMap.toString() };
			__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020019", logArgs);
		}
		return policyEndPointAttributeDetailsMap;
	}

	/**
	 * Loads catalog items for the entitlement ids the DAO links to this policy and object, indexed
	 * by entity name; a duplicate name keeps the last item. Returns an empty map, with a warning,
	 * when nothing is found.
	 */
	private Map<String, Catalog> getCatalogMap(Long policyId, Long resourceTypeId) {
		final String METHODNAME = "getCatalogMap";
		Map<String, Catalog> catalogMap = new HashMap<String, Catalog>();

		List<Long> entitlementIds = catalogDao.getEntitlementIdsForPolicy(policyId, resourceTypeId);
		List<Catalog> items = idcCatalogUtil.findCatalogs(OIMType.Entitlement, entitlementIds);

		if (items == null || items.isEmpty()) {
			String[] logArgs = { policyId.toString(), resourceTypeId.toString() };
			__.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8020020", logArgs);
		} else {
			for (Catalog item : items) {
				catalogMap.put(item.getEntityName(), item);
			}
		}

		return catalogMap;
	}

	/**
	 * Indexes the attribute definitions for the policy and object by name; a duplicate name keeps
	 * the last definition. Returns an empty map with a warning when there are none.
	 */
	@Override
	public Map<String, AttributeDefinition> getAttributeMap(Long policyId, Long resourceTypeId) {
		final String METHODNAME = "getAttributeMap";
		List<AttributeDefinition> attributes = attributeDefinitionDao.getAttributeDefinitions(policyId, resourceTypeId);
		Map<String, AttributeDefinition> attributeMap = new HashMap<String, AttributeDefinition>();
		if (attributes == null || attributes.isEmpty()) {
			String[] logArgs = { policyId.toString(), resourceTypeId.toString() };
			__.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8020021", logArgs);
		} else {
			attributeMap = new HashMap<String, AttributeDefinition>();

			for (AttributeDefinition ad : attributes) {
				attributeMap.put(ad.getName(), ad);
			}
		}

		return attributeMap;
	}

	/**
	 * Finds the IT resource instance whose key matches and returns the first row's name; returns
	 * null when no row matches or the lookup fails.
	 */
	private String getEndpointName(Long oimEndpointKey, tcITResourceInstanceOperationsIntf endPointAPI) {
		final String METHODNAME = "getEndpointName";
		String endPointName = null;
		Map<String, String> endPointFilterMap = new HashMap<String, String>();
		endPointFilterMap.put(IT_RESOURCES_KEY, oimEndpointKey.toString());
		try {
			tcResultSet endPointRS = endPointAPI.findITResourceInstances(endPointFilterMap);
			if (endPointRS != null && endPointRS.getRowCount() > 0) {
				endPointRS.goToRow(0);
				endPointName = endPointRS.getStringValue(IT_RESOURCES_NAME);
			}
		} catch (Exception e) {
			// The name in the log is whatever was read before the failure, usually still null.
			String[] logArgs = { endPointName, oimEndpointKey.toString() };
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020025", logArgs);
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020022", e);
		}
		if (__.LOGGER.isLoggable(Level.FINER)) {
			String[] logArgs = { endPointName, oimEndpointKey.toString() };
			__.LOGGER.logp(Level.FINER, CLASSNAME, METHODNAME, "IAM-8020023", logArgs);
		}

		return endPointName;
	}

	/**
	 * Turns each name/value entry into a PolicyAttributeValue. When a definition exists under the
	 * same name, the value takes that definition's id, name and label; otherwise only the name and
	 * value are set. A null map yields an empty list, and output order follows the map's
	 * iteration.
	 */
	private List<PolicyAttributeValue> createAttributes(Map<String, String> attributeToAttributeValueMap,
			Map<String, AttributeDefinition> definitionMap) {

		List<PolicyAttributeValue> accountAttributes = new ArrayList<PolicyAttributeValue>();

		if (attributeToAttributeValueMap != null) {
			for (Entry<String, String> entry : attributeToAttributeValueMap.entrySet()) {
				PolicyAttributeValue value = new PolicyAttributeValue();
				value.setAttributeName(entry.getKey());
				value.setAttributeValue(entry.getValue());
				// Lookup is by form column name, so a definition matches only when its name equals
				// the form data key exactly.
				AttributeDefinition def = definitionMap.get(entry.getKey());
				if (def != null) {
					value.setAttributeId(def.getId());
					value.setAttributeName(def.getName());
					value.setAttributeLabel(def.getLabel());
				}
				accountAttributes.add(value);
			}
		}
		return accountAttributes;
	}

	/**
	 * Method creates new instances of Policy and populates policy
	 *
	 * @param policy
	 *            - The Access Policy to be processed
	 * @param resourceTypeId
	 *            - The namespace KEY for the resource type to which this policy
	 *            is associated
	 * @param policyName
	 *            - The name of the policy
	 * @param attributes
	 *            - The policy attribute values for this resource type
	 * @param r
	 *            - THe resource type instance processed
	 * @param policyNamespaceName
	 *            - The namespace NAME for the resource type to which this
	 *            policy is associated
	 * @param context
	 *            - Certification Context object for error handling
	 * @return the populated policy
	 */
	private Policy createPolicy(Policy policy, Long resourceTypeId, String policyName,
			List<PolicyAttributeValue> attributes, Resource r, String policyNamespaceName,
			CertificationCreationContext context) {
		final String METHODNAME = "createPolicy";
		// Copies id and description but takes the given name, so the multi-target suffix applies
		// only to the copy and the source policy is left as it was.
		Policy p = new Policy();
		p.setId(policy.getId());
		p.setDescription(policy.getDescription());
		p.setName(policyName);

		p.setAttributeValues(attributes);

		Resource itResource = new Resource();
		itResource.setName(r.getName());
		itResource.setId(r.getId());
		itResource.setResourceTypeId(resourceTypeId);
		itResource.setResourceTypeName(policyNamespaceName);

		List<Resource> resources = new ArrayList<Resource>();
		resources.add(itResource);
		p.setResources(resources);

		// Matches application instances whose object key equals this resource type and whose IT
		// resource key equals the endpoint; the AND means both must hold.
		SearchCriteria resourceObjectCriteria = new SearchCriteria("APP_INSTANCE.OBJECT_KEY", resourceTypeId,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria resourceCriteria = new SearchCriteria("itResourceKey", r.getId(), SearchCriteria.Operator.EQUAL);
		SearchCriteria appInstanceCriteria = new SearchCriteria(resourceObjectCriteria, resourceCriteria,
				SearchCriteria.Operator.AND);
		try {
			List<ApplicationInstance> oimAppInstances = getAppInstanceService()
					.findApplicationInstance(appInstanceCriteria, null);
			List<oracle.iam.oimcommon.vo.ApplicationInstance> applicationInstances = ValueObjectsConverter
					.convertApplicationInstances(oimAppInstances);
			p.setApplicationInstances(applicationInstances);
		} catch (Exception e) {
			if (context != null)
				context.addMessage(__.LRB.getLocalizedStringByServerLocale("IAM-8020024", new String[] {}));
			__.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8020024", e);
		}

		return p;
	}

	/**
	 * Setters let callers inject handles; each getter below asks Platform only while its field is
	 * still null, then reuses the cached result.
	 */
	public void setRoleAPI(tcGroupOperationsIntf roleApi) {
		this.roleAPI = roleApi;
	}

	public tcGroupOperationsIntf getRoleAPI() {
		if (roleAPI == null) {
			this.roleAPI = Platform.getService(tcGroupOperationsIntf.class);
		}
		return roleAPI;
	}

	public void setPolicyAPI(tcAccessPolicyOperationsIntf policyApi) {
		this.policyAPI = policyApi;
	}

	public tcAccessPolicyOperationsIntf getPolicyAPI() {
		if (policyAPI == null) {
			this.policyAPI = Platform.getService(tcAccessPolicyOperationsIntf.class);
		}
		return policyAPI;
	}

	public void setEndPointAPI(tcITResourceInstanceOperationsIntf endPointAPI) {
		this.endPointAPI = endPointAPI;
	}

	public tcITResourceInstanceOperationsIntf getEndPointAPI() {
		if (endPointAPI == null) {
			this.endPointAPI = Platform
					.getService(tcITResourceInstanceOperationsIntf.class);
		}
		return endPointAPI;
	}

	public void setObjectAPI(tcObjectOperationsIntf objectAPI) {
		this.objectAPI = objectAPI;
	}

	public tcObjectOperationsIntf getObjectAPI() {
		if (objectAPI == null) {
			this.objectAPI = Platform.getService(tcObjectOperationsIntf.class);
		}
		return objectAPI;
	}

	public void setFormDefinitionAPI(tcFormDefinitionOperationsIntf formDefinitionAPI) {
		this.formDefinitionAPI = formDefinitionAPI;
	}

	public tcFormDefinitionOperationsIntf getFormDefinitionAPI() {
		if (formDefinitionAPI == null) {
			this.formDefinitionAPI = Platform
					.getService(tcFormDefinitionOperationsIntf.class);
		}
		return formDefinitionAPI;
	}

	public void setAttributeDefinitionDao(AttributeDefinitionDao attributeDefinitionDao) {
		this.attributeDefinitionDao = attributeDefinitionDao;
	}

	public void setCatalogDao(CatalogDao catalogDao) {
		this.catalogDao = catalogDao;
	}

	public ApplicationInstanceService getAppInstanceService() {

		if (appInstanceService == null) {
			this.appInstanceService = Platform
					.getService(ApplicationInstanceService.class);
		}
		return appInstanceService;
	}

	public void setAppInstanceService(ApplicationInstanceService appInstanceService) {
		this.appInstanceService = appInstanceService;
	}

	public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
		this.idcCatalogUtil = idcCatalogUtil;
	}

	/**
	 * No Platform fallback here: this returns whatever setIdcCatalogUtil supplied, or null if it
	 * was never called.
	 */
	public IDCCatalogUtil getIdcCatalogUtil() {
		return idcCatalogUtil;
	}

}
