/*
 * Looks up role data with native queries. The risk filter splits role ids into lists of 1000, runs
 * one query per list with the risk value placed ahead of the ids, and gathers matches in a set.
 * The category lookups read ROLE_CATEGORY by key or as a whole table.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.BaseJpaDao;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.oimcommon.impl.dao.RoleDao;

public class JpaRoleDaoImpl extends BaseJpaDao implements RoleDao {

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public Set<Long> getFilteredRoleIdsByItemRisk(List<Long> roleIds,
			Integer itemRisk) {
		Set<Long> idsToReturn = new HashSet<Long>();
		int count = 0;
		int batchNum = 0;
		int limit = 1000;
		
		List<List<Long>> batches = new ArrayList<List<Long>>();
		// Fills lists of up to 1000 ids: a new list is opened when batchNum passes the last one,
		// e.g. 2500 ids give lists of 1000, 1000 and 500; an empty input gives no lists and an
		// empty result.
		for (Long roleId : roleIds) {
			if (batchNum >= batches.size()) {
				batches.add(new ArrayList<Long>());
			}
			List<Long> batch = batches.get(batchNum);
			batch.add(roleId);
			count++;
			// After every 1000th id the index moves on; with exactly 2000 ids no third list is
			// created because the loop ends first.
			if ((count % limit) == 0) {
				batchNum++;
			}
		}
		
		for (List<Long> batch : batches) {
			Object[] predefinedParams = new Object[batch.size() + 1];
			String sql =
					" select ugp_key\n" +
					"from ugp\n" +
					"join catalog on catalog.entity_type='Role' and catalog.item_risk = ? and catalog.entity_key=ugp.ugp_key\n" +
					"where ugp.ugp_key in  ( " + DaoUtils.getQuestionMarks(batch) + " ) ";
			// The risk value goes first because its placeholder sits in the join, before the IN
			// list filled from the batch.
			predefinedParams[0] = itemRisk;
			for (int i = 1; i < predefinedParams.length; i++) {
				predefinedParams[i] = batch.get(i - 1);
			}
			
			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams, null, null, null, null, null);
			List<Long> rolesByBatch = DaoUtils.getListOfLongFromResultList(query.getResultList());
			if (rolesByBatch != null) {
			    // Collecting into a set removes duplicate ids, including any that appeared more
			    // than once in the input.
			    idsToReturn.addAll(rolesByBatch);
			}
		}
		
		return idsToReturn;
	}

	@Override
	public String getRoleCategoryName(Long roleCategoryId) {
		String sql = "select role_category_name from role_category where role_category_key = ?";
		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = roleCategoryId;
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams, null, null, null, null, null);
		// getSingleResult throws when the key has no row or several rows.
		String roleCategoryName = (String)query.getSingleResult();
		
		return roleCategoryName;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Map<Long, String> getRoleCatMap() {
		Map<Long, String> catMap = new HashMap<Long, String>();
		String sql = "select role_category_key, role_category_name from role_category";
		Query query = getEntityManager().createNativeQuery(sql);
		List<Object[]> objs = (List<Object[]>)query.getResultList();
		for (Object[] obj : objs) {
			// The key column is cast to BigDecimal; if two rows shared a key, the later one would
			// overwrite the earlier in the map.
			Long key = ((BigDecimal)obj[0]).longValue();
			String value = (String)obj[1];
			catMap.put(key, value);
		}
		return catMap;
	}	
}
