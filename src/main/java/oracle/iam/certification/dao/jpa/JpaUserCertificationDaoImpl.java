/*
 * Persists and queries the per-user line items of an identity certification. These are the
 * CERTD_USER rows, their child decision rows for role, account and entitlement assignments, the
 * snapshot tables those rows point at, and the CERT_TASK_ACTION rows that hold each reviewer
 * task's decisions. Read paths build native SQL from static text, DaoQueries resolver maps and the
 * SearchCriteria, then DaoUtils binds the values in text order and maps the rows, and paging comes
 * last through setFirstResult and setMaxResults. Write paths either run one statement per item or
 * pass ListBatcher chunks to JdbcTemplate batch updates. The two static lookup tables are filled
 * once in the static initializer and are only read after that.
 */
package oracle.iam.certification.dao.jpa;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.UserCertificationFilters;
import oracle.iam.platform.utils.logging.SuperLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.persistence.Query;
import javax.persistence.TemporalType;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.context.ContextManager;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import java.math.BigDecimal;
import java.util.LinkedList;
import javax.persistence.EntityManager;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import java.sql.Types;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IdentityCertification;
import java.util.Date;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.certification.vo.IDCRoleUser;
import org.springframework.beans.BeanUtils;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.dao.domain.CertificationEntity;
import java.util.logging.Level;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * DAO for the user line items of a certification. Each query below ends in "where 1=1" so that
 * callers can append filter fragments that all start with " AND " without checking whether a WHERE
 * clause already exists.
 * <p>
 * It covers the per-user rows of a certification: user accounts, account attributes, user roles and
 * their task actions. Most writes come in two forms, one through the JPA entity manager and one
 * through a JdbcTemplate with the same SQL shape, so a change to columns or parameter order must
 * be made in both. Certification decisions on a user's roles, accounts and account attributes: the
 * *Jdbc methods batch updates through a JdbcTemplate, the rest run JPA named or native queries.
 * For the decision and snapshot tables it builds native SQL from table and column names chosen by
 * entity type, and binds every value as a parameter.
 * <p>
 * Phase-2, page-2 certification line items: each query is built in one pass: the base SQL, then
 * filters resolved from the search criteria, then an optional sort, and every bound value is
 * appended in order to one shared ResolvedQueryParam list.
 */
@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class JpaUserCertificationDaoImpl extends BaseJpaDao
        implements UserCertificationDao, CertificationConstants {

    // Only FINEST-level traces go through this logger: the final text of the flat
    // account-attribute query with its resolved parameters, and the start and finish times of the
    // queries that use it.
    private Logger logger = SuperLogger.getLogger();

    // Selects the entity id of each user line item of one certification, and its only placeholder
    // is the certification id inside the certd_user join. The left joins to accounts, roles,
    // entitlement assignments and user UDFs are there so that appended filters can name those
    // tables. Each of those joins can repeat a user on several rows.
    public static final String QUERY_ENTITY_ID_BATCH = "select\n" +
        "certd_user.entity_id\n" +
        "from\n" +
        "certs_user\n" +
        "join certd_user on certs_user.id = certd_user.user_id and\n" +
        "certd_user.cert_id= ?\n" +
        "left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n" +
        "left join certs_account on certs_account.id = certd_user_acct.account_id\n" +
        "left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n" +
        "left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n" +
        "left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\n" +
        "left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n" +
        "left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n" +
        " where 1=1\n";

    // Same shape as QUERY_ENTITY_ID_BATCH plus an inner join to cert_task_action, so only line
    // items that have an action row for the task remain. Placeholders bind in text order:
    // certification id, then task uid. The entity type is spliced in from EntityType.USER.key().
    // getUserEntityIdsByFilter uses this text when a task uid is given and the lite form is not
    // allowed.
    public static final String QUERY_ENTITY_ID_WITH_TASK_UID = "select\n" +
        "certd_user.entity_id\n" +
        "from\n" +
        "certs_user\n" +
        "join certd_user on certs_user.id = certd_user.user_id and\n" +
        "certd_user.cert_id= ?\n" +
        "join cert_task_action on certd_user.entity_id = cert_task_action.entity_id and cert_task_action.task_uid = ? and cert_task_action.entity_type =" + CertificationConstants.EntityType.USER.key() + "\n" +
        "left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n" +
        "left join certs_account on certs_account.id = certd_user_acct.account_id\n" +
        "left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n" +
        "left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n" +
        "left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\n" +
        "left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n" +
        "left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n" +
        " where 1=1\n";

    // Lite form of the entity id query. Only CERTS_USER, CERTD_USER and the user UDF table are
    // joined, and the single placeholder is the certification id. getUserEntityIdsByFilter carries
    // an inline copy of this same text.
    public static final String QUERY_ENTITY_ID_LITE_DB = "SELECT CERTD_USER.ENTITY_ID\n" + "FROM\n"
            + "CERTS_USER\n" + "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
            + "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";

    // Lite task form: the placeholders are the certification id and then the task uid, and the
    // task action entity type is the literal 9 written into the text. The cert_task_action line
    // ends in a space instead of a newline, and that space keeps it apart from the LEFT JOIN that
    // follows.
    public static final String QUERY_ENTITY_ID_LITE_TASK = "SELECT CERTD_USER.ENTITY_ID\n" + "FROM\n"
            + "CERTS_USER\n"
            + "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
            + "JOIN CERT_TASK_ACTION ON CERTD_USER.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID AND CERT_TASK_ACTION.TASK_UID = ? AND CERT_TASK_ACTION.ENTITY_TYPE = 9 "
            + "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";

    // Counts distinct user ids, so a user is counted once however many rows the joins produce; the
    // only placeholder is the certification id.
    public static final String QUERY_COUNT_USER_LITE_DB = "SELECT COUNT(DISTINCT CERTD_USER.USER_ID) \n" + "FROM\n"
            + "CERTS_USER\n" + "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
            + "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";

    // Task-scoped count: COUNT(*) counts the joined rows, one per user line item that has a
    // matching cert_task_action row for the task. Placeholders are the certification id, then the
    // task uid.
    public static final String QUERY_COUNT_USER_LITE_TASK = "SELECT COUNT(*)\n" + "FROM\n" + "CERTS_USER\n"
            + "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
            + "JOIN CERT_TASK_ACTION ON CERTD_USER.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID AND CERT_TASK_ACTION.TASK_UID = ? AND CERT_TASK_ACTION.ENTITY_TYPE = 9 "
            + "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";

    // Closes a subquery that a caller opened with 'SELECT COUNT(*) FROM (' and starts a new WHERE
    // clause, so filters appended after it act on the outer select. countIDCUsersByBatch passes it
    // only for the full, non-lite count.
    public static final String QUERY_TRAILER = " ) WHERE 1=1 ";

    // Lite task variant of the user list. Its decision columns come from cert_task_action (action
    // date, action, reviewer id, task uid) instead of certd_user. The comments fall back to the
    // action comments through NVL when the line item has none. Placeholders bind language,
    // certification id and task uid, and getIDCUsersResultList inlines the same text.
    public static final String QUERY_GET_CERTS_USER_BATCH_LITE_TASK = "select lkv.LKV_DECODED as employeetype, certs_user.*, certd_user.cert_id, UPPER(certd_user.certified_by) AS certified_by, \n" +
        "cert_task_action.action_date as certification_date, cert_task_action.action \n" +
        "as works_for_me, certd_stats.percent_complete, certd_user.phase_decision_conflict, \n" +
        "NVL(certd_user.comments,cert_task_action.action_comments) as cert_comments, certd_user.reports_to, \n" +
        "certd_user.entity_id, cert_task_action.action as last_action, \n" +
        "cert_task_action.reviewer_id as last_reviewer_id, cert_task_action.task_uid \n" +
        "as last_reviewer_task_uid from\n" +
        "certs_user \n" +
        "join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') \n" +
        "join certd_user on certs_user.id = certd_user.user_id and certd_user.cert_id= ? \n" +
        "join certd_stats on certd_user.entity_id = certd_stats.line_item_id and certd_user.cert_id= certd_stats.cert_id \n" +
        "join cert_task_action on certd_user.entity_id = cert_task_action.entity_id\n" +
        "  and cert_task_action.task_uid = ? and cert_task_action.entity_type = 9 \n" +
        "where 1=1\n";

    // Lite user list without a task. The placeholders are the locale language for the lkv join and
    // then the certification id, which sits in the lkv ON clause and not in the certd_user join.
    // Because lkv is an inner join, a user whose EMPLOYEETYPE has no Lookup.Users.Role entry in
    // that language is not returned.
    public static final String QUERY_GET_CERTS_USER_BATCH_LIST_DB = "select  lkv.LKV_DECODED as employeetype,certs_user.*,\n" +
        "certd_user.cert_id,\n" +
        "UPPER(certd_user.certified_by) AS certified_by,\n" +
        "certd_user.certification_date,\n" +
        "certd_user.works_for_me,\n" +
        "certd_stats.percent_complete,\n" +
        "certd_user.phase_decision_conflict,\n" +
        "certd_user.comments as cert_comments,\n" +
        "certd_user.reports_to,\n" +
        "certd_user.entity_id,\n" +
        "certd_user.last_action,\n" +
        "certd_user.last_reviewer_id,\n" +
        "certd_user.last_reviewer_task_uid\n" +
        "from\n" +
        "certs_user\n" +
        "join certd_user on certs_user.id = certd_user.user_id\n" +
        "join certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\n" +
        "join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\n" +
        "certd_user.cert_id = ?\n" +
        "where 1=1\n";

    // Full user list without a task. The left joins let filters reach roles, accounts and
    // entitlements, and DISTINCT folds the duplicate rows those joins create back into one row per
    // line item. Placeholders are the language, then the certification id.
    public static final String QUERY_GET_CERTS_USER_BATCH = "select  \n" +
        "distinct lkv.LKV_DECODED as employeetype,certs_user.*,\n" +
        "certd_user.cert_id,\n" +
        "UPPER(certd_user.certified_by) AS certified_by,\n" +
        "certd_user.certification_date,\n" +
        "certd_user.works_for_me,\n" +
        "certd_stats.percent_complete,\n" +
        "certd_user.phase_decision_conflict,\n" +
        "certd_user.comments as cert_comments,\n" +
        "certd_user.reports_to,\n" +
        "certd_user.entity_id,\n" +
        "certd_user.last_action,\n" +
        "certd_user.last_reviewer_id,\n" +
        " certd_user.last_reviewer_task_uid\n" +
        " from\n" +
        "certs_user\n" +
        "join certd_user on certs_user.id = certd_user.user_id \n" +
        "join certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\n" +
        "join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\n" +
        "certd_user.cert_id= ?\n" +
        "left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n" +
        "left join certs_account on certs_account.id = certd_user_acct.account_id\n" +
        "left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n" +
        "left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n" +
        "left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\n" +
        "left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n" +
        "left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n" +
        " where 1=1\n";

    // Full user list for one task. It is like QUERY_GET_CERTS_USER_BATCH, but the decision columns
    // come from that task's cert_task_action row, and only line items that have such a row are
    // kept. Placeholders bind language, certification id and task uid in that order, and callers
    // build their predefined parameter arrays in the same order.
    public static final String QUERY_GET_CERTS_USER_WITH_TASK_UID = "select \n" +
        "distinct lkv.LKV_DECODED as employeetype,certs_user.*,\n" +
        "certd_user.cert_id,\n" +
        "UPPER(certd_user.certified_by) AS certified_by,\n" +
        "cert_task_action.action_date as certification_date,\n" +
        "cert_task_action.action as works_for_me,\n" +
        "certd_stats.percent_complete,\n" +
        "certd_user.phase_decision_conflict,\n" +
        "NVL(certd_user.comments,cert_task_action.action_comments) as cert_comments,\n" +
        "certd_user.reports_to,\n" +
        "certd_user.entity_id,\n" +
        "cert_task_action.action as last_action,\n" +
        "cert_task_action.reviewer_id as last_reviewer_id,\n" +
        " cert_task_action.task_uid as last_reviewer_task_uid\n" +
        " from\n" +
        "certs_user\n" +
        "join certd_user on certs_user.id = certd_user.user_id \n" +
        "join certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\n" +
        "join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\n" +
        "certd_user.cert_id= ?\n" +
        "join cert_task_action on certd_user.entity_id = cert_task_action.entity_id and cert_task_action.task_uid = ? and cert_task_action.entity_type =" + CertificationConstants.EntityType.USER.key() + "\n"
            + "left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n" +
        "left join certs_account on certs_account.id = certd_user_acct.account_id\n" +
        "left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n" +
        "left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n" +
        "left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\n" +
        "left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n" +
        "left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n" +
        " where 1=1\n";

    // Records a reviewer's decision on one user line item. The six placeholders are, in order:
    // works_for_me, last_action, comments, certified_by, certification_date and entity_id.
    // certifyUser and certifyUserJDBC spell out the same statement inline.
    public static final String QUERY_CERTIFY_USER = "update certd_user\n" +
        "set works_for_me = ?, \n" +
        "last_action= ?, \n" +
        "comments = ?,\n" +
        "certified_by= ? ,\n" +
        "certification_date= ? \n" +
        "where entity_id= ?";

    // Ends with 'in ', so a caller must append a parenthesised placeholder list. The comments
    // value is the first bound parameter and the entity ids follow it.
    public static final String QUERY_UPDATE_USER_COMMENTS = "update certd_user\n" +
        "set comments = ? \n" +
        "where entity_id in ";

    // Twelve placeholders, the last one being ENTITY_ID, for users that already carry an entity
    // id. The column order matches the bindings in insertIDCCertUsers and insertIDCCertUsersJDBC.
    public static final String QUERY_INSERT_IDC_USERS = " INSERT INTO CERTD_USER "
            + "            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
            + "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
            + "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
            + "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?)";

    // Eleven placeholders; ENTITY_ID comes from CERTD_USER_SEQ.NEXTVAL. This form is for users
    // whose entity id is -1.
    public static final String QUERY_INSERT_IDC_USERS_INTERNAL_SEQ = " INSERT INTO CERTD_USER "
            + "            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
            + "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
            + "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
            + "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?,CERTD_USER_SEQ.NEXTVAL)";

    // Maps a filter name to a QueryParam for the task-scoped user list. Each fragment starts with
    // ' AND ', and all but the null test on the action end in an operator that waits for one bound
    // value. getIDCUsersByBatch(Map, ...) merges this map last, so its entries replace any entries
    // with the same key that were merged before it.
    private static final Map<String, QueryParam> ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID = new HashMap<String, QueryParam>();

    // Filter ids that the lite queries can serve. checkUseLiteQuery allows the lite form only when
    // every attribute named in the criteria is in this set.
    private static final Set<String> IDC_USER_ATTRIBUTES_SET = new HashSet<String>();

    static {

        // certd_user.works_for_me
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("status",
                new QueryParam("status", " AND certd_user.works_for_me = ", false));
        // The null test is joined to a comparison, so this entry, like the others, ends in an
        // operator and takes one bound value. A row matches only when works_for_me is null and the
        // bound value is below zero.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("statusNull",
                new QueryParam("statusNull", " AND certd_user.works_for_me is null and 0 > ", false));

        // certs_user risk summaries
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("summaryRisk",
                new QueryParam("summaryRisk", " AND certs_user.summary_risk = ", false));
        // The risk filters compare summary columns stored on certs_user itself, so they need no
        // join beyond the user row.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("roleSummaryRisk",
                new QueryParam("roleSummaryRisk", " AND certs_user.role_summary_risk = ", false));
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("accountSummaryRisk",
                new QueryParam("accountSummaryRisk", " AND certs_user.account_summary_risk = ", false));
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("entitlementSummaryRisk",
                new QueryParam("entitlementSummaryRisk", " AND certs_user.entitlement_summary_risk = ", false));

        // certs_role.entity_display_name
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("roleDisplayName",
                new QueryParam("roleDisplayName", " AND UPPER(certs_role.entity_display_name) like  ", false));
        // certs_account.entity_display_name
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("resourceName",
                new QueryParam("resourceName", " AND UPPER(certs_account.entity_display_name) like  ", false));
        // Name filters wrap the column in UPPER and compare with like. A bound value matches only
        // if it is upper case, and any % wildcards must come with the value, since the fragment
        // adds none.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("entitlementName",
                new QueryParam("entitlementName", " AND UPPER(certs_acct_ent_asgn.glossary_def) like  ", false));
        // The account name filter reads certs_account, which the user lists reach only through
        // their left joins.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("accountName",
                new QueryParam("accountName", " AND UPPER(certs_account.account_name) like  ", false));

        // cert_task_action.action
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("worksForMe",
                new QueryParam("worksForMe", " AND cert_task_action.action = ", false));
        // Stored under worksForMeNull, but its QueryParam is named worksForMe. Its fragment ends
        // in 'is null' with no operator after it, unlike the entries around it.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("worksForMeNull",
                new QueryParam("worksForMe", " AND cert_task_action.action is null ", false));
        // Keeps rows whose action differs from the bound value. Rows with a null action drop out
        // as well, because <> against null is never true in SQL.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("excludeLineItemStatus",
                new QueryParam("excludeLineItemStatus", " AND cert_task_action.action <> ", false));

        // Ids of the user certification filters kept in the IDC user attribute set
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.USER_NAME.getId());
        // Each id added here lets a filter on that attribute, alone or together with other ids in
        // the set, move the user queries to their lite form. The lite form joins only the user,
        // line item, UDF and, where needed, task action and stats tables.
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.ACCOUNT_STATUS.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.WORKS_FOR_ME.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.ACCOUNT_SUMMARY_RISK.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.COMMON_NAME.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.COUNTRYORREGION.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.DEPARTMENTNUBMER.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.EMAIL.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.EMPLOYE_TYPE.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.ENTITLEMENT_SUMMARY_RISK.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.FIRST_NAME.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.GENERATION_QUALIFIER.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.HIRE_DATE.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.IDENTITYSTATUS.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.LAST_NAME.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.LOCATION.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.MANAGER.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.ORG_NAME.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.ROLE_DISPLAY_NAME.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.ROLE_SUMMARY_RISK.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.STATEORPROVINCE.getId());
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.TITLE.getId());
        // The set is never changed after this static block, and class initialization publishes it
        // to every thread that later reads it.
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.USER_SUMMARY_RISK.getId());

    }
    
    // Maps a row of the last-decision query onto a bare IDCUser that carries only its id, IAM user
    // id and works_for_me. ResultSet.getInt returns 0 for SQL NULL, so a line item with no
    // decision comes back as 0, not null.
    private class IDCUserLastCertDecisionMapper implements RowMapper {
        @Override
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            IDCUser user = new IDCUser();
            user.setId(rs.getLong("ID"));
            user.setIamUserId(rs.getLong("IAM_USER_ID"));
            user.setWorksForMe(rs.getInt("WORKS_FOR_ME"));
            return user;
        }        
    }

	// Inserts one CERTD_USER row per user through the entity manager, one native statement per
	// user; a null list does nothing. An entity id of -1 lets the sequence assign the id, and any
	// other value is written as given. Every row starts with PhaseDecisionConflict.NO_CONFLICT.
	@Override
	public void insertIDCCertUsers(List<IDCUser> users) throws DataAccessException {

		if (users != null) {
			for (IDCUser idcUser : users) {
				// The statement text is built again for every user because the two forms differ in
				// their last value.
				String namedQuery = " INSERT INTO CERTD_USER " +
						"            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
						+ "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
						+ "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
						+ "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
						+ ", ?,CERTD_USER_SEQ.NEXTVAL)";

				// an explicit entity id replaces the sequence value
				if (idcUser.getEntityId() != -1)
				{
					// Explicit form: the twelfth placeholder takes the caller's entity id in place
					// of a sequence value.
					namedQuery = " INSERT INTO CERTD_USER " +
							"            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
							+ "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
							+ "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
							+ "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
							+ ", ?, ?)";
				}

				// Positions 1 to 11 bind the same way for both forms. The certification date is
				// bound as TIMESTAMP, so its time of day is kept and not cut down to a date.
				Query query = getEntityManager().createNativeQuery(namedQuery).setParameter(1,
						idcUser.getCertificationId()).setParameter(2, idcUser.getId())
						.setParameter(3, idcUser.getCertificationComments()).setParameter(4, idcUser.getWorksForMe())
						.setParameter(5, idcUser.getReportsToUserId()).setParameter(6, idcUser.getLastAction())
						.setParameter(7, idcUser.getLastReviewerId()).setParameter(8, idcUser.getLastReviewerTaskUid())
						.setParameter(9, idcUser.getCertifiedBy()).setParameter(10, idcUser.getCertificationDate(),
								TemporalType.TIMESTAMP).setParameter(11,
										PhaseDecisionConflict.NO_CONFLICT.getId());

				// The sequence form has only eleven placeholders, so position 12 is bound only for
				// the explicit form.
				if (idcUser.getEntityId() != -1)
				{
					query.setParameter(12, idcUser.getEntityId());
				}
				// Each insert runs at once; nothing on this path is batched.
				query.executeUpdate();
			}
		}
	}

	// JDBC form of insertIDCCertUsers. The users are split by whether they carry an entity id, and
	// each group goes through JdbcTemplate batch updates in chunks that ListBatcher cuts with
	// batchSize. All rows with an id are written before the rows that draw one from
	// CERTD_USER_SEQ.
	@Override
	public void insertIDCCertUsersJDBC(List<IDCUser> users) throws DataAccessException {

		// A null list ends the call before a JdbcTemplate is fetched.
		if (users == null) {
			return;
		}

		JdbcTemplate jTemplate = getJdbcTemplate();

		// An empty list passes the null check above and stops here, so no batch is ever sent with
		// zero rows.
		if (users != null && !users.isEmpty()) {

			// A batch statement has one fixed text, and the two insert forms differ in placeholder
			// count, so the users are split into two groups first. Example: entity ids -1, 500, -1
			// give usersWithEId = [500] and usersWithoutEId with the other two, kept in their
			// original order.
			List<IDCUser> usersWithEId = new ArrayList<IDCUser>();
			List<IDCUser> usersWithoutEId = new ArrayList<IDCUser>();
			for (IDCUser _user : users) {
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

				// ListBatcher walks the list in chunks, with batchSize as its chunk size, and each
				// chunk becomes one batchUpdate call.
				ListBatcher batcher = new ListBatcher<IDCUser>(usersWithEId, batchSize);

				while (batcher.hasValues()) {

					// Declared final so the anonymous setter below can read this chunk, which is
					// the chunk in use while batchUpdate runs.
					final List<IDCUser> userBatch = (List<IDCUser>) batcher.getValues();
					// JdbcTemplate calls setValues once for each index from 0 to getBatchSize() -
					// 1 and sends those rows as one JDBC batch.
					jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {

						public void setValues(PreparedStatement ps, int i) throws SQLException {

							IDCUser idcUser = userBatch.get(i);
							// Numeric values are bound as NUMERIC even when they are null.
							ps.setObject(1, idcUser.getCertificationId(), Types.NUMERIC);
							ps.setObject(2, idcUser.getId(), Types.NUMERIC);
							// String columns go through setString, which takes null directly.
							ps.setString(3, idcUser.getCertificationComments());
							ps.setObject(4, idcUser.getWorksForMe(), Types.NUMERIC);
							ps.setObject(5, idcUser.getReportsToUserId(), Types.NUMERIC);
							ps.setObject(6, idcUser.getLastAction(), Types.NUMERIC);
							ps.setObject(7, idcUser.getLastReviewerId(), Types.NUMERIC);
							ps.setString(8, idcUser.getLastReviewerTaskUid());
							ps.setString(9, idcUser.getCertifiedBy());
							// getSQLTimestamp turns the java.util.Date into a java.sql.Timestamp
							// for the driver, so the time of day is stored.
							ps.setTimestamp(10, getSQLTimestamp(idcUser.getCertificationDate()));
							// Every new row starts without a phase decision conflict, whatever the
							// IDCUser object holds.
							ps.setObject(11, PhaseDecisionConflict.NO_CONFLICT.getId(), Types.NUMERIC);
							// Twelfth placeholder: the explicit entity id, which exists only in
							// this group's statement.
							ps.setObject(12, idcUser.getEntityId(), Types.NUMERIC);

						}

						// Returning the chunk size makes JdbcTemplate visit each row of the chunk
						// exactly once.
						public int getBatchSize() {
							return userBatch.size();
						}
					});
					// Moving to the next chunk is what lets hasValues turn false and end the loop.
					batcher.next();
				}

			}

			if (!usersWithoutEId.isEmpty()) {
				// INIT BATCH QUERY
				final String qStr = " INSERT INTO CERTD_USER " +
						"            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
						+ "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
						+ "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
						+ "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
						+ ", ?,CERTD_USER_SEQ.NEXTVAL)";

				// Second group: there is no ENTITY_ID binding, because the sequence fills that
				// column.
				ListBatcher batcher = new ListBatcher<IDCUser>(usersWithoutEId, batchSize);

				while (batcher.hasValues()) {

					final List<IDCUser> userBatch = (List<IDCUser>) batcher.getValues();
					jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {

						public void setValues(PreparedStatement ps, int i) throws SQLException {

							IDCUser idcUser = userBatch.get(i);
							ps.setObject(1, idcUser.getCertificationId(), Types.NUMERIC);
							ps.setObject(2, idcUser.getId(), Types.NUMERIC);
							ps.setString(3, idcUser.getCertificationComments());
							ps.setObject(4, idcUser.getWorksForMe(), Types.NUMERIC);
							ps.setObject(5, idcUser.getReportsToUserId(), Types.NUMERIC);
							ps.setObject(6, idcUser.getLastAction(), Types.NUMERIC);
							ps.setObject(7, idcUser.getLastReviewerId(), Types.NUMERIC);
							ps.setString(8, idcUser.getLastReviewerTaskUid());
							ps.setString(9, idcUser.getCertifiedBy());
							ps.setTimestamp(10, getSQLTimestamp(idcUser.getCertificationDate()));
							// The sequence form stops at position 11, the phase conflict column.
							ps.setObject(11, PhaseDecisionConflict.NO_CONFLICT.getId(), Types.NUMERIC);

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

	// Runs the shared last-decision query from DaoQueriesJDBC with the certification id as its
	// only positional parameter, and maps every row through IDCUserLastCertDecisionMapper.
	@Override
	public List<IDCUser> getIDCUsersForLastCertDecisionJDBC(long certId) {
		JdbcTemplate jTemplate = getJdbcTemplate();
		Map<String, Long> paramMap = new HashMap<String, Long>();
		paramMap.put("certId", certId);

		String qStr = DaoQueriesJDBC.GET_IDCUSERS_FOR_LASTCERTDECISION;
		// The Types array tells the driver the SQL type of the single parameter, so the id is
		// bound as NUMERIC.
		List<IDCUser> idcUsers = jTemplate.query(qStr, new Object[] { certId },
		new int[] { java.sql.Types.NUMERIC }, new IDCUserLastCertDecisionMapper());

		return idcUsers;
	}


	// Map-driven user listing. Sort settings from the pagination context are written into the
	// caller's params map, and the base query is chosen by whether a task uid is present.
	// DaoUtils.prepareQueryWithParams then turns the remaining map entries into filters through
	// the merged resolver map. The rows are paged and then handed to getIDCUserList.
	@Override
	public List<IDCUser> getIDCUsersByBatch(Map<String, Object> params, PaginationContext context, boolean excludeReassignedLineItems) {
		// The caller's map is changed here, so sortAttribute and sortOrder stay in it after the
		// call returns.
		if (context != null) {
			params.put("sortAttribute", context.getSortAttribute());
			params.put("sortOrder", context.getSortOrder());
		}
		// The language of the resolved locale binds the lkv_language placeholder, which picks the
		// decoded employee type in the user's language.
		Locale locale = ContextManager.getResolvedLocale();
		// The array order follows the placeholders of the chosen query: language, certification id
		// and, for the task variant, task uid.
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
		// The resolver maps are merged into a fresh map, so the static DaoQueries maps are never
		// changed. Entries put later replace earlier ones that have the same key.
		Map<String, QueryParam> paramResolverMap = new HashMap<String, QueryParam>();
		paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP);
		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP);
		// Default query when no task is given. DISTINCT removes the duplicates that the left joins
		// to roles, accounts and entitlements produce.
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
		// Leaves out reassigned line items but keeps undecided ones, since a plain <> would also
		// drop rows whose works_for_me is null.
		if(excludeReassignedLineItems){
			queryString += " and ( certd_user.works_for_me is null or certd_user.works_for_me <> " + LINE_ITEM_REASSIGNED + " ) ";
		}
		// The task variant replaces the whole query string, so the certd_user exclusion appended
		// above does not carry over. The exclusion is added again, this time on
		// cert_task_action.action.
		if (params.get("taskUid") != null) {
			queryString = QUERY_GET_CERTS_USER_WITH_TASK_UID;
			if(excludeReassignedLineItems){
				queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			// The task-scoped filter entries are merged last, so they replace any same-named
			// entries merged before them.
			paramResolverMap.putAll(ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID);
		}
		else{
			paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP);
		}
		// DaoUtils builds the final statement from the base text, the positional values, the
		// caller's params, the resolvers and the sort map, and maps the rows with
		// idcUser-with-certification-status.
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, params,
						paramResolverMap, DaoQueries.ID_CERT_USER_SORT_FILTER_MAP,
						"idcUser-with-certification-status", null);

		// Paging is applied after the query is built, so rows to skip and rows to fetch count the
		// distinct result rows.
		if (context != null) {
			query.setFirstResult(context.getRowsToSkip());
			query.setMaxResults(context.getRowsToFetch());
		}
		// The raw mapped rows go to getIDCUserList, and its list is returned as it is.
		List<IDCUser> list = getIDCUserList((List<Object[]>) query.getResultList());
		return list;
	}

	// Lite listing of one certification's users with no caller filters: only the lkv, certd_user
	// and certd_stats joins remain, so the text needs no DISTINCT. The params map holds just the
	// sort settings and the certification id.
	@Override
	public List<IDCUser> getIDCUsersByBatchLite(Long certId, PaginationContext context) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (context != null) {
			params.put("sortAttribute", context.getSortAttribute());
			params.put("sortOrder", context.getSortOrder());
		}
		Locale locale = ContextManager.getResolvedLocale();
		Object[] predefinedParams = new Object[2];
		// Bind order is language and then certification id, which matches the two placeholders of
		// the query below.
		predefinedParams[0] = locale.getLanguage();
		predefinedParams[1] = certId;
		params.put("certificationId", certId);

		Map<String, QueryParam> paramResolverMap = new HashMap<String, QueryParam>();
		paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP);
		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP);
		// A user whose EMPLOYEETYPE has no Lookup.Users.Role entry in the current language is not
		// returned, because lkv is an inner join.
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

		// Without a context the whole certification comes back in one list.
		if (context != null) {
			query.setFirstResult(context.getRowsToSkip());
			query.setMaxResults(context.getRowsToFetch());
		}
		List<IDCUser> list = getIDCUserList((List<Object[]>) query.getResultList());
		return list;
	}

	/**
	 * Builds the flat IDC query (roles, accounts and account attributes), applies paging,
	 * sorting and filters, runs it, and groups the results.
	 */
	@Override
	public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId,
			Long userId, String taskUid, PaginationContext context, Map<String, Object> params, Map<String, Object> udfMap) {

		// gather selects the grouped output order below. It can only become true in the accounts
		// branch, so role-only requests (contentType 1) always come back ungrouped and without
		// sort resolvers.
		boolean gather = false;

		// contentType 0 unions roles, accounts and account attributes; 1 keeps only roles; 2 keeps
		// accounts and their attributes.
		int contentType = 0;

		// No params means no filters; the subqueries and the sort entries read and fill this map.
		if (params == null) {
			params = new HashMap<String, Object>();
		}

		// The value is cast directly, so it must be an Integer; any other type fails with
		// ClassCastException.
		if ((params != null) && (params.get("contentType") != null)) {
			contentType = (Integer) params.get("contentType");
		}

		List<IDCAccountAttributeAndRoleWrapper> retList = new LinkedList<IDCAccountAttributeAndRoleWrapper>();

		StringBuilder totQuery = new StringBuilder();

		StringBuilder query = new StringBuilder();

		// Bind values from every sub-query and from the outer filter pass are appended to this one
		// list in text order, so the placeholders of the final statement line up with it.
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();

		// Predefined values are resolved through each sub-query's predefined resolver map. The map
		// is cleared and filled again before every sub-query.
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();

		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();

		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();

		// userId is optional; when it is null, no userId entry is offered to the predefined
		// resolvers.
		if (userId != null) {
			preDefinedMap.put("userId", userId);
		}

		preDefinedMap.put("certificationId", certificationId);

		if (taskUid != null) {
			preDefinedMap.put("taskUid", taskUid);
		}

		// When a task uid is present, the task variants from DaoQueries replace all three
		// sub-queries together.
		String queryFlatByRole = DaoQueries.FLAT_BY_ROLE;

		String queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS;

		String queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS;

		if (taskUid != null) {
			queryFlatByRole = DaoQueries.FLAT_BY_ROLE_AND_TASK_UID;
			queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS_AND_TASK_UID;
			queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID;
		}

		// anyAttrs adds up the counts that getParamStr returns for each sub-query and is passed on
		// to getNativeQuery.
		int anyAttrs = 0;

		if ((contentType == 0) || (contentType == 1)) {
			// Role sub-query: getParamStr appends its SQL to query and its bind values to
			// resolvedQueryMap, using the role resolvers and the predefined role entries.
			paramResolveMap.putAll(DaoQueries.IDC_ROLE_RESOLV_MAP);
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ROLE_MAP);
			anyAttrs = DaoUtils.getParamStr(queryFlatByRole, preDefinedMap, preDefinedResolveMap, params, paramResolveMap,
					sortResolveMap, resolvedQueryMap, query);
			totQuery.append(query.toString());
			// appendUDFParam returns the builder to continue with, so totQuery is reassigned
			// instead of assumed unchanged.
			totQuery = appendUDFParam(totQuery, udfMap);
		}

		if (contentType == 0) {
			// The UNION between roles and accounts is added only when both parts are present.
			totQuery.append(" UNION ");
		}

		if ((contentType == 0) || (contentType == 2)) {

			// Each sub-query gets a fresh builder and newly loaded resolver maps, while
			// resolvedQueryMap keeps collecting values across all of them.
			query = new StringBuilder();

			paramResolveMap.clear();
			paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP);
			preDefinedResolveMap.clear();
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_MAP);
			preDefinedMap.clear();

			if (userId != null) {
				preDefinedMap.put("userId", userId);
			}

			preDefinedMap.put("certificationId", certificationId);

			if (taskUid != null) {
				preDefinedMap.put("taskUid", taskUid);
			}

			// Account sub-query; its returned count is added to anyAttrs.
			anyAttrs += DaoUtils.getParamStr(queryFlatByAccounts, preDefinedMap, preDefinedResolveMap, params, paramResolveMap,
					sortResolveMap, resolvedQueryMap, query);
			totQuery.append(query.toString());
			totQuery = appendUDFParam(totQuery, udfMap);
			// In this branch accounts and account attributes always come together. UNION also
			// drops rows that are identical across every selected column.
			totQuery.append(" UNION ");

			query = new StringBuilder();
			paramResolveMap.clear();
			paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP);
			preDefinedResolveMap.clear();
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_ATTR_MAP);
			preDefinedMap.clear();

			if (userId != null) {
				preDefinedMap.put("userId", userId);
			}

			preDefinedMap.put("certificationId", certificationId);

			if (taskUid != null) {
				preDefinedMap.put("taskUid", taskUid);
			}

			// Account attribute sub-query, built the same way with its own resolvers and
			// predefined entries.
			anyAttrs += DaoUtils.getParamStr(queryFlatByAccountAttrs, preDefinedMap, preDefinedResolveMap, params,
					paramResolveMap, sortResolveMap, resolvedQueryMap, query);
			totQuery.append(query.toString());
			totQuery = appendUDFParam(totQuery, udfMap);

			// The cut-off is the number of params entries allowed before grouping is turned off: 4
			// with a task uid, 3 without.
			Integer gatherRequiredCutOff = null;
			if (taskUid != null) {
				gatherRequiredCutOff = 4;
			}
			else {
				gatherRequiredCutOff = 3;
			}

			// Results are grouped only when neither sorting nor extra filter parameters are present
			if ((context != null && context.getSortAttribute() != null) || (params.size() > gatherRequiredCutOff.intValue())) {
				// Example with a task uid: a params map of four entries keeps grouping on and a
				// fifth entry turns it off. Any sort attribute turns it off whatever the size.
				gather = false;
			}
			else {
				gather = true;
			}

			// The sort keys are added to params only after the size check above, so they never
			// count toward the cut-off.
			if ((context != null) && (context.getSortAttribute() != null)) {
				params.put("sortAttribute", context.getSortAttribute());
				params.put("sortOrder", context.getSortOrder());
				// Sort resolvers come from both maps; for any key they share, the later putAll
				// wins.
				sortResolveMap.putAll(DaoQueries.IDC_SORT_RESOLV_MAP);
				sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
			}
		}

		// Outer select over the union. rownum as ID gives every row a distinct id for the result
		// mapping, and each sub-query must supply every column named here.
		String fullQuery = " select rownum as ID , IAM_ID, ROLE_ID, ATTRIBUTE_VALUE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, DEFINITION, SHORT_DESCRIPTION, ATTRIBUTE_NAME, ATTRIBUTE_LABEL, ACCOUNT_ID, NAME, ACCOUNT_NAME, FIRST_NAME, LAST_NAME, ITEM_RISK, SUMMARY_RISK, LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, OPEN_SOD_VIOLATIONS, CERTIFIED, CERTIFIED_BY, CERTIFICATION_DATE,STATUS_END_DATE, USER_ID, COMMENTS, ENDPOINT_NAME, ENDPOINT_ID,CERTS_APP_INST_ID, NAMESPACE_NAME, AUDIT_OBJECTIVE, LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, ENTITY_ID, PARENT_ENTITY_ID, ENTITY_DISPLAY_NAME, ENTITY_NAME, ENTITY_TYPE, CATEGORY, DESCRIPTION, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME,DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DATA_OWNER, DATA_OWNER_DISPLAY_NAME, DATA_OWNER_LOGIN, DATA_LEVEL, ROLE_CATEGORY, RESOURCE_TYPE, RESULT_TYPE, LAST_CERT_RISK, PROV_MECH_RISK FROM ( " + totQuery.toString() + " ) WHERE 1=1 ";

		EntityManager em = getEntityManager();

		StringBuilder filterableFullQuery = new StringBuilder();

		// A second getParamStr pass applies catalog filters and the sort to the outer select. Its
		// bind values go into the same resolvedQueryMap, after the sub-query values.
		DaoUtils.getParamStr(fullQuery, null, null, params, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, sortResolveMap, resolvedQueryMap,
				filterableFullQuery);

		// getNativeQuery receives the shared bind list, the params map and the anyAttrs total.
		// Rows come back as Object arrays with the mapped wrapper first.
		Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, params, anyAttrs,
				"IDCAccountAttributeAndRoleWrapper", null);

		// Paging applies to the outer unioned result, so the grouping below only reorders the rows
		// of the current page.
		if (context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}

		List<IDCAccountAttributeAndRoleWrapper> roles = new LinkedList<IDCAccountAttributeAndRoleWrapper>();
		List<IDCAccountAttributeAndRoleWrapper> accounts = new LinkedList<IDCAccountAttributeAndRoleWrapper>();

		Map<Long, List<IDCAccountAttributeAndRoleWrapper>> attrs = new HashMap<Long, List<IDCAccountAttributeAndRoleWrapper>>();

		// Each row holds the wrapper at index 0 and RESULT_TYPE at index 1 as a BigDecimal.
		List<Object[]> list = q.getResultList();

		// Grouped output lists all roles first, then each account followed directly by its
		// attribute values, then attribute values whose account row is not on this page. Example:
		// rows A1 (account 5), R1, V1 (account 5), V2 (account 8) come back as R1, A1, V1, V2.
		if (gather) {
			for (Object[] o : list) {

				IDCAccountAttributeAndRoleWrapper w = (IDCAccountAttributeAndRoleWrapper) o[0];

				// RESULT_TYPE is the literal each sub-query selects: 1 for roles, 2 for accounts,
				// and any other value is treated as an account attribute value.
				Integer type = ((BigDecimal) o[1]).intValue();

				if (type.intValue() == 1) {
					roles.add(w);

					w.setEntityType(CertificationConstants.EntityType.USER_ROLE);

				}

				else if (type.intValue() == 2) {

					accounts.add(w);

					w.setEntityType(CertificationConstants.EntityType.ACCOUNT);

					// An account registers an empty attribute list even when no attributes follow,
					// so the account loop below always finds a list for it.
					if (!attrs.containsKey(w.getAccountId())) {
						attrs.put(w.getAccountId(), new LinkedList<IDCAccountAttributeAndRoleWrapper>());
					}
				}

				else {
					w.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);

					// Attribute values are grouped by account id whether their account row came
					// before or after them in the result.
					Long v = w.getAccountId();
					List<IDCAccountAttributeAndRoleWrapper> aList = attrs.get(v);
					if (aList != null) {
						aList.add(w);
					}
					else {
						LinkedList<IDCAccountAttributeAndRoleWrapper> ll = new LinkedList<IDCAccountAttributeAndRoleWrapper>();
						ll.add(w);
						attrs.put(w.getAccountId(), ll);
					}
				}
			}

			// Roles keep the order in which the query returned them.
			for (IDCAccountAttributeAndRoleWrapper role : roles) {
				retList.add(role);
			}

			for (IDCAccountAttributeAndRoleWrapper acct : accounts) {
				retList.add(acct);

				List<IDCAccountAttributeAndRoleWrapper> aList = attrs.get(acct.getAccountId());
				// aList is never null here, because every account put an entry in attrs when it
				// was read.
				for (IDCAccountAttributeAndRoleWrapper attribute : aList) {
					retList.add(attribute);
				}
				// Removing this account's bucket leaves only attribute values without an account
				// row on this page for the final loop.
				attrs.remove(acct.getAccountId());
			}

			// The leftover buckets come out in HashMap iteration order, which has no link to the
			// query's order.
			if (attrs.keySet() != null) {
				for (Long accountId : attrs.keySet()) {
					retList.addAll(attrs.get(accountId));
				}
			}
		}
		else {
			// Ungrouped output keeps the database order, which is the requested sort when one was
			// given; each wrapper only gets its entity type set.
			for (Object[] o : list) {

				IDCAccountAttributeAndRoleWrapper w = (IDCAccountAttributeAndRoleWrapper) o[0];
				retList.add(w);

				Integer type = ((BigDecimal) o[1]).intValue();

				if (type.intValue() == 1) {

					w.setEntityType(CertificationConstants.EntityType.USER_ROLE);

				}

				else if (type.intValue() == 2) {

					w.setEntityType(CertificationConstants.EntityType.ACCOUNT);
				}

				else {
					w.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);

				}
			}

		}

		return retList;
	}

    /**
     * Batched, flat lookup of certification items (roles, accounts and account attributes) for a
     * set of users, built as a union query and mapped onto wrapper objects.
     */
    @Override
    public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesAllFlatByCertificationAndUserBatchLite(Long certificationId,
                                                                                       Set<Long> userIds, String taskUid){

        // The results of all chunks are appended to this one list in chunk order.
        List<IDCAccountAttributeAndRoleWrapper> retList = new LinkedList<IDCAccountAttributeAndRoleWrapper>();

        // Null or empty user ids return an empty list without touching the database.
        if ( (userIds != null) && (userIds.size() > 0) ){
            // User ids are processed in chunks, with batchSize given to ListBatcher; each chunk
            // runs one union query.
            ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, batchSize);

            while (batcher.hasValues()) {
                List<Long> userIdList = batcher.getValues();
                // Every chunk starts with fresh builders and maps, so the bind values of one chunk
                // never reach the next.
                StringBuilder totQuery = new StringBuilder();
                StringBuilder query = new StringBuilder();
                List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
                Map<String, Object> preDefinedMap = new HashMap<String, Object>();
                Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
                Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
                Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();
                // params stays empty because this path has no caller filters, only the predefined
                // certification and task values.
                Map<String, Object> params = new HashMap<String, Object>();
                preDefinedMap.put("certificationId", certificationId);
                if ( taskUid != null ){
                    preDefinedMap.put("taskUid", taskUid);
                }


            // Role sub-query. It ends in 'WHERE 1 = 1' so that the predefined conditions and the
            // user id list can be appended after it, and its RESULT_TYPE literal is 1.
            String queryFlatByRole = "SELECT certs_role.iam_role_id AS IAM_ID,certs_role.id AS role_id,NULL AS ATTRIBUTE_VALUE_ID,NULL AS ATTRIBUTE_ID,NULL AS ATTRIBUTE_VALUE,certs_role.roledescription AS DEFINITION,NULL AS SHORT_DESCRIPTION,NULL AS ATTRIBUTE_NAME,NULL AS ATTRIBUTE_LABEL,NULL AS ACCOUNT_ID,certs_role.rolename AS NAME,certs_role.rolename AS ROLE_NAME,NULL AS ACCOUNT_NAME,NULL AS FIRST_NAME,NULL AS LAST_NAME,certds_user_role_asgn.last_cert_risk AS LAST_CERT_RISK,certds_user_role_asgn.prov_mech_risk AS PROV_MECH_RISK,certds_user_role_asgn.ura_item_risk AS ITEM_RISK,certds_user_role_asgn.summary_risk AS SUMMARY_RISK,certds_user_role_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certds_user_role_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH,certds_user_role_asgn.prov_by AS PROV_BY,certds_user_role_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS,certds_user_role_asgn.certified AS CERTIFIED,certds_user_role_asgn.phase_decision_conflict,UPPER(certds_user_role_asgn.certified_by) AS CERTIFIED_BY,certds_user_role_asgn.certification_date AS certification_date,certds_user_role_asgn.status_end_date AS STATUS_END_DATE,certds_user_role_asgn.user_id AS USER_ID,certds_user_role_asgn.comments AS COMMENTS,NULL AS ENDPOINT_NAME, NULL AS ENDPOINT_ID,\nNULL AS CERTS_APP_INST_ID, NULL AS NAMESPACE_NAME, certs_role.audit_objective AS AUDIT_OBJECTIVE ,certs_role.ENTITY_DISPLAY_NAME AS ENTITY_DISPLAY_NAME ,certs_role.rolename AS ENTITY_NAME ,certs_role.entity_type AS ENTITY_TYPE ,certs_role.category AS CATEGORY ,certs_role.roledescription AS DESCRIPTION ,certs_role.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, certds_user_role_asgn.LAST_ACTION, certds_user_role_asgn.LAST_REVIEWER_ID, certds_user_role_asgn.LAST_REVIEWER_TASK_UID, certds_user_role_asgn.ENTITY_ID, certds_user_role_asgn.PARENT_ENTITY_ID, certs_role.data_level AS DATA_LEVEL, certs_role.role_category_name AS ROLE_CATEGORY, NULL AS RESOURCE_TYPE, 0 AS CATALOG_ENTITY_KEY,\n1 as RESULT_TYPE FROM CERTS_ROLE  inner join certds_user_role_asgn on certs_role.id = certds_user_role_asgn.ROLE_ID\n WHERE 1 = 1 ";
            // Account sub-query with RESULT_TYPE 2. Its display name joins the entity display name
            // and the account name in parentheses, and its catalog key is the literal 0.
            String queryFlatByAccounts = "SELECT \ncerts_account.iam_account_id AS IAM_ID,NULL AS ROLE_ID,NULL AS ATTRIBUTE_VALUE_ID,NULL AS ATTRIBUTE_ID,NULL AS ATTRIBUTE_VALUE,CERTS_ACCOUNT.DESCRIPTION AS DEFINITION, NULL AS SHORT_DESCRIPTION,NULL AS ATTRIBUTE_NAME,NULL AS ATTRIBUTE_LABEL,certs_account.id AS ACCOUNT_ID, certs_account.account_name AS NAME,null AS ROLE_NAME,certs_account.account_name AS ACCOUNT_NAME,NULL AS FIRST_NAME, NULL AS LAST_NAME, certs_account.last_cert_risk AS LAST_CERT_RISK,certs_account.prov_mech_risk AS PROV_MECH_RISK,certs_account.item_risk AS ITEM_RISK,certs_account.summary_risk AS SUMMARY_RISK, certs_account.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_account.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_account.prov_by AS PROV_BY, certs_account.open_sod_violation AS OPEN_SOD_VIOLATIONS,certd_user_acct.certified AS CERTIFIED, certd_user_acct.phase_decision_conflict, UPPER(certd_user_acct.certified_by) AS CERTIFIED_BY,certd_user_acct.certification_date AS certification_date, certd_user_acct.status_end_date AS STATUS_END_DATE,certd_user_acct.user_id AS USER_ID, certd_user_acct.comments AS COMMENTS,certs_account.ENDPOINT_NAME AS ENDPOINT_NAME, certs_account.endpoint_id AS ENDPOINT_ID, certs_account.certs_app_inst_id AS CERTS_APP_INST_ID, NULL AS NAMESPACE_NAME, certs_account.audit_objective AS AUDIT_OBJECTIVE ,certs_account.ENTITY_DISPLAY_NAME || '(' || certs_account.ACCOUNT_NAME || ')' AS ENTITY_DISPLAY_NAME ,certs_account.account_name AS ENTITY_NAME ,certs_account.entity_type AS ENTITY_TYPE ,certs_account.category AS CATEGORY ,certs_account.description AS DESCRIPTION ,certs_account.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, certd_user_acct.LAST_ACTION, certd_user_acct.LAST_REVIEWER_ID, certd_user_acct.LAST_REVIEWER_TASK_UID, certd_user_acct.ENTITY_ID, certd_user_acct.PARENT_ENTITY_ID, NULL AS DATA_LEVEL, NULL AS ROLE_CATEGORY, certs_account.namespace_name AS RESOURCE_TYPE, 0 AS CATALOG_ENTITY_KEY,\n2 as RESULT_TYPE FROM certs_account  inner join certd_user_acct on certs_account.id = certd_user_acct.ACCOUNT_ID\nWHERE 1 = 1 ";
            // Account attribute sub-query with RESULT_TYPE 3. It names the entitlement by its
            // glossary definition and falls back to the attribute value turned into text; its
            // catalog key is the entitlement definition id.
            String queryFlatByAccountAttrs = "SELECT \ncerts_acct_ent_asgn.iam_attr_val_id AS IAM_ID,NULL AS ROLE_ID,certs_acct_ent_asgn.id AS ATTRIBUTE_VALUE_ID, certs_acct_ent_asgn.ATTRIBUTE_ID AS ATTRIBUTE_ID,to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE) AS ATTRIBUTE_VALUE,certs_acct_ent_asgn.SHORT_DESCRIPTION AS DEFINITION,certs_acct_ent_asgn.SHORT_DESCRIPTION AS SHORT_DESCRIPTION,certs_acct_ent_asgn.ATTRIBUTE_NAME AS ATTRIBUTE_NAME,certs_acct_ent_asgn.ATTRIBUTE_LABEL AS ATTRIBUTE_LABEL,certd_acct_ent_asgn.ACCOUNT_ID AS ACCOUNT_ID, NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS NAME,null AS ROLE_NAME,certs_account.account_name AS ACCOUNT_NAME,NULL AS FIRST_NAME,NULL AS LAST_NAME,certs_acct_ent_asgn.last_cert_risk AS LAST_CERT_RISK,certs_acct_ent_asgn.prov_mech_risk AS PROV_MECH_RISK,certs_acct_ent_asgn.item_risk AS ITEM_RISK, certs_acct_ent_asgn.summary_risk AS SUMMARY_RISK,certs_acct_ent_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_acct_ent_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_acct_ent_asgn.prov_by AS PROV_BY, certs_acct_ent_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS, certd_acct_ent_asgn.certified AS CERTIFIED,certd_acct_ent_asgn.phase_decision_conflict, \nUPPER(certd_acct_ent_asgn.certified_by) AS CERTIFIED_BY,certd_acct_ent_asgn.certification_date AS certification_date,certd_acct_ent_asgn.status_end_date AS STATUS_END_DATE,certd_acct_ent_asgn.user_id AS USER_ID,certd_acct_ent_asgn.comments AS COMMENTS,certs_account.endpoint_name AS ENDPOINT_NAME,certs_account.endpoint_id AS ENDPOINT_ID, CERTS_ACCOUNT.CERTS_APP_INST_ID AS CERTS_APP_INST_ID,\nNULL AS NAMESPACE_NAME, certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE ,certs_acct_ent_asgn.GLOSSARY_DEF AS ENTITY_DISPLAY_NAME ,NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS ENTITY_NAME,certs_acct_ent_asgn.entity_type AS ENTITY_TYPE ,certs_acct_ent_asgn.category AS CATEGORY ,certs_acct_ent_asgn.short_description AS DESCRIPTION ,certs_acct_ent_asgn.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, certd_acct_ent_asgn.LAST_ACTION, certd_acct_ent_asgn.LAST_REVIEWER_ID, certd_acct_ent_asgn.LAST_REVIEWER_TASK_UID, certd_acct_ent_asgn.ENTITY_ID, certd_acct_ent_asgn.PARENT_ENTITY_ID, NULL AS DATA_LEVEL, NULL AS ROLE_CATEGORY, certs_account.namespace_name AS RESOURCE_TYPE, CERTS_ACCT_ENT_ASGN.ENT_DEFN_ID AS CATALOG_ENTITY_KEY,\n3 as RESULT_TYPE FROM certs_acct_ent_asgn,\n certd_acct_ent_asgn,\n certs_account WHERE certs_acct_ent_asgn.ID = certd_acct_ent_asgn.account_ATTRIBUTE_ID AND certd_acct_ent_asgn.ACCOUNT_ID = certs_account.id AND certs_acct_ent_asgn.ACCOUNT_ID = certs_account.id ";

            // With a task uid, all three texts are replaced by the DaoQueries lite task variants.
            if ( taskUid != null ){
                queryFlatByRole = DaoQueries.FLAT_BY_ROLE_AND_TASK_UID_LITE;
                queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS_AND_TASK_UID_LITE;
                queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID_LITE;
            }

            // numAttrs holds the count returned by each getParamStr call, and anyAttrs holds their
            // running total.
            int anyAttrs = 0;
            int numAttrs = 0;

            paramResolveMap.putAll(DaoQueries.IDC_ROLE_RESOLV_MAP);
            preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ROLE_MAP);

            // getParamStr writes the role text and its predefined conditions into query and its
            // bind values into resolvedQueryMap.
            numAttrs = DaoUtils.getParamStr(queryFlatByRole, preDefinedMap, preDefinedResolveMap, params, paramResolveMap, sortResolveMap, resolvedQueryMap, query);
            anyAttrs = anyAttrs + numAttrs;
            totQuery.append(query.toString());
            // The user ids are written into the SQL as text, not bound. They are Long values, so
            // the list holds only numbers and commas. Example: ids 7 and 9 give ' and
            // certds_user_role_asgn.user_id in  ( 7,9 ) '.
            StringBuilder inClauseQuery = new StringBuilder();
            for (Long id: userIdList) {
                if ( inClauseQuery.length() > 0 ){
                   inClauseQuery.append(",");
                }
                inClauseQuery.append(id);
            }
            totQuery.append(" and certds_user_role_asgn.user_id in  ( " + inClauseQuery + " ) ");
            // The UNION comes after the role IN clause, so that clause belongs to the role
            // sub-query.
            totQuery.append(" UNION ");
            //flat by accounts
            query = new StringBuilder();

            // Account part: the resolvers and predefined values are reset the same way, and the IN
            // list is rebuilt from the same chunk.
            paramResolveMap.clear();
            paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP);
            preDefinedResolveMap.clear();
            preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_MAP);
            preDefinedMap.clear();
            preDefinedMap.put("certificationId", certificationId);
            if ( taskUid != null ){
                preDefinedMap.put("taskUid", taskUid);
            }

            numAttrs = DaoUtils.getParamStr(queryFlatByAccounts, preDefinedMap, preDefinedResolveMap, params, paramResolveMap, sortResolveMap, resolvedQueryMap, query);
            anyAttrs = anyAttrs + numAttrs;
            totQuery.append(query.toString());
            inClauseQuery = new StringBuilder();
            for (Long id: userIdList) {
                if ( inClauseQuery.length() > 0 ){
                   inClauseQuery.append(",");
                }
                inClauseQuery.append(id);
            }
            // Account rows are narrowed on certd_user_acct.user_id.
            totQuery.append(" and certd_user_acct.user_id in  ( " + inClauseQuery + " ) ");
            totQuery.append(" UNION ");
            //flat by accounts attrs
            query = new StringBuilder();
            // Attribute part, narrowed on certd_acct_ent_asgn.user_id; no UNION follows it.
            paramResolveMap.clear();
            paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP);
            preDefinedResolveMap.clear();
            preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_ATTR_MAP);
            preDefinedMap.clear();
            preDefinedMap.put("certificationId", certificationId);

            if ( taskUid != null ){
                preDefinedMap.put("taskUid", taskUid);
            }

            numAttrs = DaoUtils.getParamStr(queryFlatByAccountAttrs, preDefinedMap, preDefinedResolveMap, params, paramResolveMap, sortResolveMap, resolvedQueryMap, query);
            anyAttrs = anyAttrs + numAttrs;
            totQuery.append(query.toString());
            inClauseQuery = new StringBuilder();
            for (Long id: userIdList) {
                if ( inClauseQuery.length() > 0 ){
                   inClauseQuery.append(",");
                }
                inClauseQuery.append(id);
            }
            totQuery.append(" and certd_acct_ent_asgn.user_id in  ( " + inClauseQuery + " ) ");

            // Outer select over the union. rownum as ID numbers the rows for the result mapping,
            // and its column list decides what every sub-query must supply.
            String fullQuery =   " select rownum as ID , IAM_ID, ROLE_ID, ATTRIBUTE_VALUE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, DEFINITION, " +
                                 "SHORT_DESCRIPTION, ATTRIBUTE_NAME, ATTRIBUTE_LABEL, ACCOUNT_ID, NAME, ACCOUNT_NAME, FIRST_NAME, LAST_NAME, ITEM_RISK, " + 
                                 "SUMMARY_RISK, LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, OPEN_SOD_VIOLATIONS, CERTIFIED, " +
                                 "CERTIFIED_BY, CERTIFICATION_DATE,STATUS_END_DATE, USER_ID, COMMENTS, ENDPOINT_NAME, ENDPOINT_ID,CERTS_APP_INST_ID, " +
                                 "NAMESPACE_NAME, AUDIT_OBJECTIVE, LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, ENTITY_ID, PARENT_ENTITY_ID, " +
                                 "ENTITY_DISPLAY_NAME, ENTITY_NAME, ENTITY_TYPE, CATEGORY, DESCRIPTION, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME," + 
                                 "DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DATA_OWNER, DATA_OWNER_DISPLAY_NAME, DATA_OWNER_LOGIN, DATA_LEVEL, ROLE_CATEGORY, RESOURCE_TYPE, RESULT_TYPE, " +
                                 "LAST_CERT_RISK, PROV_MECH_RISK " +
                                 "FROM ( " + totQuery.toString() + " ) WHERE 1=1 ";

            EntityManager em = getEntityManager();

            StringBuilder filterableFullQuery = new StringBuilder();
            // The outer pass runs the catalog filter map against the empty params map before the
            // query is created.
            DaoUtils.getParamStr(fullQuery, null, null, params, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, sortResolveMap, resolvedQueryMap, filterableFullQuery);
            // No paging is applied, so every row of the chunk is read.
            Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, params, anyAttrs, "IDCAccountAttributeAndRoleWrapper", null);
            List<Object[]> list = q.getResultList();

            // The entity type follows RESULT_TYPE: 1 is a role, 2 an account, and anything else an
            // account attribute value. Row order is kept.
            for (Object[] o3 : list) {

                IDCAccountAttributeAndRoleWrapper w = (IDCAccountAttributeAndRoleWrapper) o3[0];
                retList.add(w);

                Integer type = ((BigDecimal)o3[1]).intValue();

                if ( type == 1 ){
                    w.setEntityType(CertificationConstants.EntityType.USER_ROLE);
                }
                else if ( type == 2 ){
                    w.setEntityType(CertificationConstants.EntityType.ACCOUNT);
                }
                else{
                    w.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
                }
            }
            // Moves to the next chunk of user ids; the loop ends when ListBatcher has none left.
            batcher.next();
            } //end while
        }

        return retList;

    }
	
	// Builds the first page of the rotated view: one catalog item per role, application instance
	// or entitlement definition. The items come from the union of three DaoQueries texts, or from
	// just one of them when the criteria name an entity type. Search criteria filters, catalog
	// filters on the outer select and an optional sort are added before paging.
	@Override
	public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, 
	                                                   String taskUid, 
	                                                   PaginationContext context, 
	                                                   SearchCriteria sc,
	                                                   Map<String, Object> udfMap) throws DataAccessException {
	
	    String queryRotatedViewRoles = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES;
	    String queryRotatedViewAppInstances    = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES;
	    String queryRotatedViewEntitlementDefinitions    = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS;
	
	    // With a task uid, all three texts switch to their task variants together.
	    if (taskUid!=null) {
	
	        queryRotatedViewRoles = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES_WITH_TASK_UID;
	        queryRotatedViewAppInstances = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES_WITH_TASK_UID;
	        queryRotatedViewEntitlementDefinitions = DaoQueries.QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS_WITH_TASK_UID;
	        
	    }

	    // resolvedQueryMap collects bind values as each sub-query is built. The three per-type
	    // lists keep a copy of the values of the type that was picked.
	    List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
	    List<ResolvedQueryParam> resolvedQueryMapForRoles = new LinkedList<ResolvedQueryParam>();
	    List<ResolvedQueryParam> resolvedQueryMapAppInstances = new LinkedList<ResolvedQueryParam>();
	    List<ResolvedQueryParam> resolvedQueryMapEntitlements = new LinkedList<ResolvedQueryParam>();
	    Map<String, Object> preDefinedMap = new HashMap<String, Object>();
	    // Only the certification id and the task uid are predefined for the rotated view queries.
	    preDefinedMap.put("certificationId", certificationId);
	    if (taskUid!=null) {
	        preDefinedMap.put("taskUid", taskUid);
	    }

	    String entityType = null;
	
	    // The SearchCriteria is turned into a map here only to read the entityType filter; the
	    // criteria object itself drives the filter building below.
	    Map<String, Object> params = CertificationUtil.convertSearchCriteria(sc);
	
	    // entityType picks the sub-query: Role, anything starting with Application, or
	    // Entitlement. With no value, all three are unioned.
	    if (params.containsKey("entityType")) {
	        entityType = (String)params.get("entityType");
	
	    }

	    // check if entity type is role 
	
	    Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
	    preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ROLE_MAP_NEW);
	    Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
	    Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();
	    
	    String queryString = "";

	    // Each getQueryString call appends its bind values to resolvedQueryMap in the order its
	    // placeholders appear.
	    String queryStringForRole =   DaoUtils.getQueryString(queryRotatedViewRoles, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
	    // When one entity type is chosen, only that type's bind values may stay, since only its
	    // text is used. Example with Role: the role values are copied here; the application and
	    // entitlement passes each append their values and then clear the list; at the end the copy
	    // is added back.
	    if (entityType !=null && entityType.equals("Role")) {
	        queryString = queryStringForRole;
	        resolvedQueryMapForRoles.addAll(resolvedQueryMap);
	
	    } else if (entityType!=null) {
	        // Another type was chosen, so the role values are discarded.
	        resolvedQueryMap.clear();
	
	    }

	    // Application instance pass: it has no param resolvers, only the predefined account
	    // entries.
	    paramResolveMap.clear();
	    preDefinedResolveMap.clear();
	    preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_MAP_NEW);
	    preDefinedMap.clear();
	    preDefinedMap.put("certificationId", certificationId);
	    if (taskUid!=null) {
	        preDefinedMap.put("taskUid", taskUid);
	    }

	    // Application types match by prefix, so any entityType that begins with Application
	    // selects this text.
	    String queryStringForAppInstance = DaoUtils.getQueryString(queryRotatedViewAppInstances, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
	    if (entityType !=null && entityType.startsWith("Application")) {
	        queryString = queryStringForAppInstance;
	        resolvedQueryMapAppInstances.addAll(resolvedQueryMap);
	
	    } else if (entityType!=null){
	        resolvedQueryMap.clear();
	
	    }

	    // The entitlement pass uses the phase-2 account attribute resolvers and the predefined
	    // attribute entries.
	    paramResolveMap.clear();
	    paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP_PH2_NEW);
	    preDefinedResolveMap.clear();
	    preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW);
	    preDefinedMap.clear();
	    preDefinedMap.put("certificationId", certificationId);
	    if (taskUid!=null) {
	        preDefinedMap.put("taskUid", taskUid);
	    }

	    String queryStringForEntitlement = DaoUtils.getQueryString(queryRotatedViewEntitlementDefinitions, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
	    if (entityType !=null && entityType.equals("Entitlement")) {
	        queryString = queryStringForEntitlement; 
	        resolvedQueryMapEntitlements.addAll(resolvedQueryMap);
	    } else if (entityType!=null){
	        resolvedQueryMap.clear();
	    }

	    // With no entity type the three texts are unioned, and resolvedQueryMap holds the role,
	    // application and entitlement values in that same order.
	    if (entityType==null || entityType.equals("") ) {
	    queryString = queryStringForRole + " UNION " + queryStringForAppInstance + "UNION " + queryStringForEntitlement;
	    }

	    // restore the bound parameters of the selected entity type
	    if (entityType!=null && entityType.equals("Role")) {
	        resolvedQueryMap.addAll(resolvedQueryMapForRoles);
	    } else if (entityType!=null && entityType.startsWith("Application")) {
	        resolvedQueryMap.addAll(resolvedQueryMapAppInstances);
	    } else if (entityType!=null && entityType.equals("Entitlement")) {
	        resolvedQueryMap.addAll(resolvedQueryMapEntitlements);
	    }

	    // The outer select numbers rows with rownum and exposes only the catalog item columns. Its
	    // trailing WHERE 1=1 takes the catalog filters next.
	    queryString = "select rownum as ID, ENTITY_ID, ENTITY_DISPLAY_NAME, ENTITY_NAME, ENTITY_TYPE, APPLICATION_INSTANCE, CATEGORY, DESCRIPTION, AUDIT_OBJECTIVE, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME, DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DELEGATED_REVIEWER_ID, DELEGATED_REVIEWER_NAME" + " , DELEGATED_REVIEWER_LOGIN, IAM_ID, CERTS_APP_INST_ID," + 
	        "ITEM_RISK, SUMMARY_RISK, PROVISIONED_BY_MECH, PROV_BY, PROV_MECH_RISK" + 
	        " " + " FROM ( " + queryString + " ) WHERE 1=1 " ;
	
	    // The predefined maps are cleared, so the filter pass adds no predefined conditions of its
	    // own.
	    preDefinedMap.clear();
	    preDefinedResolveMap.clear();
	
	    // Built on a single space, so the result is only the filter fragment for the outer select.
	    // Its bind values go after all the sub-query values.
	    String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc, DaoQueries.IDC_USER_PH2PG1_FILTER_MAP_NEW, resolvedQueryMap, udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
	
	    //appending filter clause
	    queryString = queryString + catalogFilterStr;
	
	    //append sorting attributes
	
	    if (context!=null && context.getSortAttribute()!=null) {
	        // The sort clause comes last, so it orders the filtered outer rows.
	        sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
	        String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
	
	        queryString = queryString + sortClause;
	
	    }
	
	    // Zero is passed where the flat queries pass anyAttrs, and params is null, so only
	    // resolvedQueryMap supplies values. Rows map to CatalogItemWrapper.
	    Query q=DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0, "CatalogItemWrapper", null);
	
	    // Paging applies to the filtered and sorted outer rows.
	    if (context!=null) {
	        q.setFirstResult(context.getRowsToSkip());
	        q.setMaxResults(context.getRowsToFetch());
	    }
	    List<CatalogItemWrapper> list = q.getResultList();
	
	    return list;
	
	}

	/**
	 * 
	 * @param certificationId, the certification id
	 * @param taskUid, if the task information needs to be filtered
	 * @param itemIds, The item ids for which EIDs are to be derived
	 * @param itemEntityType, the entity type for the item being requested: USER_ROLE, ACCOUNT, or any other type for entitlements
	 * @param onlyNonCertifiedEntities If set to true, then the method fetches EIDs of only the non certified entities
	 * @return set of entity ids.
	 * @throws DataAccessException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Set<Long> getUserCertEntityIdsByRotatedItemIds(Long certificationId, 
	                                                      String taskUid, 
	                                                      Set<Long> itemIds, 
	                                                      CertificationConstants.EntityType itemEntityType,
	                                                      boolean onlyNonCertifiedEntities) throws DataAccessException{
	
	    // Chooses the base text for one entity type and leaves the IN list, the undecided filter
	    // and the binding to getUserCertPh2Pg1EntityIdsByItemIds. Every text ends in 'IN ' so the
	    // list can follow it.
	    String queryString = "";
	
	    // itemEntityType must not be null, because a switch on a null enum throws
	    // NullPointerException.
	    switch (itemEntityType) {
	    
	    // For roles, the item ids are role ids in certds_user_role_asgn.
	    case USER_ROLE:
	        queryString = "SELECT entity_id" + 
	        "\n" + "FROM certds_user_role_asgn" + "\n" + "WHERE " + "\n" + "cert_id = ?" + "\n" + "AND role_id IN ";
	        if(taskUid != null){
	            queryString = DaoQueries.QUERY_GET_USER_CERT_ROLE_EID_BY_ROLE_ID_AND_TASK_UID;
	        }
	        break;
	        
	    // For accounts, the item ids are endpoint ids on certs_account, which is joined to
	    // certd_user_acct by account id.
	    case ACCOUNT:
	    
	        queryString = "SELECT entity_id" + 
	        "\n" + "FROM certd_user_acct,certs_account" + "\n" + 
	        "WHERE " + "\n" + "certd_user_acct.account_id = certs_account.ID" + "\n" + 
	        "AND cert_id = ?" + "\n" + "AND endpoint_id IN ";
	        if(taskUid != null){
	            queryString = DaoQueries.QUERY_GET_USER_CERT_ACCOUNT_EID_BY_APP_INSTANCE_ID_AND_TASK_UID;
	        }
	        break;
	        
	    // Every other entity type is treated as an entitlement: the item ids are entitlement
	    // definition ids on certs_acct_ent_asgn.
	    default:
	    
	        queryString = "SELECT entity_id" + 
	        "\n" + "FROM certd_acct_ent_asgn,certs_acct_ent_asgn" + 
	        "\n" + "WHERE " + "\n" + "certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.ID" + 
	        "\n" + "AND cert_id = ?" + "\n" + "AND ent_defn_id IN ";
	        if(taskUid != null){
	            queryString = DaoQueries.QUERY_GET_USER_CERT_ACC_ATTR_EID_BY_APP_INSTANCE_ID_AND_TASK_UID;
	        }
	
	        break;
	
	    }
	
	
	    // The task variants take the task uid as their second positional value, which the helper
	    // supplies when taskUid is set.
	    return getUserCertPh2Pg1EntityIdsByItemIds(certificationId, taskUid, itemIds, queryString, 
	                                               onlyNonCertifiedEntities);
	}

	/**
	 * Runs the given query in batches of item ids and collects the entity ids.
	 * @param onlyNonCertifiedEntities If set to true, then the method fetches EIDs of only the non certified entities
	 * @return set of entity ids.
	 */
	private Set<Long> getUserCertPh2Pg1EntityIdsByItemIds(Long certificationId, String taskUid,  Set<Long> itemIds, String queryString, boolean onlyNonCertifiedEntities) {
	    // A set, so an entity id returned by more than one chunk is kept only once.
	    Set<Long> allEntityIds = new HashSet<Long>();
	    
	    String nonCertifiedEntitiesClause = "";
	    
	    // Keeps only undecided rows; without a task the test is on certified.
	    if (onlyNonCertifiedEntities){
	        nonCertifiedEntitiesClause = " AND certified is null ";
	    }
	    
	    // Values placed before the id list: the certification id, plus the task uid when one is
	    // present.
	    int noOfPreDefParams = 1;
	    
	    if (taskUid != null){
	        noOfPreDefParams = 2;
	        
	        // With a task uid, the undecided test moves to action.
	        if (onlyNonCertifiedEntities){
	            nonCertifiedEntitiesClause = " AND action is null ";
	        }
	        
	    }
	    
	    // Null or empty item ids skip the database and return an empty set.
	    if (itemIds != null && itemIds.size() > 0) {
	        ListBatcher<Long> batcher = new ListBatcher<Long>(itemIds, batchSize);
	        
	        while (batcher.hasValues()){
	            List<Long> roleIdList = batcher.getValues();
	            // Array layout: predefined values first, then one per id. Example with a task uid
	            // and ids 4, 6, 8: [certId, taskUid, 4, 6, 8], five values for five placeholders.
	            Object[] predefinedParams = new Object[roleIdList.size() + noOfPreDefParams];
	            predefinedParams[0] = certificationId;
	            
	            if (taskUid != null){
	                predefinedParams[1] = taskUid;
	            }
	            
	            // The certified or action test goes after the closing parenthesis of the IN list,
	            // so it applies to the whole row.
	            String sql = queryString + " ( " + DaoUtils.getQuestionMarks(roleIdList) + " ) " + nonCertifiedEntitiesClause;
	            
	            // The ids fill the slots after the predefined values, offset by noOfPreDefParams.
	            for (int i = noOfPreDefParams; i < predefinedParams.length; i++) {
	                predefinedParams[i] = roleIdList.get(i - noOfPreDefParams);
	            }
	
	            // Only positional values are passed, with no resolver maps and no result mapping,
	            // for this plain id query.
	            Query query = DaoUtils.prepareQueryWithParams(this.getEntityManager(), sql, predefinedParams, null, null, null, null, null);
	            // getListOfLongFromResultList turns the single-column rows into Long values.
	            List<Long> entityIds = DaoUtils.getListOfLongFromResultList(query.getResultList());
	            
	            allEntityIds.addAll(entityIds);
	            batcher.next();
	        }
	    }
	    
	    return allEntityIds;
	}
	
	
	// Loads the decision fields of one user line item by entity id. The row goes through
	// IDCertUserMapper, and both zero and several matches give null.
	@Override
	public IDCUser getIDCertUserByEntityId(Long entityId) throws DataAccessException{
	    
	    // USER_ID is aliased to ID because IDCertUserMapper reads the IDC user id from that
	    // column.
	    String query = "SELECT\n" + 
	    "                CERTD_USER.CERT_ID,\n" + 
	    "                CERTD_USER.USER_ID as ID,\n" + 
	    "                CERTD_USER.ENTITY_ID,\n" + 
	    "                CERTD_USER.LAST_ACTION,\n" + 
	    "                CERTD_USER.WORKS_FOR_ME,\n" + 
	    "                CERTD_USER.LAST_REVIEWER_ID,\n" + 
	    "                CERTD_USER.LAST_REVIEWER_TASK_UID,\n" + 
	    "                CERTD_USER.REPORTS_TO,\n" + 
	    "                CERTD_USER.PHASE_DECISION_CONFLICT\n" + 
	    "            FROM\n" + 
	    "                CERTD_USER\n" + 
	    "            WHERE\n" + 
	    "                CERTD_USER.ENTITY_ID = :entityId ";
	    
	    // The :entityId name in the SQL must match this key.
	    Map<String, Long> paramMap = new HashMap<String, Long>();
	    paramMap.put("entityId", entityId);
	    
	    return getIDCertUserByParams(query, paramMap);
	    
	}
	
	@SuppressWarnings("unchecked")
	private IDCUser getIDCertUserByParams(String query, Map paramMap) {
	    NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
	    List<IDCUser> list = (List<IDCUser>)jTemplate.query(query, paramMap, new IDCertUserMapper());
	    // Several rows also give null, so a caller cannot tell an ambiguous match from a missing
	    // one.
	    if (list!=null && list.size() ==1) {
	        return list.get(0);
	    } else {
	        return null;
	    }
	}
	
	// JPA form of recording a user decision: six positional values in the order of the SET list
	// and the WHERE clause, run through DaoUtils.
	@Override
	public void certifyUser(final IDCUser user) throws DataAccessException{
	    
	    Object[] predefinedParams = new Object[6];
	    predefinedParams[0] = user.getWorksForMe();
	    predefinedParams[1] = user.getLastAction();
	    predefinedParams[2] = user.getCertificationComments();
	    predefinedParams[3] = user.getCertifiedBy();
	    
	    // The certification date is passed as a plain object, and prepareQueryWithParams decides
	    // how it is bound.
	    predefinedParams[4] = user.getCertificationDate();
	    // The entity id goes last, matching the WHERE placeholder.
	    predefinedParams[5] = user.getEntityId();
	    
	
	    Query query = DaoUtils.prepareQueryWithParams(this.getEntityManager(), "update certd_user\n" + 
	    "set works_for_me = ?, \n" + 
	    "last_action= ?, \n" + 
	    "comments = ?,\n" + 
	    "certified_by= ? ,\n" + 
	    "certification_date= ? \n" + 
	    "where entity_id= ?", predefinedParams, null, null, null, null, null);
	    
	    // Runs at once and updates every CERTD_USER row that carries that entity id.
	    query.executeUpdate();
	}	
	
	// JdbcTemplate form of certifyUser with the same column order. Values are bound from an Object
	// array, so their SQL types are left to the driver.
	@Override
	public void certifyUserJDBC(IDCUser user) throws DataAccessException{
	    JdbcTemplate jTemplate = getJdbcTemplate();
	    
	    jTemplate.update("UPDATE CERTD_USER" + "\n" +  
	    "SET" + "\n" + "WORKS_FOR_ME = ?,"+ "\n" + "LAST_ACTION = ?, "+ "\n" + "COMMENTS = ?," + "\n" + "CERTIFIED_BY= ?,"+ "\n" + "CERTIFICATION_DATE= ?" + 
	    "\n" + "WHERE" + "\n" + "ENTITY_ID = ?", new Object[] { 
	    
	    user.getWorksForMe(), 
	    user.getLastAction(), 
	    user.getCertificationComments(), 
	    user.getCertifiedBy(), 
	    user.getCertificationDate(), 
	    
	    
	    user.getEntityId()
	    });
	    
	}

    // Batch form of certifyUserJDBC. The users are cut into chunks by ListBatcher with batchSize,
    // and each chunk is one JDBC batch of single-row updates. A null list returns at once.
    @Override
    public void certifyUsersJDBC(final List<IDCUser> idcUsers) throws DataAccessException {
        if (idcUsers == null) {
            return;
        }
        String qStr = "UPDATE CERTD_USER" + "\n"
                + "SET" + "\n"
                + "WORKS_FOR_ME = ?,"+ "\n" 
                + "LAST_ACTION = ?, "+ "\n" 
                + "COMMENTS = ?," + "\n" 
                + "CERTIFIED_BY= ?,"+ "\n" 
                + "CERTIFICATION_DATE= ?" + "\n" 
                + "WHERE" + "\n" 
                + "ENTITY_ID = ?";
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        // An empty list sends nothing.
        if (idcUsers != null && !idcUsers.isEmpty()) {
            ListBatcher<IDCUser> batcher = new ListBatcher<IDCUser>(idcUsers, batchSize);
            while (batcher.hasValues()) {
                final List<IDCUser> userBatch = batcher.getValues();
                jTemplate.batchUpdate(
                        qStr,
                        new BatchPreparedStatementSetter() {
                            @Override
                            public void setValues(PreparedStatement ps, int i)
                                    throws SQLException {
                                
                                IDCUser user = userBatch.get(i);
                                
                                // Numbers are bound with an explicit NUMERIC type, so null
                                // decisions still bind.
                                ps.setObject(1, user.getWorksForMe(), Types.NUMERIC);
                                ps.setObject(2, user.getLastAction(), Types.NUMERIC);
                                ps.setString(3, user.getCertificationComments());
                                ps.setString(4, user.getCertifiedBy());
                                // getSQLTimestamp converts the certification date for
                                // setTimestamp.
                                ps.setTimestamp(5, getSQLTimestamp(user.getCertificationDate()));
                                // The entity id selects the row; an entity id that matches no row
                                // updates nothing.
                                ps.setObject(6, user.getEntityId(), Types.NUMERIC);
                                
                            }

                            @Override
                            public int getBatchSize() {
                                return userBatch.size();
                            }
                        }
                        );
                
                batcher.next();
            }
        }
    }


	// Stamps one task uid and reviewer on a whole certification through four named queries. Each
	// binds task uid, reviewer id and certification id in that order. The user rows go first, then
	// the role, account and account attribute rows.
	@Override
    public void updateCertUserTaskInformation(Long certificationId, String taskUid, 
                                  Long reviewerId) throws DataAccessException {
	
	    Query query;
	
	        // The named queries are defined outside this class; only their parameter order is
	        // fixed here.
	        query = getEntityManager().createNamedQuery("updateCertUserTaskInformation");
	        query.setParameter(1, taskUid);
	        query.setParameter(2, reviewerId);
	        query.setParameter(3, certificationId);
	        query.executeUpdate();
	
	
	        query = getEntityManager().createNamedQuery("updateUserCertUserRoleTaskInformation");
	        query.setParameter(1, taskUid);
	        query.setParameter(2, reviewerId);
	        query.setParameter(3, certificationId);
	        query.executeUpdate();
	
	        query = getEntityManager().createNamedQuery("updateUserCertUserAccountTaskInformation");
	        query.setParameter(1, taskUid);
	        query.setParameter(2, reviewerId);
	        query.setParameter(3, certificationId);
	        query.executeUpdate();
	
	        query = getEntityManager().createNamedQuery("updateUserCertUserAccountAttrsTaskInformation");
	        query.setParameter(1, taskUid);
	        query.setParameter(2, reviewerId);
	        query.setParameter(3, certificationId);
	        query.executeUpdate();
	
	}
	
	// Same stamping for a list of users, done with four named-parameter updates per chunk of user
	// ids; null or empty lists return at once. Only certd_user also gets task_uid, while the child
	// tables get last_reviewer_task_uid and last_reviewer_id.
	@Override
	public void updateCertUserTaskInformation(Long certificationId, String taskUid, 
	                              Long reviewerId, List<Long> userIds) throws DataAccessException {
	    
	    if (userIds == null || userIds.isEmpty()){
	        return;
	    }
	    
	    // NamedParameterJdbcTemplate expands a collection bound to :userIds into one placeholder
	    // per element.
	    NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
	    // One params map is reused for every chunk, and only userIds is replaced each time.
	    Map<String, Object> params = new HashMap<String, Object>();
	    
	    params.put("taskUid", taskUid);
	    params.put("reviewerId", reviewerId);
	    params.put("certificationId", certificationId);
	    
	    // The chunks use JDBC_BATCH_SIZE, not batchSize.
	    ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, JDBC_BATCH_SIZE);
	    
	    while (batcher.hasValues()){
	        List<Long> userIdBatch = batcher.getValues();
	        params.put("userIds", userIdBatch);
	        
	        
	            // :taskUid appears twice and binds the same value to both columns.
	            jTemplate.update("update certd_user\n" + 
	            "            set task_uid = :taskUid,\n" + 
	            "                last_reviewer_task_uid = :taskUid,\n" + 
	            "                last_reviewer_id = :reviewerId\n" + 
	            "            where cert_id = :certificationId \n" + 
	            "                and user_id in ( :userIds )", params);
	
	            // The child tables are updated by user id within the certification, not by parent
	            // entity id.
	            jTemplate.update("update certds_user_role_asgn\n" + 
	            "            set last_reviewer_task_uid = :taskUid,\n" + 
	            "                last_reviewer_id = :reviewerId\n" + 
	            "            where cert_id = :certificationId \n" + 
	            "                and user_id in ( :userIds )", params);
	            
	            jTemplate.update("update certd_user_acct\n" + 
	            "            set last_reviewer_task_uid = :taskUid,\n" + 
	            "                last_reviewer_id = :reviewerId\n" + 
	            "            where cert_id = :certificationId \n" + 
	            "                and user_id in ( :userIds )", params);
	            
	            jTemplate.update("update certd_acct_ent_asgn\n" + 
	            "            set last_reviewer_task_uid = :taskUid,\n" + 
	            "                last_reviewer_id = :reviewerId\n" + 
	            "            where cert_id = :certificationId \n" + 
	            "                and user_id in ( :userIds )", params);
	            
	        batcher.next();
	    }
	}
	
	
	// Creates the task-action rows for a whole certification through four named queries that each
	// take only the certification id. The user rows go first, then role, account and entitlement
	// assignments.
	@Override
    public void initializeUserCertTask(Long certificationId) throws DataAccessException {
	    Query query;
	    query = getEntityManager().createNamedQuery("initializeUserCertTask");
	    query.setParameter(1, certificationId);
	    query.executeUpdate();
	
	    query = getEntityManager().createNamedQuery("insertTaskActionsForUserRoleAssignments");
	    query.setParameter(1, certificationId);
	    query.executeUpdate();
	
	    query = getEntityManager().createNamedQuery("insertTaskActionsForUserAccountAssignments");
	    query.setParameter(1, certificationId);
	    query.executeUpdate();
	
	    query = getEntityManager().createNamedQuery("insertTaskActionsForUserEntitlementAssignments");
	    query.setParameter(1, certificationId);
	    query.executeUpdate();
	
	}


    // Creates cert_task_action rows for chosen users by copying from the decision tables, with
    // four insert-selects per chunk of user ids; null or empty lists do nothing. The chunks use
    // JDBC_BATCH_SIZE.
    @Override
    public void initializeUserCertTask(Long certificationId, List<Long> userIds) throws DataAccessException {
        if(!(userIds==null || userIds.isEmpty())){
            NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("certificationId", certificationId);

            ListBatcher batcher = new ListBatcher<Long>(userIds, JDBC_BATCH_SIZE);
            while (batcher.hasValues()) {
                List<Long> userIdBatch = batcher.getValues();
                params.put("userIds", userIdBatch);
                
                // User rows copy works_for_me as the action and certification_date as the action
                // date. The entity type literal is 9, cert_state is 11 and reviewer_type is 1, and
                // the task and reviewer come from the line item's last reviewer columns.
                jTemplate.update("insert into cert_task_action\n" +
                                "            (entity_id,entity_type,cert_state,task_uid,reviewer_id,reviewer_type,action,action_date)\n" +
                                "            select entity_id,\n" +
                                "                   9 as entity_type,\n" +
                                "                   11 as cert_state,\n" +
                                "                   last_reviewer_task_uid as task_uid,\n" +
                                "                   last_reviewer_id as reviewer_id,\n" +
                                "                   1 as reviewer_type,\n" +
                                "                   works_for_me as action,\n" +
                                "                   certification_date as action_date\n" +
                                "            from certd_user\n" +
                                "            where cert_id = :certificationId and user_id in ( :userIds )",
                        params);

                // Role assignment rows use the entity type literal 6. They copy the parent entity
                // id from the decision row, set the parent entity type to 9, and take CERTIFIED as
                // the action; no action date is set.
                jTemplate.update("INSERT INTO CERT_TASK_ACTION\n" +
                                "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" +
                                "            SELECT \n" +
                                "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                                "                ENTITY_ID AS ENTITY_ID,\n" +
                                "                6 AS ENTITY_TYPE,\n" +
                                "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                                "                1 AS REVIEWER_TYPE,\n" +
                                "                11 AS CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID,\n" +
                                "                9 AS PARENT_ENTITY_TYPE,\n" +
                                "                CERTIFIED AS ACTION\n" +
                                "            FROM\n" +
                                "                CERTDS_USER_ROLE_ASGN\n" +
                                "            WHERE\n" +
                                "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ",
                        params);

                // Account rows: the same copy with the entity type literal 1.
                jTemplate.update("INSERT INTO CERT_TASK_ACTION\n" +
                                "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" +
                                "            SELECT \n" +
                                "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                                "                ENTITY_ID AS ENTITY_ID,\n" +
                                "                1 AS ENTITY_TYPE,\n" +
                                "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                                "                1 AS REVIEWER_TYPE,\n" +
                                "                11 AS CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID,\n" +
                                "                9 AS PARENT_ENTITY_TYPE,\n" +
                                "                CERTIFIED AS ACTION\n" +
                                "            FROM\n" +
                                "                CERTD_USER_ACCT\n" +
                                "            WHERE\n" +
                                "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ",
                        params);

                // Entitlement assignment rows: the same copy with the entity type literal 2.
                jTemplate.update("INSERT INTO CERT_TASK_ACTION\n" +
                                "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" +
                                "            SELECT \n" +
                                "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                                "                ENTITY_ID AS ENTITY_ID,\n" +
                                "                2 AS ENTITY_TYPE,\n" +
                                "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                                "                1 AS REVIEWER_TYPE,\n" +
                                "                11 AS CERT_STATE,\n" +
                                "                PARENT_ENTITY_ID,\n" +
                                "                9 AS PARENT_ENTITY_TYPE,\n" +
                                "                CERTIFIED AS ACTION\n" +
                                "            FROM\n" +
                                "                CERTD_ACCT_ENT_ASGN\n" +
                                "            WHERE\n" +
                                "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ",
                        params);
                // All four inserts of a chunk run before the next chunk starts.
                batcher.next();
            }
        }
    }

    // Inserts role assignments one native named query at a time, with 22 positional values whose
    // order is fixed by the insertIDCUserRole definition. A null list does nothing.
    @Override
    public void insertIDCUserRoles(List<IDCUserRole> roles) throws DataAccessException {
        if(roles!=null) {
            for (IDCUserRole idcUserRole : roles) {
                // Only the request date is bound with TemporalType.TIMESTAMP; the certification
                // date is passed without a temporal type.
                Query query = getEntityManager().createNamedQuery("insertIDCUserRole")
                        .setParameter(1, idcUserRole.getCertificationId())
                        .setParameter(2, idcUserRole.getUserId())
                        .setParameter(3, idcUserRole.getId())
                        .setParameter(4, idcUserRole.getCertified())
                        .setParameter(5, idcUserRole.getCertificationComments())
                        .setParameter(6, idcUserRole.getCertificationDate())
                        .setParameter(7, idcUserRole.getSummaryRisk())
                        .setParameter(8, idcUserRole.getOpenSodViolations())
                        .setParameter(9, idcUserRole.getSodRisk())
                        .setParameter(10, idcUserRole.getLastCertificationDecision())
                        .setParameter(11, idcUserRole.getProvisioningMethod())
                        .setParameter(12, idcUserRole.getProvisionedBy())
                        .setParameter(13, idcUserRole.getRequesterLogin())
                        .setParameter(14, idcUserRole.getRequestKey())
                        .setParameter(15, idcUserRole.getRequestDate(), TemporalType.TIMESTAMP)
                        .setParameter(16, idcUserRole.getUserRoleItemRisk())
                        .setParameter(17, idcUserRole.getLastCertRisk())
                        .setParameter(18, idcUserRole.getProvMechRisk())
                        .setParameter(19, idcUserRole.getLastAction())
                        .setParameter(20, idcUserRole.getLastReviewerId())
                        .setParameter(21, idcUserRole.getLastReviewerTaskUid())
                        .setParameter(22, idcUserRole.getParentEntityId())
                        ;
                query.executeUpdate();
            }
        }
    }

    // Batch form of insertIDCUserRoles. ENTITY_ID comes from CERTDS_USER_ROLE_ASGN_SEQ, and the
    // statement also writes CERTIFIED_BY as its 23rd value. Chunks come from ListBatcher with
    // batchSize.
    @Override
    public void insertIDCUserRolesJDBC(final List<IDCUserRole> roles) throws DataAccessException {
        if(roles==null){
            return;
        }

        // The column list and the placeholders must stay in step: 23 placeholders follow the
        // sequence value, and the setter below matches them one to one.
        String qStr = "INSERT INTO CERTDS_USER_ROLE_ASGN(ENTITY_ID, CERT_ID, USER_ID, ROLE_ID, CERTIFIED, COMMENTS, CERTIFICATION_DATE, " +
                "SUMMARY_RISK,OPEN_SOD_VIOLATION,SOD_RISK,LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, REQUESTER_LOGIN," +
                "REQUEST_KEY, REQUEST_DATE, URA_ITEM_RISK, LAST_CERT_RISK, PROV_MECH_RISK, LAST_ACTION," +
                "LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID, CERTIFIED_BY)" +
                "VALUES (CERTDS_USER_ROLE_ASGN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        JdbcTemplate jTemplate = getJdbcTemplate();

        if(roles!=null && !roles.isEmpty()){
            ListBatcher batcher = new ListBatcher<IDCUserRole>(roles, batchSize);
            while (batcher.hasValues()) {
                final List<IDCUserRole> roleBatch = batcher.getValues();
                jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {
                            public void setValues(PreparedStatement ps, int i) throws SQLException {
                                        IDCUserRole idcUserRole = roleBatch.get(i);
                                        ps.setObject(1, idcUserRole.getCertificationId(), Types.NUMERIC );
                                        ps.setObject(2, idcUserRole.getUserId(), Types.NUMERIC);
                                        ps.setObject(3, idcUserRole.getId(), Types.NUMERIC);
                                        ps.setObject(4, idcUserRole.getCertified(), Types.NUMERIC);
                                        ps.setString(5, idcUserRole.getCertificationComments());
                                        // Dates go through getSQLTimestamp, so the time of day is
                                        // stored.
                                        ps.setTimestamp(6, getSQLTimestamp(idcUserRole.getCertificationDate()));
                                        ps.setObject(7, idcUserRole.getSummaryRisk(), Types.NUMERIC);
                                        ps.setObject(8, idcUserRole.getOpenSodViolations(), Types.NUMERIC);
                                        ps.setObject(9, idcUserRole.getSodRisk(), Types.NUMERIC);
                                        ps.setObject(10, idcUserRole.getLastCertificationDecision(), Types.NUMERIC);
                                        ps.setObject(11, idcUserRole.getProvisioningMethod(), Types.NUMERIC);
                                        ps.setObject(12, idcUserRole.getProvisionedBy(), Types.NUMERIC);
                                        ps.setString(13, idcUserRole.getRequesterLogin());
                                        ps.setObject(14, idcUserRole.getRequestKey(), Types.NUMERIC);
                                        ps.setTimestamp(15, getSQLTimestamp(idcUserRole.getRequestDate()));
                                        ps.setObject(16, idcUserRole.getUserRoleItemRisk(), Types.NUMERIC);
                                        ps.setObject(17, idcUserRole.getLastCertRisk(), Types.NUMERIC);
                                        ps.setObject(18, idcUserRole.getProvMechRisk(), Types.NUMERIC);
                                        ps.setObject(19, idcUserRole.getLastAction(), Types.NUMERIC);
                                        ps.setObject(20, idcUserRole.getLastReviewerId(), Types.NUMERIC);
                                        ps.setString(21, idcUserRole.getLastReviewerTaskUid());
                                        ps.setObject(22, idcUserRole.getParentEntityId(), Types.NUMERIC);
                                        // CERTIFIED_BY is the last placeholder and is bound as a
                                        // string.
                                        ps.setString(23, idcUserRole.getCertifiedBy());
                            }
                            public int getBatchSize() {
                                return roleBatch.size();
                            }
                        }
                );
                batcher.next();
            }
        }
    }


    // Shorter overload that copies the user line item with null comments.
    @Override
    public void copyIDCUser(Long origCertId, Long newCertId, Long origUserEntityId,
                            Long newUserEntityId, Integer worksForMe, Integer lastAction, Long userId) throws DataAccessException {
        copyIDCUser(origCertId, newCertId, origUserEntityId, newUserEntityId, worksForMe, lastAction, userId, null);
    }

    // Copies one user line item from another certification into a new one through the
    // copyIDCertUser named query. Values bind in this order: new certification, new entity id,
    // works_for_me, last action, comments, original certification, user id, original entity id.
    @Override
    public void copyIDCUser(Long origCertId, Long newCertId, Long origUserEntityId,
                            Long newUserEntityId, Integer worksForMe, Integer lastAction, Long userId, String comments) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("copyIDCertUser")
                .setParameter(1, newCertId)
                .setParameter(2, newUserEntityId)
                .setParameter(3, worksForMe)
                .setParameter(4, lastAction)
                .setParameter(5, comments)
                .setParameter(6, origCertId)
                .setParameter(7, userId)
                .setParameter(8, origUserEntityId);
        query.executeUpdate();
    }

    // Copies the user's role assignments to the new certification. Bind order: new certification,
    // new user entity id, original certification, user id.
    @Override
    public void copyIDCUserRoles(Long origCertId, Long newCertId, Long userId, Long userEntityId) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("copyIDCUserRoles")
                .setParameter(1, newCertId)
                .setParameter(2, userEntityId)
                .setParameter(3, origCertId)
                .setParameter(4, userId);
        query.executeUpdate();
    }

    // Same copy for the user's account rows, with the same four values in the same order.
    @Override
    public void copyIDCUserAccounts(Long origCertId, Long newCertId, Long userId, Long userEntityId) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("copyIDCUserAccounts")
                .setParameter(1, newCertId)
                .setParameter(2, userEntityId)
                .setParameter(3, origCertId)
                .setParameter(4, userId);
        query.executeUpdate();
    }

    // Writes an entitlement snapshot row and its decision row in one Oracle INSERT ALL per
    // attribute, batched in ListBatcher chunks. In each statement, NEXTVAL of
    // CERTS_ACCT_ENT_ASGN_SEQ numbers the snapshot row and CURRVAL reuses that number as
    // ACCOUNT_ATTRIBUTE_ID, which links the two rows.
    @Override
    public void insertIDCUserAccountAttributesCombinedJDBC(Set<IDCAccountAttribute> attrsCert) throws DataAccessException {

        // Placeholder layout: 1 to 27 fill the snapshot table after its sequence id, and 28 to 39
        // fill the decision table. 'SELECT * FROM DUAL' gives the single driving row that INSERT
        // ALL needs.
        String query = "INSERT ALL " +
                "INTO CERTS_ACCT_ENT_ASGN" +
                "(ID, PARENT_ID, ACCOUNT_ID,ATTRIBUTE_ID, ATTRIBUTE_VALUE,IAM_ATTR_VAL_ID, UPDATEDATE, HIGH_PRIVILEGED," +
                "ITEM_RISK,SUMMARY_RISK,LAST_CERTIFICATION_DECISION,OPEN_SOD_VIOLATION, PROVISIONED_BY_MECH, PROV_BY," +
                "ACCESS_POLICY_NAME, REQUESTER_LOGIN,REQUEST_KEY, REQUEST_DATE," +
                "SHORT_DESCRIPTION, GLOSSARY_DEF,AUDIT_OBJECTIVE, DATA_OWNER, CATEGORY, ENTITY_TYPE," +
                "LAST_CERT_RISK, PROV_MECH_RISK, ENT_DEFN_ID, DATA_OWNER_ROLE ) " +
                "VALUES (CERTS_ACCT_ENT_ASGN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) " +

                " INTO CERTD_ACCT_ENT_ASGN " +
                "(ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, " +
                "CERTIFIED, COMMENTS, CERTIFIED_BY, CHANGED_SINCE_LAST, CERTIFICATION_DATE," +
                "LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID) " +
                " VALUES (CERTD_ACCT_ENT_ASGN_SEQ.NEXTVAL, ?,?,?,CERTS_ACCT_ENT_ASGN_SEQ.CURRVAL,?,?,?,?,?,?,?,?,?) "+
                "SELECT * FROM DUAL";
        JdbcTemplate jTemplate = getJdbcTemplate();

        // The set is walked in its own iteration order, and the chunks use batchSize.
        ListBatcher batcher = new ListBatcher<IDCAccountAttribute>(attrsCert, batchSize);
        while (batcher.hasValues()) {
            final List<IDCAccountAttribute> accountAttributeBatch = batcher.getValues();
            jTemplate.batchUpdate(query, new BatchPreparedStatementSetter() {
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    IDCAccountAttribute attr = accountAttributeBatch.get(i);
                    // First INTO clause: the snapshot columns in their listed order.
                    ps.setObject(1, attr.getParentId(), Types.NUMERIC);
                    ps.setObject(2, attr.getAccountId(), Types.NUMERIC);
                    ps.setObject(3, attr.getAttributeId(), Types.NUMERIC);
                    ps.setString(4, attr.getAttributeValue());
                    ps.setObject(5, attr.getIamAttributeValueId(), Types.NUMERIC);
                    ps.setTimestamp(6, getSQLTimestamp(attr.getUpdateDate()));
                    // The high-privileged flag is turned into a Boolean and bound with type
                    // NUMERIC, and the driver produces the numeric form.
                    ps.setObject(7, Boolean.valueOf(attr.getHighPrivileged()), Types.NUMERIC);

                    ps.setObject(8, attr.getItemRisk(), Types.NUMERIC);
                    ps.setObject(9, attr.getSummaryRisk(), Types.NUMERIC);
                    ps.setObject(10, attr.getLastCertificationDecision(), Types.NUMERIC);
                    ps.setObject(11, attr.getOpenSodViolations(), Types.NUMERIC);
                    ps.setObject(12, attr.getProvisioningMethod(), Types.NUMERIC);
                    ps.setObject(13, attr.getProvisionedBy(), Types.NUMERIC);
                    ps.setString(14, attr.getAccessPolicyName());
                    ps.setString(15, attr.getRequesterLogin());
                    ps.setObject(16, attr.getRequestKey(), Types.NUMERIC);
                    ps.setTimestamp(17, getSQLTimestamp(attr.getRequestDate()));

                    // values for glossary term info
                    ps.setString(18, attr.getGlossaryShortDescription());
                    ps.setString(19, attr.getGlossaryDefinition());
                    ps.setString(20, attr.getAuditObjective());
                    ps.setObject(21, attr.getDataOwner(), Types.NUMERIC);
                    ps.setString(22, attr.getCategory());
                    ps.setString(23, attr.getEntityType());

                    ps.setObject(24, attr.getLastCertRisk(), Types.NUMERIC);
                    ps.setObject(25, attr.getProvMechRisk(), Types.NUMERIC);
                    ps.setObject(26, attr.getEntitlementDefinitionId(), Types.NUMERIC);
                    ps.setObject(27, attr.getDataOwnerRole(), Types.NUMERIC);

                    // The second INTO clause starts here with certification, user and account,
                    // then the decision fields. ACCOUNT_ATTRIBUTE_ID has no placeholder because it
                    // comes from CURRVAL.
                    ps.setObject(28, attr.getCertificationId(), Types.NUMERIC);
                    ps.setObject(29, attr.getUserId(), Types.NUMERIC);
                    ps.setObject(30, attr.getAccountId(), Types.NUMERIC);
                    ps.setObject(31, attr.getCertified(), Types.NUMERIC);
                    ps.setString(32, attr.getCertificationComments());
                    ps.setString(33, attr.getCertifiedBy());
                    ps.setObject(34, attr.getChangedSinceLast(), Types.NUMERIC);
                    ps.setTimestamp(35, getSQLTimestamp(attr.getCertificationDate()));
                    ps.setObject(36, attr.getLastAction(), Types.NUMERIC);
                    ps.setObject(37, attr.getLastReviewerId(), Types.NUMERIC);
                    ps.setString(38, attr.getLastReviewerTaskUid());
                    // Position 39 is the last placeholder of the combined statement.
                    ps.setObject(39, attr.getParentEntityId(), Types.NUMERIC);
                }

                public int getBatchSize() {
                    return accountAttributeBatch.size();
                }
            });
            batcher.next();
        }
    }


    // Copies the user's account attribute assignments, with the same four values as the other copy
    // methods.
    @Override
    public void copyIDCUserAccountAttributes(Long origCertId, Long newCertId, Long userId, Long userEntityId) throws DataAccessException {
        Query query = getEntityManager().createNamedQuery("copyIDCUserAccountAttributes")
                .setParameter(1, newCertId)
                .setParameter(2, userEntityId)
                .setParameter(3, origCertId)
                .setParameter(4, userId);
        query.executeUpdate();
    }

    // Inserts account assignments with one named query each. Every IDCAccount is wrapped in an
    // IDCUserAccount, which supplies the certification, user, account, decision and state values.
    // The last-action and parent fields are read from the IDCAccount itself.
    @Override
    public void insertIDCUserAccounts(List<IDCAccount> accounts) throws DataAccessException {
        if(accounts!=null) {
            for (IDCAccount idcAccount : accounts) {
                IDCUserAccount account = new IDCUserAccount();
                account.setIDCAccount(idcAccount);
                Query query = getEntityManager().createNamedQuery("insertIDCUserAccount")
                        .setParameter(1, account.getCertificationId())
                        .setParameter(2, account.getUserId())
                        .setParameter(3, account.getId())
                        .setParameter(4, account.getCertified())
                        .setParameter(5, account.getCertificationComments())
                        .setParameter(6, account.getCertificationDate())
                        .setParameter(7, account.getState())
                        .setParameter(8, account.getCertifiedBy())
                        .setParameter(9, idcAccount.getLastAction())
                        .setParameter(10, idcAccount.getLastReviewerId())
                        .setParameter(11, idcAccount.getLastReviewerTaskUid())
                        .setParameter(12, idcAccount.getParentEntityId());
                query.executeUpdate();
            }
        }
    }

    // Batch form of insertIDCUserAccounts: ENTITY_ID comes from CERTD_USER_ACCT_SEQ, twelve
    // placeholders follow, and chunks are cut with batchSize. A null list returns at once.
    @Override
    public void insertIDCUserAccountsJDBC(final List<IDCAccount> accounts)
    throws DataAccessException {
        if (accounts == null) {
            return;
        }

        final String qStr = "INSERT INTO CERTD_USER_ACCT(" +
                "ENTITY_ID, " +
                "CERT_ID, " +
                "USER_ID, " +
                "ACCOUNT_ID, " +
                "CERTIFIED, " +
                "COMMENTS, " +
                "CERTIFICATION_DATE, " +
                "STATE, " +
                "CERTIFIED_BY," +
                "LAST_ACTION, " +
                "LAST_REVIEWER_ID, " +
                "LAST_REVIEWER_TASK_UID, " +
                "PARENT_ENTITY_ID)" +
                "VALUES (" +
                "CERTD_USER_ACCT_SEQ.NEXTVAL," +
                "?,?,?,?,?,?,?,?,?,?,?,?)";

        JdbcTemplate jTemplate = getJdbcTemplate();
        
        if (accounts != null && !accounts.isEmpty()) {
            ListBatcher<IDCAccount> batcher = 
                new ListBatcher<IDCAccount>(accounts, batchSize);
            while (batcher.hasValues()) {
                final List<IDCAccount> accountBatch =
                    batcher.getValues();

                jTemplate.batchUpdate( qStr,
                                                new BatchPreparedStatementSetter() {
                
                    public void setValues( PreparedStatement ps, 
                                           int i )
                    throws SQLException {
                        IDCAccount a = accountBatch.get( i );

                        // A fresh wrapper per row gives the same derived values as the JPA path.
                        IDCUserAccount account = new IDCUserAccount();
                        account.setIDCAccount( a );

                        ps.setObject( 1, account.getCertificationId(), Types.NUMERIC );
                        ps.setObject( 2, account.getUserId(), Types.NUMERIC );
                        ps.setObject( 3, account.getId(), Types.NUMERIC );
                        ps.setObject( 4, account.getCertified(), Types.NUMERIC );
                        ps.setString( 5, account.getCertificationComments() );
                        ps.setTimestamp( 6, getSQLTimestamp( account.getCertificationDate() ) );
                        // The state is bound as NUMERIC, so a null state stays null.
                        ps.setObject( 7, account.getState(), Types.NUMERIC );
                        ps.setString( 8, account.getCertifiedBy() );
                        ps.setObject( 9, a.getLastAction(), Types.NUMERIC );
                        ps.setObject( 10, a.getLastReviewerId(), Types.NUMERIC );
                        ps.setString( 11, a.getLastReviewerTaskUid() );
                        ps.setObject( 12, a.getParentEntityId(), Types.NUMERIC );
                    }

                    public int getBatchSize() {
                        return accountBatch.size();
                    }
                });

                batcher.next();
            }

        }
    }

    // Inserts account attribute assignments with one named query each, going through an
    // IDCUserAccountAttribute wrapper as the account path does; a null list returns at once.
    @Override
	public void insertIDCUserAccountAttributes(final List<IDCAccountAttribute> accountAttributes)
    throws DataAccessException {
        if (accountAttributes == null) {
            return;
        }

        for (IDCAccountAttribute a : accountAttributes) {
            IDCUserAccountAttribute attr = new IDCUserAccountAttribute();
            attr.setIDCAccountAttribute(a);

            Query query =
                getEntityManager()
                    .createNamedQuery("insertIDCUserAccountAttribute")
                        .setParameter(1, attr.getCertificationId())
                        .setParameter(2, attr.getUserId())
                        .setParameter(3, attr.getAccountId())
                        .setParameter(4, attr.getId())
                        .setParameter(5, attr.getCertified())
                        .setParameter(6, attr.getCertificationComments())
                        .setParameter(7, attr.getCertifiedBy())
                        .setParameter(8, attr.getChangedSinceLast())
                        .setParameter(9, attr.getCertificationDate())
                        .setParameter(10, a.getLastAction())
                        .setParameter(11, a.getLastReviewerId())
                        .setParameter(12, a.getLastReviewerTaskUid())
                        .setParameter(13, a.getParentEntityId());


            query.executeUpdate();
        }
    }

    // Batch form with ENTITY_ID from CERTD_ACCT_ENT_ASGN_SEQ and thirteen placeholders after it,
    // chunked by batchSize.
    @Override
    public void insertIDCUserAccountAttributesJDBC(final List<IDCAccountAttribute> accountAttributes)
    throws DataAccessException {
        if (accountAttributes == null) {
            return;
        }

        final String qStr = "INSERT INTO CERTD_ACCT_ENT_ASGN  (" +
                            "ENTITY_ID, " +
                            "CERT_ID, " +
                            "USER_ID, " +
                            "ACCOUNT_ID, " +
                            "ACCOUNT_ATTRIBUTE_ID, " +
                            "CERTIFIED, " +
                            " COMMENTS, " +
                            "CERTIFIED_BY, " +
                            "CHANGED_SINCE_LAST, " +
                            "CERTIFICATION_DATE, " +
                            " LAST_ACTION, " +
                            "LAST_REVIEWER_ID, " +
                            "LAST_REVIEWER_TASK_UID, " +
                            "PARENT_ENTITY_ID)" +
                            "VALUES (" +
                            "CERTD_ACCT_ENT_ASGN_SEQ.NEXTVAL, " +
                            " ?,?,?,?,?,?,?,?,?,?,  ?,?,?)";


        JdbcTemplate jTemplate = getJdbcTemplate();

        if (accountAttributes != null &&
            !accountAttributes.isEmpty()) {
            ListBatcher<IDCAccountAttribute> batcher = 
                new ListBatcher<IDCAccountAttribute>(accountAttributes, batchSize);
            while (batcher.hasValues()) {
                final List<IDCAccountAttribute> accountAttributeBatch =
                    batcher.getValues();

                jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {
                
                    public void setValues(PreparedStatement ps, int i)
                    throws SQLException {
                        IDCAccountAttribute a = accountAttributeBatch.get(i);
            
                        // The wrapper gives the identifiers and decision values, and positions 10
                        // to 13 read the task fields from the attribute itself.
                        IDCUserAccountAttribute attr = new IDCUserAccountAttribute();
                        attr.setIDCAccountAttribute(a);
        
                        ps.setObject(1, attr.getCertificationId(), Types.NUMERIC);
                        ps.setObject(2, attr.getUserId(), Types.NUMERIC);
                        ps.setObject(3, attr.getAccountId(), Types.NUMERIC);
                        ps.setObject(4, attr.getId(), Types.NUMERIC);
                        ps.setObject(5, attr.getCertified(), Types.NUMERIC);
                        ps.setString(6, attr.getCertificationComments());
                        ps.setString(7, attr.getCertifiedBy());
                        ps.setObject(8, attr.getChangedSinceLast(), Types.NUMERIC);
                        ps.setTimestamp(9, getSQLTimestamp(attr.getCertificationDate()));
                        ps.setObject(10, a.getLastAction(), Types.NUMERIC);
                        ps.setObject(11, a.getLastReviewerId(), Types.NUMERIC);
                        ps.setString(12, a.getLastReviewerTaskUid());
                        ps.setObject(13, a.getParentEntityId(), Types.NUMERIC);
                    }

                    public int getBatchSize() {
                        return accountAttributeBatch.size();
                    }
                });

                batcher.next();
            }
        }
    }

    // Sets one comment on many user line items with one JPA update per batch of at most 1000
    // entity ids, since Oracle rejects IN lists of more than 1000 entries. userEntityIds must not
    // be null; an empty list makes no batch and no update.
    @Override
    public void updateUserCertificationComments(final Long certificationId,
                                                final List<Long> userEntityIds,
                                                final String comments)
    throws DataAccessException {

        final int limit = 1000;

        // Split the ids into batches of at most limit entries for the IN clause
        List<List<Long>> batches = new ArrayList<List<Long>>();
        List<Long> batch = null;

        // A new batch starts when none exists yet or the current one is full. Example: 2500 ids
        // give batches of 1000, 1000 and 500.
        for (Long id : userEntityIds) {
            if (batch == null ||
                batch.size() >= limit) {
                batch = new ArrayList<Long>();
                batches.add(batch);
            }

            batch.add(id);
        }

        for (List<Long> userIdList : batches) {
            
            // The comments also go into a params map that is passed to prepareQueryWithParams next
            // to the positional values.
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("comments", comments);

            // The comment value comes first, then one slot per id.
            Object[] predefinedParams =
                new Object[userIdList.size() + 1];

            predefinedParams[0] = comments;

            String sql = "update certd_user\n" +
                         "set comments = ? \n" +
                         "where entity_id in " +
                         " ( " + DaoUtils.getQuestionMarks(userIdList) + " ) ";

            // The ids shift by one because slot 0 holds the comment.
            for (int i = 1; i < predefinedParams.length; i++) {
                predefinedParams[i] = userIdList.get(i-1);
            }

            Query query =
                DaoUtils.prepareQueryWithParams(getEntityManager(),
                                           sql,
                                           predefinedParams,
                                           params,
                                           null,
                                           null,
                                           null,
                                           null);

            query.executeUpdate();
        }
    }

    // Marks every still-undecided role assignment under one user line item as certified, using the
    // user's comment, date and certifier. Rows that already have a decision keep it.
    @Override
    public void certifyRemainingUserRoles(IDCUser user)
    throws DataAccessException {
        String queryString =
            "update certds_user_role_asgn\n" +
            "set last_action = ?,\n" +
            "certified =? , \n" +
            "status_end_date=?,\n" +
            "comments = ?,\n" +
            "certification_date = ?,\n" +
            "certified_by=?\n" +
            "where parent_entity_id = ? and certified is null";

        Object[] predefinedParams =
            new Object[7];

        // STATUS_CERTIFIED fills both last_action and certified, and status_end_date is cleared.
        predefinedParams[0]=STATUS_CERTIFIED;
        predefinedParams[1]=STATUS_CERTIFIED;
        predefinedParams[2]=null;
        predefinedParams[3]=user.getCertificationComments();
        predefinedParams[4]=user.getCertificationDate();
        predefinedParams[5]=user.getCertifiedBy();
        // The user's entity id matches the role rows' parent_entity_id.
        predefinedParams[6]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    // JdbcTemplate form of certifyRemainingUserRoles, with the same values in the same order.
    @Override
    public void certifyRemainingUserRolesJDBC(IDCUser user)
    throws DataAccessException {
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        final String qStr = "UPDATE CERTDS_USER_ROLE_ASGN\n" +
                      "SET LAST_ACTION = ?,\n" +
                      "CERTIFIED = ? , \n" +
                      "STATUS_END_DATE = ?,\n" +
                      "COMMENTS = ?,\n" +
                      "CERTIFICATION_DATE = ?,\n" +
                      "CERTIFIED_BY = ?\n" +
                      "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

        jTemplate.update(qStr, new Object [] {
                                                                                                            STATUS_CERTIFIED,
                                                                                                            STATUS_CERTIFIED,
                                                                                                            null,
                                                                                                            user.getCertificationComments(),
                                                                                                            user.getCertificationDate(),
                                                                                                            user.getCertifiedBy(),
                                                                                                            user.getEntityId() });
    }

    // Same for the user's account rows, which also get their state set to STATE_COMPLETE.
    @Override
    public void certifyRemainingUserAccounts(IDCUser user)
    throws DataAccessException {
        String queryString =
            "update certd_user_acct\n" +
            "set last_action = ?,\n" +
            "certified = ?,\n" +
            "status_end_date= ?,\n" +
            "comments = ?,\n" +
            "certification_date = ?,\n" +
            "certified_by = ?,\n" +
            "state = ?\n"+
            "where parent_entity_id = ? and certified is null";

        Object[] predefinedParams =
            new Object[8];

        predefinedParams[0]=STATUS_CERTIFIED;
        predefinedParams[1]=STATUS_CERTIFIED;
        predefinedParams[2]=null;
        predefinedParams[3]=user.getCertificationComments();
        predefinedParams[4]=user.getCertificationDate();
        predefinedParams[5]=user.getCertifiedBy();
        // The state is the seventh value, just before the parent entity id.
        predefinedParams[6]=IdentityCertification.STATE_COMPLETE;
        predefinedParams[7]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    // JdbcTemplate form of certifyRemainingUserAccounts, with eight values in the same order.
    @Override
    public void certifyRemainingUserAccountsJDBC(IDCUser user)
    throws DataAccessException {
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        final String qStr = "UPDATE CERTD_USER_ACCT\n" +
                      "SET LAST_ACTION = ?,\n" +
                      "CERTIFIED = ? , \n" +
                      "STATUS_END_DATE = ?,\n" +
                      "COMMENTS = ?,\n" +
                      "CERTIFICATION_DATE = ?,\n" +
                      "CERTIFIED_BY = ?,\n" +
                      "STATE = ?\n" +
                      "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

        jTemplate.update(qStr, new Object [] {
                                                                                                            STATUS_CERTIFIED,
                                                                                                             STATUS_CERTIFIED,
                                                                                                             null,
                                                                                                             user.getCertificationComments(),
                                                                                                             user.getCertificationDate(),
                                                                                                             user.getCertifiedBy(),
                                                                                                             IdentityCertification.STATE_COMPLETE,
                                                                                                             user.getEntityId() });

    }

    // Same for the user's account attribute rows, without a state column.
    @Override
    public void certifyRemainingUserAccountAttributes(IDCUser user)
    throws DataAccessException {
        String queryString =
            "update certd_acct_ent_asgn\n" +
            "set last_action = ?,\n" +
            "certified =? , \n" +
            "status_end_date=?,\n" +
            "comments = ?,\n" +
            "certification_date = ?,\n" +
            "certified_by=?\n" +
            "where parent_entity_id = ? and certified is null";

        Object[] predefinedParams =
            new Object[7];

        predefinedParams[0]=STATUS_CERTIFIED;
        predefinedParams[1]=STATUS_CERTIFIED;
        predefinedParams[2]=null;
        predefinedParams[3]=user.getCertificationComments();
        predefinedParams[4]=user.getCertificationDate();
        predefinedParams[5]=user.getCertifiedBy();
        predefinedParams[6]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    // JdbcTemplate form of certifyRemainingUserAccountAttributes, with seven values in the same
    // order.
    @Override
    public void certifyRemainingUserAccountAttributesJDBC(IDCUser user)
    {
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        final String qStr = "UPDATE CERTD_ACCT_ENT_ASGN\n" +
                      "SET LAST_ACTION = ?,\n" +
                      "CERTIFIED = ? , \n" +
                      "STATUS_END_DATE = ?,\n" +
                      "COMMENTS = ?,\n" +
                      "CERTIFICATION_DATE = ?,\n" +
                      "CERTIFIED_BY = ?\n" +
                      "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

        jTemplate.update(qStr, new Object [] {
                                                STATUS_CERTIFIED,
                                                 STATUS_CERTIFIED,
                                                 null,
                                                 user.getCertificationComments(),
                                                 user.getCertificationDate(),
                                                 user.getCertifiedBy(),
                                                 user.getEntityId() });

    }

    // Copies a user decision onto the task actions of the user's role assignments for the user's
    // last reviewer task. With certifyRemainingItems, only actions that are still null change.
    @Override
    public void updateUserRoleTaskAction(IDCUser user,
                                         boolean certifyRemainingItems)
    throws DataAccessException {
        // The entity type key is concatenated into the text, so only role task actions whose
        // decision row hangs under this user match.
        String queryString =
            "update cert_task_action\n" +
            "set action = ?,\n" +
            "action_comments = ?, \n" +
            "action_date =?\n" +
            "where task_uid = ? and entity_id in ( select entity_id \n "+
            "from certds_user_role_asgn \n "+
            "where parent_entity_id = ? ) and entity_type = "+EntityType.USER_ROLE.key();

        // The null test is appended last, after the entity type condition, and limits the update
        // to rows with no decision yet.
        if (certifyRemainingItems) {
            queryString=queryString+" \n"+
            " and action is null\n";
        }

        Object[] predefinedParams =
            new Object[5];

        predefinedParams[0]=user.getLastAction();
        predefinedParams[1]=user.getCertificationComments();
        predefinedParams[2]=user.getCertificationDate();
        // The task uid comes from the user's last reviewer task uid and binds the fourth
        // placeholder.
        predefinedParams[3]=user.getLastReviewerTaskUid();
        predefinedParams[4]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    // JdbcTemplate form; it also sets ACTION_STATUS_END_DATE, bound to null.
    @Override
    public void updateUserRoleTaskActionJDBC(IDCUser user,
                                            boolean certifyRemainingItems)
    throws DataAccessException {
        
        final String qStr = "UPDATE CERT_TASK_ACTION\n" +
                      "SET\n" +
                      "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" +
                      "WHERE\n" +
                      "TASK_UID = ?\n" +
                      "AND ENTITY_ID IN " + 
                      "(SELECT ENTITY_ID FROM CERTDS_USER_ROLE_ASGN WHERE PARENT_ENTITY_ID = ?)\n" +
                      "AND ENTITY_TYPE = "+EntityType.USER_ROLE.key();
        
        // Variant text with the null-action test, used when certifyRemainingItems is true; both
        // texts take the same six values.
        String certifiedServiceRemaingItem = qStr + "\n AND ACTION IS NULL\n";
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        if (certifyRemainingItems) {
            jTemplate.update(certifiedServiceRemaingItem, new Object [] {
                                                            user.getLastAction(),
                                                            user.getCertificationComments(),
                                                            user.getCertificationDate(),
                                                             null,
                                                            user.getLastReviewerTaskUid(),
                                                            user.getEntityId() });   
        } else  {
             jTemplate.update(qStr, new Object [] {
                                                user.getLastAction(),
                                                user.getCertificationComments(),
                                                user.getCertificationDate(),
                                                null,
                                                user.getLastReviewerTaskUid(),
                                                user.getEntityId() });   
            
        }
    }

    // Same task-action update for the user's accounts.
    @Override
    public void updateUserAccountTaskAction(IDCUser user,
                                            boolean certifyRemainingItems)
    throws DataAccessException {
        String queryString =
            "update cert_task_action\n" +
            "set action = ?,\n" +
            "action_comments = ?, \n" +
            "action_date =?\n" +
            "where task_uid = ? and entity_id in ( select entity_id \n "+
            "from certd_user_acct \n "+
            "where parent_entity_id = ? ) and entity_type = "+EntityType.ACCOUNT.key();

        if (certifyRemainingItems) {
            queryString=queryString+" \n"+
            " and action is null\n";
        }

        Object[] predefinedParams =
            new Object[5];

        predefinedParams[0]=user.getLastAction();
        predefinedParams[1]=user.getCertificationComments();
        predefinedParams[2]=user.getCertificationDate();
        predefinedParams[3]=user.getLastReviewerTaskUid();
        predefinedParams[4]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    // JdbcTemplate form for accounts, which also clears ACTION_STATUS_END_DATE.
    @Override
    public void updateUserAccountTaskActionJDBC(IDCUser user,
                                            boolean certifyRemainingItems)
    throws DataAccessException {
        
        final String qStr = "UPDATE CERT_TASK_ACTION\n" +
                      "SET\n" +
                      "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" +
                      "WHERE\n" +
                      "TASK_UID = ?\n" +
                      "AND ENTITY_ID IN " + 
                      "(SELECT ENTITY_ID FROM CERTD_USER_ACCT WHERE PARENT_ENTITY_ID = ?)\n" +
                      "AND ENTITY_TYPE = "+EntityType.ACCOUNT.key();
        
        String certifiedServiceRemaingItem = qStr + "\n AND ACTION IS NULL\n";
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        if (certifyRemainingItems) {
            jTemplate.update(certifiedServiceRemaingItem, new Object [] {
                                                            user.getLastAction(),
                                                            user.getCertificationComments(),
                                                            user.getCertificationDate(),
                                                             null,
                                                            user.getLastReviewerTaskUid(),
                                                            user.getEntityId() });   
        } else  {
             jTemplate.update(qStr, new Object [] {
                                                user.getLastAction(),
                                                user.getCertificationComments(),
                                                user.getCertificationDate(),
                                                null,
                                                user.getLastReviewerTaskUid(),
                                                user.getEntityId() });   
            
        }
    }

    // Same update for the user's account attribute values.
    @Override
    public void updateUserAccountAttributeTaskAction(IDCUser user,
                                                     boolean certifyRemainingItems)
    throws DataAccessException {
        String queryString =
            "update cert_task_action\n" +
            "set action = ?,\n" +
            "action_comments = ?, \n" +
            "action_date =?\n" +
            "where task_uid= ? and entity_id in ( select entity_id \n "+
            "from certd_acct_ent_asgn \n "+
            "where parent_entity_id = ? ) and entity_type= "+EntityType.ACCOUNT_ATTRIBUTE_VALUE.key();

        if (certifyRemainingItems) {
            queryString=queryString+" \n"+
            " and action is null\n";
        }

        Object[] predefinedParams =
            new Object[5];

        predefinedParams[0]=user.getLastAction();
        predefinedParams[1]=user.getCertificationComments();
        predefinedParams[2]=user.getCertificationDate();
        predefinedParams[3]=user.getLastReviewerTaskUid();
        predefinedParams[4]=user.getEntityId();

        Query query=
            DaoUtils.prepareQueryWithParams( getEntityManager(),
            								queryString,
            								predefinedParams,
            								null,
            								null,
            								null,
            								null,
            								null);

        query.executeUpdate();
    }

    // JdbcTemplate form for account attribute values.
    @Override
    public void updateUserAccountAttributeTaskActionJDBC(IDCUser user,
                                                     boolean certifyRemainingItems)
                                                     throws DataAccessException {
        
        final String qStr = "UPDATE CERT_TASK_ACTION\n" +
                      "SET\n" +
                      "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" +
                      "WHERE\n" +
                      "TASK_UID = ?\n" +
                      "AND ENTITY_ID IN " + 
                      "(SELECT ENTITY_ID FROM CERTD_ACCT_ENT_ASGN WHERE PARENT_ENTITY_ID = ?)\n" +
                      "AND ENTITY_TYPE = "+EntityType.ACCOUNT_ATTRIBUTE_VALUE.key();
        
        String certifiedServiceRemaingItem = qStr + "\n AND ACTION IS NULL\n";
        
        JdbcTemplate jTemplate = getJdbcTemplate();
        
        if (certifyRemainingItems) {
            jTemplate.update(certifiedServiceRemaingItem, new Object [] {
                                                            user.getLastAction(),
                                                            user.getCertificationComments(),
                                                            user.getCertificationDate(),
                                                             null,
                                                            user.getLastReviewerTaskUid(),
                                                            user.getEntityId() });   
        } else  {
             jTemplate.update(qStr, new Object [] {
                                                user.getLastAction(),
                                                user.getCertificationComments(),
                                                user.getCertificationDate(),
                                                null,
                                                user.getLastReviewerTaskUid(),
                                                user.getEntityId() });   
            
        }
    }
    
    // Loads one role assignment by entity id through a named query; getSingleResult throws when no
    // row or more than one row matches.
    @Override
    public IDCUserRole getUserRoleByEntityId(Long roleEntityId)
    throws DataAccessException {
        Query query =
            getEntityManager().createNamedQuery("getIDCUserRoleByEntityId");

        query.setParameter(1, roleEntityId);

        // DaoUtils.setQueryHints adjusts the query before it runs.
        DaoUtils.setQueryHints(query);

        return (IDCUserRole)query.getSingleResult();

    }

    // Applies one role decision by entity id through the certifyUserRoleByEntityId named query,
    // with values bound by position.
    @Override
    public void certifyUserRole(IDCUserRole role)
    throws DataAccessException {
        Query query =
            getEntityManager().createNamedQuery("certifyUserRoleByEntityId");

        query
            .setParameter(1, role.getCertified())
            .setParameter(2, role.getStatusEndDate())
            .setParameter(3, role.getCertificationComments())
            .setParameter(4, role.getCertificationDate())
            .setParameter(5, role.getCertifiedBy())
            .setParameter(8, role.getLastAction())
            .setParameter(9, role.getEntityId());

        query.executeUpdate();
    }

	// Batch update of role decisions by entity id, in chunks of batchSize; a null list returns at
	// once.
	public void certifyUserRolesJdbc(List<IDCUserRole>idcRoles) throws DataAccessException {
		
		if(idcRoles==null) return;
		
		final List<IDCUserRole> roles = idcRoles;
		String qStr ="UPDATE CERTDS_USER_ROLE_ASGN\n" +
		            "SET CERTIFIED = ?,\n" +
		            "STATUS_END_DATE = ?,\n" +
		            "COMMENTS = ?,\n" +
		            "CERTIFICATION_DATE = ?,\n" +
		            "CERTIFIED_BY = ?,\n" +
		            "LAST_ACTION = ?\n" +
		            "WHERE \n" +
		            "ENTITY_ID = ?";
		JdbcTemplate jTemplate = getJdbcTemplate();
		if((roles!=null)&&(!roles.isEmpty()))
		{
			ListBatcher<IDCUserRole> batcher = new ListBatcher<IDCUserRole>(roles, batchSize);
			while (batcher.hasValues()) {
				final List<IDCUserRole> roleBatch = batcher.getValues();
				jTemplate.batchUpdate(qStr,
								  	  new BatchPreparedStatementSetter() {
									   public void setValues(PreparedStatement ps , int i) throws SQLException {
				                          IDCUserRole role = roleBatch.get(i);
				                          ps.setObject(1, role.getCertified(), Types.NUMERIC);
				                          // The status end date and the certification date both
				                          // pass through getSQLTimestamp.
				                          ps.setTimestamp(2, getSQLTimestamp(role.getStatusEndDate()));
				                          ps.setString(3, role.getCertificationComments());
				                          ps.setTimestamp(4, getSQLTimestamp(role.getCertificationDate()));
				                          ps.setString(5, role.getCertifiedBy());
				                          ps.setObject(6, role.getLastAction(), Types.NUMERIC);
				                          ps.setObject(7, role.getEntityId(), Types.NUMERIC);
									    }

									    public int getBatchSize() {
					                        return roleBatch.size();
					                    }
				                   });
				batcher.next();
			}
		}
	}

	// Loads one account assignment by entity id; getSingleResult throws when no row or several
	// rows match.
	public IDCUserAccount getUserAccountByEntityId(Long accountEntityId) throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("getIDCUserAccountByEntityId");
		query.setParameter(1, accountEntityId);
		DaoUtils.setQueryHints(query);
		return (IDCUserAccount) query.getSingleResult();
	}

	// Applies one account decision by entity id, with both dates bound as TIMESTAMP.
	public void certifyUserAccount(IDCAccount account) throws DataAccessException {
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery("certifyUserAccountByEntityId");
		q.setParameter(1, account.getCertified());
		q.setParameter(2, account.getCertificationComments());
		q.setParameter(3, account.getCertificationDate(),TemporalType.TIMESTAMP);
		q.setParameter(4, account.getCertifiedBy());
		q.setParameter(5, account.getStatusEndDate(),TemporalType.TIMESTAMP);
		// A non-null decision sets the state to STATE_COMPLETE, and a null decision sets it back
		// to STATE_NEW.
		if (account.getCertified() != null) 
			q.setParameter(6, IdentityCertification.STATE_COMPLETE);
		else 
			q.setParameter(6, IdentityCertification.STATE_NEW);
		q.setParameter(9, account.getLastAction());
		q.setParameter(10, account.getEntityId());
		q.executeUpdate();
	}
	
	// Batch form of account decisions with the same state rule, chunked by batchSize.
	public void certifyUserAccountsJdbc(List<IDCAccount>idcAccts) throws DataAccessException {
		
		if(idcAccts==null) return;
		
		final List<IDCAccount> accounts = idcAccts;
		String qStr ="UPDATE CERTD_USER_ACCT\n" +
		            "SET CERTIFIED = ?,\n" +
		            "COMMENTS = ?,\n" +
		            "CERTIFICATION_DATE = ?,\n" +
		            "CERTIFIED_BY = ?,\n" +
		            "STATUS_END_DATE = ?,\n" +
		            "STATE = ?,\n" +
		            "LAST_ACTION = ?\n" +
		            "WHERE \n" +
		            "ENTITY_ID = ?";
		JdbcTemplate jTemplate = getJdbcTemplate();
		if((accounts!=null)&&(!accounts.isEmpty()))
		{
			
			ListBatcher<IDCAccount> batcher = new ListBatcher<IDCAccount>(accounts, batchSize);
			while (batcher.hasValues()) {
				final List<IDCAccount> acctBatch = batcher.getValues();
				jTemplate.batchUpdate(qStr,
								  	  new BatchPreparedStatementSetter() {
									   public void setValues(PreparedStatement ps , int i) throws SQLException {
									   
				                          IDCAccount account = acctBatch.get(i);
				                          ps.setObject(1, account.getCertified(), Types.NUMERIC);
				                          ps.setString(2, account.getCertificationComments());
				                          ps.setTimestamp(3, getSQLTimestamp(account.getCertificationDate()));
				                          ps.setString(4, account.getCertifiedBy());
				                          ps.setTimestamp(5, getSQLTimestamp(account.getStatusEndDate()));
				                          // Same rule as certifyUserAccount: decided rows become
				                          // STATE_COMPLETE and undecided ones STATE_NEW.
				                          if (account.getCertified() != null) 
				                        	  ps.setObject(6, IdentityCertification.STATE_COMPLETE, Types.NUMERIC);
				                          else 
				                        	  ps.setObject(6, IdentityCertification.STATE_NEW, Types.NUMERIC);
				                         
				                          ps.setObject(7, account.getLastAction(), Types.NUMERIC);
				                          ps.setObject(8, account.getEntityId(), Types.NUMERIC);
				                          
									   }
									   public int getBatchSize() {
						                   return acctBatch.size();
						               }
				                   });
				batcher.next();
			}
		}
	}
	
	// Applies an account's decision to all of its attribute assignments in one statement, matched
	// by certification id, user id and account id at positions 9 to 11.
	public void certifyUserAccountAttributes(IDCAccount account) throws DataAccessException {
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery("certifyUserAccountAttributesByAccountId");
		
		q.setParameter(1, account.getCertified());
		q.setParameter(2, account.getCertificationComments());
		q.setParameter(3, account.getCertificationDate(), TemporalType.TIMESTAMP);
		q.setParameter(4, account.getCertifiedBy());
		q.setParameter(5, account.getStatusEndDate(), TemporalType.TIMESTAMP);
		q.setParameter(6, account.getLastReviewerId());
		q.setParameter(7, account.getLastReviewerTaskUid());
		q.setParameter(8, account.getLastAction());

		q.setParameter(9, account.getCertificationId());
		q.setParameter(10, account.getUserId());
		q.setParameter(11, account.getId());
		q.executeUpdate();
	}
	
	// Lists the entity ids of an account's attribute assignments, found by certification, user and
	// account id.
	public List<Long> getUserAccountAttributeEntityIds(IDCAccount account) throws DataAccessException {
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery("getUserAccountAttributeEntityIdsByAccountId");
		q.setParameter(1, account.getCertificationId());
		q.setParameter(2, account.getUserId());
		q.setParameter(3, account.getId());
		return DaoUtils.getListOfLongFromResultList(q.getResultList());
	}
	
	// Copies an account decision onto the task actions of all its attribute values for one task,
	// and also sets the reviewer. Rows are chosen by account id, entity type and task uid.
	public void updateUserAccountAttributeTaskAction(IDCAccount account) throws DataAccessException {
        String queryString = "update cert_task_action\n" +
                           "set action = ?,\n"+
                              "action_comments = ?, \n"+
                              "action_date =?,\n"+
                              "action_status_end_date =?,\n"+
                              "reviewer_id = ?\n" +
                              "where entity_id in ( select entity_id \n"+
                                                   " from certd_acct_ent_asgn \n"+
                                                   " where account_id = ? ) and entity_type= "+CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE.key() +"\n"+
                                                   " and task_uid = ? ";
        
        // Seven values in placeholder order; the account id is sixth and the task uid last.
        Object predefinedParams[] = new Object[7];

        predefinedParams[0] = account.getLastAction();
        predefinedParams[1] = account.getCertificationComments();
        predefinedParams[2] = account.getCertificationDate();
        predefinedParams[3] = account.getStatusEndDate();
        predefinedParams[4] = account.getLastReviewerId();
        predefinedParams[5] = account.getId();
        predefinedParams[6] = account.getLastReviewerTaskUid();
        
        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),queryString, predefinedParams, null,null,null,null,null);
    
        query.executeUpdate();
 
	}
	
	
	// Loads one account attribute assignment by entity id; getSingleResult throws when no row or
	// several rows match.
	public IDCUserAccountAttribute getUserAccountAttributeByEntityId(Long accountAttributeEntityId)
			throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("getIDCUserAccountAttributeByEntityId");
		query.setParameter(1, accountAttributeEntityId);
		DaoUtils.setQueryHints(query);
		return (IDCUserAccountAttribute) query.getSingleResult();
	}

	// Applies one attribute value decision by entity id through a named query, with dates bound as
	// TIMESTAMP.
	public void certifyUserAccountAttribute(IDCAccountAttribute aa)
			throws DataAccessException {
		EntityManager em = getEntityManager();
		Query q = em.createNamedQuery("certifyUserAccountAttributeByEntityId");
		q.setParameter(1, aa.getCertified());
		q.setParameter(2, aa.getCertificationComments());
		q.setParameter(3, aa.getCertificationDate(),TemporalType.TIMESTAMP);
		q.setParameter(4, aa.getCertifiedBy());
		q.setParameter(5, aa.getStatusEndDate(),TemporalType.TIMESTAMP);
		q.setParameter(8, aa.getLastAction());
		q.setParameter(9, aa.getEntityId());
		q.executeUpdate();
	}
	
	// Batch form of attribute decisions by entity id, in chunks of batchSize; a null list returns
	// at once.
	public void certifyUserAccountAttributesJdbc(List<IDCAccountAttribute>idcAAs) throws DataAccessException {
		
		if(idcAAs==null) return;
		
		final List<IDCAccountAttribute> aas = idcAAs;
		
		String qStr ="UPDATE CERTD_ACCT_ENT_ASGN\n" +
		            "SET CERTIFIED = ?,\n" +
		            "COMMENTS = ?,\n" +
		            "CERTIFICATION_DATE = ?,\n" +
		            "CERTIFIED_BY= ?,\n" +
		            "STATUS_END_DATE = ?,\n" +
		            "LAST_ACTION = ?\n" +
		            "WHERE \n" +
		            "ENTITY_ID = ?";
		JdbcTemplate jTemplate = getJdbcTemplate();
		if((aas!=null)&&(!aas.isEmpty()))
		{
			ListBatcher<IDCAccountAttribute> batcher = new ListBatcher<IDCAccountAttribute>(aas, batchSize);
			while (batcher.hasValues()) {
				final List<IDCAccountAttribute> aasBatch = batcher.getValues();
				jTemplate.batchUpdate(qStr,
								  	  new BatchPreparedStatementSetter() {
									   public void setValues(PreparedStatement ps , int i) throws SQLException {
									   
				                          IDCAccountAttribute aa = aasBatch.get(i);
				                          ps.setObject(1, aa.getCertified(), Types.NUMERIC);
				                          ps.setString(2, aa.getCertificationComments());
				                          ps.setTimestamp(3, getSQLTimestamp(aa.getCertificationDate()));
				                          ps.setString(4, aa.getCertifiedBy());
				                          ps.setTimestamp(5, getSQLTimestamp(aa.getStatusEndDate()));
				                          ps.setObject(6, aa.getLastAction(), Types.NUMERIC);
				                          ps.setObject(7, aa.getEntityId(), Types.NUMERIC);
									   }
									    public int getBatchSize() {
						                    return aasBatch.size();
						               }
				                   });
				batcher.next();
			}
		}
	}

	public void updateUserRoleComments(IDCRole idcRole)
			throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("updateUserRoleCommentsByEntityId");
		query.setParameter(1, idcRole.getCertificationComments()).setParameter(2, idcRole.getEntityId());
		query.executeUpdate();
	}

	public void updateUserAccountComments(IDCAccount account)
			throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("updateUserAccountCommentsByEntityId");
		query.setParameter(1, account.getCertificationComments()).setParameter(2, account.getEntityId());
		query.executeUpdate();
	}

	public void updateUserAccountAttributeComments(IDCAccountAttribute aa)
			throws DataAccessException {
		Query query = getEntityManager().createNamedQuery("updateUserAccountAttributeCommentsByEntityId");
		query.setParameter(1, aa.getCertificationComments()).setParameter(2, aa.getEntityId());
		query.executeUpdate();
	}

	// Writes one action, comment and date onto many user line items, in IN-list batches of 1000
	// entity ids. The action goes into both works_for_me and last_action.
	public void updateTaskInfoForUsers(Integer action, String comments, Date actionDate, List<Long> userEntityIds)
	{
		String queryString = "update certd_user\n"+                                   
                              "set works_for_me = ?,\n"+
                              "last_action = ?,\n"+
                              "comments = ?,\n"+
                              "certification_date = ?\n"+
                              "where entity_id in ";
		ListBatcher<Long> batcher = new ListBatcher<Long>(userEntityIds, 1000);
        while (batcher.hasValues()) {
        	List<Long> userIdList = batcher.getValues();
	   
        	// Four fixed values, then one per id. Example: three ids make an array of seven.
        	Object predefinedParams[] = new Object[userIdList.size() + 4];
        
	        predefinedParams[0] = action;
	        predefinedParams[1] = action;
	        predefinedParams[2] = comments;
	        predefinedParams[3] = actionDate;
	        
	        String sql = queryString+ " ( " + DaoUtils.getQuestionMarks(userIdList) +" ) ";
	        
	        // The ids start at slot 4, right after the date.
	        for(int i=4;i< predefinedParams.length;i++)
	            predefinedParams[i] = userIdList.get(i-4);
	        
	        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),sql, predefinedParams, null,null,null,null,null);
	        
	        query.executeUpdate();
	        batcher.next();
        }
    }
	
	// Same bulk write for the child rows of many users: roles, accounts or attribute values,
	// picked by entity type and matched by parent_entity_id. The action fills both certified and
	// last_action.
	public void updateTaskInfoForUserChildrenEntities(Integer action, String comments, Date actionDate, List<Long> userEntityIds, final CertificationConstants.EntityType entityType)
	{	
	    // Only USER_ROLE, ACCOUNT and ACCOUNT_ATTRIBUTE_VALUE name a table. The names carry spaces
	    // on both sides so they can be concatenated directly.
	    String tableToUpdate = "";
	    switch (entityType)
	    {
	        case USER_ROLE:
	            tableToUpdate = " certds_user_role_asgn ";
	            break;
            case ACCOUNT:
                tableToUpdate = " certd_user_acct ";
                break;
	        case ACCOUNT_ATTRIBUTE_VALUE:
	            tableToUpdate = " certd_acct_ent_asgn ";
	            break;
            default:
                break;
        }
		String queryString = "update "+tableToUpdate+
		                      "set certified = ?,\n" +
                              "last_action = ?,\n" +                          
                              "comments = ?,\n" +
                              "certification_date = ?\n" +
                              "where parent_entity_id in ";
		// Batches of 1000 parent entity ids, bound after the four fixed values.
		ListBatcher<Long> batcher = new ListBatcher<Long>(userEntityIds, 1000);
        while (batcher.hasValues()) {
            List<Long> userIdList = batcher.getValues();
       
            Object predefinedParams[] = new Object[userIdList.size() + 4];
        
	        predefinedParams[0] = action;
	        predefinedParams[1] = action;
	        predefinedParams[2] = comments;
	        predefinedParams[3] = actionDate;
	        
	        String sql = queryString+ " ( " + DaoUtils.getQuestionMarks(userIdList) +" ) ";
	        
	        for(int i=4;i< predefinedParams.length;i++)
	            predefinedParams[i] = userIdList.get(i-4);
	        
	        Query query = DaoUtils.prepareQueryWithParams(getEntityManager(),sql, predefinedParams, null,null,null,null,null);
	        
	        query.executeUpdate();
	        batcher.next();
        }
    }
	
	
	/**
	 * Builds the phase-1 and phase-2 task actions for the given entity and returns them.
	 */
	private List<CertificationTaskAction> getCertTaskActionsPh2Pg2(									
			Long certificationId, Object o1, AbstractDomainObject aObj, CertificationConstants.EntityType entityType)
	{
		// The returned list always has two entries. Index 0 is the phase-1 action built from the
		// row's decision value, and index 1 is the phase-2 action built from the object's last
		// action, reviewer and task uid.
		List<CertificationTaskAction> actions = new LinkedList<CertificationTaskAction>();
		Integer p1_decision = null;
		if (o1 != null)
		{
			// o1 arrives as a BigDecimal from the native row; when it is null, the phase-1 action
			// stays null.
			p1_decision = ((BigDecimal) o1).intValue();
		}
		// Gather the phase-1 action data
		CertificationTaskAction p1TaskAction = new CertificationTaskAction();
		p1TaskAction.setAction(p1_decision);
		p1TaskAction.setEntityType(entityType);
		p1TaskAction.setEntityId(aObj.getEntityId());
		actions.add(p1TaskAction);
		// Gather the phase-2 action data
		CertificationTaskAction p2TaskAction = new CertificationTaskAction();
		p2TaskAction.setAction(aObj.getLastAction());
		p2TaskAction.setReviewerId(aObj.getLastReviewerId());
		p2TaskAction.setTaskUid(aObj.getLastReviewerTaskUid());
		p2TaskAction.setEntityType(entityType);
		p2TaskAction.setEntityId(aObj.getEntityId());
		p2TaskAction.setParentEntityId(aObj.getParentEntityId());
		p2TaskAction.setEntityType(entityType);
		// Only the phase-2 action carries the certification id, reviewer and parent entity id.
		p2TaskAction.setCertificationId(certificationId);
		actions.add(p2TaskAction);
		return actions;
	}

  	// Lists the members of one role on the second page of the phase-2 view, each with its phase-1
  	// and phase-2 task actions. With a task uid the SQL joins cert_task_action for that task;
  	// without one a DaoQueries text is used. Filters, catalog filters and an optional sort are
  	// appended, and then the text is wrapped and paged.
  	@Override
	public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId, String taskUid,
	Long roleId, SearchCriteria sc, PaginationContext context, Map<String, Object> udfMap)
			throws DataAccessException {
		  
		  Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		  preDefinedResolveMap.putAll(DaoQueries.PREDEF_ROLE_MEMBERS_MAP_PH2PG2_NEW);
		  
		  Map<String, Object> preDefinedMap = new HashMap<String, Object>();

		  // The certification and role ids are always predefined; the task uid and entity type are
		  // added only when a task is given.
		  preDefinedMap.put("certificationId", certificationId);
		  preDefinedMap.put("roleId", roleId);
		  
		  
		  Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		    		    
		  String queryString;
		  
		  if (taskUid != null)
		  {
			preDefinedMap.put("taskUid", taskUid);
			// A non-empty UDF map selects the text that left-joins CERTS_USR_UDF and uses
			// DISTINCT; the other text joins no UDF table.
			if( udfMap!= null && udfMap.size() > 0 )
			{
			  queryString = "SELECT\nDISTINCT CERTS_USER.*,\n CERTDS_USER_ROLE_ASGN.CERT_ID,\nCERTDS_USER_ROLE_ASGN.ROLE_ID,\ncertds_user_role_asgn.provisioned_by_mech,\ncertds_user_role_asgn.prov_mech_risk,\ncertds_user_role_asgn.prov_by,\ncertds_user_role_asgn.last_certification_decision,\ncertds_user_role_asgn.last_cert_risk,\nCERT_TASK_ACTION.ACTION as LAST_ACTION,\n CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERT_TASK_ACTION.ACTION_STATUS_END_DATE as STATUS_END_DATE,\nCERTDS_USER_ROLE_ASGN.ENTITY_ID,\n CERTDS_USER_ROLE_ASGN.PARENT_ENTITY_ID,\nCERTDS_USER_ROLE_ASGN.COMMENTS AS CERT_COMMENTS\n,CERTDS_USER_ROLE_ASGN.P1_DECISION AS P1_DECISION,\nCERTDS_USER_ROLE_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\nNVL(CERTDS_USER_ROLE_ASGN.P2_DECISION,-1) AS P2_DECISION\nFROM\nCERTDS_USER_ROLE_ASGN,  CERTS_USER  LEFT JOIN CERTS_USR_UDF\n  ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\n  CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
			}else
			{
			  queryString = "SELECT\nCERTS_USER.*,\n CERTDS_USER_ROLE_ASGN.CERT_ID,\nCERTDS_USER_ROLE_ASGN.ROLE_ID,\ncertds_user_role_asgn.provisioned_by_mech,\ncertds_user_role_asgn.prov_mech_risk,\ncertds_user_role_asgn.prov_by,\ncertds_user_role_asgn.last_certification_decision,\ncertds_user_role_asgn.last_cert_risk,\nCERT_TASK_ACTION.ACTION as LAST_ACTION,\n CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERT_TASK_ACTION.ACTION_STATUS_END_DATE as STATUS_END_DATE,\nCERTDS_USER_ROLE_ASGN.ENTITY_ID,\n CERTDS_USER_ROLE_ASGN.PARENT_ENTITY_ID,\nCERTDS_USER_ROLE_ASGN.COMMENTS AS CERT_COMMENTS\n,CERTDS_USER_ROLE_ASGN.P1_DECISION AS P1_DECISION,\nCERTDS_USER_ROLE_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\nNVL(CERTDS_USER_ROLE_ASGN.P2_DECISION,-1) AS P2_DECISION\nFROM\nCERTDS_USER_ROLE_ASGN, CERTS_USER, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
			}
			// The entity type key goes into the predefined map next to the task uid, for the
			// resolvers loaded from PREDEF_ROLE_MEMBERS_MAP_PH2PG2_NEW.
			preDefinedMap.put("entityType", EntityType.USER_ROLE.key());
		    
		  }
		  else
		  {
		      if( udfMap!= null && udfMap.size() > 0 )
		      {
		    	  queryString = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_WITH_UDF;
		      }
		      else
			  {
				  queryString = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2;
		      }		    
		  }
		  List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		  // First pass: predefined conditions and search criteria filters, with UDF columns
		  // resolved through USER_UDF_COLUMN_MAP.
		  queryString = DaoUtils.getQueryString(
					queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
		  
		  // The predefined maps are cleared so the filter pass adds only filter fragments.
		  preDefinedMap.clear();
		  preDefinedResolveMap.clear();
		  // The second pass starts from a single space and produces only the role-member filter
		  // fragment. Its values go into the same list after those of the first pass.
		  String catalogFilterStr = DaoUtils.getQueryString(" ",
				  preDefinedMap, preDefinedResolveMap, sc, DaoQueries.IDC_ROLE_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
		  
		  queryString += catalogFilterStr;
		  
		  Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam> ();
		  // The sort clause goes into the text before wrapping, so it belongs to the inner select.
		  if (context != null && context.getSortAttribute() != null)
		  {
			  sortResolveMap.putAll(DaoQueries.IDC_ROLE_USER_ATTRIBUTE_SORT_MAP_NEW);
		    String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
			queryString += sortClause;
		  }
		  // Wrapping in an outer select gives paging a plain subquery to act on.
		  queryString = "select * from ( " +  queryString + " ) WHERE 1=1 " ;

		  // With no params map and a zero count, all values come from resolvedQueryMap, and rows
		  // map through idcRoleUserPh2Pg2.
		  Query q = DaoUtils.getNativeQuery (getEntityManager(),
		  				queryString,
						resolvedQueryMap,
		  				null, 0, "idcRoleUserPh2Pg2", null);
		  
		  if(context != null){
			  q.setFirstResult(context.getRowsToSkip());
			  q.setMaxResults(context.getRowsToFetch());
		  }
		   
		  List<IDCRoleUser> userList = new LinkedList<IDCRoleUser>();
		  List<Object[]> list = q.getResultList();
		    for (Object[] row : list) {
		    	
			   // row[0] is the mapped member and row[1] its phase-1 decision, which
			   // getCertTaskActionsPh2Pg2 reads.
			   IDCRoleUser u = (IDCRoleUser) row[0];
			   u.setTaskActions(getCertTaskActionsPh2Pg2(certificationId, row[1], u, EntityType.USER_ROLE));
		      userList.add(u);
		    }
		    return userList;
	  }
	  
	  /**
	   * Returns the count of Identity Users belonging to a certification
	   * that match the filter criteria
	   * @param certificationId      Certification ID
	   * @param taskUid              Task UID
	   * @param roleId               Role ID
	   * @param sc                   Search Criteria. Examples include users with first name starting with "Foo" etc.
	   * @param udfMap               User UDF map
	   * @return                     Count
	   * @throws DataAccessException If there is an error in querying the DB
	   */
	@Override
	public Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid,
					Long roleId, SearchCriteria sc, Map<String, Object> udfMap)
					throws DataAccessException {
		
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.PREDEF_ROLE_MEMBERS_MAP_PH2PG2_NEW);
		
	    Map<String, Object> preDefinedMap = new HashMap<String, Object>();
	    
	    preDefinedMap.put("certificationId", certificationId);
	    preDefinedMap.put("roleId", roleId);
	    
	    List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
	    
    	String queryString;
	    
	    // With a task uid, the count joins cert_task_action and adds the task uid and the role
	    // entity type to the predefined values, as the list query does.
	    if (taskUid != null)
	    {
	    	preDefinedMap.put("taskUid", taskUid);
	    	preDefinedMap.put("entityType", EntityType.USER_ROLE.key());
		    // The UDF text counts distinct user ids; the plain text counts the joined rows.
		    if( udfMap!= null && udfMap.size() > 0 )
		    {
		    	queryString = "SELECT\nCOUNT(DISTINCT(CERTS_USER.ID))\n FROM\nCERTDS_USER_ROLE_ASGN, CERTS_USER  LEFT JOIN CERTS_USR_UDF\n  ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\n CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
		    }
		    else
		    {
		    	queryString = "SELECT\nCOUNT(CERTS_USER.ID)\n FROM\nCERTDS_USER_ROLE_ASGN, CERTS_USER, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
		    }
		    
	    }
	    else
	    {
		  
	      if( udfMap!= null && udfMap.size() > 0 )
	      {
	    	  queryString = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_WITH_UDF;
	      }else
	      {
	    	  queryString = DaoQueries.QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2;
	      }
	    }
	    
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		// This first pass gets no UDF maps; UDF filters come only from the catalog filter pass
		// below.
		queryString = DaoUtils.getQueryString(
					queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, null, null);
			  preDefinedMap.clear();
			  preDefinedResolveMap.clear();
			  String catalogFilterStr = DaoUtils.getQueryString(" ",
					  preDefinedMap, preDefinedResolveMap, sc, DaoQueries.IDC_ROLE_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
			  
			  queryString += catalogFilterStr;	 
		  
		    Query q = DaoUtils.getNativeQuery (getEntityManager(),
		    				queryString,
							resolvedQueryMap,
							null, 0, null, null);
		    // The count arrives as a BigDecimal, as the cast expects, and is converted to a long.
		    return ((BigDecimal) q.getSingleResult()).longValue();
  }

  
  	// Lists the account assignments of one application instance on the phase-2 second page. Each
  	// has its task actions and an owner IDCUser built from user columns in the row.
  	@Override
  	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, 
					String taskUid, Long appInstanceId, SearchCriteria sc, 
					PaginationContext context, Map<String, Object> udfMap)
					throws DataAccessException {
				

		    Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		    preDefinedResolveMap.putAll(DaoQueries.PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2_NEW);
		    Map<String, Object> preDefinedMap = new HashMap<String, Object>();

		    preDefinedMap.put("certificationId", certificationId);
		    // The application instance id is offered under the endPointId key for the predefined
		    // resolvers.
		    preDefinedMap.put("endPointId", appInstanceId);
		    
		    Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();		    
		    
		    /* Cant use lite query if UDF filter exists. */
		    boolean useLiteQuery =  DaoUtils.checkUseLiteQueryForUserUDF( sc , udfMap );
		    
		    String queryString;
		    
		    // With a task uid, an inline text that joins cert_task_action is used. The UDF variant
		    // is the default, and the lite text without the UDF join replaces it when allowed.
		    if (taskUid != null)
		    {
		      preDefinedMap.put("taskUid", taskUid);
		      preDefinedMap.put("entityType", EntityType.ACCOUNT.key());
		       // Default task text: DISTINCT with a left join to CERTS_USR_UDF, so UDF filters can
		       // refer to that table.
		       queryString = "SELECT DISTINCT \nCERTS_ACCOUNT.*\n,CERTS_ACCOUNT.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK\n,CERTS_USER.SUMMARY_RISK AS SUMMARY_RISK\n,CERTD_USER_ACCT.USER_ID,\nCERTD_USER_ACCT.CERT_ID,\nCERTD_USER_ACCT.CERTIFIED,\nCERTD_USER_ACCT.COMMENTS AS CERT_COMMENTS,\nCERTD_USER_ACCT.CERTIFICATION_DATE,\nCERTD_USER_ACCT.CERTIFIED_BY,\nCERTD_USER_ACCT.STATE,\nCERTD_USER_ACCT.REMEDIATION_STATUS,\nCERTD_USER_ACCT.REMEDIATION_DATE,\nCERTD_USER_ACCT.REMEDIATION_COMMENTS,\nCERTD_USER_ACCT.STATUS_END_DATE,\nCERT_TASK_ACTION.ACTION AS LAST_ACTION,\nCERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\nCERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTD_USER_ACCT.ENTITY_ID,\nCERTD_USER_ACCT.PARENT_ENTITY_ID,\nCERTD_USER_ACCT.P1_DECISION AS P1_DECISION,\nNVL(CERTD_USER_ACCT.P2_DECISION,-1) AS P2_DECISION,\nCERTS_USER.FIRSTNAME AS FIRSTNAME,\nCERTS_USER.LASTNAME AS LASTNAME,\nCERTS_USER.PRIMARYEMAIL AS PRIMARYEMAIL,\nCERTS_USER.MANAGER AS MANAGER,\nCERTS_USER.USERNAME AS USERNAME,\nCERTS_USER.TITLE AS TITLE,\nCERTS_USER.ORGANIZATION_NAME AS ORGANIZATION,\nCERTS_USER.EMPLOYEEID AS EMPLOYEEID,\nCERTS_USER.PHONE AS PHONE\nFROM\nCERTS_ACCOUNT, CERTS_USER LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY, CERTD_USER_ACCT, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\nCERTD_USER_ACCT.USER_ID = CERTS_USER.ID AND\nCERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
			    if( useLiteQuery )
			    {
			    	queryString = "SELECT\nCERTS_ACCOUNT.*\n,CERTS_ACCOUNT.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK\n,CERTS_USER.SUMMARY_RISK AS SUMMARY_RISK\n,CERTD_USER_ACCT.USER_ID,\nCERTD_USER_ACCT.CERT_ID,\nCERTD_USER_ACCT.CERTIFIED,\nCERTD_USER_ACCT.COMMENTS AS CERT_COMMENTS,\nCERTD_USER_ACCT.CERTIFICATION_DATE,\nCERTD_USER_ACCT.CERTIFIED_BY,\nCERTD_USER_ACCT.STATE,\nCERTD_USER_ACCT.REMEDIATION_STATUS,\nCERTD_USER_ACCT.REMEDIATION_DATE,\nCERTD_USER_ACCT.REMEDIATION_COMMENTS,\nCERTD_USER_ACCT.STATUS_END_DATE,\nCERT_TASK_ACTION.ACTION AS LAST_ACTION,\nCERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\nCERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTD_USER_ACCT.ENTITY_ID,\nCERTD_USER_ACCT.PARENT_ENTITY_ID,\nCERTD_USER_ACCT.P1_DECISION AS P1_DECISION,\nNVL(CERTD_USER_ACCT.P2_DECISION,-1) AS P2_DECISION,\nCERTS_USER.FIRSTNAME AS FIRSTNAME,\nCERTS_USER.LASTNAME AS LASTNAME,\nCERTS_USER.PRIMARYEMAIL AS PRIMARYEMAIL,\nCERTS_USER.MANAGER AS MANAGER,\nCERTS_USER.USERNAME AS USERNAME,\nCERTS_USER.TITLE AS TITLE,\nCERTS_USER.ORGANIZATION_NAME AS ORGANIZATION,\nCERTS_USER.EMPLOYEEID AS EMPLOYEEID,\nCERTS_USER.PHONE AS PHONE\nFROM\nCERTS_ACCOUNT, CERTS_USER, CERTD_USER_ACCT, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\nCERTD_USER_ACCT.USER_ID = CERTS_USER.ID AND\nCERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
			    }
		    }
		    else
		    {
		    	// Without a task, the DaoQueries UDF text is the default, and the lite text
		    	// replaces it when allowed.
		    	queryString = DaoQueries.QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_WITH_UDF;		    	
			    if( useLiteQuery )
			    {
			    	queryString = DaoQueries.QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2;	    	
			    }
		    }
		    
		    List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		    // The first pass resolves predefined values and criteria filters, with UDF columns
		    // from USER_UDF_COLUMN_MAP.
		    queryString = DaoUtils.getQueryString(
					queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);
		    
		    preDefinedMap.clear();
		    preDefinedResolveMap.clear();
		    // The filter pass gets no UDF maps here.
		    String catalogFilterStr = DaoUtils.getQueryString(" ",
		    		  preDefinedMap, preDefinedResolveMap, sc, DaoQueries.IDC_ACCT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, null, null);
		    
		    queryString += catalogFilterStr;
		    
		    Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam> ();
		    // Sorting uses the account-user sort resolvers.
		    if (context != null && context.getSortAttribute() != null) {
		      sortResolveMap.putAll(DaoQueries.IDC_ACCT_USER_SORT_PH2PG2_RESOLVE_MAP_NEW);
		      String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
		      queryString += sortClause;
		    }

		    Query q = DaoUtils.getNativeQuery (getEntityManager(),
		    				queryString,
							resolvedQueryMap,
		    				null, 0, "idcAccountTPAD", null);

		    // The list is built from copies, not from the mapped objects themselves.
		    List<IDCAccount> acctList = new LinkedList<IDCAccount>();
		    
		    if(context != null){
			    q.setFirstResult(context.getRowsToSkip());
				q.setMaxResults(context.getRowsToFetch());
			  }
		    
		    // Each row holds the mapped account at index 0, its phase-1 decision at index 1, and
		    // user columns from index 3 to 11.
		    List<Object[]> list = q.getResultList();
		    
		    for (Object[] row : list) {
		      IDCAccount account = (IDCAccount) row[0];
		      IDCAccount newAccount = new IDCAccount();
		      // Spring's BeanUtils.copyProperties copies from its first argument to its second,
		      // here from the mapped account to the new one.
		      BeanUtils.copyProperties(account,newAccount);
			  // The task actions are built from the mapped account, whose entity and last-action
			  // values are the same as the copy's.
			  newAccount.setTaskActions(getCertTaskActionsPh2Pg2(certificationId, row[1], account, EntityType.ACCOUNT));
			  // These index positions follow the idcAccountTPAD result mapping, not the select
			  // list, so a change to that mapping moves these reads.
			  String firstName = (String) row[3];
			  String lastName = (String) row[4];
			  String phone = (String) row[5];
			  String employeeId = (String) row[6];
			  String primaryEmail = (String) row[7];
			  String manager = (String) row[8];
			  String title = (String) row[9];
			  String orgName = (String) row[10];
			  String userName = (String) row[11];

			  // The owner is a separate IDCUser that holds display fields only; no id is set on
			  // it.
			  IDCUser owner = new IDCUser();
			  owner.setFirstName(firstName);
			  owner.setLastName(lastName);
			  owner.setPhone(phone);
			  owner.setEmployeeId(employeeId);
			  owner.setPrimaryEmail(primaryEmail);
			  owner.setManager(manager);
			  owner.setTitle(title);
			  owner.setOrganizationName(orgName);
			  owner.setUserName(userName);
			  
		      newAccount.setOwner(owner);
		      acctList.add(newAccount);
		    }
		    return acctList;
	  }

	// Counts the account assignments of one application instance with the same predefined and
	// filter passes as the list, without sorting or paging.
	@Override
	public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId,
			SearchCriteria sc, Map<String, Object> udfMap) throws DataAccessException {
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2_NEW);

		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		preDefinedMap.put("certificationId", certificationId);
		preDefinedMap.put("endPointId", appInstanceId);
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		String queryString = null;
		
		if(taskUid!=null) {
			// Restrict the count to the actions of the given task.
			preDefinedMap.put("taskUid", taskUid);
			preDefinedMap.put("entityType", EntityType.ACCOUNT.key());
			// The task count joins cert_task_action but not CERTS_USER or the UDF table.
			queryString = "SELECT\nCOUNT(CERTS_ACCOUNT.ID)\nFROM\nCERTS_ACCOUNT, CERTD_USER_ACCT, CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\nCERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";
		} else {
			queryString = DaoQueries.QUERY_GET_APP_INSTANCE_ACCOUNTS_COUNT_PH2PG2;
		}

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap,
				resolvedQueryMap, null, null);

		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		// The filter pass here receives the UDF map together with CATALOG_UDF_COLUMN_MAP.
		String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc,
				DaoQueries.IDC_ACCT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, udfMap,
				DaoQueries.CATALOG_UDF_COLUMN_MAP);

		queryString = queryString + catalogFilterStr;

		Query q = DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0, null, null);

		// The count arrives as a BigDecimal.
		return ((BigDecimal) q.getSingleResult()).longValue();
	}

	// Lists the entitlement assignments of one entitlement definition on the phase-2 second page.
	// Each is copied into a new IDCEndPointUser that carries its task actions.
	@Override
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId,
			PaginationContext context, SearchCriteria sc, Map<String, Object> udfMap) {
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.PREDEF_ENT_DEF_MAP_PH2PG2_NEW);

		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		preDefinedMap.put("certificationId", certificationId);
		// The definition id is offered under the entDefnId key.
		preDefinedMap.put("entDefnId", entDefinitionId);
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		String queryString = null;
		if (taskUid != null) {
			// Restrict the list to the actions of the given task.
			preDefinedMap.put("taskUid", taskUid);
			preDefinedMap.put("entityType", EntityType.ACCOUNT_ATTRIBUTE_VALUE.key());
			// A non-empty UDF map selects the DISTINCT text with a left join to CERTS_USR_UDF.
			if(udfMap!=null && udfMap.size()>0){
				queryString = "SELECT \nDISTINCT CERTS_USER.*,\nCERTS_ACCOUNT.ACCOUNT_NAME,\nCERTD_ACCT_ENT_ASGN.CERT_ID,\nCERTD_ACCT_ENT_ASGN.USER_ID,\nCERTD_ACCT_ENT_ASGN.ACCOUNT_ID,\nCERTD_ACCT_ENT_ASGN.CERTIFIED,\nCERTD_ACCT_ENT_ASGN.COMMENTS AS CERT_COMMENTS,\nCERTD_ACCT_ENT_ASGN.CERTIFIED_BY,\nCERTD_ACCT_ENT_ASGN.CERTIFICATION_DATE,\nCERTD_ACCT_ENT_ASGN.STATUS_END_DATE,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_STATUS,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_DATE,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_COMMENTS,\nCERT_TASK_ACTION.ACTION AS LAST_ACTION,\nCERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\nCERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTD_ACCT_ENT_ASGN.ENTITY_ID AS ENTITY_ID,\nCERTD_ACCT_ENT_ASGN.PARENT_ENTITY_ID,\nCERTS_ACCT_ENT_ASGN.ATTRIBUTE_ID,\nCERTS_ACCT_ENT_ASGN.IAM_ATTR_VAL_ID,\nCERTS_ACCT_ENT_ASGN.ITEM_RISK,\nCERTS_ACCT_ENT_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\nCERTS_ACCT_ENT_ASGN.PROVISIONED_BY_MECH,\nCERTS_ACCT_ENT_ASGN.PROV_BY,\nCERTS_ACCT_ENT_ASGN.LAST_CERTIFICATION_DECISION,\nCERTS_ACCT_ENT_ASGN.OPEN_SOD_VIOLATION,\nCERTS_ACCT_ENT_ASGN.LAST_CERT_RISK,\nCERTS_ACCT_ENT_ASGN.PROV_MECH_RISK,\nUSR.USR_DISPLAY_NAME AS IAM_USER_DISPLAY_NAME,\nUSR.USR_LOGIN AS IAM_USER_LOGIN,\nCERTD_ACCT_ENT_ASGN.P1_DECISION AS P1_DECISION,\nNVL(CERTD_ACCT_ENT_ASGN.P2_DECISION,-1) AS P2_DECISION\nFROM CERTS_USER   LEFT JOIN CERTS_USR_UDF\n  ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\nCERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION ,CERTS_ACCOUNT\nWHERE 1=1 AND\nCERTS_USER.IAM_USER_ID=USR.USR_KEY AND\nCERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\nCERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\nCERTD_ACCT_ENT_ASGN.ACCOUNT_ID=CERTS_ACCOUNT.ID AND\nCERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";
			}else{
				queryString = "SELECT \nCERTS_USER.*,\nCERTS_ACCOUNT.ACCOUNT_NAME,\nCERTD_ACCT_ENT_ASGN.CERT_ID,\nCERTD_ACCT_ENT_ASGN.USER_ID,\nCERTD_ACCT_ENT_ASGN.ACCOUNT_ID,\nCERTD_ACCT_ENT_ASGN.CERTIFIED,\nCERTD_ACCT_ENT_ASGN.COMMENTS AS CERT_COMMENTS,\nCERTD_ACCT_ENT_ASGN.CERTIFIED_BY,\nCERTD_ACCT_ENT_ASGN.CERTIFICATION_DATE,\nCERTD_ACCT_ENT_ASGN.STATUS_END_DATE,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_STATUS,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_DATE,\nCERTD_ACCT_ENT_ASGN.REMEDIATION_COMMENTS,\nCERT_TASK_ACTION.ACTION AS LAST_ACTION,\nCERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\nCERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\nCERTD_ACCT_ENT_ASGN.ENTITY_ID AS ENTITY_ID,\nCERTD_ACCT_ENT_ASGN.PARENT_ENTITY_ID,\nCERTS_ACCT_ENT_ASGN.ATTRIBUTE_ID,\nCERTS_ACCT_ENT_ASGN.IAM_ATTR_VAL_ID,\nCERTS_ACCT_ENT_ASGN.ITEM_RISK,\nCERTS_ACCT_ENT_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\nCERTS_ACCT_ENT_ASGN.PROVISIONED_BY_MECH,\nCERTS_ACCT_ENT_ASGN.PROV_BY,\nCERTS_ACCT_ENT_ASGN.LAST_CERTIFICATION_DECISION,\nCERTS_ACCT_ENT_ASGN.OPEN_SOD_VIOLATION,\nCERTS_ACCT_ENT_ASGN.LAST_CERT_RISK,\nCERTS_ACCT_ENT_ASGN.PROV_MECH_RISK,\nUSR.USR_DISPLAY_NAME AS IAM_USER_DISPLAY_NAME,\nUSR.USR_LOGIN AS IAM_USER_LOGIN,\nCERTD_ACCT_ENT_ASGN.P1_DECISION AS P1_DECISION,\nNVL(CERTD_ACCT_ENT_ASGN.P2_DECISION,-1) AS P2_DECISION\nFROM CERTS_USER,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION,CERTS_ACCOUNT\nWHERE 1=1 AND\nCERTS_USER.IAM_USER_ID=USR.USR_KEY AND\nCERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\nCERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\nCERTD_ACCT_ENT_ASGN.ACCOUNT_ID=CERTS_ACCOUNT.ID AND\nCERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";
			}
			
		} else {
			if(udfMap!=null && udfMap.size()>0){
				queryString = DaoQueries.QUERY_GET_ENT_DEF_PH2PG2_WITH_UDF;
			}
			else{
				queryString = DaoQueries.QUERY_GET_ENT_DEF_PH2PG2;
			}
			
		}

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap,
				resolvedQueryMap, udfMap, DaoQueries.USER_UDF_COLUMN_MAP);

		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc,
				DaoQueries.IDC_ENT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap,udfMap,DaoQueries.USER_UDF_COLUMN_MAP);

		queryString = queryString + catalogFilterStr;

		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();

		if (context != null && context.getSortAttribute() != null) {
			sortResolveMap.putAll(DaoQueries.IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLVE_MAP_NEW);
			String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(),
					sortResolveMap);
			queryString = queryString + sortClause;
		}
		// The text is wrapped after sorting, so paging acts on a plain subquery.
		queryString = "select * from ( " + queryString + " ) WHERE 1=1 ";
		Query q = DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0, "endPointUserTPAD", null);

		List<IDCEndPointUser> epUserList = new LinkedList<IDCEndPointUser>();

		if (context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}

		List<Object[]> list = q.getResultList();

		// o[0] is the mapped assignment user and o[1] its phase-1 decision.
		for (Object[] o : list) {
			IDCEndPointUser u = (IDCEndPointUser) o[0];
			IDCEndPointUser n = new IDCEndPointUser();
			// The properties are copied to a new object, and the task actions are set on the copy.
			BeanUtils.copyProperties(u, n);
			n.setTaskActions(getCertTaskActionsPh2Pg2(certificationId, o[1], u, EntityType.ACCOUNT_ATTRIBUTE_VALUE));
			epUserList.add(n);
		}

		return epUserList;
	}
	
	// Counts the assignments of one entitlement definition with the same predefined and filter
	// passes as the list.
	@Override
	public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid,
			Long entDefinitionId, SearchCriteria sc, Map<String, Object> udfMap){
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		preDefinedResolveMap.putAll(DaoQueries.PREDEF_ENT_DEF_MAP_PH2PG2_NEW);

		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		preDefinedMap.put("certificationId", certificationId);
		preDefinedMap.put("entDefnId", entDefinitionId);
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();

		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		
		String queryString = null;
		if (taskUid != null) {
			// Restrict the count to the actions of the given task.
			preDefinedMap.put("taskUid", taskUid);
			preDefinedMap.put("entityType", EntityType.ACCOUNT_ATTRIBUTE_VALUE.key());
			if(udfMap!=null && udfMap.size()>0){
				// The UDF variant counts distinct users; the plain one counts joined rows.
				queryString = "SELECT \nCOUNT(DISTINCT(CERTS_USER.ID))\nFROM CERTS_USER LEFT JOIN CERTS_USR_UDF\n ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.IAM_USER_ID=USR.USR_KEY AND\nCERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\nCERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\nCERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";
			}else{
				queryString = "SELECT \nCOUNT(CERTS_USER.ID)\nFROM CERTS_USER,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION\nWHERE 1=1 AND\nCERTS_USER.IAM_USER_ID=USR.USR_KEY AND\nCERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\nCERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\nCERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";
			}
		}
		else {
			if(udfMap!=null && udfMap.size()>0){
				queryString = DaoQueries.QUERY_GET_ENT_DEF_COUNT_PH2PG2_WITH_UDF;
			}
			else{
				queryString = DaoQueries.QUERY_GET_ENT_DEF_COUNT_PH2PG2;
			}
		}
		queryString = DaoUtils.getQueryString(queryString, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap,
				resolvedQueryMap, null, null);

		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		String catalogFilterStr = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc,
				DaoQueries.IDC_ENT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, resolvedQueryMap, udfMap ,DaoQueries.USER_UDF_COLUMN_MAP);

		queryString = queryString + catalogFilterStr;

		Query q = DaoUtils.getNativeQuery(getEntityManager(), queryString, resolvedQueryMap, null, 0, null, null);

		// The count arrives as a BigDecimal.
		return ((BigDecimal)q.getSingleResult()).longValue();
	}

	// Lists the distinct certifiers named on the snapshot rows of one entity type in a
	// certification. These are owner roles when certifierType is the role reviewer key, and owner
	// users otherwise. The snapshot and decision tables join on the snapshot id and the type's
	// join column.
	@Override
	public List<Long> getCertifierIdsByCertification(Long certificationId, EntityType entityType, Integer certifierType) throws DataAccessException {
		String snapShotTable = getSnapShotTableName(entityType);
		String decisionTable = entityType.decisionTableName();
		String joinColumn = getJoinColumnName(entityType);
		String queryString=null;
		// Only the role reviewer key switches to data_owner_role; null or any other type reads
		// data_owner.
		if(certifierType!=null && certifierType.equals(ReviewerType.ROLE.getKey())) {
			queryString = " select distinct(data_owner_role) from " + snapShotTable + " join "
					+ decisionTable + " on " + snapShotTable + ".id =" + decisionTable + "." + joinColumn 
					+ " and " + decisionTable + ".cert_id= ?";
		}else {
			queryString = " select distinct(data_owner) from " + snapShotTable + " join "
					+ decisionTable + " on " + snapShotTable + ".id =" + decisionTable + "." + joinColumn
					+ " and " + decisionTable + ".cert_id= ?";
		}
		// The certification id is the only bound value; table and column names come from the
		// entity type.
		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = certificationId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, null, null,
				null, null, null);

		// The distinct owner values come back as Long ids.
		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}
	
	// Lists the owner users of snapshot rows that name no owner role, for one entity type in a
	// certification.
	@Override
	public List<Long> getDefaultCertifierIdsByCertification(Long certificationId, EntityType entityType) throws DataAccessException {
		String snapShotTable = getSnapShotTableName(entityType);
		String decisionTable = entityType.decisionTableName();
		String joinColumn = getJoinColumnName(entityType);
		String queryString = " select distinct(data_owner) from " + snapShotTable + " join "
				+ decisionTable + " on " + snapShotTable + ".id =" + decisionTable + "." + joinColumn
				+ " and " + decisionTable + ".cert_id= ? and "+ snapShotTable + ".data_owner_role is null";

		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = certificationId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, null, null,
				null, null, null);

		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}

	/**
	 * @see oracle.iam.certification.dao.UserCertificationDao#getCertifierIdsAndTypeMapByCertificationJDBC
	 */
	@Override
	public Map<Integer, List<Long>> getCertifierIdsAndTypeMapByCertificationJDBC(
			final Long certificationId, EntityType entityType)
			throws DataAccessException {

		// Groups distinct certifier ids by certifier type, using DATA_OWNER_TYPE. Rows with a null
		// owner or type are filtered out in SQL, so the BigDecimal reads below never meet null.
		String snapShotTable = getSnapShotTableName(entityType);
		String decisionTable = entityType.decisionTableName();
		String joinColumn = getJoinColumnName(entityType);
		
		Map<Integer, List<Long>> certifierTypeIdListMap = new HashMap<Integer, List<Long>>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cert_id", certificationId);

		// The certification id is bound by name as :cert_id.
		String queryString = " SELECT DISTINCT DATA_OWNER, DATA_OWNER_TYPE FROM " + snapShotTable + " JOIN "+ decisionTable + " " +
				"ON " + snapShotTable +".id ="+ decisionTable +"."+joinColumn+" AND "+ decisionTable +".cert_id= :cert_id and data_owner is not null and data_owner_type is not null ";
		NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
		List<Map<String, Object>> rows = jTemplate.queryForList(queryString, params);
		for (Map o : rows) {
			Long certifierId = ((BigDecimal) o.get("DATA_OWNER")).longValue();
			
			Integer certifierType = null; 
			certifierType = ((BigDecimal)o.get("DATA_OWNER_TYPE")).intValue();
			// A list is created the first time a type is seen. Example: rows (10, 1), (11, 2),
			// (12, 1) give {1=[10, 12], 2=[11]}.
			List<Long> certifierIds = certifierTypeIdListMap.get(certifierType);
			if(certifierIds == null){
				certifierIds = new ArrayList<Long>();
				certifierTypeIdListMap.put(certifierType,certifierIds);
			}
			certifierIds.add(certifierId);
		}

		return certifierTypeIdListMap;
	}
	/**
	 * This method returns the column name to be used to join snapshot table and decision table to derive certifier
	 * @param entityType
	 */
	private String getJoinColumnName(CertificationConstants.EntityType entityType){
		// Any other entity type gets an empty string. The names carry spaces on both sides so they
		// can be concatenated straight into SQL.
		String columnName = "";
		switch(entityType){
			case USER_ROLE: columnName = " role_id ";
							break;
			case ACCOUNT: columnName = " account_id ";
							break;
			case ACCOUNT_ATTRIBUTE_VALUE: columnName = " account_attribute_id ";
							break;
			default: break;
		}
		return columnName;
	}
	// Maps an entity type to its snapshot table with the same space padding; other types give an
	// empty string.
	private String getSnapShotTableName(CertificationConstants.EntityType entityType) {
		String tableToUpdate = "";
		switch (entityType) {
			case USER_ROLE: tableToUpdate = " certs_role ";
							break;
			case ACCOUNT: tableToUpdate = " certs_account ";
							break;
			case ACCOUNT_ATTRIBUTE_VALUE: tableToUpdate = " certs_acct_ent_asgn ";
							break;
			default: break;
		}
		return tableToUpdate;
	}

 
	/**
	 * @see oracle.iam.certification.dao.UserCertificationDao#getPhase2EntitiesByCertifier
	 */
	@Override
	public List<CertificationEntity> getPhase2EntitiesByCertifier(Long certificationId, Long certifierId,
			EntityType entityType, Integer certState, Integer reviewerType) throws DataAccessException {

		 
		// Lists the phase-2 task-action entities of one type that belong to a certifier, skipping
		// users whose line item was revoked or reassigned.
		String decisionTable = entityType.decisionTableName();
		String snapShotTable = getSnapShotTableName(entityType);
		String joinColumn = getJoinColumnName(entityType);
		
		// The values follow the placeholders in text order: revoked, reassigned, certifier,
		// certification, entity type key, cert state.
		Object[] predefinedParams = new Object[6];
		int paramIndex =0;
		predefinedParams[paramIndex++] = CertificationConstants.LINE_ITEM_REVOKED;
		predefinedParams[paramIndex++] = CertificationConstants.LINE_ITEM_REASSIGNED;
		predefinedParams[paramIndex++] = certifierId;
		predefinedParams[paramIndex++] = certificationId;
		predefinedParams[paramIndex++] = entityType != null ? entityType.key() : null;
		predefinedParams[paramIndex++] = certState;
		
		String dataOwner = "data_owner";
		// Role reviewers are matched on data_owner_role, and everyone else on data_owner.
		if(reviewerType !=null && reviewerType.equals(ReviewerType.ROLE.getKey())){
			dataOwner = "data_owner_role";
		}


		// Both <> tests on works_for_me are false for a null value, so user line items with no
		// decision are left out as well.
		String queryString = new StringBuilder().append(" select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\n")
				 .append(" cert_task_action.parent_entity_id, cert_task_action. parent_entity_type\n,CERTS_USER.IAM_USER_ID IAM_USER_ID \n")
				 .append("from cert_task_action \n")
				 .append("join ").append(decisionTable).append("\n")
				 .append("on cert_task_action.entity_id=").append(decisionTable).append(".entity_id \n")
				 .append("join CERTD_USER \n")
				 .append("on ").append(decisionTable).append(".parent_entity_id = CERTD_USER.entity_id \n")
				 .append("join CERTS_USER \n")
				 .append("on CERTD_USER.USER_ID =  CERTS_USER.ID \n")
				 .append("where  CERTD_USER.works_for_me <> ? and CERTD_USER.works_for_me <> ? and ")
				 .append(decisionTable).append(".").append(joinColumn).append(" in (\n")
				 .append("select id from \n")
				 .append(snapShotTable).append(" where \n")
				 .append( dataOwner).append(" = ? ").append("\n ) and ")
				 .append(decisionTable).append(".cert_id=? and ")
				 .append(" cert_task_action.entity_type=? and cert_task_action.cert_state = ? ").toString();

		// Rows map through the certificationEntity result mapping.
		Query query =  DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
				null, null, null, "certificationEntity", null);
		return	query.getResultList();

	}

	// Certifiers for entitlements that have no owner: the owner of the account the entitlement
	// belongs to. For role reviewers, it is the account's owner role, for entitlements that have
	// neither an owner nor an owner role.
	@Override
	public List<Long> getAppInstanceCertifiersForOrphanEntitlements(Long certificationId, Integer reviewerType) throws DataAccessException {
		String queryString = " select distinct(certs_account.data_owner)\n"
                + " from certs_account \n"
                + " join certs_acct_ent_asgn on certs_acct_ent_asgn.data_owner is null \n"
                + " and certs_acct_ent_asgn.account_id = certs_account.id \n "
                + " join certd_acct_ent_asgn on \n"
                + " ( certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id \n"
                + " and certd_acct_ent_asgn.cert_id= ? )\n";
		if(reviewerType !=null && reviewerType.equals(ReviewerType.ROLE.getKey())){
			queryString = " select distinct(certs_account.data_owner_role)\n"
					+ " from certs_account \n"
					+ " join certs_acct_ent_asgn on certs_acct_ent_asgn.data_owner is null and certs_acct_ent_asgn.data_owner_role is null \n"
					+ " and certs_acct_ent_asgn.account_id = certs_account.id \n "
					+ " join certd_acct_ent_asgn on \n"
					+ " ( certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id \n"
					+ " and certd_acct_ent_asgn.cert_id= ? )\n";
		}
		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = certificationId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
				null, null, null, null, null);

		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}



	// Account owners for entitlements with no owner and no owner role, limited to accounts that
	// have no owner role either.
	@Override
	public List<Long> getDefaultAppInstanceCertifiersForOrphanEntitlements(Long certificationId) throws DataAccessException {
		String queryString = " select distinct(certs_account.data_owner)\n"
				+ " from certs_account \n"
				+ " join certs_acct_ent_asgn on certs_acct_ent_asgn.data_owner is null and certs_acct_ent_asgn.data_owner_role is null \n"
				+ " and certs_acct_ent_asgn.account_id = certs_account.id \n "
				+ " and certs_account.data_owner_role is null "
				+ " join certd_acct_ent_asgn on \n"
				+ " ( certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id \n"
				+ " and certd_acct_ent_asgn.cert_id= ? )\n";

		Object[] predefinedParams = new Object[1];
		predefinedParams[0] = certificationId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
				null, null, null, null, null);

		return DaoUtils.getListOfLongFromResultList(query.getResultList());
	}

	/**
	 * Method to filter and find the Orphan Entitlements for an Certifier
	 * @param certificationId
	 * @param certifierId
	 * @param certState
	 * @param reviewerType
	 * @param defaultAppInstanceCertifier
	 * @throws DataAccessException
	 */
	@Override
	public  List<CertificationEntity> getOrphanEntitlementsByCertifier(Long certificationId, Long certifierId,  Integer certState, Integer reviewerType,
																	   boolean defaultAppInstanceCertifier)
			throws DataAccessException {

		// Entitlements with no owner qualify; for role reviewers they must also have no owner
		// role.
		String dataOwnerConstraint = " certs_acct_ent_asgn.data_owner is null ";
		String dataOwnerClause = " certs_account.data_owner = ? ";
		if(reviewerType !=null && reviewerType.equals(ReviewerType.ROLE.getKey())){
			dataOwnerConstraint = " "+ " certs_acct_ent_asgn.data_owner is null and certs_acct_ent_asgn.data_owner_role is null ";
		}
		// The default application-instance certifier is matched on the account's data_owner, and
		// any other certifier on its data_owner_role.
		if (!defaultAppInstanceCertifier) {
			dataOwnerClause  = " certs_account.data_owner_role = ? ";
		}
		String queryString = "select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\n" +
				"cert_task_action.parent_entity_id,cert_task_action.parent_entity_type\n" +
				"from cert_task_action\n" +
				"join certd_acct_ent_asgn on cerT_task_action.entitY_id = certd_acct_ent_asgn.entity_id and\n " +
				" cert_task_action.entity_type = ? and certd_acct_ent_asgn.cert_id= ?\n" +
				" and cert_task_action.cert_state = ?\n" +
				"join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id and \n" +
				dataOwnerConstraint +
				"join certs_account on certd_acct_ent_asgn.account_id = certs_account.id and " +
				dataOwnerClause;

		// Four values in text order: attribute value entity type key, certification, cert state,
		// certifier.
		Object[] predefinedParams = new Object[4];
		predefinedParams[0] = CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE.key();
		predefinedParams[1] = certificationId;
		predefinedParams[2] = certState;
		predefinedParams[3] = certifierId;

		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
				null, null, null, "certificationEntity", null);

		return	query.getResultList();
	}


	/**
	 * Updates the decision data in reference with decision maker previous action
	 *
	 * @param entityIds
	 * @param entityType
	 * @param action
	 * @param reviewerId
	 * @param taskUid
	 * @throws DataAccessException
	 */
	@Override
	public void updateEntityDecisionTables(List<Long> entityIds, EntityType entityType, Integer action, Long reviewerId, String taskUid) throws DataAccessException {
		// Writes the action, reviewer and task uid onto decision rows of one entity type, in
		// IN-list batches of 1000 entity ids.
		String decisionTable = entityType.decisionTableName();
		String queryString =
				  new StringBuilder()
				 .append(" update ").append(decisionTable).append("\n")
				 .append(" set last_action = ?,\n")
				 .append(" last_reviewer_id = ? ,\n")
				 .append(" last_reviewer_task_uid = ? \n")
				 .append(" where entity_id in ")
				 .toString();

		
		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, 1000);
		
		while (batcher.hasValues()) {
            List<Long> userIdList = batcher.getValues();
            
            // Three fixed values, then one per id.
            Object[] predefinedParams = new Object[userIdList.size()+3];
    		predefinedParams[0] = action;
    		predefinedParams[1] = reviewerId;
    		predefinedParams[2] = taskUid;
    		
    		 String sql = queryString+ " ( "+  DaoUtils.getQuestionMarks(userIdList) + " ) " ;
       		 for(int i=3; i<predefinedParams.length; i++)
       		     predefinedParams[i] = userIdList.get(i-3);
       	
      		 Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams,
    				null, null, null, null, null);
      	   
      		 query.executeUpdate();
            batcher.next();
            
        }
		
		

		
	}

	/**
	 * Updates the reviewer user info in decision table
	 *
	 * @param entityType
	 * @param entityIds
	 * @param reviewerId
	 * @param taskUid
	 * @throws DataAccessException
	 */
	@Override
	public void updateReviewerInfoByEntities(EntityType entityType, Set<Long> entityIds, Long reviewerId, String taskUid) throws DataAccessException {

		// Same reviewer stamp without the action; the chunks use batchSize.
		String decisionTable = entityType.decisionTableName();
		String queryString =
				new StringBuilder()
				.append(" update ").append(decisionTable).append("\n")
				.append(" set last_reviewer_id = ? ,\n")
				.append(" last_reviewer_task_uid = ? \n")
				.append(" where entity_id in ")
				.toString();

		int noOfPreDefParams = 2;

		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, batchSize);

		while (batcher.hasValues()) {
			List<Long> userIdList = batcher.getValues();

			Object[] predefinedParams = new Object[userIdList.size()+noOfPreDefParams];
			predefinedParams[0] = reviewerId;
			predefinedParams[1] = taskUid;

			String sql = queryString+ " ( "+  DaoUtils.getQuestionMarks(userIdList) + " ) " ;
			for(int i=noOfPreDefParams; i<predefinedParams.length; i++)
				predefinedParams[i] = userIdList.get(i-noOfPreDefParams);

			Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams,
					null, null, null, null, null);

			query.executeUpdate();
			batcher.next();

		}

	}
	/**
	 * Updates the last reviewer info in the decision tables based on parent entity type and ids
	 * @param entityType
	 * @param parentEntityIds
	 * @param reviewerId
	 * @param taskUid
	 * @throws DataAccessException
	 */
	@Override
	public void updateReviewerInfoByParentEntities(EntityType entityType, Set<Long> parentEntityIds, Long reviewerId, String taskUid) throws DataAccessException {
		// Chooses the child decision table by entity type. Matching is on parent_entity_id, so
		// passing user entity ids updates their child rows.
		String decisionTableToUpdate = "";
		switch(entityType){
			case USER_ROLE : decisionTableToUpdate = " certds_user_role_asgn ";
							 break;
			case ACCOUNT : decisionTableToUpdate = " certd_user_acct ";
							 break;
			case ACCOUNT_ATTRIBUTE_VALUE : decisionTableToUpdate = " certd_acct_ent_asgn ";
				     break;
			default : break;
		}
			String queryString =
					new StringBuilder()
							.append(" update ").append(decisionTableToUpdate).append("\n")
							.append(" set last_reviewer_id = ? ,\n")
							.append(" last_reviewer_task_uid = ? \n")
							.append(" where parent_entity_id in ")
							.toString();

			int noOfPreDefParams = 2;
			// Parent ids are cut into chunks with batchSize, and the reviewer and task uid come
			// first in each value array.
			ListBatcher<Long> batcher = new ListBatcher<Long>(parentEntityIds, batchSize);

			while (batcher.hasValues()) {
				List<Long> userIdList = batcher.getValues();

				Object[] predefinedParams = new Object[userIdList.size()+noOfPreDefParams];
				predefinedParams[0] = reviewerId;
				predefinedParams[1] = taskUid;
				String sql = queryString+ " ( "+  DaoUtils.getQuestionMarks(userIdList) + " ) " ;
				for(int i=noOfPreDefParams; i<predefinedParams.length; i++)
					predefinedParams[i] = userIdList.get(i-noOfPreDefParams);
				Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams,
						null, null, null, null, null);
				query.executeUpdate();
				batcher.next();

			}
	}


	// Lists task-action entities of one type whose snapshot item matches the given catalog ids:
	// role ids for roles, endpoint ids for accounts, entitlement definition ids for attribute
	// values. The entityIds argument is compared with that catalog column, not with entity_id.
	@Override
	public List<CertificationEntity> getCertificationEntitiesByType(Long certificationId, Integer certState,
			List<Long> entityIds, EntityType entityType) throws DataAccessException{
		
		String decisionTable = entityType.decisionTableName();
		String snapShotTable = getSnapShotTableName(entityType);
		String joinColumn = getJoinColumnName(entityType);
		String catalogItemJoinColumn = getJoinColumnNameForCatalogItem(entityType);
				
		// The text ends with 'in ' inside an IN subquery that is still open. Each batch appends
		// its placeholder list and a second closing parenthesis that ends the subquery.
		String queryString = new StringBuilder()
				.append(" select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\ncert_task_action.parent_entity_id, cert_task_action. parent_entity_type,\ncert_task_action.action as last_action\n")
				.append("from cert_task_action \n").append("join ").append(decisionTable).append("\n").append("on cert_task_action.entity_id=")
				.append(decisionTable).append(".entity_id \n").append("and cert_task_action.entity_type=? and cert_task_action.cert_state = ?\n")
				.append("and ").append(decisionTable).append(".cert_id=?").append("\n").append("where  ")
				.append(decisionTable).append(".").append(joinColumn).append(" in (\n").append("select id from \n").append(snapShotTable)
				.append(" where ").append(catalogItemJoinColumn).append(" in ").toString();
		
		// The catalog ids are processed in batches of 1000.
		ListBatcher<Long> batcher = new ListBatcher<Long>(entityIds, 1000);
		
		List<CertificationEntity> finalList = new ArrayList<CertificationEntity>();
		
		while(batcher.hasValues()){
			List<Long> userIdList = batcher.getValues();
			Object[] predefinedParams = new Object[userIdList.size() + 3];		 
			// Values: entity type key, cert state, certification id, then the ids.
			predefinedParams[0] = entityType !=null ?entityType.key() : null;
			predefinedParams[1] = certState;
			predefinedParams[2] = certificationId;
			
			// Example with two ids: the tail reads 'in ( two placeholders ) )', which closes the
			// list and then the subquery.
			String sql = new StringBuilder().append(queryString).append(" ( ").append(DaoUtils.getQuestionMarks(userIdList))
							.append(" ) ").append(" ").append(" ) ").toString();
			
	      	 for(int i=3; i<predefinedParams.length; i++)
	      		 predefinedParams[i] = userIdList.get(i-3);
	      	
	      	 Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), sql, predefinedParams,
	      			null, null, null, "certificationEntity", null);
	      	 List<CertificationEntity> batchList = query.getResultList();
	      	
	      	// Batches that have rows are appended in batch order.
	      	if(batchList !=null && !batchList.isEmpty()) finalList.addAll(batchList);
	        batcher.next();
		}
		return finalList;
		
	}
	
	// Catalog column for each entity type, padded with spaces like the other name helpers; other
	// types give an empty string.
	private String getJoinColumnNameForCatalogItem(CertificationConstants.EntityType entityType){
		String columnName = "";
		switch(entityType){
			case USER_ROLE: columnName = " role_id ";
							break;
			case ACCOUNT: columnName = " endpoint_id ";
							break;
			case ACCOUNT_ATTRIBUTE_VALUE: columnName = " ent_defn_id ";
							break;
			default: break;
		}
		return columnName;
	}
	
	// Collects the entity ids of a certification's role, account and attribute value decision
	// rows, keyed by type; a type with no rows gets no key.
	@Override
	public Map<EntityType, List<Long>> getEntityTypeIdMapByCert(Long certificationId){
		
		Map<EntityType, List<Long>> typeToListMap = new HashMap<EntityType, List<Long>>();
		
		EntityManager em = getEntityManager();
		
		List<Long> entityIds =	getEntityIdsFromDecisionTable(EntityType.USER_ROLE, certificationId,em);
		
		if(entityIds!=null && !entityIds.isEmpty())
			typeToListMap.put(EntityType.USER_ROLE, entityIds);
		
		entityIds =	getEntityIdsFromDecisionTable(EntityType.ACCOUNT, certificationId,em);
		
		if(entityIds!=null && !entityIds.isEmpty())
			typeToListMap.put(EntityType.ACCOUNT, entityIds);
		
		entityIds =	getEntityIdsFromDecisionTable(EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationId,em);
		
		if(entityIds!=null && !entityIds.isEmpty())
			typeToListMap.put(EntityType.ACCOUNT_ATTRIBUTE_VALUE, entityIds);
		
		return typeToListMap;
	}
	
	// Reads every ENTITY_ID of the type's decision table for the certification, bound by position.
	private List<Long> getEntityIdsFromDecisionTable(EntityType entityType, Long certificationId, EntityManager em){
		
		
		String decTable = entityType.decisionTableName();
		
		StringBuffer query = new StringBuffer("SELECT ENTITY_ID FROM ").append(decTable).append(" WHERE CERT_ID = ?");
		
		Query q = em.createNativeQuery(query.toString());
		
		q.setParameter(1, certificationId);
		
		return DaoUtils.getListOfLongFromResultList(q.getResultList());
	}


	/**
	 * Updates the decisions of the entities with the decision for the certification phase
	 * @param entityIdMap
	 * @param entityType
	 * @param certificationId
	 * @param currentPhase
	 */
	@Override
	public void updatePhaseDecisionsJDBC(Map<Long, Integer> entityIdMap, EntityType entityType, final Long certificationId,
			 Integer currentPhase){
		String decTable = entityType.decisionTableName();
		// Outside final review, the phase-1 decision is written, and the current decision,
		// certifier, comments and dates are cleared for the next phase.
		String sqlFrag = " SET P1_DECISION = ?, CERTIFIED = NULL, CERTIFIED_BY = NULL,  COMMENTS = NULL, CERTIFICATION_DATE = NULL, STATUS_END_DATE  = NULL ";
		
		if(currentPhase == CertificationConstants.STATE_FINAL_REVIEW ){
			// In final review, the phase-2 decision is written and the conflict flag is set:
			// DECODE gives 0 when P1_DECISION equals the new value and 1 otherwise. Example: P1 of
			// 3 with a new value of 3 gives 0; P1 of 3 with a new value of 5 gives 1.
			sqlFrag = " SET P2_DECISION = ?, PHASE_DECISION_CONFLICT = DECODE (P1_DECISION, ? , 0, 1) ";
		}
		
		StringBuffer query = new StringBuffer("UPDATE ")
			.append(decTable)
			.append(sqlFrag)
			.append(" WHERE ENTITY_ID = ?")
			.append(" AND CERT_ID = ?");
		
		JdbcTemplate jTemplate = getJdbcTemplate();
		
		// Keys and values are copied from the same map, so position i in both lists belongs to the
		// same entry.
		final List<Long> keyList = new ArrayList<Long>(entityIdMap.keySet());
		final List<Integer> valList = new ArrayList<Integer>(entityIdMap.values());
			
		// The whole map goes out as one JDBC batch, without ListBatcher chunking.
		jTemplate.batchUpdate(query.toString(), new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				// setInt unboxes, so every decision in the map must be non-null.
				ps.setInt(1, valList.get(i));
				
				// Final review binds the decision twice: once for P2_DECISION and once for the
				// DECODE comparison.
				if(currentPhase == CertificationConstants.STATE_FINAL_REVIEW ){
					ps.setInt(2, valList.get(i));
					ps.setLong(3,keyList.get(i));
					ps.setLong(4,certificationId);
				}else{
					ps.setLong(2, keyList.get(i));
					ps.setLong(3, certificationId);
				}
			}
			
			@Override
			public int getBatchSize() {
				return keyList.size();
			}
		});
	}

	// Reads the phase-1 decision of one row. getSingleResult throws when no row or several rows
	// match, and the result is cast from BigDecimal.
	@Override
	public Integer getPhaseOneDecision(Long entityId, EntityType entityType, Long certificationId) {

		String decTable = entityType.decisionTableName();
		StringBuffer query = new StringBuffer("SELECT P1_DECISION FROM ")
				.append(decTable).append(" WHERE ENTITY_ID = ? AND CERT_ID = ?");

		EntityManager em = getEntityManager();
		Query q = em.createNativeQuery(query.toString());
		q.setParameter(1, entityId);
		q.setParameter(2, certificationId);

		return ((BigDecimal) q.getSingleResult()).intValue();

	}

	// Loads one user line item as a given task sees it: the decision, last action, reviewer and
	// task uid come from that task's cert_task_action row.
	@Override
	public IDCUser getIDCertUserByEntityIdAndTaskId(Long entityId, String taskUid) throws DataAccessException {
		final String queryString = new StringBuilder().append(" select\n"
			+ "certd_user.cert_id,\n"
			+ "certd_user.user_id as ID,\n"
			+ "certd_user.entity_id,\n"
			+ "cert_task_action.action as last_action,\n"
			+ "cert_task_action.action as works_for_me,\n"
			+ "cert_task_action.reviewer_id as last_reviewer_id,\n"
			+ "cert_task_action.task_uid as last_reviewer_task_uid,\n"
			+ "certd_user.reports_to,\n"
			+ "certd_user.phase_decision_conflict\n" + "from\n"
			+ "certd_user\n"
			+ "join cert_task_action on certd_user.entity_id = cert_task_action.entity_id\n"
			+ "and cert_task_action.entity_type = ")
			.append(EntityType.USER
					.key())
			.append("\n")
			.append("and certd_user.entity_id = :entityId and cert_task_action.task_uid = :taskUid ")
			.toString();

		// Both named values must be present, since the SQL names :entityId and :taskUid.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("entityId", entityId);
		paramMap.put("taskUid", taskUid);

		return this.getIDCertUserByParams(queryString, paramMap);
	}

	// Maps entity ids to decisions for one entity type in a certification: works_for_me for users
	// and certified for every other type. Rows with a null entity id are skipped, and a null
	// decision is kept as a null value.
	@Override
	public Map<Long, Integer> getEntityIdDecisionMap(Long certificationId, EntityType entityType) {
		String decTable = entityType.decisionTableName();
		StringBuffer query = new StringBuffer("SELECT ENTITY_ID, ");

		if (EntityType.USER.equals(entityType)) {
			query.append("WORKS_FOR_ME");
		} else {
			query.append("CERTIFIED");
		}

		query.append(" FROM ").append(decTable).append(" WHERE CERT_ID = ?");

		Query q = getEntityManager().createNativeQuery(query.toString());

		q.setParameter(1, certificationId);
		List<Object[]> results = q.getResultList();
		Map<Long, Integer> returnMap = new HashMap<Long, Integer>();

		if (results != null) {
			for (Object[] o : results) {
				if (o == null || o[0] == null) {
					continue;
				}
				returnMap.put(new Long(((BigDecimal) o[0]).longValue()), o[1] != null ? new Integer(((BigDecimal) o[1])
						.intValue()) : null);
			}
		}

		return returnMap;
	}

	// Maps IDC user ids to their line item entity ids for one certification; if a user appears
	// twice, the later row wins.
	@Override
	public Map<Long, Long> getIDCUserIdToEntityIdMap(Long certificationId) throws DataAccessException {
		Map<Long, Long> result = new HashMap<Long, Long>();

		EntityManager em = getEntityManager();
		Query q = em.createNativeQuery("SELECT USER_ID, ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?");
		q.setParameter(1, certificationId);

		List<Object[]> dbResult = q.getResultList();
		if (dbResult != null && dbResult.size() > 0) {
			for (Object[] row : dbResult) {
				result.put(new Long(((BigDecimal) row[0]).longValue()), new Long(((BigDecimal) row[1]).longValue()));
			}
		}

		return result;

	}

	// Returns the largest snapshot assignment id for an entitlement definition in a certification;
	// values bind as definition, then certification.
	@Override
	public Long getUserCertEntAsgnKeyByEntDefKey(Long certId, Long entDefKey) throws DataAccessException {
		final Object[] predefinedParams = { entDefKey, certId };
		final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), "select max(certs_acct_ent_asgn.id) from certs_acct_ent_asgn,"
				+ "certd_acct_ent_asgn,certs_account where\n"
				+ "certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id and\n"
				+ "certs_acct_ent_asgn.account_id = certs_account.id and\n"
				+ "certd_acct_ent_asgn.account_id = certs_account.id and "
						+ "certs_acct_ent_asgn.ent_defn_id = ?\n"
						+ "and certd_acct_ent_asgn.cert_id = ? \n ", predefinedParams,
				null, null, null, null, null);

		final List<?> list = query.getResultList();
		final Long entAsgnKey = DaoUtils.getLongFromResultList(list);
		return entAsgnKey;
	}

	// Writes each entity's last action into both its decision column and last_action, one update
	// per entity, and also stamps the reviewer and task uid.
	@Override
	public void updateDecisionTables(final Set<CertificationEntity> entitiesToUpdate) throws DataAccessException {
		for (final CertificationEntity e : entitiesToUpdate) {
			final EntityType t = e.getEntityType();
			// The table and decision column depend on each entity's own type, so one set can mix
			// types.
			final String tableToUpdate = t.decisionTableName();
			final String decisionColumn = getDecisionColumnName(t);

			final String queryString = new StringBuilder().append(" update ").append(tableToUpdate)
					.append(" \n ").append(" set ").append(decisionColumn)
					.append(" = ?, \n").append(" last_action = ?, \n")
					.append(" last_reviewer_id = ? ,\n")
					.append(" last_reviewer_task_uid = ? \n ").append(" where entity_id = ? \n")
					.toString();

			final Object[] fixedParams = { e.getLastAction(), e.getLastAction(), e.getLastReviewerId(),
					e.getLastReviewerTaskUid(), e.getEntityId() };
			final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, fixedParams,
					null, null, null, null, null);
			query.executeUpdate();
		}
	}

	// Users keep their decision in works_for_me and every other type in certified; both names are
	// padded with spaces.
	private String getDecisionColumnName(EntityType entityType) {
		String decisionColumn = " certified ";
		if (EntityType.USER.equals(entityType)) {
			decisionColumn = " works_for_me ";
		}
		return decisionColumn;
	}

	// Tells whether any of the given user line items belongs to the IAM user, by adding up counts
	// over chunks of entity ids. Null or empty sets give false without a query.
	@Override
	public boolean isUserWithinUsers(Long iamUserId, Set<Long> userEntityIds) {

		int count = 0;

		if (userEntityIds == null || userEntityIds.isEmpty()) {
			return false;
		}

		final ListBatcher<Long> batcher = new ListBatcher<Long>(userEntityIds, batchSize);
		while (batcher.hasValues()) {

			// The IAM user id comes first, then one slot per entity id of the chunk.
			final Object[] predefinedParams = new Object[batcher.getValues().size() + 1];
			predefinedParams[0] = iamUserId;

			final String queryString = " select count(entity_id) from certd_user \n"
					+ " join certs_user on certd_user.user_id = certs_user.id  "
					+ "where iam_user_id = ?  and entity_id in  ( " + DaoUtils.getQuestionMarks(batcher.getValues())
					+ " ) ";

			for (int i = 1; i < predefinedParams.length; i++) {
				predefinedParams[i] = batcher.getValues().get(i - 1);
			}
			final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
					null, null, null, null, null);

			final List<?> list = query.getResultList();
			// Counts add up over the chunks, so a single match in any chunk makes the result true.
			count = count + DaoUtils.getIntegerFromResultList(list);
			batcher.next();
		}

		return count > 0;
	}

  // Returns the entity ids of user line items that match the criteria, optionally leaving out
  // reassigned ones. The lite text is used when checkUseLiteQuery allows it; otherwise the full
  // join is used, through which filters can reach roles, accounts and entitlements.
  @Override
	public List<Long> getUserEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems,List<String> udfFieldNames ) {
		
	  // Lite use is decided from the criteria alone, before the task branch.
	  boolean useLiteQuery= checkUseLiteQuery(sc);
	  // Values: the certification id, and the task uid when one is given.
	  Object[] predefinedParams= new Object[1];
	  
	  if (taskUid != null) {
			predefinedParams= new Object[2];
			predefinedParams[0]=certificationId;
			predefinedParams[1]=taskUid; 
		} else {
			predefinedParams[0] = certificationId;
		}
		Map<String,QueryParam> paramResolverMap=new HashMap<String,QueryParam>();
		paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
		String queryString = "select\n" + "certd_user.entity_id\n" + "from\n"
			+ "certs_user\n"
			+ "join certd_user on certs_user.id = certd_user.user_id and\n"
					+ "certd_user.cert_id= ?\n"
					+ "left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n"
					+ "left join certs_account on certs_account.id = certd_user_acct.account_id\n"
					+ "left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n"
					+ "left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n"
					+ "left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\n"
					+ "left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n"
					+ "left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n"
					+ " where 1=1\n";
		  if (useLiteQuery) {
			  queryString = "SELECT CERTD_USER.ENTITY_ID\n" + "FROM\n"
						+ "CERTS_USER\n"
						+ "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
						+ "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
						+ "WHERE 1=1\n";
		  }
		  
		  // Reassigned items are left out without dropping undecided ones, which <> alone would
		  // also do.
		  if (excludeReassignedLineItems) {
				queryString += " and ( certd_user.works_for_me is null or certd_user.works_for_me <> "
						+ LINE_ITEM_REASSIGNED + " ) ";
			}
		  
		  // A task uid replaces the text, so the certd_user exclusion above is not kept; the
		  // exclusion is added again on the task action.
		  if (taskUid != null) {
			  queryString = QUERY_ENTITY_ID_WITH_TASK_UID;
			  if (useLiteQuery) {
				  queryString = "SELECT CERTD_USER.ENTITY_ID\n" + "FROM\n"
							+ "CERTS_USER\n"
							+ "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
							+ "JOIN CERT_TASK_ACTION ON CERTD_USER.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID AND CERT_TASK_ACTION.TASK_UID = ? AND CERT_TASK_ACTION.ENTITY_TYPE = 9 "
							+ "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
							+ "WHERE 1=1\n";
			  }
		      
		      if (excludeReassignedLineItems) {
					queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED
							+ " ) ";
				}
				// The task-scoped filter entries are merged last and replace same-named entries.
				paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW);
			} else {
				paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW);
			}
			// This overload also takes the UDF field names with their column map, the
			// SearchCriteria and the sort filter map. No context or mapping is given, so the rows
			// come back unpaged as plain values.
			final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams,
					udfFieldNames, DaoQueries.USER_UDF_COLUMN_MAP, sc, null, paramResolverMap,
					DaoQueries.ID_CERT_USER_SORT_FILTER_MAP, null, null, null);

			// The single-column results become Long entity ids.
			final List<Long> l = DaoUtils.getListOfLongFromResultList(query.getResultList());

			return l;
		}

  // Finds the position of an IDC user in the filtered, sorted user list, using the id-only mapping
  // and leaving out reassigned items. It returns -1 when the id is not positive or is not found.
  // With a context the list is already paged, so the index is counted within that page.
  @Override
  public long getIndexForIDCUser(Long certificationId, String taskUid, long userId, SearchCriteria sc, List<String> udfFieldNames,
			PaginationContext context) {
  	long userIdx = -1;
  	if (userId <= 0) {
  		return userIdx;
  	}
  	
  	// The id-only mapping keeps the rows small, since only each user's id is compared.
  	String resultSetMapping = "idcUser-id-only";
  	
  	List<IDCUser> userList = getIDCUsersResultList(certificationId, taskUid, sc, false, true, udfFieldNames,  context, resultSetMapping);
  	
  	if (userList == null) {
  		return userIdx;
  	}
  	
  	// Linear scan; the first match gives the index.
  	for (int idx=0; idx<userList.size(); idx++) {
  		if (userId == userList.get(idx).getId().longValue()) {
  			userIdx = idx;
  			break;
  		}
  	}
  	
		return userIdx;
	}

  // The lite query is usable only when every filtered attribute is a plain IDC user attribute.
  private boolean checkUseLiteQuery(SearchCriteria sc) {
	// True when there are no criteria. Otherwise every attribute named by the criteria must be in
	// IDC_USER_ATTRIBUTES_SET, and the first one outside it ends the loop with false.
	boolean ret = false;
	if (sc==null || (sc.getFirstArgument() == null && sc.getSecondArgument() == null)) {
		ret = true;
	} else {
		List<String> scList = getSearchCriteriaList(sc);
		for (String scItem : scList) {
			if (IDC_USER_ATTRIBUTES_SET.contains(scItem)) {
				ret = true;
			} else {
				ret = false;
				break;
			}
		}
	}
	return ret;
}

	// Collects the attribute name of every leaf of a criteria tree. A leaf is a node where neither
	// argument is itself a SearchCriteria, and its first argument is read as the attribute name.
	// Example: (firstName = a AND (title = b OR email = c)) gives [firstName, title, email]. A
	// node that pairs a nested criteria with a plain value adds only the nested side.
	private List<String> getSearchCriteriaList(SearchCriteria sc) {
	List<String> scList = new ArrayList<>();
	if (sc.getFirstArgument() instanceof SearchCriteria) {
		scList.addAll(getSearchCriteriaList((SearchCriteria) sc.getFirstArgument()));
	}
	if (sc.getSecondArgument() instanceof SearchCriteria) {
		scList.addAll(getSearchCriteriaList((SearchCriteria) sc.getSecondArgument()));
	}

	if (!(sc.getFirstArgument() instanceof SearchCriteria) && !(sc.getSecondArgument() instanceof SearchCriteria)) {
		// The first argument of a leaf must be a String; the cast fails otherwise.
		scList.add((String) sc.getFirstArgument());
	}
	return scList;
}

// Counts the user line items that match the criteria. Lite texts count directly in SQL. The full
// text is wrapped in 'SELECT COUNT(*) FROM (' and closed by QUERY_TRAILER, so the count covers the
// distinct rows of the full user list.
@Override
public Long countIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems, List<String> udfFieldNames, PaginationContext context) {
	
	boolean useLiteQuery= checkUseLiteQuery(sc);
	  
  Locale locale = ContextManager.getResolvedLocale();
  String searchQueryTrailer = QUERY_TRAILER;
  Map<String,QueryParam> paramResolverMap=new HashMap<String,QueryParam>();
  paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);
  // Full texts take the language and the certification id; lite texts drop the language because
  // they do not join lkv.
  Object[] predefinedParams= new Object[2];
  predefinedParams[0]=locale.getLanguage();
  predefinedParams[1]=certificationId;
	String queryString = "select  \n" + "distinct lkv.LKV_DECODED as employeetype,certs_user.*,\n"
			+ "certd_user.cert_id,\n" + "UPPER(certd_user.certified_by) AS certified_by,\n"
			+ "certd_user.certification_date,\n" + "certd_user.works_for_me,\n" + "certd_stats.percent_complete,\n"
			+ "certd_user.phase_decision_conflict,\n" + "certd_user.comments as cert_comments,\n"
			+ "certd_user.reports_to,\n" + "certd_user.entity_id,\n" + "certd_user.last_action,\n"
			+ "certd_user.last_reviewer_id,\n" + " certd_user.last_reviewer_task_uid\n" + " from\n"
			+ "certs_user\n" + "join certd_user on certs_user.id = certd_user.user_id \n"
			+ "join certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\n"
			+ "join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ?"
			+ " and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\n"
			+ "certd_user.cert_id= ?\n"
			+ "left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n"
			+ "left join certs_account on certs_account.id = certd_user_acct.account_id\n"
			+ "left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n"
			+ "left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n"
			+ "left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\n"
			+ "left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n"
			+ "left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n" + " where 1=1\n";
	
	// The lite count without a task counts distinct user ids, with only the certification id
	// bound.
	if (useLiteQuery) {
		predefinedParams= new Object[1];
		predefinedParams[0]=certificationId;
		queryString = "SELECT COUNT(DISTINCT CERTD_USER.USER_ID) \n" + "FROM\n"
				+ "CERTS_USER\n"
				+ "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
				+ "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";
	}

	// The exclusion is appended to whichever text was chosen above, lite or full.
	if (excludeReassignedLineItems) {
		queryString += " and ( certd_user.works_for_me is null or certd_user.works_for_me <> " + LINE_ITEM_REASSIGNED
				+ " ) ";
	}

	// A task uid rebuilds both the values and the text: language, certification and task for the
	// full task list, and certification and task for the lite count.
	if (taskUid != null) {
		predefinedParams= new Object[3];
		predefinedParams[0]=locale.getLanguage();
		predefinedParams[1]=certificationId;
		predefinedParams[2]=taskUid; 
		queryString = QUERY_GET_CERTS_USER_WITH_TASK_UID;
		 if (useLiteQuery) {
				predefinedParams= new Object[2];
				predefinedParams[0]=certificationId;
				predefinedParams[1]=taskUid; 
				queryString = "SELECT COUNT(*)\n" + "FROM\n"
							+ "CERTS_USER\n"
							+ "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
							+ "JOIN CERT_TASK_ACTION ON CERTD_USER.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID AND CERT_TASK_ACTION.TASK_UID = ? AND CERT_TASK_ACTION.ENTITY_TYPE = 9 "
							+ "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"
							+ "WHERE 1=1\n";
				 }		  
		if (excludeReassignedLineItems) {
			queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED
					+ " ) ";
		}
		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW);
	} else {
		paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW);
		}
	// Only full texts are wrapped, since lite texts already select a count.
	if (!useLiteQuery)
	{
		StringBuilder bldr=new StringBuilder("SELECT COUNT(*) FROM (");
		bldr.append(queryString);
		queryString=bldr.toString();
	}
	// The trailer is passed only for the wrapped full text, where it closes the opening
	// parenthesis and starts a new WHERE for the filters.
	final Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, udfFieldNames,
			DaoQueries.USER_UDF_COLUMN_MAP, sc, context, paramResolverMap, DaoQueries.ID_CERT_USER_SORT_FILTER_MAP, null,
			null,  useLiteQuery ? null :searchQueryTrailer);
	// A count query returns a single row, so that row is read whatever the page.
	if (context != null) {
			query.setFirstResult(0);
			query.setMaxResults(1);
		}
		// getLongFromResultList reads the single count value.
		Long count=DaoUtils.getLongFromResultList(query.getResultList());
		return count;
	}
  
  // Lists the filtered user line items with full certification status columns, paged by the
  // context, with the rows passed through getIDCUserList.
  @Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems, List<String> udfFieldNames, PaginationContext context) {
		
		String resultSetMapping = "idcUser-with-certification-status";
		
		List<IDCUser> userList = getIDCUsersResultList(certificationId, taskUid, sc, true, excludeReassignedLineItems, udfFieldNames, 
				context, resultSetMapping);
		
		return userList;
	}


	// Shared builder for the user list and the user index lookup. It picks the full or lite text
	// from the criteria and task uid, appends the reassigned exclusion, and runs the query with
	// the given mapping and paging. It converts the rows through getIDCUserList only when
	// processAddedColumns is true.
	private List<IDCUser> getIDCUsersResultList(Long certificationId, String taskUid, SearchCriteria sc, boolean processAddedColumns,
			boolean excludeReassignedLineItems, List<String> udfFieldNames, PaginationContext context, String resultSetMapping) {

		Object[] predefinedParams = null;

		Map<String, QueryParam> paramResolverMap = new HashMap<String, QueryParam>();
		String queryString = null;

		List<IDCUser> userList = null;
		boolean useLiteQuery = checkUseLiteQuery(sc);
		paramResolverMap.putAll(DaoQueries.IDC_USER_ATTRIBUTE_FILTER_MAP_NEW);

		// The locale language binds the lkv join in every text chosen below.
		Locale locale = ContextManager.getResolvedLocale();

		if (taskUid == null) {
			predefinedParams = new Object[2];
			predefinedParams[0] = locale.getLanguage();

			predefinedParams[1] = certificationId;
			// Full text when no task is given: DISTINCT over the left joins, with two values,
			// language and certification id.
			queryString = "select  \ndistinct lkv.LKV_DECODED as employeetype,certs_user.*,\ncertd_user.cert_id,\nUPPER(certd_user.certified_by) AS certified_by,\ncertd_user.certification_date,\ncertd_user.works_for_me,\ncertd_stats.percent_complete,\ncertd_user.phase_decision_conflict,\ncertd_user.comments as cert_comments,\ncertd_user.reports_to,\ncertd_user.entity_id,\ncertd_user.last_action,\ncertd_user.last_reviewer_id,\n certd_user.last_reviewer_task_uid\n from\ncerts_user\njoin certd_user on certs_user.id = certd_user.user_id \njoin certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\njoin lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\ncertd_user.cert_id= ?\nleft join certd_user_acct on certd_user_acct.user_id = certs_user.id\nleft join certs_account on certs_account.id = certd_user_acct.account_id\nleft join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\nleft join certs_role on certs_role.id = certds_user_role_asgn.role_id\nleft join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id\nleft join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\nleft join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key\n where 1=1\n";
			// The lite text drops the left joins and DISTINCT and takes the same two values.
			if(useLiteQuery) {
				queryString = "select  lkv.LKV_DECODED as employeetype,certs_user.*,\ncertd_user.cert_id,\nUPPER(certd_user.certified_by) AS certified_by,\ncertd_user.certification_date,\ncertd_user.works_for_me,\ncertd_stats.percent_complete,\ncertd_user.phase_decision_conflict,\ncertd_user.comments as cert_comments,\ncertd_user.reports_to,\ncertd_user.entity_id,\ncertd_user.last_action,\ncertd_user.last_reviewer_id,\ncertd_user.last_reviewer_task_uid\nfrom\ncerts_user\njoin certd_user on certs_user.id = certd_user.user_id\njoin certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id\njoin lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and\ncertd_user.cert_id = ?\nwhere 1=1\n";
			}
			if (excludeReassignedLineItems) {
				queryString += " and ( certd_user.works_for_me is null or certd_user.works_for_me <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW);
		} else {
			// Task texts take three values: language, certification id and task uid.
			predefinedParams = new Object[3];
			predefinedParams[0] = locale.getLanguage();
			predefinedParams[1] = certificationId;
			predefinedParams[2] = taskUid;

			queryString = QUERY_GET_CERTS_USER_WITH_TASK_UID;
			// The lite task text reads its decision columns from cert_task_action.
			if(useLiteQuery)
				queryString = "select lkv.LKV_DECODED as employeetype, certs_user.*, certd_user.cert_id, UPPER(certd_user.certified_by) AS certified_by, \ncert_task_action.action_date as certification_date, cert_task_action.action \nas works_for_me, certd_stats.percent_complete, certd_user.phase_decision_conflict, \nNVL(certd_user.comments,cert_task_action.action_comments) as cert_comments, certd_user.reports_to, \ncertd_user.entity_id, cert_task_action.action as last_action, \ncert_task_action.reviewer_id as last_reviewer_id, cert_task_action.task_uid \nas last_reviewer_task_uid from\ncerts_user \njoin lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') \njoin certd_user on certs_user.id = certd_user.user_id and certd_user.cert_id= ? \njoin certd_stats on certd_user.entity_id = certd_stats.line_item_id and certd_user.cert_id= certd_stats.cert_id \njoin cert_task_action on certd_user.entity_id = cert_task_action.entity_id\n  and cert_task_action.task_uid = ? and cert_task_action.entity_type = 9 \nwhere 1=1\n";
			if (excludeReassignedLineItems) {
				queryString += " and ( cert_task_action.action is null or cert_task_action.action <> " + LINE_ITEM_REASSIGNED + " ) ";
			}
			paramResolverMap.putAll(DaoQueries.ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW);

		}

		// The mapping name comes from the caller, so the same query serves full rows and id-only
		// rows.
		Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString, predefinedParams, udfFieldNames,
			DaoQueries.USER_UDF_COLUMN_MAP, sc, context, paramResolverMap, DaoQueries.ID_CERT_USER_SORT_FILTER_MAP, resultSetMapping,
			null, null);

		if (context != null) {
			query.setFirstResult(context.getRowsToSkip());
			query.setMaxResults(context.getRowsToFetch());
		}

		// Without that step, the mapped results are returned as the list itself.
		if (processAddedColumns) {
			userList = getIDCUserList(query.getResultList());
		} else {
			userList = query.getResultList();
		}
		return userList;
	}

	// Builds the flat role, account and account attribute query for one user line item from a
	// SearchCriteria, without running it; the entity-type map and the flat list both use it. The
	// content type from the criteria picks the sub-queries as the map-based flat method does, but
	// grouping here is done by an ORDER BY, not in memory.
	private Query getAccountAttributesByCertificationUserQueryOnly(Long certificationId, Long userId, String taskUid, SearchCriteria sc,
		PaginationContext context, Map<String, Object> udfMap) {
		boolean gather = false;
		// A null content type counts as 0, which means all three parts.
		int contentType = (DaoUtils.getContentTypeFromCriteria(sc) == null) ? 0 : DaoUtils.getContentTypeFromCriteria(sc).intValue();
		List<IDCAccountAttributeAndRoleWrapper> udwList = new LinkedList<IDCAccountAttributeAndRoleWrapper>();
		StringBuilder totQuery = new StringBuilder();
		StringBuilder query = new StringBuilder();
		List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
		Map<String, Object> preDefinedMap = new HashMap<String, Object>();
		Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
		Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();

		// The predefined keys are the UserCertificationFilters ids, matching the _NEW predefined
		// resolver maps.
		if (userId != null)
			preDefinedMap.put(UserCertificationFilters.USER_ID.getId(), userId);
		preDefinedMap.put(UserCertificationFilters.CERT_ID.getId(), certificationId);
		if (taskUid != null)
			preDefinedMap.put(UserCertificationFilters.TASK_UID.getId(), taskUid);

		String queryFlatByRole = DaoQueries.FLAT_BY_ROLE;
		String queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS;
		String queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS;

		if (taskUid != null) {
			queryFlatByRole = DaoQueries.FLAT_BY_ROLE_AND_TASK_UID;
			queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS_AND_TASK_UID;
			queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID;
		}

		if (contentType == 0 || contentType == 1) {
			paramResolveMap.putAll(DaoQueries.IDC_ROLE_RESOLV_MAP_NEW);
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ROLE_MAP_NEW);
			String str = DaoUtils.getQueryString(queryFlatByRole, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap,
				udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
			// Each sub-query goes on its own line.
			totQuery.append(" \n" + str);
		}

		if (contentType == 0) {
			totQuery.append("\n UNION \n");
		}

		if (contentType == 0 || contentType == 2) {
			// The account and attribute parts reset their resolvers and predefined values, while
			// resolvedQueryMap keeps growing in text order.
			query = new StringBuilder();
			paramResolveMap.clear();
			paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP_NEW);

			preDefinedResolveMap.clear();
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_MAP_NEW);
			preDefinedMap.clear();

			if (userId != null)
				preDefinedMap.put(UserCertificationFilters.USER_ID.getId(), userId);
			preDefinedMap.put(UserCertificationFilters.CERT_ID.getId(), certificationId);
			if (taskUid != null)
				preDefinedMap.put(UserCertificationFilters.TASK_UID.getId(), taskUid);
			String str = DaoUtils.getQueryString(queryFlatByAccounts, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap,
				udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
			totQuery.append(str);

			totQuery.append("\n UNION \n");
			paramResolveMap.clear();
			paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_ATTR_RESOLV_MAP_NEW);
			preDefinedResolveMap.clear();
			preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW);
			preDefinedMap.clear();

			if (userId != null)
				preDefinedMap.put(UserCertificationFilters.USER_ID.getId(), userId);
			preDefinedMap.put(UserCertificationFilters.CERT_ID.getId(), certificationId);
			if (taskUid != null)
				preDefinedMap.put(UserCertificationFilters.TASK_UID.getId(), taskUid);
			str = DaoUtils.getQueryString(queryFlatByAccountAttrs, preDefinedMap, preDefinedResolveMap, sc, paramResolveMap, resolvedQueryMap,
				udfMap, DaoQueries.CATALOG_UDF_COLUMN_MAP);
			totQuery.append("\n" + str);
			// Grouping applies when the criteria hold nothing but a content type filter and no
			// sort is requested.
			boolean hasContentTypeOnly = hasContentTypeOnly(sc);
			// Without an explicit sort and with only a content type filter, rows are grouped by role and account
			if ((context == null || context.getSortAttribute() == null) && hasContentTypeOnly) {
				gather = true;
			}

			// Sort resolvers are loaded only for an explicit sort.
			if (context != null && context.getSortAttribute() != null) {

				sortResolveMap.putAll(DaoQueries.IDC_SORT_RESOLV_MAP);
				sortResolveMap.putAll(DaoQueries.CATALOG_INFO_SORT_PARAM_MAP);
			}
		}
		// This outer select also exposes ROLE_NAME, PHASE_DECISION_CONFLICT, CATALOG_ENTITY_KEY
		// and SOD_RISK, so every sub-query text must supply those columns.
		String fullQuery = " select rownum as ID , IAM_ID, ROLE_ID, ATTRIBUTE_VALUE_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, DEFINITION, SHORT_DESCRIPTION, ATTRIBUTE_NAME, ATTRIBUTE_LABEL, ACCOUNT_ID, NAME, ROLE_NAME, ACCOUNT_NAME, FIRST_NAME, LAST_NAME, ITEM_RISK, SUMMARY_RISK, LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, OPEN_SOD_VIOLATIONS, CERTIFIED,PHASE_DECISION_CONFLICT, CERTIFIED_BY, CERTIFICATION_DATE,STATUS_END_DATE, USER_ID, COMMENTS, ENDPOINT_NAME, ENDPOINT_ID,CERTS_APP_INST_ID, NAMESPACE_NAME, AUDIT_OBJECTIVE, LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, ENTITY_ID, PARENT_ENTITY_ID, ENTITY_DISPLAY_NAME, ENTITY_NAME, ENTITY_TYPE, CATEGORY, DESCRIPTION, DATA_OWNER AS CERTIFIER_USER, DATA_OWNER_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME,DATA_OWNER_LOGIN AS CERTIFIER_USER_LOGIN, DATA_OWNER, DATA_OWNER_DISPLAY_NAME, DATA_OWNER_LOGIN, DATA_LEVEL, ROLE_CATEGORY, RESOURCE_TYPE, RESULT_TYPE, CATALOG_ENTITY_KEY, LAST_CERT_RISK, PROV_MECH_RISK, SOD_RISK  FROM ( \n"	
				+ totQuery.toString() + " \n) WHERE 1=1 ";
		preDefinedMap.clear();
		preDefinedResolveMap.clear();

		// The catalog filter pass on the outer select adds its values after those of the
		// sub-queries.
		String str = DaoUtils.getQueryString(" ", preDefinedMap, preDefinedResolveMap, sc, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP_NEW,
			resolvedQueryMap, null, null);
		fullQuery += str;

		// The grouped order sorts by role name, then account name and account id, so an account's
		// row and its attribute rows sit together; an explicit sort replaces this order.
		if (gather) {
			fullQuery = fullQuery + " order by role_name, account_name, account_id , entity_type, attribute_name, entity_display_name ";
		} else if (context != null && context.getSortAttribute() != null) {
			String sortClause = DaoUtils.getSortClause(context.getSortAttribute(), context.getSortOrder(), sortResolveMap);
			fullQuery += sortClause;
		}

		// Logs the final text and the bind list at FINEST.
		logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl", "getAccountAttributesByCertificationUserQueryOnly",
			"Final Query : [" + fullQuery + "], ResolvedQueryMap : " + resolvedQueryMap);
		EntityManager em = getEntityManager();
		// With no params map and a zero count, every value comes from resolvedQueryMap.
		Query q = DaoUtils.getNativeQuery(em, fullQuery, resolvedQueryMap, null, 0, "IDCAccountAttributeAndRoleWrapper", null);
		if (context != null) {
			q.setFirstResult(context.getRowsToSkip());
			q.setMaxResults(context.getRowsToFetch());
		}
		return q;
	}

	// Runs the flat query and groups the entity ids of the result by type: USER_ROLE, ACCOUNT or
	// ACCOUNT_ATTRIBUTE_VALUE. Sets drop duplicates, and a type missing from the page has no key.
	@Override
	public Map<EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(Long certificationId, Long userId, String taskUid, SearchCriteria sc,
		PaginationContext context, Map<String, Object> udfMap) {

		Map<EntityType, Set<Long>> retMap = new HashMap<EntityType, Set<Long>>();
		Query q = getAccountAttributesByCertificationUserQueryOnly(certificationId, userId, taskUid, sc, context, udfMap);
		// The start and end times of the query are logged at FINEST.
		logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl", "getUserEntitlementEntityTypeMapByCriteria", "Starting query at : "
			+ System.currentTimeMillis());
		List<Object[]> list = q.getResultList();
		logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl", "getUserEntitlementEntityTypeMapByCriteria", "Finished query at : "
			+ System.currentTimeMillis());
		for (Object[] o : list) {
			IDCAccountAttributeAndRoleWrapper w = (IDCAccountAttributeAndRoleWrapper) o[0];
			Long entityId = w.getEntityId();
			// Result type: 1 = role, 2 = account, anything else = account attribute value
			Integer type = ((BigDecimal) o[1]).intValue();
			// The first row of each type creates that type's set.
			if (type == 1) {
				if (!retMap.containsKey(EntityType.USER_ROLE)) {
					retMap.put(EntityType.USER_ROLE, new HashSet<Long>());
				}
				Set<Long> entSet = retMap.get(EntityType.USER_ROLE);
				entSet.add(entityId);
			} else if (type == 2) {
				if (!retMap.containsKey(EntityType.ACCOUNT)) {
					retMap.put(EntityType.ACCOUNT, new HashSet<Long>());
				}
				Set<Long> entSet = retMap.get(EntityType.ACCOUNT);
				entSet.add(entityId);
			} else {
				if (!retMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
					retMap.put(EntityType.ACCOUNT_ATTRIBUTE_VALUE, new HashSet<Long>());
				}
				Set<Long> entSet = retMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
				entSet.add(entityId);
			}
		}
		return retMap;
	}

    // Returns the account attribute and role wrappers as a flat list,
    // without grouping them by linked role.
    @Override
    public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId,
        Long userId, String taskUid, SearchCriteria sc, PaginationContext context, Map<String, Object> udfMap) {
        
        // Rows are returned in query order, and each wrapper is tagged with its entity type,
        // catalog type and phase conflict.
        List<IDCAccountAttributeAndRoleWrapper> retList = new LinkedList<IDCAccountAttributeAndRoleWrapper>();

        Query q = getAccountAttributesByCertificationUserQueryOnly(certificationId,
            userId, taskUid, sc, context, udfMap);

        logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl", 
            "getIDCAccountAttributesFlatByCertificationAndUser", "Starting query at : " +
            System.currentTimeMillis());

        List<Object[]> list = (List<Object[]>)q.getResultList();  

        logger.logp(Level.FINEST, "JpaUserCertificationDaoImpl",
            "getIDCAccountAttributesFlatByCertificationAndUser", "Finished query at : " +
            System.currentTimeMillis());

        for (Object[] o : list) {
            IDCAccountAttributeAndRoleWrapper w =
                (IDCAccountAttributeAndRoleWrapper) o[0];                
            retList.add(w);

            // 1 = role, 2 = account, anything else = entitlement
            Integer type = ((BigDecimal)o[1]).intValue();
            // o[3] is the catalog entity key; it is stored only on attribute value wrappers.
            Long catalogEntityKey = null;
            if(null != o[3]) {
                catalogEntityKey = ((BigDecimal)o[3]).longValue();
            }
            if (type == 1) {
                w.setEntityType(EntityType.USER_ROLE);
                w.setCatalogEntityType(OIMType.Role);
            } else if (type == 2) {
                w.setEntityType(EntityType.ACCOUNT);
                w.setCatalogEntityType(OIMType.ApplicationInstance);
            } else {
                w.setCatalogEntityKey(catalogEntityKey);
                w.setCatalogEntityType(OIMType.Entitlement);
                w.setEntityType(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
            }

            // o[2] holds the phase decision conflict: 1 means a conflict, and any other value or
            // null means none.
            Object pdcObject = o[2];
            if (pdcObject != null) {
                Integer intValue = ((BigDecimal)o[2]).intValue();
                if (intValue == 1) {
                    w.setPhaseDecisionConflict(PhaseDecisionConflict.DECISION_CONFLICT);
                } else {
                    w.setPhaseDecisionConflict(PhaseDecisionConflict.NO_CONFLICT);
                }
            } else {
                w.setPhaseDecisionConflict(PhaseDecisionConflict.NO_CONFLICT);
            }
          
        }
        
        return retList;
    }
    
    // True only for a criteria whose first argument is null and whose second argument is a nested
    // criteria naming the content type filter, compared without regard to case. Any other shape,
    // including a content type nested deeper, gives false.
    private boolean hasContentTypeOnly(SearchCriteria sc) {
        if (sc != null &&
            sc.getFirstArgument( ) == null &&
            sc.getSecondArgument( ) != null &&
            sc.getSecondArgument() instanceof SearchCriteria ) {
            SearchCriteria arg2 = (SearchCriteria)sc.getSecondArgument();
            if (arg2.getFirstArgument() instanceof String) {
                String fieldName = (String)arg2.getFirstArgument();
                if (fieldName != null && 
                    fieldName.equalsIgnoreCase(UserCertificationFilters.CONTENT_TYPE.getId())) {
                    return true;
                }                    
            }
        }
        return false;
    }    

    @Override
    public void updatePhaseConflictFlagOnUsers(Long certificationId) {
        
        // Marks a user line item as conflicting when any of its role assignments in the
        // certification has a conflict; the next two statements do the same for accounts and
        // attribute values. Flags are only ever set here, never cleared.
        String queryString =
            " update certd_user \n set phase_decision_conflict = " +
            PhaseDecisionConflict.DECISION_CONFLICT.getId() +
            " where  entity_id in ( select parent_entity_id from certds_user_role_asgn \n" +
            " where cert_id = ? and phase_decision_conflict = " +
            PhaseDecisionConflict.DECISION_CONFLICT.getId() + " )"; 

        // The conflict id is part of the text, and only the certification id is bound.
        Query query = getEntityManager().createNativeQuery(queryString);
        query.setParameter(1, certificationId);
        query.executeUpdate();
        
        queryString =
            " update certd_user \n set phase_decision_conflict = " +
                PhaseDecisionConflict.DECISION_CONFLICT.getId() +
            " where  entity_id in ( select parent_entity_id from certd_user_acct \n" +
            " where cert_id = ? and phase_decision_conflict = " +
            PhaseDecisionConflict.DECISION_CONFLICT.getId() + " )";
        
        query = getEntityManager().createNativeQuery(queryString);
        query.setParameter(1, certificationId);
        query.executeUpdate();        
        
        queryString =
            " update certd_user \n set phase_decision_conflict = " +
                PhaseDecisionConflict.DECISION_CONFLICT.getId() +
            " where  entity_id in ( select parent_entity_id from certd_acct_ent_asgn \n" +
            " where cert_id = ? and phase_decision_conflict = " +
            PhaseDecisionConflict.DECISION_CONFLICT.getId() + " )";
        
        query = getEntityManager().createNativeQuery(queryString);
        query.setParameter(1, certificationId);
        query.executeUpdate();
    }

    @Override
    public void fixDecisionsForPhase1RevokedUsers(Long certificationId) {
        // The three child types are processed in this order, each with its own update.
        List<CertificationConstants.EntityType> entityTypes = new ArrayList<CertificationConstants.EntityType>();
        entityTypes.add(CertificationConstants.EntityType.USER_ROLE);
        entityTypes.add(CertificationConstants.EntityType.ACCOUNT);
        entityTypes.add(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
        
        for (CertificationConstants.EntityType entityType : entityTypes) {
            String decisionTableName = entityType.decisionTableName();
            // Rows without a phase 2 decision whose parent user was revoked or reassigned take
            // their phase 1 decision and are marked as conflicting. The update is limited to rows
            // of the given certification.
            String query =
                " update " + decisionTableName + " set " + decisionTableName + ".certified = p1_decision, " + 
                "  phase_decision_conflict = 1 " +
                " where p2_decision is null and " +
                decisionTableName + ".parent_entity_id in " +
                " ( select entity_id from certd_user where works_for_me = " +
                CertificationConstants.LINE_ITEM_REVOKED + " or works_for_me = " +
                CertificationConstants.LINE_ITEM_REASSIGNED + " ) " +
                " and " + decisionTableName + ".cert_id = ? ";
            
            // Runs through JdbcTemplate with the certification id as the only value.
            JdbcTemplate jdbcTemplate = getJdbcTemplate();
            jdbcTemplate.update(query, new Object[] { certificationId });
        }

    }
    
    // Copies the phase-1 decision into certified for each given attribute value assignment, one
    // update per entity id in the certification.
    @Override
	   public void certifyOrphanEntitlements(List<Long> entityIds, Long certificationId) 
	        throws DataAccessException {
	        for (Long entityId : entityIds) {
	            final String queryString =
	                "update CERTD_ACCT_ENT_ASGN\n" +
	                "set certified = p1_decision\n" +
	                "where entity_id = ? and CERT_ID = ?";
	            
	            Object[] predefinedParams = new Object[] {entityId, certificationId};
	                            
	            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
	                queryString, predefinedParams, null, null, null, null, null);
	            
	            query.executeUpdate();
	        }        
	    }
	    
    // Lists task-action rows of attribute values in a certification and state whose entitlement
    // has no owner and whose account has no owner either; for role reviewers, the account must
    // also have no owner role.
    @Override
    public List<CertificationEntity> getOrphanEntitlementsForNoCertifierForAppInstance(
        Long certificationId, Integer certState, Integer reviewerType) throws DataAccessException {
        String dataOwnerConstraint = " certs_account.data_owner IS NULL ";

        if (reviewerType != null) {
            if (reviewerType.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
                dataOwnerConstraint =
                        " certs_account.data_owner IS NULL and certs_account.data_owner_role IS NULL ";
            }
        }
        String queryString =
            "select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\n"+
            "cert_task_action.parent_entity_id,cert_task_action.parent_entity_type\n"+
            "from cert_task_action\n"+
            "join certd_acct_ent_asgn on cerT_task_action.entitY_id = certd_acct_ent_asgn.entity_id and\n"+
            "cert_task_action.entity_type = ? and certd_acct_ent_asgn.cert_id=?\n"+
            "and cert_task_action.cert_state = ?\n"+
            "join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id\n"+
            "and certs_acct_ent_asgn.data_owner is null\n"+
            "join certs_account on certd_acct_ent_asgn.account_id = certs_account.id and " +
            dataOwnerConstraint;
            
            // The values bind in text order: attribute value entity type key, certification id,
            // cert state.
            Object[] predefinedParams =
                new Object[] { CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE.key(),
                                certificationId, certState, null };
            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString,
                                predefinedParams, null, null, null, "certificationEntity", null);
                            
            return query.getResultList();
    }

    // Copies the phase-1 decision into certified for each given role assignment, one update per
    // id.
    @Override
    public void certifyOrphanRoles(List<Long> entityIds, Long certificationId) 
        throws DataAccessException {
        for (Long entityId : entityIds) {
            final String queryString =
                "update certds_user_role_asgn\n" +
                "set certified = p1_decision\n" +
                "where entity_id = ? and CERT_ID = ?";
            
            Object[] predefinedParams = new Object[] {entityId, certificationId};
                            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                queryString, predefinedParams, null, null, null, null, null);
            
            query.executeUpdate();
        }
    }
    
    // Same copy for account assignments, one update per id.
    @Override
    public void certifyOrphanAccounts(List<Long> entityIds, Long certificationId) 
        throws DataAccessException {
        for (Long entityId : entityIds) {
            final String queryString =
                "update certd_user_acct\n" +
                "set certified = p1_decision\n" +
                "where entity_id = ? and CERT_ID = ?";
            
            Object[] predefinedParams = new Object[] {entityId, certificationId};
                            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), 
                queryString, predefinedParams, null, null, null, null, null);
            
            query.executeUpdate();
        }
    }
    
    // Lists task-action rows of role assignments whose role has no owner or, for role reviewers,
    // neither an owner nor an owner role.
    @Override
    public List<CertificationEntity> getOrphanRoles(Long certificationId, Integer certState, Integer reviewerType) 
        throws DataAccessException {
    
        String dataOwnerConstraint = "CERTS_ROLE.data_owner is null";
        if (reviewerType != null) {
                if (reviewerType.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
                    dataOwnerConstraint = "CERTS_ROLE.data_owner is null AND CERTS_ROLE.data_owner_role is null";
                }
        }
        String queryString = 
            "select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type, cert_task_action.parent_entity_id,\n"+
            "cert_task_action.parent_entity_type from cert_task_action\n"+
            "join CERTDS_USER_ROLE_ASGN on cerT_task_action.entitY_id = CERTDS_USER_ROLE_ASGN.entity_id and cert_task_action.entity_type = ?\n"+
            "and CERTDS_USER_ROLE_ASGN.cert_id= ? and cert_task_action.cert_state = ?\n"+
            "join CERTS_ROLE ON CERTDS_USER_ROLE_ASGN.role_id = CERTS_ROLE.id AND " + dataOwnerConstraint;
            
            
            // Values: role entity type key, certification id, cert state.
            Object[] predefinedParams = new Object[] { CertificationConstants.EntityType.USER_ROLE.key(),
                                     certificationId, certState };
            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString,
                                predefinedParams, null, null, null, "certificationEntity", null);
            
            return query.getResultList();
    }
    
    // Lists task-action rows of account assignments whose account has no owner or, for role
    // reviewers, neither an owner nor an owner role.
    @Override
    public List<CertificationEntity> getOrphanAccounts(Long certificationId, Integer certState, Integer reviewerType) 
                throws DataAccessException {
        
        String dataOwnerConstraint = "CERTS_ACCOUNT.data_owner is null";
        if (reviewerType != null) {
                if (reviewerType.equals(CertificationConstants.ReviewerType.ROLE.getKey())) {
                    dataOwnerConstraint = "CERTS_ACCOUNT.data_owner is null AND CERTS_ACCOUNT.data_owner_role is null";
                }
        }
        
        String queryString =
            "select rownum as id, cert_task_action.entity_id,cert_task_action.entity_type,\n"+
            "cert_task_action.parent_entity_id,cert_task_action.parent_entity_type\n"+
            "from cert_TASK_ACTION, CERTD_USER_ACCT, certs_account where cert_TASK_ACTION.entity_id = CERTD_USER_ACCT.entity_id AND\n"+
            "cert_task_action.entity_type =? AND CERTD_USER_ACCT.cert_id =? and cert_task_action.cert_state =?\n"+
            "and certs_account.ID = CERTD_USER_ACCT.account_id AND " + dataOwnerConstraint;

            Object[] predefinedParams = new Object[] { CertificationConstants.EntityType.ACCOUNT.key(),
                                     certificationId, certState };
            
            Query query = DaoUtils.prepareQueryWithParams(getEntityManager(), queryString,
                                predefinedParams, null, null, null, "certificationEntity", null);
            
            return query.getResultList();
    }    

    
    // Turns IAM user ids into the IDC user ids of a certification's line items, querying in chunks
    // of JDBC_BATCH_SIZE; null or empty input gives an empty list. A user with several line items
    // appears once per line item.
    @Override
    public List<Long> getIDCUserIdsByIAMUserIds(Long certificationId, Set<Long> iamUserIds) {
        String qStr = 
            "SELECT\n" +
            "            CERTS_USER.ID \n" +
            "            FROM\n" +
            "            CERTS_USER, CERTD_USER\n" +
            "            WHERE\n" +
            "            CERTS_USER.ID = CERTD_USER.USER_ID AND\n" +
            "            CERTD_USER.CERT_ID = :certId AND\n" +
            "            CERTS_USER.IAM_USER_ID IN ( :iamUserIds ) ";
        
        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        List<Long> idcUserIds = new ArrayList<Long>();
        if (iamUserIds != null && !iamUserIds.isEmpty()) {
            ListBatcher<Long> batcher = new ListBatcher<Long>(iamUserIds, JDBC_BATCH_SIZE);
            while (batcher.hasValues()) {
                List<Long> iamUserIdBatch = batcher.getValues();
               
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("certId", certificationId);
                params.put("iamUserIds", iamUserIdBatch);
            
                // Each chunk binds the certification id and expands the id list into :iamUserIds.
                List<Map<String, Object>> rows = jTemplate.queryForList(qStr, params);
                if (rows != null) {
                    for (Map row : rows) {
                        Long idcUserId = ((BigDecimal)row.get("ID")).longValue();
                        idcUserIds.add(idcUserId);
                    }
                }
                batcher.next();
            }
        }
        
        return idcUserIds;
    }
    
    // Maps each entitlement definition id to its largest assignment snapshot id in a
    // certification, in chunks of JDBC_BATCH_SIZE; a definition with no assignment gets no key.
    @Override
    public Map<Long, Long> getIDCEntityAssignIdsByEntityDefnIds(Long certificationId,
            Set<Long> defnIds) {
        
        String qStr = 
            "select\n" +
            "            ent_defn_id, max(certs_acct_ent_asgn.id) as assign_id from\n" +
            "            certs_acct_ent_asgn, certd_acct_ent_asgn \n" + 
            "            where certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id and\n" +
            "            certd_acct_ent_asgn.cert_id = :certId and\n" +
            "            ent_defn_id in ( :defnIds ) group by ent_defn_id";
            
        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        
        Map<Long, Long> assignEntitiesMap = new HashMap<Long, Long>();
        
        if (defnIds != null && !defnIds.isEmpty()) {
            ListBatcher<Long>  batcher = new ListBatcher<Long>(defnIds, JDBC_BATCH_SIZE);
            while (batcher.hasValues()) {
                List<Long> defnIdBatch = batcher.getValues();
            
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("certId", certificationId);
                params.put("defnIds", defnIdBatch);
                
                List<Map<String, Object>> rows = jTemplate.queryForList(qStr, params);
                if (rows != null) {
                    for (Map row : rows) {
                        Long defnId = ((BigDecimal)row.get("ENT_DEFN_ID")).longValue();
                        Long assignId = ((BigDecimal)row.get("ASSIGN_ID")).longValue();
                        assignEntitiesMap.put(defnId, assignId);
                    }
                }
                batcher.next();
            }
        }
        
        return assignEntitiesMap;
    }

    // Maps IAM user keys to logins with one query over the whole list; the keys come back as the
    // string form of USR_KEY.
    @Override
    public Map<String, String> getUserKeyNameMap(List<String> userkeys) {
        String userKey=null;
        String userLogin=null;
        Map<String, String> userKeyNameMap = new HashMap<String, String>();
        String qStr = "SELECT USR_KEY,USR_LOGIN FROM USR WHERE USR_KEY IN ( :userids )";
        Map<String, List<String>> paramMap = new HashMap<String, List<String>>();
        paramMap.put("userids", userkeys);

        NamedParameterJdbcTemplate jTemplate = getNamedParameterJDBCTemplate();
        List<Map<String, Object>> rows = jTemplate.queryForList(qStr, paramMap);
        if (rows != null) {
            for (Map row : rows) {
                userKey =  row.get("USR_KEY").toString();
                userLogin = (String)row.get("USR_LOGIN");
                userKeyNameMap.put(userKey,userLogin);
            }
        }
        return userKeyNameMap;
        
    
    }
    
    
    // Maps the decision columns of a user line item; the nullable getters keep missing numbers as
    // null instead of 0.
    private class IDCertUserMapper implements RowMapper {
        @Override
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            IDCUser user = new IDCUser();
            user.setId(DaoUtils.getNullableLong(rs, "ID"));
            user.setCertificationId(DaoUtils.getNullableLong(rs, "CERT_ID"));
            user.setWorksForMe(DaoUtils.getNullableInteger(rs, "WORKS_FOR_ME"));
            user.setLastAction(DaoUtils.getNullableInteger(rs, "LAST_ACTION"));
            user.setLastReviewerId(DaoUtils.getNullableLong(rs, "LAST_REVIEWER_ID"));
            user.setLastReviewerTaskUid(rs.getString("LAST_REVIEWER_TASK_UID"));
            user.setEntityId(DaoUtils.getNullableLong(rs, "ENTITY_ID"));
            user.setReportsToUserId(DaoUtils.getNullableLong(rs, "REPORTS_TO"));
            // A PHASE_DECISION_CONFLICT of 1 means a conflict; 0, any other value or null means
            // none.
            Integer pdcConflict = DaoUtils.getNullableInteger(rs, "PHASE_DECISION_CONFLICT");
            if (pdcConflict != null) {
                if (pdcConflict == 1) {
                    user.setPhaseDecisionConflict(PhaseDecisionConflict.DECISION_CONFLICT);
                } else {
                    user.setPhaseDecisionConflict(PhaseDecisionConflict.NO_CONFLICT);
                }
            } else {
                user.setPhaseDecisionConflict(PhaseDecisionConflict.NO_CONFLICT);
            }
            
            return user;            
        } 
    }
}
