/*
 * Turns a policy violation cause into a revoke request for the violating user and records the
 * outcome on the cause. revokeViolatingEntities takes the requestor from the violation's first
 * remediator and builds a RequestData with a justification and the violation id as a template
 * attribute. It picks the revoke target from the cause type: an application instance, an
 * entitlement instance or a role. For attribute causes, getEntitlementInstanceKey searches the
 * user's accounts for the matching entitlement instance key. The request is submitted through
 * ElevatedPrivilegeUtil, and the cause is then marked REMEDIATION_REQUESTED and saved through
 * PolicyViolationCauseManagerInternal.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.ida.exception.RemediationException;
import oracle.iam.ida.internal.api.PolicyViolationCauseManagerInternal;
import oracle.iam.ida.internal.api.RemediatorManagerInternal;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.ida.vo.PolicyViolationCauseDetails;
import oracle.iam.ida.vo.Remediator;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestTemplateAttribute;

public class RemediationHelper {

	/**
	 * Beneficiary type set on every request built here.
	 */
	public static final String USER_BENEFICIARY = "User";
	/**
	 * Name of the request template attribute that carries the policy violation's entity id.
	 */
	public static final String REQUEST_TEMPLATE_ID = "Policy Violation ID";

	public static void revokeViolatingEntities(PolicyViolation pv, PolicyViolationCause pvc)
			throws RemediationException {

		// Null arguments return quietly, with no request and no exception.
		if (pv == null || pvc == null) {
			return;
		}

		String requestor = null;
		String requestId = null;

		try {
			RemediatorManagerInternal remediatorManagerInternal = Platform
					.getService(RemediatorManagerInternal.class);
			SearchCriteria pvRemediatorSC = new SearchCriteria(Remediator.Attribute.POLICY_VIOLATION_ID.attributeName,
					pv.getEntityId(), SearchCriteria.Operator.EQUAL);
			List<Remediator> remediators = remediatorManagerInternal.search(pvRemediatorSC, null, null);

			// Only the first remediator found for the violation is used; if there is none, the
			// requestor stays null and is passed as null to the submit call.
			if (remediators != null && remediators.size() > 0) {

				Remediator remediator = remediators.get(0);
				if (remediator != null) {
					requestor = remediator.getRemediatorUserKey();
				}
			}

			RequestData requestData = new RequestData();
			// The justification is a fixed prefix, followed by the cause comment when one is set.
			String justification = "Identity Audit Revoke Request: ";
			if (pvc.getComment() != null) {
				justification += pvc.getComment();
			}
			requestData.setJustification(justification);
			List<RequestTemplateAttribute> requestTemplateAttributes = new ArrayList<RequestTemplateAttribute>();
			RequestTemplateAttribute requestTemplateAttr = new RequestTemplateAttribute(REQUEST_TEMPLATE_ID,
					RequestTemplateAttribute.TYPE.String, pv.getEntityId());
			requestTemplateAttributes.add(requestTemplateAttr);
			requestData.setTemplateAttributes(requestTemplateAttributes);

			boolean isEntitlementNotFound = false;

			// Without a target user, no request is made and the cause is not modified; the method
			// returns normally.
			if (pv.getTargetUserId() != null) {

				// Beneficiary
				Beneficiary beneficiary = new Beneficiary();
				beneficiary.setBeneficiaryKey(pv.getTargetUserId());
				beneficiary.setBeneficiaryType(USER_BENEFICIARY);

				RequestBeneficiaryEntity entity = new RequestBeneficiaryEntity();
				// Account causes revoke the account named by the remediation entity id, with the
				// cause's app instance as the subtype.
				if (PolicyViolationCauseDetails.CauseType.Account.equals(pvc.getCause().getType())) {
					entity.setEntityKey(pvc.getRemediationEntityId());
					entity.setRequestEntityType(OIMType.ApplicationInstance);
					entity.setEntitySubType(pvc.getCause().getAppInstance());
					entity.setOperation("REVOKE");
				}

				else if (PolicyViolationCauseDetails.CauseType.Attribute.equals(pvc.getCause().getType())) {
					// Attribute causes need the entitlement instance key rather than the
					// entitlement id; the lookup returns -1 when nothing matches.
					Long entAssignKey = getEntitlementInstanceKey(pv, pvc);

					// Any key that is not positive counts as not found: no request is submitted,
					// but the cause is still updated below.
					if (entAssignKey > 0) {
						entity.setRequestEntityType(OIMType.Entitlement);
						entity.setEntityKey(entAssignKey.toString());
						entity.setEntitySubType(pvc.getRemediationEntityId());
						entity.setOperation("REVOKE");
					} else {
						isEntitlementNotFound = true;
					}

				}

				else if (PolicyViolationCauseDetails.CauseType.Role.equals(pvc.getCause().getType())) {
					// Role causes use the REMOVEROLES operation, with the remediation entity id as
					// the role key.
					entity.setEntityKey(pvc.getRemediationEntityId());
					entity.setRequestEntityType(OIMType.Role);
					entity.setEntitySubType("Role");
					entity.setOperation("REMOVEROLES");
				}

				List<RequestBeneficiaryEntity> entities = new ArrayList<RequestBeneficiaryEntity>();
				entities.add(entity);
				beneficiary.setTargetEntities(entities);

				List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
				beneficiaries.add(beneficiary);
				requestData.setBeneficiaries(beneficiaries);

				PolicyViolationCauseManagerInternal pvcm = Platform.getService(PolicyViolationCauseManagerInternal.class);
				
				// When the entitlement is missing, the request id is cleared and the comment is
				// prefixed with the entitlement and user keys; with no prior comment this reads,
				// for example, "Entitlement key 5 Not Exist For User Key 7. Comments : null".
				if(!isEntitlementNotFound) {
				    requestId = ElevatedPrivilegeUtil.proessViolationRevokeRequests(requestor, requestData);
					pvc.setRemediationRequestId(requestId);
				} else {
					pvc.setRemediationRequestId(null);
					pvc.setComment(
							"Entitlement key " + pvc.getRemediationEntityId() + " Not Exist For User Key " + pv.getTargetUserId() + ". Comments : "
									+ pvc.getComment());
				}
				// The status is set and saved in both branches, so a missing entitlement also ends
				// as REMEDIATION_REQUESTED.
				pvc.setStatus(PolicyViolationCause.Status.REMEDIATION_REQUESTED);
				pvcm.modify(pvc);
			}

		} catch (Exception e) {
			// Every failure, whether from the lookup, the submit or the modify, is logged as
			// SEVERE and rethrown wrapped in RemediationException.
			IDAUtil.logger.log(Level.SEVERE, "Error revoking violation entities : " + e.getMessage(), e);
			throw new RemediationException(e);
		}

	}

	private static Long getEntitlementInstanceKey(PolicyViolation pv, PolicyViolationCause pvc) throws Exception {
		Map<String, List<Account>> accountMap = new HashMap<>();
		Set<String> userIds = new HashSet<>();
		userIds.add(pv.getTargetUserId());
		// The account search joins three conditions with AND: the user id, the cause's app
		// instance name, and the remediation entity id as entitlement id.
		SearchCriteria userCriteria = new SearchCriteria(ProvisioningConstants.AccountSearchAttribute.USER_ID.getId(), userIds, SearchCriteria.Operator.IN);
		SearchCriteria appInstnaceCriteria = new SearchCriteria(ProvisioningConstants.AccountSearchAttribute.APPINST_NAME.getId(), pvc.getCause().getAppInstance(),
				SearchCriteria.Operator.EQUAL);
		SearchCriteria entitlementCriteria = new SearchCriteria(ProvisioningConstants.EntitlementInstanceSearchAttribute.ENTITLEMENT_ID.getId(),
				pvc.getRemediationEntityId(), SearchCriteria.Operator.EQUAL);

		SearchCriteria sc = new SearchCriteria(appInstnaceCriteria, entitlementCriteria, SearchCriteria.Operator.AND);
		SearchCriteria sc1 = new SearchCriteria(userCriteria, sc,SearchCriteria.Operator.AND);
		
		Map<String, String> controls = new HashMap<String, String>();

		accountMap = ElevatedPrivilegeUtil.provServiceSearchAccounts(sc1, controls);

		if (accountMap != null) {
			// Results are keyed by user id, so only the target user's accounts are read.
			List<Account> accounts = accountMap.get(pv.getTargetUserId());
			if (accounts != null && accounts.size() > 0) {
				for (Account account : accounts) {
					
					// Only the account whose id equals the cause's remediation parent id is
					// inspected.
					if(account.getAccountID().equals(pvc.getRemediationEntityParentId())) {
					
					List<EntitlementInstance> entitlementInstances = account.getEntitlementGrants();
					if (entitlementInstances != null && entitlementInstances.size() > 0) {
						for (EntitlementInstance entitlementInstance : entitlementInstances) {

							// The remediation entity id must be numeric, or a
							// NumberFormatException propagates and the caller wraps it. The number
							// is compared to each grant's entitlement key, and the first match
							// returns that grant's instance key.
							Long entityId = Long.parseLong(pvc.getRemediationEntityId());
							if (entityId != null
									&& entityId.equals(entitlementInstance.getEntitlement().getEntitlementKey())) {
								return entitlementInstance.getEntitlementInstanceKey();
							}
						}
					}
				}
			}
			}
		}

		IDAUtil.logger.log(Level.WARNING, "Entitlement Instance not found with Ent Key --> " + pvc.getRemediationEntityId() + " for user --> "
				+ pv.getTargetUserId());
		// -1 means not found; the caller treats only keys greater than zero as found.
		return -1L;
	}

}
