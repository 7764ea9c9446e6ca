package oracle.iam.application.impl;

import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import com.thortech.xl.dataobj.tcSDC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.FieldType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.platform.Platform;

public class ProvisioningConfigManagerImpl implements ProvisioningConfigManager {


	/**
	 * Returns null when the query finds no row for the given object key.
	 */
	private Long getTosKey(Long objKey) {
		ApplicationLogger.LOGGER.entering(CommonUtil.class.getName(),
				"getTosKey", new Object[] { objKey });
		return new DBAccessTemplate().executeQuery(ApplicationEngine
				.getEngine().getQuery("GET_TOS_KEY_QUERY"),
				new Long[] { objKey }, new QueryProcessor<Long>() {
					@Override
					public Long process(ResultSet rs) throws Exception {
						if (rs.next()) {
							return rs.getLong("tos_key");
						}
						return null;
					}
				});
	}
	
	/**
	 * Returns the key of the first form with this name, or null when none matches.
	 */
	private Long getFormKey(String parentFormName) {
		String sql = "select sdk_key from sdk where sdk_name = ?";
		return new DBAccessTemplate().executeQuery(sql, new String[] { parentFormName }, new QueryProcessor<Long>() {
			@Override
			public Long process(ResultSet rs) throws Exception {
				Long formKey = null;
				if (rs.next()) {
					formKey = rs.getLong("sdk_key");
				}
				return formKey;
			}
		});
	}
	
	/**
	 * Applies the computed form delta to a new version of the form and returns that version
	 * number. The four lookup collections are filled here as output for the caller.
	 */
	private int updateFormFields(long formKey, Form form, HashMap<String, Object> formDelta,
			List<SchemaAttribute> newSchemaAttrs, List<SchemaAttribute> originalSchemaAttrs, Boolean isChild,
			tcFormDefinitionOperationsIntf formDefIntf, HashSet<String> provRemovedLookups,
			HashSet<String> reconRemovedLookups, HashMap<String, String> provAddedLookups,
			HashMap<String, String> reconAddedLookups) throws Exception {
		ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001",
				"Updating Form fields for Form Key :" + formKey);
		long startTime = System.currentTimeMillis();
		ArrayList<SchemaAttribute> addedSchemaAttributes,
				updatedSchemaAttributes, updatedReqPropertySchemaAttrList,
				updatedAccDiscPropertySchemaAttrList,
				updatedListOfValuesSchemaAttributes,
				updatedEntitlePropertySchemaAttrList,
				deletedSchemaAttributes;
		HashMap<String, Long> addedSDCKeyMap;
		HashMap<String, SchemaAttribute> mapForProvLookupUpdates,
				mapForReconLookupUpdates;
		SchemaAttribute oldPasswordTargetAtrribute,
				newPasswordTargetAtrribute;
		addedSchemaAttributes = (ArrayList<SchemaAttribute>) formDelta.get("addedSchemaAttributes");
		updatedSchemaAttributes = (ArrayList<SchemaAttribute>) formDelta.get("updatedSchemaAttributes");
		updatedReqPropertySchemaAttrList = (ArrayList<SchemaAttribute>) formDelta.get("updatedReqPropertySchemaAttrList");
		updatedAccDiscPropertySchemaAttrList = (ArrayList<SchemaAttribute>) formDelta.get("updatedAccDiscPropertySchemaAttrList");
		updatedListOfValuesSchemaAttributes = (ArrayList<SchemaAttribute>) formDelta.get("updatedListOfValuesSchemaAttributes");
		updatedEntitlePropertySchemaAttrList = (ArrayList<SchemaAttribute>) formDelta.get("updatedEntitlePropertySchemaAttrList");
		deletedSchemaAttributes = (ArrayList<SchemaAttribute>) formDelta.get("deletedSchemaAttributes");
		mapForProvLookupUpdates = (HashMap<String, SchemaAttribute>) formDelta.get("mapForProvLookupUpdates");
		mapForReconLookupUpdates = (HashMap<String, SchemaAttribute>) formDelta.get("mapForReconLookupUpdates");
		oldPasswordTargetAtrribute = (SchemaAttribute) formDelta.get("oldPasswordTargetAtrribute");
		newPasswordTargetAtrribute = (SchemaAttribute) formDelta.get("newPasswordTargetAtrribute");
		int activeVer, rowCount, latestVer = 0;
		// Nothing is versioned or changed unless at least one delta holds an entry; in that case
		// latestVer stays 0 and is returned as is. Every listed key must be present in formDelta,
		// since a missing one throws on isEmpty.
		if (!addedSchemaAttributes.isEmpty()
				|| !updatedSchemaAttributes.isEmpty()
				|| !deletedSchemaAttributes.isEmpty()
				|| !mapForProvLookupUpdates.isEmpty()
				|| !mapForReconLookupUpdates.isEmpty()
				|| !updatedReqPropertySchemaAttrList.isEmpty()
				|| !updatedEntitlePropertySchemaAttrList.isEmpty()
				|| !updatedListOfValuesSchemaAttributes.isEmpty()
				|| !updatedAccDiscPropertySchemaAttrList.isEmpty()) {
			// The new version is copied from the active one, and every later change, addition and
			// deletion is applied to that copy, identified by latestVer.
			activeVer = getActiveFormVersions(formDefIntf, formKey);
			// Counted on the active version before copying; added fields take the next position,
			// rowCount + 1.
			rowCount = formDefIntf.getFormFields(formKey, activeVer).getRowCount();
			// The random value is passed with the new version so that each call gives it a
			// distinct label.
			String randomString = String.valueOf(Math.random());
			formDefIntf.createNewVersion(formKey, activeVer, randomString);
			latestVer = getLatestFormVersions(formDefIntf, formKey);
			addedSDCKeyMap = getDisplayNameToSDCKeyMap(formKey, addedSchemaAttributes, latestVer);
			for (SchemaAttribute addedAttr : addedSchemaAttributes) {
				if ("__ENABLE__".equals(addedAttr.getName()))
					continue;
				else {
					// An added attribute whose label already has a field in the new version is
					// treated as an update instead, so no duplicate field is created for the same
					// display name.
					Long sdcKey = addedSDCKeyMap.get(addedAttr.getDisplayName());
					if (null != sdcKey)
						updatedSchemaAttributes.add(addedAttr);
					else
					{
						ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
						provUtil.addFormField(formDefIntf, formKey, addedAttr, rowCount + 1, latestVer, isChild);
					}
				}
				// Advance flags are kept in the lookup key, as in "Name[flags]", so that lookup
				// entries stay apart for the same label with different flags.
				String encodedName = null != addedAttr.getAdvanceFlags() && !addedAttr.getAdvanceFlags().isEmpty() 
						? addedAttr.getDisplayName()+"["+addedAttr.getAdvanceFlags()+"]" : addedAttr.getDisplayName();
				// Provisioning lookups for provisionable fields, recon lookups for reconcileable fields

				if (null != addedAttr.getName()) {
					if (addedAttr.isProvisionable()) {
						provAddedLookups.put(CommonUtil.getEncodedForChildName(isChild, form.getBackendName(), encodedName), addedAttr.getName());
					}
					if (addedAttr.isReconcileable()) {
						reconAddedLookups.put(CommonUtil.getEncodedForChildName(isChild, form.getName(), encodedName), addedAttr.getName());
					}
				}
			}
			// This is the same list object as updatedSchemaAttributes, so the addAll calls below
			// also grow that list; the loop over updatedSchemaAttributes therefore visits the
			// property, lookup and password entries too.
			ArrayList<SchemaAttribute> combinedUpdatedAttrList = updatedSchemaAttributes;
			combinedUpdatedAttrList.addAll(updatedReqPropertySchemaAttrList);
			combinedUpdatedAttrList.addAll(updatedAccDiscPropertySchemaAttrList);
			combinedUpdatedAttrList.addAll(updatedListOfValuesSchemaAttributes);
			combinedUpdatedAttrList.addAll(updatedEntitlePropertySchemaAttrList);
			if (newPasswordTargetAtrribute!=null)
				combinedUpdatedAttrList.add(newPasswordTargetAtrribute);
			if (oldPasswordTargetAtrribute!=null)
				combinedUpdatedAttrList.add(oldPasswordTargetAtrribute);
			// Looked up against the newest version only, after added fields and the extra update
			// lists were merged in, so every loop below can find its field's key by display name.
			HashMap<String, Long> updatedSDCKeyMap = getDisplayNameToSDCKeyMap(formKey, combinedUpdatedAttrList, latestVer);
			for (SchemaAttribute updatedAttr : updatedSchemaAttributes) {
				Long sdcKey = updatedSDCKeyMap.get(updatedAttr.getDisplayName());
				System.out.println("Updated Attribute : " +updatedAttr.getDisplayName() + " SDC_KEY : " +sdcKey);
				// A null key here, meaning the label has no field in the new version, throws on
				// toString.
				tcSDC sdc = new tcSDC(CommonUtil.getDataBase(), sdcKey.toString(), String.valueOf(formKey), new byte[0]);
				sdc.setBoolean("sdc_encrypted", updatedAttr.isEncrypted());
				sdc.setLong("sdc_sql_length", updatedAttr.getLength());
				sdc.setString("sdc_label", updatedAttr.getDisplayName());
				sdc.setString("sdc_field_type", updatedAttr.getFieldType());
				if (!sdc.save()) {
					ProvisioningUtil.getInstance().handleLegacyDataObjFailure(sdc.getErrors(), sdc.getRejections(), "IAM-9050138",
							updatedAttr.getDisplayName());
				}
			}
			// Find added/removed provisioning lookup fields for schema attribute updates
			CommonUtil.findAddedRemovedLookupsForSchemaAttrUpdates(mapForProvLookupUpdates, provRemovedLookups, provAddedLookups, isChild, form.getBackendName(), false, false, false);
			// Find added/removed recon lookup fields for schema attribute updates
			CommonUtil.findAddedRemovedLookupsForSchemaAttrUpdates(mapForReconLookupUpdates, reconRemovedLookups, reconAddedLookups, isChild, form.getName(), true, false, false);
			ProvisioningUtil provUtil = ProvisioningUtil.getInstance();

			// update Required property
			for (SchemaAttribute updatedAttr : updatedReqPropertySchemaAttrList) {
				Long sdcKey = updatedSDCKeyMap.get(updatedAttr.getDisplayName());
				// Always deleted and then added again, so the field ends with exactly one Required
				// property holding the current value.
				String reqPropertyVal = "false";
				if(updatedAttr.isRequired())
				{
					reqPropertyVal = "true";
				}
				System.out.println("Updated Required property of Attribute : " +updatedAttr.getDisplayName() + " to: "+reqPropertyVal + " with SDC_KEY : " +sdcKey);
				deleteFormFieldProperty(sdcKey, formKey, "Required");
				System.out.println("Going to add Property Required for sdckey : " + sdcKey + " value : " + reqPropertyVal);
				provUtil.addFormFieldProperty(sdcKey, "Required", reqPropertyVal);
			}
			// update Account Discriminator property
			for (SchemaAttribute updatedAttr : updatedAccDiscPropertySchemaAttrList) {
				Long sdcKey = updatedSDCKeyMap.get(updatedAttr.getDisplayName());
				// Only the true case stores the property; false is expressed by removing it.
				if(updatedAttr.isAccountDiscriminator())
				{
					provUtil.addFormFieldProperty(sdcKey, "Account Discriminator", "true");
				}else{
					deleteFormFieldProperty(sdcKey, formKey, "Account Discriminator");
				}
			}
			// update Entitlement property
			for (SchemaAttribute updatedAttr : updatedEntitlePropertySchemaAttrList) {
				Long sdcKey = updatedSDCKeyMap.get(updatedAttr.getDisplayName());
				if(updatedAttr.isEntitlement())
				{
					provUtil.addFormFieldProperty(sdcKey, "Entitlement", "true");
				}else{
					deleteFormFieldProperty(sdcKey, formKey, "Entitlement");
				}
			}
			// move AccountPassword property when the password target attribute changes
			Long sdcKey = null;
			// Reference comparison: when both sides are the same object or both are null the
			// AccountPassword property is left alone.
			if(newPasswordTargetAtrribute!=oldPasswordTargetAtrribute){
				if(oldPasswordTargetAtrribute!=null)
				{
					sdcKey = updatedSDCKeyMap.get(oldPasswordTargetAtrribute.getDisplayName());
					deleteFormFieldProperty(sdcKey, formKey, "AccountPassword");
				}
				if(newPasswordTargetAtrribute!=null)
				{
					sdcKey = updatedSDCKeyMap.get(newPasswordTargetAtrribute.getDisplayName());
					// Checked first so the property is added at most once on the new target field.
					if (!CommonUtil.isSDCPropertyPresent(sdcKey, "AccountPassword"))
						provUtil.addFormFieldProperty(sdcKey, "AccountPassword", "true");
				}
			}

			// update lookup code for schema attributes
			updateListOfValuesForSchemaAttributes(formKey, updatedListOfValuesSchemaAttributes, updatedSDCKeyMap);
			List<String> deleteColDisplayNames = new ArrayList<String>();
			for (SchemaAttribute deletedAttr : deletedSchemaAttributes) {
				deleteColDisplayNames.add(deletedAttr.getDisplayName());
				// Lookup entries are removed only when both name and label are known; the label is
				// still collected for the column deletions below.
				if(null != deletedAttr.getName() && null !=deletedAttr.getDisplayName()) {
					String encodedName = null!=deletedAttr.getAdvanceFlags() && !deletedAttr.getAdvanceFlags().isEmpty() ? deletedAttr.getDisplayName()+"["+deletedAttr.getAdvanceFlags()+"]" : deletedAttr.getDisplayName();
					provRemovedLookups.add(CommonUtil.getEncodedForChildName(isChild, form.getBackendName(), encodedName));
					reconRemovedLookups.add(CommonUtil.getEncodedForChildName(isChild, form.getName(), encodedName));
				}
			}
			// Labels are joined with "','", so "a" and "b" become "a','b".
			String deletedColList = Utility.listToString(deleteColDisplayNames, "','");
			System.out.println("Deleted Columns list :'" + deletedColList + "' for form version : " + latestVer);
			String deleteFromPRF = ApplicationEngine.getEngine().getQuery("DELETE_FROM_PRF");
			// Property rows are deleted before the fields themselves are removed at the end.
			try (Connection con = Platform.getOperationalDS().getConnection()) {
				try (PreparedStatement stmt = con.prepareStatement(deleteFromPRF);) {
					stmt.setString(1, deletedColList);
					stmt.setInt(2, latestVer);
					stmt.execute();
				}

			}

			String deleteColPropeties = ApplicationEngine.getEngine().getQuery("DELETE_SDC_PROPERTIES_QUERY");
			try (Connection con = Platform.getOperationalDS().getConnection()) {
				try (PreparedStatement stmt = con.prepareStatement(deleteColPropeties);) {
					stmt.setString(1, deletedColList);
					stmt.setInt(2, latestVer);
					stmt.execute();
				}
			}
			//delete form fields from latest version
			StringBuilder builder = new StringBuilder();
		    // One "?," per deleted label, with the trailing comma dropped below; for three labels
		    // this yields "?,?,?".
		    for( int i = 0; i < deleteColDisplayNames.size(); i++ ) {
		        builder.append("?,");
		    }
		    if(deleteColDisplayNames.size()>0)
		    	builder.deleteCharAt( builder.length() -1 ).toString();
		    else
		    {
		    	/*
		    	 * Even in case when no attribute is deleted, the query stays valid
		    	 */
		    	builder.append("?");
		    	// An empty string is added so the single placeholder still has a value to bind;
		    	// one "?" per label keeps the parameter count equal to the list size.
		    	deleteColDisplayNames.add("");
		    }
			String stmt = "SELECT SDC_KEY FROM SDC WHERE SDC_LABEL IN (" + builder + ") AND SDC_VERSION = ? AND SDK_KEY = ?";
			new DBAccessTemplate().executeQuery(stmt, new Object[] { deleteColDisplayNames, latestVer, formKey },
					new QueryProcessor<Long>() {
						@Override
						public Long process(ResultSet rs) throws Exception {
							while (rs.next()) {
								formDefIntf.removeFormField(rs.getLong("sdc_key"));
							}
							return null;
						}
					});
		}
		long endTime = System.currentTimeMillis();
		ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001",
				"Elapsed time while updating Form fields :: " + (endTime - startTime));
		return latestVer;
	}
	
	/**
	 * Removes every stored row of the named property for the field; no rows means nothing is
	 * deleted.
	 */
	private void deleteFormFieldProperty(Long sdcKey, long formKey, String property) {

		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
		new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_REQ_FIELD_PROPERTY_KEY"),
				new Object[] { sdcKey, property }, new QueryProcessor<Long>() {
					@Override
					public Long process(ResultSet rs) throws Exception {
						while (rs.next()) {
							long sdpKey = rs.getLong("sdp_key");
							ApplicationLogger.LOGGER.log(Level.INFO,
									"Printing Old " + property + " property key : " + " sdpKey " + sdpKey
											+ " for FormKey " + formKey);
							provUtil.deleteFormFieldProperty(sdpKey, formKey, property);
						}
						return null;
					}
				});
	
	}
	/**
	 * Blank list of values: the lookup property is dropped and the field type goes back to the one
	 * mapped from the data type, or stays unchanged when no mapping exists.
	 */
	private void updateListOfValuesForSchemaAttributes(long formKey, 
			List<SchemaAttribute> updatedListOfValuesSchemaAttributes, 
			HashMap<String, Long> updatedSDCKeyMap) throws Exception {
		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
		for (SchemaAttribute updatedSchAttr : updatedListOfValuesSchemaAttributes) {

			Long sdcKey = updatedSDCKeyMap.get(updatedSchAttr.getDisplayName());
			if (CommonUtil.ckForNullOrBlank(updatedSchAttr.getListOfValues())) {
				deleteFormFieldProperty(sdcKey, formKey, "Lookup Code");
				FieldType fallbackFieldType = FieldType.dataTypeToFieldTypeMap.get(updatedSchAttr.getDataType());
				if (fallbackFieldType != null) {
					updatedSchAttr.setFieldType(fallbackFieldType.getName());
				}
				tcSDC sdc = new tcSDC(CommonUtil.getDataBase(), sdcKey.toString(), String.valueOf(formKey), new byte[0]);
				sdc.setString("sdc_field_type", updatedSchAttr.getFieldType());
				if (!sdc.save()) {
					provUtil.handleLegacyDataObjFailure(sdc.getErrors(), sdc.getRejections(), "IAM-9050138",
							updatedSchAttr.getDisplayName());
				}
			}
			else {
				// A field not yet of lookup type gains the Lookup Code property and becomes a
				// lookup field, but only when the lookup can be created or already exists.
				if (!updatedSchAttr.getFieldType().equalsIgnoreCase("LookupField") && CommonUtil.createLookupIfNotExists(updatedSchAttr.getListOfValues())) {
					provUtil.addFormFieldProperty(sdcKey, "Lookup Code",
							updatedSchAttr.getListOfValues());
					updatedSchAttr.setFieldType(FieldType.LookupField.getName());
					tcSDC sdc = new tcSDC(CommonUtil.getDataBase(), sdcKey.toString(), String.valueOf(formKey), new byte[0]);
					sdc.setString("sdc_field_type", updatedSchAttr.getFieldType());
					if (!sdc.save()) {
						provUtil.handleLegacyDataObjFailure(sdc.getErrors(), sdc.getRejections(), "IAM-9050138",
								updatedSchAttr.getDisplayName());
					}
				}
				else if(updatedSchAttr.getFieldType().equalsIgnoreCase("LookupField") && CommonUtil.createLookupIfNotExists(updatedSchAttr.getListOfValues()))
				{
					// A field that is already a lookup field has its old Lookup Code replaced, so
					// it keeps a single code.
					deleteFormFieldProperty(sdcKey, formKey, "Lookup Code");
					provUtil.addFormFieldProperty(sdcKey, "Lookup Code",
							updatedSchAttr.getListOfValues());
				}
			}
		}
	}

}
