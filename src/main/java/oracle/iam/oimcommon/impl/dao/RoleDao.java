package oracle.iam.oimcommon.impl.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface defines all of the functions and operations that an Access Certification Role Data
 * Access Object should implement.
 */
public interface RoleDao {

    /**
     * Filters a set of role ids by items risk.
     * @param roleIds  users whose item risk has changed within a given range.
     * @param riskValue  whether the item risk value is changing from private to public or public to private.
     * @return     a Set of filtered Role Ids.
     * @see Long
     */
    public Set<Long> getFilteredRoleIdsByItemRisk(List<Long> roleIds, Integer riskValue);

    /**
     * Retrieves role category for a role.
     *
     * @param roleId role id
     * @return string category name
     */
    public String getRoleCategoryName(Long roleId);

    /**
     * Retrieves map of Ids and Categories
     *
     * @return map The table of role category values
     */
    public Map<Long, String> getRoleCatMap();
}
