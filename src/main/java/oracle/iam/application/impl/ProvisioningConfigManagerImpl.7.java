package oracle.iam.application.impl;

import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import com.thortech.xl.dataobj.tcSDH;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProcessTaskUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.platform.Platform;

public class ProvisioningConfigManagerImpl implements ProvisioningConfigManager  {

	private static List<String> systemSchemaAttributes = Arrays.asList(
			"SoDCheckTrackingID", "SoDCheckTimestamp",
			"SoDCheckEntitlementViolation", "SoDCheckStatus",
			"SoDCheckResult");

	/**
	 * Update Form
	 *
	 * @param objKey
	 * @param app
	 * @param objClassLookupName
	 * @param isAppCreatedViaCI
	 * @param savedAppOldState
	 * @throws Exception
	 */
	@Override
	public void updateForm(Long objKey, Application app, String objClassLookupName,
			boolean isAppCreatedViaCI, Application savedAppOldState)
					throws Exception {
		ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "Updating Parent and child Form ");
		long startTime = System.currentTimeMillis();
		List<ObjectClass> objClassList = app.getObjectClass();
		List<ObjectClass> oldObjClassList = savedAppOldState.getObjectClass();
		for (ObjectClass objClass: objClassList) {
			for(ObjectClass oldObjClass : oldObjClassList){
				// Object classes are matched by exact name. A new class with no old counterpart,
				// or an old one that was removed, is skipped by this method.
				if (oldObjClass.getName().equals(objClass.getName())) {
					Form newParentForm = objClass.getForm();
					Form oldParentForm = oldObjClass.getForm();

					// The backend name is taken from the old form because the form already exists
					// under that name; the new form's backend name may not be set yet.
					String parentFormName = oldParentForm.getBackendName();
					long parentFormKey = getFormKey(parentFormName);

					HashSet<String> provRemovedLookups = new HashSet<String>();
					HashSet<String> reconRemovedLookups = new HashSet<String>();
					HashMap<String, String> provAddedLookups = new HashMap<String, String>();
					HashMap<String, String> reconAddedLookups = new HashMap<String, String>();

					tcFormDefinitionOperationsIntf formDefIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);

					HashMap<String, Object> parentFormDelta = CommonUtil.findAddedDeletedUpdatedFields(newParentForm.getSchemaAttribute(), 
									oldParentForm.getSchemaAttribute(), oldParentForm, false);
					int parentLatestVer = updateFormFields(
							parentFormKey,
							oldParentForm, parentFormDelta, newParentForm.getSchemaAttribute(), oldParentForm.getSchemaAttribute(), false, 
							formDefIntf, provRemovedLookups, reconRemovedLookups, provAddedLookups, reconAddedLookups);
					
					/*
					 * Find added child forms and attach them to the parent form
					 */
					List<Form> oldChildFormList = oldParentForm.getForm();
					List<Form> newChildFormList = newParentForm.getForm();

					HashMap<String, ArrayList<Form>> formDelta = findChildFormDelta(
							newChildFormList, oldChildFormList);
					ArrayList<Form> addedChildForms = formDelta
							.get("addedFormsList");
					// addedChildForms may be null or empty; in either case no parent version is
					// created for it.
					if (null != addedChildForms && addedChildForms.size() > 0) {
						// A child can only be attached to a parent version that is not yet active,
						// so a new parent version is made first if the field update did not
						// already make one.
						if(0 == parentLatestVer){
							parentLatestVer = generateParentVersion(formDefIntf, parentFormKey);
						}
						Long tosKey = getTosKey(objKey);

						for (Form childForm : addedChildForms) {
							ApplicationLogger.LOGGER.log(Level.INFO,"Provisioing child process form creation start");
							long childFormKey = createChildProcessForm(app,
									objClass, objKey, parentFormKey, childForm,
									tosKey, parentLatestVer);
							ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
							provUtil.populateSchemaAttributeBackendName(childForm, childFormKey, 0);
							if (isAppCreatedViaCI) {
								List<SchemaAttribute> addedChildSchemaAttrs = childForm
										.getSchemaAttribute();
								for (SchemaAttribute addedChildAttr : addedChildSchemaAttrs) {
									if (null != addedChildAttr.getName()) {
										// Advance flags are carried in the lookup key, e.g.
										// display name "Role" with flags "WRITEBACK" gives
										// "Role[WRITEBACK]"; without flags the display name alone
										// is used.
										String encodedName = null != addedChildAttr.getAdvanceFlags()
												&& !addedChildAttr.getAdvanceFlags().isEmpty()
													? addedChildAttr.getDisplayName() + "["
															+ addedChildAttr.getAdvanceFlags()
																	+ "]"
													: addedChildAttr.getDisplayName();
										if (addedChildAttr.isProvisionable()) {
											// The provisioning map is keyed on the child's backend
											// name, while the recon map below uses the child's
											// display name.
											provAddedLookups.put(
													CommonUtil.getEncodedForChildName(
															true,
															childForm.getBackendName(),
															encodedName),
															addedChildAttr.getName());
										}
										if (addedChildAttr.isReconcileable()) {
											reconAddedLookups.put(
													CommonUtil.getEncodedForChildName(
															true,
															childForm.getName(),
															encodedName),
															addedChildAttr.getName());
										}
									}
								}
							}
						}
					}

					ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
					List<Form> deletedChildForms = formDelta
							.get("deletedFormsList");
					// deletedFormsList is iterated without a null check, so findChildFormDelta
					// must always supply this list.
					for (Form childForm : deletedChildForms) {
						// Same rule as for added children: detaching needs a new parent version,
						// and it is created at most once.
						if(0 == parentLatestVer){
							parentLatestVer = generateParentVersion(formDefIntf, parentFormKey);
						}
						Long childformKey = getFormKey(childForm.getBackendName());
						int childVersion = getActiveFormVersions(formDefIntf, childformKey);
						// The child's process tasks are soft-deleted before the child is detached.
						deleteProcessTaskForChildForm(childForm.getName(), childForm.getBackendName(),
								childformKey, childVersion);
						// tcSDH names the parent/child version link. Deleting it detaches this
						// child version from the new parent version only; older parent versions
						// keep the child.
						tcSDH sdh = new tcSDH(CommonUtil.getDataBase(), parentFormKey + "",
								childformKey + "", parentLatestVer + "", childVersion + "", new byte[0], true);
						if (!sdh.delete()) {
							provUtil.handleLegacyDataObjFailure(sdh.getErrors(), sdh.getRejections(), "IAM-9050137");
						}
					}

					for (Form newChildForm : formDelta.get("updatedFormsList")) {
						for (Form oldChildForm : oldChildFormList) {
							if (newChildForm.getName().equals(
									oldChildForm.getName())) {
								// Get the child form key and its active version
								Long childFormKey = getFormKey(oldChildForm
										.getBackendName());
								int activeVer = getActiveFormVersions(formDefIntf,childFormKey);

								HashMap<String, Object> childFormDelta = CommonUtil.findAddedDeletedUpdatedFields(
												newChildForm.getSchemaAttribute(),
												oldChildForm.getSchemaAttribute(), oldChildForm, true);
								int childLatestVer = updateFormFields(
										childFormKey,
										oldChildForm,
										childFormDelta,
										newChildForm.getSchemaAttribute(), oldChildForm.getSchemaAttribute(),
										true, formDefIntf,
										provRemovedLookups, reconRemovedLookups, 
										provAddedLookups, reconAddedLookups);

								// detach the old child version from the parent and attach the new one
								if (0 != childLatestVer) {
									formDefIntf.activateFormVersion(childFormKey, childLatestVer);

									// When the parent version is generated here, the detach and
									// attach in the else branch do not run for this child.
									if(0 == parentLatestVer){
										parentLatestVer = generateParentVersion(formDefIntf, parentFormKey);
									} else {
										// The old child version is detached before the new one is
										// attached, so the parent version never links two versions
										// of the same child.
										provUtil.detachChildFormFromParent(parentFormKey,
												parentLatestVer, childFormKey, activeVer);
										provUtil.attachChildFormWithParent(parentFormKey,
												parentLatestVer, childFormKey, childLatestVer);
									}
								}
							}
						}
					}

					// The returned value is taken as the latest parent version from here on; it
					// may still be 0 if nothing created one.
					parentLatestVer = updateAccountName(parentFormKey, app,
							parentLatestVer, savedAppOldState, formDefIntf);
					// The parent version is activated only after every child link has been
					// settled. Activating it earlier would expose a version with stale child
					// links.
					if(0 != parentLatestVer) {
						/* Detach the child forms linked with the latest parent version
						   that are no longer part of the application */
						HashMap<String, HashMap<String, String>> linkedChildForms = (HashMap<String,HashMap<String, String>>)new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_ALL_CHILD_FORM_FOR_PARENT_LATEST_VERSION"), new Object[]{parentFormKey,parentLatestVer}, new QueryProcessor<HashMap<String, HashMap<String, String>>>(){
							@Override
							public HashMap process(ResultSet rs) throws Exception {
								HashMap<String, HashMap<String, String>> childForms = new HashMap<String, HashMap<String, String>>();
								while(rs.next()) {
									HashMap<String, String> childDetailsMap = new HashMap<String, String>();
									childDetailsMap.put("CHILD_KEY", rs.getString("formKey"));
									childDetailsMap.put("CHILD_VERSION", rs.getString("formVersion"));
									// The map is keyed by the child form's backend name, which is
									// why it is compared below with getBackendName() of the new
									// child forms.
									childForms.put(rs.getString("formUDName"), childDetailsMap);
								}
								return childForms;
							}
						});

						List<String> newAppChildBackendNameList = new ArrayList<String>();
						if(newChildFormList != null) {
							for(Form chForm : newChildFormList) {
								newAppChildBackendNameList.add(chForm.getBackendName());
							}
						}

						// Any child still linked to the new parent version but absent from the
						// application, e.g. one copied over by createNewVersion, is detached here.
						for(String key : linkedChildForms.keySet()) {
							if(!newAppChildBackendNameList.contains(key)) {
								tcSDH sdh = new tcSDH(CommonUtil.getDataBase(), parentFormKey + "",
										linkedChildForms.get(key).get("CHILD_KEY"), parentLatestVer + "",
										linkedChildForms.get(key).get("CHILD_VERSION"), new byte[0], true);
								if (!sdh.delete()) {
									provUtil.handleLegacyDataObjFailure(sdh.getErrors(), sdh.getRejections(), "IAM-9050137");
								} 
							}
						}
						formDefIntf.activateFormVersion(parentFormKey, parentLatestVer);
					}

					/**
					 * If App is created using Connector Installer then update
					 * the provisioning and recon attribute map lookups.
					 */
					System.out.println("Provisioning removed lookups : " + provRemovedLookups);
					System.out.println("Recon removed lookups : " + reconRemovedLookups);
					System.out.println("Provisioning added lookups : " + provAddedLookups);
					System.out.println("Recon added lookups : " + reconAddedLookups);	
					// Attribute map lookups are changed only for applications created through the
					// connector installer; other applications keep their lookups unchanged.
					if (isAppCreatedViaCI) {
						CommonUtil.alterLookupAttrMap(objClassLookupName, "Provisioning Attribute Map",
								provRemovedLookups, provAddedLookups, false);
						CommonUtil.alterLookupAttrMap(objClassLookupName, "Recon Attribute Map", reconRemovedLookups,
								reconAddedLookups, false);
					}

					/**
					 * Process Mappings.
					 */
					ProvisioningUtil.getInstance().populateSchemaAttributeBackendName(newParentForm, parentFormKey, parentLatestVer);
					// Process tasks for attribute updates are managed only when the object class
					// lacks the manual-fulfillment capability. A null or empty capability counts
					// as not manual.
					boolean hasManualFulfillmentCapability =
							objClass.getProvisioningConfig().getCapability() != null &&
							!objClass.getProvisioningConfig().getCapability().isEmpty() ?
									isManualFulfillmentCapability(objClass.getProvisioningConfig().getCapability()) : false;

									// From here on tosKey is the decimal string form of the
									// object's key, because the process-task queries and helpers
									// below take String arguments.
									String tosKey = String.valueOf(getTosKey(objKey));
									if(!hasManualFulfillmentCapability) {
										List<SchemaAttribute> oldSchemaAttributes = oldParentForm.getSchemaAttribute();
										List<SchemaAttribute> newSchemaAttributes = newParentForm.getSchemaAttribute();
										String adapterKey = ProcessTaskUtil.getAdapterKeyForName("adpUPDATEATTRIBUTEVALUE", false);
										String itResourceColumnName = ProvisioningUtil.getInstance().getITResourceColumnName(tosKey);
										
										// Each parent attribute is checked against its old
										// counterpart to decide whether an "<display name>
										// Updated" task must be created, updated, or disabled.
										for (SchemaAttribute newAttribute : newSchemaAttributes) {
											final List<String> icfAttributes = Arrays.asList("__UID__", "__ENABLE__","__DISABLE__");
											// ICF special attributes, attributes without a display
											// name, and the IT resource field never get an update
											// task.
											if ((newAttribute.getName() != null && !newAttribute.getName().isEmpty() 
													&& icfAttributes.contains(newAttribute.getName())) 
													|| (null == newAttribute.getDisplayName() || newAttribute.getDisplayName().isEmpty() 
													|| newAttribute.getDisplayName().equalsIgnoreCase("IT Resource Name"))) {
												continue;
											}
											if (systemSchemaAttributes.contains(newAttribute.getDisplayName())) {
												continue;
											}
											// true means "no usable task exists yet". It stays
											// true when no old attribute with the same display
											// name is found, which leads to a new task below.
											boolean processTaskDisabled = true;
											boolean updateProcessTask = false;
											boolean newAttribIsWriteBack = isWriteback(newAttribute);
											boolean newAttribProvideOldValue = newAttribute.isProvideOldValueOnUpdate();
											String newDependentAttrib = newAttribute.getDependentAttribute();

											String processTaskName = newAttribute.getDisplayName() + " Updated";
											for (SchemaAttribute oldAttribute : oldSchemaAttributes) {
												if (null == oldAttribute.getDisplayName() 
														|| oldAttribute.getDisplayName().isEmpty()) {
													continue;
												}

												if (newAttribute.getDisplayName().equalsIgnoreCase(oldAttribute.getDisplayName())) {
													boolean oldAttribIsWriteback = isWriteback(oldAttribute);
													// Write-back attributes get no update task. A task
													// is created only when write-back was removed; an
													// existing one is disabled when write-back is added.
													if(oldAttribIsWriteback && newAttribIsWriteBack){//old attr has WRITEBACK set and new attr has WRITEBACK set
														processTaskDisabled = false;//do not enable
													} else if(oldAttribIsWriteback && !newAttribIsWriteBack){//old attr has WRITEBACK set but not in new attr
														processTaskDisabled = true;//enable the process task
													} else if(!oldAttribIsWriteback && newAttribIsWriteBack){//old attr does not have WRITEBACK set and new attr has WRITEBACK set
														processTaskDisabled = false;//disable the existing process task
														//Find the process task for the attributes if it is enabled
														String processTaskKey = (String)new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_ENABLED_PROCESS_TASK"), new String[] {
																processTaskName, tosKey }, new QueryProcessor<String>() {
																	@Override
																	public String process(ResultSet rs) throws Exception {
																		String key =null;
																		while (rs.next()) {
																			// Only the last row without a soft-delete mark is
																			// kept. Null means no enabled task exists.
																			if( rs.getString("mil_is_soft_delete") == null){
																				key = rs.getString("mil_key");
																			}
																		}
																		return key;
																	}
																});
														if(processTaskKey != null){
															ProcessTaskUtil.disableProcessTask(processTaskKey);
														}
													} else if(!oldAttribIsWriteback && !newAttribIsWriteBack){//non writeback attributes
														processTaskDisabled = false;//do not enable 
														boolean oldAttribProvideOldValue = oldAttribute.isProvideOldValueOnUpdate();
														String oldDependentAttrib = oldAttribute.getDependentAttribute();
														String taskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(processTaskName, 
																tosKey, false);
														// A change in provide-old-value takes precedence
														// over any dependent-attribute change.
														if (oldAttribProvideOldValue != newAttribProvideOldValue) {
															Map.Entry<String, String> adpInfo = getAdapterInfoForUpdateAttribute(newAttribute); 
															updateProcessTaskForAttributeUpdate(objClass.getName(), 
																	newAttribute, taskKey, newAttribute.getDisplayName(), adpInfo.getValue(), 
																	itResourceColumnName, adpInfo.getKey());
														} else if (newDependentAttrib != null && !newDependentAttrib.trim().isEmpty() 
																&& (oldDependentAttrib == null || oldDependentAttrib.trim().isEmpty())) {			
															adapterKey = ProcessTaskUtil.getAdapterKeyForName("adpUPDATESINGLEATTRIBUTEVALUEWITHDEPENDENT", false);
															updateProcessTaskForAttributeUpdate(objClass.getName(), 
																	newAttribute, taskKey, newAttribute.getDisplayName(), adapterKey, 
																	itResourceColumnName, "Update Single Attribute Value With Dependent");
														} else if ((newDependentAttrib != null && !newDependentAttrib.trim().isEmpty())
																|| (oldDependentAttrib == null || oldDependentAttrib.trim().isEmpty())) {
															if (newDependentAttrib != null && !newDependentAttrib.trim().isEmpty() 
																	&& oldDependentAttrib != null && !oldDependentAttrib.trim().isEmpty() 
																	&& !newDependentAttrib.equalsIgnoreCase(oldDependentAttrib)) {
																adapterKey = ProcessTaskUtil.getAdapterKeyForName("adpUPDATESINGLEATTRIBUTEVALUEWITHDEPENDENT", false);
																updateProcessTaskForAttributeUpdate(objClass.getName(), newAttribute, 
																		taskKey, newAttribute.getDisplayName(), adapterKey, 
																		itResourceColumnName, "Update Single Attribute Value With Dependent");
															}
														} else {
															adapterKey = ProcessTaskUtil.getAdapterKeyForName("adpUPDATEATTRIBUTEVALUE", false);
															updateProcessTaskForAttributeUpdate(objClass.getName(), 
																	newAttribute, taskKey, newAttribute.getDisplayName(), adapterKey, 
																	itResourceColumnName, "Update Attribute Value");
														}
													}
													// Matching is case-insensitive on display name, and
													// only the first match is used.
													break;
												}
											}
											// Task creation failures are logged and the loop
											// continues with the next attribute, so one bad
											// attribute does not stop the form update.
											if (processTaskDisabled && !newAttribIsWriteBack) {
												try {
													ApplicationLogger.LOGGER.log(Level.INFO, "Creating new process task with name " + processTaskName);
													Map.Entry<String, String> adpInfo = getAdapterInfoForUpdateAttribute(newAttribute);
													addProcessTaskForAttributeUpdate(objClass.getName(), 
															newAttribute, processTaskName, tosKey, 
															newAttribute.getDisplayName(), adpInfo.getValue(), itResourceColumnName, adpInfo.getKey());
												} catch (Exception e) {
													ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050011", new Object[] {
															processTaskName,e.getMessage()}), e);
												}
											}
										}
									}
									/* Add process trigger for lookup users */
									updateLookupUserProcessTriggers(newParentForm.getSchemaAttribute(),
											oldParentForm.getSchemaAttribute(), objKey);

									/*
									 * Configure SoD when SoD system attributes were added to the parent form
									 */
									boolean configurationSOD = false;
									// SoD handling runs only when one of the SoD system attributes
									// is newly added to the parent form, not when it already
									// existed.
									ArrayList<SchemaAttribute> addedSchemaAttributes =
											(ArrayList<SchemaAttribute>) parentFormDelta
											.get("addedSchemaAttributes");
									if(addedSchemaAttributes!=null)
									{
										for ( SchemaAttribute newAttr : addedSchemaAttributes)
										{
											if (systemSchemaAttributes.contains(newAttr.getDisplayName())) {
												configurationSOD = true;
											}
										}
									}
									if (configurationSOD) {
										handleSoDConfigurations(objClass, tosKey, "" + objKey);
									}
				}
			}
			// Timing is logged once per new object class, measured from the start of the whole
			// call.
			long endTime = System.currentTimeMillis();
			ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "Elapsed time while updating Form :: "
					+ (endTime - startTime));
		}
	}

	/**
	 * Soft-deletes every process task the query matches for this child form by setting
	 * MIL_IS_SOFT_DELETE to "y". Nothing is removed and no value is returned.
	 */
	private void deleteProcessTaskForChildForm(String formDisplayName,
			String formBackendName, Long childformKey, int childVersion) {
		new DBAccessTemplate()
		.executeQuery(
				ApplicationEngine.getEngine().getQuery(
						"GET_MIL_FOR_CHILDFORM"),
						new Object[] { "% " + formDisplayName,
				"%" + formBackendName + "%", childformKey,
				childVersion }, new QueryProcessor<Long>() {
					@Override
					public Long process(ResultSet rs) throws Exception {
						while (rs.next()) {
							String milKey = rs.getString("mil_key");
							Map<String, String> taskProperties = new HashMap<String, String>();
							taskProperties
							.put("MIL_IS_SOFT_DELETE",
							"y");
							ProcessTaskUtil.updateProcessTask(milKey,
									taskProperties);
						}
						return null;
					}
				});
	}

	/**
	 * Rebinds an existing task to another adapter. Old variable mappings are removed first so they
	 * do not mix with the new adapter's mappings.
	 */
	private void updateProcessTaskForAttributeUpdate(String objClassName,
			SchemaAttribute schAttrib, String milKey, String fieldLabel,
			String adapterKey, String itResourceColumnName, String adapterName)
					throws Exception
					{
		ProcessTaskUtil.removeAdapterVariableMappingsForTask(milKey);
		Map<String, String> taskProperties = new HashMap<String, String>();
		taskProperties.put("EVT_KEY", adapterKey);
		// Clearing the soft-delete mark re-enables a task that may have been soft-deleted earlier.
		taskProperties.put("MIL_IS_SOFT_DELETE", null);
		ProcessTaskUtil.updateProcessTask(milKey, taskProperties);
		ProcessTaskUtil.addAdapterMappingForTask(objClassName, 
				adapterName, milKey, itResourceColumnName, 
				schAttrib.getUdColName(), fieldLabel, null, 
				schAttrib.getDependentAttribute());

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "updateProcessTaskForAttributeUpdate");
					}

	/**
	 * True when any comma-separated advance flag equals WRITEBACK, ignoring case and spaces, e.g.
	 * "readonly , writeback". A null flag string gives false.
	 */
	private boolean isWriteback(SchemaAttribute schAttrib) {
		String advFlag = schAttrib.getAdvanceFlags();
		if(advFlag != null){
			List<String> flags = Arrays.asList(advFlag.split("\\s*,\\s*"));
			for (String flag : flags) {
				if("WRITEBACK".equalsIgnoreCase(flag.trim())){
					return true;
				}
			}
		}
		return false;
	}
	
    /**
     * Creates a new parent form version based on the currently active one and returns its number.
     * Callers treat 0 as "no new parent version yet" and call this at most once per object class,
     * so every child attach or detach targets the same new version.
     */
    private int generateParentVersion(tcFormDefinitionOperationsIntf formDefIntf, long parentFormKey) throws Exception {
        // the new version gets a random label
        String randomString = String.valueOf(Math.random());
        int activeVer = getActiveFormVersions(formDefIntf, parentFormKey);
        formDefIntf.createNewVersion(parentFormKey, activeVer, randomString);
        // The new version is read back as the latest version rather than taken from
        // createNewVersion, so this relies on no other version being created on this form in
        // between.
        int latestVer = getLatestFormVersions(formDefIntf, parentFormKey);
        return latestVer;
    }
}
