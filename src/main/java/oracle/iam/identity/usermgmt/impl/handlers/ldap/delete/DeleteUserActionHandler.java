package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;

/** UserActionHandler for delete operation. The delete user handler has following responsibilities:
 *  <ol>
 *  	<li>Call the base UserActionHandler</li>
 *  	<li>Check if the user is to be deleted now or later</li>
 *  	<li>If deleted now, the use LDAP Identity Control Provider to delete user otherwise disable the
 *  	user and set the automaticallyDeletedOn attribute.</li>
 *  	<li>If an user is disabled (e.g. as soon as changes made to indicate deletion of the user) , a
 *  	message has to be logged if automaticallyDeletedOn value is set in the future and is after the
 *  	current date</li>
 *  	<li>Maintain the cache with the status value of deleted users - this however is done in
 *  	UserMgrUtil class.</li>
 *  	<li>Maintain information of the deleted users in inter-event data for the retrieval be other
 *  	event handlers.</li>
 *  </ol>
 */
public class DeleteUserActionHandler extends UserActionHandler {

	/**
	 * For DELETE, returns entityId; for any other operation nothing is done and null is returned.
	 * XL.UserDeleteDelayPeriod chooses the mode. If it is absent, zero or negative, the user is
	 * deleted at once. Otherwise the first call disables the user and stamps a deletion date. A
	 * later call deletes the user once that date is not after now, and logs while the date is
	 * still ahead.
	 */
	@Override
	protected String execute(String entityId, String operation,
			String entityType, HashMap<String, Object> params,
			Orchestration orchestration) throws Exception {
		String retObj = null;
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		HashSet<String> delUsers = new HashSet<String>();
		if (operation.equals("DELETE")) {
			super.execute(entityId, operation, entityType, params, orchestration);
			
			/* Determine the automatically deleted on date (current date + x days). */
			String value = Utils.getSystemProperty("XL.UserDeleteDelayPeriod");
			Integer delayPeriod = 0; // no value
			if (value != null) {
				// A non-numeric property value throws NumberFormatException here, which aborts the
				// delete.
				delayPeriod = Integer.valueOf(value);
			}
			
			// Negative values are treated like zero, so the user is deleted immediately.
			if (delayPeriod <= 0) {
				// no delete delay or delay set to 0 (immediate delete)
				entityMgr.deleteEntity(entityType, entityId, true, params);
				// update user status in the user status cache to 'deleted'
				UserMgrUtil.updateStatusInCache(entityId);

				delUsers.add(entityId);
				// add the deleted users to the inter-event data, retrievable by
				// other handlers under "deletedUsers"
				addDelUsersToInterEventData(delUsers, orchestration);

			} else {
				// Determine the automatically deleted on date.
				Set<String> retAttrs = new HashSet<String>();
				retAttrs.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
				retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

				// Only the deletion date and login are fetched; the deletion date alone decides
				// the branch below.
				Entity user = UserMgrUtil.findEntity(entityId, retAttrs);
				Date automaticallyDeleteOn = (Date) user
						.getAttribute(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON
								.getId());
				Date today = Calendar.getInstance().getTime();

				if (automaticallyDeleteOn == null) {
					/* Delayed delete (add delete period to current date) */
					Calendar deleteOnDate = Calendar.getInstance();
					// Deletion day is counted from now in calendar days, keeping the time of day.
					// For example, a delay of 30 set at 10:00 on day D gives D+30 at 10:00.
					deleteOnDate.add(Calendar.DATE, delayPeriod);

					if (params == null) {
						params = new HashMap<String, Object>();
					}
					// Orchestration parameters are merged in before the date is put. Any
					// same-named key among them is overwritten by the computed deletion date.
					params.putAll(Utils.getParameters(orchestration));
					params.put(
							UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(),
							deleteOnDate.getTime());

					disableUser(entityId, entityType, params);
				} else if (!automaticallyDeleteOn.after(today)) {
					entityMgr.deleteEntity(entityType, entityId, true, params);
					// update user status in the user status cache to 'deleted'
					UserMgrUtil.updateStatusInCache(entityId);

					// "deletedUsers" gets a set holding only this user, replacing any earlier
					// entry.
					delUsers = new HashSet<String>(1);
					delUsers.add(entityId);
					// add the deleted users to the inter-event data, retrievable by
					// other handlers under "deletedUsers"
					addDelUsersToInterEventData(delUsers, orchestration);

				} else {
					/*
					 * Do nothing, the user is already disabled and its deletion
					 * date lies in the future.
					 */
					if (Log.LOGGER.isLoggable(Level.FINE)) {
						Log.LOGGER.log(Level.FINE,
								"IAM-3053011",
								new Object[] { entityId, automaticallyDeleteOn });
					}
				}
			}
			
			// Returned in all three branches, including the one where only a log entry is written.
			retObj = entityId;
		}
		return retObj;
	}

	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		final String METHOD_NAME = "execute";
		try {
			String entityType = orchestration.getTarget().getType();
			String operation = orchestration.getOperation();
			String[] entityIds = orchestration.getTarget().getAllEntityId();
			HashSet<String> delUsers = new HashSet<String>();
			
			// Delete Delay Settings
			String value = Utils.getSystemProperty("XL.UserDeleteDelayPeriod");
			Integer delayPeriod = 0; // no value
			if (value != null) {
				delayPeriod = Integer.valueOf(value);
			}
			
			int i = 0;
			BulkResult retObj = new BulkResult();
			HashMap<String, ? extends Serializable>[] bulkParams = orchestration
					.getBulkParameters();
			EntityManager entityMgr = Platform
					.getService(EntityManager.class);
			if (operation.equals("DELETE")) {
				if (delayPeriod <= 0) {
					// no delete delay or delay set to 0 (immediate delete)
					oracle.iam.platform.entitymgr.vo.BulkResult br = entityMgr
							.deleteBulkEntity(entityType, entityIds, true,
									UserMgrUtil.getParamsList(bulkParams));
					ArrayList<String> ids = new ArrayList<String>();
					List<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
					FailedResult[] fr;
					String[] entities;
					fr = (FailedResult[]) br.getFailed();
					entities = br.getSuccessful();
					for (String id : entities) {
						ids.add(id);
						delUsers.add(id);
						// update user status in the user status cache to 'deleted'
						UserMgrUtil.updateStatusInCache(id);
					}
					addDelUsersToInterEventData(delUsers, orchestration);
					failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration,
							fr));
					if (!failedOrchs.isEmpty()) {
						retObj.setFailedRecord((FailedRecord[]) failedOrchs
								.toArray(new FailedRecord[0]));
					}
					if (ids != null) {
						retObj.setResult(ids);
					}
				} else {
					/*
					 * Determine the automatically deleted on date. First search all
					 * users in order to separate in users with and without
					 * automaticallyDeletedOn date or this date is in the future.
					 */
					SearchCriteria criteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), entityIds[0], SearchCriteria.Operator.EQUAL);
					SearchCriteria tempCriteria = null;
					// The criteria list every id joined by OR, newest on the left. For ids a, b, c
					// this gives (c OR (b OR a)). entityIds[0] is read first, so an empty id array
					// fails with ArrayIndexOutOfBoundsException, which the catch below wraps.
					for (i = 1; i < entityIds.length; i++) {
						tempCriteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), entityIds[i], SearchCriteria.Operator.EQUAL);
						criteria = new SearchCriteria(tempCriteria, criteria, SearchCriteria.Operator.OR);
					}
					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
					retAttrs.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
					
					List<Entity> users = entityMgr.findEntities("User", criteria, retAttrs, 0L, -1L, UserManagerConstants.AttributeName.USER_KEY.getId(),
							Searchable.SortOrder.ASCENDING);

					List<String> usersWithAutoDeleteOnDateNotSet = new ArrayList<String>();
					List<String> usersWithAutoDeleteOnDateInPast = new ArrayList<String>();
					List<String> usersWithAutoDeleteOnDateInFuture = new ArrayList<String>();
					Date today = Calendar.getInstance().getTime();
					// Users are split into three buckets: no date, date strictly before now, and
					// date now or later. The last bucket is neither changed nor reported in the
					// result.
					for (Entity user : users) {
						Date automaticallyDeleteOnDate = (Date) user.getAttribute(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
						
						if (automaticallyDeleteOnDate == null) {
							usersWithAutoDeleteOnDateNotSet.add(user.getID());
						} else if (automaticallyDeleteOnDate.before(today)) {
							usersWithAutoDeleteOnDateInPast.add(user.getID());
						} else {
							usersWithAutoDeleteOnDateInFuture.add(user.getID());
						}
					}

					ArrayList<String> userIds = new ArrayList<String>();
					
					/* 
					 * Users without a deletion date are disabled and scheduled
					 * for deletion.
					 */
					FailedRecord[] fr1 = new FailedRecord[0];
					if (usersWithAutoDeleteOnDateNotSet.size() != 0) {
						// All users in this group get the same deletion date, computed once.
						oracle.iam.platform.entitymgr.vo.BulkResult br1 = executeDelayedDelete(
								entityType,
								usersWithAutoDeleteOnDateNotSet,
								delayPeriod);

						List<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
						FailedResult[] fr = (FailedResult[]) br1.getFailed();
						failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration,
								fr));
						if (!failedOrchs.isEmpty()) {
							fr1 = (FailedRecord[]) failedOrchs
									.toArray(new FailedRecord[0]);
						}
						// The whole group is listed in the result, and any failures are reported
						// separately through fr1.
						userIds.addAll(usersWithAutoDeleteOnDateNotSet);
					}
					

					FailedRecord[] fr2 = new FailedRecord[0];
					
					String operationInitiator = (String) ContextManager.getValue(
							"operationinitiator");
					
					// Users whose deletion date has passed are deleted only by the scheduler.
					if ("scheduler".equals(
							operationInitiator) && usersWithAutoDeleteOnDateInPast.size() != 0) {
						oracle.iam.platform.entitymgr.vo.BulkResult br2 = entityMgr
								.deleteBulkEntity(
										entityType,
										usersWithAutoDeleteOnDateInPast
												.toArray(new String[0]), true, 
												UserMgrUtil.getParamsList(bulkParams));

						List<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
						String[] entities2;
						entities2 = (String[]) br2.getSuccessful();
						FailedResult[] fr = (FailedResult[]) br2.getFailed();
						failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration,
								fr));

						// Only successfully deleted ids go to "deletedUsers". If this branch is
						// skipped, the delayed path sets no entry at all.
						delUsers = new HashSet<>();
						for (String id : entities2) {
							delUsers.add(id);
						}
						// add the deleted users to the inter-event data, retrievable by
						// other handlers under "deletedUsers"
						addDelUsersToInterEventData(delUsers, orchestration);

						if (!failedOrchs.isEmpty()) {
							fr2 = (FailedRecord[]) failedOrchs
									.toArray(new FailedRecord[0]);
						}
						userIds.addAll(usersWithAutoDeleteOnDateInPast);
					}
					
					// Failures from both steps are concatenated, scheduling failures first. For
					// example, fr1 of 2 and fr2 of 1 gives 3 entries, with fr2[0] at index 2.
					FailedRecord[] fr = new FailedRecord[fr1.length + fr2.length];
					for (i = 0; i < fr1.length; i++) {
						fr[i] = fr1[i];
					}
					for (i = 0; i < fr2.length; i++) {
						fr[i + fr1.length] = fr2[i];
					}
					retObj.setFailedRecord(fr);
					retObj.setResult(userIds);
				}
				// Runs for both the immediate and the delayed path of DELETE.
				UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
			}
			return retObj;
		} catch (EventFailedException e) {
			Log.LOGGER.log(Level.INFO, "IAM-3051224", e);
			// Both catch blocks log and rethrow the cause when there is one, otherwise the
			// exception itself, under the same message code.
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), 
					METHOD_NAME, "IAM-3051224");
		} catch (Exception e) {
			Log.LOGGER.log(Level.INFO, "IAM-3051224", e);
			throw UserManagerUtils.createEventFailedException(
					e.getCause() == null ? e : e.getCause(), METHOD_NAME,
					"IAM-3051224");
		}
	}

	/**
	 * Disables the users with the specified entity ids and schedules their
	 * deletion after the delay period.
	 * @param entityType
	 * @param entityIds
	 * @param delayPeriod
	 * @return
	 * @throws Exception
	 */
	private oracle.iam.platform.entitymgr.vo.BulkResult executeDelayedDelete(
			String entityType, List<String> entityIds, int delayPeriod)
			throws Exception {
		// Disables each user separately. A failure is recorded against that id with the original
		// message and cause, and the loop continues.
		oracle.iam.platform.entitymgr.vo.BulkResult bulkResult = new oracle.iam.platform.entitymgr.vo.BulkResult();

		Calendar deleteOnDate = Calendar.getInstance();
		deleteOnDate.add(Calendar.DATE, delayPeriod);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(),
				deleteOnDate.getTime());

		for (String entityId : entityIds) {
			try {
				disableUser(entityId, entityType, params);
				bulkResult.addSuccess(entityId);
			} catch (Exception e) {
				bulkResult.addFailed(entityId,
						new HashMap(),
						new ProviderException(e.getMessage(), e.getCause()));
			}
		}

		return bulkResult;
	}

	/**
	 * Creates the inter-event map when absent. "deletedUsers" is overwritten on each call, so the
	 * last set put wins.
	 */
	private void addDelUsersToInterEventData(HashSet<String> delUsers,
			AbstractGenericOrchestration orchestration) {
		HashMap<String, Serializable> interEventData = orchestration
				.getInterEventData();

		if (interEventData == null) {
			interEventData = new HashMap<String, Serializable>();
			orchestration.setInterEventData(interEventData);
		}

		interEventData.put("deletedUsers", delUsers);
	}

	/**
	 * Disables the user with the specified information.
	 * 
	 * @param entityId
	 *            User key.
	 * @param entityType
	 *            User entity type.
	 * @param params
	 *            Map of new values.
	 * @throws Exception
	 *             If operation fails. IPF exception in case operation fails or
	 *             invalid parameters.
	 */
	private void disableUser(String entityId, String entityType,
			Map<String, Object> params) throws Exception {
		HashMap<String, Object> controls = new HashMap<String, Object>();
		// Logical attribute names are mapped to physical ones before being handed to IPF as
		// controls.
		controls.putAll(Utils.logical2physical(entityType, params));

		/*
		 * Pass the controls to IPF through the application context.
		 */
		Map<String, Object> appContext = new HashMap<String, Object>();
		appContext.put("oimcontrols", controls);

		IpfApi ipf = Platform.getBean(IpfApi.class);

		UserId userId = UserManagerUtils.getUserId(entityId, false);

		/*
		 * The user is fetched before it can be disabled.
		 */
		UserInfo userInfo = ipf.getInfo(userId, 1, null, null, ContextManager.getResolvedLocale(), null);

		userInfo.getStatus().setEnabledFlag(false);

		ipf.setInfo(userInfo, 1, true,
				appContext);
	}

}
