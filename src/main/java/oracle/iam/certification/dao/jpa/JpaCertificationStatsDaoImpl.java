/*
 * Maintains and reads review-progress statistics for certifications, using JDBC through Spring
 * templates for certd_stats updates and aggregate SQL, and JPA named queries for single counts.
 * The insert methods create a summary row (line_item_id 0) and per-line-item rows.
 * updateCertLineItem refreshes one line item's completed counts and percent, and updateCert then
 * rolls all line-item rows into the summary row, so line items should be refreshed first. Most
 * readers run a certification-wide query without a task uid and a cert_task_action query with one.
 * Batched readers split long id lists to bound each IN list.
 */
package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.domain.EntitlementCertificationEntEntityStats;
import oracle.iam.certification.dao.domain.EntitlementCertificationEntityStats;
import oracle.iam.certification.dao.domain.UserCertificationEntityStats;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Builds its SQL from the string constants below plus ids and task uids, and gets its
 * JdbcTemplate, NamedParameterJdbcTemplate and EntityManager from inherited accessors. Apart from
 * the logger and the two batch sizes, it keeps no state between calls.
 */
public class JpaCertificationStatsDaoImpl extends BaseJpaDao implements CertificationStatsDao {
    /**
     * Class name passed to the logger's entering, exiting and logp calls.
     */
    private final String CLASSNAME = "JpaCertificationStatsDaoImpl";
    private Logger logger = SuperLogger.getLogger();
    /**
     * Number of entitlement entity ids bound per query in getEntitlementCertificationEntStats. At
     * 999, each expanded IN list stays below the 1000 entries at which getInClause starts a new
     * list.
     */
    private int STATS_BATCH_SIZE = 999;
    /**
     * Number of user entity ids inlined per generated query in getUserCertificationUserStats.
     * Within one batch, getInClause further splits the literal list every 1000 ids.
     */
    private int GET_IDCUSER_BATCH_SIZE = 5000;
    
    /**
     * Appended after each per-table branch of the dashboard query, so every branch yields one row
     * per certification before the outer sum.
     */
    private static final String GROUP_BY_CERT_ID_CLAUSE = " group by cert_id \n";
    /**
     * Rolls the line-item rows of one certification into its summary row (line_item_id 0). Each
     * lidN column becomes the sum over rows whose line_item_id is neither 0 nor null, and
     * percent_complete is completed over total, rounded. Example: totals 10+20+10=40 and completed
     * 5+15+10=30 give ROUND(75)=75, while a total of 0 yields 100 through DECODE. There are nine
     * placeholders: the phase, seven cert ids for the subqueries, then the cert id of the target
     * row.
     */
    private static final String UPD_CERT =  "UPDATE certd_stats s " +
                                            "SET phase = ?, " +
                                            "percent_complete = (SELECT DECODE(lidtot,0,100,ROUND((lidcompl/lidtot)*100)) FROM (SELECT SUM(lid1_tot) + SUM(lid2_tot) + SUM(lid3_tot) as lidtot, " +
                                            "SUM(lid1_compl) + SUM(lid2_compl) + SUM(lid3_compl) as lidcompl FROM certd_stats WHERE cert_id = ? and line_item_id != 0" +
                                            " and line_item_id IS NOT NULL))," +
                                            "lid1_compl = (SELECT SUM(lid1_compl) FROM certd_stats WHERE cert_id = ? and line_item_id != 0" +
                                            " and line_item_id IS NOT NULL)," +
                                            "lid1_tot = (SELECT SUM(lid1_tot) FROM certd_stats WHERE cert_id = ? and line_item_id != 0" +
                                            " and line_item_id IS NOT NULL)," +
                                            "lid2_compl = (SELECT SUM(lid2_compl) FROM certd_stats WHERE cert_id = ? and line_item_id != 0" +
                                            " and line_item_id IS NOT NULL)," +
                                            "lid2_tot = (SELECT SUM(lid2_tot) FROM certd_stats WHERE cert_id = ? and line_item_id != 0" +
                                            " and line_item_id IS NOT NULL)," +
                                            "lid3_compl = (SELECT SUM(lid3_compl) FROM certd_stats WHERE cert_id = ? and line_item_id != 0" +
                                            " and line_item_id IS NOT NULL)," +
                                            "lid3_tot = (SELECT SUM(lid3_tot) FROM certd_stats WHERE cert_id = ? and line_item_id != 0" +
                                            " and line_item_id IS NOT NULL)" +
                                            "WHERE s.cert_id = ? AND s.line_item_id = 0";

    /**
     * Recomputes one line item's percent from its own row. With lid totals 4, 0 and 6 and
     * completed 2, 0 and 3, it stores ROUND(5/10*100)=50. It stores 100 when the totals sum to 0.
     * The placeholders are cert id and line item id for the subquery, then the same pair for the
     * target row.
     */
    private static final String UPD_CERT_LI_PC = "UPDATE certd_stats s " +
                                                   "SET   " +
                                                   "percent_complete = (SELECT DECODE(lid1_tot+lid2_tot+lid3_tot,0,100,ROUND(((lid1_compl+lid2_compl+lid3_compl)/(lid1_tot+lid2_tot+lid3_tot))*100)) FROM certd_stats WHERE cert_id = ? AND line_item_id = ?) " +
                                                   " WHERE s.cert_id = ? AND s.line_item_id = ?";

    /**
     * Sets the phase and three completed counts for a user line item. Each count is the number of
     * rows with non-null certified, under that parent entity, in the role-assignment, account and
     * account-entitlement tables. Placeholder order is the phase, three (cert id, parent id)
     * pairs, then cert id and line item id. Totals are not changed here.
     */
    private static final String UPD_USER_CERT_LI =  "UPDATE certd_stats s " +
            "SET " +
            "  phase = ?,  lid1_compl = (SELECT COUNT(cert_id) FROM certds_user_role_asgn WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL),  " +
            " lid2_compl = (SELECT COUNT(cert_id) FROM certd_user_acct WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL),  " +
            " lid3_compl = (SELECT COUNT(cert_id) FROM certd_acct_ent_asgn WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL) " +
            " WHERE s.cert_id = ? AND s.line_item_id = ?";

    /**
     * Entitlement line-item variant. Only lid1_compl is refreshed, from certds_ent_asgn, with five
     * placeholders in the order phase, cert id, parent id, cert id, line item id.
     */
    private static final String UPD_ENT_CERT_LI =   "UPDATE certd_stats s " +
            "SET " +
            "  phase = ?, " +
            " lid1_compl = (SELECT COUNT(cert_id) FROM certds_ent_asgn WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL) " +
            " WHERE s.cert_id = ? AND s.line_item_id = ?";

    /**
     * Role line-item variant. It counts certified rows in role assignments, role policies and
     * policy entitlement definitions, with the same nine-placeholder order as the user variant.
     */
    private static final String UPD_ROLE_CERT_LI =  "UPDATE certd_stats s " +
            "SET " +
            "  phase = ?,  lid1_compl = (SELECT COUNT(cert_id) FROM certds_user_role_asgn WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL),  " +
            " lid2_compl = (SELECT COUNT(cert_id) FROM certd_role_policy WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL),  " +
            " lid3_compl = (SELECT COUNT(cert_id) FROM certd_pol_ent_defn WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL) " +
            " WHERE s.cert_id = ? AND s.line_item_id = ?";

    /**
     * Application-instance variant covering accounts and account entitlements only, so lid3_compl
     * is left as it is. It has seven placeholders.
     */
    private static final String UPD_APPINST_CERT_LI =   "UPDATE certd_stats s " +
            "SET " +
            "  phase = ?,  lid1_compl = (SELECT COUNT(cert_id) FROM certd_user_acct WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL),  " +
            " lid2_compl = (SELECT COUNT(cert_id) FROM certd_acct_ent_asgn WHERE cert_id = ? AND parent_entity_id = ?" +
            " AND certified IS NOT NULL) " +
            " WHERE s.cert_id = ? AND s.line_item_id = ?";
    
    /**
     * The four per-table branches of the dashboard query share one nine-column layout. Each fills
     * its own total and completed pair and puts zeros elsewhere, so the outer sums can add them by
     * position. COUNT(works_for_me) and COUNT(certified) count only non-null values, which makes
     * them completed counts. Each string ends with an open IN list that getUserCertStatsMap fills
     * with placeholders and closes.
     */
    private static final String USER_STATS_QUERY = " select cert_id, count(user_id) as total_user, count(works_for_me) as completed_user, \n" +
        "       0 as total_user_role_asgn, 0 as completed_user_role_asgn,\n" +
        "       0 as total_user_acct, 0 as completed_user_acct,\n" +
        "       0 as total_user_ent_asgn, 0 as completed_user_ent_asgn \n" +
        "      from certd_user where cert_id in (\n";
    
    private static final String ROLE_STATS_QUERY = " select cert_id, 0 as total_user, 0 as completed_user, \n" +
        "       count(user_id) as total_user_role_asgn, count(certified) as completed_user_role_asgn,\n" +
        "       0 as total_user_acct, 0 as completed_user_acct,\n" +
        "       0 as total_user_ent_asgn, 0 as completed_user_ent_asgn \n" +
        "      from certds_user_role_asgn where cert_id in (";
    
    private static final String ACCOUNT_STATS_QUERY = "select cert_id, 0 as total_user, 0 as completed_user,\n" +
        "       0 as total_user_role_asgn, 0 as completed_user_role_asgn,\n" +
        "       count(user_id) as total_user_acct, count(certified) as completed_user_acct,\n" +
        "       0 as total_user_ent_asgn, 0 as completed_user_ent_asgn \n" +
        "      from certd_user_acct where cert_id in (";
    
    private static final String ENT_STATS_QUERY = "select cert_id, 0 as total_user, 0 as completed_user,\n" +
        "       0 as total_user_role_asgn, 0 as completed_user_role_asgn,\n" +
        "       0 as total_user_acct, 0 as completed_user_acct,\n" +
        "       count(user_id) as total_user_ent_asgn, count(certified) as completed_user_ent_asgn\n" +
        "      from certd_acct_ent_asgn where cert_id in (";
    
    /**
     * Outer wrapper for the dashboard union. Its column order, cert id first, is the order
     * UserCertStatsMappper reads by index. The parenthesis opened here is closed by
     * getUserCertStatsMap before the final group by.
     */
    private static final String DASHBOARD_STATS_QUERY = " select cert_id, sum(total_user) as total_user, sum(completed_user) as completed_user, \n" +
            "                sum(total_user_role_asgn) as total_user_role_asgn, sum(completed_user_role_asgn) as completed_user_role_asgn, \n" +
            "                sum(total_user_acct) as total_user_acct, sum(completed_user_acct) as completed_user_acct, \n" +
            "                sum(total_user_ent_asgn) as total_user_ent_asgn, sum(completed_user_ent_asgn) as completed_user_ent_asgn \n" +
            "  from (\n";

    /**
     * Used by the task-based role, account and entitlement branches, whose rows belong to a parent
     * user, so their counts are grouped per parent entity.
     */
    private static final String GROUP_BY_PARENT_EID_CLAUSE = "\n group by parent_entity_id \n";

    private static final String USER_STATS_GROUP_BY_CLAUSE =" \n group by entity_id \n ";

    /**
     * Outer wrapper for the per-user union: it sums the six counters for each entity_id across the
     * branches. Its column order, entity id first, is what UserCertUserEntityStatsMappper reads by
     * position.
     */
    private static final String USER_EID_STATS_QUERY = "select entity_id, \n" +
        "       sum(total_user_role) as total_user_role, sum(completed_user_role) as completed_user_role, \n" +
        "       sum(total_user_acct) as total_user_acct, sum(completed_user_acct) as completed_user_acct, \n" +
        "       sum(total_user_ent_asgn) as total_user_ent_asgn, sum(completed_user_ent_asgn) as completed_user_ent_asgn \n" +
        "  from ";
    
    /**
     * Per-user role-assignment counts for one certification. getInClause replaces the single '?'
     * with the cert id as a literal and completes the trailing 'in ' with a literal id list. The
     * account and entitlement variants below follow the same pattern and put zeros in the columns
     * they do not own.
     */
    private static final String USER_ROLE_STATS_QUERY = "select certd_user.entity_id as entity_id,\n" +
        "      count(certds_user_role_asgn.user_id) as total_user_role, count(certds_user_role_asgn.certified) as completed_user_role\n" +
        "      ,0 as total_user_acct, 0 as completed_user_acct, 0 as total_user_ent_asgn, 0 as completed_user_ent_asgn\n" +
        "      from certds_user_role_asgn \n" +
        "      right join certd_user on certd_user.user_id = certds_user_role_asgn.user_id\n" +
        "      where certds_user_role_asgn.cert_id = ? and  certd_user.entity_id in ";
    
    private static final String USER_ACCT_STATS_QUERY = "select certd_user.entity_id, \n" +
        "       0 as total_user_role, 0 as completed_user_role,\n" +
        "       count(certd_user_acct.user_id) as total_user_acct, count(certd_user_acct.certified) as completed_user_acct\n" +
        "       ,0 as total_user_ent_asgn, 0 as completed_user_ent_asgn\n" +
        "       from certd_user_acct \n" +
        "      right join certd_user on certd_user.user_id = certd_user_acct.user_id\n" +
        "      where certd_user_acct.cert_id = ? and certd_user.entity_id in ";
    
    private static final String USER_ENT_STATS_QUERY = "select certd_user.entity_id, \n" +
        "      0 as total_user_role, 0 as completed_user_role, 0 as total_user_acct, 0 as completed_user_acct,\n" +
        "      count(certd_acct_ent_asgn.user_id) as total_user_ent_asgn, count(certd_acct_ent_asgn.certified) as completed_user_ent_asgn\n" +
        "      from certd_acct_ent_asgn \n" +
        "      right join certd_user on certd_user.user_id = certd_acct_ent_asgn.user_id\n" +
        "      where certd_acct_ent_asgn.cert_id = ? and certd_user.entity_id in ";

    /**
     * Outer wrapper for getUserCertTaskStats. It sums the per-entity-type branches into one row
     * per task uid, with the task uid in column 1 and the eight counters after it.
     */
    private static final String TASK_STATS_QUERY = " select  task_uid,sum(total_user) as total_user, sum(completed_user) as completed_user,\n" +
        "        sum(total_user_role) as total_user_role, sum(completed_user_role) as completed_user_role,\n" +
        "        sum(total_user_acct) as total_user_acct, sum(completed_user_acct) as completed_user_acct,\n" +
        "        sum(total_user_ent_asgn) as total_user_ent_asgn, sum(completed_user_ent_asgn) as completed_user_ent_asgn\n" +
        "  from ( \n";

    /**
     * Outer wrapper for entitlement-certification totals. It sums definition and assignment counts
     * per OBJ_ID, which is a cert id or a task uid depending on the inner query appended.
     * CERT_STATS_GROUP_BY_OBJ_ID_SUBQUERY closes the parenthesis it opens.
     */
    private static final String CERT_STATS_ENT_CERT_TASK_QUERY = " select OBJ_ID, SUM(ENT_DEFN_TOTAL) as ENT_DEFN_TOTAL, SUM(ENT_DEFN_COMPLETE) as ENT_DEFN_COMPLETE, " +
        "   SUM(ENT_ASGN_TOTAL) as ENT_ASGN_TOTAL, SUM(ENT_ASGN_COMPLETE) as ENT_ASGN_COMPLETE " +
        "   from (\n";

    /**
     * Certification branch: one row of definition counts and one row of assignment counts per cert
     * id, each with zeros in the other pair, combined by the outer SUM. :CERT_IDS takes either a
     * single id or a list, which the named-parameter template expands.
     */
    private static final String CERT_STATS_ENT_CERT_QUERY = " select cert_id as OBJ_ID, " +
        "   COUNT(attr_val_id) as ENT_DEFN_TOTAL, COUNT(belongs_to_me) as ENT_DEFN_COMPLETE, " +
        "   0 as ENT_ASGN_TOTAL, 0 as ENT_ASGN_COMPLETE\n" +
        "   from certd_ent_defn \n" +
        "   where cert_id in (:CERT_IDS)\n" +
        "   group BY cert_id " +
        " \n" +
        "UNION\n" +
        " select cert_id as OBJ_ID, 0 as ENT_DEFN_TOTAL, 0 as ENT_DEFN_COMPLETE, " +
        "   COUNT(attr_value_id) as ENT_ASGN_TOTAL, COUNT(certified) as ENT_ASGN_COMPLETE " +
        "\n   from certds_ent_asgn \n" +
        "   where cert_id in (:CERT_IDS)\n" +
        "   group BY cert_id " +
        " \n";

    /**
     * Task branch of the same shape. It counts this task's cert_task_action rows for definitions
     * and for definition users by entity type; COUNT(action) counts only rows that have an action
     * recorded.
     */
    private static final String CERT_STATS_ENT_TASK_QUERY = " select task_uid as OBJ_ID, " +
        "   COUNT(entity_id) as ENT_DEFN_TOTAL, COUNT(action) as ENT_DEFN_COMPLETE, " +
        "   0 as ENT_ASGN_TOTAL, 0 as ENT_ASGN_COMPLETE \n" +
        "   from cert_task_action\n" +
        "   where task_uid = :TASK_UID and\n" +
        "         entity_type = " + EntityType.ENTITLEMENT_DEFINITION.key() + "\n" +
        "   group BY task_uid " +
        " \n" +
        "UNION\n" +
        " select task_uid as OBJ_ID, 0 as ENT_DEFN_TOTAL, 0 as ENT_DEFN_COMPLETE, " +
        "   COUNT(entity_id) as ENT_ASGN_TOTAL, COUNT(action) as ENT_ASGN_COMPLETE " +
        "\n   from cert_task_action\n" +
        "   where task_uid = :TASK_UID and \n" +
        "       entity_type = " + EntityType.ENTITLEMENT_DEFINITION_USER.key() + "\n" +
        "   group BY task_uid " +
        " \n";

    private static final String CERT_STATS_GROUP_BY_OBJ_ID_SUBQUERY = "\n)\n" +
            "       GROUP BY OBJ_ID";
    
    /**
     * Per entitlement definition within a certification. It joins assignments to their definition
     * by attribute value and cert id, then counts assignments and certified assignments, grouped
     * by definition entity id. :ENTITY_IDS is bound one batch at a time.
     */
    private static final String CERT_STATS_ENT_DEFN_ENT_CERT_QUERY = " SELECT certd_ent_defn.entity_id as entity_id,           COUNT(certds_ent_asgn.attr_value_id) as ent_asgn_total, COUNT(certds_ent_asgn.certified) as ent_asgn_complete  \n" +
            "           FROM certds_ent_asgn  \n" +
            "            JOIN certd_ent_defn ON certd_ent_defn.attr_val_id = certds_ent_asgn.attr_value_id  \n" +
            "                 AND certd_ent_defn.cert_id = certds_ent_asgn.cert_id  \n" +
            "            WHERE certds_ent_asgn.cert_id = :CERT_ID AND \n" +
            "                  certd_ent_defn.entity_id IN (:ENTITY_IDS)                                                                       \n" +
            "               GROUP BY certd_ent_defn.entity_id\n";
    
    /**
     * Task variant: counts definition-user actions whose parent is an entitlement definition in
     * the batch, grouped by that parent. Rows without an action count toward the total only.
     */
    private static final String CERT_STATS_ENT_DEFN_ENT_TASK_QUERY = " SELECT parent_entity_id as entity_id,           COUNT(parent_entity_id) as ent_asgn_total, count(action) as ent_asgn_complete  \n" +
            "            FROM cert_task_action  \n" +
            "            WHERE task_uid = :TASK_UID AND\n" +
            "                  parent_entity_id IN (:ENTITY_IDS) AND\n" +
            "                  entity_type = " + EntityType.ENTITLEMENT_DEFINITION_USER.key() + " AND\n" +
            "                  parent_entity_type = " + EntityType.ENTITLEMENT_DEFINITION.key() + "\n" +
            "               GROUP BY parent_entity_id\n";
    
    /**
     * Creates the summary row that updateCert later fills: line_item_id 0, line_item_type 0, phase
     * STATE_PHASE_1, and every percent and count at zero. A null or non-positive cert id returns
     * without writing.
     */
    @Override
    public void insertCertStats(Long certId) throws DataAccessException {
        
        if (certId == null || certId < 1) {
            return;
        }
        
        // Create the certification-level certd_stats row
        String qStr = "insert into certd_stats " + "  (cert_id, line_item_id, line_item_type, phase, " +
                "percent_complete, lid1_compl, lid1_tot, lid2_compl, lid2_tot," + " lid3_compl, lid3_tot)" + "  values (?, ?, ?, ?, ?, ?, ? ," + "?, ?, ?, ?)"; 
     
     JdbcTemplate jTemplate = getJdbcTemplate();
     
     // The eleven bind values line up, in order, with the eleven columns listed in qStr.
     jTemplate.update(qStr, new Object[]{certId, new Long(0), new Integer(0), CertificationConstants.STATE_PHASE_1,
            new Integer(0), new Long(0), new Long(0), new Long(0), new Long(0), new Long(0), new Long(0)});
    }

    /**
     * Creates the per-line-item stats rows for a certification, using an insert statement from
     * DaoQueriesJDBC chosen by certification type code. The number of cert id binds (4, 4, 3 or 2)
     * matches the placeholders of the chosen statement. Null or non-positive cert ids write
     * nothing. A null certType throws NullPointerException when the switch unboxes it.
     */
    @Override
    public void insertLineItemStatsForCert(Long certId,Integer certType) throws DataAccessException {
        
        if (certId == null || certId < 1) {
            return;
        }
        String qStr = null;
        Object[] prepStmtArgs = null;

        switch(certType) {
            case 3: //CertificationConstants.TYPE_USER:
                 prepStmtArgs = new Object[]{certId, certId, certId, certId};
                 qStr = DaoQueriesJDBC.INSERT_USERCERTSTATS;
                break;

            case 12: //CertificationConstants.TYPE_ROLE:
                 prepStmtArgs = new Object[]{certId, certId, certId, certId};
                 qStr = DaoQueriesJDBC.INSERT_ROLECERTSTATS;
                break;

            case 16: //CertificationConstants.TYPE_APPINSTANCE:
                 prepStmtArgs = new Object[]{certId, certId, certId};
                 qStr = DaoQueriesJDBC.INSERT_APPINSTCERTSTATS;
                 break;

            case 32: //CertificationConstants.TYPE_ENTITLEMENT:
                prepStmtArgs = new Object[]{certId, certId};
                qStr = DaoQueriesJDBC.INSERT_ENTCERTSTATS;
                break;
        
        // Any other type code leaves no statement to run, so the method returns before getting the
        // template.
        default:
                return;
        }
        JdbcTemplate jTemplate = getJdbcTemplate();

        jTemplate.update( qStr, prepStmtArgs);
    }

    
    /**
     * Update line item statistics
     * 
     * @param certId
     * @param lineItemId
     * @param lineItemType
     * @param certPhase 
     * 
     */
    @Override
    public void updateCertLineItem(Long certId, Long lineItemId, Integer lineItemType, Integer certPhase) throws DataAccessException {
        // Runs two updates on the row identified by cert id and line item id. The type-specific
        // completed counts go first, then UPD_CERT_LI_PC, which reads those fresh counts; the
        // reverse order would store a percent based on the old counts. The line item id doubles as
        // the parent_entity_id in the count subqueries.
        String sqlStr = null;

        Object[] prepStmtArgs = null;
        Long parentEntityId=lineItemId;
        // A type code matching no case leaves sqlStr null. A null lineItemType throws
        // NullPointerException when the switch unboxes it.
        switch (lineItemType) {
            case  3: //CertificationConstants.TYPE_USER
                sqlStr = UPD_USER_CERT_LI;
                prepStmtArgs = new Object[] {certPhase,certId,parentEntityId,certId,parentEntityId,certId,parentEntityId,certId,lineItemId};
                break;

            case  12: //CertificationConstants.TYPE_ROLE
                sqlStr = UPD_ROLE_CERT_LI;
                prepStmtArgs = new Object[] {certPhase,certId,parentEntityId,certId,parentEntityId,certId,parentEntityId,certId,lineItemId};
                break;

            case  16: //CertificationConstants.TYPE_APPINSTANCE
                sqlStr = UPD_APPINST_CERT_LI;
                prepStmtArgs = new Object[] {certPhase,certId,parentEntityId,certId,parentEntityId,certId,lineItemId};
                break;

            case  32: //CertificationConstants.TYPE_ENTITLEMENT
                sqlStr = UPD_ENT_CERT_LI;
                prepStmtArgs = new Object[] {certPhase,certId,parentEntityId,certId,lineItemId};
                break;
        }
        // Reached with sqlStr null when no case matched; neither update runs then.
        if (sqlStr == null || sqlStr.isEmpty()) {
            return;
        }
        // first update compl count
        JdbcTemplate jTemplate = getJdbcTemplate();
        jTemplate.update(sqlStr, prepStmtArgs);

        // now update the percent complete
        sqlStr = UPD_CERT_LI_PC;
        // Bind order is cert id and line item id for the inner select, then the same pair for the
        // outer WHERE.
        jTemplate.update(sqlStr, new Object[]{certId, lineItemId, certId, lineItemId});
     }

    /**
     * Update certification numbers
     * @param certId
     * @param certPhase
     * @throws DataAccessException
     */
    @Override
    public void updateCert(Long certId, Integer certPhase) throws DataAccessException {
        // Recomputes the summary row from the line-item rows already in certd_stats, so those rows
        // should be refreshed by updateCertLineItem first. If insertCertStats never ran for the
        // cert, no summary row matches and the update changes nothing.
        String sqlStr = null;
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        sqlStr = UPD_CERT;
        // One phase value followed by eight copies of the cert id, matching the nine placeholders
        // of UPD_CERT in order.
        jTemplate.update(sqlStr, new Object[]{certPhase, certId, certId, certId, certId, certId, certId, certId, certId});
    }
    
    /**
     * Returns the user entity ids of the certification that are not marked reassigned. With a
     * non-empty task uid, it returns only users that also have a user-type cert_task_action row
     * for that task. A null or empty task uid selects the certification-wide query.
     */
    @Override
    public List<Long> getUserEntityIds(long certId, String taskUid) throws DataAccessException {
        
        Object[] prepStmtArgs = null;
        String sqlStr = null;
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        // if task attached to the cert
        if ((taskUid != null) && (! taskUid.isEmpty()) ) {
            // Bind order matches the placeholders: cert id, task uid, then the USER entity type
            // key.
            prepStmtArgs = new Object[] {certId, taskUid, EntityType.USER.key()};
            // The 'is null or' test keeps rows whose works_for_me is null. Comparing null with !=
            // yields unknown in SQL, which would drop those rows.
            sqlStr = "SELECT certd_user.entity_id " +
                "FROM certd_user " +
                "JOIN cert_task_action ON cert_task_action.entity_id = certd_user.entity_id " +
                "WHERE certd_user.cert_id = ? AND " +
                "cert_task_action.task_uid =? AND " + 
                "cert_task_action.entity_type = ? AND " + 
                "(certd_user.works_for_me is null or certd_user.works_for_me != " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";
        } else {
            prepStmtArgs = new Object[] {certId};
            sqlStr = "SELECT entity_id " +
                    "FROM certd_user " +
                    "WHERE cert_id = ? AND " +
                    "(certd_user.works_for_me is null or certd_user.works_for_me != " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";
        }
        
        List<Long> retList = jTemplate.queryForList(sqlStr, prepStmtArgs, Long.class);

        // Fallback so callers never receive null. Collections.emptyList is immutable, so callers
        // must not add to the returned list.
        if (retList == null) {
            retList = Collections.emptyList();
        }
        
        return retList;
    }

    @Override
    public long getUserComplete(long certId, String taskUid) throws DataAccessException {
        
        // With a non-empty task uid, createQuery swaps in the generic per-entity-type query for
        // USER; otherwise it uses the certification named query bound to certId.
        Query query = createQuery(certId, taskUid, "CertStatsUserComplete", EntityType.USER);

        return countFromQuery(query);
    }

    @Override
    public long getAccountTotal(long certId, String taskUid) throws DataAccessException {
        // The account, entitlement-assignment, role, policy, app-instance and
        // entitlement-definition count methods below follow this pattern. createQuery picks the
        // named query, and countFromQuery turns the result into a long, with 0 when there is none.
        Query query = createQuery(certId, taskUid, "CertStatsAccountTotal", EntityType.ACCOUNT);
        
        return countFromQuery(query);
    }

    @Override
    public long getAccountComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsAccountComplete", EntityType.ACCOUNT);
        
        return countFromQuery(query);
    }

    @Override
    public long getEntitlementAsgnTotal(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsEntitlementAsgnTotal", EntityType.ACCOUNT_ATTRIBUTE_VALUE);
        
        return countFromQuery(query);
    }

    @Override
    public long getEntitlementAsgnComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsEntitlementAsgnComplete", EntityType.ACCOUNT_ATTRIBUTE_VALUE);
        
        return countFromQuery(query);
    }

    @Override
    public long getUserRoleAsgnTotal(long entityId, long certId) throws DataAccessException {
        // Per-entity total with no task variant: the named query binds entity id as parameter 1
        // and cert id as parameter 2. The other Total(entityId, certId) methods below bind the
        // same way.
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsUserRoleAsgnTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);
        
        return countFromQuery(query);
    }

    @Override
    public long getUserRoleAsgnComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        // With a non-empty task uid, the Tsk query also binds the task uid and the USER_ROLE type
        // key as parameters 3 and 4; otherwise only entity id and cert id are bound. The other
        // Complete(entityId, certId, taskUid) methods repeat this with their own entity type key.
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsUserRoleAsgnCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.USER_ROLE.key());
        } else {
            query = em.createNamedQuery("CertStatsUserRoleAsgnComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        
        return countFromQuery(query);
    }

    @Override
    public long getUserAcctTotal(long entityId, long certId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsUserAcctTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);
        
        return countFromQuery(query);
    }

    @Override
    public long getUserAcctComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsUserAcctCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.ACCOUNT.key());
        } else {
            query = em.createNamedQuery("CertStatsUserAcctComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        return countFromQuery(query);
    }

    @Override
    public long getUserEntAsgnTotal(long entityId, long certId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsUserEntAsgnTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);
 
        return countFromQuery(query);
    }

    @Override
    public long getUserEntAsgnComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsUserEntAsgnCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.ACCOUNT_ATTRIBUTE_VALUE.key());
        } else {
            query = em.createNamedQuery("CertStatsUserEntAsgnComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        return countFromQuery(query);
    }

    @Override
    public long getRoleAsgnInUserTotal(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsRoleAsgnTotal", EntityType.USER_ROLE);
        
        return countFromQuery(query);
    }

    @Override
    public long getRoleAsgnInUserComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsRoleAsgnComplete", EntityType.USER_ROLE);
        
        return countFromQuery(query);
    }

    @Override
    public List<Long> getRoleEntityIds(long certId, String taskUid) throws DataAccessException {
        // Same shape as getUserEntityIds but over certd_role. Reassignment is read from the
        // certified column, and the task join filters on the ROLE type key.
        Object[] prepStmtArgs = null;
        String sqlStr = null;
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        // if task attached to the cert
        if ((taskUid != null) && (! taskUid.isEmpty()) ) {
            prepStmtArgs = new Object[] {certId, taskUid, EntityType.ROLE.key()};
            sqlStr = "SELECT certd_role.entity_id " +
                "FROM certd_role " +
                "JOIN cert_task_action ON cert_task_action.entity_id = certd_role.entity_id " +
                "WHERE certd_role.cert_id = ? AND " +
                "cert_task_action.task_uid =? AND " + 
                "cert_task_action.entity_type = ? AND " + 
                "(certd_role.certified is null or certd_role.certified != " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";
        } else {
            prepStmtArgs = new Object[] {certId};
            sqlStr = "SELECT entity_id " +
                    "FROM certd_role " +
                    "WHERE cert_id = ? AND " +
                    "(certd_role.certified is null or certd_role.certified != " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";
        }
        
        List<Long> retList = jTemplate.queryForList(sqlStr, prepStmtArgs, Long.class);
        
        if (retList == null) {
            retList = Collections.emptyList();
        }
        
        return retList;
    }

    @Override
    public long getRoleComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsRoleComplete", EntityType.ROLE);
        
        return countFromQuery(query);
    }

    @Override
    public long getPolicyTotal(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsPolicyTotal", EntityType.POLICY);
        
        return countFromQuery(query);
    }

    @Override
    public long getPolicyComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsPolicyComplete", EntityType.POLICY);
        
        return countFromQuery(query);
    }

    @Override
    public long getPolicyEntitlementDefnTotal(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsPolicyEntitlementDefnTotal", EntityType.POLICY_ATTRIBUTE_VALUE);
        
        return countFromQuery(query);
    }

    @Override
    public long getPolicyEntitlementDefnComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsPolicyEntitlementDefnComplete", EntityType.POLICY_ATTRIBUTE_VALUE);
        
        return countFromQuery(query);
    }

    // Uses the same named query as getRoleAsgnInUserTotal
    @Override
    public long getRoleAsgnInRoleTotal(long certId, String taskUid) throws DataAccessException {
        // Without a task uid, createQuery uses only the query name and cert id, so the result
        // equals getRoleAsgnInUserTotal for the same cert. The ROLE_USER key matters only on the
        // task path.
        Query query = createQuery(certId, taskUid, "CertStatsRoleAsgnTotal", EntityType.ROLE_USER);
        
        return countFromQuery(query);
    }

    // Uses the same named query as getRoleAsgnInUserComplete
    @Override
    public long getRoleAsgnInRoleComplete(long certId, String taskUid) throws DataAccessException {
        // As above: without a task uid this returns the same count as getRoleAsgnInUserComplete,
        // and with one it counts ROLE_USER task actions.
        Query query = createQuery(certId, taskUid, "CertStatsRoleAsgnComplete", EntityType.ROLE_USER);
        
        return countFromQuery(query);
    }

    @Override
    public long getRoleRoleAsgnTotal(long entityId, long certId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsRoleRoleAsgnTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);
 
        return countFromQuery(query);
    }

    @Override
    public long getRoleRoleAsgnComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsRoleRoleAsgnCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.ROLE_USER.key());
        } else {
            query = em.createNamedQuery("CertStatsRoleRoleAsgnComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        
        return countFromQuery(query);
    }

    @Override
    public long getRolePolicyTotal(long entityId, long certId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsRolePolicyTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);
 
        return countFromQuery(query);
    }

    @Override
    public long getRolePolicyComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsRolePolicyCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.POLICY.key());
        } else {
            query = em.createNamedQuery("CertStatsRolePolicyComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        
        return countFromQuery(query);
    }

    @Override
    public long getRolePolicyEntDefnTotal(long entityId, long certId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsRolePolicyEntDefnTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);
 
        return countFromQuery(query);
    }

    @Override
    public long getRolePolicyEntDefnComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsRolePolicyEntDefnCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.POLICY_ATTRIBUTE_VALUE.key());
        } else {
            query = em.createNamedQuery("CertStatsRolePolicyEntDefnComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        
        return countFromQuery(query);
    }

    @Override
    public List<Long> getAppInstEntityIds(long certId, String taskUid) throws DataAccessException {
        // Same shape as getUserEntityIds over certd_app_inst, reading reassignment from certified
        // and filtering task actions by the APPLICATION_INSTANCE key.
        Object[] prepStmtArgs = null;
        String sqlStr = null;
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        // if task attached to the cert
        if ((taskUid != null) && (! taskUid.isEmpty()) ) {
            prepStmtArgs = new Object[] {certId, taskUid, EntityType.APPLICATION_INSTANCE.key()};
            sqlStr = "SELECT certd_app_inst.entity_id " +
                "FROM certd_app_inst " +
                "JOIN cert_task_action ON cert_task_action.entity_id = certd_app_inst.entity_id " +
                "WHERE certd_app_inst.cert_id = ? AND " +
                "cert_task_action.task_uid =? AND " + 
                "cert_task_action.entity_type = ? AND " + 
                "(certd_app_inst.certified is null or certd_app_inst.certified != " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";
        } else {
            prepStmtArgs = new Object[] {certId};
            sqlStr = "SELECT entity_id " +
                    "FROM certd_app_inst " +
                    "WHERE cert_id = ? AND " +
                    "(certd_app_inst.certified is null or certd_app_inst.certified != " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";
        }
        
        List<Long> retList = jTemplate.queryForList(sqlStr, prepStmtArgs, Long.class);
        
        if (retList == null) {
            retList = Collections.emptyList();
        }
        
        return retList;
    }

    @Override
    public long getAppInstComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsAppInstComplete", EntityType.APPLICATION_INSTANCE);
        
        return countFromQuery(query);
    }

    @Override
    public long getAppInstAcctTotal(long entityId, long certId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsAppInstAcctTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);
        
        return countFromQuery(query);
    }

    @Override
    public long getAppInstAcctComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsAppInstAcctCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.ACCOUNT.key());
        } else {
            query = em.createNamedQuery("CertStatsAppInstAcctComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        
        return countFromQuery(query);
    }

    @Override
    public long getAppInstEntAsgnTotal(long entityId, long certId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsAppInstEntAsgnTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);

        return countFromQuery(query);
    }

    @Override
    public long getAppInstEntAsgnComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsAppInstEntAsgnCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.ACCOUNT_ATTRIBUTE_VALUE.key());
        } else {
            query = em.createNamedQuery("CertStatsAppInstEntAsgnComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        
        return countFromQuery(query);
    }

    @Override
    public List<Long> getEntDefnEntityIds(long certId, String taskUid) throws DataAccessException {
        // Same shape as getUserEntityIds over certd_ent_defn, reading reassignment from certified
        // and filtering task actions by the ENTITLEMENT_DEFINITION key.
        Object[] prepStmtArgs = null;
        String sqlStr = null;
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        // if task attached to the cert
        if ((taskUid != null) && (! taskUid.isEmpty()) ) {
            prepStmtArgs = new Object[] {certId, taskUid, EntityType.ENTITLEMENT_DEFINITION.key()};
            sqlStr = "SELECT certd_ent_defn.entity_id " +
                "FROM certd_ent_defn " +
                "JOIN cert_task_action ON cert_task_action.entity_id = certd_ent_defn.entity_id " +
                "WHERE certd_ent_defn.cert_id = ? AND " +
                "cert_task_action.task_uid =? AND " + 
                "cert_task_action.entity_type = ? AND " +
                "(certd_ent_defn.certified is null or certd_ent_defn.certified != " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";
        } else {
            prepStmtArgs = new Object[] {certId};
            sqlStr = "SELECT entity_id " +
                    "FROM certd_ent_defn " +
                    "WHERE cert_id = ? AND " +
                    "(certd_ent_defn.certified is null or certd_ent_defn.certified != " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";
        }
        
        List<Long> retList = jTemplate.queryForList(sqlStr, prepStmtArgs, Long.class);
        
        if (retList == null) {
            retList = Collections.emptyList();
        }
        
        return retList;
    }

    @Override
    public long getEntDefnComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsEntDefnComplete", EntityType.ENTITLEMENT_DEFINITION);
        
        return countFromQuery(query);
    }

    @Override
    public long getEntCertEntAsgnTotal(long certId, String taskUid) throws DataAccessException {
        // The ENTITLEMENT_DEFINITION_USER key is used only when a task uid routes this to the
        // generic per-entity-type query.
        Query query = createQuery(certId, taskUid, "CertStatsEntCertEntAsgnTotal", EntityType.ENTITLEMENT_DEFINITION_USER);
        
        return countFromQuery(query);
    }

    @Override
    public long getEntCertEntAsgnComplete(long certId, String taskUid) throws DataAccessException {
        Query query = createQuery(certId, taskUid, "CertStatsEntCertEntAsgnComplete", EntityType.ENTITLEMENT_DEFINITION_USER);
        
        return countFromQuery(query);
    }

    @Override
    public long getEntDefnEntAsgnTotal(long entityId, long certId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsEntDefnEntAsgnTotal");

        query.setParameter(1, entityId);
        query.setParameter(2, certId);

        return countFromQuery(query);
    }

    @Override
    public long getEntDefnEntAsgnComplete(long entityId, long certId, String taskUid) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            query = em.createNamedQuery("CertStatsEntDefnEntAsgnCompleteTsk");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
            query.setParameter(3, taskUid);
            query.setParameter(4, EntityType.ENTITLEMENT_DEFINITION_USER.key());
        } else {
            query = em.createNamedQuery("CertStatsEntDefnEntAsgnComplete");
            query.setParameter(1, entityId);
            query.setParameter(2, certId);
        }
        
        return countFromQuery(query);
    }

    @Override
    public EntitlementCertificationEntityStats getEntitlementCertificationStats(long certId, String taskUid) throws DataAccessException {
        // Returns the summed definition and assignment counts for one certification, or for one
        // task when taskUid is non-null, or null when the query yields no rows. Only null selects
        // the certification branch, so an empty task uid is bound as :TASK_UID. The outer query
        // groups by OBJ_ID, so at most one row is expected and the first is taken.
        EntitlementCertificationEntityStats entStat = null;
        StringBuilder sb = new StringBuilder();
        Map<String, Object> paramMap = new HashMap<String, Object>();
        
        sb.append(CERT_STATS_ENT_CERT_TASK_QUERY);
        
        if (taskUid != null) {
            paramMap.put("TASK_UID", taskUid);
            sb.append(CERT_STATS_ENT_TASK_QUERY);
        } else {
            // Here :CERT_IDS binds a single long, giving an IN list of one.
            paramMap.put("CERT_IDS", certId);
            sb.append(CERT_STATS_ENT_CERT_QUERY);
        }
        
        sb.append(CERT_STATS_GROUP_BY_OBJ_ID_SUBQUERY);
        
        // The mapper sets the cert id only when column 1 is numeric. On the task path OBJ_ID is
        // the task uid, so the returned stats carry no cert id.
        List<EntitlementCertificationEntityStats> entStats = getNamedParameterJDBCTemplate().query(sb.toString(), paramMap, new EntitlementCertEntityStatsMappper());
        
        if (entStats != null && !entStats.isEmpty()) {
            entStat = entStats.get(0);
        }
        
        return entStat;
    }
    
    /**
     * Returns a map of EntitlementCertificationEntityStats indexed by certification id.
     * 
     * @param entCertIds  the entitlement certification ids
     */
    @Override
    public Map<Long, EntitlementCertificationEntityStats> getEntitlementCertStatsMap(List<Long> entCertIds) throws DataAccessException {
        // Null or empty id lists return an empty map without querying. Otherwise all ids go into a
        // single :CERT_IDS list with no batching. A cert with no definition or assignment rows
        // gets no entry in the map.
        Map<Long, EntitlementCertificationEntityStats> entStatsMap = new HashMap<Long, EntitlementCertificationEntityStats>();
        StringBuilder sb = new StringBuilder();
        if (null != entCertIds && !entCertIds.isEmpty()) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("CERT_IDS", entCertIds);
            sb.append(CERT_STATS_ENT_CERT_TASK_QUERY);

            sb.append(CERT_STATS_ENT_CERT_QUERY);
            sb.append(CERT_STATS_GROUP_BY_OBJ_ID_SUBQUERY);

            List<EntitlementCertificationEntityStats> entStats = getNamedParameterJDBCTemplate().query(sb.toString(), paramMap, new EntitlementCertEntityStatsMappper());

            if (entStats != null && !entStats.isEmpty()) {
                for (EntitlementCertificationEntityStats entStat : entStats) {
                    entStatsMap.put(entStat.getCertId(), entStat);
                }
            }
        }
        return entStatsMap;
    }

    /**
     * Maps the five-column OBJ_ID row. Columns 2 to 5 must be non-null numbers, since longValue is
     * called directly on each getBigDecimal result.
     */
    private static final class EntitlementCertEntityStatsMappper implements RowMapper {
        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            EntitlementCertificationEntityStats stats = new EntitlementCertificationEntityStats();
            if (resultSet.getObject(1) instanceof BigDecimal) {
                stats.setCertId(resultSet.getBigDecimal(1).longValue());
            }
            stats.setEntitlementDefnTotal(resultSet.getBigDecimal(2).longValue());
            stats.setEntitlementDefnComplete(resultSet.getBigDecimal(3).longValue());
            stats.setEntitlementAsgnTotal(resultSet.getBigDecimal(4).longValue());
            stats.setEntitlementAsgnComplete(resultSet.getBigDecimal(5).longValue());
            return stats;
        }
    }

    @Override
    public Map<Long,EntitlementCertificationEntEntityStats> getEntitlementCertificationEntStats(List<Long> entEntityIds, long certId, String taskUid) throws DataAccessException {
       // Returns assignment totals and completed counts per entitlement definition entity id, for
       // the certification or, when taskUid is non-null, for the task. Ids are queried in chunks
       // of STATS_BATCH_SIZE through ListBatcher, reusing one parameter map, and results from all
       // chunks go into one map. Definitions without matching rows get no entry.
       Map<String, Object> paramMap = new HashMap<String, Object>();        
       Map<Long, EntitlementCertificationEntEntityStats> entStatsMap = new HashMap<Long, EntitlementCertificationEntEntityStats>();
       
       String query;
       
       if (taskUid != null) {
           paramMap.put("TASK_UID",taskUid);
           query = getTaskBasedQueryForEntitlementStats();
       }
       else {
           paramMap.put("CERT_ID",certId);
           query = getQueryForEntitlementStats();
       }
       
       NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();

       ListBatcher<Long> batcher = new ListBatcher(entEntityIds, STATS_BATCH_SIZE);
       
       while (batcher.hasValues()) {
           List<Long> idBatch = batcher.getValues();
           
           // Replaces the previous chunk's list. TASK_UID or CERT_ID stays bound from before the
           // loop.
           paramMap.put("ENTITY_IDS", idBatch);
           
           List<EntitlementCertificationEntEntityStats> entStats = 
               jTemplate.query(query, paramMap, new EntitlementCertEntEntityStatsMappper());
           
           if (entStats != null && !entStats.isEmpty()) {
               for (EntitlementCertificationEntEntityStats u : entStats) {
                   // Keyed by definition entity id, so a repeated id across chunks keeps the row
                   // read last.
                   entStatsMap.put(u.getEntEntityId(), u);
               }
           }
           
           batcher.next();
       }
       
       return entStatsMap;
    }

    // Counts entitlement assignments per entitlement definition within the task.
    private String getTaskBasedQueryForEntitlementStats() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(CERT_STATS_ENT_DEFN_ENT_TASK_QUERY);
        
        return sb.toString();
    }
    
    /**
     * Certification counterpart of the task query builder: returns
     * CERT_STATS_ENT_DEFN_ENT_CERT_QUERY unchanged.
     */
    private String getQueryForEntitlementStats() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(CERT_STATS_ENT_DEFN_ENT_CERT_QUERY);
        
        return sb.toString();
    }
    
    /**
     * Reads the definition entity id, assignment total and completed count by position, in the
     * order both entitlement-definition queries select them.
     */
    private static final class EntitlementCertEntEntityStatsMappper implements RowMapper {
        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            EntitlementCertificationEntEntityStats stats = new EntitlementCertificationEntEntityStats();
            
            stats.setEntEntityId(resultSet.getBigDecimal(1).longValue());
            stats.setEntitlementAsgnTotal(resultSet.getBigDecimal(2).longValue());
            stats.setEntitlementAsgnComplete(resultSet.getBigDecimal(3).longValue());
            
            return stats;
        }
    }

    @Override
    public long getTotalRoleAsgnByRoleId(long certId, long roleId) throws DataAccessException {
        EntityManager em = getEntityManager();
        // Unlike the entityId-first methods above, this and the other ById methods bind the cert
        // id as parameter 1 and the role, app instance or definition id as parameter 2.
        Query query = em.createNamedQuery("CertStatsRoleAsgnTotalByRoleId");

        query.setParameter(1, certId);
        query.setParameter(2, roleId);
        
        return countFromQuery(query);
    }

    @Override
    public long getCompleteRoleAsgnByRoleId(long certId, long roleId, String taskUid) throws DataAccessException {
        String queryName = "CertStatsRoleAsgnCompleteByRoleId";
        
        // A null or empty task uid selects the variant whose name ends in NoTaskUid, for example
        // "CertStatsRoleAsgnCompleteByRoleIdNoTaskUid". The task uid is still bound as parameter 3
        // in both cases.
        if (taskUid == null || taskUid.isEmpty()) {
            queryName += "NoTaskUid";
        }
        
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery(queryName);

        query.setParameter(1, certId);
        query.setParameter(2, roleId);
        query.setParameter(3, taskUid);
        
        return countFromQuery(query);
    }

    @Override
    public long getTotalAccountByAppInstId(long certId, long appInstId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsAccountTotalByAppInstId");

        query.setParameter(1, certId);
        query.setParameter(2, appInstId);
        
        return countFromQuery(query);
    }

    @Override
    public long getCompleteAccountByAppInstId(long certId, long appInstId, String taskUid) throws DataAccessException {
        // Same naming and binding scheme as getCompleteRoleAsgnByRoleId, applied to accounts of
        // one app instance.
        String queryName = "CertStatsAccountCompleteByAppInstId";
        
        if (taskUid == null || taskUid.isEmpty()) {
            queryName += "NoTaskUid";
        }
        
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery(queryName);

        query.setParameter(1, certId);
        query.setParameter(2, appInstId);
        query.setParameter(3, taskUid);

        return countFromQuery(query);
    }

    @Override
    public long getTotalEntAsgnByEntDefnId(long certId, long entDefnId) throws DataAccessException {
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery("CertStatsEntAsgnTotalByEntDefnId");

        query.setParameter(1, certId);
        query.setParameter(2, entDefnId);
        
        return countFromQuery(query);
    }

    @Override
    public long getCompleteEntAsgnByEntDefnId(long certId, long entDefnId, String taskUid) throws DataAccessException {
        // Same naming and binding scheme as getCompleteRoleAsgnByRoleId, applied to assignments of
        // one entitlement definition.
        String queryName = "CertStatsEntAsgnCompleteByEntDefnId";
        
        if (taskUid == null || taskUid.isEmpty()) {
            queryName += "NoTaskUid";
        }
        
        EntityManager em = getEntityManager();
        Query query = em.createNamedQuery(queryName);

        query.setParameter(1, certId);
        query.setParameter(2, entDefnId);
        query.setParameter(3, taskUid);
        
        return countFromQuery(query);
    }

    /**
     * Chooses between the task-scoped generic queries and the certification-scoped named query
     * qName. With a non-empty task uid, qName only decides which generic query runs: a name
     * containing "Complete", such as "CertStatsAccountComplete", maps to
     * CertStatsByEntityTypeComplete, and one such as "CertStatsAccountTotal" maps to
     * CertStatsByEntityTypeTotal. The task uid and entity type key are then bound as parameters 1
     * and 2. Otherwise qName runs with the cert id as parameter 1.
     */
    private Query createQuery(long certId, String taskUid, String qName, EntityType entityType) {
        EntityManager em = getEntityManager();
        Query query = null;
        
        if ((taskUid != null) && (! taskUid.isEmpty())) {
            String qName2 = null;

            if (qName.contains("Complete")) {
                qName2 = "CertStatsByEntityTypeComplete";
            }
            else {
                qName2 = "CertStatsByEntityTypeTotal";
            }
            
            query = em.createNamedQuery(qName2);
            query.setParameter(1, taskUid);
            // A null entity type binds a null key rather than throwing.
            query.setParameter(2, ((entityType != null) ? entityType.key() : null) );
        } 
        else {
            query = em.createNamedQuery(qName);
            query.setParameter(1, certId);
        }

        return query;
    }
    
    /**
     * Reads the full result list and converts it with DaoUtils.getLongFromResultList. A null from
     * that helper becomes 0, so a query with no usable result reads as a zero count.
     */
    private long countFromQuery(Query query) {
        List list = query.getResultList();

        Long count = DaoUtils.getLongFromResultList(list);
        
        if (count != null) {
            return count;
        }
        
        return 0;
    }

    /**
     * Returns a map of UserCertificationUserEntityStats indexed by user entity id.
     * The user entity ids are processed in batches.
     * 
     * @param certificationId  the certification id
     * @param userEntityIds    the user entity ids
     * @param taskUid          the task uid, or null to read the certification stats
     */
    @Override
    public Map<Long, UserCertificationUserEntityStats> getUserCertificationUserStats(Long certificationId, List<Long> userEntityIds, String taskUid) {

        // A TreeMap keeps the result ordered by user entity id.
        Map<Long, UserCertificationUserEntityStats> userStatsMap = new TreeMap<Long, UserCertificationUserEntityStats>();
        List<UserCertificationUserEntityStats> userStats = null;

        // Walks the copied id list in windows of GET_IDCUSER_BATCH_SIZE, and the do-while runs at
        // least once. Example with 12000 ids: the windows are [0,5000), [5000,10000) and
        // [10000,12000), because offset is capped at the list size and the loop stops once
        // startIdx reaches 12000.
        int startIdx = 0;
        int offset = 0;
        // Working on a copy lets the windows be cut and the list cleared at the end without
        // changing the caller's list.
        ArrayList<Long> entList = new ArrayList<Long>(userEntityIds);
        do{
               offset = (startIdx + GET_IDCUSER_BATCH_SIZE) < entList.size() ? (startIdx + GET_IDCUSER_BATCH_SIZE) : entList.size();
               ArrayList<Long> keysInBatch = new ArrayList<Long>(entList.subList(startIdx, offset));

               String query;
               // Only null selects the certification query; a non-null task uid, even an empty
               // one, builds the task query.
               if (taskUid != null) {
                   query = getTaskBasedQueryForUserStats(keysInBatch, taskUid);
               }
               else {
                   query = getQueryForUserStats(certificationId, keysInBatch);
               }

               logger.logp(Level.FINEST,CLASSNAME, "getUserCertificationUserStats", "Running Query : " + query);

               JdbcTemplate jTemplate = getJdbcTemplate();

               // Each batch's SQL already carries its ids and its cert id or task uid as literals,
               // so the query runs without bind arguments.
               userStats = jTemplate.query(query, new UserCertUserEntityStatsMappper());

               if (userStats != null && !userStats.isEmpty()) {
                       for (UserCertificationUserEntityStats u : userStats) {
                               // Entries from every batch go into one map; users with no rows in
                               // any branch get no entry.
                               userStatsMap.put(u.getUserEntityId(), u);
                       }
               }

               userStats.clear();
               keysInBatch.clear();

               startIdx = offset;

       } while(startIdx < entList.size());  
       
       // Clears only the private copy; the caller's list is untouched.
       entList.clear();
       
       return userStatsMap;
    }

    
    /**
     * Builds the certification-wide per-user query: USER_EID_STATS_QUERY wrapped around a UNION of
     * the role, account and entitlement branches. Each branch is grouped by certd_user.entity_id
     * and limited to the given ids. getInClause writes the cert id and the ids into the SQL text
     * rather than binding them.
     */
    private String getQueryForUserStats(Long certificationId, List<Long> userEntityIds) {
        StringBuffer totalQuery = new StringBuffer();
        String groupByUserEntityIdClause = "\n group by certd_user.entity_id \n";
      
        totalQuery.append(USER_EID_STATS_QUERY + " (  \n");
        

        String filterColumn = "certd_user.entity_id";
        String roleQuery = getInClause(userEntityIds, certificationId, filterColumn,  USER_ROLE_STATS_QUERY) + groupByUserEntityIdClause;
        
        totalQuery.append(roleQuery);
        totalQuery.append(" \n UNION \n");
        
        String accountQuery = getInClause(userEntityIds, certificationId, filterColumn,  USER_ACCT_STATS_QUERY) + groupByUserEntityIdClause;
        
        totalQuery.append(accountQuery);
        totalQuery.append(" \n UNION \n");
        
        String entQuery = getInClause(userEntityIds, certificationId, filterColumn,  USER_ENT_STATS_QUERY) + groupByUserEntityIdClause;
        
        totalQuery.append(entQuery);
        totalQuery.append(" ) " + USER_STATS_GROUP_BY_CLAUSE);
        
        return totalQuery.toString();
    }
    
    /**
     * Replaces the first '?' in query with certificationId, then appends the ids as a literal IN
     * list. Every 1000 ids it closes the list and opens "OR filterColumn in (". Example: 2500 ids
     * give lists of 1000, 1000 and 500 joined by OR, and ids 5 and 6 give " ( 5,6 ) ". A null
     * certificationId throws NullPointerException on toString.
     */
    public static String getInClause(List<Long> userEntityIds, Long certificationId, String filterColumn, String query) {
        query = StringUtils.replace(query, "?",certificationId.toString(),1);
        StringBuffer buf = new StringBuffer(query);
        buf.append(" ( ");
        for(int i = 0; i < userEntityIds.size(); i++) {
            if(i > 0) {
                // True at the 1001st, 2001st and later ids, which each start a new list instead of
                // adding a comma.
                if(i%1000 == 0)
                     buf.append(" )  OR  " + filterColumn + " in " + " ( ");
                else
                    buf.append(",");
            }
            buf.append(userEntityIds.get(i));
        }
        buf.append(" ) ");
        return buf.toString();
    }
    
    /**
     * Builds the task-based per-user query. A user branch lists each user of the task with zero
     * counts, so users with no child actions still get a row. The role, account and entitlement
     * branches count the task's actions by parent user, and the outer wrapper sums them per entity
     * id. The task uid and ids are written into the SQL text rather than bound.
     */
    private String getTaskBasedQueryForUserStats(List<Long> userEntityIds, String taskUid) {
        StringBuffer totalQuery = new StringBuffer();
        // The task uid is embedded in SQL string literals, so quotes are doubled
        String escapedTaskUid = StringUtils.replace(taskUid, "'", "''");
        
        String userQueryWithTaskUid = 
            " select entity_id as entity_id,\n" +
            "       0 as total_user_role, 0 as completed_user_role\n" +
            "       ,0 as total_user_acct, 0 as completed_user_acct, 0 as total_user_ent_asgn, 0 as completed_user_ent_asgn\n" +
            "  from cert_task_action\n" +
            "    where task_uid = '" + escapedTaskUid + "' \n" + 
            "      and entity_type = " + EntityType.USER.key() + 
            "      and entity_id in  ";
        
        String roleQueryWithTaskUid = 
            "select parent_entity_id as entity_id,\n" +
            "       count(entity_id) as total_user_role, count(action) as completed_user_role\n" +
            "       ,0 as total_user_acct, 0 as completed_user_acct, 0 as total_user_ent_asgn, 0 as completed_user_ent_asgn\n" +
            "  from cert_task_action\n" +
            "    where task_uid = '" + escapedTaskUid + "' \n" + 
            "      and entity_type = " + EntityType.USER_ROLE.key() + "\n" +
            "      and parent_entity_type = " + EntityType.USER.key() + 
            "      and parent_entity_id in ";

        String accountQueryWithTaskUid = 
            " select parent_entity_id as entity_id,\n" +
            "        0 as total_user_role, 0 as completed_user_role,\n" +
            "       count(entity_id) as total_user_acct, count(action) as completed_user_acct\n" +
            "       , 0 as total_user_ent_asgn, 0 as completed_user_ent_asgn\n" +
            "  from cert_task_action\n" +
            "    where task_uid = '" + escapedTaskUid + "' \n" + 
            "      and entity_type = " + EntityType.ACCOUNT.key() + "\n" +
            "      and parent_entity_type = " + EntityType.USER.key() + 
            "      and parent_entity_id in";

        String entQueryWithTaskUid = 
            "select parent_entity_id as entity_id, \n" +
            "         0 as total_user_role, 0 as completed_user_role, 0 as total_user_acct, 0 as completed_user_acct,\n" +
            "       count(entity_id) as total_user_ent_asgn, count(action) as completed_user_ent_asgn\n" +
            "  from cert_task_action\n" +
            "    where task_uid = '" + escapedTaskUid + "' \n" + 
            "      and entity_type = " + EntityType.ACCOUNT_ATTRIBUTE_VALUE.key() + "\n" +
            "      and parent_entity_type = " + EntityType.USER.key() + 
            "      and parent_entity_id in ";
        
        totalQuery.append(USER_EID_STATS_QUERY + " (  \n");
        
        // getQuestionMarks supplies placeholders for the ids, which replaceQuestionMarks then
        // swaps for the ids in order. The user branch groups by entity_id, while the other three
        // group by parent_entity_id.
        userQueryWithTaskUid += " ( " + DaoUtils.getQuestionMarks(userEntityIds) + " ) " + USER_STATS_GROUP_BY_CLAUSE;
        userQueryWithTaskUid = replaceQuestionMarks(userQueryWithTaskUid, userEntityIds);
        totalQuery.append(userQueryWithTaskUid);
        totalQuery.append(" \n UNION \n");

        roleQueryWithTaskUid += " ( " + DaoUtils.getQuestionMarks(userEntityIds) + " ) " +
                                GROUP_BY_PARENT_EID_CLAUSE;
        roleQueryWithTaskUid = replaceQuestionMarks(roleQueryWithTaskUid, userEntityIds);
        totalQuery.append(roleQueryWithTaskUid);
        totalQuery.append(" \n UNION \n");
        
        accountQueryWithTaskUid += " ( " + DaoUtils.getQuestionMarks(userEntityIds) + " ) " +
                                   GROUP_BY_PARENT_EID_CLAUSE;
        accountQueryWithTaskUid = replaceQuestionMarks(accountQueryWithTaskUid, userEntityIds);
        totalQuery.append(accountQueryWithTaskUid);
        totalQuery.append(" \n UNION \n");

        entQueryWithTaskUid += " ( " + DaoUtils.getQuestionMarks(userEntityIds) + " ) " +
                               GROUP_BY_PARENT_EID_CLAUSE;
        entQueryWithTaskUid = replaceQuestionMarks(entQueryWithTaskUid, userEntityIds);
        totalQuery.append(entQueryWithTaskUid);
        totalQuery.append(" ) " + USER_STATS_GROUP_BY_CLAUSE);
        
        return totalQuery.toString();
    }
    
    /**
     * Replaces one '?' per id, each time the first one still left, so ids fill placeholders from
     * left to right. Example: "in ( ?,? )" with ids 7 and 9 becomes "in ( 7,9 )".
     */
    private String replaceQuestionMarks(String str, List<Long> ids) {
        for (Long id : ids) {
            str = StringUtils.replace(str, "?", id.toString(), 1);
        }
        return str;
    }
    
    /**
     * Reads the entity id and then the role, account and entitlement total and completed pairs by
     * position, as USER_EID_STATS_QUERY selects them; all seven must be non-null numbers.
     */
    private static final class UserCertUserEntityStatsMappper implements RowMapper {
        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            UserCertificationUserEntityStats stats = new UserCertificationUserEntityStats();
            
            stats.setUserEntityId(resultSet.getBigDecimal(1).longValue());
            stats.setRoleAsgnTotal(resultSet.getBigDecimal(2).longValue());
            stats.setRoleAsgnComplete(resultSet.getBigDecimal(3).longValue());
            stats.setAccountTotal(resultSet.getBigDecimal(4).longValue());
            stats.setAccountComplete(resultSet.getBigDecimal(5).longValue());
            stats.setEntitlementAsgnTotal(resultSet.getBigDecimal(6).longValue());
            stats.setEntitlementAsgnComplete(resultSet.getBigDecimal(7).longValue());
            
            return stats;
        }
    }

    
    /**
     * Returns a map of UserCertificationEntityStats indexed by certification id.
     * 
     * @param userCertIds  the user certification ids
     */
    @Override
    public Map<Long, UserCertificationEntityStats> getUserCertStatsMap(List<Long> userCertIds) {

        // Builds one query over all the given cert ids, with no batching. Each of the four
        // branches gets its own copy of the placeholder list, so the bind array holds the ids four
        // times. Example with ids 4, 8 and 9: k takes 0, 3, 6 and 9, and params becomes [4,8,9,
        // 4,8,9, 4,8,9, 4,8,9].
        logger.entering(CLASSNAME, "getUserCertStatsMap");

            StringBuilder totalQuery = new StringBuilder();
            totalQuery.append(DASHBOARD_STATS_QUERY);

            // One placeholder string is reused in all four branches, which is why params repeats
            // the ids.
            String questionMarks = DaoUtils.getQuestionMarks(userCertIds);
            String userQuery = USER_STATS_QUERY + questionMarks + "  ) \n" + GROUP_BY_CERT_ID_CLAUSE;
            totalQuery.append(userQuery + " union \n");

            String roleQuery = ROLE_STATS_QUERY + questionMarks + "  )  \n " + GROUP_BY_CERT_ID_CLAUSE;
            totalQuery.append(roleQuery + " union \n");

            String accountQuery = ACCOUNT_STATS_QUERY + questionMarks + "  )  \n " + GROUP_BY_CERT_ID_CLAUSE;
            totalQuery.append(accountQuery + " union \n");

            String entitlementQuery = ENT_STATS_QUERY + questionMarks + "  )  \n " + GROUP_BY_CERT_ID_CLAUSE;
            totalQuery.append(entitlementQuery);

            // Closes the parenthesis opened by DASHBOARD_STATS_QUERY and groups the summed
            // branches per certification.
            totalQuery.append(" \n  )  group by cert_id \n");

            
            JdbcTemplate jTemplate = getJdbcTemplate();
            Long[] params = new Long[userCertIds.size()*4];
            for(int i = 0, k=0; i< 4 ; i++, k+=userCertIds.size())
            for (int j=0; j < userCertIds.size(); j++) {
                params[k+j] = userCertIds.get(j);
            }
            logger.log(Level.FINE, "---> List of cert Ids for stats map: "+userCertIds.toString());
            logger.log(Level.FINE, "-----> Getting map of certification stats with query : " + totalQuery.toString());
            long t = System.currentTimeMillis();
            List<UserCertificationEntityStats> certStats = jTemplate.query(totalQuery.toString(), params, 
                                                                           new UserCertStatsMappper());
            logger.log(Level.FINE, "-----> Finished getting map of certification stats, took " + (System.currentTimeMillis() - t) + " millis.");
            // Certifications with no rows in any of the four tables are absent from the map.
            Map<Long, UserCertificationEntityStats> statsMap = new HashMap<Long, UserCertificationEntityStats>();

            if (certStats != null && !certStats.isEmpty()) {
                for (UserCertificationEntityStats s : certStats) {
                    statsMap.put(s.getCertId(), s);
                }
            }

        logger.exiting(CLASSNAME, "getUserCertStatsMap");

        return statsMap;
    }

    
    /**
     * Reads the nine numeric columns of DASHBOARD_STATS_QUERY by position, cert id first; all must
     * be non-null.
     */
    private static final class UserCertStatsMappper implements RowMapper {
        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            UserCertificationEntityStats stats = new UserCertificationEntityStats();
            stats.setCertId(resultSet.getBigDecimal(1).longValue());
            stats.setUserTotal(resultSet.getBigDecimal(2).longValue());
            stats.setUserComplete(resultSet.getBigDecimal(3).longValue());
            stats.setRoleAsgnTotal(resultSet.getBigDecimal(4).longValue());
            stats.setRoleAsgnComplete(resultSet.getBigDecimal(5).longValue());
            stats.setAccountTotal(resultSet.getBigDecimal(6).longValue());
            stats.setAccountComplete(resultSet.getBigDecimal(7).longValue());
            stats.setEntitlementAsgnTotal(resultSet.getBigDecimal(8).longValue());
            stats.setEntitlementAsgnComplete(resultSet.getBigDecimal(9).longValue());
            
            return stats;
        }
    }

    
    /**
     * Returns an aggregated UserCertificationEntityStats.
     * 
     * @param taskUid  the task uid
     */
    @Override
    public UserCertificationEntityStats getUserCertTaskStats(String taskUid) {
         // Sums user, role, account and entitlement action counts for one task. Each branch counts
         // cert_task_action rows of one entity type, and the three child branches also require a
         // user parent; the outer query sums them per task uid. A task with no matching actions
         // yields no rows, and a new UserCertificationEntityStats is returned instead.
         StringBuilder totalQuery = new StringBuilder();
         
        String groupByTaskUidClause = "\n group by task_uid \n";
        // The task uid is embedded in SQL string literals, so quotes are doubled
        String escapedTaskUid = StringUtils.replace(taskUid, "'", "''");
        // The wrapper opened here is closed, together with its group by, after the last branch.
        totalQuery.append( TASK_STATS_QUERY);

        String userQuery =
            "select task_uid ,\n" +
            "       count(entity_id) as total_user, count(action) as completed_user,\n" +
            "       0 as total_user_role, 0 as completed_user_role, 0 as total_user_acct, 0 as completed_user_acct, 0 as total_user_ent_asgn, 0 as completed_user_ent_asgn\n" +
            "  from cert_task_action\n" +
            "    where task_uid = '" + escapedTaskUid + "' \n" + 
            "      and entity_type = " + EntityType.USER.key() +
            groupByTaskUidClause;

        totalQuery.append(userQuery + " union \n");
        
        String roleQuery = 
            "select task_uid,\n" +
            "       0 as total_user, 0 as completed_user,\n" +
            "       count(entity_id) as total_user_role, count(action) as completed_user_role," +
            "0 as total_user_acct, 0 as completed_user_acct, 0 as total_user_ent_asgn, 0 as completed_user_ent_asgn\n" +
            "  from cert_task_action\n" +
            "    where task_uid = '" + escapedTaskUid + "' \n" + 
            "      and entity_type = " + EntityType.USER_ROLE.key() + "\n" +
            "      and parent_entity_type = " + EntityType.USER.key() + 
            groupByTaskUidClause;

        totalQuery.append(roleQuery + " union \n");

        String accountQuery = 
            "select task_uid,\n" +
            "       0 as total_user, 0 as completed_user, 0 as total_user_role, 0 as completed_user_role,\n" +
            "       count(entity_id) as total_user_acct, count(action) as completed_user_acct\n" +
            "       , 0 as total_user_ent_asgn, 0 as completed_user_ent_asgn\n" +
            "  from cert_task_action\n" +
            "    where task_uid = '" + escapedTaskUid + "' \n" + 
            "      and entity_type = " + EntityType.ACCOUNT.key() + "\n" +
            "      and parent_entity_type = " + EntityType.USER.key() + 
            groupByTaskUidClause;

        totalQuery.append(accountQuery + " union \n");

        String entitlementQuery = 
            "select task_uid ,\n" +
            "       0 as total_user, 0 as completed_user, 0 as total_user_role, 0 as completed_user_role, 0 as total_user_acct, 0 as completed_user_acct,\n" +
            "       count(entity_id) as total_user_ent_asgn, count(action) as completed_user_ent_asgn\n" +
            "  from cert_task_action\n" +
            "    where task_uid = '" + escapedTaskUid + "' \n" + 
            "      and entity_type = " + EntityType.ACCOUNT_ATTRIBUTE_VALUE.key() + "\n" +
            "      and parent_entity_type = " + EntityType.USER.key() + 
            groupByTaskUidClause;

        totalQuery.append(entitlementQuery);

        totalQuery.append(" \n  ) " + groupByTaskUidClause);

        JdbcTemplate jTemplate = getJdbcTemplate();
        // taskStatsMapper skips column 1, the task uid, so no cert id is set on the result.
        List<UserCertificationEntityStats> certStats = jTemplate.query(totalQuery.toString(), new taskStatsMapper());
        
        if (certStats.isEmpty()) {
            return new UserCertificationEntityStats();
        }
        
        return certStats.get(0);
    }

    /**
     * Sets the percent complete and total count on each CatalogItemWrapper in w, keyed by
     * entitlement definition id, from that definition's account-entitlement assignments in the
     * certification. With a task uid, only rows last reviewed by that task count. Definition ids
     * are sent in chunks of the inherited JDBC_BATCH_SIZE. Wrappers with no matching rows keep
     * their earlier values.
     */
    @Override
    public void getEntAsgnPct(long certid, String taskUid, Map<Long, CatalogItemWrapper> w) {
        // pct is 100 times the share of rows with a last action. Example: 2 of 3 rows acted on
        // gives 66.67, which Number.longValue truncates to 66 before it is stored.
        String q = "SELECT ent_defn_id, \n" +
            "100*(count(case when certd_acct_ent_asgn.last_action is not null then 1 else null end)/count(user_id)) as pct, \n" +
            "COUNT(USER_ID) as total \n" +
            "FROM certd_acct_ent_asgn \n" +
            "JOIN certs_acct_ent_asgn ON certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id \n" +
            "WHERE certd_acct_ent_asgn.cert_id = :certId \n" +
            "AND certs_acct_ent_asgn.ent_defn_id in (:defnIds) group by ent_defn_id";
            
        if (taskUid != null) {
            q = "SELECT ent_defn_id, \n" +
            "100*(count(case when certd_acct_ent_asgn.last_action is not null then 1 else null end)/count(user_id)) as pct, \n" + 
            "COUNT(USER_ID) as total \n" +
            "FROM certd_acct_ent_asgn \n" +
            "JOIN certs_acct_ent_asgn ON certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id \n" +
            "WHERE certd_acct_ent_asgn.cert_id = :certId \n" +
            "AND certd_acct_ent_asgn.last_reviewer_task_uid = :taskUid \n" +
            "AND certs_acct_ent_asgn.ent_defn_id in (:defnIds) \n" +
            "GROUP by ent_defn_id";
        }

        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        Map<String,Object> params = new HashMap<String,Object>();

        List<java.lang.Long> ids = new ArrayList<java.lang.Long>(w.keySet());
        ListBatcher<Long> batcher = new ListBatcher<Long>(ids, JDBC_BATCH_SIZE);
        while (batcher.hasValues()) {
            List<Long> idBatch = batcher.getValues();


            // A fresh map per chunk carries the cert id, the chunk and, when present, the task
            // uid.
            params = new HashMap<String,Object>();
            params.put("certId",certid);
            params.put("defnIds", idBatch);
            if (taskUid != null) {
                params.put("taskUid",taskUid);
            }

            List<Map<String, Object>> rows =
                jTemplate.queryForList(q, params);


            if ( rows != null ) {
                for (Map row : rows) {
                    // Spring's column maps match these keys to column labels without regard to
                    // case. The id column must arrive as BigDecimal for this cast. Every id in the
                    // IN list is a key of w, so each returned row finds its wrapper.
                    Long defnId = ((BigDecimal)row.get("ent_defn_id")).longValue();
                    Long pct = ((Number)row.get("pct")).longValue();
                    final CatalogItemWrapper wrap = w.get(defnId);
                    wrap.setPercentComplete(pct.intValue());
                    Long total = ((Number)row.get("total")).longValue();
                    wrap.setTotalCount(total);
                }
            }
            batcher.next();
        }
    }

    /**
     * Role counterpart of getEntAsgnPct over certds_user_role_asgn, keyed by role id. The percent
     * is 100*count/count; for example 1 of 3 gives 33.33, truncated to 33.
     */
    @Override
    public void getRolePct(long certid, String taskUid, Map<Long, CatalogItemWrapper> w) {
        String q = "SELECT role_id, \n" +
            "100*count(case when last_action is not null then 1 else null end)/COUNT(user_id) as pct, \n" +
            "COUNT(USER_ID) as total \n" +
            "FROM certds_user_role_asgn \n" +
            "WHERE cert_id = :certId \n" +
            "AND role_id in (:roleIds) \n" +
            "GROUP BY role_id";

        if (taskUid != null) {
            q = "SELECT role_id, \n" +
            "100*count(case when last_action is not null then 1 else null end)/COUNT(user_id) as pct, \n" + 
            "COUNT(USER_ID) as total \n" +
            "FROM certds_user_role_asgn \n" +
            "WHERE cert_id = :certId \n" +
            "AND last_reviewer_task_uid = :taskUid \n" +
            "AND role_id in (:roleIds) \n" +
            "GROUP BY role_id";
        }

        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        Map<String,Object> params = new HashMap<String,Object>();

        List<java.lang.Long> ids = new ArrayList<java.lang.Long>(w.keySet());
        ListBatcher<Long> batcher = new ListBatcher<Long>(ids, JDBC_BATCH_SIZE);
        while (batcher.hasValues()) {
            List<Long> idBatch = batcher.getValues();


            params = new HashMap<String,Object>();
            params.put("certId",certid);
            params.put("roleIds", idBatch);

            if (taskUid != null) {
                params.put("taskUid",taskUid);
            }

            List<Map<String, Object>> rows =
                jTemplate.queryForList(q, params);


            if ( rows != null ) {
                for (Map row : rows) {
                    // As in getEntAsgnPct, role_id must arrive as BigDecimal, and every returned
                    // role id is a key of w because the query is limited to the chunk's keys.
                    Long roleId = ((BigDecimal)row.get("role_id")).longValue();
                    Long pct = ((Number)row.get("pct")).longValue();
                    final CatalogItemWrapper wrap = w.get(roleId);
                    wrap.setPercentComplete(pct.intValue());
                    Long total = ((Number)row.get("total")).longValue();
                    wrap.setTotalCount(total);
                }
            }
            batcher.next();
        }
    }

    /**
     * App-instance counterpart. Accounts are grouped by the endpoint_id of their certs_account
     * row, and w is keyed by that endpoint id.
     */
    @Override
    public void getAppInstPct(long certid, String taskUid, Map<Long, CatalogItemWrapper> w) {
        String q = "SELECT certs_account.endpoint_id as endpoint_id,\n" +
            "100*count(case when certd_user_acct.last_action is not null then 1 else null end)/COUNT(user_id) as pct, \n" +
            "COUNT(USER_ID) as total \n" +
            "FROM certd_user_acct\n" +
            "JOIN certs_account on certs_account.id = certd_user_acct.account_id\n" +
            "WHERE certd_user_acct.cert_id = :certId \n" +
            "AND certs_account.endpoint_id in (:epIds) \n" +
            "GROUP BY certs_account.endpoint_id";

        if (taskUid != null) {
            q = "SELECT certs_account.endpoint_id as endpoint_id, \n" +
            "100*count(case when certd_user_acct.last_action is not null then 1 else null end)/COUNT(user_id) as pct, \n" +
            "COUNT(USER_ID) as total \n" +
            "FROM certd_user_acct \n" +
            "JOIN certs_account on certs_account.id = certd_user_acct.account_id \n" +
            "WHERE certd_user_acct.cert_id = :certId \n" +
            "AND certd_user_acct.last_reviewer_task_uid = :taskUid \n" +
            "AND certs_account.endpoint_id in (:epIds)\n" +
            "GROUP BY certs_account.endpoint_id";
        }

        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        Map<String,Object> params = new HashMap<String,Object>();

        List<java.lang.Long> ids = new ArrayList<java.lang.Long>(w.keySet());
        ListBatcher<Long> batcher = new ListBatcher<Long>(ids, JDBC_BATCH_SIZE);
        while (batcher.hasValues()) {
            List<Long> idBatch = batcher.getValues();


            params = new HashMap<String,Object>();
            params.put("certId",certid);
            params.put("epIds", idBatch);

            if (taskUid != null) {
                params.put("taskUid",taskUid);
            }

            List<Map<String, Object>> rows =
                jTemplate.queryForList(q, params);


            if ( rows != null ) {
                for (Map row : rows) {
                    Long epId = ((BigDecimal)row.get("endpoint_id")).longValue();
                    Long pct = ((Number)row.get("pct")).longValue();
                    final CatalogItemWrapper wrap = w.get(epId);
                    wrap.setPercentComplete(pct.intValue());
                    Long total = ((Number)row.get("total")).longValue();
                    wrap.setTotalCount(total);
                }
            }
            batcher.next();
        }
    }

    /**
     * Same positional layout as UserCertStatsMappper, but column 1 holds the task uid and is not
     * read.
     */
    private static final class taskStatsMapper implements RowMapper {
        public Object mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            UserCertificationEntityStats stats = new UserCertificationEntityStats();
            stats.setUserTotal(resultSet.getBigDecimal(2).longValue());
            stats.setUserComplete(resultSet.getBigDecimal(3).longValue());
            stats.setRoleAsgnTotal(resultSet.getBigDecimal(4).longValue());
            stats.setRoleAsgnComplete(resultSet.getBigDecimal(5).longValue());
            stats.setAccountTotal(resultSet.getBigDecimal(6).longValue());
            stats.setAccountComplete(resultSet.getBigDecimal(7).longValue());
            stats.setEntitlementAsgnTotal(resultSet.getBigDecimal(8).longValue());
            stats.setEntitlementAsgnComplete(resultSet.getBigDecimal(9).longValue());
            
            return stats;
        }
    }

    /**
     * find the certifications which don't have any statistics rows
     */
    @Override
    public List<Long> findCertificationsWithoutStatistics() throws DataAccessException {
        // Lists cert_certs ids that have no certd_stats row at all, for example certifications for
        // which insertCertStats never ran.
        JdbcTemplate jTemplate = getJdbcTemplate();
                
        String sqlStr = "SELECT id FROM cert_certs  WHERE ID NOT IN (SELECT DISTINCT cert_id FROM certd_stats)";
        
        List<Long> retList = jTemplate.queryForList(sqlStr, Long.class);
        
        if (retList == null) {
            retList = Collections.emptyList();
        }
        
        return retList;
        
    }
}
