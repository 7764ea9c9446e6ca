/*
 * Async task that records which users an orchestration affects. execute loads the orchestration
 * for processId and picks the user keys by target type: the target's entity ids for users, or the
 * bulk parameters of a post-process-only bulk orchestration for accounts and role memberships.
 * Account entries go through getBeneficiaries, which looks up the owner in the orc table when no
 * user key is given. updateDBTable then writes one ORCH_BENEFICIARIES row per key, tagged with the
 * current context key and type, in a single JDBC batch.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncTask;
import oracle.iam.platform.async.TaskExecutionException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

public class PopulateOrchBeneficiariesTableTask extends AsyncTask{

	private static final long serialVersionUID = 3402782102152136402L;
	/**
	 * Orchestration process id; used both to load the orchestration and as the PROCESSID column of
	 * every row.
	 */
	private long processId;
	
	public PopulateOrchBeneficiariesTableTask(long processId) {
	            this.processId       = processId;
	}
	@SuppressWarnings("unchecked")
	@Override
	public void execute() throws TaskExecutionException {
		
		// Not de-duplicated, so a user named in two bulk entries gets two rows.
		ArrayList<String> targetUserIds=new ArrayList<>();
		OrchestrationEngine engine   = Platform.getService(OrchestrationEngine.class);
		AbstractGenericOrchestration orchestration = engine.getOrchestration(processId);
		String entityType=orchestration.getTarget().getType();
		// Case-insensitive match, so a target type of "user" or "USER" takes this branch.
		if(entityType.equalsIgnoreCase(ResourceType.User.toString())){
			String[] userIds=orchestration.getTarget().getAllEntityId();
			for (int i=0;i<userIds.length;i++){
				targetUserIds.add(userIds[i]);
			}
		} else if(orchestration instanceof PostProcessOnlyBulkOrchestration){
	    	// Loads the orchestration again by the same id, this time to reach its bulk
	    	// parameters.
	    	PostProcessOnlyBulkOrchestration orch =(PostProcessOnlyBulkOrchestration)engine.getOrchestration(processId);
	    	HashMap<String, Serializable>[] bulkParams=orch.getBulkParameters();
			if(entityType.equalsIgnoreCase(ResourceType.Account.toString())){
				targetUserIds.addAll(getBeneficiaries(bulkParams));
			} else if(entityType.equalsIgnoreCase(ResourceType.RoleUser.toString())){
				for (HashMap<String, Serializable> params : bulkParams) {
					// Each bulk entry must hold an ArrayList of strings under "userKeys"; a
					// missing entry makes addAll throw NullPointerException.
					targetUserIds.addAll((ArrayList<String>) params.get("userKeys"));
				}
			}
		}
		// No connection is opened when no user was found.
		if(!targetUserIds.isEmpty()){
			updateDBTable(targetUserIds);
		}	
	}

	private void updateDBTable(ArrayList<String> targetUserIds) {
		PreparedStatement pStmt = null;
		Connection conn = null;
		// ID comes from ORCH_BENEFICIARIES_SEQ, so only the four placeholders are bound per row.
		String sql = "INSERT INTO ORCH_BENEFICIARIES(ID, PROCESSID, TARGET_USER, CONTEXT_ID, CONTEXT_TYPE) " +
				"values (ORCH_BENEFICIARIES_SEQ.NEXTVAL,?,?,?,?)";	
		try {
			conn = Platform.getOperationalDS().getConnection();
			pStmt = conn.prepareStatement(sql);
			// Declared outside the loop, so when a later read finds no context type, ctxType keeps
			// the value it already had, or null if none was set.
			String ctxType = null;
			for(String targetUser : targetUserIds)
			{
		          if(ContextManager.getContextType()!= null){
			      ctxType  = ContextManager.getContextType().toString();
		          }
		          String ctxId = ContextManager.getContextKey();
			      pStmt.setLong(1, processId);
			      pStmt.setString(2, targetUser);
			      pStmt.setString(3, ctxId);
			      pStmt.setString(4, ctxType);
			       
		          pStmt.addBatch();
			}
			
			// All rows go to the database in one round trip.
			pStmt.executeBatch();
			 
		}catch (SQLException e) {
			// Wraps the checked SQLException in an unchecked one, because execute cannot declare
			// it.
			throw new SuperRuntimeException(e);
		}finally{
		  // Statement is closed before its connection; exceptions from close are swallowed so they
		  // cannot replace an earlier one.
		  if (null != pStmt)
	      {
		    try {	pStmt.close();	} catch (SQLException e) {}
	      }
		  if(null != conn){
				try {conn.close();	} catch(Exception e){}
			}
	    }	
	}
	
	/**
	 * Returns one user key per bulk entry that can be resolved. An entry with USR_KEY uses it
	 * directly; otherwise ORC_KEY is looked up in orc; entries with neither add nothing. Example:
	 * [{USR_KEY=5}, {ORC_KEY=9}] with orc row 9 owned by user 12 gives ["5", "12"].
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ArrayList<String> getBeneficiaries(HashMap<String, Serializable>[] bulkParams) {
	
        ArrayList<String> benIds=new ArrayList<>();
				
		for (HashMap orchParam:bulkParams){
		  // USR_KEY must be a Long, or the cast throws ClassCastException.
		  Long usrKey = (Long) orchParam.get("USR_KEY");
		  if(usrKey != null){
			benIds.add(usrKey.toString());
		   } else {
			// no user key given: look up the account's owner through its process instance
			final Long orcKey = (Long)orchParam.get("ORC_KEY");
			if(orcKey != null){
			  List<Object> values = new ArrayList<Object>();
			  values.add(orcKey);
			  String sql = "select usr_key from orc where orc_key=?";
			  // The processor maps each result row to a one-entry map keyed "usr_key".
			  List<Map<String, Object>> retVal = new DBAccessTemplate().executeQuery(sql, values.toArray(new Object[0]), new QueryProcessor<List<Map<String, Object>>>(){
				@Override
				public List<Map<String, Object>> process(ResultSet rs) throws Exception {
					// Sized for one row, since orc_key selects a single process instance.
					List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(1);
					while(rs.next()){
						Map<String, Object> map = new HashMap<String, Object>();
						String col = "usr_key";
						map.put(col, rs.getLong(col));
						result.add(map);
					}
					return result;
				}
			  });
			  // An orc_key with no matching row makes get(0) throw IndexOutOfBoundsException; with
			  // several rows only the first is used.
			  usrKey = (Long)retVal.get(0).get("usr_key");
			  if(usrKey!=null)
			   benIds.add(usrKey.toString());
		    }
		  }
		}
		
		return benIds;
	}
}
