/*
 * Tracks bulk-load users in batches: getUserKeys picks BULKLOAD_USR rows that have no batch,
 * populateBatchID ties them to a new BULKLOAD_BATCH row, and modifyBatchTable later records that
 * batch's outcome. Each method opens and closes its own connection from the operational data
 * source, and the two writing methods each run in a new transaction. SQL errors are printed, not
 * rethrown, so callers see a failure only through what is returned.
 */
package oracle.iam.BulkloadPostProcessing.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import oracle.iam.platform.Platform;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

public class BulkLoadPostProcessDao {
	
	
	/**
	 * Returns up to batchSize keys of users with no batch, in ascending order. The inclusive range
	 * from..to is applied only when both bounds are non-null. For example, batchSize "50" with
	 * from "100" and to "199" yields at most 50 keys in that range. On SQLException the keys read
	 * so far, usually none, are returned.
	 */
	public ArrayList<String> getUserKeys(String batchSize, String from, String to)
	{
		ArrayList<String> userKeys = new ArrayList<String>();
		PreparedStatement stmt=null;
		ResultSet rs=null;
		Connection con = null;
		StringBuffer query=new StringBuffer("SELECT BL_USR_KEY FROM BULKLOAD_USR WHERE BL_BATCH_KEY IS NULL");
		query.append(" AND ROWNUM <= ?");
		// Placeholders 2 and 3 exist only in this branch, so the binding below must test the same
		// condition or the parameter indexes will not match the SQL.
		if(from!=null && to!=null){
			query.append(" AND (BL_USR_KEY >= ? AND BL_USR_KEY <= ?)");
		}
		query.append(" ORDER BY BL_USR_KEY");
		try
		{
			con = Platform.getOperationalDS().getConnection();	
			stmt = con.prepareStatement(query.toString());
			stmt.setString(1, batchSize);
			if(from!=null && to!=null)
			{
				stmt.setString(2, from);
				stmt.setString(3, to);
			}
		    rs =  stmt.executeQuery();
			while (rs.next()) {
				String usr_key = rs.getString(1);
				userKeys.add(usr_key);
			}
		
		}catch (SQLException e){
			e.printStackTrace();
		}
		finally{
			// Each close has its own try, so a failure closing one resource does not stop the
			// others from closing.
			if (null != rs) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
			if (null != stmt) {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
			if (null != con) {
				try {
					con.close();
				} catch (Exception e) {
				}
			}
		}
		return userKeys;
	}	
	/**
	 * Draws a batch id from BL_USR_BATCH_SEQ, inserts the batch row and assigns every given key to
	 * it. All of this runs in one transaction that commits or rolls back apart from the caller's
	 * transaction. An empty list still creates the batch row.
	 */
	public String populateBatchID(final ArrayList<String> userKeys)
	{
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		String batchId = (String) txManager.executeTransaction(new OIMTransactionCallback<String>() {
			public String process(TransactionStatus txStatus) throws Throwable 
			{
				Connection con = null;
				Statement stmt=null;
				ResultSet rs = null;
				PreparedStatement updateStmt=null;
				PreparedStatement insertStmt=null;
				String batchId=null;
				try
				{
					con = Platform.getOperationalDS().getConnection();
					stmt = con.createStatement();
					rs = stmt.executeQuery("SELECT BL_USR_BATCH_SEQ.nextVal FROM DUAL");
					if(rs.next())
					{
						batchId=rs.getString(1);
					}
					insertStmt = con.prepareStatement("INSERT INTO BULKLOAD_BATCH(BL_BATCH_KEY, BL_BATCH_STATUS) values(?,UPPER(?))");
					insertStmt.setObject(1,batchId);
					insertStmt.setObject(2,"Ready for Processing");
					insertStmt.executeUpdate();
					// The batch id is bound once and only the user key changes per row, so one
					// batched UPDATE covers all keys.
					updateStmt = con.prepareStatement("UPDATE BULKLOAD_USR SET BL_BATCH_KEY= ?, BL_USR_UPDATE= SYSDATE WHERE BL_USR_KEY = ?");
					updateStmt.setObject(1,batchId);
					for (String userKey : userKeys)
					{
						updateStmt.setString(2, userKey);
						updateStmt.addBatch();
					}
					updateStmt.executeBatch();

				} catch (SQLException ex) {
					// Rollback discards the insert and the updates, and the method still returns
					// the batchId read so far, which is null if the sequence query failed.
					txStatus.setRollbackOnly();
					ex.printStackTrace();
				} finally {
					if (null != rs) {
								try {
									rs.close();
								} catch (Exception e) {
								}
							}
							if (null != stmt) {
								try {
									stmt.close();
								} catch (Exception e) {
								}
							}
							if (null != updateStmt) {
								try {
									updateStmt.close();
								} catch (Exception e) {
								}
							}
							if (null != insertStmt) {
								try {
									insertStmt.close();
								} catch (Exception e) {
								}
							}
							if (null != con) {
								try {
									con.close();
								} catch (Exception e) {
								}
							}
						}
						

				return batchId;
			}
		});
		return batchId;
	}	
	
	/**
	 * Sets the batch's status, upper-cased by the SQL, and stores processId and result joined by a
	 * colon, so process id 42 and result "done" give "42:done". Any exception is printed and rolls
	 * the new transaction back.
	 */
	public void modifyBatchTable(final String status, final Object processId, final Object result, final String batchId)
	{
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		txManager.executeTransaction(new OIMTransactionCallbackWithoutResult() {
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				Connection con = null;				
				PreparedStatement stmt=null;				
				try
				{
					con = Platform.getOperationalDS().getConnection();					
					stmt = con.prepareStatement("UPDATE BULKLOAD_BATCH SET BL_BATCH_STATUS = UPPER(?), BL_BATCH_RESULT = ? WHERE BL_BATCH_KEY = ? ");
					stmt.setObject(1, status);
					stmt.setObject(2, processId+":"+result);
					stmt.setObject(3, batchId);
					stmt.executeUpdate();
				}catch(Exception ex)
				{
					ex.printStackTrace();
					txStatus.setRollbackOnly();
				}finally{
					if (null != stmt) {
						try {
							stmt.close();
						} catch (Exception e) {
						}
					}
					if (null != con) {
						try {
							con.close();
						} catch (Exception e) {
						}
					}
				}
			}
		});
	}
}
