/*
 * Persists user-defined attribute values for certification users in CERTS_USR_UDF and uses them to
 * filter and decorate user queries. Writes go row by row: insertUserUDFList turns each user's UDF
 * map into wrappers and calls the single-row insert for every non-null value.
 * getIDCUsersByBatchWithUDF builds a native user query for one certification and lets DaoUtils add
 * the standard filters. It then adds one EXISTS clause per UDF filter, numbering the new
 * placeholders after the highest position already used. getUDFMap reads one user's values back,
 * keyed by attribute name plus "__c".
 */
package oracle.iam.certification.dao.jpa;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.UDFUserDao;
import oracle.iam.certification.dao.domain.IDCUDFWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class JpaUDFUserDaoImpl extends BaseJpaDao implements UDFUserDao {
	/**
	 * Inserts one row, binding MDS_ATTR, user key, value and type in column order; a null wrapper
	 * is ignored.
	 */
	@Override
	public void insertUserUDFJDBC(final IDCUDFWrapper udfWrapper) throws DataAccessException {
		if (udfWrapper != null) {
			final String queryString = "INSERT INTO CERTS_USR_UDF\n"
					+ "            (\n" + "                MDS_ATTR,\n"
					+ "                IDC_USR_KEY, \n"
					+ "                UDF_VALUE, \n" + "                UDF_TYPE\n"
					+ "            ) \n" + "            VALUES\n" + "            (\n"
					+ "               ?,?,?,?\n" + "            )";
			JdbcTemplate jdbcTemplate = getJdbcTemplate();
			jdbcTemplate
					.update(queryString,
							new Object[] { udfWrapper.getMdsAttr(),
									udfWrapper.getIdccUsrKey(),
									udfWrapper.getUdfValue(),
									udfWrapper.getUdfType() });
		}
	}

	/**
	 * Returns a page of users in one certification, filtered by params and by UDF values. The
	 * caller's params map is modified when a sort is requested.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List<IDCUser> getIDCUsersByBatchWithUDF(Map<String, Object> params,
			PaginationContext context, Map<String, Object> udfMap, boolean excludeReassignedLineItems)
			throws DataAccessException {
		StringBuilder query = new StringBuilder();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();

		paramResolveMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP);
		paramResolveMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP);
		// The certification id fills the placeholder inside the join on certd_user, the only one
		// in the base query, so it takes position 1.
		QueryParam qp = new QueryParam("certificationId", "empty");
		ResolvedQueryParam p = new ResolvedQueryParam(qp, params
				.get("certificationId"), 1);
		resolvedQueryMap.add(p);
		String queryString = "select\n"
				+ "        distinct certs_user.*, certd_user.cert_id,\n"
				+ "        certd_user.certified_by, certd_user.certification_date,\n"
				+ "        certd_user.comments as cert_comments,\n"
				+ "        certd_user.works_for_me, certd_user.reports_to\n"
				+ "        from\n"
				+ "        certs_user\n"
				+ "        join certd_user on certs_user.id = certd_user.user_id and\n"
				+ "        certd_user.cert_id= ? \n"							
				+ "        left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n"
				+ "        left join certs_account on certs_account.id = certd_user_acct.account_id\n"				
				+ "        left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n"
				+ "        left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n"
				+ "        left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key"
				+ "        left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certs_user.id and "
				+ "        certd_acct_ent_asgn.cert_id = certd_user.cert_id and "
				+ "        certd_user_acct.account_id = certd_acct_ent_asgn.account_id "
				+ "        left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id "
				+ "        where 1=1\n";
        // The constant is appended as literal text, not a bound parameter, so it uses up no
        // position.
        if (excludeReassignedLineItems) {
            queryString += " and certd_user.works_for_me <> " + CertificationConstants.LINE_ITEM_REASSIGNED;
        }
		// Fills query from queryString plus the filters found in params; the int result is passed
		// unchanged to getNativeQuery.
		int anyAttrs = DaoUtils.getParamStr(queryString, preDefinedMap,
				preDefinedResolveMap, params, paramResolveMap,
				sortResolveMap, resolvedQueryMap, query);		
	    // Finds the highest position already assigned so the UDF clauses continue the numbering.
	    // For example, if the filters used 1 to 3, the first UDF pair binds at 4 and 5 and the
	    // next at 6 and 7.
	    int position = 0;
	    for (ResolvedQueryParam rp : resolvedQueryMap) {
	      if (rp.getPosition() != null && rp.getPosition() > position) {
	        position = rp.getPosition();
	      }
	    }
	    // udfMap must be non-null with String values; a null value throws here.
	    for (Map.Entry<String, Object> e: udfMap.entrySet()) {
	      String k = e.getKey();
	      String val = (String)e.getValue();
	      // Applies the same trailing-'*' to '%' rule as ResolvedQueryParam's constructor. It is
	      // done here because the value is set after construction through setValue, which does no
	      // conversion.
	      if (val.endsWith("*")) {
	        val = val.substring(0,val.length()-1);
	        val += "%";
	      }
	      // One EXISTS clause per entry, so a user must match every UDF filter, each against its
	      // own attribute row.
	      query.append(" AND EXISTS (SELECT 1 FROM CERTS_USR_UDF uu WHERE uu.IDC_USR_KEY = certs_user.id"
	          + " AND uu.MDS_ATTR=? AND uu.UDF_VALUE LIKE ?)");
	      ResolvedQueryParam attrParam = new ResolvedQueryParam(
	          new QueryParam("udfAttribute", "empty"), null, ++position);
	      attrParam.setValue(k);
	      resolvedQueryMap.add(attrParam);
	      ResolvedQueryParam valueParam = new ResolvedQueryParam(
	          new QueryParam("udfValue", "empty"), null, ++position);
	      valueParam.setValue(val);
	      resolvedQueryMap.add(valueParam);
	    }
		// Sorting applies only when a sort attribute is set; otherwise sortResolveMap stays empty.
		if (context != null && context.getSortAttribute() != null) {
			params.put("sortAttribute", context.getSortAttribute());
			params.put("sortOrder", context.getSortOrder());
			sortResolveMap.putAll(DaoQueries.ID_CERT_USER_SORT_FILTER_MAP);
		}
		// Must run after all WHERE clauses are appended, since the sort clause goes at the end of
		// the text.
		query = DaoUtils.appendSort(query.toString(), params, sortResolveMap);
		EntityManager em = getEntityManager();
		Query q = DaoUtils.getNativeQuery(em, query.toString(),
				resolvedQueryMap, params, anyAttrs,
				"idcUser-with-certification-status", null);
		// The JPA query applies paging itself; without a context, every matching row is returned.
		if (context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}
		List list = getIDCUserList(q.getResultList());
		return list;
	}
	
	/**
	 * Loads all UDF rows for one user through the IDCUDFWrapper result mapping and keys them by
	 * attribute name plus "__c". A user with no rows yields an empty map.
	 */
	@SuppressWarnings("unchecked")
    @Override
    public Map<String,Object> getUDFMap(Long id, Map<String,Object> udfMap) {
        Map<String,Object> retMap = new HashMap<String,Object>();
        EntityManager em = getEntityManager();
        StringBuilder q = new StringBuilder(
           "SELECT *" +
           " FROM CERTS_USR_UDF" + 
           " WHERE CERTS_USR_UDF.IDC_USR_KEY = ? ");
        Query nativeQuery = em.createNativeQuery(q.toString(), "IDCUDFWrapper"); 
        nativeQuery.setParameter(1, id);
        DaoUtils.setQueryHints(nativeQuery);
        List<IDCUDFWrapper> l = (List<IDCUDFWrapper>)nativeQuery.getResultList();
        for (IDCUDFWrapper w: l) {
           String k = w.getMdsAttr() + "__c";
           String v = w.getUdfValue();
           retMap.put(k, v);
        }
        return retMap;
    }

	/**
	 * Writes one row per non-null UDF entry of each user, each as its own INSERT with no batching.
	 * The list must be non-null; users with null or empty maps are skipped.
	 */
	@Override
	public void insertUserUDFList(List<IDCUser> list) {
		for (IDCUser u : list) {
			Map<String,Object> udfMap = u.getUDFData();
			if (udfMap!=null && !udfMap.isEmpty()) {
				for (Map.Entry<String,Object> e : udfMap.entrySet()) {
					IDCUDFWrapper w = new IDCUDFWrapper();
					Object v = e.getValue();
					if (v!=null) {
						w.setIdccUsrKey(u.getId());
						w.setMdsAttr(e.getKey());
					    // Dates are stored through Date.toString(), so the stored text uses that
					    // default format, not a fixed pattern.
					    if (v instanceof String) {
						    w.setUdfValue((String)v);
					    } else if (v instanceof Date) {
                            Date d = (Date)v;
                            w.setUdfValue(d.toString());
                        } else {
                            w.setUdfValue(v.toString());
                        }
                        insertUserUDFJDBC(w);
					}
				}
			}
		}
	}
}
