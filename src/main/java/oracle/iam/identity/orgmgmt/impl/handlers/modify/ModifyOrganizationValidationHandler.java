/*
 * Checks a modify-organization request before it is applied and rejects it with a coded
 * ValidationFailedException on the first rule it breaks. The validate method flattens the
 * orchestration parameters into a plain map, checks required and dynamic-rule attributes and the
 * password-policy flag, then loads the stored organization. It then checks the Top organization's
 * password policy, the new name, the new parent's hierarchy and status, and the certifier key.
 * Last, it deletes from the orchestration every parameter whose value equals the stored one, so
 * only real changes go on.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.modify;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * 
 * Modify Organization Validation Handler
 * This handler will do the following validations
 * 1. Whether the organization is already there or not
 * 2. whether the Modified Parent Organization is of a child Organization, would result in the cyclic dependency or not
 * 3. Whether the new name for the organization already exists or not
 * 4. Whether the new passwordPolicy is provided or not
 */

public class ModifyOrganizationValidationHandler implements ValidationHandler {

	/**
	 * No configuration is read; the handler holds no state between calls.
	 */
	@Override
	public void initialize(HashMap<String, String> config) {

	}

	@Override
	public void validate(long processId, long eventId, Orchestration orchestration)
			throws ValidationException, ValidationFailedException {

		ModifyOrganizationLogger.LOGGER.log(Level.FINE, "Came inside Modify Handler");

		// Each ContextAware parameter is unwrapped to its plain value; params is a separate map,
		// so deleting orchestration parameters at the end does not change what the checks below
		// saw.
		HashMap<String, ContextAware> contextParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String entityId = target.getEntityId();
		Map<String, Object> params = new HashMap<>();
		Set<String> notModifiedAttr = new HashSet<>();
		if (contextParams != null) {
			for (String name : contextParams.keySet()) {
				Object value = contextParams.get(name);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
				params.put(name, value);
			}
		}

		// validate required attributes
		checkRequired(params, entityType);

		// validate for current org exist or not
		EntityManager em = Platform.getService(EntityManager.class);
		Entity entity = null;
		Set<String> attrs = new HashSet<>();
		attrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
		attrs.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());
		// The lookup set holds name and parent key plus every requested attribute, so the stored
		// value of each one is available for the unchanged-attribute comparison.
		attrs.addAll(params.keySet());
		Utils.checkAllowedAttributes(params, Constants.Entity.ORGANIZATION);
		// Any dynamic-rule attribute in the request rejects the whole modify with IAM-3051326,
		// whatever its value.
		for (String attributeName : params.keySet()) {
			if (OrganizationManagerUtils.isDynamicRuleAttribute(attributeName)) {
				String message = LRB.DEFAULT.getString("IAM-3051326");
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051326");
				throw valEx;
			}
		}
		// check for enforcePasswordPolicyFlag
		if (params.containsKey(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId())) {
			// The flag must match the yes, no or inherit value, ignoring case; a null value
			// matches none of them and is rejected with IAM-3051333.
			String eporFlag = (String) params
					.get(OrganizationManagerConstants.AttributeName.ORG_ENFORCE_NEW_PWD_POLICY.getId());
			if (!OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_YES.getId()
					.equalsIgnoreCase(eporFlag)
					&& !OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_NO.getId()
							.equalsIgnoreCase(eporFlag)
					&& !OrganizationManagerConstants.AttributeValue.ORG_ENFORCE_PASSWORD_POLICY_INHERIT.getId()
							.equalsIgnoreCase(eporFlag)) {
				String message = LRB.DEFAULT.getString("IAM-3051333", new Object[] { eporFlag });
				ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate", message);
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051333");
				valEx.setErrorData(new String[] { eporFlag });
				throw valEx;
			}
		}

		try {

			// The name, the parent key and every requested attribute are fetched, so the
			// unchanged-attribute comparison sees the stored value of each one.
			entity = em.findEntity(entityType, entityId, attrs);
			// Collect the attributes whose values are not modified.
			notModifiedAttr = checkAttrModifiedOrNot(entity, params);
		} catch (ProviderException pe) {
			// Only a ProviderException whose message is exactly ORGANIZATION_NOT_FOUND is reported
			// as a missing organization (IAM-3051026); any other provider failure is logged as
			// IAM-3051027 and surfaced as the generic IAM-3051022.
			if (pe.getMessage() != null && pe.getMessage().equals("ORGANIZATION_NOT_FOUND")) {
				String message = LRB.DEFAULT.getString("IAM-3051026", new Object[] { entityId });
				ModifyOrganizationLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "isOrgExist", message);
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051026");
				valEx.setErrorData(new Object[] { entityId });
				throw valEx;
			}

			else {
				String message = LRB.DEFAULT.getString("IAM-3051027", new Object[] { entityId });
				ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "isOrgExist", message, pe);
				message = LRB.DEFAULT.getString("IAM-3051022");
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051022");
				valEx.setErrorData(new Object[] { entityId });
				throw valEx;
			}
		} catch (ValidationFailedException ve) {
			// Rethrown unchanged so a rejection from checkAttrModifiedOrNot, such as IAM-3051054,
			// keeps its own code instead of being rewrapped by the generic catch below.
			throw ve;
		} catch (Exception e) {
			String message = LRB.DEFAULT.getString("IAM-3051027", new Object[] { entityId });
			ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "isOrgExist", message, e);
			message = LRB.DEFAULT.getString("IAM-3051022");
			ValidationFailedException valEx = new ValidationFailedException(message);
			valEx.setErrorCode("IAM-3051022");
			valEx.setErrorData(new Object[] { entityId });
			throw valEx;
		}
		// Getting the org name for which modification is performed.
		String orgName = (String) entity.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

		// Top Organization cannot have a null Password policy key. 
		if(params.containsKey(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId())) {
			String pwdPolicyKey =  (String) params.get(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId());
			// The Top organization is found by its stored name, ignoring case; a null or empty key
			// is refused for it, while any other organization may send either.
			if(orgName.equalsIgnoreCase("Top") && (pwdPolicyKey ==null || pwdPolicyKey.equals(""))) {
				String message = LRB.DEFAULT.getString("IAM-3051053");
				ModifyOrganizationLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validationFailedExist", message);
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051053");
				throw valEx;
			}
			OrganizationManagerUtils.validatePasswordPolicy(pwdPolicyKey);
		}

		// check for name existence property
		if (params.containsKey(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())) {
			orgName = (String) params.get(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

			// Check for cases where orgName is blank and throw the exception
			if (orgName == null || orgName.equals("")) {
				// The message names the attribute by its display name from the entity definition
				// when one exists, falling back to the attribute id; a missing Organization
				// definition becomes IAM-3051003.
				String attr = OrganizationManagerConstants.AttributeName.ORG_NAME.getId();
				try {
					EntityDefinition entityDef = em.getEntityDefinition("Organization");
					AttributeDefinition attrDef = entityDef
							.getAttributeDefinition(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
					if (attrDef != null) {
						attr = attrDef.getName();
					}
				}
				catch (NoSuchEntityException e) {
					ValidationFailedException valEx = new ValidationFailedException(e.getMessage());
					valEx.setErrorCode("IAM-3051003");
					valEx.setErrorData(new Object[]{entityId});
					throw valEx;
				}
				String message = LRB.DEFAULT.getString("IAM-3051019", new Object[] { attr });
				ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validationFailedExist",
						message);
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051019");
				valEx.setErrorData(new Object[] { attr });
				throw valEx;
			}
			// Else check for duplicates
			else if (isDuplicateOrg(entityId, orgName)) {

				String message = LRB.DEFAULT.getString("IAM-3051020", new Object[] { orgName });
				ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "isOrgExist", message);
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051020");
				valEx.setErrorData(new Object[] { orgName });
				throw valEx;
			}

		}
		// Now, check for cyclic chain
		String newParentKey = (String) params.get(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());

		// A null parent key, absent or explicitly null, skips both the cycle and the parent-status
		// checks.
		if (newParentKey != null && isCyclicChain(newParentKey, entityId)) {

			String message = LRB.DEFAULT.getString("IAM-3051025", new Object[] { orgName });
			ModifyOrganizationLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "validate", message);
			ValidationFailedException valEx = new ValidationFailedException(message);
			valEx.setErrorCode("IAM-3051025");
			valEx.setErrorData(new Object[] { orgName });
			throw valEx;
		}

		// The new parent is fetched again for its status; a parent whose status is deleted or
		// disabled cannot receive a child, and the error names that parent.
		if (newParentKey != null) {
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
			retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
			Entity parentOrg = null;
			try {
				parentOrg = OrgMgrUtil.findEntity(newParentKey, retAttrs);
			} catch (OrganizationManagerException e) {

				ValidationFailedException valEx = new ValidationFailedException(e.getMessage());
				valEx.setErrorCode(e.getErrorCode());
				valEx.setErrorData(e.getParameters());
				throw valEx;
			}

			String parentOrgStatus = (String) parentOrg
					.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
			if (parentOrgStatus.equals(OrganizationManagerConstants.AttributeValue.ORG_STATUS_DELETED.getId())
					|| parentOrgStatus.equals(OrganizationManagerConstants.AttributeValue.ORG_STATUS_DISABLED.getId())) {

				String parentOrgName = (String) parentOrg
						.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());

				String message = LRB.DEFAULT.getString("IAM-3051043", new Object[] { parentOrgName });
				ModifyOrganizationLogger.LOGGER.logp(Level.FINE, this.getClass().getName(), "isParentDeleted", message);
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051043");
				valEx.setErrorData(new Object[] { parentOrgName });
				throw valEx;
			}

		}

		//certifier user key validation
		if(params.containsKey(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId())) {
			String certifyUserKey =  (String) params.get(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId());
			// Only a non-null certifier key is validated, so clearing the certifier passes.
			if(certifyUserKey !=null) {
				OrganizationManagerUtils.validateCertifierUserKey(certifyUserKey);
			}
		}
		// Done last so every check above ran against the full request; afterwards the
		// orchestration carries only attributes whose values actually change.
		if (!notModifiedAttr.isEmpty()) {
			for(String removeAttr: notModifiedAttr) {
				orchestration.deleteParameter(removeAttr);
			}
		}
	}

	@Override
	public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException,
			ValidationFailedException {
		// Bulk modifies are not supported by this handler and always fail with an unchecked
		// exception.
		throw new RuntimeException("method not implemented");

	}

	/**
	 * Only attributes present in the request are checked, so a required attribute left out of a
	 * modify passes. A required attribute sent as null or as an empty string fails with
	 * IAM-3051019.
	 */
	private void checkRequired(Map<String, Object> attrs, String entityType) throws ValidationFailedException {
		EntityManager entityManager = Platform.getService(EntityManager.class);

		EntityDefinition entityDefinition = null;
		try {
			entityDefinition = entityManager.getEntityDefinition(entityType);
		} catch (NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3051017", new Object[] { entityType });
			ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate", message, e);
			ValidationFailedException valEx = new ValidationFailedException(message);
			valEx.setErrorCode("IAM-3051017");
			valEx.setErrorData(new Object[] { entityType });
			throw valEx;
		}

		for (String name : attrs.keySet()) {
			if (entityDefinition.getRequiredAttributeNames().contains(name)) {
				if (attrs.get(name) == null || attrs.get(name).equals("")) {
					String message = LRB.DEFAULT.getString("IAM-3051019", new Object[] { name });
					ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validate", message);
					ValidationFailedException valEx = new ValidationFailedException(message);
					valEx.setErrorCode("IAM-3051019");
					valEx.setErrorData(new Object[] { name });
					throw valEx;
				}
			}
		}
	}

	

	/*
	 * Accepts the parentKey, and traverse till it reaches the top, if it
	 * encounters the child Key during the traversal, it returns true
	 */

	private boolean isCyclicChain(String parentKey, String childKey) {
		boolean hierarchyFullyTraversed = false;

		while (!hierarchyFullyTraversed) {

			if (childKey.equalsIgnoreCase(parentKey)) {
				return true;
			}

			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId());

			// Now we will traverse upward from one parent to another , till the
			// parent Exists
			EntityManager entityMgr = Platform.getService(EntityManager.class);

			Entity entity = null;

			try {
				// Any lookup failure in the walk, including a missing ancestor, ends validation
				// with IAM-3051024.
				entity = entityMgr.findEntity("Organization", parentKey, retAttrs);

			} catch (Exception e) {
				String message = LRB.DEFAULT.getString("IAM-3051024");
				ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "checkCyclicChain",
						message, e);
				ValidationFailedException valEx = new ValidationFailedException(message);
				valEx.setErrorCode("IAM-3051024");
				throw valEx;

			}

			if (entity.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId()) == null) {
				hierarchyFullyTraversed = true;
			}

			parentKey = String
					.valueOf(entity.getAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId()));

		}
		return false;
	}

	/**
	 * Sorts requested attributes into unchanged and changed by comparing each with its stored
	 * value through equals, so values of different types count as changed. Unchanged ones are
	 * returned for removal. For the Top organization a changed attribute must pass
	 * allowedAttributeforTop, or the request is refused with IAM-3051054.
	 */
	private Set<String> checkAttrModifiedOrNot(Entity org, Map<String, Object> attrMap)
			throws ValidationFailedException {
		Set<String> notModifiedAttrSet = new HashSet<>();
		ConfigManagerInternal confService = Platform.getService(ConfigManagerInternal.class);

		for (Map.Entry<String, Object> entry : attrMap.entrySet()) {
			String attrName = entry.getKey().toString();
			Object attrValue = entry.getValue();
			Object attrDbValue = org.getAttribute(attrName);

			// Both null, or equal non-null values, count as unchanged; for example renaming an
			// organization to its current name leaves the name in the returned set.
			if (attrValue == null && attrDbValue == null) {
				notModifiedAttrSet.add(attrName);
				continue;
			} else if (attrValue != null && attrValue.equals(attrDbValue)) {
				notModifiedAttrSet.add(attrName);
				continue;
			} else {
				String orgName = (String) org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
				// If the org is top organization, then allow only password
				// policy, certifier user and custom attributes to be modified
				if (orgName.equalsIgnoreCase("Top")) {
					if (!allowedAttributeforTop(attrName, confService)) {
						String message = LRB.DEFAULT.getString("IAM-3051054", new Object[] { attrName });
						ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
								"checkAttrModifiedOrNot", message);
						ValidationFailedException valEx = new ValidationFailedException(message);
						valEx.setErrorCode("IAM-3051054");
						throw valEx;
					}
				}

				continue;
			}

		}
		return notModifiedAttrSet;
	}

	/**
	 * Combines name EQUAL with key NOT_EQUAL under AND, so the organization being modified never
	 * matches itself. Renaming org 5 to its own name returns false; renaming it to a name held by
	 * org 9 returns true. A failed search is reported as IAM-3051001.
	 */
	public boolean isDuplicateOrg(String orgKey, String orgName) {

		SearchCriteria sc2 = new SearchCriteria("Organization Name", orgName,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria sc1 = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), orgKey,
				SearchCriteria.Operator.NOT_EQUAL);
		SearchCriteria sc = new SearchCriteria(sc2, sc1, SearchCriteria.Operator.AND);

		List<Entity> entities = null;
		try {
			HashSet<String> attrs = new HashSet<String>();
			attrs.add("Organization Name");
			entities = OrgMgrUtil.findEntities(sc, attrs);
			return !entities.isEmpty();
		} catch (Exception e) {
			String message = LRB.DEFAULT.getString("IAM-3051001", new Object[] { orgName });
			ModifyOrganizationLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "isModifyFailed", message, e);
			ValidationFailedException valEx = new ValidationFailedException(message);
			valEx.setErrorCode("IAM-3051001");
			valEx.setErrorData(new Object[] { orgName });
			throw valEx;
		}

	}

	// check for allowed operation in case of Top Organization
	private boolean allowedAttributeforTop(String attrName, ConfigManagerInternal confService) {
		// Password policy and certifier keys are always allowed for Top; any other attribute is
		// allowed only when the configuration service marks it custom.
		if (attrName.equals(OrganizationManagerConstants.AttributeName.ORG_PASSWORD_POLICY_KEY.getId())
				|| attrName.equals(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId())) {
			return true;
		} else {
			try {
				oracle.iam.configservice.vo.AttributeDefinition adef = confService
						.getAttribute(Constants.Entity.ORGANIZATION, attrName);
				if (!adef.isCustomAttribute()) {
					return false;
				} else {
					return true;
				}
			} catch (Exception ex) {
				// A failed definition lookup counts as not allowed, so the change to Top is
				// rejected.
				ex.printStackTrace();
				return false;
			}
		}
	}
}
