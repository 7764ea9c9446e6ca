package oracle.iam.application.impl;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProcessTaskUtil;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.FieldType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.application.vo.TemplateGenerationError;

public class ProvisioningConfigManagerImpl implements ProvisioningConfigManager {

	private void handleSpecialSchemaAttribute(
			List<SchemaAttribute> schemaAttributes) {
		for (SchemaAttribute schemaAttribute : schemaAttributes) {

			schemaAttribute.getDisplayName();

			// IT resource lookup fields are forced to be reconciliation-only.
			if (schemaAttribute.getFieldType() != null
					&& schemaAttribute.getFieldType().equalsIgnoreCase(
							FieldType.ITResourceLookupField.getName())) {
				schemaAttribute.setProvisionable(false);
				schemaAttribute.setReconcileable(true);
			}
			
			// An attribute with no data type falls back to String with its default length and its
			// matching field type. This runs after the lookup check, so it replaces that field
			// type.
			if (schemaAttribute.getDataType() == null) {
				schemaAttribute.setDataType(DataType.String);
				schemaAttribute.setLength(DataType.String.getDefaultLength());
				FieldType fallbackFieldType = FieldType.dataTypeToFieldTypeMap
						.get(schemaAttribute.getDataType());
				schemaAttribute.setFieldType(fallbackFieldType.getName());
			}
			
		}
	}

	private void setOldAndDependentFields(Long objKey,
			List<SchemaAttribute> schemaAttributes) throws Exception {

		Map<String, String> updateProcessTasks = getAllUpdateProcessTasksAndKeys(objKey);

		Map<String, String> evtKeyToAdpTypeMap = new HashMap<String, String>();
		Map<String, String> dependentEvtKeyToAdvKeyMap = new HashMap<String, String>();

		String dependentType = "Dependent";
		String requiresOldValue = "OldValue";
		String genericType = "Generic";

		for (SchemaAttribute schemaAttribute : schemaAttributes) {

			// Only provisionable attributes whose "<display name> Updated" task exists are
			// checked, for example "Email Updated" for an attribute displayed as Email.
			if (schemaAttribute.isProvisionable()
					&& updateProcessTasks.containsKey(schemaAttribute
							.getDisplayName() + " Updated")) {

				String updateProcessTaskName = schemaAttribute
						.getDisplayName() + " Updated";

				String evt_key = updateProcessTasks.get(updateProcessTaskName);

				// avoids processing the same adapter more than once
				if (!evtKeyToAdpTypeMap.containsKey(evt_key)) {
					String task_key = ProcessTaskUtil
							.getProcessTaskKeyForObjectWithName(
									updateProcessTaskName,
									String.valueOf(objKey), true);
					// The old-value check comes first, so an adapter that needs the old value is
					// never also treated as dependent.
					if (isOldValueAdapter(task_key)) {
						evtKeyToAdpTypeMap.put(evt_key, requiresOldValue);
					} else {
						String advKey = getDependentAdvKey(evt_key);
						// A null or empty adv key means the adapter has no dependent field and is
						// treated as generic.
						if (advKey != null && !advKey.isEmpty()) {
							evtKeyToAdpTypeMap.put(evt_key, dependentType);
							dependentEvtKeyToAdvKeyMap.put(evt_key, advKey);
						} else {
							evtKeyToAdpTypeMap.put(evt_key, genericType);
						}

					}

				}

				String adpType = evtKeyToAdpTypeMap.get(evt_key);

				// A generic adapter leaves the attribute as it is.
				if (adpType.equals(dependentType)) {
					schemaAttribute
							.setDependentAttribute(getDependentAttribute(dependentEvtKeyToAdvKeyMap
									.get(evt_key)));
				} else if (adpType.equals(requiresOldValue)) {
					schemaAttribute.setProvideOldValueOnUpdate(true);
				}
			}

		}

	}

	public String getDependentAttribute(String advKey) throws Exception {
		return new DBAccessTemplate().executeQuery(ApplicationEngine
				.getEngine().getQuery("GET_DEPENDENT_FIELD_FOR_PROCESS_TASK"),
				new Object[] { advKey }, new QueryProcessor<String>() {

					@Override
					public String process(ResultSet rs) throws Exception {
						if (rs.next()) {
							return rs.getString("DEPENDENT_ATTR");
						}
						return null;
					}

				});
	}

	public String getDependentAdvKey(String evtKey) throws Exception {
		return new DBAccessTemplate().executeQuery(ApplicationEngine
				.getEngine().getQuery("GET_ADV_KEY_FOR_DEPENDENT_FIELD"),
				new Object[] { evtKey }, new QueryProcessor<String>() {

					@Override
					public String process(ResultSet rs) throws Exception {
						if (rs.next()) {
							return rs.getString("adv_key");
						}
						return null;
					}

				});
	}

	/**
	 * True when at least one mapping row exists for the task key.
	 */
	public boolean isOldValueAdapter(String milKey) throws Exception {

		return new DBAccessTemplate()
				.executeQuery(ApplicationEngine.getEngine().getQuery(
						"GET_MAPPING_FOR_MAP_OLD_VALUE"),
						new Object[] { milKey }, new QueryProcessor<Boolean>() {

							@Override
							public Boolean process(ResultSet rs)
									throws Exception {
								if (rs.next()) {
									return true;
								} else {
									return false;
								}
							}

						});

	}

	public HashMap<String, String> getAllUpdateProcessTasksAndKeys(Long objKey)
			throws Exception {
		return new DBAccessTemplate()
				.executeQuery(
						ApplicationEngine.getEngine().getQuery(
								"GET_ALLUPDATEPROCESTASK_KEY_QUERY"),
						new Object[] { objKey },
						new QueryProcessor<HashMap<String, String>>() {

							@Override
							public HashMap<String, String> process(ResultSet rs)
									throws Exception {
								HashMap<String, String> map = new HashMap<String, String>();
								while (rs.next()) {
									// Rows with MIL_IS_SOFT_DELETE set are skipped; if two rows
									// share a task name, the later key wins.
									if (rs.getString("MIL_IS_SOFT_DELETE") == null) {
										map.put(rs.getString("TASKNAME"),
												rs.getString("TASKKEY"));
									}
								}

								return map;
							}
						});
	}

	private void setAccountDiscriminator(Long objKey,
			List<SchemaAttribute> schemaAttributes) throws Exception {

		List<String> accountNameList = new DBAccessTemplate().executeQuery(
				ApplicationEngine.getEngine().getQuery(
						"GET_SDCLABEL_FOR_ACCOUNTDISCRIMINATOR"),
				new Object[] { objKey }, new QueryProcessor<List<String>>() {

					@Override
					public List<String> process(ResultSet rs) throws Exception {
						List<String> colNameList = new ArrayList<String>();
						while (rs.next()) {
							colNameList.add(rs.getString("SDC_LABEL"));
						}
						return colNameList;
					}
				});

		for (SchemaAttribute schemaAttribute : schemaAttributes) {
			// Matched by display name, exactly and case-sensitively, against the SDC labels.
			if (accountNameList.contains(schemaAttribute.getDisplayName())) {
				schemaAttribute.setAccountDiscriminator(true);
			}
		}

	}

	private void setIdenitityAttributes(Long objKey,
			List<SchemaAttribute> schemaAttributes) throws Exception {
		ApplicationLogger.LOGGER.entering(this.getClass().getName(),
				"setIdenitityAttributes");

		HashMap<String, String> processTaskMap = ProcessTaskUtil
				.getProcessTasksAndReturnTypes(objKey);

		Map<String, String> usrLookupMap = getUserLookupTriggers();

		Map<String, String> frontBackMap = populateAllAttrsDBMapping("User");

		// need to swap key and value for getting user form field name/attribute
		// name
		Map<String, String> backEndFrontEndMap = new TreeMap<String, String>(
				String.CASE_INSENSITIVE_ORDER);
		for (String entry : frontBackMap.keySet()) {
			backEndFrontEndMap.put(frontBackMap.get(entry), entry);
		}

		Map<String, String> retTypeAndBackEndName = new HashMap<String, String>();
		// This builds a map from the task's return value to the user column code; only lookups
		// whose trigger task exists are kept.
		for (String usrColCodekey : usrLookupMap.keySet()) {
			if (processTaskMap.containsKey(usrLookupMap.get(usrColCodekey))) {
				String retValueFromProcess = processTaskMap.get(usrLookupMap
						.get(usrColCodekey));

				retTypeAndBackEndName.put(retValueFromProcess, usrColCodekey);
			}

		}

		for (SchemaAttribute schAttribute : schemaAttributes) {
			String displayName = schAttribute.getDisplayName();
			String colname = retTypeAndBackEndName.get(displayName);

			// The password column is never exposed as an identity attribute.
			if (displayName != null && colname != null
					&& backEndFrontEndMap.containsKey(colname)
					&& !"usr_password".equalsIgnoreCase(colname)) {

				schAttribute.setIdentityAttribute(backEndFrontEndMap
						.get(colname));
			}
		}
		ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
				"setIdentityAttributes");

	}

	private void updateSchemaAttributesForRecon(Long objKey,
			List<SchemaAttribute> schemaAttributes,
			final HashMap<String, String> lookupReconAttrMap,
			final TemplateGenerationError templateGenerationError) {

		// Consider only those which are Recon and in ORF table and parent orf
		// key is null
		final String sql = "select orf_fieldname stagingName,orf_fieldtype datatype,orf_required required, "
				+ "x.prf_columnname oimUDColName,x.prf_iskey isKey,x.prf_case_insensitive caseInsensitive,x.sdc_label oimName, "
				+ "x.SDC_ENCRYPTED encrypted,x.sdc_sql_length len from orf "
				+ "left outer join "
				+ "(select prf.orf_key, prf.prf_columnname,prf.prf_iskey,prf.prf_case_insensitive,y.sdc_label,y.sdc_sql_length,y.sdc_variant_type, "
				+ "y.SDC_ENCRYPTED from prf left outer join "
				+ "(select tos.tos_key,sdc.sdc_name,sdc.sdc_label,sdc.sdc_sql_length,sdc.sdc_variant_type, "
				+ "sdc.SDC_ENCRYPTED from sdc,tos,sdk where tos.sdk_key=sdk.sdk_key "
				+ "and sdk.sdk_key=sdc.sdk_key and sdc.sdc_version=sdk.sdk_active_version) y "
				+ "on prf.prf_columnname=y.sdc_name and prf.tos_key=y.tos_key) x "
				+ "on orf.orf_key=x.orf_key "
				+ "where orf_parent_orf_key is null and orf_fieldtype != 'Multi-Valued' "
				+ "and obj_key= ?";

		new DBAccessTemplate().executeQuery(sql, new Long[] { objKey },
				new QueryProcessor<Object>() {
					@Override
					public Object process(ResultSet rs) throws Exception {
						return setReconcilabeAttributes(schemaAttributes,
								lookupReconAttrMap, rs, false,
								templateGenerationError);
					}
				});
	}

	private void updateChildSchemaAttributesForRecon(Long parentOrfKey,
			Long objKey, List<SchemaAttribute> schemaAttributes,
			final HashMap<String, String> lookupReconAttrMap,
			final TemplateGenerationError templateGenerationError) {

		// Consider only those attributes which are Recon and in ORF table
		final String sql = "select child.orf_fieldname stagingName,child.orf_fieldtype datatype, child.orf_required required, "
				+ "x.prf_columnname oimUDColName,x.prf_iskey isKey,x.prf_case_insensitive caseInsensitive,x.sdc_label oimName,x.sdc_sql_length len,x.SDC_ENCRYPTED encrypted "
				+ "from orf child left outer join "
				+ "(select prf.orf_key, prf.prf_columnname,prf.prf_iskey,prf.prf_case_insensitive,y.sdc_label,y.sdc_sql_length,y.sdc_variant_type, "
				+ "y.SDC_ENCRYPTED from prf left outer join "
				+ "(select sdc.sdc_name,sdc.sdc_label,sdc.sdc_sql_length,sdc.sdc_variant_type, "
				+ "sdc.SDC_ENCRYPTED from sdc,sdk where sdk.sdk_key=sdc.sdk_key "
				+ "and sdc.sdc_version=sdk.sdk_active_version) y "
				+ "on prf.prf_columnname=y.sdc_name) x "
				+ "on child.orf_key=x.orf_key, "
				+ "orf parent "
				+ "where parent.orf_fieldtype='Multi-Valued' and "
				+ "child.orf_parent_orf_key=parent.orf_key and "
				+ "child.orf_parent_orf_key=?  and parent.obj_key=?";

		new DBAccessTemplate().executeQuery(sql, new Long[] { parentOrfKey,
				objKey }, new QueryProcessor<Object>() {
			@Override
			public Object process(ResultSet rs) throws Exception {
				return setReconcilabeAttributes(schemaAttributes,
						lookupReconAttrMap, rs, true, templateGenerationError);
			}
		});

	}

	private Object setReconcilabeAttributes(
			List<SchemaAttribute> schemaAttributes,
			HashMap<String, String> lookupReconAttrMap, ResultSet rs,
			Boolean isChild, TemplateGenerationError templateGenerationError)
			throws SQLException, Exception {
		String badDataTypeSchemaAttr = "";
		while (rs.next()) {
			Boolean contains = false;
			for (SchemaAttribute schemaAttr : schemaAttributes) {
				String oimUDColName = rs.getString("oimUDColName");
				// A row matches on the UD column name, or the status column matches the attribute
				// named __ENABLE__; the first match wins because of the break below.
				if (null != oimUDColName
						&& (oimUDColName.equals(schemaAttr.getUdColName()) || (oimUDColName
								.equals("OIM_OBJECT_STATUS")
								&& "__ENABLE__".equals(schemaAttr.getName())))) {
					contains = true;
					schemaAttr.setKeyField(rs.getBoolean("isKey"));
					schemaAttr.setKeyFieldCaseInsensitive(rs
							.getBoolean("caseInsensitive"));
					schemaAttr.setReconStagingName(rs.getString("stagingName"));

					DataType dataTypeForRecon = DataType
							.covertLegacyDataTypeToDataTypeEnum(rs
									.getString("datatype"));

					// A mismatch is only collected here, never thrown; every mismatch across the
					// rows ends up in one error added after the loop. IT resource lookup fields
					// are exempt because their types differ between the two sides.
					if ((schemaAttr.getDataType() != dataTypeForRecon)
							&& (!("ITResourceLookupField"
									.equals(schemaAttr.getFieldType())))) {
						badDataTypeSchemaAttr = badDataTypeSchemaAttr
								+ "Attribute:" + schemaAttr.getDisplayName()
								+ " has prov dataType:"
								+ schemaAttr.getDataType() + " and recon dataType:"
								+ dataTypeForRecon + ", ";

					}
					if ("ITResourceLookupField"
							.equals(schemaAttr.getFieldType())) {
						schemaAttr.setReconcileable(true);
					}
					break;
				}
			}
			// A reconciliation column with no matching attribute becomes a new attribute, appended
			// to the list being iterated over on later rows, so those rows can match it too.
			if (!contains && null != rs.getString("oimUDColName")) {
				DataType dataType = DataType
						.covertLegacyDataTypeToDataTypeEnum(rs
								.getString("datatype"));
				FieldType fallbackFieldType = FieldType.dataTypeToFieldTypeMap
						.get(dataType);
						
				SchemaAttribute newAttr = new SchemaAttribute(
						null,
						DataType.covertLegacyDataTypeToDataTypeEnum(rs
								.getString("datatype")),
						rs.getString("oimName"), rs.getInt("len"),
						rs.getBoolean("required"), rs.getBoolean("encrypted"),
						fallbackFieldType.getName());

				newAttr.setUdColName(rs.getString("oimUDColName"));

				newAttr.setKeyField(rs.getBoolean("isKey"));
				newAttr.setKeyFieldCaseInsensitive(rs
						.getBoolean("caseInsensitive"));
				newAttr.setReconStagingName(rs.getString("stagingName"));

				// The status column has no form label of its own, so the staging name is used as
				// the display name.
				if ("OIM_OBJECT_STATUS".equals(rs.getString("oimUDColName"))) {
					newAttr.setDisplayName(rs.getString("stagingName"));

				}
				schemaAttributes.add(newAttr);
			}
		}
		// This runs once after all rows, so attributes added from reconciliation-only columns are
		// also processed.
		updateSchemaAttributes(schemaAttributes, isChild, lookupReconAttrMap,
				true, templateGenerationError);

		if (!CommonUtil.ckForNullOrBlank(badDataTypeSchemaAttr)) {
			templateGenerationError
					.addError("Following schema attributes have mismatch of data type between Recon and Provisioning= "
							+ badDataTypeSchemaAttr);
		}

		return null;
	}

	private void getChildForm(final Long objKey, final Form parentForm,
			final HashMap<String, String> lookupProvAttrMap,
			final HashMap<String, String> lookupReconAttrMap,
			final TemplateGenerationError templateGenerationError)
			throws Exception {

		new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine()
				.getQuery("GET_CHILD_FORM_FOR_RECON_APP"),
				new Long[] { objKey }, new QueryProcessor<Form>() {

					@Override
					public Form process(ResultSet rs) throws Exception {
						// no recon child forms: fall back to the provisioning-only child forms
						if (!rs.isBeforeFirst()) {
							new DBAccessTemplate()
									.executeQuery(
											ApplicationEngine
													.getEngine()
													.getQuery(
															"GET_CHILD_FORM_FOR_PROVISIONING_ONLY_APP"),
											new Object[] { parentForm
													.getBackendName() },
											new QueryProcessor<Form>() {

												@Override
												public Form process(ResultSet rs)
														throws Exception {
													parentForm
															.setForm(getFormChildList(
																	rs, true,
																	objKey,
																	lookupProvAttrMap,
																	lookupReconAttrMap,
																	templateGenerationError));
													return parentForm;
												}
											});

						} else {
							// The cursor is still before the first row here, so getFormChildList
							// reads all rows.
							parentForm.setForm(getFormChildList(rs, false,
									objKey, lookupProvAttrMap,
									lookupReconAttrMap, templateGenerationError));

						}
						return parentForm;
					}
				});
	}

	private List<Form> getFormChildList(ResultSet rs,
			final boolean isProvisioningOnly, Long objKey,
			final HashMap<String, String> lookupProvAttrMap,
			final HashMap<String, String> lookupReconAttrMap,
			TemplateGenerationError templateGenerationError) throws Exception {

		List<Form> childFormList = new ArrayList<Form>();
		while (rs.next()) {
			Form childForm = new Form();
			childForm.setBackendName(rs.getString("formUDName"));
			Long sdkKey = rs.getLong("sdk_key");

			List<SchemaAttribute> schemaAttributes = getSchemaAttributes(sdkKey);
			fixLengthOfSchemaAttrbutes(schemaAttributes,
					rs.getString("formUDName"));
			HashMap<String, String> childLookupProvAttrMap = this
					.getReducedLookupAttrMapForEachChild(
							childForm.getBackendName(), lookupProvAttrMap);

			updateSchemaAttributes(schemaAttributes, true,
					childLookupProvAttrMap, false, templateGenerationError);

			// The reconciliation query includes multiValFldName and orf_key, but the
			// provisioning-only query may not, so those columns are read only in this branch.
			if (!isProvisioningOnly) {

				childForm.setName(rs.getString("multiValFldName"));

				Long parentOrfKey = rs.getLong("orf_key");

				HashMap<String, String> childLookupReconAttrMap = this
						.getReducedLookupAttrMapForEachChild(
								childForm.getName(), lookupReconAttrMap);
				updateChildSchemaAttributesForRecon(parentOrfKey, objKey,
						schemaAttributes, childLookupReconAttrMap,
						templateGenerationError);
			} else {
				childForm.setName(rs.getString("formName"));
			}
			childForm.setSchemaAttributes(schemaAttributes);
			childFormList.add(childForm);
		}

		return childFormList;
	}

	private void fixLengthOfSchemaAttrbutes(
			List<SchemaAttribute> schemaAttributes, String UDtableName) {
		// returns no rows; only the column metadata is read
		String sql = "select * from " + UDtableName + " where 1=2";
		HashMap<String, Integer> colNameToColLengthMap = new DBAccessTemplate()
				.executeQuery(sql, new QueryProcessor<HashMap<String, Integer>>() {

					@Override
					public HashMap<String, Integer> process(ResultSet rs)
							throws Exception {
						HashMap<String, Integer> colNameToColLengthMap = new HashMap<String, Integer>();

						ResultSetMetaData rsmd = rs.getMetaData();

						int columnCount = rsmd.getColumnCount();

						// JDBC metadata columns count from 1.
						for (int i = 1; i <= columnCount; i++) {
							String colName = rsmd.getColumnName(i);
							// The precision of a numeric column is used as its length.
							int length = rsmd.getPrecision(i);
							colNameToColLengthMap.put(colName, length);
						}

						return colNameToColLengthMap;
					}
				});
		for (SchemaAttribute schemaAttr : schemaAttributes) {
			// Only Int or Long attributes with no length get one from the table. Map lookup is by
			// exact column name, so a name in a different case gives null.
			if (0 == schemaAttr.getLength()
					&& (DataType.Int.equals(schemaAttr.getDataType()) || DataType.Long
							.equals(schemaAttr.getDataType()))) {
				Integer colLen = colNameToColLengthMap.get(schemaAttr
						.getUdColName());
				schemaAttr.setLength(colLen);
			}
		}
	}

	private HashMap<String, String> getReducedLookupAttrMapForEachChild(
			String childName, HashMap<String, String> lookupAttrMap) {
		HashMap<String, String> childLookupAttrMap = new HashMap<String, String>();
		for (String lookupEncoded : lookupAttrMap.keySet()) {
			// Keeps the entries whose encoded key contains the child name as a substring, so a
			// child name that is part of another name also picks up the other's entries.
			if (lookupEncoded.contains(childName)) {
				childLookupAttrMap.put(lookupEncoded,
						lookupAttrMap.get(lookupEncoded));
			}
		}

		return childLookupAttrMap;
	}

}
