/*
 * Stores and reads certification action-history events and the scope rows tied to them, each keyed
 * by an event id. Inserts come in two forms: one runs a named JPA update per item through the
 * entity manager, and the other builds a plain SQL INSERT and sends the list to the database in
 * JDBC batches through the JdbcTemplate. Reads run named queries with positional parameters, which
 * must be bound in the order the query's placeholders expect. Each read query passes through
 * DaoUtils.setQueryHints first. Lookups by event id run one single-result query per id through two
 * private helpers.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import oracle.iam.certification.dao.ActionHistoryDao;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.oimcommon.utils.ListBatcher;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Uses getEntityManager, getJdbcTemplate, getSQLTimestamp and batchSize from its parent class,
 * since none of them is declared here.
 */
public class JpaActionHistoryDaoImpl extends BaseJpaDao implements ActionHistoryDao {
	
	@Override
	public void insertActionHistoryScope(List<IDCActionHistoryScope> actionHistoryScopeList) throws DataAccessException {
		// A null list writes nothing, and an empty list runs no statement.
		if (actionHistoryScopeList != null) {
			for (IDCActionHistoryScope actionHistoryScopeItem : actionHistoryScopeList) {
				// Each item gets its own query and executeUpdate, so N items make N separate
				// updates. The detail type is stored as its key(), or as null when it is unset.
				Query query = getEntityManager().createNamedQuery("insertIDCActionHistoryScope")
					.setParameter(1, actionHistoryScopeItem.getId())
					.setParameter(2, actionHistoryScopeItem.getEventId())
					.setParameter(3, actionHistoryScopeItem.getCertId())
					.setParameter(4, actionHistoryScopeItem.getLineItemEId())
					.setParameter(5, actionHistoryScopeItem.getLineItemDetailEId())
					.setParameter(6, (actionHistoryScopeItem.getLineItemDetailType() != null) ? actionHistoryScopeItem.getLineItemDetailType().key() : null)
					.setParameter(7, actionHistoryScopeItem.getCertType());
				query.executeUpdate();
			}
		}
	}
	
	@Override
	public void insertActionHistoryScopeJDBC(List<IDCActionHistoryScope> actionHistoryScopeList) throws DataAccessException {
		if (actionHistoryScopeList != null) {
			JdbcTemplate jTemplate = getJdbcTemplate();			

			// The column order here fixes the indices 1 to 7 used in setValues below.
			String qStr = "INSERT\n";
			qStr = qStr + "INTO CERT_ACTION_HISTORY_SCOPE\n";
			qStr = qStr + "(ID, EVENT_ID, CERT_ID, LINE_ITEM_EID, \n";
			qStr = qStr + "LINE_ITEM_DETAIL_EID, LINE_ITEM_DETAIL_TYPE, CERT_TYPE)\n";
			qStr = qStr + "VALUES\n";
			qStr = qStr + "(?,?,?,?,?,?,?)\n";

			// The list is split into batches of batchSize items, and each batch becomes one
			// batchUpdate call.
			final ListBatcher batcher = new ListBatcher (actionHistoryScopeList, this.batchSize);
			while (batcher.hasValues()) {
				final List<IDCActionHistoryScope> batch = batcher.getValues();
				// JdbcTemplate calls setValues once for each index i from 0 to getBatchSize()-1,
				// and each call fills one row from batch.get(i). The batch is final so the
				// anonymous setter can capture it.
				jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter () {
					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						IDCActionHistoryScope scope = batch.get(i);
						// Passing an explicit SQL type to setObject lets a null getter value be
						// bound as a typed SQL NULL.
						ps.setObject(1, scope.getId(), Types.NUMERIC);
						ps.setObject(2, scope.getEventId(), Types.NUMERIC);
						ps.setObject(3, scope.getCertId(), Types.NUMERIC);
						ps.setObject(4, scope.getLineItemEId(), Types.NUMERIC);
						ps.setObject(5, scope.getLineItemDetailEId(), Types.NUMERIC);
						// As in the JPA insert, the detail type becomes its key(), or NULL when
						// absent.
						ps.setObject(6, (scope.getLineItemDetailType() != null) ? scope.getLineItemDetailType().key() : null, Types.NUMERIC);
						ps.setObject(7, scope.getCertType(), Types.NUMERIC);
					}

					@Override
					public int getBatchSize() {
						return batch.size();
					}
				});
				// This runs after each batch is written and before hasValues is checked again.
				batcher.next();
			}		
		}
	}
	
	
	
	@Override
	public void insertActionHistory(List<IDCActionHistory> actionHistoryList) throws DataAccessException {
		if (actionHistoryList != null) {
			for (IDCActionHistory actionHistoryItem : actionHistoryList) {
				// Binds 11 parameters and no display names, while the JDBC insert writes actor and
				// recipient display names as columns 11 and 12. The timestamp is bound with
				// TemporalType.TIMESTAMP, so both date and time are passed.
				Query query = getEntityManager().createNamedQuery("insertIDCActionHistory")
					.setParameter(1, actionHistoryItem.getEventId())
					.setParameter(2, actionHistoryItem.getEventTimestamp(), TemporalType.TIMESTAMP)
					.setParameter(3, actionHistoryItem.getActorId())
					.setParameter(4, actionHistoryItem.getActorTaskUID())
					.setParameter(5, actionHistoryItem.getRecipientId())
					.setParameter(6, actionHistoryItem.getRecipientTaskUID())
					.setParameter(7, actionHistoryItem.getAction())
					.setParameter(8, actionHistoryItem.getComments())
					.setParameter(9, actionHistoryItem.getCertState())
					.setParameter(10, actionHistoryItem.getRelatedCertId())
					.setParameter(11, actionHistoryItem.getRecipientType());
				query.executeUpdate();
			}
		}
	}
	
	@Override
	public void insertActionHistoryJDBC(List<IDCActionHistory> actionHistoryList) throws DataAccessException {
		if (actionHistoryList != null) {
			JdbcTemplate jTemplate = getJdbcTemplate();			

			String qStr = "INSERT\n";
			qStr = qStr + "INTO CERT_ACTION_HISTORY\n";
			// Thirteen columns match thirteen placeholders, and setValues binds them in this same
			// order.
			qStr = qStr + "(event_id, event_timestamp, actor_id, actor_task_uid, recipient_id, recipient_task_uid, action, comments, cert_state, related_cert_id, actor_display_name, recipient_display_name, recipient_type)\n";
			qStr = qStr + "VALUES\n";
			qStr = qStr + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?)";

			final ListBatcher batcher = new ListBatcher (actionHistoryList, this.batchSize);
			while (batcher.hasValues()) {
				final List<IDCActionHistory> batch = batcher.getValues();
				jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter () {
					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						IDCActionHistory scope = batch.get(i);
						ps.setObject(1, scope.getEventId(), Types.NUMERIC);
						// The event timestamp goes through the inherited getSQLTimestamp
						// conversion before being bound.
						ps.setTimestamp(2, getSQLTimestamp(scope.getEventTimestamp()));
						ps.setObject(3, scope.getActorId(), Types.NUMERIC);
						ps.setObject(4, scope.getActorTaskUID(), Types.VARCHAR);
						ps.setObject(5, scope.getRecipientId(), Types.NUMERIC);
						ps.setObject(6, scope.getRecipientTaskUID(), Types.VARCHAR);
						ps.setObject(7, scope.getAction(), Types.NUMERIC);
						ps.setObject(8, scope.getComments(), Types.VARCHAR);
						ps.setObject(9, scope.getCertState(), Types.NUMERIC);
						ps.setObject(10, scope.getRelatedCertId(), Types.NUMERIC);
						// The display names are bound as strings. The other numeric fields use
						// setObject with Types.NUMERIC.
						ps.setString(11, scope.getActorDisplayName());
						ps.setString(12, scope.getRecipientDisplayName());
						ps.setObject(13, scope.getRecipientType(), Types.NUMERIC);
					}

					@Override
					public int getBatchSize() {
						return batch.size();
					}
				});
				batcher.next();
			}		
		}
	}

	@Override
	public List<IDCActionHistory> getLineItemActionHistory(Long certId, String taskUid, Long lineItemEId) throws DataAccessException {
		List<IDCActionHistory> actionHistoryResultList = new ArrayList<IDCActionHistory>();
		
		EntityManager em = getEntityManager();
		String queryName = "getIDCLineItemActionHistory";
		Query query = em.createNamedQuery(queryName);
		// The counter starts at 1 and rises once per bind. The five calls below fill positions 1
		// to 5 and leave param at 6, so reordering them changes which placeholder gets which
		// value.
		int param = 1;
		query.setParameter(param++, certId);
		query.setParameter(param++, lineItemEId);
		// Positions 3, 4 and 5 take the library's ALL, ALL and NONE id-type constants, not caller
		// input.
		query.setParameter(param++, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL);
		query.setParameter(param++, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL);
		query.setParameter(param++, CertificationConstants.ACTION_HISTORY_ID_TYPE_NONE);
		DaoUtils.setQueryHints(query);
		actionHistoryResultList = query.getResultList();
		return actionHistoryResultList;
	}

	@Override
	public List<IDCActionHistory> getLineItemDetailActionHistory(Long certId, String taskUid, 
			Long lineItemEId, Long lineItemDetailEId, CertificationConstants.EntityType lineItemDetailType) throws DataAccessException {
		List<IDCActionHistory> actionHistoryResultList = new ArrayList<IDCActionHistory>();
		
		EntityManager em = getEntityManager();
		String queryName = "getIDCLineItemDetailActionHistory";
		Query query = em.createNamedQuery(queryName);
		int param = 1;
		// Eight positions are bound here: cert id, line item, detail id, detail type key, line
		// item again, then three ALL constants.
		query.setParameter(param++, certId);
		query.setParameter(param++, lineItemEId);
		query.setParameter(param++, lineItemDetailEId);
		// A null detail type binds null instead of calling key().
		query.setParameter(param++, (lineItemDetailType != null) ? lineItemDetailType.key() : null);
		// lineItemEId is bound a second time at position 5. Dropping either bind would shift every
		// later value.
		query.setParameter(param++, lineItemEId);
		query.setParameter(param++, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL);
		query.setParameter(param++, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL);
		query.setParameter(param++, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL);
		DaoUtils.setQueryHints(query);
		actionHistoryResultList = query.getResultList();
		return actionHistoryResultList;
	}

	@Override
	public List<IDCActionHistory> getActionHistory(List<Long> eventIds) throws DataAccessException {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		// A null id list returns an empty list. Otherwise the result has one entry per id, in
		// input order.
		if (eventIds != null) {
			for (Long eventId : eventIds) {
				// getSingleResult throws when an id matches no row or more than one, so a single
				// bad id ends the whole call with an exception.
				IDCActionHistory actionHistory = _read("getIDCActionHistory", eventId);
				actionHistoryList.add(actionHistory);
			}
		}
		return actionHistoryList;
	}

	@Override
	public List<IDCActionHistoryScope> getActionHistoryScope(List<Long> eventIds) throws DataAccessException {
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		if (eventIds != null) {
			for (Long eventId : eventIds) {
				// This works like the history lookup above: one query per id, with the same
				// single-result rule.
				IDCActionHistoryScope actionHistoryScope = readActionHistoryScope("getIDCActionHistoryScope", eventId);
				actionHistoryScopeList.add(actionHistoryScope);
			}
		}
		return actionHistoryScopeList;
	}
	
	@Override
	public List<IDCActionHistory> getActionHistory(Long certId, Integer action) throws DataAccessException {
		List<IDCActionHistory> actionHistoryResultList = new ArrayList<IDCActionHistory>();
		
		// A null action returns an empty list without querying. certId is passed through
		// unchecked.
		if (action != null) {
			EntityManager em = getEntityManager();
			String queryName = "getIDCActionHistoryByAction";
			Query query = em.createNamedQuery(queryName);
			int param = 1;
			query.setParameter(param++, certId);
			query.setParameter(param++, action);
			DaoUtils.setQueryHints(query);
			actionHistoryResultList = query.getResultList();
		}
		return actionHistoryResultList;
	}

	@Override
	public List<IDCActionHistoryScope> getActionHistoryScope(Long certId, Integer action) throws DataAccessException {
		List<IDCActionHistoryScope> actionHistoryScopeResultList = new ArrayList<IDCActionHistoryScope>();
		
		// As above, a null action skips the query and yields an empty list.
		if (action != null) {
			EntityManager em = getEntityManager();
			String queryName = "getIDCActionHistoryScopeByAction";
			Query query = em.createNamedQuery(queryName);
			int param = 1;
			query.setParameter(param++, certId);
			query.setParameter(param++, action);
			DaoUtils.setQueryHints(query);
			actionHistoryScopeResultList = query.getResultList();
		}
		return actionHistoryScopeResultList;
	}

	/**
	 * Binds the varargs to positions 1 to n in order, so values[0] fills placeholder 1. A null
	 * varargs array binds nothing.
	 */
	private IDCActionHistoryScope readActionHistoryScope(String qName, Object... values) {
		IDCActionHistoryScope actionHistoryScope = null;
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery(qName);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				q.setParameter(i + 1, values[i]);
			}
		}
		DaoUtils.setQueryHints(q);
		// The cast assumes the named query returns IDCActionHistoryScope rows.
		actionHistoryScope = (IDCActionHistoryScope) q.getSingleResult();
		return actionHistoryScope;
	}

	/**
	 * This has the same binding and single-result behaviour as readActionHistoryScope, but casts
	 * the row to IDCActionHistory.
	 */
	private IDCActionHistory _read(String qName, Object... values) {
		IDCActionHistory actionHistory = null;
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery(qName);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				q.setParameter(i + 1, values[i]);
			}
		}
		DaoUtils.setQueryHints(q);
		actionHistory = (IDCActionHistory) q.getSingleResult();
		return actionHistory;
	}
}
