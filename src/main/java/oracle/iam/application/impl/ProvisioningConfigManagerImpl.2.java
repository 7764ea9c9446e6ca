package oracle.iam.application.impl;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.application.exception.ProvisioningConfigurationException;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProcessTaskUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.Constants;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Capability;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.FieldType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.TemplateGenerationError;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.exception.ConfigException;

public class ProvisioningConfigManagerImpl implements ProvisioningConfigManager {

	/**
	 * Creates the insert, update and delete child-table process tasks for one child form, all tied
	 * to the provisioning status reached on completion.
	 */
	private void createDefaultChildProcessTask(ObjectClass objClass, Form childForm, String childProcessFormName,
			long parentFormKey, long tosKey, long objKey, boolean isEBSHRMS) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "createDefaultChildProcessTask",
				new Object[] { childProcessFormName, parentFormKey, tosKey });
		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
		String itResourceColumnName = provUtil.getITResourceColumnNameFromProcessForm(parentFormKey + "");
		Map<String, String> objectStatus = ProcessTaskUtil.getObjectStatusMap(objKey + "");
		String successStatusMappingKey = objectStatus.get("Provisioned");
		String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");
		String statusKeyForRejected = ProcessTaskUtil.getStatusKey("R");
		String childFormDisplayName = childForm.getName();
		String objClassName = objClass.getName();

		// Bulk child forms use one bulk adapter for all three actions; only the trigger type and
		// task name differ.
		if (childForm.isUseBulk()) {
			createChildTableProcessTask(objClassName, childForm.getName(), childProcessFormName, tosKey, "insert",
					"Add " + childFormDisplayName, "Add operation for " + childFormDisplayName, itResourceColumnName, statusKeyForComplete,
					statusKeyForRejected, successStatusMappingKey, "Update Child Table Values Bulk",
					"adpUPDATECHILDTABLEVALUESBULK", null, null);
			createChildTableProcessTask(objClassName, childForm.getName(), childProcessFormName, tosKey, "update",
					"Update " + childFormDisplayName, "Update operation for " + childFormDisplayName, itResourceColumnName,
					statusKeyForComplete, statusKeyForRejected, successStatusMappingKey, "Update Child Table Values Bulk",
					"adpUPDATECHILDTABLEVALUESBULK", null, null);
			createChildTableProcessTask(objClassName, childForm.getName(), childProcessFormName, tosKey, "delete",
					"Remove " + childFormDisplayName, "Remove operation for " + childFormDisplayName, itResourceColumnName,
					statusKeyForComplete, statusKeyForRejected, successStatusMappingKey, "Update Child Table Values Bulk",
					"adpUPDATECHILDTABLEVALUESBULK", null, null);
		} else {
			createChildTableProcessTask(objClassName, childForm.getName(), childProcessFormName, tosKey, "insert",
					"Add " + childFormDisplayName, "Add operation for " + childFormDisplayName, itResourceColumnName,
					statusKeyForComplete, statusKeyForRejected, successStatusMappingKey, "Add Child Table Values",
					"adpADDCHILDTABLEVALUES", null, null);
			// updateOperation
			// For updateOperation adapter, Check for writeback child attribute; If true then add another mapping to the adapter.
			taskLabel: {
				if (isEBSHRMS) {
					SchemaAttribute childAttr;
					Iterator iterator = childForm.getSchemaAttribute().iterator();
					// Scans the child form's attributes for the first writeback column; if none
					// exists, the labelled break leaves the block and no update task is created
					// for an EBS HRMS child form at all.
					do {
						if (!iterator.hasNext())
							break taskLabel;
						childAttr = (SchemaAttribute) iterator.next();
					} while (!isWriteback(childAttr));
					{
						// Only the first writeback attribute found is passed to the adapter; any
						// later writeback attributes on the same child form are ignored.
						String childWritebackColumn = childAttr.getDisplayName();
						String childWritebackColumnBackendName = childAttr.getUdColName();
						
						// CHILD UPDATE with WRITEBACK
						createChildTableProcessTask(objClassName, childForm.getName(), childProcessFormName, tosKey, "update", "Update "
								+ childFormDisplayName, (new StringBuilder("Update operation for ")).append(childFormDisplayName)
								.append(" with WRITEBACK").toString(),
								itResourceColumnName, statusKeyForComplete, statusKeyForRejected, successStatusMappingKey,
								"Child Update with WRITEBACK", "adpCHILDUPDATEWITHWRITEBACK", childWritebackColumn,
								childWritebackColumnBackendName);
					}
				} else {
					createChildTableProcessTask(objClassName, childForm.getName(), childProcessFormName, tosKey, "update",
							"Update " + childFormDisplayName, "Update operation for " + childFormDisplayName, itResourceColumnName,
							statusKeyForComplete, statusKeyForRejected, successStatusMappingKey, "Update Child Table Values",
							"adpUPDATECHILDTABLEVALUES", null, null);
				}
			}
			// deleteOperation
			createChildTableProcessTask(objClassName, childForm.getName(), childProcessFormName, tosKey, "delete",
					"Remove " + childFormDisplayName, "Remove operation for " + childFormDisplayName, itResourceColumnName,
					statusKeyForComplete, statusKeyForRejected, successStatusMappingKey, "Remove Child Table Values",
					"adpREMOVECHILDTABLEVALUES", null, null);
		}
		
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "createDefaultChildProcessTask");
	}

	private void createChildTableProcessTask(String objClassName, String childFormDisplayName, String childFormBackendName,
			long tosKey, String action, String processTaskName, String processTaskDesc, String itResourceColumnName,
			String statusKeyForComplete, String statusKeyForRejected, String successStatusMappingKey, String adapterName,
			String eventHandleName, String childWritebackColumn, String childWritebackColumnBackendName) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "createChildProcessTask", new Object[] { childFormDisplayName,
				childFormBackendName, tosKey, action, processTaskName, itResourceColumnName, statusKeyForComplete,
				statusKeyForRejected, successStatusMappingKey });
		Map<String, String> taskProperties = new HashMap();
		getDefaultPropertiesForChildTableProcessTask(taskProperties, action, processTaskDesc, childFormBackendName,
				eventHandleName);
		try {
			String processTaskKey = ProcessTaskUtil.createProcessTask(processTaskName, tosKey + "", taskProperties);

			// The adapter name, not the event handler, decides which mapping is added; only the
			// writeback adapter receives the two writeback column arguments, and every other
			// adapter gets nulls in their place.
			if (adapterName.equalsIgnoreCase("Child Update with WRITEBACK")) {
				ProcessTaskUtil.addAdapterMappingForUpdateChildWithWritebackTask(objClassName, adapterName, processTaskKey,
						itResourceColumnName, childFormBackendName, childFormDisplayName, childWritebackColumn,
						childWritebackColumnBackendName);
			} else {
				ProcessTaskUtil.addAdapterMappingForTask(objClassName, adapterName, processTaskKey, itResourceColumnName, childFormBackendName,
						null, childFormDisplayName, null);
			}
			// Response codes are added before the object status mapping, and both run after the
			// task exists because they are keyed by the new process task key.
			addDefaultResponseCode(processTaskKey, processTaskName, statusKeyForComplete, statusKeyForRejected);

			ProcessTaskUtil.updateObjectStatusMapping(processTaskKey, successStatusMappingKey, statusKeyForComplete);
		} catch (Exception e) {
			// Any failure while creating the task or its mappings is wrapped in
			// ProvisioningConfigurationException; a task created before the failure is not removed
			// here.
			ApplicationLogger.LOGGER.exiting(getClass().getName(), "addCapabilities");
			throw new ProvisioningConfigurationException(e);
		}
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "createChildProcessTask");
	}

	/**
	 * Fills the property map for a conditional child-table task that can be created many times and
	 * runs when the given child table row action fires.
	 */
	private void getDefaultPropertiesForChildTableProcessTask(Map<String, String> taskProperties, String action,
			String processTaskDesc, String childFormBackendName, String eventHandleName) {
		taskProperties.put("MIL_DESCRIPTION", processTaskDesc);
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
		taskProperties.put("MIL_TRIGGER_TYPE", action);
		taskProperties.put("MIL_CHILD_TABLE_NAME", childFormBackendName);

		// Looks up the event handler key by name; the task is linked to the handler that matches
		// the action.
		String evtKey = ProcessTaskUtil.getAdapterKeyForName(eventHandleName, false);
		taskProperties.put("EVT_KEY", evtKey);
	}

	/**
	 * Derives the provisioning capabilities of an application from the names of its process tasks.
	 * For a form with backend name UD_X, only "UD_X Updated" stands for update.
	 */
	private List<Capability> getCapabilities(long objectKey, Form form) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getCapabilities", new Object[] { objectKey });
		long startTime = System.currentTimeMillis();
		String updateProcessTaskName = form.getBackendName() + " Updated";
		// Only parent-form tasks of the provisioning process are read (child table name is null);
		// among tasks ending in "Updated", only the one named after the form is kept, so per-field
		// update tasks never count as the update capability.
		String sql = "select MIL_NAME,MIL_IS_SOFT_DELETE from mil where tos_key=(select tos.tos_key from tos,pkg,obj where obj.obj_key=pkg.obj_key and pkg.pkg_key=tos.pkg_key and obj.obj_key = ? and pkg.pkg_type='Provisioning') and (MIL_NAME = ? or MIL_NAME not like '%Updated') and mil_child_table_name is null  order by mil_key asc";
		HashMap<String, String> capMap = (HashMap) new DBAccessTemplate().executeQuery(sql, new Object[] { Long.valueOf(objectKey),
				updateProcessTaskName }, new QueryProcessor<HashMap<String, String>>() {
			@Override
			public HashMap<String, String> process(ResultSet rs) throws Exception {
				HashMap<String, String> map = new HashMap();
				while (rs.next())
					map.put(rs.getString("MIL_NAME"), rs.getString("MIL_IS_SOFT_DELETE"));
				return map;
			}
		});
		boolean create = false;
		boolean update = false;
		boolean delete = false;
		boolean enable = false;
		boolean disable = false;
		boolean changePwd = false;
		List<Capability> capList = new ArrayList();

		// HashMap iteration order is unspecified, so when several task names match the same
		// capability, which one decides its enabled flag is not fixed, despite the SQL ordering by
		// key.
		for (String capName : capMap.keySet()) {
			// Standard capability task names are skipped so they are not listed again.
			if (Constants.STANDARD_CAPABILITIES.contains(capName))
				continue;

			// A capability counts as enabled only when MIL_IS_SOFT_DELETE is null; any stored
			// value, even "0", marks it disabled.
			Boolean isenabled = Boolean.valueOf(capMap.get(capName) == null);

			if ((!create) && (capName.toLowerCase().contains("create"))) {
				create = true;
				capList.add(new Capability("create", isenabled));
			} else if ((!update) && (capName.equalsIgnoreCase(updateProcessTaskName))) {
				update = true;
				capList.add(new Capability("update", isenabled));
			} else if ((!enable) && (capName.toLowerCase().contains("enable"))) {
				enable = true;
				capList.add(new Capability("enable", isenabled));
			} else if ((!disable) && (capName.toLowerCase().contains("disable"))) {
				disable = true;
				capList.add(new Capability("disable", isenabled));
			} else if ((!delete) && (capName.toLowerCase().contains("delete"))) {
				delete = true;
				capList.add(new Capability("delete", isenabled));
			} else if ((!changePwd) && (capName.toLowerCase().contains("change user password"))) {
				changePwd = true;
				capList.add(new Capability("change user password", isenabled));
			}
		}
		long endTime = System.currentTimeMillis();
		ApplicationLogger.LOGGER.log(Level.INFO,
				LRB.DEFAULT.getString("IAM-9050110", new Object[] { "getCapabilities", Long.valueOf(endTime - startTime) }));
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "getCapabilities");
		// Callers get null, never an empty list, when no capability matched.
		return !capList.isEmpty() ? capList : null;
	}

	@Override
	public Form getForm(Application app, long objKey, String objClassLookupName, final TemplateGenerationError templateGenerationError)
			throws Exception {
		final HashMap<String, String> lookupReconAttrMap = CommonUtil.getOimToTargetAttrNameMap("Recon Attribute Map",
				objClassLookupName);
		Form form = null;

		// Authoritative applications read a single trusted form from recon data; target
		// applications build a parent form and attach child forms.
		if (app.isAuthoritative()) {
			final HashMap<String, String> lookupReconDefaultAttrMap = CommonUtil.getOimToTargetAttrNameMap(
					"Recon Attribute Defaults", objClassLookupName);
			form = getAuthoritativeForm(app.getApplicationName(), objKey, lookupReconAttrMap, lookupReconDefaultAttrMap);
		} else {

			final HashMap<String, String> lookupProvAttrMap = CommonUtil.getOimToTargetAttrNameMap("Provisioning Attribute Map",
					objClassLookupName);

			form = getParentForm(objKey, lookupProvAttrMap, lookupReconAttrMap, templateGenerationError);
			getChildForm(objKey, form, lookupProvAttrMap, lookupReconAttrMap, templateGenerationError);
		}
		return form;
	}

	/**
	 * Returns Authoritative Application form.
	 */
	private Form getAuthoritativeForm(final String appName, long objKey, final HashMap<String, String> lookupReconAttrMap,
			final HashMap<String, String> lookupReconDefaultAttrMap) throws Exception {

		// -- start -- entity manager
		EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
		EntityMetadata entityMetadata = entityMgr.getEntityMetadata(ResourceType.User.toString());
		// The first provider table of the User entity is used to look up physical column lengths
		// below.
		String oimTblName = ((String) ((List<String>) entityMetadata.getProviderParameters().get("table")).get(0)).toUpperCase();

		// -- end -- entity manager

		final HashMap<String, String> fixedAttribs = CommonUtil.getTrustedReconFixedAttributes();

		String sql = ApplicationEngine.getEngine().getQuery("GET_AUTH_SCHEMA_ATTRS");
		return (Form) new DBAccessTemplate().executeQuery(sql, new Long[] { objKey }, new QueryProcessor<Form>() {
			@Override
			public Form process(ResultSet rs) throws Exception {
				Form form = new Form(appName);

				List<SchemaAttribute> schemaAttributes = new ArrayList();

				while (rs.next()) {
					DataType dataType = DataType.covertLegacyDataTypeToDataTypeEnum(rs.getString("fieldtype"));

					FieldType fallbackFieldType = (FieldType) FieldType.dataTypeToFieldTypeMap.get(dataType);
					String oimAttrName = rs.getString("oimColName");
					// name is set later from the lookup map
					SchemaAttribute schemaAttr = new SchemaAttribute(null,
							dataType, oimAttrName, dataType.getDefaultLength(), Boolean.valueOf(Boolean.parseBoolean(rs
									.getString("required"))), Boolean.valueOf(false), fallbackFieldType.getName());

					schemaAttr.setReconStagingName(rs.getString("stagingName"));

					// Rows with no OIM column keep the staging name and default length but are not
					// added to the returned list.
					if (null == oimAttrName) {
						// nothing more to do
						continue;
					}

					// -- get details from OIM Application Metadata
					if (fixedAttribs.containsKey(oimAttrName)) {
						// -- update name used to get the field details.
						oimAttrName = (String) fixedAttribs.get(oimAttrName);
					}

					AttributeDefinition oimUsrAttrib = entityMetadata.getAttribute(oimAttrName);

					if (null == oimUsrAttrib) {
						// Every mapped OIM column has to exist in the User entity definition; one
						// missing attribute fails the whole form.
						throw new ConfigException("Attribute not present in EntityDefinition of " + ResourceType.User + " :: "
								+ oimAttrName);
					}

					FieldDefinition oimField = entityMetadata.getField((String) entityMetadata.getAttributeMap().get(oimAttrName));

					schemaAttr.setEncrypted(CommonUtil.isEncrypted(oimUsrAttrib));

					// get field length
					Integer fieldLen = CommonUtil.getFieldLength(oimTblName, oimField.getName());
					schemaAttr.setLength(fieldLen);
					schemaAttributes.add(schemaAttr);
				}

				// Names are applied first and defaults second; both passes mark matched attributes
				// as reconcileable.
				ProvisioningConfigManagerImpl.this.updateSchemaAttributesForAuthoritativeApp(schemaAttributes, lookupReconAttrMap,
						Boolean.valueOf(false));

				ProvisioningConfigManagerImpl.this.updateSchemaAttributesForAuthoritativeApp(schemaAttributes, lookupReconDefaultAttrMap,
						Boolean.valueOf(true));

				form.setSchemaAttributes((List) schemaAttributes);
				return form;
			}

		});
	}

	/**
	 * Each lookup key may encode an OIM name together with a flag; the decoded name is matched
	 * against the recon staging name.
	 */
	private void updateSchemaAttributesForAuthoritativeApp(List<SchemaAttribute> schemaAttributes,
			HashMap<String, String> lookupReconAttrMap, Boolean isDefault) {
		for (String reconStagingName : lookupReconAttrMap.keySet()) {

			String extractedOIMName = reconStagingName;
			String flag = null;

			HashMap<String, String> oimAttrAndFlagFromLookup = getOIMNameAndFlagFromEncodedName(reconStagingName);
			// When the decoded map has several entries, the last one iterated decides the name and
			// flag.
			for (String oimNameFromLookup : oimAttrAndFlagFromLookup.keySet()) {
				extractedOIMName = oimNameFromLookup;
				flag = (String) oimAttrAndFlagFromLookup.get(oimNameFromLookup);

				if (flag != null) {
					flag = flag.toUpperCase();
				}
			}

			for (SchemaAttribute schemaAttr : schemaAttributes) {

				if (extractedOIMName.equals(schemaAttr.getReconStagingName())) {
					schemaAttr.setReconcileable(true);

					if (isDefault.booleanValue()) {
						schemaAttr.setDefaultValue(lookupReconAttrMap.get(reconStagingName));
					} else {
						schemaAttr.setName(lookupReconAttrMap.get(reconStagingName));
					}

					// The TRUSTED flag is not stored as an advance flag; any other flag, including
					// null, overwrites it.
					if (!"TRUSTED".equals(flag)) {
						schemaAttr.setAdvanceFlags(flag);
					}
					// Only the first attribute with a matching staging name is updated for each
					// lookup entry.
					break;
				}
			}
		}
	}

	private Form getParentForm(final Long objKey, final HashMap<String, String> lookupProvAttrMap,
			final HashMap<String, String> lookupReconAttrMap, final TemplateGenerationError templateGenerationError) throws Exception {
		// ---------------------- Parent Form -----------------------------
		String sql = "select sdk.sdk_name formUDName,tos.sdk_key sdk_key, pkg_name formName from tos,pkg,obj,sdk where obj.obj_key=pkg.obj_key and pkg.pkg_key=tos.pkg_key and sdk.sdk_key=tos.sdk_key and obj.obj_key = ?";

		return (Form) new DBAccessTemplate().executeQuery(sql, new Long[] { objKey }, new QueryProcessor<Form>() {
			@Override
			public Form process(ResultSet rs) throws Exception {
				Form form = new Form();
				// Only the first row is used; with no rows an empty Form with no backend name or
				// attributes is returned.
				if (rs.next()) {
					form.setBackendName(rs.getString("formUDName"));
					form.setName(rs.getString("formName"));
					Long sdkKey = Long.valueOf(rs.getLong("sdk_key"));

					List<SchemaAttribute> schemaAttributes = ProvisioningConfigManagerImpl.this.getSchemaAttributes(sdkKey);

					// Lengths are fixed before the lookup-driven updates, and the special,
					// identity, discriminator and old/dependent settings run last, after names and
					// recon data are set.
					ProvisioningConfigManagerImpl.this.fixLengthOfSchemaAttrbutes(schemaAttributes, rs.getString("formUDName"));

					ProvisioningConfigManagerImpl.this.updateSchemaAttributes((List) schemaAttributes, Boolean.valueOf(false),
							lookupProvAttrMap, Boolean.valueOf(false), templateGenerationError);
					ProvisioningConfigManagerImpl.this.updateSchemaAttributesForRecon(objKey, schemaAttributes, lookupReconAttrMap,
							templateGenerationError);
					ProvisioningConfigManagerImpl.this.handleSpecialSchemaAttribute(schemaAttributes);

					ProvisioningConfigManagerImpl.this.setIdenitityAttributes(objKey, schemaAttributes);
					ProvisioningConfigManagerImpl.this.setAccountDiscriminator(objKey, schemaAttributes);
					ProvisioningConfigManagerImpl.this.setOldAndDependentFields(objKey, schemaAttributes);

					form.setSchemaAttributes(schemaAttributes);
				}
				return form;
			}
		});
	}
}
