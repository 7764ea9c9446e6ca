package oracle.iam.oimcommon.impl.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.oimcommon.vo.User;

/**
 * Defines types of methods and their signatures that need to be implemented by all data access objects related with user entity
 * Each implementation will vary depending upon the provider of the data to be used.
 */
public interface UserDao {

    /**
     * Returns a {@link List} of user Ids that have a null risk level.
     *
     * @param staleBefore  {@link java.util.Date} defining the boundary to search for stale entities. (Entities with
     *                     date {@link User#getRiskLastUpdateDate()}
     *                     before this date.
     * @param summaryOnly a boolean that when true, will indicate to only return users with a summary level risk as well
     *                    as the risk before the <code>staleBefore</code> date.
     * @return a {@link List} of Longs representing the user Ids
     */
    public List<Long> getUserIdsWithStaleSummaryRisk(Date staleBefore, boolean summaryOnly);

    /**
     * Updates all User instances with 'SOD', 'UDV', and 'Policy' attributes.
     * @param users list of user objects with open sod attributes
     */
    public void updateUserRiskAttributes(List<User> users);

    /**
     * Retrieves users Id for a provided account Id
     * @param accountIds list of accounts
     * @return Map a map of user Ids and account Ids
     * @see Long, Long
     */
    public Map<Long, Long> getAccountIdGlobalUserIdMap(List<Long> accountIds);

    /**
     * Filters a set of useridIds by user level risk
     * @param userIds  users whose item risk has changed within a given range.
     * @param minRisk the minimum risk level to use when determining what users should be returned.
     * @param maxRisk the maximum risk level to use when determining what users should be returned.
     * @return     a Set of filtered user Ids.
     * @see Long
     */
    public Set<Long> filterUserIdsByRisk(Set<Long> userIds, Integer minRisk, Integer maxRisk);

}
