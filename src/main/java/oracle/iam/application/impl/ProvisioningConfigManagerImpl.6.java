package oracle.iam.application.impl;

import com.thortech.xl.dataobj.tcDEP;
import com.thortech.xl.orb.dataaccess.tcError;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.application.exception.ProvisioningConfigurationException;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProcessTaskUtil;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.KeyValuePair;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.SchemaAttribute;

public class ProvisioningConfigManagerImpl implements ProvisioningConfigManager {

	String formName = null;

	private void handleSoDConfigurations(ObjectClass objClass, final String tosKey, String objKey) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "handleSoDConfigurations", new Object[] { objClass, tosKey, objKey });

		Map<String, String> processTaskMap = new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_ALL_PROCESS_TASK_FROM_TOS_KEY"), new Object[] { tosKey },
				new QueryProcessor<Map<String, String>>() {

					@Override
					public Map<String, String> process(ResultSet rs) throws Exception {
						HashMap<String, String> milTempMap = new HashMap<String, String>();
						while (rs.next()) {
							milTempMap.put(rs.getString("MIL_NAME"), rs.getString("MIL_KEY"));
						}

						return milTempMap;
					}
				});

		String holderProcessTaskKey = null;
		// The map is keyed by task name, so a process definition with no task named exactly
		// "Holder" gets one created here. If several rows share a name, the key from the last row
		// read wins.
		if (!processTaskMap.containsKey("Holder")) {
			ApplicationLogger.LOGGER.log(Level.INFO, "Creating holder process task");
			try {
				Map<String, String> taskProperties = new HashMap<String, String>();
				// Passing true selects the Holder defaults: sequence 1 and no adapter event.
				// Passing false selects the SODChecker defaults, which bind the InitiateSODCheck
				// adapter.
				getDefaultPropertiesForHolderSODCheckerTask(taskProperties, true);
				holderProcessTaskKey = ProcessTaskUtil.createProcessTask("Holder", tosKey, taskProperties);
			} catch (Exception e) {
				ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception during holder process task configuration", e);
				// Any failure while creating the task is rethrown wrapped, so the dependency steps
				// below never run against a missing Holder key.
				throw new ProvisioningConfigurationException(e);
			}
		} else {
			holderProcessTaskKey = processTaskMap.get("Holder");
		}

		String checkerProcessTaskKey = null;
		if (!processTaskMap.containsKey("SODChecker")) {
			ApplicationLogger.LOGGER.log(Level.INFO, "Creating SODChecker process task");
			try {
				Map<String, String> taskProperties = new HashMap<String, String>();
				getDefaultPropertiesForHolderSODCheckerTask(taskProperties, false);
				checkerProcessTaskKey = ProcessTaskUtil.createProcessTask("SODChecker", tosKey, taskProperties);
				// Response codes are attached only when the SODChecker task is created here; an
				// existing SODChecker task keeps whatever codes it already has.
				addDefaultResponseCodeForSODChecker(checkerProcessTaskKey);
			} catch (Exception e) {
				ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception during SODChecker process task configuration", e);
				throw new ProvisioningConfigurationException(e);
			}
		}

		ApplicationLogger.LOGGER.log(Level.INFO, "Adding dependency process task");

		// The existing dependencies are read once, before the loop. The duplicate check below
		// compares against this snapshot, not against rows saved during the loop.
		List<KeyValuePair> taskDependencies = getProcessTaskDependencies(tosKey);

		// Only child forms that hold at least one entitlement attribute are returned, so other
		// child forms get no dependency on Holder.
		List<String> formNameList = getEntitlementChildFormName(objClass);

		// Each entitlement child form is matched to its tasks by name: form "X" maps to tasks "Add
		// X" and "Update X". A task that does not exist under that exact name is skipped silently.
		for (String formName : formNameList) {
			String createChildFormProcessTaskName = "Add " + formName;

			String updateChildFormProcessTaskName = "Update " + formName;

			if (processTaskMap.containsKey(createChildFormProcessTaskName)) {
				// The Holder task key is the first argument, so the "Add" task gets a dependency
				// on Holder, not the other way round.
				addDependencyIfNotExists(taskDependencies, holderProcessTaskKey, processTaskMap.get(createChildFormProcessTaskName));
			}

			if (processTaskMap.containsKey(updateChildFormProcessTaskName)) {
				addDependencyIfNotExists(taskDependencies, holderProcessTaskKey, processTaskMap.get(updateChildFormProcessTaskName));
			}
		}

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "handleSoDConfigurations");
	}

	/**
	 * Saves one dependency row from depKey to milKey unless the same pair is already in
	 * taskDependencies. Keys are compared case-insensitively.
	 */
	private void addDependencyIfNotExists(List<KeyValuePair> taskDependencies, String depKey, String milKey) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "addDependencyIfNotExists", new Object[] { taskDependencies, depKey, milKey });

		boolean dependencyExists = false;
		for (KeyValuePair existingDependency : taskDependencies) {
			// A pair only counts as a duplicate when both the dependency key and the task key
			// match.
			if (existingDependency.getKey().equalsIgnoreCase(depKey) && existingDependency.getValue().equalsIgnoreCase(milKey)) {
				dependencyExists = true;
				break;
			}
		}

		if (!dependencyExists) {
			tcDEP dataObject = new tcDEP(CommonUtil.getDataBase(), depKey, milKey, new byte[0]);
			// A failed save is only logged and never thrown, so the caller carries on with the
			// remaining forms.
			if (!dataObject.save()) {
				tcError[] maoErrors = dataObject.getErrors();
				tcError[] maoRejections = dataObject.getRejections();

				// Only the first error is logged, or the first rejection if there are no errors.
				// If there are neither, only the two keys are logged.
				if (maoErrors.length > 0) {
					ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception during holder process task configuration Dep Key:" + depKey + " Mil Key:" + milKey + " Code:"
							+ maoErrors[0].isCode + " Description:" + maoErrors[0].isDescription);
				} else if (maoRejections.length > 0) {
					ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception during holder process task configuration Dep Key:" + depKey + " Mil Key:" + milKey + " Code:"
							+ maoRejections[0].isCode + " Description:" + maoRejections[0].isDescription);
				} else {
					ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception during holder process task configuration Dep Key:" + depKey + " Mil Key:" + milKey);
				}
			}
		}

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "addDependencyIfNotExists");
	}

	/**
	 * Returns every dependency row for the process definition as pairs of DEP_KEY and MIL_KEY. The
	 * list is empty when there are none.
	 */
	private List<KeyValuePair> getProcessTaskDependencies(String tosKey) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getProcessTaskDependencies", new Object[] { tosKey });

		List<KeyValuePair> taskDependencies = new ArrayList<KeyValuePair>();

		taskDependencies = new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_ALL_PROCESS_TASK_DEPENDENCIES_FROM_TOS_KEY"), new Object[] { tosKey },
				new QueryProcessor<List<KeyValuePair>>() {

					@Override
					public List<KeyValuePair> process(ResultSet rs) throws Exception {
						List<KeyValuePair> depList = new ArrayList<KeyValuePair>();
						while (rs.next()) {
							depList.add(new KeyValuePair(rs.getString("DEP_KEY"), rs.getString("MIL_KEY")));
						}

						return depList;
					}
				});

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "getProcessTaskDependencies");
		return taskDependencies;
	}

	/**
	 * Returns the names of the child forms under the object class's form that contain an
	 * entitlement attribute. A null parent form gives an empty list.
	 */
	private List<String> getEntitlementChildFormName(ObjectClass objClass) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getEntitlementChildFormName");

		List<String> formNameList = new ArrayList<String>();

		Form parentForm = objClass.getForm();

		if (parentForm != null) {
			List<Form> childFormList = parentForm.getForm();

			for (Form childForm : childFormList) {
				List<SchemaAttribute> schemaAttributes = childForm.getSchemaAttribute();

				for (SchemaAttribute schemAttribute : schemaAttributes) {
					if (schemAttribute.isEntitlement()) {
						formNameList.add(childForm.getName());
						// Stops at the first entitlement attribute, so each form name appears at
						// most once even if the form has several entitlement attributes.
						break;
					}
				}
			}
		}

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "getEntitlementChildFormName");
		return formNameList;
	}

	/**
	 * Fills taskProperties in place. The holder flag picks between the Holder and SODChecker
	 * values, and the shared settings below are applied to both.
	 */
	private void getDefaultPropertiesForHolderSODCheckerTask(Map<String, String> taskProperties, boolean holder) {

		if (holder) {
			taskProperties.put("MIL_DESCRIPTION", "Holder Task");
			taskProperties.put("MIL_SEQUENCE", "1");

		} else {
			taskProperties.put("MIL_DESCRIPTION", "SODChecker Task");
			// The SODChecker task uses sequence 0 and the Holder task uses 1.
			taskProperties.put("MIL_SEQUENCE", "0");
			// Both tasks are conditional and may be created more than once, unlike the create-user
			// task, which is neither.
			String evtKey = ProcessTaskUtil.getAdapterKeyForName("InitiateSODCheck", false);
			taskProperties.put("EVT_KEY", evtKey);
		}

		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "0");
		taskProperties.put("MIL_CONDITIONAL", "1");
		taskProperties.put("MIL_CREATE_MULTIPLE", "1");
		taskProperties.put("MIL_APP_EFFECT", "NONE");
	}

	/**
	 * Adds the four SoD response codes. The two "not finished" outcomes map to the pending status
	 * ("P"), and the two finished outcomes map to the complete status ("C").
	 */
	private void addDefaultResponseCodeForSODChecker(String processTaskKey) {
		String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");

		String statusKeyForPending = ProcessTaskUtil.getStatusKey("P");

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SODCheckResultPending", "The SoD validation process is initiated and results are awaited.", statusKeyForPending);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SODCheckNotInitiated", "The SoD validation process has not been initiated", statusKeyForPending);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SODCheckCompleted", "SoD Check successful. There is no violation.", statusKeyForComplete);

		// A violation still maps to the complete status: the check itself finished, whatever its
		// result.
		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SODCheckViolation", "SoD check completed. There is a violation.", statusKeyForComplete);
	}

	/**
	 * SUCCESS maps to the complete status and every failure code maps to the rejected status. The
	 * task name is used in the ERROR and CONNECTOR_EXCEPTION descriptions, for example "Create
	 * User failed".
	 */
	private void addDefaultResponseCode(String processTaskKey, String processTaskName, String statusKeyForComplete, String statusKeyForRejected) {
		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SUCCESS", "Successfully completed", statusKeyForComplete);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "VALIDATION_FAILED", "Custom Data Validation failed", statusKeyForRejected);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "ERROR", processTaskName + " failed", statusKeyForRejected);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "CONFIGURATION_ERROR", "Connector configuration is wrong", statusKeyForRejected);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "CONNECTION_FAILED", "Cannot make connection to the resource", statusKeyForRejected);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "CONNECTOR_EXCEPTION", processTaskName + " failed", statusKeyForRejected);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "OBJECT_ALREADY_EXISTS", "Object with the same id already exists", statusKeyForRejected);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "UNKNOWN_UID", "Object does not exist", statusKeyForRejected);
	}

	/**
	 * Create and delete both have required-complete set to 1 and create-multiple set to 0. Unlike
	 * delete, create is also not conditional.
	 */
	private void getDefaultPropertiesForCreateUserProcessTask(Map<String, String> taskProperties) {
		taskProperties.put("MIL_DESCRIPTION", "Create user");
		taskProperties.put("MIL_SEQUENCE", "0");
		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "1");
		taskProperties.put("MIL_CONDITIONAL", "0");
		taskProperties.put("MIL_CREATE_MULTIPLE", "0");
		taskProperties.put("MIL_APP_EFFECT", "NONE");
		String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpCREATEUSER", false);
		taskProperties.put("EVT_KEY", evtKey);
	}

	private void getDefaultPropertiesForDeleteUserProcessTask(Map<String, String> taskProperties) {
		taskProperties.put("MIL_DESCRIPTION", "Deletes a user account on system");
		taskProperties.put("MIL_SEQUENCE", "0");
		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "1");
		taskProperties.put("MIL_CONDITIONAL", "1");
		taskProperties.put("MIL_CREATE_MULTIPLE", "0");
		taskProperties.put("MIL_APP_EFFECT", "NONE");
		String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpDELETEUSER", false);
		taskProperties.put("EVT_KEY", evtKey);
	}

	/**
	 * Enable and disable differ from the other tasks only in their application effect (ENABLE or
	 * DISABLE) and in their adapter.
	 */
	private void getDefaultPropertiesForEnableUserProcessTask(Map<String, String> taskProperties) {
		taskProperties.put("MIL_DESCRIPTION", "Enable a user");
		taskProperties.put("MIL_SEQUENCE", "0");
		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "0");
		taskProperties.put("MIL_CONDITIONAL", "1");
		taskProperties.put("MIL_CREATE_MULTIPLE", "1");
		taskProperties.put("MIL_APP_EFFECT", "ENABLE");
		String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpENABLEUSER", false);
		taskProperties.put("EVT_KEY", evtKey);
	}

	private void getDefaultPropertiesForDisableUserProcessTask(Map<String, String> taskProperties) {
		taskProperties.put("MIL_DESCRIPTION", "Disables a user on system.");
		taskProperties.put("MIL_SEQUENCE", "0");
		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "0");
		taskProperties.put("MIL_CONDITIONAL", "1");
		taskProperties.put("MIL_CREATE_MULTIPLE", "1");
		taskProperties.put("MIL_APP_EFFECT", "DISABLE");
		String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpDISABLEUSER", false);
		taskProperties.put("EVT_KEY", evtKey);
	}

	private void getDefaultPropertiesForBulkUpdateFormProcessTask(Map<String, String> taskProperties) {
		taskProperties.put("MIL_DESCRIPTION", "Bulk Update form.");
		taskProperties.put("MIL_SEQUENCE", "0");
		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "0");
		taskProperties.put("MIL_CONDITIONAL", "1");
		taskProperties.put("MIL_CREATE_MULTIPLE", "1");
		taskProperties.put("MIL_APP_EFFECT", "NONE");
		String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpUPDATEFORM", false);
		taskProperties.put("EVT_KEY", evtKey);
	}

	/**
	 * This uses the same settings and description as the bulk update task; only the adapter name
	 * differs.
	 */
	private void getDefaultPropertiesForUpdateWithOperationOptionsFormProcessTask(
			Map<String, String> taskProperties) {
		taskProperties.put("MIL_DESCRIPTION", "Bulk Update form.");
		taskProperties.put("MIL_SEQUENCE", "0");
		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "0");
		taskProperties.put("MIL_CONDITIONAL", "1");
		taskProperties.put("MIL_CREATE_MULTIPLE", "1");
		taskProperties.put("MIL_APP_EFFECT", "NONE");
		String evtKey = ProcessTaskUtil
				.getAdapterKeyForName("adpUPDATESINGLEVALUEOLDMAPWITHOPERATIONOPTIONS", false);
		taskProperties.put("EVT_KEY", evtKey);
	}

	/**
	 * Required-complete is 1 here, unlike the enable, disable and update tasks.
	 */
	private void getDefaultPropertiesForChangeUserFieldProcessTask(Map<String, String> taskProperties) {
		taskProperties.put("MIL_DESCRIPTION", "Propagates the change performed on the OIM User profile to the corresponding field of the process form.");
		taskProperties.put("MIL_SEQUENCE", "0");
		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "1");
		taskProperties.put("MIL_CONDITIONAL", "1");
		taskProperties.put("MIL_CREATE_MULTIPLE", "1");
		taskProperties.put("MIL_APP_EFFECT", "NONE");
		String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpRETURNTEXTVALUE", false);
		taskProperties.put("EVT_KEY", evtKey);
	}

}
