/*
 * Holds the SQL text used by the certification data access code, plus the maps that turn request
 * filter and sort keys into SQL fragments. Many queries end open, on WHERE 1=1, on a finished
 * condition or on IN. A caller can then append clauses that begin with AND, such as the QueryParam
 * entries that fixed() and phase2() create, and bind the ? markers in the order they end up in the
 * text. The static block derives the task uid, full and task-free forms from the literal queries
 * by replacing exact snippets, and it fills or copies the maps. Java runs the field initializers
 * first and then that block, in textual order, so each base string and map exists before the block
 * reads it, and each copy is a snapshot taken at that moment.
 */
package oracle.iam.certification.dao.jpa;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.UserCertificationFilters;

/**
 * SQL query string constants for the certification DAO, and the filter and sort maps that go with
 * them. The flat certification views over roles, accounts and account entitlements: the three
 * *_LITE views emit the same column aliases in the same order, with NULL or a constant where a
 * source has no value, so their rows can be read by one mapper and combined with UNION; adding,
 * removing or reordering a column in one means doing the same in the others. Several constants are
 * blank finals, and the language requires each to be assigned exactly once in the static
 * initializer of this class. The helper methods at the end fill a map of query parameters for the
 * full IDC user certification queries: sort clauses with and without table prefixes, and filter
 * clauses that wrap columns in UPPER().
 */
public class DaoQueries {
    /**
     * Key for a search that spans several attributes at once. The list built for it in the static
     * block, ANY_ATTRIBUTE_PARAMS, holds three CERTS_USER columns wrapped in UPPER, so one search
     * text is compared against each of them.
     */
    public static final String ANY_ATTRIBUTE_PARAM_NAME = "ANY_ATTRIBUTE";

    /**
     * Keys under which the sort column and the sort direction travel in a parameter map. They are
     * plain strings, so a key written elsewhere must match them exactly, case included.
     */
    public static final String SORT_ATTRIBUTE_PARAM_NAME = "sortAttribute";
    public static final String SORT_ORDER_PARAM_NAME = "sortOrder";

	/**
	 * Both brackets carry a space on each side, so text joined around them keeps SQL tokens apart:
	 * "A" + OPEN_BRACKET + "B" + CLOSED_BRACKET gives "A ( B ) " rather than "A(B)".
	 */
	public static final String OPEN_BRACKET = " ( ";
    public static final String CLOSED_BRACKET = " ) ";

    /** Certified users info **/

    /*
	 *	Fields mapping for IDC_USER
	 */
    public static final Map<String, QueryParam> IDC_USER_ATTRIBUTE_FILTER_MAP =
        new HashMap<>();

    /*
	 *	Fields mapping for CERTS_USER
	 */
    public static final Map<String, QueryParam> ID_CERT_USER_ATTRIBUTE_FILTER_MAP =
        new HashMap<>();

    /**
     * The static block fills this map through addUserCertSortQueryParamsForFullIDCUser with the
     * ten extra CERTS_USER columns, each qualified as CERTS_USER.<column>. It therefore only fits
     * a query that has CERTS_USER in scope under that name, such as QUERY_GET_CERTS_USER_BATCH.
     */
    public static final Map<String, QueryParam> ID_CERT_USER_SORT_FILTER_MAP =
        new HashMap<>();

    /** Certified user roles info **/

    /*
	 *	Fields mapping for IDC_USER_ROLES static query
	 */
    public static final Map<String, QueryParam> IDC_USER_ROLE_FILTER_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_USER_ROLE_SORT_FILTER_MAP =
        new HashMap<>();

    /*
	 *	Fields mapping for IdcRole
	 */
    public static final Map<String, QueryParam> IDC_ROLE_ATTRIBUTE_FILTER_MAP =
        new HashMap<>();

    /**
     * The static block copies this map into IDC_ROLE_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW. The
     * copy is shallow and is taken once, during class initialization. Entries put here later never
     * reach the copy, while the QueryParam objects present at that time are shared by both maps.
     */
    public static final Map<String, QueryParam> IDC_ROLE_ATTRIBUTE_FILTER_MAP_BY_TASK_UID =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ROLE_ATTRIBUTE_SORT_MAP =
        new HashMap<>();

    /** Certified endpoint(account) info **/

    public static final Map<String, QueryParam> IDC_ENDPOINT_FILTER_MAP =
        new HashMap<>();

    /**
     * The static block gives this map a taskUid entry whose clause compares
     * cert_task_action.task_uid. That clause only makes sense after a query that joins
     * cert_task_action, such as QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION_BY_TASKUID. Appended to
     * the plain endpoint query, it names a table that is not in the FROM list.
     */
    public static final Map<String, QueryParam> IDC_ENDPOINT_FILTER_MAP_BY_TASK_UID =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ENDPOINT_SEARCH_CRITERIA_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ENDPOINT_SEARCH_CRITERIA_MAP_BY_TASK_UID =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ENDPOINT_SORT_FILTER_MAP =
        new HashMap<>();

    /**
     * Source of three copies made in the static block:
     * IDC_ROLE_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW, IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_NEW and
     * IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW. Each holds whatever this map holds when
     * that block runs.
     */
    public static final Map<String, QueryParam> IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP =
        new HashMap<>();

    /**
     * Copied once into IDC_ROLE_USER_ATTRIBUTE_SORT_MAP_NEW during class initialization; the two
     * maps are independent afterwards.
     */
    public static final Map<String, QueryParam> IDC_ROLE_USER_ATTRIBUTE_SORT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ROLE_POLICY_FILTER_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> CERT_TASK_INFO_ATTRIBUTE_SORT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> CERT_TASK_INFO_ATTRIBUTE_FILTER_MAP =
        new HashMap<>();

    /**
     * Copied into IDC_ACCOUNT_RESOLV_MAP_NEW when the class initializes; later puts here are not
     * seen by that copy.
     */
    public static final Map<String, QueryParam> IDC_ACCOUNT_RESOLV_MAP =
        new HashMap<>();

    /**
     * Source of two separate copies, IDC_ACCOUNT_ATTR_RESOLV_MAP_NEW and
     * IDC_ACCOUNT_ATTR_RESOLV_MAP_PH2_NEW. They start identical but can be changed independently
     * of each other and of this map.
     */
    public static final Map<String, QueryParam> IDC_ACCOUNT_ATTR_RESOLV_MAP =
        new HashMap<>();

    /**
     * Copied into IDC_ROLE_RESOLV_MAP_NEW during class initialization.
     */
    public static final Map<String, QueryParam> IDC_ROLE_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_SORT_RESOLV_MAP =
        new HashMap<>();

    /**
     * fixed() fills this map with certificationId, certId, userId, parentEntityId and taskUid
     * clauses on certd_user_acct, the decision table that FLAT_BY_ACCOUNTS and its variants join.
     * FLAT_PREDEF_ACCOUNT_MAP_NEW is then copied from it.
     */
    public static final Map<String, QueryParam> FLAT_PREDEF_ACCOUNT_MAP =
        new HashMap<>();

    /**
     * fixed() fills this map with the same five keys, but on certd_acct_ent_asgn, the decision
     * table of the FLAT_BY_ACCOUNT_ATTRS family. FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW copies it
     * afterwards.
     */
    public static final Map<String, QueryParam> FLAT_PREDEF_ACCOUNT_ATTR_MAP =
        new HashMap<>();

    /**
     * fixed() fills this map with clauses on certds_user_role_asgn, the decision table of the
     * FLAT_BY_ROLE family. For example, FLAT_BY_ROLE_AND_TASK_UID plus its certificationId and
     * taskUid clauses ends in "AND certds_user_role_asgn.cert_id = ? AND cert_task_action.task_uid
     * = ?", bound as (certification id, task uid).
     */
    public static final Map<String, QueryParam> FLAT_PREDEF_ROLE_MAP =
        new HashMap<>();

    /**
     * phase2() fills this map with certificationId, roleId, taskUid and entityType clauses. The
     * last two compare CERT_TASK_ACTION columns, so they only fit the *_TASKUID role member
     * queries, not the forms that withoutTask produces.
     */
    public static final Map<String, QueryParam> PREDEF_ROLE_MEMBERS_MAP_PH2PG2 =
        new HashMap<>();

    /**
     * phase2() fills this map for application instance accounts, with endPointId mapped to
     * CERTS_ACCOUNT.ENDPOINT_ID. The accounts query and its count both name CERTS_ACCOUNT, so that
     * clause fits either of them.
     */
    public static final Map<String, QueryParam> PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2 =
        new HashMap<>();

    /**
     * phase2() fills this map for entitlement assignments, with entDefnId mapped to
     * CERTS_ACCT_ENT_ASGN.ENT_DEFN_ID, a table that every QUERY_GET_ENT_DEF_*PH2PG2* text lists in
     * its FROM clause.
     */
    public static final Map<String, QueryParam> PREDEF_ENT_DEF_MAP_PH2PG2 =
        new HashMap<>();

    /**
     * fixed() fills this map with clauses on certd_user_acct, the same clauses as
     * FLAT_PREDEF_ACCOUNT_MAP. Unlike that map, it gets no _NEW copy.
     */
    public static final Map<String, QueryParam> FLAT_PREDEF_APP_INSTANCE_ACCOUNT_MAP =
        new HashMap<>();

    /**
     * fixed() fills this map with clauses on certd_acct_ent_asgn; it has no _NEW copy.
     */
    public static final Map<String, QueryParam> FLAT_PREDEF_APP_INSTANCE_ACCOUNT_ATTR_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_USER_VAL_ATTR_PREDEF_MAP =
        new HashMap<>();

    /**
     * The static block puts one certificationId entry here, comparing certd_ent_defn.cert_id, the
     * table joined by QUERY_EP_ATTR_VALS_BY_CERT and QUERY_EP_FILTERED_ATTR_VAL_BYCERT.
     * EP_ATTR_VALS_CERT_PREDEF_MAP_NEW is copied only after that put, so it holds the entry too.
     */
    public static final Map<String, QueryParam> EP_ATTR_VALS_CERT_PREDEF_MAP =
        new HashMap<>();

    /**
     * Source of four copies in the static block: EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_NEW, its
     * BY_TASK_UID_NEW counterpart, EP_ATTR_VALS_FILTER_PARAM_MAP_NEW and
     * EP_ATTR_VALS_FILTER_PARAM_MAP_BY_TASK_UID_NEW.
     */
    public static final Map<String, QueryParam> EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP =
        new HashMap<>();

    /**
     * The static block gives this map a single taskUid clause on cert_task_action.task_uid. No
     * copy is taken of this map.
     */
    public static final Map<String, QueryParam> EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP_BY_TASK_UID =
        new HashMap<>();

    /**
     * Copied into EP_ATTR_VALS_CERT_SORT_RESOLVE_MAP_NEW during class initialization.
     */
    public static final Map<String, QueryParam> EP_ATTR_VALS_CERT_SORT_RESOLV_MAP =
        new HashMap<>();

    /**
     * fixed() fills this map with clauses on certds_ent_asgn, and the block then adds
     * attributeValueEntityId. That key yields the same text as parentEntityId, "AND
     * certds_ent_asgn.parent_entity_id = ?", so using both keys in one query adds the condition
     * twice and needs two binds.
     */
    public static final Map<String, QueryParam> EP_USER_PREDEF_MAP =
        new HashMap<>();

    /**
     * Source of two copies, EP_USER_PARAM_RESOLVE_MAP_NEW and EP_USER_VALS_FILTER_PARAM_MAP_NEW.
     */
    public static final Map<String, QueryParam> EP_USER_PARAM_RESOLV_MAP =
        new HashMap<>();

    /**
     * Copied into EP_USER_SORT_RESOLVE_MAP_NEW during class initialization.
     */
    public static final Map<String, QueryParam> EP_USER_SORT_RESOLV_MAP =
        new HashMap<>();

    /**
     * Copied into IDC_ACCT_USER_SORT_PH2PG2_RESOLVE_MAP_NEW; note the different spelling, RESOLV
     * here and RESOLVE in the copy.
     */
    public static final Map<String, QueryParam> IDC_ACCT_USER_SORT_PH2PG2_RESOLV_MAP =
        new HashMap<>();

    /**
     * Copied into IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLVE_MAP_NEW, which is declared final.
     */
    public static final Map<String, QueryParam> IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_SORT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_POLICY_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_POLICY_ATTRIBUTE_MAP =
        new HashMap<>();

    /**
     * Source of IDC_POLICY_FILTER_MAP_NEW and IDC_POLICY_FILTER_MAP_BY_TASK_UID_NEW; both are
     * copies of this map.
     */
    public static final Map<String, QueryParam> IDC_POLICY_FILTER_MAP =
        new HashMap<>();

    /**
     * Source of IDC_POLICY_ATTRIBUTE_FILTER_MAP_NEW and
     * IDC_POLICY_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW.
     */
    public static final Map<String, QueryParam> IDC_POLICY_ATTRIBUTE_FILTER_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ROLE_POLICY_ATTRIBUTE_SORT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> ACCOUNT_REMEDIAITON_STATUS_RESOLV_MAP =
        new HashMap<>();
    public static final Map<String, QueryParam> ACCOUNT_ATTRIBUTE_REMEDIAITON_STATUS_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> ACCOUNT_IDS_BY_PARAMS_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> SELF_CERTIFIER_ID_ROLE_PARAM_MAP =
        new HashMap<>();

	/**
	 * Copied into CATALOG_INFO_FILTER_PARAM_MAP_NEW during class initialization.
	 */
	public static final Map<String, QueryParam> CATALOG_INFO_FILTER_PARAM_MAP=new HashMap<>();
	public static final Map<String, QueryParam> CATALOG_INFO_SORT_PARAM_MAP=new HashMap<>();

    /**
     * Copied into CERT_DEF_SORT_PARAM_MAP_NEW. The name entry mapped to CERT_NAME is put only into
     * that copy, never into this map.
     */
    public static final Map<String, QueryParam> CERT_DEF_SORT_PARAM_MAP=new HashMap<>();

	/**
	 * Not final, so code can replace the reference. The three user filter maps copied from it in
	 * the static block keep the contents it had then. It receives the ten UPPER-wrapped columns
	 * first and then seven plain CERTS_USER columns; a key that appears in both sets keeps the
	 * later, plain entry.
	 */
	public static Map<String, QueryParam> USER_SNAPSHOT_FILTER_MAP =new HashMap<>();
	/**
	 * Filled with the ten extra user columns as bare names, without a table prefix, through
	 * addUserCertSortQueryParamsNoTablePrefixForFullIDCUser.
	 */
	public static Map<String, QueryParam> USER_SNAPSHOT_SORT_MAP =new HashMap<>();

    // Extra user columns taken from the full CERTS_USER row
    public static final String userColumnsFromFullIDCUser =
        "STATEORPROVINCE, MIDDLENAME, PHONE, " +
        "EMPLOYEEID, STREET, ZIPORPOSTALCODE, " +
        "CREATEDATE, UPDATEDATE, CREATEUSER, UPDATEUSER, ";
    /**
     * The same ten columns as userColumnsFromFullIDCUser, in the same order, but qualified with
     * CERTS_USER and aliased to their own names. Both strings end in ", ", so at least one more
     * select column must follow either of them, or the SELECT list ends in a stray comma.
     */
    public static final String tablesAndAliasesForUserColumnsFromFullIDCUser =
        "CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, " +
        "CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, " +
        "CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER, ";

    /**
     * Binds only the certification id. Each user can match many joined rows through the left joins
     * to accounts and roles: a user with 2 accounts and 3 roles yields 2 x 3 = 6 rows, which is
     * why it counts distinct ids and gets 1. The left joins keep users that have no account or
     * role, so appended filters on those tables can narrow the count without dropping such users
     * from unfiltered counts.
     */
    public static final String QUERY_GET_FILTERED_USER_COUNT_BY_CERTIFICATION =
        "select\n" + "        count(distinct(certs_user.id))\n" +
        "        from\n" + "        certs_user\n" +
        "        join certd_user on certs_user.id = certd_user.user_id and\n" +
        "        certd_user.cert_id= ? \n" +
        "        left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n" +
        "        left join certs_account on certs_account.id = certd_user_acct.account_id\n" +
        "        left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n" +
        "        left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n" +
        "        where 1=1\n";
    /**
     * Same certification bind and base joins as the count above, plus the user's entitlement
     * decisions. These are joined on user, certification and account, with the certification taken
     * from certd_user rather than a second bind. DISTINCT over certs_user.* and the certd_user
     * columns collapses the rows multiplied by those joins back to one per user.
     */
    public static final String QUERY_GET_CERTS_USER_BATCH =
        "select\n" + "        distinct certs_user.*, certd_user.cert_id,\n" +
        "        certd_user.certified_by, certd_user.certification_date,\n" +
        "        certd_user.comments as cert_comments,\n" +
        "        certd_user.works_for_me, certd_user.reports_to\n" +
        "        from\n" + "        certs_user\n" +
        "        join certd_user on certs_user.id = certd_user.user_id and\n" +
        "        certd_user.cert_id= ? \n" +
        "        left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n" +
        "        left join certs_account on certs_account.id = certd_user_acct.account_id\n" +
        "        left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n" +
        "        left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n" +
        "        left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certs_user.id and " +
        "        certd_acct_ent_asgn.cert_id = certd_user.cert_id and " +
        "        certd_user_acct.account_id = certd_acct_ent_asgn.account_id " +
        "        left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id " +
        "        where 1=1\n";

    /**
     * The batch query with an extra left join to CERTS_USR_UDF, so appended filters can test the
     * columns that USER_UDF_COLUMN_NAME and USER_UDF_VALUE_NAME name. A user with several UDF rows
     * repeats, and DISTINCT folds those repeats back together.
     */
    public static final String QUERY_GET_CERTS_USER_UDF_BATCH =
        "select\n" + "        distinct certs_user.*, certd_user.cert_id,\n" +
        "        certd_user.certified_by, certd_user.certification_date,\n" +
        "        certd_user.comments as cert_comments,\n" +
        "        certd_user.works_for_me, certd_user.reports_to\n" +
        "        from\n" + "        certs_user\n" +
        "        join certd_user on certs_user.id = certd_user.user_id and\n" +
        "        certd_user.cert_id= ? \n" +
        "        left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n" +
        "        left join certs_account on certs_account.id = certd_user_acct.account_id\n" +
        "        left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n" +
        "        left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n" +
        "        left join certs_usr_udf on certs_user.id = certs_usr_udf.idc_usr_key" +
        "        left join certd_acct_ent_asgn on certd_acct_ent_asgn.user_id = certs_user.id and " +
        "        certd_acct_ent_asgn.cert_id = certd_user.cert_id and " +
        "        certd_user_acct.account_id = certd_acct_ent_asgn.account_id " +
        "        left join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.id " +
        "        where 1=1\n";
    /**
     * Binds certification id, then user id, and returns that one user's row together with the
     * certd_user decision columns.
     */
    public static final String QUERY_GET_CERTS_USER_BY_CERTIFICATION =
        "select\n" + "        distinct certs_user.*, certd_user.cert_id,\n" +
        "        certd_user.certified_by, certd_user.certification_date,\n" +
        "        certd_user.comments as cert_comments,\n" +
        "        certd_user.works_for_me, certd_user.reports_to\n" +
        "        from\n" + "        certs_user, certd_user\n" +
        "        where\n" +
        "        certs_user.id = certd_user.user_id and\n" +
        "        certd_user.cert_id= ? and\n" +
        "        certd_user.user_id= ? ";
    /**
     * Binds certification id, then user id. It counts joined role rows, and the text ends on a
     * finished condition, so extra filters go on as AND clauses.
     */
    public static final String QUERY_GET_USER_ROLE_COUNT_BY_FILTER =
        "select\n" + "        count(certs_role.id)\n" + "        from\n" +
        "        certs_role, certds_user_role_asgn\n" +
        "        where\n" +
        "        certs_role.id = certds_user_role_asgn.role_id and\n" +
        "        certds_user_role_asgn.cert_id = ? and \n" +
        "        certds_user_role_asgn.user_id = ? ";
    /**
     * Binds certification id, then user id. When the user is not in that certification, no row
     * comes back.
     */
    public static final String QUERY_GET_USER_STATUS_BY_CERTIFICATION =
        "select\n" + "        certd_user.works_for_me from certd_user\n" +
        "        where cert_id= ? and user_id= ?";
    /**
     * Seven binds, in order: works_for_me, comments, reports_to, certified_by, certification_date,
     * then the certification id and user id of the WHERE clause.
     */
    public static final String QUERY_CERTIFY_USER =
        "update certd_user\n" + "        set works_for_me = ?, comments = ?,\n" +
        "        reports_to= ? ,\n" + "        certified_by= ? ,\n" +
        "        certification_date= ? \n" + "        where cert_id = ? " +
        "and user_id= ?";
    /**
     * Same FROM, joins and certification bind as QUERY_GET_FILTERED_USER_COUNT_BY_CERTIFICATION. A
     * page of ids and the total agree only while the two keep the same joins and receive the same
     * appended filters.
     */
    public static final String QUERY_GET_USER_IDS_BY_CERTIFICATION_AND_FILTER =
        "select\n" + "        distinct(certs_user.id)\n" + "        from\n" +
        "        certs_user\n" +
        "        join certd_user on certs_user.id = certd_user.user_id and\n" +
        "        certd_user.cert_id= ? \n" +
        "        left join certd_user_acct on certd_user_acct.user_id = certs_user.id\n" +
        "        left join certs_account on certs_account.id = certd_user_acct.account_id\n" +
        "        left join certds_user_role_asgn on certds_user_role_asgn.user_id = certs_user.id\n" +
        "        left join certs_role on certs_role.id = certds_user_role_asgn.role_id\n" +
        "        where 1=1\n";
    /**
     * Binds comments, then certification id. The caller appends the parenthesized user id list
     * after IN, and nothing is bound inside that list by this text.
     */
    public static final String QUERY_UPDATE_USER_COMMENTS =
        "update certd_user\n" + "        set comments = ? \n" +
        "        where cert_id = ? and user_id in ";
    /**
     * Binds certification, user and role ids, and reads one assignment's CERTIFIED value; a null
     * result means no decision yet.
     */
    public static final String QUERY_GET_USER_ROLE_STATUS =
        "SELECT CERTDS_USER_ROLE_ASGN.CERTIFIED\n" + "        FROM CERTDS_USER_ROLE_ASGN\n" +
        "        WHERE CERT_ID = ? AND USER_ID= ? AND ROLE_ID= ?";

    /**
     * Eight binds: certified, status_end_date, comments, certification_date, certified_by, then
     * certification, user and role ids.
     */
    public static final String QUERY_CERTIFY_USER_ROLE =
        "UPDATE CERTDS_USER_ROLE_ASGN\n" + "        SET CERTIFIED = ?, STATUS_END_DATE=?, COMMENTS =\n" +
        "        ?, CERTIFICATION_DATE =\n" + "        ?, CERTIFIED_BY=?\n" +
        "        WHERE CERT_ID = ? AND USER_ID=? AND ROLE_ID=?";

    /**
     * The five SET binds of QUERY_CERTIFY_USER_ROLE, then certification and user id. With no role
     * condition, it overwrites every role decision the user has in that certification.
     */
    public static final String QUERY_CERTIFY_USER_ROLES =
        "UPDATE CERTDS_USER_ROLE_ASGN\n" + "        SET CERTIFIED = ?, STATUS_END_DATE=?, COMMENTS =\n" +
        "        ?, CERTIFICATION_DATE =\n" + "        ?, CERTIFIED_BY=?\n" +
        "        WHERE CERT_ID = ? AND USER_ID=?";
    /**
     * Same binds as QUERY_CERTIFY_USER_ROLES, but the CERTIFIED IS NULL condition limits it to
     * undecided assignments, so earlier decisions survive.
     */
    public static final String QUERY_CERTIFY_REMAINING_USER_ROLES =
            "UPDATE CERTDS_USER_ROLE_ASGN\n" + "        SET CERTIFIED = ?, STATUS_END_DATE=?, COMMENTS =\n" +
            "        ?, CERTIFICATION_DATE =\n" + "        ?, CERTIFIED_BY=?\n" +
            "        WHERE CERT_ID = ? AND USER_ID=? AND CERTIFIED IS NULL";
    /**
     * Binds certification id, then user id, and returns the user's role ids; filters are appended
     * as AND clauses.
     */
    public static final String QUERY_GET_ROLE_IDS_BY_USER_ID_AND_FILTER =
        "select\n" + "        certs_role.id\n" + "        from\n" +
        "        certs_role, certds_user_role_asgn \n" +
        "        where \n" +
        "        certs_role.id = certds_user_role_asgn.role_id and \n" +
        "        certds_user_role_asgn.cert_id = ? and \n" +
        "        certds_user_role_asgn.user_id = ?";
    /**
     * Four binds: the new comments, then certification, user and role ids.
     */
    public static final String QUERY_UPDATE_USER_ROLE_CERTIFICATION_COMMENTS =
        "UPDATE CERTDS_USER_ROLE_ASGN\n" + "        SET COMMENTS=?\n" +
        "        WHERE\n" + "        CERT_ID=? AND USER_ID=? AND ROLE_ID=?";
    /**
     * Binds only the certification id. Unlike QUERY_GET_CERTS_USER_BY_CERTIFICATION, it returns
     * every user of the certification, adds LAST_REVIEWER_ID, and has no DISTINCT.
     */
    public static final String QUERY_GET_CERTS_USER_BY_CERTIFICATION_AND_STATUS =
        "SELECT\n" +
        "        CERTS_USER.*, CERTD_USER.CERT_ID, CERTD_USER.CERTIFIED_BY,CERTD_USER.CERTIFICATION_DATE,\n" +
        "        CERTD_USER.COMMENTS AS CERT_COMMENTS, CERTD_USER.WORKS_FOR_ME, CERTD_USER.REPORTS_TO, CERTD_USER.LAST_REVIEWER_ID\n" +
        "        FROM\n" +
        "        CERTS_USER, CERTD_USER\n" +
        "        WHERE\n" + "        CERTS_USER.ID = CERTD_USER.USER_ID AND\n" +
        "        CERTD_USER.CERT_ID = ?";
    /**
     * Counts the user's role assignments that have no decision yet. Binds are certification id,
     * then user id; 0 means all roles of that user are decided.
     */
    public static final String QUERY_GET_NON_VERIFIED_ROLES_BY_USER =
        "select\n" + "        count(role_id)\n" + "        from\n" +
        "        certds_user_role_asgn\n" + "        where\n" +
        "        cert_id = ? and\n" + "        user_id = ? and\n" +
        "        certified is null";
    /**
     * The same undecided count, taken over the user's accounts.
     */
    public static final String QUERY_GET_NON_VERIFIED_ACCOUNTS_BY_USER =
        "select\n" + "        count(account_id)\n" + "        from\n" +
        "        certd_user_acct\n" + "        where\n" +
        "        cert_id = ? and\n" + "        user_id = ? and\n" +
        "        certified is null";
    /**
     * The undecided count for entitlements. The parent_id = 0 condition keeps it to top-level
     * attribute rows, and the inner join drops decision rows with no matching certs_acct_ent_asgn
     * row.
     */
    public static final String QUERY_GET_NON_VERIFIED_ACCOUNT_ATTRIBUTES_BY_USER =
        "select\n" + "        count(account_attribute_id)\n" + "        from\n" +
        "        certd_acct_ent_asgn inner join certs_acct_ent_asgn on certd_acct_ent_asgn.account_attribute_id =\n" +
        "        certs_acct_ent_asgn.id\n" + "        where\n" +
        "        certd_acct_ent_asgn.cert_id = ? and\n" +
        "        certd_acct_ent_asgn.user_id = ? and\n" +
        "        certs_acct_ent_asgn.parent_id = 0 and\n" +
        "        certd_acct_ent_asgn.certified is null";
    /**
     * Binds the new status, then certification id. Without an appended condition, it sets the
     * status on every account decision of the certification.
     */
    public static final String QUERY_UPDATE_ALL_ACCOUNT_REMEDIATION_STATUS =
        "UPDATE CERTD_USER_ACCT\n" + "        SET REMEDIATION_STATUS=?\n" +
        "        WHERE\n" + "        CERT_ID = ? ";

    /**
     * The same bulk status update, applied to the entitlement decision rows.
     */
    public static final String QUERY_UPDATE_ACCOUNT_ATTRIBUTES_REMEDIATION_STATUS =
        "UPDATE CERTD_ACCT_ENT_ASGN\n" + "        SET REMEDIATION_STATUS=?\n" +
        "        WHERE\n" + "        CERT_ID = ? ";
    /**
     * Binds the certification id. The left join keeps accounts that have no entitlement rows,
     * while still letting appended filters test CERTD_ACCT_ENT_ASGN columns. DISTINCT removes the
     * repeats an account gets from having several entitlements.
     */
    public static final String QUERY_GET_ACCOUNT_IDS_BY_PARAMS =
        "SELECT DISTINCT(CERTD_USER_ACCT.ACCOUNT_ID)\n" +
        "        FROM CERTD_USER_ACCT\n" + "        LEFT JOIN CERTD_ACCT_ENT_ASGN\n" +
        "        ON ( CERTD_ACCT_ENT_ASGN.ACCOUNT_ID = CERTD_USER_ACCT.ACCOUNT_ID AND \n" +
        "        CERTD_ACCT_ENT_ASGN.CERT_ID = CERTD_USER_ACCT.CERT_ID  ) " +
        "        WHERE\n" + "        CERTD_USER_ACCT.CERT_ID = ? ";
    /**
     * Binds certification id, then remediation status, and returns the number of account decisions
     * in that status.
     */
    public static final String QUERY_GET_ACCOUNT_COUNT_BY_PARAMS =
        "select\n" + "        count(account_id)\n" + "        from\n" +
        "        certd_user_acct\n" + "        where\n" +
        "        cert_id = ? and\n" + "        remediation_status = ? ";
    /**
     * Counts entitlement decision rows in the given status, not distinct accounts: an account with
     * 3 matching entitlements adds 3.
     */
    public static final String QUERY_GET_ACCOUNT_ATTRIBUTE_COUNT_BY_PARAMS =
        "select\n" + "        count(account_id)\n" + "        from\n" +
        "        certd_acct_ent_asgn\n" + "        where\n" +
        "        cert_id = ? and\n" + "        remediation_status = ? ";
    /**
     * The same status count, taken over role assignments.
     */
    public static final String QUERY_GET_ROLE_COUNT_BY_PARAMS =
        "select\n" + "        count(role_id)\n" + "        from\n" +
        "        certds_user_role_asgn\n" + "        where\n" +
        "        cert_id = ? and\n" + "        remediation_status = ? ";
    /**
     * Binds certification id, then user id. Assignment columns such as ura_item_risk, exposed as
     * ITEM_RISK, and comments, exposed as cert_comments, are aliased so they do not clash with the
     * certs_role.* columns. The closing newline lets appended AND filters start on their own line.
     */
    public static final String QUERY_GET_FILETERD_IDCUSERROLE_BY_USER =
        "select\n" +
        "        certs_role.*, certds_user_role_asgn.role_id, certds_user_role_asgn.user_id, certds_user_role_asgn.cert_id,CERTDS_USER_ROLE_ASGN.STATUS_END_DATE,\n" +
        "        certds_user_role_asgn.certified,certds_user_role_asgn.remediation_status,certds_user_role_asgn.remediation_date,\n" +
        "        certds_user_role_asgn.comments as cert_comments, certds_user_role_asgn.certification_date,\n" +
        "        certds_user_role_asgn.certified_by,\n" +
        "        certds_user_role_asgn.remediation_comments,\n" +
        "        certds_user_role_asgn.summary_risk, certds_user_role_asgn.open_sod_violation, certds_user_role_asgn.last_certification_decision,\n" +
        "        certds_user_role_asgn.provisioned_by_mech, certds_user_role_asgn.prov_by, certds_user_role_asgn.ura_item_risk AS ITEM_RISK,\n" +
        "        certds_user_role_asgn.last_reviewer_id\n" + "        from\n" +
        "        certs_role, certds_user_role_asgn\n" +
        "        where\n" +
        "        certs_role.id = certds_user_role_asgn.role_id and\n" +
        "        certds_user_role_asgn.cert_id = ? and\n" +
        "        certds_user_role_asgn.user_id = ?\n";

    /**
     * The caller appends the parenthesized list of user names after IN; the text itself binds
     * nothing.
     */
    public static final String QUERY_GET_CERTS_USER_BY_USERNAMES =
        "SELECT * FROM CERTS_USER \n" + "       WHERE USERNAME IN ";

    /**
     * The caller appends the parenthesized list of role names after IN; the text itself binds
     * nothing.
     */
    public static final String QUERY_GET_CERTS_ROLE_BY_ROLE_NAMES =
        "SELECT * FROM CERTS_ROLE \n" + "       WHERE ROLENAME IN ";

    /**
     * Binds the certification id and returns each task uid on certd_user once; no rows come back
     * when none is recorded.
     */
    public static final String QUERY_GET_USER_CERTIFICATION_TASKUID = 
        "select\n" + "        distinct task_uid\n" + "        from\n" +
        "        certd_user\n" + "        where\n" +
        "        cert_id = ? \n";

    /**
     * The same distinct task uid lookup, taken from role decisions.
     */
    public static final String QUERY_GET_ROLE_CERTIFICATION_TASKUID = 
        "select\n" + "        distinct task_uid\n" + "        from\n" +
        "        certd_role\n" + "        where\n" +
        "        cert_id = ? \n";

    /**
     * The same lookup, taken from application instance decisions.
     */
    public static final String QUERY_GET_APPLICATION_CERTIFICATION_TASKUID = 
        "select\n" + "        distinct task_uid\n" + "        from\n" +
        "        certd_app_inst\n" + "        where\n" +
        "        cert_id = ? \n";

    /**
     * The same lookup, taken from entitlement definition decisions.
     */
    public static final String QUERY_GET_ENTITLEMENT_CERTIFICATION_TASKUID = 
        "select\n" + "        distinct task_uid\n" + "        from\n" +
        "        certd_ent_defn\n" + "        where\n" +
        "        cert_id = ? \n";

    // Blank finals below are set in the class's static initializer.
    public static final String FLAT_BY_ROLE;
    /**
     * Built from FLAT_BY_ROLE by inserting the cert_task_action join just before the WHERE. It
     * therefore carries the full columns (usr owner names, SOD_RISK, catalog UDF join) plus the
     * join that a taskUid clause needs.
     */
    public static final String FLAT_BY_ROLE_AND_TASK_UID;

    /**
     * Emits RESULT_TYPE 1, so a combined result tells role rows apart from accounts (2) and
     * entitlements (3). NAME and ROLE_NAME both repeat rolename, and CATALOG_ENTITY_KEY is 0. The
     * single-space "\n WHERE" is the exact anchor the static block replaces; if its spacing
     * changes, replace finds nothing and the derived queries silently equal this one.
     */
    public static final String FLAT_BY_ROLE_LITE =
        "SELECT " +
        "certs_role.iam_role_id AS IAM_ID," +
        "certs_role.id AS role_id," +
        "NULL AS ATTRIBUTE_VALUE_ID," +
        "NULL AS ATTRIBUTE_ID," +
        "NULL AS ATTRIBUTE_VALUE," +
        "certs_role.roledescription AS DEFINITION," +
        "NULL AS SHORT_DESCRIPTION," +
        "NULL AS ATTRIBUTE_NAME," +
        "NULL AS ATTRIBUTE_LABEL," +
        "NULL AS ACCOUNT_ID," +
        "certs_role.rolename AS NAME," +
        "certs_role.rolename AS ROLE_NAME," +
        "NULL AS ACCOUNT_NAME," +
        "NULL AS FIRST_NAME," +
        "NULL AS LAST_NAME," +
        "certds_user_role_asgn.last_cert_risk AS LAST_CERT_RISK," +
        "certds_user_role_asgn.prov_mech_risk AS PROV_MECH_RISK," +
        "certds_user_role_asgn.ura_item_risk AS ITEM_RISK," +
        "certds_user_role_asgn.summary_risk AS SUMMARY_RISK," +
        "certds_user_role_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION," +
        "certds_user_role_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH," +
        "certds_user_role_asgn.prov_by AS PROV_BY," +
        "certds_user_role_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS," +
        "certds_user_role_asgn.certified AS CERTIFIED," +
        "certds_user_role_asgn.phase_decision_conflict," +
        "UPPER(certds_user_role_asgn.certified_by) AS CERTIFIED_BY," +
        "certds_user_role_asgn.certification_date AS certification_date," +
        "certds_user_role_asgn.status_end_date AS STATUS_END_DATE," +
        "certds_user_role_asgn.user_id AS USER_ID," +
        "certds_user_role_asgn.comments AS COMMENTS,NULL AS ENDPOINT_NAME, NULL AS ENDPOINT_ID,\n" +
        "NULL AS CERTS_APP_INST_ID, NULL AS NAMESPACE_NAME, certs_role.audit_objective AS AUDIT_OBJECTIVE ,"+
        "certs_role.ENTITY_DISPLAY_NAME AS ENTITY_DISPLAY_NAME ," +
        "certs_role.rolename AS ENTITY_NAME ," +
        "certs_role.entity_type AS ENTITY_TYPE ," +
        "certs_role.category AS CATEGORY ," +
        "certs_role.roledescription AS DESCRIPTION ," +
        "certs_role.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, " +
        "certds_user_role_asgn.LAST_ACTION, " +
        "certds_user_role_asgn.LAST_REVIEWER_ID, " +
        "certds_user_role_asgn.LAST_REVIEWER_TASK_UID, " +
        "certds_user_role_asgn.ENTITY_ID, " +
        "certds_user_role_asgn.PARENT_ENTITY_ID, " +
        "certs_role.data_level AS DATA_LEVEL, " +
        "certs_role.role_category_name AS ROLE_CATEGORY, " +
        "NULL AS RESOURCE_TYPE, " +
        "0 AS CATALOG_ENTITY_KEY,\n" +
        "1 as RESULT_TYPE " +
        "FROM CERTS_ROLE " +
        " inner join certds_user_role_asgn" +
        " on certs_role.id = certds_user_role_asgn.ROLE_ID" +
        "\n WHERE 1 = 1 ";

    /**
     * This text with only the task join added; it has no usr or catalog UDF joins, so it keeps the
     * empty-string owner columns.
     */
    public static final String FLAT_BY_ROLE_AND_TASK_UID_LITE;

    /**
     * The full account form: usr owner names, certs_account.sod_risk, a numeric RESULT_TYPE and a
     * catalog UDF join keyed on the account's application instance.
     */
    public static final String FLAT_BY_ACCOUNTS;

    /**
     * FLAT_BY_ACCOUNTS with the cert_task_action join placed before its WHERE.
     */
    public static final String FLAT_BY_ACCOUNTS_AND_TASK_UID;

    /**
     * Emits RESULT_TYPE 2 and CATALOG_ENTITY_KEY 0. ENTITY_DISPLAY_NAME joins display name and
     * account name, so "Payroll" and "acct1" become "Payroll(acct1)". The anchor here is "\nWHERE"
     * with no space, unlike the role form; the static block searches for exactly that text.
     */
    public static final String FLAT_BY_ACCOUNTS_LITE =
        "SELECT \n" +
        "certs_account.iam_account_id AS IAM_ID," +
        "NULL AS ROLE_ID," +
        "NULL AS ATTRIBUTE_VALUE_ID," +
        "NULL AS ATTRIBUTE_ID," +
        "NULL AS ATTRIBUTE_VALUE," +
        "CERTS_ACCOUNT.DESCRIPTION AS DEFINITION," +
        " NULL AS SHORT_DESCRIPTION," +
        "NULL AS ATTRIBUTE_NAME," +
        "NULL AS ATTRIBUTE_LABEL," +
        "certs_account.id AS ACCOUNT_ID, " +
        "certs_account.account_name AS NAME," +
        "null AS ROLE_NAME," +
        "certs_account.account_name AS ACCOUNT_NAME," +
        "NULL AS FIRST_NAME, " +
        "NULL AS LAST_NAME, " +
        "certs_account.last_cert_risk AS LAST_CERT_RISK," +
        "certs_account.prov_mech_risk AS PROV_MECH_RISK," +
        "certs_account.item_risk AS ITEM_RISK," +
        "certs_account.summary_risk AS SUMMARY_RISK, " +
        "certs_account.last_certification_decision AS LAST_CERTIFICATION_DECISION," +
        "certs_account.provisioned_by_mech AS PROVISIONED_BY_MECH, " +
        "certs_account.prov_by AS PROV_BY, " +
        "certs_account.open_sod_violation AS OPEN_SOD_VIOLATIONS," +
        "certd_user_acct.certified AS CERTIFIED, " +
        "certd_user_acct.phase_decision_conflict, " +
        "UPPER(certd_user_acct.certified_by) AS CERTIFIED_BY," +
        "certd_user_acct.certification_date AS certification_date, " +
        "certd_user_acct.status_end_date AS STATUS_END_DATE," +
        "certd_user_acct.user_id AS USER_ID, " +
        "certd_user_acct.comments AS COMMENTS," +
        "certs_account.ENDPOINT_NAME AS ENDPOINT_NAME, " +
        "certs_account.endpoint_id AS ENDPOINT_ID, " +
        "certs_account.certs_app_inst_id AS CERTS_APP_INST_ID, " +
        "NULL AS NAMESPACE_NAME, " +
        "certs_account.audit_objective AS AUDIT_OBJECTIVE ," +
        "certs_account.ENTITY_DISPLAY_NAME || '(' || certs_account.ACCOUNT_NAME || ')' AS ENTITY_DISPLAY_NAME ," +
        "certs_account.account_name AS ENTITY_NAME ," +
        "certs_account.entity_type AS ENTITY_TYPE ," +
        "certs_account.category AS CATEGORY ," +
        "certs_account.description AS DESCRIPTION ," +
        "certs_account.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, " +
        "certd_user_acct.LAST_ACTION, " +
        "certd_user_acct.LAST_REVIEWER_ID, " +
        "certd_user_acct.LAST_REVIEWER_TASK_UID, " +
        "certd_user_acct.ENTITY_ID, " +
        "certd_user_acct.PARENT_ENTITY_ID, " +
        "NULL AS DATA_LEVEL, " +
        "NULL AS ROLE_CATEGORY, " +
        "certs_account.namespace_name AS RESOURCE_TYPE, " +
        "0 AS CATALOG_ENTITY_KEY,\n" +
        "2 as RESULT_TYPE " +
        "FROM certs_account " +
        " inner join certd_user_acct " +
        "on certs_account.id = certd_user_acct.ACCOUNT_ID" +
        "\nWHERE 1 = 1 ";
    /**
     * The lite account form plus the task join, with no usr or catalog UDF joins.
     */
    public static final String FLAT_BY_ACCOUNTS_AND_TASK_UID_LITE;

    /**
     * The full entitlement form: usr owner names, SOD_RISK, numeric RESULT_TYPE, and usr and
     * catalog UDF left joins attached to certs_acct_ent_asgn inside the comma-separated FROM list.
     */
    public static final String FLAT_BY_ACCOUNT_ATTRS;

    /**
     * FLAT_BY_ACCOUNT_ATTRS with the task join attached to certd_acct_ent_asgn.
     */
    public static final String FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID;

    /**
     * Emits RESULT_TYPE 3, with CATALOG_ENTITY_KEY set to the entitlement definition id. NAME
     * falls back to the raw value: with glossary_def NULL and a value of 42, NAME is '42'. The
     * FROM list is the exact text the static block's attrFrom matches. The WHERE already holds
     * join conditions, so appended clauses must begin with AND, as the fixed() clauses do.
     */
    public static final String FLAT_BY_ACCOUNT_ATTRS_LITE =
        "SELECT \n" +
        "certs_acct_ent_asgn.iam_attr_val_id AS IAM_ID," +
        "NULL AS ROLE_ID," +
        "certs_acct_ent_asgn.id AS ATTRIBUTE_VALUE_ID, " +
        "certs_acct_ent_asgn.ATTRIBUTE_ID AS ATTRIBUTE_ID," +
        "to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE) AS ATTRIBUTE_VALUE," +
        "certs_acct_ent_asgn.SHORT_DESCRIPTION AS DEFINITION," +
        "certs_acct_ent_asgn.SHORT_DESCRIPTION AS SHORT_DESCRIPTION," +
        "certs_acct_ent_asgn.ATTRIBUTE_NAME AS ATTRIBUTE_NAME," +
        "certs_acct_ent_asgn.ATTRIBUTE_LABEL AS ATTRIBUTE_LABEL," +
        "certd_acct_ent_asgn.ACCOUNT_ID AS ACCOUNT_ID," +
        " NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS NAME," +
        "null AS ROLE_NAME," +
        "certs_account.account_name AS ACCOUNT_NAME," +
        "NULL AS FIRST_NAME," +
        "NULL AS LAST_NAME," +
        "certs_acct_ent_asgn.last_cert_risk AS LAST_CERT_RISK," +
        "certs_acct_ent_asgn.prov_mech_risk AS PROV_MECH_RISK," +
        "certs_acct_ent_asgn.item_risk AS ITEM_RISK, " +
        "certs_acct_ent_asgn.summary_risk AS SUMMARY_RISK," +
        "certs_acct_ent_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION," +
        "certs_acct_ent_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH, " +
        "certs_acct_ent_asgn.prov_by AS PROV_BY, " +
        "certs_acct_ent_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS, " +
        "certd_acct_ent_asgn.certified AS CERTIFIED," +
        "certd_acct_ent_asgn.phase_decision_conflict, \n" +
        "UPPER(certd_acct_ent_asgn.certified_by) AS CERTIFIED_BY," +
        "certd_acct_ent_asgn.certification_date AS certification_date," +
        "certd_acct_ent_asgn.status_end_date AS STATUS_END_DATE," +
        "certd_acct_ent_asgn.user_id AS USER_ID," +
        "certd_acct_ent_asgn.comments AS COMMENTS," +
        "certs_account.endpoint_name AS ENDPOINT_NAME," +
        "certs_account.endpoint_id AS ENDPOINT_ID, " +
        "CERTS_ACCOUNT.CERTS_APP_INST_ID AS CERTS_APP_INST_ID,\n" +
        "NULL AS NAMESPACE_NAME, " +
        "certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE ," +
        "certs_acct_ent_asgn.GLOSSARY_DEF AS ENTITY_DISPLAY_NAME ," +
        "NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS ENTITY_NAME," +
        "certs_acct_ent_asgn.entity_type AS ENTITY_TYPE ," +
        "certs_acct_ent_asgn.category AS CATEGORY ," +
        "certs_acct_ent_asgn.short_description AS DESCRIPTION ," +
        "certs_acct_ent_asgn.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, " +
        "certd_acct_ent_asgn.LAST_ACTION, " +
        "certd_acct_ent_asgn.LAST_REVIEWER_ID, " +
        "certd_acct_ent_asgn.LAST_REVIEWER_TASK_UID, " +
        "certd_acct_ent_asgn.ENTITY_ID, " +
        "certd_acct_ent_asgn.PARENT_ENTITY_ID, " +
        "NULL AS DATA_LEVEL, " +
        "NULL AS ROLE_CATEGORY, " +
        "certs_account.namespace_name AS RESOURCE_TYPE, " +
        "CERTS_ACCT_ENT_ASGN.ENT_DEFN_ID AS CATALOG_ENTITY_KEY,\n" +
        "3 as RESULT_TYPE "+
        "FROM certs_acct_ent_asgn,\n "+
        "certd_acct_ent_asgn,\n "+
        "certs_account "+
        "WHERE certs_acct_ent_asgn.ID = certd_acct_ent_asgn.account_ATTRIBUTE_ID " +
        "AND certd_acct_ent_asgn.ACCOUNT_ID = certs_account.id "+
        "AND certs_acct_ent_asgn.ACCOUNT_ID = certs_account.id ";
    /**
     * The lite entitlement form with cert_task_action joined to certd_acct_ent_asgn inside the
     * FROM list.
     */
    public static final String FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID_LITE;

    /**
     * Binds certification id, then the caller appends the parenthesized role id list after IN.
     */
    public static final String QUERY_GET_USER_CERT_ROLE_EID_BY_ROLE_ID = "SELECT entity_id\n"+
            "FROM certds_user_role_asgn\n"+
            "WHERE \n"+
            "cert_id = ?\n"+
            "AND role_id IN ";

    /**
     * The task form selects certds_user_role_asgn.entity_id explicitly, because cert_task_action
     * also has an ENTITY_ID column and a bare name would be ambiguous.
     */
    public static final String QUERY_GET_USER_CERT_ROLE_EID_BY_ROLE_ID_AND_TASK_UID;

    /**
     * Binds certification id, then the caller appends the parenthesized endpoint id list after IN.
     */
    public static final String QUERY_GET_USER_CERT_ACCOUNT_EID_BY_APP_INSTANCE_ID = "SELECT entity_id\n"+
            "FROM certd_user_acct,certs_account\n"+
            "WHERE \n"+
            "certd_user_acct.account_id = certs_account.ID\n"+
            "AND cert_id = ?\n"+
            "AND endpoint_id IN ";

    /**
     * The task form, with qualified columns so cert_task_action's own ENTITY_ID does not make the
     * names ambiguous.
     */
    public static final String QUERY_GET_USER_CERT_ACCOUNT_EID_BY_APP_INSTANCE_ID_AND_TASK_UID;

    /**
     * Binds certification id, then the caller appends the parenthesized list of entitlement
     * definition ids after IN.
     */
    public static final String QUERY_GET_USER_CERT_ACC_ATTR_EID_BY_APP_INSTANCE_ID = "SELECT entity_id\n"+
            "FROM certd_acct_ent_asgn,certs_acct_ent_asgn\n"+
            "WHERE \n"+
            "certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.ID\n"+
            "AND cert_id = ?\n"+
            "AND ent_defn_id IN ";
    /**
     * The task form, in the same pattern as the two before it: the certification id first, then
     * the task uid, then the IN list.
     */
    public static final String QUERY_GET_USER_CERT_ACC_ATTR_EID_BY_APP_INSTANCE_ID_AND_TASK_UID;

    /**
     * The phase state constants are joined into the text, not bound. This form matches exactly one
     * state, while the two BY_ENTITIES forms each accept a state and its _D counterpart.
     */
    public static final String QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_FOR_USERS;

    /**
     * The reviewer update limited to CERT_STATE values STATE_PHASE_1 and STATE_PHASE_1_D.
     */
    public static final String QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES;

    /**
     * The reviewer update limited to CERT_STATE values STATE_PHASE_2 and STATE_PHASE_2_D.
     */
    public static final String QUERY_UPDATE_PHASE2_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES;

    /**
     * Accounts with their users. The inner join to certs_app_inst keeps only accounts whose
     * endpoint has a certs_app_inst row. The CERTS_USR_UDF left join repeats rows for users with
     * several UDF rows, which DISTINCT folds back. ENDPOINT_NAME here is the account's
     * ENTITY_DISPLAY_NAME, not its endpoint_name column.
     */
    public static final String GET_IDCACCOUNTS_FLAT_BY_ENDPOINT =
            "SELECT DISTINCT NULL AS ATTRIBUTE_VALUE_ID," +
                    "NULL AS ENT_DEFN_ID," +
                    "NULL AS ATTRIBUTE_ID," +
                    "NULL AS ATTRIBUTE_VALUE,"+
                    "CERTS_ACCOUNT.DESCRIPTION AS DEFINITION,"+
                    " NULL AS SHORT_DESCRIPTION," +
                    "NULL AS ATTRIBUTE_NAME," +
                    "NULL AS ATTRIBUTE_LABEL," +
                    "certs_account.id AS ACCOUNT_ID, "+
                    "certs_account.iam_account_id AS IAM_ACCOUNT_ID, "+
                    "certs_account.account_name AS NAME,"+
                    "certs_user.iam_user_id as USER_KEY, "+
                    "certs_user.firstname AS FIRST_NAME, "+
                    "certs_user.lastname AS LAST_NAME, "+
                    "certs_user.username AS USER_LOGIN, "+
                    "CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, "+
                    "CERTS_USER.MIDDLENAME AS MIDDLENAME, "+
                    "CERTS_USER.PHONE AS PHONE, "+
                    "CERTS_USER.EMPLOYEEID AS EMPLOYEEID, "+
                    "CERTS_USER.STREET AS STREET, "+
                    "CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, "+
                    "CERTS_USER.CREATEDATE AS CREATEDATE, "+
                    "CERTS_USER.UPDATEDATE AS UPDATEDATE, "+
                    "CERTS_USER.CREATEUSER AS CREATEUSER, "+
                    "CERTS_USER.UPDATEUSER AS UPDATEUSER, "+
                    "certs_account.last_cert_risk AS LAST_CERT_RISK,"+
                    "certs_account.prov_mech_risk AS PROV_MECH_RISK,"+
                    "certs_account.item_risk AS ITEM_RISK,"+
                    "certs_account.summary_risk AS ASSIGNMENT_SUMMARY_RISK, "+
                    "certs_user.summary_risk AS SUMMARY_RISK, "+
                    "certs_account.last_certification_decision AS LAST_CERTIFICATION_DECISION,"+
                    "certs_account.provisioned_by_mech AS PROVISIONED_BY_MECH, "+
                    "certs_account.prov_by AS PROV_BY, "+
                    "certs_account.open_sod_violation AS OPEN_SOD_VIOLATIONS,"+
                    "certs_account.sod_risk AS SOD_RISK,"+
                    "certd_user_acct.certified AS CERTIFIED, " +
                    "UPPER(certd_user_acct.certified_by) AS CERTIFIED_BY," +
                    "certd_user_acct.certification_date AS certification_date, " +
                    "certd_user_acct.status_end_date AS STATUS_END_DATE," +
                    "certd_user_acct.user_id AS USER_ID, "+
                    "certd_user_acct.comments AS COMMENTS," +
                    "certd_user_acct.ENTITY_ID,"+
                    "certd_user_acct.PARENT_ENTITY_ID,"+
                    "certd_user_acct.LAST_ACTION,"+
                    "certd_user_acct.LAST_REVIEWER_ID,"+
                    "certd_user_acct.LAST_REVIEWER_TASK_UID,"+
                    "certs_account.ENTITY_DISPLAY_NAME AS ENDPOINT_NAME, "+
                    "certs_account.endpoint_id AS ENDPOINT_ID, "+
                    "certs_account.namespace_name AS NAMESPACE_NAME, " +
                    "certs_account.audit_objective AS AUDIT_OBJECTIVE ,"+
                    "certs_account.ENTITY_DISPLAY_NAME || '(' || certs_account.ACCOUNT_NAME || ')' AS ENTITY_DISPLAY_NAME ,"+
                    "certs_account.account_name AS ENTITY_NAME ,"+
                    "certs_account.entity_type AS ENTITY_TYPE ,"+
                    "certs_account.category AS CATEGORY ,"+
                    "certs_account.description AS DESCRIPTION ,"+
                    "certs_account.data_owner AS DATA_OWNER ,"+
                    "usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, " +
                    "usr.usr_login as DATA_OWNER_LOGIN, " +
                    "certs_account.namespace_name AS RESOURCE_TYPE, " +
                    "0 AS CATALOG_ENTITY_KEY,\n" +
                    "2 as RESULT_TYPE "+
                    "FROM\n"+
                    "certs_account\n"+
                    "LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCOUNT.DATA_OWNER\n"+
                    "join certd_user_acct on certd_user_acct.account_id = certs_account.id\n"+
                    "join certs_user on certs_user.id = certd_user_acct.user_id\n"+
                    " join certs_app_inst on certs_app_inst.iam_endpoint_id=certs_account.endpoint_id\n"+
                    "LEFT JOIN CERTS_USR_UDF\n"+
                    "ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n"+
                    "WHERE 1=1";

    /**
     * The static block inserts the task join directly before "\nLEFT JOIN CERTS_USR_UDF", so that
     * line must stay exactly as written.
     */
    public static final String GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID;

    /**
     * Same columns as GET_IDCACCOUNTS_FLAT_BY_ENDPOINT, but without DISTINCT, the certs_app_inst
     * join and the UDF join. It can therefore return accounts whose endpoint has no certs_app_inst
     * row.
     */
    public static final String GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_LITE =
        "SELECT NULL AS ATTRIBUTE_VALUE_ID," +
        "NULL AS ENT_DEFN_ID," +
        "NULL AS ATTRIBUTE_ID," +
        "NULL AS ATTRIBUTE_VALUE," +
        "CERTS_ACCOUNT.DESCRIPTION AS DEFINITION," +
        " NULL AS SHORT_DESCRIPTION," +
        "NULL AS ATTRIBUTE_NAME," +
        "NULL AS ATTRIBUTE_LABEL," +
        "certs_account.id AS ACCOUNT_ID, " +
        "certs_account.iam_account_id AS IAM_ACCOUNT_ID, " +
        "certs_account.account_name AS NAME," +
        "certs_user.iam_user_id as USER_KEY, " +
        "certs_user.firstname AS FIRST_NAME, " +
        "certs_user.lastname AS LAST_NAME, " +
        "certs_user.username AS USER_LOGIN, " +
        "CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, " +
        "CERTS_USER.MIDDLENAME AS MIDDLENAME, " +
        "CERTS_USER.PHONE AS PHONE, " +
        "CERTS_USER.EMPLOYEEID AS EMPLOYEEID, " +
        "CERTS_USER.STREET AS STREET, " +
        "CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, " +
        "CERTS_USER.CREATEDATE AS CREATEDATE, " +
        "CERTS_USER.UPDATEDATE AS UPDATEDATE, " +
        "CERTS_USER.CREATEUSER AS CREATEUSER, " +
        "CERTS_USER.UPDATEUSER AS UPDATEUSER, " +
        "certs_account.last_cert_risk AS LAST_CERT_RISK," +
        "certs_account.prov_mech_risk AS PROV_MECH_RISK," +
        "certs_account.item_risk AS ITEM_RISK," +
        "certs_account.summary_risk AS ASSIGNMENT_SUMMARY_RISK, " +
        "certs_user.summary_risk AS SUMMARY_RISK, " +
        "certs_account.last_certification_decision AS LAST_CERTIFICATION_DECISION," +
        "certs_account.provisioned_by_mech AS PROVISIONED_BY_MECH, " +
        "certs_account.prov_by AS PROV_BY, " +
        "certs_account.open_sod_violation AS OPEN_SOD_VIOLATIONS," +
        "certs_account.sod_risk AS SOD_RISK," +
        "certd_user_acct.certified AS CERTIFIED, " +
        "UPPER(certd_user_acct.certified_by) AS CERTIFIED_BY," +
        "certd_user_acct.certification_date AS certification_date, " +
        "certd_user_acct.status_end_date AS STATUS_END_DATE," +
        "certd_user_acct.user_id AS USER_ID, " +
        "certd_user_acct.comments AS COMMENTS," +
        "certd_user_acct.ENTITY_ID," +
        "certd_user_acct.PARENT_ENTITY_ID," +
        "certd_user_acct.LAST_ACTION," +
        "certd_user_acct.LAST_REVIEWER_ID," +
        "certd_user_acct.LAST_REVIEWER_TASK_UID," +
        "certs_account.ENTITY_DISPLAY_NAME AS ENDPOINT_NAME, " +
        "certs_account.endpoint_id AS ENDPOINT_ID, " +
        "certs_account.namespace_name AS NAMESPACE_NAME, " +
        "certs_account.audit_objective AS AUDIT_OBJECTIVE ," +
        "certs_account.ENTITY_DISPLAY_NAME || '(' || certs_account.ACCOUNT_NAME || ')' AS ENTITY_DISPLAY_NAME ," +
        "certs_account.account_name AS ENTITY_NAME ," +
        "certs_account.entity_type AS ENTITY_TYPE ," +
        "certs_account.category AS CATEGORY ," +
        "certs_account.description AS DESCRIPTION ," +
        "certs_account.data_owner AS DATA_OWNER ," +
        "usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, " +
        "usr.usr_login as DATA_OWNER_LOGIN, " +
        "certs_account.namespace_name AS RESOURCE_TYPE, " +
        "0 AS CATALOG_ENTITY_KEY,\n" +
        "2 as RESULT_TYPE " +
        "FROM\n" +
        "certs_account\n" +
        "LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCOUNT.DATA_OWNER\n" +
        "join certd_user_acct on certd_user_acct.account_id = certs_account.id\n" +
        "join certs_user on certs_user.id = certd_user_acct.user_id\n" +
        " WHERE 1=1";
    /**
     * The static block places the task join before this text's "\n WHERE 1=1" anchor.
     */
    public static final String GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID_LITE;
    /**
     * Entitlement rows with their users. The owner names come from USR joined on the entitlement's
     * own data owner, and CERTIFIED_BY is returned without UPPER. The UDF left join can repeat
     * rows, and nothing here folds them.
     */
    public static final String GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT =
        "SELECT certs_acct_ent_asgn.id AS ATTRIBUTE_VALUE_ID, certs_acct_ent_asgn.ENT_DEFN_ID AS ENT_DEFN_ID, certs_acct_ent_asgn.ATTRIBUTE_ID AS ATTRIBUTE_ID,to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE) AS ATTRIBUTE_VALUE,certs_acct_ent_asgn.SHORT_DESCRIPTION AS DEFINITION,certs_acct_ent_asgn.SHORT_DESCRIPTION AS SHORT_DESCRIPTION,certs_acct_ent_asgn.ATTRIBUTE_NAME AS ATTRIBUTE_NAME,certs_acct_ent_asgn.ATTRIBUTE_LABEL AS ATTRIBUTE_LABEL,certd_acct_ent_asgn.ACCOUNT_ID AS ACCOUNT_ID, certs_account.iam_account_id AS IAM_ACCOUNT_ID, NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS NAME," + //
        "certs_user.iam_user_id as USER_KEY, certs_user.firstname AS FIRST_NAME, certs_user.lastname AS LAST_NAME, certs_user.username AS USER_LOGIN, CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER," + //
        " certs_acct_ent_asgn.last_cert_risk AS LAST_CERT_RISK,certs_acct_ent_asgn.prov_mech_risk AS PROV_MECH_RISK,certs_acct_ent_asgn.item_risk AS ITEM_RISK, certs_acct_ent_asgn.summary_risk AS ASSIGNMENT_SUMMARY_RISK,certs_user.summary_risk AS SUMMARY_RISK, certs_acct_ent_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_acct_ent_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_acct_ent_asgn.prov_by AS PROV_BY, certs_acct_ent_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS, certs_acct_ent_asgn.sod_risk AS SOD_RISK, certd_acct_ent_asgn.certified AS CERTIFIED,certd_acct_ent_asgn.certified_by AS CERTIFIED_BY,certd_acct_ent_asgn.certification_date AS certification_date,certd_acct_ent_asgn.status_end_date AS STATUS_END_DATE,certd_acct_ent_asgn.user_id AS USER_ID,certd_acct_ent_asgn.comments AS COMMENTS,certd_acct_ent_asgn.ENTITY_ID,certd_acct_ent_asgn.PARENT_ENTITY_ID,certd_acct_ent_asgn.LAST_ACTION,certd_acct_ent_asgn.LAST_REVIEWER_ID,certd_acct_ent_asgn.LAST_REVIEWER_TASK_UID," + //
        "certs_account.endpoint_name AS ENDPOINT_NAME,certs_account.endpoint_id AS ENDPOINT_ID, certs_account.namespace_name AS NAMESPACE_NAME, certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE " + //
        ",certs_acct_ent_asgn.GLOSSARY_DEF AS ENTITY_DISPLAY_NAME " + //
        ",NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS ENTITY_NAME," + //
        "certs_acct_ent_asgn.entity_type AS ENTITY_TYPE " + //
        ",certs_acct_ent_asgn.category AS CATEGORY " + //
        ",certs_acct_ent_asgn.short_description AS DESCRIPTION " + //
        ",certs_account.data_owner AS DATA_OWNER " + //
        ",usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN, certs_account.namespace_name AS RESOURCE_TYPE, certs_acct_ent_asgn.ent_defn_id AS CATALOG_ENTITY_KEY,\n" + 
        "3 as RESULT_TYPE FROM certs_acct_ent_asgn join certd_acct_ent_asgn on certs_acct_ent_asgn.ID = certd_acct_ent_asgn.account_ATTRIBUTE_ID join certs_user on certd_acct_ent_asgn.user_id = certs_user.id join certs_account on certs_acct_ent_asgn.ACCOUNT_ID = certs_account.id LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCT_ENT_ASGN.DATA_OWNER LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + //
        "WHERE 1=1";
    /**
     * The task join is inserted before the one " join certs_user on" in the text.
     */
    public static final String GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID;
    /**
     * The attribute query above without the CERTS_USR_UDF join, so appended UDF filters would name
     * a table this text lacks.
     */
    public static final String GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_LITE =
        "SELECT certs_acct_ent_asgn.id AS ATTRIBUTE_VALUE_ID, certs_acct_ent_asgn.ENT_DEFN_ID AS ENT_DEFN_ID, certs_acct_ent_asgn.ATTRIBUTE_ID AS ATTRIBUTE_ID,to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE) AS ATTRIBUTE_VALUE,certs_acct_ent_asgn.SHORT_DESCRIPTION AS DEFINITION,certs_acct_ent_asgn.SHORT_DESCRIPTION AS SHORT_DESCRIPTION,certs_acct_ent_asgn.ATTRIBUTE_NAME AS ATTRIBUTE_NAME,certs_acct_ent_asgn.ATTRIBUTE_LABEL AS ATTRIBUTE_LABEL,certd_acct_ent_asgn.ACCOUNT_ID AS ACCOUNT_ID, certs_account.iam_account_id AS IAM_ACCOUNT_ID, NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS NAME," + // 
        "certs_user.iam_user_id as USER_KEY, certs_user.firstname AS FIRST_NAME, certs_user.lastname AS LAST_NAME, certs_user.username AS USER_LOGIN, CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER," + //  
        " certs_acct_ent_asgn.last_cert_risk AS LAST_CERT_RISK,certs_acct_ent_asgn.prov_mech_risk AS PROV_MECH_RISK,certs_acct_ent_asgn.item_risk AS ITEM_RISK, certs_acct_ent_asgn.summary_risk AS ASSIGNMENT_SUMMARY_RISK,certs_user.summary_risk AS SUMMARY_RISK, certs_acct_ent_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_acct_ent_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_acct_ent_asgn.prov_by AS PROV_BY, certs_acct_ent_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS, certs_acct_ent_asgn.sod_risk AS SOD_RISK, certd_acct_ent_asgn.certified AS CERTIFIED,certd_acct_ent_asgn.certified_by AS CERTIFIED_BY,certd_acct_ent_asgn.certification_date AS certification_date,certd_acct_ent_asgn.status_end_date AS STATUS_END_DATE,certd_acct_ent_asgn.user_id AS USER_ID,certd_acct_ent_asgn.comments AS COMMENTS,certd_acct_ent_asgn.ENTITY_ID,certd_acct_ent_asgn.PARENT_ENTITY_ID,certd_acct_ent_asgn.LAST_ACTION,certd_acct_ent_asgn.LAST_REVIEWER_ID,certd_acct_ent_asgn.LAST_REVIEWER_TASK_UID," + // 
        "certs_account.endpoint_name AS ENDPOINT_NAME,certs_account.endpoint_id AS ENDPOINT_ID, certs_account.namespace_name AS NAMESPACE_NAME, certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE " + //
        ",certs_acct_ent_asgn.GLOSSARY_DEF AS ENTITY_DISPLAY_NAME " + //
        ",NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS ENTITY_NAME," + //
        "certs_acct_ent_asgn.entity_type AS ENTITY_TYPE " + //
        ",certs_acct_ent_asgn.category AS CATEGORY " + //
        ",certs_acct_ent_asgn.short_description AS DESCRIPTION " + //
        ",certs_account.data_owner AS DATA_OWNER " + //
        ",usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN, certs_account.namespace_name AS RESOURCE_TYPE, certs_acct_ent_asgn.ent_defn_id AS CATALOG_ENTITY_KEY,\n" + 
        "3 as RESULT_TYPE FROM certs_acct_ent_asgn join certd_acct_ent_asgn on certs_acct_ent_asgn.ID = certd_acct_ent_asgn.account_ATTRIBUTE_ID join certs_user on certd_acct_ent_asgn.user_id = certs_user.id join certs_account on certs_acct_ent_asgn.ACCOUNT_ID = certs_account.id LEFT JOIN USR ON USR.USR_KEY = CERTS_ACCT_ENT_ASGN.DATA_OWNER WHERE 1=1";
    /**
     * The lite attribute query with the task join placed before " join certs_user on".
     */
    public static final String GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID_LITE;
    /**
     * Built in the static block; the caller appends the certification condition.
     */
    public static final String QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION;
    /**
     * The endpoint query that takes LAST_ACTION, LAST_REVIEWER_ID and LAST_REVIEWER_TASK_UID from
     * CERT_TASK_ACTION instead of CERTD_APP_INST.
     */
    public static final String QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION_BY_TASKUID;
    /**
     * Binds the certification id. Endpoints are counted by distinct IAM_ENDPOINT_ID, so two
     * CERTS_APP_INST rows with the same IAM endpoint count as 1.
     */
    public static final String QUERY_GET_FILTERED_IDCENDPOINT_COUNT_BY_CERTIFICATION = "SELECT\n" + //
        "       COUNT(DISTINCT CERTS_APP_INST.IAM_ENDPOINT_ID)\n" + //
        "        FROM\n" + //
        "        CERTS_APP_INST, CERTD_APP_INST\n" + //
        "        WHERE\n" + //
        "        CERTS_APP_INST.ID = CERTD_APP_INST.ENDPOINT_ID AND\n" + //
        "        CERTD_APP_INST.CERT_ID = ? ";
    /**
     * Binds the certification id and lists IAM_ENDPOINT_ID for each joined row; this list has no
     * DISTINCT.
     */
    public static final String QUERY_GET_FILTERED_IDCENDPOINT_IDS_BY_CERTIFICATION = "SELECT\n" + //
        "        CERTS_APP_INST.IAM_ENDPOINT_ID\n" + //
        "        FROM\n" + //
        "        CERTS_APP_INST, CERTD_APP_INST\n" + //
        "        WHERE\n" + //
        "        CERTS_APP_INST.ID = CERTD_APP_INST.ENDPOINT_ID AND\n" + //
        "        CERTD_APP_INST.CERT_ID = ? ";
    /**
     * Binds certification id, then endpoint id. The join to CERTS_USER drops accounts whose
     * decision row points to no user row.
     */
    public static final String QUERY_GET_ACCOUNT_COUNT_BY_ENDPOINT =
        "SELECT\n" + //
        "        count(CERTS_ACCOUNT.id)\n" + //
        "        FROM\n" + //
        "        CERTS_ACCOUNT, CERTS_USER, CERTD_USER_ACCT\n" + //
        "        WHERE\n" + //
        "        CERTD_USER_ACCT.USER_ID = CERTS_USER.ID AND\n" + //
        "        CERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\n" + //
        "        CERTD_USER_ACCT.CERT_ID = ? AND\n" + //
        "        CERTS_ACCOUNT.ENDPOINT_ID = ?";
    /**
     * Not a full query: it starts at the FROM target, and the caller writes "SELECT <columns> FROM
     * " before it.
     */
    public static final String QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE;
    /**
     * The account tail with the task join inserted on its own line before the WHERE.
     */
    public static final String QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE_AND_TASK_UID;
    /**
     * Four binds, in order: certification id, parent id, certification id again for the subquery,
     * endpoint id. For example, (5, 0, 5, 12) counts top-level entitlement rows of certification 5
     * on accounts of endpoint 12.
     */
    public static final String QUERY_GET_ACCOUNT_ATTRIBUTE_COUNT_BY_ENDPOINT = "select\n" + //
        "        count(CERTS_ACCT_ENT_ASGN.id)\n" + //
        "        FROM\n" + //
        "        CERTS_ACCT_ENT_ASGN, CERTD_ACCT_ENT_ASGN, CERTS_USER, CERTS_ACCOUNT \n" + //
        "        WHERE\n" + //
        "        CERTS_ACCT_ENT_ASGN.ID = CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\n" + //
        "        CERTD_ACCT_ENT_ASGN.CERT_ID = ? AND\n" + //
        "        CERTS_ACCT_ENT_ASGN.PARENT_ID = ? AND\n" + //
        "        CERTD_ACCT_ENT_ASGN.USER_ID = CERTS_USER.ID AND\n" + //
        "        CERTS_ACCT_ENT_ASGN.ACCOUNT_ID = CERTS_ACCOUNT.ID AND\n" + //
        "        CERTS_ACCT_ENT_ASGN.ACCOUNT_ID IN\n" + //
        "        (SELECT\n" + //
        "        CERTS_ACCOUNT.ID\n" + //
        "        FROM\n" + //
        "        CERTS_ACCOUNT, CERTD_USER_ACCT\n" + //
        "        WHERE\n" + //
        "        CERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\n" + //
        "        CERTD_USER_ACCT.CERT_ID = ? AND \n" + //
        "        CERTS_ACCOUNT.ENDPOINT_ID = ? \n" + //
        "        )";
    /**
     * A FROM tail for entitlements, in the same form as
     * QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE.
     */
    public static final String QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE;
    /**
     * The entitlement tail with the task join added on its own line.
     */
    public static final String QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE_AND_TASK_UID;
    /**
     * Six binds: certified, comments, certification_date, certified_by, certification id, endpoint
     * id. It decides every account of that endpoint in the certification.
     */
    public static final String QUERY_CERTIFY_ENDPOINT_ACCOUNTS =
        "UPDATE CERTD_USER_ACCT\n" + //
        "        SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE =? , \n" + //
        "        CERTIFIED_BY = ?\n" + //
        "        WHERE\n" + //
        "        CERT_ID = ? \n" + //
        "        AND\n" + //
        "        ACCOUNT_ID IN (\n" + //
        "        SELECT CERTS_ACCOUNT.ID FROM\n" + //
        "        CERTS_ACCOUNT\n" + //
        "        WHERE\n" + //
        "        CERTS_ACCOUNT.ENDPOINT_ID = ?)";
    /**
     * The first five binds of QUERY_CERTIFY_ENDPOINT_ACCOUNTS. Without an appended condition, it
     * decides every account in the certification.
     */
    public static final String QUERY_CERTIFY_ALL_ENDPOINT_ACCOUNTS =
        "UPDATE CERTD_USER_ACCT\n" + //
        "        SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE =? , \n" + //
        "        CERTIFIED_BY = ?\n" + //
        "        WHERE\n" + //
        "        CERT_ID = ? ";
    /**
     * Six binds, as in QUERY_CERTIFY_ENDPOINT_ACCOUNTS, applied to the entitlement decisions of
     * that endpoint's accounts.
     */
    public static final String QUERY_CERTIFY_ENDPOINT_ACCOUNT_ATTRIBUTES =
        "UPDATE CERTD_ACCT_ENT_ASGN\n" + //
        "        SET CERTIFIED = ? , COMMENTS = ? , CERTIFICATION_DATE = ?,        CERTIFIED_BY= ? \n" + //
        "        WHERE\n" + //
        "        CERT_ID = ? \n" + //
        "         AND\n" + //
        "        CERTD_ACCT_ENT_ASGN.ACCOUNT_ID IN\n" + //
        "        (SELECT CERTS_ACCOUNT.ID FROM\n" + //
        "        CERTS_ACCOUNT\n" + //
        "        WHERE\n" + //
        "        CERTS_ACCOUNT.ENDPOINT_ID = ? )";
    /**
     * The five-bind form covering every entitlement decision of the certification.
     */
    public static final String QUERY_CERTIFY_ALL_ENDPOINT_ACCOUNT_ATTRIBUTES =
        "UPDATE CERTD_ACCT_ENT_ASGN\n" + //
        "        SET CERTIFIED = ? , COMMENTS = ? , CERTIFICATION_DATE = ?,        CERTIFIED_BY= ? \n" + //
        "        WHERE\n" + //
        "        CERT_ID = ? ";
    /**
     * It has no certification condition of its own, so the caller must append one; otherwise rows
     * from all certifications come back. Both the data_owner_* and the certifier_user_* pairs read
     * the single USR row joined on the role's data owner.
     */
    public static final String QUERY_GET_IDC_ROLE_BATCH = //
        "select\n" + //
        "distinct certs_role.*,\n" + //
        "certd_role.role_id, certd_role.cert_id, certd_role.certified,\n" + //
        "certd_role.comments as cert_comments, certd_role.certified_by, certd_role.certification_date,\n" + //
        "certd_role.remediation_status, certd_role.remediation_date, certd_role.remediation_comments,\n" + //
        "usr.usr_login as data_owner_login,\n" + //
        "usr.usr_display_name as data_owner_display_name, \n" + //
        "usr.usr_login as certifier_user_login,\n" + //
        "usr.usr_display_name as certifier_user_display_name, \n" + //
        "certs_role.rolename as entity_name, \n" + //
        "certs_role.roledescription as description \n" + //
        "from\n" + //
        "certs_role\n" + //
        "join certd_role on certs_role.id = certd_role.role_id \n" + //
        "left join usr on certs_role.data_owner=usr.usr_key\n" + //
        "where 1=1";
    /**
     * Binds the certification id inside the join. Counting distinct role ids keeps each role at 1
     * however many rows the join produces.
     */
    public static final String QUERY_GET_IDC_ROLE_COUNT_BY_CERT =
        "select\n" + //
        "count(distinct (certs_role.id))\n" + //
        "from\n" + //
        "certs_role\n" + //
        "join certd_role on certs_role.id = certd_role.role_id and\n" + //
        "certd_role.cert_id=? \n" + //
        "left join usr on certs_role.data_owner=usr.usr_key\n" + //
        "where 1=1";
    /**
     * Binds certification id, then role id, and returns one row per member assignment, with the
     * assignment's summary risk aliased as assignment_summary_risk.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_BATCH =
        "select\n" + //
        "certds_user_role_asgn.role_id, certds_user_role_asgn.user_id, certds_user_role_asgn.cert_id,\n" + //
        "certds_user_role_asgn.certified as certified,certds_user_role_asgn.status_end_date, certds_user_role_asgn.comments as cert_comments,\n" + //
        "certds_user_role_asgn.certification_date, UPPER(certds_user_role_asgn.certified_by) as certified_by,certds_user_role_asgn.status_end_date,\n" + //
        "certds_user_role_asgn.remediation_status, certds_user_role_asgn.remediation_date,\n" + //
        "certds_user_role_asgn.remediation_comments,\n" + //
        "certds_user_role_asgn.summary_risk as assignment_summary_risk,\n" + //
        "certds_user_role_asgn.provisioned_by_mech,\n" + //
        "certds_user_role_asgn.prov_by,\n" + //
        "certds_user_role_asgn.prov_mech_risk,\n" + //
        "certds_user_role_asgn.open_sod_violation,\n" + //
        "certds_user_role_asgn.sod_risk,\n" + //
        "certds_user_role_asgn.last_certification_decision,\n" + //
        "certds_user_role_asgn.last_cert_risk,\n" + //
        "certds_user_role_asgn.last_action,\n" + //
        "certds_user_role_asgn.last_reviewer_id,\n" + //
        "certds_user_role_asgn.last_reviewer_task_uid,\n" + //
        "certds_user_role_asgn.entity_id,\n" + //
        "certds_user_role_asgn.parent_entity_id,\n" + //
        "certs_user.*\n" + //
        "from\n" + //
        "certs_user, certds_user_role_asgn\n" + //
        "where\n" + //
        "certs_user.id = certds_user_role_asgn.user_id and\n" + //
        "certds_user_role_asgn.cert_id = ? and\n" + //
        "certds_user_role_asgn.role_id = ? ";
    /**
     * The batch query with a CERTS_USR_UDF left join. DISTINCT folds the repeats that members with
     * several UDF rows produce.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_UDF =
        "select distinct \n" + //
        "certds_user_role_asgn.role_id, certds_user_role_asgn.user_id, certds_user_role_asgn.cert_id,\n" + //
        "certds_user_role_asgn.certified as certified,certds_user_role_asgn.status_end_date, certds_user_role_asgn.comments as cert_comments,\n" + //
        "certds_user_role_asgn.certification_date, UPPER(certds_user_role_asgn.certified_by) as certified_by,certds_user_role_asgn.status_end_date,\n" + //
        "certds_user_role_asgn.remediation_status, certds_user_role_asgn.remediation_date,\n" + //
        "certds_user_role_asgn.remediation_comments,\n" + //
        "certds_user_role_asgn.summary_risk as assignment_summary_risk,\n" + //
        "certds_user_role_asgn.provisioned_by_mech,\n" + //
        "certds_user_role_asgn.prov_by,\n" + //
        "certds_user_role_asgn.prov_mech_risk,\n" + //
        "certds_user_role_asgn.open_sod_violation,\n" + //
        "certds_user_role_asgn.sod_risk,\n" + //
        "certds_user_role_asgn.last_certification_decision,\n" + //
        "certds_user_role_asgn.last_cert_risk,\n" + //
        "certds_user_role_asgn.last_action,\n" + //
        "certds_user_role_asgn.last_reviewer_id,\n" + //
        "certds_user_role_asgn.last_reviewer_task_uid,\n" + //
        "certds_user_role_asgn.entity_id,\n" + //
        "certds_user_role_asgn.parent_entity_id,\n" + //
        "certs_user.*\n" + //
        "from\n" + //
        "certs_user \n" + //
        "LEFT JOIN CERTS_USR_UDF\n" + //
        "ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" + //
        "JOIN certds_user_role_asgn\n" + //
        "ON certs_user.ID               = certds_user_role_asgn.user_id\n" + //
        "where\n" + //
        "certds_user_role_asgn.cert_id = ? and\n" + //
        "certds_user_role_asgn.role_id = ? ";
    /**
     * The static block adds the cert_task_action join and appends "and cert_task_action.task_uid =
     * ?" to the plain batch text.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_TASK_UID;
    /**
     * The UDF batch with the task join inserted before its "\nwhere\n" and the same task uid
     * condition appended.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_TASK_UID_AND_UDF;

    /* role details query */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_COUNT =
            "select\n" + "count(certds_user_role_asgn.cert_id)" +
                    "from\n" + "certs_user, certds_user_role_asgn\n" +
                    "where\n" + "certs_user.id = certds_user_role_asgn.user_id and\n" +
                    "certds_user_role_asgn.cert_id = ? and\n" +
                    "certds_user_role_asgn.role_id = ? ";

    /**
     * Task-free form produced by withoutTask: the last action, reviewer, task uid and status end
     * date come from CERTDS_USER_ROLE_ASGN.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2;
    /**
     * withoutTask applied to the UDF role member query.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_WITH_UDF;

    /**
     * Binds nothing itself; the caller appends the phase 2 map clauses such as certificationId and
     * roleId. NVL turns a missing phase 2 decision into -1, so a NULL P2_DECISION reads as -1. The
     * column and join texts that mention CERT_TASK_ACTION are the ones withoutTask rewrites, so
     * their spelling must stay in step with that method.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_TASKUID =
            "SELECT\n" +
                    "CERTS_USER.*,\n CERTDS_USER_ROLE_ASGN.CERT_ID,\n" +
                    "CERTDS_USER_ROLE_ASGN.ROLE_ID,\n" +
                    "certds_user_role_asgn.provisioned_by_mech,\n" +
                    "certds_user_role_asgn.prov_mech_risk,\n" +
                    "certds_user_role_asgn.prov_by,\n" +
                    "certds_user_role_asgn.last_certification_decision,\n" +
                    "certds_user_role_asgn.last_cert_risk,\n" +
                    "CERT_TASK_ACTION.ACTION as LAST_ACTION,\n" +
                    " CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n" +
                    " CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\n" +
                    "CERT_TASK_ACTION.ACTION_STATUS_END_DATE as STATUS_END_DATE,\n" +
                    "CERTDS_USER_ROLE_ASGN.ENTITY_ID,\n" +
                    " CERTDS_USER_ROLE_ASGN.PARENT_ENTITY_ID,\n" +
                    "CERTDS_USER_ROLE_ASGN.COMMENTS AS CERT_COMMENTS\n" +
                    ",CERTDS_USER_ROLE_ASGN.P1_DECISION AS P1_DECISION,\n" +
                    "CERTDS_USER_ROLE_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\n" +
                    "NVL(CERTDS_USER_ROLE_ASGN.P2_DECISION,-1) AS P2_DECISION\n" +
                    "FROM\n" +
                    "CERTDS_USER_ROLE_ASGN, CERTS_USER, CERT_TASK_ACTION\n" +
                    "WHERE 1=1 AND\n" +
                    "CERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\n" +
                    "CERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";

    /**
     * CERTS_USER LEFT JOIN CERTS_USR_UDF forms one item of the comma-separated FROM list, and
     * DISTINCT folds the repeated users it causes.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_TASKUID_WITH_UDF =
            "SELECT\n" +
                    "DISTINCT CERTS_USER.*,\n CERTDS_USER_ROLE_ASGN.CERT_ID,\n" +
                    "CERT_TASK_ACTION.ACTION_STATUS_END_DATE as STATUS_END_DATE,\n" +
                    "CERTDS_USER_ROLE_ASGN.ROLE_ID,\n" +
                    "certds_user_role_asgn.provisioned_by_mech,\n" +
                    "certds_user_role_asgn.prov_mech_risk,\n" +
                    "certds_user_role_asgn.prov_by,\n" +
                    "certds_user_role_asgn.last_certification_decision,\n" +
                    "certds_user_role_asgn.last_cert_risk,\n" +
                    "CERT_TASK_ACTION.ACTION as LAST_ACTION,\n" +
                    " CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n" +
                    " CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\n" +
                    "CERTDS_USER_ROLE_ASGN.ENTITY_ID,\n" +
                    " CERTDS_USER_ROLE_ASGN.PARENT_ENTITY_ID,\n" +
                    "CERTDS_USER_ROLE_ASGN.COMMENTS AS CERT_COMMENTS\n" +
                    ",CERTDS_USER_ROLE_ASGN.P1_DECISION AS P1_DECISION,\n" +
                    "CERTDS_USER_ROLE_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\n" +
                    "NVL(CERTDS_USER_ROLE_ASGN.P2_DECISION,-1) AS P2_DECISION\n" +
                    "FROM\n" +
                    "CERTDS_USER_ROLE_ASGN,  CERTS_USER  LEFT JOIN CERTS_USR_UDF\n " +
                    " ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\n " +
                    " CERT_TASK_ACTION\n" +
                    "WHERE 1=1 AND\n" +
                    "CERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\n" +
                    "CERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";

    /**
     * withoutTask turns the count below into a two-table count on role assignments and users.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2;
    /**
     * withoutTask applied to the UDF member count.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_WITH_UDF;

    /**
     * Counts joined rows rather than distinct users, and takes its filters from the appended phase
     * 2 clauses.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_TASKUID =
            "SELECT\n" +
                    "COUNT(CERTS_USER.ID)\n" +
                    " FROM\n" +
                    "CERTDS_USER_ROLE_ASGN, CERTS_USER, CERT_TASK_ACTION\n" +
                    "WHERE 1=1 AND\n" +
                    "CERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\n" +
                    "CERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";

    /**
     * Counts distinct user ids, because the UDF left join can repeat a user.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_TASKUID_WITH_UDF =
            "SELECT\n" +
                    "COUNT(DISTINCT(CERTS_USER.ID))\n" +
                    " FROM\n" +
                    "CERTDS_USER_ROLE_ASGN, CERTS_USER  LEFT JOIN CERTS_USR_UDF\n " +
                    " ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\n" +
                    " CERT_TASK_ACTION\n" +
                    "WHERE 1=1 AND\n" +
                    "CERTS_USER.ID=CERTDS_USER_ROLE_ASGN.USER_ID AND\n" +
                    "CERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";


    /**
     * One bind, the assignment's entity id; it returns that single role member with its decision
     * columns.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBER_BY_ENTITY_ID =
            "select\n" + "certs_user.*, certds_user_role_asgn.role_id, certds_user_role_asgn.user_id, certds_user_role_asgn.cert_id,\n" +
                    "certds_user_role_asgn.certified as certified,certds_user_role_asgn.status_end_date, certds_user_role_asgn.comments as cert_comments,\n" +
                    "certds_user_role_asgn.certification_date, certds_user_role_asgn.certified_by,certds_user_role_asgn.status_end_date,\n" +
                    "certds_user_role_asgn.remediation_status, certds_user_role_asgn.remediation_date,\n" +
                    "certds_user_role_asgn.remediation_comments,\n" +
                    "certds_user_role_asgn.summary_risk,\n" +
                    "certds_user_role_asgn.provisioned_by_mech,\n" +
                    "certds_user_role_asgn.prov_mech_risk,\n" +
                    "certds_user_role_asgn.open_sod_violation,\n" +
                    "certds_user_role_asgn.last_certification_decision,\n" +
                    "certds_user_role_asgn.last_cert_risk,\n" +
                    "certds_user_role_asgn.last_action,\n" +
                    "certds_user_role_asgn.last_reviewer_id,\n" +
                    "certds_user_role_asgn.last_reviewer_task_uid,\n" +
                    "certds_user_role_asgn.entity_id,\n" +
                    "certds_user_role_asgn.parent_entity_id\n" +
                    "from\n" +
                    "certs_user, certds_user_role_asgn\n" +
                    "where\n" +
                    "certs_user.id = certds_user_role_asgn.user_id and\n" +
                    "certds_user_role_asgn.entity_id = ? ";

    /**
     *
     * App Instance Accounts
     */
    public static final String QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2;
    /**
     * withoutTask applied to the UDF account query.
     */
    public static final String QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_WITH_UDF;
    /**
     * Two summary risks come back: the account's as ASSIGNMENT_SUMMARY_RISK and the user's as
     * SUMMARY_RISK. ORGANIZATION_NAME is aliased ORGANIZATION. NVL maps a missing phase 2 decision
     * to -1.
     */
    public static final String QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_TASKUID =
            "SELECT\n" +
                    "CERTS_ACCOUNT.*\n" +
                    ",CERTS_ACCOUNT.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK\n" +
                    ",CERTS_USER.SUMMARY_RISK AS SUMMARY_RISK\n" +
                    ",CERTD_USER_ACCT.USER_ID,\n" +
                    "CERTD_USER_ACCT.CERT_ID,\n" +
                    "CERTD_USER_ACCT.CERTIFIED,\n" +
                    "CERTD_USER_ACCT.COMMENTS AS CERT_COMMENTS,\n" +
                    "CERTD_USER_ACCT.CERTIFICATION_DATE,\n" +
                    "CERTD_USER_ACCT.CERTIFIED_BY,\n" +
                    "CERTD_USER_ACCT.STATE,\n" +
                    "CERTD_USER_ACCT.REMEDIATION_STATUS,\n" +
                    "CERTD_USER_ACCT.REMEDIATION_DATE,\n" +
                    "CERTD_USER_ACCT.REMEDIATION_COMMENTS,\n" +
                    "CERTD_USER_ACCT.STATUS_END_DATE,\n" +
                    "CERT_TASK_ACTION.ACTION AS LAST_ACTION,\n" +
                    "CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n" +
                    "CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\n" +
                    "CERTD_USER_ACCT.ENTITY_ID,\n" +
                    "CERTD_USER_ACCT.PARENT_ENTITY_ID,\n" +
                    "CERTD_USER_ACCT.P1_DECISION AS P1_DECISION,\n" +
                    "NVL(CERTD_USER_ACCT.P2_DECISION,-1) AS P2_DECISION,\n" +
                    "CERTS_USER.FIRSTNAME AS FIRSTNAME,\n" +
                    "CERTS_USER.LASTNAME AS LASTNAME,\n" +
                    "CERTS_USER.PRIMARYEMAIL AS PRIMARYEMAIL,\n" +
                    "CERTS_USER.MANAGER AS MANAGER,\n" +
                    "CERTS_USER.USERNAME AS USERNAME,\n" +
                    "CERTS_USER.TITLE AS TITLE,\n" +
                    "CERTS_USER.ORGANIZATION_NAME AS ORGANIZATION,\n" +
                    "CERTS_USER.EMPLOYEEID AS EMPLOYEEID,\n" +
                    "CERTS_USER.PHONE AS PHONE\n" +
                    "FROM\n" +
                    "CERTS_ACCOUNT, CERTS_USER, CERTD_USER_ACCT, CERT_TASK_ACTION\n" +
                    "WHERE 1=1 AND\n" +
                    "CERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\n" +
                    "CERTD_USER_ACCT.USER_ID = CERTS_USER.ID AND\n" +
                    "CERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";

    /**
     * The accounts query with the UDF join folded into the CERTS_USER item and DISTINCT added.
     */
    public static final String QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_TASKUID_WITH_UDF =
            "SELECT DISTINCT \n" +
                    "CERTS_ACCOUNT.*\n" +
                    ",CERTS_ACCOUNT.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK\n" +
                    ",CERTS_USER.SUMMARY_RISK AS SUMMARY_RISK\n" +
                    ",CERTD_USER_ACCT.USER_ID,\n" +
                    "CERTD_USER_ACCT.CERT_ID,\n" +
                    "CERTD_USER_ACCT.CERTIFIED,\n" +
                    "CERTD_USER_ACCT.COMMENTS AS CERT_COMMENTS,\n" +
                    "CERTD_USER_ACCT.CERTIFICATION_DATE,\n" +
                    "CERTD_USER_ACCT.CERTIFIED_BY,\n" +
                    "CERTD_USER_ACCT.STATE,\n" +
                    "CERTD_USER_ACCT.REMEDIATION_STATUS,\n" +
                    "CERTD_USER_ACCT.REMEDIATION_DATE,\n" +
                    "CERTD_USER_ACCT.REMEDIATION_COMMENTS,\n" +
                    "CERTD_USER_ACCT.STATUS_END_DATE,\n" +
                    "CERT_TASK_ACTION.ACTION AS LAST_ACTION,\n" +
                    "CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n" +
                    "CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\n" +
                    "CERTD_USER_ACCT.ENTITY_ID,\n" +
                    "CERTD_USER_ACCT.PARENT_ENTITY_ID,\n" +
                    "CERTD_USER_ACCT.P1_DECISION AS P1_DECISION,\n" +
                    "NVL(CERTD_USER_ACCT.P2_DECISION,-1) AS P2_DECISION,\n" +
                    "CERTS_USER.FIRSTNAME AS FIRSTNAME,\n" +
                    "CERTS_USER.LASTNAME AS LASTNAME,\n" +
                    "CERTS_USER.PRIMARYEMAIL AS PRIMARYEMAIL,\n" +
                    "CERTS_USER.MANAGER AS MANAGER,\n" +
                    "CERTS_USER.USERNAME AS USERNAME,\n" +
                    "CERTS_USER.TITLE AS TITLE,\n" +
                    "CERTS_USER.ORGANIZATION_NAME AS ORGANIZATION,\n" +
                    "CERTS_USER.EMPLOYEEID AS EMPLOYEEID,\n" +
                    "CERTS_USER.PHONE AS PHONE\n" +
                    "FROM\n" +
                    "CERTS_ACCOUNT, CERTS_USER LEFT JOIN CERTS_USR_UDF ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY, CERTD_USER_ACCT, CERT_TASK_ACTION\n" +
                    "WHERE 1=1 AND\n" +
                    "CERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\n" +
                    "CERTD_USER_ACCT.USER_ID = CERTS_USER.ID AND\n" +
                    "CERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";

    /**
     * withoutTask applied to the account count, leaving only CERTS_ACCOUNT and CERTD_USER_ACCT.
     */
    public static final String QUERY_GET_APP_INSTANCE_ACCOUNTS_COUNT_PH2PG2;

    /**
     * Has no CERTS_USER table, so the appended clauses for this count must not name CERTS_USER.
     */
    public static final String QUERY_GET_APP_INSTANCE_ACCOUNTS_COUNT_PH2PG2_TASKUID =
            "SELECT\n" +
                    "COUNT(CERTS_ACCOUNT.ID)\n" +
                    "FROM\n" +
                    "CERTS_ACCOUNT, CERTD_USER_ACCT, CERT_TASK_ACTION\n" +
                    "WHERE 1=1 AND\n" +
                    "CERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID AND\n" +
                    "CERTD_USER_ACCT.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID\n";

    /**
     * withoutTask applied to the entitlement query below.
     */
    public static final String QUERY_GET_ENT_DEF_PH2PG2;
    /**
     * withoutTask applied to the UDF entitlement query.
     */
    public static final String QUERY_GET_ENT_DEF_PH2PG2_WITH_UDF;

    /**
     * The inner join on CERTS_USER.IAM_USER_ID = USR.USR_KEY drops users with no matching USR row.
     * USR supplies IAM_USER_DISPLAY_NAME and IAM_USER_LOGIN. P2_DECISION reads -1 when NULL.
     */
    public static final String QUERY_GET_ENT_DEF_PH2PG2_TASKUID = "SELECT \n" +
            "CERTS_USER.*,\n" +
            "CERTS_ACCOUNT.ACCOUNT_NAME,\n" +
            "CERTD_ACCT_ENT_ASGN.CERT_ID,\n" +
            "CERTD_ACCT_ENT_ASGN.USER_ID,\n" +
            "CERTD_ACCT_ENT_ASGN.ACCOUNT_ID,\n" +
            "CERTD_ACCT_ENT_ASGN.CERTIFIED,\n" +
            "CERTD_ACCT_ENT_ASGN.COMMENTS AS CERT_COMMENTS,\n" +
            "CERTD_ACCT_ENT_ASGN.CERTIFIED_BY,\n" +
            "CERTD_ACCT_ENT_ASGN.CERTIFICATION_DATE,\n" +
            "CERTD_ACCT_ENT_ASGN.STATUS_END_DATE,\n" +
            "CERTD_ACCT_ENT_ASGN.REMEDIATION_STATUS,\n" +
            "CERTD_ACCT_ENT_ASGN.REMEDIATION_DATE,\n" +
            "CERTD_ACCT_ENT_ASGN.REMEDIATION_COMMENTS,\n" +
            "CERT_TASK_ACTION.ACTION AS LAST_ACTION,\n" +
            "CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n" +
            "CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\n" +
            "CERTD_ACCT_ENT_ASGN.ENTITY_ID AS ENTITY_ID,\n" +
            "CERTD_ACCT_ENT_ASGN.PARENT_ENTITY_ID,\n" +
            "CERTS_ACCT_ENT_ASGN.ATTRIBUTE_ID,\n" +
            "CERTS_ACCT_ENT_ASGN.IAM_ATTR_VAL_ID,\n" +
            "CERTS_ACCT_ENT_ASGN.ITEM_RISK,\n" +
            "CERTS_ACCT_ENT_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\n" +
            "CERTS_ACCT_ENT_ASGN.PROVISIONED_BY_MECH,\n" +
            "CERTS_ACCT_ENT_ASGN.PROV_BY,\n" +
            "CERTS_ACCT_ENT_ASGN.LAST_CERTIFICATION_DECISION,\n" +
            "CERTS_ACCT_ENT_ASGN.OPEN_SOD_VIOLATION,\n" +
            "CERTS_ACCT_ENT_ASGN.LAST_CERT_RISK,\n" +
            "CERTS_ACCT_ENT_ASGN.PROV_MECH_RISK,\n" +
            "USR.USR_DISPLAY_NAME AS IAM_USER_DISPLAY_NAME,\n" +
            "USR.USR_LOGIN AS IAM_USER_LOGIN,\n" +
            "CERTD_ACCT_ENT_ASGN.P1_DECISION AS P1_DECISION,\n" +
            "NVL(CERTD_ACCT_ENT_ASGN.P2_DECISION,-1) AS P2_DECISION\n" +
            "FROM CERTS_USER,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION,CERTS_ACCOUNT\n" +
            "WHERE 1=1 AND\n" +
            "CERTS_USER.IAM_USER_ID=USR.USR_KEY AND\n" +
            "CERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\n" +
            "CERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\n" +
            "CERTD_ACCT_ENT_ASGN.ACCOUNT_ID=CERTS_ACCOUNT.ID AND\n" +
            "CERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";

    /**
     * The entitlement query with the UDF left join inside the CERTS_USER item and DISTINCT added.
     */
    public static final String QUERY_GET_ENT_DEF_PH2PG2_TASKUID_WITH_UDF = "SELECT \n" +
            "DISTINCT CERTS_USER.*,\n" +
            "CERTS_ACCOUNT.ACCOUNT_NAME,\n" +
            "CERTD_ACCT_ENT_ASGN.CERT_ID,\n" +
            "CERTD_ACCT_ENT_ASGN.USER_ID,\n" +
            "CERTD_ACCT_ENT_ASGN.ACCOUNT_ID,\n" +
            "CERTD_ACCT_ENT_ASGN.CERTIFIED,\n" +
            "CERTD_ACCT_ENT_ASGN.COMMENTS AS CERT_COMMENTS,\n" +
            "CERTD_ACCT_ENT_ASGN.CERTIFIED_BY,\n" +
            "CERTD_ACCT_ENT_ASGN.CERTIFICATION_DATE,\n" +
            "CERTD_ACCT_ENT_ASGN.STATUS_END_DATE,\n" +
            "CERTD_ACCT_ENT_ASGN.REMEDIATION_STATUS,\n" +
            "CERTD_ACCT_ENT_ASGN.REMEDIATION_DATE,\n" +
            "CERTD_ACCT_ENT_ASGN.REMEDIATION_COMMENTS,\n" +
            "CERT_TASK_ACTION.ACTION AS LAST_ACTION,\n" +
            "CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID,\n" +
            "CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID,\n" +
            "CERTD_ACCT_ENT_ASGN.ENTITY_ID AS ENTITY_ID,\n" +
            "CERTD_ACCT_ENT_ASGN.PARENT_ENTITY_ID,\n" +
            "CERTS_ACCT_ENT_ASGN.ATTRIBUTE_ID,\n" +
            "CERTS_ACCT_ENT_ASGN.IAM_ATTR_VAL_ID,\n" +
            "CERTS_ACCT_ENT_ASGN.ITEM_RISK,\n" +
            "CERTS_ACCT_ENT_ASGN.SUMMARY_RISK AS ASSIGNMENT_SUMMARY_RISK,\n" +
            "CERTS_ACCT_ENT_ASGN.PROVISIONED_BY_MECH,\n" +
            "CERTS_ACCT_ENT_ASGN.PROV_BY,\n" +
            "CERTS_ACCT_ENT_ASGN.LAST_CERTIFICATION_DECISION,\n" +
            "CERTS_ACCT_ENT_ASGN.OPEN_SOD_VIOLATION,\n" +
            "CERTS_ACCT_ENT_ASGN.LAST_CERT_RISK,\n" +
            "CERTS_ACCT_ENT_ASGN.PROV_MECH_RISK,\n" +
            "USR.USR_DISPLAY_NAME AS IAM_USER_DISPLAY_NAME,\n" +
            "USR.USR_LOGIN AS IAM_USER_LOGIN,\n" +
            "CERTD_ACCT_ENT_ASGN.P1_DECISION AS P1_DECISION,\n" +
            "NVL(CERTD_ACCT_ENT_ASGN.P2_DECISION,-1) AS P2_DECISION\n" +
            "FROM CERTS_USER   LEFT JOIN CERTS_USR_UDF\n " +
            " ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,\n" +
            "CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION ,CERTS_ACCOUNT\n" +
            "WHERE 1=1 AND\n" +
            "CERTS_USER.IAM_USER_ID=USR.USR_KEY AND\n" +
            "CERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\n" +
            "CERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\n" +
            "CERTD_ACCT_ENT_ASGN.ACCOUNT_ID=CERTS_ACCOUNT.ID AND\n" +
            "CERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";

    /**
     * withoutTask applied to the entitlement count.
     */
    public static final String QUERY_GET_ENT_DEF_COUNT_PH2PG2;

    /**
     * withoutTask applied to the UDF entitlement count.
     */
    public static final String QUERY_GET_ENT_DEF_COUNT_PH2PG2_WITH_UDF;

    /**
     * Unlike the list query, this count has no CERTS_ACCOUNT table, so clauses naming
     * CERTS_ACCOUNT fit the list but not the count.
     */
    public static final String QUERY_GET_ENT_DEF_COUNT_PH2PG2_TASKUID = "SELECT \n"
            + "COUNT(CERTS_USER.ID)\n"
            + "FROM CERTS_USER,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION\n"
            + "WHERE 1=1 AND\n"
            + "CERTS_USER.IAM_USER_ID=USR.USR_KEY AND\n"
            + "CERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\n"
            + "CERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\n"
            + "CERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";

    /**
     * Counts distinct users, because the UDF join can repeat rows.
     */
    public static final String QUERY_GET_ENT_DEF_COUNT_PH2PG2_TASKUID_WITH_UDF = "SELECT \n"
            + "COUNT(DISTINCT(CERTS_USER.ID))\n"
            + "FROM CERTS_USER LEFT JOIN CERTS_USR_UDF\n"
            + " ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY,CERTD_ACCT_ENT_ASGN,CERTS_ACCT_ENT_ASGN,USR,CERT_TASK_ACTION\n"
            + "WHERE 1=1 AND\n"
            + "CERTS_USER.IAM_USER_ID=USR.USR_KEY AND\n"
            + "CERTS_USER.ID=CERTD_ACCT_ENT_ASGN.USER_ID AND\n"
            + "CERTS_ACCT_ENT_ASGN.ID=CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID AND\n"
            + "CERTD_ACCT_ENT_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID";

    /**
     * The WHERE holds only the user join, so the certification and item conditions are all
     * appended by the caller.
     */
    public static final String QUERY_ENDPOINT_USERS_BY_VALUES_CERT = "SELECT certs_user.*,"
            + "certds_ent_asgn.attr_value_id, "
            + "certds_ent_asgn.cert_id, "
            + "certds_ent_asgn.user_id,"
            + "certds_ent_asgn.account_id, "
            + "certds_ent_asgn.attribute_id,"
            + "certds_ent_asgn.certified, "
            + "certds_ent_asgn.certified_by,"
            + "certds_ent_asgn.comments as certification_comments,"
            + "certds_ent_asgn.certification_date,"
            + "certds_ent_asgn.remediation_status, "
            + "certds_ent_asgn.remediation_date,"
            + "certds_ent_asgn.remediation_comments,"
            + "certds_ent_asgn.status_end_date,"
            + "certds_ent_asgn.item_risk,"
            + "certds_ent_asgn.summary_risk,"
            + "certds_ent_asgn.provisioned_by_mech,"
            + "certds_ent_asgn.last_certification_decision,"
            + "certds_ent_asgn.open_sod_violation,"
            + "certds_ent_asgn.last_reviewer_id "
            + "FROM certds_ent_asgn, certs_user "
            + "WHERE certds_ent_asgn.user_id = certs_user.id ";
    
    /**
     * Adds CERTS_ACCOUNT.IAM_ACCOUNT_ID, and keeps only rows whose ATTR_VALUE_ID matches a
     * CERTS_ENT_DEFN row.
     */
    public static final String QUERY_ENDPOINT_USERS_BY_IAM_ATTRIBUTE_VALUE_ID = 
        "SELECT   CERTS_USER.*,\n"
        + "  CERTS_ACCOUNT.IAM_ACCOUNT_ID,\n"
        + "  CERTDS_ENT_ASGN.ATTR_VALUE_ID,\n"
        + "  CERTDS_ENT_ASGN.CERT_ID,\n"
        + "  CERTDS_ENT_ASGN.USER_ID,\n"
        + "  CERTDS_ENT_ASGN.ACCOUNT_ID,\n"
        + "  CERTDS_ENT_ASGN.ATTRIBUTE_ID,\n"
        + "  CERTDS_ENT_ASGN.CERTIFIED,\n"
        + "  CERTDS_ENT_ASGN.CERTIFIED_BY,\n"
        + "  CERTDS_ENT_ASGN.COMMENTS AS CERTIFICATION_COMMENTS,\n"
        + "  CERTDS_ENT_ASGN.CERTIFICATION_DATE,\n"
        + "  CERTDS_ENT_ASGN.REMEDIATION_STATUS,\n"
        + "  CERTDS_ENT_ASGN.REMEDIATION_DATE,\n"
        + "  CERTDS_ENT_ASGN.REMEDIATION_COMMENTS,\n"
        + "  CERTDS_ENT_ASGN.STATUS_END_DATE,\n"
        + "  CERTDS_ENT_ASGN.ITEM_RISK,\n"
        + "  CERTDS_ENT_ASGN.SUMMARY_RISK,\n"
        + "  CERTDS_ENT_ASGN.PROVISIONED_BY_MECH,\n"
        + "  CERTDS_ENT_ASGN.LAST_CERTIFICATION_DECISION,\n"
        + "  CERTDS_ENT_ASGN.OPEN_SOD_VIOLATION,\n"
        + "  CERTDS_ENT_ASGN.LAST_REVIEWER_ID\n"
        + "FROM \n"
        + "CERTDS_ENT_ASGN,\n"
        + "CERTS_ENT_DEFN,\n"
        + "CERTS_USER,\n"
        + "CERTS_ACCOUNT \n"
        + "WHERE \n"
        + " CERTDS_ENT_ASGN.ACCOUNT_ID = CERTS_ACCOUNT.ID "
        + "AND \n"
        + "CERTDS_ENT_ASGN.ATTR_VALUE_ID = CERTS_ENT_DEFN.ID "
        + "AND\n"
        + "CERTDS_ENT_ASGN.USER_ID = CERTS_USER.ID ";

    /**
     * The LEFT JOIN to USR binds to CERTS_ENT_DEFN within the first FROM item, so a definition
     * with no data owner still appears with NULL owner columns. EP_ATTR_VALS_CERT_PREDEF_MAP
     * supplies the certification clause on certd_ent_defn.
     */
    public static final String QUERY_EP_ATTR_VALS_BY_CERT = "SELECT CERTS_ENT_DEFN.*,"
        + "CERTD_ENT_DEFN.CERT_ID,"
        + "CERTD_ENT_DEFN.GLOSSARY_DEF,"
        + "CERTD_ENT_DEFN.SHORT_DESCRIPTION,"
        + "CERTD_ENT_DEFN.COMMENTS AS CERT_COMMENTS,"
        + "CERTD_ENT_DEFN.BELONGS_TO_ME,"
        + "CERTD_ENT_DEFN.TECH_DESCRIPTION,"
        + "CERTD_ENT_DEFN.STATUS_END_DATE,"
        + "CERTD_ENT_DEFN.CERTIFIED,"
        + "CERTD_ENT_DEFN.CERTIFICATION_DATE,"
        + "CERTD_ENT_DEFN.HIGH_PRIVILEGED,"
        + "CERTD_ENT_DEFN.CERTIFIED_BY, "
        + "USR.USR_DISPLAY_NAME AS DATA_OWNER_DISPLAY_NAME, "
        + "USR.USR_LOGIN AS DATA_OWNER_LOGIN, "
        + "CERTS_ENT_DEFN.DATA_OWNER AS DATA_OWNER_ID "
        + "FROM CERTS_ENT_DEFN"
        + "\n     LEFT JOIN USR\n       ON USR.USR_KEY = CERTS_ENT_DEFN.DATA_OWNER,"
        + "\n     CERTD_ENT_DEFN"
        + "\n WHERE CERTS_ENT_DEFN.ID = CERTD_ENT_DEFN.ATTR_VAL_ID ";

	/**
	 * Built from the role policy count by swapping the count for policy and decision columns and
	 * appending "where 1=1".
	 */
	public static final String QUERY_GET_IDC_ROLE_POLICY_BATCH;
	
	/**
	 * The policy batch with the task join inserted before its "where 1=1 ".
	 */
	public static final String QUERY_GET_IDC_ROLE_POLICY_BATCH_BY_TASK_UID;
	
	/**
	 * Built from the policy attribute count, so it keeps that count's parent_id = 0 condition and
	 * its USR join.
	 */
	public static final String QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH;
	
	/**
	 * The attribute batch with the task join inserted before "left join usr".
	 */
	public static final String QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH_BY_TASK_UID;
	
	/**
	 * The app instance join matches on both the instance id and the namespace id, so a policy
	 * counts only when both agree. The text stops after the joins with no WHERE; the batch appends
	 * one, so the count's caller must supply its own.
	 */
	public static final String QUERY_GET_IDC_ROLE_POLICY_COUNT=        
	"select\n"
			+ "count(certd_role_policy.policy_id)\n"
			+ "from\n"
			+ "certs_policy\n"
			+ "join certd_role_policy on certs_policy.id = certd_role_policy.policy_id\n"
			+ "join certs_app_inst on certs_policy.certs_app_inst_id = certs_app_inst.id and\n"
			+ "     certs_policy.namespace_id = certs_app_inst.namespace_id\n";
	
		/**
		 * Counts only top-level attributes (parent_id = 0). The text ends on "and 1=1", so further
		 * AND clauses can follow.
		 */
		public static final String QUERY_GET_IDC_POLICY_ATTRIBUTE_COUNT=        
		"select\n"
			+ "count(certs_pol_ent_defn.id) \n"
			+ "from\n"
			+ "certs_pol_ent_defn\n"
			+ "join certd_pol_ent_defn on certs_pol_ent_defn.id = certd_pol_ent_defn.policy_attribute_id\n"
			+ "join certs_policy on certs_pol_ent_defn.policy_id = certs_policy.id\n"
			+ "join certs_app_inst on certs_policy.certs_app_inst_id = certs_app_inst.id and\n"
			+ "     certs_policy.namespace_id = certs_app_inst.namespace_id\n"
			+ "left join usr on usr.usr_key=certs_pol_ent_defn.data_owner\n"
			+ "where certs_pol_ent_defn.parent_id = 0 and 1=1\n";
		
		/**
		 * Binds the certification id and returns each role id once.
		 */
		public static final String QUERY_GET_IDC_ROLE_IDS_BY_CERT=        
		"select\n"
				+ "distinct certs_role.id\n"
				+ "from\n"
				+ "certs_role\n"
				+ "join certd_role on certs_role.id = certd_role.role_id and\n"
				+ "certd_role.cert_id= ? ";
		
		
		/**
		 * Binds certification id, then role id; a NULL result means the role is undecided.
		 */
		public static final String QUERY_GET_ROLE_STATUS=        
		"select certd_role.certified\n"
				+ "from certd_role\n"
				+ "where cert_id = ? and role_id= ? \n";
		
		
		/**
		 * Six binds: certified, comments, certification_date, certified_by, certification id, role
		 * id.
		 */
		public static final String QUERY_UPDATE_CERTIFY_ROLE=        
		"update certd_role\n"
				+ "set certified = ? , comments = ? ,certification_date = ?,\n"
				+ "certified_by= ? \n"
				+ "where cert_id = ?  and role_id= ? \n";
		
		/**
		 * Seven binds: the four decision values, status_end_date, certification id, role id. It
		 * covers every policy of the role.
		 */
		public static final String QUERY_UPDATE_CERTIFY_ROLE_POLICIES=        
		"update certd_role_policy\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? \n"
		                + "        where cert_id = ? and role_id= ?";
		                
		/**
		 * Same seven binds, applied to every policy attribute of the role.
		 */
		public static final String QUERY_UPDATE_CERTIFY_ROLE_POLICY_ATTRIBUTES=        
		"update certd_pol_ent_defn\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? \n"
		                + "        where cert_id = ? and role_id= ?";
  
		/**
		 * Same seven binds, applied to every member assignment of the role, whatever its earlier
		 * decision.
		 */
		public static final String QUERY_UPDATE_CERTIFY_ROLE_MEMBERS=        
		"update certds_user_role_asgn\n"
				+ "set certified = ? , comments = ? ,certification_date = ?,\n"
				+ "certified_by= ? , \n"
				+ "status_end_date = ? \n"
				+ "where cert_id = ?  and role_id= ? \n";
		
		/**
		 * Six binds, without status_end_date. Only members that have no decision yet are changed.
		 */
		public static final String QUERY_CERTIFY_REMAINING_ROLE_MEMBERS=        
		"update certds_user_role_asgn\n"
				+ "set certified = ? , comments = ? ,certification_date = ?,\n"
				+ "certified_by= ? \n"
				+ "where cert_id = ?  and role_id= ? and certified is null\n";
		
		/**
		 * Binds certification id, then role id, and counts members that already have a decision.
		 */
		public static final String QUERY_GET_CERTFIED_ROLE_MEMBER_COUNT=        
		"select\n"
			+ "count(certds_user_role_asgn.cert_id)"
			+ "from\n"
			+ "certs_user, certds_user_role_asgn\n"
			+ "where\n"
			+ "certs_user.id = certds_user_role_asgn.user_id and\n"
			+ "certds_user_role_asgn.cert_id = ? and\n"
			+ "certds_user_role_asgn.role_id = ? and certified is not null";
		
		/**
		 * Binds only the certification id and counts decided member rows across all roles.
		 */
		public static final String QUERY_GET_ALL_CERTFIED_ROLE_MEMBER_COUNT=        
		"select\n"
				+ "count(certds_user_role_asgn.cert_id)"
				+ "from\n"
				+ "certs_user, certds_user_role_asgn\n"
				+ "where\n"
				+ "certs_user.id = certds_user_role_asgn.user_id and\n"
				+ "certds_user_role_asgn.cert_id = ? and certified is not null";
		
		/**
		 * Seven binds; only policies still undecided are changed.
		 */
		public static final String QUERY_CERTIFY_REMAINING_ROLE_POLICIES=        
		"update certd_role_policy\n"
			+ "set certified = ? , comments = ? , \n" 
			+ "certification_date = ?,\n"
			+ "certified_by= ? , \n"
			+ "status_end_date = ? \n"
			+ "where cert_id = ? and role_id= ? and certified is null ";
		
		/**
		 * Seven binds; only policy attributes still undecided are changed.
		 */
		public static final String QUERY_CERTIFY_REMAINING_ROLE_POLICY_ATTRIBUTES=        
		"update certd_pol_ent_defn\n"
			+ "set certified = ? , comments = ? , \n" 
			+ "certification_date = ?,\n" 
			+ "certified_by= ? , \n"
			+ "status_end_date = ? \n"
			+ "where cert_id = ? and role_id= ? and certified is null ";
		
		/**
		 * Binds the certification id and counts decided policy attributes.
		 */
		public static final String QUERY_COUNT_ALL_CERTIFIED_ROLE_POLICY_ATTRIBUTES=        
		"select count(*) \n"
				+ "from certd_pol_ent_defn \n"
				+ "where cert_id= ? and certified is not null";
		
		/**
		 * Binds the certification id and counts decided role policies.
		 */
		public static final String QUERY_COUNT_ALL_CERTIFIED_ROLE_POLICIES=        
		"select count(*) \n"
				+ "from certd_role_policy \n"
				+ "where cert_id= ? and certified is not null";
		
		/**
		 * Binds certification id, then role id.
		 */
		public static final String QUERY_COUNT_CERTIFIED_ROLE_POLICIES=        
		"select count(*) \n"
				+ "from certd_role_policy \n"
				+ "where cert_id= ? and role_id= ? and certified is not null";
		
		/**
		 * Binds certification id, then role id, and counts decided attributes of that role.
		 */
		public static final String QUERY_COUNT_CERTIFIED_ROLE_POLICY_ATTRIBUTES=        
		"select count(*) \n"
				+ "from certd_pol_ent_defn \n"
				+ "where cert_id= ? and role_id= ? and certified is not null";

		/**
		 * The certification condition is appended by the caller, as in the list query below.
		 */
		public static final String QUERY_EP_COUNT_FILTERED_ATTR_VAL_BYCERT= 
			"SELECT COUNT(CERTS_ENT_DEFN.ID) FROM CERTS_ENT_DEFN, CERTD_ENT_DEFN WHERE CERTS_ENT_DEFN.ID = CERTD_ENT_DEFN.ATTR_VAL_ID ";  
			/**
			 * The inner join on APP_INSTANCE_KEY = ENDPOINT_ID drops definitions with no matching
			 * instance. The CERTIFIER_USER_* pair reads the same USR row as the data owner pair.
			 */
			public static final String QUERY_EP_FILTERED_ATTR_VAL_BYCERT = "SELECT "
				+ "CERTS_ENT_DEFN.*, "
				+ "CERTS_ENT_DEFN.ATTR_VALUE AS ENTITY_NAME, "
				+ "CERTS_ENT_DEFN.ENTITY_DESCRIPTION AS DESCRIPTION, "
	                + "CERTD_ENT_DEFN.CERT_ID,"
	                + "CERTD_ENT_DEFN.GLOSSARY_DEF,"
	                + "CERTD_ENT_DEFN.SHORT_DESCRIPTION,"
	                + "CERTD_ENT_DEFN.COMMENTS AS CERT_COMMENTS, "
	                + "CERTD_ENT_DEFN.BELONGS_TO_ME,"
	                + "CERTD_ENT_DEFN.TECH_DESCRIPTION, "
	                + "CERTD_ENT_DEFN.STATUS_END_DATE,"
	                + "CERTD_ENT_DEFN.CERTIFIED, "
	                + "CERTD_ENT_DEFN.CERTIFICATION_DATE,"
	                + "CERTD_ENT_DEFN.HIGH_PRIVILEGED, "
	                + "CERTD_ENT_DEFN.CERTIFIED_BY, "
        		+ "APP_INSTANCE.APP_INSTANCE_DISPLAY_NAME AS APP_DISPLAY, "
			+ "CERTS_ENT_DEFN.ATTRIBUTE_LABEL AS SDC_LABEL, "
			+ "USR.USR_DISPLAY_NAME AS DATA_OWNER_DISPLAY_NAME, "
			+ "USR.USR_LOGIN AS DATA_OWNER_LOGIN, "
			+ "CERTS_ENT_DEFN.DATA_OWNER AS DATA_OWNER_ID, "
			+ "USR.USR_DISPLAY_NAME AS CERTIFIER_USER_DISPLAY_NAME, "
			+ "USR.USR_LOGIN AS CERTIFIER_USER_LOGIN "
			+ "FROM CERTS_ENT_DEFN "
        		 + "\n     LEFT JOIN USR\n       ON USR.USR_KEY = CERTS_ENT_DEFN.DATA_OWNER,"
 			+ "\n CERTD_ENT_DEFN, APP_INSTANCE "
			+ "WHERE CERTS_ENT_DEFN.ID = CERTD_ENT_DEFN.ATTR_VAL_ID "
			+ "AND APP_INSTANCE.APP_INSTANCE_KEY = CERTS_ENT_DEFN.ENDPOINT_ID ";

        /**
         * Four binds: request id, certification id, role id, user id.
         */
        public static final String QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ROLE=        
		"update certds_user_role_asgn\n" +
		"set remediation_req_id = ? where cert_id = ?  and role_id = ?  and user_id = ? \n";
		
        
         /**
          * Four binds: request id, certification id, account id, user id.
          */
         public static final String QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ACCOUNT=        
	    "update certd_user_acct\n" +
		"set remediation_req_id = ? where cert_id = ?  and account_id = ?  and user_id = ? \n";
                
       
         /**
          * Five binds: request id, certification id, account id, attribute id, user id.
          */
         public static final String QUERY_UPDATE_REMEDIATION_REQUEST_FOR_USER_ACCT_ATTR=        
	    "update certd_acct_ent_asgn\n" +
		"set remediation_req_id = ? where cert_id = ?  and account_id = ?  and account_attribute_id = ? and user_id = ? \n";
   
  /**
   * Binds the comments, then the entity id of one member assignment.
   */
  public static final String QUERY_UPDATE_SELECTED_ROLE_MEMBER_COMMENTS_BY_ENTITY_ID=        
		"update certds_user_role_asgn\n"
				+ "set comments = ? where entity_id = ?\n";
                
                
                /**
                 * Binds certification id, then role id, and returns each member's user id once.
                 */
                public static final String QUERY_GET_ROLE_MEMBERS_IDS_FILTERED="select\n" +
                        "distinct (certs_user.id)"+ 
                        "from\n"+
			"certs_user, certds_user_role_asgn\n"+
                        "where\n"+
			"certs_user.id = certds_user_role_asgn.user_id and\n"+
			"certds_user_role_asgn.cert_id = ? and\n"+
			"certds_user_role_asgn.role_id = ? ";
		
	/**
	 * Seven binds, in order: certified, status_end_date, comments, certification_date,
	 * certified_by, last_action, entity id.
	 */
	public static final String QUERY_UPDATE_SELECTED_ROLE_MEMBER_STATUS_BY_ENTITY_ID=        
		"update certds_user_role_asgn\n"
				+ "set certified = ? , status_end_date= ? , comments = ? ,certification_date = ?,\n"
				+ "certified_by= ? ,\n"
				+ "last_action = ? \n"
				+ "where entity_id = ?\n";
				
				
         /**
          * Binds certification, role and user ids; a NULL result means undecided.
          */
         public static final String QUERY_GET_ROLE_MEMBER_STATUS="select certds_user_role_asgn.certified\n" +
	"from certds_user_role_asgn\n" +
	"where cert_id = ? and role_id= ? and user_id=? \n";
        
          /**
           * Binds certification, role and policy ids.
           */
          public static final String QUERY_GET_ROLE_POLICY_STATUS="select certd_role_policy.certified\n" +
	"from certd_role_policy\n" +
	"where cert_id = ? and role_id= ?  and policy_id= ? ";
        
        
        /**
         * Binds certification, role and policy attribute ids.
         */
        public static final String QUERY_GET_ROLE_POLICY_ATTRIBUTE_STATUS="select certd_pol_ent_defn.certified\n" +
	"from certd_pol_ent_defn\n" +
	"where cert_id = ? and role_id= ? and policy_attribute_id= ? \n";

	
          /**
           * Seven binds: the four decision values, status_end_date, last_action, entity id.
           */
          public static final String QUERY_CERTIFY_ROLE_POLICY_BY_ENTITY_ID=        
		"update certd_role_policy\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? ,\n"
		                + "        last_action = ? \n"
		                + "        where entity_id = ? ";
				
		 /**
		  * Eight binds, ending with policy_attribute_id, so this changes a single attribute.
		  */
		 public static final String QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_POLICY=        
		"update certd_pol_ent_defn\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? \n"
		                + "        where cert_id = ? and role_id= ? and policy_attribute_id= ?";
                                
                  /**
                   * Seven binds, ending with the attribute's entity id.
                   */
                  public static final String QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_ENTITY_ID=        
		"update certd_pol_ent_defn\n"
		                + "        set certified = ? , comments = ? , \n"
		                + "        certification_date = ?,\n"
		                + "certified_by= ? , \n"
		                + "        status_end_date = ? ,\n"
		                + "        last_action = ? \n"
		                + "        where entity_id= ?";
		                
		 /**
		  * Binds certification, role and policy ids; 0 means every attribute of that policy is
		  * decided.
		  */
		 public static final String QUERY_COUNT_NON_CERTIFIED_ROLE_POLICY_ATTRIBUTES = "select count(*) \n" +
				"from certd_pol_ent_defn \n" +
				"where cert_id= ? and role_id= ? and policy_id = ? and certified is null";
		 
		 /**
		  * Eight binds: six SET values including last_action, then certification, role and policy
		  * ids. It covers all attributes of that policy.
		  */
		 public static final String QUERY_CERTIFY_ROLE_POLICY_ATTRIBUTES_BY_POLICY_ID=        
					"update certd_pol_ent_defn\n"
					                + "set certified = ? , comments = ? , \n"
					                + "certification_date = ?,\n"
					                + "certified_by= ? , \n"
					                + "status_end_date = ? ,\n"
					                + "last_action = ? \n"
					                + "where cert_id = ? and role_id= ? and policy_id= ?";
			
			/**
			 * The display name joins first and last name with a space, so "First" and "Last" give
			 * "First Last". The certifier is upper-cased. The WHERE holds only 1 = 1, so every
			 * condition is appended.
			 */
			public static final String QUERY_EP_USERS_BY_PARAM = 
				"SELECT   certs_user.*,\n" +
				"  certs_account.account_name,\n" +
				"  certds_ent_asgn.attr_value_id,\n" +
				"  certds_ent_asgn.cert_id,\n" +
				"  certds_ent_asgn.user_id,\n" +
				"  certds_ent_asgn.account_id,\n" +
				"  certds_ent_asgn.attribute_id,\n" +
				"  certds_ent_asgn.certified,\n" +
				"  UPPER(certds_ent_asgn.certified_by) as certified_by,\n" +
				"  certds_ent_asgn.comments AS certification_comments,\n" +
				"  certds_ent_asgn.certification_date,\n" +
				"  certds_ent_asgn.remediation_status,\n" +
				"  certds_ent_asgn.remediation_date,\n" +
				"  certds_ent_asgn.remediation_comments,\n" +
				"  certds_ent_asgn.status_end_date,\n" +
				"  certds_ent_asgn.item_risk,\n" +
				"  certds_ent_asgn.summary_risk as assignment_summary_risk,\n" +
				"  certds_ent_asgn.provisioned_by_mech,\n" +
				"  certds_ent_asgn.prov_by,\n" +
				"  certds_ent_asgn.last_certification_decision,\n" +
				"  certds_ent_asgn.open_sod_violation,\n" +
				"  certds_ent_asgn.sod_risk,\n" +
				"  certs_user.username                                   AS iam_user_login,\n" +
				"  (certs_user.firstname || ' ' || certs_user.lastname)  AS iam_user_display_name,\n" +
				"  certds_ent_asgn.namespace_id AS last_cert_risk,\n" +
				"  certds_ent_asgn.endpoint_id AS prov_mech_risk,\n" +
				"  certds_ent_asgn.last_action,\n" +
				"  certds_ent_asgn.last_reviewer_id,\n" +
				"  certds_ent_asgn.last_reviewer_task_uid,\n" +
				"  certds_ent_asgn.entity_id,\n" +
				"  certds_ent_asgn.parent_entity_id\n" +
				"FROM certs_user\n" +
				"JOIN certds_ent_asgn\n" +
				"ON certds_ent_asgn.user_id = certs_user.ID\n" +
				"JOIN certs_account\n" +
				"ON certds_ent_asgn.account_id = certs_account.ID\n" +
				"WHERE 1                       =1 ";

	/**
	 * The UDF left join sits before the assignment joins, and DISTINCT folds the rows it repeats.
	 */
	public static final String QUERY_EP_USERS_BY_PARAM_WITH_UDF = 
        "SELECT   distinct certs_user.*,\n" +
        "  certs_account.account_name,\n" +
        "  certds_ent_asgn.attr_value_id,\n" +
        "  certds_ent_asgn.cert_id,\n" +
        "  certds_ent_asgn.user_id,\n" +
        "  certds_ent_asgn.account_id,\n" +
        "  certds_ent_asgn.attribute_id,\n" +
        "  certds_ent_asgn.certified,\n" +
        "  UPPER(certds_ent_asgn.certified_by) as certified_by,\n" +
        "  certds_ent_asgn.comments AS certification_comments,\n" +
        "  certds_ent_asgn.certification_date,\n"+
        "  certds_ent_asgn.remediation_status,\n"+
        "  certds_ent_asgn.remediation_date,\n"+
        "  certds_ent_asgn.remediation_comments,\n"+
        "  certds_ent_asgn.status_end_date,\n"+
        "  certds_ent_asgn.item_risk,\n"+
        "  certds_ent_asgn.summary_risk,\n"+
        "  certds_ent_asgn.provisioned_by_mech,\n"+
        "  certds_ent_asgn.prov_by,\n"+
        "  certds_ent_asgn.last_certification_decision,\n"+
        "  certds_ent_asgn.open_sod_violation,\n"+
        "  certds_ent_asgn.sod_risk,\n"+
        "  certs_user.username                                   AS iam_user_login,\n" +
        "  (certs_user.firstname || ' ' || certs_user.lastname)  AS iam_user_display_name,\n"+
        "  certds_ent_asgn.namespace_id AS last_cert_risk,\n" +
        "  certds_ent_asgn.endpoint_id AS prov_mech_risk,\n" +
        "  certds_ent_asgn.last_action,\n" +
        "  certds_ent_asgn.last_reviewer_id,\n" +
        "  certds_ent_asgn.last_reviewer_task_uid,\n"+
        "  certds_ent_asgn.entity_id,\n"+
        "  certds_ent_asgn.parent_entity_id\n" +
        "FROM certs_user\n" +
        "LEFT JOIN CERTS_USR_UDF\n" +
        "ON CERTS_USER.ID = CERTS_USR_UDF.IDC_USR_KEY\n" +
        "JOIN certds_ent_asgn\n" +
        "ON certds_ent_asgn.user_id = certs_user.ID\n"+
        "JOIN certs_account\n" +
        "ON certds_ent_asgn.account_id = certs_account.ID\n"+
        "WHERE 1                       =1 ";
	
    /**
     * The static block inserts the cert_task_action join before the certs_account join.
     */
    public static final String QUERY_EP_USERS_BY_PARAM_AND_TASK_UID;
    
    /**
     * The same task join added to the UDF form.
     */
    public static final String QUERY_EP_USERS_BY_PARAM_AND_TASK_UID_WITH_UDF;
	
    /**
     * Counts the role, account and entitlement assignments of a user in a
     * certification, grouped by summary risk
     */
    public static final String QUERY_GET_USER_RISK_COUNTS = 
            "select 'roleRiskCount' obj ,summary_risk , count(*)\n" +
            "from certds_user_role_asgn\n" +
            "where cert_id=? and user_id=?\n" +
            "group by summary_risk\n" +
            "union\n"+
            "select 'accountRiskCount',acc.summary_risk,count(*) \n" +
            "from certd_user_acct uacc join certs_account acc on uacc.account_id=acc.id\n" +
            "where uacc.cert_id=? and user_id=?\n" +
            "group by acc.summary_risk\n" +
            "union\n"+
            "select 'entitlementRiskCount',accatt.summary_risk,count(*)\n" +
            "from certd_acct_ent_asgn uatt join certs_acct_ent_asgn accatt on accatt.ID = uatt.account_attribute_id\n" +
            "where uatt.cert_id=? and user_id=?\n" +
            "group by accatt.summary_risk";
    
    /**
     * Binds certification id, then a role decision value. It counts undecided member rows of roles
     * whose own decision equals that value.
     */
    public static final String QUERY_COUNT_NON_CERTIFIED_ROLE_MEMBERS = 
    		"select count(certds_user_role_asgn.cert_id) \n" +
            "from certds_user_role_asgn \n" +
            "join certd_role on certds_user_role_asgn.role_id = certd_role.role_id \n" +
            "and certds_user_role_asgn.cert_id = certd_role.cert_id and certd_role.cert_id = ?\n" +
            "and certd_role.certified = ? \n" +
            "where certds_user_role_asgn.certified is null";
        
    /**
     * The same two binds; it counts undecided policies under roles with that role decision.
     */
    public static final String QUERY_COUNT_NON_CERTIFIED_ROLE_POLICIES =
            "select count(certd_role_policy.cert_id)\n" +
            "from certd_role_policy\n" +
            "join certd_role on certd_role_policy.role_id = certd_role.role_id\n" +
            "and certd_role.cert_id = certd_role_policy.cert_id and certd_role.cert_id = ?\n" +
            "and certd_role.certified = ?\n" +
            "where certd_role_policy.certified is null";
    
    /**
     * The same two binds; it counts undecided policy attributes under roles with that role
     * decision.
     */
    public static final String QUERY_COUNT_NON_CERTIFIED_POLICY_ATTRIBUTES_BY_CERTIFICATION = 
    		"select count(certd_pol_ent_defn.cert_id)\n" +
            "from certd_pol_ent_defn\n" +
            "join certd_role on certd_pol_ent_defn.role_id = certd_role.role_id\n" +
            "and certd_pol_ent_defn.cert_id = certd_role.cert_id and certd_role.cert_id = ?\n" +
            "and certd_role.certified = ?\n" +
            "where certd_pol_ent_defn.certified is null";
        
    /**
     * Binds certification, role and policy ids, and returns both tables' columns for each
     * attribute of the policy.
     */
    public static final String QUERY_GET_CERTS_POL_ENT_DEFN = 
            "select\n" +
            "certs_pol_ent_defn.*, \n" +
            "certd_pol_ent_defn.*\n" +
            "from\n" +
            "certs_pol_ent_defn, certd_pol_ent_defn\n" +
            "where\n" +
            "certs_pol_ent_defn.id = certd_pol_ent_defn.policy_attribute_id and\n" +
            "certd_pol_ent_defn.cert_id = ? and\n" +
            "certd_pol_ent_defn.role_id = ? and\n" +
            "certd_pol_ent_defn.policy_id = ?";
    
    /**
     * One bind, the attribute decision's entity id.
     */
    public static final String QUERY_GET_CERTS_POL_ENT_DEFN_BY_ENTITY_ID = 
            "select\n" +
            "certs_pol_ent_defn.*, \n" +
            "certd_pol_ent_defn.*\n" +
            "from\n" +
            "certs_pol_ent_defn, certd_pol_ent_defn\n" +
            "where\n" +
            "certs_pol_ent_defn.id = certd_pol_ent_defn.policy_attribute_id and\n" +
            "certd_pol_ent_defn.entity_id = ?";
        
    /**
     * Binds certification id, then role id, and returns each policy of the role with its decision
     * columns.
     */
    public static final String QUERY_GET_CERTS_POLICY_BY_ROLE = 
            "select\n" +
            "certs_policy.*, certd_role_policy.role_id, certd_role_policy.cert_id,\n" +
            "certd_role_policy.certified, certd_role_policy.comments as cert_comments,\n" +
            "certd_role_policy.certified_by, certification_date,\n" +
            "certd_role_policy.remediation_status,certd_role_policy.remediation_date,\n" +
            "certd_role_policy.remediation_comments, certd_role_policy.status_end_date,\n"+
            "certd_role_policy.isrequired,\n" +
            "certd_role_policy.last_reviewer_id\n" +
            "from\n" +
            "certs_policy, certd_role_policy\n" +
            "where\n" +
            "certs_policy.id = certd_role_policy.policy_id and\n" +
            "certd_role_policy.cert_id = ? and\n" +
            "certd_role_policy.role_id = ?";
    
    /**
     * Three binds: certification, role and policy ids; it returns at most that one policy
     * decision.
     */
    public static final String QUERY_GET_CERTS_POLICY_BY_ID = 
            "select\n" +
            "certs_policy.*, certd_role_policy.role_id, certd_role_policy.cert_id,\n" +
            "certd_role_policy.certified, certd_role_policy.comments as cert_comments,\n" +
            "certd_role_policy.certified_by, certification_date,\n" +
            "certd_role_policy.remediation_status,certd_role_policy.remediation_date,\n" +
            "certd_role_policy.remediation_comments, certd_role_policy.status_end_date,\n"+
            "certd_role_policy.last_action, certd_role_policy.last_reviewer_id, certd_role_policy.last_reviewer_task_uid, certd_role_policy.entity_id, certd_role_policy.parent_entity_id,\n" +
            "certd_role_policy.isrequired\n" +
            "from\n" +
            "certs_policy, certd_role_policy\n" +
            "where\n" +
            "certs_policy.id = certd_role_policy.policy_id and\n" +
            "certd_role_policy.cert_id = ? and\n" +
            "certd_role_policy.role_id = ? and\n" +
            "certd_role_policy.policy_id = ?";
        
    /**
     * One bind, the policy decision's entity id.
     */
    public static final String QUERY_GET_CERTS_POLICY_BY_ENTITY_ID = 
            "select\n" +
            "certs_policy.*, certd_role_policy.role_id, certd_role_policy.cert_id,\n" +
            "certd_role_policy.certified, certd_role_policy.comments as cert_comments,\n" +
            "certd_role_policy.certified_by, certification_date,\n" +
            "certd_role_policy.remediation_status,certd_role_policy.remediation_date,\n" +
            "certd_role_policy.remediation_comments, certd_role_policy.status_end_date,\n"+
            "certd_role_policy.last_action, certd_role_policy.last_reviewer_id, certd_role_policy.last_reviewer_task_uid, certd_role_policy.isrequired\n" +
            "from\n" +
            "certs_policy, certd_role_policy\n" +
            "where\n" +
            "certs_policy.id = certd_role_policy.policy_id and\n" +
            "certd_role_policy.entity_id = ?";
        
    /**
     * One bind, the role key; it returns the USG rows of that key, one per member.
     */
    public static final String QUERY_GET_ROLE_USER_ASSOCIATION_BY_ROLE = 
            "SELECT UGP_KEY,\n" +
            "USR_KEY,\n" +
            "RUL_KEY,\n" +
            "REQUEST_KEY,\n" +
            "USG_RULE_BASED,\n" +
            "USG_DATA_LEVEL,\n" +
            "USG_CREATE,\n" +
            "USG_CREATEBY,\n" +
            "USG_UPDATE,\n" +
            "USG_UPDATEBY,\n" +
            "USG_NOTE,\n" +
            "USG_ROWVER,\n" +
            "USG_SUMMARY_RISK,\n" +
            "USG_ITEM_RISK,\n" +
            "USG_SOD_RISK,\n" +
            "USG_OPEN_SOD_VIOLATION,\n" +
            "USG_LAST_CERT_DECISION,\n" +
            "USG_LAST_CERT_RISK,\n" +
            "USG_RISK_UPDATE_DATE,\n" +
            "USG_PROV_MECHANISM,\n" +
            "USG_PROV_BY,\n" +
            "USG_PROV_MECH_RISK\n" +
            "FROM USG\n" +
            "WHERE UGP_KEY = ?";
        
    /**
     * This query will allow the caller the ability to retrieve all account IdC
     * certification users that match the status which is specified
     */
    public static final String QUERY_GET_CERTS_USER_BY_ACCOUNT_STATUS = 
            "select distinct certs_user.* from certs_user, certd_user_acct where\n" +
            "certs_user.id = certd_user_acct.user_id and certd_user_acct.cert_id = ? and certd_user_acct.certified = ? \n" +
            "union\n" +
            "select distinct certs_user.* from certs_user, certd_acct_ent_asgn where\n" +
            "certs_user.id = certd_acct_ent_asgn.user_id and certd_acct_ent_asgn.cert_id = ? and certd_acct_ent_asgn.certified = ?\n";


    /**
     * This query will allow the caller the ability to retrieve all role IdC
     * certification users that match the status which is specified
     */
    public static final String QUERY_GET_CERTS_USER_BY_USER_ROLE_STATUS = 
            "select distinct certs_user.* from certs_user, certds_user_role_asgn\n" +
            "where\n" +
            "certs_user.id = certds_user_role_asgn.user_id AND\n" +
            "certds_user_role_asgn.cert_id = ? AND\n" +
            "certds_user_role_asgn.certified = ?\n";
        
    /**
     * Binds the item risk, then the caller appends the parenthesized role key list after IN. It
     * returns the listed roles whose catalog entry, of type 'Role', has that risk.
     */
    public static final String GET_OIM_ROLES_BY_ITEM_RISK = 
            " select ugp_key\n" +
            "from ugp\n" +
            "join catalog on catalog.entity_type='Role' and catalog.item_risk = ? and catalog.entity_key=ugp.ugp_key\n" +
            "where ugp.ugp_key in ";  
        
    /**
     * Binds certification id, then decision value, and returns each matching attr_value_id once.
     */
    public static final String QUERY_CERTS_ENT_DEFN_BY_CERTIFIED_STATUS = 
            "select distinct attr_value_id\n"+
            " from certds_ent_asgn\n"+
            " where cert_id = ? and certified = ?\n";

    /**
     * Returns the primary key of the entitlement assignment for the given
     * entitlement, user and account instance
     */
    public static final String QUERY_GET_ENT_ASSIGN_KEY = 
            "select ent_assign_key\n"+
            " from ent_assign\n"+
            " where ent_list_key = ? and usr_key = ? and oiu_key = ? ";

    /**
     * This query will be used to update a given remediation request ID
     * within an IdC endpoint attribute correlated with the given certification
     */
    public static final String QUERY_UPDATE_REMEDIATON_REQ_FOR_ENDPOINT_USER = 
            "update certds_ent_asgn \n" +
            "set remediation_req_id = ? where\n" +
            "cert_id = ? and attr_value_id = ? and \n" +
            "user_id = ? and account_id = ? ";

    /**
     * Returns the creation date of the latest certification that contains the
     * user with the given login
     */
    public static final String GET_LAST_CERT_CREATE_DATE_FOR_USER = 
            "select max(cert_certs.createdate)\n" +
            "from cert_certs join certd_user on cert_certs.id = certd_user.cert_id\n" +
            "join certs_user on certd_user.user_id = certs_user.id\n" +
            "where certs_user.username = ?";

    /**
     * Built in the static block, as are the five page 1 queries after it. All six emit the same
     * column aliases in the same order, so a change to one needs the same change in the others.
     */
    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES;

    /**
     * The roles page with the task join placed before its usr join.
     */
    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES_WITH_TASK_UID;

    /**
     * Application instances are keyed by certs_account.certs_app_inst_id and have no owner or
     * category, so those columns are NULL.
     */
    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES;

    /**
     * The instances page with the task join placed before its catalog UDF join.
     */
    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES_WITH_TASK_UID;

    /**
     * Entitlements are keyed by ent_defn_id, with the name falling back to the raw attribute
     * value.
     */
    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS;

    /**
     * The entitlements page with the task join placed before its usr join.
     */
    public static final String QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS_WITH_TASK_UID;

    /**
     * This query will be used for updating the application instance snapshot of
     * all IdC accounts which match a given endpoint and belong to a given
     * certification
     */
    public static final String QUERY_UPDATE_APP_INST_SNAPSHOT_FOR_IDC_ACCOUNTS =
            "update certs_account \n" +
            "set certs_app_inst_id = ? where\n" +
            "endpoint_id = ? and id in (select distinct account_id from certd_user_acct where cert_id =  ?  )\n";

    /**
     * This query will be used for retrieving the latest ID of a given possible
     * entitlement associated with an IdC endpoint. The given parameters in
     * order are as follows:
     *
     * 1. ENTITLEMENT_DEFINITION_ID 2. CERTIFICATION_ID
     *
     */
    public static final String QUERY_GET_ACCT_ENT_ASSGN_ID =
            "select max(certs_acct_ent_asgn.id) from certs_acct_ent_asgn,certd_acct_ent_asgn,certs_account where\n" +
            "certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id and\n" +
            "certs_acct_ent_asgn.account_id = certs_account.id and\n" +
            "certd_acct_ent_asgn.account_id = certs_account.id and certs_acct_ent_asgn.ent_defn_id = ?\n" +
            "and certd_acct_ent_asgn.cert_id = ? \n ";

    /**
     * Built in the static block; STATUS_REVOKED is joined into the text as a literal, not bound.
     */
    public static final String QUERY_GET_REVOKED_POLICY_ATTR_DETAILS;

    /**
     * Built in the static block; it returns the newest events first.
     */
    public static final String QUERY_GET_ACTION_HISTORY_FOR_CERTIFY_EVENTS;

    /**
     * This query will allow us to get the list of all certification definitions
     */
    public static final String QUERY_GET_CERT_DEFINITIONS = "SELECT CERT_DEFN.* FROM CERT_DEFN";

    /**
     * Binds nothing and counts every row of CERT_DEFN.
     */
    public static final String QUERY_GET_COUNT_OF_CERT_DEFINITION = "SELECT COUNT(*) FROM CERT_DEFN";

    /**
     * This query will allow us to get the distinct map names of the custom
     * access reviewers
     */
    public static final String QUERY_GET_DISTINCT_CAR_MAP_NAMES = "SELECT DISTINCT MAP_NAME FROM CERT_CUSTOM_ACCESS_REVIEWERS";

    /**
     * Binds nothing and returns every listener row.
     */
    public static final String QUERY_GET_EVENT_LISTENERS = "SELECT CERT_EVT_LSNR.* FROM CERT_EVT_LSNR";

    /**
     * Binds nothing and counts every listener row.
     */
    public static final String QUERY_GET_COUNT_OF_EVENT_LISTENERS = "SELECT COUNT(*) FROM CERT_EVT_LSNR";

    /**
     * Not final: the static block assigns a copy of USER_SNAPSHOT_FILTER_MAP, but any code can
     * replace the reference later.
     */
    public static Map<String,QueryParam> ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW;
    /**
     * A separate copy of USER_SNAPSHOT_FILTER_MAP; changes to it do not touch
     * ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW.
     */
    public static Map<String,QueryParam> ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW;
    /**
     * A third independent copy of USER_SNAPSHOT_FILTER_MAP.
     */
    public static Map<String,QueryParam> IDC_USER_ATTRIBUTE_FILTER_MAP_NEW;

    /**
     * A mutable ArrayList of three UPPER-wrapped user columns; anything added to it later is
     * shared by all readers.
     */
    public static List<QueryParam> ANY_ATTRIBUTE_PARAMS;
    /**
     * Together with UDF_ATTR_VALUE_KEY, the two keys used in both USER_UDF_COLUMN_MAP and
     * CATALOG_UDF_COLUMN_MAP. The same lookup key therefore gives the user or the catalog column,
     * depending on the map.
     */
    public static String UDF_ATTR_KEY;
    public static String UDF_ATTR_VALUE_KEY;
    /**
     * CERTS_USR_UDF.MDS_ATTR, a table that only the *_UDF queries and the two flat-by-endpoint
     * queries join.
     */
    public static String USER_UDF_COLUMN_NAME;
    public static String USER_UDF_VALUE_NAME;
    /**
     * CERTS_CATALOG_UDF.UDF_ATTR_NAME, a table joined by the full flat forms, the endpoint queries
     * and the rotated view.
     */
    public static String CATALOG_UDF_COLUMN_NAME;
    public static String CATALOG_UDF_VALUE_NAME;

    /**
     * A copy of IDC_ROLE_RESOLV_MAP taken during class initialization.
     */
    public static Map<String,QueryParam> IDC_ROLE_RESOLV_MAP_NEW;
    /**
     * A copy of FLAT_PREDEF_ROLE_MAP made after fixed() filled it, so it holds the same five keys.
     */
    public static Map<String,QueryParam> FLAT_PREDEF_ROLE_MAP_NEW;

    /**
     * A copy of IDC_ACCOUNT_RESOLV_MAP.
     */
    public static Map<String,QueryParam> IDC_ACCOUNT_RESOLV_MAP_NEW;
    /**
     * A copy of FLAT_PREDEF_ACCOUNT_MAP, holding its five certd_user_acct clauses.
     */
    public static Map<String,QueryParam> FLAT_PREDEF_ACCOUNT_MAP_NEW;

    /**
     * A copy of IDC_ACCOUNT_ATTR_RESOLV_MAP; IDC_ACCOUNT_ATTR_RESOLV_MAP_PH2_NEW is another copy
     * of the same source.
     */
    public static Map<String,QueryParam> IDC_ACCOUNT_ATTR_RESOLV_MAP_NEW;
    public static Map<String,QueryParam> IDC_ACCOUNT_ATTR_RESOLV_MAP_PH2_NEW;
    /**
     * A copy of FLAT_PREDEF_ACCOUNT_ATTR_MAP, holding its certd_acct_ent_asgn clauses.
     */
    public static Map<String,QueryParam> FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW;
    /**
     * A copy of CATALOG_INFO_FILTER_PARAM_MAP.
     */
    public static Map<String,QueryParam> CATALOG_INFO_FILTER_PARAM_MAP_NEW;

    /**
     * Holds two entries, udfAttrName to CERTS_USR_UDF.MDS_ATTR and udfAttrValue to
     * CERTS_USR_UDF.UDF_VALUE.
     */
    public static Map<String,String> USER_UDF_COLUMN_MAP;
    /**
     * Holds two entries, udfAttrName to CERTS_CATALOG_UDF.UDF_ATTR_NAME and udfAttrValue to
     * CERTS_CATALOG_UDF.UDF_VALUE.
     */
    public static Map<String,String> CATALOG_UDF_COLUMN_MAP;

    /**
     * The copy that phase2() returns; it starts with the same four entries as
     * PREDEF_ROLE_MEMBERS_MAP_PH2PG2.
     */
    public static Map<String,QueryParam> PREDEF_ROLE_MEMBERS_MAP_PH2PG2_NEW;
    public static Map<String,QueryParam> IDC_ROLE_USER_ATTRIBUTE_SORT_MAP_NEW;
    /**
     * Copied from IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP, not from a PH2PG2 source.
     */
    public static Map<String,QueryParam> IDC_ROLE_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW;
    /**
     * Copied from IDC_USER_ATTRIBUTE_FILTER_MAP.
     */
    public static Map<String,QueryParam> IDC_USER_PH2PG1_FILTER_MAP_NEW;
    /**
     * phase2() returns this copy, with certificationId, endPointId, taskUid and entityType.
     */
    public static Map<String,QueryParam> PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2_NEW;    
    public static Map<String,QueryParam> IDC_ACCT_USER_SORT_PH2PG2_RESOLVE_MAP_NEW;
    public static Map<String,QueryParam> IDC_ACCT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW;

    /**
     * Final, assigned from phase2(); it holds certificationId, entDefnId, taskUid and entityType.
     */
    public static final Map<String,QueryParam> PREDEF_ENT_DEF_MAP_PH2PG2_NEW;

    /**
     * Final copy of IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLV_MAP.
     */
    public static final Map<String,QueryParam> IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLVE_MAP_NEW;
    public static Map<String,QueryParam> IDC_ENT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_ROLE_ATTRIBUTE_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_ROLE_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW;

    public static Map<String,QueryParam> IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW;

    public static Map<String,QueryParam> IDC_POLICY_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_POLICY_FILTER_MAP_BY_TASK_UID_NEW;

    public static Map<String,QueryParam> IDC_POLICY_ATTRIBUTE_FILTER_MAP_NEW;
    public static Map<String,QueryParam> IDC_POLICY_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW;

    public static Map<String, QueryParam> EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_CERT_SORT_RESOLVE_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_CERT_PREDEF_MAP_NEW;
    /**
     * Holds only a taskUid clause on cert_task_action.
     */
    public static Map<String, QueryParam> EP_ATTR_VALS_TASKUID_PREDEF_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_BY_TASK_UID_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_FILTER_PARAM_MAP_NEW;
    public static Map<String, QueryParam> EP_ATTR_VALS_FILTER_PARAM_MAP_BY_TASK_UID_NEW;

    public static Map<String,QueryParam> EP_USER_PARAM_RESOLVE_MAP_NEW;
    public static Map<String,QueryParam> EP_USER_SORT_RESOLVE_MAP_NEW;
    public static Map<String,QueryParam> EP_USER_PREDEF_MAP_NEW;
    public static Map<String,QueryParam> EP_USER_VALS_FILTER_PARAM_MAP_NEW;

    /**
     * A copy of CERT_DEF_SORT_PARAM_MAP that additionally holds name mapped to CERT_NAME.
     */
    public static Map<String,QueryParam> CERT_DEF_SORT_PARAM_MAP_NEW;
    /**
     * Holds only the name entry, mapped to CERT_NAME.
     */
    public static Map<String,QueryParam> CERT_DEF_FILTER_PARAM_MAP_NEW;

    /**
     * Final; it holds only name mapped to LSNR_NAME.
     */
    public static final Map<String, QueryParam> EVENT_LISTENER_SORT_PARAM_MAP_NEW;
    public static Map<String, QueryParam> EVENT_LISTENER_FILTER_PARAM_MAP_NEW;

    static {
        // Each *_AND_TASK_UID form joins the item's decision row to the reviewer's task action by
        // entity id; the task uid itself is bound through the "taskUid" entry of the predefined
        // maps below, so the text takes no value of its own.
        String taskJoinRole = " inner join cert_task_action on certds_user_role_asgn.entity_id = cert_task_action.entity_id";
        // Each task join starts with a space, so it can be placed directly after a join condition
        // without fusing tokens.
        String taskJoinAcct = " inner join cert_task_action on certd_user_acct.entity_id = cert_task_action.entity_id";
        String taskJoinAttr = " inner join cert_task_action on certd_acct_ent_asgn.entity_id = cert_task_action.entity_id";
        // The owner text exactly as the three lite forms write it; the full forms swap it for the
        // usr columns plus SOD_RISK.
        String ownerCols = "'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN";
        String usrOwnerCols = "usr.usr_display_name as DATA_OWNER_DISPLAY_NAME, usr.usr_login as DATA_OWNER_LOGIN";
        // Ends on "= ", so each use appends the key column of the item's table, then the entity
        // type condition.
        String catalogUdf = " left join certs_catalog_udf on certs_catalog_udf.idc_entity_key = ";

        // the full forms also give the item's SOD_RISK, and its RESULT_TYPE as a NUMBER, as the flat list of a user's entitlements reads them
        FLAT_BY_ROLE_AND_TASK_UID_LITE = FLAT_BY_ROLE_LITE.replace("\n WHERE", taskJoinRole + "\n WHERE");
        // Swaps the owner columns (adding SOD_RISK after them), casts RESULT_TYPE, and adds the
        // usr and catalog UDF left joins before the WHERE. Each replace needs its exact snippet;
        // if one finds nothing, the others still apply and the result is a half-changed query.
        FLAT_BY_ROLE = FLAT_BY_ROLE_LITE.replace(ownerCols, usrOwnerCols + ", certds_user_role_asgn.sod_risk AS SOD_RISK")
            .replace("1 as RESULT_TYPE", "CAST(1 AS NUMBER) as RESULT_TYPE").replace("\n WHERE",
            " left join usr on usr.usr_key = certs_role.data_owner" + catalogUdf + "certs_role.id and certs_catalog_udf.entity_type = "
            + CertificationConstants.EntityType.ROLE.key() + "\n WHERE");
        // The task join goes after the catalog UDF join, just before the WHERE.
        FLAT_BY_ROLE_AND_TASK_UID = FLAT_BY_ROLE.replace("\n WHERE", taskJoinRole + "\n WHERE");

        // Uses "\nWHERE" with no space, the account lite form's own anchor.
        FLAT_BY_ACCOUNTS_AND_TASK_UID_LITE = FLAT_BY_ACCOUNTS_LITE.replace("\nWHERE", taskJoinAcct + "\nWHERE");
        // The catalog UDF join for accounts is keyed on certs_account.certs_app_inst_id with the
        // application instance entity type. SOD_RISK is added in the same position as in the role
        // form, so the full forms stay column for column alike.
        FLAT_BY_ACCOUNTS = FLAT_BY_ACCOUNTS_LITE.replace(ownerCols, usrOwnerCols + ", certs_account.sod_risk AS SOD_RISK")
            .replace("2 as RESULT_TYPE", "CAST(2 AS NUMBER) as RESULT_TYPE").replace("\nWHERE",
            " left join usr on usr.usr_key = certs_account.data_owner" + catalogUdf + "certs_account.certs_app_inst_id and certs_catalog_udf.entity_type = "
            + CertificationConstants.EntityType.APPLICATION_INSTANCE.key() + "\nWHERE");
        // The task join is added after the usr and catalog joins of the full account form.
        FLAT_BY_ACCOUNTS_AND_TASK_UID = FLAT_BY_ACCOUNTS.replace("\nWHERE", taskJoinAcct + "\nWHERE");

        // Must match FLAT_BY_ACCOUNT_ATTRS_LITE's FROM character for character, newlines and
        // single spaces included.
        String attrFrom = "FROM certs_acct_ent_asgn,\n certd_acct_ent_asgn,\n certs_account WHERE";
        // Attaches the task join to certd_acct_ent_asgn inside the comma-separated list, so the
        // existing WHERE join conditions stay untouched.
        FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID_LITE = FLAT_BY_ACCOUNT_ATTRS_LITE.replace(attrFrom,
            "FROM certs_acct_ent_asgn,\n certd_acct_ent_asgn" + taskJoinAttr + ",\n certs_account WHERE");
        // The usr and catalog UDF joins attach to certs_acct_ent_asgn, the first FROM item, with
        // the entitlement definition entity type.
        FLAT_BY_ACCOUNT_ATTRS = FLAT_BY_ACCOUNT_ATTRS_LITE.replace(ownerCols, usrOwnerCols + ", certs_acct_ent_asgn.sod_risk AS SOD_RISK")
            .replace("3 as RESULT_TYPE", "CAST(3 AS NUMBER) as RESULT_TYPE").replace(attrFrom,
            "FROM certs_acct_ent_asgn left join usr on usr.usr_key = certs_acct_ent_asgn.data_owner"
            + catalogUdf + "certs_acct_ent_asgn.ent_defn_id and certs_catalog_udf.entity_type = "
            + CertificationConstants.EntityType.ENTITLEMENT_DEFINITION.key() + ",\n certd_acct_ent_asgn,\n certs_account WHERE");
        // Here the anchor is ",\n certd_acct_ent_asgn,", because the full form's FROM no longer
        // matches attrFrom.
        FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID = FLAT_BY_ACCOUNT_ATTRS.replace(",\n certd_acct_ent_asgn,", ",\n certd_acct_ent_asgn" + taskJoinAttr + ",");

        // cert_id first, then the task uid, then the appended IN list
        QUERY_GET_USER_CERT_ROLE_EID_BY_ROLE_ID_AND_TASK_UID = "SELECT certds_user_role_asgn.entity_id\n" +
            "FROM certds_user_role_asgn" + taskJoinRole + "\n" +
            "WHERE \ncertds_user_role_asgn.cert_id = ?\nAND cert_task_action.task_uid = ?\nAND certds_user_role_asgn.role_id IN ";
        // Binds certification id, then task uid, then the caller's endpoint id list after IN.
        QUERY_GET_USER_CERT_ACCOUNT_EID_BY_APP_INSTANCE_ID_AND_TASK_UID = "SELECT certd_user_acct.entity_id\n" +
            "FROM certd_user_acct" + taskJoinAcct + ",certs_account\n" +
            "WHERE \ncertd_user_acct.account_id = certs_account.ID\nAND certd_user_acct.cert_id = ?\n" +
            "AND cert_task_action.task_uid = ?\nAND certs_account.endpoint_id IN ";
        // Binds certification id, then task uid, then the caller's entitlement definition id list
        // after IN.
        QUERY_GET_USER_CERT_ACC_ATTR_EID_BY_APP_INSTANCE_ID_AND_TASK_UID = "SELECT certd_acct_ent_asgn.entity_id\n" +
            "FROM certd_acct_ent_asgn" + taskJoinAttr + ",certs_acct_ent_asgn\n" +
            "WHERE \ncertd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.ID\nAND certd_acct_ent_asgn.cert_id = ?\n" +
            "AND cert_task_action.task_uid = ?\nAND certs_acct_ent_asgn.ent_defn_id IN ";

        // Binds: new reviewer id, new task uid, entity type, reviewer type, entity type, entity id
        // twice. The item's own action and the actions of its child items move to the new task.
        String reviewerUpdate = "UPDATE CERT_TASK_ACTION\n" +
            "SET REVIEWER_ID = ?, TASK_UID = ?\n" +
            "WHERE ((ENTITY_TYPE = ? AND REVIEWER_TYPE = ?) OR PARENT_ENTITY_TYPE = ?)\n" +
            "AND (ENTITY_ID = ? OR PARENT_ENTITY_ID = ?)\nAND CERT_STATE ";
        // STATE_PHASE_1 is concatenated as text, so this form matches exactly that one state.
        QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_FOR_USERS = reviewerUpdate + "= " + CertificationConstants.STATE_PHASE_1;
        // Accepts STATE_PHASE_1 and STATE_PHASE_1_D; the constants' values are joined into the
        // text.
        QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES = reviewerUpdate + "IN (" + CertificationConstants.STATE_PHASE_1
            + ", " + CertificationConstants.STATE_PHASE_1_D + ")";
        // Accepts STATE_PHASE_2 and STATE_PHASE_2_D.
        QUERY_UPDATE_PHASE2_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES = reviewerUpdate + "IN (" + CertificationConstants.STATE_PHASE_2
            + ", " + CertificationConstants.STATE_PHASE_2_D + ")";

        // The task join goes before the UDF join, after the certs_app_inst join.
        GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID = GET_IDCACCOUNTS_FLAT_BY_ENDPOINT.replace("\nLEFT JOIN CERTS_USR_UDF", taskJoinAcct + "\nLEFT JOIN CERTS_USR_UDF");
        // Anchored on the lite text's "\n WHERE 1=1".
        GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID_LITE = GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_LITE.replace("\n WHERE 1=1", taskJoinAcct + "\n WHERE 1=1");
        // The task join is inserted right after the certd_acct_ent_asgn join, before certs_user is
        // joined.
        GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID = GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT.replace(" join certs_user on", taskJoinAttr + " join certs_user on");
        // The same insertion, made in the lite attribute query.
        GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID_LITE = GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_LITE.replace(" join certs_user on", taskJoinAttr + " join certs_user on");

        // The certification id is appended by the caller's predefined "AND CERTD_APP_INST.CERT_ID = ".
        String appInstCols = "SELECT DISTINCT CERTS_APP_INST.*, CERTD_APP_INST.CERT_ID, CERTD_APP_INST.ENDPOINT_ID,\n" +
            "CERTD_APP_INST.CERTIFIED, CERTD_APP_INST.COMMENTS AS CERT_COMMENTS, UPPER(CERTD_APP_INST.CERTIFIED_BY) AS CERTIFIED_BY,\n" +
            "CERTD_APP_INST.CERTIFICATION_DATE, CERTD_APP_INST.STATUS_END_DATE, CERTD_APP_INST.ENTITY_ID, CERTD_APP_INST.PARENT_ENTITY_ID,\n" +
            "USR.USR_DISPLAY_NAME AS DATA_OWNER_DISPLAY_NAME, USR.USR_LOGIN AS DATA_OWNER_LOGIN,\n";
        // The catalog UDF left join uses the application instance entity type and is keyed on
        // CERTS_APP_INST.ID.
        String appInstFrom = "FROM CERTS_APP_INST\nJOIN CERTD_APP_INST ON CERTS_APP_INST.ID = CERTD_APP_INST.ENDPOINT_ID\n" +
            "LEFT JOIN USR ON USR.USR_KEY = CERTS_APP_INST.DATA_OWNER\n" +
            "LEFT JOIN CERTS_CATALOG_UDF ON CERTS_CATALOG_UDF.IDC_ENTITY_KEY = CERTS_APP_INST.ID AND CERTS_CATALOG_UDF.ENTITY_TYPE = "
            + CertificationConstants.EntityType.APPLICATION_INSTANCE.key() + "\n";
        // Last action columns come from CERTD_APP_INST itself.
        QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION = appInstCols +
            "CERTD_APP_INST.LAST_ACTION, CERTD_APP_INST.LAST_REVIEWER_ID, CERTD_APP_INST.LAST_REVIEWER_TASK_UID\n" + appInstFrom + "WHERE 1=1 ";
        // Last action columns come from CERT_TASK_ACTION, joined on the decision's entity id.
        QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION_BY_TASKUID = appInstCols +
            "CERT_TASK_ACTION.ACTION AS LAST_ACTION, CERT_TASK_ACTION.REVIEWER_ID AS LAST_REVIEWER_ID, CERT_TASK_ACTION.TASK_UID AS LAST_REVIEWER_TASK_UID\n" +
            appInstFrom + "JOIN CERT_TASK_ACTION ON CERTD_APP_INST.ENTITY_ID = CERT_TASK_ACTION.ENTITY_ID\nWHERE 1=1 ";

        // These start at the FROM target: the caller puts "SELECT <columns> FROM " before them.
        QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE = "CERTS_ACCOUNT\n" +
            "JOIN CERTD_USER_ACCT ON CERTS_ACCOUNT.ID = CERTD_USER_ACCT.ACCOUNT_ID\n" +
            "JOIN CERTS_USER ON CERTS_USER.ID = CERTD_USER_ACCT.USER_ID\nWHERE 1=1 ";
        // The task join is placed on its own line before the WHERE.
        QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE_AND_TASK_UID = QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE.replace("\nWHERE", "\n" + taskJoinAcct + "\nWHERE");
        // The tail joins the entitlement assignment, its account and its user, and ends open for
        // appended clauses.
        QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE = "CERTS_ACCT_ENT_ASGN\n" +
            "JOIN CERTD_ACCT_ENT_ASGN ON CERTS_ACCT_ENT_ASGN.ID = CERTD_ACCT_ENT_ASGN.ACCOUNT_ATTRIBUTE_ID\n" +
            "JOIN CERTS_ACCOUNT ON CERTS_ACCT_ENT_ASGN.ACCOUNT_ID = CERTS_ACCOUNT.ID\n" +
            "JOIN CERTS_USER ON CERTS_USER.ID = CERTD_ACCT_ENT_ASGN.USER_ID\nWHERE 1=1 ";
        // The task join is attached to certd_acct_ent_asgn, in the same way as the account tail.
        QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE_AND_TASK_UID = QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE.replace("\nWHERE", "\n" + taskJoinAttr + "\nWHERE");

        // Role members: same binds as the plain batch queries, then the task uid.
        QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_TASK_UID = QUERY_GET_IDC_ROLE_MEMBERS_BATCH.replace("certs_user, certds_user_role_asgn\n",
            "certs_user, certds_user_role_asgn" + taskJoinRole + "\n") + " and cert_task_action.task_uid = ? ";
        // Anchored on "\nwhere\n", which appears once, in the UDF batch text.
        QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_TASK_UID_AND_UDF = QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_UDF.replace("\nwhere\n",
            taskJoinRole + "\nwhere\n") + " and cert_task_action.task_uid = ? ";

        // Phase 2 page 2 without a task: the last action comes from the decision row itself.
        QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2 = withoutTask(QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_TASKUID, "CERTDS_USER_ROLE_ASGN");
        // The task-free forms no longer name CERT_TASK_ACTION, so the taskUid and entityType
        // entries of the phase 2 maps must not be appended to them.
        QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_WITH_UDF = withoutTask(QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_TASKUID_WITH_UDF, "CERTDS_USER_ROLE_ASGN");
        // The role member count loses its third FROM table and the entity id join condition.
        QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2 = withoutTask(QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_TASKUID, "CERTDS_USER_ROLE_ASGN");
        QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_WITH_UDF = withoutTask(QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_TASKUID_WITH_UDF, "CERTDS_USER_ROLE_ASGN");
        // withoutTask here maps the LAST_ACTION, LAST_REVIEWER_ID and LAST_REVIEWER_TASK_UID
        // columns to CERTD_USER_ACCT.
        QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2 = withoutTask(QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_TASKUID, "CERTD_USER_ACCT");
        QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_WITH_UDF = withoutTask(QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_TASKUID_WITH_UDF, "CERTD_USER_ACCT");
        // The account count becomes a two-table count of CERTS_ACCOUNT and CERTD_USER_ACCT.
        QUERY_GET_APP_INSTANCE_ACCOUNTS_COUNT_PH2PG2 = withoutTask(QUERY_GET_APP_INSTANCE_ACCOUNTS_COUNT_PH2PG2_TASKUID, "CERTD_USER_ACCT");
        // Here the last action columns come from CERTD_ACCT_ENT_ASGN.
        QUERY_GET_ENT_DEF_PH2PG2 = withoutTask(QUERY_GET_ENT_DEF_PH2PG2_TASKUID, "CERTD_ACCT_ENT_ASGN");
        QUERY_GET_ENT_DEF_PH2PG2_WITH_UDF = withoutTask(QUERY_GET_ENT_DEF_PH2PG2_TASKUID_WITH_UDF, "CERTD_ACCT_ENT_ASGN");
        // The entitlement count keeps its USR join and drops only CERT_TASK_ACTION.
        QUERY_GET_ENT_DEF_COUNT_PH2PG2 = withoutTask(QUERY_GET_ENT_DEF_COUNT_PH2PG2_TASKUID, "CERTD_ACCT_ENT_ASGN");
        QUERY_GET_ENT_DEF_COUNT_PH2PG2_WITH_UDF = withoutTask(QUERY_GET_ENT_DEF_COUNT_PH2PG2_TASKUID_WITH_UDF, "CERTD_ACCT_ENT_ASGN");

        // Role policies and their attributes, on the joins of the two count queries.
        QUERY_GET_IDC_ROLE_POLICY_BATCH = QUERY_GET_IDC_ROLE_POLICY_COUNT.replace("count(certd_role_policy.policy_id)",
            "distinct certs_policy.*, certd_role_policy.role_id, certd_role_policy.cert_id, certd_role_policy.certified,\n" +
            "certd_role_policy.comments as cert_comments, certd_role_policy.certified_by, certd_role_policy.certification_date,\n" +
            "certd_role_policy.status_end_date, certd_role_policy.isrequired, certd_role_policy.last_action, certd_role_policy.last_reviewer_id,\n" +
            "certd_role_policy.last_reviewer_task_uid, certd_role_policy.entity_id, certd_role_policy.parent_entity_id") + "where 1=1 ";
        // The anchor is the "where 1=1 " that the batch appended, so the task join is placed right
        // before it.
        QUERY_GET_IDC_ROLE_POLICY_BATCH_BY_TASK_UID = QUERY_GET_IDC_ROLE_POLICY_BATCH.replace("where 1=1 ",
            "join cert_task_action on certd_role_policy.entity_id = cert_task_action.entity_id\nwhere 1=1 ");
        // Keeps the count's USR left join, so the owner columns may be NULL.
        QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH = QUERY_GET_IDC_POLICY_ATTRIBUTE_COUNT.replace("count(certs_pol_ent_defn.id)",
            "distinct certs_pol_ent_defn.*, certd_pol_ent_defn.cert_id, certd_pol_ent_defn.certified, certd_pol_ent_defn.comments as cert_comments,\n" +
            "certd_pol_ent_defn.certified_by, certd_pol_ent_defn.certification_date, certd_pol_ent_defn.entity_id, certd_pol_ent_defn.parent_entity_id,\n" +
            "usr.usr_display_name as data_owner_display_name, usr.usr_login as data_owner_login");
        // The task join is placed before "left join usr", after the app instance join.
        QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH_BY_TASK_UID = QUERY_GET_IDC_ROLE_POLICY_ATTRIBUTE_BATCH.replace("left join usr",
            "join cert_task_action on certd_pol_ent_defn.entity_id = cert_task_action.entity_id\nleft join usr");

        // The task join is placed between the assignment join and the certs_account join.
        QUERY_EP_USERS_BY_PARAM_AND_TASK_UID = QUERY_EP_USERS_BY_PARAM.replace("\nJOIN certs_account",
            "\nJOIN cert_task_action\nON certds_ent_asgn.entity_id = cert_task_action.entity_id\nJOIN certs_account");
        // The same task join insertion for the UDF form.
        QUERY_EP_USERS_BY_PARAM_AND_TASK_UID_WITH_UDF = QUERY_EP_USERS_BY_PARAM_WITH_UDF.replace("\nJOIN certs_account",
            "\nJOIN cert_task_action\nON certds_ent_asgn.entity_id = cert_task_action.entity_id\nJOIN certs_account");

        // Page 1 of the rotated view: each role, application instance and entitlement that the
        // users of the certification hold, once, in the columns of a catalog item.
        String rotatedTail = "NULL AS DELEGATED_REVIEWER_ID, NULL AS DELEGATED_REVIEWER_NAME, NULL AS DELEGATED_REVIEWER_LOGIN,\n";
        // Per-assignment risk columns are NULL here. A DISTINCT list that included them would give
        // one row per differing risk value instead of one row per item.
        String noRisk = "NULL AS ITEM_RISK, NULL AS SUMMARY_RISK, NULL AS PROVISIONED_BY_MECH, NULL AS PROV_BY, NULL AS PROV_MECH_RISK\n";
        // A role appears once however many users hold it, through DISTINCT over role columns; its
        // owner comes from usr.
        QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES = "SELECT DISTINCT certs_role.id AS ENTITY_ID, certs_role.entity_display_name AS ENTITY_DISPLAY_NAME,\n" +
            "certs_role.rolename AS ENTITY_NAME, 'Role' AS ENTITY_TYPE, NULL AS APPLICATION_INSTANCE, certs_role.category AS CATEGORY,\n" +
            "certs_role.roledescription AS DESCRIPTION, certs_role.audit_objective AS AUDIT_OBJECTIVE, certs_role.data_owner AS DATA_OWNER,\n" +
            "usr.usr_display_name AS DATA_OWNER_DISPLAY_NAME, usr.usr_login AS DATA_OWNER_LOGIN,\n" + rotatedTail +
            "certs_role.iam_role_id AS IAM_ID, NULL AS CERTS_APP_INST_ID,\n" + noRisk +
            "FROM certs_role\nJOIN certds_user_role_asgn ON certs_role.id = certds_user_role_asgn.role_id\n" +
            "LEFT JOIN usr ON usr.usr_key = certs_role.data_owner\n" +
            "LEFT JOIN certs_catalog_udf ON certs_catalog_udf.idc_entity_key = certs_role.id AND certs_catalog_udf.entity_type = "
            + CertificationConstants.EntityType.ROLE.key() + "\nWHERE 1=1 ";
        // The task join is placed before the usr join.
        QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES_WITH_TASK_UID = QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ROLES.replace("\nLEFT JOIN usr", taskJoinRole + "\nLEFT JOIN usr");
        // An instance row comes from each account's certs_app_inst_id, with no usr join; DISTINCT
        // merges the accounts of one instance.
        QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES = "SELECT DISTINCT certs_account.certs_app_inst_id AS ENTITY_ID, certs_account.entity_display_name AS ENTITY_DISPLAY_NAME,\n" +
            "certs_account.endpoint_name AS ENTITY_NAME, 'ApplicationInstance' AS ENTITY_TYPE, certs_account.endpoint_name AS APPLICATION_INSTANCE,\n" +
            "NULL AS CATEGORY, NULL AS DESCRIPTION, NULL AS AUDIT_OBJECTIVE, NULL AS DATA_OWNER,\n" +
            "NULL AS DATA_OWNER_DISPLAY_NAME, NULL AS DATA_OWNER_LOGIN,\n" + rotatedTail +
            "certs_account.endpoint_id AS IAM_ID, certs_account.certs_app_inst_id AS CERTS_APP_INST_ID,\n" + noRisk +
            "FROM certs_account\nJOIN certd_user_acct ON certs_account.id = certd_user_acct.account_id\n" +
            "LEFT JOIN certs_catalog_udf ON certs_catalog_udf.idc_entity_key = certs_account.certs_app_inst_id AND certs_catalog_udf.entity_type = "
            + CertificationConstants.EntityType.APPLICATION_INSTANCE.key() + "\nWHERE 1=1 ";
        // Anchored on the only "\nLEFT JOIN" in the instances text.
        QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES_WITH_TASK_UID = QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_APP_INSTANCES.replace("\nLEFT JOIN", taskJoinAcct + "\nLEFT JOIN");
        // ENTITY_NAME falls back to the raw attribute value when glossary_def is NULL.
        QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS = "SELECT DISTINCT certs_acct_ent_asgn.ent_defn_id AS ENTITY_ID, certs_acct_ent_asgn.glossary_def AS ENTITY_DISPLAY_NAME,\n" +
            "NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.attribute_value)) AS ENTITY_NAME, 'Entitlement' AS ENTITY_TYPE,\n" +
            "certs_account.endpoint_name AS APPLICATION_INSTANCE, certs_acct_ent_asgn.category AS CATEGORY,\n" +
            "certs_acct_ent_asgn.short_description AS DESCRIPTION, certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE,\n" +
            "certs_acct_ent_asgn.data_owner AS DATA_OWNER, usr.usr_display_name AS DATA_OWNER_DISPLAY_NAME, usr.usr_login AS DATA_OWNER_LOGIN,\n" + rotatedTail +
            "certs_acct_ent_asgn.iam_attr_val_id AS IAM_ID, certs_account.certs_app_inst_id AS CERTS_APP_INST_ID,\n" + noRisk +
            "FROM certs_acct_ent_asgn\nJOIN certd_acct_ent_asgn ON certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id\n" +
            "JOIN certs_account ON certs_acct_ent_asgn.account_id = certs_account.id\n" +
            "LEFT JOIN usr ON usr.usr_key = certs_acct_ent_asgn.data_owner\n" +
            "LEFT JOIN certs_catalog_udf ON certs_catalog_udf.idc_entity_key = certs_acct_ent_asgn.ent_defn_id AND certs_catalog_udf.entity_type = "
            + CertificationConstants.EntityType.ENTITLEMENT_DEFINITION.key() + "\nWHERE 1=1 ";
        // The task join is placed before the usr join.
        QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS_WITH_TASK_UID = QUERY_USER_CERT_ROTATED_VIEW_PAGE_1_ENT_DEFS.replace("\nLEFT JOIN usr", taskJoinAttr + "\nLEFT JOIN usr");

        // Binds: certification id, role id, policy id.
        QUERY_GET_REVOKED_POLICY_ATTR_DETAILS = "select\ncerts_pol_ent_defn.*, certd_pol_ent_defn.entity_id, certd_pol_ent_defn.certified\n" +
            "from\ncerts_pol_ent_defn, certd_pol_ent_defn, certd_role_policy\nwhere\n" +
            "certs_pol_ent_defn.id = certd_pol_ent_defn.policy_attribute_id and\n" +
            "certd_pol_ent_defn.parent_entity_id = certd_role_policy.entity_id and\n" +
            "certd_role_policy.cert_id = ? and certd_role_policy.role_id = ? and certd_role_policy.policy_id = ? and\n" +
            "certd_pol_ent_defn.certified = " + CertificationConstants.STATUS_REVOKED;
        // Binds: parent entity id, entity id, certification id, certification state; newest first.
        QUERY_GET_ACTION_HISTORY_FOR_CERTIFY_EVENTS = "SELECT CERT_ACTION_HISTORY.ACTION, CERT_ACTION_HISTORY.ACTOR_ID,\n" +
            "CERT_ACTION_HISTORY.COMMENTS, CERT_ACTION_HISTORY.EVENT_TIMESTAMP\n" +
            "FROM CERT_ACTION_HISTORY JOIN CERT_ACTION_HISTORY_SCOPE ON CERT_ACTION_HISTORY.EVENT_ID = CERT_ACTION_HISTORY_SCOPE.EVENT_ID\n" +
            "WHERE CERT_ACTION_HISTORY_SCOPE.LINE_ITEM_EID = ? AND CERT_ACTION_HISTORY_SCOPE.LINE_ITEM_DETAIL_EID = ?\n" +
            "AND CERT_ACTION_HISTORY_SCOPE.CERT_ID = ? AND CERT_ACTION_HISTORY.CERT_STATE = ?\n" +
            "AND CERT_ACTION_HISTORY.ACTION IN (8, 9, 10, 11)\n" +
            "ORDER BY CERT_ACTION_HISTORY.EVENT_TIMESTAMP DESC";

        // The two keys shared by both UDF column maps.
        UDF_ATTR_KEY = "udfAttrName";
        UDF_ATTR_VALUE_KEY = "udfAttrValue";
        USER_UDF_COLUMN_NAME = "CERTS_USR_UDF.MDS_ATTR";
        USER_UDF_VALUE_NAME = "CERTS_USR_UDF.UDF_VALUE";
        CATALOG_UDF_COLUMN_NAME = "CERTS_CATALOG_UDF.UDF_ATTR_NAME";
        CATALOG_UDF_VALUE_NAME = "CERTS_CATALOG_UDF.UDF_VALUE";
        // Fresh maps, assigned here because the fields are not final and start as null.
        USER_UDF_COLUMN_MAP = new HashMap<>();
        USER_UDF_COLUMN_MAP.put(UDF_ATTR_KEY, USER_UDF_COLUMN_NAME);
        USER_UDF_COLUMN_MAP.put(UDF_ATTR_VALUE_KEY, USER_UDF_VALUE_NAME);
        CATALOG_UDF_COLUMN_MAP = new HashMap<>();
        CATALOG_UDF_COLUMN_MAP.put(UDF_ATTR_KEY, CATALOG_UDF_COLUMN_NAME);
        CATALOG_UDF_COLUMN_MAP.put(UDF_ATTR_VALUE_KEY, CATALOG_UDF_VALUE_NAME);
        // A search on any attribute matches a user's first name, last name or login.
        ANY_ATTRIBUTE_PARAMS = new java.util.ArrayList<>();
        // Each entry wraps the column in UPPER, so a match ignores case only if the compared value
        // is upper-cased too.
        ANY_ATTRIBUTE_PARAMS.add(new QueryParam(UserCertificationFilters.FIRST_NAME.getId(), " UPPER(CERTS_USER.FIRSTNAME) "));
        ANY_ATTRIBUTE_PARAMS.add(new QueryParam(UserCertificationFilters.LAST_NAME.getId(), " UPPER(CERTS_USER.LASTNAME) "));
        ANY_ATTRIBUTE_PARAMS.add(new QueryParam(UserCertificationFilters.USER_NAME.getId(), " UPPER(CERTS_USER.USERNAME) "));

        // The fixed values of each query: the certification, the user or parent item, the task.
        String task = " AND cert_task_action.task_uid = ? ";
        // Each call puts five keys; certificationId and certId give the same clause, so either
        // name works and using both adds the condition twice.
        fixed(FLAT_PREDEF_ROLE_MAP, "certds_user_role_asgn", task);
        fixed(FLAT_PREDEF_ACCOUNT_MAP, "certd_user_acct", task);
        fixed(FLAT_PREDEF_ACCOUNT_ATTR_MAP, "certd_acct_ent_asgn", task);
        // Same decision table as FLAT_PREDEF_ACCOUNT_MAP, so the two maps hold equal clause texts
        // as separate QueryParam objects.
        fixed(FLAT_PREDEF_APP_INSTANCE_ACCOUNT_MAP, "certd_user_acct", task);
        fixed(FLAT_PREDEF_APP_INSTANCE_ACCOUNT_ATTR_MAP, "certd_acct_ent_asgn", task);
        // certds_ent_asgn is the decision table that the endpoint user queries join.
        fixed(EP_USER_PREDEF_MAP, "certds_ent_asgn", task);
        // Put after fixed(), so it sits beside parentEntityId with the same clause text.
        EP_USER_PREDEF_MAP.put("attributeValueEntityId", new QueryParam("attributeValueEntityId", " AND certds_ent_asgn.parent_entity_id = ? "));
        // The certification clause for the entitlement definition queries, which join
        // certd_ent_defn.
        EP_ATTR_VALS_CERT_PREDEF_MAP.put("certificationId", new QueryParam("certificationId", " AND certd_ent_defn.cert_id = ? "));
        // The task uid clause for the endpoint queries; it needs the task form of the endpoint
        // query.
        IDC_ENDPOINT_FILTER_MAP_BY_TASK_UID.put("taskUid", new QueryParam("taskUid", task));
        EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP_BY_TASK_UID.put("taskUid", new QueryParam("taskUid", task));
        // Copies taken after fixed(), so each _NEW map starts with the five entries.
        FLAT_PREDEF_ROLE_MAP_NEW = new HashMap<>(FLAT_PREDEF_ROLE_MAP);
        FLAT_PREDEF_ACCOUNT_MAP_NEW = new HashMap<>(FLAT_PREDEF_ACCOUNT_MAP);
        FLAT_PREDEF_ACCOUNT_ATTR_MAP_NEW = new HashMap<>(FLAT_PREDEF_ACCOUNT_ATTR_MAP);
        // Includes attributeValueEntityId, because the put above ran first.
        EP_USER_PREDEF_MAP_NEW = new HashMap<>(EP_USER_PREDEF_MAP);
        // Includes the certificationId entry put just above.
        EP_ATTR_VALS_CERT_PREDEF_MAP_NEW = new HashMap<>(EP_ATTR_VALS_CERT_PREDEF_MAP);
        // A map holding only a taskUid entry.
        EP_ATTR_VALS_TASKUID_PREDEF_MAP_NEW = new HashMap<>();
        EP_ATTR_VALS_TASKUID_PREDEF_MAP_NEW.put("taskUid", new QueryParam("taskUid", task));
        // phase2() fills the original map and returns a separate copy, so both hold the same four
        // entries from here on.
        PREDEF_ROLE_MEMBERS_MAP_PH2PG2_NEW = phase2(PREDEF_ROLE_MEMBERS_MAP_PH2PG2, "CERTDS_USER_ROLE_ASGN", "roleId", " AND CERTDS_USER_ROLE_ASGN.ROLE_ID = ? ");
        // endPointId maps to CERTS_ACCOUNT.ENDPOINT_ID.
        PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2_NEW = phase2(PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2, "CERTD_USER_ACCT", "endPointId", " AND CERTS_ACCOUNT.ENDPOINT_ID = ? ");
        // entDefnId maps to CERTS_ACCT_ENT_ASGN.ENT_DEFN_ID.
        PREDEF_ENT_DEF_MAP_PH2PG2_NEW = phase2(PREDEF_ENT_DEF_MAP_PH2PG2, "CERTD_ACCT_ENT_ASGN", "entDefnId", " AND CERTS_ACCT_ENT_ASGN.ENT_DEFN_ID = ? ");

        // The full IDC user columns, for sorting and for the search criteria filters.
        addUserCertSortQueryParamsForFullIDCUser(ID_CERT_USER_SORT_FILTER_MAP);
        // Bare column names. CERT_CERTS also has CREATEDATE, so in a query that joins it, an
        // unqualified CREATEDATE would be ambiguous.
        addUserCertSortQueryParamsNoTablePrefixForFullIDCUser(USER_SNAPSHOT_SORT_MAP);
        // Adds the ten UPPER-wrapped columns before the seven plain ones below.
        addUserCertFilterQueryParamsForFullIDCUser(USER_SNAPSHOT_FILTER_MAP);
        // Pairs each filter id with its CERTS_USER column; EMAIL maps to PRIMARYEMAIL and ORG_NAME
        // to ORGANIZATION_NAME.
        String[][] userColumns = { { UserCertificationFilters.FIRST_NAME.getId(), "FIRSTNAME" },
            { UserCertificationFilters.LAST_NAME.getId(), "LASTNAME" }, { UserCertificationFilters.USER_NAME.getId(), "USERNAME" },
            { UserCertificationFilters.EMAIL.getId(), "PRIMARYEMAIL" }, { UserCertificationFilters.TITLE.getId(), "TITLE" },
            { UserCertificationFilters.ORG_NAME.getId(), "ORGANIZATION_NAME" }, { UserCertificationFilters.MANAGER.getId(), "MANAGER" } };
        // These entries have no UPPER, unlike the ten added above, and a repeated id replaces the
        // earlier entry.
        for (String[] column : userColumns) {
            // The column is wrapped in single spaces so it can be joined between other tokens.
            USER_SNAPSHOT_FILTER_MAP.put(column[0], new QueryParam(column[0], " CERTS_USER." + column[1] + " "));
        }

        // The other filter and sort maps start as copies of the maps their names extend; a filter
        // that no map names is left out of the query.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_NEW = new HashMap<>(USER_SNAPSHOT_FILTER_MAP);
        // The three user filter copies start equal but are separate maps.
        ID_CERT_USER_ATTRIBUTE_FILTER_MAP_WITH_TASKUID_NEW = new HashMap<>(USER_SNAPSHOT_FILTER_MAP);
        IDC_USER_ATTRIBUTE_FILTER_MAP_NEW = new HashMap<>(USER_SNAPSHOT_FILTER_MAP);
        // Copied here, after every field initializer has run, so all source maps exist.
        IDC_ROLE_RESOLV_MAP_NEW = new HashMap<>(IDC_ROLE_RESOLV_MAP);
        IDC_ACCOUNT_RESOLV_MAP_NEW = new HashMap<>(IDC_ACCOUNT_RESOLV_MAP);
        IDC_ACCOUNT_ATTR_RESOLV_MAP_NEW = new HashMap<>(IDC_ACCOUNT_ATTR_RESOLV_MAP);
        // A second, independent copy of IDC_ACCOUNT_ATTR_RESOLV_MAP.
        IDC_ACCOUNT_ATTR_RESOLV_MAP_PH2_NEW = new HashMap<>(IDC_ACCOUNT_ATTR_RESOLV_MAP);
        CATALOG_INFO_FILTER_PARAM_MAP_NEW = new HashMap<>(CATALOG_INFO_FILTER_PARAM_MAP);
        IDC_ROLE_USER_ATTRIBUTE_SORT_MAP_NEW = new HashMap<>(IDC_ROLE_USER_ATTRIBUTE_SORT_MAP);
        // Copied from IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP.
        IDC_ROLE_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW = new HashMap<>(IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP);
        // Copied from IDC_USER_ATTRIBUTE_FILTER_MAP, as are the two PH2PG2 user filter maps below.
        IDC_USER_PH2PG1_FILTER_MAP_NEW = new HashMap<>(IDC_USER_ATTRIBUTE_FILTER_MAP);
        IDC_ACCT_USER_SORT_PH2PG2_RESOLVE_MAP_NEW = new HashMap<>(IDC_ACCT_USER_SORT_PH2PG2_RESOLV_MAP);
        IDC_ACCT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW = new HashMap<>(IDC_USER_ATTRIBUTE_FILTER_MAP);
        IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLVE_MAP_NEW = new HashMap<>(IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLV_MAP);
        IDC_ENT_USER_ATTRIBUTE_PH2PG2_FILTER_MAP_NEW = new HashMap<>(IDC_USER_ATTRIBUTE_FILTER_MAP);
        IDC_ROLE_ATTRIBUTE_FILTER_MAP_NEW = new HashMap<>(IDC_ROLE_ATTRIBUTE_FILTER_MAP);
        // Copied from the BY_TASK_UID source map.
        IDC_ROLE_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW = new HashMap<>(IDC_ROLE_ATTRIBUTE_FILTER_MAP_BY_TASK_UID);
        IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_NEW = new HashMap<>(IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP);
        // Copied from the map without a BY_TASK_UID suffix, so it holds the same entries as
        // IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_NEW.
        IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW = new HashMap<>(IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP);
        IDC_POLICY_FILTER_MAP_NEW = new HashMap<>(IDC_POLICY_FILTER_MAP);
        IDC_POLICY_FILTER_MAP_BY_TASK_UID_NEW = new HashMap<>(IDC_POLICY_FILTER_MAP);
        IDC_POLICY_ATTRIBUTE_FILTER_MAP_NEW = new HashMap<>(IDC_POLICY_ATTRIBUTE_FILTER_MAP);
        IDC_POLICY_ATTRIBUTE_FILTER_MAP_BY_TASK_UID_NEW = new HashMap<>(IDC_POLICY_ATTRIBUTE_FILTER_MAP);
        // The four EP_ATTR_VALS filter copies below all come from
        // EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP.
        EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_NEW = new HashMap<>(EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP);
        EP_ATTR_VALS_CERT_SORT_RESOLVE_MAP_NEW = new HashMap<>(EP_ATTR_VALS_CERT_SORT_RESOLV_MAP);
        EP_ATTR_VALS_CERT_PARAM_RESOLVE_MAP_BY_TASK_UID_NEW = new HashMap<>(EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP);
        EP_ATTR_VALS_FILTER_PARAM_MAP_NEW = new HashMap<>(EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP);
        EP_ATTR_VALS_FILTER_PARAM_MAP_BY_TASK_UID_NEW = new HashMap<>(EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP);
        // EP_USER_PARAM_RESOLV_MAP feeds two copies, this one and
        // EP_USER_VALS_FILTER_PARAM_MAP_NEW.
        EP_USER_PARAM_RESOLVE_MAP_NEW = new HashMap<>(EP_USER_PARAM_RESOLV_MAP);
        EP_USER_SORT_RESOLVE_MAP_NEW = new HashMap<>(EP_USER_SORT_RESOLV_MAP);
        EP_USER_VALS_FILTER_PARAM_MAP_NEW = new HashMap<>(EP_USER_PARAM_RESOLV_MAP);
        // Copied before the name entry is added, so CERT_DEF_SORT_PARAM_MAP itself does not get
        // it.
        CERT_DEF_SORT_PARAM_MAP_NEW = new HashMap<>(CERT_DEF_SORT_PARAM_MAP);
        // New empty maps; the lines below give each a single name entry.
        CERT_DEF_FILTER_PARAM_MAP_NEW = new HashMap<>();
        EVENT_LISTENER_SORT_PARAM_MAP_NEW = new HashMap<>();
        EVENT_LISTENER_FILTER_PARAM_MAP_NEW = new HashMap<>();
        // definitions and listeners are sorted by name, the services' default sort attribute, and searched by it
        CERT_DEF_SORT_PARAM_MAP_NEW.put("name", new QueryParam("name", "CERT_NAME"));
        // Filtering and sorting of definitions both use CERT_NAME.
        CERT_DEF_FILTER_PARAM_MAP_NEW.put("name", new QueryParam("name", "CERT_NAME"));
        // Listener filtering and sorting both use LSNR_NAME.
        EVENT_LISTENER_SORT_PARAM_MAP_NEW.put("name", new QueryParam("name", "LSNR_NAME"));
        EVENT_LISTENER_FILTER_PARAM_MAP_NEW.put("name", new QueryParam("name", "LSNR_NAME"));
    }

    /**
     * The task-free form of a phase 2 task query: the CERT_TASK_ACTION join is dropped and the
     * last action, reviewer and task come from the decision table.
     */
    private static String withoutTask(String taskQuery, String decisionTable) {
        // Both ACTION spellings, AS and as, are replaced, because the source texts differ in case.
        // Worked on the role member count, the FROM "CERTDS_USER_ROLE_ASGN, CERTS_USER,
        // CERT_TASK_ACTION\n" becomes "CERTDS_USER_ROLE_ASGN, CERTS_USER\n", and "
        // AND\nCERTDS_USER_ROLE_ASGN.ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID" is removed. The first
        // regex handles a table in the middle of the list, the second one at its end. If a snippet
        // changes, that replacement silently does nothing.
        return taskQuery.replace("CERT_TASK_ACTION.ACTION AS LAST_ACTION", decisionTable + ".LAST_ACTION")
            .replace("CERT_TASK_ACTION.ACTION as LAST_ACTION", decisionTable + ".LAST_ACTION")
            .replace("CERT_TASK_ACTION.REVIEWER_ID as LAST_REVIEWER_ID", decisionTable + ".LAST_REVIEWER_ID")
            .replace("CERT_TASK_ACTION.TASK_UID as LAST_REVIEWER_TASK_UID", decisionTable + ".LAST_REVIEWER_TASK_UID")
            .replace("CERT_TASK_ACTION.ACTION_STATUS_END_DATE as STATUS_END_DATE", decisionTable + ".STATUS_END_DATE")
            .replace(" AND\n" + decisionTable + ".ENTITY_ID=CERT_TASK_ACTION.ENTITY_ID", "")
            .replaceAll(",\\s*CERT_TASK_ACTION\\s*,", ",").replaceAll(",\\s*CERT_TASK_ACTION\\s*\n", "\n");
    }

    /** Adds the certification, user, parent item and task uid values of one decision table. */
    private static void fixed(Map<String, QueryParam> map, String decisionTable, String task) {
        // The clause names the decision table, so the map only fits queries whose FROM uses that
        // exact table name.
        map.put("certificationId", new QueryParam("certificationId", " AND " + decisionTable + ".cert_id = ? "));
        // Same clause text as certificationId; it gives callers a second key for the same
        // condition.
        map.put("certId", new QueryParam("certId", " AND " + decisionTable + ".cert_id = ? "));
        map.put("userId", new QueryParam("userId", " AND " + decisionTable + ".user_id = ? "));
        // Compares parent_entity_id, which ties an item to the decision row above it.
        map.put("parentEntityId", new QueryParam("parentEntityId", " AND " + decisionTable + ".parent_entity_id = ? "));
        // The caller-given task clause is shared, unchanged, by every map that fixed() fills.
        map.put("taskUid", new QueryParam("taskUid", task));
    }

    /** Fills a phase 2 page 2 map: certification, parent item, task uid and task entity type. */
    private static Map<String, QueryParam> phase2(Map<String, QueryParam> map, String decisionTable, String parentKey, String parentClause) {
        // Puts into the map it is given, so the caller's map is changed as well as copied.
        map.put("certificationId", new QueryParam("certificationId", " AND " + decisionTable + ".CERT_ID = ? "));
        map.put(parentKey, new QueryParam(parentKey, parentClause));
        // Compares CERT_TASK_ACTION, which only the *_TASKUID texts join.
        map.put("taskUid", new QueryParam("taskUid", " AND CERT_TASK_ACTION.TASK_UID = ? "));
        // The entity type is bound, not joined into the text.
        map.put("entityType", new QueryParam("entityType", " AND CERT_TASK_ACTION.ENTITY_TYPE = ? "));
        // The returned copy is shallow: it shares the QueryParam objects with the map it was
        // given.
        return new HashMap<>(map);
    }

    /**
     * Puts the ten extra CERTS_USER columns under their filter ids, qualified with CERTS_USER and
     * without UPPER, so sorting follows the stored values. The third argument is TRUE only for
     * CREATE_DATE and UPDATE_DATE, the two date columns. A key already in the map is replaced. The
     * three spaces on each side keep the column apart from text joined around it.
     */
    private static void addUserCertSortQueryParamsForFullIDCUser(Map<String, QueryParam> map) {
        map.put(UserCertificationFilters.STATEORPROVINCE.getId(),
                new QueryParam(UserCertificationFilters.STATEORPROVINCE.getId(),
                        "   CERTS_USER.STATEORPROVINCE   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.MIDDLE_NAME.getId(),
                new QueryParam(UserCertificationFilters.MIDDLE_NAME.getId(),
                        "   CERTS_USER.MIDDLENAME   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.PHONE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.PHONE_NUMBER.getId(),
                        "   CERTS_USER.PHONE   ", Boolean.FALSE));
        map.put(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                        "   CERTS_USER.EMPLOYEEID   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.STREET.getId(),
                new QueryParam(UserCertificationFilters.STREET.getId(),
                        "   CERTS_USER.STREET   ", Boolean.FALSE));
        map.put(UserCertificationFilters.POSTAL_CODE.getId(),
                new QueryParam(UserCertificationFilters.POSTAL_CODE.getId(),
                        "   CERTS_USER.ZIPORPOSTALCODE   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.CREATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.CREATE_DATE.getId(),
                        "   CERTS_USER.CREATEDATE   ",
                        Boolean.TRUE));
        map.put(UserCertificationFilters.UPDATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.UPDATE_DATE.getId(),
                        "   CERTS_USER.UPDATEDATE   ",
                        Boolean.TRUE));
        map.put(UserCertificationFilters.CREATED_BY.getId(),
                new QueryParam(UserCertificationFilters.CREATED_BY.getId(),
                        "   CERTS_USER.CREATEUSER   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.UPDATED_BY.getId(),
                new QueryParam(UserCertificationFilters.UPDATED_BY.getId(),
                        "   CERTS_USER.UPDATEUSER   ",
                        Boolean.FALSE));
    }

    /**
     * The same ten ids and flags as addUserCertSortQueryParamsForFullIDCUser, but with bare column
     * names. They are only valid where no other table in scope has those columns; cert_certs'
     * createdate would make CREATEDATE ambiguous.
     */
    private static void addUserCertSortQueryParamsNoTablePrefixForFullIDCUser(Map<String, QueryParam> map) {
        map.put(UserCertificationFilters.STATEORPROVINCE.getId(),
                new QueryParam(UserCertificationFilters.STATEORPROVINCE.getId(),
                        "   STATEORPROVINCE   ", Boolean.FALSE));
        map.put(UserCertificationFilters.MIDDLE_NAME.getId(),
                new QueryParam(UserCertificationFilters.MIDDLE_NAME.getId(),
                        "   MIDDLENAME   ", Boolean.FALSE));
        map.put(UserCertificationFilters.PHONE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.PHONE_NUMBER.getId(),
                        "   PHONE   ", Boolean.FALSE));
        map.put(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                        "   EMPLOYEEID   ", Boolean.FALSE));
        map.put(UserCertificationFilters.STREET.getId(),
                new QueryParam(UserCertificationFilters.STREET.getId(),
                        "   STREET   ", Boolean.FALSE));
        map.put(UserCertificationFilters.POSTAL_CODE.getId(),
                new QueryParam(UserCertificationFilters.POSTAL_CODE.getId(),
                        "   ZIPORPOSTALCODE   ", Boolean.FALSE));
        map.put(UserCertificationFilters.CREATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.CREATE_DATE.getId(),
                        "   CREATEDATE   ", Boolean.TRUE));
        map.put(UserCertificationFilters.UPDATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.UPDATE_DATE.getId(),
                        "   UPDATEDATE   ", Boolean.TRUE));
        map.put(UserCertificationFilters.CREATED_BY.getId(),
                new QueryParam(UserCertificationFilters.CREATED_BY.getId(),
                        "   CREATEUSER   ", Boolean.FALSE));
        map.put(UserCertificationFilters.UPDATED_BY.getId(),
                new QueryParam(UserCertificationFilters.UPDATED_BY.getId(),
                        "   UPDATEUSER   ", Boolean.FALSE));
    }

    /**
     * The same ten ids and flags, each column wrapped in UPPER(CERTS_USER.<column>). A comparison
     * then ignores case when the bound value is upper-case: UPPER(CERTS_USER.STREET) = 'MAIN'
     * matches a stored "Main". The date columns get UPPER as well, so they are compared as text.
     */
    private static void addUserCertFilterQueryParamsForFullIDCUser(Map<String, QueryParam> map) {
        map.put(UserCertificationFilters.STATEORPROVINCE.getId(),
                new QueryParam(UserCertificationFilters.STATEORPROVINCE.getId(),
                        "   UPPER(CERTS_USER.STATEORPROVINCE)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.MIDDLE_NAME.getId(),
                new QueryParam(UserCertificationFilters.MIDDLE_NAME.getId(),
                        "   UPPER(CERTS_USER.MIDDLENAME)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.PHONE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.PHONE_NUMBER.getId(),
                        "   UPPER(CERTS_USER.PHONE)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                new QueryParam(UserCertificationFilters.EMPLOYEE_NUMBER.getId(),
                        "   UPPER(CERTS_USER.EMPLOYEEID)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.STREET.getId(),
                new QueryParam(UserCertificationFilters.STREET.getId(),
                        "   UPPER(CERTS_USER.STREET)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.POSTAL_CODE.getId(),
                new QueryParam(UserCertificationFilters.POSTAL_CODE.getId(),
                        "   UPPER(CERTS_USER.ZIPORPOSTALCODE)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.CREATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.CREATE_DATE.getId(),
                        "   UPPER(CERTS_USER.CREATEDATE)   ",
                        Boolean.TRUE));
        map.put(UserCertificationFilters.UPDATE_DATE.getId(),
                new QueryParam(UserCertificationFilters.UPDATE_DATE.getId(),
                        "   UPPER(CERTS_USER.UPDATEDATE)   ",
                        Boolean.TRUE));
        map.put(UserCertificationFilters.CREATED_BY.getId(),
                new QueryParam(UserCertificationFilters.CREATED_BY.getId(),
                        "   UPPER(CERTS_USER.CREATEUSER)   ",
                        Boolean.FALSE));
        map.put(UserCertificationFilters.UPDATED_BY.getId(),
                new QueryParam(UserCertificationFilters.UPDATED_BY.getId(),
                        "   UPPER(CERTS_USER.UPDATEUSER)   ",
                        Boolean.FALSE));
    }
}
