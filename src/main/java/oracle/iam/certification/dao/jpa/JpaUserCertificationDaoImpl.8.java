package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.oimcommon.utils.ListBatcher;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * DAO for certification decisions on a user's roles, accounts and account attributes; the *Jdbc
 * methods batch updates through a JdbcTemplate, the rest run JPA named or native queries.
 */
public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {

	public void certifyUserRolesJdbc(List<IDCUserRole>idcRoles) throws DataAccessException {
		
		// A null list is a no-op; an empty one falls through the isEmpty check below and also
		// issues no SQL.
		if(idcRoles==null) return;
		
		final List<IDCUserRole> roles = idcRoles;
		String qStr ="UPDATE CERTDS_USER_ROLE_ASGN\n" +
		            "SET CERTIFIED = ?,\n" +
		            "STATUS_END_DATE = ?,\n" +
		            "COMMENTS = ?,\n" +
		            "CERTIFICATION_DATE = ?,\n" +
		            "CERTIFIED_BY = ?,\n" +
		            "LAST_ACTION = ?\n" +
		            "WHERE \n" +
		            "ENTITY_ID = ?";
		JdbcTemplate jTemplate = getJdbcTemplate();
		if((roles!=null)&&(!roles.isEmpty()))
		{
			// Rows are sent in groups of batchSize, one JDBC batch per group, and the loop ends
			// once the batcher runs out of values.
			ListBatcher<IDCUserRole> batcher = new ListBatcher<IDCUserRole>(roles, batchSize);
			while (batcher.hasValues()) {
				// Captured as final so the anonymous setter reads the same group that getBatchSize
				// counts.
				final List<IDCUserRole> roleBatch = batcher.getValues();
				jTemplate.batchUpdate(qStr,
								  	  new BatchPreparedStatementSetter() {
									   public void setValues(PreparedStatement ps , int i) throws SQLException {
				                          IDCUserRole role = (IDCUserRole) roleBatch.get(i);
				                          // Certified, last action and entity id are bound with
				                          // Types.NUMERIC so a null value still reaches the driver
				                          // with a SQL type.
				                          ps.setObject(1, role.getCertified(), Types.NUMERIC);
				                          ps.setTimestamp(2, getSQLTimestamp(role.getStatusEndDate()));
				                          ps.setString(3, role.getCertificationComments());
				                          ps.setTimestamp(4, getSQLTimestamp(role.getCertificationDate()));
				                          ps.setString(5, role.getCertifiedBy());
				                          ps.setObject(6, role.getLastAction(), Types.NUMERIC);
				                          ps.setObject(7, role.getEntityId(), Types.NUMERIC);
									    }

									    public int getBatchSize() {
					                        return roleBatch.size();
					                    }
				                   });
				// Advancing after the batch runs moves to the next group; without it the loop
				// never ends.
				batcher.next();
			}
		}
	}

	public IDCUserAccount getUserAccountByEntityId(Long accountEntityId) throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("getIDCUserAccountByEntityId");
		query.setParameter(1, accountEntityId);
		DaoUtils.setQueryHints(query);
		// getSingleResult throws when no row, or more than one row, matches the entity id.
		return (IDCUserAccount) query.getSingleResult();
	}

	public void certifyUserAccount(IDCAccount account) throws DataAccessException {
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery("certifyUserAccountByEntityId");
		q.setParameter(1, account.getCertified());
		q.setParameter(2, account.getCertificationComments());
		q.setParameter(3, account.getCertificationDate(),TemporalType.TIMESTAMP);
		q.setParameter(4, account.getCertifiedBy());
		q.setParameter(5, account.getStatusEndDate(),TemporalType.TIMESTAMP);
		// The state follows from whether a decision exists: a non-null certified value marks the
		// account complete, a null one resets it to new.
		if (account.getCertified() != null) 
			q.setParameter(6, IdentityCertification.STATE_COMPLETE);
		else 
			q.setParameter(6, IdentityCertification.STATE_NEW);
		// Positions 7 and 8 are never bound here; the named query must declare parameters that
		// match positions 1-6, 9 and 10.
		q.setParameter(9, account.getLastAction());
		q.setParameter(10, account.getEntityId());
		q.executeUpdate();
	}
	
	public void certifyUserAccountsJdbc(List<IDCAccount>idcAccts) throws DataAccessException {
		
		if(idcAccts==null) return;
		
		final List<IDCAccount> accounts = idcAccts;
		String qStr ="UPDATE CERTD_USER_ACCT\n" +
		            "SET CERTIFIED = ?,\n" +
		            "COMMENTS = ?,\n" +
		            "CERTIFICATION_DATE = ?,\n" +
		            "CERTIFIED_BY = ?,\n" +
		            "STATUS_END_DATE = ?,\n" +
		            "STATE = ?,\n" +
		            "LAST_ACTION = ?\n" +
		            "WHERE \n" +
		            "ENTITY_ID = ?";
		JdbcTemplate jTemplate = getJdbcTemplate();
		if((accounts!=null)&&(!accounts.isEmpty()))
		{
			
			ListBatcher<IDCAccount> batcher = new ListBatcher<IDCAccount>(accounts, batchSize);
			while (batcher.hasValues()) {
				final List<IDCAccount> acctBatch = batcher.getValues();
				jTemplate.batchUpdate(qStr,
								  	  new BatchPreparedStatementSetter() {
									   public void setValues(PreparedStatement ps , int i) throws SQLException {
									   
				                          IDCAccount account = (IDCAccount) acctBatch.get(i);
				                          ps.setObject(1, account.getCertified(), Types.NUMERIC);
				                          ps.setString(2, account.getCertificationComments());
				                          ps.setTimestamp(3, getSQLTimestamp(account.getCertificationDate()));
				                          ps.setString(4, account.getCertifiedBy());
				                          ps.setTimestamp(5, getSQLTimestamp(account.getStatusEndDate()));
				                          // Same state rule as certifyUserAccount: complete when
				                          // certified is set, otherwise new.
				                          if (account.getCertified() != null) 
				                        	  ps.setObject(6, IdentityCertification.STATE_COMPLETE, Types.NUMERIC);
				                          else 
				                        	  ps.setObject(6, IdentityCertification.STATE_NEW, Types.NUMERIC);
				                         
				                          ps.setObject(7, account.getLastAction(), Types.NUMERIC);
				                          ps.setObject(8, account.getEntityId(), Types.NUMERIC);
				                          
									   }
									   public int getBatchSize() {
						                   return acctBatch.size();
						               }
				                   });
				batcher.next();
			}
		}
	}
	
	public void certifyUserAccountAttributes(IDCAccount account) throws DataAccessException {
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery("certifyUserAccountAttributesByAccountId");
		
		q.setParameter(1, account.getCertified());
		q.setParameter(2, account.getCertificationComments());
		q.setParameter(3, account.getCertificationDate(), TemporalType.TIMESTAMP);
		q.setParameter(4, account.getCertifiedBy());
		q.setParameter(5, account.getStatusEndDate(), TemporalType.TIMESTAMP);
		q.setParameter(6, account.getLastReviewerId());
		q.setParameter(7, account.getLastReviewerTaskUid());
		q.setParameter(8, account.getLastAction());

		// The WHERE clause takes certification id, user id and account id, so every attribute row
		// under the account is updated in one statement.
		q.setParameter(9, account.getCertificationId());
		q.setParameter(10, account.getUserId());
		q.setParameter(11, account.getId());
		q.executeUpdate();
	}
	
	public List<Long> getUserAccountAttributeEntityIds(IDCAccount account) throws DataAccessException {
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery("getUserAccountAttributeEntityIdsByAccountId");
		q.setParameter(1, account.getCertificationId());
		q.setParameter(2, account.getUserId());
		q.setParameter(3, account.getId());
		return DaoUtils.getListOfLongFromResultList(q.getResultList());
	}
	
	public void updateUserAccountAttributeTaskAction(IDCAccount account) throws DataAccessException {
        // Only task actions of type account attribute under this account, and only those belonging
        // to the given reviewer task uid, are changed.
        String queryString = "update cert_task_action\n" +
                           "set action = ?,\n"+
                              "action_comments = ?, \n"+
                              "action_date =?,\n"+
                              "action_status_end_date =?,\n"+
                              "reviewer_id = ?\n" +
                              "where entity_id in ( select entity_id \n"+
                                                   " from certd_acct_ent_asgn \n"+
                                                   " where account_id = ? ) and entity_type= "+CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE.key() +"\n"+
                                                   " and task_uid = ? ";
        
        // The array order must follow the placeholders: the five SET values, then the account id,
        // then the task uid.
        Object predefinedParams[] = new Object[7];

        predefinedParams[0] = account.getLastAction();
        predefinedParams[1] = account.getCertificationComments();
        predefinedParams[2] = account.getCertificationDate();
        predefinedParams[3] = account.getStatusEndDate();
        predefinedParams[4] = account.getLastReviewerId();
        predefinedParams[5] = account.getId();
        predefinedParams[6] = account.getLastReviewerTaskUid();
        
        // DaoUtils.prepareQueryWithParams receives only positional values here; the remaining
        // arguments are passed as null.
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),queryString, predefinedParams, null,null,null,null,null);
    
        query.executeUpdate();
 
	}
	
	
	public IDCUserAccountAttribute getUserAccountAttributeByEntityId(Long accountAttributeEntityId)
			throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("getIDCUserAccountAttributeByEntityId");
		query.setParameter(1, accountAttributeEntityId);
		DaoUtils.setQueryHints(query);
		// Fails like getUserAccountByEntityId when the id matches no row or several rows.
		return (IDCUserAccountAttribute) query.getSingleResult();
	}

	public void certifyUserAccountAttribute(IDCAccountAttribute aa)
			throws DataAccessException {
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery("certifyUserAccountAttributeByEntityId");
		q.setParameter(1, aa.getCertified());
		q.setParameter(2, aa.getCertificationComments());
		q.setParameter(3, aa.getCertificationDate(),TemporalType.TIMESTAMP);
		q.setParameter(4, aa.getCertifiedBy());
		q.setParameter(5, aa.getStatusEndDate(),TemporalType.TIMESTAMP);
		// Positions 6 and 7 are never bound; the named query must use only positions 1-5, 8 and 9.
		q.setParameter(8, aa.getLastAction());
		q.setParameter(9, aa.getEntityId());
		q.executeUpdate();
	}
	
	public void certifyUserAccountAttributesJdbc(List<IDCAccountAttribute>idcAAs) throws DataAccessException {
		
		if(idcAAs==null) return;
		
		final List<IDCAccountAttribute> aas = idcAAs;
		
		String qStr ="UPDATE CERTD_ACCT_ENT_ASGN\n" +
		            "SET CERTIFIED = ?,\n" +
		            "COMMENTS = ?,\n" +
		            "CERTIFICATION_DATE = ?,\n" +
		            "CERTIFIED_BY= ?,\n" +
		            "STATUS_END_DATE = ?,\n" +
		            "LAST_ACTION = ?\n" +
		            "WHERE \n" +
		            "ENTITY_ID = ?";
		JdbcTemplate jTemplate = getJdbcTemplate();
		if((aas!=null)&&(!aas.isEmpty()))
		{
			ListBatcher<IDCAccountAttribute> batcher = new ListBatcher<IDCAccountAttribute>(aas, batchSize);
			while (batcher.hasValues()) {
				final List<IDCAccountAttribute> aasBatch = batcher.getValues();
				jTemplate.batchUpdate(qStr,
								  	  new BatchPreparedStatementSetter() {
									   public void setValues(PreparedStatement ps , int i) throws SQLException {
									   
				                          IDCAccountAttribute aa = (IDCAccountAttribute) aasBatch.get(i);
				                          ps.setObject(1, aa.getCertified(), Types.NUMERIC);
				                          ps.setString(2, aa.getCertificationComments());
				                          ps.setTimestamp(3, getSQLTimestamp(aa.getCertificationDate()));
				                          ps.setString(4, aa.getCertifiedBy());
				                          ps.setTimestamp(5, getSQLTimestamp(aa.getStatusEndDate()));
				                          ps.setObject(6, aa.getLastAction(), Types.NUMERIC);
				                          ps.setObject(7, aa.getEntityId(), Types.NUMERIC);
									   }
									    public int getBatchSize() {
						                    return aasBatch.size();
						               }
				                   });
				batcher.next();
			}
		}
	}

	public void updateUserRoleComments(IDCRole idcRole)
			throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("updateUserRoleCommentsByEntityId");
		// The comment text is bound first and the entity id second; the named query must use that
		// order.
		query.setParameter(1, idcRole.getCertificationComments()).setParameter(2, idcRole.getEntityId());
		query.executeUpdate();
	}

	public void updateUserAccountComments(IDCAccount account)
			throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("updateUserAccountCommentsByEntityId");
		query.setParameter(1, account.getCertificationComments()).setParameter(2, account.getEntityId());
		query.executeUpdate();
	}

	public void updateUserAccountAttributeComments(IDCAccountAttribute aa)
			throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("updateUserAccountAttributeCommentsByEntityId");
		query.setParameter(1, aa.getCertificationComments()).setParameter(2, aa.getEntityId());
		query.executeUpdate();
	}

	public void updateTaskInfoForUsers(Integer action, String comments, Date actionDate, List<Long> userEntityIds)
	{
		String queryString = "update certd_user\n"+                                   
                              "set works_for_me = ?,\n"+
                              "last_action = ?,\n"+
                              "comments = ?,\n"+
                              "certification_date = ?\n"+
                              "where entity_id in ";
		// Entity ids go in chunks of 1000, each its own UPDATE with one placeholder per id, so an
		// IN list never holds more than 1000 values. For 2500 ids this runs three statements of
		// 1000, 1000 and 500 ids.
		ListBatcher<Long> batcher = new ListBatcher<Long>(userEntityIds, 1000);
        while (batcher.hasValues()) {
        	List<Long> userIdList = batcher.getValues();
	   
        	// The four SET values come first and the ids fill slots 4 onward, matching the
        	// placeholder order in the SQL; for a 1000-id chunk the array holds 1004 values.
        	Object predefinedParams[] = new Object[userIdList.size() + 4];
        
	        predefinedParams[0] = action;
	        // The same action value fills both works_for_me and last_action.
	        predefinedParams[1] = action;
	        predefinedParams[2] = comments;
	        predefinedParams[3] = actionDate;
	        
	        // DaoUtils.getQuestionMarks gives one placeholder per id in this chunk, so the SQL
	        // text changes with the chunk size.
	        String sql = queryString+ " ( " + DaoUtils.getQuestionMarks(userIdList) +" ) ";
	        
	        for(int i=4;i< predefinedParams.length;i++)
	            predefinedParams[i] = userIdList.get(i-4);
	        
	        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),sql, predefinedParams, null,null,null,null,null);
	        
	        query.executeUpdate();
	        batcher.next();
        }
    }
	
	public void updateTaskInfoForUserChildrenEntities(Integer action, String comments, Date actionDate, List<Long> userEntityIds, final CertificationConstants.EntityType entityType)
	{	
	    // An entity type outside the three cases leaves the table name empty, and the SQL text
	    // then names no table.
	    String tableToUpdate = "";
	    switch (entityType)
	    {
	        case USER_ROLE:
	            tableToUpdate = " certds_user_role_asgn ";
	            break;
            case ACCOUNT:
                tableToUpdate = " certd_user_acct ";
                break;
	        case ACCOUNT_ATTRIBUTE_VALUE:
	            tableToUpdate = " certd_acct_ent_asgn ";
	            break;
            default:
                break;
        }
		String queryString = "update "+tableToUpdate+
		                      "set certified = ?,\n" +
                              "last_action = ?,\n" +                          
                              "comments = ?,\n" +
                              "certification_date = ?\n" +
                              "where parent_entity_id in ";
		// Same chunking as updateTaskInfoForUsers, but rows are matched on parent_entity_id, so
		// every child row of the listed users is updated.
		ListBatcher<Long> batcher = new ListBatcher<Long>(userEntityIds, 1000);
        while (batcher.hasValues()) {
            List<Long> userIdList = batcher.getValues();
       
            Object predefinedParams[] = new Object[userIdList.size() + 4];
        
	        predefinedParams[0] = action;
	        // The action fills both certified and last_action.
	        predefinedParams[1] = action;
	        predefinedParams[2] = comments;
	        predefinedParams[3] = actionDate;
	        
	        String sql = queryString+ " ( " + DaoUtils.getQuestionMarks(userIdList) +" ) ";
	        
	        for(int i=4;i< predefinedParams.length;i++)
	            predefinedParams[i] = userIdList.get(i-4);
	        
	        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),sql, predefinedParams, null,null,null,null,null);
	        
	        query.executeUpdate();
	        batcher.next();
        }
    }
	
	
	/**
	 * Builds the phase-1 and phase-2 task actions for the given entity and returns them.
	 */
	private List<CertificationTaskAction> getCertTaskActionsPh2Pg2(									
			Long certificationId, Object o1, AbstractDomainObject aObj, CertificationConstants.EntityType entityType)
	{
		// Always returns two entries: the phase-1 action first, then the phase-2 action.
		List<CertificationTaskAction> actions = new LinkedList<CertificationTaskAction>();
		Integer p1_decision = null;
		// A missing phase-1 decision is kept as a null action; any non-null value must be a
		// BigDecimal or the cast fails.
		if (o1 != null)
		{
			p1_decision = ((BigDecimal) o1).intValue();
		}
		// Gather the phase-1 action data
		CertificationTaskAction p1TaskAction = new CertificationTaskAction();
		p1TaskAction.setAction(p1_decision);
		p1TaskAction.setEntityType(entityType);
		p1TaskAction.setEntityId(aObj.getEntityId());
		actions.add(p1TaskAction);
		// Gather the phase-2 action data
		CertificationTaskAction p2TaskAction = new CertificationTaskAction();
		// The phase-2 entry takes the domain object's last action, reviewer and task uid, and it
		// alone carries the parent entity and certification id.
		p2TaskAction.setAction(aObj.getLastAction());
		p2TaskAction.setReviewerId(aObj.getLastReviewerId());
		p2TaskAction.setTaskUid(aObj.getLastReviewerTaskUid());
		p2TaskAction.setEntityType(entityType);
		p2TaskAction.setEntityId(aObj.getEntityId());
		p2TaskAction.setParentEntityId(aObj.getParentEntityId());
		p2TaskAction.setEntityType(entityType);
		p2TaskAction.setCertificationId(certificationId);
		actions.add(p2TaskAction);
		return actions;
	}
	
}
