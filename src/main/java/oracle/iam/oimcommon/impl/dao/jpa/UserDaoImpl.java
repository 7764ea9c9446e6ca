/*
 * Reads and writes user risk data in the USR table through a JdbcTemplate and a JPA EntityManager,
 * both taken from the base class. One query method finds users whose summary risk needs
 * recomputing by joining four SQL selects with UNION. A write method stores computed risk
 * attributes back as JDBC batches. Two lookup methods pass their input ids through ListBatcher in
 * groups of up to 1000 and build an IN list of placeholders for each group. They merge every
 * group's rows into one map or set. Calls share no mutable state, only the static SQL fragments.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.oimcommon.impl.dao.UserDao;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * User Data Access Object implementation
 */
public class UserDaoImpl extends BaseDaoImpl implements UserDao {

    private static final Logger logger = SuperLogger.getLogger();

    /**
     * Appended after each of the four stale-risk selects. It begins with AND because each select
     * already ends in a WHERE clause, and UPPER makes the status match ignore case.
     */
    static final String ACTIVE_USERS_FILTER                                      = "AND UPPER(USR.USR_STATUS)='ACTIVE'\n";
    static final String ALL_USERS_FILTER                                         = "AND UPPER(USR.USR_STATUS) != 'DELETED'\n";

    /**
     * Picks users whose risk was never computed or was computed before the bound date. This is the
     * only select in the union with a placeholder, so the whole query takes one parameter.
     */
    static final String GET_USERIDS_WITH_STALE_RISK_UPDATE_DATE                  = "SELECT DISTINCT USR_KEY\n" +
                                                                                   "FROM USR \n" +
                                                                                   "WHERE (USR_RISK_UPDATE_DATE IS NULL OR USR_RISK_UPDATE_DATE < ?)\n";
    /**
     * Picks users with a role grant whose own or catalog risk date is missing or newer than the
     * user's risk date. It also picks them when the last certification decision differs from the
     * decision stored on the grant. With no matching decision row, LD.LAST_DECISION is NULL, so
     * the != test does not pick the user.
     */
    static final String GET_USERIDS_WITH_UPDATED_ROLES                           = "SELECT DISTINCT USR.USR_KEY \n" +
                                                                                   "FROM USR \n" +
                                                                                   "JOIN USG ON USR.USR_KEY=USG.USR_KEY \n" +
                                                                                   "JOIN CATALOG CAT ON USG.UGP_KEY= CAT.ENTITY_KEY AND UPPER(CAT.ENTITY_TYPE)='ROLE'\n" +
                                                                                   "LEFT JOIN CERT_LAST_DECISION LD ON USG.USR_KEY = LD.IAM_USER_ID AND USG.UGP_KEY = LD.IAM_ROLE_ID \n" +
                                                                                   "WHERE (USG.USG_RISK_UPDATE_DATE IS NULL OR CAT.RISK_UPDATE_DATE IS NULL OR\n " +
                                                                                   "      USR.USR_RISK_UPDATE_DATE < USG.USG_RISK_UPDATE_DATE OR USR.USR_RISK_UPDATE_DATE<CAT.RISK_UPDATE_DATE \n " +
                                                                                   "      OR LD.LAST_DECISION != USG.USG_LAST_CERT_DECISION)\n";
    /**
     * Same rules for accounts. LD.IAM_ATTR_VAL_ID IS NULL limits the decision match to
     * account-level rows, so decisions on an account's entitlements are not compared here.
     */
    static final String GET_USERIDS_WITH_UPDATED_ACCOUNTS                        = "SELECT DISTINCT USR.USR_KEY \n" +
                                                                                   "FROM USR \n" +
                                                                                   "JOIN OIU ON USR.USR_KEY=OIU.USR_KEY \n" +
                                                                                   "JOIN CATALOG CAT ON OIU.APP_INSTANCE_KEY= CAT.ENTITY_KEY AND UPPER(CAT.ENTITY_TYPE)='APPLICATIONINSTANCE'\n" +
                                                                                   "LEFT JOIN CERT_LAST_DECISION LD ON OIU.USR_KEY = LD.IAM_USER_ID AND OIU.OIU_KEY = LD.IAM_ACCOUNT_ID AND LD.IAM_ATTR_VAL_ID IS NULL\n" +
                                                                                   "WHERE (OIU.OIU_RISK_UPDATE_DATE IS NULL OR CAT.RISK_UPDATE_DATE IS NULL OR\n" +
                                                                                   "       USR.USR_RISK_UPDATE_DATE<OIU.OIU_RISK_UPDATE_DATE OR USR.USR_RISK_UPDATE_DATE<CAT.RISK_UPDATE_DATE\n" +
                                                                                   "       OR LD.LAST_DECISION != OIU.OIU_LAST_CERT_DECISION)\n";
    /**
     * Same rules for entitlement assignments, with the decision matched on user, account and
     * assignment key together.
     */
    static final String GET_USERIDS_WITH_UPDATED_ENTITLEMENT                     = "SELECT DISTINCT USR.USR_KEY \n" +
                                                                                   "FROM USR \n" +
                                                                                   "JOIN ENT_ASSIGN EA ON USR.USR_KEY= EA.USR_KEY \n" +
                                                                                   "JOIN CATALOG CAT ON EA.ENT_LIST_KEY= CAT.ENTITY_KEY AND UPPER(CAT.ENTITY_TYPE)='ENTITLEMENT'\n" +
                                                                                   "LEFT JOIN CERT_LAST_DECISION LD ON EA.USR_KEY = LD.IAM_USER_ID AND EA.OIU_KEY = LD.IAM_ACCOUNT_ID AND EA.ENT_ASSIGN_KEY = LD.IAM_ATTR_VAL_ID \n" +
                                                                                   "WHERE (EA.ENT_ASSIGN_RISK_UPDATE_DATE IS NULL OR CAT.RISK_UPDATE_DATE IS NULL OR\n" +
                                                                                   "       USR.USR_RISK_UPDATE_DATE<EA.ENT_ASSIGN_RISK_UPDATE_DATE OR USR.USR_RISK_UPDATE_DATE<CAT.RISK_UPDATE_DATE " +
                                                                                   "       OR LD.LAST_DECISION != EA.ENT_ASSIGN_LAST_CERT_DECISION)\n";

    /**
     * Callers append a parenthesised placeholder list. Each risk fragment below then adds one more
     * placeholder, bound after all the ids.
     */
    static final String FILTER_USER_IDS                                          = "SELECT USR_KEY FROM USR WHERE USR_KEY IN ";
    static final String FILTER_HIGH_RISK_SUMMARY                                 = " AND USR_SUMMARY_RISK = ? ";
    static final String FILTER_HIGH_RISK_ROLES                                   = " AND USR_HAS_HIGH_RISK_ROLE = ? ";
    static final String FILTER_HIGH_RISK_ENTITLEMENTS                            = " AND USR_HAS_HIGH_RISK_ENTITLEMENT = ? ";
    static final String FILTER_HIGH_RISK_APP_INSTANCES                           = " AND USR_HAS_HIGH_RISK_RESOURCE = ? ";

    /**
     * The four selects are joined with UNION, which also removes user keys found by more than one
     * select. Each select gets the same status filter: with activeUsersOnly true, all four get
     * ACTIVE_USERS_FILTER.
     */
    @Override
    public List<Long> getUserIdsWithStaleSummaryRisk(Date lastUpdateDate, boolean activeUsersOnly) {
        String userFilter;
        if (activeUsersOnly) {
            userFilter = ACTIVE_USERS_FILTER;
        } else {
            userFilter = ALL_USERS_FILTER;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(GET_USERIDS_WITH_STALE_RISK_UPDATE_DATE);
        sb.append(userFilter);
        sb.append("UNION\n");
        sb.append(GET_USERIDS_WITH_UPDATED_ROLES);
        sb.append(userFilter);
        sb.append("UNION\n");
        sb.append(GET_USERIDS_WITH_UPDATED_ACCOUNTS);
        sb.append(userFilter);
        sb.append("UNION\n");
        sb.append(GET_USERIDS_WITH_UPDATED_ENTITLEMENT);
        sb.append(userFilter);

        JdbcTemplate jTemplate = getJdbcTemplate();
        // The single date is bound as TIMESTAMP, and the lone USR_KEY column of each row is mapped
        // to Long.
        List<Long> list = jTemplate.queryForList(sb.toString(),
                new Object[] { lastUpdateDate }, new int[] { Types.TIMESTAMP}, Long.class);
        logger.finest("Find User Ids With Stale Summary Risk Query \nParams lastUpdateDate: " + lastUpdateDate + " activeUsersOnly: " + activeUsersOnly + ", Query: " + sb.toString()+ "\n Ids Found:" + list);
        // The result is handed back as a new ArrayList rather than the list the template returned.
        return new ArrayList<>(list);
    }

    @Override
    public void updateUserRiskAttributes(List<User> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        // Placeholders 1 to 10 take the risk values and placeholder 11 takes USR_KEY. The setter
        // below must bind them in exactly this order.
        String qStr = "UPDATE USR SET "
                + "USR_SUMMARY_RISK=?,      USR_RISK_UPDATE_DATE=?,      USR_HAS_HIGH_RISK_ENTITLEMENT=?,      "
                + "USR_HAS_HIGH_RISK_RESOURCE=?,      USR_HAS_HIGH_RISK_PROV_METH=?,      USR_HAS_HIGH_RISK_ROLE=?,      "
                + "USR_HAS_HIGH_RISK_OPEN_SOD=?,      USR_ACCOUNT_SUMMARY_RISK=?,      USR_ENTITLEMENT_SUMMARY_RISK=?,      "
                + "USR_ROLE_SUMMARY_RISK=? "
                + " WHERE USR_KEY = ?";

        final JdbcTemplate jTemplate = getJdbcTemplate();

        // batch update
        ListBatcher<User> batcher = new ListBatcher<>(users, 100);
        while(batcher.hasValues()) {
            final List<User> userBatch = batcher.getValues();
            jTemplate.batchUpdate(qStr,
                    new BatchPreparedStatementSetter() {
                        // Called once per index of the current group, so i indexes userBatch and
                        // not the full list. setObject with an explicit SQL type lets null
                        // attributes bind as typed NULLs.
                        public void setValues(PreparedStatement ps, int i) throws SQLException {
                            User user = userBatch.get(i);
                            ps.setObject(1, user.getSummaryRisk(), Types.NUMERIC);
                            ps.setTimestamp(2, getSQLTimestamp(user.getRiskUpdateDate()));
                            ps.setObject(3, user.getHasHighRiskEntitlement(), Types.VARCHAR);
                            ps.setObject(4, user.getHasHighRiskResource(), Types.VARCHAR);
                            ps.setObject(5, user.getHasHighRiskProvMeth(), Types.VARCHAR);
                            ps.setObject(6, user.getHasHighRiskRole(), Types.VARCHAR);
                            ps.setObject(7, user.getHasHighRiskSod(), Types.VARCHAR);
                            ps.setObject(8, user.getAccountSummaryRisk(), Types.NUMERIC);
                            ps.setObject(9, user.getEntitlementSummaryRisk(), Types.NUMERIC);
                            ps.setObject(10, user.getRoleSummaryRisk(), Types.NUMERIC);
                            ps.setObject(11, user.getId(), Types.NUMERIC);
                        }

                        @Override
                        public int getBatchSize() {
                            // Tells the template how many times to call setValues for this group.
                            return userBatch.size();
                        }
                    });
            // Advances the batcher; the loop ends once hasValues reports nothing left.
            batcher.next();
        }

    }

    @Override
    public Map<Long, Long> getAccountIdGlobalUserIdMap(List<Long> accountIds) {
        Map<Long, Long> accountIdGlobalUserIdMap = new HashMap<>();
        ListBatcher<Long> batcher = new ListBatcher<>(accountIds, 1000);
        while(batcher.hasValues()) {
            StringBuilder sb = new StringBuilder();
            List<Object> params = new ArrayList<>();
            sb.append("SELECT OIU_KEY, USR_KEY FROM OIU\n");
            sb.append("WHERE OIU_KEY IN (");
            for (int i = 0; i < batcher.getValues().size(); i++) {
                // Writes the index after each question mark. The binding loop below uses the same
                // index, as a string, for the parameter name.
                sb.append("?").append(i).append(",");
                params.add(batcher.getValues().get(i));
            }
            // Drops the comma left after the last placeholder.
            sb.setLength(sb.length() - 1);
            sb.append(")");

            Query query = getEntityManager().createNativeQuery(sb.toString());
            for (int i = 0; i < params.size(); i++) {
                query.setParameter(Integer.toString(i), params.get(i));
            }
            List<Object[]> records = query.getResultList();
            for (Object[] record : records) {
                // Column values go through toString before becoming Long, so any numeric type the
                // driver returns is accepted; a null column gives a null key or value.
                Long accountId = record[0] != null ? new Long(record[0].toString()) : null;
                Long userId = record[1] != null ? new Long(record[1].toString()) : null;

                // If an account key shows up in more than one row, the last row read wins.
                accountIdGlobalUserIdMap.put(accountId, userId);
            }
            batcher.next();
        }
        return accountIdGlobalUserIdMap;
    }

    @Override
    public Set<Long> filterUserIdsByRisk(Set<Long> userIds, Integer riskFilter, Integer riskValue) {
        Set<Long> filteredUserIds = new HashSet<>();
        if (userIds != null) {
            ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, 1000);
            while (batcher.hasValues()) {
                StringBuilder queryBuilder = new StringBuilder();
                queryBuilder.append(FILTER_USER_IDS);
                List<Object> params = new ArrayList<>();
                queryBuilder.append(" ( ");
                for (int i = 0; i < batcher.getValues().size(); i++) {
                    queryBuilder.append("?").append(",");
                    params.add(batcher.getValues().get(i));
                }
                queryBuilder.setLength(queryBuilder.length() - 1);
                queryBuilder.append(")");
                // riskFilter is unboxed here, so a null value throws NullPointerException. Values
                // 0 to 3 choose which risk column is compared with riskValue.
                switch (riskFilter) {
                    case 0:
                        queryBuilder.append(FILTER_HIGH_RISK_SUMMARY);
                        break;
                    case 1:
                        queryBuilder.append(FILTER_HIGH_RISK_ROLES);
                        break;
                    case 2:
                        queryBuilder.append(FILTER_HIGH_RISK_ENTITLEMENTS);
                        break;
                    case 3:
                        queryBuilder.append(FILTER_HIGH_RISK_APP_INSTANCES);
                        break;

                }

                Query query = getEntityManager().createNativeQuery(queryBuilder.toString());
                // JPA positional parameters start at 1, hence the shift by one when reading
                // params.
                for (int i = 1; i <= params.size(); i++) {
                    query.setParameter(i, params.get(i - 1));
                }
                // The risk value always takes the position right after the last id.
                query.setParameter(params.size() + 1, riskValue);

                List<Long> resultList = DaoUtils.getListOfLongFromResultList(query.getResultList());
                // Results from every group go into one set, so a key returned by more than one
                // group appears only once.
                filteredUserIds.addAll(resultList);
                batcher.next();
            }
        }
        return filteredUserIds;
    }
}
