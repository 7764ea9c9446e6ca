/*
 * Reads application-instance data with native SQL, through either the JPA EntityManager or the
 * shared Spring NamedParameterJdbcTemplate that BaseDaoImpl supplies. One method maps each
 * non-deleted application instance key to the server type of its IT resource. Another keeps, from
 * a set of ids, those whose catalog entry is a certifiable, non-deleted application instance with
 * a given item risk. The third groups entitlement ids under the application instance that owns
 * their object. The two id-driven methods walk their input with ListBatcher, running one query per
 * batch and merging the results, so each SQL IN list stays bounded by the batch size.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.oimcommon.impl.dao.ApplicationInstanceDao;
import oracle.iam.oimcommon.impl.dao.jpa.vo.JpaAppInstanceResource;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.jdbc.core.RowMapper;

/**
 * This class represents the JPA implementation of the Application Instance Data Access Object.
 */
public class ApplicationInstanceDaoImpl extends BaseDaoImpl implements ApplicationInstanceDao {


    /**
     * logger instance
     */
    private Logger logger = SuperLogger.getLogger();

    /**
     * The left joins keep instances that lack an IT resource or server definition; such rows come
     * back with a null RESOURCE_TYPE and are later dropped by getAppInstanceResourceTypeMap.
     */
    private String QUERY_APP_INSTANCE_RESOURCE_TYPE_MAP = "SELECT APP_INSTANCE_KEY,\n" +
            "  SVD_SVR_TYPE AS RESOURCE_TYPE\n" +
            "FROM APP_INSTANCE\n" +
            "LEFT JOIN SVR\n" +
            "ON APP_INSTANCE.ITRESOURCE_KEY = SVR.SVR_KEY\n" +
            "LEFT JOIN SVD\n" +
            "ON SVR.SVD_KEY = SVD.SVD_KEY WHERE APP_INSTANCE_IS_SOFT_DELETE != 1 ";

    /**
     * The risk value binds to the only placeholder here, so it is always parameter 1;
     * filterAppInstanceIdsByItemRisk appends the ENTITY_KEY IN list after it.
     */
    private String QUERY_FILTER_APP_INSTANCE_IDS_BY_ITEM_RISK = "SELECT ENTITY_KEY \n" +
            "FROM CATALOG\n" +
            "WHERE \n" +
            "ENTITY_TYPE = 'ApplicationInstance'\n" +
            "AND CERTIFIABLE = 1\n" +
            "AND IS_DELETED = 0\n" +
            "AND ITEM_RISK = ? ";

    /**
     * Ends with IN, so callers must append a parenthesised list; the inner join on ENT_LIST leaves
     * out instances whose object has no entitlement rows.
     */
    private String QUERY_APPLICATION_INSTANCE_DISPLAY_NAME_MAP_FROM_IDS = "SELECT APP_INSTANCE.APP_INSTANCE_KEY,\n" +
            " ENT_LIST.ENT_LIST_KEY, APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME, SVD.SVD_SVR_TYPE AS RESOURCE_TYPE\n" +
            "FROM APP_INSTANCE\n" +
            "JOIN ENT_LIST ON APP_INSTANCE.OBJECT_KEY = ENT_LIST.OBJ_KEY \n" +
            "LEFT JOIN SVR ON APP_INSTANCE.ITRESOURCE_KEY = SVR.SVR_KEY \n" +
            "LEFT JOIN SVD ON SVR.SVD_KEY = SVD.SVD_KEY \n" +
            "WHERE APP_INSTANCE.APP_INSTANCE_IS_SOFT_DELETE != 1 AND ENT_LIST.ENT_LIST_KEY IN ";

    /**
     * Returns a Map of Application Instance Keys to Resource Type Names.
     *
     * @return a Map of Application Instance Keys to Resource Type Names.
     * @see Long , String
     */
    @Override
    public Map<Long, String> getAppInstanceResourceTypeMap() {

        Query query = getEntityManager().createNativeQuery(QUERY_APP_INSTANCE_RESOURCE_TYPE_MAP);

        logger.log(Level.FINE, "entering into getAppInstanceResourceTypeMap");
        // Each row is an Object[] in select order: instance key first, then resource type.
        List resultList = query.getResultList();
        Map<Long, String> resultMap = new HashMap<Long, String>();
        if (resultList != null) {
            for (Object obj : resultList) {
                Object[] record = (Object[]) obj;
                // Rows with either value null are logged and skipped rather than stored, so the
                // returned map holds only complete key and type pairs.
                if (record[0] == null || record[1] == null) {
                    logger.log(Level.SEVERE, " Query 'QUERY_APP_INSTANCE_RESOURCE_TYPE_MAP' is returning NULL for one of its resulted row with \n APP_INSTANCE_KEY -> " + (record[0] != null ? record[0].toString() : null) + " \n SVD_SVR_TYPE AS RESOURCE_TYPE -> " + ((record[1] != null) ? record[1].toString() : null));
                } else {
                    // Parsing through toString accepts whichever numeric class the driver returns
                    // for the key; if a key repeats, the last type read wins.
                    resultMap.put(new Long(record[0].toString()), record[1].toString());
                }
            }
        }
        logger.log(Level.FINE, "exiting from getAppInstanceResourceTypeMap");
        return resultMap;
    }

    /**
     * Finds a list of Application Instance attribute ids which are changing their item risk values.
     *
     * @param attributeIds users whose item risk has changed within a given range.
     * @param riskValue    whether the item risk value is changing from private to public or public to private.
     * @return a List of Attribute Definition Ids.
     * @see Long
     */
    @Override
    public Set<Long> filterAppInstanceIdsByItemRisk(Set<Long> attributeIds, Integer riskValue) {

        Set<Long> filteredAppInstanceIds = new HashSet<Long>();

        // A null input yields an empty set rather than an exception.
        if (attributeIds != null) {
            ListBatcher<Long> batches = new ListBatcher<Long>(attributeIds, BATCH_SIZE);

            StringBuilder queryBuilder = null;
            List params = null;

            while (batches.hasValues()) {
                queryBuilder = new StringBuilder();
                queryBuilder.append(QUERY_FILTER_APP_INSTANCE_IDS_BY_ITEM_RISK);
                queryBuilder.append(" AND ENTITY_KEY IN ");
                params = new ArrayList();

                // For three ids this builds "( ?,?,?)": each id appends "?,", then setLength trims
                // the trailing comma before the closing parenthesis.
                queryBuilder.append(" ( ");
                for (int i = 0; i < batches.getValues().size(); i++) {
                    queryBuilder.append("?").append(",");
                    params.add(batches.getValues().get(i));
                }
                queryBuilder.setLength(queryBuilder.length() - 1);
                queryBuilder.append(")");

                Query query = getEntityManager().createNativeQuery(queryBuilder.toString());

                // Id parameters are shifted by one because the risk takes position 1; for three
                // ids the risk binds at 1 and the ids at 2, 3 and 4.
                query.setParameter(1, riskValue);
                for (int i = 1; i <= params.size(); i++) {
                    query.setParameter(i + 1, params.get(i - 1));
                }
                logger.log(Level.FINE, "Query------->" + query.toString());
                // DaoUtils turns the raw rows into Longs; adding them to a HashSet merges all
                // batches, so an id matched more than once appears only once.
                List<Long> resultList = DaoUtils.getListOfLongFromResultList(query.getResultList());
                logger.log(Level.FINE, "QueryResult------->" + resultList);

                filteredAppInstanceIds.addAll(resultList);
                // Advance to the next batch before hasValues is tested again.
                batches.next();
            }
        }
        return filteredAppInstanceIds;
    }

    /**
     * This method returns a map where key is application instance id and value being a list of all the
     * entitlement ids which have the resources belonging to that application instance.
     *
     * @param entitlementIds
     */
    @Override
    public Map<Long, List<Long>> getApplicationInstanceEntitlementIdsMap(List<Long> entitlementIds) {
        Map<Long, List<Long>> map = new HashMap<Long, List<Long>>();
        ListBatcher<Long> list = new ListBatcher<Long>(entitlementIds, 1000);
        while (list.hasValues()) {
            // The named parameter :entIds is bound to the current batch list, and
            // NamedParameterJdbcTemplate expands a collection value into one placeholder per
            // element.
            String queryString = QUERY_APPLICATION_INSTANCE_DISPLAY_NAME_MAP_FROM_IDS + " ( " + " :entIds " + " ) ";
            Map<String, List<Long>> params = new HashMap<String, List<Long>>();
            params.put("entIds", list.getValues());
            List<JpaAppInstanceResource> values = getNamedParameterJDBCTemplate().query(queryString, params, new ApplicationInstanceDisplayValueLiteMapper());

            if (values != null && !values.isEmpty()) {
                for (JpaAppInstanceResource v : values) {
                    // A list is created the first time an instance key is seen and reused
                    // afterwards; for example, rows (7,100), (7,101) and (9,102) give
                    // {7=[100,101], 9=[102]}.
                    List<Long> entitlementsForAppInstance = map.get(v.getApplicationInstanceId());
                    if (entitlementsForAppInstance == null) {
                        entitlementsForAppInstance = new ArrayList<Long>();
                    }
                    entitlementsForAppInstance.add(v.getEntitlementId());
                    map.put(v.getApplicationInstanceId(), entitlementsForAppInstance);
                }
            }

            list.next();
        }
        return map;
    }

    /**
     * Maps one result row to a JpaAppInstanceResource; getApplicationInstanceEntitlementIdsMap
     * reads only the instance id and entitlement id, though the display name and resource type are
     * filled too.
     */
    class ApplicationInstanceDisplayValueLiteMapper implements RowMapper {

        public Object mapRow(ResultSet rs, int i) throws SQLException {
            JpaAppInstanceResource ai = new JpaAppInstanceResource();
            // ResultSet.getLong returns 0 for an SQL NULL, so a missing key would appear as 0
            // rather than null.
            ai.setApplicationInstanceId(rs.getLong("APP_INSTANCE_KEY"));
            ai.setEntitlementId(rs.getLong("ENT_LIST_KEY"));
            ai.setApplicationInstanceDisplayName(rs.getString("APP_INSTANCE_DISPLAY_NAME"));
            ai.setNamespaceTypeName(rs.getString("RESOURCE_TYPE"));
            return ai;
        }
    }
}
