/*
 * Creates organizations and changes or soft-deletes them through stored procedures in the
 * OIM_ORGANIZATION_MGMT package, and answers hierarchy lookups with direct SQL on ORG_HIERARCHY.
 * An attribute map is split into parallel column and value string arrays, which are wrapped as
 * Oracle ARRAY values of OIM_TYP_CHARARR and passed with the logged user key. Every modify,
 * enable, disable and remove method ends in executeBulkOrgModify, which runs BulkOrgModify once
 * and builds a result for each key from the returned error text; single-item methods take the
 * first entry of that bulk result. Each stored-procedure call is retried once when the database
 * reports error 4068.
 */
package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.spi.entity.BulkAncestorsEntitiesFindable;
import oracle.iam.platform.entitymgr.spi.entity.BulkDescendentEntitiesFindable;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.queries.StoredProcedureCall;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Session;

public class OrgDataProviderWithSP
  extends OIMOrgDataProvider
  implements BulkAncestorsEntitiesFindable, BulkDescendentEntitiesFindable, BulkModifyable
{
  /**
   * Runs the parent initialization first, then adds the bulk ancestor and bulk descendant lookup
   * capabilities to the inherited capabilities collection.
   */
  public void initialize(Repository repository, HashMap<String, Object> parameters, HashMap<String, Object> entityParameters, HashMap<String, DataProvider> childEntityProviders)
  {
    super.initialize(repository, parameters, entityParameters, childEntityProviders);

    this.capabilities.add(BulkAncestorsEntitiesFindable.class);
    this.capabilities.add(BulkDescendentEntitiesFindable.class);
  }

  /**
   * Inserts one organization through SingleOrgCreate and reports the new key as the result text on
   * success. Every failure, whether thrown or reported by the procedure, becomes a FAILURE result
   * rather than an exception. If the call itself returns null, no result is built and null is
   * returned.
   */
  public DataProviderCreateResult create(HashMap<String, Object> inputAttr, DataProvider.OperationMode mode, HashMap<String, Object> controls)
  {
    DataProviderCreateResult result = null;
    Connection conn = null;
    Session session = null;


    String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
    try
    {
      // The value list and the column list below are built from the same input map and the logged
      // user key, and are passed side by side as p_arColumnlist and p_arColumnValue.
      String[] attrValueList = RoleUtils.getAttrValueList(new HashSet(), null, inputAttr, loggedUserKey);








      String[] attrColumnList = RoleUtils.getAttrColumnList(new HashSet(), inputAttr);



      conn = getConnection();
      session = Platform.getToplinkSession();

      // ArrayDescriptor and ARRAY need the Oracle-specific connection, so the pooled connection is
      // unwrapped before the arrays are built.
      Connection metaDataConn = (Connection)conn.unwrap(OracleConnection.class);
      if (metaDataConn == null) {
        throw new Exception("Could not get DB connection from repository");
      }
      // One descriptor for the database collection type OIM_TYP_CHARARR serves both arrays; the
      // name is already upper case, so toUpperCase leaves it unchanged.
      ArrayDescriptor arrayDescriptor1 = ArrayDescriptor.createDescriptor("OIM_TYP_CHARARR".toUpperCase(), metaDataConn);
      ARRAY attrValueArray = new ARRAY(arrayDescriptor1, metaDataConn, attrValueList);

      ARRAY attrColumnArray = new ARRAY(arrayDescriptor1, metaDataConn, attrColumnList);







      StoredProcedureCall spCall = getSingleOrgCreate(loggedUserKey, attrColumnArray, attrValueArray);
      Vector<DatabaseRecord> spRet = null;
      try {
        spRet = session.executeSelectingCall(spCall);
      }
      catch (DatabaseException e)
      {
        if (!(e.getCause() instanceof SQLException)) {
          throw e;
        }

        // ORA-04068 (package state discarded): retry the call once
        SQLException ee = (SQLException)e.getCause();
        if (ee.getErrorCode() != 4068) {
          throw e;
        }

        // A new StoredProcedureCall is built for the retry instead of reusing the one that failed.
        // Any other database error, or a second 4068, reaches the outer catch and becomes a
        // FAILURE result.
        spCall = getSingleOrgCreate(loggedUserKey, attrColumnArray, attrValueArray);
        spRet = session.executeSelectingCall(spCall);
      }

      if (spRet != null) {
        // The return code is converted through its string form, so a null code reaches parseLong
        // as the text "null", throws, and ends in the outer catch.
        Long retcode = Long.parseLong(String.valueOf(spRet.get(0).get("p_intReturnCode_out")));
        String errMsg = String.valueOf(spRet.get(0).get("p_strErrMessage_out"));

        // A null new key means the insert failed, and the return code picks the message. -20208
        // reports its own code as both message and error. -20209 does the same only when the text
        // contains ORA-01400. For example, -20209 with any other text falls through to the plain
        // database message.
        Long key = (Long)spRet.get(0).get("p_intNewOrgKey_out");
        if (key == null) {
          if (retcode.longValue() == -20208L) {
            result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, retcode.toString());

            result.setError(Integer.toString(-20208));
          }
          else if ((retcode.longValue() == -20209L) && (errMsg.contains("ORA-01400")))
          {
            String errCodeACTInsert = String.valueOf(-20209);

            result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, errCodeACTInsert);

            result.setError(errCodeACTInsert);
          } else {
            result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, errMsg);
          }
          Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "create", errMsg);
        } else {
          result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, key.toString());
        }
      }
    }
    catch (Exception e)
    {
      // Exceptions, including a DatabaseException rethrown by the retry logic, are logged and
      // turned into a FAILURE result carrying the message and the cause.
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "create", e.getMessage(), e);
      result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, e.getMessage(), e);
    }
    finally
    {
      try
      {
        // The connection goes back to the repository on every path. An error while returning it is
        // swallowed so that it cannot replace the result already built.
        if (conn != null) returnConnection(conn, true); 
      } catch (Exception ignored) {}
    }
    return result;
  }
  /**
   * Wraps the single key and attribute map in one-element arrays. The cast holds because
   * executeBulkOrgModify builds a DataProviderModifyResult for the MODIFY operation. If the bulk
   * call produced no entries, executeModification throws, and the catch turns that into a FAILURE
   * result.
   */
  public DataProviderModifyResult modify(String orgkey, HashMap<String, Object> attrs, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls)
  {
    String[] orgKeys = new String[1];
    orgKeys[0] = orgkey;

    Date[] timestampList = new Date[1];
    timestampList[0] = timestamp;

    Map<String, Object>[] bulkRecords = new HashMap[1];
    bulkRecords[0] = attrs;

    DataProviderResult dpModify = null;
    try {
      dpModify = executeModification(orgKeys, bulkRecords, OrganizationManagerConstants.Operations.MODIFY, false);
    }
    catch (Exception e) {
      dpModify = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, e);
    }
    return (DataProviderModifyResult)dpModify;
  }
  /**
   * Returns the bulk result directly. A failure before or during the procedure call gives a
   * FAILURE result with the error text and no per-key entries, rather than an exception.
   */
  public DataProviderBulkResult modify(String[] ids, HashMap<String, Object>[] bulkRecords, Date[] timestampList, DataProvider.OperationMode mode)
  {
    return executeBulkOrgModify(ids, bulkRecords, OrganizationManagerConstants.Operations.MODIFY);
  }
  /**
   * Sends the disable attribute set for one key. The cast holds because the DISABLE branch of
   * executeBulkOrgModify builds a DataProviderStatusChangeResult.
   */
  public DataProviderStatusChangeResult disable(String id, DataProvider.OperationMode mode, HashMap<String, Object> control)
  {
    boolean isEnable = false;

    String[] orgKeys = new String[1];
    orgKeys[0] = id;

    Map<String, Object>[] bulkRecords = new HashMap[1];
    bulkRecords[0] = getStatusChangeAttrs(isEnable);

    DataProviderResult dpStatus = null;
    try
    {
      dpStatus = executeModification(orgKeys, bulkRecords, OrganizationManagerConstants.Operations.DISABLE, false);
    }
    catch (Exception e) {
      dpStatus = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE, e);
    }
    return (DataProviderStatusChangeResult)dpStatus;
  }
  /**
   * Mirrors the single disable, but sends the enable attribute set under the ENABLE operation.
   */
  public DataProviderStatusChangeResult enable(String id, DataProvider.OperationMode mode, HashMap<String, Object> control)
  {
    boolean isEnable = true;

    String[] orgKeys = new String[1];
    orgKeys[0] = id;

    Map<String, Object>[] bulkRecords = new HashMap[1];
    bulkRecords[0] = getStatusChangeAttrs(isEnable);

    DataProviderResult dpStatus = null;
    try
    {
      dpStatus = executeModification(orgKeys, bulkRecords, OrganizationManagerConstants.Operations.ENABLE, false);
    }
    catch (Exception e) {
      dpStatus = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE, e);
    }
    return (DataProviderStatusChangeResult)dpStatus;
  }
  /**
   * Deletion is a status update through BulkOrgModify: it sets act_status to Deleted and clears
   * act_password_policy_key to null.
   */
  public DataProviderRemoveResult remove(String id, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls)
  {
    String[] orgKeys = new String[1];
    orgKeys[0] = id;

    Map<String, Object>[] bulkRecords = new HashMap[1];
    Map<String, Object> attrs = new HashMap(1);
    attrs.put("act_status", "Deleted");
    attrs.put("act_password_policy_key", null);
    bulkRecords[0] = attrs;

    DataProviderResult dpr = null;
    try {
      dpr = executeModification(orgKeys, bulkRecords, OrganizationManagerConstants.Operations.DELETE, false);
    }
    catch (Exception e)
    {
      dpr = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, e);
    }
    return (DataProviderRemoveResult)dpr;
  }
  public DataProviderBulkResult disable(String[] id, DataProvider.OperationMode mode)
  {
    boolean isEnable = false;

    // One attribute map is built per id, but only the first is read further down. For an empty id
    // array, reading bulkRecords[0] fails inside executeBulkOrgModify. No entries are produced,
    // executeModification throws, and a bare FAILURE result without an error message is returned.
    Map<String, Object>[] bulkRecords = new HashMap[id.length];

    for (int i = 0; i < id.length; i++)
    {
      bulkRecords[i] = getStatusChangeAttrs(isEnable);
    }

    DataProviderBulkResult dpBulkStatus = null;
    try
    {
      dpBulkStatus = (DataProviderBulkResult)executeModification(id, bulkRecords, OrganizationManagerConstants.Operations.DISABLE, true);
    }
    catch (Exception e)
    {
      dpBulkStatus = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
    }
    return dpBulkStatus;
  }
  /**
   * Same flow as the bulk disable, with enable attributes under the ENABLE operation.
   */
  public DataProviderBulkResult enable(String[] id, DataProvider.OperationMode mode)
  {
    boolean isEnable = true;

    Map<String, Object>[] bulkRecords = new HashMap[id.length];

    for (int i = 0; i < id.length; i++)
    {
      bulkRecords[i] = getStatusChangeAttrs(isEnable);
    }

    DataProviderBulkResult dpBulkStatus = null;
    try
    {
      dpBulkStatus = (DataProviderBulkResult)executeModification(id, bulkRecords, OrganizationManagerConstants.Operations.ENABLE, true);
    }
    catch (Exception e)
    {
      dpBulkStatus = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
    }
    return dpBulkStatus;
  }
  public DataProviderBulkResult remove(String[] id, Date[] date, DataProvider.OperationMode mode)
  {
    Map<String, Object>[] bulkRecords = new HashMap[id.length];
    // A single map instance is placed in every slot. This is harmless here because the records are
    // only read, never changed.
    HashMap<String, Object> attrs = new HashMap(1);
    attrs.put("act_status", "Deleted");
    attrs.put("act_password_policy_key", null);

    for (int i = 0; i < id.length; i++)
    {
      bulkRecords[i] = attrs;
    }

    DataProviderBulkResult dpBulkStatus = null;
    try
    {
      dpBulkStatus = (DataProviderBulkResult)executeModification(id, bulkRecords, OrganizationManagerConstants.Operations.DELETE, true);
    }
    catch (Exception e)
    {
      dpBulkStatus = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
    }
    return dpBulkStatus;
  }

  /**
   * act_disabled is sent as the string "0" or "1" together with the matching status text, Active
   * or Disabled.
   */
  private Map<String, Object> getStatusChangeAttrs(boolean isEnable)
  {
    HashMap<String, Object> attrs = new HashMap(2);
    if (isEnable)
    {
      attrs.put("act_disabled", "0");
      attrs.put("act_status", "Active");
    }
    else {
      attrs.put("act_disabled", "1");
      attrs.put("act_status", "Disabled");
    }
    return attrs;
  }

  /**
   * Applies one attribute set to all given keys in a single procedure call. The result starts as
   * FAILURE, so any exception before the call returns leaves FAILURE with the exception message
   * and no per-key entries.
   */
  private DataProviderBulkResult executeBulkOrgModify(String[] orgKeys, Map<String, Object>[] bulkRecords, OrganizationManagerConstants.Operations operation)
  {
    DataProviderBulkResult resultBulk = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);

    Connection conn = null;
    Session session = null;
    String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
    try {
      Long[] orgKeysLong = new Long[orgKeys.length];
      for (int j = 0; j < orgKeysLong.length; j++) {
        // A key that is not numeric throws NumberFormatException. This is caught below, so the
        // database is never called for that batch.
        orgKeysLong[j] = Long.parseLong(orgKeys[j]);
      }
      // all records share the attributes of the first one
      Map<String, Object> attrs = bulkRecords[0];

      String[] attrValueList = RoleUtils.getAttrValueList(new HashSet(), null, attrs, loggedUserKey);






      String[] attrColumnList = RoleUtils.getAttrColumnList(new HashSet(), attrs);



      conn = getConnection();
      session = Platform.getToplinkSession();

      Connection metaDataConn = (Connection)conn.unwrap(OracleConnection.class);
      if (metaDataConn == null) {
        throw new Exception("Could not get DB connection from repository");
      }
      ArrayDescriptor arrayDescriptor1 = ArrayDescriptor.createDescriptor("OIM_TYP_CHARARR".toUpperCase(), metaDataConn);
      ARRAY attrValueArray = new ARRAY(arrayDescriptor1, metaDataConn, attrValueList);

      ARRAY attrColumnArray = new ARRAY(arrayDescriptor1, metaDataConn, attrColumnList);







      // The keys go through RoleUtils.getARRAY as the collection type OIM_TYP_NUMBERARR, using the
      // connection as obtained rather than the unwrapped one.
      ARRAY orgKeysArray = RoleUtils.getARRAY(conn, "OIM_TYP_NUMBERARR", orgKeysLong);

      // The output parameter names are kept in variables so that the call builder and the record
      // reads below use identical names.
      String returnCodeOutParam = "p_intReturnCode_out";
      String errorMessageOutParam = "p_strErrMessage_out";
      StoredProcedureCall spCall = getBulkOrgModify(loggedUserKey, attrColumnArray, attrValueArray, orgKeysArray, returnCodeOutParam, errorMessageOutParam);

      Vector<DatabaseRecord> spRet = null;
      try {
        spRet = session.executeSelectingCall(spCall);
      }
      catch (DatabaseException e)
      {
        if (!(e.getCause() instanceof SQLException)) {
          throw e;
        }

        // ORA-04068 (package state discarded): retry the call once
        SQLException ee = (SQLException)e.getCause();
        if (ee.getErrorCode() != 4068) {
          throw e;
        }

        // As in create, a new call object is built for the single retry after error 4068.
        spCall = getBulkOrgModify(loggedUserKey, attrColumnArray, attrValueArray, orgKeysArray, returnCodeOutParam, errorMessageOutParam);
        spRet = session.executeSelectingCall(spCall);
      }

      if (spRet != null)
      {
        DatabaseRecord dbr = spRet.get(0);
        // Assumes the return code is a Long. A null code makes intValue throw, which is caught
        // below and leaves the initial FAILURE result.
        Long retCode = (Long)dbr.get(returnCodeOutParam);
        String errMsg = (String)dbr.get(errorMessageOutParam);
        // Per-key failures are parsed out of the error text using the marker "Org Key:". The
        // lookup then uses the caller's key strings as given.
        Map errorsMap = RoleUtils.getErrorsMap(errMsg, "Org Key:");

        // The overall status is SUCCESS unless the return code is negative or any key has an
        // error. For example, with keys 5 and 9 and an error entry for 9: 5 gets SUCCESS, 9 gets
        // FAILURE with its message, and the bulk status is FAILURE.
        resultBulk = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);

        if (retCode.intValue() < 0) {
          resultBulk.setStatus(DataProviderResult.Status.FAILURE);
        }

        for (String key : orgKeys)
        {
          DataProviderResult result = null;
          if (errorsMap.containsKey(key)) {
            String msg = (String)errorsMap.get(key);
            // The result class follows the operation, so the casts in the single-item callers
            // hold: MODIFY gives a modify result, ENABLE and DISABLE a status-change result, and
            // DELETE a remove result.
            if (operation.equals(OrganizationManagerConstants.Operations.MODIFY)) {
              result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
            }
            else if ((operation.equals(OrganizationManagerConstants.Operations.DISABLE)) || (operation.equals(OrganizationManagerConstants.Operations.ENABLE)))
            {
              result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
            }
            else if (operation.equals(OrganizationManagerConstants.Operations.DELETE)) {
              result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
            }

            result.setError(msg);
            resultBulk.setStatus(DataProviderResult.Status.FAILURE);
          } else {
            if (operation.equals(OrganizationManagerConstants.Operations.MODIFY)) {
              result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
            }
            else if ((operation.equals(OrganizationManagerConstants.Operations.DISABLE)) || (operation.equals(OrganizationManagerConstants.Operations.ENABLE)))
            {
              result = new DataProviderStatusChangeResult(DataProviderResult.Status.SUCCESS);
            }
            else if (operation.equals(OrganizationManagerConstants.Operations.DELETE)) {
              result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
            }
          }
          // Entries are added in the same order as the input keys, so the first entry matches the
          // first key.
          result.setId(key);
          resultBulk.add(result);
        }
      }
    }
    catch (Exception e)
    {
      resultBulk.setError(e.getMessage());
    }
    finally {
      try {
        if (conn != null) returnConnection(conn, true); 
      } catch (Exception ignored) {}
    }
    return resultBulk;
  }

  /**
   * Builds the SingleOrgCreate call with bound parameters. create reads its three named outputs. A
   * user key that is not numeric makes new Long throw before any call is made.
   */
  private StoredProcedureCall getSingleOrgCreate(String loggedUserKey, ARRAY attrColumnArray, ARRAY attrValueArray)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();
    spCall.setProcedureName("OIM_ORGANIZATION_MGMT.SingleOrgCreate");

    spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
    spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);
    spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
    spCall.addNamedOutputArgument("p_intNewOrgKey_out", "p_intNewOrgKey_out", Long.class);
    spCall.addNamedOutputArgument("p_intReturnCode_out", "p_intReturnCode_out", Long.class);
    spCall.addNamedOutputArgument("p_strErrMessage_out", "p_strErrMessage_out", String.class);
    spCall.setUsesBinding(true);
    return spCall;
  }

  /**
   * Builds the BulkOrgModify call, passing p_isCommit as the string "0". The caller supplies the
   * two output names so it can read them back by the same names.
   */
  private StoredProcedureCall getBulkOrgModify(String loggedUserKey, ARRAY attrColumnArray, ARRAY attrValueArray, ARRAY orgKeysArray, String returnCodeOutParam, String errorMessageOutParam)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();
    spCall.setProcedureName("OIM_ORGANIZATION_MGMT.BulkOrgModify");

    spCall.addNamedArgumentValue("p_arOrgKeys", orgKeysArray);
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
   * Requires at least one per-key entry even in bulk mode, and throws otherwise. When isBulk is
   * false it returns only the first entry, which belongs to the first key.
   */
  private DataProviderResult executeModification(String[] orgKeys, Map<String, Object>[] bulkRecords, OrganizationManagerConstants.Operations operation, boolean isBulk)
    throws Exception
  {
    DataProviderBulkResult dpbr = executeBulkOrgModify(orgKeys, bulkRecords, operation);
    DataProviderResult[] dpbrArray = dpbr.getResult();
    if (dpbrArray.length == 0) {
      throw new Exception("DataProviderResult[] is empty");
    }
    if (isBulk) {
      return dpbr;
    }
    DataProviderResult dpr = dpbrArray[0];
    return dpr;
  }

  /**
   * Reuses one prepared statement for every child key and collects all rows into one flat list.
   * Parents come in ascending NODELVL order within each child. For child 12 with rows 3 and then
   * 1, the results are id "3" mapped {3→12} and id "1" mapped {1→12}. A null array throws inside
   * the try and yields FAILURE; an empty array yields SUCCESS with no results.
   */
  public DataProviderSearchResult findAncestorsBulk(String[] entityIds)
  {
    PreparedStatement pstmt = null;
    Connection conn = null;
    ResultSet rset = null;
    DataProviderSearchResult searchResult = new DataProviderSearchResult(DataProviderResult.Status.FAILURE);

    String sqlStmt = "SELECT PARENT_ACT_KEY FROM ORG_HIERARCHY WHERE CHILD_ACT_KEY = ? ORDER BY NODELVL ASC";
    List<DataProviderResult> resultSet = new ArrayList();
    try {
      conn = Platform.getOperationalDS().getConnection();
      pstmt = conn.prepareStatement(sqlStmt);
      for (String entityId : entityIds)
      {
        pstmt.setObject(1, entityId);
        rset = pstmt.executeQuery();



        while (rset.next())
        {
          HashMap<String, Object> entityChainIndicator = new HashMap();

          // getLong returns 0 for a SQL NULL, so a null parent key would appear as "0".
          String id = String.valueOf(rset.getLong(1));

          // The chain indicator records which queried child each parent came from, keyed by the
          // parent id.
          entityChainIndicator.put(id, entityId);

          DataProviderLookupResult result = new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, id, entityChainIndicator, null);

          resultSet.add(result);
        }
      }
      searchResult = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, resultSet);
    }
    catch (Exception e) {
      Log.LOGGER.logp(Level.SEVERE, "OrgDataProviderWithSP", "findAncestorsBulk", e.getLocalizedMessage(), e);
    }
    finally {
      try {
        if (rset != null) rset.close(); 
      }
      catch (Exception ignored) {  }
      try { if (pstmt != null) pstmt.close(); 
      }
      catch (Exception ignored) {  }
      // These connections come from the operational data source rather than getConnection, so they
      // are closed directly instead of being handed to returnConnection.
      try { if (conn != null) conn.close();
      } catch (Exception ignored) {  }
    }
    return searchResult;
  }

  /**
   * Fetches the direct children of all given parents in one IN query. Unlike the ancestor lookup,
   * it records no chain indicator, so the results do not show which parent each child belongs to.
   * No ORDER BY is used. A null or empty array skips the query and returns SUCCESS with an empty
   * list.
   */
  public DataProviderSearchResult findDescendentsBulk(String[] entityIds)
  {
    PreparedStatement pstmt = null;
    Connection conn = null;
    ResultSet rset = null;
    DataProviderSearchResult searchResult = new DataProviderSearchResult(DataProviderResult.Status.FAILURE);

    String sqlStmt = "SELECT CHILD_ACT_KEY FROM ORG_HIERARCHY WHERE PARENT_ACT_KEY IN (";
    List<DataProviderResult> resultSet = new ArrayList();
    try
    {
      if ((entityIds != null) && (entityIds.length > 0))
      {
        // one bind placeholder per parent key
        StringBuilder sb = new StringBuilder();
        // Builds one placeholder per key, separated by commas. For keys {4, 7} the statement ends
        // "IN (?,?)".
        for (int i = 0; i < entityIds.length; i++) {
          if (i > 0) sb.append(",");
          sb.append("?");
        }

        String inList = sb.toString();

        conn = Platform.getOperationalDS().getConnection();
        pstmt = conn.prepareStatement(sqlStmt + inList + ")");


        for (int i = 0; i < entityIds.length; i++) {
          // JDBC parameters are 1-based, so key i binds to position i + 1.
          pstmt.setObject(i + 1, entityIds[i]);
        }
        rset = pstmt.executeQuery();
        while (rset.next()) {
          DataProviderLookupResult result = new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, String.valueOf(rset.getLong(1)), null, null);

          resultSet.add(result);
        }
      }
      searchResult = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, resultSet);
    }
    catch (Exception e) {
      Log.LOGGER.logp(Level.SEVERE, "OrgDataProviderWithSP", "findDescendentsBulk", e.getLocalizedMessage(), e);
    }
    finally {
      try {
        if (rset != null) rset.close(); 
      }
      catch (Exception ignored) {  }
      try { if (pstmt != null) pstmt.close(); 
      }
      catch (Exception ignored) {  }
      try { if (conn != null) conn.close();
      } catch (Exception ignored) {  }
    }
    return searchResult;
  }
}
