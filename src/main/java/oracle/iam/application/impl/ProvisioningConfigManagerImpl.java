package oracle.iam.application.impl;

import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import com.thortech.xl.dataobj.tcTOS;
import java.sql.ResultSet;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.application.exception.NoApplicationException;
import oracle.iam.application.exception.ProvisioningConfigurationException;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.ProcessTaskUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Capability;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.ProvisioningConfig;
import oracle.iam.application.vo.SchemaAttribute;

import org.identityconnectors.common.StringUtil;

public class ProvisioningConfigManagerImpl implements
		ProvisioningConfigManager {

	private static List<String> systemSchemaAttributes = Arrays
			.asList(new String[] { "SoDCheckTrackingID", "SoDCheckTimestamp",
					"SoDCheckEntitlementViolation", "SoDCheckStatus",
					"SoDCheckResult" });
	private static final Object LOCK = new Object();
	private static final String USR_PASSWORD = "usr_password";
	String formName = null;

	@Override
	public ProvisioningConfig getProvisioningConfig(String applicationName,
			Form form) throws Exception {
		// Get application instance record
		HashMap<String, Object> objITResMap = CommonUtil
				.getAppInstance(applicationName);

		if (objITResMap.isEmpty()) {
			// Application does not exist with the name
			throw new NoApplicationException(
					"Application does not exist with the name "
							+ applicationName);
		}
		ProvisioningConfig provConfig = new ProvisioningConfig();
		provConfig.setCapability(getCapabilities((Long) objITResMap
				.get("objKey"), form));
		// appInstAllowMultiple is compared with 1L, so any other value, including 0, means false;
		// a null value would fail on unboxing.
		provConfig.setAllowMultiple(1L == (Long) (objITResMap
				.get("appInstAllowMultiple")));
		provConfig.setAccountName(getAccountName((Long) objITResMap
				.get("objKey")));

		return provConfig;
	}

	private String getAccountName(long objKey) {
		List<String> accountNameList = new DBAccessTemplate().executeQuery(
				ApplicationEngine.getEngine().getQuery(
						"GET_SDCLABEL_FOR_ACCOUNTNAMES"),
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

		// Only a single AccountName field is taken as the account name; zero matches and several
		// matches both give null, although the log message only speaks of multiple.
		if (accountNameList.size() != 1) {
			ApplicationLogger.LOGGER.log(Level.INFO,
					"Multiple AccountName exists. List is : " + accountNameList);
			return null;
		}

		return accountNameList.get(0);
	}

	@Override
	public long addProvisioningConfig(Application application) {
		ApplicationLogger.LOGGER.entering(this.getClass().getName(),
				"addProvisioningConfig", new Object[] { application });

		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();

		ApplicationLogger.LOGGER.log(Level.INFO, "Resource creation start");
		long objKey = provUtil.createResource(application.getApplicationName(),
				application.isAuthoritative(),
				(application.isDisconnected().booleanValue() ? "Disconnected"
						: ""));
		// For Authoritative Apps, don't create Process Forms and Tasks
		if (application.isAuthoritative()) {
			return objKey;
		}

		ApplicationLogger.LOGGER.log(Level.INFO,
				"Provisioing process creation start");

		HashMap<String, Long> keys = provUtil.createProvisioningProcess(
				application.getApplicationName(), objKey + "", null,
				(application.isDisconnected().booleanValue() ? "Disconnected"
						: ""));

		ApplicationLogger.LOGGER.log(Level.INFO,
				"Provisioing process form creation start");
		long parentFormKey = createProcessForm(application, objKey, keys
				.get("TOS_KEY").longValue());
		// The provisioning process record (TOS) is pointed at the new parent form through SDK_KEY;
		// if the save fails, handleLegacyDataObjFailure is given the errors, rejections and code
		// IAM-9050126.
		linkProcessFormWithProvisioingProcess(keys.get("TOS_KEY").longValue(),
				parentFormKey);

		List<ObjectClass> objClassList = application.getObjectClass();

		if (application.isDisconnected()) {
			// add process tasks
			addProcessTasksForDisconnectedApp(String.valueOf(keys
					.get("TOS_KEY")), String.valueOf(objKey));

		} else {

			for (ObjectClass objClass : objClassList) {
				String tosKey = String.valueOf(keys.get("TOS_KEY"));
				boolean manualFulfillmentCapability = (objClass
						.getProvisioningConfig() != null
						&& objClass.getProvisioningConfig().getCapability() != null
						&& !objClass.getProvisioningConfig().getCapability()
								.isEmpty() ? isManualFulfillmentCapability(objClass
						.getProvisioningConfig().getCapability())
						: false);
				boolean configurationSOD = false;

				// A Manual Fulfillment capability replaces all attribute update tasks and
				// capabilities; disconnected tasks are added once for each enabled Manual
				// Fulfillment entry, so two enabled entries add them twice.
				if (manualFulfillmentCapability) {
					for (Capability cap : objClass.getProvisioningConfig()
							.getCapability()) {
						if (cap.getActionName().equalsIgnoreCase(
								"Manual Fulfillment")
								&& cap.isEnabled()) {

							addProcessTasksForDisconnectedApp(tosKey, String
									.valueOf(objKey));
						}
					}

				} else {
					List<SchemaAttribute> schemaAttributes = objClass.getForm()
							.getSchemaAttribute();
					String itResourceColumnName = provUtil
							.getITResourceColumnName(tosKey);
					List<String> icfAttributes = Arrays.asList(new String[] {
							"__UID__", "__ENABLE__", "__DISABLE__" });
					// Writeback attributes, the ICF attributes __UID__, __ENABLE__ and
					// __DISABLE__, and attributes without a display name get no update task.
					for (SchemaAttribute schAttrib : schemaAttributes) {
						// create process tasks for update attributes
						if (isWriteback(schAttrib)
								|| (null != schAttrib.getName()
										&& !schAttrib.getName().isEmpty() && icfAttributes
											.contains(schAttrib.getName()))
								|| null == schAttrib.getDisplayName()
								|| schAttrib.getDisplayName().isEmpty())
							continue;

						String displayName = schAttrib.getDisplayName();
						// Skip the IT resource name field
						if (displayName.equalsIgnoreCase("IT Resource Name")) {
							continue;
						}
						// Any SoD attribute found on the form triggers handleSoDConfigurations
						// once after the loop, instead of getting a per-attribute task.
						if (systemSchemaAttributes.contains(displayName)) {
							// System (SoD) attributes are handled separately
							configurationSOD = true;
							continue;
						}
						String processTaskName = displayName + " Updated";
						Map.Entry<String, String> adpInfo = getAdapterInfoForUpdateAttribute(schAttrib);
						// A failure on one attribute is logged and skipped, so the remaining
						// update tasks are still created.
						try {
							addProcessTaskForAttributeUpdate(objClass.getName(),
									schAttrib, processTaskName, tosKey,
									displayName, adpInfo.getValue(),
									itResourceColumnName, adpInfo.getKey());
						} catch (Exception e) {
							ApplicationLogger.LOGGER
									.log(Level.WARNING,
											"Exception form process task creation for update attribute.",
											e);
						}
					}

					// add capabilities
					if (objClass.getProvisioningConfig() != null
							&& objClass.getProvisioningConfig().getCapability() != null) {
						// add default failed task settings for each capability
						List<Capability> capablities = objClass
								.getProvisioningConfig().getCapability();
						// get failed task config
						for (Capability capability : capablities) {
							// The object class failed-task retry and assign settings are copied
							// onto every capability before addCapabilities is called, replacing
							// any per-capability values.
							capability
									.setFailedTaskRetryConfig(objClass
											.getProvisioningConfig()
											.getFailedTaskRetryConfig());
							capability
									.setFailedTaskAssignConfig(objClass
											.getProvisioningConfig()
											.getFailedTaskAssignConfig());
						}

						addCapabilities(objClass.getName(), objClass
								.getProvisioningConfig().getCapability(),
								tosKey, String.valueOf(objKey), objClass
										.getForm().getBackendName(),
								application);
					}
				}

				if (configurationSOD) {
					handleSoDConfigurations(objClass, tosKey, String
							.valueOf(objKey));
				}

			}

		}
		ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
				"addProvisioningConfig");
		return objKey;
	}

	private boolean isManualFulfillmentCapability(List<Capability> capabilities) {
		for (Capability cap : capabilities) {
			if (cap.getActionName().equalsIgnoreCase("Manual Fulfillment")) {
				return true;
			}
		}

		return false;
	}

	private int updateAccountName(long parentFormKey, Application app,
			int parentLatestVer, Application savedAppOldState,
			tcFormDefinitionOperationsIntf formDefIntf) throws Exception {
		// Get new account name from VO
		ProvisioningConfig newProvConfig = app.getObjectClass().get(0)
				.getProvisioningConfig();
		String newAccountName = null != newProvConfig ? newProvConfig
				.getAccountName() : null;

		// With no new account name the version is returned unchanged, so no form version is
		// generated and no existing AccountName property is removed.
		if (null == newAccountName || newAccountName.isEmpty()) {
			return parentLatestVer;
		}

		// A version of 0 means the caller has not yet created a new parent form version; one is
		// generated here so the property changes land on that new version rather than the active
		// one.
		if (0 == parentLatestVer) {
			parentLatestVer = generateParentVersion(formDefIntf, parentFormKey);
		}

		if (null != newAccountName && !newAccountName.isEmpty()) {
			// Delete existing AccountName form field properties

			new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine()
					.getQuery("GET_FORM_FIELD_PROPERTY_KEY"),
					new Object[] { parentLatestVer, parentFormKey },
					new QueryProcessor<Long>() {
						@Override
						public Long process(ResultSet rs) throws Exception {
							ProvisioningUtil provUtil = ProvisioningUtil
									.getInstance();
							while (rs.next()) {
								long sdpKey = rs.getLong("sdp_key");
								ApplicationLogger.LOGGER
										.log(Level.INFO,
												"Printing Old accountName form field :  sdpKey "
														+ sdpKey
														+ " FormKey "
														+ parentFormKey);
								provUtil.deleteFormFieldProperty(sdpKey,
										parentFormKey, "AccountName");
							}
							return null;
						}
					});

			// The old AccountName properties are deleted first so that, after setAccountName marks
			// the new field, only one field on this form version carries the property.
			setAccountName(parentFormKey, app, parentLatestVer);
		}

		return parentLatestVer;
	}

	private void setAccountName(long formKey, Application application,
			int latestVer) {
		ProvisioningConfig provConfig = application.getObjectClass().get(0)
				.getProvisioningConfig();
		if (null == provConfig) {
			return;
		}

		final String accountName = provConfig.getAccountName();
		System.out.println("AccountName : " + accountName);

		if (null != accountName && !accountName.isEmpty()) {
			// Get sdc_key of the account name form field and mark it with the
			// AccountName property
			new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine()
					.getQuery("GET_FORM_FIELD_KEY"),
					new Object[] { accountName, latestVer, formKey },
					new QueryProcessor<Long>() {
						@Override
						public Long process(ResultSet rs) throws Exception {
							if (rs.next()) {
								long sdcKey = rs.getLong("sdc_key");
								System.out
										.println("Printing accountName sdcKey: "
												+ sdcKey + " form field : "
												+ accountName + " version "
												+ latestVer + " FormKey "
												+ formKey);
								ProvisioningUtil provUtil = ProvisioningUtil
										.getInstance();
								provUtil.addFormFieldProperty(sdcKey,
										"AccountName", "true");
							}
							return null;
						}
					});
		}
	}

	/**
	 * Returns true if attribute is provisionable and doesn't have WRITEBACK in
	 * attribute flags.
	 */
	private boolean createAttributeUpdateProcessTask(SchemaAttribute schAttrib) {
		if (schAttrib.isProvisionable()) {
			String advFlag = schAttrib.getAdvanceFlags();
			if (advFlag != null) {
				// Flags are separated by commas with optional surrounding spaces, e.g. "READONLY ,
				// WRITEBACK" gives two flags; the match is case-insensitive.
				List<String> flags = Arrays.asList(advFlag.split("\\s*,\\s*"));
				for (String flag : flags) {
					if ("WRITEBACK".equalsIgnoreCase(flag.trim())) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	private Map.Entry<String, String> getAdapterInfoForUpdateAttribute(
			SchemaAttribute schAttrib) {
		// Adapter choice order: the old-value adapter wins over the dependent-attribute adapter,
		// and a blank dependent attribute falls back to the plain update adapter.
		if (schAttrib.isProvideOldValueOnUpdate()) {
			// 1.Update based on old value
			return new AbstractMap.SimpleEntry<String, String>(
					"Update Single Attribute Value With Old Value",
					ProcessTaskUtil
							.getAdapterKeyForName(
									"adpUPDATESINGLEATTRIBUTEVALUEWITHOLDVALUE",
									false));
		} else if (schAttrib.getDependentAttribute() != null
				&& !schAttrib.getDependentAttribute().trim().isEmpty()) {
			// 2.Update based on dependent value
			return new AbstractMap.SimpleEntry<String, String>(
					"Update Single Attribute Value With Dependent",
					ProcessTaskUtil
							.getAdapterKeyForName(
									"adpUPDATESINGLEATTRIBUTEVALUEWITHDEPENDENT",
									false));
		} else {
			// 3.update normal attribute value
			return new AbstractMap.SimpleEntry<String, String>("Update Attribute Value",
					ProcessTaskUtil.getAdapterKeyForName(
							"adpUPDATEATTRIBUTEVALUE", false));
		}
	}

	private void linkProcessFormWithProvisioingProcess(long tosKey, long formKey) {
		ApplicationLogger.LOGGER.entering(this.getClass().getName(),
				"linkProcessFormWithProvisioingProcess", new Object[] { tosKey,
						formKey });

		tcTOS moTOS = new tcTOS(CommonUtil.getDataBase(), Long.toString(tosKey),
				null);
		moTOS.setLong("SDK_KEY", formKey);
		if (!moTOS.save()) {
			ProvisioningUtil.getInstance().handleLegacyDataObjFailure(
					moTOS.getErrors(), moTOS.getRejections(), "IAM-9050126");
		}

		ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
				"linkProcessFormWithProvisioingProcess");
	}

	/**
	 * This method creates Parent and Child Process Form
	 */
	private long createProcessForm(Application application, long objKey,
			long toskey) {
		ApplicationLogger.LOGGER.entering(this.getClass().getName(),
				"createProcessForm", new Object[] { objKey });
		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();

		long formKey = 0;
		List<ObjectClass> objClassList = application.getObjectClass();
		if (objClassList != null && objClassList.size() > 0) {
			// Form creation is serialized on a class-wide lock, presumably because getUDTableName
			// derives the UD_ table name and two concurrent creations could otherwise pick the
			// same name.
			synchronized (LOCK) {
				ObjectClass objClass = objClassList.get(0);
				Form parentForm = objClassList.get(0).getForm();
				List<SchemaAttribute> schemaAttrs = parentForm
						.getSchemaAttribute();
				// With no parent schema attributes no form is created, formKey stays 0, and the
				// child forms, account name and activation below are all applied against key 0.
				if (schemaAttrs.size() > 0) {
					long itrTypeKey = 0L;
					Long itResTypeKey;
					if (application.isDisconnected()) {
						itResTypeKey = CommonUtil
								.getITResourceTypeKeyByName("DisconnectedITResource");
					} else {
						if (StringUtil.isBlank(application
								.getConnectorDisplayName())) {
							itResTypeKey = CommonUtil
									.getITResourceTypeKeyByName(application
											.getApplicationName());
						} else {
							itResTypeKey = CommonUtil
									.getITResourceTypeKeyByName(application
											.getConnectorDisplayName());
						}
					}
					// A missing IT resource type leaves the key at 0 rather than failing, and the
					// form fields are then added with type key 0.
					if (itResTypeKey != null) {
						itrTypeKey = itResTypeKey;
					}
					String applicationName = application.getApplicationName();
					String processFormName = provUtil.getUDTableName(
							applicationName, 11, "UD_", 0);
					// formName is an instance field written while holding a static lock, so with a
					// shared instance it holds the name from whichever call ran last.
					formName = processFormName;
					formKey = provUtil.createProcessForm(processFormName,
							applicationName);
					parentForm.setBackendName(processFormName);
					provUtil.addFormFields(formKey, schemaAttrs, itrTypeKey,
							processFormName, "Parent");
					provUtil.populateSchemaAttributeBackendName(parentForm,
							formKey, 0);
					ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT
							.getString("IAM-9050121", new Object[] { application
									.getApplicationName() }));
				}
				ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT
						.getString("IAM-9050120", new Object[] { application
								.getApplicationName() }));

				List<Form> childForms = parentForm.getForm();
				if (childForms != null && childForms.size() > 0) {
					for (Form childForm : childForms) {
						ApplicationLogger.LOGGER.log(Level.INFO,
								"Provisioing child process form creation start");
						long childFormKey = createChildProcessForm(application,
								objClass, objKey, formKey, childForm, toskey, 0);
						provUtil.populateSchemaAttributeBackendName(childForm,
								childFormKey, 0);
					}

				}
				// Set account name property

				setAccountName(formKey, application, 0);

				// Activate the process form version
				provUtil.activateProcessFormVersion(formKey, 0);
				// Update lookup user process triggers for the schema attributes
				try {
					// A failure while updating the lookup triggers is wrapped as
					// ProvisioningConfigurationException, which stops the whole provisioning setup
					// instead of only logging it.
					updateLookupUserProcessTriggers(schemaAttrs, null, objKey);
				} catch (Exception e) {
					ApplicationLogger.LOGGER.log(
							Level.SEVERE,
							LRB.DEFAULT.getString("IAM-9050134",
									new Object[] { e.getMessage() }), e);
					throw new ProvisioningConfigurationException(LRB.DEFAULT
							.getString("IAM-9050134", new Object[] { e
									.getMessage() }), e);
				}

			}

		}
		ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
				"createProcessForm");
		return formKey;
	}

	/**
	 * This method creates child process form.
	 */
	private long createChildProcessForm(Application application,
			ObjectClass objClass, long objKey, long parentFormKey,
			Form childForm, long tosKey, int parentVersion) {
		ApplicationLogger.LOGGER.entering(this.getClass().getName(),
				"createChildProcessForm", new Object[] { objKey });
		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();

		List<SchemaAttribute> schemaAttrs = childForm.getSchemaAttribute();
		long childformKey = 0;
		String applicationName = application.getApplicationName();
		String connectorName = application.getConnectorDisplayName();
		boolean isEBSHRMS = connectorName != null && !connectorName.isEmpty() ? connectorName
				.equalsIgnoreCase("Oracle EBS HRMS") : false;
		synchronized (LOCK) {
			String childProcessFormName = provUtil.getUDTableName(childForm
					.getName(), 11, "UD_", 0);
			// A child form with no attributes is never created, so key 0 is attached to the parent
			// and activated.
			if (schemaAttrs.size() > 0) {
				childformKey = provUtil.createProcessForm(childProcessFormName,
						childForm.getName() + " for " + applicationName);

				childForm.setBackendName(childProcessFormName);

				provUtil.addFormFields(childformKey, schemaAttrs, 0L,
						childProcessFormName, "child");

			}
			provUtil.attachChildFormWithParent(parentFormKey, parentVersion,
					childformKey, 0);
			provUtil.activateProcessFormVersion(childformKey, 0);

			// populate only for EBS HRMS
			if (isEBSHRMS) {
				provUtil
						.populateSchemaAttributeBackendName(childForm,
								childformKey, 0);
			}

			boolean hasManualFulfillmentCapability = (objClass
					.getProvisioningConfig() != null
					&& objClass.getProvisioningConfig().getCapability() != null
					&& !objClass.getProvisioningConfig().getCapability()
							.isEmpty() ? isManualFulfillmentCapability(objClass
					.getProvisioningConfig().getCapability()) : false);

			// Disconnected applications, and object classes with a Manual Fulfillment capability,
			// get disconnected-style child tasks instead of the default child process triggers.
			if (!application.isDisconnected() && !hasManualFulfillmentCapability) {
				// create default process triggers on child form
				createDefaultChildProcessTask(objClass, childForm,
						childProcessFormName, parentFormKey, tosKey, objKey,
						isEBSHRMS);

			} else {
				addChildProcessTaskForDisconnected(childForm, String
						.valueOf(tosKey));
			}

		}
		ApplicationLogger.LOGGER.exiting(this.getClass().getName(),
				"createChildProcessForm");
		return childformKey;
	}
}
