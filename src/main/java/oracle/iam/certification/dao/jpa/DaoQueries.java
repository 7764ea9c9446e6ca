package oracle.iam.certification.dao.jpa;
import java.util.HashMap;
import java.util.Map;

public class DaoQueries {
    /**
     * This is a filter key meaning a match on any attribute rather than one named column.
     */
    public static final String ANY_ATTRIBUTE_PARAM_NAME = "ANY_ATTRIBUTE";

    public static final String SORT_ATTRIBUTE_PARAM_NAME = "sortAttribute";
    public static final String SORT_ORDER_PARAM_NAME = "sortOrder";

	/**
	 * The spaces around the brackets keep appended SQL tokens separated when strings are
	 * concatenated.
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

    public static final Map<String, QueryParam> IDC_ROLE_ATTRIBUTE_FILTER_MAP_BY_TASK_UID =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ROLE_ATTRIBUTE_SORT_MAP =
        new HashMap<>();

    /** Certified endpoint(account) info **/

    public static final Map<String, QueryParam> IDC_ENDPOINT_FILTER_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ENDPOINT_FILTER_MAP_BY_TASK_UID =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ENDPOINT_SEARCH_CRITERIA_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ENDPOINT_SEARCH_CRITERIA_MAP_BY_TASK_UID =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ENDPOINT_SORT_FILTER_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ROLE_USER_ATTRIBUTE_FILTER_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ROLE_USER_ATTRIBUTE_SORT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ROLE_POLICY_FILTER_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> CERT_TASK_INFO_ATTRIBUTE_SORT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> CERT_TASK_INFO_ATTRIBUTE_FILTER_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ACCOUNT_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ACCOUNT_ATTR_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ROLE_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_SORT_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_ACCOUNT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_ACCOUNT_ATTR_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_ROLE_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> PREDEF_ROLE_MEMBERS_MAP_PH2PG2 =
        new HashMap<>();

    public static final Map<String, QueryParam> PREDEF_APP_INSTANCE_ACCOUNT_MAP_PH2PG2 =
        new HashMap<>();

    public static final Map<String, QueryParam> PREDEF_ENT_DEF_MAP_PH2PG2 =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_APP_INSTANCE_ACCOUNT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_APP_INSTANCE_ACCOUNT_ATTR_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_USER_VAL_ATTR_PREDEF_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_ATTR_VALS_CERT_PREDEF_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_ATTR_VALS_CERT_PARAM_RESOLV_MAP_BY_TASK_UID =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_ATTR_VALS_CERT_SORT_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_USER_PREDEF_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_USER_PARAM_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> EP_USER_SORT_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ACCT_USER_SORT_PH2PG2_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_ENT_ASSIGN_ITEM_SORT_PH2PG2_RESOLV_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_SORT_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_POLICY_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> FLAT_PREDEF_POLICY_ATTRIBUTE_MAP =
        new HashMap<>();

    public static final Map<String, QueryParam> IDC_POLICY_FILTER_MAP =
        new HashMap<>();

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

	public static final Map<String, QueryParam> CATALOG_INFO_FILTER_PARAM_MAP=new HashMap<>();
	public static final Map<String, QueryParam> CATALOG_INFO_SORT_PARAM_MAP=new HashMap<>();

    public static final Map<String, QueryParam> CERT_DEF_SORT_PARAM_MAP=new HashMap<>();

	/**
	 * These two maps are not final, unlike the others, so the references themselves can be
	 * replaced at runtime.
	 */
	public static Map<String, QueryParam> USER_SNAPSHOT_FILTER_MAP =new HashMap<>();
	public static Map<String, QueryParam> USER_SNAPSHOT_SORT_MAP =new HashMap<>();

    // Extra user columns taken from the full CERTS_USER row
    public static final String userColumnsFromFullIDCUser =
        "STATEORPROVINCE, MIDDLENAME, PHONE, " +
        "EMPLOYEEID, STREET, ZIPORPOSTALCODE, " +
        "CREATEDATE, UPDATEDATE, CREATEUSER, UPDATEUSER, ";
    /**
     * Each column is qualified and aliased to its bare name so it maps the same way as
     * userColumnsFromFullIDCUser. Both strings end with ", " so another column must follow when
     * they are spliced in.
     */
    public static final String tablesAndAliasesForUserColumnsFromFullIDCUser =
        "CERTS_USER.STATEORPROVINCE AS STATEORPROVINCE, CERTS_USER.MIDDLENAME AS MIDDLENAME, CERTS_USER.PHONE AS PHONE, " +
        "CERTS_USER.EMPLOYEEID AS EMPLOYEEID, CERTS_USER.STREET AS STREET, CERTS_USER.ZIPORPOSTALCODE AS ZIPORPOSTALCODE, " +
        "CERTS_USER.CREATEDATE AS CREATEDATE, CERTS_USER.UPDATEDATE AS UPDATEDATE, CERTS_USER.CREATEUSER AS CREATEUSER, CERTS_USER.UPDATEUSER AS UPDATEUSER, ";

    /**
     * Counts distinct user ids because the left joins to accounts and roles repeat a user once per
     * matching account or role row. Counting plain rows would inflate the total, for example to 6
     * for a user with 2 accounts and 3 roles.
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
     * The first bound parameter is the certification id inside the join condition. Filters are
     * appended after "where 1=1", so each appended clause must begin with "and".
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
     * The certs_usr_udf join string has no trailing space or newline, but the next fragment begins
     * with spaces, so the tokens stay separated. Any new fragment placed between them must keep
     * that leading whitespace.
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
     * Unlike the batch queries, this uses comma joins and binds two positional parameters, cert_id
     * first and then user_id, so callers must supply them in that order.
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
    public static final String QUERY_GET_USER_ROLE_COUNT_BY_FILTER =
        "select\n" + "        count(certs_role.id)\n" + "        from\n" +
        "        certs_role, certds_user_role_asgn\n" +
        "        where\n" +
        "        certs_role.id = certds_user_role_asgn.role_id and\n" +
        "        certds_user_role_asgn.cert_id = ? and \n" +
        "        certds_user_role_asgn.user_id = ? ";
    public static final String QUERY_GET_USER_STATUS_BY_CERTIFICATION =
        "select\n" + "        certd_user.works_for_me from certd_user\n" +
        "        where cert_id= ? and user_id= ?";
    public static final String QUERY_CERTIFY_USER =
        "update certd_user\n" + "        set works_for_me = ?, comments = ?,\n" +
        "        reports_to= ? ,\n" + "        certified_by= ? ,\n" +
        "        certification_date= ? \n" + "        where cert_id = ? " +
        "and user_id= ?";
    /**
     * The join set matches the count query above, so a filter that works for the count also works
     * here. Keep both in step, or paging totals will disagree with the returned ids.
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
     * The statement ends with "in ", so the caller must append a parenthesised id list.
     * OPEN_BRACKET and CLOSED_BRACKET exist for this. An empty list would give "in ( )", which is
     * not valid SQL.
     */
    public static final String QUERY_UPDATE_USER_COMMENTS =
        "update certd_user\n" + "        set comments = ? \n" +
        "        where cert_id = ? and user_id in ";
    public static final String QUERY_GET_USER_ROLE_STATUS =
        "SELECT CERTDS_USER_ROLE_ASGN.CERTIFIED\n" + "        FROM CERTDS_USER_ROLE_ASGN\n" +
        "        WHERE CERT_ID = ? AND USER_ID= ? AND ROLE_ID= ?";

    /**
     * The bind order is certified, end date, comments, date, certifier, then the three keys. The
     * two bulk variants below share the first seven positions.
     */
    public static final String QUERY_CERTIFY_USER_ROLE =
        "UPDATE CERTDS_USER_ROLE_ASGN\n" + "        SET CERTIFIED = ?, STATUS_END_DATE=?, COMMENTS =\n" +
        "        ?, CERTIFICATION_DATE =\n" + "        ?, CERTIFIED_BY=?\n" +
        "        WHERE CERT_ID = ? AND USER_ID=? AND ROLE_ID=?";

    public static final String QUERY_CERTIFY_USER_ROLES =
        "UPDATE CERTDS_USER_ROLE_ASGN\n" + "        SET CERTIFIED = ?, STATUS_END_DATE=?, COMMENTS =\n" +
        "        ?, CERTIFICATION_DATE =\n" + "        ?, CERTIFIED_BY=?\n" +
        "        WHERE CERT_ID = ? AND USER_ID=?";
    /**
     * Only rows still undecided (CERTIFIED IS NULL) are touched, so decisions already recorded for
     * the user are kept. The query above overwrites every role of the user.
     */
    public static final String QUERY_CERTIFY_REMAINING_USER_ROLES =
            "UPDATE CERTDS_USER_ROLE_ASGN\n" + "        SET CERTIFIED = ?, STATUS_END_DATE=?, COMMENTS =\n" +
            "        ?, CERTIFICATION_DATE =\n" + "        ?, CERTIFIED_BY=?\n" +
            "        WHERE CERT_ID = ? AND USER_ID=? AND CERTIFIED IS NULL";
    public static final String QUERY_GET_ROLE_IDS_BY_USER_ID_AND_FILTER =
        "select\n" + "        certs_role.id\n" + "        from\n" +
        "        certs_role, certds_user_role_asgn \n" +
        "        where \n" +
        "        certs_role.id = certds_user_role_asgn.role_id and \n" +
        "        certds_user_role_asgn.cert_id = ? and \n" +
        "        certds_user_role_asgn.user_id = ?";
    public static final String QUERY_UPDATE_USER_ROLE_CERTIFICATION_COMMENTS =
        "UPDATE CERTDS_USER_ROLE_ASGN\n" + "        SET COMMENTS=?\n" +
        "        WHERE\n" + "        CERT_ID=? AND USER_ID=? AND ROLE_ID=?";
    /**
     * CERT_COMMENTS keeps the certification comments apart from any COMMENTS column in
     * CERTS_USER.*.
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
     * A count of 0 means every role of the user in this certification has a decision.
     */
    public static final String QUERY_GET_NON_VERIFIED_ROLES_BY_USER =
        "select\n" + "        count(role_id)\n" + "        from\n" +
        "        certds_user_role_asgn\n" + "        where\n" +
        "        cert_id = ? and\n" + "        user_id = ? and\n" +
        "        certified is null";
    public static final String QUERY_GET_NON_VERIFIED_ACCOUNTS_BY_USER =
        "select\n" + "        count(account_id)\n" + "        from\n" +
        "        certd_user_acct\n" + "        where\n" +
        "        cert_id = ? and\n" + "        user_id = ? and\n" +
        "        certified is null";
    /**
     * Only top-level attribute assignments (parent_id = 0) are counted. Child rows are not counted
     * as separate pending decisions.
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
     * Only cert_id restricts the update, so every account row of the certification gets the same
     * status unless the caller appends more conditions.
     */
    public static final String QUERY_UPDATE_ALL_ACCOUNT_REMEDIATION_STATUS =
        "UPDATE CERTD_USER_ACCT\n" + "        SET REMEDIATION_STATUS=?\n" +
        "        WHERE\n" + "        CERT_ID = ? ";

    /**
     * As with the account update, only cert_id restricts this, so every attribute row of the
     * certification is updated unless more conditions are appended.
     */
    public static final String QUERY_UPDATE_ACCOUNT_ATTRIBUTES_REMEDIATION_STATUS =
        "UPDATE CERTD_ACCT_ENT_ASGN\n" + "        SET REMEDIATION_STATUS=?\n" +
        "        WHERE\n" + "        CERT_ID = ? ";
    /**
     * The left join keeps accounts that have no attribute rows. The distinct removes the repeats
     * the join creates when an account has several attributes.
     */
    public static final String QUERY_GET_ACCOUNT_IDS_BY_PARAMS =
        "SELECT DISTINCT(CERTD_USER_ACCT.ACCOUNT_ID)\n" +
        "        FROM CERTD_USER_ACCT\n" + "        LEFT JOIN CERTD_ACCT_ENT_ASGN\n" +
        "        ON ( CERTD_ACCT_ENT_ASGN.ACCOUNT_ID = CERTD_USER_ACCT.ACCOUNT_ID AND \n" +
        "        CERTD_ACCT_ENT_ASGN.CERT_ID = CERTD_USER_ACCT.CERT_ID  ) " +
        "        WHERE\n" + "        CERTD_USER_ACCT.CERT_ID = ? ";
    public static final String QUERY_GET_ACCOUNT_COUNT_BY_PARAMS =
        "select\n" + "        count(account_id)\n" + "        from\n" +
        "        certd_user_acct\n" + "        where\n" +
        "        cert_id = ? and\n" + "        remediation_status = ? ";
    /**
     * This counts account_id over attribute rows, so an account with several matching attributes
     * is counted once per attribute.
     */
    public static final String QUERY_GET_ACCOUNT_ATTRIBUTE_COUNT_BY_PARAMS =
        "select\n" + "        count(account_id)\n" + "        from\n" +
        "        certd_acct_ent_asgn\n" + "        where\n" +
        "        cert_id = ? and\n" + "        remediation_status = ? ";
    public static final String QUERY_GET_ROLE_COUNT_BY_PARAMS =
        "select\n" + "        count(role_id)\n" + "        from\n" +
        "        certds_user_role_asgn\n" + "        where\n" +
        "        cert_id = ? and\n" + "        remediation_status = ? ";
    /**
     * ura_item_risk is aliased ITEM_RISK and comments is aliased cert_comments. Row mappers read
     * these aliases, so renaming them breaks the mapping. The trailing newline lets filter clauses
     * be appended.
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
     * Same open "IN " ending as the comment update: the caller appends the bracketed username
     * list, which must not be empty.
     */
    public static final String QUERY_GET_CERTS_USER_BY_USERNAMES =
        "SELECT * FROM CERTS_USER \n" + "       WHERE USERNAME IN ";

    /**
     * Same open "IN " ending: the caller appends the bracketed role name list, which must not be
     * empty.
     */
    public static final String QUERY_GET_CERTS_ROLE_BY_ROLE_NAMES =
        "SELECT * FROM CERTS_ROLE \n" + "       WHERE ROLENAME IN ";

    /**
     * Returns every distinct task uid of the certification, which may be more than one row. The
     * three queries below follow the same shape for role, application and entitlement
     * certifications.
     */
    public static final String QUERY_GET_USER_CERTIFICATION_TASKUID = 
        "select\n" + "        distinct task_uid\n" + "        from\n" +
        "        certd_user\n" + "        where\n" +
        "        cert_id = ? \n";

    public static final String QUERY_GET_ROLE_CERTIFICATION_TASKUID = 
        "select\n" + "        distinct task_uid\n" + "        from\n" +
        "        certd_role\n" + "        where\n" +
        "        cert_id = ? \n";

    public static final String QUERY_GET_APPLICATION_CERTIFICATION_TASKUID = 
        "select\n" + "        distinct task_uid\n" + "        from\n" +
        "        certd_app_inst\n" + "        where\n" +
        "        cert_id = ? \n";

    public static final String QUERY_GET_ENTITLEMENT_CERTIFICATION_TASKUID = 
        "select\n" + "        distinct task_uid\n" + "        from\n" +
        "        certd_ent_defn\n" + "        where\n" +
        "        cert_id = ? \n";
}
