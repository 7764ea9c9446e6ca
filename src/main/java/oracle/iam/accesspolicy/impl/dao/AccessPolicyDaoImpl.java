package oracle.iam.accesspolicy.impl.dao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.rolemgmt.vo.Role;

/**
 * This class provides methods for Access Policy data purpose.
 *
 */
public class AccessPolicyDaoImpl extends BaseDao implements AccessPolicyDao {
	/**
	 * This method is used to get Roles Assigned to Policy.
	 * 
	 * @param polKey the policy key
	 */
	@Override
	public List<Role> getRolesAssignedToPolicy(long polKey) {
		// Joins ugp with pog on ugp_key and keeps only the rows linked to this policy. A policy
		// with no linked roles gives an empty list.
		String sql = "select ugp.ugp_key,ugp.ugp_display_name,ugp.ugp_name, ugp.ugp_description from ugp, pog where ugp.ugp_key = pog.ugp_key and pol_key="
				+ polKey;
		List<Map<String, Object>> result = getJdbcTemplate().queryForList(sql);
		List<Role> rolesList = new ArrayList<Role>();
		for (Map row : result) {
			HashMap<String, Object> roleAttributes = new HashMap<String, Object>();
			// UGP_KEY is read as BigDecimal and narrowed to long. The other three columns are
			// copied under ROLE_ attribute names.
			roleAttributes.put("ROLE_KEY",
					((BigDecimal) row.get("UGP_KEY")).longValue());
			roleAttributes.put("ROLE_NAME", (String) row.get("UGP_NAME"));
			roleAttributes.put("ROLE_DESCRIPTION",
					(String) row.get("UGP_DESCRIPTION"));
			roleAttributes.put("ROLE_DISPLAY_NAME",
					(String) row.get("UGP_DISPLAY_NAME"));
			Role role = new Role(roleAttributes);
			rolesList.add(role);
		}
		return rolesList;
	}

	/**
	 * This method checks whether the policy exists with given policy key.
	 * 
	 * @param polKey the policy key
	 */
	@Override
	public long checkPolicyExists(long polKey) {
		// queryForObject expects exactly one row. Spring throws instead of returning when no
		// policy has this key, so the returned key always equals polKey.
		long policyKey = getJdbcTemplate().queryForObject(
				"select pol_key from pol where pol_key=?",
				new Object[] { polKey }, Long.class);
		return policyKey;
	}

}
