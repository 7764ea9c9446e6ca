/*
 * Supplies the fixed setup for applications of the disconnected type. It provides MIL_* property
 * maps for nine process tasks, adapter variable mappings, response codes and object-status
 * mappings, plus a helper that registers an IT resource through the ConfigurationManager. Each
 * getter switches on a task name, fills a class-level map or list the first time that task is
 * asked for, and returns that same instance on every later call, so all callers share and can
 * alter one copy. Task names are the eight MANUAL_* constants and FORM_TASK. The adapter-variable
 * and response-code getters also fold any name beginning with UD_ into FORM_TASK, while the
 * property and object-status getters return null for such names. The getters copy from
 * commonProperties and milProvisioningOperations, which the static block fills when the class is
 * initialized, before any getter can run.
 */
package oracle.iam.application.impl.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.application.impl.spi.ConfigFactory;
import oracle.iam.application.impl.spi.ConfigurationManager;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.BasicAttribute;

/**
 * All fields and methods are static, so every caller works with the same class-level caches, and
 * none of the caches below is filled until its getter is first called for a given task.
 */
public class DisconnectedAppUtil {

	/**
	 * Connector display name set on every Application built by createITRessouce.
	 */
	public static final String DISCONNECTED_IT_RESOURCE_NAME = "DisconnectedITResource";
	public static final String DISCONNECTED_APP_TYPE = "Disconnected";

	/**
	 * Baseline MIL_* flags. Every getProcessTaskProperties branch copies these first and then
	 * overrides or adds its own entries. A change here reaches only the task maps built after it,
	 * because built maps are cached and never rebuilt.
	 */
	static Map<String, String> commonProperties = new HashMap<String, String>();
	/**
	 * Three IT resource parameters, each with an empty value. The same list is handed to every
	 * createITRessouce call as the basic configuration.
	 */
	static List<BasicAttribute> itResourceAttributes = new ArrayList<BasicAttribute>();
	/**
	 * Maps each start task name, plus FORM_TASK, to the literal operation name that
	 * getAdapterVariableMapping stores under ProvisioningOperation, e.g. ManualRevokeStart to
	 * Revoke.
	 */
	static Map<String, String> milProvisioningOperations = new HashMap<String, String>();

	static {
		// Common
		commonProperties.put("MIL_CONDITIONAL", "1");
		commonProperties.put("MIL_SEQUENCE", "0");
		commonProperties.put("MIL_REQUIRED_COMPLETE", "0");

		commonProperties.put("MIL_CONSTANT", "0");
		commonProperties.put("MIL_CREATE_MULTIPLE", "1");
		commonProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		commonProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		commonProperties.put("MIL_COMP_ON_REC", "0");

		// Only the parameter names are supplied here; their values stay empty strings.
		itResourceAttributes.add(new BasicAttribute("Configuration Lookup", ""));
		itResourceAttributes.add(new BasicAttribute("Connector Server Name", ""));
		itResourceAttributes.add(new BasicAttribute("Identity Gateway Name", ""));

		milProvisioningOperations.put("ManualProvisioningStart", "Provision");
		milProvisioningOperations.put("ManualDisableStart", "Disable");
		milProvisioningOperations.put("ManualEnableStart", "Enable");
		milProvisioningOperations.put("ManualRevokeStart", "Revoke");
		// FORM_TASK is a compile-time constant, so its value is usable here even though it is
		// declared further down. This block runs in textual order, after the three fields above
		// are set and before the private caches below are created, so those caches are still null
		// at this point and must not be touched here.
		milProvisioningOperations.put(DisconnectedAppUtil.FORM_TASK, "Update");
	}

	/**
	 * Names of the eight MANUAL_* process tasks. getProcessTasks returns them together with
	 * FORM_TASK, and every getter switches on these exact strings, so renaming one changes which
	 * branch a caller reaches.
	 */
	public static final String MANUAL_PROVISIONING_START = "ManualProvisioningStart";
	public static final String MANUAL_REVOKE_END = "ManualRevokeEnd";
	public static final String MANUAL_DISABLE_END = "ManualDisableEnd";
	public static final String MANUAL_DISABLE_START = "ManualDisableStart";
	public static final String MANUAL_ENABLE_END = "ManualEnableEnd";
	public static final String MANUAL_ENABLE_START = "ManualEnableStart";
	public static final String MANUAL_PROVISIONING_END = "ManualProvisioningEnd";
	public static final String MANUAL_REVOKE_START = "ManualRevokeStart";

	/**
	 * Name of the form task. getAdapterVariableMapping and getResponseCodes treat any task name
	 * that starts with this prefix, such as UD_ACCOUNT, as this task.
	 */
	public static final String FORM_TASK = "UD_";

	public static final String EVT_NAME_FOR_DISCONNECTED = "adpMANUALPROVISIONING";
	public static final String ADP_NAME_FOR_DISCONNECTED = "Manual Provisioning";

	public static final String EVT_NAME_FOR_DISCONNECTED_CHILD = "adpMANUALENTITLEMENTPROVISIONING";
	public static final String ADP_NAME_FOR_DISCONNECTED_CHILD = "Manual Entitlement Provisioning";

	/**
	 * COMPLETED, REJECTED, SUSPENDED and CANCELLED are the values getResponseCodes places under
	 * RSC_DATA.
	 */
	public static final String COMPLETED = "Completed";
	public static final String REJECTED = "Rejected";
	public static final String UNKNOWN = "UNKNOWN";
	public static final String CANCELLED = "Cancelled";
	public static final String SUSPENDED = "Suspended";

	/**
	 * Object statuses that getObjectStatusMapping pairs with completion of the matching END task,
	 * e.g. ManualDisableEnd gives Disabled.
	 */
	public static final String REVOKED = "Revoked";
	public static final String DISABLED = "Disabled";
	public static final String ENABLED = "Enabled";
	public static final String PROVISIONED = "Provisioned";

	/**
	 * Keys of the maps returned by getResponseCodes (RSC_DATA, RSC_DESC, STA_STATUS) and by
	 * getObjectStatusMapping (STA_STATUS, OST_STATUS).
	 */
	public static final String RSC_DATA = "RSC_DATA";
	public static final String RSC_DESC = "RSC_DESC";
	public static final String STA_KEY = "STA_KEY";
	public static final String STA_STATUS = "STA_STATUS";

	/**
	 * Single-letter task status codes stored under STA_STATUS. X is shared by the Cancelled entry
	 * and by the rejected entry of each END task.
	 */
	public static final String COMPLETED_CODE = "C";
	public static final String REJECTED_CODE = "R";
	public static final String CANCELLED_CODE = "X";
	public static final String SUSPENDED_CODE = "S";
	public static final String OST_STATUS = "OST_STATUS";

	/**
	 * Format string with one %s placeholder, for use with String.format.
	 */
	public static final String FORM_TASK_DESCRIPTION = "Disconnected Process Form %s Updated";

	/**
	 * Keys of each per-variable map in the adapter mappings. Every such map built here holds all
	 * four keys, some with null values, so callers see a key with a null value rather than a
	 * missing key.
	 */
	public static final String MAV_MAP_TO = "MAV_MAP_TO";
	public static final String MAV_MAP_QUALIFIER = "MAV_MAP_QUALIFIER";
	public static final String MAV_MAP_VALUE = "MAV_MAP_VALUE";
	public static final String MAV_FIELD_LENGTH = "MAV_FIELD_LENGTH";

	/**
	 * Top-level keys of the adapter variable maps. The first five come from
	 * getCommonAdapterVariables, and PROVISIONING_OPERATION is added per task.
	 */
	public static final String ADAPTER_RETURN_VALUE = "Adapter return value";
	public static final String COMPOSITE_NAME = "CompositeName";
	public static final String PROVISIONING_OPERATION = "ProvisioningOperation";
	public static final String ACCOUNT_KEY = "AccountKey";
	public static final String COMPOSITE_URL = "CompositeURL";
	public static final String SERVICE_NAME = "ServiceName";

	/**
	 * Per-task property caches, each empty until getProcessTaskProperties first fills it for its
	 * task.
	 */
	private static final Map<String, String> manualProvStartProperties = new HashMap<String, String>();
	private static final Map<String, String> manualRevokeEndProperties = new HashMap<String, String>();
	private static final Map<String, String> manualDisableEndProperties = new HashMap<String, String>();
	private static final Map<String, String> manualDisableStartProperties = new HashMap<String, String>();
	private static final Map<String, String> manualEnableEndProperties = new HashMap<String, String>();
	private static final Map<String, String> manualEnableStartProperties = new HashMap<String, String>();
	private static final Map<String, String> manualProvEndProperties = new HashMap<String, String>();
	private static final Map<String, String> manualRevokeStartProperties = new HashMap<String, String>();
	private static final Map<String, String> formTaskProperties = new HashMap<String, String>();

	/**
	 * Shared five-entry base that every per-task adapter map copies. putAll copies references to
	 * the inner maps, so those five inner maps are the same objects inside all five task maps, and
	 * editing one affects every task.
	 */
	private static final Map<String, Map<String, String>> adapterCommonVariableMap = new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> manualEnableStartAdapterVariableMap = new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> manualRevokeStartAdapterVariableMap = new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> manualProvStartAdapterVariableMap = new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> manualDisableStartAdapterVariableMap = new HashMap<String, Map<String, String>>();
	private static final Map<String, Map<String, String>> formTaskAdapterVariableMap = new HashMap<String, Map<String, String>>();

	/**
	 * Tasks that have adapter variables. After UD_ names are folded into FORM_TASK,
	 * getAdapterVariableMapping returns null for any name outside this list, so the four END tasks
	 * get null.
	 */
	private static final List<String> validsTasksForAdapterVariables = Arrays.asList(MANUAL_ENABLE_START, MANUAL_REVOKE_START, MANUAL_PROVISIONING_START,
			MANUAL_DISABLE_START, FORM_TASK);

	/**
	 * Response-code caches. Each list is filled once with two maps, or with four for the form
	 * task.
	 */
	private static final List<Map<String, String>> manualProvStartRespCodes = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> manualRevokeEndRespCodes = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> manualDisableEndRespCodes = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> manualDisableStartRespCodes = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> manualEnableEndRespCodes = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> manualEnableStartRespCodes = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> manualProvEndRespCodes = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> manualRevokeStartRespCodes = new ArrayList<Map<String, String>>();
	private static final List<Map<String, String>> formTaskRespCodes = new ArrayList<Map<String, String>>();

	/**
	 * Object-status caches, one for each of the four END tasks. Each holds a single map once
	 * filled.
	 */
	private static List<Map<String, String>> manualRevokeEndObjectStatusMapping = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> manualDisableEndObjectStatusMapping = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> manualEnableEndObjectStatusMapping = new ArrayList<Map<String, String>>();
	private static List<Map<String, String>> manualProvEndObjectStatusMapping = new ArrayList<Map<String, String>>();

	/**
	 * Returns the MIL_* property map for one of the nine task names, or null for any other name. A
	 * null name throws NullPointerException from the string switch. Names such as UD_ACCOUNT are
	 * not folded into FORM_TASK here and also return null. The map is built on the first call for
	 * its task and returned as the same instance afterwards. evtKey is stored only on that first
	 * call and only for the four START tasks and the form task, so a later call with a different
	 * evtKey still gets the first key.
	 */
	public static Map<String, String> getProcessTaskProperties(String taskName, String evtKey) {

		switch (taskName) {
		case DisconnectedAppUtil.MANUAL_PROVISIONING_START:
			// isEmpty is the only build-once guard. putAll alone adds eight entries, so the check
			// is false after the first call.
			if (manualProvStartProperties.isEmpty()) {
				manualProvStartProperties.putAll(commonProperties);
				manualProvStartProperties.put("MIL_NAME", taskName);
				manualProvStartProperties.put("MIL_DESCRIPTION", "Manual Provisioning via SOA Composite");
				manualProvStartProperties.put("MIL_APP_EFFECT", "NONE");
				// These puts must follow putAll so that they override the common values:
				// MIL_CONDITIONAL goes from 1 to 0, MIL_REQUIRED_COMPLETE from 0 to 1 and
				// MIL_CREATE_MULTIPLE from 1 to 0. The other END and START tasks keep the common
				// values.
				manualProvStartProperties.put("MIL_CONDITIONAL", "0");
				manualProvStartProperties.put("MIL_REQUIRED_COMPLETE", "1");
				manualProvStartProperties.put("MIL_CREATE_MULTIPLE", "0");
				manualProvStartProperties.put("EVT_KEY", evtKey);
			}

			return manualProvStartProperties;

		case DisconnectedAppUtil.MANUAL_REVOKE_END:
			if (manualRevokeEndProperties.isEmpty()) {
				manualRevokeEndProperties.putAll(commonProperties);
				manualRevokeEndProperties.put("MIL_NAME", taskName);
				manualRevokeEndProperties.put("MIL_DESCRIPTION", "Manual Revoke End");
				manualRevokeEndProperties.put("MIL_APP_EFFECT", "NONE");
			}

			return manualRevokeEndProperties;

		case DisconnectedAppUtil.MANUAL_DISABLE_END:
			if (manualDisableEndProperties.isEmpty()) {
				manualDisableEndProperties.putAll(commonProperties);
				manualDisableEndProperties.put("MIL_NAME", taskName);
				manualDisableEndProperties.put("MIL_DESCRIPTION", "Task to change status to Disabled upon successful completion");
				manualDisableEndProperties.put("MIL_APP_EFFECT", "NONE");
			}

			return manualDisableEndProperties;

		case DisconnectedAppUtil.MANUAL_DISABLE_START:
			if (manualDisableStartProperties.isEmpty()) {
				manualDisableStartProperties.putAll(commonProperties);
				manualDisableStartProperties.put("MIL_NAME", taskName);
				manualDisableStartProperties.put("MIL_DESCRIPTION", "Disable via SOA Composite");
				// Only the disable and enable start tasks set an app effect other than NONE.
				manualDisableStartProperties.put("MIL_APP_EFFECT", "DISABLE");
				manualDisableStartProperties.put("EVT_KEY", evtKey);
			}

			return manualDisableStartProperties;

		case DisconnectedAppUtil.MANUAL_ENABLE_END:
			if (manualEnableEndProperties.isEmpty()) {
				manualEnableEndProperties.putAll(commonProperties);
				manualEnableEndProperties.put("MIL_NAME", taskName);
				manualEnableEndProperties.put("MIL_DESCRIPTION", "Task to change status to Enabled upon successful completion");
				manualEnableEndProperties.put("MIL_APP_EFFECT", "NONE");
			}

			return manualEnableEndProperties;

		case DisconnectedAppUtil.MANUAL_ENABLE_START:
			if (manualEnableStartProperties.isEmpty()) {
				manualEnableStartProperties.putAll(commonProperties);
				manualEnableStartProperties.put("MIL_NAME", taskName);
				manualEnableStartProperties.put("MIL_DESCRIPTION", "Enable via SOA Composite");
				manualEnableStartProperties.put("MIL_APP_EFFECT", "ENABLE");
				manualEnableStartProperties.put("EVT_KEY", evtKey);
			}

			return manualEnableStartProperties;

		case DisconnectedAppUtil.MANUAL_PROVISIONING_END:
			if (manualProvEndProperties.isEmpty()) {
				manualProvEndProperties.putAll(commonProperties);
				manualProvEndProperties.put("MIL_NAME", taskName);
				manualProvEndProperties.put("MIL_DESCRIPTION", "Task to change provisioning status upon completion");
				manualProvEndProperties.put("MIL_APP_EFFECT", "NONE");
			}

			return manualProvEndProperties;

		case DisconnectedAppUtil.MANUAL_REVOKE_START:
			if (manualRevokeStartProperties.isEmpty()) {
				manualRevokeStartProperties.putAll(commonProperties);
				manualRevokeStartProperties.put("MIL_NAME", taskName);
				manualRevokeStartProperties.put("MIL_DESCRIPTION", "Revoke via SOA Composite");
				manualRevokeStartProperties.put("MIL_APP_EFFECT", "NONE");
				manualRevokeStartProperties.put("EVT_KEY", evtKey);
			}

			return manualRevokeStartProperties;

		case DisconnectedAppUtil.FORM_TASK:
			// The form task map gets neither MIL_NAME nor MIL_DESCRIPTION. It holds the eight
			// common flags plus MIL_APP_EFFECT and EVT_KEY.
			if (formTaskProperties.isEmpty()) {
				formTaskProperties.putAll(commonProperties);
				formTaskProperties.put("MIL_APP_EFFECT", "NONE");
				formTaskProperties.put("EVT_KEY", evtKey);

				formTaskProperties.remove("MIL_NAME");
			}

			return formTaskProperties;
		default:
			return null;
		}
	}

	/**
	 * Returns the adapter variable map for a start task or for the form task: the five common
	 * variables plus a ProvisioningOperation literal. Any name starting with UD_ is treated as
	 * FORM_TASK, e.g. UD_ACCOUNT yields the form map whose operation value is Update. END task
	 * names and unknown names return null, and a null name throws NullPointerException at
	 * startsWith. Each map is built once and then returned as the same instance.
	 */
	public static Map<String, Map<String, String>> getAdapterVariableMapping(String taskName) {
		if (taskName.startsWith("UD_")) {
			taskName = FORM_TASK;
		}

		// Filters out the four END tasks and any unknown name before the switch.
		if (!validsTasksForAdapterVariables.contains(taskName)) {
			return null;
		}

		switch (taskName) {
		case DisconnectedAppUtil.MANUAL_ENABLE_START:
			if (manualEnableStartAdapterVariableMap.isEmpty()) {
				// Copy the common entries first; the ProvisioningOperation entry added after them
				// is the only entry that differs between tasks.
				manualEnableStartAdapterVariableMap.putAll(getCommonAdapterVariables());

				Map<String, String> provisioningOperationMap = new HashMap<String, String>();
				provisioningOperationMap.put(MAV_MAP_TO, "Literal");
				provisioningOperationMap.put(MAV_MAP_QUALIFIER, "String");
				provisioningOperationMap.put(MAV_FIELD_LENGTH, null);
				// Resolves to Enable through milProvisioningOperations.
				provisioningOperationMap.put(MAV_MAP_VALUE, milProvisioningOperations.get(MANUAL_ENABLE_START));

				manualEnableStartAdapterVariableMap.put(DisconnectedAppUtil.PROVISIONING_OPERATION, provisioningOperationMap);
			}

			return manualEnableStartAdapterVariableMap;
		case MANUAL_REVOKE_START:
			if (manualRevokeStartAdapterVariableMap.isEmpty()) {
				manualRevokeStartAdapterVariableMap.putAll(getCommonAdapterVariables());

				Map<String, String> provisioningOperationMap = new HashMap<String, String>();
				provisioningOperationMap.put(MAV_MAP_TO, "Literal");
				provisioningOperationMap.put(MAV_MAP_QUALIFIER, "String");
				provisioningOperationMap.put(MAV_FIELD_LENGTH, null);
				// Resolves to Revoke.
				provisioningOperationMap.put(MAV_MAP_VALUE, milProvisioningOperations.get(MANUAL_REVOKE_START));

				manualRevokeStartAdapterVariableMap.put(DisconnectedAppUtil.PROVISIONING_OPERATION, provisioningOperationMap);
			}
			return manualRevokeStartAdapterVariableMap;
		case DisconnectedAppUtil.MANUAL_PROVISIONING_START:
			if (manualProvStartAdapterVariableMap.isEmpty()) {
				manualProvStartAdapterVariableMap.putAll(getCommonAdapterVariables());

				Map<String, String> provisioningOperationMap = new HashMap<String, String>();
				provisioningOperationMap.put(MAV_MAP_TO, "Literal");
				provisioningOperationMap.put(MAV_MAP_QUALIFIER, "String");
				provisioningOperationMap.put(MAV_FIELD_LENGTH, null);
				// Resolves to Provision.
				provisioningOperationMap.put(MAV_MAP_VALUE, milProvisioningOperations.get(MANUAL_PROVISIONING_START));

				manualProvStartAdapterVariableMap.put(DisconnectedAppUtil.PROVISIONING_OPERATION, provisioningOperationMap);
			}
			return manualProvStartAdapterVariableMap;
		case DisconnectedAppUtil.MANUAL_DISABLE_START:
			if (manualDisableStartAdapterVariableMap.isEmpty()) {
				manualDisableStartAdapterVariableMap.putAll(getCommonAdapterVariables());

				Map<String, String> provisioningOperationMap = new HashMap<String, String>();
				provisioningOperationMap.put(MAV_MAP_TO, "Literal");
				provisioningOperationMap.put(MAV_MAP_QUALIFIER, "String");
				provisioningOperationMap.put(MAV_FIELD_LENGTH, null);
				// Resolves to Disable.
				provisioningOperationMap.put(MAV_MAP_VALUE, milProvisioningOperations.get(MANUAL_DISABLE_START));

				manualDisableStartAdapterVariableMap.put(DisconnectedAppUtil.PROVISIONING_OPERATION, provisioningOperationMap);
			}
			return manualDisableStartAdapterVariableMap;
		case FORM_TASK:
			if (formTaskAdapterVariableMap.isEmpty()) {
				formTaskAdapterVariableMap.putAll(getCommonAdapterVariables());

				Map<String, String> provisioningOperationMap = new HashMap<String, String>();
				provisioningOperationMap.put(MAV_MAP_TO, "Literal");
				provisioningOperationMap.put(MAV_MAP_QUALIFIER, "String");
				provisioningOperationMap.put(MAV_FIELD_LENGTH, null);
				// Resolves to Update. This one map serves every UD_ task name, whatever follows
				// the prefix.
				provisioningOperationMap.put(MAV_MAP_VALUE, milProvisioningOperations.get(FORM_TASK));

				formTaskAdapterVariableMap.put(DisconnectedAppUtil.PROVISIONING_OPERATION, provisioningOperationMap);
			}
			return formTaskAdapterVariableMap;
		default:
			return null;
		}
	}

	/**
	 * Builds, on the first call, the five variables that every adapter map shares, then returns
	 * the same map on every call. Each variable is described by MAP_TO, QUALIFIER, VALUE and
	 * FIELD_LENGTH. Most are string literals naming the composite and service, and
	 * getAdapterVariableMapping is its only caller.
	 */
	private static Map<String, Map<String, String>> getCommonAdapterVariables() {
		if (adapterCommonVariableMap.isEmpty()) {
			// Adapter return value
			Map<String, String> adapterReturnValueMap = new HashMap<String, String>();
			// The return value is the only variable mapped to Response Code; its qualifier and
			// value stay null.
			adapterReturnValueMap.put(MAV_MAP_TO, "Response Code");
			adapterReturnValueMap.put(MAV_MAP_QUALIFIER, null);
			adapterReturnValueMap.put(MAV_MAP_VALUE, null);
			adapterReturnValueMap.put(MAV_FIELD_LENGTH, "0");

			// Composite Name
			Map<String, String> compositeNameMap = new HashMap<String, String>();
			compositeNameMap.put(MAV_MAP_TO, "Literal");
			compositeNameMap.put(MAV_MAP_QUALIFIER, "String");
			compositeNameMap.put(MAV_MAP_VALUE, "default/DisconnectedProvisioning!2.0");
			compositeNameMap.put(MAV_FIELD_LENGTH, null);

			// Account Key
			Map<String, String> accountKeyMap = new HashMap<String, String>();
			// The account key is the only variable read from process instance data (orc_key)
			// rather than set as a literal.
			accountKeyMap.put(MAV_MAP_TO, "Process Data");
			accountKeyMap.put(MAV_MAP_QUALIFIER, "Process Instance");
			accountKeyMap.put(MAV_MAP_VALUE, "orc_key");
			accountKeyMap.put(MAV_FIELD_LENGTH, "19");

			// Composite URL
			Map<String, String> compositeURLMap = new HashMap<String, String>();
			compositeURLMap.put(MAV_MAP_TO, "Literal");
			compositeURLMap.put(MAV_MAP_QUALIFIER, "String");
			compositeURLMap.put(MAV_MAP_VALUE, "http://xmlns.oracle.com/DefaultProvisioningComposite/DisconnectedProvisioning/ManualProvisioningProcess");
			compositeURLMap.put(MAV_FIELD_LENGTH, null);

			// Service Name
			Map<String, String> serviceNameMap = new HashMap<String, String>();
			serviceNameMap.put(MAV_MAP_TO, "Literal");
			serviceNameMap.put(MAV_MAP_QUALIFIER, "String");
			serviceNameMap.put(MAV_MAP_VALUE, "manualprovisioningprocess_client");
			serviceNameMap.put(MAV_FIELD_LENGTH, null);

			adapterCommonVariableMap.put(SERVICE_NAME, serviceNameMap);
			adapterCommonVariableMap.put(COMPOSITE_URL, compositeURLMap);
			adapterCommonVariableMap.put(ACCOUNT_KEY, accountKeyMap);
			adapterCommonVariableMap.put(COMPOSITE_NAME, compositeNameMap);
			adapterCommonVariableMap.put(ADAPTER_RETURN_VALUE, adapterReturnValueMap);
		}

		return adapterCommonVariableMap;
	}

	/**
	 * Registers an IT resource named itResourceName with the disconnected connector display name
	 * and the three empty attributes, and returns the long that addBasicConfig reports. The
	 * configuration manager is looked up through ConfigFactory on each call.
	 */
	public static long createITRessouce(String itResourceName) {
		ConfigurationManager confMgr = ConfigFactory.getInstance().getConfigurationManager();

		Application app = new Application();
		app.setApplicationName(itResourceName);
		app.setConnectorDisplayName(DISCONNECTED_IT_RESOURCE_NAME);
		// Every call passes the same class-level itResourceAttributes list.
		app.setBasicConfig(itResourceAttributes);

		return confMgr.addBasicConfig(app);
	}

	/**
	 * Returns the response codes for a task as maps of RSC_DATA, RSC_DESC and STA_STATUS, built
	 * once per task and then reused. UD_ names fold into FORM_TASK as in
	 * getAdapterVariableMapping, unknown names return null, and a null name throws
	 * NullPointerException. START tasks pair Rejected with R, while END tasks pair it with X, e.g.
	 * ManualRevokeEnd gives Rejected with X. The form task alone adds Suspended with S and
	 * Cancelled with X.
	 */
	public static List<Map<String, String>> getResponseCodes(String taskName) {
		if (taskName.startsWith("UD_")) {
			taskName = FORM_TASK;
		}

		switch (taskName) {
		case DisconnectedAppUtil.MANUAL_PROVISIONING_START:
			if (manualProvStartRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Task completed successfully");

				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Task did not complete successfully");

				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.REJECTED_CODE);

				// Completed is added before Rejected in every branch, so index 0 is the success
				// entry in each list.
				manualProvStartRespCodes.add(statusComplProp);
				manualProvStartRespCodes.add(statusRejProp);
			}

			return manualProvStartRespCodes;

		case DisconnectedAppUtil.MANUAL_REVOKE_END:
			if (manualRevokeEndRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Account Revoked Successfully");

				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Failed to Revoke Account");

				// END tasks pair the rejected response with CANCELLED_CODE rather than
				// REJECTED_CODE; the same holds for the disable, enable and provisioning END
				// branches below.
				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.CANCELLED_CODE);

				manualRevokeEndRespCodes.add(statusComplProp);
				manualRevokeEndRespCodes.add(statusRejProp);
			}

			return manualRevokeEndRespCodes;

		case DisconnectedAppUtil.MANUAL_DISABLE_END:
			if (manualDisableEndRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Account Disabled Successfully");

				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Failed to Disable Account");

				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.CANCELLED_CODE);

				manualDisableEndRespCodes.add(statusComplProp);
				manualDisableEndRespCodes.add(statusRejProp);
			}

			return manualDisableEndRespCodes;

		case DisconnectedAppUtil.MANUAL_DISABLE_START:
			if (manualDisableStartRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Task completed successfully");

				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Task did not complete successfully");

				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.REJECTED_CODE);

				manualDisableStartRespCodes.add(statusComplProp);
				manualDisableStartRespCodes.add(statusRejProp);
			}

			return manualDisableStartRespCodes;

		case DisconnectedAppUtil.MANUAL_ENABLE_END:
			if (manualEnableEndRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Account Enabled Successfully");

				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Failed to Enable Account");

				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.CANCELLED_CODE);

				manualEnableEndRespCodes.add(statusComplProp);
				manualEnableEndRespCodes.add(statusRejProp);
			}

			return manualEnableEndRespCodes;

		case DisconnectedAppUtil.MANUAL_ENABLE_START:
			if (manualEnableStartRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Task completed successful");

				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Task did not complete successfully");

				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.REJECTED_CODE);

				manualEnableStartRespCodes.add(statusComplProp);
				manualEnableStartRespCodes.add(statusRejProp);
			}

			return manualEnableStartRespCodes;

		case DisconnectedAppUtil.MANUAL_PROVISIONING_END:
			if (manualProvEndRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Account Provisioned Successfully");

				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Failed to Provision Account");

				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.CANCELLED_CODE);

				manualProvEndRespCodes.add(statusComplProp);
				manualProvEndRespCodes.add(statusRejProp);
			}

			return manualProvEndRespCodes;

		case DisconnectedAppUtil.MANUAL_REVOKE_START:
			if (manualRevokeStartRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Task completed successfully");

				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Task did not complete successfully");

				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.REJECTED_CODE);

				manualRevokeStartRespCodes.add(statusComplProp);
				manualRevokeStartRespCodes.add(statusRejProp);
			}

			return manualRevokeStartRespCodes;

		// Four outcomes, in the order Completed, Rejected, Suspended, Cancelled. This list serves
		// every UD_ task name.
		case DisconnectedAppUtil.FORM_TASK:
			if (formTaskRespCodes.isEmpty()) {
				Map<String, String> statusComplProp = new HashMap<String, String>();
				Map<String, String> statusRejProp = new HashMap<String, String>();
				Map<String, String> statusSusProp = new HashMap<String, String>();
				Map<String, String> statusCanclProp = new HashMap<String, String>();

				statusComplProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.COMPLETED);
				statusComplProp.put(DisconnectedAppUtil.RSC_DESC, "Task completed successfully");
				statusComplProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.COMPLETED_CODE);

				statusRejProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.REJECTED);
				statusRejProp.put(DisconnectedAppUtil.RSC_DESC, "Task rejected");
				statusRejProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.REJECTED_CODE);

				statusSusProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.SUSPENDED);
				statusSusProp.put(DisconnectedAppUtil.RSC_DESC, "Task is suspended");
				statusSusProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.SUSPENDED_CODE);

				statusCanclProp.put(DisconnectedAppUtil.RSC_DATA, DisconnectedAppUtil.CANCELLED);
				statusCanclProp.put(DisconnectedAppUtil.RSC_DESC, "Task is cancelled");
				statusCanclProp.put(DisconnectedAppUtil.STA_STATUS, DisconnectedAppUtil.CANCELLED_CODE);

				formTaskRespCodes.add(statusComplProp);
				formTaskRespCodes.add(statusRejProp);
				formTaskRespCodes.add(statusSusProp);
				formTaskRespCodes.add(statusCanclProp);
			}

			return formTaskRespCodes;

		default:
			return null;
		}
	}

	/**
	 * Returns a new fixed-size list of the nine task names on each call, so calling add or remove
	 * on it throws UnsupportedOperationException. FORM_TASK appears as the bare UD_ prefix, and
	 * every name listed is one that getProcessTaskProperties and getResponseCodes accept.
	 */
	public static List<String> getProcessTasks() {
		return Arrays.asList(DisconnectedAppUtil.MANUAL_PROVISIONING_START, DisconnectedAppUtil.MANUAL_REVOKE_END, DisconnectedAppUtil.MANUAL_DISABLE_END,
				DisconnectedAppUtil.MANUAL_DISABLE_START, DisconnectedAppUtil.MANUAL_ENABLE_END, DisconnectedAppUtil.MANUAL_ENABLE_START,
				DisconnectedAppUtil.MANUAL_PROVISIONING_END, DisconnectedAppUtil.MANUAL_REVOKE_START, DisconnectedAppUtil.FORM_TASK);
	}

	/**
	 * Maps status C to the object status each END task leads to: Revoked, Disabled, Enabled or
	 * Provisioned. Start tasks, the form task, UD_ names and unknown names return null, since
	 * nothing is folded here, and a null name throws NullPointerException. Each list holds one map
	 * and is built once.
	 */
	public static List<Map<String, String>> getObjectStatusMapping(String taskName) {
		switch (taskName) {
		case DisconnectedAppUtil.MANUAL_REVOKE_END:
			if (manualRevokeEndObjectStatusMapping.isEmpty()) {
				Map<String, String> map = new HashMap<String, String>();
				// The literal C equals COMPLETED_CODE, linking this entry to the Completed
				// response code that getResponseCodes defines for the same task.
				map.put(STA_STATUS, "C");
				map.put(OST_STATUS, REVOKED);

				manualRevokeEndObjectStatusMapping.add(map);
			}

			return manualRevokeEndObjectStatusMapping;

		case DisconnectedAppUtil.MANUAL_DISABLE_END:
			if (manualDisableEndObjectStatusMapping.isEmpty()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(STA_STATUS, "C");
				map.put(OST_STATUS, DISABLED);

				manualDisableEndObjectStatusMapping.add(map);
			}

			return manualDisableEndObjectStatusMapping;

		case DisconnectedAppUtil.MANUAL_ENABLE_END:
			if (manualEnableEndObjectStatusMapping.isEmpty()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(STA_STATUS, "C");
				map.put(OST_STATUS, ENABLED);

				manualEnableEndObjectStatusMapping.add(map);
			}

			return manualEnableEndObjectStatusMapping;

		case DisconnectedAppUtil.MANUAL_PROVISIONING_END:
			if (manualProvEndObjectStatusMapping.isEmpty()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(STA_STATUS, "C");
				map.put(OST_STATUS, PROVISIONED);

				manualProvEndObjectStatusMapping.add(map);
			}

			return manualProvEndObjectStatusMapping;

		default:
			return null;
		}
	}
}
