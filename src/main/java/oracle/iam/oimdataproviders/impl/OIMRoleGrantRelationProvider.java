/*
 * Persists and reads links between roles and users: grants, revokes, attribute changes, lookups
 * and navigation. Each write converts the string keys to Long arrays and binds them as database
 * collection types on the unwrapped Oracle connection. It then runs a named stored procedure
 * through the EclipseLink session inside a new transaction from the platform transaction manager.
 * Each procedure returns a code and an error text, and the bulk paths split that text with
 * RoleUtils.getErrorsMap into messages keyed by user and role key to build one result per pair.
 * Reads build criteria on the role and user column names stored by initialize and pass them to the
 * inherited search, or, for previews, to the contained entity provider, so initialize has to run
 * before lookup or navigate.
 */
package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.BulkCreateDeletable;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipBulkResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipCreateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipLookupResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipModifyResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipRemoveResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.queries.StoredProcedureCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.TransactionDefinition;

/**
 * Role-to-user relation provider that adds the Previewable and BulkCreateDeletable capabilities to
 * the base relation operations, which it overrides with stored-procedure writes and criteria-based
 * reads.
 */
public class OIMRoleGrantRelationProvider extends OIMRelationProvider
  implements Previewable, BulkCreateDeletable
{
  /**
   * The super call runs first so the base provider's state is set before this class adds its
   * capabilities and fields. The table, role id column, user id column and search order are read
   * from parameters by key; a missing key leaves that field null, because HashMap.get returns null
   * and the String cast accepts it.
   */
  public void initialize(Repository repository, DataProvider containerDataProvider, DataProvider containedEntityDataProvider, HashMap<String, Object> parameters)
  {
    super.initialize(repository, containerDataProvider, containedEntityDataProvider, parameters);

    // Registering both capability classes in m_capabilities is how callers can find the preview
    // and combined create-delete entry points on this provider.
    this.relationType = "RoleUser";
    RoleManagerUtils.debugBegin(getClass().getName() + ".initialize");
    this.m_capabilities.add(Previewable.class);
    this.m_capabilities.add(BulkCreateDeletable.class);
    params = parameters;
    repos = repository;
    TABLE = ((String)params.get("table"));
    PARENT_ID_COLUMN = ((String)params.get("role-id-column"));
    CHILD_ID_COLUMN = ((String)params.get("user-id-column"));
    SEARCH_ORDER_BY = ((String)params.get("search-order-by"));
    RoleManagerUtils.debugEnd(getClass().getName() + ".initialize");
  }

  /**
   * Lists the entities that a rule would match, without reading existing links. Only the first
   * rule in criterias is used, ANDed with obligation when one is given, and an empty list makes
   * get(0) throw. The contained entity provider's search receives start, end and the sort
   * arguments unchanged. depth is only logged. Each found id goes into the relation list in search
   * order, and its attribute map goes into relation data under that id.
   */
  public RelationshipNavigateResult navigatePreview(List<SearchRule> criterias, SearchCriteria obligation, Set<String> attrNames, int depth, long start, long end, String sortAttrName, Navigatable.SortOrder order)
  {
    String METHOD_NAME = "navigatePreview";

    SearchRule criteria = criterias.get(0);
    if (RoleManagerUtils.isDebug())
    {
      RoleManagerUtils.debug(METHOD_NAME + " - " + METHOD_NAME + " - " + 
        criteria + 
        " - " + 
        obligation + 
        " - " + 
        attrNames + 
        " - " + 
        depth + 
        " - " + 
        start + 
        " - " + 
        end + 
        " - " + 
        sortAttrName + " - " + order);
    }

    RelationshipNavigateResult result = null;

    List<String> rList = new ArrayList();
    HashMap<String, HashMap<String, Object>> relationShipData = new HashMap();
    if (obligation != null) {
      // Wrapping makes the caller's rule and the obligation two sides of one AND, so the search
      // returns only entities that meet both.
      criteria = new SearchRule(criteria, obligation, SearchCriteria.Operator.AND);
    }
    HashMap<String, Object> controls = new HashMap();

    // getEntityOrder maps the relation sort enum to the entity provider's order. controls is an
    // empty map created for this call only.
    DataProviderSearchResult dpsr = ((Searchable)this.containedEntityDataProvider).search(criteria, attrNames, start, end, sortAttrName, getEntityOrder(order), controls);

    // Any status other than SUCCESS is reported as FAILURE, with the search's cause and error text
    // copied into the result and no ids or data.
    if (dpsr.getStatus().equals(DataProviderResult.Status.SUCCESS))
    {
      List<DataProviderResult> resultSet = dpsr.getResultSet();
      for (DataProviderResult dpr : resultSet)
      {
        // Each row is cast to a lookup result. A repeated id would appear twice in the list but
        // keep only the last data map, because put replaces the earlier entry.
        DataProviderLookupResult dplr = (DataProviderLookupResult)dpr;
        String id = dplr.getId();
        rList.add(id);
        relationShipData.put(id, dplr.getResult());
      }
      if (RoleManagerUtils.isDebug()) RoleManagerUtils.debug(new StringBuilder().append(METHOD_NAME).append(" - FOUND - ").append(rList).toString());

      result = new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, rList, relationShipData, null);
    }
    else
    {
      Throwable e = dpsr.getCause();
      result = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, null, null, null, e);
      String error = dpsr.getError();
      result.setError(error);
    }
    return result;
  }

  /**
   * Puts one role/user pair into one-element arrays and reuses the bulk create path. Both keys
   * must parse as Long, or new Long throws NumberFormatException before any database work starts.
   */
  public RelationshipCreateResult create(String roleKey, String userKey, HashMap<String, Object> attrs)
  {
    Object[] roleKeys = new Object[1];
    roleKeys[0] = new Long(roleKey);

    Object[] userKeys = new Object[1];
    userKeys[0] = new Long(userKey);

    List attrsList = new ArrayList();
    attrsList.add(attrs);
    RelationshipBulkResult rbr = createStoredProcedure(roleKeys, userKeys, attrsList);

    // The single-pair create goes through the bulk path with one element and takes the first
    // per-pair result. If the bulk call failed before any per-pair result was added, its error is
    // returned as a failure.
    if (rbr.getResults().isEmpty()) {
      RelationshipCreateResult error = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
      error.setError(rbr.getError());
      return error;
    }
    // With a single pair, the per-pair loop adds exactly one result, so index 0 is that pair's
    // outcome.
    ProviderResult pr = (ProviderResult)rbr.getResults().get(0);

    // A per-pair failure keeps its combined User Key/Role Key message. A success returns only the
    // status and no attribute data.
    if (pr.getStatus() == ProviderResult.Status.FAILURE) {
      RelationshipCreateResult error = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
      error.setError(pr.getError());
      return error;
    }
    return new RelationshipCreateResult(pr.getStatus());
  }

  /**
   * Bulk grant where the two key lists are paired by index, so unequal sizes return a bare FAILURE
   * with no error text and no database call. attrsList is passed through and read by index for
   * each pair, so it needs at least as many maps as there are pairs. Otherwise get throws inside
   * the transaction and the whole batch rolls back as a failure.
   */
  public RelationshipBulkResult create(List<String> roleKeysList, List<String> userKeysList, List<HashMap<String, Object>> attrsList)
  {
    if (roleKeysList.size() != userKeysList.size())
    {
      return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
    }

    Object[] roleKeysArray = new Object[roleKeysList.size()];
    for (int i = 0; i < roleKeysList.size(); i++) roleKeysArray[i] = new Long(roleKeysList.get(i));

    Object[] userKeysArray = new Object[userKeysList.size()];
    for (int i = 0; i < userKeysList.size(); i++) userKeysArray[i] = new Long(userKeysList.get(i));

    return createStoredProcedure(roleKeysArray, userKeysArray, attrsList);
  }

  /**
   * Grants and revokes in one procedure call. The add lists and the delete lists are each paired
   * by index and checked separately, so a size mismatch in either returns a bare FAILURE before
   * any key is converted. attrsList is handed on, but the create-delete path builds no rule keys,
   * dates or request fields from it.
   */
  public RelationshipBulkResult createDelete(List<String> roleKeysAddList, List<String> userKeysAddList, List<String> roleKeysDeleteList, List<String> userKeysDeleteList, List<HashMap<String, Object>> attrsList)
  {
    if (roleKeysAddList.size() != userKeysAddList.size())
    {
      return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
    }

    if (roleKeysDeleteList.size() != userKeysDeleteList.size())
    {
      return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
    }

    Object[] roleKeysAddArray = new Object[roleKeysAddList.size()];
    for (int i = 0; i < roleKeysAddList.size(); i++) roleKeysAddArray[i] = new Long(roleKeysAddList.get(i));

    Object[] userKeysAddArray = new Object[userKeysAddList.size()];
    for (int i = 0; i < userKeysAddList.size(); i++) userKeysAddArray[i] = new Long(userKeysAddList.get(i));

    Object[] roleKeysDeleteArray = new Object[roleKeysDeleteList.size()];
    for (int i = 0; i < roleKeysDeleteList.size(); i++) roleKeysDeleteArray[i] = new Long(roleKeysDeleteList.get(i));

    Object[] userKeysDeleteArray = new Object[userKeysDeleteList.size()];
    for (int i = 0; i < userKeysDeleteList.size(); i++) userKeysDeleteArray[i] = new Long(userKeysDeleteList.get(i));

    return createDeleteStoredProcedure(roleKeysAddArray, userKeysAddArray, roleKeysDeleteArray, userKeysDeleteArray, attrsList);
  }

  /**
   * Builds the BulkRolesMemCreate call but does not run it. The role, user and rule key arrays are
   * always bound by name. Request key and id are bound only when non-null and non-empty, and the
   * date arrays only when non-null. A new call object is built on each invocation, which the retry
   * path relies on.
   */
  StoredProcedureCall getBulkRolesMemCreate(String loggedUserKey, ARRAY roleKeysArray, ARRAY userKeysArray, ARRAY ruleKeysArray, String requestId, String requestKey, ARRAY startDateArray, ARRAY endDateArray, String returnCodeOutParam, String errorMessageOutParam)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();

    spCall.setProcedureName("OIM_ROLE_MGMT.BulkRolesMemCreate");
    spCall.addNamedArgumentValue("p_arRoleKey", roleKeysArray);
    spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
    spCall.addNamedArgumentValue("p_arRuleKeys", ruleKeysArray);

    if ((requestKey != null) && (!"".equals(requestKey))) {
      // requestKey has to be a numeric string when present, because it is bound as a Long.
      spCall.addNamedArgumentValue("p_requestKey", new Long(requestKey));
    }

    if ((requestId != null) && (!"".equals(requestId))) {
      spCall.addNamedArgumentValue("p_requestId", requestId);
    }

    if (startDateArray != null) {
      spCall.addNamedArgumentValue("p_arStartDate", startDateArray);
    }

    if (endDateArray != null) {
      spCall.addNamedArgumentValue("p_arEndDate", endDateArray);
    }

    // loggedUserKey has to be a numeric string; new Long throws NumberFormatException on null or
    // other text. p_isCommit is always bound as the string 0, and commit or rollback is decided by
    // the transaction callback's status.
    spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
    spCall.addNamedArgumentValue("p_isCommit", "0");
    // Each output argument uses the same name for the procedure parameter and the result field, so
    // callers read the values back from the returned record by these names.
    spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
    spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);

    spCall.setUsesBinding(true);
    return spCall;
  }

  /**
   * Same shape as the create builder, but for BulkRolesMemCreateDelete, with separate add and
   * delete key arrays and no rule key, date or request arguments.
   */
  StoredProcedureCall getBulkRolesMemCreateDelete(String loggedUserKey, ARRAY roleKeysAddArray, ARRAY userKeysAddArray, ARRAY roleKeysDeleteArray, ARRAY userKeysDeleteArray, String returnCodeOutParam, String errorMessageOutParam)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();

    spCall.setProcedureName("OIM_ROLE_MGMT.BulkRolesMemCreateDelete");
    spCall.addNamedArgumentValue("p_arRoleKeysAdd", roleKeysAddArray);
    spCall.addNamedArgumentValue("p_arUserKeysAdd", userKeysAddArray);
    spCall.addNamedArgumentValue("p_arRoleKeysDelete", roleKeysDeleteArray);
    spCall.addNamedArgumentValue("p_arUserKeysDelete", userKeysDeleteArray);

    spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
    spCall.addNamedArgumentValue("p_isCommit", "0");
    spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
    spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);

    spCall.setUsesBinding(true);
    return spCall;
  }

  /**
   * Runs the bulk grant in its own transaction and returns one RelationshipCreateResult per pair,
   * in input order. resultBulk starts as FAILURE with no results, and that is what the caller gets
   * if the callback returns null.
   */
  private RelationshipBulkResult createStoredProcedure(final Object[] roleKeys, final Object[] userKeys, final List<HashMap<String, Object>> attrsList)
  {
    String METHOD_NAME = "createStoredProcedure";
    RelationshipBulkResult resultBulk = new RelationshipBulkResult(ProviderResult.Status.FAILURE);

    RoleManagerUtils.loggerBegin(getClass().getName(), "createStoredProcedure", new Object[] { Arrays.asList(roleKeys), Arrays.asList(userKeys) });

    // Propagation is set to REQUIRES_NEW on the platform manager before each execution, so this
    // grant commits or rolls back separately from any transaction the caller has open.
    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    RelationshipBulkResult r = (RelationshipBulkResult)txManager.executeTransaction(new OIMTransactionCallback()
    {
      // Runs inside the new transaction. Any Exception marks the transaction rollback-only and is
      // returned as a failure carrying the exception message instead of being rethrown.
      public RelationshipBulkResult process(TransactionStatus txStatus)
        throws Throwable
      {
        RelationshipBulkResult resultBulk = null;

        Connection conn = null;
          Session session = null;
          try {
            // The requester id is the acting user sent to the procedure. When it is absent, the
            // provider's logged user key is used instead.
            String loggedUserKey = Utils.getRequesterID();
            if (loggedUserKey == null) {
              loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
            }
            conn = OIMRoleGrantRelationProvider.this.getConnection();
            session = Platform.getToplinkSession();
            // The pooled connection is unwrapped to OracleConnection because ArrayDescriptor and
            // ARRAY are built against it to resolve the database collection types.
            Connection metaDataConn = (Connection)conn.unwrap(OracleConnection.class);

            if (metaDataConn == null) {
              throw new Exception("Could not get DB connection from repository");
            }
            // One number-collection descriptor is shared by the role, user and rule key arrays.
            ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor("OIM_TYP_NUMBERARR".toUpperCase(), metaDataConn);

            ARRAY roleKeysArray = new ARRAY(arrayDescriptor, metaDataConn, roleKeys);
            ARRAY userKeysArray = new ARRAY(arrayDescriptor, metaDataConn, userKeys);

            // Rule keys come from each pair's own attribute map, so ruleKeys[i] lines up with
            // userKeys[i] and roleKeys[i]. A map without a rule key gives a null element.
            Object[] ruleKeys = new Object[userKeys.length];
            for (int i = 0; i < userKeys.length; i++) {
              HashMap attrs = (HashMap)attrsList.get(i);
              ruleKeys[i] = attrs.get(RoleManagerConstants.ROLE_GRANT_RULE_KEY);
            }
            ARRAY ruleKeysArray = new ARRAY(arrayDescriptor, metaDataConn, ruleKeys);

            // Dates are read under the names from getStartDateAttr and getEndDateAttr, so a
            // subclass can point them at other fields. Each Date becomes a Timestamp and nulls
            // stay null, keeping the arrays aligned with the keys.
            Object[] startDates = new Object[userKeys.length];
            for (int i = 0; i < userKeys.length; i++) {
              HashMap attrs = (HashMap)attrsList.get(i);
              Date startDate = (Date)attrs.get(OIMRoleGrantRelationProvider.this.getStartDateAttr());
              startDates[i] = (startDate == null ? null : new Timestamp(startDate.getTime()));
            }
            Object[] endDates = new Object[userKeys.length];
            for (int i = 0; i < userKeys.length; i++) {
              HashMap attrs = (HashMap)attrsList.get(i);
              Date endDate = (Date)attrs.get(OIMRoleGrantRelationProvider.this.getEndDateAttr());
              endDates[i] = (endDate == null ? null : new Timestamp(endDate.getTime()));
            }
            // The descriptor is swapped to the date collection type only after the key arrays are
            // built, so those arrays keep the number type.
            arrayDescriptor = ArrayDescriptor.createDescriptor("OIM_TYP_DATE".toUpperCase(), metaDataConn);

            ARRAY startDateArray = new ARRAY(arrayDescriptor, metaDataConn, startDates);
            ARRAY endDateArray = new ARRAY(arrayDescriptor, metaDataConn, endDates);

            // Request key and id are read only from the first map and apply to the whole batch. An
            // empty attrsList makes this get throw, and the catch below turns that into a
            // rolled-back failure.
            HashMap attrs = (HashMap)attrsList.get(0);
            String requestKey = (String)attrs.get(RoleManagerConstants.ROLE_GRANT_REQUEST_KEY);
            String requestId = (String)attrs.get(RoleManagerConstants.ROLE_GRANT_REQUEST_ID);

            String returnCodeOutParam = "p_intReturnCode_out";
            String errorMessageOutParam = "p_strErrMessage_out";

            StoredProcedureCall spCall = OIMRoleGrantRelationProvider.this.getBulkRolesMemCreate(loggedUserKey, roleKeysArray, userKeysArray, ruleKeysArray, requestId, requestKey, startDateArray, endDateArray, returnCodeOutParam, errorMessageOutParam);

            Vector spRet = null;
            try {
              // executeSelectingCall runs the procedure and returns its output arguments as a
              // Vector of records.
              spRet = session.executeSelectingCall(spCall);
            }
            catch (DatabaseException e)
            {
              // Only a DatabaseException whose cause is an SQLException with error code 4068 is
              // retried, once, with a freshly built call and a warning logged. Every other
              // database error is rethrown to the outer catch. A failure on the retry itself is
              // not caught here and also reaches the outer catch.
              if ((e.getCause() instanceof SQLException)) {
                SQLException ee = (SQLException)e.getCause();
                if (ee.getErrorCode() == 4068) {
                  spCall = OIMRoleGrantRelationProvider.this.getBulkRolesMemCreate(loggedUserKey, roleKeysArray, userKeysArray, ruleKeysArray, requestId, requestKey, startDateArray, endDateArray, returnCodeOutParam, errorMessageOutParam);

                  RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "createStoredProcedure", ee);
                  spRet = session.executeSelectingCall(spCall);
                }
                else {
                  throw e;
                }
              }
              else {
                throw e;
              }
            }
            // When spRet is null, resultBulk stays null and the callback returns null, so the
            // caller keeps its initial FAILURE with no results.
            if (spRet != null) {
              // Only the first record is read, and it holds both output arguments. retCode is only
              // logged here; per-pair status comes from the error text alone.
              DatabaseRecord dbr = (DatabaseRecord)spRet.get(0);
              Long retCode = (Long)dbr.get(returnCodeOutParam);
              String errMsg = (String)dbr.get(errorMessageOutParam);
              RoleManagerUtils.debug(getClass().getName(), "createStoredProcedure", new StringBuilder().append("retCode = ").append(retCode).toString());
              RoleManagerUtils.debug(getClass().getName(), "createStoredProcedure", new StringBuilder().append("errMsg = ").append(errMsg).toString());

              // The map is probed below with keys of the form userKey_roleKey, so a pair fails
              // only if its exact key appears in the map.
              Map errorsMap = RoleUtils.getErrorsMap(errMsg, "Role Key:");

              RoleManagerUtils.debug(getClass().getName(), "createStoredProcedure", new StringBuilder().append("errorsMap = ").append(errorsMap).toString());

              // The batch starts as SUCCESS and turns FAILURE only when every pair failed, so a
              // partial failure stays SUCCESS with FAILURE entries inside. Example: pairs (user 5,
              // role 3) and (user 6, role 3), with only 5_3 in the map, give results FAILURE then
              // SUCCESS and a SUCCESS batch.
              resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
              boolean allRecordsFailed = true;
              int noOfGrants = userKeys.length;

              String key = null;
              for (int i = 0; i < noOfGrants; i++) {
                // Long.toString gives plain digits, so user key 5 and role key 3 produce the key
                // 5_3.
                key = new StringBuilder().append(userKeys[i].toString()).append("_").append(roleKeys[i].toString()).toString();
                RelationshipCreateResult result;
                if (errorsMap.containsKey(key)) {
                  String msg = (String)errorsMap.get(key);
                  result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
                  result.setError(new StringBuilder().append("User Key:").append(userKeys[i].toString()).append(",Role Key:").append(roleKeys[i].toString()).append(" ").append(msg).toString());

                  RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "createStoredProcedure", msg);
                }
                else {
                  allRecordsFailed = false;
                  result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
                }
                resultBulk.addResult(result);
              }
              // The noOfGrants check keeps an empty batch at SUCCESS, because allRecordsFailed
              // stays true when the loop never runs.
              if ((allRecordsFailed) && (noOfGrants > 0)) {
                resultBulk.setStatus(ProviderResult.Status.FAILURE);
              }
            }
          } catch (Exception e) {
            // Marking the transaction rollback-only discards anything the procedure wrote in it,
            // including a partly applied batch.
            txStatus.setRollbackOnly();

            String message = LRB.DEFAULT.getString("IAM-0012202");

            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "createStoredProcedure", message, e);
            // If the exception happens after resultBulk was built, the result keeps its status and
            // any results already added and only gains the error message. Otherwise a fresh
            // FAILURE is created to carry the message.
            if (resultBulk == null) {
              resultBulk = new RelationshipBulkResult(ProviderResult.Status.FAILURE);
            }
            resultBulk.setError(e.getMessage());
          }
          finally {
            // When a connection was obtained, it is handed back through returnConnection. Any
            // exception while returning it is swallowed, so it cannot replace the result or the
            // rollback decision.
            session = null;
            try {
              if (conn != null) OIMRoleGrantRelationProvider.this.returnConnection(conn, true); 
            } catch (Exception e) {
            }
          }
        return resultBulk;
      }
    });
    // r is null when the callback produced no result; the initial FAILURE with no per-pair results
    // is then returned.
    if (null != r) {
      resultBulk = r;
    }

    RoleManagerUtils.loggerEnd(getClass().getName(), "createStoredProcedure", resultBulk.getStatus());
    return resultBulk;
  }

  /**
   * Attribute name under which a pair's start date is read from its grant map; subclasses can
   * override it.
   */
  protected String getStartDateAttr() {
    return RoleManagerConstants.ROLE_GRANT_FIELD_START_DATE;
  }

  /**
   * Attribute name under which a pair's end date is read from its grant map; subclasses can
   * override it.
   */
  protected String getEndDateAttr() {
    return RoleManagerConstants.ROLE_GRANT_FIELD_END_DATE;
  }

  /**
   * Uses the same transaction, retry and error mapping as createStoredProcedure, but one procedure
   * call applies both grants and revokes. The results list every grant pair first as
   * RelationshipCreateResult, then every revoke pair as RelationshipRemoveResult, each group in
   * input order.
   */
  private RelationshipBulkResult createDeleteStoredProcedure(final Object[] roleKeysAdd, final Object[] userKeysAdd, final Object[] roleKeysDelete, final Object[] userKeysDelete, List<HashMap<String, Object>> attrsList)
  {
    String METHOD_NAME = "createDeleteStoredProcedure";
    RelationshipBulkResult resultBulk = new RelationshipBulkResult(ProviderResult.Status.FAILURE);

    RoleManagerUtils.loggerBegin(getClass().getName(), "createDeleteStoredProcedure", new Object[] { Arrays.asList(roleKeysAdd), Arrays.asList(userKeysAdd), Arrays.asList(roleKeysDelete), Arrays.asList(userKeysDelete) });

    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    RelationshipBulkResult r = (RelationshipBulkResult)txManager.executeTransaction(new OIMTransactionCallback()
    {
      public RelationshipBulkResult process(TransactionStatus txStatus)
        throws Throwable
      {
        RelationshipBulkResult resultBulk = null;

        Connection conn = null;
          Session session = null;
          try {
            String loggedUserKey = Utils.getRequesterID();
            if (loggedUserKey == null) {
              loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
            }
            conn = OIMRoleGrantRelationProvider.this.getConnection();
            session = Platform.getToplinkSession();
            Connection metaDataConn = (Connection)conn.unwrap(OracleConnection.class);

            if (metaDataConn == null) {
              throw new Exception("Could not get DB connection from repository");
            }
            // All four key arrays use the number collection type; this call sends no rule key or
            // date arrays.
            ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor("OIM_TYP_NUMBERARR".toUpperCase(), metaDataConn);

            ARRAY roleKeysAddArray = new ARRAY(arrayDescriptor, metaDataConn, roleKeysAdd);
            ARRAY userKeysAddArray = new ARRAY(arrayDescriptor, metaDataConn, userKeysAdd);

            ARRAY roleKeysDeleteArray = new ARRAY(arrayDescriptor, metaDataConn, roleKeysDelete);
            ARRAY userKeysDeleteArray = new ARRAY(arrayDescriptor, metaDataConn, userKeysDelete);

            String returnCodeOutParam = "p_intReturnCode_out";
            String errorMessageOutParam = "p_strErrMessage_out";

            StoredProcedureCall spCall = OIMRoleGrantRelationProvider.this.getBulkRolesMemCreateDelete(loggedUserKey, roleKeysAddArray, userKeysAddArray, roleKeysDeleteArray, userKeysDeleteArray, returnCodeOutParam, errorMessageOutParam);

            Vector spRet = null;
            try {
              spRet = session.executeSelectingCall(spCall);
            }
            catch (DatabaseException e)
            {
              if ((e.getCause() instanceof SQLException)) {
                SQLException ee = (SQLException)e.getCause();
                if (ee.getErrorCode() == 4068) {
                  spCall = OIMRoleGrantRelationProvider.this.getBulkRolesMemCreateDelete(loggedUserKey, roleKeysAddArray, userKeysAddArray, roleKeysDeleteArray, userKeysDeleteArray, returnCodeOutParam, errorMessageOutParam);

                  RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "createDeleteStoredProcedure", ee);
                  spRet = session.executeSelectingCall(spCall);
                }
                else {
                  throw e;
                }
              }
              else
              {
                throw e;
              }
            }
            if (spRet != null) {
              DatabaseRecord dbr = (DatabaseRecord)spRet.get(0);
              Long retCode = (Long)dbr.get(returnCodeOutParam);
              String errMsg = (String)dbr.get(errorMessageOutParam);
              RoleManagerUtils.debug(getClass().getName(), "createDeleteStoredProcedure", new StringBuilder().append("retCode = ").append(retCode).toString());
              RoleManagerUtils.debug(getClass().getName(), "createDeleteStoredProcedure", new StringBuilder().append("errMsg = ").append(errMsg).toString());

              Map errorsMap = RoleUtils.getErrorsMap(errMsg, "Role Key:");

              RoleManagerUtils.debug(getClass().getName(), "createDeleteStoredProcedure", new StringBuilder().append("errorsMap = ").append(errorsMap).toString());

              resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
              boolean allRecordsFailed = true;
              // Grant results are built first so that indexes 0 to noOfGrants-1 of the results
              // belong to the add lists.
              int noOfGrants = userKeysAdd.length;

              String key = null;
              for (int i = 0; i < noOfGrants; i++) {
                key = new StringBuilder().append(userKeysAdd[i].toString()).append("_").append(roleKeysAdd[i].toString()).toString();
                RelationshipCreateResult result;
                if (errorsMap.containsKey(key)) {
                  String msg = (String)errorsMap.get(key);
                  result = new RelationshipCreateResult(ProviderResult.Status.FAILURE);
                  result.setError(new StringBuilder().append("User Key:").append(userKeysAdd[i].toString()).append(",Role Key:").append(roleKeysAdd[i].toString()).append(" ").append(msg).toString());

                  RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "createDeleteStoredProcedure", msg);
                }
                else {
                  allRecordsFailed = false;
                  result = new RelationshipCreateResult(ProviderResult.Status.SUCCESS);
                }
                resultBulk.addResult(result);
              }
              // Revoke pairs are checked against the same errors map. If one user/role pair
              // appears in both the add and the delete lists, both of its results take the same
              // message.
              int noOfRevokes = userKeysDelete.length;
              for (int i = 0; i < noOfRevokes; i++) {
                key = new StringBuilder().append(userKeysDelete[i].toString()).append("_").append(roleKeysDelete[i].toString()).toString();
                RelationshipRemoveResult result;
                if (errorsMap.containsKey(key)) {
                  String msg = (String)errorsMap.get(key);
                  result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
                  result.setError(new StringBuilder().append("User Key:").append(userKeysDelete[i].toString()).append(",Role Key:").append(roleKeysDelete[i].toString()).append(" ").append(msg).toString());

                  RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "createDeleteStoredProcedure", msg);
                }
                else {
                  allRecordsFailed = false;
                  result = new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
                }
                resultBulk.addResult(result);
              }
              // The batch turns FAILURE only when every grant and every revoke failed and at least
              // one of either was sent. Example: two failed grants and one successful revoke leave
              // the batch at SUCCESS.
              if ((allRecordsFailed) && ((noOfGrants > 0) || (noOfRevokes > 0)))
                resultBulk.setStatus(ProviderResult.Status.FAILURE);
            }
          } catch (Exception e) {
            txStatus.setRollbackOnly();

            String message = LRB.DEFAULT.getString("IAM-0012208");

            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "createDeleteStoredProcedure", message, e);
            if (resultBulk == null) {
              resultBulk = new RelationshipBulkResult(ProviderResult.Status.FAILURE);
            }
            resultBulk.setError(e.getMessage());
          }
          finally {
            session = null;
            try {
              if (conn != null) OIMRoleGrantRelationProvider.this.returnConnection(conn, true); 
            } catch (Exception e) {
            }
          }
        return resultBulk;
      }
    });
    if (null != r) {
      resultBulk = r;
    }

    RoleManagerUtils.loggerEnd(getClass().getName(), "createDeleteStoredProcedure", resultBulk.getStatus());
    return resultBulk;
  }

  /**
   * Builds the SingleRoleMemModify call for one link, binding the role and user keys as Long and
   * the changed attributes as a column-name array and a value array passed side by side.
   */
  StoredProcedureCall getSingleRoleMemModify(String loggedUserKey, String roleKey, String userKey, ARRAY attrColumnArray, ARRAY attrValueArray, String returnCodeOutParam, String errorMessageOutParam)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();

    spCall.setProcedureName("OIM_ROLE_MGMT.SingleRoleMemModify");
    spCall.addNamedArgumentValue("p_intParentRoleKey", new Long(roleKey));
    spCall.addNamedArgumentValue("p_intChildUserKey", new Long(userKey));

    spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
    spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);

    spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
    spCall.addNamedArgumentValue("p_isCommit", "0");
    spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
    spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);

    spCall.setUsesBinding(true);
    return spCall;
  }

  /**
   * Delegates directly to the stored-procedure path; timestamp is passed on but not used there.
   */
  public RelationshipModifyResult modify(String parentKey, String childKey, HashMap<String, Object> attrs, Date timestamp)
  {
    return modifyStoredProcedure(parentKey, childKey, attrs, timestamp);
  }

  /**
   * Updates one link's attributes in its own transaction. Unlike the bulk paths, success is
   * decided by the procedure's return code: a negative code gives FAILURE, and the error text is
   * only logged, not attached to the result.
   */
  private RelationshipModifyResult modifyStoredProcedure(final String roleKey, final String userKey, final HashMap<String, Object> attrs, Date timestamp)
  {
    String METHOD_NAME = "modifyStoredProcedure";
    RelationshipModifyResult result = new RelationshipModifyResult(ProviderResult.Status.FAILURE);

    RoleManagerUtils.loggerBegin(getClass().getName(), "modifyStoredProcedure", new Object[] { roleKey, userKey, attrs });

    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    RelationshipModifyResult r = (RelationshipModifyResult)txManager.executeTransaction(new OIMTransactionCallback()
    {
      public RelationshipModifyResult process(TransactionStatus txStatus) throws Throwable {
        RelationshipModifyResult result = null;

        Connection conn = null;
          Session session = null;
          try {
            String loggedUserKey = Utils.getRequesterID();
            if (loggedUserKey == null) {
              loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
            }
            conn = OIMRoleGrantRelationProvider.this.getConnection();
            session = Platform.getToplinkSession();

            // mlsAttrNames is passed empty to both RoleUtils calls below.
            Set mlsAttrNames = new HashSet();

            // The value list and the column list are built from the same attrs and set, and they
            // are bound as the procedure's value and column arrays.
            String[] attrValueList = RoleUtils.getAttrValueList(mlsAttrNames, null, attrs, loggedUserKey);
            String[] attrColumnList = RoleUtils.getAttrColumnList(mlsAttrNames, attrs);
            RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", new StringBuilder().append("attrValueList = ").append(attrValueList).toString());
            RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", new StringBuilder().append("attrColumnList = ").append(attrColumnList).toString());

            Connection metaDataConn = (Connection)conn.unwrap(OracleConnection.class);

            if (metaDataConn == null) {
              throw new Exception("Could not get DB connection from repository");
            }
            // Both arrays use the character collection type, so every attribute value is sent as a
            // string.
            ArrayDescriptor arrayDescriptor1 = ArrayDescriptor.createDescriptor("OIM_TYP_CHARARR".toUpperCase(), metaDataConn);

            ARRAY attrValueArray = new ARRAY(arrayDescriptor1, metaDataConn, attrValueList);
            ARRAY attrColumnArray = new ARRAY(arrayDescriptor1, metaDataConn, attrColumnList);

            String returnCodeOutParam = "p_intReturnCode_out";
            String errorMessageOutParam = "p_strErrMessage_out";

            StoredProcedureCall spCall = OIMRoleGrantRelationProvider.this.getSingleRoleMemModify(loggedUserKey, roleKey, userKey, attrColumnArray, attrValueArray, returnCodeOutParam, errorMessageOutParam);

            Vector spRet = null;
            try {
              spRet = session.executeSelectingCall(spCall);
            }
            catch (DatabaseException e)
            {
              if ((e.getCause() instanceof SQLException)) {
                SQLException ee = (SQLException)e.getCause();
                if (ee.getErrorCode() == 4068) {
                  spCall = OIMRoleGrantRelationProvider.this.getSingleRoleMemModify(loggedUserKey, roleKey, userKey, attrColumnArray, attrValueArray, returnCodeOutParam, errorMessageOutParam);

                  RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "modifyStoredProcedure", ee);
                  spRet = session.executeSelectingCall(spCall);
                }
                else {
                  throw e;
                }
              }
              else {
                throw e;
              }
            }
            // When spRet is null, result stays null and the caller keeps its initial FAILURE.
            if (spRet != null) {
              DatabaseRecord dbr = (DatabaseRecord)spRet.get(0);
              Long retCode = (Long)dbr.get(returnCodeOutParam);
              String errMsg = (String)dbr.get(errorMessageOutParam);
              RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", new StringBuilder().append("retCode = ").append(retCode).toString());
              RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", new StringBuilder().append("errMsg = ").append(errMsg).toString());

              // retCode is unboxed here, so a null return code throws NullPointerException, which
              // the catch below turns into a rolled-back failure.
              if (retCode.longValue() < 0L) {
                result = new RelationshipModifyResult(ProviderResult.Status.FAILURE);
                RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "modifyStoredProcedure", errMsg);
              }
              else {
                result = new RelationshipModifyResult(ProviderResult.Status.SUCCESS);
              }
            }
          } catch (Exception e) {
            txStatus.setRollbackOnly();

            // Unlike the bulk paths, any exception replaces the result with a fresh FAILURE that
            // carries the exception message.
            result = new RelationshipModifyResult(ProviderResult.Status.FAILURE);
            String message = LRB.DEFAULT.getString("IAM-0012207");

            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "modifyStoredProcedure", message, e);
            result.setError(e.getMessage());
          }
          finally {
            session = null;
            try {
              if (conn != null) OIMRoleGrantRelationProvider.this.returnConnection(conn, true); 
            } catch (Exception e) {
            }
          }
        return result;
      }
    });
    if (null != r) {
      result = r;
    }

    RoleManagerUtils.loggerEnd(getClass().getName(), "modifyStoredProcedure", result.getStatus());
    return result;
  }

  /**
   * Finds one link by role key and user key with the inherited search over the full range (start
   * 0, end -1). It succeeds only when the search succeeds and returns exactly one relation. Zero
   * matches or several matches give FAILURE with an empty map. A null attrNames is replaced by an
   * empty set before the search.
   */
  public RelationshipLookupResult lookup(String roleKey, String userKey, Set<String> attrNames)
  {
    String METHOD_NAME = "lookup";
    RoleManagerUtils.loggerBegin(getClass().getName(), "lookup", new Object[] { roleKey, userKey, attrNames });
    if (attrNames == null) {
      attrNames = new HashSet();
    }
    SearchCriteria parentCriteria = new SearchCriteria(PARENT_ID_COLUMN, roleKey, SearchCriteria.Operator.EQUAL);

    SearchCriteria childCriteria = new SearchCriteria(CHILD_ID_COLUMN, userKey, SearchCriteria.Operator.EQUAL);

    SearchCriteria criteria = new SearchCriteria(parentCriteria, childCriteria, SearchCriteria.Operator.AND);

    // The combined criteria AND equality on the role column with equality on the user column,
    // using the column names stored by initialize.
    RelationshipNavigateResult results = search(criteria, attrNames, 0L, -1L);
    RelationshipLookupResult result = null;
    if ((!results.getStatus().equals(ProviderResult.Status.SUCCESS)) || (results.getRelationList().size() != 1))
    {
      result = new RelationshipLookupResult(ProviderResult.Status.FAILURE, new HashMap(), null);
    }
    else
    {
      // The attribute map is read from relation data under userKey. If the search keyed its data
      // differently, this yields a null map with a SUCCESS status.
      result = new RelationshipLookupResult(results.getStatus(), (HashMap)results.getRelationData().get(userKey), null);
    }

    RoleManagerUtils.loggerEnd(getClass().getName(), "lookup", result.getStatus());
    return result;
  }

  /**
   * Lists the links of one entity: PARENT filters on the role column and CHILD on the user column,
   * matched by the enum's name. depth, start, end and the sort arguments are only logged; the
   * search always asks for the full range.
   */
  public RelationshipNavigateResult navigate(String entityKey, Navigatable.EntityType type, Set<String> attrNames, int depth, long start, long end, String sortAttrName, Navigatable.SortOrder order)
  {
    String METHOD_NAME = "navigate";
    RoleManagerUtils.loggerBegin(getClass().getName(), "navigate", new Object[] { entityKey, type, attrNames, Integer.valueOf(depth), Long.valueOf(start), Long.valueOf(end), sortAttrName, order });

    if (attrNames == null) {
      attrNames = new HashSet();
    }
    SearchCriteria criteria = null;
    if (type.name().equals(PARENT)) {
      criteria = new SearchCriteria(PARENT_ID_COLUMN, entityKey, SearchCriteria.Operator.EQUAL);
    }
    else if (type.name().equals(CHILD))
    {
      criteria = new SearchCriteria(CHILD_ID_COLUMN, entityKey, SearchCriteria.Operator.EQUAL);
    }
    else
    {
      // Any other entity type returns FAILURE with an empty list and an empty map, and no search
      // is run.
      return new RelationshipNavigateResult(ProviderResult.Status.FAILURE, new ArrayList(), new HashMap(), null);
    }

    // A null attrNames was replaced by an empty set above, so the search always receives a set.
    RelationshipNavigateResult result = search(criteria, attrNames, 0L, -1L);

    RoleManagerUtils.loggerEnd(getClass().getName(), "navigate", result.getStatus());
    return result;
  }

  /**
   * Revokes one pair through the bulk path with one-element arrays. timestamp is not used. Keys
   * must parse as Long, or new Long throws before any database work.
   */
  public RelationshipRemoveResult remove(String roleKey, String userKey, Date timestamp)
  {
    Object[] roleKeys = new Object[1];
    roleKeys[0] = new Long(roleKey);

    Object[] userKeys = new Object[1];
    userKeys[0] = new Long(userKey);

    RelationshipBulkResult rbr = removeStoredProcedure(roleKeys, userKeys);

    // The single-pair remove reuses the bulk path with one element and unwraps its first result.
    // If the bulk call failed before any per-pair result was added, its error is returned as a failure.
    if (rbr.getResults().isEmpty()) {
      RelationshipRemoveResult error = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
      error.setError(rbr.getError());
      return error;
    }
    // With one pair, the revoke loop adds exactly one result, so index 0 is this pair's outcome.
    ProviderResult pr = (ProviderResult)rbr.getResults().get(0);

    if (pr.getStatus() == ProviderResult.Status.FAILURE) {
      RelationshipRemoveResult error = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
      error.setError(pr.getError());
      return error;
    }
    return new RelationshipRemoveResult(pr.getStatus());
  }

  /**
   * Bulk revoke with the two key lists paired by index; unequal sizes return a bare FAILURE with
   * no database call. timestamps is not used.
   */
  public RelationshipBulkResult remove(List<String> roleKeysList, List<String> userKeysList, List<Date> timestamps)
  {
    if (roleKeysList.size() != userKeysList.size()) {
      return new RelationshipBulkResult(ProviderResult.Status.FAILURE);
    }

    Object[] roleKeysArray = new Object[roleKeysList.size()];
    for (int i = 0; i < roleKeysList.size(); i++) roleKeysArray[i] = new Long(roleKeysList.get(i));

    Object[] userKeysArray = new Object[userKeysList.size()];
    for (int i = 0; i < userKeysList.size(); i++) userKeysArray[i] = new Long(userKeysList.get(i));

    return removeStoredProcedure(roleKeysArray, userKeysArray);
  }

  /**
   * Builds the BulkRolesMemDelete call with only the role and user key arrays plus the acting
   * user, the commit flag and the two output arguments.
   */
  StoredProcedureCall getBulkRolesMemDelete(String loggedUserKey, ARRAY roleKeysArray, ARRAY userKeysArray, String returnCodeOutParam, String errorMessageOutParam)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();

    spCall.setProcedureName("OIM_ROLE_MGMT.BulkRolesMemDelete");
    spCall.addNamedArgumentValue("p_arRoleKey", roleKeysArray);
    spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);

    spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
    spCall.addNamedArgumentValue("p_isCommit", "0");
    spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
    spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);

    spCall.setUsesBinding(true);
    return spCall;
  }

  /**
   * Revokes pairs in its own transaction, with the same rollback, single retry and connection
   * handling as createStoredProcedure, and returns one RelationshipRemoveResult per pair in input
   * order.
   */
  private RelationshipBulkResult removeStoredProcedure(final Object[] roleKeys, final Object[] userKeys)
  {
    String METHOD_NAME = "removeStoredProcedure";
    RelationshipBulkResult resultBulk = new RelationshipBulkResult(ProviderResult.Status.FAILURE);

    RoleManagerUtils.loggerBegin(getClass().getName(), "removeStoredProcedure", new Object[] { Arrays.asList(roleKeys), Arrays.asList(userKeys) });

    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);

    RelationshipBulkResult r = (RelationshipBulkResult)txManager.executeTransaction(new OIMTransactionCallback()
    {
      public RelationshipBulkResult process(TransactionStatus txStatus)
        throws Throwable
      {
        RelationshipBulkResult resultBulk = null;

        Connection conn = null;
          Session session = null;
          try {
            String loggedUserKey = Utils.getRequesterID();
            if (loggedUserKey == null) {
              loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
            }
            conn = OIMRoleGrantRelationProvider.this.getConnection();
            session = Platform.getToplinkSession();
            Connection metaDataConn = (Connection)conn.unwrap(OracleConnection.class);

            if (metaDataConn == null) {
              throw new Exception("Could not get DB connection from repository");
            }
            ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor("OIM_TYP_NUMBERARR".toUpperCase(), metaDataConn);

            ARRAY roleKeysArray = new ARRAY(arrayDescriptor, metaDataConn, roleKeys);
            ARRAY userKeysArray = new ARRAY(arrayDescriptor, metaDataConn, userKeys);

            String returnCodeOutParam = "p_intReturnCode_out";
            String errorMessageOutParam = "p_strErrMessage_out";

            StoredProcedureCall spCall = OIMRoleGrantRelationProvider.this.getBulkRolesMemDelete(loggedUserKey, roleKeysArray, userKeysArray, returnCodeOutParam, errorMessageOutParam);

            Vector spRet = null;
            try {
              spRet = session.executeSelectingCall(spCall);
            }
            catch (DatabaseException e)
            {
              if ((e.getCause() instanceof SQLException)) {
                SQLException ee = (SQLException)e.getCause();
                if (ee.getErrorCode() == 4068) {
                  spCall = OIMRoleGrantRelationProvider.this.getBulkRolesMemDelete(loggedUserKey, roleKeysArray, userKeysArray, returnCodeOutParam, errorMessageOutParam);

                  RoleManagerUtils.logger(Level.WARNING, getClass().getName(), "removeStoredProcedure", ee);
                  spRet = session.executeSelectingCall(spCall);
                }
                else {
                  throw e;
                }
              }
              else
              {
                throw e;
              }
            }
            if (spRet != null) {
              DatabaseRecord dbr = (DatabaseRecord)spRet.get(0);
              Long retCode = (Long)dbr.get(returnCodeOutParam);
              String errMsg = (String)dbr.get(errorMessageOutParam);
              RoleManagerUtils.debug(getClass().getName(), "removeStoredProcedure", new StringBuilder().append("retCode = ").append(retCode).toString());
              RoleManagerUtils.debug(getClass().getName(), "removeStoredProcedure", new StringBuilder().append("errMsg = ").append(errMsg).toString());

              Map errorsMap = RoleUtils.getErrorsMap(errMsg, "Role Key:");

              RoleManagerUtils.debug(getClass().getName(), "removeStoredProcedure", new StringBuilder().append("errorsMap = ").append(errorsMap).toString());

              resultBulk = new RelationshipBulkResult(ProviderResult.Status.SUCCESS);
              boolean allRecordsFailed = true;
              int noOfRevokes = userKeys.length;

              String key = null;
              // The lookup key uses the same userKey_roleKey form as the create paths, so user 5
              // and role 3 are matched by 5_3.
              for (int i = 0; i < noOfRevokes; i++) {
                key = new StringBuilder().append(userKeys[i].toString()).append("_").append(roleKeys[i].toString()).toString();
                RelationshipRemoveResult result;
                if (errorsMap.containsKey(key)) {
                  String msg = (String)errorsMap.get(key);
                  result = new RelationshipRemoveResult(ProviderResult.Status.FAILURE);
                  // This message puts Role Key straight after the user key with no comma and a
                  // space before its colon, a different layout from the messages built in the
                  // create paths.
                  result.setError(new StringBuilder().append("User Key:").append(userKeys[i].toString()).append("Role Key :").append(roleKeys[i].toString()).append(" ").append(msg).toString());

                  RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "removeStoredProcedure", msg);
                }
                else {
                  result = new RelationshipRemoveResult(ProviderResult.Status.SUCCESS);
                  allRecordsFailed = false;
                }
                resultBulk.addResult(result);
              }
              // As in the grant path, an empty batch stays SUCCESS, and the batch becomes FAILURE
              // only when every revoke failed.
              if ((allRecordsFailed) && (noOfRevokes > 0))
                resultBulk.setStatus(ProviderResult.Status.FAILURE);
            }
          }
          catch (Exception e) {
            // Rollback undoes any revokes the procedure already applied in this transaction before
            // the failure is reported.
            txStatus.setRollbackOnly();

            String message = LRB.DEFAULT.getString("IAM-0012206");

            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "removeStoredProcedure", message, e);
            if (resultBulk == null) {
              resultBulk = new RelationshipBulkResult(ProviderResult.Status.FAILURE);
            }
            resultBulk.setError(e.getMessage());
          }
          finally {
            session = null;
            try {
              if (conn != null) OIMRoleGrantRelationProvider.this.returnConnection(conn, true); 
            } catch (Exception e) {
            }
          }
        return resultBulk;
      }
    });
    // A null r leaves the initial FAILURE, which holds no per-pair results; the single-pair remove
    // then reports that result's error, which is unset.
    if (null != r) {
      resultBulk = r;
    }

    RoleManagerUtils.loggerEnd(getClass().getName(), "removeStoredProcedure", resultBulk.getStatus());
    return resultBulk;
  }
}
