package oracle.iam.certification.dao.jpa;

/**
 * SQL query string constants for the certification DAO.
 */
public class DaoQueries {
    public static final String GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID_LITE;
    /**
     * Ends in "WHERE 1=1" so callers can append further conditions, each starting with AND,
     * without checking whether a condition already exists. With nothing appended, it returns every
     * account attribute assignment row that has a matching certification row. NAME and ENTITY_NAME
     * fall back to the attribute value as text when glossary_def is null. The left join on USR
     * keeps rows whose data owner is null or unknown, with the owner columns null. The left join
     * on CERTS_USR_UDF lets appended filters refer to user UDF columns without dropping users that
     * have no UDF row. RESULT_TYPE is the constant 3 on every row.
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
    public static final String GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID;
    /**
     * Same select list and result shape as GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT, but without
     * the CERTS_USR_UDF join. Appended filters must not refer to CERTS_USR_UDF columns, or the
     * statement fails. Also ends in "WHERE 1=1" so callers can append AND conditions.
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
    public static final String GET_IDCACCOUNT_ATTRIBUTES_FLAT_BY_ENDPOINT_AND_TASK_UID_LITE;
    public static final String QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION;
    public static final String QUERY_GET_IDCENDPOINTS_BY_CERTIFICATION_BY_TASKUID;
    /**
     * Takes one bind parameter, the certification id. DISTINCT counts each IAM endpoint once even
     * when several CERTD_APP_INST rows point to it. Callers can append AND conditions after the
     * trailing space. When nothing matches, the result is 0, not null.
     */
    public static final String QUERY_GET_FILTERED_IDCENDPOINT_COUNT_BY_CERTIFICATION = "SELECT\n" + //
        "       COUNT(DISTINCT CERTS_APP_INST.IAM_ENDPOINT_ID)\n" + //
        "        FROM\n" + //
        "        CERTS_APP_INST, CERTD_APP_INST\n" + //
        "        WHERE\n" + //
        "        CERTS_APP_INST.ID = CERTD_APP_INST.ENDPOINT_ID AND\n" + //
        "        CERTD_APP_INST.CERT_ID = ? ";
    /**
     * Takes one bind parameter, the certification id, and has no DISTINCT. An endpoint id can
     * repeat, so the number of rows may exceed the count from
     * QUERY_GET_FILTERED_IDCENDPOINT_COUNT_BY_CERTIFICATION. Callers can append AND conditions.
     */
    public static final String QUERY_GET_FILTERED_IDCENDPOINT_IDS_BY_CERTIFICATION = "SELECT\n" + //
        "        CERTS_APP_INST.IAM_ENDPOINT_ID\n" + //
        "        FROM\n" + //
        "        CERTS_APP_INST, CERTD_APP_INST\n" + //
        "        WHERE\n" + //
        "        CERTS_APP_INST.ID = CERTD_APP_INST.ENDPOINT_ID AND\n" + //
        "        CERTD_APP_INST.CERT_ID = ? ";
    /**
     * Bind order is certification id, then endpoint id. Counts one row per CERTD_USER_ACCT entry,
     * so an account linked through more than one entry is counted more than once. The inner join
     * to CERTS_USER leaves out entries whose user row is missing.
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
    public static final String QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE;
    public static final String QUERY_GET_ACCOUNT_INFO_BY_APPLICATION_INSTANCE_AND_TASK_UID;
    /**
     * Takes four bind parameters in this order: certification id, parent id, certification id
     * again, endpoint id. The certification id appears twice, once for the attribute rows and once
     * for the account subquery, and both must be bound. Only attributes whose account belongs to
     * the given endpoint in that certification are counted.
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
    public static final String QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE;
    public static final String QUERY_GET_ACCOUNT_ATTRIBUTE_QUERY_BY_APPLICATION_INSTANCE_AND_TASK_UID;
    /**
     * Bind order is certified, comments, certification date, certified by, certification id,
     * endpoint id. It updates every account row of the certification whose account is on the
     * endpoint. When no account matches, zero rows are updated and no error is raised.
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
     * Takes the same first five bind parameters as QUERY_CERTIFY_ENDPOINT_ACCOUNTS but has no
     * endpoint filter. It updates every account row of the certification, whatever the endpoint.
     */
    public static final String QUERY_CERTIFY_ALL_ENDPOINT_ACCOUNTS =
        "UPDATE CERTD_USER_ACCT\n" + //
        "        SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE =? , \n" + //
        "        CERTIFIED_BY = ?\n" + //
        "        WHERE\n" + //
        "        CERT_ID = ? ";
    /**
     * Bind order is certified, comments, certification date, certified by, certification id,
     * endpoint id. It changes only CERTD_ACCT_ENT_ASGN, so account-level rows need a separate
     * update through QUERY_CERTIFY_ENDPOINT_ACCOUNTS.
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
     * Updates every attribute assignment row of the certification, with no endpoint filter. It
     * takes the same five bind parameters as the first five of
     * QUERY_CERTIFY_ENDPOINT_ACCOUNT_ATTRIBUTES.
     */
    public static final String QUERY_CERTIFY_ALL_ENDPOINT_ACCOUNT_ATTRIBUTES =
        "UPDATE CERTD_ACCT_ENT_ASGN\n" + //
        "        SET CERTIFIED = ? , COMMENTS = ? , CERTIFICATION_DATE = ?,        CERTIFIED_BY= ? \n" + //
        "        WHERE\n" + //
        "        CERT_ID = ? ";
    /**
     * Has no bind parameters, so callers must append the certification filter, such as "and
     * certd_role.cert_id = ?", after "where 1=1". Without it, roles from every certification are
     * returned. The single USR join fills both the data owner and the certifier columns, so the
     * two pairs always hold the same values. DISTINCT removes duplicate rows from the left join.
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
     * The certification id is bound inside the join condition, so it is always the first
     * parameter. Any parameters for conditions appended after "where 1=1" come after it. DISTINCT
     * on the role id keeps the count at one per role.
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
     * Bind order is certification id, then role id. The certs_user.* columns come after the
     * assignment columns, so a reader that maps columns by name must allow for any user column
     * that has the same name as an assignment column. certified_by is returned in upper case.
     * Callers can append AND conditions.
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
     * Same columns and bind order as QUERY_GET_IDC_ROLE_MEMBERS_BATCH, with a left join on
     * CERTS_USR_UDF so appended conditions can filter on user UDF columns. Users that have no UDF
     * row are still returned. DISTINCT removes rows repeated when a user has more than one UDF
     * row.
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
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_TASK_UID;
    public static final String QUERY_GET_IDC_ROLE_MEMBERS_BATCH_BY_TASK_UID_AND_UDF;
}
