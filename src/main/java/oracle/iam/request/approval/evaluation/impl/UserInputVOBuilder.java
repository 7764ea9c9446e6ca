/*
 * Fills a policy-engine ValueObject with user data for approval evaluation, taking one of three
 * paths chosen by the input string given at construction: the requester, an existing target user,
 * or the requested user. buildVO stores the request in a field that the populate helpers read, so
 * it must run before any of them. The requester path adds the requester's stored attributes, role
 * names and admin role names. Admin roles are gathered per organization of each beneficiary or
 * target user, intersected across those organizations, then widened with roles from the
 * requester's own admin-role lookup. The requested-user path loads the first beneficiary's stored
 * attributes when the request model has beneficiaries, and otherwise copies qualifying attributes
 * of the first target entity from the request. Values go under the prefixes "requester.", "user."
 * or "existingUser.".
 */
package oracle.iam.request.approval.evaluation.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleServiceInternal;
import oracle.iam.platform.authopss.vo.AdminRole;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder;
import oracle.iam.request.approval.evaluation.exception.PolicyEngineInputVOBuilderException;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

public class UserInputVOBuilder implements PolicyEngineInputVOBuilder {

	// Use this instance variable to get input variable definition
	private String allowedInput;

	// Request Object
	private Request request;

	// flag to check user request type
	private boolean isExistingEntity;

	// requester flag
	private boolean isRequester;

	// constants
	private static final String REQUESTER_PREFIX = "requester.", USER_PREFIX = "user.",
			EXISTING_USER_PREFIX = "existingUser.", ROLES_PREFIX = "roles", ADMIN_ROLES_PREFIX = "adminRoles",
			USER_ORG_ATTR_NAME = "Organization", USR_ORG_KEY = UserManagerConstants.AttributeName.USER_ORGANIZATION
					.getId();

	/**
	 * Leaves allowedInput null and both flags false, so buildVO takes the requested-user path.
	 */
	public UserInputVOBuilder() {
	}

	/**
	 * A value equal to "requester" in any case sets isRequester; a value starting with "existing"
	 * (case-sensitive) sets isExistingEntity. Both can be checked independently, but buildVO tests
	 * isRequester first. For example, "existingUser" selects the existing-user path, and
	 * "Requester" selects the requester path. A null input throws NullPointerException here.
	 */
	UserInputVOBuilder(String input) {
		this.allowedInput = input;
		this.isExistingEntity = input.startsWith("existing");
		this.isRequester = "requester".equalsIgnoreCase(input);

	}

	/*
	 * @see
	 * oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder#buildVO(oracle.
	 * iam.policyengine.vo.ValueObject, oracle.iam.request.vo.Request)
	 */
	public ValueObject buildVO(ValueObject objectvo, Request req) throws PolicyEngineInputVOBuilderException {

		RequestLogger.LOGGER.entering(this.getClass().getName(), "buildVO");
		// Every helper below reads the request from this field rather than from a parameter, so it
		// is set before dispatching.
		this.request = req;
		RequestLogger.LOGGER.fine("UserInputVOBuilder: Input str: " + allowedInput);

		// The requester branch returns at once, so the exiting log below is written only for the
		// other two paths.
		if (isRequester) {
			// populate data for requester
			return populateRequesterData(objectvo);
		} else if (isExistingEntity) {

			// populate data for existing user as target/beneficiary
			objectvo = populateExistingUserData(objectvo);
		} else {

			// populate data for requested user
			objectvo = populateUserData(objectvo);
		}

		RequestLogger.LOGGER.exiting(this.getClass().getName(), "buildVO");
		return objectvo;
	}

	/**
	 * Populate data of the existing target user.
	 * 
	 * @param objectvo
	 * @return
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private ValueObject populateExistingUserData(ValueObject objectvo) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(this.getClass().getName(), "populateExistingUserData");
		// Only the first target entity is used; an empty target list makes get(0) throw
		// IndexOutOfBoundsException.
		RequestLogger.LOGGER.fine("UserInputVOBuilder: Populating data for Existing User: "
				+ request.getTargetEntities().get(0).getEntityKey());
		// populate entity data for existing entity

		objectvo = InputVOBuilderUtil.populateExistingEntityData(OIMType.User.getValue(),
				request.getTargetEntities().get(0).getEntityKey(), objectvo, EXISTING_USER_PREFIX);

		RequestLogger.LOGGER.exiting(this.getClass().getName(), "populateExistingUserData");
		return objectvo;
	}

	/**
	 * Populate data of the beneficiary or the requested user.
	 * 
	 * @param objectvo
	 * @return
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private ValueObject populateUserData(ValueObject objectvo) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(this.getClass().getName(), "populateUserData");
		// check for beneficiary involved
		RequestService reqservice = Platform.getService(RequestService.class);

		// get the request model for the request
		RequestModel model = null;
		try {
			// The model decides whether beneficiaries are involved; a lookup failure is logged and
			// rethrown with message IAM-2053029, built from the first target's entity type and the
			// cause's message.
			model = reqservice.getModel(request.getRequestModelName());
		} catch (RequestServiceException e) {
			Serializable[] params = new Serializable[] { request.getTargetEntities().get(0).getRequestEntityType(),
					e.getMessage() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE,
					LRB.DEFAULT.getString("IAM-2053029", params), e);

			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053029", params), e);
		}
		// check beneficiary enabled
		if (model.isBeneficiaryExists()) {
			// Only the first beneficiary's stored attributes are loaded, and they go under
			// "user.", the same prefix the request-data path uses.
			RequestLogger.LOGGER.fine("UserInputVOBuilder: Populating beneficiary: "
					+ request.getBeneficiaries().get(0).getBeneficiaryKey());
			objectvo = InputVOBuilderUtil.populateExistingEntityData(OIMType.User.getValue(),
					request.getBeneficiaries().get(0).getBeneficiaryKey(), objectvo, USER_PREFIX);

		} else {
			RequestLogger.LOGGER.fine("UserInputVOBuilder: Populating User data from Request for userKey: "
					+ request.getTargetEntities().get(0).getEntityKey());
			// For modify operations , call EntityMgr API to populate all attributes
			if ("Modify User Profile".equals(objectvo.get("operation"))) {
				objectvo = InputVOBuilderUtil.populateExistingEntityData(OIMType.User.getValue(),
						request.getTargetEntities().get(0).getEntityKey(), objectvo, USER_PREFIX);
			}
			// populate userdata from request
			objectvo = populateUserDataFromRequest(objectvo);
		}
		RequestLogger.LOGGER.exiting(this.getClass().getName(), "populateUserData");
		return objectvo;
	}

	/**
	 * Populate user attributes from the request data.
	 * 
	 * @param objectvo
	 * @return
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private ValueObject populateUserDataFromRequest(ValueObject objectvo) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(this.getClass().getName(), "populateUserDataFromRequest");
		try {
			// get the dataset for the request
			RequestService reqservice = Platform.getService(RequestService.class);
			// The dataset supplies the attribute references that each entity attribute name is
			// matched against below.
			RequestDataSet reqdataset = reqservice.getRequestDataSet(request.getTargetEntities().get(0));

			// loop through the updated attributes to populate the data
			RequestEngine reqengine = RequestEngine.getfeatureEngine();
			Map<String, AttributeDefinition> attrdefmap = null;
			String userKey = request.getTargetEntities().get(0).getEntityKey();

			// An attribute is copied only when the dataset has a reference for it, that reference
			// has no child references, and it is neither masked nor a system type. A null masked
			// or system-type flag counts as false.
			for (RequestEntityAttribute curreqentityattr : request.getTargetEntities().get(0).getEntityData()) {
				// match the attribute with the one in the dataset
				AttributeReference attrRef = reqengine.getAttributeReference(curreqentityattr.getName(), reqdataset);
				if (attrRef != null) {
					List<AttributeReference> child = attrRef.getAttributeReference();
					boolean ismasked = attrRef.isMasked() == null ? false : attrRef.isMasked().booleanValue();
					boolean isMultiValued = attrRef.isMultiValued();
					boolean issystemtype = attrRef.isSystemType() == null ? false : attrRef.isSystemType().booleanValue();
					if (child.size() <= 0 && !ismasked && !issystemtype) {
						// populate the attribute refmap if not populated
						if (null == attrdefmap) {
							// The user attribute definitions are fetched lazily, at most once per
							// call, and only if at least one attribute qualifies.
							attrdefmap = Utils.getEntityAttrsDef(OIMType.User.getValue());
						}
						Object value = null;
						// A multi-valued reference takes the value list; otherwise the single
						// value is used.
						if (isMultiValued) {
							value = curreqentityattr.getValues();
						} else {
							value = curreqentityattr.getValue();
						}
						// populate the attributes in the objectvo
						InputVOBuilderUtil.populateVOAttributes(OIMType.User.getValue(), attrRef.getAttrRef(), value,
								objectvo, USER_PREFIX, attrdefmap, userKey);
					}
				}
			}

		} catch (RequestServiceException e) {
			// Dataset failures are logged and rethrown with message IAM-2053028, built from the
			// first target's entity type and the cause's message.
			Serializable[] params = new Serializable[] { request.getTargetEntities().get(0).getRequestEntityType(),
					e.getMessage() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE,
					LRB.DEFAULT.getString("IAM-2053028", params), e);
			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053028", params), e);
		}
		RequestLogger.LOGGER.fine("UserInputVOBuilder: Populated User data from request successfully.");
		RequestLogger.LOGGER.exiting(this.getClass().getName(), "populateUserDataFromRequest");
		return objectvo;
	}

	/**
	 * Populate Requester data
	 * 
	 * @param objectvo
	 * @return
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private ValueObject populateRequesterData(ValueObject objectvo) throws PolicyEngineInputVOBuilderException {
		String userKey = request.getRequesterKey();
		RequestLogger.LOGGER.fine("UserInputVOBuilder: Populating inputVO with requester data: " + userKey);
		// With no requester key, the VO is returned unchanged and no role lookups are made.
		if (userKey != null) {

			// populate user attributes
			objectvo = InputVOBuilderUtil.populateExistingEntityData(OIMType.User.getValue(), userKey, objectvo,
					REQUESTER_PREFIX);

			// populate user roles and admin roles
			objectvo = populateUserRolesAndAdminRoles(objectvo, userKey, REQUESTER_PREFIX);
		}
		return objectvo;
	}

	/**
	 * returns list of assigned role name for given user key.
	 * 
	 * @param userKey
	 * 
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private List<String> getAssignedRoles(String userKey) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(this.getClass().getName(), "getAssignedRoles");
		RoleManager roleManager = Platform.getService(RoleManager.class);
		List<Role> roles = null;
		try {
			// A membership failure is wrapped as IAM-2053027 with the user key and the cause's
			// message.
			roles = roleManager.getUserMemberships(userKey, true);
		} catch (UserMembershipException e) {
			Serializable[] params = new Serializable[] { userKey, e.getMessage() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE,
					LRB.DEFAULT.getString("IAM-2053027", params), e);

			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053027", params), e);
		}
		List<String> roleNames = new ArrayList<>();
		// A null membership list yields an empty name list; each name is read from the role's
		// ROLE_NAME attribute.
		if (roles != null) {
			for (Role role : roles) {
				String roleName = (String) role.getAttributes().get(RoleManagerConstants.ROLE_NAME);
				roleNames.add(roleName);
			}
		}
		RequestLogger.LOGGER.fine("Populated inputVO with user roles: " + roleNames);
		RequestLogger.LOGGER.exiting(this.getClass().getName(), "getAssignedRoles");
		return roleNames;
	}

	/**
	 * returns admin roles of the requester for the request's beneficiaries or target users.
	 * 
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private Set<String> getAdminRolesAssignedToRequester() throws PolicyEngineInputVOBuilderException {

		RequestLogger.LOGGER.entering(this.getClass().getName(), "getAssignedAdminRolesForRequester");
		Set<String> adminRoles = null;
		AdminRoleServiceInternal adminRoleSvc = Platform.getService(AdminRoleServiceInternal.class);
		Map<String, Set<String>> adminRolesMap = new HashMap<String, Set<String>>();

		// Beneficiaries take precedence. Only when there are none are target entities used, and
		// then only if the first one is of type User. Each target entity is then treated as a
		// user.
		if (request.getBeneficiaries() != null && !request.getBeneficiaries().isEmpty()) {
			for (Beneficiary benef : request.getBeneficiaries()) {
				populateBeneficiaryOrgSpecificAdminRoles(request.getRequesterKey(), benef.getBeneficiaryKey(),
						adminRolesMap);
			}
		} else if ((request.getTargetEntities() != null && !request.getTargetEntities().isEmpty())
				&& request.getTargetEntities().get(0).getRequestEntityType().equals(OIMType.User)) {
			for (RequestEntity entity : request.getTargetEntities()) {
				populateTargetUserOrgSpecificAdminRoles(request.getRequesterKey(), entity, adminRolesMap);
			}

		}
		// Keeps only the admin roles the requester holds in every organization involved. Example:
		// org 10 {A, B} and org 20 {B, C} give {B}. With no organizations, the result is an empty
		// set.
		adminRoles = calculateIntersectionOfAdminRoles(adminRolesMap);
		/**
		 * Calculate user's home org admins
		 */
		List<AdminRole> homeOrgRoles = adminRoleSvc.getAdminRolesForUser(request.getRequesterKey(), null);
		for (AdminRole role : homeOrgRoles) {
			// include non-scoped roles directly
			if (!role.isScoped()) {
				adminRoles.add(role.getRoleName());
			} else {
				if ((request.getTargetEntities() != null && !request.getTargetEntities().isEmpty())
						&& request.getTargetEntities().get(0).getRequestEntityType().equals(OIMType.Role)) {
					adminRoles.add(role.getRoleName());
				}
			}

		}

		RequestLogger.LOGGER.fine("Populated inputVO with user adminRoles: " + adminRoles);
		RequestLogger.LOGGER.exiting(this.getClass().getName(), "getAssignedAdminRolesForRequester");
		return adminRoles;
	}

	/**
	 * populate admin roles for given beneficiary.
	 * 
	 * @param userKey
	 * @param beneficiary
	 * @param adminRolesMap
	 * 
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private void populateBeneficiaryOrgSpecificAdminRoles(String userKey, String beneficiary,
			Map<String, Set<String>> adminRolesMap) throws PolicyEngineInputVOBuilderException {
		AdminRoleServiceInternal adminRoleSvc = Platform.getService(AdminRoleServiceInternal.class);
		// A beneficiary with no organization, or not found, yields a null org id. HashMap accepts
		// null as a key, so all such beneficiaries share one entry.
		String orgId = getUserOrgId(beneficiary);
		// Stored values are never null, so a null get means the organization has not been looked
		// up yet. Each organization is queried only once per request, however many users share it.
		if (adminRolesMap.get(orgId) == null) {
			List<AdminRoleMembership> rolesInOrg = adminRoleSvc.listUsersMembership(userKey, null, orgId, null);
			Set<String> adminRoleNames = new HashSet<String>();
			for (AdminRoleMembership role : rolesInOrg) {
				adminRoleNames.add(role.getAdminRoleName());
			}
			adminRolesMap.put(orgId, adminRoleNames);
		}
	}

	/**
	 * populate admin roles for given target user.
	 * 
	 * @param userKey
	 * @param userEntity
	 * @param adminRolesMap
	 * 
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private void populateTargetUserOrgSpecificAdminRoles(String userKey, RequestEntity userEntity,
			Map<String, Set<String>> adminRolesMap) throws PolicyEngineInputVOBuilderException {
		AdminRoleServiceInternal adminRoleSvc = Platform.getService(AdminRoleServiceInternal.class);
		String orgId = null;
		// For a "CREATE" operation, the organization is read from the request's own attributes;
		// for any other operation, it is read from the stored user record by entity key.
		if ("CREATE".equals(userEntity.getOperation())) {
			orgId = getUserOrgIdFromRequestData(userEntity);
		} else {
			orgId = getUserOrgId(userEntity.getEntityKey());
		}

		if (adminRolesMap.get(orgId) == null) {
			List<AdminRoleMembership> rolesInOrg = adminRoleSvc.listUsersMembership(userKey, null, orgId, null);
			Set<String> adminRoleNames = new HashSet<String>();
			for (AdminRoleMembership role : rolesInOrg) {
				adminRoleNames.add(role.getAdminRoleName());
			}
			adminRolesMap.put(orgId, adminRoleNames);
		}

	}

	/**
	 * Method to get the organization id of given user.
	 * 
	 * @param userKey
	 * @return string orgId
	 * @throws PolicyEngineInputVOBuilderException
	 */
	public String getUserOrgId(String userKey) throws PolicyEngineInputVOBuilderException {
		String orgId = null;
		EntityManager em = Platform.getService(EntityManager.class);
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(USR_ORG_KEY);
		// The lookup is an equality match on the user key that returns only the organization
		// attribute.
		SearchCriteria criteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), userKey,
				SearchCriteria.Operator.EQUAL);
		try {
			// The 0 and 1 arguments bound the rows returned, so at most the first match is
			// examined.
			List<Entity> matchedUsers = em.findEntities("User", criteria, retAttrs, 0L, 1L, null,
					null);
			// The organization attribute is cast to Long. A missing user, or a null organization,
			// leaves orgId null. For example, an attribute value of 42L yields "42".
			if (matchedUsers != null && matchedUsers.size() > 0
					&& (Long) matchedUsers.get(0).getAttribute(USR_ORG_KEY) != null) {
				orgId = ((Long) matchedUsers.get(0).getAttribute(USR_ORG_KEY)).toString();
			}

		} catch (Exception e) {
			Serializable[] params = new Serializable[] { OIMType.User.getValue(), userKey, e.getMessage() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE,
					LRB.DEFAULT.getString("IAM-2053026", params), e);

			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053026", params), e);
		}
		RequestLogger.LOGGER.fine("UserInputVOBuilder: Returning OrgId: " + orgId + " for user: " + userKey);
		return orgId;
	}

	/**
	 * Method to calculate intersection of the user's admin roles in all the organizations.
	 * 
	 * @param adminRolesMap
	 * @return Set<String> adminRoles.
	 */
	private Set<String> calculateIntersectionOfAdminRoles(Map<String, Set<String>> adminRolesMap) {
		Set<String> adminRoles = new HashSet<String>();
		if (adminRolesMap.isEmpty()) {
			return adminRoles;
		}
		boolean isFirst = true;
		for (String orgId : adminRolesMap.keySet()) {
			Set<String> orgRoles = adminRolesMap.get(orgId);
			// The first organization's set is adopted as-is rather than copied, so retainAll later
			// changes that map entry. After the first pass, isFirst alone decides, so an empty
			// first set keeps the result empty. HashMap iteration order does not change the
			// result, because intersection is order-independent.
			if (adminRoles.isEmpty() && isFirst) {
				adminRoles = orgRoles;
				isFirst = false;
			} else {
				RequestLogger.LOGGER.fine("UserInputVOBuilder: Calculating intersection of " + adminRoles + " & " + orgRoles);
				adminRoles.retainAll(orgRoles);
				RequestLogger.LOGGER.fine("UserInputVOBuilder: intersection: " + adminRoles);
			}
		}
		RequestLogger.LOGGER.fine("UserInputVOBuilder: Intersection of all admin roles: " + adminRoles);
		return adminRoles;

	}

	/**
	 * populate roles and admin roles for the requester.
	 * 
	 * @param objectvo
	 * @param userKey
	 * @param inputPrefix
	 * 
	 * @throws PolicyEngineInputVOBuilderException
	 */
	private ValueObject populateUserRolesAndAdminRoles(ValueObject objectvo, String userKey, String inputPrefix)
			throws PolicyEngineInputVOBuilderException {
		// Only the requester prefix adds roles. Any other prefix returns the VO unchanged.
		if (REQUESTER_PREFIX.equals(inputPrefix)) {
			// get assigned roles
			List<String> roleNames = getAssignedRoles(userKey);
			objectvo.put(inputPrefix + ROLES_PREFIX, roleNames);
			// get assigned admin roles
			Set<String> adminRoleNames = null;
			adminRoleNames = getAdminRolesAssignedToRequester();
			// The admin-role set is copied into an ArrayList before being placed in the VO,
			// matching the list type used for the role names.
			objectvo.put(inputPrefix + ADMIN_ROLES_PREFIX, new ArrayList<String>(adminRoleNames));
		}

		return objectvo;
	}

	/**
	 * This method fetches user organization id from Requested Data
	 * 
	 * @param userEntity
	 * @return string orgId
	 */
	private String getUserOrgIdFromRequestData(RequestEntity userEntity) {
		String orgId = null;
		for (RequestEntityAttribute attr : userEntity.getEntityData()) {
			// The attribute name is matched case-insensitively against "Organization", and only
			// Long values are accepted. The first match wins; if none matches, null is returned.
			if (USER_ORG_ATTR_NAME.equalsIgnoreCase(attr.getName()) && attr.getValue() != null
					&& attr.getValue() instanceof Long) {
				orgId = ((Long) attr.getValue()).toString();
				break;
			}
		}
		return orgId;
	}


}
