package oracle.iam.certification.dao.jpa;

/**
 * Holds SQL text for flat certification views over roles, accounts and account entitlements. The
 * three *_LITE views emit the same column aliases in the same order, with NULL or a constant where
 * a source has no value, so their rows can be read by one mapper and combined with UNION; adding,
 * removing or reordering a column in one means doing the same in the others.
 */
public class DaoQueries {

    // Blank finals below are set in the class's static initializer.
    public static final String FLAT_BY_ROLE;
    public static final String FLAT_BY_ROLE_AND_TASK_UID;

    /**
     * Role rows of the flat view, tagged RESULT_TYPE 1. Account-only columns such as ACCOUNT_ID,
     * ENDPOINT_ID and CERTS_APP_INST_ID are NULL here, and CATALOG_ENTITY_KEY is always 0. The
     * string ends in "WHERE 1 = 1 " with a trailing space so callers can append further "AND ..."
     * conditions directly.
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

    public static final String FLAT_BY_ROLE_AND_TASK_UID_LITE;

    public static final String FLAT_BY_ACCOUNTS;

    public static final String FLAT_BY_ACCOUNTS_AND_TASK_UID;

    /**
     * Account rows of the flat view, tagged RESULT_TYPE 2. ENTITY_DISPLAY_NAME joins the display
     * name and account name, so "Finance" and "jdoe" become "Finance(jdoe)". Under Oracle's
     * concatenation a NULL display name yields "(jdoe)" rather than a NULL column. ROLE_ID and
     * ROLE_NAME stay NULL and the string ends open for appended "AND ..." conditions.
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
    public static final String FLAT_BY_ACCOUNTS_AND_TASK_UID_LITE;

    public static final String FLAT_BY_ACCOUNT_ATTRS;

    public static final String FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID;

    /**
     * Entitlement rows of the flat view, tagged RESULT_TYPE 3, drawn from three tables joined in
     * the WHERE clause. Both the assignment row and its detail row must point at the same account,
     * so a detail row whose ACCOUNT_ID differs from its assignment's account is dropped.
     * ATTRIBUTE_VALUE goes through to_char so this column has a character type like the NULLs and
     * strings the other views put in the same position.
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
    public static final String FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID_LITE;

    /**
     * Returns entity ids for one certification (the single ? bound to cert_id) whose role is in a
     * list. The text stops at "IN ", so the caller must append a parenthesised list, such as
     * "(?,?,?)", before running it. An empty list cannot be appended as "()", because Oracle
     * rejects that form.
     */
    public static final String QUERY_GET_USER_CERT_ROLE_EID_BY_ROLE_ID = "SELECT entity_id\n"+
            "FROM certds_user_role_asgn\n"+
            "WHERE \n"+
            "cert_id = ?\n"+
            "AND role_id IN ";

    public static final String QUERY_GET_USER_CERT_ROLE_EID_BY_ROLE_ID_AND_TASK_UID;

    /**
     * Same contract as the role lookup: bind cert_id first, then append the endpoint id list after
     * "IN ". cert_id and endpoint_id are unqualified, so they resolve only while no other joined
     * table has a column with that name.
     */
    public static final String QUERY_GET_USER_CERT_ACCOUNT_EID_BY_APP_INSTANCE_ID = "SELECT entity_id\n"+
            "FROM certd_user_acct,certs_account\n"+
            "WHERE \n"+
            "certd_user_acct.account_id = certs_account.ID\n"+
            "AND cert_id = ?\n"+
            "AND endpoint_id IN ";

    public static final String QUERY_GET_USER_CERT_ACCOUNT_EID_BY_APP_INSTANCE_ID_AND_TASK_UID;

    /**
     * Entitlement counterpart: bind cert_id and append the ent_defn_id list after "IN ". The list
     * holds catalog definition ids rather than application instance ids, despite the constant's
     * name.
     */
    public static final String QUERY_GET_USER_CERT_ACC_ATTR_EID_BY_APP_INSTANCE_ID = "SELECT entity_id\n"+
            "FROM certd_acct_ent_asgn,certs_acct_ent_asgn\n"+
            "WHERE \n"+
            "certd_acct_ent_asgn.account_attribute_id = certs_acct_ent_asgn.ID\n"+
            "AND cert_id = ?\n"+
            "AND ent_defn_id IN ";
    public static final String QUERY_GET_USER_CERT_ACC_ATTR_EID_BY_APP_INSTANCE_ID_AND_TASK_UID;

    public static final String QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_FOR_USERS;

    public static final String QUERY_UPDATE_PHASE1_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES;

    public static final String QUERY_UPDATE_PHASE2_TASK_ACTION_REVIEWER_INFO_BY_ENTITIES;

    /**
     * Account rows joined with the owning user's details, for lookup by endpoint. DISTINCT removes
     * duplicates that the joins may produce. The joins to certs_app_inst and CERTS_USR_UDF add no
     * selected columns: the inner join to certs_app_inst keeps only accounts whose endpoint has a
     * matching application instance, and the CERTS_USR_UDF join can multiply rows, which DISTINCT
     * then folds back. The outer join to USR keeps accounts that have no data owner, leaving
     * DATA_OWNER_DISPLAY_NAME and DATA_OWNER_LOGIN NULL. It ends in "WHERE 1=1" with no trailing
     * space, so an appended condition must start with a space.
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

    public static final String GET_IDCACCOUNTS_FLAT_BY_ENDPOINT_AND_TASK_UID;

    /**
     * Same columns as GET_IDCACCOUNTS_FLAT_BY_ENDPOINT, but without DISTINCT and without the
     * certs_app_inst and CERTS_USR_UDF joins. This can return accounts that the full query drops,
     * and it can return duplicate rows when the joins repeat a row. Appended conditions need a
     * leading space, because the text ends in "WHERE 1=1".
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

}
