/*
 * Deletes users for a DELETE orchestration, either at once or in two stages set by the
 * XL.UserDeleteDelayPeriod system property. With a positive delay of N days, a first request
 * disables the user and stamps an automatic delete date N days ahead, and a later request removes
 * the user once that date has been reached. The single-user execute and the bulk execute read the
 * same property and share addDelUsersToInterEventData, which publishes the keys of users actually
 * deleted under "deletedUsers" for later handlers. The bulk path hands the disable-and-stamp stage
 * to executeDelayedDelete. In the bulk path, users whose date has passed are deleted only when the
 * call context names the scheduler as initiator.
 */
package oracle.iam.identity.usermgmt.impl.handlers.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
import oracle.iam.platform.entitymgr.spi.entity.BulkStatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Extends the base user action handler, whose execute the single-user path runs before any delete,
 * disable or date change.
 */
public class DeleteUserActionHandler extends UserActionHandler {

  /**
   * Performs a non-bulk user delete. When a delete delay period is configured,
   * the user is first disabled and marked with an automatic delete date; the
   * user is deleted once that date has been reached.
   * 
   * @param entityId  The key of the entity on which the operation to be performed
   * @param operation The operation to be performed on the entity
   * @param entityType The entity type
   * @param params    The parameters of the operation
   * @param orchestration The orchestration of the current event
   * @return String The user key, or null if the operation is not a delete
   * 
   * @throws Exception Exception occurred during delete user
   */
  @Override
  protected String execute(String entityId, String operation, String entityType, HashMap<String, Object> params, Orchestration orchestration) throws Exception {

	String retObj = null;
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    HashSet<String> delUsers = new HashSet<String>();

    if(operation.equals("DELETE")) {
      super.execute(entityId, operation, entityType, params, orchestration);

      // A missing property means a delay of 0, so the user is deleted at once. A non-numeric value
      // makes Integer.valueOf throw NumberFormatException, which leaves this method. A negative
      // value is treated the same as zero by the check below.
      String value = Utils.getSystemProperty("XL.UserDeleteDelayPeriod");
      Integer delayPeriod = 0;
      if(value != null) {
        delayPeriod = Integer.valueOf(value);
      }

      if(delayPeriod <= 0) {
        // Cache flush and status refresh follow the delete, so they run only if deleteEntity
        // returned without throwing.
        entityMgr.deleteEntity(entityType, entityId, true, params);
        UserMgrUtil.flushCacheOfUser(entityId);
        UserMgrUtil.updateStatusInCache(entityId);

        // Only users actually removed are published under deletedUsers; users who are disabled and
        // stamped, or left pending, are not.
        delUsers.add(entityId);
        addDelUsersToInterEventData(delUsers, orchestration);
      }
      else {
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
        retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        Entity user = UserMgrUtil.findEntity(entityId, retAttrs);
        Date automaticallyDeleteOn = (Date)user.getAttribute(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
        Date today = Calendar.getInstance().getTime();

        // No date yet means this is the first delete request, so the user is disabled and given a
        // date rather than removed.
        if(automaticallyDeleteOn == null) {
          StatusChangeable statusChange = 
              (StatusChangeable)entityMgr.getEntityCapability("User", StatusChangeable.class);
          // The disable runs synchronously and before the date is written, so if it throws, no
          // date is stored and the next request starts over in this branch.
          statusChange.disable(entityId, DataProvider.OperationMode.SYNCHRONUS, null);

          // Adds delayPeriod days to today's date and keeps the current time of day. The default
          // lenient Calendar rolls over month ends, so 30 January plus 5 days gives 4 February.
          Calendar deleteOnDate = Calendar.getInstance();
          // Set the date to delete
          deleteOnDate.set(Calendar.DATE, deleteOnDate.get(Calendar.DATE) + delayPeriod);
          // params is replaced, so modifyEntity receives only the delete date, not the caller's
          // parameters.
          params = new HashMap<String, Object>();

          params.put(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(), deleteOnDate.getTime());
          // Update the DB with the auto delete on date
          entityMgr.modifyEntity(entityType, entityId, params);
        }
        else if(automaticallyDeleteOn.after(today) == false) {
          // Reached on a later request once the stored date is at or before the current instant.
          // The same delete and cache steps as the no-delay branch follow.
          entityMgr.deleteEntity(entityType, entityId, true, params);
          UserMgrUtil.flushCacheOfUser(entityId);
          UserMgrUtil.updateStatusInCache(entityId);

          delUsers = new HashSet<String>(0);
          delUsers.add(entityId);
          addDelUsersToInterEventData(delUsers, orchestration);
        }
        else {
          // The date is still in the future, so the user stays disabled and only a FINE log entry
          // records the key and the pending date.
          if(Log.LOGGER.isLoggable(Level.FINE))
            Log.LOGGER.log(Level.FINE, "IAM-3053011", new Object[]{entityId, automaticallyDeleteOn});
        }
      }              

      //Add the user that has been deleted/disabled/modified to inter event data for event handler
      UserManagerUtils.addLatestIdentityToInterEventData(orchestration, entityId);
      // entityId is returned for every DELETE, whether the user was deleted, disabled and stamped,
      // or left pending.
      retObj = entityId;
    }
    return retObj;
  }

  /**
   * This method is called to perform the predefined tasks for this Action
   * Handler component for bulk delete request and is to return a bulk result.
   *
   * @param processId The Request ID for which the operation to be performed
   * @param eventId The ID of the specific event that this handler refers to
   * @param orchestration Orchestration object with details such as operation,
   *                      entity type, parameters and other options
   * @return BulkResult The result of bulk Entity Operation
   * @throws EventFailedException Exception occured during bulk delete user 
   */
  public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {

	  final String METHOD_NAME = "execute";

	  // Any exception in the body, including a NumberFormatException from the property, is logged
	  // at INFO and rethrown as an EventFailedException built from its cause, or from the
	  // exception itself when it has no cause.
	  try {
		  String entityType = orchestration.getTarget().getType();
		  String operation = orchestration.getOperation();
		  String[] entityIds = orchestration.getTarget().getAllEntityId();
		  String value = null;
		  HashSet<String> delUsers = new HashSet<String>();

		  value = Utils.getSystemProperty("XL.UserDeleteDelayPeriod");
		  Integer delayPeriod = 0;
		  if(value != null) {
			  delayPeriod = Integer.valueOf(value);
		  }

		  // For operations other than DELETE, this result is returned with no records set.
		  BulkResult retObj = new BulkResult();

		  HashMap<String, ? extends Serializable>[] bulkParams = orchestration.getBulkParameters();
		  EntityManager entityMgr = Platform.getService(EntityManager.class);

		  if(operation.equals("DELETE")) {
			  if(delayPeriod <= 0) {
				  // Immediate path: all targets go to one bulk delete, and per-record failures
				  // come back in br instead of aborting the batch.
				  oracle.iam.platform.entitymgr.vo.BulkResult br = entityMgr.deleteBulkEntity(entityType, entityIds, true, UserMgrUtil.getParamsList(bulkParams));
				  ArrayList<String> ids = new ArrayList<String>();
				  ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
				  FailedResult[] fr = br.getFailed();
				  // From here entityIds holds only the keys that were deleted, and only those get
				  // cache updates, deletedUsers entries and a place in the result.
				  entityIds = br.getSuccessful();

				  for(String id : entityIds) {
					  ids.add(id);
					  delUsers.add(id);
					  // Update the cache about the status change for this user.
					  UserMgrUtil.updateStatusInCache(id);
					  UserMgrUtil.flushCacheOfUser(id);
				  }
				  addDelUsersToInterEventData(delUsers, orchestration);
				  failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));

				  if(!failedOrchs.isEmpty()) {
					  retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[] {}));
				  }

				  if(ids != null) {
					  retObj.setResult(ids);
				  }
			  } 
			  else {
				  // Builds a right-nested OR of key-equality tests: for keys a, b, c the loop
				  // yields (c OR (b OR a)). An empty id array makes entityIds[0] throw, and the
				  // catch below turns that into an EventFailedException.
				  SearchCriteria criteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), entityIds[0], SearchCriteria.Operator.EQUAL);
				  SearchCriteria tempCriteria = null;
				  for(int i=1; i<entityIds.length; i++) {
					  tempCriteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(), entityIds[i], SearchCriteria.Operator.EQUAL);
					  criteria = new SearchCriteria(tempCriteria, criteria, SearchCriteria.Operator.OR);
				  }
				  Set<String> retAttrs = new HashSet<String>();
				  retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
				  retAttrs.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
				  // Loads only the key and the delete date for the targets, sorted by key. Keys
				  // that match no user drop out of all three groups, so they appear in neither the
				  // result nor the failed records.
				  List<Entity> users = entityMgr.findEntities("User", criteria, retAttrs, 0L, -1L, UserManagerConstants.AttributeName.USER_KEY.getId(), Searchable.SortOrder.ASCENDING);

				  List<Entity> usersWithAutoDeleteOnDateNotSet = new ArrayList<Entity>();
				  List<Entity> usersWithAutoDeleteOnDateInPast = new ArrayList<Entity>();
				  List<Entity> usersWithAutoDeleteOnDateInFuture = new ArrayList<Entity>();
				  Date automaticallyDeleteOnDate = null;
				  Date today = Calendar.getInstance().getTime();

				  // Splits users by delete date into missing, strictly before now, and now or
				  // later. A date equal to the current instant counts as future here, while the
				  // single-user path deletes it.
				  for(Entity user : users) {
					  automaticallyDeleteOnDate = (Date)user.getAttribute(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
					  if(automaticallyDeleteOnDate == null) {
						  usersWithAutoDeleteOnDateNotSet.add(user);
					  }
					  else if(automaticallyDeleteOnDate.before(today)) {
						  usersWithAutoDeleteOnDateInPast.add(user);
					  }
					  else {
						  usersWithAutoDeleteOnDateInFuture.add(user);
					  }
				  }

				  ArrayList<String> userIdsWithAutoDeleteOnDateNotSet = new ArrayList<String>(usersWithAutoDeleteOnDateNotSet.size());
				  ArrayList<String> userIdsWithAutoDeleteOnDateInPast = new ArrayList<String>(usersWithAutoDeleteOnDateInPast.size());
				  ArrayList<String> userIdsWithAutoDeleteOnDateInFuture = new ArrayList<String>(usersWithAutoDeleteOnDateInFuture.size());

				  for(Entity userWithAutoDeleteOnDateNotSet : usersWithAutoDeleteOnDateNotSet) {
					  userIdsWithAutoDeleteOnDateNotSet.add(userWithAutoDeleteOnDateNotSet.getID());
				  }

				  for(Entity userWithAutoDeleteOnDateInPast : usersWithAutoDeleteOnDateInPast) {
					  userIdsWithAutoDeleteOnDateInPast.add(userWithAutoDeleteOnDateInPast.getID());
				  }

				  for(Entity userWithAutoDeleteOnDateInFuture : usersWithAutoDeleteOnDateInFuture) {
					  userIdsWithAutoDeleteOnDateInFuture.add(userWithAutoDeleteOnDateInFuture.getID());
				  }
				  ArrayList<String> userIds = new ArrayList<String>();
				  // fr1 and fr2 start empty, so the merge below works when either stage is
				  // skipped.
				  FailedRecord[] fr1 = new FailedRecord[0];
				  //Process for users with auto delete on date null
				  if(userIdsWithAutoDeleteOnDateNotSet.size() != 0) {
					  // Users with no date are disabled and stamped, not deleted.
					  oracle.iam.platform.entitymgr.vo.BulkResult br1= executeDelayedDelete(entityType, userIdsWithAutoDeleteOnDateNotSet.toArray(new String[] {}), delayPeriod);
					  ArrayList<String> ids = new ArrayList<String>();
					  ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
					  FailedResult[] fr = br1.getFailed();
					  ids.addAll(userIdsWithAutoDeleteOnDateNotSet);
					  failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));

					  if(!failedOrchs.isEmpty()) {
						  fr1 = failedOrchs.toArray(new FailedRecord[] {});
					  }

					  if(ids != null) {
						  // Every key of this group enters the result, including keys that also
						  // appear in fr1 as failed.
						  userIds.addAll(userIdsWithAutoDeleteOnDateNotSet);
					  }
				  }

				  //Process for users with date stamp in past
				  FailedRecord[] fr2 = new FailedRecord[0];
				  // Users whose date has passed are deleted only when the context value
				  // operationinitiator equals "scheduler". For any other or missing initiator they
				  // are left as they are and appear in neither list.
				  String operationInitiator = (String)ContextManager.getValue("operationinitiator");
				  if((operationInitiator != null && operationInitiator.equals("scheduler")) && userIdsWithAutoDeleteOnDateInPast.size() != 0) {
					  oracle.iam.platform.entitymgr.vo.BulkResult br2 = entityMgr.deleteBulkEntity(entityType, userIdsWithAutoDeleteOnDateInPast.toArray(new String[] {}), true, UserMgrUtil.getParamsList(bulkParams));
					  ArrayList<String> ids = new ArrayList<String>();
					  ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
					  FailedResult[] fr = br2.getFailed();
					  entityIds = br2.getSuccessful();
					  ids.addAll(userIdsWithAutoDeleteOnDateInPast);
					  failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
					  // deletedUsers is published only from this stage and holds only the keys
					  // that were deleted.
					  delUsers = new HashSet<String>();
					  for(String id : entityIds) {
						  delUsers.add(id);
					  }
					  addDelUsersToInterEventData(delUsers, orchestration);

					  if(!failedOrchs.isEmpty()) {
						  fr2 = failedOrchs.toArray(new FailedRecord[] {});
					  }

					  if(ids != null) {
						  // As with the first group, every key of this group is added to the
						  // result whether or not its delete succeeded.
						  userIds.addAll(userIdsWithAutoDeleteOnDateInPast);
					  }
				  }

				  // Joins the two failure arrays with first-stage failures first; with 2 and 1
				  // failures, the result has 3 elements and fr2[0] lands at index 2.
				  FailedRecord[] fr = new FailedRecord[fr1.length + fr2.length];
				  for(int i=0; i<fr1.length; i++) {
					  fr[i] = fr1[i];
				  }
				  for(int i=0; i<fr2.length; i++) {
					  fr[i+fr1.length] = fr2[i];
				  }

				  retObj.setFailedRecord(fr);
				  // Users whose date is in the future get no action and appear in neither the
				  // result nor the failed records.
				  retObj.setResult(userIds);
			  } 

			  //Add the users that have been deleted/disabled/modified to inter event data for event handler
			  UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
		  }
		  return retObj;
	  } 
	  catch (EventFailedException e) {
		  Log.LOGGER.log(Level.INFO, "IAM-3051224", e);
		  throw UserManagerUtils.createEventFailedException( e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3051224");
	  } 
	  catch (Exception e) {
		  Log.LOGGER.log(Level.INFO, "IAM-3051224", e);
		  throw UserManagerUtils.createEventFailedException( e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3051224");
	  }
  }

  /**
   * This method disables the users and sets their automatically deleted on date.
   */
  private oracle.iam.platform.entitymgr.vo.BulkResult executeDelayedDelete(String entityType, String[] userIdsWithAutoDeleteOnDateNotSet, int delayPeriod) throws Exception {
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    BulkStatusChangeable statusChange = null;        
    try {
      // The capability is requested as StatusChangeable but cast to BulkStatusChangeable, so a
      // provider without the bulk interface causes a ClassCastException that propagates.
      statusChange = (BulkStatusChangeable) entityMgr.getEntityCapability(entityType, StatusChangeable.class);
    }
    catch (Exception e) {
      throw e;
    }

    // Disables all the given keys in one synchronous call, and the per-key outcomes are read from
    // dpr below.
    DataProviderBulkResult dpbr = statusChange.disable(userIdsWithAutoDeleteOnDateNotSet, DataProvider.OperationMode.SYNCHRONUS);
    DataProviderResult[] dpr = dpbr.getResult();

    // Same date arithmetic as the single-user path, computed once so every user in the batch gets
    // the same date.
    Calendar deleteOnDate = Calendar.getInstance();
    // Set the date to delete
    deleteOnDate.set(Calendar.DATE, deleteOnDate.get(Calendar.DATE) + delayPeriod);        
    // A one-element parameter array carries the delete date for the whole key array. The return
    // value of the modify call is not examined.
    @SuppressWarnings("unchecked")
    HashMap<String, Object>[] bulkModifyParams = new HashMap[1];
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(), deleteOnDate.getTime());
    bulkModifyParams[0] = params;
    // Update the DB with the auto delete on date
    entityMgr.modifyBulkEntity(entityType, userIdsWithAutoDeleteOnDateNotSet, bulkModifyParams);

    // The returned result comes only from the disable outcomes: SUCCESS keys become successes,
    // FAILURE keys become failures wrapping the provider's error and cause, and any other status
    // is left out.
    oracle.iam.platform.entitymgr.vo.BulkResult bulkResult = new oracle.iam.platform.entitymgr.vo.BulkResult();
    for (int i = 0; i < dpr.length; i++) 
    {
      DataProviderStatusChangeResult dpmResult = (DataProviderStatusChangeResult) dpr[i];
      String id = dpmResult.getId();
      if (dpmResult.getStatus() == DataProviderResult.Status.SUCCESS) 
      {
        try {
          bulkResult.addSuccess(id);
        }
        catch (Exception e) {
          bulkResult.addSuccess(id);
        }
      }
      else if (dpmResult.getStatus() == DataProviderResult.Status.FAILURE) 
      {
        bulkResult.addFailed(id, new HashMap(), new ProviderException(dpmResult.getError(), dpmResult.getCause()));
      }
    }
    return bulkResult;
  }

  /**
   * Stores the set under deletedUsers, creating and attaching the inter-event map when the
   * orchestration has none. A later call on the same orchestration replaces the earlier set.
   */
  private void addDelUsersToInterEventData(HashSet<String> delUsers, AbstractGenericOrchestration orchestration) {
    HashMap<String, Serializable> interEventData = orchestration.getInterEventData();

    if(interEventData == null) {
      interEventData = new HashMap<String, Serializable>();
      orchestration.setInterEventData(interEventData);
    }

    interEventData.put("deletedUsers", delUsers);
  }
}
