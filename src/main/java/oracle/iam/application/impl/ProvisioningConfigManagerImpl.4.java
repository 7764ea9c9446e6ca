package oracle.iam.application.impl;

import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.tcResultSet;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProcessTaskUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.Constants;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.ICFAdvanceFlags;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.TemplateGenerationError;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;

public class ProvisioningConfigManagerImpl implements ProvisioningConfigManager {
	/**
	 * Matches each lookup entry against the form's schema attributes, setting target names,
	 * provisioning and recon flags; conflicts go into templateGenerationError. isChild and isRecon
	 * must not be null, since they are unboxed.
	 */
	private void updateSchemaAttributes(List<SchemaAttribute> schemaAttributes, Boolean isChild,
			HashMap<String, String> lookupAttrMap, Boolean isRecon, TemplateGenerationError templateGenerationError)
			throws Exception {
		for (String oimAttrName : lookupAttrMap.keySet()) {

			boolean contains = false;
			String extractedOIMName = oimAttrName;

			// extract oim name / flag from oim lookup encoded name
			String flag = null;
			HashMap<String, String> oimAttrAndFlagFromLookup = new HashMap<String, String>();
			if (isChild) {
				oimAttrAndFlagFromLookup = getChildOIMNameAndFlagFromEncodedName(oimAttrName);
			} else {
				oimAttrAndFlagFromLookup = getOIMNameAndFlagFromEncodedName(oimAttrName);
			}

			// The map holds at most one entry, so this loop only copies that entry out; the flag
			// is upper-cased so the IGNORE test below does not depend on case.
			for (String oimNameFromLookup : oimAttrAndFlagFromLookup.keySet()) {
				extractedOIMName = oimNameFromLookup;
				flag = oimAttrAndFlagFromLookup.get(oimNameFromLookup);
				if (flag != null) {
					flag = flag.toUpperCase();
				}
			}
			for (SchemaAttribute schemaAttr : schemaAttributes) {
				if (!isRecon && extractedOIMName.equals(schemaAttr.getDisplayName())) {
					schemaAttr.setName(lookupAttrMap.get(oimAttrName));
					// IGNORE marks the attribute as not provisionable; any other flags listed with
					// it are kept without IGNORE, while a lone IGNORE leaves the advance flags as
					// they were.
					if (null != flag && flag.contains(ICFAdvanceFlags.IGNORE.toString().toUpperCase())) {
						schemaAttr.setProvisionable(false);
						if (flag.contains(",")) {
							String flagsWithoutIgnore = CommonUtil.generateFlagsWithoutIgnore(flag);
							schemaAttr.setAdvanceFlags(flagsWithoutIgnore);
						}
					} else {
						// A null flag here clears any earlier advance flags on the attribute.
						schemaAttr.setAdvanceFlags(flag);
						schemaAttr.setProvisionable(true);
					}
					contains = true;
					break;
				} else if (isRecon && extractedOIMName.equals(schemaAttr.getReconStagingName())) {
					schemaAttr.setReconcileable(true);
					// "IGNORED" counts as no target name, so recon may overwrite it; a different
					// real name is kept and reported as a mapping conflict.
					if (null != schemaAttr.getName() && !"IGNORED".equals(schemaAttr.getName())) {
						if (null != schemaAttr.getName() && null != lookupAttrMap.get(oimAttrName)
								&& !schemaAttr.getName().equals(lookupAttrMap.get(oimAttrName))) {
							ApplicationLogger.LOGGER.log(
									Level.WARNING,
									LRB.DEFAULT.getString("IAM-9050136", new Object[] {
											schemaAttr.getDisplayName(), lookupAttrMap.get(oimAttrName),
											schemaAttr.getName() }));
							templateGenerationError.addError("Attribute :"
									+ schemaAttr.getDisplayName()
									+ " is mapped to different targetAttribute for recon : "
									+ lookupAttrMap.get(oimAttrName) + " and provisoning : " + schemaAttr.getName());
						}
					} else {
						schemaAttr.setName(lookupAttrMap.get(oimAttrName));
					}
					contains = true;
					break;
				}
			}
			// creation of lookup only attributes
			if (!contains && !isRecon) {
				// parent form fields have no '~', child form fields do
				if ((!isChild && !oimAttrName.contains("~")) || (isChild && oimAttrName.contains("~"))) {
					// The raw lookup key, flag text included, serves as both display name and
					// column name of the new attribute.
					SchemaAttribute lookupOnlyAttr = new SchemaAttribute(lookupAttrMap.get(oimAttrName), oimAttrName,
							null, Boolean.valueOf(false), Boolean.valueOf(false), null);
					lookupOnlyAttr.setUdColName(oimAttrName);
					lookupOnlyAttr.setProvisionable(true);
					schemaAttributes.add(lookupOnlyAttr);
				}
			}
		}
	}

	// extract oim name / flag from oim lookup encoded name
	private HashMap<String, String> getOIMNameAndFlagFromEncodedName(String lookupOimEncodedName) {
		HashMap<String, String> oimAttrAndFlagFromLookup = new HashMap<String, String>();
		// Names without '[' or containing '~' give an empty map, so the caller keeps the raw
		// lookup key as the OIM name with no flag.
		if (lookupOimEncodedName.contains("[") && !lookupOimEncodedName.contains("~")) {
			String[] splittedLookup = lookupOimEncodedName.split("\\[");
			String extractedOIMName = splittedLookup[0];
			// Text between the first '[' and the next ']' is the flag list; "Email[IGNORE,X]"
			// yields name "Email" and flag "IGNORE,X". A name with '[' but no ']' keeps the whole
			// tail as the flag.
			String flag = splittedLookup[1].split("\\]")[0];
			oimAttrAndFlagFromLookup.put(extractedOIMName, flag);
			ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "printing extracted oim name from LKV :: "
					+ extractedOIMName + " and flag " + flag + " for actual name " + lookupOimEncodedName);
		}
		return oimAttrAndFlagFromLookup;
	}

	// Supports ~IT_Res_attribute_Name[ICF_Flags] in lookup
	// extract OIM name and flag from child lookup
	private HashMap<String, String> getChildOIMNameAndFlagFromEncodedName(String lookupOimEncodedName) {
		HashMap<String, String> oimAttrAndFlagFromLookup = new HashMap<String, String>();
		String extractedOIMName = null;
		String flag = null;
		if (lookupOimEncodedName.contains("~") && lookupOimEncodedName.contains("[")) {
			// Only the segment after the first '~' is used; "Table~Field[FLAG]" gives name "Field"
			// and flag "FLAG", and any third '~' segment is dropped.
			String[] splittedLookup = lookupOimEncodedName.split("\\~")[1].split("\\[");
			extractedOIMName = splittedLookup[0];
			flag = splittedLookup[1].split("\\]")[0];
			ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "printing extracted oim name from LKV :: "
					+ extractedOIMName + " and flag " + flag + " for actual name " + lookupOimEncodedName);
		} else if (lookupOimEncodedName.contains("~") && !lookupOimEncodedName.contains("[")) {
			// Child names without '[' carry no flag, so the stored flag stays null.
			extractedOIMName = lookupOimEncodedName.split("\\~")[1];
			ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "printing extracted oim name from LKV :: "
					+ extractedOIMName + "and flag " + flag + " for actual name " + lookupOimEncodedName);
		}
		// A name without '~' is not a child field and gives an empty map, leaving the caller with
		// the raw key.
		if (null != extractedOIMName) {
			oimAttrAndFlagFromLookup.put(extractedOIMName, flag);
		}
		return oimAttrAndFlagFromLookup;
	}

	private List<SchemaAttribute> getSchemaAttributes(final Long sdkKey) throws Exception {
		// Only labelled fields of the active form version are read; the outer join leaves
		// "required" null when no Required property exists, which parses as false.
		String sql = "select sdp_property_value required, sdc_name udColName,sdc_label oimName ,sdc_variant_type datatype ,sdc_sql_length length,sdc_field_type fieldType,sdc_encrypted encrypted, sdc_field_type fieldType"
				+ " from  sdk , sdc left outer join sdp on sdc.sdc_key=sdp.sdc_key and sdp_property_name = 'Required'"
				+ "  where sdc_label is not null and sdc.sdc_version=sdk.sdk_active_version and sdc.sdk_key = sdk.sdk_key and sdk.sdk_key= ?";
		return new DBAccessTemplate().executeQuery(sql, new Long[] { sdkKey },
				new QueryProcessor<List<SchemaAttribute>>() {
					@Override
					public List<SchemaAttribute> process(ResultSet rs) throws Exception {
						List<SchemaAttribute> schemaAttrList = new ArrayList<SchemaAttribute>();
						while (rs.next()) {

							SchemaAttribute schemaAttr = new SchemaAttribute(null, DataType
									.covertLegacyDataTypeToDataTypeEnum(rs.getString("datatype")), rs
									.getString("oimName"), Integer.valueOf(rs.getInt("length")),
									Boolean.valueOf(Boolean.parseBoolean(rs.getString("required"))), Boolean
											.valueOf(rs.getBoolean("encrypted")), rs.getString("fieldType"));
							schemaAttr.setUdColName(rs.getString("udColName"));

							schemaAttrList.add(schemaAttr);
						}
						// Runs after every row is read so that property rows can be matched to the
						// finished list by display name.
						setSchemaAttributesAdvanceProperties(sdkKey, schemaAttrList);
						return schemaAttrList;
					}
				});
	}

	private void setSchemaAttributesAdvanceProperties(final Long sdkKey, final List<SchemaAttribute> schemaAttrList) {
		String sql = "select sdp_property_name propertyName,sdp_property_value propertyVal, sdc_label oimName "
				+ " from  sdk , sdc left outer join sdp on sdc.sdc_key=sdp.sdc_key"
				+ " where sdp_property_name in ('Lookup Code','Account Discriminator','Entitlement') and sdc_label is not null and sdc.sdc_version=sdk.sdk_active_version and sdc.sdk_key = sdk.sdk_key and sdk.sdk_key= ?";
		new DBAccessTemplate().executeQuery(sql, new Long[] { sdkKey }, new QueryProcessor<List<SchemaAttribute>>() {
			@Override
			public List<SchemaAttribute> process(ResultSet rs) throws Exception {
				Map<String, SchemaAttribute> oimDispNameToSchemaAttrMap = new HashMap<String, SchemaAttribute>();

				for (SchemaAttribute schemaAttr : schemaAttrList) {
					// Labels are assumed unique; a repeated label keeps the last attribute.
					oimDispNameToSchemaAttrMap.put(schemaAttr.getDisplayName(), schemaAttr);
				}
				while (rs.next()) {
					ApplicationLogger.LOGGER.log(Level.INFO,
							LRB.DEFAULT.getString("IAM-9050135", new Object[] { rs.getString("oimName"),
									rs.getString("propertyName"), rs.getString("propertyVal") }));
					// Property rows come from the same active-version, labelled fields as the
					// attribute list, so each label should find its attribute; a miss would throw
					// NullPointerException.
					SchemaAttribute schemaAttrToBeUpdated = oimDispNameToSchemaAttrMap.get(rs
							.getString("oimName"));
					if ("Entitlement".equals(rs.getString("propertyName"))) {
						schemaAttrToBeUpdated.setEntitlement(Boolean.parseBoolean(rs.getString("propertyVal")));
					} else if ("Lookup Code".equals(rs.getString("propertyName"))) {
						schemaAttrToBeUpdated.setListOfValues(rs.getString("propertyVal"));
					} else if ("Account Discriminator".equals(rs.getString("propertyName"))) {
						schemaAttrToBeUpdated.setAccountDiscriminator(Boolean
								.parseBoolean(rs.getString("propertyVal")));
					}
				}
				return schemaAttrList;
			}
		});
	}

	// Adds user lookup process triggers for identity attributes
	private void updateLookupUserProcessTriggers(List<SchemaAttribute> schemaAttributes,
			List<SchemaAttribute> oldSchemaAttribs, Long objKey) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "updateLookupUserProcessTriggers");

		Map<String, String> usrLookupTriggers = getUserLookupTriggers();
		Map<String, String> entityMap = populateAllAttrsDBMapping("User");
		HashMap<String, String> fixedAttribs = CommonUtil.getTrustedReconFixedAttributes();

		List<SchemaAttribute> addIdentityToSAttribs = new ArrayList<SchemaAttribute>();
		List<SchemaAttribute> deleteIdentityFromSAttribs = new ArrayList<SchemaAttribute>();

		for (SchemaAttribute attrib : schemaAttributes) {
			String newIdentityColumnName = attrib.getIdentityAttribute();
			boolean existingAttribute = false;

			if (oldSchemaAttribs != null && oldSchemaAttribs.size() > 0) {
				for (SchemaAttribute oldAttrib : oldSchemaAttribs) {
					String newDisplayName = (null != attrib.getDisplayName()) ? attrib.getDisplayName() : "";
					String oldDisplayName = (null != oldAttrib.getDisplayName()) ? oldAttrib.getDisplayName() : "";
					if (newDisplayName.equals(oldDisplayName)) {
						existingAttribute = true;
						String oldIdentityColumnName = oldAttrib.getIdentityAttribute();
						if (oldIdentityColumnName == null || oldIdentityColumnName.isEmpty()) {
							if (newIdentityColumnName != null && !newIdentityColumnName.isEmpty()) {
								// Provisioned attribute has identity column
								addIdentityToSAttribs.add(attrib);
							}
						} else {
							if (newIdentityColumnName == null || newIdentityColumnName.isEmpty()) {
								// Provisioned attribute previously had identity
								// column
								deleteIdentityFromSAttribs.add(oldAttrib);
							} else if (!newIdentityColumnName.equals(oldIdentityColumnName)) {
								deleteIdentityFromSAttribs.add(oldAttrib);
								addIdentityToSAttribs.add(attrib);
							}
						}
						break;
					}
				}

			}

			// Attributes with no earlier counterpart need a trigger whenever they carry an
			// identity column.
			if (!existingAttribute && (newIdentityColumnName != null && !newIdentityColumnName.isEmpty())) {
				addIdentityToSAttribs.add(attrib);
			}
		}

		String tosKey = ProvisioningUtil.getInstance().getTosKeyForProcessForm(objKey);

		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
		provUtil.getITResourceColumnName(tosKey);

		// Removed mappings only disable the matching process task; nothing is deleted. The user
		// column and trigger must exist, or a NullPointerException follows.
		for (SchemaAttribute deleteAttrib : deleteIdentityFromSAttribs) {
			String identityColumnName = deleteAttrib.getIdentityAttribute();
			String usrColumnName = entityMap.get(identityColumnName);
			String processTaskName = usrLookupTriggers.get(usrColumnName.toUpperCase());
			String processTaskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(processTaskName, tosKey, false);

			ProcessTaskUtil.disableProcessTask(processTaskKey);
		}

		for (SchemaAttribute addedAttrib : addIdentityToSAttribs) {
			String identityColumnName = addedAttrib.getIdentityAttribute();
			// Falls back to the fixed trusted-recon attributes when the User entity has no mapping
			// for the column.
			String usrColumnName = entityMap.get(identityColumnName) != null ? entityMap.get(identityColumnName)
					: fixedAttribs.get(identityColumnName);
			String processTaskName = "";
			boolean taskExists = false;

			// Trigger codes are stored upper-cased, so lookups here upper-case the user column
			// name too.
			if (usrLookupTriggers.keySet().contains(usrColumnName.toUpperCase())) {
				processTaskName = usrLookupTriggers.get(usrColumnName.toUpperCase());
				ProcessTaskUtil.getProcessTaskKeyForObjectWithName(processTaskName, tosKey, false);
				// Existence is checked by the identity column name, while the task found or
				// created uses the trigger's decode value as its name.
				taskExists = processTaskExistsWithName(objKey.longValue(), identityColumnName);
			} else {
				if (identityColumnName.equalsIgnoreCase("usr_password")) {
					processTaskName = "Change User Password";
				} else {
					processTaskName = "Change " + identityColumnName;
				}
				// Registers the new trigger first, so later runs find it in the lookup and reuse
				// the task instead of adding another.
				addLookupValue(Constants.USER_PROCESS_LOOKUP_TRIGGER, usrColumnName.toUpperCase(), processTaskName);
			}

			// An existing task is updated in place; otherwise a new task is created with default
			// properties and adapter mapping.
			if (taskExists) {
				updateProcessTask(processTaskName, tosKey, addedAttrib, false);
			} else {
				Map<String, String> taskProperties = new HashMap<String, String>();
				getDefaultPropertiesForChangeUserFieldProcessTask(taskProperties);
				String processTaskKey = ProcessTaskUtil.createProcessTask(processTaskName, tosKey, taskProperties);

				String usrColumnLength = null;
				ProcessTaskUtil.addAdapterMappingForChangeUserFieldProcessTask(processTaskKey,
						addedAttrib.getUdColName(), String.valueOf(addedAttrib.getLength()),
						addedAttrib.getDisplayName(), usrColumnName, usrColumnLength, identityColumnName);
			}
		}
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "updateLookupUserProcessTriggers");
	}

	/**
	 * Keys are upper-cased so callers can match column names regardless of case.
	 */
	private Map<String, String> getUserLookupTriggers() throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getUserLookupTriggers");

		Map<String, String> usrLookupTriggers = new HashMap<String, String>();
		tcLookupOperationsIntf lookupIntf = (tcLookupOperationsIntf) Platform
				.getService(tcLookupOperationsIntf.class);
		tcResultSet rs = lookupIntf.getLookupValues(Constants.USER_PROCESS_LOOKUP_TRIGGER);

		for (int i = 0; i < rs.getRowCount(); i++) {
			rs.goToRow(i);
			usrLookupTriggers.put(
					rs.getStringValue("Lookup Definition.Lookup Code Information.Code Key").toUpperCase(),
					rs.getStringValue("Lookup Definition.Lookup Code Information.Decode"));
		}

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "getUserLookupTriggers");
		return usrLookupTriggers;
	}

	/**
	 * True if the process of objKey's object has a task with this name.
	 */
	private boolean processTaskExistsWithName(long objKey, String taskName) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "processTaskExistsWithName");

		// The subquery must return one process; more than one makes the '=' comparison fail in the
		// database.
		String sql = "SELECT MIL_KEY FROM mil WHERE tos_key= (SELECT tos.tos_key FROM tos, pkg, obj WHERE obj.obj_key=pkg.obj_key AND pkg.pkg_key = tos.pkg_key AND obj.obj_key = ? )AND MIL_NAME = ?";

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "processTaskExistsWithName");
		return new DBAccessTemplate().executeQuery(sql, new Object[] { Long.valueOf(objKey), taskName },
				new QueryProcessor<Boolean>() {
					@Override
					public Boolean process(ResultSet rs) throws Exception {
						if (rs.next()) {
							return true;
						}
						return false;
					}
				}).booleanValue();
	}

	private Map<String, String> populateAllAttrsDBMapping(final String entityType) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "populateAllAttrsDBMapping");
		Map<String, String> attrDBFieldMap = null;

		EntityManager em = (EntityManager) Platform.getService(EntityManager.class);
		EntityMetadata entityMetaData;
		entityMetaData = em.getEntityMetadata(entityType);
		attrDBFieldMap = entityMetaData.getAttributeMap();

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "populateAllAttrsDBMapping");
		return attrDBFieldMap;
	}

	private void addLookupValue(String lookup, String lookupCode, String lookupValue) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "addLookupValuetoUserTrigger");
		tcLookupOperationsIntf lookupIntf = (tcLookupOperationsIntf) Platform
				.getService(tcLookupOperationsIntf.class);
		lookupIntf.addLookupValue(lookup, lookupCode, lookupValue, "", "");

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "addLookupValuetoUserTrigger");
	}

	/**
	 * Creates a conditional task that may run many times and can be cancelled while pending, then
	 * adds default complete/rejected responses and the adapter mapping. The milKey from creation
	 * is needed before responses and mappings can be attached.
	 */
	private void addProcessTaskForAttributeUpdate(String objClassName, SchemaAttribute schAttrib,
			String processTaskName, String tosKey, String fieldLabel, String adapterKey,
			String itResourceColumnName, String adapterName) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "addProcessTaskForAttributeUpdate", new Object[] {
				processTaskName, tosKey, fieldLabel, adapterKey });
		Map<String, String> taskProperties = new HashMap<String, String>();

		taskProperties.put("MIL_DESCRIPTION", processTaskName);
		taskProperties.put("MIL_CANCEL_WHILE_PENDING", "1");
		taskProperties.put("MIL_CREATE_MULTIPLE", "1");
		taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
		taskProperties.put("MIL_COMP_ON_REC", "0");
		taskProperties.put("MIL_CONSTANT", "0");
		taskProperties.put("MIL_REQUIRED_COMPLETE", "1");
		taskProperties.put("MIL_CONDITIONAL", "1");
		taskProperties.put("MIL_SEQUENCE", "0");
		taskProperties.put("MIL_OFFLINED", "0");
		taskProperties.put("MIL_APP_EFFECT", "NONE");
		taskProperties.put("EVT_KEY", adapterKey);
		String milKey = ProcessTaskUtil.createProcessTask(processTaskName, tosKey, taskProperties);

		String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");
		String statusKeyForRejected = ProcessTaskUtil.getStatusKey("R");

		addDefaultResponseCode(milKey, processTaskName, statusKeyForComplete, statusKeyForRejected);
		ProcessTaskUtil.addAdapterMappingForTask(objClassName, adapterName, milKey, itResourceColumnName,
				schAttrib.getUdColName(), fieldLabel, null, schAttrib.getDependentAttribute());
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "addProcessTask");
	}
}
