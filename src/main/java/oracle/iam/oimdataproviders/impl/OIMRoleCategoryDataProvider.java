/*
 * Creates, modifies, removes and reads role category records for the entity manager. Each write
 * runs one stored procedure of the OIM_ROLE_MGMT package inside a new transaction. Lookup and
 * search go through the inherited search of OIMDataProvider. initialize must run first, because it
 * fills the id column, the attribute-name set and the default locale string that the later methods
 * read. A create or modify turns the attribute map into two Oracle character arrays through
 * RoleUtils. Each write binds its arguments by name and reads a return code and message from the
 * first returned record, where a negative code means failure. modify and remove call lookup first
 * and stop with a not-found error if it fails.
 */
package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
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
 * Adds Lookupable and Searchable to OIMDataProvider, but both of them reuse the inherited search,
 * filtered or trimmed by the id column set up in initialize.
 */
public class OIMRoleCategoryDataProvider
  extends OIMDataProvider
  implements Lookupable, Searchable
{
  /**
   * Comes from the "table" parameter; MLS_TABLE is that name with the prefix "MLS_", so a table
   * named X gives MLS_X.
   */
  private String TABLE;
  private String MLS_TABLE;
  /**
   * Comes from the "id_column" parameter and is held in lower case; lookup filters on it, and both
   * search and lookup strip it from the requested attribute set.
   */
  private String ID_COLUMN;
  /**
   * Names read from the MLS_ATTR_NAMES entity parameter; every RoleUtils call that builds the
   * locale set or the column and value arrays receives this set.
   */
  Set<String> mlsAttrNames;
  Map<String, String> locale;
  /**
   * defaultLocale is built from these two with Locale.toString, so language "en" and region "US"
   * give "en_US", and an empty region gives just "en".
   */
  String defaultLanguage;
  String defaultRegion;
  String defaultLocale;
  
  /**
   * Must run before any other method; entityParameters needs a DEFAULT_LOCALE map and parameters a
   * non-null "id_column", since a missing one throws NullPointerException at locale.get or
   * toLowerCase below.
   */
  public void initialize(Repository repository, HashMap<String, Object> parameters, HashMap<String, Object> entityParameters, HashMap<String, DataProvider> childEntityProviders)
  {
    // The inherited setup runs first, and the same three references are then stored again on the
    // fields just below.
    super.initialize(repository, parameters, entityParameters, childEntityProviders);
    RoleManagerUtils.debugBegin(getClass().getName() + "." + "initialize");
    
    this.params = parameters;
    this.repos = repository;
    this.entityParams = entityParameters;
    
    // Unchecked cast: whatever sits under MLS_ATTR_NAMES must be a Set of String, or later
    // RoleUtils calls fail when they iterate it.
    this.mlsAttrNames = ((Set)this.entityParams.get("MLS_ATTR_NAMES"));
    
    Map<String, String> locale = (Map)this.entityParams.get("DEFAULT_LOCALE");
    this.defaultLanguage = locale.get("DEFAULT_LANGUAGE");
    this.defaultRegion = locale.get("DEFAULT_REGION");
    // new Locale throws NullPointerException if either DEFAULT_LANGUAGE or DEFAULT_REGION is
    // missing from the map.
    this.defaultLocale = new Locale(this.defaultLanguage, this.defaultRegion).toString();
    
    RoleManagerUtils.debug(getClass().getName(), "initialize", "mlsAttrNames = " + this.mlsAttrNames);
    RoleManagerUtils.debug(getClass().getName(), "initialize", "defaultLanguage = " + this.defaultLanguage);
    RoleManagerUtils.debug(getClass().getName(), "initialize", "defaultRegion = " + this.defaultRegion);
    RoleManagerUtils.debug(getClass().getName(), "initialize", "defaultLocale = " + this.defaultLocale);
    
    this.TABLE = ((String)this.params.get("table"));
    this.MLS_TABLE = ("MLS_" + this.TABLE);
    this.ID_COLUMN = ((String)this.params.get("id_column"));
    // An id column given as "ABC_KEY" is kept as "abc_key"; attribute sets passed to search and
    // lookup must use that exact spelling for the removal to take effect.
    this.ID_COLUMN = this.ID_COLUMN.toLowerCase();
    
    RoleManagerUtils.debugEnd(getClass().getName() + "." + "initialize");
  }
  
  public DataProviderCreateResult create(HashMap<String, Object> inputAttr, DataProvider.OperationMode mode, HashMap<String, Object> controls)
  {
    // mode and controls go on to the helper, which logs mode and passes neither to the stored
    // procedure.
    return createStoredProcedure(inputAttr, mode, controls);
  }
  
  private DataProviderCreateResult createStoredProcedure(final HashMap<String, Object> attrs, DataProvider.OperationMode mode, final HashMap<String, Object> controls)
  {
    String METHOD_NAME = "createStoredProcedure";
    final String message = LRB.DEFAULT.getString("IAM-0012102");
    // This failure result is what the caller gets whenever the transaction callback returns null,
    // for example when the procedure call yields no records.
    DataProviderCreateResult result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, message);
    
    RoleManagerUtils.loggerBegin(getClass().getName(), "createStoredProcedure", new Object[] { attrs, mode });
    
    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    
    // REQUIRES_NEW is set on the shared transaction manager just before the call, so the create
    // commits or rolls back on its own, apart from any transaction the caller holds.
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    
    DataProviderCreateResult r = (DataProviderCreateResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderCreateResult>()
    {
      public DataProviderCreateResult process(TransactionStatus txStatus)
        throws Throwable
      {
        Connection conn = null;
        Session session = null;
        DataProviderCreateResult result = null;
        try
        {
          // This key is parsed with new Long in the call builder; a non-numeric value throws
          // NumberFormatException, which lands in the catch below and yields a failure.
          String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
          
          // The locale set, the value array and the column array are all built from the same attrs
          // and mlsAttrNames; the value array also takes the default locale and the user key.
          HashSet<Object[]> localeDataSet = RoleUtils.getLocaleDataSet(OIMRoleCategoryDataProvider.this.mlsAttrNames, attrs);
          String[] attrValueList = RoleUtils.getAttrValueList(OIMRoleCategoryDataProvider.this.mlsAttrNames, OIMRoleCategoryDataProvider.this.defaultLocale, attrs, loggedUserKey);
          String[] attrColumnList = RoleUtils.getAttrColumnList(OIMRoleCategoryDataProvider.this.mlsAttrNames, attrs);
          
          RoleManagerUtils.debug(getClass().getName(), "createStoredProcedure", "localeDataSet = " + localeDataSet);
          RoleManagerUtils.debug(getClass().getName(), "createStoredProcedure", "attrValueList = " + attrValueList);
          RoleManagerUtils.debug(getClass().getName(), "createStoredProcedure", "attrColumnList = " + attrColumnList);
          
          conn = OIMRoleCategoryDataProvider.this.getConnection();
          session = Platform.getToplinkSession();
          
          RoleUtils.getLocaleARRAY(conn, localeDataSet);
          // oracle.sql.ARRAY and ArrayDescriptor need the native Oracle connection, not the pooled
          // wrapper that getConnection returns.
          Connection metaDataConn = (Connection)conn.unwrap(OracleConnection.class);
          if (metaDataConn == null) {
            throw new Exception("Could not get DB connection from repository");
          }
          // One descriptor for the SQL collection type OIM_TYP_CHARARR serves both arrays, so the
          // procedure receives column names and values as the same type.
          ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor("OIM_TYP_CHARARR".toUpperCase(), metaDataConn);
          ARRAY attrValueArray = new ARRAY(arrayDescriptor, metaDataConn, attrValueList);
          ARRAY attrColumnArray = new ARRAY(arrayDescriptor, metaDataConn, attrColumnList);
          
          String roleCategoryKeyOutParam = "p_intCategoryKey_out";
          String returnCodeOutParam = "p_intReturnCode_out";
          String errorMessageOutParam = "p_strErrMessage_out";
          
          StoredProcedureCall spCall = OIMRoleCategoryDataProvider.this.getCreateStoredProcedureCall(loggedUserKey, attrColumnArray, attrValueArray, roleCategoryKeyOutParam, returnCodeOutParam, errorMessageOutParam);
          Vector<DatabaseRecord> spRet = null;
          try
          {
            // The output arguments come back as fields of the first DatabaseRecord in the returned
            // vector.
            spRet = session.executeSelectingCall(spCall);
          }
          catch (DatabaseException e)
          {
            if ((e.getCause() instanceof SQLException))
            {
              SQLException ee = (SQLException)e.getCause();
              // 4068: package state was discarded, so the call is retried once
              if (ee.getErrorCode() == 4068)
              {
                // A fresh call object is built with the same arguments for a single retry; if the
                // retry also throws, the exception goes to the outer catch and the result is a
                // failure.
                spCall = OIMRoleCategoryDataProvider.this.getCreateStoredProcedureCall(loggedUserKey, attrColumnArray, attrValueArray, roleCategoryKeyOutParam, returnCodeOutParam, errorMessageOutParam);
                
                RoleManagerUtils.logger(Level.INFO, getClass().getName(), "createStoredProcedure", "Stored Procedure invalidated - retrying.\n" + ee.getMessage());
                
                spRet = session.executeSelectingCall(spCall);
              }
              else
              {
                // Any other database error is rethrown to the outer catch, which marks the
                // transaction rollback-only.
                throw e;
              }
            }
            else
            {
              throw e;
            }
          }
          // With no records the result stays null, the callback returns null, and the default
          // failure from above is returned.
          if (spRet != null)
          {
            DatabaseRecord dbr = spRet.get(0);
            
            Number retCode = (Number)dbr.get(returnCodeOutParam);
            String errMsg = (String)dbr.get(errorMessageOutParam);
            
            RoleManagerUtils.debug(getClass().getName(), "createStoredProcedure", "retCode = " + retCode);
            RoleManagerUtils.debug(getClass().getName(), "createStoredProcedure", "errMsg = " + errMsg);
            // A return code of -1 gives a failure carrying the procedure's message both as the
            // message and as the error; 0 or any positive code counts as success.
            if (retCode.longValue() < 0L)
            {
              result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, errMsg);
              result.setError(errMsg);
              
              RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "createStoredProcedure", errMsg);
            }
            else
            {
              Number newkey = (Number)dbr.get(roleCategoryKeyOutParam);
              // The new key is carried as the result's message text, so a key of 101 comes back as
              // "101".
              result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, newkey.toString());
            }
          }
        }
        catch (Exception e)
        {
          // Marking rollback-only undoes whatever the procedure did inside this new transaction
          // before the failure.
          txStatus.setRollbackOnly();
          
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "createStoredProcedure", message, e);
          
          if (result == null) {
            result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, message);
          }
          // The error field always gets the exception's text, even when a result was already
          // built.
          result.setError(e.getMessage());
        }
        finally
        {
          session = null;
          try
          {
            if (conn != null) {
              // The connection goes back to the pool whether the call worked or not; a failure
              // while returning it is swallowed so it cannot replace the result already built.
              OIMRoleCategoryDataProvider.this.returnConnection(conn, true);
            }
          }
          catch (Exception e) {}
        }
        return result;
      }
    });
    if (null != r) {
      result = r;
    }
    RoleManagerUtils.loggerEnd(getClass().getName(), "createStoredProcedure", result.getStatus());
    return result;
  }
  
  /**
   * Builds the call to OIM_ROLE_MGMT.SingleRoleCategoryCreate; createStoredProcedure calls it
   * once, and again for the retry.
   */
  private StoredProcedureCall getCreateStoredProcedureCall(String loggedUserKey, ARRAY attrColumnArray, ARRAY attrValueArray, String roleCategoryKeyOutParam, String returnCodeOutParam, String errorMessageOutParam)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();
    spCall.setProcedureName("OIM_ROLE_MGMT.SingleRoleCategoryCreate");
    
    spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
    spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);
    spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
    // p_isCommit is bound as the string "0"; commit or rollback here follows the surrounding
    // transaction callback.
    spCall.addNamedArgumentValue("p_isCommit", "0");
    
    // The three output names here must match the names read back from the returned record in
    // createStoredProcedure; the values are read back there with Number casts.
    spCall.addNamedOutputArgument(roleCategoryKeyOutParam, roleCategoryKeyOutParam, Long.class);
    spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
    spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
    
    // With binding on, every argument is sent as a bind parameter and never inlined into the SQL
    // text.
    spCall.setUsesBinding(true);
    
    return spCall;
  }
  
  /**
   * The stored procedure runs only if lookup finds the key; timestamp and mode are logged and
   * passed on but feed no check in this class.
   */
  public DataProviderModifyResult modify(String roleCategoryKey, HashMap<String, Object> attrs, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls)
    throws StaleEntityException
  {
    String METHOD_NAME = "modify";
    RoleManagerUtils.loggerBegin(getClass().getName(), "modify", new Object[] { roleCategoryKey, attrs, timestamp, mode });
    
    DataProviderModifyResult error = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
    
    // lookup removes the id column from the set it receives, so it gets a copy of the keys and the
    // caller's attrs map is left as it was.
    Set<String> attrKeys = new HashSet(attrs.keySet());
    DataProviderLookupResult res = lookup(roleCategoryKey, attrKeys, null);
    if (res.getStatus() == DataProviderResult.Status.FAILURE)
    {
      // The not-found message is filled in with the key, and the stored procedure is never called.
      error.setError(LRB.DEFAULT.getString("IAM-0012105", new Object[] { roleCategoryKey }));
      return error;
    }
    return modifyStoredProcedure(roleCategoryKey, attrs, timestamp, mode, controls);
  }
  
  /**
   * Follows the same transaction, array, retry and cleanup steps as createStoredProcedure, but
   * there is no key output and a success result carries no message.
   */
  private DataProviderModifyResult modifyStoredProcedure(final String roleCategoryKey, final HashMap<String, Object> attrs, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls)
  {
    String METHOD_NAME = "modifyStoredProcedure";
    RoleManagerUtils.loggerBegin(getClass().getName(), "modifyStoredProcedure", new Object[] { roleCategoryKey, attrs, timestamp, mode });
    
    final String message = LRB.DEFAULT.getString("IAM-0012110");
    DataProviderModifyResult result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, message);
    
    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    
    // Each modify runs in its own new transaction, just as create does.
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    
    DataProviderModifyResult r = (DataProviderModifyResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderModifyResult>()
    {
      public DataProviderModifyResult process(TransactionStatus txStatus)
        throws Throwable
      {
        DataProviderModifyResult result = null;
        Connection conn = null;
        Session session = null;
        try
        {
          String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
          
          HashSet<Object[]> localeDataSet = RoleUtils.getLocaleDataSet(OIMRoleCategoryDataProvider.this.mlsAttrNames, attrs);
          String[] attrValueList = RoleUtils.getAttrValueList(OIMRoleCategoryDataProvider.this.mlsAttrNames, OIMRoleCategoryDataProvider.this.defaultLocale, attrs, loggedUserKey);
          String[] attrColumnList = RoleUtils.getAttrColumnList(OIMRoleCategoryDataProvider.this.mlsAttrNames, attrs);
          
          RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", "localeDataSet = " + localeDataSet);
          RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", "attrValueList = " + attrValueList);
          RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", "attrColumnList = " + attrColumnList);
          
          conn = OIMRoleCategoryDataProvider.this.getConnection();
          session = Platform.getToplinkSession();
          
          RoleUtils.getLocaleARRAY(conn, localeDataSet);
          // The native Oracle connection is needed to build the ARRAY arguments, as in create.
          Connection metaDataConn = (Connection)conn.unwrap(OracleConnection.class);
          if (metaDataConn == null) {
            throw new Exception("Could not get DB connection from repository");
          }
          ArrayDescriptor arrayDescriptor = ArrayDescriptor.createDescriptor("OIM_TYP_CHARARR".toUpperCase(), metaDataConn);
          ARRAY attrValueArray = new ARRAY(arrayDescriptor, metaDataConn, attrValueList);
          ARRAY attrColumnArray = new ARRAY(arrayDescriptor, metaDataConn, attrColumnList);
          
          String returnCodeOutParam = "p_intReturnCode_out";
          String errorMessageOutParam = "p_strErrMessage_out";
          
          // The call carries the category key as well as the two arrays and the user key.
          StoredProcedureCall spCall = OIMRoleCategoryDataProvider.this.getModifyStoredProcedureCall(roleCategoryKey, attrColumnArray, attrValueArray, loggedUserKey);
          Vector<DatabaseRecord> spRet = null;
          try
          {
            spRet = session.executeSelectingCall(spCall);
          }
          catch (DatabaseException e)
          {
            if ((e.getCause() instanceof SQLException))
            {
              SQLException ee = (SQLException)e.getCause();
              // 4068: package state was discarded, so the call is retried once
              if (ee.getErrorCode() == 4068)
              {
                // Single retry with a freshly built call; a second failure falls through to the
                // outer catch.
                spCall = OIMRoleCategoryDataProvider.this.getModifyStoredProcedureCall(roleCategoryKey, attrColumnArray, attrValueArray, loggedUserKey);
                
                RoleManagerUtils.logger(Level.INFO, getClass().getName(), "modifyStoredProcedure", "Stored Procedure invalidated - retrying.\n" + ee.getMessage());
                
                spRet = session.executeSelectingCall(spCall);
              }
              else
              {
                throw e;
              }
            }
            else
            {
              throw e;
            }
          }
          if (spRet != null)
          {
            DatabaseRecord dbr = spRet.get(0);
            
            Number retCode = (Number)dbr.get(returnCodeOutParam);
            String errMsg = (String)dbr.get(errorMessageOutParam);
            
            RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", "retCode = " + retCode);
            RoleManagerUtils.debug(getClass().getName(), "modifyStoredProcedure", "errMsg = " + errMsg);
            // A negative return code yields a failure whose message is the procedure's text;
            // unlike create, no setError is called here, so only the exception path sets the error
            // field.
            if (retCode.longValue() < 0L)
            {
              result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, errMsg);
              
              RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "modifyStoredProcedure", errMsg);
            }
            else
            {
              result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
            }
          }
        }
        catch (Exception e)
        {
          // Rolls back this modify's own transaction and leaves any outer one untouched.
          txStatus.setRollbackOnly();
          
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "modifyStoredProcedure", message, e);
          
          if (result == null) {
            result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE, message);
          }
          result.setError(e.getMessage());
        }
        finally
        {
          session = null;
          try
          {
            if (conn != null) {
              OIMRoleCategoryDataProvider.this.returnConnection(conn, true);
            }
          }
          catch (Exception e) {}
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
   * Builds the call to OIM_ROLE_MGMT.SingleRoleCategoryModify; both roleCategoryKey and
   * loggedUserKey must parse as long, or new Long throws inside the transaction callback.
   */
  private StoredProcedureCall getModifyStoredProcedureCall(String roleCategoryKey, ARRAY attrColumnArray, ARRAY attrValueArray, String loggedUserKey)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();
    spCall.setProcedureName("OIM_ROLE_MGMT.SingleRoleCategoryModify");
    
    spCall.addNamedArgumentValue("p_intCategoryKey", new Long(roleCategoryKey));
    spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
    spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);
    spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
    spCall.addNamedArgumentValue("p_isCommit", "0");
    
    String returnCodeOutParam = "p_intReturnCode_out";
    String errorMessageOutParam = "p_strErrMessage_out";
    
    spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
    spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
    
    spCall.setUsesBinding(true);
    
    return spCall;
  }
  
  /**
   * Checks only that the key exists, so lookup is given an empty attribute set; a failed lookup
   * returns the not-found error without touching the database.
   */
  public DataProviderRemoveResult remove(String roleCategoryKey, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls)
    throws StaleEntityException
  {
    String METHOD_NAME = "remove";
    RoleManagerUtils.loggerBegin(getClass().getName(), "remove", new Object[] { roleCategoryKey, timestamp, mode });
    
    DataProviderRemoveResult error = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
    Set<String> attrs = new HashSet();
    DataProviderLookupResult res = lookup(roleCategoryKey, attrs, null);
    if (res.getStatus() == DataProviderResult.Status.FAILURE)
    {
      error.setError(LRB.DEFAULT.getString("IAM-0012105", new Object[] { roleCategoryKey }));
      return error;
    }
    return removeStoredProcedure(roleCategoryKey, timestamp, mode, controls);
  }
  
  /**
   * Same transaction, retry and cleanup steps as the other writes, but no attribute arrays are
   * built, because the procedure takes only the category key and user key.
   */
  private DataProviderRemoveResult removeStoredProcedure(final String roleCategoryKey, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls)
  {
    String METHOD_NAME = "removeStoredProcedure";
    RoleManagerUtils.loggerBegin(getClass().getName(), "removeStoredProcedure", new Object[] { roleCategoryKey, timestamp, mode });
    
    final String message = LRB.DEFAULT.getString("IAM-0012106");
    // This result type is built without a message, so the default error text is attached with
    // setError instead.
    DataProviderRemoveResult result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
    result.setError(message);
    
    OIMTransactionManager txManager = Platform.getOIMTransactionManager();
    
    // Each remove runs in its own new transaction, just as create and modify do.
    txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
    
    DataProviderRemoveResult r = (DataProviderRemoveResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderRemoveResult>()
    {
      public DataProviderRemoveResult process(TransactionStatus txStatus)
        throws Throwable
      {
        DataProviderRemoveResult result = null;
        Connection conn = null;
        Session session = null;
        try
        {
          String loggedUserKey = RoleManagerUtils.getProviderLoggedUserKey();
          
          conn = OIMRoleCategoryDataProvider.this.getConnection();
          session = Platform.getToplinkSession();
          
          String returnCodeOutParam = "p_intReturnCode_out";
          String errorMessageOutParam = "p_strErrMessage_out";
          
          // Only the category key and the user key are sent, so no native connection or array
          // descriptor is needed here.
          StoredProcedureCall spCall = OIMRoleCategoryDataProvider.this.getRemoveStoredProcedureCall(roleCategoryKey, loggedUserKey);
          Vector<DatabaseRecord> spRet = null;
          try
          {
            spRet = session.executeSelectingCall(spCall);
          }
          catch (DatabaseException e)
          {
            if ((e.getCause() instanceof SQLException))
            {
              SQLException ee = (SQLException)e.getCause();
              // 4068: package state was discarded, so the call is retried once
              if (ee.getErrorCode() == 4068)
              {
                // The single retry rebuilds the call from the same two keys.
                spCall = OIMRoleCategoryDataProvider.this.getRemoveStoredProcedureCall(roleCategoryKey, loggedUserKey);
                
                RoleManagerUtils.logger(Level.INFO, getClass().getName(), "removeStoredProcedure", "Stored Procedure invalidated - retrying.\n" + ee.getMessage());
                
                spRet = session.executeSelectingCall(spCall);
              }
              else
              {
                throw e;
              }
            }
            else
            {
              throw e;
            }
          }
          if (spRet != null)
          {
            DatabaseRecord dbr = spRet.get(0);
            
            Number retCode = (Number)dbr.get(returnCodeOutParam);
            String errMsg = (String)dbr.get(errorMessageOutParam);
            
            RoleManagerUtils.debug(getClass().getName(), "removeStoredProcedure", "retCode = " + retCode);
            RoleManagerUtils.debug(getClass().getName(), "removeStoredProcedure", "errMsg = " + errMsg);
            // A negative code gives a failure with no message or error attached; the procedure's
            // text goes only to the log.
            if (retCode.longValue() < 0L)
            {
              result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
              
              RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "removeStoredProcedure", errMsg);
            }
            else
            {
              result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
            }
          }
        }
        catch (Exception e)
        {
          // Rolls back this remove's own transaction and leaves any outer one untouched.
          txStatus.setRollbackOnly();
          
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "removeStoredProcedure", message, e);
          
          if (result == null) {
            result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
          }
          // The exception text is the only error detail a remove result can carry.
          result.setError(e.getMessage());
        }
        finally
        {
          session = null;
          try
          {
            if (conn != null) {
              OIMRoleCategoryDataProvider.this.returnConnection(conn, true);
            }
          }
          catch (Exception e) {}
        }
        return result;
      }
    });
    if (null != r) {
      result = r;
    }
    RoleManagerUtils.loggerEnd(getClass().getName(), "removeStoredProcedure", result.getStatus());
    return result;
  }
  
  /**
   * Builds the call to OIM_ROLE_MGMT.SingleRoleCategoryDelete with the category key and user key
   * parsed as long, plus the same return-code and message outputs as modify.
   */
  public StoredProcedureCall getRemoveStoredProcedureCall(String roleCategoryKey, String loggedUserKey)
  {
    StoredProcedureCall spCall = new StoredProcedureCall();
    spCall.setProcedureName("OIM_ROLE_MGMT.SingleRoleCategoryDelete");
    
    spCall.addNamedArgumentValue("p_intCategoryKey", new Long(roleCategoryKey));
    spCall.addNamedArgumentValue("p_intUserKey", new Long(loggedUserKey));
    spCall.addNamedArgumentValue("p_isCommit", "0");
    
    String returnCodeOutParam = "p_intReturnCode_out";
    String errorMessageOutParam = "p_strErrMessage_out";
    
    spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
    spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
    
    spCall.setUsesBinding(true);
    
    return spCall;
  }
  
  /**
   * Removes the lower-cased id column from the caller's own attrs set, a change the caller will
   * see, and then hands every argument unchanged to the inherited search.
   */
  public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end, String sortAttrName, Searchable.SortOrder order, HashMap<String, Object> controls)
  {
    String METHOD_NAME = "search";
    RoleManagerUtils.loggerBegin(getClass().getName(), "search", new Object[] { criteria, attrs, Long.valueOf(start), Long.valueOf(end), sortAttrName, order, controls });
    
    attrs.remove(this.ID_COLUMN);
    DataProviderSearchResult res = super.search(criteria, attrs, start, end, sortAttrName, order, controls);
    
    RoleManagerUtils.loggerEnd(getClass().getName(), "search", new Object[] { res.getStatus() });
    return res;
  }
  
  /**
   * Runs an equality search on the id column for the given key and returns the matching entry, or
   * a FAILURE result when the search finds nothing.
   */
  public DataProviderLookupResult lookup(String roleCategoryKey, Set<String> attrs, HashMap<String, Object> controls)
  {
    String METHOD_NAME = "lookup";
    RoleManagerUtils.loggerBegin(getClass().getName(), "lookup", new Object[] { roleCategoryKey, attrs, controls });
    
    // The key is compared with the id column as given, with no parsing or trimming.
    SearchCriteria criteria = new SearchCriteria(this.ID_COLUMN, roleCategoryKey, SearchCriteria.Operator.EQUAL);
    
    attrs.remove(this.ID_COLUMN);
    // Start 0 and end -1 are passed with no sort attribute, sort order or controls, plus the
    // trailing true flag of the inherited overload.
    DataProviderSearchResult searchResult = super.search(criteria, attrs, 0L, -1L, null, null, null, true);
    
    DataProviderResult.Status status = searchResult.getStatus();
    String msg = searchResult.getError();
    
    RoleManagerUtils.debug(getClass().getName(), "lookup", "status = " + status);
    RoleManagerUtils.debug(getClass().getName(), "lookup", "msg = " + msg);
    
    // The search status and error are logged, but only this result set decides the outcome.
    List<DataProviderResult> srs = searchResult.getResultSet();
    DataProviderLookupResult result = null;
    if ((srs != null) && (srs.size() != 0))
    {
      for (DataProviderResult r : srs)
      {
        DataProviderLookupResult lr = (DataProviderLookupResult)r;
        // The id is compared with equals on its text, so "7" and "07" do not match; if several
        // entries match, the last one wins.
        if (((String)lr.getId()).equals(roleCategoryKey)) {
          result = lr;
        }
      }
    }
    else
    {
      // A null or empty result set becomes a FAILURE with an empty attribute map, which modify and
      // remove read as "not found".
      result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, new HashMap(), null);
    }
    RoleManagerUtils.loggerEnd(getClass().getName(), "lookup", result.getStatus());
    return result;
  }
}
