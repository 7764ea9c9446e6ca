package oracle.iam.ssointg.impl.handlers.account.commonname;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.exception.LDAPContainerMappingException;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.ssointg.exception.CommonNameGenerationException;
import oracle.iam.ssointg.util.SSOIntegrationUtil;

/**
 * Fills in, generates and checks the common name and its generated flag in the context params
 * before a user create, modify or approval.
 */
public class CommonNameUtil {
	private static final String CLASS_NAME = "CommonNameUtil";

	/**
	 * The context params are changed in place: the common name and the generated flag may be
	 * added, overwritten or removed.
	 */
	public static void generateAndValidateRDN(String entityId, AbstractGenericOrchestration orchestration,
			Map<String, Serializable> contextParams) {

		final String METHOD_NAME = "generateAndValidateRDN";
		String newCommonName = null;
		Map<String, Object> existingUserData = new HashMap<String, Object>();
		Map<String, Object> autoGenerationData = new HashMap<String, Object>();
		String operation = orchestration.getOperation();
		String entityType = Utils.getEntityType(Constants.Entity.USER.getValue());
		boolean isCNGenerated = false;

		// Only a modify with a known entity starts from the stored user; for a create both maps
		// start empty.
		if (entityId != null && UserManagerConstants.Operations.MODIFY.toString().equalsIgnoreCase(operation)) {
			existingUserData = getExistingUserDetails(entityId, orchestration);
			autoGenerationData.putAll(existingUserData);
		}

		// In the approval stage the orchestration parameters recorded earlier are layered over the
		// stored data as the old state.
		if (LDAPSyncUtil.isUserRequestInApprovalStage(operation)) {
			HashMap<String, Serializable> data = orchestration.getInterEventData();
			HashMap<String, Serializable> existingOrchestrationParameters = (HashMap<String, Serializable>) data
					.get("ExistingOrchestrationParameters");
			if (existingOrchestrationParameters != null) {
				existingUserData.putAll(existingOrchestrationParameters);
				autoGenerationData.putAll(existingOrchestrationParameters);
			}
		}

		// Put data from contextParams to map which is used to pass data to
		// generation utility

		autoGenerationData.putAll(SSOIntegrationUtil.getContextParams(contextParams));

		// Check for CommonName availability in contextParams
		Serializable val = contextParams.get(UserManagerConstants.AttributeName.COMMONNAME.getId());
		if (val != null) {
			newCommonName = val.toString();
		}

		// Check for CommonName Generated flag availability in contextParams
		Object cngValue = contextParams.get(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId());
		if (cngValue != null) {
			// Only the value 1 sets the flag; a value that is not an integer throws
			// NumberFormatException.
			if (Integer.parseInt(cngValue.toString()) == 1) {
				isCNGenerated = true;
			}
		}

		// Check for operation modify or approval stage
		if (UserManagerConstants.Operations.MODIFY.toString().equalsIgnoreCase(operation)
				|| LDAPSyncUtil.isUserRequestInApprovalStage(operation)) {

			// A missing flag in old data counts as generated; only an explicit 0 marks a hand-set
			// name.
			boolean wasCNGenerated = true;
			cngValue = existingUserData.get(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId());
			if (cngValue != null) {
				if (Integer.parseInt(cngValue.toString()) == 0) {
					// not generated
					wasCNGenerated = false;
				}
			}

			String oldContainer = null;
			String newContainer = null;
			// If the container mapping fails, the orchestration fails with EventFailedException.
			try {
				// get old and new container
				oldContainer = new LDAPContainer(LDAPContainer.Type.USER, (HashMap<String, Object>) existingUserData)
						.toString();
				newContainer = new LDAPContainer(LDAPContainer.Type.USER, (HashMap<String, Object>) autoGenerationData)
						.toString();
			} catch (LDAPContainerMappingException e) {
				__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage());
				throw new EventFailedException(null, e.getMessage(), null, null, e);
			}
			// Old data is handed to generation only when the user stays in the same container.
			if (oldContainer.equalsIgnoreCase(newContainer)) {
				autoGenerationData.put("EXISTING_DATA", existingUserData);
			}
			// && binds tighter than ||: a hand-set old name keeps this branch even when no new
			// name is given.
			if ((null != newCommonName && !newCommonName.trim().isEmpty()) // new
					// CN
					// value
					// is
					// provided
					// && CN is not generated by approver edits
					&& !(Utils.isCommonNameToBeGeneratedAfterApproverEdits(orchestration, wasCNGenerated))
					|| !wasCNGenerated) // CN
			// is
			// not
			// generated
			// previously
			{
				// A name the approver edited is treated as hand-set.
				if (Utils.isAttributeModifiedByApprover(orchestration,
						UserManagerConstants.AttributeName.COMMONNAME.getId())) {
					isCNGenerated = false;
				}
			} else // new CN value is not provided || CN is generated by
					// approver
					// edits
			{
				newCommonName = generateCommonName(autoGenerationData);
				isCNGenerated = true;
			}
			String oldCommonName = (String) existingUserData.get(UserManagerConstants.AttributeName.COMMONNAME.getId());
			// CN validation is required, if new CN is provided
			if (newCommonName != null) {
				// An unchanged name, compared ignoring case, is dropped outside approval so the
				// same name is not written again; in approval it is kept because the approver may
				// have set it back on purpose.
				if (newCommonName.equalsIgnoreCase(oldCommonName)) {
					// No new CN supplied, remove CN from contextParam
					if (!Utils.isRequestInApprovalStage()) {
						contextParams.remove(UserManagerConstants.AttributeName.COMMONNAME.getId());
						isCNGenerated = false;
					}
				} else // Put CN in Map only if CN value is different to old CN
						// value
				{
					contextParams.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), newCommonName);
				}
				// The flag is sent only when a common name is being written, or on create;
				// otherwise it is removed so the stored flag stays.
				if (UserManagerConstants.Operations.CREATE.toString().equalsIgnoreCase(operation)
						|| contextParams.containsKey(UserManagerConstants.AttributeName.COMMONNAME.getId())) {
					if (isCNGenerated) {
						contextParams.put(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), 1L);
					} else {
						contextParams.put(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), 0L);
					}
				} else {
					contextParams.remove(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId());
				}
			}

			// Generated names are not checked again here; hand-set names are checked for clashes
			// or reservation.
			if (!isCNGenerated) {
				// check if responsible policy entry is changed or not
				if (!oldContainer.equalsIgnoreCase(newContainer)) {
					// Moving to another container passes it on so the error names the target
					// container.
					isCommonNameExistingOrReserved(autoGenerationData, newContainer);
				}
				// else check if CN (oim attribute mapped to rdn attribute in
				// session property) is passed in contextparams
				// ignore validation if CN partially related fields are being
				// updated
				else if (contextParams.containsKey(UserManagerConstants.AttributeName.COMMONNAME.getId())) {
					// In approval, a name equal to the old one is not checked, so the user's own
					// entry is not reported as a clash.
					boolean bypassvalidation = newCommonName != null && newCommonName.equalsIgnoreCase(oldCommonName)
							&& Utils.isRequestInApprovalStage();
					if (!bypassvalidation)
						isCommonNameExistingOrReserved(autoGenerationData, null);
				}
			}

			// Referential integrity policy check should be done on modify
			// operations
			if (UserManagerConstants.Operations.MODIFY.toString().equalsIgnoreCase(operation)) {
				validateReferentialIntegrity(entityType, existingUserData, contextParams, newContainer, oldContainer,
						isCNGenerated);
			}
		}

		else if (UserManagerConstants.Operations.CREATE.toString().equalsIgnoreCase(operation)) {
			// A given name is checked for clashes; it is never regenerated.
			if (null != newCommonName && !newCommonName.trim().isEmpty()) // new
																			// CN
																			// is
																			// provided
			{
				isCommonNameExistingOrReserved(autoGenerationData, null);
			} else {
				// ###Generate Common Name
				if (!isCNGenerated) {
					newCommonName = generateCommonName(autoGenerationData);
					isCNGenerated = true;
				}
				if (newCommonName == null || newCommonName.trim().isEmpty()) {
					String ERROR_CODE = "IAM-3010188";
					__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, ERROR_CODE, new Object[] {
							UserManagerConstants.AttributeName.COMMONNAME.getId(),
							UserManagerConstants.AttributeName.COMMONNAME.getId() });
					throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, ERROR_CODE,
							new Object[] { UserManagerConstants.AttributeName.COMMONNAME.getId(),
									UserManagerConstants.AttributeName.COMMONNAME.getId() });

				} else {
					// ###Set CN and CNG flag in contextParams
					contextParams.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), newCommonName);
					if (isCNGenerated) {
						contextParams.put(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), 1L);
					} else {
						contextParams.put(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), 0L);
					}
				}
			}
		}

	}

	private static Map<String, Object> getExistingUserDetails(String entityId,
			AbstractGenericOrchestration orchestration) {
		return LDAPSyncUtil.getExistingUserDetails(entityId, orchestration);
	}

	/**
	 * Wraps generation errors in EventFailedException so the orchestration fails; the result may
	 * still be null or blank.
	 */
	public static String generateCommonName(Map<String, Object> userData) {
		final String METHOD_NAME = "generateCommonName";
		String commonName = null;
		try {
			ConnectorCommonNameGenerationUtil commonNameGenerationUtil = ConnectorCommonNameGenerationUtil.getInstance();
			commonName = commonNameGenerationUtil.generateCommonName(userData);
			__.LOGGER.logp(Level.INFO, CLASS_NAME, METHOD_NAME, "IAM-3010187", new Object[] {
					UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName });
			return commonName;
		} catch (CommonNameGenerationException e) {
			__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage());
			throw new EventFailedException(null, e.getMessage(), null, null, e);
		}
	}

	/*
	 * Validate CN Policy for CN Value {Can also be used to validate RDN as it is a
	 * mapped to CN OIM attribute}
	 */
	private static void isCommonNameExistingOrReserved(Map<String, Object> userData, String newContainer) {
		final String METHOD_NAME = "isCommonNameExistingOrReserved";
		String commonName = null;
		try {
			// The name is read only for the error message; the check uses the whole map.
			commonName = (String) userData.get(UserManagerConstants.AttributeName.COMMONNAME.getId());
			if (ConnectorCommonNameGenerationUtil.isCommonNameExistingOrReserved(userData)) {
				if (newContainer != null) {
					String ERROR_CODE = "IAM-3010189";
					__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, ERROR_CODE, new Object[] { newContainer,
							UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName });
					throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, ERROR_CODE, new Object[] { newContainer,
							UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName });

				} else {
					String ERROR_CODE = "IAM-3010199";
					__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, ERROR_CODE,
							new Object[] { UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName,
									UserManagerConstants.AttributeName.COMMONNAME.getId() });
					throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, ERROR_CODE,
							new Object[] { UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName,
									UserManagerConstants.AttributeName.COMMONNAME.getId() });

				}

			}
		} catch (CommonNameGenerationException e) {
			String ERROR_CODE = "IAM-3010191";
			__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, ERROR_CODE,
					new Object[] { UserManagerConstants.AttributeName.COMMONNAME.getId() });

			throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, ERROR_CODE,
					new Object[] { UserManagerConstants.AttributeName.COMMONNAME.getId() });
		}
	}

	/*
	 * Check if referential integrity is enabled or not and validate data based on
	 * it. If disabled then disallow both RDN attribute update and user movement
	 * across containers
	 */
	private static void validateReferentialIntegrity(String entityType, Map<String, Object> oldUser,
			Map<String, Serializable> params, String newContainer, String oldContainer, boolean isCNGenerated) {
		final String METHOD_NAME = "validateReferentialIntegrity";
		try {
			String RDN = SSOIntegrationUtil.getRDNAttribute();
			String rdnAttribute = LDAPSyncUtil.getOIMAttributeForTargetAttribute(entityType, RDN);
			Object oldRDNValue = oldUser.get(rdnAttribute);
			Object newRDNValue = params.get(rdnAttribute);
			// Remove RDN
			if (oldRDNValue != null && newRDNValue != null && oldRDNValue.equals(newRDNValue)
					&& !Utils.isRequestInApprovalStage()) {
				// new RDN value is same as old, just remove from contextParam
				// while in approval stage approver might have changed the RDN
				// value to old value
				// this needs to be handled when approved
				params.remove(rdnAttribute);
			}

			boolean isReferentialIntegrityEnabled = LDAPSyncUtil.isReferentialIntegrityEnabled();
			if (!isReferentialIntegrityEnabled) {
				// With referential integrity off, a container move fails.
				if (!newContainer.equalsIgnoreCase(oldContainer)) {
					// disallow user movement
					String ERROR_CODE = "IAM-3010197";
					__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, ERROR_CODE, new Object[] { newContainer });
					throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, ERROR_CODE,
							new Object[] { newContainer });
				} else if (params.containsKey(rdnAttribute)) {
					// A generated RDN change is dropped with a warning instead of failing; a
					// hand-set one fails with IAM-3010190.
					if (!isCNGenerated) {
						// user supplied RDN value with referential integrity
						// disabled.
						String ERROR_CODE = "IAM-3010190";
						__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, ERROR_CODE,
								new Object[] { rdnAttribute });
						throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, ERROR_CODE,
								new Object[] { rdnAttribute });
					}
					// remove common name from context params
					params.remove(UserManagerConstants.AttributeName.COMMONNAME.getId());
					__.LOGGER.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "IAM-3010198", new Object[] { rdnAttribute });
				}
			}
		} catch (NoSuchEntityException e) {
			String ERROR_CODE = "IAM-3010084";
			__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, ERROR_CODE, new Object[] { entityType });
			throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, ERROR_CODE, new Object[] { entityType });
		}
	}

}
