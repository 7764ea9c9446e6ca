/*
 * Converts provisioning, approval and request data from the identity platform into
 * segregation-of-duties analysis input, and renames user attributes for the analysis engine.
 * transformInput branches on "Process Definition.Type": request data goes to
 * transformInputRequest, provisioning data is read from the process form and its child forms, and
 * approval data is read from the user's already provisioned user resource through
 * getDutyListFromProcessForm. Each entitlement found becomes a Duty carrying one attribute, built
 * by createDuty, and the one resulting Duty array is attached to every target user. Form values
 * are "~"-separated strings: the second token gives the application part and the third the
 * entitlement name. initialize must run before transformSoDAnalysisInput, which reads the
 * attribute definitions it stores.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.transformation;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcNotAtomicProcessException;
import Thor.API.Exceptions.tcProcessFormException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcVersionNotDefinedException;
import Thor.API.Exceptions.tcVersionNotFoundException;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;
import Thor.API.tcUtilityFactory;

import com.thortech.util.logging.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.iam.grc.sod.exception.SILServiceComponentException;
import oracle.iam.grc.sod.scomp.intf.CallBackIdMOper;
import oracle.iam.grc.sod.scomp.intf.IdMvsSoDDataTransformationOper;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.AttributeDefInSComp;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.DutyType;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.ServiceComponent;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.grc.sod.vo.SoDAnalysisResult;
import oracle.iam.grc.sod.vo.SystemContext;
import oracle.iam.grc.sod.vo.User;
import oracle.iam.grc.sod.vo.Violation;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.ServiceInitializationException;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.NoRequestPermissionException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;

/**
 * Implements the data transformation contract. The only state that outlives a call is the
 * attribute definitions and registry stored by initialize; the transform methods keep all working
 * data in local variables and in the input map they are given.
 */
@SuppressWarnings("unchecked")
/**
 * 
 * This class has the mapping provided for data transformation between IdM and
 * OAACG system to share and receive data between the systems.
 * 
 */
public class IdMvsSoDDataTransformationOperOIMvsOAACG80 implements
		IdMvsSoDDataTransformationOper {
	private Logger logger = Logger.getLogger("OIMCP.EBSUMSOD");

	/**
	 * One-entry map filled by an instance initializer in an anonymous HashMap subclass; the
	 * "serial" suppression is needed because that subclass is serializable without its own
	 * serialVersionUID.
	 */
	@SuppressWarnings("serial")
	private final Map lookupCandidates = new HashMap() {
		{
			put("accessorigid", "accesspointname");
		}
	};
	/**
	 * Registry handed in by initialize; null until initialize has run.
	 */
	private SILConfigXMLRegistry configRegistry;
	private String className = getClass().getName();
	/**
	 * Attribute definitions of the service component, set by initialize; transformSoDAnalysisInput
	 * loops over them, so that method needs initialize to have run first.
	 */
	private AttributeDefInSComp[] attributes;

	/**
	 * Approval path: adds the entitlements held by the target user's user resource to
	 * entitlementRecs, the caller's own list, and returns that same list. It resolves the resource
	 * name, reads the IT resource's "Configuration Lookup Name" parameter, loads that lookup and
	 * takes its USER_RO entry; if the resource being handled is the user resource itself, nothing
	 * is added. Otherwise it finds the user's single provisioned or enabled instance of the user
	 * resource, reads the RESP and ROLE columns of its process form, then the rows of its
	 * responsibility and role child forms. Failures surface as SILServiceComponentException,
	 * except for RuntimeExceptions raised by the lookup helpers outside the try blocks.
	 */
	private List getDutyListFromProcessForm(long obi_key, long itResourceKey,
			String userId, tcITResourceInstanceOperationsIntf itResAPI,
			tcLookupOperationsIntf lookIntf, tcObjectOperationsIntf objAPI,
			tcFormInstanceOperationsIntf formAPI,
			tcFormDefinitionOperationsIntf formDefAPI,
			tcUserOperationsIntf userAPI, long sdsCtxRegID,
			List entitlementRecs) throws SILServiceComponentException {
		String methodName = "getDutyListFromProcessForm";
		String resourceNameBeingProvisioned = null;

		try {
			long objFormDefKey = 0;
			tcResultSet formDefResultSet = formDefAPI.getObjects(objFormDefKey);
			if (formDefResultSet == null) {
				logger.error(className
						+ " : "
						+ methodName
						+ " : Unable to trace the object name for this operation");
				throw new SILServiceComponentException(
						"Unable to trace the object name for this operation");
			}
			// When several rows come back, the object name is taken from the last one.
			formDefResultSet.goToRow(formDefResultSet.getRowCount() - 1);
			resourceNameBeingProvisioned = formDefResultSet
					.getStringValue("Objects.Name");
			logger.info(className + " : " + methodName
					+ " : resourceNameBeingProvisioned - "
					+ resourceNameBeingProvisioned);

		} catch (tcAPIException e2) {
			logger.error(className + " : " + methodName
					+ " : tcAPIException encountered");
			throw new SILServiceComponentException("tcAPIException encountered");
		} catch (tcFormNotFoundException e2) {
			logger.error(className + " : " + methodName
					+ " : tcFormNotFoundException encountered");
			throw new SILServiceComponentException(
					"tcFormNotFoundException encountered");
		} catch (tcProcessFormException e) {
			logger.error(className + " : " + methodName
					+ " : tcProcessFormException encountered");
			throw new SILServiceComponentException(
					"tcProcessFormException encountered");
		} catch (Exception e) {
			logger.error(className + " : " + methodName
					+ " : Exception encountered");
			throw new SILServiceComponentException("Exception encountered");
		}
		// get the configuration mapping lookup name from IT Resource
		String configurationLookupDefinition = null;

		/* get it resource details */
		Hashtable itResourceDetail = this.getITresourceDetails(itResAPI,
				itResourceKey);

		// getITresourceDetails throws on a non-positive key or an empty parameter set; this check
		// also covers a map left empty because every row lacked a name or a value.
		if (itResourceDetail == null || itResourceDetail.size() == 0) {
			logger.error(className + " : " + methodName + " : " + "IT Resource collection is null");
			throw new SILServiceComponentException("IT Resource collection is null");
		}
		// The IT resource parameter names the lookup definition whose code/decode pairs configure
		// this connector; the lookup is mandatory because the user resource name comes from it.
		configurationLookupDefinition = (String) itResourceDetail.get("Configuration Lookup Name");
		if (configurationLookupDefinition == null || "".equals(configurationLookupDefinition)) {
			logger.error(className + " : " + methodName + " : " + "Configuration LookUp is mandatory, can't be null");
			throw new SILServiceComponentException("The value Configuration Lookup Name attribute in IT Resource is empty");
		}

		/* fetch the configuration lookup as code/decode map */
		Map configurationMap = this.getLookUpMap(configurationLookupDefinition, lookIntf);
		logger.debug(className + " : " + methodName + " : "+"configurationMap = " + configurationMap);
		
		// getLookUpMap returns an empty map for a lookup with no rows, so emptiness is checked
		// here instead of null alone.
		if (configurationMap == null || configurationMap.isEmpty()) {
			logger.error(className + " : " + methodName + " : The Configuration Lookup is empty");
			throw new SILServiceComponentException("The Configuration Lookup is empty");
		}

		/* get the name of the user ro. Check in configMap "USER_RO" */
		String userROName = (String) configurationMap.get("USER_RO");
		if (userROName == null || userROName.equals("")) {
			logger.error(className + " : " + methodName + " : " + "The User RO name in the configuration lookup is empty");
			throw new SILServiceComponentException("The User RO name in the configuration lookup is empty");
		}
		
		// The comparison ignores case, and a null resource name never matches, so a null name goes
		// on to the user resource lookup below.
		if (userROName.equalsIgnoreCase(resourceNameBeingProvisioned)) {
			//if the RO being provisioned is itself user RO then 
			return entitlementRecs; //return the entitlement list unchanged
		}

		// get the process instance key of User RO of this target user
		long processKeyofProvisionedUserRO = getProcessKeyofProvisionedUserRO(
				userROName, userId, userAPI);
		// getProcessKeyofProvisionedUserRO throws RuntimeException when the user is missing, has
		// no matching instance or has more than one, so a non-positive key reaching the check
		// below is the only case handled by the else branch.
		logger.info(className + " : " + methodName + " : "
				+ "Process Key of Provisioned User RO : "
				+ processKeyofProvisionedUserRO);
		DutyType targetSystemEntitlement = null;

		if (processKeyofProvisionedUserRO > 0) {
			try {
				// Fetch the process data
				tcResultSet parentProcessFormDataResultSet = null;
				// Form data and form definition key both belong to the user resource's process
				// instance, not to the resource currently being handled.
				parentProcessFormDataResultSet = formAPI
						.getProcessFormData(processKeyofProvisionedUserRO);

				// Fetch the process form definition key
				long parentProcessFormDefKey = 0;
				parentProcessFormDefKey = formAPI
						.getProcessFormDefinitionKey(processKeyofProvisionedUserRO);

				// Column names are built from the form's table name plus fixed suffixes; for a
				// form table "ABC" the columns read are "ABC_RESP_NAME" and "ABC_ROLE_NAME".
				String parentProcessFormName = getFormNameFromKey(formDefAPI,
						Long.toString(parentProcessFormDefKey));
				String appColumnNameParentProcessForm = parentProcessFormName
						+ "_APP_NAME";
				logger.info(className
						+ " : "
						+ methodName
						+ ":: appColumnNameParentProcessForm - "
						+ appColumnNameParentProcessForm);

				String respColumnNameParentProcessForm = parentProcessFormName
						+ "_RESP_NAME";
				logger.info(className + " : " + methodName
						+ ":: inputData : respColumnNameParentForm - "
						+ respColumnNameParentProcessForm);

				String roleColumnNameParentProcessForm = parentProcessFormName
						+ "_ROLE_NAME";
				logger.info(className + " : " + methodName
						+ ":: inputData : roleColumnNameParentForm - "
						+ roleColumnNameParentProcessForm);

				// Fetch the column values
				if (parentProcessFormDataResultSet != null) {
					int perentprocessFormRSRowCount = parentProcessFormDataResultSet
							.getRowCount();

					// The last row of the process form data is the one read.
					parentProcessFormDataResultSet
							.goToRow(perentprocessFormRSRowCount - 1);

					String respColumnValueParentProcessForm = null;
					// A missing responsibility column is only logged so that the role column and
					// the child forms are still read.
					try {
						respColumnValueParentProcessForm = parentProcessFormDataResultSet
								.getStringValue(respColumnNameParentProcessForm);
					} catch (tcColumnNotFoundException e) {
						logger.info(className + " : " + methodName
								+ ":: Form field "
								+ respColumnNameParentProcessForm
								+ " not found in " + parentProcessFormName);
					}
					logger.info(className + " : " + methodName
							+ ":: respColumnValueParentProcessForm - "
							+ respColumnValueParentProcessForm);
					// The second "~" token is the application part and the third the entitlement
					// name; for "10~20~30" this gives app "20", name "30" and full name "30-20".
					String parentProcessFormAppValue_only = getAppShortNameFromProcessFormValue(respColumnValueParentProcessForm);
					logger.info(className + " : " + methodName
							+ ":: parentProcessFormAppValue_only - "
							+ parentProcessFormAppValue_only);
					// A responsibility duty needs both an application part and a name; a value
					// without them adds nothing.
					if (parentProcessFormAppValue_only != null
							&& !"".equals(parentProcessFormAppValue_only)) {
						String respColumnValueParentProcessForm_only = getEntitlementNameFromProcessFormValue(respColumnValueParentProcessForm);
						logger.info(className + " : " + methodName
								+ ":: respColumnValueParentProcessForm_only - "
								+ respColumnValueParentProcessForm_only);
						if (respColumnValueParentProcessForm_only != null
								&& !"".equals(respColumnValueParentProcessForm_only)
								&& parentProcessFormAppValue_only != null
								&& !"".equals(parentProcessFormAppValue_only)) {
							String respEntitlementFullName = respColumnValueParentProcessForm_only
									+ "-"
									+ parentProcessFormAppValue_only;
							logger.info(className + " : " + methodName
									+ ":: respEntitlementFullName - "
									+ respEntitlementFullName);
							// Stripping the form name and the underscore turns "ABC_RESP_NAME"
							// into "RESP_NAME", which becomes the Duty attribute name.
							String resp_entitlement_column_name = respColumnNameParentProcessForm
									.substring(parentProcessFormName.length()
											+ 1);
							logger.info(className + " : " + methodName
									+ ":: resp_entitlement_column_name - "
									+ resp_entitlement_column_name);

							// A fresh DutyType is created for each kind so the responsibility and
							// role duties do not share a type object.
							targetSystemEntitlement = new DutyType();
							targetSystemEntitlement.setAttributes(null);
							targetSystemEntitlement.setName("Responsibility");

							Duty targetSystemRespData = createDuty(
									resp_entitlement_column_name,
									respEntitlementFullName,
									targetSystemEntitlement, sdsCtxRegID);
							entitlementRecs.add(targetSystemRespData);
						}
					}
					// Get Role Values

					String roleColumnValueParentProcessForm = null;
					try {
						roleColumnValueParentProcessForm = parentProcessFormDataResultSet
								.getStringValue(roleColumnNameParentProcessForm);
					} catch (tcColumnNotFoundException e) {
						logger.info(className + " : " + methodName
								+ ":: Form field "
								+ roleColumnNameParentProcessForm
								+ " not found in " + parentProcessFormName);
					}
					logger.info(className + " : " + methodName
							+ ":: roleColumnValueParentForm - "
							+ roleColumnValueParentProcessForm);
					// Roles keep only the third token, with no application suffix.
					String roleColumnValueParentProcessForm_only = getEntitlementNameFromProcessFormValue(roleColumnValueParentProcessForm);
					logger.info(className + " : " + methodName
							+ ":: roleColumnValueParentProcessForm_only - "
							+ roleColumnValueParentProcessForm_only);
					if (roleColumnValueParentProcessForm_only != null
							&& !"".equals(roleColumnValueParentProcessForm_only)) {
						String role_entitlement_column_name = roleColumnNameParentProcessForm
								.substring(parentProcessFormName.length() + 1);
						logger.info(className + " : " + methodName
								+ ":: role_entitlement_column_name - "
								+ role_entitlement_column_name);

						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						targetSystemEntitlement.setName("Role");

						Duty targetSystemRoleData = createDuty(
								role_entitlement_column_name,
								roleColumnValueParentProcessForm_only,
								targetSystemEntitlement, sdsCtxRegID);
						entitlementRecs.add(targetSystemRoleData);
					}
				}

				// Process child process forms
				long respChildProcessFormDefKey = 0;
				long roleChildProcessFormDefKey = 0;
				String childProcessFormName = null;

				logger.debug(className + " : " + methodName
						+ ": process form version : "
						+ formAPI.getActiveVersion(parentProcessFormDefKey));
				// Child form definitions are read for the parent form's active version.
				tcResultSet childProcessFormDefRslt = formAPI
						.getChildFormDefinition(parentProcessFormDefKey,
								formAPI.getActiveVersion(parentProcessFormDefKey));

				// Child forms are sorted by table-name suffix: "_RSP" or "_RESP" for
				// responsibilities, "_RLS" or "_ROLE" for roles. When several children match one
				// kind, the key of the last one read wins; only these four suffixes are tested
				// here, fewer than transformInput tests.
				if (childProcessFormDefRslt.getRowCount() > 0) {
					for (int k = 0; k < childProcessFormDefRslt.getRowCount(); k++) {
						childProcessFormDefRslt.goToRow(k);

						try {
							childProcessFormName = childProcessFormDefRslt
									.getStringValue("Structure Utility.Table Name");
						} catch (tcColumnNotFoundException e) {
							logger.info(className
									+ " : "
									+ methodName
									+ ":: Unable to find the child form name from the child process form definition resultset");
						}
						logger.debug(className + " : " + methodName
								+ ": childProcessFormName : "
								+ childProcessFormName);

						if (childProcessFormName.endsWith("_RSP")
								|| childProcessFormName.endsWith("_RESP")) {
							logger.debug(className + " : " + methodName
									+ ": Child process form for responsibility found");
							try {
								respChildProcessFormDefKey = childProcessFormDefRslt
										.getLongValue("Structure Utility.Child Tables.Child Key");
							} catch (tcColumnNotFoundException e) {
								logger.info(className
										+ " : "
										+ methodName
										+ ":: Unable to find the process form definition key for responsibility child process form");
							}

						}
						if (childProcessFormName.endsWith("_RLS")
								|| childProcessFormName.endsWith("_ROLE")) {
							logger.debug(className + " : " + methodName
									+ ": Child process form for role found");
							try {
								roleChildProcessFormDefKey = childProcessFormDefRslt
										.getLongValue("Structure Utility.Child Tables.Child Key");
							} catch (tcColumnNotFoundException e) {
								logger.info(className
										+ " : "
										+ methodName
										+ ":: Unable to find the process form definition key for roles child process form");
							}
						}
					}
				}

				logger.debug(className + " : " + methodName
						+ ": respChildProcessFormDefKey : "
						+ respChildProcessFormDefKey);
				
				logger.debug(className + " : " + methodName
						+ ": roleChildProcessFormDefKey : "
						+ roleChildProcessFormDefKey);

				// Child Form Entry for Responsibilities
				if (respChildProcessFormDefKey > 0) {
					String respChildForm = getFormNameFromKey(formDefAPI,
							Long.toString(respChildProcessFormDefKey));

					if (respChildForm != null && !"".equals(respChildForm)) {
						String respChildFormEntitlementName = null;
						String respChildFormAppName = respChildForm
								+ "_APP_NAME";
						logger.info(className + " : " + methodName
								+ ":: respChildFormAppName - "
								+ respChildFormAppName);

						// One DutyType object is shared by every responsibility duty built from
						// this child form.
						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						targetSystemEntitlement.setName("Responsibility");

						respChildFormEntitlementName = respChildForm
								+ "_RESP_NAME";
						logger.info(className + " : " + methodName
								+ ":: respChildFormEntitlementName - "
								+ respChildFormEntitlementName);

						tcResultSet respChildFormDataRslt = null;

						if (respChildFormEntitlementName != null
								&& !"".equals(respChildFormEntitlementName)) {
							// Rows are read from the child form for the user resource's process
							// instance, so each row is one entitlement held by the user.
							respChildFormDataRslt = formAPI
									.getProcessFormChildData(
											respChildProcessFormDefKey,
											processKeyofProvisionedUserRO);
						}

						// Iterate
						if (respChildFormDataRslt != null) {
							int childFormFieldValueRowCount = respChildFormDataRslt
									.getRowCount();
							logger.info(className + " : " + methodName
									+ ":: childFormFieldValueRowCount - "
									+ childFormFieldValueRowCount);

							for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
								logger.info(className + " : " + methodName
										+ ":: childFormFieldValueIndex - "
										+ childFormFieldValueIndex);
								String entitlementFullName = "";
								respChildFormDataRslt
										.goToRow(childFormFieldValueIndex);
								String childFormEntitlementFieldValue = null;
								try {
									childFormEntitlementFieldValue = respChildFormDataRslt
											.getStringValue(respChildFormEntitlementName);
								} catch (tcColumnNotFoundException e) {
									logger.info(className + " : " + methodName
											+ ":: Form field "
											+ respChildFormEntitlementName
											+ " not found in " + respChildForm);
								}
								logger.info(className + " : " + methodName
										+ ":: childFormEntitlementFieldValue - "
										+ childFormEntitlementFieldValue);
								String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
								logger.info(className + " : " + methodName
										+ ":: childFormEntitlementFieldValue_only - "
										+ childFormEntitlementFieldValue_only);
								String childFormAppValue = null;
								try {
									childFormAppValue = respChildFormDataRslt
											.getStringValue(respChildFormAppName);
								} catch (tcColumnNotFoundException e) {
									logger.info(className + " : " + methodName
											+ ":: Form field "
											+ respChildFormAppName
											+ " not found in " + respChildForm);
								}
								logger.info(className + " : " + methodName
										+ ":: childFormAppValue - "
										+ childFormAppValue);
								String childFormAppValue_only = getAppShortNameFromProcessFormValue(childFormEntitlementFieldValue);
								logger.info(className + " : " + methodName
										+ ":: childFormAppValue_only - "
										+ childFormAppValue_only);

								// Rows lacking either the entitlement name or the application part
								// are skipped without a log line.
								if (childFormEntitlementFieldValue_only != null
										&& !"".equals(childFormEntitlementFieldValue_only)
										&& childFormAppValue_only != null
										&& !"".equals(childFormAppValue_only)) {

									entitlementFullName = childFormEntitlementFieldValue_only
											+ "-"
											+ childFormAppValue_only;
									logger.info(className + " : " + methodName
											+ ":: entitlementFullName - "
											+ entitlementFullName);

									// For child form "ABC_RSP" the column "ABC_RSP_RESP_NAME"
									// becomes attribute name "RESP_NAME".
									String entitlement_column_name = respChildFormEntitlementName
											.substring(respChildForm.length()
													+ 1);
									logger.info(className + " : " + methodName
											+ ":: entitlement_column_name - "
											+ entitlement_column_name);

									Duty targetSystemRespData = createDuty(
											entitlement_column_name,
											entitlementFullName,
											targetSystemEntitlement, sdsCtxRegID);
									entitlementRecs.add(targetSystemRespData);
								}
							}
						}
					}
				}

				// Child Form Entry for Roles
				if (roleChildProcessFormDefKey > 0) {
					String roleChildForm = getFormNameFromKey(formDefAPI,
							Long.toString(roleChildProcessFormDefKey));

					if (roleChildForm != null && !"".equals(roleChildForm)) {
						String roleChildFormEntitlementName = null;
						// One DutyType named Role is shared by every role duty built from this
						// child form.
						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						targetSystemEntitlement.setName("Role");

						roleChildFormEntitlementName = roleChildForm
								+ "_ROLE_NAME";
						logger.info(className + " : " + methodName
								+ ":: respChildFormEntitlementName - "
								+ roleChildFormEntitlementName);

						tcResultSet roleChildFormDataRslt = null;

						if (roleChildFormEntitlementName != null
								&& !"".equals(roleChildFormEntitlementName)) {
							roleChildFormDataRslt = formAPI
									.getProcessFormChildData(
											roleChildProcessFormDefKey,
											processKeyofProvisionedUserRO);
						}

						// Iterate
						if (roleChildFormDataRslt != null) {
							int childFormFieldValueRowCount = roleChildFormDataRslt
									.getRowCount();
							logger.info(className + " : " + methodName
									+ ":: childFormFieldValueRowCount - "
									+ childFormFieldValueRowCount);

							for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
								logger.info(className + " : " + methodName
										+ ":: childFormFieldValueIndex - "
										+ childFormFieldValueIndex);

								roleChildFormDataRslt
										.goToRow(childFormFieldValueIndex);
								String childFormEntitlementFieldValue = null;
								try {
									childFormEntitlementFieldValue = roleChildFormDataRslt
											.getStringValue(roleChildFormEntitlementName);
								} catch (tcColumnNotFoundException e) {
									logger.info(className + " : " + methodName
											+ ":: Form field "
											+ roleChildFormEntitlementName
											+ " not found in " + roleChildForm);
								}
								logger.info(className + " : " + methodName
										+ ":: childFormEntitlementFieldValue - "
										+ childFormEntitlementFieldValue);
								String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);

								// Role rows need only the entitlement name; the application part
								// is not checked or appended.
								if (childFormEntitlementFieldValue_only != null
										&& !"".equals(childFormEntitlementFieldValue_only)) {
									logger.info(className + " : " + methodName
											+ ":: childFormEntitlementFieldValue_only - "
											+ childFormEntitlementFieldValue_only);

									String entitlement_column_name = roleChildFormEntitlementName
											.substring(roleChildForm.length()
													+ 1);
									logger.info(className + " : " + methodName
											+ ":: entitlement_column_name - "
											+ entitlement_column_name);

									Duty targetSystemRespData = createDuty(
											entitlement_column_name,
											childFormEntitlementFieldValue_only,
											targetSystemEntitlement, sdsCtxRegID);
									entitlementRecs.add(targetSystemRespData);
								}
							}
						}
					}
				}

			} catch (tcAPIException e) {
				logger.error(className + " : " + methodName
						+ " : tcAPIException occured");
				throw new SILServiceComponentException(
						"tcAPIException occured");
			} catch (tcNotAtomicProcessException e) {
				logger.error(className + " : " + methodName
						+ " : tcNotAtomicProcessException occured");
				throw new SILServiceComponentException(
						"tcNotAtomicProcessException occured");
			} catch (tcFormNotFoundException e) {
				logger.error(className + " : " + methodName
						+ " : tcFormNotFoundException occured");
				throw new SILServiceComponentException(
						"tcFormNotFoundException occured");
			} catch (tcProcessNotFoundException e) {
				logger.error(className + " : " + methodName
						+ " : tcProcessNotFoundException occured");
				throw new SILServiceComponentException(
						"tcProcessNotFoundException occured");

			} catch (tcVersionNotDefinedException e) {
				logger.error(className + " : " + methodName
						+ " : tcVersionNotDefinedException occured");
				throw new SILServiceComponentException(
						"tcVersionNotDefinedException occured");
			} catch (Exception e) {
				logger.error(className + " : " + methodName
						+ " : Exception occured");
				throw new SILServiceComponentException("Exception occured - "
						+ e.getMessage());
			}
		} else {
			// Reached only when the helper returned without throwing but with a non-positive key.
			logger.error(className + " : " + methodName + " : "  + "Process Key of Provisioned User RO is invalid");
			throw new SILServiceComponentException("User doesn't have any resource object");
		}

		return entitlementRecs;
	}

	/**
	 * Loads a lookup definition as a code-to-decode map. A duplicate code keeps the last decode
	 * read, and a lookup with no rows yields an empty map. A blank name, like any API failure,
	 * ends up as a RuntimeException wrapping the original exception.
	 */
	private HashMap getLookUpMap(String lookUpName,
			tcLookupOperationsIntf lookIntf) {
		String methodName = "getLookUpMap()";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName + " : " + "LookUpName : "
				+ lookUpName);
		HashMap<String, String> lookupMap = new HashMap<String, String>();
		tcResultSet tcresultSet;
		try {
			if (lookUpName == null || "".equals(lookUpName)) {
				logger.error(className + " : " + methodName + " : "
						+ "Invalid lookup error");
				throw new RuntimeException("Lookup Name value is null");
			}

			tcresultSet = lookIntf.getLookupValues(lookUpName);
			// Each row is visited with goToRow before its columns are read, because the result set
			// reads from its current row.
			for (int i = 0; i < tcresultSet.getRowCount(); i++) {
				tcresultSet.goToRow(i);
				String code = tcresultSet
						.getStringValue("Lookup Definition.Lookup Code Information.Code Key");
				String decode = tcresultSet
						.getStringValue("Lookup Definition.Lookup Code Information.Decode");
				lookupMap.put(code, decode);
			}
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e);
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return lookupMap;
	}

	/**
	 * Counts rows whose object name equals objectName ignoring case and whose status is
	 * "Provisioned" or "Enabled"; for rows (X, Provisioned), (X, Revoked) and (x, Enabled) the
	 * count is 2. A blank objectName and any column failure become a RuntimeException.
	 */
	private int getObjectCount(String objectName, tcResultSet rset) {
		String methodName = "getObjectCount";
		logger.debug(className + " : " + methodName + ":: STARTED");
		int objectCount = 0;
		logger.debug(className + " : " + methodName + " : "
				+ "Searching for a provisioned instance of " + objectName);
		try {
			if (objectName == null || "".equals(objectName)) {
				throw new Exception("objectName is null");
			}
			if (rset.getRowCount() > 0) {
				int iRowCnt = rset.getRowCount();
				for (int i = 0; i < iRowCnt; i++) {
					rset.goToRow(i);
					String objName = rset.getStringValue("Objects.Name");
					String objStatus = rset
							.getStringValue("Objects.Object Status.Status");
					logger.debug(className + " : " + methodName + " : "
							+ "Object Name:" + objName + " and Status:"
							+ objStatus);
					if (objName.equalsIgnoreCase(objectName)
							&& (objStatus.equalsIgnoreCase("Provisioned") || objStatus
									.equalsIgnoreCase("Enabled"))) {
						objectCount++;
					}
				}
			}
			logger.debug(className + " : " + methodName + " : "
					+ "Return Object:" + objectName + " count=" + objectCount);
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e);
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return objectCount;
	}

	/**
	 * Returns the process instance key of the user's one active instance of the named resource.
	 * The user is found by "Users.User ID", their objects are fetched by user key, and
	 * getObjectCount must report exactly one provisioned or enabled match; zero or several throw.
	 * Every failure, including the SILServiceComponentException for a null object set, leaves
	 * wrapped in a RuntimeException.
	 */
	private long getProcessKeyofProvisionedUserRO(String userROName,
			String userId, tcUserOperationsIntf userAPI) {
		String methodName = "getProcessKeyofProvisionedUserRO";
		logger.debug(className + " : " + methodName + ":: STARTED");
		long procInstanceKeyOfRO = 0;
		String userKey = null;
		HashMap<String, String> filterMap = new HashMap<String, String>();
		try {
			filterMap.put("Users.User ID", userId);
			tcResultSet rset = userAPI.findAllUsers(filterMap);
			userKey = rset.getStringValue("Users.Key");
			if (userKey == null) {
				logger.error(className + " : " + methodName + " : "
						+ "User Not Found");
				throw new RuntimeException("User not found");
			}
			tcResultSet objResultSet = userAPI.getObjects(Long
					.parseLong(userKey));
			if (objResultSet == null) {
				throw new SILServiceComponentException("No objects Provisioned");
			}
			int objCount = this.getObjectCount(userROName, objResultSet);
			logger.debug(className + " : " + methodName + " : "
					+ "Object Count : " + objCount);
			if (objCount == 0) {
				logger.debug(className + " : " + methodName + " : "
						+ "No Resource are provisioned");
				throw new RuntimeException("No Resource are provisioned");
			} else if (objCount > 1) {
				logger.debug(className + " : " + methodName + " : "
						+ "MORE THAN ONE RO FUNCTION NOT SUPPORTED");
				throw new RuntimeException(
						"MORE THAN ONE RO FUNCTION NOT SUPPORTED");
			} else if (objCount == 1) {
				logger.debug(className + " : " + methodName + " : "
						+ "Received object count:" + objCount);
				logger.debug(className + " : " + methodName + " : "
						+ "User has " + objResultSet.getRowCount()
						+ " objects");
				// The second scan repeats the same name and status test as getObjectCount, so the
				// key comes from the row that was counted.
				for (int i = 0; i < objResultSet.getRowCount(); i++) {
					objResultSet.goToRow(i);
					String objName = objResultSet.getStringValue("Objects.Name");
					String objStatus = objResultSet
							.getStringValue("Objects.Object Status.Status");
					logger.debug(className + " : " + methodName + " : "
							+ "Object name:" + objName + " Object status: "
							+ objStatus);
					if (objName != null
							&& objName.equalsIgnoreCase(userROName)
							&& objStatus != null
							&& (objStatus.equalsIgnoreCase("Provisioned") || objStatus
									.equalsIgnoreCase("Enabled"))) {
						procInstanceKeyOfRO = objResultSet
								.getLongValue("Process Instance.Key");
						logger.debug(className + " : " + methodName + " : "
								+ "User Process Key:" + procInstanceKeyOfRO);
						break;
					}
				}
				// Guards against a matched row whose "Process Instance.Key" reads as 0.
				if (procInstanceKeyOfRO == 0) {
					logger.debug(className + " : " + methodName + " : "
							+ "Process instance key is zero");
					throw new RuntimeException("Process Not Found");
				}
			}
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e);
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return procInstanceKeyOfRO;
	}

	/**
	 * Stores the component's attribute definitions and the registry for later calls; a
	 * RuntimeException while reading them becomes SILServiceComponentException with the cause
	 * kept.
	 */
	@Override
	public void initialize(ServiceComponent dataTransformationSComp,
			SILConfigXMLRegistry _configRegistry, Locale consumerLocale)
			throws SILServiceComponentException {
		String methodName = "initialize";
		logger.debug(className + " : " + methodName + ":: STARTED");
		try {
			attributes = dataTransformationSComp.getAttributeDefns();
			configRegistry = _configRegistry;
		} catch (RuntimeException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
	}

	/**
	 * Debug helper that prints each row's column names and values to standard output, one row per
	 * block.
	 */
	private static void printResultSet(tcResultSet rs) throws Exception {
		// print the result set data
		String[] cols = rs.getColumnNames();
		int i, j;
		for (i = 0; i < rs.getRowCount(); i++) {
			rs.goToRow(i);
			for (j = 0; j < cols.length; j++) {
				System.out.println(cols[j] + "\t\t:" + cols[j]);
				System.out.println(cols[j] + "\t\t:"
						+ rs.getStringValue(cols[j]));
			}
			System.out.println();
		}
	}

	/**
	 * Entry point that builds one SoDAnalysisInput per target user. "Request" types are handed off
	 * at once. For "Provisioning", duties come from the parent form's RESP and ROLE columns and
	 * from each child form in "ChildFormsList", read for the process instance key. For "Approval",
	 * form reads yield nothing and duties come from getDutyListFromProcessForm for each target
	 * user. Most failures are rethrown as RuntimeException.
	 */
	@SuppressWarnings("null")
	@Override
	public SoDAnalysisInput[] transformInput(Map inputData, long sdsCtxRegID)
			throws SILServiceComponentException {
		String methodName = "transformInput";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName + ":: inputData Map - "
				+ inputData);

		String processType = (String) inputData.get("Process Definition.Type");
		logger.info(className + " : " + methodName
				+ ":: inputData : Process Definition.Type - " + processType);

		SoDAnalysisInput[] sodInput = null;
		
		// Request data is handled entirely by transformInputRequest, so none of the service
		// lookups below run for it.
		if ("Request".equalsIgnoreCase(processType)) {
			sodInput = transformInputRequest(inputData, sdsCtxRegID);
			return sodInput;
		} 
		
		tcUtilityFactory factory = null;
		tcFormDefinitionOperationsIntf formDefinitionIntf = null;
		tcFormInstanceOperationsIntf formInstanceIntf = null;
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		tcLookupOperationsIntf lookupIntf = null;
		tcObjectOperationsIntf objIntf = null;
		tcUserOperationsIntf userIntf = null;

		// The platform services are obtained before any input is read; a missing or failed service
		// becomes a RuntimeException.
		try {
			formDefinitionIntf = Platform
					.getService(tcFormDefinitionOperationsIntf.class);
			formInstanceIntf = Platform
					.getService(tcFormInstanceOperationsIntf.class);
			ITResInstanceIntf = Platform
					.getService(tcITResourceInstanceOperationsIntf.class);
			lookupIntf = Platform
					.getService(tcLookupOperationsIntf.class);
			objIntf = Platform
					.getService(tcObjectOperationsIntf.class);
			userIntf = Platform
					.getService(tcUserOperationsIntf.class);
		} catch (NoSuchServiceException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		} catch (ServiceInitializationException e) {
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}

		Duty[] targetSystemEntitlementDataRecs = null;
		List entitlementRecs = new ArrayList();

		String connectorITResKey = (String) inputData.get("Connector IT Resource.Key");
		logger.info(className + " : " + methodName
				+ ":: inputData : Connector IT Resource.Key - " + connectorITResKey);

		
		// Both keys start at -1. Provisioning sets only the process instance key and Approval only
		// the object instance key, so any other type leaves both at -1.
		long orc_key = -1;
		long obi_key = -1;
		
		if (processType.equalsIgnoreCase("Provisioning")) {
			orc_key = Long.parseLong((String) inputData.get("Process Instance.Key"));
		} else if (processType.equalsIgnoreCase("Approval")) {
			obi_key = Long.parseLong((String) inputData.get("Object Instance.Key"));
		}
		logger.info(className + " : " + methodName + ":: inputData : Process Instance.Key - " + orc_key);
		logger.info(className + " : " + methodName + ":: inputData : Object Instance.Key - " + obi_key);

		
		
		// The parent form key names the form whose table name prefixes the column names built
		// below.
		String parentFormKey = (String) inputData.get("Parent Form.Key");
		logger.info(className + " : " + methodName
				+ ":: inputData : Parent Form.Key - " + parentFormKey);

		String parentFormName = getFormNameFromKey(formDefinitionIntf,
				parentFormKey);
		logger.info(className + " : " + methodName
				+ ":: inputData : parentFormName - " + parentFormName);

		DutyType targetSystemEntitlement = null;
		Map entitlementMap = (HashMap) inputData.get("ParentFormEntitlementMap");
		logger.info(className + " : " + methodName
				+ ":: inputData : ParentFormEntitlementMap - " + entitlementMap);

		String parentFormAppName = parentFormName + "_APP_NAME";
		logger.info(className + " : " + methodName
				+ ":: inputData : parentFormAppName - " + parentFormAppName);

		String respColumnNameParentForm = parentFormName + "_RESP_NAME";
		logger.info(className + " : " + methodName
				+ ":: inputData : respColumnNameParentForm - "
				+ respColumnNameParentForm);

		String roleColumnNameParentForm = parentFormName + "_ROLE_NAME";
		logger.info(className + " : " + methodName
				+ ":: inputData : roleColumnNameParentForm - "
				+ roleColumnNameParentForm);

		try {
			try {
				formInstanceIntf = Platform
						.getService(tcFormInstanceOperationsIntf.class);
			} catch (NoSuchServiceException e) {
				logger.error(className + " : " + methodName
						+ ":: Error Message - " + e.getMessage());
				throw new RuntimeException(e.getMessage(), e);
			} catch (ServiceInitializationException e) {
				logger.error(className + " : " + methodName
						+ ":: Error Message - " + e.getMessage());
				throw new RuntimeException(e.getMessage(), e);
			}

			tcResultSet ParentFormDataResultSet = null;

			// Only Provisioning reads parent form data; for Approval the result set stays null and
			// this whole section is skipped.
			if (processType.equalsIgnoreCase("Provisioning")) {
				ParentFormDataResultSet = formInstanceIntf
						.getProcessFormData(orc_key);
			}

			if (ParentFormDataResultSet != null) {
				String respColumnValueParentForm = ParentFormDataResultSet
						.getStringValue(respColumnNameParentForm);
				logger.info(className + " : " + methodName
						+ ":: respColumnValueParentForm - "
						+ respColumnValueParentForm);
				String parentFormAppValue_only = getAppShortNameFromProcessFormValue(respColumnValueParentForm);
				logger.info(className + " : " + methodName
						+ ":: parentFormAppValue_only - "
						+ parentFormAppValue_only);
				// A responsibility duty is added only when the value has both an application part
				// and a name.
				if (parentFormAppValue_only != null
						&& !"".equals(parentFormAppValue_only)) {
					String respColumnValueParentForm_only = getEntitlementNameFromProcessFormValue(respColumnValueParentForm);
					logger.info(className + " : " + methodName
							+ ":: respColumnValueParentForm_only - "
							+ respColumnValueParentForm_only);
					if (respColumnValueParentForm_only != null
							&& !"".equals(respColumnValueParentForm_only)) {
						String respEntitlementFullName = respColumnValueParentForm_only
								+ "-" + parentFormAppValue_only;
						logger.info(className + " : " + methodName
								+ ":: respEntitlementFullName - "
								+ respEntitlementFullName);
						// Example: parent form "ABC" gives column "ABC_RESP_NAME" and attribute
						// name "RESP_NAME".
						String resp_entitlement_column_name = respColumnNameParentForm
								.substring(parentFormName.length() + 1);
						logger.info(className + " : " + methodName
								+ ":: resp_entitlement_column_name - "
								+ resp_entitlement_column_name);

						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						targetSystemEntitlement.setName("Responsibility");

						Duty targetSystemRespData = createDuty(
								resp_entitlement_column_name,
								respEntitlementFullName,
								targetSystemEntitlement, sdsCtxRegID);
						entitlementRecs.add(targetSystemRespData);
					}
				}

				// Get Role Values
				String roleColumnValueParentForm = ParentFormDataResultSet
						.getStringValue(roleColumnNameParentForm);

				logger.info(className + " : " + methodName
						+ ":: roleColumnValueParentForm - "
						+ roleColumnValueParentForm);
				String roleColumnValueParentForm_only = getEntitlementNameFromProcessFormValue(roleColumnValueParentForm);
				logger.info(className + " : " + methodName
						+ ":: roleColumnValueParentForm_only - "
						+ roleColumnValueParentForm_only);
				if (roleColumnValueParentForm_only != null
						&& !"".equals(roleColumnValueParentForm_only)) {
					String role_entitlement_column_name = roleColumnNameParentForm
							.substring(parentFormName.length() + 1);
					logger.info(className + " : " + methodName
							+ ":: role_entitlement_column_name - "
							+ role_entitlement_column_name);

					targetSystemEntitlement = new DutyType();
					targetSystemEntitlement.setAttributes(null);
					targetSystemEntitlement.setName("Role");

					Duty targetSystemRoleData = createDuty(
							role_entitlement_column_name,
							roleColumnValueParentForm_only,
							targetSystemEntitlement, sdsCtxRegID);
					entitlementRecs.add(targetSystemRoleData);
				}
			}

		} catch (tcAPIException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcNotAtomicProcessException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcFormNotFoundException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcProcessNotFoundException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcColumnNotFoundException e) {
			logger.warn(className + " : " + methodName + ":: Warning Message - "
					+ "Entitlement Column not found in parent form");
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}

		/* Entitlements held in the child forms */
		List childFormKeys = (ArrayList) inputData.get("ChildFormsList");

		List EntitlementFields = (ArrayList) inputData.get("EntitlementFieldsList");
		try {
			// ChildFormsList holds child form keys as strings; a missing list raises a
			// NullPointerException here, which the catch-all below rethrows as RuntimeException.
			for (int childFormIndex = 0; childFormIndex < childFormKeys.size(); childFormIndex++) {

				logger.info(className + " : " + methodName
						+ ":: childFormIndex - " + childFormIndex);

				String childFormKeyString = (String) childFormKeys.get(childFormIndex);
				logger.info(className + " : " + methodName
						+ ":: childFormKeyString - " + childFormKeyString);
				if (childFormKeyString != null && !"".equals(childFormKeyString)) {
					String childFormName = getFormNameFromKey(formDefinitionIntf, childFormKeyString);
					logger.info(className + " : " + methodName + ":: childFormName - " + childFormName);
					if (childFormName != null && !"".equals(childFormName)) {
						String childFormEntitlementName = null;
						String childFormAppName = childFormName + "_APP_NAME";
						logger.info(className + " : " + methodName
								+ ":: childFormAppName - " + childFormAppName);

						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);

						// Suffixes pick the duty type and the column to read: "ABC_RSCO" reads
						// "ABC_RSCO_RESP_NAME" as a Responsibility, "ABC_RLO" reads
						// "ABC_RLO_ROLE_NAME" as a Role. A form matching neither list leaves the
						// column name null and is skipped by the check below.
						if (childFormName.endsWith("_RSP")
								|| 	childFormName.endsWith("_RESP")
								|| 	childFormName.endsWith("_RSCP")	
								|| 	childFormName.endsWith("_RSO")
								|| 	childFormName.endsWith("_RSCO")	) {
							targetSystemEntitlement.setName("Responsibility");
							
							childFormEntitlementName = childFormName + "_RESP_NAME";
						} else if (childFormName.endsWith("_RLS")
								|| 	childFormName.endsWith("_RLCP")								
								|| 	childFormName.endsWith("_ROLE")
								|| 	childFormName.endsWith("_RLO")
								|| 	childFormName.endsWith("_RLCO")								
								) {
							targetSystemEntitlement.setName("Role");
							childFormEntitlementName = childFormName + "_ROLE_NAME";
						}
						logger.info(className + " : " + methodName	+ ":: childFormEntitlementName - "+ childFormEntitlementName);

						if (childFormEntitlementName != null && !"".equals(childFormEntitlementName)) {
							// Fetch the form data
							long childFormKey = Long.parseLong(childFormKeyString);

							tcResultSet childFormDataResultSet = null;

							// For Approval the child data stays null, so its rows are not read
							// here.
							if (processType.equalsIgnoreCase("Provisioning")) {
								childFormDataResultSet = formInstanceIntf
										.getProcessFormChildData(childFormKey,
												orc_key);
							} else if (processType.equalsIgnoreCase("Approval")) {
								childFormDataResultSet = null;
							}
							if(childFormDataResultSet != null)
							{
														
							// Iterate
							int childFormFieldValueRowCount = childFormDataResultSet
									.getRowCount();
							logger.info(className + " : " + methodName
									+ ":: childFormFieldValueRowCount - "
									+ childFormFieldValueRowCount);
														

							for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
								logger.info(className + " : " + methodName
										+ ":: childFormFieldValueIndex - "
										+ childFormFieldValueIndex);
								String AppFullName = "";
								String entitlementFullName = "";
								childFormDataResultSet.goToRow(childFormFieldValueIndex);
								// A missing column raises tcColumnNotFoundException, which the
								// catch below only logs; that also stops the remaining child forms
								// from being read.
								String childFormEntitlementFieldValue = childFormDataResultSet
										.getStringValue(childFormEntitlementName);
								logger.info(className + " : " + methodName
										+ ":: childFormEntitlementFieldValue - "
										+ childFormEntitlementFieldValue);
								String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
								logger.info(className
										+ " : "
										+ methodName
										+ ":: childFormEntitlementFieldValue_only - "
										+ childFormEntitlementFieldValue_only);

								// Fetch the Application Name
								String childFormAppValue_only = getAppShortNameFromProcessFormValue(childFormEntitlementFieldValue);
								logger.info(className + " : " + methodName
										+ ":: childFormAppValue_only - "
										+ childFormAppValue_only);
								// Both parts are required for either duty type, so a role row also
								// needs an application token even though the role duty does not
								// use it.
								if(childFormEntitlementFieldValue_only !=null && !"".equals(childFormEntitlementFieldValue_only)&&childFormAppValue_only != null && !"".equals(childFormAppValue_only))
								{
									// These suffix lists match the ones used to pick the type
									// above, so entitlementFullName is always set at this point.
									if (childFormName.endsWith("_RSP")	|| 	childFormName.endsWith("_RESP")	|| 	childFormName.endsWith("_RSCP")	|| 	childFormName.endsWith("_RSO") || 	childFormName.endsWith("_RSCO")) {
										entitlementFullName = childFormEntitlementFieldValue_only + "-" + childFormAppValue_only;									
									} else if (childFormName.endsWith("_RLS") ||	childFormName.endsWith("_RLCP") || 	childFormName.endsWith("_ROLE") || childFormName.endsWith("_RLO") || childFormName.endsWith("_RLCO")) {	
										entitlementFullName = childFormEntitlementFieldValue_only;
									}
									logger.info(className + " : " + methodName+ ":: entitlementFullName - "+ entitlementFullName);

									// Example: "ABC_RSP_RESP_NAME" minus "ABC_RSP_" gives
									// "RESP_NAME".
									String entitlement_column_name = childFormEntitlementName
											.substring(childFormName.length() + 1);
									logger.info(className + " : " + methodName
											+ ":: entitlement_column_name - "
											+ entitlement_column_name);

									Duty targetSystemRespData = createDuty(
											entitlement_column_name,
											entitlementFullName,
											targetSystemEntitlement, sdsCtxRegID);
									entitlementRecs.add(targetSystemRespData);
								}
							}

							}
						}
					}
				}
			}

		} catch (tcAPIException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcColumnNotFoundException e) {
			logger.warn(className + " : " + methodName + ":: Warning Message - "
					+ "Entitlement Column not found in child form");
		} catch (tcProcessNotFoundException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcFormNotFoundException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}

		// For Approval every target user with an ID attribute adds their user resource
		// entitlements to the same list, so with several users the duties of all of them end up in
		// the one array given to each user.
		if (processType.equalsIgnoreCase("Approval")) {
			logger.info(className + " : " + methodName + "::  - Approval");
			ArrayList targetSystemUsers = (ArrayList) inputData.get("Target System User");
			if(targetSystemUsers !=null && targetSystemUsers.size() > 0)
			{
				logger.info(className + " : " + methodName + ":: targetSystemUsers is not null");
				Iterator itr = targetSystemUsers.iterator();
				while ( itr.hasNext() ) {
					User targetSystemUser = (User) itr.next();
					Attribute[] userAttributes = targetSystemUser.getAttributes();
					if(userAttributes !=null)
					{
						logger.info(className + " : "+ methodName + "::  - targetSystemUsers is not null");
						String userName =null;
						for (int i = 0; i < userAttributes.length; i++) {
							Attribute userAttribute = userAttributes[i];							
							String attrName = userAttribute.getName();
							logger.info(className + " : "	+ methodName + ":: Attribute Name: " + attrName);
							// The first attribute named "ID", ignoring case, supplies the user ID
							// used for the lookup.
							if(attrName.equalsIgnoreCase("ID"))
							{
								userName = userAttribute.getValue();
								break;
							}
						}
						logger.info(className + " : " + methodName + ":: User Name: " + userName);
						if(userName !=null && !"".equals(userName))
						{
							// The connector IT resource key must be a numeric string; a missing
							// key makes Long.parseLong throw NumberFormatException.
							entitlementRecs = getDutyListFromProcessForm(obi_key, Long.parseLong(connectorITResKey), userName,ITResInstanceIntf, lookupIntf, objIntf,formInstanceIntf, formDefinitionIntf,userIntf, sdsCtxRegID, entitlementRecs);
						}						
					}
					else
					{					
						logger.info(className + " : "+ methodName + ":: userAttributes is null");
					}
				}
			}
			else
			{
				logger.info(className + " : "+ methodName + ":: targetSystemUsers is null");
			}
			
		} else {
			logger.info(className + " : " + methodName + ":: Provisioning");
		}

		// The list is copied into an array because User.setDutyList takes a Duty array.
		int respRowCount = entitlementRecs.size();
		targetSystemEntitlementDataRecs = new Duty[respRowCount];

		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++) {
			targetSystemEntitlementDataRecs[dutyIndex] = (Duty) entitlementRecs
					.get(dutyIndex);
		}
		
		// Every user receives the same Duty array object; with no target users the method returns
		// null.
		List targetSystemUsers = this.getUserDetails(inputData);
		if(targetSystemUsers !=null && targetSystemUsers.size() > 0)
		{
			Iterator itr = targetSystemUsers.iterator();
			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;
			while ( itr.hasNext() ) {
				User targetSystemUser = (User) itr.next();
				// set up the duties at last
				targetSystemUser.setDutyList(targetSystemEntitlementDataRecs);
				SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		
		if (formDefinitionIntf != null) {
			formDefinitionIntf.close();
		}
		return sodInput;
	}

	/**
	 * Logs the result's input type and each violation without building any output; a null
	 * violation array would throw NullPointerException.
	 */
	@Override
	public String transformOutput(SoDAnalysisResult sodResult) {
		String methodName = "transformOutput";
		logger.debug(className + " : " + methodName + ":: STARTED");

		String resultType = sodResult.getInputType();
		logger.info(className + " : " + methodName
				+ ":: +++++++++++++++++ resultType - " + resultType);

		Violation[] violations = sodResult.getViolationList();

		for (int i = 0; i < violations.length; i++) {
			logger.info(className + " : " + methodName
					+ ":: +++++++++++++++++ violation[" + i + "] - "
					+ violations[i].toString());
		}

		logger.debug(className + " : " + methodName + ":: FINISHED");
		return null;
	}

	/**
	 * Prepares input for the analysis engine. If the input carries duties, they pass through
	 * transformDutyList, which returns them unchanged. Otherwise each user attribute whose name
	 * matches, ignoring case, the first source attribute of a user-type definition is renamed to
	 * that definition's name and kept, and every other attribute is dropped. For example, user
	 * attribute "mail" with a definition named "EMAIL" whose source is "MAIL" comes out as
	 * "EMAIL". The user's duties pass through unchanged.
	 */
	@Override
	public SoDAnalysisInput transformSoDAnalysisInput(
			SoDAnalysisInput soDAnalysisInput, SystemContext idmSysCtx,
			SystemContext sodEngineCtx, CallBackIdMOper idmCallback,
			SILContext silContext) throws SILServiceComponentException {
		String methodName = "transformSoDAnalysisInput";
		logger.debug(className + " : " + methodName + ":: STARTED");

		SoDAnalysisInput transformedAnalysisInput = new SoDAnalysisInput();
		transformedAnalysisInput.setRetryInterval(soDAnalysisInput
				.getRetryInterval());
		Duty[] duties = soDAnalysisInput.getDuties();
		logger.debug(className + " : " + methodName + ":: duties = " + duties);
		if (duties != null) {
			// Transform duties
			transformedAnalysisInput.setDuties(transformDutyList(duties,
					idmSysCtx, sodEngineCtx, silContext));
		} else {
			// With no duties the input must carry a user; a null user would throw
			// NullPointerException here.
			User user = soDAnalysisInput.getUser();
			logger.debug(className + " : " + methodName + ":: user - " + user);
			Attribute[] userAttributes = user.getAttributes();

			logger.debug(className + " : " + methodName
					+ ":: userAttributes - " + userAttributes);
			// Transform user attributes by renaming matched source attributes
			ArrayList transformedUserAttributes = new ArrayList();
			if (userAttributes != null) {
				for (int i = 0; i < userAttributes.length; i++) {
					// Get corresponding configured attribute for the source
					// system attribute

					for (int j = 0; j < attributes.length; j++) {
						logger.debug(className + " : " + methodName
								+ ":: attributes[j].isUserType() - "
								+ attributes[j].isUserType());
						if (attributes[j].isUserType()) {
							logger.debug(className
									+ " : "
									+ methodName
									+ ":: (attributes[j].getSourceIdMAttributes()) - "
									+ attributes[j].getSourceIdMAttributes());
							// Only the first source attribute of each definition is compared;
							// definitions without one are ignored.
							if ((attributes[j].getSourceIdMAttributes()) != null
									&& attributes[j].getSourceIdMAttributes().length > 0) {
								String sourceAttribute = attributes[j]
										.getSourceIdMAttributes()[0].getName();
								logger.debug(className
										+ " : "
										+ methodName
										+ ":: sourceAttribute - "
										+ sourceAttribute);

								if (userAttributes[i].getName() != null
										&& userAttributes[i].getName()
												.equalsIgnoreCase(
														sourceAttribute)) {
									Attribute transUserAttribute = userAttributes[i];
									if (transUserAttribute != null) {
										transUserAttribute.setName(attributes[j]
												.getName());
										transformedUserAttributes
												.add(transUserAttribute);
									}
								}
							}
						}
					}
				}
			}
			// Only renamed attributes go into the new array, so a user with no match ends up with
			// an empty attribute array.
			Attribute[] transformedUserAttrs = new Attribute[transformedUserAttributes
					.size()];
			for (int j = 0; j < transformedUserAttributes.size(); j++) {
				transformedUserAttrs[j] = (Attribute) transformedUserAttributes
						.get(j);
			}
			// Set the transformed attributes
			user.setAttributes(transformedUserAttrs);
			// Transform user duties
			user.setDutyList(transformDutyList(user.getDutyList(), idmSysCtx,
					sodEngineCtx, silContext));
			transformedAnalysisInput.setUser(user);
		}

		logger.debug(className + " : " + methodName + ":: FINISHED");
		return transformedAnalysisInput;
	}

	@Override
	public SoDAnalysisResult transformSoDAnalysisResult(
			SoDAnalysisResult soDAnalysisResult, SystemContext idmSysCtx,
			SystemContext sodEngineCtx, CallBackIdMOper idmCallback) {
		return null;
	}

	/**
	 * Builds a Duty with one attribute, named by the column and valued by the entitlement name,
	 * tagged with the given type and the source datastore context registration ID. The DutyType
	 * object is used as given, so callers that pass one object share it among several duties.
	 */
	private Duty createDuty(String entitlement_column_name,
			String entitlementFullName, DutyType targetSystemResp,
			long sdsCtxRegID) {
		String methodName = "createDuty";
		logger.debug(className + " : " + methodName + ":: STARTED");
		Duty targetSystemRespData = new Duty();

		Attribute[] dutyAttrs = new Attribute[1];
		Attribute dutyattr = new Attribute();
		dutyattr.setName(entitlement_column_name);
		dutyattr.setValue(entitlementFullName);
		dutyAttrs[0] = dutyattr;

		targetSystemRespData.setAttributes(dutyAttrs);
		targetSystemRespData.setDutyType(targetSystemResp);
		targetSystemRespData.setSourceDatastoreContextRegID(sdsCtxRegID);
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return targetSystemRespData;
	}

	/**
	 * Returns the second "~" token, trimmed. StringTokenizer skips empty tokens, so "a~~b" gives
	 * "b". With fewer than two tokens, or a null or empty input, the input comes back unchanged;
	 * "abc" returns "abc".
	 */
	private String getAppShortNameFromProcessFormValue(String pInput) {
		String methodName = "getAppShortNameFromProcessFormValue";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName + ":: pInput - " + pInput);
		if (pInput != null && !"".equals(pInput)) {
			// Fetch the second "~"-separated token
			StringTokenizer token = new StringTokenizer(pInput, "~");
			if (token.hasMoreTokens()) {
				logger.debug(className + " : " + methodName
						+ ":: First Token - " + token.nextToken());
			}
			if (token.hasMoreTokens()) {
				pInput = token.nextToken().trim();
				logger.debug(className + " : " + methodName
						+ ":: pInput as Last Token - " + pInput);
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return pInput;
	}

	/**
	 * Returns the third "~" token, trimmed; "10~20~30" gives "30". With fewer than three tokens
	 * the whole input comes back unchanged, so "10~20" returns "10~20" and passes the callers'
	 * non-empty checks as a name.
	 */
	private String getEntitlementNameFromProcessFormValue(String pInput) {
		String methodName = "getEntitlementNameFromProcessFormValue";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName + ":: pInput - " + pInput);
		if (pInput != null && !"".equals(pInput)) {
			// Fetch the third "~"-separated token
			StringTokenizer token = new StringTokenizer(pInput, "~");
			if (token.hasMoreTokens()) {
				logger.debug(className + " : " + methodName
						+ ":: First Token - " + token.nextToken());
			}
			if (token.hasMoreTokens()) {
				logger.debug(className + " : " + methodName
						+ ":: Second Token - " + token.nextToken());
			}
			if (token.hasMoreTokens()) {
				pInput = token.nextToken().trim();
				logger.debug(className + " : " + methodName
						+ ":: pInput as Last Token - " + pInput);
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return pInput;
	}

	/**
	 * Finds the form whose "Structure Utility.Key" equals formKey and returns its table name, read
	 * from the result set's current row. API and column failures become a RuntimeException.
	 */
	private String getFormNameFromKey(
			tcFormDefinitionOperationsIntf formDefinitionIntf, String formKey) {
		String methodName = "getFormNameFromKey";
		logger.debug(className + " : " + methodName + ":: STARTED");
		String formName = "";
		Map formMap = new HashMap();
		formMap.put("Structure Utility.Key", formKey);
		try {
			tcResultSet formsResultSet = formDefinitionIntf.findForms(formMap);
			formName = formsResultSet
					.getStringValue("Structure Utility.Table Name");
		} catch (tcAPIException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		} catch (tcColumnNotFoundException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return formName;
	}

	/**
	 * Reads an IT resource's parameters into a name-to-value map. A null API object, a
	 * non-positive key or an empty result throws RuntimeException before or right after the query.
	 * The parameter name is read from one column, with a second column name tried when the first
	 * is missing. A missing value column stops the whole read, and the outer catch turns that into
	 * a RuntimeException.
	 */
	private Hashtable<String, String> getITresourceDetails(
			tcITResourceInstanceOperationsIntf itResOper, long itResourceKey) {

		String methodName = "getITresourceDetails";
		logger.debug(className + " : " + methodName + ":: STARTED");

		Hashtable<String, String> itResourceDataMap = new Hashtable<String, String>();
		tcResultSet resultSet = null;
		String itResourceAttrName = null;
		String itResourceAttrValue = null;

		if (itResOper == null) {
			throw new RuntimeException(
					"tcITResourceInstanceOperationsIntf object is null");
		}

		if (itResourceKey <= 0) {
			throw new RuntimeException(
					"IT Resource Key can't be less than or equal to zero");
		}

		try {
			logger.debug(className + " : " + methodName + " : "
					+ "IT Resource Key :" + itResourceKey);
			resultSet = itResOper.getITResourceInstanceParameters(itResourceKey);
			// The empty check comes first so the loop below never runs on an empty parameter set.
			if (resultSet == null || resultSet.isEmpty()) {
				throw new RuntimeException("IT Resource resultset is null");
			}

			for (int i = 0; i < resultSet.getRowCount(); i++) {
				resultSet.goToRow(i);
				itResourceAttrName = null;
				itResourceAttrValue = null;
				try {
					itResourceAttrName = resultSet
							.getStringValue("IT Resource Type Definition.IT Resource Type Parameter.Field Name");
				} catch (tcColumnNotFoundException e) {
					// fall back to the alternative column name
					itResourceAttrName = resultSet
							.getStringValue("IT Resources Type Parameter.Name");
					logger.debug(className
							+ " : "
							+ methodName
							+ " : "
							+ "itResourceAttrName = "
							+ itResourceAttrName);
					logger.debug(className
							+ " : "
							+ methodName
							+ " : "
							+ "Inside the exception block,IT Resource Type Definition.IT Resource Type Parametr.Field Name is not found");
				}
				try {
					itResourceAttrValue = resultSet
							.getStringValue("IT Resource.Parameter.Value");
				} catch (tcColumnNotFoundException e) {
					logger.error(className
							+ " : "
							+ methodName
							+ " : "
							+ "column IT Resource.Parameter.Value not found");
					logger.error(className
							+ " : "
							+ methodName
							+ " : "
							+ e.getMessage());
					throw new SILServiceComponentException(e.getMessage());
				}
				// Hashtable rejects null keys and values, so rows lacking either are skipped
				// instead of causing an exception.
				if ((itResourceAttrName != null)
						&& (itResourceAttrValue != null)) {
					itResourceDataMap.put(itResourceAttrName,
							itResourceAttrValue);
				}
			}
		} catch (Exception e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return itResourceDataMap;
	}

	/**
	 * Returns the "Target System User" list from the input. A null input gives an empty list,
	 * while a missing key gives null; the callers check for both.
	 */
	private List getUserDetails(Map inputData) {
		String methodName = "setUserDetails";
		logger.debug(className + " : " + methodName + ":: STARTED");
		List targetSystemUsers = new ArrayList();
		if (inputData != null) {
			targetSystemUsers = (ArrayList) inputData.get("Target System User");
		}

		logger.debug(className + " : " + methodName + ":: FINISHED");
		return targetSystemUsers;
	}

	/**
	 * Returns the given array unchanged, so duties reach the analysis engine exactly as built.
	 */
	private Duty[] transformDutyList(Duty[] inputDuties, SystemContext idmSysCtx, 
			SystemContext sodEngineCtx, SILContext silCtx) 
					throws SILServiceComponentException {
		return inputDuties;
	}

	/**
	 * Request path. It first collects duties for rows already on the child forms (getOldData),
	 * keyed by row key, then applies the request. For "Provision Entitlement" or "Revoke
	 * Entitlement" models, the duties from the input's entitlement map replace that collection.
	 * For other models each beneficiary's target entities are walked: a Delete action removes the
	 * old duty with the same row key, and any other action adds a newly built duty to the list.
	 * New duties come first in the final array, then the remaining old ones, and that one array
	 * goes to every target user.
	 */
	private SoDAnalysisInput[] transformInputRequest(Map inputData, long sdsCtxRegID) throws SILServiceComponentException { 
		String methodName = "transformInputRequest";
		logger.debug(className + " : " + methodName + ":: STARTED");
		logger.debug(className + " : " + methodName + ":: inputData Map - " + inputData);
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = null;
		tcLookupOperationsIntf lookupIntf = null;
		try {
			ITResInstanceIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);
			lookupIntf = Platform.getService(tcLookupOperationsIntf.class);
		} catch (NoSuchServiceException e) {
			logger.error("====================================================");
			logger.error(className + " : " + methodName + ":: Error Message - "
					+ e.getMessage());
			logger.error("====================================================");
			throw new RuntimeException(e.getMessage(), e);
		}
		
		SoDAnalysisInput[] sodInput = null;
		Duty[] targetSystemEntitlementDataRecs = null;
		List<Duty> entitlementRecs = new ArrayList<Duty>();
		Map<String, Duty> entitlementRecsMap = new HashMap<String, Duty>();
		
		String reqId = (String) inputData.get("Request.ID");
		// The request service is obtained outside any try block, so a failed lookup propagates
		// from here as it is.
		RequestService requestService = Platform.getService(RequestService.class);
		Request request = null;
		String connectorITResKey = (String) inputData.get("Connector IT Resource.Key");
		logger.info(className + " : " + methodName + ":: inputData : Connector IT Resource.Key - " + connectorITResKey);	
		
		try {
			// A null or non-numeric process instance key or parent form key throws
			// NumberFormatException, which is treated as having no existing form data; the map
			// then stays empty.
			long processInstKey = Long.parseLong((String)inputData.get("Process Instance.Key"));
			long sdkKey = Long.parseLong((String)inputData.get("Parent Form.Key"));
			entitlementRecsMap = getOldData(processInstKey, sdkKey, sdsCtxRegID);
		} catch (NumberFormatException e) {
			logger.debug(className + " : " + methodName + ":: Resource Model is Provision Resource : No need to get old data from Process Form");
		}
		
		try {
			request = requestService.getBasicRequestData(reqId);
			String requestModel = request.getRequestModelName();
			// Assignment here replaces the old-data map entirely, so for these two models only the
			// input's entitlements are analysed.
			if (requestModel != null && ("Provision Entitlement".equalsIgnoreCase(requestModel) || "Revoke Entitlement".equalsIgnoreCase(requestModel))) {
				entitlementRecsMap = populateEntitlementData(inputData, sdsCtxRegID);
			} else {
				List<Beneficiary> beneficiaryList = request.getBeneficiaries();
				if (beneficiaryList.size() > 0) {
					for (Beneficiary benef : beneficiaryList) {
						List<RequestBeneficiaryEntity> targetEntityList = benef.getTargetEntities();
						if (targetEntityList.size() > 0) {
							for (RequestBeneficiaryEntity targetEntity : targetEntityList) {
								
								// attrMap holds the dataset attribute names for the responsibility
								// and role child tables and their fields, keyed "respAttrName",
								// "respFieldAttrName" and so on, as built by getAttrNames.
								Map<String, String> attrMap = getAttrNames(request, targetEntity);
								List<RequestBeneficiaryEntityAttribute> targetEntityDataList = targetEntity.getEntityData(); 
								for (RequestBeneficiaryEntityAttribute targetEntityData : targetEntityDataList) {
									String attributeName = targetEntityData.getName();
									Serializable s = targetEntityData.getValue();
									String attributeValue = "";
									if (s != null) {
										attributeValue = s.toString();
									}
									if (attributeName.equalsIgnoreCase(attrMap.get("respAttrName"))) {
										// Deleting a child row removes its existing duty by row
										// key, so a revoked entitlement is left out of the
										// analysis; continue skips the role check for this
										// attribute.
										if (RequestBeneficiaryEntityAttribute.ACTION.Delete.equals(targetEntityData.getAction())) {
											entitlementRecsMap.remove(targetEntityData.getRowKey());
											continue;
										} else {
											DutyType targetSystemEntitlement = new DutyType();
											targetSystemEntitlement.setAttributes(null);
											targetSystemEntitlement.setName("Responsibility");
											
											List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData.getChildAttributes();
											String respEncodedValue = "";
											String appEncodedValue = "";
											for (RequestBeneficiaryEntityAttribute targetEntityChildData : targetEntityChildDataList) {
												String childAttrName = targetEntityChildData.getName();
												Serializable s1 = targetEntityChildData.getValue();
												String childAttrValue = "";
												if (s1 != null) {
													childAttrValue = s1.toString();													
												} 
												if (attrMap.get("respFieldAttrName").equalsIgnoreCase(childAttrName)) {
													respEncodedValue = childAttrValue;
												} else if (attrMap.get("respAppFieldAttrName").equalsIgnoreCase(childAttrName)) {
													appEncodedValue = childAttrValue;
												}	
											}
											
											// With no responsibility field value, no duty is added
											// for this attribute.
											if (! "".equalsIgnoreCase(respEncodedValue)) {
												String appId = getAppShortNameFromProcessFormValue(respEncodedValue);
												String respId = getEntitlementNameFromProcessFormValue(respEncodedValue);
												// Example: encoded value "10~20~30" yields the full
												// name "30-20".
												String respEntitlementFullName = respId + "-" + appId;
												logger.info(className + " : " + methodName + ":: respEntitlementFullName - " + respEntitlementFullName);	
												// The fixed name "RESP_NAME" matches the attribute
												// name produced by stripping the form prefix in the
												// other paths, so duties from every path carry the
												// same attribute names.
												Duty targetSystemRespData = createDuty("RESP_NAME", respEntitlementFullName, targetSystemEntitlement, sdsCtxRegID);
												entitlementRecs.add(targetSystemRespData);
											}	
										}
									} 
									
									// A separate if instead of else-if, so an attribute is also
									// tested against the role name when it was not a
									// responsibility.
									if (attributeName.equalsIgnoreCase(attrMap.get("roleAttrName"))) {
										if (RequestBeneficiaryEntityAttribute.ACTION.Delete.equals(targetEntityData.getAction())) {
											entitlementRecsMap.remove(targetEntityData.getRowKey());
										} else {
											DutyType targetSystemEntitlement = new DutyType();
											targetSystemEntitlement.setAttributes(null);
											targetSystemEntitlement.setName("Role");
											
											List<RequestBeneficiaryEntityAttribute> targetEntityChildDataList = targetEntityData.getChildAttributes();
											String roleEncodedValue = "";
											String appEncodedValue = "";
											for (RequestBeneficiaryEntityAttribute targetEntityChildData : targetEntityChildDataList) {
												String childAttrName = targetEntityChildData.getName();
												Serializable s1 = targetEntityChildData.getValue();
												String childAttrValue = "";
												if (s1 != null) {
													childAttrValue = s1.toString();
												} 
												if (attrMap.get("roleFieldAttrName").equalsIgnoreCase(childAttrName)) {
													roleEncodedValue = childAttrValue;
												} else if (attrMap.get("roleAppFieldAttrName").equalsIgnoreCase(childAttrName)) {
													appEncodedValue = childAttrValue;
												}	
											}
											
											if (! "".equalsIgnoreCase(roleEncodedValue)) {
												String roleId = getEntitlementNameFromProcessFormValue(roleEncodedValue);
												logger.info(className + " : " + methodName + ":: Role Name - " + roleId);	
												String roleEntitlementFullName = roleId;
												// Role duties keep only the third token as their
												// value, under attribute name "ROLE_NAME".
												Duty targetSystemRespData = createDuty("ROLE_NAME", roleEntitlementFullName, targetSystemEntitlement, sdsCtxRegID);
												entitlementRecs.add(targetSystemRespData);
											}
											
										}
									}
								}
							}
						}
					}
				}
			}
			
		} catch (RequestServiceException e1) {
			logger.error(className + " : " + methodName + ":: Error getting request service : " + e1 + e1.getMessage());
			throw new SILServiceComponentException(e1.getMessage(), e1);
		} catch (NoRequestPermissionException e) {
			logger.error(className + " : " + methodName + ":: Error getting request service : " + e + e.getMessage());
			throw new SILServiceComponentException(e.getMessage(), e);
		}
		
		// Existing duties that survived the deletes are appended after the new ones; their
		// relative order follows HashMap iteration and is not fixed.
		if (entitlementRecsMap.values().size() != 0) {
			entitlementRecs.addAll(entitlementRecsMap.values());
		}
		
		
		int respRowCount = entitlementRecs.size();
		targetSystemEntitlementDataRecs = new Duty[respRowCount];

		for (int dutyIndex = 0; dutyIndex < respRowCount; dutyIndex++) {
			targetSystemEntitlementDataRecs[dutyIndex] = entitlementRecs.get(dutyIndex);
		}
		// As in transformInput, each user gets the same Duty array and no users means a null
		// result.
		List targetSystemUsers = this.getUserDetails(inputData);
		if (targetSystemUsers != null && targetSystemUsers.size() > 0) {
			Iterator itr = targetSystemUsers.iterator();
			sodInput = new SoDAnalysisInput[targetSystemUsers.size()];
			int SoDAnalysisInputIndex = 0;
			while (itr.hasNext()) {
				User targetSystemUser = (User) itr.next();
				targetSystemUser.setDutyList(targetSystemEntitlementDataRecs);
				SoDAnalysisInput sodInputElem = new SoDAnalysisInput();
				sodInputElem.setUser(targetSystemUser);
				sodInput[SoDAnalysisInputIndex++] = sodInputElem;
			}
		}
		logger.debug(className + " : " + methodName + ":: FINISHED");
		return sodInput;
	}
	
	/**
	 * Reads the entitlements already on the parent form's child forms for a process instance and
	 * returns them keyed by each row's "<form>_key" column value, which lets request Delete
	 * actions remove them by row key. Child forms are typed by the same suffix lists as
	 * transformInput, and rows need both a name and an application part. A duplicate row key keeps
	 * the last duty, and any failure becomes a RuntimeException.
	 */
	private Map<String, Duty> getOldData(long processInstKey, long sdkKey, long sdsCtxRegID) {
		
		String methodName = "getOldData";
		logger.debug(className + " : " + methodName + ":: STARTED");
		DutyType targetSystemEntitlement = null;
		Map<String, Duty> entitlementRecs = new HashMap<String, Duty>();
		tcITResourceInstanceOperationsIntf ITResInstanceIntf = Platform.getService(tcITResourceInstanceOperationsIntf.class);
		tcLookupOperationsIntf lookupIntf = Platform.getService(tcLookupOperationsIntf.class);
		tcFormDefinitionOperationsIntf formDefIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);
		tcFormInstanceOperationsIntf formInstanceOperationsIntf = Platform.getService(tcFormInstanceOperationsIntf.class);
		
		Map<String, String> attr = new HashMap<String, String>();
		String sdkName = null;
		attr.put("Structure Utility.Key",String.valueOf(sdkKey));
		try {
			tcResultSet formResultSet = formDefIntf.findForms(attr);
			sdkName = formResultSet.getStringValue("Structure Utility.Table Name");
			
			int version;
			try {
				// The version the process instance was created with is used; if it cannot be
				// found, the form's active version is used instead.
				version = formInstanceOperationsIntf.getProcessFormVersion(processInstKey);
			} catch (tcVersionNotFoundException e) {
				version = formInstanceOperationsIntf.getActiveVersion(sdkKey);
			}
			logger.debug("Parent Form Version : " + version);
			tcResultSet childFormsResultSet = formInstanceOperationsIntf.getChildFormDefinition(sdkKey, version);
			int numChildForms = childFormsResultSet.getRowCount();
			for (int childFormIndex = 0; childFormIndex < numChildForms; childFormIndex++) {
				childFormsResultSet.goToRow(childFormIndex);
				String childFormKeyString = childFormsResultSet.getStringValue("Structure Utility.Child Tables.Child Key");
				if (childFormKeyString != null && !"".equals(childFormKeyString)) {
					String childFormName = getFormNameFromKey(formDefIntf, childFormKeyString);
					logger.info(className + " : " + methodName + ":: childFormName - " + childFormName);
					if (childFormName != null && ! "".equals(childFormName)) {
						
						String childFormEntitlementName = null;
						// The row key column is the table name plus "_key", for example
						// "ABC_RSP_key".
						String rowKey = childFormName + "_key";
						String childFormAppName = childFormName + "_APP_NAME";
						
						targetSystemEntitlement = new DutyType();
						targetSystemEntitlement.setAttributes(null);
						
						if (childFormName.endsWith("_RSP")
								|| 	childFormName.endsWith("_RESP")
								|| 	childFormName.endsWith("_RSCP")	
								|| 	childFormName.endsWith("_RSO")
								|| 	childFormName.endsWith("_RSCO")	) {
							targetSystemEntitlement.setName("Responsibility");
							
							childFormEntitlementName = childFormName + "_RESP_NAME";
						} else if (childFormName.endsWith("_RLS")
								|| 	childFormName.endsWith("_RLCP")								
								|| 	childFormName.endsWith("_ROLE")
								|| 	childFormName.endsWith("_RLO")
								|| 	childFormName.endsWith("_RLCO")								
								) {
							targetSystemEntitlement.setName("Role");
							childFormEntitlementName = childFormName + "_ROLE_NAME";
						}
						
						logger.info(className + " : " + methodName	+ ":: childFormEntitlementName - "+ childFormEntitlementName);

						if (childFormEntitlementName != null && !"".equals(childFormEntitlementName)) {
							
							long childFormKey = Long.parseLong(childFormKeyString);
							tcResultSet childFormDataResultSet = null;
							
							childFormDataResultSet = formInstanceOperationsIntf.getProcessFormChildData(childFormKey, processInstKey);

							if(childFormDataResultSet != null) {
							// Iterate
							int childFormFieldValueRowCount = childFormDataResultSet.getRowCount();			

							for (int childFormFieldValueIndex = 0; childFormFieldValueIndex < childFormFieldValueRowCount; childFormFieldValueIndex++) {
								
								String AppFullName = "";
								String entitlementFullName = "";
								childFormDataResultSet.goToRow(childFormFieldValueIndex);
								
								String rowKeyValue = childFormDataResultSet.getStringValue(rowKey);
								
								String childFormEntitlementFieldValue = childFormDataResultSet.getStringValue(childFormEntitlementName);
								String childFormEntitlementFieldValue_only = getEntitlementNameFromProcessFormValue(childFormEntitlementFieldValue);
								String childFormAppFieldValue_All = childFormDataResultSet.getStringValue(childFormAppName);

								// Fetch the Application Name
								String childFormAppValue_only = getAppShortNameFromProcessFormValue(childFormEntitlementFieldValue);
								// As in transformInput, a role row also needs an application token
								// even though only the name is kept.
								if(childFormEntitlementFieldValue_only !=null && !"".equals(childFormEntitlementFieldValue_only)&&childFormAppValue_only != null && !"".equals(childFormAppValue_only))
								{
									// These suffix lists match those at the type check above, so
									// every typed duty gets a value.
									if (childFormName.endsWith("_RSP")	|| 	childFormName.endsWith("_RESP")	|| 	childFormName.endsWith("_RSCP")	|| 	childFormName.endsWith("_RSO") || 	childFormName.endsWith("_RSCO")) {
										entitlementFullName = childFormEntitlementFieldValue_only + "-" + childFormAppValue_only;									
									} else if (childFormName.endsWith("_RLS") ||	childFormName.endsWith("_RLCP") || 	childFormName.endsWith("_ROLE") || childFormName.endsWith("_RLO") || childFormName.endsWith("_RLCO")) {	
										entitlementFullName = childFormEntitlementFieldValue_only;
									}
									logger.info(className + " : " + methodName+ ":: entitlementFullName - "+ entitlementFullName);

									String entitlement_column_name = childFormEntitlementName
											.substring(childFormName.length() + 1);
									logger.info(className + " : " + methodName
											+ ":: entitlement_column_name - "
											+ entitlement_column_name);

									Duty targetSystemRespData = createDuty(
											entitlement_column_name,
											entitlementFullName,
											targetSystemEntitlement, sdsCtxRegID);
									// Duties are stored under the row key value so the request
									// path can remove them with
									// RequestBeneficiaryEntityAttribute.getRowKey.
									entitlementRecs.put(rowKeyValue,targetSystemRespData);
								}
							}
							}
						}
					}
				}
			}		
		} catch (Exception e) {
			logger.error(className + " : " + methodName + ":: Error getting old data from Process Form : " + e + e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}
		logger.debug(className + " : " + methodName + ":: STARTED");
		return entitlementRecs;
	}
	
	/**
	 * Maps the request dataset for this model and entity sub-type to the attribute names the
	 * request path looks for. An attribute reference ending in "_RSP", "_RESP" or "_RSCP" gives
	 * "respAttrName" and, from its children, the "Responsibility Name" and "Application Name"
	 * field names; "_RLS", "_RLCP" or "_ROLE" give the role equivalents. A later match overwrites
	 * an earlier one. A RequestServiceException is only logged, and whatever was filled so far is
	 * returned.
	 */
	private Map<String, String> getAttrNames(Request request, RequestBeneficiaryEntity entity) {
		String methodName = "getAttrNames";
		Map<String, String> attrMap = new HashMap<String, String>();
		RequestDataSet requestDataSet = null;
		RequestService requestService = Platform.getService(RequestService.class);
		try {
			String requestModel = request.getRequestModelName();
			requestDataSet = requestService.getRequestDataSet(requestModel, entity.getEntitySubType());
			List<AttributeReference> attrRefList = requestDataSet.getAttributeReference();
			for (AttributeReference attributeReference : attrRefList) {
				String attrRef = attributeReference.getAttrRef();
				if (attrRef.endsWith("_RSP")
						|| 	attrRef.endsWith("_RESP")
						|| 	attrRef.endsWith("_RSCP")	) {
					attrMap.put("respAttrName", attributeReference.getName());
					List<AttributeReference> childAttrRefList = attributeReference
							.getAttributeReference();
					// Child references are read only when the list is non-null and non-empty, so a
					// table with no children sets just the table attribute name.
					if (!(childAttrRefList == null || childAttrRefList.size() == 0)) {
						for (AttributeReference childAttributeReference : childAttrRefList) {
							String childAttrRef = childAttributeReference.getAttrRef();
							if ("Responsibility Name".equalsIgnoreCase(childAttrRef)) {
								attrMap.put("respFieldAttrName", childAttributeReference.getName());
							} else if("Application Name".equalsIgnoreCase(childAttrRef)) {
								attrMap.put("respAppFieldAttrName", childAttributeReference.getName());
							}
						}
					}
				} else if (attrRef.endsWith("_RLS") 
						|| 	attrRef.endsWith("_RLCP")	
						|| 	attrRef.endsWith("_ROLE")	) {
					attrMap.put("roleAttrName", attributeReference.getName());
					List<AttributeReference> childAttrRefList = attributeReference.getAttributeReference();
					if (!(childAttrRefList == null || childAttrRefList.size() == 0)) {
						for (AttributeReference childAttributeReference : childAttrRefList) {
							String childAttrRef = childAttributeReference.getAttrRef();
							if ("Role Name".equalsIgnoreCase(childAttrRef)) {
								attrMap.put("roleFieldAttrName", childAttributeReference.getName());
							} else if("Application Name".equalsIgnoreCase(childAttrRef)) {
								attrMap.put("roleAppFieldAttrName", childAttributeReference.getName());
							}
							
						}
					}
				}
			}
		} catch (RequestServiceException e) {
			logger.error(className + " : " + methodName + ":: Error getting Request Dataset : " + e + e.getMessage());
		}
		return attrMap;
	}
	
	/**
	 * Builds duties from the input's "ENTITLEMENT_MAP", keeping each entry's map key as the result
	 * key. Each entitlement code is split like a form value, and its form key is resolved to a
	 * table name to choose the type: "_RSP", "_RESP" or "_RSCP" gives a Responsibility valued
	 * "name-app" under "RESP_NAME", while "_RLS", "_RLCP" or "_ROLE" gives a Role valued by the
	 * name alone under "ROLE_NAME".
	 */
	private Map<String, Duty> populateEntitlementData(Map inputData, long sdsCtxRegID) throws SILServiceComponentException {
		String methodName = "populateEntitlementData";
		logger.debug(className + " : " + methodName + ":: STARTED");
		
		Duty[] targetSystemEntitlementDataRecs = null;
		
		List entitlementRecs = new ArrayList();
		Map<String, Duty> entitlementRecsMap = new HashMap<String, Duty>();
		
		Map<String, Entitlement> entitlementMap = (Map) inputData.get("ENTITLEMENT_MAP");
		for (String entKey : entitlementMap.keySet()) {
			Entitlement ent = entitlementMap.get(entKey);
			String entCode = ent.getEntitlementCode();
			logger.info(className + " : " + methodName + "::Entitlement Code - " + entCode);
			// Example: entitlement code "10~20~30" gives appId "20" and entId "30", so a
			// responsibility is valued "30-20".
			String appId = getAppShortNameFromProcessFormValue(entCode);
			String entId = getEntitlementNameFromProcessFormValue(entCode);
			
			// The form definition service is fetched again for every entitlement in the map.
			tcFormDefinitionOperationsIntf formDefinitionIntf = Platform.getService(tcFormDefinitionOperationsIntf.class);
			
			String formKey = String.valueOf(ent.getFormKey());
			String formName = getFormNameFromKey(formDefinitionIntf, formKey);
			logger.info(className + " : " + methodName + ":: Form Name - " + formName);
			
			DutyType targetSystemEntitlement = new DutyType();
			targetSystemEntitlement.setAttributes(null);
			String entType = null;
			String entName = null;
			String entitlementFullName = null;
			if (formName != null) {
				
				if (formName.endsWith("_RSP") || formName.endsWith("_RESP") || formName.endsWith("_RSCP")) {			
					targetSystemEntitlement.setName("Responsibility");
					logger.info(className + " : " + methodName + ":: Duty Type - " + "Responsibility");
					entType = "RESP_NAME";
					entitlementFullName = entId + "-" + appId;
					logger.info(className + " : " + methodName + ":: EntitlementFullName - " + entitlementFullName);
				} else if (formName.endsWith("_RLS") || formName.endsWith("_RLCP") || formName.endsWith("_ROLE")) {
					targetSystemEntitlement.setName("Role");
					logger.info(className + " : " + methodName + ":: Duty Type - " + "Role");
					entType = "ROLE_NAME";
					entName = entId;	
					logger.info(className + " : " + methodName + ":: Entitlement Name - " + entName);			
					entitlementFullName = entName;
					logger.info(className + " : " + methodName + ":: EntitlementFullName - " + entName);
				}
				logger.info(className + " : " + methodName + ":: entitlementFullName - " + entitlementFullName);
				
				Duty duty = createDuty(entType, entitlementFullName, targetSystemEntitlement, sdsCtxRegID);
				entitlementRecsMap.put(entKey, duty);
			}
		}
			
		return entitlementRecsMap;
	}
	
}
