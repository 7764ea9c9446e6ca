/*
 * Purges audit events in bulk: it reads a batch size, a retention period in days and a maximum
 * duration in minutes from the options map, then passes them to the OIM_SP_AUDITEVENTPURGE stored
 * procedure. The procedure's removed count, return code and error message are copied into the
 * returned bulk result, whose status follows the return code. A missing or unparsable batch size
 * or retention period stops the call before any database work, and SQL failures become failure
 * entries rather than exceptions.
 */
package oracle.iam.auditevent.impl.provider;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.provider.rdbms.RDBMSDataProvider;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

/**
 *<code>AuditEventDataProvider</code> is a pluggable data provider that purges old audit events through the OIM_SP_AUDITEVENTPURGE stored procedure
 */
public class AuditEventDataProvider extends RDBMSDataProvider implements
		BulkRemovable {

	private static final String p_batchSize = "p_batchSize";
	
	private static final String p_RetentionDur = "p_RetentionDur";

	private static final String p_maxPurgeDur = "p_maxPurgeDur";
	
	private static final String p_intReturnCode_out = "p_intReturnCode_out";

	private static final String p_strErrMessage_out = "p_strErrMessage_out";
	
	private static final String p_intPurgedCnt_out = "p_intPurgedCnt_out";

	/**
	 * Constructor
	 */
	public AuditEventDataProvider() {
	}

	
	/**
	 * The ids, timestamps and operation mode only reach the entry log; which events are purged is
	 * decided by the options and the stored procedure.
	 */
	public DataProviderBulkResult remove(String[] ids,Date[] timestampList, DataProvider.OperationMode operationMode, Map<String, Object> options)
	{
		Log.LOGGER.entering("AuditEventDataProvider", "remove", new Object[]{ids, timestampList, operationMode, options});
		// Starts as a failure so that the early exits below return a failing result with one error
		// entry attached.
		DataProviderBulkResult result = new DataProviderBulkResult(DataProviderResult.Status.FAILURE);
		// -1 means not supplied, and an explicit -1 in the options is treated the same way.
		long batchSize=-1;
		long removeAuditEventsOlderThan=-1;
		// The duration defaults to 0 and, unlike the other two values, is never required.
		long timeout=0l;
		if (options!=null){
			 Object timeoutOption = options.get("Maximum Job Duration (in Mins)");
			 if (timeoutOption != null) {
			   String strTimeoutOption =timeoutOption.toString();
				 try{
			 		// Integer.valueOf parses the text form, so "90" gives 90, while "1.5", "" or a
			 		// value beyond int range throws and the default stays.
			 		timeout=Integer.valueOf(strTimeoutOption);
			 	} catch(NumberFormatException e){}
			 }
			 Object removeAuditLogEventsOlderThan = options.get("Remove Audit Log Events Older Than (in days)");
			 if (removeAuditLogEventsOlderThan != null) {
		       String strDaysOlderThanOptionValue =removeAuditLogEventsOlderThan.toString();
			 	try{
			 	  removeAuditEventsOlderThan =Integer.valueOf(strDaysOlderThanOptionValue);
			 	} catch(NumberFormatException e){}
			 }
			 
			 Object batchSizeOption = options.get("Batch Size");
			 if (batchSizeOption != null) {
		       String strBatchSize =batchSizeOption.toString();
		       try{
		      	batchSize=Integer.valueOf(strBatchSize);
		       } catch(NumberFormatException e){}
			 }
			
		}
		Log.LOGGER.info("Printing parameters of Audit Event Remove Schedule Task");
		Log.LOGGER.info("Maximum Job Duration (in Mins):" + timeout);
		Log.LOGGER.info("Batch Size:" + batchSize);
		Log.LOGGER.info("Remove Audit Log Events Older Than (in days):" + removeAuditEventsOlderThan);
		// Example: options holding only "Batch Size"="abc" leave batchSize at -1, so the method
		// returns here without opening a connection.
		if(batchSize==-1){
			Log.LOGGER.log(Level.SEVERE,"Batch Size parameter value not specified...exiting");
			DataProviderResult dpr = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
			dpr.setError("Batch Size parameter value not specified...exiting");
			result.add(dpr);
			return result;
		}
		if(removeAuditEventsOlderThan==-1){
			Log.LOGGER.log(Level.SEVERE,"Remove Audit Log Events Older Than (in days) parameter value not specified...exiting");
			DataProviderResult dpr = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
			dpr.setError("Remove Audit Log Events Older Than (in days) parameter value not specified...exiting");
			result.add(dpr);
			return result;
		}

		Connection connection = null;
		Connection nativeConnection = null;
		OracleCallableStatement callableStatement = null;

		try {
			// The purge runs on a non-XA connection and is committed explicitly below.
			connection = Platform.getNonXADataSource().getConnection();
			nativeConnection = connection
					.unwrap(OracleConnection.class);
			callableStatement = (OracleCallableStatement) connection.prepareCall("{call OIM_SP_AUDITEVENTPURGE(?,?,?,?,?,?)}");
			
			callableStatement.setLong(1, batchSize);
			callableStatement.setLong(2, removeAuditEventsOlderThan);
			callableStatement.setLong(3, timeout);
			// out parameters: removed count, return code, error message
			callableStatement.registerOutParameter(4, Types.NUMERIC);
			callableStatement.registerOutParameter(5, Types.NUMERIC);
			callableStatement.registerOutParameter(6, Types.VARCHAR);
			callableStatement.execute();

			int removedCount = callableStatement.getInt(4);
			int returnCode = callableStatement.getInt(5);
			String errorMessage = callableStatement.getString(6);
			// Only a negative return code marks failure; zero or positive counts as success, and
			// the error message is logged only for failures.
			if (returnCode < 0) {
				Log.LOGGER.info("Audit event remove job failed with error: "
						+ errorMessage);
				result = new DataProviderBulkResult(
						DataProviderResult.Status.FAILURE);
			} else {
				result = new DataProviderBulkResult(
						DataProviderResult.Status.SUCCESS);
			}
			// The three outputs are attached whatever the status, so callers can read the count
			// and message on success as well.
			result.addReturnValue("Audit Event Remove Error", errorMessage);
			result.addReturnValue("Audit Events Removed", removedCount);
			result.addReturnValue("Remove Audit Events SP Return Code",
					returnCode);
			// Committing comes after the outputs are read; if it throws, the catch below adds
			// failure values and a failure entry to the result already built.
			connection.commit();
		} catch (SQLException e) {
			Log.LOGGER.log(Level.SEVERE, "Error while executing the SP: ", e);
			// Reads the removed count back if the statement exists; when execute never completed,
			// this read throws, is logged, and the count stays 0.
			int removedCount=0;
			try {
				if (null != callableStatement) {
					removedCount = callableStatement.getInt(4);
				}
			} catch (SQLException ex) {
			 Log.LOGGER.log(Level.SEVERE, "Error while getting the SP output ", ex);
			}
			result.addReturnValue("Audit Event Remove Error", e.getMessage());
			result.addReturnValue("Audit Events Removed", removedCount);
			// A return code of -1 is reported for every SQL exception path.
			result.addReturnValue("Remove Audit Events SP Return Code", -1);


			DataProviderResult dpr = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE,e);
			result.add(dpr);

		} finally {
			// Closing failures are logged for the connection but silently ignored for the
			// statement.
			if (null != connection) {
				try {
					connection.close();
				} catch (SQLException e) {
					Log.LOGGER
							.log(Level.SEVERE,
									"Error while closing the DB connection during audit event purge ",
									e);
				}
			}
			if (null != callableStatement) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
				}
			}
		}
		// Database errors never escape; they end up as failure entries in this result.
		return result;

	}

	
}
