/*
 * Serves user records for the entity manager: initialize registers the provider's capabilities and
 * key mappings, and the other methods handle create, single and bulk modify, enable and disable,
 * remove, password and challenge-answer operations, lookups and manager-chain queries on the usr
 * and pcq tables. Writes flatten the attribute map into parallel column-name and value string
 * arrays plus a locale-value array. These are bound as Oracle ARRAY types and passed to
 * OIM_USER_MGMT stored procedures through an EclipseLink session, retrying once on SQL error 4068.
 * Several write methods run inside a callback on the platform transaction manager, with its
 * propagation set just before each call. Reads use SQL loaded once from a properties resource in
 * the static block, or inline SQL through tcDataSet and JDBC.
 */
package oracle.iam.oimdataproviders.impl;

import Thor.API.Exceptions.tcUserNotFoundException;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.oimdataproviders.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.BulkStatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrievePasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSetChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderVerifyPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.RetrievePasswordable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.StatusCheckable;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.entitymgr.spi.entity.UserManagerCheckable;
import oracle.iam.platform.entitymgr.spi.entity.UserRowVersionGetable;
import oracle.iam.platform.entitymgr.spi.entity.VerifyPasswordable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.crypto.CryptoUtil;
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
 * Combines the base provider with many optional capability interfaces. initialize adds each one to
 * the capabilities set so callers can tell which operations this provider supports.
 */
public class OIMUserDataProvider extends OIMDataProvider
  implements BulkModifyable, BulkRemovable, Lookupable, Searchable, BulkStatusChangeable, ResetPasswordable, RetrievePasswordable, VerifyPasswordable, StatusCheckable, StatusChangeable, UserManagerCheckable, UserManagementChainable, UserRowVersionGetable, RetrieveChallengeResponse, SetChallengeResponse
{
 /**
  * Pattern used to turn Date attribute values into strings before they go into the procedure's
  * value array. create and modifyProcedureCall build a new SimpleDateFormat from it on each call,
  * so no formatter instance is shared between threads.
  */
 private String parseStoredProcDateFormat = "dd-MM-yyyy HH:mm:ss";
 /**
  * Error text that lookup places on its FAILURE result when the search returns no rows.
  */
 private String USER_NOT_FOUND = "USER_NOT_FOUND";

 /**
  * Same column name as the literal that getUserRowVersion reads from the row-version query result.
  */
 private static final String USER_ROW_VERSION = "USR_ROWVER";
 /**
  * Classpath location of the properties file holding named SQL. The static block uses the same
  * path as a literal.
  */
 private static final String USER_AUDIT_HANDLER_QUERIES = "META-INF/UserProfileAuditQueries.sql";
 /**
  * Named SQL statements, filled once when the class loads. If loading fails with an IOException
  * the object stays empty, and getQuery then returns null for every key.
  */
 private static Properties queries = null;
 /**
  * Chooses the propagation for create, statusChange, resetPassword and bulkStatusChange:
  * REQUIRES_NEW when true, NOT_SUPPORTED when false. The static block sets it to true and nothing
  * in this class changes it.
  */
 private static boolean USE_TX = true;
 static {
   try {
     // The resource is read through this class's own class loader, so the file must sit on the
     // classpath that loaded this provider.
     InputStream queriesIS = OIMUserDataProvider.class.getClassLoader().getResourceAsStream("META-INF/UserProfileAuditQueries.sql"); 

     queries = new Properties(); 
     // Properties.load parses key=value lines, so each SQL statement must be a single property
     // whose value is the statement text.
     queries.load(queriesIS);
     queriesIS.close();
   }
   catch (IOException e) {
     Log.LOGGER.logp(Level.SEVERE, "OimUserDataProvider", "static query initalizer", e.getMessage(), e);
   }

   USE_TX = true;
 } 
 /**
  * Returns the SQL stored under queryKey, for example GET_USER_ROW_VERSION. Returns null for an
  * unknown key or when the resource could not be loaded.
  */
 public static String getQuery(String queryKey) {
   return queries.getProperty(queryKey);
 }

 /**
  * The superclass initialization runs first, then the capabilities are added to the set it holds.
  * The provider keeps its parameter maps and repository, takes the shared EclipseLink session, and
  * records which table and foreign-key column belong to the user id column and to the organization
  * id column.
  */
 public void initialize(Repository repository, HashMap<String, Object> parameters, HashMap<String, Object> entityParameters, HashMap<String, DataProvider> childEntityProviders)
   
   {
   super.initialize(repository, parameters, entityParameters, childEntityProviders);
   
   this.capabilities.add(StatusCheckable.class);
   this.capabilities.add(StatusChangeable.class);
   this.capabilities.add(VerifyPasswordable.class);
   this.capabilities.add(RetrievePasswordable.class);
   this.capabilities.add(ResetPasswordable.class);
   this.capabilities.add(BulkModifyable.class);
   this.capabilities.add(BulkRemovable.class);
   this.capabilities.add(BulkStatusChangeable.class);
   this.capabilities.add(UserManagerCheckable.class);
   this.capabilities.add(UserManagementChainable.class);
   this.capabilities.add(UserRowVersionGetable.class);
   this.capabilities.add(RetrieveChallengeResponse.class);
   this.capabilities.add(SetChallengeResponse.class);

   this.params = parameters;
   this.entityParams = entityParameters;
   this.repos = repository;

   // create runs its stored procedure on this field. modifyProcedureCall and the remove methods
   // fetch the session again from Platform at call time instead.
   this.session = Platform.getToplinkSession();

   String usr_table = (String)parameters.get("table");
   String usr_id_column = (String)parameters.get("id_column");
   String usr_foreign_key_column = (String)parameters.get("usr_foreign_key_column");

   String org_table = (String)parameters.get("org_table");
   String org_id_column = (String)parameters.get("org_id_column");
   String org_foreign_key_column = (String)parameters.get("org_foreign_key_column");

   // The configured id column names are the map keys. The user and organization pairs use separate
   // keys, so a configuration that gives both the same id column would let the organization entry
   // overwrite the user entry.
   this.keyTableNameMapping.put(usr_id_column, usr_table);

   this.keyForeignKeyMapping.put(usr_id_column, usr_foreign_key_column);

   this.keyTableNameMapping.put(org_id_column, org_table);

   this.keyForeignKeyMapping.put(org_id_column, org_foreign_key_column);
 // Marks the user policy resource as the authorization resource for this provider.
 m_authzResource = PolicyConstants.Resources.USER;
   }

 /**
  * Returns the same parameter map that initialize received, not a copy.
  */
 public Map<String, Object> getInitParams()
 {
   return this.params;
 }

 /**
  * Reads the row-version bytes for one user with the named GET_USER_ROW_VERSION query, binding the
  * key as a long. A null or empty key returns null without touching the database. Data access
  * errors are logged and also give null.
  */
 public byte[] getUserRowVersion(String userKey) {
   String METHOD_NAME = "getUserRowVersion";
   byte[] rowver = null;
   if ((userKey == null) || (userKey.equals(""))) {
     return rowver;
   }
   try {
     PreparedStatementUtil pstmt = new PreparedStatementUtil();
     pstmt.setStatement(getDatabase(), getQuery("GET_USER_ROW_VERSION"));
     pstmt.setLong(1, Long.parseLong(userKey));
     pstmt.execute();
     tcDataSet rowverDS = pstmt.getDataSet();
     // The query result is expected to hold a single row, so only row 0 is read.
     rowverDS.goToRow(0);
     rowver = rowverDS.getByteArray("USR_ROWVER");
   } catch (tcDataAccessException e) {
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage(), e); } catch (tcDataSetException e) {
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage(), e);
   }

   return rowver;
 }

 /**
  * Creates one user through OIM_USER_MGMT.SingleUserCreate inside a transaction callback. On
  * success the result carries the new user key as its id. On failure it carries a procedure return
  * code, the error text or "creation failed". It returns null when the procedure call gives no
  * records.
  */
 public DataProviderCreateResult create(HashMap<String, Object> inputAttr, DataProvider.OperationMode mode, HashMap<String, Object> controls)
   
   {
   long startTime = System.currentTimeMillis();
   Log.LOGGER.entering(getClass().getName(), "create", new Object[] { inputAttr, mode });

   OIMTransactionManager txManager = Platform.getOIMTransactionManager();
   // The propagation is set on the shared transaction manager, so it must be set right before
   // executeTransaction. Otherwise a value set by another method would apply instead.
   if (USE_TX)
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
   else {
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
   }
   DataProviderCreateResult result = (DataProviderCreateResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderCreateResult>()
   {
   public DataProviderCreateResult process(TransactionStatus txStatus) throws Throwable
   {
     Connection conn1 = null;

     DataProviderCreateResult result = null;
     try
     {
       Date date = new Date();
       SimpleDateFormat formatter = new SimpleDateFormat(OIMUserDataProvider.this.parseStoredProcDateFormat);
       String userId = ContextManager.getOIMUser();
       String userKey = RoleManagerUtils.getProviderLoggedUserKey();

       // When there is no logged-in user key, or the caller is anonymous or blank, the fixed key
       // -1000 is passed to the procedure as the acting user.
       if ((userKey == null) || (userKey.equals("")) || (userId.equalsIgnoreCase(ContextManager.ANONYMOUSUSER)) || (userId.equals(""))) {
         userKey = "-1000";
       }
       String formattedCurrentDtAndTime = formatter.format(date);

       conn1 = OIMUserDataProvider.this.getConnection();
       // ArrayDescriptor and ARRAY need the driver's OracleConnection, so the pooled connection is
       // unwrapped. The pooled wrapper conn1 is what gets returned in finally.
       Connection conn = conn1.unwrap(OracleConnection.class);

       if (conn == null) {
         throw new Exception(LRB.DEFAULT.getString("IAM-0011023"));
       }

       // attrNames is a live view of inputAttr's key set. The removeAll below therefore deletes
       // entries from the caller's map.
       Set<String> attrNames = inputAttr.keySet();
       StringBuffer attrColList = new StringBuffer();

       // The two lists are parallel: the name at index i belongs with the value at index i, and
       // the procedure receives them as two arrays in the same order.
       List<String> attrValList = new ArrayList();
       List<String> attrColNameList = new ArrayList();
       // Multilingual and multi-represented attributes are pulled out first. Each non-blank base
       // value goes into the parallel lists, each other locale value becomes a {locale, column,
       // value} triple, and inputAttr is rewritten so those columns hold only their base value.
       HashSet<Object[]> localeDataSet = OIMUserDataProvider.this.getMLSLocaleDataSet(OIMUserDataProvider.this.getMLSAttrNameSet(), inputAttr, attrColNameList, attrValList, false);

       HashSet<Object[]> multiRepresentedDataSet = OIMUserDataProvider.this.getMLSLocaleDataSet(OIMUserDataProvider.this.getMultiRepresentedAttrNameSet(), inputAttr, attrColNameList, attrValList, false);

       localeDataSet.addAll(multiRepresentedDataSet);

       // Removes the columns getMLSLocaleDataSet already placed in the lists, so the loop below
       // does not add them a second time. Example: for {colA: {base: "x", fr: "y"}, colB: "z"},
       // colA already sits in the lists with "x", so the loop adds only colB with "z".
       attrNames.removeAll(attrColNameList);
       for (String name : attrNames) {
         Object attrVal = inputAttr.get(name);

         // On create, null attributes are left out entirely. modifyProcedureCall, by contrast,
         // sends them as nulls.
         if (attrVal != null) {
           attrColList.append(name);
           attrColList.append(',');
           attrColNameList.add(name);
           // Dates are sent as text in parseStoredProcDateFormat. Every other value is sent as its
           // toString.
           if ((attrVal instanceof Date)) {
             String date_format1 = formatter.format(attrVal);
             attrValList.add(date_format1);
           } else {
             attrValList.add(attrVal.toString());
           }
         }
       }
       if (attrColList.length() > 0) {
         attrColList.deleteCharAt(attrColList.length() - 1);
       }

       // Both the value array and the column-name array use the OIM_TYP_CHARARR collection type,
       // which must exist in the database schema.
       ArrayDescriptor descriptor = new ArrayDescriptor("OIM_TYP_CHARARR", conn);
       ARRAY dbarray = new ARRAY(descriptor, conn, attrValList.toArray());

       ARRAY mlsValArray = OIMUserDataProvider.this.getMLSLocaleARRAY(conn, localeDataSet);
       ARRAY dbarrayForColName = new ARRAY(descriptor, conn, attrColNameList.toArray());
       StoredProcedureCall spCall = OIMUserDataProvider.this.getSingleUserCreateSPCall(userKey, dbarrayForColName, mlsValArray, dbarray);
       Vector<DatabaseRecord> resultOfStoredProc = null;
       try {
         resultOfStoredProc = OIMUserDataProvider.this.session.executeSelectingCall(spCall);
       }
       catch (DatabaseException e)
       {
         if (!(e.getCause() instanceof SQLException)) {
           throw e;
         }
         SQLException ee = (SQLException)e.getCause();

         // ORA-04068: package state discarded, retry the call once
         if (ee.getErrorCode() != 4068) {
           throw e;
         }

         // A fresh call object is built from the same arrays for the one retry. A second failure
         // is not caught here and ends in the outer catch as "creation failed".
         spCall = OIMUserDataProvider.this.getSingleUserCreateSPCall(userKey, dbarrayForColName, mlsValArray, dbarray);
         resultOfStoredProc = OIMUserDataProvider.this.session.executeSelectingCall(spCall);
       }
       if (resultOfStoredProc != null) {
         // The procedure reports through its output arguments on the first record. The return code
         // is read through String.valueOf before being parsed as a long.
         Long retcode = Long.valueOf(Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out"))));
         String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));
         Long key = (Long)resultOfStoredProc.get(0).get("p_intNewUserKey_out");
         // A missing new key means the procedure did not create the user. Return code -20109 is
         // reported as both message and error. Code -20110 is reported the same way only when the
         // message contains ORA-01400. Any other failure carries the procedure's error text as its
         // message.
         if (key == null) {
           if (retcode.longValue() == -20109L) {
             result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, retcode.toString());
             result.setError("-20109");
           } else if ((retcode.longValue() == -20110L) && (errMsg.contains("ORA-01400"))) {
             String errCodeUSRInsert = String.valueOf(-20110);
             result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, errCodeUSRInsert);
             result.setError(errCodeUSRInsert);
           } else {
             result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, errMsg);
           }
           Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
             "create", errMsg);
         } else {
           result = new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, key.toString());
         }
       }
     }
     catch (SQLException sqle) {
       // Marking rollback-only makes the transaction manager undo any partial insert instead of
       // committing it when the callback returns.
       txStatus.setRollbackOnly();
       result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "creation failed");

       Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
         "create", sqle.toString());
     }
     catch (Exception e) {
       txStatus.setRollbackOnly();
       result = new DataProviderCreateResult(DataProviderResult.Status.FAILURE, "creation failed");

       Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
         "create", e.toString()); } finally { try {
         // The connection goes back to the repository even on failure. Errors raised while
         // returning it are ignored so they cannot replace the result.
         if (conn1 != null)
           OIMUserDataProvider.this.returnConnection(conn1, true);
       }
       catch (Exception e)
       {
       }
     }
     return result;
   }
   });
   // Logs the elapsed time of the whole create, including the transaction overhead, at INFO level.
   Log.LOGGER.logp(Level.INFO, getClass().getName(), "create User", "Time required in millis for Create User : " + (System.currentTimeMillis() - startTime));

   return result;
   }

 /**
  * Builds the SingleUserCreate call with named input arguments and three named outputs that create
  * reads back. setUsesBinding(true) passes the arrays and key as bind parameters. userKey must be
  * numeric text, or Long.parseLong throws.
  */
 private StoredProcedureCall getSingleUserCreateSPCall(String userKey, ARRAY attrColList, ARRAY mlsValArray, ARRAY dbarray) {
   StoredProcedureCall spCall = new StoredProcedureCall();

   spCall.setProcedureName("OIM_USER_MGMT.SingleUserCreate");
   spCall.addNamedArgumentValue("p_arColumnlist", attrColList);
   spCall.addNamedArgumentValue("p_arColumnValue", dbarray);
   spCall.addNamedArgumentValue("p_arMLSColLocaleValue", mlsValArray);
   spCall.addNamedArgumentValue("p_intUserKey", Long.valueOf(Long.parseLong(userKey)));
   spCall.addNamedOutputArgument("p_intNewUserKey_out", "p_intNewUserKey_out", Long.class);
   spCall.addNamedOutputArgument("p_intReturnCode_out", "p_intReturnCode_out", Long.class);
   spCall.addNamedOutputArgument("p_strErrMessage_out", "p_strErrMessage_out", String.class);
   spCall.setUsesBinding(true);
   return spCall;
 }

 /**
  * Builds the BulkUserModify call. One column-name array and one value array apply to every key in
  * idArray. The call has only a return code and an error message as outputs.
  */
 private StoredProcedureCall getBulkUserModifySPCall(String userKey, ARRAY attrColList, ARRAY idArray, ARRAY colValArray, ARRAY mlsValArray)
 {
   StoredProcedureCall spCall = new StoredProcedureCall();

   spCall.setProcedureName("OIM_USER_MGMT.BulkUserModify");
   spCall.addNamedArgumentValue("p_intUserKey", Long.valueOf(Long.parseLong(String.valueOf(userKey))));
   spCall.addNamedArgumentValue("p_arUSRList", idArray);
   spCall.addNamedArgumentValue("p_arColumnlist", attrColList);
   spCall.addNamedArgumentValue("p_arColumnValue", colValArray);
   spCall.addNamedArgumentValue("p_arMLSColLocaleValue", mlsValArray);
   spCall.addNamedOutputArgument("p_intReturnCode_out", "p_intReturnCode_out", Long.class);
   spCall.addNamedOutputArgument("p_strErrMessage_out", "p_strErrMessage_out", String.class);
   spCall.setUsesBinding(true);
   return spCall;
 }

 /**
  * Builds the BulkUserDelete call for all keys in idArray. The acting user key is parsed as a
  * long, so a null or non-numeric key throws NumberFormatException here.
  */
 private StoredProcedureCall getBulkUserDeleteSPCall(String userKey, ARRAY idArray)
 {
   StoredProcedureCall spCall = new StoredProcedureCall();

   spCall.setProcedureName("OIM_USER_MGMT.BulkUserDelete");
   spCall.addNamedArgumentValue("p_intUserKey", Long.valueOf(Long.parseLong(String.valueOf(userKey))));
   spCall.addNamedArgumentValue("p_arUSRList", idArray);
   spCall.addNamedOutputArgument("p_intReturnCode_out", "p_intReturnCode_out", Long.class);
   spCall.addNamedOutputArgument("p_strErrMessage_out", "p_strErrMessage_out", String.class);
   spCall.setUsesBinding(true);
   return spCall;
 }

 /**
  * Applies bulkRecords[0] and timestampList[0] to every id in one procedure call and runs without
  * the transaction manager. Both arrays must hold at least one element, because the entry log
  * reads index 0 before the try block. Each id gets its own modify result, and all of them share
  * the procedure's single status.
  */
 public DataProviderBulkResult modify(String[] ids, HashMap<String, Object>[] bulkRecords, Date[] timestampList, DataProvider.OperationMode mode)
   
   {
   Log.LOGGER.entering(getClass().getName(), 
     "BulkModify", 
     new Object[] { ids, bulkRecords[0], timestampList[0], mode });

   // The ids are parsed outside the try, so a non-numeric id throws NumberFormatException to the
   // caller instead of producing a FAILURE result.
   List<Long> idList = new ArrayList<Long>();
   for (String id : ids) {
     idList.add(Long.valueOf(Long.parseLong(id)));
   }

   DataProviderBulkResult result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
   try {
     Vector<DatabaseRecord> resultOfStoredProc = modifyProcedureCall(idList.toArray(new Long[idList.size()]), bulkRecords[0], timestampList[0], mode);

     if (resultOfStoredProc != null) {
       Long retcode = Long.valueOf(Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out"))));
       String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));
       // A return code of 0 marks every id as successful. Any other code marks every id as failed
       // and copies the procedure's message to each one.
       if (retcode.longValue() == 0L) {
         result = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);
         for (String idi : ids) {
           DataProviderModifyResult result1 = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
           result1.setId(idi);
           result.add(result1);
         }
       } else {
         result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
         for (String idi : ids) {
           DataProviderModifyResult result1 = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
           result1.setId(idi);
           result1.setError(errMsg);
           result.add(result1);
         }
         Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
           "Bulk Modify", errMsg);
       }
     }
   }
   catch (Exception e) {
     // On an exception the initial FAILURE bulk result is returned with no per-id entries.
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "Bulk modify", e.toString());
   }

   return result;
   }

 /**
  * Modifies one user inside a REQUIRES_NEW transaction. Propagation is REQUIRES_NEW whatever
  * USE_TX holds. The parameters are copied into final locals so the anonymous callback can read
  * them.
  */
 public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls)
   
   {
   Log.LOGGER.entering(getClass().getName(), "modify", new Object[] { id, attrs, timestamp, mode });

   DataProviderModifyResult result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);

   final Long[] idList = { Long.valueOf(Long.parseLong(id)) };
   final HashMap<String, Object> innerAttrs = attrs;
   final Date innerTimestamp = timestamp;
   final DataProvider.OperationMode innerMode = mode;
   OIMTransactionManager txManager = Platform.getOIMTransactionManager();
   if (USE_TX)
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
   else {
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
   }
   DataProviderModifyResult r = (DataProviderModifyResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderModifyResult>()
   {
   public DataProviderModifyResult process(TransactionStatus txStatus) throws Throwable
   {
     // The callback returns null when the procedure gives no records or an exception occurs. In
     // that case the pre-built FAILURE result is returned.
     DataProviderModifyResult result = null;
     try {
       Vector<DatabaseRecord> resultOfStoredProc = OIMUserDataProvider.this.modifyProcedureCall(idList, innerAttrs, innerTimestamp, innerMode);

       if (resultOfStoredProc != null) {
         Long retcode = Long.valueOf(Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out"))));
         String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));
         if (retcode.longValue() == 0L) {
           result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
         } else {
           result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
           Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
             "modify", errMsg);
         }
       }
     } catch (Exception e) {
       txStatus.setRollbackOnly();
       Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
         "modify", e.toString());
     }
     return result;
   }
   });
   if (null != r) result = r;
   return result;
   }

 /**
  * Shared write path for modify, bulk modify, statusChange, bulkStatusChange and resetPassword. It
  * mutates attrs, builds the parallel arrays, runs BulkUserModify with one retry on error 4068,
  * and returns the procedure's records. Any exception is logged and rethrown so the caller can
  * mark its transaction rollback-only.
  */
 private Vector<DatabaseRecord> modifyProcedureCall(Long[] idList, HashMap<String, Object> attrs, Date timestamp, DataProvider.OperationMode mode)
   throws Exception
 {
   Connection conn1 = null;
   Vector<DatabaseRecord> resultOfStoredProc = null;
   try
   {
     Object lock_status = attrs.get("usr_locked");

     // When usr_locked is set to "0" or "2", usr_locked_on is added with an empty value so that
     // column is also sent to the procedure.
     if ((lock_status != null) && ((lock_status.equals("0")) || (lock_status.equals("2"))))
     {
       attrs.put("usr_locked_on", "");
     }
     StringBuffer attrColList = new StringBuffer();

     List<String> attrValList = new ArrayList();
     List<String> attrColNameList = new ArrayList();

     Date date = new Date();
     SimpleDateFormat formatter = new SimpleDateFormat(this.parseStoredProcDateFormat);
     String userKey = RoleManagerUtils.getProviderLoggedUserKey();
     String userId = ContextManager.getOIMUser();
     // When there is no logged-in requester, the change is allowed only for a single id, and that
     // user acts as its own updater. Example: idList {42} gives userKey "42". With more than one
     // id a bare Exception is thrown.
     if ((userKey == null) || (userKey.equals("")) || (userId.equalsIgnoreCase(ContextManager.ANONYMOUSUSER)) || (userId.equals(""))) {
       if (idList.length > 1) {
         throw new Exception();
       }userKey = idList[0].toString();
     }

     conn1 = getConnection();
     Connection conn = conn1.unwrap(OracleConnection.class);

     if (conn == null) {
       throw new Exception(LRB.DEFAULT.getString("IAM-0011023"));
     }

     // addNull is true on modify, so locale entries whose values are null or blank are still sent
     // and can clear existing values.
     HashSet<Object[]> localeDataSet = getMLSLocaleDataSet(getMLSAttrNameSet(), 
       attrs, attrColNameList, attrValList, true);

     HashSet<Object[]> multiRepresentedDataSet = getMLSLocaleDataSet(getMultiRepresentedAttrNameSet(), 
       attrs, attrColNameList, attrValList, true);

     localeDataSet.addAll(multiRepresentedDataSet);

     // Live key-set view: removeAll deletes the columns already handled by getMLSLocaleDataSet
     // from attrs itself.
     Set<String> attrNames = attrs.keySet();

     attrNames.removeAll(attrColNameList);
     for (String name : attrNames) {
       Object attrVal = attrs.get(name);
       // Unlike create, a null attribute is sent as a null value so the procedure can clear that
       // column.
       if (attrVal == null) {
         attrColList.append(name);
         attrColList.append(',');
         attrValList.add(null);
         attrColNameList.add(name);
       } else {
         attrColList.append(name);
         attrColList.append(',');
         attrColNameList.add(name);
         if ((attrVal instanceof Date)) {
           String date_format1 = formatter.format(attrVal);
           attrValList.add(date_format1);
         } else {
           attrValList.add(attrVal.toString());
         }
       }
     }
     if (attrColList.length() > 0) {
       attrColList.deleteCharAt(attrColList.length() - 1);
     }

     ArrayDescriptor descriptorColArray = new ArrayDescriptor("OIM_TYP_CHARARR", conn);
     ARRAY colValArray = new ARRAY(descriptorColArray, conn, attrValList.toArray());

     ArrayDescriptor descriptorNumArray = new ArrayDescriptor("OIM_TYP_NUMBERARR", conn);
     // User keys go in a OIM_TYP_NUMBERARR array built from the Long values, and BulkUserModify
     // applies the change to each of them.
     ARRAY idArray = new ARRAY(descriptorNumArray, conn, idList);

     ARRAY mlsValArray = getMLSLocaleARRAY(conn, localeDataSet);

     ARRAY dbarrayForColName = new ARRAY(descriptorColArray, conn, attrColNameList.toArray());

     StoredProcedureCall spCall = getBulkUserModifySPCall(userKey, dbarrayForColName, idArray, colValArray, mlsValArray);

     Session session = Platform.getToplinkSession();
     try {
       resultOfStoredProc = session.executeSelectingCall(spCall);
     }
     catch (DatabaseException e) {
       if (!(e.getCause() instanceof SQLException)) {
         throw e;
       }
       SQLException ee = (SQLException)e.getCause();

       if (ee.getErrorCode() != 4068) {
         throw e;
       }

       spCall = getBulkUserModifySPCall(userKey, dbarrayForColName, idArray, colValArray, mlsValArray);
       resultOfStoredProc = session.executeSelectingCall(spCall);
     }

   }
   catch (Exception e)
   {
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "modifyProcedureCall", e.getMessage(), e);
     // Rethrowing after logging lets the transaction callbacks call setRollbackOnly. The bulk
     // modify method instead turns the exception into a FAILURE result.
     throw e;
   } finally {
     try {
       // The connection is returned on both paths, and any error from returning it is ignored.
       if (conn1 != null)
         returnConnection(conn1, true);
     }
     catch (Exception e)
     {
     }
   }
   return resultOfStoredProc;
 }

 /**
  * Enabling writes the enable attribute set from getStatusChangeAttr through the single-user
  * status path.
  */
 public DataProviderStatusChangeResult enable(String id, DataProvider.OperationMode mode, HashMap<String, Object> control)
   
   {
   return statusChange(id, mode, true);
   }

 /**
  * Disabling writes the disable attribute set from getStatusChangeAttr through the single-user
  * status path.
  */
 public DataProviderStatusChangeResult disable(String id, DataProvider.OperationMode mode, HashMap<String, Object> control)
   
   {
   return statusChange(id, mode, false);
   }

 /**
  * Sets one user's status attributes through modifyProcedureCall inside a transaction, passing a
  * null timestamp. It returns SUCCESS on return code 0. On an exception it returns FAILURE with
  * the localized IAM-0011011 message for the id, and it returns null when the procedure gives no
  * records.
  */
 public DataProviderStatusChangeResult statusChange(final String id, final DataProvider.OperationMode mode, final boolean isEnable)
   
   {
   OIMTransactionManager txManager = Platform.getOIMTransactionManager();
   if (USE_TX)
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
   else {
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
   }
   DataProviderStatusChangeResult result = (DataProviderStatusChangeResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderStatusChangeResult>()
   {
   public DataProviderStatusChangeResult process(TransactionStatus txStatus) throws Throwable
   {
     DataProviderStatusChangeResult result = null;
     Connection conn1 = null;
     try {
       Long[] idList = { Long.valueOf(Long.parseLong(id)) };
       HashMap<String, Object> attrs = OIMUserDataProvider.this.getStatusChangeAttr(isEnable);
       Vector<DatabaseRecord> resultOfStoredProc = OIMUserDataProvider.this.modifyProcedureCall(idList, attrs, null, mode);

       if (resultOfStoredProc != null) {
         Long retcode = Long.valueOf(Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out"))));
         String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));
         if (retcode.longValue() == 0L) {
           result = new DataProviderStatusChangeResult(DataProviderResult.Status.SUCCESS);
         } else {
           result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
           Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
             "statusChange", errMsg);
         }
       }
     } catch (Exception e) {
       // The exception is logged with its stack trace, and the localized message is also stored on
       // the result as its error.
       txStatus.setRollbackOnly();
       result = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
       String message = LRB.DEFAULT.getString("IAM-0011011", new Object[] { id });
       Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "error", message, e);
       result.setError(message);
     }
     return result;
   }
   });
   return result; } 
  /**
   * Deletes one user with BulkUserDelete and a one-element key array, outside the transaction
   * manager. It returns null when the procedure gives no records.
   */
  public DataProviderRemoveResult remove(String id, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls) { if (Log.LOGGER.isLoggable(Level.FINE)) {
     Log.LOGGER.entering(getClass().getName(), "remove", new Object[] { id, timestamp, mode });
   }
 
   DataProviderRemoveResult result = null;
   Connection conn1 = null;
   try {
     // The acting user is the current requester when Utils reports one, otherwise the provider's
     // logged-in user key. A null or non-numeric value makes the call builder throw, and that ends
     // as a FAILURE result.
     String userKey = Utils.getRequesterID() == null ? RoleManagerUtils.getProviderLoggedUserKey() : Utils.getRequesterID();
 
     conn1 = getConnection();
     Connection conn = conn1.unwrap(OracleConnection.class);

     if (conn == null) {
       throw new Exception("Could not get DB connection from repository");
     }

     Long[] idList = { Long.valueOf(Long.parseLong(id)) };

     ArrayDescriptor descriptorNumArray = new ArrayDescriptor("OIM_TYP_NUMBERARR", conn);
     ARRAY idArray = new ARRAY(descriptorNumArray, conn, idList);

     StoredProcedureCall spCall = getBulkUserDeleteSPCall(userKey, idArray);

     Session session = Platform.getToplinkSession();

     Vector<DatabaseRecord> resultOfStoredProc = null;
     try {
       resultOfStoredProc = session.executeSelectingCall(spCall);
     }
     catch (DatabaseException e) {
       if (!(e.getCause() instanceof SQLException)) {
         throw e;
       }
       SQLException ee = (SQLException)e.getCause();

       if (ee.getErrorCode() != 4068) {
         throw e;
       }

       // Same single retry on error 4068 as in create. The call is rebuilt from the same key
       // array.
       spCall = getBulkUserDeleteSPCall(userKey, idArray);
       resultOfStoredProc = session.executeSelectingCall(spCall);
     }
     if (resultOfStoredProc != null) {
       Long retcode = Long.valueOf(Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out"))));
       String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));
       if (retcode.longValue() == 0L) {
         result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
       } else {
         result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
         Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
           "remove", errMsg);
       }
     }
   }
   catch (Exception e) {
     // The localized message IAM-0011006 is only logged. The FAILURE result carries no error text.
     result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
     String message = LRB.DEFAULT.getString("IAM-0011006", new Object[] { id });
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "remove", message);
   } finally {
     try {
       if (conn1 != null)
         returnConnection(conn1, true);
     }
     catch (Exception e)
     {
     }
   }
   return result;
   }

 /**
  * Looks up one user by running search with an equality criterion on usr_key. An empty result set
  * gives FAILURE with USER_NOT_FOUND and an empty attribute map. Otherwise it returns the entry
  * whose id equals the requested id (the last one if several match), or null if none does.
  */
 public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls)
   
   {
   Log.LOGGER.entering(getClass().getName(), "lookup", new Object[] { id, attrs });
   SearchCriteria criteria = new SearchCriteria("usr_key", id, SearchCriteria.Operator.EQUAL);

   DataProviderSearchResult searchResult = search(criteria, attrs, 1L, -1L, null, null, null, true);

   DataProviderResult.Status status = searchResult.getStatus();
   String statusError = searchResult.getError();

   List<DataProviderResult> srs = searchResult.getResultSet();
   DataProviderLookupResult result = null;
   if ((srs == null) || (srs.size() == 0)) {
     result = new DataProviderLookupResult(DataProviderResult.Status.FAILURE, new HashMap(), null);

     result.setError(this.USER_NOT_FOUND);
   }
   else {
     for (DataProviderResult r : srs) {
       DataProviderLookupResult lr = (DataProviderLookupResult)r;
       if (lr.getId().equals(id)) {
         result = lr;
       }
     }
   }
   Log.LOGGER.exiting(getClass().getName(), "lookup", result);
   return result;
   }

   /**
    * Reports whether a non-deleted user has usr_disabled equal to "0". Any other value gives
    * false. An unknown user, a non-numeric id, or any query error also gives false, because the
    * catch swallows the tcUserNotFoundException thrown just below.
    */
   public Boolean isEnabled(String id, HashMap<String, Object> controls) {
     tcDataSet moDataSet = new tcDataSet();
     try {
         // The id goes through Long.parseLong before it is concatenated into the SQL, so only a
         // parsed long value reaches the statement text.
         String msQuery = "select usr_disabled as usrStatus, usr_rowver as usrRowVer from usr where usr_key = " + Long.parseLong(id) + " and usr_status != 'Deleted'";
         moDataSet.setQuery(getDatabase(), msQuery);
         moDataSet.executeQuery();
         if (moDataSet.getRowCount() == 0) {
       Log.LOGGER.logp(Level.SEVERE,getClass().getName(), "validate", "IAM-0011005", id);
       throw new tcUserNotFoundException(LRB.DEFAULT.getString("IAM-0011005", new Object[] { id }));
         }
         String status = moDataSet.getString("usrStatus");
         if (status.equals("0")){
     	   return true;
         }
         else {
     	   return false;
         }
     }catch(Exception e)
     {
     }
     return false;
   }

   /**
    * Checks a password by encrypting the candidate with the DBSecretKey key and UTF-8, then
    * comparing the result to the stored usr_password string. A match therefore needs
    * CryptoUtil.encrypt to produce exactly the stored text for the same input. A mismatch, a
    * missing user, and an exception each give FAILURE and log a different message: IAM-0011018,
    * IAM-0011005 and IAM-0011019.
    */
   public DataProviderVerifyPasswordResult verifyPassword(String id, String password)
   {
   DataProviderVerifyPasswordResult result = null;
   try {
     String encryptpassword = CryptoUtil.encrypt(password, "DBSecretKey", "UTF-8");
     tcDataSet moDataSet = new tcDataSet();
     String msQuery = "select usr_password as usrPassword from usr where usr_key = " + Long.parseLong(id);
       moDataSet.setQuery(getDatabase(), msQuery);
     moDataSet.executeQuery();
         if (moDataSet.getRowCount() != 0){
             String dbpassword = moDataSet.getString("usrPassword");
             if(dbpassword.equals(encryptpassword))
             {
         result = new DataProviderVerifyPasswordResult(DataProviderResult.Status.SUCCESS);
             }else
             {
         result = new DataProviderVerifyPasswordResult(DataProviderResult.Status.FAILURE);
         String message = LRB.DEFAULT.getString("IAM-0011018", new Object[] { id });
         Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
           "verifyPassword", message);
             }

         }
         else
         {
       result = new DataProviderVerifyPasswordResult(DataProviderResult.Status.FAILURE);
       String message = LRB.DEFAULT.getString("IAM-0011005", new Object[] { id });
       Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
         "verifyPassword", message);
         }

   } catch (Exception e) {
     result = new DataProviderVerifyPasswordResult(DataProviderResult.Status.FAILURE);
     String message = LRB.DEFAULT.getString("IAM-0011019", new Object[] { id });
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
       "verifyPassword", message);
   }

   return result;
   }

   /**
    * Returns usr_password exactly as stored, with no decryption here. A missing user and a query
    * error each give FAILURE and log a different localized message.
    */
   public DataProviderRetrievePasswordResult retrievePassword(String id)
   {
   DataProviderRetrievePasswordResult result = null;
   try {
     tcDataSet moDataSet = new tcDataSet();
     String msQuery = "select usr_password as usrPassword from usr where usr_key = " + Long.parseLong(id);
       moDataSet.setQuery(getDatabase(), msQuery);
     moDataSet.executeQuery();
         if (moDataSet.getRowCount() != 0){
             String dbpassword = moDataSet.getString("usrPassword");
         result = new DataProviderRetrievePasswordResult(DataProviderResult.Status.SUCCESS, dbpassword);
         }
         else
         {
       String message = LRB.DEFAULT.getString("IAM-0011005", new Object[] { id });
       Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
         "retrievePassword", message);
       result = new DataProviderRetrievePasswordResult(DataProviderResult.Status.FAILURE);
         }
   } catch (Exception e) {
     String message = LRB.DEFAULT.getString("IAM-0011020", new Object[] { id });
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
       "retrievePassword", message);
     result = new DataProviderRetrievePasswordResult(DataProviderResult.Status.FAILURE);
   }

   return result;
   }

   /**
    * Sets usr_password through modifyProcedureCall inside a transaction. Entries from control are
    * copied into the attribute map first, and the password is put last, so it replaces any
    * usr_password key that control carries.
    */
   public DataProviderResetPasswordResult resetPassword(final String id, final String password, final DataProvider.OperationMode mode, final HashMap<String, Object> control)
   
   {
   Log.LOGGER.entering(getClass().getName(), "resetPassword", new Object[] { id });

   OIMTransactionManager txManager = Platform.getOIMTransactionManager();
   if (USE_TX)
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
   else {
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
   }

   DataProviderResetPasswordResult result = 
     (DataProviderResetPasswordResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderResetPasswordResult>()
   {
   public DataProviderResetPasswordResult process(TransactionStatus txStatus) throws Throwable {
     DataProviderResetPasswordResult result = null;
     Connection conn1 = null;
     try {
       Long[] idList = { Long.valueOf(Long.parseLong(id)) };
       HashMap<String, Object> attrs = new HashMap(1);

       if (control != null) {
         for (String frontAttr : control.keySet()) {
           attrs.put(frontAttr, control.get(frontAttr));
         }
       }
       attrs.put("usr_password", password);
 
       Vector<DatabaseRecord> resultOfStoredProc = OIMUserDataProvider.this.modifyProcedureCall(idList, attrs, null, mode);

       if (resultOfStoredProc != null) {
         Long retcode = Long.valueOf(Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out"))));
         String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));
         if (retcode.longValue() == 0L) {
           result = new DataProviderResetPasswordResult(DataProviderResult.Status.SUCCESS);
         } else {
           result = new DataProviderResetPasswordResult(DataProviderResult.Status.FAILURE);
           Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
             "resetPassword", errMsg);
         }
       }
     } catch (Exception e) {
       // Any exception marks the transaction rollback-only and returns FAILURE. The IAM-0011021
       // message is only logged.
       txStatus.setRollbackOnly();
       result = new DataProviderResetPasswordResult(DataProviderResult.Status.FAILURE);
       String message = LRB.DEFAULT.getString("IAM-0011021", new Object[] { id });
       Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
         "resetPassword", message); } finally { try {
         if (conn1 != null)
           OIMUserDataProvider.this.returnConnection(conn1, true);
       }
       catch (Exception e)
       {
       }
     } return result;
   }
   });
   return result;
   }

   /**
    * Bulk disable: one procedure call changes all ids at once.
    */
   public DataProviderBulkResult disable(String[] ids, DataProvider.OperationMode mode)
   
   {
   return bulkStatusChange(ids, mode, false);
   }

   /**
    * Turns one procedure outcome into per-id status-change results. The bulk result is SUCCESS
    * whenever records came back, even if every id failed. A zero return code marks each id
    * SUCCESS, and any other code marks each id FAILURE with the procedure's message. With no
    * records, the passed-in result is returned unchanged.
    */
   private DataProviderBulkResult getBulkResult(DataProviderBulkResult result, Vector<DatabaseRecord> resultOfStoredProc, String[] ids)
 {
   if (resultOfStoredProc != null) {
     Long retcode = Long.valueOf(Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out"))));
     String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));
     result = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);
     for (String idi : ids) {
       if (retcode.longValue() == 0L) {
         DataProviderStatusChangeResult result1 = new DataProviderStatusChangeResult(DataProviderResult.Status.SUCCESS);
         result1.setId(idi);
         result.add(result1);
       } else {
         DataProviderStatusChangeResult result1 = new DataProviderStatusChangeResult(DataProviderResult.Status.FAILURE);
         result1.setId(idi);
         result.add(result1);
         result1.setError(errMsg);
         Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
           "user not exist", errMsg);
       }
     }
   }
   return result;
 }

 /**
  * Bulk enable: one procedure call changes all ids at once.
  */
 public DataProviderBulkResult enable(String[] ids, DataProvider.OperationMode mode) {
   return bulkStatusChange(ids, mode, true);
 }

 /**
  * Parses all ids and sends one modifyProcedureCall for the whole list inside a transaction. A
  * non-numeric id or any procedure error marks rollback-only and returns FAILURE with the
  * IAM-0011015 message.
  */
 private DataProviderBulkResult bulkStatusChange(final String[] ids, final DataProvider.OperationMode mode, final boolean isEnable)
   
   {
   OIMTransactionManager txManager = Platform.getOIMTransactionManager();
   if (USE_TX)
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
   else {
     txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
   }

   return (DataProviderBulkResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderBulkResult>()
   {
   public DataProviderBulkResult process(TransactionStatus txStatus) throws Throwable {
     DataProviderBulkResult result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
     try {
       HashMap<String, Object> attrs = OIMUserDataProvider.this.getStatusChangeAttr(isEnable);
       Long[] idList = new Long[ids.length];
       for (int j = 0; j < idList.length; j++) {
         idList[j] = Long.valueOf(Long.parseLong(ids[j]));
       }
       Vector<DatabaseRecord> resultOfStoredProc = OIMUserDataProvider.this.modifyProcedureCall(idList, attrs, null, mode);
       result = OIMUserDataProvider.this.getBulkResult(result, resultOfStoredProc, ids);
     }
     catch (Exception e) {
       txStatus.setRollbackOnly();
       result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
       String message = LRB.DEFAULT.getString("IAM-0011015");
       Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
         "bulkStatusChange", message, e);
       result.setError(message);
     }
     return result;
   }
   });
   }

   /**
    * Deletes many users with a single BulkUserDelete call, outside the transaction manager. Here
    * only a negative return code counts as failure, so zero or a positive code marks every id
    * SUCCESS. With no records the bulk result is FAILURE. Exceptions give FAILURE with no per-id
    * entries.
    */
   public DataProviderBulkResult remove(String[] ids, Date[] timestampList, DataProvider.OperationMode mode)
   
   {
   DataProviderBulkResult result = null;
   Connection conn1 = null;
   try {
     Long[] id = new Long[ids.length];
     for (int j = 0; j < id.length; j++) {
       id[j] = Long.valueOf(Long.parseLong(ids[j]));
     }
     String userKey = Utils.getRequesterID() == null ? RoleManagerUtils.getProviderLoggedUserKey() : Utils.getRequesterID();
 
     conn1 = getConnection();
     Connection conn = conn1.unwrap(OracleConnection.class);

     if (conn == null) {
       throw new Exception(LRB.DEFAULT.getString("IAM-0011023"));
     }

     ArrayDescriptor descriptorNumArray = new ArrayDescriptor("OIM_TYP_NUMBERARR", conn);
     ARRAY idArray = new ARRAY(descriptorNumArray, conn, id);

     StoredProcedureCall spCall = getBulkUserDeleteSPCall(userKey, idArray);
     Session session = Platform.getToplinkSession();
     Vector<DatabaseRecord> resultOfStoredProc = null;
     try {
       resultOfStoredProc = session.executeSelectingCall(spCall);
     }
     catch (DatabaseException e) {
       if (!(e.getCause() instanceof SQLException)) {
         throw e;
       }
       SQLException ee = (SQLException)e.getCause();

       if (ee.getErrorCode() != 4068) {
         throw e;
       }

       spCall = getBulkUserDeleteSPCall(userKey, idArray);
       resultOfStoredProc = session.executeSelectingCall(spCall);
     }
     result = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);
     if (resultOfStoredProc != null) {
       Long retcode = Long.valueOf(Long.parseLong(String.valueOf(resultOfStoredProc.get(0).get("p_intReturnCode_out"))));
       String errMsg = String.valueOf(resultOfStoredProc.get(0).get("p_strErrMessage_out"));
       for (String idi : ids) {
         if (retcode.longValue() < 0L) {
           DataProviderRemoveResult result1 = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
           result1.setId(idi);
           result.add(result1);
           result1.setError(errMsg);
           Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
             "remove", errMsg);
         } else {
           DataProviderRemoveResult result1 = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
           result1.setId(idi);
           result.add(result1);
         }
       }
     } else {
       result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
     }
   }
   catch (Exception e) {
     result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
     String message = LRB.DEFAULT.getString("IAM-0011017");
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "remove", message);
   } finally {
     try {
       if (conn1 != null)
         returnConnection(conn1, true);
     }
     catch (Exception e)
     {
     }
   }
   return result;
   }

 /**
  * Tells whether managerKey manages userKey. Without hierarchy awareness it checks only the user's
  * direct usr_manager_key. With hierarchy awareness it walks up the manager chain from userKey
  * with CONNECT BY and looks for managerKey above the user. Example: user 10 reports to 20, who
  * reports to 30, so the walk visits 10, 20 and 30, and a check of 10 against 30 returns true.
  * Errors give false.
  */
 public boolean isUserManagerOf(String userKey, String managerKey, boolean isHierarchyAware)
 {
   Log.LOGGER.logp(Level.FINE, "OIMUserDataProvider", "isUserManagerOf", "starts with userKey:" + userKey + ", managerKey:" + managerKey + ", isHierarchyAware:" + isHierarchyAware);

   String query = null;
   PreparedStatement pstmt = null;
   Connection conn = null;
   ResultSet rset = null;
   try {
     conn = Platform.getOperationalDS().getConnection();
     if (!isHierarchyAware)
     {
       // The direct check binds both keys as Long, so non-numeric keys throw before the query runs
       // and the method returns false.
       query = "SELECT usr_key FROM usr WHERE usr_manager_key = :1 AND usr_key = :2";
       pstmt = conn.prepareStatement(query);
       pstmt.setObject(1, new Long(managerKey));
       pstmt.setObject(2, new Long(userKey));
     } else {
       // The walk's starting row is the user, so the outer usr_key != :3 excludes the user and
       // nobody counts as their own manager. Here the keys are bound as strings.
       query = "SELECT usr_key FROM (SELECT  usr_key FROM usr START WITH usr_key = :1CONNECT BY usr_key = prior usr_manager_key) WHERE usr_key = :2 AND usr_key != :3";
       pstmt = conn.prepareStatement(query);
       pstmt.setObject(1, userKey);
       pstmt.setObject(2, managerKey);
       pstmt.setObject(3, userKey);
     }
 
     Log.LOGGER.logp(Level.FINE, "OIMUserDataProvider", "isUserManagerOf", 
       "QueryString" + query);
     rset = pstmt.executeQuery();

     if (rset.next()) {
       Log.LOGGER.logp(Level.FINE, "OIMUserDataProvider", "isUserManagerOf", 
         "returns true");
       return true;
     }

     Log.LOGGER.logp(Level.FINE, "OIMUserDataProvider", "isUserManagerOf", 
       "returns false");
     return false;
   }
   catch (Exception e) {
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "isUserManagerOf", e.getMessage(), e); } finally {
     try {
       if (rset != null)
         rset.close();
     }
     catch (Exception e)
     {
     }
     try {
       if (pstmt != null)
         pstmt.close();
     }
     catch (Exception e)
     {
     }
     try {
       // The operational data-source connection is closed in finally, after the result set and
       // statement are closed.
       if (conn != null)
         conn.close();
     }
     catch (Exception e)
     {
     }
   }
   return false;
 }

 /**
  * Returns the user's manager keys from nearest to farthest. The CONNECT BY walk starts at the
  * user (level 1) and follows usr_manager_key upward, ordered by level. The user's own key is then
  * removed. Example: 10 → 20 → 30 gives ["10","20","30"], and the result is ["20","30"]. Errors
  * give an empty list.
  */
 public List<String> getManagementChainForUser(String userid) {
   PreparedStatement pstmt = null;
   Connection conn = null;
   ResultSet rset = null;
   try {
     conn = Platform.getOperationalDS().getConnection();
     pstmt = conn.prepareStatement("SELECT usr_key FROM usr start with usr_key = ? connect by usr_key = prior usr_manager_key order by level");

     pstmt.setObject(1, new Long(userid));
     rset = pstmt.executeQuery();

     List<String> mgrKeys = new ArrayList();
     while (rset.next()) {
       mgrKeys.add(String.valueOf(rset.getLong(1)));
     }
     // List.remove(Object) drops the first string equal to userid, which is the starting row when
     // userid matches the key's decimal form.
     mgrKeys.remove(userid);
     Log.LOGGER.logp(Level.FINE, "OIMUserDataProvider", "getManagementChainForUser", 
       "userid:" + userid + ", mgrKeys:" + mgrKeys);
     return mgrKeys;
   } catch (Exception e) {
     Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
       "getManagementChainForUser", e.getMessage(), e); } finally {
     try {
       if (rset != null)
         rset.close();
     }
     catch (Exception e)
     {
     }
     try {
       if (pstmt != null)
         pstmt.close();
     }
     catch (Exception e)
     {
     }
     try {
       if (conn != null)
         conn.close();
     }
     catch (Exception e)
     {
     }
   }
   return new ArrayList();
 }

 /**
  * Builds the attribute map for enable or disable. Enable sets usr_status Active, usr_disabled "0"
  * and an empty usr_automatically_delete_on. Disable sets usr_status Disabled and usr_disabled
  * "1". Both record the requester (or the logged-in user key) as usr_updateby.
  */
 private HashMap<String, Object> getStatusChangeAttr(boolean isEnable) {
   HashMap<String, Object> attrs = null;
   if (isEnable) {
     attrs = new HashMap(3);
     attrs.put("usr_status", "Active");
     attrs.put("usr_automatically_delete_on", "");
     attrs.put("usr_disabled", "0");
   } else {
     attrs = new HashMap(2);
     attrs.put("usr_status", "Disabled");
     attrs.put("usr_disabled", "1");
   }
   String userKey = Utils.getRequesterID() == null ? RoleManagerUtils.getProviderLoggedUserKey() : Utils.getRequesterID();
   attrs.put("usr_updateby", userKey);
   return attrs;
 }

 /**
  * Splits multilingual attributes out of attrs. For each listed column with a non-null value, the
  * value must be a HashMap from locale to text. The base entry goes into the parallel name and
  * value lists, and each other locale becomes a {locale, column, value} triple. Afterwards attrs
  * holds only the base value, or loses the column when the base is missing or blank. Example:
  * {base: "Sales", fr: "Ventes"} adds (col, "Sales") to the lists and {"fr", col, "Ventes"} to the
  * set.
  */
 private HashSet<Object[]> getMLSLocaleDataSet(final Set<String> mlsAttrNames, final Map<String, Object> attrs, final List<String> attrColNameList, final List<String> attrColValueList, final boolean addNull)
   throws Exception
   {
   // Object[] uses identity equality, so the HashSet never merges two triples even when their
   // contents match. Each locale entry stays a separate element.
   final HashSet dataSet = new HashSet();

   getLocaleCode(getLocale());

   String usr_key = (String)attrs.get("usr_key");
 
   boolean isModify = usr_key != null;

   // Iterates over a copy of the key set because attrs is changed inside the loop. Iterating its
   // live key set while removing or putting could throw ConcurrentModificationException.
   Set<String> attrNameSet = new HashSet(attrs.keySet());

   for (String columnName : attrNameSet) {
     if (mlsAttrNames.contains(columnName)) {
       Object value = attrs.get(columnName);

       if (value != null) {
         HashMap<String, Object> obj = null;
 
         // A non-null value that is not a Map fails the whole operation with IAM-0011022 for that
         // column. The cast also requires a HashMap instance.
         if ((value instanceof Map)) {
           obj = (HashMap)value;

           Object defaultValue = obj.get("base");

           for (String locale : obj.keySet()) {
             Object attrValue = obj.get(locale);
             // Blank means empty after trim. Non-blank non-base values always become triples. Null
             // or blank ones are sent only when addNull is true, as on modify, so they can clear
             // stored translations.
             if ((attrValue != null) && (!attrValue.toString().trim().isEmpty()) && (!locale.equalsIgnoreCase("base")))
             {
               Object[] mlsColumnVal = { locale, columnName, attrValue };

               dataSet.add(mlsColumnVal);
             }
             else if ((attrValue != null) && (!attrValue.toString().trim().isEmpty()) && (locale.equalsIgnoreCase("base")))
             {
               attrColNameList.add(columnName.toString());
               attrColValueList.add(attrValue.toString());
             }
             else if ((!locale.equalsIgnoreCase("base")) && (addNull)) {
               Object[] mlsColumnVal = { locale, columnName, attrValue };
 
               dataSet.add(mlsColumnVal);
             }
             else if ((locale.equalsIgnoreCase("base")) && (addNull)) {
               attrColNameList.add(columnName.toString());
               attrColValueList.add((String)attrValue);
             }
           }

           // The column is replaced by its plain base value or removed. The caller's removeAll
           // then drops it from attrs whenever the column was added to the name list.
           if ((defaultValue == null) || (defaultValue.toString().trim().isEmpty()))
           {
             attrs.remove(columnName);
           }
           else attrs.put(columnName, defaultValue); 
         }
         else
         {
           throw new Exception(LRB.DEFAULT.getString("IAM-0011022", new Object[] { columnName }));
         }
       }
     }
   }
   return dataSet;
 }

 /**
  * Returns true when every locale in the map has a null value, and also for an empty map.
  */
 private boolean isDeleteMap(HashMap<String, Object> mlsMap) {
   for (String locale : mlsMap.keySet()) {
     Object attrValue = mlsMap.get(locale);
     if (attrValue != null) {
       return false;
     }
   }
   return true;
 }

 /**
  * Doubles each single quote for use inside an SQL string literal, for example it's becomes it''s.
  */
 private String doEscapeSpecialCharacters(String value)
 {
   return value.replaceAll("'", "''");
 }

 /**
  * Escapes in place, through entry.setValue, every String value and every String inside a nested
  * locale map. The password attribute is skipped so its value is stored unchanged.
  */
 private void doEscapeSpecialCharacters(Map<String, Object> attrs) {
   for (Map.Entry entry : attrs.entrySet()) {
     if (!UserManagerConstants.AttributeName.PASSWORD.getId().equals(entry.getKey()))
     {
       Object val = entry.getValue();
       if ((val instanceof String)) {
         String valStr = (String)entry.getValue();
         entry.setValue(doEscapeSpecialCharacters(valStr));
       } else if ((val instanceof Map)) {
         Map<String, Object> localeValMap = (Map)val;
         for (Map.Entry localeValEntry : localeValMap.entrySet()) {
           Object localeVal = localeValEntry.getValue();
           if ((localeVal instanceof String)) {
             String localeValStr = (String)localeValEntry.getValue();
             localeValEntry.setValue(doEscapeSpecialCharacters(localeValStr));
           }
         }
       }
     }
   }
 }

 /**
  * Loads a user's challenge rows, decrypts each question and answer with DBSecretKey and UTF-8,
  * and returns them as a question-to-answer map. A user with no rows gets SUCCESS with an empty
  * map. If two rows decrypt to the same question, the later row's answer wins.
  */
 public DataProviderRetrieveChallengeResponseResult getChallengeValuesForUser(String id)
 {
    DataProviderRetrieveChallengeResponseResult result = null;
    PreparedStatement pstmt = null;
    Connection conn = null;
    ResultSet rset = null;
    try{
        conn = getConnection();
        pstmt = conn.prepareStatement("select pcq_question, pcq_answer from pcq where usr_key = ?");
        pstmt.setObject(1, new Long(id));
        rset = pstmt.executeQuery();
        String msQuestion, msAnswer;
        Map challengeValues = new HashMap();

        while(rset.next())
        {
            msQuestion = CryptoUtil.decrypt(rset.getString("pcq_question"), "DBSecretKey", "UTF-8");

            msAnswer = CryptoUtil.decrypt(rset.getString("pcq_answer"), "DBSecretKey", "UTF-8");

          challengeValues.put(msQuestion, msAnswer);
        }
        result = new DataProviderRetrieveChallengeResponseResult(DataProviderResult.Status.SUCCESS, (Map<String, Object>) challengeValues);
    } 
    catch (Exception e) 
    {
      String message = LRB.DEFAULT.getString("IAM-0011025",new Object[] {id });
      Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "getChallengeValuesForUser", message);
      result = new DataProviderRetrieveChallengeResponseResult(DataProviderResult.Status.FAILURE, e);
    }
    finally {
    try { if (rset != null) rset.close(); } catch(Exception e) {}
    try { if (pstmt != null) pstmt.close(); } catch(Exception e) {}
    try { if (conn != null) conn.close(); } catch(Exception e) {} 
    }
    return result;
 }

 /**
  * Replaces a user's challenge answers under REQUIRED propagation, so it joins a caller's
  * transaction when one is active. A null or empty map deletes all of the user's rows instead.
  * Existing pcq rows are reused in key order, extra answers are inserted, and leftover rows are
  * deleted, all in batches.
  */
 public DataProviderSetChallengeResponseResult setChallengeValues( final String id,final Map<String, Object> challengeValues)
 {
   Log.LOGGER.entering(getClass().getName(), "setChallengeValues", 
     new Object[] { id });

   if ((challengeValues == null) || (challengeValues.isEmpty())) {
     return deleteAllChallengeValues(new String[] { id });
   }

   DataProviderSetChallengeResponseResult result = 
     new DataProviderSetChallengeResponseResult(DataProviderResult.Status.FAILURE);

   OIMTransactionManager txManager = Platform.getOIMTransactionManager();
   txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

   DataProviderSetChallengeResponseResult r = 
     (DataProviderSetChallengeResponseResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderSetChallengeResponseResult>()
     {
     public DataProviderSetChallengeResponseResult process(TransactionStatus txStatus) throws Throwable {
       DataProviderSetChallengeResponseResult result = null;
       PreparedStatement pstmt = null;
       Connection conn = null;
       ResultSet rset = null;
       PreparedStatement insertPCQ = null;
       PreparedStatement updatePCQ = null;
       PreparedStatement deletePCQ = null;
 
       try
       {
         conn = OIMUserDataProvider.this.getConnection();
 
         // Existing rows are ordered by pcq_key, so the n-th map entry overwrites the n-th lowest
         // key. Which question lands in which row follows the map's iteration order.
         String pcqKeysQuery = "select pcq_key from PCQ where USR_KEY IN (?) order by pcq_key";
         pstmt = conn.prepareStatement(pcqKeysQuery);
         pstmt.setObject(1, id);
         rset = pstmt.executeQuery();

         List pcqKeys = new ArrayList();
         while (rset.next()) {
           pcqKeys.add(String.valueOf(rset.getLong(1)));
         }

         String updatePCQQuery = " Update PCQ set PCQ_QUESTION=? , PCQ_ANSWER=? , PCQ_UPDATE=? , PCQ_UPDATEBY=? where PCQ_KEY=?";
         String insertPCQQuery = " Insert into PCQ ( PCQ_KEY , USR_KEY, PCQ_QUESTION, PCQ_ANSWER , PCQ_CREATE , PCQ_CREATEBY , PCQ_UPDATE , PCQ_UPDATEBY) values (pcq_seq.nextval , ? , ? , ? , ? , ? , ? , ?)";
         String deletePCQQuery = " Delete from PCQ where PCQ_KEY=?";
         // Each statement is prepared only when the loops below will use it. Example: 2 existing
         // rows and 3 answers give 2 updates and 1 insert. 3 existing rows and 1 answer give 1
         // update and 2 deletes.
         if (!pcqKeys.isEmpty()) {
           updatePCQ = conn.prepareStatement(updatePCQQuery);
         }
         if ((pcqKeys.isEmpty()) || (pcqKeys.size() < challengeValues.size())) {
           insertPCQ = conn.prepareStatement(insertPCQQuery);
         }
         if (pcqKeys.size() > challengeValues.size()) {
           deletePCQ = conn.prepareStatement(deletePCQQuery);
         }

         String userKey = null;

         // During self-registration the new user is recorded as creator and updater. Otherwise the
         // acting key comes from the session's user preferences. Either key must parse as a long.
         String initiator = (String)ContextManager.getValue("createuserinitiator");
         if ((initiator != null) && (initiator.equals("Self"))) {
           userKey = id;
         } else {
           userKey = (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());
         }
 
         Long user = Long.valueOf(Long.parseLong(userKey));
         // One timestamp serves as both create and update time for every row written in this call.
         java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
         int counter = 0;
         // existing rows are reused first, extra answers are inserted, surplus rows are deleted
         for (Map.Entry challengesEntry : challengeValues.entrySet()) {
           String msQuestion = (String)challengesEntry.getKey();
           String msAnswer = (String)challengesEntry.getValue();
 
           // Questions and answers are stored encrypted with the same key name and charset that
           // getChallengeValuesForUser uses to decrypt them.
           msQuestion = CryptoUtil.encrypt(msQuestion, "DBSecretKey", "UTF-8");

           msAnswer = CryptoUtil.encrypt(msAnswer, "DBSecretKey", "UTF-8");
 
           if (counter < pcqKeys.size()) {
             updatePCQ.setObject(1, msQuestion);
             updatePCQ.setObject(2, msAnswer);
             updatePCQ.setObject(3, date);
             updatePCQ.setObject(4, user);
             updatePCQ.setObject(5, pcqKeys.get(counter));
             updatePCQ.addBatch();
           } else {
             insertPCQ.setObject(1, id);
             insertPCQ.setObject(2, msQuestion);
             insertPCQ.setObject(3, msAnswer);
             insertPCQ.setObject(4, date);
             insertPCQ.setObject(5, user);
             insertPCQ.setObject(6, date);
             insertPCQ.setObject(7, user);
             insertPCQ.addBatch();
           }

           counter++;
         }
 
         // Continues from where the answers ran out, queuing a delete for each existing key that
         // received no answer.
         for (; counter < pcqKeys.size(); counter++) {
           deletePCQ.setObject(1, pcqKeys.get(counter));
           deletePCQ.addBatch();
         }
 
         // The batches run in the order insert, update, delete, on the same connection and inside
         // the callback's transaction.
         if (insertPCQ != null) {
           insertPCQ.executeBatch();
         }
         if (updatePCQ != null) {
           updatePCQ.executeBatch();
         }
         if (deletePCQ != null) {
           deletePCQ.executeBatch();
         }

         result = new DataProviderSetChallengeResponseResult(DataProviderResult.Status.SUCCESS);
       }
       catch (Exception e)
       {
         // Any failure marks the shared transaction rollback-only. With REQUIRED propagation that
         // can also undo the caller's surrounding work.
         txStatus.setRollbackOnly();
         String message = LRB.DEFAULT.getString("IAM-0011026", 
           new Object[] { id });
         Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
           "deleteAllChallengeQuestionAnswers", message, e);

         result = new DataProviderSetChallengeResponseResult(DataProviderResult.Status.FAILURE, e);
       } finally {
         try {
           if (rset != null)
             rset.close();
         }
         catch (Exception e)
         {
         }
         try {
           if (insertPCQ != null)
             insertPCQ.close();
         }
         catch (Exception e)
         {
         }
         try {
           if (updatePCQ != null)
             updatePCQ.close();
         }
         catch (Exception e)
         {
         }
         try {
           if (deletePCQ != null)
             deletePCQ.close();
         }
         catch (Exception e)
         {
         }
         try {
           if (pstmt != null)
             pstmt.close();
         }
         catch (Exception e)
         {
         }
         try {
           if (conn != null)
             conn.close();
         }
         catch (Exception e) {
         }
       }
       return result;
     }
     });
   if (null != r) result = r;
   return result;
 }
 
 /**
  * Deletes all challenge rows for each given user key with one batched statement under REQUIRED
  * propagation. Keys are parsed with Integer.parseInt, so a key outside int range throws, and the
  * transaction is marked rollback-only with a FAILURE result.
  */
 public DataProviderSetChallengeResponseResult deleteAllChallengeValues(final String[] id)
 {
   Log.LOGGER.entering(getClass().getName(), "deleteAllChallengeValues", 
     new Object[] { id });

   DataProviderSetChallengeResponseResult result = 
     new DataProviderSetChallengeResponseResult(DataProviderResult.Status.FAILURE);

   OIMTransactionManager txManager = Platform.getOIMTransactionManager();
   txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
   DataProviderSetChallengeResponseResult r = 
     (DataProviderSetChallengeResponseResult)txManager.executeTransaction(new OIMTransactionCallback<DataProviderSetChallengeResponseResult>()
     {
     public DataProviderSetChallengeResponseResult process(TransactionStatus txStatus) throws Throwable {
       DataProviderSetChallengeResponseResult result = null;
         PreparedStatement pstmt = null;
       Connection conn = null;
       ResultSet rset = null;
 
       try
       {
         conn = OIMUserDataProvider.this.getConnection();
 
         String pcqdelete = "Delete from PCQ where USR_KEY = ?";
         pstmt = conn.prepareStatement(pcqdelete);
         StringBuffer selectClause = new StringBuffer();
         for (int i = 0; i < id.length; i++)
         {
           pstmt.setInt(1, Integer.parseInt(id[i]));
           pstmt.addBatch();
         }
         if (pstmt != null) {
           pstmt.executeBatch();
         }

         result = new DataProviderSetChallengeResponseResult(DataProviderResult.Status.SUCCESS);
       }
       catch (Exception e)
       {
         txStatus.setRollbackOnly();
         String message = LRB.DEFAULT.getString("IAM-0011026", 
           new Object[] { id });
         Log.LOGGER.logp(Level.SEVERE, getClass().getName(), 
           "deleteAllChallengeQuestionAnswers", message, e);

         result = new DataProviderSetChallengeResponseResult(DataProviderResult.Status.FAILURE, e);
       } finally {
         try {
           if (rset != null)
             rset.close();
         }
         catch (Exception e)
         {
         }
         try {
           if (pstmt != null)
             pstmt.close();
         }
         catch (Exception e)
         {
         }
         try {
           if (conn != null)
             conn.close();
         }
         catch (Exception e) {
         }
       }
       return result;
     }
     });
   if (null != r) result = r;
   return result;
 }
 
 /**
  * Builds an SQL condition restricting table.idColumn to the given keys and their hierarchy, and
  * appends the bind values to pstmtArgs in placeholder order. When the hierarchy comes back as a
  * list, it emits exists clauses over TABLE(?), each binding a sublist of at most 4000 keys. When
  * it comes back as SQL text, it wraps that text in parentheses and binds the keys. Empty values
  * give "".
  */
 protected String getInHierarchyCriteria(String table, String idColumn, Collection values, List<Object> pstmtArgs)
 {
   StringBuilder sb = new StringBuilder();
   int MAX_IN_OPERATOR_LIST_SIZE = 4000;
 
   if (!values.isEmpty())
   {
     // Only oum or usr tables filtered on act_key use the organization hierarchy. Every other
     // combination goes through getArrayForHierarchOrSubquery.
     if (((!"oum".equalsIgnoreCase(table)) && (!"usr".equalsIgnoreCase(table))) || (!"act_key".equalsIgnoreCase(idColumn)))
     {
       Object ret = getArrayForHierarchOrSubquery(table, idColumn, values);
       if ((ret instanceof ArrayList)) {
         List list = (ArrayList)ret;
         if (list.size() > MAX_IN_OPERATOR_LIST_SIZE) {
           List<String> subList = list.subList(0, MAX_IN_OPERATOR_LIST_SIZE);
           sb.append(new StringBuilder().append("exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=").append(table).append(".").append(idColumn).append(")").toString());
           pstmtArgs.add(subList);
           // Splits the list into chunks joined by OR. Example: 9000 keys give a 4000-key sublist,
           // then 4000, then 1000, so three exists clauses and three list arguments. The sublists
           // are views of the returned list.
           while (list.size() > MAX_IN_OPERATOR_LIST_SIZE) {
             list = list.subList(MAX_IN_OPERATOR_LIST_SIZE, list.size());
             subList = list.subList(0, list.size() < MAX_IN_OPERATOR_LIST_SIZE ? list.size() : MAX_IN_OPERATOR_LIST_SIZE);
             sb.append(new StringBuilder().append(" OR exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=").append(table).append(".").append(idColumn).append(")").toString());
             pstmtArgs.add(subList);
           }
         } else {
           sb.append(new StringBuilder().append("exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=").append(table).append(".").append(idColumn).append(")").toString());
           pstmtArgs.add(ret);
         }
         return sb.toString();
       }
       sb.append((String)ret);
     } else {
       Object ret = getOrgHierarchyArray(values);
       if ((ret instanceof ArrayList)) {
         List list = (ArrayList)ret;
         if (list.size() > MAX_IN_OPERATOR_LIST_SIZE) {
           List<String> subList = list.subList(0, MAX_IN_OPERATOR_LIST_SIZE);
           sb.append(new StringBuilder().append("exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=").append(table).append(".").append(idColumn).append(")").toString());
           pstmtArgs.add(subList);
           while (list.size() > MAX_IN_OPERATOR_LIST_SIZE) {
             list = list.subList(MAX_IN_OPERATOR_LIST_SIZE, list.size());
             subList = list.subList(0, list.size() < MAX_IN_OPERATOR_LIST_SIZE ? list.size() : MAX_IN_OPERATOR_LIST_SIZE);
             sb.append(new StringBuilder().append(" OR exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=").append(table).append(".").append(idColumn).append(")").toString());
             pstmtArgs.add(subList);
           }
         }
         else
         {
           sb.append(new StringBuilder().append("exists (SELECT 1 FROM TABLE(?) tab WHERE tab.COLUMN_VALUE=").append(table).append(".").append(idColumn).append(")").toString());
           pstmtArgs.add(ret);
         }
         return sb.toString();
       }
       // The fallback org SQL has two IN lists with one placeholder per key each. The keys are
       // therefore bound here and again in the loop below, giving two full passes in placeholder
       // order.
       sb.append((String)ret);
       for (Object value : values) {
         pstmtArgs.add(value.toString());
       }
     }
 
     for (Object value : values) {
       pstmtArgs.add(value.toString());
     }
     return new StringBuilder().append("( ").append(sb.toString()).append(" )").toString();
   }
 
   return "";
 }
 
 /**
  * Builds SQL that selects the child organizations of the given keys plus the keys themselves,
  * joined with UNION ALL so duplicates are kept. It has one placeholder per key in each half, and
  * values must be non-empty. Every 1000 placeholders an IN list is closed and OR'd with a new one.
  * Example: 2500 keys give IN lists of 1000, 1000 and 500 in each half.
  */
 protected String getOrgHierarchyQuery(Collection values)
 {
   StringBuilder sb = new StringBuilder();
 
   sb.append("SELECT child_act_key FROM org_hierarchy WHERE parent_act_key IN (");
   for (int i = 0; i < values.size(); i++) {
     // At every multiple of 1000 the trailing comma is removed before the list is closed and the
     // next IN list is opened.
     if ((i != 0) && (i % 1000 == 0)) {
       sb.deleteCharAt(sb.length() - 1);
       sb.append(") OR ").append("parent_act_key IN (");
     }
     sb.append("?,");
   }
   sb.deleteCharAt(sb.length() - 1);
 
   sb.append(") UNION ALL SELECT act_key FROM act WHERE act_key IN (");
 
   for (int i = 0; i < values.size(); i++) {
     if ((i != 0) && (i % 1000 == 0)) {
       sb.deleteCharAt(sb.length() - 1);
       sb.append(") OR ").append("act_key IN (");
     }
     sb.append("?,");
   }
   sb.deleteCharAt(sb.length() - 1);
   sb.append(")");
 
   Log.LOGGER.logp(Level.INFO, getClass().getName(), 
     "getOrgHierarchyQuery", 
     new StringBuilder().append("SQL query by given org keys: ").append(sb.toString()).toString());
   return sb.toString();
 }
 
 /**
  * Runs the same two-part organization hierarchy query and returns an ArrayList of the resulting
  * act keys. On any exception it returns the SQL text from getOrgHierarchyQuery instead.
  * getInHierarchyCriteria tells the two outcomes apart with instanceof ArrayList and then either
  * binds the list or embeds the SQL.
  */
 protected Object getOrgHierarchyArray(Collection values)
 {
   StringBuilder sb = new StringBuilder();
 
   sb.append("SELECT child_act_key FROM org_hierarchy WHERE parent_act_key IN (");
   for (int i = 0; i < values.size(); i++) {
     if ((i != 0) && (i % 1000 == 0)) {
       sb.deleteCharAt(sb.length() - 1);
       sb.append(") OR ").append("parent_act_key IN (");
     }
     sb.append("?,");
   }
   sb.deleteCharAt(sb.length() - 1);
 
   sb.append(") UNION ALL SELECT act_key FROM act WHERE act_key IN (");
 
   for (int i = 0; i < values.size(); i++) {
     if ((i != 0) && (i % 1000 == 0)) {
       sb.deleteCharAt(sb.length() - 1);
       sb.append(") OR ").append("act_key IN (");
     }
     sb.append("?,");
   }
   sb.deleteCharAt(sb.length() - 1);
   sb.append(")");
 
   Log.LOGGER.log(Level.FINEST, 
     getClass().getName(), 
     new StringBuilder().append(" getOrgHierarchyArray QueryString : ").append(sb.toString()).toString());
   
   Connection conn = null;
   PreparedStatement pstmt = null;
   ResultSet rset = null;
   ArrayList hierarchyArray = new ArrayList();
   try {
     conn = getConnection();
     
     pstmt = conn.prepareStatement(sb.toString());
     int paramIndex = 1;
     // The keys are bound twice because the query repeats its placeholder list. For 3 keys,
     // indexes 1 to 3 fill the parent_act_key list and indexes 4 to 6 fill the act_key list.
     for (int pass = 0; pass < 2; pass++) {
       Iterator iter = values.iterator();
       while (iter.hasNext()) {
         pstmt.setObject(paramIndex++, iter.next().toString());
       }
     }
 
     rset = pstmt.executeQuery();
     while (rset.next()) {
       // The first column keeps the driver's object type for each key, and that list is later
       // bound through the TABLE(?) clauses.
       hierarchyArray.add(rset.getObject(1));
     }
 
     Log.LOGGER.log(Level.FINEST, 
       getClass().getName(), 
       new StringBuilder().append(" getOrgHierarchyArray returning : ").append(hierarchyArray).toString());
     return hierarchyArray;
   } catch (Exception ex) {
     Log.LOGGER.log(Level.WARNING, 
       new StringBuilder().append(getClass().getName()).append(" getOrgHierarchyArray failed to get array").toString(), ex);
 
     return getOrgHierarchyQuery(values);
   } finally {
     if (rset != null)
       try {
         rset.close();
       }
       catch (Exception e)
       {
       }
     if (pstmt != null)
       try {
         pstmt.close();
       }
       catch (Exception e)
       {
      }
     if (conn != null)
       try {
         conn.close();
       }
       catch (Exception e)
       {
       }
     Log.LOGGER.log(Level.FINEST, getClass().getName(), " getOrgHierarchyArray ended");
   }
 }
}
