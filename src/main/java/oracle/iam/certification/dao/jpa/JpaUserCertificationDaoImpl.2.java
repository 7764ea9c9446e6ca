package oracle.iam.certification.dao.jpa;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.context.ContextManager;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {

	private static final Map<String, QueryParam> ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID = new HashMap<String, QueryParam>();

	/**
	 * Maps the last-decision query rows to IDCUser, reading only the ID, IAM_USER_ID and
	 * WORKS_FOR_ME columns; any other field of the returned user is left at its default.
	 */
	private class IDCUserLastCertDecisionMapper implements RowMapper {

		/**
		 * getLong and getInt return 0 when the column is SQL NULL, so a NULL here cannot be told
		 * apart from 0.
		 */
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			IDCUser user = new IDCUser();
			user.setId(rs.getLong("ID"));
			user.setIamUserId(rs.getLong("IAM_USER_ID"));
			user.setWorksForMe(rs.getInt("WORKS_FOR_ME"));
			return user;
		}

	}

	/**
	 * Inserts one CERTD_USER row per user, one statement at a time. A null list inserts nothing.
	 */
	@Override
	public void insertIDCCertUsers(List<IDCUser> users) throws DataAccessException {

		if (users != null) {
			for (IDCUser idcUser : users) {
				// The default statement lets CERTD_USER_SEQ supply ENTITY_ID, so it has only 11
				// placeholders.
				String namedQuery = " INSERT INTO CERTD_USER " +
						"            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
						+ "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
						+ "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
						+ "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
						+ ", ?,CERTD_USER_SEQ.NEXTVAL)";

				// an explicit entity id replaces the sequence value
				if (idcUser.getEntityId() != -1)
				{
					namedQuery = " INSERT INTO CERTD_USER " +
							"            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
							+ "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
							+ "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
							+ "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
							+ ", ?, ?)";
				}

				Query query = getEntityManager().createNativeQuery(namedQuery).setParameter(1,
						idcUser.getCertificationId()).setParameter(2, idcUser.getId())
						.setParameter(3, idcUser.getCertificationComments()).setParameter(4, idcUser.getWorksForMe())
						.setParameter(5, idcUser.getReportsToUserId()).setParameter(6, idcUser.getLastAction())
						.setParameter(7, idcUser.getLastReviewerId()).setParameter(8, idcUser.getLastReviewerTaskUid())
						.setParameter(9, idcUser.getCertifiedBy()).setParameter(10, idcUser.getCertificationDate(),
								TemporalType.TIMESTAMP).setParameter(11,
										PhaseDecisionConflict.NO_CONFLICT.getId());

				// Parameter 12 exists only in the explicit-id statement; binding it for the
				// sequence form would refer to a placeholder that is not there.
				if (idcUser.getEntityId() != -1)
				{
					query.setParameter(12, idcUser.getEntityId());
				}
				query.executeUpdate();
			}
		}
	}

	/**
	 * Batched form of insertIDCCertUsers. Rows are split by whether ENTITY_ID is given, because
	 * the two groups need different statement texts and one batch can run only one statement.
	 */
	@Override
	public void insertIDCCertUsersJDBC(List<IDCUser> users) throws DataAccessException {

		// A null list returns at once; an empty list passes this check but skips the block below,
		// so no statement runs.
		if (users == null) {
			return;
		}

		JdbcTemplate jTemplate = getJdbcTemplate();

		if (users != null && !users.isEmpty()) {

			List<IDCUser> usersWithEId = new ArrayList<IDCUser>();
			List<IDCUser> usersWithoutEId = new ArrayList<IDCUser>();
			for (IDCUser _user : users) {
				// -1 is the marker for "no entity id yet", the same test used by
				// insertIDCCertUsers.
				if (_user.getEntityId() == -1) {
					usersWithoutEId.add(_user);
				} else {
					usersWithEId.add(_user);
				}
			}

			if (!usersWithEId.isEmpty()) {
				// INIT BATCH QUERY
				final String qStr = " INSERT INTO CERTD_USER " +
						"            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
						+ "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
						+ "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
						+ "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
						+ ", ?, ?)";

				// Each batchUpdate call sends at most batchSize rows. For example, 250 users with
				// a batchSize of 100 go out as batches of 100, 100 and 50.
				ListBatcher batcher = new ListBatcher<IDCUser>(usersWithEId, batchSize);

				while (batcher.hasValues()) {

					// userBatch is final so the anonymous setter can read it. It is rebound on
					// each pass, so every setter sees only its own slice.
					final List<IDCUser> userBatch = (List<IDCUser>) batcher.getValues();
					jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {

						public void setValues(PreparedStatement ps, int i) throws SQLException {

							IDCUser idcUser = (IDCUser) userBatch.get(i);
							// The type code 2 is java.sql.Types.NUMERIC, so numeric values are
							// bound as NUMERIC even when they are null.
							ps.setObject(1, idcUser.getCertificationId(), 2);
							ps.setObject(2, idcUser.getId(), 2);
							ps.setString(3, idcUser.getCertificationComments());
							ps.setObject(4, idcUser.getWorksForMe(), 2);
							ps.setObject(5, idcUser.getReportsToUserId(), 2);
							ps.setObject(6, idcUser.getLastAction(), 2);
							ps.setObject(7, idcUser.getLastReviewerId(), 2);
							ps.setString(8, idcUser.getLastReviewerTaskUid());
							ps.setString(9, idcUser.getCertifiedBy());
							ps.setTimestamp(10, getSQLTimestamp(idcUser.getCertificationDate()));
							// New rows always start with no phase decision conflict.
							ps.setObject(11, PhaseDecisionConflict.NO_CONFLICT.getId(), 2);
							ps.setObject(12, idcUser.getEntityId(), 2);

						}

						public int getBatchSize() {
							return userBatch.size();
						}
					});
					// Moves the batcher to the next slice; without this call hasValues stays true
					// and the loop never ends.
					batcher.next();
				}

			}

			// The sequence supplies ENTITY_ID here, so the setter binds only 11 parameters and
			// must not bind a 12th.
			if (!usersWithoutEId.isEmpty()) {
				// INIT BATCH QUERY
				final String qStr = " INSERT INTO CERTD_USER " +
						"            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
						+ "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
						+ "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
						+ "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
						+ ", ?,CERTD_USER_SEQ.NEXTVAL)";

				ListBatcher batcher = new ListBatcher<IDCUser>(usersWithoutEId, batchSize);

				while (batcher.hasValues()) {

					final List<IDCUser> userBatch = (List<IDCUser>) batcher.getValues();
					jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {

						public void setValues(PreparedStatement ps, int i) throws SQLException {

							IDCUser idcUser = (IDCUser) userBatch.get(i);
							ps.setObject(1, idcUser.getCertificationId(), 2);
							ps.setObject(2, idcUser.getId(), 2);
							ps.setString(3, idcUser.getCertificationComments());
							ps.setObject(4, idcUser.getWorksForMe(), 2);
							ps.setObject(5, idcUser.getReportsToUserId(), 2);
							ps.setObject(6, idcUser.getLastAction(), 2);
							ps.setObject(7, idcUser.getLastReviewerId(), 2);
							ps.setString(8, idcUser.getLastReviewerTaskUid());
							ps.setString(9, idcUser.getCertifiedBy());
							ps.setTimestamp(10, getSQLTimestamp(idcUser.getCertificationDate()));
							ps.setObject(11, PhaseDecisionConflict.NO_CONFLICT.getId(), 2);

						}

						public int getBatchSize() {
							return userBatch.size();
						}
					});
					batcher.next();
				}

			}

		}

	}

	public IDCUser loadIDCUserByEntityId(Long userEid) {
		IDCUser idcUser = null;
		return idcUser;
	}

	/**
	 * Binds certId once as NUMERIC against the single placeholder of
	 * GET_IDCUSERS_FOR_LASTCERTDECISION.
	 */
	@Override
	public List<IDCUser> getIDCUsersForLastCertDecisionJDBC(long certId) {
		JdbcTemplate jTemplate = getJdbcTemplate();
		Map<String, Long> paramMap = new HashMap<String, Long>();
		paramMap.put("certId", certId);

		String qStr = DaoQueriesJDBC.GET_IDCUSERS_FOR_LASTCERTDECISION;
		List<IDCUser> idcUsers = jTemplate.query(qStr, new Object[] { certId },
		new int[] { java.sql.Types.NUMERIC }, new IDCUserLastCertDecisionMapper());

		return idcUsers;
	}


	/**
	 * The sort keys from context are written into the caller's params map, so the caller sees them
	 * after the call.
	 */
	@Override
	public List<IDCUser> getIDCUsersByBatch(Map<String, Object> params, PaginationContext context, boolean excludeReassignedLineItems) {
		if (context != null) {
			params.put("sortAttribute", context.getSortAttribute());
			params.put("sortOrder", context.getSortOrder());
		}
		Locale locale = ContextManager.getResolvedLocale();
		// The order of predefinedParams must match the positional placeholders: the lookup
		// language first, then the certification id, then taskUid when one is given.
		Object[] predefinedParams = new Object[2];
		if(params.containsKey("taskUid")){
			predefinedParams = new Object[3];
			predefinedParams[0] = locale.getLanguage();
			predefinedParams[1] = params.get("certificationId");
			predefinedParams[2] = params.get("taskUid");
		}
		else{
			predefinedParams[0] = locale.getLanguage();
			predefinedParams[1] = params.get("certificationId");
		}
		Map<String, QueryParam> paramResolverMap = new HashMap<String, QueryParam>();
		paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP);
		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP);
		// DISTINCT is needed because the left joins to accounts, roles and entitlements repeat a
		// user once per matching row.
		String queryString = "select  "
		+"\ndistinct lkv.LKV_DECODED as employeetype,certs_user.*,"
		+"\ncertd_user.cert_id,"
		+"\nUPPER(certd_user.certified_by) AS certified_by,"
		+"\ncertd_user.certification_date,"
		+"\ncertd_user.works_for_me,"
		+"\ncertd_stats.percent_complete,"
		+"\ncertd_user.phase_decision_conflict,"
		+"\ncertd_user.comments as cert_comments,"
		+"\ncertd_user.reports_to,"
		+"\ncertd_user.entity_id,"
		+"\ncertd_user.last_action,"
		+"\ncertd_user.last_reviewer_id,"
		+"\n certd_user.last_reviewer_task_uid"
		+"\n from"
		+"\ncerts_user"
		+"\njoin certd_user on certs_user.id = certd_user.user_id "
		+"\njoin certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id"
		+"\njoin lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and"
		+"\ncertd_user.cert_id= ?"
		+"\nleft join certd_user_acct on certd_user_acct.user_id = certs_user.id"
		+"\nleft join certs_account on certs_account.id = certd_user_acct.account_id"
		+"\nleft join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id"
		+"\nleft join certs_role on certs_role.id = certds_user_role_asgn.role_id"
		+"\nleft join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id"
		+"\nleft join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id"
		+"\nleft join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key"
		+"\n where 1=1\n";
		if(excludeReassignedLineItems){
			// works_for_me may be NULL, so the NULL test keeps those rows; a plain <> comparison
			// alone would drop them.
			queryString += " and ( certd_user.works_for_me is null or certd_user.works_for_me <> " + LINE_ITEM_REASSIGNED + " ) ";
		}
		if (params.get("taskUid") != null) {
			// This replaces the whole query string, so the reassignment filter added above is
			// discarded. For this query the filter is applied to cert_task_action.action instead.
			queryString = QUERY_GET_CERTS_USER_WITH_TASK_UID;
			if(excludeReassignedLineItems){
				queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			// The task-uid filter map is added last, so its entries override any entries with the
			// same key from the maps added earlier.
			paramResolverMap.putAll(ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID);
		}
		else{
			paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP);
		}
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, params,
						paramResolverMap, DaoQueries.ID_CERT_USER_SORT_FILTER_MAP,
						"idcUser-with-certification-status", null);

		// Paging is set after the query is built. A null context returns every matching row.
		if (context != null) {
			query.setFirstResult(context.getRowsToSkip());
			query.setMaxResults(context.getRowsToFetch());
		}
		List<IDCUser> list = getIDCUserList((List<Object[]>) query.getResultList());
		return list;
	}

	/**
	 * Lighter form of getIDCUsersByBatch: it has no DISTINCT, no account, role or entitlement
	 * joins, no task filter and no reassignment exclusion. Because it does not join rows that
	 * could repeat a user, it needs no DISTINCT.
	 */
	@Override
	public List<IDCUser> getIDCUsersByBatchLite(Long certId, PaginationContext context) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (context != null) {
			params.put("sortAttribute", context.getSortAttribute());
			params.put("sortOrder", context.getSortOrder());
		}
		Locale locale = ContextManager.getResolvedLocale();
		Object[] predefinedParams = new Object[2];
		predefinedParams[0] = locale.getLanguage();
		predefinedParams[1] = certId;
		// certId is also placed in params under certificationId, the key that getIDCUsersByBatch
		// expects from its callers.
		params.put("certificationId", certId);

		Map<String, QueryParam> paramResolverMap = new HashMap<String, QueryParam>();
		paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP);
		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP);
		String queryString = "select  " + "lkv.LKV_DECODED as employeetype,certs_user.*," + "\ncertd_user.cert_id,"
				+ "\nUPPER(certd_user.certified_by) AS certified_by,"
				+ "\ncertd_user.certification_date," + "\ncertd_user.works_for_me,"
				+ "\ncertd_stats.percent_complete," + "\ncertd_user.phase_decision_conflict,"
				+ "\ncertd_user.comments as cert_comments," + "\ncertd_user.reports_to,"
				+ "\ncertd_user.entity_id," + "\ncertd_user.last_action,"
				+ "\ncertd_user.last_reviewer_id," + "\ncertd_user.last_reviewer_task_uid" + "\nfrom" + "\ncerts_user"
				+ "\njoin certd_user on certs_user.id = certd_user.user_id" + "\njoin certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id"
				+ "\njoin lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and" + "\ncertd_user.cert_id = ?"
				+ "\nwhere 1=1\n";

		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP);
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, params,
				paramResolverMap, DaoQueries.ID_CERT_USER_SORT_FILTER_MAP,
				"idcUser-with-certification-status", null);

		if (context != null) {
			query.setFirstResult(context.getRowsToSkip());
			query.setMaxResults(context.getRowsToFetch());
		}
		List<IDCUser> list = getIDCUserList((List<Object[]>) query.getResultList());
		return list;
	}

}
