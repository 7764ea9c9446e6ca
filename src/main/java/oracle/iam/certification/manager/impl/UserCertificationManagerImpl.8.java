package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import oracle.iam.catalog.vo.OIMType;
import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.CertificationUtil.CertificationDecision;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.platform.utils.logging.SuperLogger;
import org.springframework.beans.BeanUtils;

/**
 * Manager for user certifications. Its calculateFRD writes each line item's and line item detail's
 * final decision back to storage and records the matching action history.
 */
public class UserCertificationManagerImpl extends AbstractCertificationManager implements UserCertificationManager {

	private Logger logger = SuperLogger.getLogger();

	/**
	 * The data access object. Works with the underlying database. We make
	 * multiple calls to the DB to satisfy our business logic needs.
	 */
	private UserCertificationDao userCertificationDao;

	private CertificationStatsDao certificationStatsDao;

	private CertificationUtil certificationUtil;

	@Override
	public void calculateFRD(IdentityCertification certification) {

		// Batch size for both the user fetch and the loop's end test.
		int rowsToFetch = 1000;
		List<IDCUser> usersToUpdate = new ArrayList<IDCUser>();
		List<IDCAccountAttributeAndRoleWrapper> userEntitlementsToUpdate = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
		// Reviewer id to name map, filled from every batch's decisions.
		Map<Long, String> reviewerIdsToNameMap = new HashMap<Long, String>();
		// Integer -> Action Key
		// Long -> LineItem Entity Id
		// EntityType -> USER for the line item itself, or the line item detail type (role, account, entitlement)
		// Set<Long> -> ids for the EntityType.
		Map<Integer, Map<Long, Map<EntityType, Set<Long>>>> actionToLIToLIDetails = new HashMap<Integer, Map<Long, Map<EntityType, Set<Long>>>>();

		// Each stopwatch adds up its resume and suspend pairs over all batches. The totals are
		// logged at fine level when the method ends.
		MTSRMStopWatches stopWatches = new MTSRMStopWatches("FRD calculation stop-watches");
		SRMStopWatch fetchUsersStopWatch = stopWatches.getStopWatch("01-Fetch User Line Items (batch)");
		SRMStopWatch getUserDecisionsStopWatch = stopWatches.getStopWatch("02-Retrieve Line Item Decisions (batch)");
		SRMStopWatch fetchEntitlementsStopWatch = stopWatches.getStopWatch("03-Fetch Entitlement Line Item Details (batch)");
		SRMStopWatch getEntitlementDecisionsStopWatch = stopWatches
				.getStopWatch("04-Retrieve Line Item detail Decisions (batch)");
		SRMStopWatch updateUsersStopWatch = stopWatches.getStopWatch("05-Update User Line Items");
		SRMStopWatch updateEntitlementsStopWatch = stopWatches.getStopWatch("06-Update Entitlement Line Item Details");
		SRMStopWatch updateActionHistoryStopWatch = stopWatches.getStopWatch("07-Update History Details");

		// First, we get all users, entitlements, etc.
		PaginationContext context = new PaginationContext();
		context.setRowsToSkip(0);
		context.setRowsToFetch(rowsToFetch);

		List<IDCUser> userBatch = null;

		do {
			fetchUsersStopWatch.resume();
			List<IDCUser> list = userCertificationDao.getIDCUsersByBatchLite(certification.getId(), context);
			if (list != null && !list.isEmpty()) {
				userBatch = DaoUtils.cloneIDCUserList(list);
			} else {
				break;
			}
			fetchUsersStopWatch.suspend(userBatch == null ? 0 : userBatch.size());

			// These sets cover only the current batch. Reassigned line items are left out, so no
			// decisions are fetched for them and their details are never loaded, because
			// loadBatchUserEntitlements gets userIds.
			Set<Long> userIds = new HashSet<Long>();
			Set<Long> userEntityIds = new HashSet<Long>();
			Map<Long, Long> userIdsToUserEntityIds = new HashMap<Long, Long>();

			if (userBatch != null && userBatch.size() > 0) {
				// Collect the ids of the line items whose decisions are needed.
				for (IDCUser u : userBatch) {
					// Skip line items that were reassigned
					if (u.getWorksForMe() == CertificationConstants.LINE_ITEM_REASSIGNED
							|| u.getCertified() == CertificationConstants.LINE_ITEM_REASSIGNED) {
						continue;
					}
					userEntityIds.add(u.getEntityId());
					userIds.add(u.getId());
					userIdsToUserEntityIds.put(u.getId(), u.getEntityId());
				}

				getUserDecisionsStopWatch.resume();
				Map<Long, Map<Integer, CertificationDecision>> userDecisions = certificationUtil.getDecisions(certification,
						EntityType.USER, userEntityIds);
				getUserDecisionsStopWatch.suspend(userDecisions == null ? 0 : userDecisions.values().size());
				// Reviewer names are merged into a map that lives across all batches, and this
				// happens before the lookup below. A name found in an earlier batch can therefore
				// serve a later one.
				mergeReviewerIdsToNameMap(reviewerIdsToNameMap, userDecisions);

				for (IDCUser u : userBatch) {
					// Skip line items that were reassigned
					if (u.getWorksForMe() == CertificationConstants.LINE_ITEM_REASSIGNED
							|| u.getCertified() == CertificationConstants.LINE_ITEM_REASSIGNED) {
						continue;
					}
					Long userEntityId = u.getEntityId();
					Map<Integer, CertificationDecision> decisions = userDecisions.get(userEntityId);
					CertificationDecision frd = null;
					if (decisions != null) {
						frd = CertificationUtil.getFinalDecision(decisions);
					}

					// Every line item that is not reassigned must have a final decision, or the
					// whole run stops with IAM-8010032. The updates are collected here and written
					// only after the last batch, so an abort in any batch writes none of them.
					if (frd == null) {
						throw new CertificationIllegalStateException("IAM-8010032",
								new String[] { certification.getName(), String.valueOf(certification.getId()),
										String.valueOf(userEntityId) });
					}

					// This is null when the reviewer id has no name in the map. The change test
					// below then compares the stored name against null.
					String certifiedBy = reviewerIdsToNameMap.get(frd.getCertifiedById());

					// Update the line item only when one of its stored values differs from the final decision.
					if ((u.getWorksForMe() == null && frd.getCertified() != null)
							|| (u.getWorksForMe() != null && frd.getCertified() == null)
							|| (u.getWorksForMe() != null && !u.getWorksForMe().equals(frd.getCertified()))
							|| (u.getCertified() == null && frd.getCertified() != null)
							|| (u.getCertified() != null && frd.getCertified() == null)
							|| (u.getCertified() != null && !u.getCertified().equals(frd.getCertified()))
							|| (u.getLastAction() == null && frd.getCertified() != null)
							|| (u.getLastAction() != null && frd.getCertified() == null)
							|| (u.getLastAction() != null && !u.getLastAction().equals(frd.getCertified()))
							|| (u.getCertificationComments() == null && frd.getCertificationComments() != null)
							|| (u.getCertificationComments() != null && frd.getCertificationComments() == null)
							|| (u.getCertificationComments() != null
									&& !u.getCertificationComments().equals(frd.getCertificationComments()))
							|| (u.getCertificationDate() == null && frd.getCertificationDate() != null)
							|| (u.getCertificationDate() != null && frd.getCertificationDate() == null)
							|| (u.getCertificationDate() != null
									&& !u.getCertificationDate().equals(frd.getCertificationDate()))
							|| (u.getCertifiedBy() == null && certifiedBy != null)
							|| (u.getCertifiedBy() != null && certifiedBy == null)
							|| (u.getCertifiedBy() != null && !u.getCertifiedBy().equalsIgnoreCase(certifiedBy))) {

						// The fetched item is left as it is. Spring's copyProperties fills the
						// clone from u, and then the decision fields are overwritten. worksForMe,
						// certified and lastAction all take the final decision's certified value.
						IDCUser clone = new IDCUser();
						BeanUtils.copyProperties(u, clone);
						clone.setWorksForMe(frd.getCertified());
						clone.setCertified(frd.getCertified());
						clone.setLastAction(frd.getCertified());
						clone.setCertificationComments(frd.getCertificationComments() != null
								? frd.getCertificationComments() : "");
						clone.setCertifiedBy(certifiedBy);
						clone.setCertificationDate(frd.getCertificationDate());
						usersToUpdate.add(clone);
					}

					// History is recorded for every line item that is not reassigned, even when
					// nothing above needed updating.
					mergeActionToLIToLIDetails(actionToLIToLIDetails, u.getEntityId(), null, EntityType.USER, frd);
				}

				// Now get the roles, accounts, and entitlements of the batch.
				List<IDCAccountAttributeAndRoleWrapper> entitlements = null;

				fetchEntitlementsStopWatch.resume();
				entitlements = loadBatchUserEntitlements(certification.getId(), userIds, null);
				fetchEntitlementsStopWatch.suspend(entitlements == null ? 0 : entitlements.size());

				Set<Long> roleEntityIds = new HashSet<Long>();
				List<IDCAccountAttributeAndRoleWrapper> roleWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
				Set<Long> accountEntityIds = new HashSet<Long>();
				List<IDCAccountAttributeAndRoleWrapper> accountWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
				Set<Long> entitlementEntityIds = new HashSet<Long>();
				List<IDCAccountAttributeAndRoleWrapper> entitlementWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
				// Details of any entity type other than role, account or account attribute value
				// go into no group and are skipped.
				if (entitlements != null && entitlements.size() > 0) {
					for (IDCAccountAttributeAndRoleWrapper ent : entitlements) {
						if (ent.getEntityType().equals(EntityType.USER_ROLE)) {
							roleEntityIds.add(ent.getEntityId());
							roleWrapper.add(ent);
						} else if (ent.getEntityType().equals(EntityType.ACCOUNT)) {
							accountEntityIds.add(ent.getEntityId());
							accountWrapper.add(ent);
						} else if (ent.getEntityType().equals(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
							entitlementEntityIds.add(ent.getEntityId());
							entitlementWrapper.add(ent);
						}
					}
				}

				// Only Role, ApplicationInstance and Entitlement map to a group. Every other
				// OIMType keeps entityIds null and is skipped. Each group's decisions come from
				// one getDecisions call per batch.
				for (OIMType type : OIMType.values()) {
					Set<Long> entityIds = null;
					List<IDCAccountAttributeAndRoleWrapper> entityWrapper = null;
					EntityType entityType = EntityType.NONE;
					if (type.equals(OIMType.Role)) {
						entityIds = roleEntityIds;
						entityType = EntityType.USER_ROLE;
						entityWrapper = roleWrapper;
					} else if (type.equals(OIMType.ApplicationInstance)) {
						entityIds = accountEntityIds;
						entityType = EntityType.ACCOUNT;
						entityWrapper = accountWrapper;
					} else if (type.equals(OIMType.Entitlement)) {
						entityIds = entitlementEntityIds;
						entityType = EntityType.ACCOUNT_ATTRIBUTE_VALUE;
						entityWrapper = entitlementWrapper;
					}
					if (entityIds != null && entityIds.size() > 0) {

						// Get all the decisions in a batch
						getEntitlementDecisionsStopWatch.resume();
						Map<Long, Map<Integer, CertificationDecision>> entDecisions = certificationUtil
								.getDecisions(certification, entityType, entityIds);
						getEntitlementDecisionsStopWatch.suspend(entDecisions == null ? 0 : entDecisions.size());
						mergeReviewerIdsToNameMap(reviewerIdsToNameMap, entDecisions);

						// Now go through all the entitlement decisions to populate the above lists.
						for (IDCAccountAttributeAndRoleWrapper ent : entityWrapper) {
							Map<Integer, CertificationDecision> decisions = entDecisions.get(ent.getEntityId());
							CertificationDecision frd = null;
							if (decisions != null) {
								frd = CertificationUtil.getFinalDecision(decisions);
							}

							// Same rule for line item details, using IAM-8010033. Nothing
							// collected so far is written.
							if (frd == null) {
								throw new CertificationIllegalStateException("IAM-8010033",
										new String[] { certification.getName(), String.valueOf(certification.getId()),
												String.valueOf(ent.getEntityId()) });
							}

							String certifiedBy = reviewerIdsToNameMap.get(frd.getCertifiedById());

							// Update the detail only when one of its stored values differs from the final decision.
							if ((ent.getCertified() == null && frd.getCertified() != null)
									|| (ent.getCertified() != null && frd.getCertified() == null)
									|| (ent.getCertified() != null && !ent.getCertified().equals(frd.getCertified()))
									|| (ent.getLastAction() == null && frd.getCertified() != null)
									|| (ent.getLastAction() != null && frd.getCertified() == null)
									|| (ent.getLastAction() != null && !ent.getLastAction().equals(frd.getCertified()))
									|| (ent.getComments() == null && frd.getCertificationComments() != null)
									|| (ent.getComments() != null && frd.getCertificationComments() == null)
									|| (ent.getComments() != null
											&& !ent.getComments().equals(frd.getCertificationComments()))
									|| (ent.getCertificationDate() == null && frd.getCertificationDate() != null)
									|| (ent.getCertificationDate() != null && frd.getCertificationDate() == null)
									|| (ent.getCertificationDate() != null
											&& !ent.getCertificationDate().equals(frd.getCertificationDate()))
									|| (ent.getStatusEndDate() == null && frd.getStatusEndDate() != null)
									|| (ent.getStatusEndDate() != null && frd.getStatusEndDate() == null)
									|| (ent.getStatusEndDate() != null
											&& !ent.getStatusEndDate().equals(frd.getStatusEndDate()))
									|| (ent.getCertifiedBy() == null && certifiedBy != null)
									|| (ent.getCertifiedBy() != null && certifiedBy == null)
									|| (ent.getCertifiedBy() != null && !ent.getCertifiedBy().equalsIgnoreCase(certifiedBy))) {
								// Unlike line items, a detail also compares statusEndDate. A
								// difference only in the letter case of the reviewer name does not
								// trigger an update.
								IDCAccountAttributeAndRoleWrapper clone = new IDCAccountAttributeAndRoleWrapper();
								BeanUtils.copyProperties(ent, clone);
								clone.setCertified(frd.getCertified());
								clone.setLastAction(frd.getCertified());
								clone.setComments(frd.getCertificationComments() != null ? frd
										.getCertificationComments() : "");
								clone.setCertifiedBy(certifiedBy);
								clone.setCertificationDate(frd.getCertificationDate());
								clone.setStatusEndDate(frd.getStatusEndDate());
								userEntitlementsToUpdate.add(clone);
							}

							// The detail's history is filed under its line item's entity id, found
							// through the user id. Reassigned users were never put in
							// userIdsToUserEntityIds.
							mergeActionToLIToLIDetails(actionToLIToLIDetails,
									userIdsToUserEntityIds.get(ent.getUserId()), ent.getEntityId(), entityType, frd);
						}
					}
				}
			}

			// The offset grows by rowsToFetch, not by the rows returned. The loop ends when a
			// batch holds fewer than rowsToFetch users. For example, 2500 users are fetched at
			// offsets 0, 1000 and 2000, and the 500-row batch ends the loop. With exactly 2000
			// users, the fetch at 2000 comes back empty and the break ends it.
			context.setRowsToSkip(context.getRowsToSkip() + rowsToFetch);
		} while (userBatch != null && userBatch.size() == rowsToFetch);

		// Now do the updates.
		if (usersToUpdate.size() > 0) {
			updateUsersStopWatch.resume();
			userCertificationDao.certifyUsersJDBC(usersToUpdate);
			updateUsersStopWatch.suspend(usersToUpdate.size());
		}

		if (userEntitlementsToUpdate.size() > 0) {
			List<IDCUserRole> roles = new ArrayList<IDCUserRole>();
			List<IDCAccount> accounts = new ArrayList<IDCAccount>();
			List<IDCAccountAttribute> acctAttributes = new ArrayList<IDCAccountAttribute>();
			updateEntitlementsStopWatch.resume();
			// Each wrapper becomes the value object of its entity type. Only the decision fields
			// and the entity id are set on it.
			for (IDCAccountAttributeAndRoleWrapper w : userEntitlementsToUpdate) {
				if (w.getEntityType().equals(EntityType.USER_ROLE)) {
					IDCUserRole role = new IDCUserRole();
					role.setCertified(w.getCertified());
					role.setStatusEndDate(w.getStatusEndDate());
					role.setCertificationComments(w.getComments());
					role.setCertificationDate(w.getCertificationDate());
					role.setCertifiedBy(w.getCertifiedBy());
					role.setLastAction(w.getLastAction());
					role.setEntityId(w.getEntityId());
					roles.add(role);
				} else if (w.getEntityType().equals(EntityType.ACCOUNT)) {
					IDCAccount acct = new IDCAccount();
					acct.setCertified(w.getCertified());
					acct.setCertificationComments(w.getComments());
					acct.setCertificationDate(w.getCertificationDate());
					acct.setCertifiedBy(w.getCertifiedBy());
					acct.setStatusEndDate(w.getStatusEndDate());
					acct.setLastAction(w.getLastAction());
					acct.setEntityId(w.getEntityId());
					accounts.add(acct);
				} else if (w.getEntityType().equals(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
					IDCAccountAttribute aa = new IDCAccountAttribute();
					aa.setCertified(w.getCertified());
					aa.setCertificationComments(w.getComments());
					aa.setCertificationDate(w.getCertificationDate());
					aa.setCertifiedBy(w.getCertifiedBy());
					aa.setStatusEndDate(w.getStatusEndDate());
					aa.setLastAction(w.getLastAction());
					aa.setEntityId(w.getEntityId());
					acctAttributes.add(aa);
				}
			}
			// Suspended without a count so the conversion time counts but adds no rows. The
			// stopwatch is resumed once for each DAO call below.
			updateEntitlementsStopWatch.suspend();
			
			if (!roles.isEmpty()) {
				updateEntitlementsStopWatch.resume();
				userCertificationDao.certifyUserRolesJdbc(roles);
				updateEntitlementsStopWatch.suspend(roles.size());
			}
			if (!accounts.isEmpty()) {
				updateEntitlementsStopWatch.resume();
				userCertificationDao.certifyUserAccountsJdbc(accounts);
				updateEntitlementsStopWatch.suspend(accounts.size());
			}
			if (!acctAttributes.isEmpty()) {
				updateEntitlementsStopWatch.resume();
				userCertificationDao.certifyUserAccountAttributesJdbc(acctAttributes);
				updateEntitlementsStopWatch.suspend(acctAttributes.size());
			}
		}

		// Fix the decisions of users revoked at phase 1.
		userCertificationDao.fixDecisionsForPhase1RevokedUsers(certification.getId());

		// START Update Action History.
		// ===========================
		// Calculate FRD
		Date eventTimestamp = new Date();
		// Every event of this run shares one timestamp.
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		updateActionHistoryStopWatch.resume();
		for (Integer action : actionToLIToLIDetails.keySet()) {
			Map<Long, Map<EntityType, Set<Long>>> liToLIDetails = actionToLIToLIDetails.get(action);
			if (liToLIDetails != null) {
				// Decision actions with no matching history action produce no event.
				Integer ahAction = actionHistoryHelper.getAction(action);
				if (ahAction == null) {
					continue;
				}
				// Calculate FRD
				actionHistoryHelper.addEventData(ahAction, certification.getId(),
						CertificationConstants.ACTION_HISTORY_CALC_FRD_ID, null, null, null, null, eventTimestamp,
						null, actionHistoryList);

				// This relies on addEventData having appended the new event as the last list
				// element.
				Long eventId = actionHistoryList.get(actionHistoryList.size() - 1).getEventId();

				List<Long> lineItemEntityIds = new ArrayList<Long>();
				for (Long lineItemEntityId : liToLIDetails.keySet()) {
					Map<EntityType, Set<Long>> typesToIds = liToLIDetails.get(lineItemEntityId);
					if (typesToIds == null) {
						continue;
					}
					for (EntityType type : typesToIds.keySet()) {
						// A USER entry means the line item itself took this action. Other types
						// add detail scope entries under their line item.
						switch (type) {
						case USER:
							lineItemEntityIds.add(lineItemEntityId);
							break;
						default:
							Set<Long> lineItemDetailEIds = typesToIds.get(type);
							if (lineItemDetailEIds != null) {
								actionHistoryHelper.addEventScopeForLineItemDetails(certification.getId(),
										lineItemEntityId, eventId, new ArrayList<Long>(lineItemDetailEIds), type,
										actionHistoryScopeList);
							}
							break;
						}
					}
				}
				// Called once for each action, with all line items that took that action.
				actionHistoryHelper.addEventScopeForLineItems(certification.getId(), lineItemEntityIds, eventId, null,
						EntityType.NONE, actionHistoryScopeList);
			}
		}
		// All events and scopes are inserted in one call, after every decision has been written.
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		
		// The stopwatch counts events plus scope rows.
		int cnt = (null != actionHistoryList ? actionHistoryList.size() : 0) + (null != actionHistoryScopeList ? actionHistoryScopeList.size() : 0);
		updateActionHistoryStopWatch.suspend(cnt);
		// =================================
		// END Update Action History.
		
		logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());
	}

	/* (non-Javadoc)
	 * @see oracle.iam.certification.manager.UserCertificationManager#getUserCertPhase2Progress(long, java.lang.String, oracle.iam.certification.vo.CertificationConstants.EntityType, long)
	 */
	@Override
	public double getUserCertPhase2Progress(long certId, String taskUid, EntityType entityType, long lineItemId) {
		double percentComplete = 0;

		long totalCount = 0;
		long totalComplete = 0;

		// A null entityType fails here. Types other than the three cases leave both counts at 0.
		switch (entityType) {
		case ROLE:
			totalCount = certificationStatsDao.getTotalRoleAsgnByRoleId(certId, lineItemId);
			totalComplete = certificationStatsDao.getCompleteRoleAsgnByRoleId(certId, lineItemId, taskUid);
			break;
		case ACCOUNT:
			totalCount = certificationStatsDao.getTotalAccountByAppInstId(certId, lineItemId);
			totalComplete = certificationStatsDao.getCompleteAccountByAppInstId(certId, lineItemId, taskUid);
			break;
		case ACCOUNT_ATTRIBUTE_VALUE:
			totalCount = certificationStatsDao.getTotalEntAsgnByEntDefnId(certId, lineItemId);
			totalComplete = certificationStatsDao.getCompleteEntAsgnByEntDefnId(certId, lineItemId, taskUid);
			break;
		default:
			break;
		}

		// The result is rounded to a whole percent. For example, 2 of 3 gives 66.67, stored as
		// 67.0. With nothing to review and nothing complete, the result is 100. A negative total,
		// or a zero total with completions, leaves 0.
		if (totalCount > 0) {
			percentComplete = Math.round(((double) (totalComplete) * 100) / totalCount);
		} else if (totalCount == 0 && totalComplete == 0) {
			percentComplete = 100;
		}

		return percentComplete;
	}
}
