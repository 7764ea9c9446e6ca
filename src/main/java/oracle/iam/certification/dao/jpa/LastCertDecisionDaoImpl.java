/*
 * Reads and writes the last certification decision recorded for each combination of user, role,
 * account, policy and attribute value in CERT_LAST_DECISION. The list-based readers split their
 * input into chunks of batchSize, run one DaoUtils query per chunk and join the results; the
 * single-key readers run one query. Every read passes its results through cloneLastCertDecisions,
 * so callers get clones, not the instances the EntityManager returned. Updates run as a JDBC
 * batch, and inserts run a named query once per decision.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import oracle.iam.certification.dao.LastCertDecisionDao;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.oimcommon.utils.ListBatcher;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

public class LastCertDecisionDaoImpl extends BaseJpaDao implements LastCertDecisionDao {

    /**
     * Chunks by counting: after every batchSize items the index moves on, and the next item opens
     * a new list. For example, batchSize 2 and five decisions give chunks of 2, 2 and 1. An empty
     * input runs no queries and returns an empty list; batchSize must be non-zero for the modulo.
     */
    @SuppressWarnings("unchecked")
	@Override
	public List<LastCertDecision> readDecisions(List<LastCertDecision> fromThisList) {
		List<LastCertDecision> decisions = new LinkedList<LastCertDecision>();
		int count = 0;
		int batchNum = 0;
		List<List<LastCertDecision>> batches = new LinkedList<List<LastCertDecision>>();
		for(LastCertDecision id : fromThisList) {
			if(batchNum >= batches.size()) {
				batches.add(new LinkedList<LastCertDecision>());
			}
			List<LastCertDecision> batch = batches.get(batchNum);
			batch.add(id);
			count++;
			if(count%this.batchSize == 0) {
				batchNum++;
			}
		}
		
		EntityManager em = getEntityManager();
		Query q;
		for(List<LastCertDecision> batch : batches) {
			q = DaoUtils.readDecisions(em, batch);
			decisions.addAll(q.getResultList());
		}
		return cloneLastCertDecisions(decisions);
	}

	/**
	 * Runs the single query DaoUtils builds for fromTime and toTime and returns clones of its
	 * rows.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<LastCertDecision> findDecisions(Date fromTime, Date toTime) {
		EntityManager em = getEntityManager();
		Query q = DaoUtils.findDecisions(em, fromTime, toTime);
		return cloneLastCertDecisions((List<LastCertDecision>) q.getResultList());
	}

		/**
		 * Updates existing rows matched on all five id columns; a decision with no matching row
		 * changes nothing and is not inserted. Null or empty input does nothing.
		 */
		@Override
	public void updateDecisionsJDBC(final List<LastCertDecision> toUpdate) {
		if(toUpdate != null && !toUpdate.isEmpty()) {
			JdbcTemplate jTemplate = getJdbcTemplate();
			String qStr = "UPDATE CERT_LAST_DECISION SET CERT_ID = ?,SIGN_OFF_DATE = ?,LAST_DECISION = ? WHERE IAM_USER_ID = ? AND " +
										  "IAM_ROLE_ID = ? AND IAM_ACCOUNT_ID = ? AND IAM_POLICY_ID = ? AND IAM_ATTR_VAL_ID = ?";
			
			ListBatcher<LastCertDecision> batcher = new ListBatcher<LastCertDecision>(toUpdate, this.batchSize);
			while(batcher.hasValues()) {
			  final List<LastCertDecision> decisionBatch = batcher.getValues();
			  jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {
			    public void setValues(PreparedStatement ps, int i) throws SQLException {
			      LastCertDecision d = decisionBatch.get(i);
			      ps.setObject(1, d.getCertificationId(), Types.NUMERIC);
			      // The sign-off date is converted to a SQL timestamp, so the time of day is kept
			      // along with the date.
			      ps.setTimestamp(2, getSQLTimestamp(d.getSignOffDate()));
			      ps.setObject(3, d.getLastDecision(), Types.NUMERIC);
			      ps.setObject(4, d.getIamUserId(), Types.NUMERIC); 
			      ps.setObject(5, d.getIamRoleId(), Types.NUMERIC); 
			      ps.setObject(6, d.getIamAccountId(), Types.NUMERIC); 
			      ps.setObject(7, d.getIamPolicyId(), Types.NUMERIC);
			      ps.setObject(8, d.getIamAttributeValueId(), Types.NUMERIC);
			    }
			    public int getBatchSize() {
			      return decisionBatch.size();
			    }
			  });
			  batcher.next();
		   }
	    }
	}
	
	 /**
	  * Runs the insertDecisions named query once per decision, binding the five ids, then the
	  * certification id, the sign-off time as TIMESTAMP and the decision. This is not batched, so
	  * each element costs one statement.
	  */
	 @Override
	public void insertDecisions(List<LastCertDecision> toInsert) {
		if(toInsert != null && toInsert.size() > 0) {
			String queryName = "insertDecisions";
			for(LastCertDecision desc : toInsert) {
				Query query = getEntityManager().createNamedQuery(queryName).setParameter(1, desc.getIamUserId())
				.setParameter(2, desc.getIamRoleId()).setParameter(3, desc.getIamAccountId())
				.setParameter(4, desc.getIamPolicyId()).setParameter(5, desc.getIamAttributeValueId())
				.setParameter(6, desc.getCertificationId())
				.setParameter(7, desc.getSignOffDate(), TemporalType.TIMESTAMP)
				.setParameter(8, desc.getLastDecision());
				query.executeUpdate();
			}
		}
	}
	 
	 /**
	  * Uses the same chunking as readDecisions, applied to user ids; for example, with batchSize
	  * 100, 250 ids run three queries.
	  */
	 @SuppressWarnings("unchecked")
	@Override
	public List<LastCertDecision> findLastCertificationDecisionsForUsers(
			List<Long> userIds) {
		 List<LastCertDecision> decisions = new LinkedList<LastCertDecision>();
		 int count = 0;
		 int batchNum = 0;
		 List<List<Long>> batches = new LinkedList<List<Long>>();
		 for(Long id : userIds) {
			 if(batchNum >= batches.size()) {
				 batches.add(new LinkedList<Long>());
			 }
			 List<Long> batch = batches.get(batchNum);
			 batch.add(id);
			 count++;
			 if(count%this.batchSize == 0) {
				batchNum++;
			 }
		 }
		 
		 EntityManager em = getEntityManager();
		 Query q;
		 for(List<Long> batch : batches) {
			 q = DaoUtils.findDecisionsByUserIds(em, batch);
			 decisions.addAll(q.getResultList());
		 }
		 return cloneLastCertDecisions(decisions);
	}
	 
	/**
	 * Role-id version of findLastCertificationDecisionsForUsers, chunked the same way.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public List<LastCertDecision> findLastCertificationDecisionsForRoles(
			List<Long> roleIds) {
		List<LastCertDecision> decisions = new LinkedList<LastCertDecision>();
		int count = 0;
		int batchNum = 0;
		List<List<Long>> batches = new LinkedList<List<Long>>();
		for(Long id : roleIds) {
			if(batchNum >= batches.size()) {
				batches.add(new LinkedList<Long>());
			}
			List<Long> batch = batches.get(batchNum);
			batch.add(id);
			count++;
			if(count%this.batchSize == 0) {
				batchNum++;
			}
		}
		EntityManager em = getEntityManager();
		Query q;
		for(List<Long> batch : batches) {
			q = DaoUtils.findDecisionsByRoleIds(em, batch);
			decisions.addAll(q.getResultList());
		}
		return cloneLastCertDecisions(decisions);
	}

  /**
   * Runs one query for the given role through getDecisionsByRoleIdForPolicies; a single key needs
   * no chunking.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<LastCertDecision> findLastCertificationDecisionsforPolicies(
    Long roleId) {
    List<LastCertDecision> decisions = new LinkedList<LastCertDecision>();
    EntityManager em = getEntityManager();
    Query q = DaoUtils.getDecisionsByRoleIdForPolicies(em, roleId);
    decisions.addAll(q.getResultList());
    return cloneLastCertDecisions(decisions);
    }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<LastCertDecision> findLastCertDecisionsForPolicyAttributes (
    Long roleId, Long policyId) {
    List<LastCertDecision> decisions = new LinkedList<LastCertDecision>();
    EntityManager em = getEntityManager();
    Query q = DaoUtils.getDecisionsForPolicyAttributes(em, roleId, policyId);
    decisions.addAll(q.getResultList());
    return cloneLastCertDecisions(decisions);
  }

  /**
   * Copies each decision with clone(); a null source gives an empty list, and the result is always
   * a new ArrayList.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public List<LastCertDecision> cloneLastCertDecisions(
		List<LastCertDecision> sourceDecisions) {
    List<LastCertDecision> clonedDecisions = new ArrayList<LastCertDecision>();
    if (sourceDecisions != null) {
      for (LastCertDecision sourceDecision : sourceDecisions) {
        LastCertDecision clonedDecision = (LastCertDecision)sourceDecision.clone();
        clonedDecisions.add(clonedDecision);
       }
     }
    return clonedDecisions;
  }
}
