package oracle.iam.certification.dao.jpa;

/**
 * Holds the SQL text for certification detail lookups. Several constants are blank finals, and the
 * language requires each to be assigned exactly once in a static initializer of this class before
 * the class can be used.
 */
public class DaoQueries {

    /* role details query */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_COUNT =
            "select\n" + "count(certds_user_role_asgn.cert_id)" +
                    "from\n" + "certs_user, certds_user_role_asgn\n" +
                    "where\n" + "certs_user.id = certds_user_role_asgn.user_id and\n" +
                    "certds_user_role_asgn.cert_id = ? and\n" +
                    "certds_user_role_asgn.role_id = ? ";

    /**
     * Blank final. It must be assigned once in a static initializer, or the class does not
     * compile.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2;
    /**
     * Blank final, assigned once in a static initializer, like the one above it.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_WITH_UDF;

    /**
     * Ends on a join condition with no trailing AND, so callers can append further filters that
     * each start with " AND ...". WHERE 1=1 keeps that appended text valid even if the join
     * conditions change. The row count multiplies for each CERT_TASK_ACTION row that shares an
     * ENTITY_ID, and no DISTINCT collapses those rows. NVL maps a null P2_DECISION to -1, so
     * readers of that column never see null.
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
     * Uses a LEFT JOIN so users without a CERTS_USR_UDF row are still returned. DISTINCT collapses
     * duplicates when a user has several UDF rows. The ON clause may reference only CERTS_USER and
     * CERTS_USR_UDF, because the comma-joined tables are not in scope inside that join.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_PH2PG2_TASKUID_WITH_UDF =
            "SELECT\n" +
                    "DISTINCT CERTS_USER.*,\n CERTDS_USER_ROLE_ASGN.CERT_ID,\n" +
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
     * Blank final, assigned once in a static initializer.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2;
    /**
     * Blank final, assigned once in a static initializer.
     */
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_COUNT_PH2PG2_WITH_UDF;

    /**
     * Counts joined rows rather than distinct users, which matches the non-DISTINCT select above
     * it. Keep the same appended filters on both queries so a total and its page agree.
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
     * COUNT(DISTINCT ...) mirrors the DISTINCT in the UDF select, so extra UDF rows per user do
     * not inflate the total. Dropping DISTINCT from only one of the pair would make the count and
     * the rows disagree.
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
     * Takes one bind parameter, the assignment's entity_id. The inner join drops any assignment
     * whose user_id has no certs_user row.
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
     * Blank final, assigned once in a static initializer.
     */
    public static final String QUERY_GET_APP_INSTANCE_ACCOUNTS_PH2PG2_WITH_UDF;
    /**
     * CERTS_ACCOUNT.SUMMARY_RISK is exposed as ASSIGNMENT_SUMMARY_RISK, while the user's risk
     * takes the label SUMMARY_RISK. Code that reads by label gets the user value under that name.
     * Like the other task-based queries, it ends without AND so callers can append " AND ..."
     * filters. NVL turns a null P2_DECISION into -1.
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
     * This is the UDF form of the accounts query. The LEFT JOIN keeps users that have no UDF row,
     * and SELECT DISTINCT removes repeats caused by multiple UDF rows. The ON clause can see only
     * CERTS_USER and CERTS_USR_UDF.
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
     * Blank final, assigned once in a static initializer.
     */
    public static final String QUERY_GET_APP_INSTANCE_ACCOUNTS_COUNT_PH2PG2;

    /**
     * CERTS_USER is not in this FROM list. Any condition appended here may reference only
     * CERTS_ACCOUNT, CERTD_USER_ACCT and CERT_TASK_ACTION, so user-column filters used with the
     * matching select cannot be reused as they are. The count is per joined row, not per distinct
     * account.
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
     * Blank final, assigned once in a static initializer.
     */
    public static final String QUERY_GET_ENT_DEF_PH2PG2;
    /**
     * Blank final, assigned once in a static initializer.
     */
    public static final String QUERY_GET_ENT_DEF_PH2PG2_WITH_UDF;

    /**
     * The final string has no trailing newline, so appended filters must begin with a space, as in
     * " AND ...", or they fuse with ENTITY_ID. The inner join on CERTS_USER.IAM_USER_ID =
     * USR.USR_KEY drops users with no USR row. Each entitlement row also repeats once per matching
     * CERT_TASK_ACTION row.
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
     * This is the UDF variant of the entitlement query. The LEFT JOIN keeps users with no UDF row,
     * and DISTINCT removes repeats caused by multiple UDF rows. As in the query above, the text
     * ends without a newline, so appended filters need a leading space. The ON clause can
     * reference only CERTS_USER and CERTS_USR_UDF.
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


}
