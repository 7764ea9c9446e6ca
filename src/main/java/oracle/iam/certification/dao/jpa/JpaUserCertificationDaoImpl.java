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

/**
 * DAO for the user line items of a certification. Each query below ends in "where 1=1" so that
 * callers can append filter fragments that all start with " AND " without checking whether a WHERE
 * clause already exists.
 */
public class JpaUserCertificationDaoImpl extends BaseJpaDao
        implements UserCertificationDao, CertificationConstants {

    private Logger logger = SuperLogger.getLogger();

    /**
     * The left joins to accounts, roles and entitlements produce one row per combination, so the
     * same entity_id can come back many times. There is no DISTINCT here, so callers must tolerate
     * duplicates. The single placeholder is the cert_id.
     */
    public static final String QUERY_ENTITY_ID_BATCH = """
            select
            certd_user.entity_id
            from
            certs_user
            join certd_user on certs_user.id = certd_user.user_id and
            certd_user.cert_id= ?
            left join certd_user_acct on certd_user_acct.user_id = certs_user.id
            left join certs_account on certs_account.id = certd_user_acct.account_id
            left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id
            left join certs_role on certs_role.id = certds_user_role_asgn.role_id
            left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id
            left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id
            left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key
             where 1=1
            """;

    /**
     * Placeholders bind in order: cert_id first, then task_uid. The "\n" after the entity type key
     * keeps the key and the following "left join" from running together into a single token.
     */
    public static final String QUERY_ENTITY_ID_WITH_TASK_UID = """
            select
            certd_user.entity_id
            from
            certs_user
            join certd_user on certs_user.id = certd_user.user_id and
            certd_user.cert_id= ?
            join cert_task_action on certd_user.entity_id = cert_task_action.entity_id and cert_task_action.task_uid = ? and cert_task_action.entity_type =""" + CertificationConstants.EntityType.USER.key() + "\n" +
            """
            left join certd_user_acct on certd_user_acct.user_id = certs_user.id
            left join certs_account on certs_account.id = certd_user_acct.account_id
            left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id
            left join certs_role on certs_role.id = certds_user_role_asgn.role_id
            left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id
            left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id
            left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key
             where 1=1
            """;

    /**
     * The lite queries join only certs_user, certd_user and certs_usr_udf. Filter fragments that
     * name certs_role, certs_account or the entitlement tables therefore cannot be appended to
     * them; only the full batch queries carry those joins.
     */
    public static final String QUERY_ENTITY_ID_LITE_DB = "SELECT CERTD_USER.ENTITY_ID\n" + "FROM\n"
            + "CERTS_USER\n" + "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
            + "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";

    /**
     * The literal 9 here must stay equal to CertificationConstants.EntityType.USER.key(), which
     * the text-block queries concatenate instead. The space before LEFT JOIN is required because
     * this line has no newline, so the next join is glued directly onto the 9.
     */
    public static final String QUERY_ENTITY_ID_LITE_TASK = "SELECT CERTD_USER.ENTITY_ID\n" + "FROM\n"
            + "CERTS_USER\n"
            + "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
            + "JOIN CERT_TASK_ACTION ON CERTD_USER.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID AND CERT_TASK_ACTION.TASK_UID = ? AND CERT_TASK_ACTION.ENTITY_TYPE = 9 "
            + "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";

    /**
     * Counts distinct users because the user defined field join could repeat a user row. The task
     * variant below uses COUNT(*), so it counts joined rows, one per matching task action, instead
     * of users.
     */
    public static final String QUERY_COUNT_USER_LITE_DB = "SELECT COUNT(DISTINCT CERTD_USER.USER_ID) \n" + "FROM\n"
            + "CERTS_USER\n" + "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
            + "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";

    public static final String QUERY_COUNT_USER_LITE_TASK = "SELECT COUNT(*)\n" + "FROM\n" + "CERTS_USER\n"
            + "JOIN CERTD_USER ON CERTS_USER.ID = CERTD_USER.USER_ID AND CERTD_USER.CERT_ID = ?\n"
            + "JOIN CERT_TASK_ACTION ON CERTD_USER.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID AND CERT_TASK_ACTION.TASK_UID = ? AND CERT_TASK_ACTION.ENTITY_TYPE = 9 "
            + "LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + "WHERE 1=1\n";

    /**
     * Starts with ")" so it closes a subquery that the caller has already opened around one of the
     * queries above. Filters appended after it apply to the outer select.
     */
    public static final String QUERY_TRAILER = " ) WHERE 1=1 ";

    /**
     * Placeholders bind in order: lookup language, cert_id, task_uid. Task action columns are
     * aliased to the same names as the certd_user columns in the list queries, so one row mapper
     * can read both shapes. NVL falls back to the task action comments when certd_user.comments is
     * null.
     */
    public static final String QUERY_GET_CERTS_USER_BATCH_LITE_TASK = """
            select lkv.LKV_DECODED as employeetype, certs_user.*, certd_user.cert_id, UPPER(certd_user.certified_by) AS certified_by,\s
            cert_task_action.action_date as certification_date, cert_task_action.action\s
            as works_for_me, certd_stats.percent_complete, certd_user.phase_decision_conflict,\s
            NVL(certd_user.comments,cert_task_action.action_comments) as cert_comments, certd_user.reports_to,\s
            certd_user.entity_id, cert_task_action.action as last_action,\s
            cert_task_action.reviewer_id as last_reviewer_id, cert_task_action.task_uid\s
            as last_reviewer_task_uid from
            certs_user\s
            join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role')\s
            join certd_user on certs_user.id = certd_user.user_id and certd_user.cert_id= ?\s
            join certd_stats on certd_user.entity_id = certd_stats.line_item_id and certd_user.cert_id= certd_stats.cert_id\s
            join cert_task_action on certd_user.entity_id = cert_task_action.entity_id
              and cert_task_action.task_uid = ? and cert_task_action.entity_type = 9\s
            where 1=1
            """;

    /**
     * Placeholders bind in order: language, then cert_id. The cert_id test sits in the inner lkv
     * join condition, so it filters rows just as a WHERE clause would. Because the lkv join is
     * inner, users whose employee type has no lookup value in that language are left out.
     */
    public static final String QUERY_GET_CERTS_USER_BATCH_LIST_DB = """
            select  lkv.LKV_DECODED as employeetype,certs_user.*,
            certd_user.cert_id,
            UPPER(certd_user.certified_by) AS certified_by,
            certd_user.certification_date,
            certd_user.works_for_me,
            certd_stats.percent_complete,
            certd_user.phase_decision_conflict,
            certd_user.comments as cert_comments,
            certd_user.reports_to,
            certd_user.entity_id,
            certd_user.last_action,
            certd_user.last_reviewer_id,
            certd_user.last_reviewer_task_uid
            from
            certs_user
            join certd_user on certs_user.id = certd_user.user_id
            join certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id
            join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and
            certd_user.cert_id = ?
            where 1=1
            """;

    /**
     * DISTINCT is needed because the account, role and entitlement left joins fan each user out
     * into several rows. Those joins exist only so that filter fragments can reference their
     * tables. Placeholders bind in order: language, then cert_id.
     */
    public static final String QUERY_GET_CERTS_USER_BATCH = """
            select \s
            distinct lkv.LKV_DECODED as employeetype,certs_user.*,
            certd_user.cert_id,
            UPPER(certd_user.certified_by) AS certified_by,
            certd_user.certification_date,
            certd_user.works_for_me,
            certd_stats.percent_complete,
            certd_user.phase_decision_conflict,
            certd_user.comments as cert_comments,
            certd_user.reports_to,
            certd_user.entity_id,
            certd_user.last_action,
            certd_user.last_reviewer_id,
             certd_user.last_reviewer_task_uid
             from
            certs_user
            join certd_user on certs_user.id = certd_user.user_id\s
            join certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id
            join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and
            certd_user.cert_id= ?
            left join certd_user_acct on certd_user_acct.user_id = certs_user.id
            left join certs_account on certs_account.id = certd_user_acct.account_id
            left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id
            left join certs_role on certs_role.id = certds_user_role_asgn.role_id
            left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id
            left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id
            left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key
             where 1=1
            """;

    /**
     * Placeholders bind in order: language, cert_id, task_uid. Decision columns come from the
     * reviewer's task action rather than certd_user, so each reviewer sees their own action.
     */
    public static final String QUERY_GET_CERTS_USER_WITH_TASK_UID = """
            select\s
            distinct lkv.LKV_DECODED as employeetype,certs_user.*,
            certd_user.cert_id,
            UPPER(certd_user.certified_by) AS certified_by,
            cert_task_action.action_date as certification_date,
            cert_task_action.action as works_for_me,
            certd_stats.percent_complete,
            certd_user.phase_decision_conflict,
            NVL(certd_user.comments,cert_task_action.action_comments) as cert_comments,
            certd_user.reports_to,
            certd_user.entity_id,
            cert_task_action.action as last_action,
            cert_task_action.reviewer_id as last_reviewer_id,
             cert_task_action.task_uid as last_reviewer_task_uid
             from
            certs_user
            join certd_user on certs_user.id = certd_user.user_id\s
            join certd_stats on certd_user.entity_id=certd_stats.line_item_id and certd_user.cert_id=certd_stats.cert_id
            join lkv on certs_user.EMPLOYEETYPE = lkv.lkv_encoded and lkv.lkv_language = ? and lkv.lku_key = (select lku_key from lku where LKU_TYPE_STRING_KEY = 'Lookup.Users.Role') and
            certd_user.cert_id= ?
            join cert_task_action on certd_user.entity_id = cert_task_action.entity_id and cert_task_action.task_uid = ? and cert_task_action.entity_type =""" + CertificationConstants.EntityType.USER.key() + "\n"
            + """
            left join certd_user_acct on certd_user_acct.user_id = certs_user.id
            left join certs_account on certs_account.id = certd_user_acct.account_id
            left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id
            left join certs_role on certs_role.id = certds_user_role_asgn.role_id
            left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certd_user.user_id and certd_acct_ent_asgn.account_id = certd_user_acct.account_id
            left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id
            left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key
             where 1=1
            """;

    /**
     * Parameters bind in order: works_for_me, last_action, comments, certified_by,
     * certification_date, entity_id. Only the single row with that entity_id is updated.
     */
    public static final String QUERY_CERTIFY_USER = """
            update certd_user
            set works_for_me = ?,\s
            last_action= ?,\s
            comments = ?,
            certified_by= ? ,
            certification_date= ?\s
            where entity_id= ?""";

    /**
     * Ends with "in " so the caller must append a parenthesised id list. The single comments value
     * is bound first and is applied to every listed entity.
     */
    public static final String QUERY_UPDATE_USER_COMMENTS = """
            update certd_user
            set comments = ?\s
            where entity_id in\s""";

    /**
     * Twelve placeholders; the caller supplies ENTITY_ID as the last value.
     */
    public static final String QUERY_INSERT_IDC_USERS = " INSERT INTO CERTD_USER "
            + "            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
            + "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
            + "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
            + "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?)";

    /**
     * Eleven placeholders; ENTITY_ID is taken from CERTD_USER_SEQ, so the column order matches the
     * statement above minus its last value.
     */
    public static final String QUERY_INSERT_IDC_USERS_INTERNAL_SEQ = " INSERT INTO CERTD_USER "
            + "            (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, "
            + "            LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID,CERTIFIED_BY, "
            + "            CERTIFICATION_DATE, PHASE_DECISION_CONFLICT, ENTITY_ID) "
            + "            VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?,CERTD_USER_SEQ.NEXTVAL)";

    /**
     * Maps a filter name to an SQL fragment. Each fragment begins with " AND " and, apart from the
     * null checks, ends with an operator, so the value or placeholder is appended right after it.
     * Fragments that reference cert_task_action only work on the task UID queries, which join that
     * table.
     */
    private static final Map<String, QueryParam> ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID = new HashMap<String, QueryParam>();

    /**
     * Set of filter ids used for membership checks; adding the same id twice has no effect.
     */
    private static final Set<String> IDC_USER_ATTRIBUTES_SET = new HashSet<String>();

    static {

        // certd_user.works_for_me
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("status",
                new QueryParam("status", " AND certd_user.works_for_me = ", false));
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("statusNull",
                new QueryParam("statusNull", " AND certd_user.works_for_me is null and 0 > ", false));

        // certs_user risk summaries
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("summaryRisk",
                new QueryParam("summaryRisk", " AND certs_user.summary_risk = ", false));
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
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("entitlementName",
                new QueryParam("entitlementName", " AND UPPER(certs_acct_ent_asgn.glossary_def) like  ", false));
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("accountName",
                new QueryParam("accountName", " AND UPPER(certs_account.account_name) like  ", false));

        // cert_task_action.action
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("worksForMe",
                new QueryParam("worksForMe", " AND cert_task_action.action = ", false));
        // Takes no value; the fragment is complete as written.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("worksForMeNull",
                new QueryParam("worksForMe", " AND cert_task_action.action is null ", false));
        // Uses "<>", so rows whose action is null are also dropped, since null never compares
        // unequal.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASK_UID.put("excludeLineItemStatus",
                new QueryParam("excludeLineItemStatus", " AND cert_task_action.action <> ", false));

        // Ids of the user certification filters kept in the IDC user attribute set
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.USER_NAME.getId());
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
        IDC_USER_ATTRIBUTES_SET.add(UserCertificationFilters.USER_SUMMARY_RISK.getId());

    }
}
