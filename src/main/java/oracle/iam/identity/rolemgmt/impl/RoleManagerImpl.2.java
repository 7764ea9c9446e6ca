package oracle.iam.identity.rolemgmt.impl;

import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.tcResultSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.IdentityException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleManagerException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleConsolidation;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * Implements role search, similar-role analysis and role grants, where grants are submitted as
 * requests through the unified service.
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {
	private transient OrchestrationEngine m_orchestrationEngine = null;

	protected String CLASS_NAME;

	@Override
	public List<RoleConsolidation> getSimilarRoles(Role role) throws AccessDeniedException, RoleManagerException {

		String DEBUG = "VIEW_ANALYTICS - ";
		Date operStart = new Date();

		List<RoleConsolidation> similarRoles = new ArrayList<RoleConsolidation>();
		Map<Float, List<String>> topMatches = new HashMap<Float, List<String>>();

		int pageSize = 100;
		int end = pageSize;
		OIMInternalClient oimClient = null;

		String loggedInUserName = ContextManager.getOIMUser();

		try {
			oimClient = Utils.beginLegacyAuth();

			ProvisioningServiceInternal psi = oimClient.getService(ProvisioningServiceInternal.class);
			ProvisioningService provisioningService = oimClient.getService(ProvisioningService.class);

			Serializable apObj = (Serializable) role.getAttribute("Access Policies");

			List<String> ap = new ArrayList<String>();

			// Only a role with an entity id has stored access policies. A role without one is
			// judged by its attribute alone.
			if (role.getEntityId() != null) {
				tcGroupOperationsIntf groupOperations = (tcGroupOperationsIntf) oimClient.getService(tcGroupOperationsIntf.class);
				tcResultSet result = groupOperations.getAssignedProvisionPolicies(Long.valueOf(role.getEntityId()));

				if (!result.isEmpty()) {
					for (int i = 0; i < result.getTotalRowCount(); i++) {
						result.goToRow(i);
						// Policy keys are kept as decimal strings to match the string keys that
						// come from the role attribute.
						ap.add(new Long(result.getLongValue("Access Policies.Key")).toString());
					}
				}
			}

			// A list attribute is appended to the stored policies, so keys may repeat. The repeats
			// collapse once entitlement keys are gathered into a set.
			if (apObj instanceof List) {
				ap.addAll((List) apObj);
			} else {
				// A map attribute carries pending changes. DELETE is applied before ADD, so a key
				// listed in both ends up present. removeAll drops every copy of a deleted key.
				if (apObj instanceof Map) {
					List<String> addAP = (List) ((Map) apObj).get("ADD");
					List<String> delAP = (List) ((Map) apObj).get("DELETE");

					if (delAP != null) {
						ap.removeAll(delAP);
					}

					if (addAP != null) {
						ap.addAll(addAP);
					}

				}
			}

			Date startDate = new Date();
			List<Entitlement> entitlements = provisioningService.getEntitlementsForAccessPolicies(ap, new HashMap<String, Object>());

			Date endDate = new Date();
			__.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
					DEBUG + "getSimilarRoles: getEntitlementsFromAccessPolicies() TIME (for "
							+ entitlements.size() + " entitlements) = "
									+ (endDate.getTime() - startDate.getTime()) + " ms");

			// With no entitlements there is nothing to compare, and an empty list is returned.
			if ((entitlements == null) || (entitlements.isEmpty())) {
				return similarRoles;
			}

			Set<String> entitlementKeys = new HashSet<String>();

			for (Entitlement ent : entitlements) {
				// Keys are turned into strings so they compare equal to the string keys returned
				// by getRolesForEntitlements.
				entitlementKeys.add(String.valueOf(ent.getEntitlementKey()));
			}

			__.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
					"getSimilarRoles: current role's entitlement keys = " + entitlementKeys);

			startDate = new Date();
			Map<String, List<String>> rolesWithEntitlements = new HashMap<String, List<String>>();
			rolesWithEntitlements = psi.getRolesForEntitlements(new ArrayList<String>(entitlementKeys));
			endDate = new Date();

			__.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
					DEBUG + "getRolesForEntitlements() TIME = "
							+ (endDate.getTime() - startDate.getTime()) + " ms");

			// Removes the role being analysed so it does not match itself. For a role with no
			// entity id this removes nothing.
			rolesWithEntitlements.remove(role.getEntityId());

			__.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
					DEBUG + "Total matching roles = " + rolesWithEntitlements.size());

			for (String otherRole : rolesWithEntitlements.keySet()) {
				List<String> otherEntitlements = rolesWithEntitlements.get(otherRole);

				if ((otherEntitlements == null) || (otherEntitlements.size() <= 0)) {
					continue;
				}

				Set<String> otherEntitlementKeys = new HashSet<String>(otherEntitlements);
				otherEntitlementKeys.addAll(otherEntitlements);

				__.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: other role's (" + otherRole + ") entitlement keys = "
								+ otherEntitlementKeys);

				Set<String> totalEntitlementKeys = new HashSet<String>();
				totalEntitlementKeys.addAll(new HashSet<String>(entitlementKeys));
				totalEntitlementKeys.addAll(new HashSet<String>(otherEntitlementKeys));

				__.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: totalEntitlements.size() = " + totalEntitlementKeys.size());

				otherEntitlementKeys.retainAll(entitlementKeys);

				__.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: common entitlement keys = " + otherEntitlementKeys);

				float total = totalEntitlementKeys.size();
				float common = otherEntitlementKeys.size();

				__.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: (other role =" + otherRole + ") total = " + total);

				__.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: (other role = " + otherRole + ") common = " + common);

				// Match percentage is the Jaccard ratio: shared keys over the union of both roles'
				// keys, times 100. For example, {1,2,3} against {2,3,4} gives 2 / 4 * 100 = 50.
				// The total is at least 1 because entitlementKeys is non-empty here, so it never
				// divides by zero.
				float matchPercentage = (common / total) * 100.0F;

				__.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles",
						"getSimilarRoles: (other role = " + otherRole + ") matchPercentage = "
								+ matchPercentage);

				// The 50% threshold is inclusive. Roles below it are never stored.
				if (matchPercentage >= 50.0D) {
					// Buckets are keyed by the exact float value, so roles are grouped only when
					// their ratios compute to the same float.
					List<String> current = (List) topMatches.get(Float.valueOf(matchPercentage));

					if (current == null) {
						current = new ArrayList<String>();
						topMatches.put(Float.valueOf(matchPercentage), current);
					}

					current.add(otherRole);
				}

				// Keeps at most three distinct percentage buckets by dropping the lowest one once
				// a fourth appears. For example, with buckets 100, 75 and 60, a new 55 is added
				// and then removed at once. Each bucket may hold several roles.
				if (topMatches.size() > 3) {
					TreeSet<Float> sortedKeySet = new TreeSet<Float>(topMatches.keySet());
					topMatches.remove(sortedKeySet.iterator().next());
				}
			}

			// Loads the stored membership rule of the current role when the caller's Role lacks
			// one. The membership match computed below then sees the rule.
			if ((topMatches != null) && (!topMatches.isEmpty()) && (role.getEntityId() != null)) {
				SearchRule rule = (SearchRule) role
						.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

				if (rule == null) {
					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

					Role fetchedRole = (Role) getRoleManagerInternal().getDetails(role.getEntityId(), retAttrs);

					role.setAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, fetchedRole.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE));
				}
			}

			int ROLES_TO_RETURN = 3;

			// Walks the buckets from highest to lowest match. Within one bucket, roles come in the
			// order of the map returned by getRolesForEntitlements.
			Iterator<Float> iter = new TreeSet<Float>(topMatches.keySet()).descendingIterator();

			while (iter.hasNext()) {
				Float match = iter.next();
				List<String> roles = (List<String>) topMatches.get(match);

				for (String roleMatchKey : roles) {
					RoleConsolidation r = new RoleConsolidation(match, roleMatchKey);

					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(RoleManagerConstants.ROLE_NAME);
					retAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);

					Role roleMatch = getRoleManagerInternal().getDetails(roleMatchKey,
							retAttrs);

					r.setRoleName(roleMatch.getName());
					r.setMainEntitlementKeys(new ArrayList<String>(entitlementKeys));

					r.setRoleEntitlementKeys(rolesWithEntitlements.get(roleMatchKey));

					r.setMainRoleKey(role.getEntityId());

					Float membershipMatch = RoleManagerUtils.computeMembershipMatch(role,
							roleMatch);

					r.setRoleMembershipMatch(membershipMatch);

					similarRoles.add(r);

					__.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
							"getSimilarRoles: matched role = " + r);

					// Stops after three roles even if the current bucket still holds more. The
					// check after the inner loop ends the outer walk as well.
					if (similarRoles.size() == ROLES_TO_RETURN) {
						break;
					}
				}

				if (similarRoles.size() == ROLES_TO_RETURN) {
					break;
				}
			}

		} catch (Exception e) {
			// Every failure inside, whatever its type, is reported as a RoleManagerException with
			// code IAM-3056210.
			throw (RoleManagerException) RoleManagerUtils.createException(new RoleManagerException(e), e, "IAM-3056210", null);
		} finally {
			if (role.getEntityId() != null) {
				Utils.endLegacyAuth(oimClient, loggedInUserName);
			}

		}

		__.LOGGER.logp(Level.INFO, getClass().getName(), "getSimilarRoles", "IAM-3056218",
				new Object[] { Integer.valueOf(similarRoles.size()) });

		Date operEnd = new Date();

		__.LOGGER.logp(Level.FINE, getClass().getName(), "getSimilarRoles",
				DEBUG + "Role consolidation TIME = "
						+ (operEnd.getTime() - operStart.getTime()) + " ms");

		return similarRoles;
	}

	@Override
	public List<Role> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleSearchException {
		String METHOD_NAME = "search";
		String ENTITY = "Role";

		RoleManagerUtils.loggerBegin(this.CLASS_NAME, "search", new Object[] { criteria, retAttrs, configParams });

		List<Obligation> obligations = hasAccess(PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		SearchCriteria hasAccessSearchCriteria = convertToSearchCriteria(obligations);

		List<Entity> matchedRoles = new ArrayList<Entity>();
		List<Role> searchRoles = new ArrayList<Role>();
		try {
			// A null or empty attribute set means all Role attributes plus foreign search
			// attributes. If the entity attributes cannot be loaded, the search fails.
			if ((retAttrs == null) || (retAttrs.size() == 0)) {
				retAttrs = RoleManagerUtils.getEntityAttributes(ENTITY);
				if (retAttrs == null) {
					String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
					RoleSearchException rse = new RoleSearchException(message);
					rse.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
					throw rse;
				}

				Utils.insertForeignSearchAttrs(retAttrs, ENTITY);
				RoleManagerUtils.debug(this.CLASS_NAME, METHOD_NAME, " - retAttrs = " + retAttrs);
			}

			if (OIMEnv.isLDAPDataProvider()) {
				retAttrs.remove(RoleManagerConstants.ROLE_NAMESPACE);
				retAttrs.remove(RoleManagerConstants.ROLE_CATEGORY_NAME);
			}

			// When the caller passes a non-empty set, that set is modified in place by these
			// removals and by the addAll below.
			retAttrs.remove(RoleManagerConstants.ROLE_KEY);

			// Attributes split out here are not passed to the search. They are added back before
			// getRoles builds the results.
			Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);

			// The caller's criteria are ANDed with the view obligations, so results stay within
			// what the current user may view.
			if (hasAccessSearchCriteria != null) {
				criteria = new SearchCriteria(criteria, hasAccessSearchCriteria,
						SearchCriteria.Operator.AND);
			}

			RoleManagerSearch searcher = new RoleManagerSearch();

			matchedRoles = searcher.search(criteria, retAttrs, configParams);

			// A null search result yields an empty list rather than null.
			if (matchedRoles == null) {
				return searchRoles;
			}

			retAttrs.addAll(additionalAttrs);
			searchRoles = getRoles(matchedRoles, retAttrs);
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.WARNING, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);

			throw new RoleSearchException(e);
		}

		RoleManagerUtils.loggerEnd(this.CLASS_NAME, METHOD_NAME, Integer.valueOf(matchedRoles.size()));

		return searchRoles;
	}

	@Override
	public RoleManagerResult grantRole(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		return grantRole(roleKey, userKeys, relationshipAttrs, true);
	}

	@Override
	public RoleManagerResult grantRole(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrsList) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		return grantRole(roleKey, userKeys, relationshipAttrsList, true);
	}

	@Override
	public String grantRoleRequest(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		Set<String> roleKeys = new HashSet<String>(1);
		roleKeys.add(roleKey);

		List<Map<String, Serializable>> relationshipAttrList = new ArrayList<Map<String, Serializable>>();
		Map<String, Serializable> relAttrs = new HashMap<String, Serializable>();
		if ((relationshipAttrs != null) && (!relationshipAttrs.isEmpty())) {
			for (String key : relationshipAttrs.keySet()) {
				// Only null or Serializable values are kept. Others are dropped without error,
				// because request data needs Serializable values.
				if ((relationshipAttrs.get(key) == null) || ((relationshipAttrs.get(key) instanceof Serializable))) {
					relAttrs.put(key, (Serializable) relationshipAttrs.get(key));
				}
			}
		}
		// The single map is wrapped in a list to fit the list-based grantRoles signature.
		relationshipAttrList.add(relAttrs);

		List<String> userKeysList = new ArrayList<String>();
		userKeysList.addAll(userKeys);

		return grantRoles(roleKeys, userKeysList, relationshipAttrList, OIMService.Intent.REQUEST).getRequestID();
	}

	@Override
	public String grantRoleRequest(String roleKey, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		Set<String> roleKeys = new HashSet<String>(1);
		roleKeys.add(roleKey);
		return grantRoles(roleKeys, userKeys, relationshipAttrs, OIMService.Intent.REQUEST).getRequestID();
	}

	private OperationResult grantRoles(Set<String> roleKeys, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrs, OIMService.Intent intent) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		return grantRoles(roleKeys, userKeys, relationshipAttrs, OIMService.Intent.REQUEST, "ASSIGNROLES");
	}

	private OperationResult grantRoles(Set<String> roleKeys, List<String> userKeys, List<Map<String, Serializable>> relationshipAttrs, OIMService.Intent intent, String requestModel) throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		String METHOD_NAME = "grantRoleRequest";
		String OPERATION = "CREATE";
		String ENTITY = "RoleUser";

		RequestData requestData = null;
		OperationResult result;
		try {
			requestData = prepareRequestData(userKeys, roleKeys, relationshipAttrs, requestModel);
			result = null;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			throw new RoleGrantException(e.getMessage(), e);
		}
		try {
			RoleManagerUtils.logger(Level.FINER, this.CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[] { "CREATE", "RoleUser", roleKeys });

			result = Utils.invokeUnifiedService(requestData, intent);

			RoleManagerUtils.logger(Level.INFO, this.CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { "CREATE", result.getOperationStatus() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

			// The kernel's error data is carried over as string parameters on the identity-level
			// exception.
			ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());

			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
			throw exception;
		} catch (OIMServiceException ose) {
			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);

			String code = ose.getErrorCode();

			// These two service codes are reported as an authorization failure for the modify
			// action. Every other code becomes a RoleGrantException that keeps the code, message
			// and data.
			if ((!"IAM-2050140".equals(code)) && (!"IAM-2050141".equals(code))) {
				RoleGrantException rge = new RoleGrantException(ose.getMessage(), ose);

				rge.setErrorMessage(ose.getErrorMessage());
				rge.setErrorCode(ose.getErrorCode());
				rge.setErrorData(ose.getErrorData());
				throw rge;
			}
			throw createAuthzException(PolicyConstants.RoleActions.MODIFY.getId(), ose);
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			throw new RoleGrantException(e.getMessage(), e);
		}

		OrchestrationResult orchResult = result.getOrchestrationResult();

		// A compensated or failed orchestration throws even though the call itself returned
		// normally.
		if ((orchResult != null) && ((orchResult.getProcessStatus() == OrchestrationEngine.ProcessStatus.COMPENSATED) || (orchResult.getProcessStatus() == OrchestrationEngine.ProcessStatus.FAILED))) {
			Throwable e = m_orchestrationEngine.getFailureReason(orchResult.getProcessId());
			RoleGrantException exp = new RoleGrantException(e.getMessage(), e);

			// Prefers the error code and parameters of an IdentityException cause. Otherwise the
			// extracted failure message becomes the only parameter.
			if ((e.getCause() != null) && ((e.getCause() instanceof IdentityException))) {
				IdentityException unEx = (IdentityException) e.getCause();
				exp.setErrorCode(unEx.getErrorCode());
				exp.setParameters(unEx.getParameters());
			} else {
				exp.setParameters(new String[] { UserManagerUtils.extractErrorMessage(e.getMessage()) });
			}
			throw exp;
		}
		RoleManagerUtils.loggerEnd(this.CLASS_NAME, METHOD_NAME, result.getOperationStatus());
		return result;
	}

}
