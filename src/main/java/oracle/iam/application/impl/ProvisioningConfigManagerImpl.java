/*
 * Builds, reads and updates the provisioning side of an application: its resource object,
 * provisioning process, parent and child process forms, and the process tasks with their adapter
 * mappings, response codes and object status mappings. addProvisioningConfig creates these in
 * order (resource, process, forms, link, tasks), while getForm and getProvisioningConfig rebuild
 * Form, SchemaAttribute and Capability objects from the database and the attribute-map lookups.
 * updateForm compares a saved application with a new one, writes field changes into fresh form
 * versions, attaches or detaches child forms, rewrites lookups and adjusts per-attribute tasks;
 * updateProvisioningConfig enables, disables or adds capability tasks. The static LOCK serializes
 * form creation, and the instance field formName carries the parent form name from form creation
 * to the manual-provisioning task setup, so that setup must come after createProcessForm or after
 * updateProvisioningConfig sets the field.
 */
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
import java.util.Iterator;
import oracle.iam.application.util.Constants;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.FieldType;
import oracle.iam.application.vo.TemplateGenerationError;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.exception.ConfigException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.TreeMap;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.tcResultSet;
import oracle.iam.application.vo.ICFAdvanceFlags;
import com.thortech.xl.dataobj.tcUNM;
import oracle.iam.application.impl.util.DisconnectedAppUtil;
import com.thortech.xl.dataobj.tcDEP;
import com.thortech.xl.orb.dataaccess.tcError;
import oracle.iam.application.vo.KeyValuePair;
import com.thortech.xl.dataobj.tcSDH;
import java.util.HashSet;
import com.thortech.xl.dataobj.tcSDC;
import java.sql.Connection;
import java.sql.PreparedStatement;
import oracle.iam.application.util.Utility;

public class ProvisioningConfigManagerImpl implements
		ProvisioningConfigManager {

	/**
	 * Display names of the SoD system attributes: they never get a "<name> Updated" task, and
	 * their presence on the parent form at creation, or among attributes added by updateForm,
	 * triggers handleSoDConfigurations.
	 */
	private static List<String> systemSchemaAttributes = Arrays
			.asList(new String[] { "SoDCheckTrackingID", "SoDCheckTimestamp",
					"SoDCheckEntitlementViolation", "SoDCheckStatus",
					"SoDCheckResult" });
	/**
	 * Static monitor shared by every instance. createProcessForm and createChildProcessForm hold
	 * it while a UD table name is generated and the form is created under it; the child call runs
	 * inside the parent's block, which works because Java monitors are reentrant for the same
	 * thread.
	 */
	private static final Object LOCK = new Object();
	private static final String USR_PASSWORD = "usr_password";
	/**
	 * Instance state, not a constant: createProcessForm stores the generated parent form name here
	 * and updateProvisioningConfig stores the form backend name; addProcessTasksForDisconnectedApp
	 * reads it to rename the "UD_" template task, so it must be set on this instance before that
	 * call.
	 */
	String formName = null;

	/**
	 * Finds the application instance by name; an empty map means no such application and ends in
	 * NoApplicationException. Otherwise the config is assembled from three independent reads keyed
	 * by the resource object key: capabilities derived from existing process task names (which
	 * needs the form backend name), the allow-multiple flag, and the account-name field label.
	 */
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
		// The stored Long is unboxed and compared with 1, so only the value 1 yields true; 0 or
		// any other number yields false.
		provConfig.setAllowMultiple(1L == (Long) (objITResMap
				.get("appInstAllowMultiple")));
		provConfig.setAccountName(getAccountName((Long) objITResMap
				.get("objKey")));

		return provConfig;
	}

	/**
	 * Collects the SDC_LABEL of every process form field the GET_SDCLABEL_FOR_ACCOUNTNAMES query
	 * returns for the object key. Only a single match is treated as the account name.
	 */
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

		// Zero rows and two or more rows both end here with null, and the same INFO message is
		// logged in both cases; for example labels [Login, UserId] log that list and return null.
		if (accountNameList.size() != 1) {
			ApplicationLogger.LOGGER.log(Level.INFO,
					"Multiple AccountName exists. List is : " + accountNameList);
			return null;
		}

		return accountNameList.get(0);
	}

	/**
	 * Creation path for a new application. The resource object is created first and its key is
	 * returned in every case; authoritative applications stop right after it. For the rest, the
	 * provisioning process, the parent and child forms, the form-to-process link and finally the
	 * process tasks are created in that order, because each step uses keys or backend names
	 * produced by the earlier one.
	 */
	@Override
	public long addProvisioningConfig(Application application) {
		ApplicationLogger.LOGGER.entering(this.getClass().getName(),
				"addProvisioningConfig", new Object[] { application });

		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();

		ApplicationLogger.LOGGER.log(Level.INFO, "Resource creation start");
		// The third argument is "Disconnected" for disconnected applications and the empty string
		// otherwise; isDisconnected returns a Boolean that is unboxed here.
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

		// Only the "TOS_KEY" entry of the returned key map is used below, as the process key for
		// form linking and task creation.
		HashMap<String, Long> keys = provUtil.createProvisioningProcess(
				application.getApplicationName(), objKey + "", null,
				(application.isDisconnected().booleanValue() ? "Disconnected"
						: ""));

		ApplicationLogger.LOGGER.log(Level.INFO,
				"Provisioing process form creation start");
		// Must run before the task steps: it stores backend names on the Form objects (used by
		// addCapabilities for the "<backend> Updated" task) and sets the formName field read by
		// addProcessTasksForDisconnectedApp. It returns 0 when the first object class has no
		// schema attributes, and that 0 is linked as is.
		long parentFormKey = createProcessForm(application, objKey, keys
				.get("TOS_KEY").longValue());
		// Writes the parent form key into the provisioning process record so the process uses this
		// form.
		linkProcessFormWithProvisioingProcess(keys.get("TOS_KEY").longValue(),
				parentFormKey);

		List<ObjectClass> objClassList = application.getObjectClass();

		// A disconnected application gets the manual-provisioning task set once for the whole
		// application, not once per object class.
		if (application.isDisconnected()) {
			// add process tasks
			addProcessTasksForDisconnectedApp(String.valueOf(keys
					.get("TOS_KEY")), String.valueOf(objKey));

		} else {

			// Each object class is handled either as manual fulfillment (manual task set only) or
			// as connector driven (one update task per attribute plus one task per enabled
			// capability); SoD setup may follow either.
			for (ObjectClass objClass : objClassList) {
				String tosKey = String.valueOf(keys.get("TOS_KEY"));
				// True only when the config and a non-empty capability list exist and at least one
				// capability is named "Manual Fulfillment" ignoring case; its enabled state is not
				// part of this test.
				boolean manualFulfillmentCapability = (objClass
						.getProvisioningConfig() != null
						&& objClass.getProvisioningConfig().getCapability() != null
						&& !objClass.getProvisioningConfig().getCapability()
								.isEmpty() ? isManualFulfillmentCapability(objClass
						.getProvisioningConfig().getCapability())
						: false);
				boolean configurationSOD = false;

				// The manual task set is added once for each enabled "Manual Fulfillment"
				// capability; if that capability is present but disabled, neither manual nor
				// connector tasks are created for this object class.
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
					// Attributes are skipped when they carry WRITEBACK, when their target name is
					// __UID__, __ENABLE__ or __DISABLE__, or when their display name is missing or
					// empty; the remaining ones each get a "<displayName> Updated" task. For
					// example display name "Email" with no old-value or dependent setting yields
					// task "Email Updated" on the plain update adapter.
					List<SchemaAttribute> schemaAttributes = objClass.getForm()
							.getSchemaAttribute();
					// Looked up once per object class from the process key and passed unchanged to
					// every adapter mapping created below.
					String itResourceColumnName = provUtil
							.getITResourceColumnName(tosKey);
					List<String> icfAttributes = Arrays.asList(new String[] {
							"__UID__", "__ENABLE__", "__DISABLE__" });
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
						// SoD attributes only set the flag here; their tasks are created after the
						// loop by handleSoDConfigurations.
						if (systemSchemaAttributes.contains(displayName)) {
							// System (SoD) attributes are handled separately
							configurationSOD = true;
							continue;
						}
						String processTaskName = displayName + " Updated";
						// The entry's key is the adapter name and its value the adapter key, so
						// the call below passes getValue as the adapter key and getKey as the
						// adapter name.
						Map.Entry<String, String> adpInfo = getAdapterInfoForUpdateAttribute(schAttrib);
						// A failure for one attribute is logged as a warning and the loop goes on,
						// so the remaining attributes and the capability tasks are still created.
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
							// Every capability of the object class receives the same failed-task
							// retry and assignment settings; addCapabilities turns the retry
							// settings into the task's retry count and period.
							capability
									.setFailedTaskRetryConfig(objClass
											.getProvisioningConfig()
											.getFailedTaskRetryConfig());
							capability
									.setFailedTaskAssignConfig(objClass
											.getProvisioningConfig()
											.getFailedTaskAssignConfig());
						}

						// Passes the parent form backend name that createProcessForm stored on the
						// form, which names the update capability task "<backend> Updated".
						addCapabilities(objClass.getName(), objClass
								.getProvisioningConfig().getCapability(),
								tosKey, String.valueOf(objKey), objClass
										.getForm().getBackendName(),
								application);
					}
				}

				// Runs after createProcessForm has already created the child form tasks, so the
				// "Add <form>" and "Update <form>" tasks that handleSoDConfigurations looks up by
				// name can be found.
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

	/**
	 * Returns true as soon as any capability's action name equals "Manual Fulfillment" ignoring
	 * case; an empty list returns false.
	 */
	private boolean isManualFulfillmentCapability(List<Capability> capabilities) {
		for (Capability cap : capabilities) {
			if (cap.getActionName().equalsIgnoreCase("Manual Fulfillment")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Applies the account name from the first object class of the new application to the parent
	 * form. A blank or missing name returns the given version unchanged and creates nothing.
	 * Otherwise it makes sure a new parent version exists, removes every AccountName property
	 * found for that version and form, and marks the new field. The returned version is what
	 * updateForm later activates.
	 */
	private int updateAccountName(long parentFormKey, Application app,
			int parentLatestVer, Application savedAppOldState,
			tcFormDefinitionOperationsIntf formDefIntf) throws Exception {
		// Get new account name from VO
		ProvisioningConfig newProvConfig = app.getObjectClass().get(0)
				.getProvisioningConfig();
		String newAccountName = null != newProvConfig ? newProvConfig
				.getAccountName() : null;

		if (null == newAccountName || newAccountName.isEmpty()) {
			return parentLatestVer;
		}

		// A version of 0 means updateFormFields created none; a new one is made here so the
		// property change lands in a version that updateForm will activate. For example, with no
		// field changes and account name "Login", a new version is created and Login is marked on
		// it.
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
								// Each property row found is deleted by its sdp_key through
								// ProvisioningUtil with the property name "AccountName".
								provUtil.deleteFormFieldProperty(sdpKey,
										parentFormKey, "AccountName");
							}
							return null;
						}
					});

			// The new mark is applied to the same version whose old marks were just removed.
			setAccountName(parentFormKey, app, parentLatestVer);
		}

		return parentLatestVer;
	}

	/**
	 * Marks the process form field whose label equals the account name of the first object class
	 * with property AccountName=true. No provisioning config, or a null or empty account name,
	 * leaves the form untouched.
	 */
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
							// Only the first matching field gets the property; further rows with
							// the same label are ignored.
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

	/**
	 * Chooses the update adapter for an attribute in fixed priority: the old-value flag wins, then
	 * a dependent attribute that is non-blank after trimming, then the plain update adapter. For
	 * example an attribute with both the old-value flag and dependent "Region" gets the old-value
	 * adapter. The entry's key is the adapter name used for mapping, its value the adapter key
	 * from ProcessTaskUtil.
	 */
	private Map.Entry<String, String> getAdapterInfoForUpdateAttribute(
			SchemaAttribute schAttrib) {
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

	/**
	 * Loads the provisioning process data object by key, sets its SDK_KEY column to the form key
	 * and saves it; a false return from save passes the errors and rejections to
	 * handleLegacyDataObjFailure with message code IAM-9050126.
	 */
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

		// Stays 0 when there are no object classes or the first one has no schema attributes, and
		// is returned as 0 in those cases.
		long formKey = 0;
		List<ObjectClass> objClassList = application.getObjectClass();
		// Only the first object class provides the parent form; other object classes in the list
		// get no form here.
		if (objClassList != null && objClassList.size() > 0) {
			// Everything from name generation to account marking, activation and user-lookup
			// triggers runs under the shared lock.
			synchronized (LOCK) {
				ObjectClass objClass = objClassList.get(0);
				Form parentForm = objClassList.get(0).getForm();
				List<SchemaAttribute> schemaAttrs = parentForm
						.getSchemaAttribute();
				if (schemaAttrs.size() > 0) {
					long itrTypeKey = 0L;
					Long itResTypeKey;
					// The IT resource type comes from "DisconnectedITResource" for disconnected
					// applications, otherwise from the connector display name, falling back to the
					// application name when that is blank. A null lookup result leaves 0 as the
					// type key passed to addFormFields.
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
					if (itResTypeKey != null) {
						itrTypeKey = itResTypeKey;
					}
					String applicationName = application.getApplicationName();
					// The generated name is kept in the formName field and on the parent Form, so
					// later steps such as the manual task rename and the update capability task
					// can use it.
					String processFormName = provUtil.getUDTableName(
							applicationName, 11, "UD_", 0);
					formName = processFormName;
					formKey = provUtil.createProcessForm(processFormName,
							applicationName);
					parentForm.setBackendName(processFormName);
					// Fields are added with the "Parent" marker and the resolved IT resource type
					// key; backend names are then copied back onto the schema attributes for
					// version 0.
					provUtil.addFormFields(formKey, schemaAttrs, itrTypeKey,
							processFormName, "Parent");
					provUtil.populateSchemaAttributeBackendName(parentForm,
							formKey, 0);
					ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT
							.getString("IAM-9050121", new Object[] { application
									.getApplicationName() }));
				}
				// Logged whether or not a parent form was created.
				ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT
						.getString("IAM-9050120", new Object[] { application
								.getApplicationName() }));

				// Child forms are created even when the parent had no attributes; each is attached
				// to parent version 0 because the parent has no later version yet.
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
					// Runs after the account-name mark and the activation of version 0. With no
					// old attribute list, every attribute that carries an identity attribute gets
					// a user trigger task. Any failure is logged as SEVERE and rethrown as
					// ProvisioningConfigurationException, which ends addProvisioningConfig.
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
		// Creates one child process form, attaches it to the given parent version and creates its
		// tasks: connector-driven Add/Update/Remove tasks, or Grant/Update/Revoke entitlement
		// tasks for disconnected or manual-fulfillment object classes. Returns the child form key.
		ApplicationLogger.LOGGER.entering(this.getClass().getName(),
				"createChildProcessForm", new Object[] { objKey });
		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();

		List<SchemaAttribute> schemaAttrs = childForm.getSchemaAttribute();
		long childformKey = 0;
		String applicationName = application.getApplicationName();
		String connectorName = application.getConnectorDisplayName();
		// True only when the connector display name equals the HRMS connector name ignoring case;
		// a null or empty name gives false.
		boolean isEBSHRMS = connectorName != null && !connectorName.isEmpty() ? connectorName
				.equalsIgnoreCase("Oracle EBS HRMS") : false;
		synchronized (LOCK) {
			// The name is generated even when the child has no attributes; in that case no form is
			// created and the attach and activate calls below receive key 0.
			String childProcessFormName = provUtil.getUDTableName(childForm
					.getName(), 11, "UD_", 0);
			if (schemaAttrs.size() > 0) {
				childformKey = provUtil.createProcessForm(childProcessFormName,
						childForm.getName() + " for " + applicationName);

				childForm.setBackendName(childProcessFormName);

				provUtil.addFormFields(childformKey, schemaAttrs, 0L,
						childProcessFormName, "child");

			}
			// The parent version is 0 during creation and the latest parent version when
			// updateForm adds a child; the child is always attached at its version 0.
			provUtil.attachChildFormWithParent(parentFormKey, parentVersion,
					childformKey, 0);
			provUtil.activateProcessFormVersion(childformKey, 0);

			// populate only for EBS HRMS
			if (isEBSHRMS) {
				// Backend names are copied here only for HRMS; createProcessForm and updateForm
				// copy them after this method returns.
				provUtil
						.populateSchemaAttributeBackendName(childForm,
								childformKey, 0);
			}

			// Same manual-fulfillment test as in addProvisioningConfig: presence of the capability
			// name, not its enabled state.
			boolean hasManualFulfillmentCapability = (objClass
					.getProvisioningConfig() != null
					&& objClass.getProvisioningConfig().getCapability() != null
					&& !objClass.getProvisioningConfig().getCapability()
							.isEmpty() ? isManualFulfillmentCapability(objClass
					.getProvisioningConfig().getCapability()) : false);

			// Connector-driven object classes get adapter-backed child tasks; disconnected
			// applications and manual fulfillment get the manual entitlement tasks instead.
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

	/**
	 * Creates the Add, Update and Remove tasks for one child form, with trigger types insert,
	 * update and delete. Bulk forms use the bulk adapter for all three; others use the add and
	 * remove adapters plus an update adapter chosen by the HRMS and WRITEBACK rules. All three map
	 * success to the object's Provisioned status.
	 */
	private void createDefaultChildProcessTask(ObjectClass objClass, Form childForm, String childProcessFormName,
			long parentFormKey, long tosKey, long objKey, boolean isEBSHRMS) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "createDefaultChildProcessTask",
				new Object[] { childProcessFormName, parentFormKey, tosKey });
		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
		// Resolved from the parent form key, unlike the attribute tasks, which resolve it from the
		// process key.
		String itResourceColumnName = provUtil.getITResourceColumnNameFromProcessForm(parentFormKey + "");
		// Maps status names to object status keys for this object; only the Provisioned entry is
		// read here.
		Map<String, String> objectStatus = ProcessTaskUtil.getObjectStatusMap(objKey + "");
		String successStatusMappingKey = objectStatus.get("Provisioned");
		String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");
		String statusKeyForRejected = ProcessTaskUtil.getStatusKey("R");
		String childFormDisplayName = childForm.getName();
		String objClassName = objClass.getName();

		// Bulk child forms send insert, update and delete through the same bulk adapter and event
		// handler.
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
				// For HRMS the loop scans child attributes for the first WRITEBACK one. If none is
				// found, the labelled break leaves the block and no Update task is created at all;
				// if found, one Update task uses the writeback adapter with that attribute's
				// display name and UD column. For example attributes [Name, Id with WRITEBACK] use
				// Id. Non-HRMS forms always get the plain update task.
				if (isEBSHRMS) {
					SchemaAttribute childAttr;
					Iterator iterator = childForm.getSchemaAttribute().iterator();
					do {
						if (!iterator.hasNext())
							break taskLabel;
						childAttr = (SchemaAttribute) iterator.next();
					} while (!isWriteback(childAttr));
					{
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

	/**
	 * Creates one child-table task from the property set, then maps its adapter, adds the standard
	 * response codes and maps the complete status to the success object status. The writeback
	 * mapping is chosen only when adapterName is exactly "Child Update with WRITEBACK" ignoring
	 * case, and only that mapping uses the two writeback column arguments. Any exception ends up
	 * as ProvisioningConfigurationException.
	 */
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

			if (adapterName.equalsIgnoreCase("Child Update with WRITEBACK")) {
				ProcessTaskUtil.addAdapterMappingForUpdateChildWithWritebackTask(objClassName, adapterName, processTaskKey,
						itResourceColumnName, childFormBackendName, childFormDisplayName, childWritebackColumn,
						childWritebackColumnBackendName);
			} else {
				ProcessTaskUtil.addAdapterMappingForTask(objClassName, adapterName, processTaskKey, itResourceColumnName, childFormBackendName,
						null, childFormDisplayName, null);
			}
			addDefaultResponseCode(processTaskKey, processTaskName, statusKeyForComplete, statusKeyForRejected);

			ProcessTaskUtil.updateObjectStatusMapping(processTaskKey, successStatusMappingKey, statusKeyForComplete);
		} catch (Exception e) {
			ApplicationLogger.LOGGER.exiting(getClass().getName(), "addCapabilities");
			throw new ProvisioningConfigurationException(e);
		}
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "createChildProcessTask");
	}

	/**
	 * Fills the caller's map with the child-table task settings. The trigger type comes from the
	 * action (insert, update or delete), the child table is the child form backend name, and
	 * EVT_KEY is the key looked up for the event handler name. MIL_REQUIRED_COMPLETE is "0" here,
	 * while attribute update tasks use "1".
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

		String evtKey = ProcessTaskUtil.getAdapterKeyForName(eventHandleName, false);
		taskProperties.put("EVT_KEY", evtKey);
	}

	/**
	 * Rebuilds capabilities from existing parent-level tasks of the object's provisioning process.
	 * The query keeps tasks that do not end in "Updated" plus the exact "<backend> Updated" task,
	 * and maps each name to its soft-delete flag. Names are matched by substring to create,
	 * enable, disable, delete and change user password, and exactly to update; each type is added
	 * at most once.
	 */
	private List<Capability> getCapabilities(long objectKey, Form form) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getCapabilities", new Object[] { objectKey });
		long startTime = System.currentTimeMillis();
		String updateProcessTaskName = form.getBackendName() + " Updated";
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

		// The HashMap drops the query's ordering, so when two task names match the same type,
		// which one decides that capability's enabled state depends on map iteration order. Names
		// listed in Constants.STANDARD_CAPABILITIES are skipped.
		for (String capName : capMap.keySet()) {
			if (Constants.STANDARD_CAPABILITIES.contains(capName))
				continue;

			// Enabled means the task is not soft-deleted, that is its MIL_IS_SOFT_DELETE is null;
			// for example "Create User" with a null flag gives Capability("create", true).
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
		// An empty list is returned as null, so callers get null rather than an empty capability
		// list.
		return !capList.isEmpty() ? capList : null;
	}

	/**
	 * Authoritative applications build one form from the recon attribute map and the recon
	 * defaults lookup. Other applications build the parent form from the provisioning and recon
	 * maps, and getChildForm then stores the child forms on that parent form in place.
	 */
	@Override
	public Form getForm(Application app, long objKey, String objClassLookupName, final TemplateGenerationError templateGenerationError)
			throws Exception {
		final HashMap<String, String> lookupReconAttrMap = CommonUtil.getOimToTargetAttrNameMap("Recon Attribute Map",
				objClassLookupName);
		Form form = null;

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
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		// Builds the form of an authoritative application from its recon fields. The User entity
		// metadata gives the database table, taken as the first "table" provider parameter in
		// upper case, which is used to read real column lengths. Each row becomes an attribute
		// named later from the lookups.
		EntityMetadata entityMetadata = entityMgr.getEntityMetadata(ResourceType.User.toString());
		String oimTblName = ((List<String>) entityMetadata.getProviderParameters().get("table")).get(0).toUpperCase();

		// -- end -- entity manager

		final HashMap<String, String> fixedAttribs = CommonUtil.getTrustedReconFixedAttributes();

		// Each row carries fieldtype, oimColName, required and stagingName; the query text itself
		// comes from the engine.
		String sql = ApplicationEngine.getEngine().getQuery("GET_AUTH_SCHEMA_ATTRS");
		// Rows with no OIM column keep their staging name but are skipped before the add, so they
		// never reach the form. A fixed trusted attribute is looked up under its mapped name while
		// the display name stays as read. An OIM name missing from the User entity aborts the
		// whole read with ConfigException.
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

					if (null == oimAttrName) {
						// nothing more to do
						continue;
					}

					// -- get details from OIM Application Metadata
					if (fixedAttribs.containsKey(oimAttrName)) {
						// -- update name used to get the field details.
						oimAttrName = fixedAttribs.get(oimAttrName);
					}

					AttributeDefinition oimUsrAttrib = entityMetadata.getAttribute(oimAttrName);

					if (null == oimUsrAttrib) {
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

				// Target names come from the recon attribute map first; the defaults lookup then
				// only sets default values. Both passes mark matched attributes reconcileable.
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
	 * For each lookup key, "Name[FLAG]" is split into name and upper-cased flag, and a plain key
	 * is used whole with a null flag. The first attribute whose recon staging name equals the name
	 * takes either the default value or the target name. Flags are copied unless they are TRUSTED,
	 * so a plain key sets them to null. For example "Email[TRUSTED]" mapped to "mail" names the
	 * Email attribute "mail" and leaves its flags alone.
	 */
	private void updateSchemaAttributesForAuthoritativeApp(List<SchemaAttribute> schemaAttributes,
			HashMap<String, String> lookupReconAttrMap, Boolean isDefault) {
		for (String reconStagingName : lookupReconAttrMap.keySet()) {

			String extractedOIMName = reconStagingName;
			String flag = null;

			HashMap<String, String> oimAttrAndFlagFromLookup = getOIMNameAndFlagFromEncodedName(reconStagingName);
			for (String oimNameFromLookup : oimAttrAndFlagFromLookup.keySet()) {
				extractedOIMName = oimNameFromLookup;
				flag = oimAttrAndFlagFromLookup.get(oimNameFromLookup);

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

					if (!"TRUSTED".equals(flag)) {
						schemaAttr.setAdvanceFlags(flag);
					}
					break;
				}
			}
		}
	}

	/**
	 * Reads the object's process form from the first matching row; no row gives an empty Form.
	 * Fields are then enriched in a fixed order: lengths, provisioning lookup, recon data, special
	 * field types, identity attributes, account discriminator, old-value and dependent settings.
	 * The recon pass compares against names set by the provisioning pass, and the later passes
	 * match by display name.
	 */
	private Form getParentForm(final Long objKey, final HashMap<String, String> lookupProvAttrMap,
			final HashMap<String, String> lookupReconAttrMap, final TemplateGenerationError templateGenerationError) throws Exception {
		// ---------------------- Parent Form -----------------------------
		String sql = "select sdk.sdk_name formUDName,tos.sdk_key sdk_key, pkg_name formName from tos,pkg,obj,sdk where obj.obj_key=pkg.obj_key and pkg.pkg_key=tos.pkg_key and sdk.sdk_key=tos.sdk_key and obj.obj_key = ?";

		return (Form) new DBAccessTemplate().executeQuery(sql, new Long[] { objKey }, new QueryProcessor<Form>() {
			@Override
			public Form process(ResultSet rs) throws Exception {
				Form form = new Form();
				if (rs.next()) {
					form.setBackendName(rs.getString("formUDName"));
					form.setName(rs.getString("formName"));
					Long sdkKey = Long.valueOf(rs.getLong("sdk_key"));

					List<SchemaAttribute> schemaAttributes = ProvisioningConfigManagerImpl.this.getSchemaAttributes(sdkKey);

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

	/**
	 * IT resource lookup fields are made non-provisionable but reconcileable. Attributes with no
	 * data type, which attributes created only from lookup entries can have, fall back to String
	 * with its default length and the field type mapped from String.
	 */
	private void handleSpecialSchemaAttribute(
			List<SchemaAttribute> schemaAttributes) {
		for (SchemaAttribute schemaAttribute : schemaAttributes) {

			schemaAttribute.getDisplayName();

			if (schemaAttribute.getFieldType() != null
					&& schemaAttribute.getFieldType().equalsIgnoreCase(
							FieldType.ITResourceLookupField.getName())) {
				schemaAttribute.setProvisionable(false);
				schemaAttribute.setReconcileable(true);
			}
			
			if (schemaAttribute.getDataType() == null) {
				schemaAttribute.setDataType(DataType.String);
				schemaAttribute.setLength(DataType.String.getDefaultLength());
				FieldType fallbackFieldType = FieldType.dataTypeToFieldTypeMap
						.get(schemaAttribute.getDataType());
				schemaAttribute.setFieldType(fallbackFieldType.getName());
			}
			
		}
	}

	/**
	 * Marks provisionable attributes whose "<displayName> Updated" task is active as needing the
	 * old value, or as depending on another attribute. Each adapter value from the task map is
	 * classified only once and cached, using the task of the first attribute seen with it:
	 * old-value if that task has an old-value mapping, dependent if a dependent adapter variable
	 * exists, generic otherwise.
	 */
	private void setOldAndDependentFields(Long objKey,
			List<SchemaAttribute> schemaAttributes) throws Exception {

		Map<String, String> updateProcessTasks = getAllUpdateProcessTasksAndKeys(objKey);

		Map<String, String> evtKeyToAdpTypeMap = new HashMap<String, String>();
		Map<String, String> dependentEvtKeyToAdvKeyMap = new HashMap<String, String>();

		String dependentType = "Dependent";
		String requiresOldValue = "OldValue";
		String genericType = "Generic";

		for (SchemaAttribute schemaAttribute : schemaAttributes) {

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
					if (isOldValueAdapter(task_key)) {
						evtKeyToAdpTypeMap.put(evt_key, requiresOldValue);
					} else {
						String advKey = getDependentAdvKey(evt_key);
						if (advKey != null && !advKey.isEmpty()) {
							evtKeyToAdpTypeMap.put(evt_key, dependentType);
							dependentEvtKeyToAdvKeyMap.put(evt_key, advKey);
						} else {
							evtKeyToAdpTypeMap.put(evt_key, genericType);
						}

					}

				}

				// Generic adapters change nothing; dependent ones set the dependent attribute read
				// through the cached variable key; old-value ones set the old-value flag.
				String adpType = evtKeyToAdpTypeMap.get(evt_key);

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

	/**
	 * Returns DEPENDENT_ATTR from the first row for the given adapter variable key, or null when
	 * no row exists.
	 */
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

	/**
	 * Returns adv_key from the first row for the given adapter key, or null;
	 * setOldAndDependentFields treats null or empty as not dependent.
	 */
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
	 * True when the query returns at least one row for the task key; the row contents are not
	 * read.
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

	/**
	 * Maps TASKNAME to TASKKEY for update tasks of the object, skipping soft-deleted tasks; for
	 * duplicate names the later row overwrites the earlier one.
	 */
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
									if (rs.getString("MIL_IS_SOFT_DELETE") == null) {
										map.put(rs.getString("TASKNAME"),
												rs.getString("TASKKEY"));
									}
								}

								return map;
							}
						});
	}

	/**
	 * Marks attributes whose display name is among the labels returned for the account
	 * discriminator. It only sets the flag and never clears one set earlier from the form field
	 * properties.
	 */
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
			if (accountNameList.contains(schemaAttribute.getDisplayName())) {
				schemaAttribute.setAccountDiscriminator(true);
			}
		}

	}

	/**
	 * Derives each attribute's identity attribute by chaining maps: the user trigger lookup
	 * (upper-cased user column to task name), the process task map (task name to its stored
	 * value), and the User entity attribute map inverted to column to attribute name. An attribute
	 * whose display name equals a task's stored value gets the matching user attribute name. The
	 * password column is never assigned.
	 */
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
		// Inverting the entity map into a case-insensitive TreeMap lets upper-cased codes from the
		// trigger lookup match lower-case column names; if two attributes share a column, the
		// later one wins.
		for (String entry : frontBackMap.keySet()) {
			backEndFrontEndMap.put(frontBackMap.get(entry), entry);
		}

		Map<String, String> retTypeAndBackEndName = new HashMap<String, String>();
		for (String usrColCodekey : usrLookupMap.keySet()) {
			if (processTaskMap.containsKey(usrLookupMap.get(usrColCodekey))) {
				String retValueFromProcess = processTaskMap.get(usrLookupMap
						.get(usrColCodekey));

				// Keyed by the value the process task map holds, so two triggers whose tasks hold
				// the same value keep only the user column seen last.
				retTypeAndBackEndName.put(retValueFromProcess, usrColCodekey);
			}

		}

		for (SchemaAttribute schAttribute : schemaAttributes) {
			String displayName = schAttribute.getDisplayName();
			String colname = retTypeAndBackEndName.get(displayName);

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

	/**
	 * Reads parent-level recon fields of the object: no parent recon field and not Multi-Valued,
	 * joined to their process-form column data on the active form version. The rows are applied
	 * through setReconcilabeAttributes in parent mode.
	 */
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

	/**
	 * Same as the parent recon read, but limited to child fields of the given Multi-Valued parent
	 * recon field, with rows applied in child mode.
	 */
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

	/**
	 * Merges recon field rows into the attributes. A row matches an attribute by UD column, or
	 * OIM_OBJECT_STATUS matches the attribute whose target name is __ENABLE__; matches get
	 * key-field flags and staging names, and data type differences are collected. Rows with a
	 * column but no match become new recon-only attributes, while rows without a column are
	 * ignored. The recon lookup pass runs afterwards and all mismatches are reported as one
	 * template error.
	 */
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

					// IT resource lookup fields are exempt from the type comparison. Others add
					// text such as "Attribute:Age has prov dataType:Int and recon dataType:String,
					// ".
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
			// The new attribute has no target name yet; the recon lookup pass below may give it
			// one through its staging name.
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

				// The status column has no form label, so its staging name becomes its display
				// name.
				if ("OIM_OBJECT_STATUS".equals(rs.getString("oimUDColName"))) {
					newAttr.setDisplayName(rs.getString("stagingName"));

				}
				schemaAttributes.add(newAttr);
			}
		}
		// Runs after the staging names above are set, because recon lookup entries are matched to
		// attributes by staging name.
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

		// Reads the object's recon-backed child forms. When the query returns no rows,
		// isBeforeFirst is false and the child forms are read through the parent form backend name
		// instead, as provisioning-only forms. Either way the resulting list replaces the parent
		// form's child list.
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
							parentForm.setForm(getFormChildList(rs, false,
									objKey, lookupProvAttrMap,
									lookupReconAttrMap, templateGenerationError));

						}
						return parentForm;
					}
				});
	}

	/**
	 * Builds one Form per row, with fields from the row's form key, fixed lengths and the
	 * provisioning lookup entries that belong to that child. Recon-backed rows are named after the
	 * multi-valued recon field and also get their child recon data; provisioning-only rows use the
	 * form name.
	 */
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
			// Keeps only lookup entries whose key contains this child's backend name; recon
			// entries below are reduced by the child's name instead.
			HashMap<String, String> childLookupProvAttrMap = this
					.getReducedLookupAttrMapForEachChild(
							childForm.getBackendName(), lookupProvAttrMap);

			updateSchemaAttributes(schemaAttributes, true,
					childLookupProvAttrMap, false, templateGenerationError);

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

	/**
	 * The always-false condition returns no rows while the metadata still lists every column of
	 * the UD table with its precision. Only Int and Long attributes of length 0 take the precision
	 * of their UD column.
	 */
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

						for (int i = 1; i <= columnCount; i++) {
							String colName = rsmd.getColumnName(i);
							int length = rsmd.getPrecision(i);
							colNameToColLengthMap.put(colName, length);
						}

						return colNameToColLengthMap;
					}
				});
		for (SchemaAttribute schemaAttr : schemaAttributes) {
			if (0 == schemaAttr.getLength()
					&& (DataType.Int.equals(schemaAttr.getDataType()) || DataType.Long
							.equals(schemaAttr.getDataType()))) {
				Integer colLen = colNameToColLengthMap.get(schemaAttr
						.getUdColName());
				schemaAttr.setLength(colLen);
			}
		}
	}

	/**
	 * Copies the entries whose encoded key contains the child name; for example
	 * "UD_ROLES~Role[LOOKUP]" is kept for child "UD_ROLES".
	 */
	private HashMap<String, String> getReducedLookupAttrMapForEachChild(
			String childName, HashMap<String, String> lookupAttrMap) {
		HashMap<String, String> childLookupAttrMap = new HashMap<String, String>();
		for (String lookupEncoded : lookupAttrMap.keySet()) {
			if (lookupEncoded.contains(childName)) {
				childLookupAttrMap.put(lookupEncoded,
						lookupAttrMap.get(lookupEncoded));
			}
		}

		return childLookupAttrMap;
	}

	/**
	 * Applies lookup entries to attributes. In provisioning mode an entry matches by display name
	 * and sets the target name, flags and provisionable state; IGNORE makes the attribute
	 * non-provisionable and keeps only the other flags when several are listed. In recon mode it
	 * matches by staging name, marks the attribute reconcileable and takes the recon name only
	 * when none is set or the name is IGNORED, otherwise reporting a conflict. Unmatched
	 * provisioning entries create attributes that exist only in the lookup.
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

			// The decoded map has at most one entry; when it is empty, the raw key is the name and
			// the flag stays null.
			for (String oimNameFromLookup : oimAttrAndFlagFromLookup.keySet()) {
				extractedOIMName = oimNameFromLookup;
				flag = oimAttrAndFlagFromLookup.get(oimNameFromLookup);
				if (flag != null) {
					flag = flag.toUpperCase();
				}
			}
			for (SchemaAttribute schemaAttr : schemaAttributes) {
				// For example parent key "Email[WRITEBACK]" mapped to "mail" gives the Email
				// attribute target "mail", flags "WRITEBACK" and provisionable true.
				if (!isRecon && extractedOIMName.equals(schemaAttr.getDisplayName())) {
					schemaAttr.setName(lookupAttrMap.get(oimAttrName));
					if (null != flag && flag.contains(ICFAdvanceFlags.IGNORE.toString().toUpperCase())) {
						schemaAttr.setProvisionable(false);
						if (flag.contains(",")) {
							String flagsWithoutIgnore = CommonUtil.generateFlagsWithoutIgnore(flag);
							schemaAttr.setAdvanceFlags(flagsWithoutIgnore);
						}
					} else {
						schemaAttr.setAdvanceFlags(flag);
						schemaAttr.setProvisionable(true);
					}
					contains = true;
					break;
				} else if (isRecon && extractedOIMName.equals(schemaAttr.getReconStagingName())) {
					schemaAttr.setReconcileable(true);
					// An attribute already named from provisioning keeps that name; a different
					// recon name is logged and added to the template errors. For example
					// provisioning "mail" against recon "email" reports both.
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
					// Keys without "~" belong to the parent and keys with "~" to a child; the raw
					// encoded key becomes both the display name and the UD column name of the new
					// attribute.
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
		// Only keys that contain "[" and no "~" are decoded, for example "Email[WRITEBACK]"
		// becomes {"Email": "WRITEBACK"}; text after "]" is dropped. Any other key returns an
		// empty map.
		if (lookupOimEncodedName.contains("[") && !lookupOimEncodedName.contains("~")) {
			String[] splittedLookup = lookupOimEncodedName.split("\\[");
			String extractedOIMName = splittedLookup[0];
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
		// "UD_ROLES~Role[LOOKUP]" becomes {"Role": "LOOKUP"} and "UD_ROLES~Role" becomes {"Role":
		// null}; only the part between the first and second "~" is used. Keys without "~" give an
		// empty map.
		if (lookupOimEncodedName.contains("~") && lookupOimEncodedName.contains("[")) {
			String[] splittedLookup = lookupOimEncodedName.split("\\~")[1].split("\\[");
			extractedOIMName = splittedLookup[0];
			flag = splittedLookup[1].split("\\]")[0];
			ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "printing extracted oim name from LKV :: "
					+ extractedOIMName + " and flag " + flag + " for actual name " + lookupOimEncodedName);
		} else if (lookupOimEncodedName.contains("~") && !lookupOimEncodedName.contains("[")) {
			extractedOIMName = lookupOimEncodedName.split("\\~")[1];
			ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "printing extracted oim name from LKV :: "
					+ extractedOIMName + "and flag " + flag + " for actual name " + lookupOimEncodedName);
		}
		if (null != extractedOIMName) {
			oimAttrAndFlagFromLookup.put(extractedOIMName, flag);
		}
		return oimAttrAndFlagFromLookup;
	}

	/**
	 * Reads the labelled fields of the form's active version. The left join on the Required
	 * property means a missing property parses as false, and any value other than "true" in any
	 * case is false as well. Target names stay null until the lookups are applied, and the Lookup
	 * Code, Account Discriminator and Entitlement properties are applied before the list is
	 * returned.
	 */
	private List<SchemaAttribute> getSchemaAttributes(final Long sdkKey) throws Exception {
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
						setSchemaAttributesAdvanceProperties(sdkKey, schemaAttrList);
						return schemaAttrList;
					}
				});
	}

	/**
	 * Applies three field properties by display name: Entitlement and Account Discriminator are
	 * parsed as booleans and Lookup Code becomes the list of values. Attributes are found through
	 * a label map built from the given list, so with duplicate labels only the last attribute is
	 * updated.
	 */
	private void setSchemaAttributesAdvanceProperties(final Long sdkKey, final List<SchemaAttribute> schemaAttrList) {
		String sql = "select sdp_property_name propertyName,sdp_property_value propertyVal, sdc_label oimName "
				+ " from  sdk , sdc left outer join sdp on sdc.sdc_key=sdp.sdc_key"
				+ " where sdp_property_name in ('Lookup Code','Account Discriminator','Entitlement') and sdc_label is not null and sdc.sdc_version=sdk.sdk_active_version and sdc.sdk_key = sdk.sdk_key and sdk.sdk_key= ?";
		new DBAccessTemplate().executeQuery(sql, new Long[] { sdkKey }, new QueryProcessor<List<SchemaAttribute>>() {
			@Override
			public List<SchemaAttribute> process(ResultSet rs) throws Exception {
				Map<String, SchemaAttribute> oimDispNameToSchemaAttrMap = new HashMap<String, SchemaAttribute>();

				for (SchemaAttribute schemaAttr : schemaAttrList) {
					oimDispNameToSchemaAttrMap.put(schemaAttr.getDisplayName(), schemaAttr);
				}
				while (rs.next()) {
					ApplicationLogger.LOGGER.log(Level.INFO,
							LRB.DEFAULT.getString("IAM-9050135", new Object[] { rs.getString("oimName"),
									rs.getString("propertyName"), rs.getString("propertyVal") }));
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
		// Keeps the user-lookup trigger tasks in step with identity attributes. Attributes are
		// paired with old ones by display name: a newly set identity is added, a removed one is
		// deleted, a changed one is both; unpaired attributes with an identity are added.
		// Deletions disable the trigger task, and additions reuse or create the trigger lookup
		// entry and create the task unless one of that name exists. For example identity Email
		// changed to Mail disables Email's task and adds one for Mail.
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
					// Null display names compare as empty strings, so two unnamed attributes are
					// treated as the same attribute.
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

			if (!existingAttribute && (newIdentityColumnName != null && !newIdentityColumnName.isEmpty())) {
				addIdentityToSAttribs.add(attrib);
			}
		}

		String tosKey = ProvisioningUtil.getInstance().getTosKeyForProcessForm(objKey);

		ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
		provUtil.getITResourceColumnName(tosKey);

		for (SchemaAttribute deleteAttrib : deleteIdentityFromSAttribs) {
			String identityColumnName = deleteAttrib.getIdentityAttribute();
			// The identity attribute name is turned into a user column through the entity map, and
			// the column, in upper case, into the trigger task name.
			String usrColumnName = entityMap.get(identityColumnName);
			String processTaskName = usrLookupTriggers.get(usrColumnName.toUpperCase());
			String processTaskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(processTaskName, tosKey, false);

			ProcessTaskUtil.disableProcessTask(processTaskKey);
		}

		for (SchemaAttribute addedAttrib : addIdentityToSAttribs) {
			String identityColumnName = addedAttrib.getIdentityAttribute();
			// Identity names unknown to the entity map fall back to the trusted fixed attribute
			// map.
			String usrColumnName = entityMap.get(identityColumnName) != null ? entityMap.get(identityColumnName)
					: fixedAttribs.get(identityColumnName);
			String processTaskName = "";
			boolean taskExists = false;

			// A column already present in the trigger lookup reuses its task name, and existence
			// is checked by that name for this object.
			if (usrLookupTriggers.keySet().contains(usrColumnName.toUpperCase())) {
				processTaskName = usrLookupTriggers.get(usrColumnName.toUpperCase());
				ProcessTaskUtil.getProcessTaskKeyForObjectWithName(processTaskName, tosKey, false);
				// Existence is checked by the trigger's decode value, the same name the task
				// found or created uses.
				taskExists = processTaskExistsWithName(objKey.longValue(), processTaskName);
			} else {
				// A new trigger entry is added with the upper-cased column as code; for example
				// identity "Title" gives task "Change Title", and usr_password gives "Change User
				// Password".
				if (identityColumnName.equalsIgnoreCase("usr_password")) {
					processTaskName = "Change User Password";
				} else {
					processTaskName = "Change " + identityColumnName;
				}
				addLookupValue(Constants.USER_PROCESS_LOOKUP_TRIGGER, usrColumnName.toUpperCase(), processTaskName);
			}

			// An existing task is passed to updateProcessTask and otherwise left as it is.
			if (taskExists) {
				updateProcessTask(processTaskName, tosKey, addedAttrib, false);
			} else {
				Map<String, String> taskProperties = new HashMap<String, String>();
				getDefaultPropertiesForChangeUserFieldProcessTask(taskProperties);
				String processTaskKey = ProcessTaskUtil.createProcessTask(processTaskName, tosKey, taskProperties);

				String usrColumnLength = null;
				// Maps the process form column, its length and display name to the user column and
				// identity name for the change-user-field adapter.
				ProcessTaskUtil.addAdapterMappingForChangeUserFieldProcessTask(processTaskKey,
						addedAttrib.getUdColName(), String.valueOf(addedAttrib.getLength()),
						addedAttrib.getDisplayName(), usrColumnName, usrColumnLength, identityColumnName);
			}
		}
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "updateLookupUserProcessTriggers");
	}

	/**
	 * Reads every value of the user process trigger lookup into a map from upper-cased code key to
	 * decode. Upper-casing the keys lets callers match them with an upper-cased user column name.
	 */
	private Map<String, String> getUserLookupTriggers() throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "getUserLookupTriggers");

		Map<String, String> usrLookupTriggers = new HashMap<String, String>();
		tcLookupOperationsIntf lookupIntf = Platform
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
	 * Returns true when the object's process has a task with exactly this name, and false when
	 * none exists.
	 */
	private boolean processTaskExistsWithName(long objKey, String taskName) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "processTaskExistsWithName");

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

	/**
	 * Returns the entity's attribute-name-to-column map from its metadata; callers use it to turn
	 * identity attribute names into user table columns.
	 */
	private Map<String, String> populateAllAttrsDBMapping(final String entityType) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "populateAllAttrsDBMapping");
		Map<String, String> attrDBFieldMap = null;

		EntityManager em = Platform.getService(EntityManager.class);
		EntityMetadata entityMetaData;
		entityMetaData = em.getEntityMetadata(entityType);
		attrDBFieldMap = entityMetaData.getAttributeMap();

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "populateAllAttrsDBMapping");
		return attrDBFieldMap;
	}

	/**
	 * Adds one code and decode pair to the named lookup through the lookup service, with the two
	 * trailing arguments left empty.
	 */
	private void addLookupValue(String lookup, String lookupCode, String lookupValue) throws Exception {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "addLookupValuetoUserTrigger");
		tcLookupOperationsIntf lookupIntf = Platform
				.getService(tcLookupOperationsIntf.class);
		lookupIntf.addLookupValue(lookup, lookupCode, lookupValue, "", "");

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "addLookupValuetoUserTrigger");
	}

	/**
	 * Creates one attribute update task under the given name, with the adapter key as its event
	 * and the task name as its description. It then adds the standard response codes and maps the
	 * adapter to the IT resource column, the attribute's UD column, its label and its dependent
	 * attribute. Unlike child-table tasks, MIL_REQUIRED_COMPLETE is "1"; exceptions reach the
	 * caller.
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

	/**
	 * Hook for modifying an existing process task; it currently only logs entry and exit.
	 *  
	 * @param processTaskName - the name of the process task to alter
	 * @param tosKey - object type key
	 * @param schAttrib - the schema attribute the change refers to
	 * @param disableTask - whether the task is to be disabled
	 */

	private void updateProcessTask(String processTaskName, String tosKey, SchemaAttribute schAttrib, boolean disableTask) {
		ApplicationLogger.LOGGER.entering(getClass().getName(),
				"updateProcessTask");

		ApplicationLogger.LOGGER.exiting(getClass().getName(),
				"updateProcessTask");

	}
	/**
	 * Creates or re-enables the manual provisioning task set. Task names and properties come from
	 * DisconnectedAppUtil and all use the manual provisioning adapter key. An existing task is
	 * only re-enabled; a new one gets its adapter mapping, response codes and object status
	 * mapping. The first failure is logged and rethrown, and the tasks after it are not processed.
	 */
	private void addProcessTasksForDisconnectedApp(String tosKey, String objKey)
    {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "addProcessTasksForDisconnectedApp", new Object[] 
          {          
          });   
        ProvisioningUtil.getInstance();
        List<String> tasks =  DisconnectedAppUtil.getProcessTasks();
        String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpMANUALPROVISIONING", false);
        
        String processTaskKey = null;
        String createTaskKey = "";
        String revokeTaskKey = "";

        for (String task : tasks)
        {            
            // Get process task properties
            Map<String, String> propMap = DisconnectedAppUtil.getProcessTaskProperties(task, evtKey);
            
            //Modify the properties of UD_ towards updated form
            if ("UD_".equals(task))
            {
                // The "UD_" template stands for the form update task and is renamed from the
                // formName field; for example formName "UD_APP1" gives "UD_APP1 Updated".
                task = formName + " Updated";
                propMap.put("MIL_NAME", task);
                propMap.put("MIL_DESCRIPTION", String.format("Disconnected Process Form %s Updated", task));
            }
            try
            {
                String taskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(task, tosKey, false);
                if (null != taskKey)
                {
                    //enable existing process task
                    ProcessTaskUtil.enableProcessTask(taskKey);
                }
                else
                {
                    //create new process task
                    processTaskKey = ProcessTaskUtil.createProcessTask(task, tosKey, propMap);
                    if ("ManualProvisioningStart".equals(task))
                    {
                        createTaskKey = processTaskKey;
                    }
                    else if ("ManualRevokeEnd".equals(task))
                    {
                        revokeTaskKey = processTaskKey;
                    }
                    ProcessTaskUtil.addAdapterMappingForDisconnectedApp("Manual Provisioning",processTaskKey, task);
                    addDefaultResponseCodeForDisconnectedApp(processTaskKey, task);
                    // The object status map is read again for every task created.
                    Map<String, String> objectStatusMap = ProcessTaskUtil.getObjectStatusMap(objKey);
                    updateObjectStatusMappingForDisconnectedApp(processTaskKey, task, objectStatusMap);
                }
            }
            catch (Exception e)
            {
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050011", new Object[]
                    {
                            task, e.getMessage()
                    }), e);
                ApplicationLogger.LOGGER.exiting(getClass().getName(), "addProcessTasksForDisconnectedApp");
                throw new ProvisioningConfigurationException(e);
            }           
        }
    
        // Empty strings mean the start or revoke task already existed and was only re-enabled, so
        // the undo link is created only when this call created both.
        if (!createTaskKey.equals("") && !revokeTaskKey.equals(""))
        {
            // create UNM
            tcUNM undoTaskDataObject = new tcUNM(CommonUtil.getDataBase(), createTaskKey, revokeTaskKey, new byte[0]);
            if (!undoTaskDataObject.save())
            {
                ProvisioningUtil.getInstance().handleLegacyDataObjFailure(undoTaskDataObject.getErrors(), undoTaskDataObject.getRejections(), "IAM-9050021", "ManualRevokeEnd");
            }           
        }        
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "addProcessTasksForDisconnectedApp");        
    }

    /**
     * Disables the manual provisioning task set, using the same task list and "UD_" rename as
     * creation but with the form name passed in rather than the field. Tasks not found for the
     * process are skipped.
     */
    private void disableProcessTasksForDisconnectedApp(String tosKey, String formName) throws Exception
    {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "disableProcessTasksForDisconnectedApp", new Object[] 
          {
            tosKey, formName
          });
               
        List<String> tasks = DisconnectedAppUtil.getProcessTasks();
        for (String task : tasks)
        {
            if ("UD_".equals(task))
            {
                task = formName + " Updated";
            }
            String taskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(task, tosKey, false);
            if (null != taskKey)
            {
                ProcessTaskUtil.disableProcessTask(taskKey);
            }
        }
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "disableProcessTasksForDisconnectedApp");       
    }

    /** Adds the default response codes for a given process task.
     *  @param processTaskKey process task key
     *  @param processTaskName process task name
     */

    private void addDefaultResponseCodeForDisconnectedApp(String processTaskKey, String processTaskName)
    {
        // Each non-empty code map supplies the response code, its description and a status code
        // that is resolved to a status key; empty maps are skipped.
        List<Map<String, String>> codes = DisconnectedAppUtil.getResponseCodes(processTaskName);
        for (Map<String, String> map : codes)
        {
            if (!map.isEmpty())
            {
                String statusKey = ProcessTaskUtil.getStatusKey(map.get("STA_STATUS"));
                ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, map.get("RSC_DATA"), map.get("RSC_DESC"), statusKey);
            }
        }
    }
    
    /** Update object status mapping for a process task.
     *  @param processTaskKey process task key
     *  @param processTaskName process task name
     *  @param objectStatusMap object status keys by status name
     */

    private void updateObjectStatusMappingForDisconnectedApp(String processTaskKey, String processTaskName, Map<String, String> objectStatusMap)
    {
        // Each mapping links the object status named in OST_STATUS, resolved through the given
        // map, to the key of the task status named in STA_STATUS. No mappings means nothing is
        // changed.
        List<Map<String, String>> mappings = DisconnectedAppUtil.getObjectStatusMapping(processTaskName);
        if (mappings == null || mappings.isEmpty())
        {
        }
        else
        {
            for (Map<String, String> map : mappings)
            {
                String statusKey = ProcessTaskUtil.getStatusKey(map.get("STA_STATUS"));                
                ProcessTaskUtil.updateObjectStatusMapping(processTaskKey, objectStatusMap.get(map.get("OST_STATUS")), statusKey);                
            }
        }        
    }
    
    /**
     * Ensures the three manual entitlement tasks for one child form exist, named with its backend
     * name; for example "UD_ROLES" gives "Grant UD_ROLES Entitlement" for inserts, "Update
     * UD_ROLES Entitlement" and "Revoke UD_ROLES Entitlement". They are processed in HashMap
     * order. Existing tasks are re-enabled; new ones get four response codes and the manual
     * entitlement adapter mappings.
     */
    private void addChildProcessTaskForDisconnected(Form childForm, String tosKey)
    {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "addChildProcessTaskForDisconnected", new Object[]
          {
              childForm.toString(),tosKey
          });
        
        String childFormBackendName = childForm.getBackendName();
        String grantChildEntProcessTaskName = "Grant "+ childFormBackendName +" Entitlement";
        String updateChildEntProcessTaskName = "Update "+ childFormBackendName +" Entitlement";
        String revokeChildEntProcessTaskName = "Revoke "+ childFormBackendName +" Entitlement";
        
        Map<String,String> childTaskstoIntentMap = new HashMap<String,String>();
        childTaskstoIntentMap.put(grantChildEntProcessTaskName, "Insert");
        childTaskstoIntentMap.put(updateChildEntProcessTaskName, "Update");
        childTaskstoIntentMap.put(revokeChildEntProcessTaskName, "Delete");
        
        String evtKey = ProcessTaskUtil.getAdapterKeyForName("adpMANUALENTITLEMENTPROVISIONING", false);
        // Variable names to keys for the manual entitlement adapter, read once and shared by all
        // three tasks.
        HashMap<String, String> adpVariables =  ProcessTaskUtil.getAdapterVariables("Manual Entitlement Provisioning");
        String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");
        String statusKeyForRejected = ProcessTaskUtil.getStatusKey("R");
        String statusKeyForSuspended = ProcessTaskUtil.getStatusKey("S");
        String statusKeyForCancelled = ProcessTaskUtil.getStatusKey("X");
        String taskKey ;        
        
        for(String taskName : childTaskstoIntentMap.keySet()){
        	String intent = childTaskstoIntentMap.get(taskName);
            try {
            	
                //check if a similar process task already exists for this key
                taskKey = ProcessTaskUtil.getProcessTaskKeyForObjectWithName(taskName, tosKey, false);
                if (null != taskKey) {
                    //enable existing process task.
                    ProcessTaskUtil.enableProcessTask(taskKey);
                } else 
                {
                	Map<String,String> taskProperties = new HashMap<String,String>();                	
                	taskProperties.put("EVT_KEY", evtKey);                	
                	taskProperties.put("MIL_CHILD_TABLE_NAME",childFormBackendName);
                	taskProperties.put("MIL_TRIGGER_TYPE", intent);               	
                	taskProperties.put("MIL_CONDITIONAL", "1");
                	taskProperties.put("MIL_CREATE_MULTIPLE", "1");
                	taskProperties.put("MIL_REQUIRED_COMPLETE", "0");                	
                	taskProperties.put("MIL_SEQUENCE", "0");
                	taskProperties.put("MIL_CONSTANT", "0");
                	// MIL_CANCEL_WHILE_PENDING is "0" here, where the connector-driven child tasks
                	// use "1".
                	taskProperties.put("MIL_CANCEL_WHILE_PENDING", "0");
                	taskProperties.put("MIL_DISABLE_MANUAL_INSERT", "0");
                	taskProperties.put("MIL_COMP_ON_REC", "0");
                	taskProperties.put("MIL_OFFLINED", "0");
                	taskProperties.put("MIL_APP_EFFECT", "NONE");
                	 
                	String processTaskKey = ProcessTaskUtil.createProcessTask(taskName, tosKey + "", taskProperties);
                	
                    //Response code update
                    ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "COMPLETED", "Completed", statusKeyForComplete);
                    ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "REJECTED", "Rejected", statusKeyForRejected);
                    ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SUSPENDED", "Suspended", statusKeyForSuspended);
                    ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "CANCELLED", "Cancelled", statusKeyForCancelled);
                    
                    addAdpMappingForDisconnectedEntitlementProcessTask(adpVariables ,processTaskKey,intent);
                }
            } catch (Exception e) {
                ApplicationLogger.LOGGER.exiting(getClass().getName(), "addChildProcessTaskForDisconnected");
                
                throw new ProvisioningConfigurationException(e);
            }            
        }        
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "addChildProcessTaskForDisconnected");
        
    }
    
    /**
     * Creates one mapping per adapter variable, skipping tcDataProviderVar. The operation variable
     * gets a literal chosen by intent, the operation key the task instance key, the account key
     * the process instance orc_key, three variables fixed literals, and the return value the
     * response code. A variable not named here still gets a mapping call with an empty property
     * map.
     */
    private void addAdpMappingForDisconnectedEntitlementProcessTask(Map<String, String> adpVariables,
			String processTaskKey, String intent) {

        ApplicationLogger.LOGGER.entering(getClass().getName(), "addAdpMappingForDisconnectedEntitlementProcessTask", new Object[]
         {
          processTaskKey,intent
         }); 

        for(String variableName : adpVariables.keySet()){
	        	if(variableName.equalsIgnoreCase("tcDataProviderVar")){
	        		continue;
	        	}
	        	
	        	String variableKey = adpVariables.get(variableName);
	        	
			    Map<String, String> adapterMappingProperties = new HashMap<String, String>();
	        		 
		        if(variableName.equalsIgnoreCase("ProvisioningOperation")){
		        	adapterMappingProperties.put("mav_map_to", "Literal");
		        	adapterMappingProperties.put("mav_map_qualifier", "String");
		        	
		        	// Insert maps to "Grant Entitlement", Update to "Update Entitlement" and
		        	// Delete to "Revoke Entitlement"; any other intent leaves the value unset.
		        	if(intent.equalsIgnoreCase("Insert")){
		        		adapterMappingProperties.put("mav_map_value", "Grant Entitlement");
		        	}else if(intent.equalsIgnoreCase("Update")){
		        		adapterMappingProperties.put("mav_map_value", "Update Entitlement");
		        	}else if(intent.equalsIgnoreCase("Delete")){
		        		adapterMappingProperties.put("mav_map_value", "Revoke Entitlement");
		        	}
		        }
		        else if(variableName.equalsIgnoreCase("OperationKey")){
		        	adapterMappingProperties.put("mav_map_to", "Task Information");
		        	adapterMappingProperties.put("mav_map_qualifier", "Task Instance Key");
		        }
		        else if(variableName.equalsIgnoreCase("AccountKey")){
		        	
		        	adapterMappingProperties.put("mav_map_to", "Process Data");
		        	adapterMappingProperties.put("mav_map_qualifier", "Process Instance");
		        	adapterMappingProperties.put("mav_map_value", "orc_key");
		        }
		        else if(variableName.equalsIgnoreCase("CompositeName")){
		        	adapterMappingProperties.put("mav_map_to", "Literal");
		        	adapterMappingProperties.put("mav_map_qualifier", "String");
		        	adapterMappingProperties.put("mav_map_value", "default/DisconnectedProvisioning!2.0");
		        }
		        else if(variableName.equalsIgnoreCase("CompositeURL")){
		        	adapterMappingProperties.put("mav_map_to", "Literal");
		        	adapterMappingProperties.put("mav_map_qualifier", "String");
		        	adapterMappingProperties.put("mav_map_value", "http://xmlns.oracle.com/DefaultProvisioningComposite/DisconnectedProvisioning/ManualProvisioningProcess");
		        }
		        else if(variableName.equalsIgnoreCase("ServiceName")){
		        	adapterMappingProperties.put("mav_map_to", "Literal");
		        	adapterMappingProperties.put("mav_map_qualifier", "String");
		        	adapterMappingProperties.put("mav_map_value", "manualprovisioningprocess_client");
		        }
		        else if(variableName.equalsIgnoreCase("Adapter return value")){
		        	adapterMappingProperties.put("mav_map_to", "Response Code");
		        }
		        
		        ProcessTaskUtil.createAdapterVariableMapping(processTaskKey, variableKey,
	                    adapterMappingProperties);
		    
        }

    } 
    
    /** Adds capabilities to an app instance
     *  @param objectClassName target object class name
     *  @param capabilities capabilities list
     *  @param tosKey object key
     *  @param objKey key of object type
     *  @param parentFormName name of the parent form
     *  @param application the application
     */  
    
	private void addCapabilities(String objectClassName,
			List<Capability> capabilities, String tosKey, String objKey,String parentFormName,Application application) {
        // Creates one task for each enabled capability, and disabled ones are skipped. The action
        // selects the task name, adapter, property set and success status: create goes to
        // Provisioned, delete to Revoked or, when isSAP, to None through the operation-options
        // adapter, enable to Enabled, disable to Disabled, and update to Provisioned on
        // "<parentForm> Updated". Change user password gets a password column mapping but no
        // response codes or status mapping. A create and delete created together are linked as an
        // undo pair.
        ApplicationLogger.LOGGER.entering(getClass().getName(), "addCapabilities", new Object[]
          {
            capabilities, tosKey
          });

        ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
        String itResourceColumnName = provUtil.getITResourceColumnName(tosKey);

        // Status name to object status key for this object, read once for all capabilities.
        Map<String, String> objectStatus = ProcessTaskUtil.getObjectStatusMap(objKey);
        String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");
        String statusKeyForRejected = ProcessTaskUtil.getStatusKey("R");
        String deleteTaskProcessKey = "";
        String createTaskProcessKey = "";
        // SAP access-management connectors get a special delete mapping
		String connectorName = application.getConnectorDisplayName();
        boolean isSAP = ((connectorName != null && !connectorName.isEmpty())? (connectorName.equalsIgnoreCase("SAPACUME")||connectorName.equalsIgnoreCase("SAPACUM")) : false);
        for (Capability capability : capabilities)
        {
          if(capability.isEnabled().booleanValue())
          {
            String processTaskName = "";
            String adapterName = "";
            String successStatusMappingKey = "";

            Map<String, String> taskProperties = new HashMap<String, String>();        
            if (capability.getActionName().equalsIgnoreCase("create"))
            {
                processTaskName = "Create User";
                adapterName = "Create User";
                getDefaultPropertiesForCreateUserProcessTask(taskProperties);
                successStatusMappingKey = objectStatus.get("Provisioned");
            }
            else if (capability.getActionName().equalsIgnoreCase("delete"))
            {
                processTaskName = "Delete User";
                if (isSAP)
                {
                    adapterName = "Update Single Value Old Map With Operation Options";
                    getDefaultPropertiesForUpdateWithOperationOptionsFormProcessTask(taskProperties);
                    successStatusMappingKey = objectStatus.get("None");
                }
                else
                {
                    adapterName = "Delete User";
                    getDefaultPropertiesForDeleteUserProcessTask(taskProperties);
                    successStatusMappingKey = objectStatus.get("Revoked");
                }                
            }
            else if (capability.getActionName().equalsIgnoreCase("enable"))
            {
                processTaskName = "Enable User";
                adapterName = "Enable User";
                getDefaultPropertiesForEnableUserProcessTask(taskProperties);
                successStatusMappingKey = objectStatus.get("Enabled");
            }
            else if (capability.getActionName().equalsIgnoreCase("disable"))
            {
                processTaskName = "Disable User";
                adapterName = "Disable User";
                getDefaultPropertiesForDisableUserProcessTask(taskProperties);
                successStatusMappingKey = objectStatus.get("Disabled");
            }
            else if (capability.getActionName().equalsIgnoreCase("update"))
            {
                processTaskName = parentFormName+" Updated";
                adapterName = "Update Form";
                getDefaultPropertiesForBulkUpdateFormProcessTask(taskProperties);
                successStatusMappingKey = objectStatus.get("Provisioned");
            }
            else if (capability.getActionName().equalsIgnoreCase("change user password"))
            {
                processTaskName = "Change User Password";
                adapterName = "Return Text Value";
                getDefaultPropertiesForChangeUserFieldProcessTask(taskProperties);
            }
            // A retry configuration sets the retry count and interval in minutes through toString;
            // without one these properties are left out.
            try
            {
            	//add retry policy
            	if(capability.getFailedTaskRetryConfig()!=null)
				{
					taskProperties.put("MIL_RETRY_COUNT",capability.getFailedTaskRetryConfig().getRetryCount().toString());
					taskProperties.put("MIL_RETRY_PERIOD",capability.getFailedTaskRetryConfig().getRetryIntervalInMinutes().toString());
				}
                String processTaskKey = ProcessTaskUtil.createProcessTask(processTaskName, tosKey  , taskProperties);
                // Keys are remembered by task name so the create and delete tasks of this call can
                // be linked after the loop.
                if(processTaskName.equalsIgnoreCase("Create User")){
                	createTaskProcessKey = processTaskKey; 
                }else if(processTaskName.equalsIgnoreCase("Delete User")){
                	deleteTaskProcessKey = processTaskKey; 
                }
                
				if (capability.getActionName().equalsIgnoreCase("change user password"))
                {
					// The password task maps the form's password column and its length to the user
					// password column with fixed literals, using the change-user-field adapter.
					HashMap<String,String> passwordColumnDetails = provUtil.getPasswordColumnDetails(tosKey);
                	ProcessTaskUtil.addAdapterMappingForChangeUserFieldProcessTask( processTaskKey, passwordColumnDetails.get("SDC_NAME"), passwordColumnDetails.get("SDC_SQL_LENGTH"), "Password", "USR_PASSWORD", "200", "Password");
                }
                else
                {
                	// For isSAP, the delete task maps the __UID__ field through
                	// addAdapterMappingForSAPDelete; every other capability maps only the IT
                	// resource column.
                	if(isSAP && capability.getActionName().equalsIgnoreCase("delete"))
                	{
                		addAdapterMappingForSAPDelete(application, objectClassName, adapterName, processTaskName,tosKey, processTaskKey);
                	}
                	else
                	{
	                    ProcessTaskUtil.addAdapterMappingForTask(objectClassName, adapterName, processTaskKey, itResourceColumnName, null, null, null, null);
                	}
					addDefaultResponseCode(processTaskKey, processTaskName,
							statusKeyForComplete, statusKeyForRejected);
				    ProcessTaskUtil.updateObjectStatusMapping(processTaskKey, successStatusMappingKey, statusKeyForComplete);
                }
            }
            catch (Exception e)
            {
                ApplicationLogger.LOGGER.exiting(getClass().getName(), "addCapabilities");
                throw new ProvisioningConfigurationException(e);
            }
          }
       }
       // Both keys must come from this call, so calls that add only one of the two, as
       // updateProvisioningConfig can, create no undo link.
       if(!deleteTaskProcessKey.equals("") && !createTaskProcessKey.equals("")){
    	   //create UNM
    	   tcUNM undoTaskDataObject = new tcUNM(CommonUtil.getDataBase(),
        		createTaskProcessKey, deleteTaskProcessKey, new byte[0]); 
           if (!undoTaskDataObject.save()){
               ProvisioningUtil.getInstance().handleLegacyDataObjFailure(undoTaskDataObject.getErrors(),
                       undoTaskDataObject.getRejections(), "IAM-9050021",
                       "Delete User");
           }           
       }

       ApplicationLogger.LOGGER.exiting(getClass().getName(), "addCapabilities");
	}

	/**
	 * Prepares SoD checking for the object class. A "Holder" task and an "SODChecker" task are
	 * created when missing, the checker with the SoD response codes. Then, for every child form
	 * that has an entitlement attribute, the holder is made a dependency of that form's "Add
	 * <name>" and "Update <name>" tasks when they exist. A failure while creating either task is
	 * logged and rethrown.
	 */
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

		// Either the newly created key or the existing Holder key; it is the dependency key for
		// every link below.
		String holderProcessTaskKey = null;
		if (!processTaskMap.containsKey("Holder")) {
			ApplicationLogger.LOGGER.log(Level.INFO, "Creating holder process task");
			try {
				Map<String, String> taskProperties = new HashMap<String, String>();
				getDefaultPropertiesForHolderSODCheckerTask(taskProperties, true);
				holderProcessTaskKey = ProcessTaskUtil.createProcessTask("Holder", tosKey, taskProperties);
			} catch (Exception e) {
				ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception during holder process task configuration", e);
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
				addDefaultResponseCodeForSODChecker(checkerProcessTaskKey);
			} catch (Exception e) {
				ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception during SODChecker process task configuration", e);
				throw new ProvisioningConfigurationException(e);
			}
		}

		ApplicationLogger.LOGGER.log(Level.INFO, "Adding dependency process task");

		// Existing dependencies are read once; links added in the loop are not added to this list.
		List<KeyValuePair> taskDependencies = getProcessTaskDependencies(tosKey);

		List<String> formNameList = getEntitlementChildFormName(objClass);

		for (String formName : formNameList) {
			String createChildFormProcessTaskName = "Add " + formName;

			String updateChildFormProcessTaskName = "Update " + formName;

			if (processTaskMap.containsKey(createChildFormProcessTaskName)) {
				addDependencyIfNotExists(taskDependencies, holderProcessTaskKey, processTaskMap.get(createChildFormProcessTaskName));
			}

			if (processTaskMap.containsKey(updateChildFormProcessTaskName)) {
				addDependencyIfNotExists(taskDependencies, holderProcessTaskKey, processTaskMap.get(updateChildFormProcessTaskName));
			}
		}

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "handleSoDConfigurations");
	}

	/**
	 * Adds a dependency row unless the pair is already listed, comparing both keys ignoring case.
	 * A failed save is only logged, with the first error, else the first rejection, else a plain
	 * message, and is not thrown.
	 */
	private void addDependencyIfNotExists(List<KeyValuePair> taskDependencies, String depKey, String milKey) {
		ApplicationLogger.LOGGER.entering(getClass().getName(), "addDependencyIfNotExists", new Object[] { taskDependencies, depKey, milKey });

		boolean dependencyExists = false;
		for (KeyValuePair existingDependency : taskDependencies) {
			if (existingDependency.getKey().equalsIgnoreCase(depKey) && existingDependency.getValue().equalsIgnoreCase(milKey)) {
				dependencyExists = true;
				break;
			}
		}

		if (!dependencyExists) {
			tcDEP dataObject = new tcDEP(CommonUtil.getDataBase(), depKey, milKey, new byte[0]);
			if (!dataObject.save()) {
				tcError[] maoErrors = dataObject.getErrors();
				tcError[] maoRejections = dataObject.getRejections();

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
	 * Reads the DEP_KEY and MIL_KEY pairs of the process's existing task dependencies.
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
	 * Returns the name of each child form that has at least one entitlement attribute, once per
	 * form; a missing parent form gives an empty list.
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
						break;
					}
				}
			}
		}

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "getEntitlementChildFormName");
		return formNameList;
	}

	/**
	 * Holder and checker share most settings but differ in description, sequence (1 for the
	 * holder, 0 for the checker) and adapter: only the checker gets an event key, the
	 * InitiateSODCheck adapter.
	 */
	private void getDefaultPropertiesForHolderSODCheckerTask(Map<String, String> taskProperties, boolean holder) {

		if (holder) {
			taskProperties.put("MIL_DESCRIPTION", "Holder Task");
			taskProperties.put("MIL_SEQUENCE", "1");

		} else {
			taskProperties.put("MIL_DESCRIPTION", "SODChecker Task");
			taskProperties.put("MIL_SEQUENCE", "0");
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
	 * Adds four codes: the two "pending" and "not initiated" outcomes go to the P status key and
	 * the "completed" and "violation" outcomes to the C status key.
	 */
	private void addDefaultResponseCodeForSODChecker(String processTaskKey) {
		String statusKeyForComplete = ProcessTaskUtil.getStatusKey("C");

		String statusKeyForPending = ProcessTaskUtil.getStatusKey("P");

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SODCheckResultPending", "The SoD validation process is initiated and results are awaited.", statusKeyForPending);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SODCheckNotInitiated", "The SoD validation process has not been initiated", statusKeyForPending);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SODCheckCompleted", "SoD Check successful. There is no violation.", statusKeyForComplete);

		ProcessTaskUtil.addResponseCodeToProcessTask(processTaskKey, "SODCheckViolation", "SoD check completed. There is a violation.", statusKeyForComplete);
	}

	/**
	 * Adds the eight standard connector codes: SUCCESS maps to the complete status and the other
	 * seven to the rejected status. ERROR and CONNECTOR_EXCEPTION carry the task name, for example
	 * "Create User failed".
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
	 * The create task differs from the others in having MIL_CONDITIONAL and MIL_CREATE_MULTIPLE
	 * both "0", with MIL_REQUIRED_COMPLETE "1" and the create-user adapter as event.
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

	/**
	 * The delete task is conditional ("1") but does not allow multiple instances ("0") and must
	 * complete ("1").
	 */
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
	 * The enable task sets MIL_APP_EFFECT to ENABLE, which none of the other property sets here
	 * does.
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

	/**
	 * The disable task mirrors the enable one with effect DISABLE and the disable-user adapter.
	 */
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

	/**
	 * Property set for the "<form> Updated" task of the update capability, using the update-form
	 * adapter.
	 */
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
	 * Same values as the bulk update set, including its description, except for the
	 * operation-options adapter used for the isSAP delete task.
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
	 * Shared by the password capability task and the user-lookup trigger tasks, all using the
	 * return-text-value adapter with MIL_REQUIRED_COMPLETE "1".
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
		// Applies the differences between a saved application and a new one, object class by
		// object class, pairing them by name; a new class with no saved counterpart is skipped.
		// For each pair, field changes go into one new parent version when any exist, child forms
		// are added, removed or re-versioned, and the account name and stray child links are
		// handled before that version is activated. Lookups, update tasks, user triggers and SoD
		// are then adjusted.
		ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "Updating Parent and child Form ");
		long startTime = System.currentTimeMillis();
		List<ObjectClass> objClassList = app.getObjectClass();
		List<ObjectClass> oldObjClassList = savedAppOldState.getObjectClass();
		for (ObjectClass objClass: objClassList) {
			for(ObjectClass oldObjClass : oldObjClassList){
				if (oldObjClass.getName().equals(objClass.getName())) {
					Form newParentForm = objClass.getForm();
					Form oldParentForm = oldObjClass.getForm();

					String parentFormName = oldParentForm.getBackendName();
					// The form key comes from the old backend name, since the new form may not
					// carry one yet.
					long parentFormKey = getFormKey(parentFormName);

					// These four collections gather lookup additions and removals from the parent
					// and all child forms; they are written to the lookups only for applications
					// created through the connector installer.
					HashSet<String> provRemovedLookups = new HashSet<String>();
					HashSet<String> reconRemovedLookups = new HashSet<String>();
					HashMap<String, String> provAddedLookups = new HashMap<String, String>();
					HashMap<String, String> reconAddedLookups = new HashMap<String, String>();

					tcFormDefinitionOperationsIntf formDefIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);

					HashMap<String, Object> parentFormDelta = CommonUtil.findAddedDeletedUpdatedFields(newParentForm.getSchemaAttribute(), 
									oldParentForm.getSchemaAttribute(), oldParentForm, false);
					// Returns 0 when nothing changed, otherwise the new parent version. Every
					// later step reuses this number so all parent changes land in that one
					// version, creating it on demand when still 0.
					int parentLatestVer = updateFormFields(
							parentFormKey,
							oldParentForm, parentFormDelta, newParentForm.getSchemaAttribute(), oldParentForm.getSchemaAttribute(), false, 
							formDefIntf, provRemovedLookups, reconRemovedLookups, provAddedLookups, reconAddedLookups);
					
					/*
					 * Find added child forms and attach them to the parent form
					 */
					List<Form> oldChildFormList = oldParentForm.getForm();
					List<Form> newChildFormList = newParentForm.getForm();

					// Child forms are matched by name into added, updated and deleted lists.
					HashMap<String, ArrayList<Form>> formDelta = findChildFormDelta(
							newChildFormList, oldChildFormList);
					ArrayList<Form> addedChildForms = formDelta
							.get("addedFormsList");
					// A new parent version is made before attaching so the child is linked to a
					// version that is not active yet.
					if (null != addedChildForms && addedChildForms.size() > 0) {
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
							// For installer-created applications each named child attribute gets
							// lookup entries, encoded as "Display[flags]" or just "Display":
							// provisioning entries under the child backend name and recon entries
							// under the child display name.
							if (isAppCreatedViaCI) {
								List<SchemaAttribute> addedChildSchemaAttrs = childForm
										.getSchemaAttribute();
								for (SchemaAttribute addedChildAttr : addedChildSchemaAttrs) {
									if (null != addedChildAttr.getName()) {
										String encodedName = null != addedChildAttr.getAdvanceFlags()
												&& !addedChildAttr.getAdvanceFlags().isEmpty()
													? addedChildAttr.getDisplayName() + "["
															+ addedChildAttr.getAdvanceFlags()
																	+ "]"
													: addedChildAttr.getDisplayName();
										if (addedChildAttr.isProvisionable()) {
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
					// For each removed child form: its tasks are soft-deleted, then the link
					// between the new parent version and the child's active version is deleted,
					// with failures reported through handleLegacyDataObjFailure.
					for (Form childForm : deletedChildForms) {
						if(0 == parentLatestVer){
							parentLatestVer = generateParentVersion(formDefIntf, parentFormKey);
						}
						Long childformKey = getFormKey(childForm.getBackendName());
						int childVersion = getActiveFormVersions(formDefIntf, childformKey);
						deleteProcessTaskForChildForm(childForm.getName(), childForm.getBackendName(),
								childformKey, childVersion);
						tcSDH sdh = new tcSDH(CommonUtil.getDataBase(), parentFormKey + "",
								childformKey + "", parentLatestVer + "", childVersion + "", new byte[0], true);
						if (!sdh.delete()) {
							provUtil.handleLegacyDataObjFailure(sdh.getErrors(), sdh.getRejections(), "IAM-9050137");
						}
					}

					// Changed child forms get their own new version, which is activated and
					// swapped into the parent's new version by detaching the old child version and
					// attaching the new one. Child forms with no field changes keep their current
					// link.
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

									// The parent version is generated here if none exists yet;
									// the detach and attach below run in either case.
									if(0 == parentLatestVer){
										parentLatestVer = generateParentVersion(formDefIntf, parentFormKey);
									}
									provUtil.detachChildFormFromParent(parentFormKey,
											parentLatestVer, childFormKey, activeVer);
									provUtil.attachChildFormWithParent(parentFormKey,
											parentLatestVer, childFormKey, childLatestVer);
								}
							}
						}
					}

					// May create the parent version when no earlier step did.
					parentLatestVer = updateAccountName(parentFormKey, app,
							parentLatestVer, savedAppOldState, formDefIntf);
					// Runs only when a new parent version exists, so untouched parents are not
					// re-versioned or re-activated.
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
									childForms.put(rs.getString("formUDName"), childDetailsMap);
								}
								return childForms;
							}
						});

						// Any child still linked to the new parent version whose backend name is
						// not among the new application's child forms is detached. The parent
						// version is activated only after all attach and detach work.
						List<String> newAppChildBackendNameList = new ArrayList<String>();
						if(newChildFormList != null) {
							for(Form chForm : newChildFormList) {
								newAppChildBackendNameList.add(chForm.getBackendName());
							}
						}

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
					// The lookup changes are always collected but are written only for
					// installer-created applications.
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
					// With manual fulfillment, no per-attribute update tasks are touched, but user
					// triggers and SoD below still run.
					boolean hasManualFulfillmentCapability =
							objClass.getProvisioningConfig().getCapability() != null &&
							!objClass.getProvisioningConfig().getCapability().isEmpty() ?
									isManualFulfillmentCapability(objClass.getProvisioningConfig().getCapability()) : false;

									String tosKey = String.valueOf(getTosKey(objKey));
									if(!hasManualFulfillmentCapability) {
										List<SchemaAttribute> oldSchemaAttributes = oldParentForm.getSchemaAttribute();
										List<SchemaAttribute> newSchemaAttributes = newParentForm.getSchemaAttribute();
										// Reassigned in the branches below before each use.
										String adapterKey = ProcessTaskUtil.getAdapterKeyForName("adpUPDATEATTRIBUTEVALUE", false);
										String itResourceColumnName = ProvisioningUtil.getInstance().getITResourceColumnName(tosKey);
										
										// Uses the same skip rules as creation, then pairs each
										// new attribute with an old one by display name ignoring
										// case. WRITEBACK kept on both sides changes nothing.
										// Gaining WRITEBACK disables the active update task, and
										// losing it or having no old counterpart leads to a new
										// task. For two non-WRITEBACK attributes the adapter is
										// rebound when the old-value flag changes, a dependent is
										// added, removed or changed.
										for (SchemaAttribute newAttribute : newSchemaAttributes) {
											final List<String> icfAttributes = Arrays.asList("__UID__", "__ENABLE__","__DISABLE__");
											if ((newAttribute.getName() != null && !newAttribute.getName().isEmpty() 
													&& icfAttributes.contains(newAttribute.getName())) 
													|| (null == newAttribute.getDisplayName() || newAttribute.getDisplayName().isEmpty() 
													|| newAttribute.getDisplayName().equalsIgnoreCase("IT Resource Name"))) {
												continue;
											}
											if (systemSchemaAttributes.contains(newAttribute.getDisplayName())) {
												continue;
											}
											// True means a new "<name> Updated" task must be
											// created after the comparison; it stays true when no
											// old attribute pairs with this one.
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
													if(oldAttribIsWriteback && newAttribIsWriteBack){//old attr has WRITEBACK set and new attr has WRITEBACK set
														processTaskDisabled = false;//do not enable
													} else if(oldAttribIsWriteback && !newAttribIsWriteBack){//old attr has WRITEBACK set but not in new attr
														processTaskDisabled = true;//enable the process task
													} else if(!oldAttribIsWriteback && newAttribIsWriteBack){//old attr does not have WRITEBACK set and new attr has WRITEBACK set
														// The query may return several rows; the key of the
														// last row that is not soft-deleted is disabled.
														processTaskDisabled = false;//disable the existing process task
														//Find the process task for the attributes if it is enabled
														String processTaskKey = (String)new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_ENABLED_PROCESS_TASK"), new String[] {
																processTaskName, tosKey }, new QueryProcessor<String>() {
																	@Override
																	public String process(ResultSet rs) throws Exception {
																		String key =null;
																		while (rs.next()) {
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
														// For example a dependent "Region" added to an
														// attribute that had none switches the task to the
														// dependent adapter, and removing it switches back
														// to the plain update adapter in the final branch;
														// both blank changes nothing.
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
													break;
												}
											}
											// Task creation failures are logged as SEVERE and the
											// loop goes on with the next attribute.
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
									// SoD setup runs only when SoD attributes are among the newly
									// added parent attributes, not when they already existed.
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
			long endTime = System.currentTimeMillis();
			ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050001", "Elapsed time while updating Form :: "
					+ (endTime - startTime));
		}
	}

	/**
	 * Soft-deletes the tasks the GET_MIL_FOR_CHILDFORM query returns for a removed child form by
	 * setting MIL_IS_SOFT_DELETE to "y". The patterns passed fit names that end in " <display
	 * name>", such as "Add Roles", and names containing the backend name, such as "Grant UD_ROLES
	 * Entitlement".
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
	 * Rebinds an existing update task to another adapter. Its old variable mappings are removed
	 * before the event key changes and the new mappings are added. Clearing MIL_IS_SOFT_DELETE
	 * also brings a soft-deleted task back into use.
	 */
	private void updateProcessTaskForAttributeUpdate(String objClassName,
			SchemaAttribute schAttrib, String milKey, String fieldLabel,
			String adapterKey, String itResourceColumnName, String adapterName)
					throws Exception
					{
		ProcessTaskUtil.removeAdapterVariableMappingsForTask(milKey);
		Map<String, String> taskProperties = new HashMap<String, String>();
		taskProperties.put("EVT_KEY", adapterKey);
		taskProperties.put("MIL_IS_SOFT_DELETE", null);
		ProcessTaskUtil.updateProcessTask(milKey, taskProperties);
		ProcessTaskUtil.addAdapterMappingForTask(objClassName, 
				adapterName, milKey, itResourceColumnName, 
				schAttrib.getUdColName(), fieldLabel, null, 
				schAttrib.getDependentAttribute());

		ApplicationLogger.LOGGER.exiting(getClass().getName(), "updateProcessTaskForAttributeUpdate");
					}

	/**
	 * Splits the flags on commas with any surrounding spaces and compares each to WRITEBACK
	 * ignoring case; for example "READONLY, writeback" gives true and null flags give false.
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
     * Creates a new version of the form from its active version, labelled with a random number
     * string, then reads the form's latest version number and returns it as the version to edit.
     */
    private int generateParentVersion(tcFormDefinitionOperationsIntf formDefIntf, long parentFormKey) throws Exception {
        // the new version gets a random label
        String randomString = String.valueOf(Math.random());
        int activeVer = getActiveFormVersions(formDefIntf, parentFormKey);
        formDefIntf.createNewVersion(parentFormKey, activeVer, randomString);
        int latestVer = getLatestFormVersions(formDefIntf, parentFormKey);
        return latestVer;
    }

	/**
	 * Returns tos_key from the first row for the object key, or null when none exists.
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
	 * Finds the form key by exact backend name, returning null when no form has that name.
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
	 * Writes one form's field changes into a new version copied from the active one, but only when
	 * the delta holds any change; otherwise it returns 0. Added fields whose label already exists
	 * in the copy are handled as updates. Updated fields get their column data saved, property
	 * changes replace the stored properties, and deleted fields are removed from the new version.
	 * Lookup additions and removals are recorded in the caller's collections.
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
		// Any of the nine delta lists or maps being non-empty makes a new version; all empty
		// leaves latestVer at 0.
		if (!addedSchemaAttributes.isEmpty()
				|| !updatedSchemaAttributes.isEmpty()
				|| !deletedSchemaAttributes.isEmpty()
				|| !mapForProvLookupUpdates.isEmpty()
				|| !mapForReconLookupUpdates.isEmpty()
				|| !updatedReqPropertySchemaAttrList.isEmpty()
				|| !updatedEntitlePropertySchemaAttrList.isEmpty()
				|| !updatedListOfValuesSchemaAttributes.isEmpty()
				|| !updatedAccDiscPropertySchemaAttrList.isEmpty()) {
			activeVer = getActiveFormVersions(formDefIntf, formKey);
			// The field count of the active version; every newly added field is given position
			// count plus one.
			rowCount = formDefIntf.getFormFields(formKey, activeVer).getRowCount();
			String randomString = String.valueOf(Math.random());
			formDefIntf.createNewVersion(formKey, activeVer, randomString);
			latestVer = getLatestFormVersions(formDefIntf, formKey);
			// Labels already present in the new version, which the copy from the active version
			// can carry over.
			addedSDCKeyMap = getDisplayNameToSDCKeyMap(formKey, addedSchemaAttributes, latestVer);
			for (SchemaAttribute addedAttr : addedSchemaAttributes) {
				if ("__ENABLE__".equals(addedAttr.getName()))
					continue;
				else {
					Long sdcKey = addedSDCKeyMap.get(addedAttr.getDisplayName());
					if (null != sdcKey)
						updatedSchemaAttributes.add(addedAttr);
					else
					{
						ProvisioningUtil provUtil = ProvisioningUtil.getInstance();
						provUtil.addFormField(formDefIntf, formKey, addedAttr, rowCount + 1, latestVer, isChild);
					}
				}
				// Lookup entries are recorded even for __ENABLE__, which gets no form field.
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
			// This is the same list object as updatedSchemaAttributes, so the additions below also
			// enlarge the list the column-update loop walks; for example one renamed field plus
			// one Required change saves both column rows.
			ArrayList<SchemaAttribute> combinedUpdatedAttrList = updatedSchemaAttributes;
			combinedUpdatedAttrList.addAll(updatedReqPropertySchemaAttrList);
			combinedUpdatedAttrList.addAll(updatedAccDiscPropertySchemaAttrList);
			combinedUpdatedAttrList.addAll(updatedListOfValuesSchemaAttributes);
			combinedUpdatedAttrList.addAll(updatedEntitlePropertySchemaAttrList);
			if (newPasswordTargetAtrribute!=null)
				combinedUpdatedAttrList.add(newPasswordTargetAtrribute);
			if (oldPasswordTargetAtrribute!=null)
				combinedUpdatedAttrList.add(oldPasswordTargetAtrribute);
			HashMap<String, Long> updatedSDCKeyMap = getDisplayNameToSDCKeyMap(formKey, combinedUpdatedAttrList, latestVer);
			// Each updated label's column row in the new version gets its encrypted flag, length,
			// label and field type saved.
			for (SchemaAttribute updatedAttr : updatedSchemaAttributes) {
				Long sdcKey = updatedSDCKeyMap.get(updatedAttr.getDisplayName());
				System.out.println("Updated Attribute : " +updatedAttr.getDisplayName() + " SDC_KEY : " +sdcKey);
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
				// The Required property is replaced rather than edited: old rows are deleted and
				// "true" or "false" is added.
				Long sdcKey = updatedSDCKeyMap.get(updatedAttr.getDisplayName());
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
				// Account Discriminator and Entitlement are added when true and deleted when
				// false.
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
			// Compared by reference; when the objects differ, the old target loses AccountPassword
			// and the new one gains it unless already present.
			if(newPasswordTargetAtrribute!=oldPasswordTargetAtrribute){
				if(oldPasswordTargetAtrribute!=null)
				{
					sdcKey = updatedSDCKeyMap.get(oldPasswordTargetAtrribute.getDisplayName());
					deleteFormFieldProperty(sdcKey, formKey, "AccountPassword");
				}
				if(newPasswordTargetAtrribute!=null)
				{
					sdcKey = updatedSDCKeyMap.get(newPasswordTargetAtrribute.getDisplayName());
					if (!CommonUtil.isSDCPropertyPresent(sdcKey, "AccountPassword"))
						provUtil.addFormFieldProperty(sdcKey, "AccountPassword", "true");
				}
			}

			// update lookup code for schema attributes
			updateListOfValuesForSchemaAttributes(formKey, updatedListOfValuesSchemaAttributes, updatedSDCKeyMap);
			// Deleted attributes with both a name and a label also yield provisioning and recon
			// lookup removals.
			List<String> deleteColDisplayNames = new ArrayList<String>();
			for (SchemaAttribute deletedAttr : deletedSchemaAttributes) {
				deleteColDisplayNames.add(deletedAttr.getDisplayName());
				if(null != deletedAttr.getName() && null !=deletedAttr.getDisplayName()) {
					String encodedName = null!=deletedAttr.getAdvanceFlags() && !deletedAttr.getAdvanceFlags().isEmpty() ? deletedAttr.getDisplayName()+"["+deletedAttr.getAdvanceFlags()+"]" : deletedAttr.getDisplayName();
					provRemovedLookups.add(CommonUtil.getEncodedForChildName(isChild, form.getBackendName(), encodedName));
					reconRemovedLookups.add(CommonUtil.getEncodedForChildName(isChild, form.getName(), encodedName));
				}
			}
			// The names are joined with "','" into one string that is bound as the first parameter
			// of the two delete queries below.
			String deletedColList = Utility.listToString(deleteColDisplayNames, "','");
			System.out.println("Deleted Columns list :'" + deletedColList + "' for form version : " + latestVer);
			String deleteFromPRF = ApplicationEngine.getEngine().getQuery("DELETE_FROM_PRF");
			// Each statement uses its own connection from the operational data source, closed by
			// try-with-resources.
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
		    // One placeholder per deleted name; with none, a single placeholder bound to an empty
		    // string keeps the IN clause valid.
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
		    	deleteColDisplayNames.add("");
		    }
			String stmt = "SELECT SDC_KEY FROM SDC WHERE SDC_LABEL IN (" + builder + ") AND SDC_VERSION = ? AND SDK_KEY = ?";
			// The name list is passed as one parameter object followed by the version and form
			// key; each column row found is removed from the new version.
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
	 * Deletes every stored row of the named property for the column. It is used for Required,
	 * Account Discriminator, Entitlement, AccountPassword and Lookup Code.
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
	 * Applies list-of-values changes to form columns. A blank list removes Lookup Code and resets
	 * the field type from the data type when a mapping exists. A non-lookup field with a list
	 * becomes a LookupField and gains the property; a lookup field gets its property replaced.
	 * Both of those happen only when createLookupIfNotExists returns true; for example
	 * "Lookup.Colors" on a text field becomes a LookupField.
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
					deleteFormFieldProperty(sdcKey, formKey, "Lookup Code");
					provUtil.addFormFieldProperty(sdcKey, "Lookup Code",
							updatedSchAttr.getListOfValues());
				}
			}
		}
	}

    /**
     * Maps label to column key for the given attributes in the given version of the form. Labels
     * not present in that version are absent from the map, and for duplicate labels the later row
     * wins. An empty list uses one placeholder bound to an empty string.
     */
    private HashMap<String, Long> getDisplayNameToSDCKeyMap(long formKey,
            ArrayList<SchemaAttribute> schemaAttributesList, int latestVer) {

        final List<String> displayNamesList = new ArrayList<String>();
        for (SchemaAttribute schemaAttr : schemaAttributesList) {
            displayNamesList.add(schemaAttr.getDisplayName());
        }
        String commaSeparatedDisplayNameList = Utility.listToString(displayNamesList, "','");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < displayNamesList.size(); i++) {
            builder.append("?,");
        }
        if (displayNamesList.size() > 0) {
            builder.deleteCharAt(builder.length() - 1).toString();
        } else {
            builder.append("?");
            displayNamesList.add("");
        }
        System.out.println("Columns list :'" + commaSeparatedDisplayNameList + "' for FormKey : " + formKey
                + "  form version : " + latestVer);
        String stmt = "SELECT SDC_KEY, SDC_LABEL SDCLABEL FROM SDC WHERE SDC_LABEL IN (" + builder
                + ") AND SDC_VERSION = ? AND SDK_KEY = ?";

        HashMap<String, Long> sdcLabelToKeyMap = new DBAccessTemplate().executeQuery(stmt,
                new Object[] { displayNamesList, latestVer, formKey },
                new QueryProcessor<HashMap<String, Long>>() {
                    public HashMap<String, Long> process(ResultSet rs) throws Exception {
                        HashMap<String, Long> updatedSDCKeyMap = new HashMap<String, Long>();
                        while (rs.next()) {
                            updatedSDCKeyMap.put(rs.getString("sdcLabel"), rs.getLong("sdc_key"));
                        }
                        return updatedSDCKeyMap;
                    }
                });
        return sdcLabelToKeyMap;

    }

    /**
     * Null lists are treated as empty, and forms are compared only by name. The updated list holds
     * the new Form objects, while the deleted list holds old forms with no new form of the same
     * name.
     */
    protected HashMap<String, ArrayList<Form>> findChildFormDelta(List<Form> newFormsList, List<Form> oldFormsList) {

        HashMap<String, ArrayList<Form>> formDelta = new HashMap<String, ArrayList<Form>>();
        ArrayList<Form> updatedFormsList = new ArrayList<Form>();
        ArrayList<Form> addedFormsList = new ArrayList<Form>();
        ArrayList<Form> deletedFormsList = new ArrayList<Form>();

        if (null == newFormsList)
            newFormsList = new ArrayList<Form>();

        if (null == oldFormsList)
            oldFormsList = new ArrayList<Form>();

        boolean contains = false;
        for (Form newForm : newFormsList) {
            contains = false;
            for (Form oldForm : oldFormsList) {
                if (newForm.getName().equals(oldForm.getName())) {
                    System.out.println("Old Child form Name " + oldForm.getName() + " New ChildForm Name : "
                            + newForm.getName());
                    updatedFormsList.add(newForm);
                    contains = true;
                    break;
                }
            }
            if (!contains)
                addedFormsList.add(newForm);
        }

        for (Form oldForm : oldFormsList) {
            contains = false;
            for (Form updatedAttr : updatedFormsList) {
                if (oldForm.getName().equals(updatedAttr.getName()))
                    contains = true;
            }
            if (!contains)
                deletedFormsList.add(oldForm);
        }

        formDelta.put("addedFormsList", addedFormsList);
        formDelta.put("updatedFormsList", updatedFormsList);
        formDelta.put("deletedFormsList", deletedFormsList);
        System.out.println("Printing Child form delta ");
        for (Form addedForms : addedFormsList) {
            System.out.println("Added -->" + addedForms.getName());

        }

        for (Form deletedForms : deletedFormsList) {
            System.out.println("Deleted -->" + deletedForms.getName());
        }
        for (Form updatedForms : updatedFormsList) {
            System.out.println("updated -->" + updatedForms.getName());
        }
        return formDelta;

    }

    /**
     * Looks the form up by key and returns the Latest Version of the first result row.
     */
    private int getLatestFormVersions(final tcFormDefinitionOperationsIntf formDefIntf, final long formKey)
            throws Exception {
        HashMap hm = new HashMap();
        hm.put("Structure Utility.Key", String.valueOf(formKey));
        tcResultSet rs = formDefIntf.findForms(hm);
        rs.goToRow(0);
        System.out.println("Latest form version : " + rs.getIntValue("Structure Utility.Latest Version"));
        return rs.getIntValue("Structure Utility.Latest Version");

    }

    /**
     * Same lookup as the latest version read, returning the Active Version column instead.
     */
    private int getActiveFormVersions(final tcFormDefinitionOperationsIntf formDefIntf, final long formKey)
            throws Exception {
        HashMap hm = new HashMap();
        hm.put("Structure Utility.Key", String.valueOf(formKey));
        tcResultSet rs = formDefIntf.findForms(hm);
        rs.goToRow(0);
        System.out.println("Active form version : " + rs.getIntValue("Structure Utility.Active Version"));
        return rs.getIntValue("Structure Utility.Active Version");

    }

    /**
     * Brings capability tasks in line with the first object class's capabilities. When Manual
     * Fulfillment is listed, only a change in its enabled state against the saved template
     * matters: enabling creates or re-enables the manual tasks and disabling disables them.
     * Otherwise each capability is matched to existing tasks, which are enabled or disabled to
     * match, and capabilities with no task that are enabled are created through addCapabilities.
     */
    public void updateProvisioningConfig(Long objectKey, Application application) throws Exception {
        ApplicationLogger.LOGGER.log(Level.INFO, "Updating Provisioning config");

        long startTime = System.currentTimeMillis();

        boolean hasManualFulfillment = false ;
        Application savedAppOldState;
        List<Capability> oldcaps;
        //update manual fulfillment provisioning config
        ObjectClass objectClass = (ObjectClass) application.getObjectClass().get(0);
        ProvisioningConfig provisioningConfig = objectClass.getProvisioningConfig();
        List<Capability> capabilities = provisioningConfig.getCapability();

        //Get form backend name
        String formBackendName = ((ObjectClass) application.getObjectClass().get(0)).getForm().getBackendName();

        //process tasks for manual fulfillment
        for (Capability cap : capabilities) {
            if (cap.getActionName().equalsIgnoreCase("Manual Fulfillment")) {
                hasManualFulfillment = true;
                savedAppOldState = CommonUtil.getTemplate(application.getApplicationName());
                // With no saved template the old list is empty, so no state change is detected and
                // nothing is done.
                oldcaps = (null != savedAppOldState) ?
                        ((ObjectClass) savedAppOldState.getObjectClass().get(0)).getProvisioningConfig().getCapability() :
                        new ArrayList<Capability>();
                for (Capability oldcap : oldcaps) {
                    if (oldcap.getActionName().equalsIgnoreCase("Manual Fulfillment") && !oldcap.isEnabled().equals(cap.isEnabled())) {
                        final Long tosKey = getTosKey(objectKey);
                        if (cap.isEnabled()) {
                            // The field must be set first because
                            // addProcessTasksForDisconnectedApp uses it to rename the "UD_"
                            // template task.
                            formName = formBackendName;
                            addProcessTasksForDisconnectedApp(String.valueOf(tosKey), String.valueOf(objectKey));
                        } else {
                            disableProcessTasksForDisconnectedApp(String.valueOf(tosKey), formBackendName);
                        }
                    }
                }
            }
        }

        if (!hasManualFulfillment){
            // Update other capabilities
            final String updateCapabilityTaskName = formBackendName + " Updated";
            final String sql =
                    "select MIL_NAME,MIL_KEY,MIL_IS_SOFT_DELETE from mil where tos_key=(select tos.tos_key from tos,pkg,obj where obj.obj_key=pkg.obj_key and pkg.pkg_key=tos.pkg_key and obj.obj_key = ? ) "
                            + "and (MIL_NAME not like '%Updated' or MIL_NAME = ?) and mil_child_table_name is null order by mil_key asc";

            // Each name maps to a one-entry TreeMap of task key to soft-delete flag, so firstEntry
            // is that task; a repeated name keeps only the later row.
            Map<String, TreeMap<String, String>> milMap = new DBAccessTemplate().executeQuery(sql,
                    new Object[]{ objectKey, updateCapabilityTaskName},
                    new QueryProcessor<Map<String, TreeMap<String, String>>>() {
                        public Map<String, TreeMap<String, String>> process(ResultSet rs) throws Exception {
                            HashMap<String, TreeMap<String, String>> milTempMap = new HashMap<String, TreeMap<String, String>>();
                            while (rs.next()) {
                                String milName = rs.getString("MIL_NAME");
                                if (Constants.STANDARD_CAPABILITIES.contains(milName)) {
                                    continue;
                                }
                                TreeMap<String, String> milKeymap = new TreeMap<String, String>();
                                milKeymap.put(rs.getString("MIL_KEY"), rs.getString("MIL_IS_SOFT_DELETE"));
                                milTempMap.put(rs.getString("MIL_NAME"),milKeymap);
                            }
                            return milTempMap;
                        }
                    });

            List<Capability> capsToBeAdded = new ArrayList<Capability>();
            List<String> capsToBeDisabled = new ArrayList<String>();
            List<String> capsToBeEnabled = new ArrayList<String>();
            TreeMap<String, String> keyMap;
            boolean taskExists;
            for (Capability capability : capabilities) {
                String str = capability.getActionName();
                taskExists = false;
                for (String key : milMap.keySet()) {
                    // Because && binds tighter than ||, update matches only the exact "<backend>
                    // Updated" task, while capabilities in Constants.CAPABILITIES match any task
                    // name containing the action. Every matching task is checked: enabled ones
                    // that are soft-deleted are re-enabled, and disabled ones that are active are
                    // disabled.
                    if ("update".equals(str.toLowerCase()) && key.equalsIgnoreCase(updateCapabilityTaskName)
                            || Constants.CAPABILITIES.contains(str.toLowerCase()) && key.toLowerCase().contains(str.toLowerCase())) {
                        taskExists = true;
                        keyMap = milMap.get(key);
                        if (capability.isEnabled() && keyMap.firstEntry().getValue() != null) {
                            capsToBeEnabled.add(keyMap.firstEntry().getKey());
                        } else if (!capability.isEnabled() && keyMap.firstEntry().getValue() == null) {
                            capsToBeDisabled.add(keyMap.firstEntry().getKey());
                        }
                    }
                }

                if (!taskExists && capability.isEnabled()) {
                    capsToBeAdded.add(capability);
                }
            }
            if (capsToBeAdded.size() > 0) {
                // New tasks use the process key from getTosKeyForProcessForm; enabling and
                // disabling follow after creation.
                addCapabilities(objectClass.getName(), capsToBeAdded, ProvisioningUtil.getInstance().getTosKeyForProcessForm(objectKey), String.valueOf(objectKey), formBackendName, application);
            }
            for (String capKey : capsToBeEnabled) {
                ProcessTaskUtil.enableProcessTask(capKey);
            }
            for (String capKey : capsToBeDisabled) {
                ProcessTaskUtil.disableProcessTask(capKey);
            }
        }

        long endTime = System.currentTimeMillis();
        ApplicationLogger.LOGGER.log(Level.INFO, "Elapsed time while updating provisioning config :: " + (endTime - startTime));
    }

    /**
     * Maps the delete task to the first attribute of the first object class whose target name is
     * __UID__ ignoring case. With no such attribute no mapping is added, and exceptions are only
     * logged, so addCapabilities goes on to the response codes either way.
     */
    private void addAdapterMappingForSAPDelete(Application application, String objectClassName, String adapterName,
            String processTaskName, String tosKey, String processTaskKey) {

        try {
            ObjectClass objectClass = (ObjectClass) application.getObjectClass().get(0);
            List<SchemaAttribute> schemaAttributesList = objectClass.getForm().getSchemaAttribute();

            String fieldName = "__UID__";

            for (SchemaAttribute schemaAttribute : schemaAttributesList) {
                if (fieldName.equalsIgnoreCase(schemaAttribute.getName())) {

                    String itResourceColumnName = ProvisioningUtil.getInstance().getITResourceColumnName(tosKey);

                    ProcessTaskUtil.addAdapterMappingForTask(objectClassName, adapterName, processTaskKey,
                            itResourceColumnName, schemaAttribute.getUdColName(), schemaAttribute.getDisplayName(),
                            null, null);
                    return;
                }
            }
        } catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, "Exception from Adapter mapping for SAP delete", e);
        }
    }
}
