/*
 * Holds the SQL a certification data layer runs over JDBC: inserts that copy users, roles,
 * accounts, entitlements, policies and application instances into certs_ and certd_ tables,
 * updates that record decisions and reviewer task actions, risk updates on identity tables,
 * lookups, and a rollback pair. Child certd_ rows point at a parent through PARENT_ENTITY_ID,
 * which the certd_stats inserts count, so detail rows must exist before stats are built. Most
 * statements bind positional ? values in column order; others use named :name values, and a few
 * end mid-clause for the caller to finish.
 */
package oracle.iam.certification.dao.jpa;

import oracle.iam.certification.vo.CertificationConstants;

/**
 * Every member is a static final String; binding and execution happen in callers, so changing a
 * column list here means changing the matching bind order there.
 */
public class DaoQueriesJDBC {
    /**
     * Writes one certd_stats row from 11 positional values, unlike the INSERT ... SELECT variants
     * below that derive rows from detail tables.
     */
    static final String INSERT_CERTSTATS = "insert into certd_stats   " +
                    "(cert_id, line_item_id, line_item_type, phase, percent_complete, " + "lid1_compl, lid1_tot, lid2_compl, lid2_tot, lid3_compl, lid3_tot) " + " values (?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?)";

    /**
     * Builds one certd_stats row per certd_user row of a certification. All four ? take the same
     * cert id: three scope the count subqueries, the last scopes the outer select. A user with 2
     * role assignments, 5 accounts and no account entitlements gets lid1_tot 2, lid2_tot 5,
     * lid3_tot 0, with every _compl column and percent_complete at 0. The phase value is spliced
     * into the text, not bound.
     */
    static final String INSERT_USERCERTSTATS =
                    "insert into certd_stats (cert_id, line_item_id, line_item_type, phase, percent_complete, " + "lid1_compl, lid1_tot, lid2_compl, lid2_tot, lid3_compl, lid3_tot) " +
                                    "select cert_id, entity_id as line_item_id," + //Cert Id, Entity ID
                                    "3 as line_item_type," + //Line Item Type for User
                                    CertificationConstants.STATE_PHASE_1 + " as phase," + " 0 as percent_complete," + //STATE - Percent complete
                                    " 0 as lid1_compl," + //Line Item 1 Completed
                                    " (select count(cert_id) from certds_user_role_asgn " + "where certds_user_role_asgn.cert_id = ? AND certds_user_role_asgn.parent_entity_id = certd_user.entity_id) as lid1_tot," + //CERT ID, Line Item 1 Total
                                    " 0 as lid2_compl," + //Line Item 2 Completed
                                    " (select count(cert_id) from certd_user_acct " + "where certd_user_acct.cert_id = ? AND certd_user_acct.parent_entity_id = certd_user.entity_id) as lid2_tot," +//CERT ID, Line Item 2 Total
                                    " 0 as lid3_compl," + //Line Item 3 Completed
                                    " (select count(cert_id) from certd_acct_ent_asgn " + "where certd_acct_ent_asgn.cert_id = ? AND certd_acct_ent_asgn.parent_entity_id = certd_user.entity_id) as lid3_tot" + //CERT ID, Line Item 3 Total
                                    " from certd_user where cert_id = ?"; //CERT ID, From Table Name

    /**
     * Same shape for certd_role rows, counting role members, role policies and policy entitlement
     * definitions under each role's entity_id; the cert id again fills all four ?.
     */
    static final String INSERT_ROLECERTSTATS =
                    "insert into certd_stats (cert_id, line_item_id, line_item_type, phase, percent_complete, " + "lid1_compl, lid1_tot, lid2_compl, lid2_tot, lid3_compl, lid3_tot) " +
                                    "select cert_id, entity_id as line_item_id," + //Cert Id, Entity ID
                                    "12 as line_item_type," + //Line Item Type for Role
                                    CertificationConstants.STATE_PHASE_1 + " as phase," + " 0 as percent_complete," + //STATE - Percent complete
                                    " 0 as lid1_compl," + //Line Item 1 Completed
                                    " (select count(cert_id) from certds_user_role_asgn " + "where certds_user_role_asgn.cert_id = ? AND certds_user_role_asgn.parent_entity_id = certd_role.entity_id) as lid1_tot," + //CERT ID, Line Item 1 Total
                                    " 0 as lid2_compl," + //Line Item 2 Completed
                                    " (select count(cert_id) from certd_role_policy " + "where certd_role_policy.cert_id = ? AND certd_role_policy.parent_entity_id = certd_role.entity_id) as lid2_tot," +//CERT ID, Line Item 2 Total
                                    " 0 as lid3_compl," + //Line Item 3 Completed
                                    " (select count(cert_id) from certd_pol_ent_defn " + "where certd_pol_ent_defn.cert_id = ? AND certd_pol_ent_defn.parent_entity_id = certd_role.entity_id) as lid3_tot" + //CERT ID, Line Item 3 Total
                                    " from certd_role where cert_id = ?"; //CERT ID, From Table Name

    /**
     * Counts a single child table, so only two ?, both the cert id, are bound; lid2_tot and
     * lid3_tot are fixed at 0.
     */
    static final String INSERT_ENTCERTSTATS =
                    "insert into certd_stats (cert_id, line_item_id, line_item_type, phase, percent_complete, " + "lid1_compl, lid1_tot, lid2_compl, lid2_tot, lid3_compl, lid3_tot) " +
                                    "select cert_id, entity_id as line_item_id," + //Cert Id, Entity ID
                                    "32 as line_item_type," +//Line Item Type for Entitlement
                                    CertificationConstants.STATE_PHASE_1 + " as phase," + " 0 as percent_complete," + //STATE - Percent complete
                                    " 0 as lid1_compl," + //Line Item 1 Completed
                                    " (select count(cert_id) from certds_ent_asgn " + "where certds_ent_asgn.cert_id = ? AND certds_ent_asgn.parent_entity_id = certd_ent_defn.entity_id) as lid1_tot," + //CERT ID, Line Item 1 Total
                                    " 0 as lid2_compl," + //Line Item 2 Completed
                                    " 0 as lid2_tot," + //Line Item 2 Total
                                    " 0 as lid3_compl," + //Line Item 3 Completed
                                    " 0 as lid3_tot" + //Line Item 3 Total
                                    " from certd_ent_defn where cert_id = ?"; //CERT ID, From Table Name

    /**
     * Counts accounts and account entitlement rows under each certd_app_inst entity_id; three ?
     * carry the cert id and lid3_tot is fixed at 0.
     */
    static final String INSERT_APPINSTCERTSTATS =
                    "insert into certd_stats (cert_id, line_item_id, line_item_type, phase, percent_complete, " + "lid1_compl, lid1_tot, lid2_compl, lid2_tot, lid3_compl, lid3_tot) " +
                                    "select cert_id, entity_id as line_item_id," + //Cert Id, Entity ID
                                    "16 as line_item_type," +//Line Item Type for Application Instance
                                    CertificationConstants.STATE_PHASE_1 + " as phase," + " 0 as percent_complete," + //STATE - Percent complete
                                    " 0 as lid1_compl," + //Line Item 1 Completed
                                    " (select count(cert_id) from certd_user_acct " +
                                    "where certd_user_acct.cert_id = ? AND certd_user_acct.parent_entity_id = certd_app_inst.entity_id) as lid1_tot," +//CERT ID, Line Item 1 Total
                                    " 0 as lid2_compl," + // Line Item 2 Completed
                                    " (select count(cert_id) from certd_acct_ent_asgn " + "where certd_acct_ent_asgn.cert_id = ? AND certd_acct_ent_asgn.parent_entity_id = certd_app_inst.entity_id) as lid2_tot," +// CERT ID, Line Item 2 Total
                                    " 0 as lid3_compl," + // Line Item 3 Completed
                                    " 0 as lid3_tot" + //Line Item 3 Total
                                    " from certd_app_inst where cert_id = ?"; // CERT ID, From Table Name

    /**
     * Snapshots one user with 70 columns and 70 positional values; id is bound by the caller since
     * no sequence is used.
     */
    static final String INSERT_IDCUSER =
                    "insert into certs_user (id, iam_user_id, summary_risk, role_summary_risk," + "account_summary_risk, entitlement_summary_risk," +
                                    "userName, firstName, lastName, middleName, street, city," + "stateOrProvince, zipOrPostalCode, countryOrRegion, fax, phone, extension," +
                                    "comments, suspendedDate, userData, startDate, endDate, employeeId," + "employeeType, createUser, createDate, updateDate, serviceDeskTicketNumber, deleteddate," +
                                    "customProperty1, customProperty2,  customProperty3, customProperty4, customProperty5," + "customProperty6,  customProperty7,  customProperty8, customProperty9, customProperty10," +
                                    "customProperty11, customProperty12,  customProperty13, customProperty14, customProperty15," + "customProperty16,  customProperty17,  customProperty18, customProperty19, customProperty20," +
                                    "updateUser, mobile, pager, title, primaryEmail, secondaryEmail, officeName, description," + "manager, businessApprover, technicalApprover, delegate, jobCodes, user_location," +
                                    "organization_name, department, generation_qualifier, id_status, common_name, account_locked)" + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                    "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                    "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," + "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                    "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                    "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; // Please maintain same order when making changes.

    /**
     * Adds the user line item with 12 bound values; its ENTITY_ID is what child rows carry as
     * PARENT_ENTITY_ID and what the user stats insert joins on.
     */
    static final String INSERT_IDCERTUSER =
                    "INSERT INTO CERTD_USER " + "  (CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, " +
                                    "  ENTITY_ID," + "LAST_ACTION," + "LAST_REVIEWER_ID," + "LAST_REVIEWER_TASK_UID," + "CERTIFIED_BY," +
                                    "  CERTIFICATION_DATE, PHASE_DECISION_CONFLICT)" +
                                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?)";

    /**
     * Snapshots a role with 27 columns and 27 ?, ID included, so the caller generates the key.
     */
    static final String INSERT_IDCROLE =
                    "INSERT INTO CERTS_ROLE " + "  (ID, IAM_ROLE_ID, roleName, roleDescription, roleComments, " +
                                    "  department, startDate, endDate, jobCode, serviceDeskTicketNumber, " +
                                    "  item_risk, businessApprover, technicalApprover, USERASSOCIATIONBUAPPROVER, USERASSOCIATIONTECHAPPROVER, " +
                                    "  createUser, updateUser, createDate, updateDate, AUDIT_OBJECTIVE, " +
                                    "  entity_display_name,entity_type,category,data_owner, data_level, role_category_name, data_owner_role)" +
                                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                    "        ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                                    "        ?, ?, ?, ?, ?, ?,?)";

    /**
     * ENTITY_ID comes from the Oracle sequence CERTDS_USER_ROLE_ASGN_SEQ, so the first ? is
     * CERT_ID; INSERT_IDCROLEMEMBER writes the same table with a caller-supplied ENTITY_ID
     * instead.
     */
    static final String INSERT_IDCUSERROLE =
                    "INSERT INTO CERTDS_USER_ROLE_ASGN" + "(ENTITY_ID, CERT_ID, USER_ID, ROLE_ID, CERTIFIED, COMMENTS, CERTIFICATION_DATE, SUMMARY_RISK," +
                                    "OPEN_SOD_VIOLATION,SOD_RISK,LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, REQUESTER_LOGIN," + "REQUEST_KEY, REQUEST_DATE, URA_ITEM_RISK, LAST_CERT_RISK, PROV_MECH_RISK, LAST_ACTION," +
                                    "LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID, CERTIFIED_BY)" +
                                    "VALUES (CERTDS_USER_ROLE_ASGN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


    /**
     * Snapshots an account; all 37 columns, ID among them, take positional values in the listed
     * order.
     */
    static final String INSERT_IDCACCOUNT = "INSERT INTO CERTS_ACCOUNT" + "(ID, IAM_ACCOUNT_ID, ITEM_RISK, SUMMARY_RISK, OPEN_SOD_VIOLATION, SOD_RISK, LAST_CERTIFICATION_DECISION," +
                    "PROVISIONED_BY_MECH, PROV_BY, ACCESS_POLICY_NAME, REQUESTER_LOGIN, REQUEST_KEY, REQUEST_DATE," + "ACCOUNT_NAME, DESCRIPTION, DOMAIN, COMMENTS, SUSPENDED, ACCOUNT_LOCKED, CREATEUSER, UPDATEUSER," + "CREATEDATE, UPDATEDATE, ACCOUNTTYPE_ID," +
                    "ENDPOINT_NAME, ENDPOINT_ID, AUDIT_OBJECTIVE, CATEGORY," + "DATA_OWNER, ENTITY_DISPLAY_NAME, ENTITY_TYPE, LAST_CERT_RISK, PROV_MECH_RISK," + "NAMESPACEKEY, NAMESPACE_NAME," +
                    "CERTS_APP_INST_ID,DATA_OWNER_ROLE )" +
                    "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * ENTITY_ID comes from CERTD_USER_ACCT_SEQ.NEXTVAL, leaving 12 bound values from CERT_ID
     * through PARENT_ENTITY_ID.
     */
    public static final String INSERT_IDCUSERACCOUNT = "INSERT INTO CERTD_USER_ACCT" +
                    "(ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, CERTIFIED, COMMENTS, CERTIFICATION_DATE, STATE, " + "CERTIFIED_BY," +
                                    "LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID)" +
                                    "VALUES (CERTD_USER_ACCT_SEQ.NEXTVAL,?,?,?,?,?,?,?,?," + "?,?,?,?)";

    /**
     * Inserts one account entitlement snapshot with 31 bound columns; its ID is what a
     * CERTD_ACCT_ENT_ASGN row references as ACCOUNT_ATTRIBUTE_ID, as the join in
     * GET_USER_CERT_ENT_ASSIGN_KEYS_BY_ENT_DEF_KEYS shows.
     */
    static final String INSERT_IDCACCOUNTATTRIBUTE =
                    "INSERT INTO CERTS_ACCT_ENT_ASGN" + "(ID, PARENT_ID, ACCOUNT_ID," + "ATTRIBUTE_ID, ATTRIBUTE_VALUE," + "IAM_ATTR_VAL_ID, UPDATEDATE, HIGH_PRIVILEGED,ITEM_RISK," +
                                    "SUMMARY_RISK,LAST_CERTIFICATION_DECISION,OPEN_SOD_VIOLATION, SOD_RISK, PROVISIONED_BY_MECH, PROV_BY," + "ACCESS_POLICY_NAME, REQUESTER_LOGIN," + "REQUEST_KEY, REQUEST_DATE," +
                                    "SHORT_DESCRIPTION, GLOSSARY_DEF," + "AUDIT_OBJECTIVE, DATA_OWNER, CATEGORY, ENTITY_TYPE," + "LAST_CERT_RISK, PROV_MECH_RISK, ENT_DEFN_ID," +
                                    "ATTRIBUTE_NAME, ATTRIBUTE_LABEL, DATA_OWNER_ROLE )" +
                                    " VALUES " + " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Oracle INSERT ALL writing the snapshot and its certification row together: the first INTO
     * takes ID from CERTS_ACCT_ENT_ASGN_SEQ.NEXTVAL and the second sets ACCOUNT_ATTRIBUTE_ID to
     * CURRVAL of that sequence, linking them without a round trip. SELECT * FROM DUAL supplies one
     * source row, so each execution inserts one pair. Binding runs across both clauses: snapshot
     * values first, then CERT_ID, USER_ID, ACCOUNT_ID and the nine columns after
     * ACCOUNT_ATTRIBUTE_ID. SOD_RISK, ATTRIBUTE_NAME and ATTRIBUTE_LABEL are not listed, so they
     * stay unset.
     */
    static final String INSERT_ALL_ACCT_ATTR =
                    "INSERT ALL INTO CERTS_ACCT_ENT_ASGN" + "(ID, PARENT_ID, ACCOUNT_ID," + "ATTRIBUTE_ID, ATTRIBUTE_VALUE," + "IAM_ATTR_VAL_ID, UPDATEDATE, HIGH_PRIVILEGED,ITEM_RISK," +
                                    "SUMMARY_RISK,LAST_CERTIFICATION_DECISION,OPEN_SOD_VIOLATION, PROVISIONED_BY_MECH, PROV_BY," + "ACCESS_POLICY_NAME, REQUESTER_LOGIN," + "REQUEST_KEY, REQUEST_DATE," +
                                    "SHORT_DESCRIPTION, GLOSSARY_DEF," + "AUDIT_OBJECTIVE, DATA_OWNER, CATEGORY, ENTITY_TYPE," + "LAST_CERT_RISK, PROV_MECH_RISK, ENT_DEFN_ID, DATA_OWNER_ROLE )" +
                                    " VALUES" + " (CERTS_ACCT_ENT_ASGN_SEQ.NEXTVAL,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) " +
                                    " INTO CERTD_ACCT_ENT_ASGN (ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, " + "CERTIFIED, COMMENTS, CERTIFIED_BY, CHANGED_SINCE_LAST, CERTIFICATION_DATE," +
                                    "LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID)" +
                                    "  VALUES (CERTD_ACCT_ENT_ASGN_SEQ.NEXTVAL, ?,?,?,CERTS_ACCT_ENT_ASGN_SEQ.CURRVAL,?,?,?,?,?,?,?,?,?)" +
                                    " SELECT * FROM DUAL";

    /**
     * Standalone form of the second INTO above: ENTITY_ID comes from CERTD_ACCT_ENT_ASGN_SEQ and
     * ACCOUNT_ATTRIBUTE_ID is bound, giving 13 values.
     */
    static final String INSERT_IDCUSERACCOUNTATTRIBUTE = "INSERT INTO CERTD_ACCT_ENT_ASGN " +
                    " (ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, CERTIFIED, " + " COMMENTS, CERTIFIED_BY, CHANGED_SINCE_LAST, CERTIFICATION_DATE, " +
                                    " LAST_ACTION, LAST_REVIEWER_ID, LAST_REVIEWER_TASK_UID, PARENT_ENTITY_ID)" +
                                    "VALUES (CERTD_ACCT_ENT_ASGN_SEQ.NEXTVAL," + "  ?,?,?,?,?,?,?,?,?,?," + "  ?,?,?)";

    /**
     * Snapshots an application instance with 18 bound values, ID first and DATA_OWNER_ROLE last.
     */
    static final String INSERT_IDCENDPOINT =
                    "INSERT INTO CERTS_APP_INST " + " (ID, IAM_ENDPOINT_ID, ENDPOINT_NAME, NAMESPACE_NAME, DESCRIPTION, " +
                                    "  CREATEUSER, CREATEDATE, UPDATEUSER, UPDATEDATE, ITEM_RISK, " +
                                    "  RISK_UPDATE_DATE, NAMESPACE_ID, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME, ENTITY_TYPE, " + "  CATEGORY, DATA_OWNER, DATA_OWNER_ROLE)" +
                                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";


    /**
     * Applies one decision to every still-undecided assignment under a parent: only rows whose
     * CERTIFIED is null change, so earlier decisions survive. Bind order is LAST_ACTION,
     * CERTIFIED, STATUS_END_DATE, COMMENTS, CERTIFICATION_DATE, CERTIFIED_BY, parent id.
     */
    static final String UPDATE_USERROLEASGN = "UPDATE CERTDS_USER_ROLE_ASGN\n" + "SET LAST_ACTION = ?,\n" + "CERTIFIED = ? , \n" + "STATUS_END_DATE = ?,\n" + "COMMENTS = ?,\n" +
                    "CERTIFICATION_DATE = ?,\n" + "CERTIFIED_BY = ?\n" + "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

    /**
     * Decides one assignment by ENTITY_ID whatever its prior state; CERTIFIED comes first and
     * LAST_ACTION last here, so it cannot share a binder with UPDATE_USERROLEASGN.
     */
    static final String CERTIFY_USERROLEASGN = "UPDATE CERTDS_USER_ROLE_ASGN\n" + "SET CERTIFIED = ?,\n" + "STATUS_END_DATE = ?,\n" + "COMMENTS = ?,\n" + "CERTIFICATION_DATE = ?,\n" +
                    "CERTIFIED_BY = ?,\n" + "LAST_ACTION = ?\n" + "WHERE \n" +
                    "ENTITY_ID = ?";

    /**
     * Bulk form for accounts, like UPDATE_USERROLEASGN but with STATE seventh and the parent id
     * eighth.
     */
    static final String UPDATE_USER_ACCT = "UPDATE CERTD_USER_ACCT\n" + "SET LAST_ACTION = ?,\n" + "CERTIFIED = ? , \n" + "STATUS_END_DATE = ?,\n" + "COMMENTS = ?,\n" +
                    "CERTIFICATION_DATE = ?,\n" + "CERTIFIED_BY = ?,\n" + "STATE = ?\n" + "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

    /**
     * Single-account decision by ENTITY_ID; STATUS_END_DATE is fifth and STATE sixth, an order
     * unlike both CERTIFY_USERROLEASGN and UPDATE_USER_ACCT.
     */
    static final String CERTIFY_USER_ACCT =
                    "UPDATE CERTD_USER_ACCT\n" + "SET CERTIFIED = ?,\n" + "COMMENTS = ?,\n" + "CERTIFICATION_DATE = ?,\n" + "CERTIFIED_BY = ?,\n" + "STATUS_END_DATE = ?,\n" + "STATE = ?,\n" +
                                    "LAST_ACTION = ?\n" + "WHERE \n" +
                    "ENTITY_ID = ?";

    /**
     * Bulk form for undecided account entitlement rows, in the same seven-value order as
     * UPDATE_USERROLEASGN.
     */
    static final String UPDATE_ACCT_ENTASGN = "UPDATE CERTD_ACCT_ENT_ASGN\n" + "SET LAST_ACTION = ?,\n" + "CERTIFIED = ? , \n" + "STATUS_END_DATE = ?,\n" + "COMMENTS = ?,\n" +
                    "CERTIFICATION_DATE = ?,\n" + "CERTIFIED_BY = ?\n" + "WHERE PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL";

    /**
     * Bound as CERTIFIED, COMMENTS, CERTIFICATION_DATE, CERTIFIED_BY, STATUS_END_DATE,
     * LAST_ACTION, ENTITY_ID.
     */
    static final String CERTIFY_ACCT_ENTASGN = "UPDATE CERTD_ACCT_ENT_ASGN\n" + "SET CERTIFIED = ?,\n" + "COMMENTS = ?,\n" + "CERTIFICATION_DATE = ?,\n" + "CERTIFIED_BY= ?,\n" +
                    "STATUS_END_DATE = ?,\n" + "LAST_ACTION = ?\n" + "WHERE \n" +
                    "ENTITY_ID = ?";

    /**
     * WORKS_FOR_ME set here is what INSERT_TASK_ACTIONS_FOR_USERS later copies into ACTION.
     */
    static final String UPDATE_CERT_USER = "UPDATE CERTD_USER\n" + "SET\n" + "WORKS_FOR_ME = ?,\n" + "LAST_ACTION = ?, \n" + "COMMENTS = ?,\n" + "CERTIFIED_BY= ?,\n" + "CERTIFICATION_DATE= ?\n" +
                    "WHERE\n" + "ENTITY_ID = ?";

    /**
     * Snapshots a policy with 13 bound values, ID supplied by the caller.
     */
    static final String INSERT_IDCPOLICY = "INSERT INTO CERTS_POLICY  " + "  (ID, IAM_POLICY_ID, NAMESPACE_ID, ENDPOINT_ID,  " + "  POLICY_NAME, DESCRIPTION, COMMENTS, CREATE_USER,  " +
                    "  CREATE_DATE,ITEM_RISK,SUMMARY_RISK,LAST_CERTIFICATION_DECISION,CERTS_APP_INST_ID) " + "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

    /**
     * Snapshots a policy entitlement with 19 bound values; IAM_ATTR_VAL_ID is eleventh here but
     * sixth in the account entitlement insert, so the two bind in different orders.
     */
    static final String INSERT_IDCPOLICYATTRIBUTE =
                    "INSERT INTO CERTS_POL_ENT_DEFN  " + "  (ID, PARENT_ID, POLICY_ID, ATTRIBUTE_ID,  " + "  ATTRIBUTE_VALUE, HIGH_PRIVILEGED,UPDATE_DATE,ITEM_RISK,  " +
                                    "  SUMMARY_RISK,LAST_CERTIFICATION_DECISION,IAM_ATTR_VAL_ID, GLOSSARY_DEF, SHORT_DESCRIPTION,  " + "  AUDIT_OBJECTIVE,ENTITY_TYPE,CATEGORY,DATA_OWNER," +
                                    "   ATTRIBUTE_NAME, ATTRIBUTE_LABEL) " + "VALUES ( ?, ?, ?, ?,  ?, ?, ?, ?,  ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?)";

    /**
     * The bound ENTITY_ID is the parent that role members, role policies and INSERT_ROLECERTSTATS
     * refer to.
     */
    static final String INSERT_CERTROLE =
                    "INSERT INTO CERTD_ROLE  " + "  (CERT_ID, ROLE_ID, CERTIFIED_BY,  " + "  CERTIFICATION_DATE, CERTIFIED, COMMENTS,ENTITY_ID,LAST_ACTION) " +
                                    "VALUES ( ?, ?, ?," + "         ?, ?, ?, ?,?)";

    /**
     * Writes a role member with 16 bound values, ENTITY_ID and PARENT_ENTITY_ID last; the parent
     * id is what INSERT_ROLECERTSTATS counts as lid1.
     */
    static final String INSERT_IDCROLEMEMBER =
                    "INSERT INTO CERTDS_USER_ROLE_ASGN  " +
                                    "  (CERT_ID, USER_ID, ROLE_ID,  " + "  CERTIFIED, COMMENTS, CERTIFICATION_DATE,  " + "  SUMMARY_RISK,LAST_CERTIFICATION_DECISION,PROVISIONED_BY_MECH,PROV_BY,  " +
                                    "  OPEN_SOD_VIOLATION, SOD_RISK, LAST_CERT_RISK, PROV_MECH_RISK, ENTITY_ID,PARENT_ENTITY_ID) " + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * PARENT_ENTITY_ID carries the role's ENTITY_ID so INSERT_ROLECERTSTATS can count the link as
     * lid2; 9 bound values.
     */
    static final String INSERT_IDCROLEPOLICY =
                    "INSERT INTO CERTD_ROLE_POLICY  " + " (CERT_ID, ROLE_ID, POLICY_ID, CERTIFIED,  " + " COMMENTS, CERTIFICATION_DATE, ISREQUIRED,ENTITY_ID,PARENT_ENTITY_ID) " +
                                    "VALUES ( ? , ?, ?, ?," + "         ? , ?, ? ,?, ?)";

    /**
     * Ten bound values; PARENT_ENTITY_ID is matched by the lid3 count in INSERT_ROLECERTSTATS.
     */
    static final String INSERT_IDCROLEPOLICYATTRIBUTE =
                    "INSERT INTO CERTD_POL_ENT_DEFN  " + "  (CERT_ID, ROLE_ID, POLICY_ID, POLICY_ATTRIBUTE_ID,  " + "  CERTIFIED, COMMENTS, CHANGED_SINCE_LAST, CERTIFICATION_DATE,ENTITY_ID,PARENT_ENTITY_ID) " +
                                    "VALUES ( ? , ?, ?, ?," + "          ? , ?, ?, ? ,?,?)";

    /**
     * A second CERTS_APP_INST insert with 17 columns: DATA_OWNER_ROLE is not listed, so it binds
     * one value fewer than INSERT_IDCENDPOINT and leaves that column unset.
     */
    static final String INSERT_IDC_APPLICATION_INSTANCE = "INSERT INTO CERTS_APP_INST\n" + "            (\n" +
                    "                ID, IAM_ENDPOINT_ID, ENDPOINT_NAME, NAMESPACE_NAME, DESCRIPTION,\n" +
                    "                CREATEUSER, CREATEDATE, UPDATEUSER, UPDATEDATE, ITEM_RISK, \n" +
                    "                RISK_UPDATE_DATE, NAMESPACE_ID, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME, ENTITY_TYPE, \n" +
                    "                CATEGORY, DATA_OWNER\n" + "            ) \n" + "            VALUES \n" + "            (\n" + "                ?, ?, ?, ?, ?,\n" +
                    "                ?, ?, ?, ?, ?,\n" + "                ?, ?, ?, ?, ?,\n" + "                ?, ?\n" + "            )";

    /**
     * Ten bound values; ENTITY_ID, supplied by the caller, is the parent INSERT_APPINSTCERTSTATS
     * counts accounts under.
     */
    static final String INSERT_IDCERT_APPLICATION_INSTANCE = "INSERT INTO CERTD_APP_INST\n" + "           (\n" +
                    "               CERT_ID, ENDPOINT_ID, CERTIFIED_BY, CERTIFICATION_DATE, CERTIFIED,\n" +
                    "               COMMENTS, \n" +
                    "               ENTITY_ID,LAST_ACTION,LAST_REVIEWER_ID,LAST_REVIEWER_TASK_UID\n" + "           ) \n" +
                    "           VALUES \n" + "           (\n" + "               ?, ?, ?, ?, ?,\n" + "               ?,\n" +
                    "               ?, ?, ?, ?\n" +
                    "           )";


    /**
     * Twenty-one bound values, ID included; the tabs and newlines in the text are only whitespace
     * to SQL.
     */
    static final String INSERT_IDC_ENDPOINT_ATTRIBUTE_VALUE =
                    "INSERT INTO CERTS_ENT_DEFN\n" + "        \t  (\n" + "        \t\tID, ATTRIBUTE_ID, ENDPOINT_ID, NAMESPACE_ID, ATTR_VALUE, \n" +
                                    "                       IAM_ATTR_VAL_ID, CREATEDATE, CREATEUSER, UPDATEDATE, UPDATEUSER, \n" +
                                    "                       ITEM_RISK, AUDIT_OBJECTIVE, ENTITY_DISPLAY_NAME, ENTITY_DESCRIPTION, ENTITY_TYPE, \n" +
                                    "                       CATEGORY, DATA_OWNER, ATTRIBUTE_NAME, ATTRIBUTE_LABEL, " +
                                    "                       APP_INSTANCE_DISPLAY_NAME, NAMESPACE_NAME \n" + "        \t   )\n" + "        \t   VALUES\n" +
                                    "        \t   (\n" + "        \t\t\t?,?,?,?,?,\n" + "                               ?,?,?,?,?,\n" +
                                    "                               ?,?,?,?,?,\n" + "                               ?,?,?,?,?,? \n" + "        \t   )";

    /**
     * Thirteen bound values; ENTITY_ID is what INSERT_ENTCERTSTATS matches against
     * CERTDS_ENT_ASGN.PARENT_ENTITY_ID.
     */
    static final String INSERT_IDCERT_ATTRIBUTE_VALUES = "INSERT INTO CERTD_ENT_DEFN\n" + "              (\n" +
                    "                 CERT_ID, ATTR_VAL_ID, BELONGS_TO_ME, CERTIFICATION_DATE, CERTIFIED,\n" +
                    "                 COMMENTS, GLOSSARY_DEF, TECH_DESCRIPTION, HIGH_PRIVILEGED, \n" +
                    "                 SHORT_DESCRIPTION,ENTITY_ID,LAST_ACTION,CERTIFIED_BY\n" + "              )\n" +
                    "              VALUES\n" + "              (\n" + "                ?,?,?,?,?,?,?,?,?,?,?,?,?\n" + "              )";

    /**
     * Twenty-two bound values and no sequence, so the caller supplies both ENTITY_ID and
     * PARENT_ENTITY_ID.
     */
    static final String INSERT_IDC_ENDPOINT_USER = "INSERT INTO CERTDS_ENT_ASGN\n" + "            (\n" +
                    "              ATTR_VALUE_ID, CERT_ID, USER_ID, ACCOUNT_ID, ATTRIBUTE_ID, CERTIFIED, \n" +
                    "              COMMENTS, CERTIFICATION_DATE, REMEDIATION_STATUS, REMEDIATION_DATE,\n" +
                    "              REMEDIATION_COMMENTS, ITEM_RISK, SUMMARY_RISK,\n" +
                    "              OPEN_SOD_VIOLATION, SOD_RISK, PROVISIONED_BY_MECH, PROV_BY, LAST_CERTIFICATION_DECISION,\n" +
                    "              ENTITY_ID,PARENT_ENTITY_ID, NAMESPACE_ID, ENDPOINT_ID\n" + "            )\n" + "            VALUES\n" + "            (\n" +
                                    "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Four values bound as attribute name, value, entity key, entity type.
     */
    static final String INSERT_IDC_CATALOG_UDF = "INSERT INTO CERTS_CATALOG_UDF\n" + "            (\n" +
                    "                UDF_ATTR_NAME,\n" +
                    "                UDF_VALUE,\n" +
                    "                IDC_ENTITY_KEY, \n" +
                    "                ENTITY_TYPE\n" + "            ) \n" +
                    "            VALUES\n" + "            (\n" + "               ?,?,?,?\n" + "            )";

    /**
     * Bound as MDS_ATTR, IDC_USR_KEY, UDF_VALUE, UDF_TYPE; the value is third here but second in
     * the catalog variant.
     */
    static final String INSERT_IDC_USER_UDF = "INSERT INTO CERTS_USR_UDF\n" + "            (\n" +
                    "                MDS_ATTR,\n" +
                    "                IDC_USR_KEY, \n" +
                    "                UDF_VALUE, \n" +
                    "                UDF_TYPE\n" + "            ) \n" +
                    "            VALUES\n" + "            (\n" + "               ?,?,?,?\n" + "            )";

    /**
     * Updates one action row identified by entity id, entity type and task uid together; eight
     * values, and RECIPIENT_ID is set only here. With no matching row nothing is changed or
     * created.
     */
    static final String UPDATE_CERTTASKACTION_ACTION = "UPDATE CERT_TASK_ACTION\n" + "SET\n" +
                    "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, \n" + "ACTION_STATUS_END_DATE =?, RECIPIENT_ID = ?\n" +
                    "WHERE\n" +
                    "ENTITY_ID = ? AND\n" +
                    "ENTITY_TYPE = ? AND\n" + "TASK_UID = ?";

    /**
     * Cascades a decision to the task's action rows for every account under one parent, with no
     * undecided filter, so earlier actions are overwritten. The text ends at ENTITY_TYPE =, so the
     * caller appends the type before preparing; the six ? are four action fields, task uid, parent
     * id.
     */
    static final String UPDATE_CERTTASKACTION_ACCT = "UPDATE CERT_TASK_ACTION\n" + "SET\n" +
                    "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" + "WHERE\n" + "TASK_UID = ?\n" +
                    "AND ENTITY_ID IN (SELECT ENTITY_ID FROM CERTD_USER_ACCT WHERE PARENT_ENTITY_ID = ?)\n" + "AND ENTITY_TYPE = ";

    /**
     * Same cascade over CERTD_ACCT_ENT_ASGN children, also finished by the caller's entity type.
     */
    static final String UPDATE_CERTTASKACTION_ACCT_ATTR = "UPDATE CERT_TASK_ACTION\n" + "SET\n" +
                    "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" + "WHERE\n" + "TASK_UID = ?\n" +
                    "AND ENTITY_ID IN (SELECT ENTITY_ID FROM CERTD_ACCT_ENT_ASGN WHERE PARENT_ENTITY_ID = ?)\n" + "AND ENTITY_TYPE = ";

    /**
     * Same cascade over CERTDS_USER_ROLE_ASGN children.
     */
    static final String UPDATE_CERTTASKACTION_ROLE = "UPDATE CERT_TASK_ACTION\n" + "SET\n" +
                    "ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE =?, ACTION_STATUS_END_DATE = ? \n" + "WHERE\n" + "TASK_UID = ?\n" +
                    "AND ENTITY_ID IN (SELECT ENTITY_ID FROM CERTDS_USER_ROLE_ASGN WHERE PARENT_ENTITY_ID = ?)\n" + "AND ENTITY_TYPE = ";

    /**
     * Thirteen bound values; ENTITY_ID, ENTITY_TYPE and TASK_UID together are what the updates
     * above match on.
     */
    static final String INSERT_CERTTASKACTION = " INSERT INTO CERT_TASK_ACTION\n" + "    (ENTITY_ID, ENTITY_TYPE, TASK_UID, CERT_STATE, REVIEWER_ID,\n" +
                    "     REVIEWER_TYPE, ACTION, ACTION_COMMENTS, ACTION_DATE, ACTION_STATUS_END_DATE, RECIPIENT_ID,\n" +
                    "     PARENT_ENTITY_ID,PARENT_ENTITY_TYPE)\n" + " VALUES ( ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?,?)";

    /**
     * NVL turns a null ACTION into -1, so an undecided item reads DECISION -1 instead of null. The
     * text ends at ENTITY_ID IN, so the caller appends a parenthesized list; ids 4 and 7 give IN
     * (4, 7).
     */
    static final String QUERY_CERTTASKACTION_PHASE_ACTIONS = "SELECT ENTITY_ID, NVL(ACTION, -1) AS DECISION FROM CERT_TASK_ACTION\n" +
                    "  WHERE ENTITY_TYPE = ? AND CERT_STATE = ? \n" + "        AND ENTITY_ID IN ";

    /**
     * Uses named :reviewerId and :taskUid rather than positional ?, so it needs a binder that
     * resolves names; every action row of the task is reassigned.
     */
    static final String UPDATE_CERTTASKACTION_REVIEWER_ID = "UPDATE CERT_TASK_ACTION\n" + "SET\n" + "REVIEWER_ID = :reviewerId \n" + "WHERE\n" + "TASK_UID = :taskUid \n";

    /**
     * All seven values are bound, ID and EVENT_ID included, so the caller generates both.
     */
    static final String INSERT_ACTION_HISTORY_SCOPE = "INSERT\n" + "INTO CERT_ACTION_HISTORY_SCOPE\n" + "(ID, EVENT_ID, CERT_ID, LINE_ITEM_EID, \n" +
                    "LINE_ITEM_DETAIL_EID, LINE_ITEM_DETAIL_TYPE, CERT_TYPE)\n" + "VALUES\n" + "(?,?,?,?,?,?,?)\n";

    /**
     * Thirteen bound values, beginning with event_id and event_timestamp.
     */
    static final String INSERT_ACTION_HISTORY =
                    "INSERT\n" + "INTO CERT_ACTION_HISTORY\n" + "(event_id, event_timestamp, actor_id, actor_task_uid, recipient_id, recipient_task_uid, action, comments, cert_state, related_cert_id, actor_display_name, recipient_display_name, recipient_type)\n" +
                                    "VALUES\n" + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?)";

    /**
     * Sets USG_OPEN_SOD_VIOLATION on rows matched by both USR_KEY and UGP_KEY and nulls the risk
     * update date in the same step.
     */
    public static final String UPDATE_ROLEGRANTOPENSOD =
                    "UPDATE USG SET USG_OPEN_SOD_VIOLATION = ?, USG_RISK_UPDATE_DATE = null WHERE USR_KEY = ? AND UGP_KEY = ?";

    /**
     * Same flag update on OIU, matched by USR_KEY and OIU_KEY together.
     */
    public static final String UPDATE_ACCOUNTOPENSOD = "UPDATE OIU SET OIU_OPEN_SOD_VIOLATION = ?, OIU_RISK_UPDATE_DATE = null WHERE USR_KEY = ? AND OIU_KEY = ?";

    /**
     * All three keys must match: USR_KEY, OIU_KEY and ENT_ASSIGN_KEY.
     */
    public static final String UPDATE_ENTASGNOPENSOD = "UPDATE ENT_ASSIGN SET ENT_ASSIGN_OPEN_SOD_VIOLATION = ?, ENT_ASSIGN_RISK_UPDATE_DATE = null WHERE USR_KEY = ? AND OIU_KEY = ? AND ENT_ASSIGN_KEY = ?";

    /**
     * Ten values: eight SET columns in order, then USR_KEY and UGP_KEY; the risk date is bound
     * here, not nulled.
     */
    public static final String UPDATE_ROLEGRANTRISK =
                    "UPDATE USG SET USG_ITEM_RISK = ?, " + "            USG_SUMMARY_RISK = ?, " + "            USG_LAST_CERT_DECISION = ?, " + "            USG_LAST_CERT_RISK = ?, " +
                                    "            USG_PROV_MECH_RISK = ?, " + "            USG_OPEN_SOD_VIOLATION = ?, " + "            USG_SOD_RISK = ?, " +
                                    "            USG_RISK_UPDATE_DATE = ? " + " WHERE USR_KEY = ? AND UGP_KEY = ?";

    /**
     * Matches OIU_KEY alone, unlike UPDATE_ACCOUNTOPENSOD which also requires USR_KEY; nine
     * values.
     */
    public static final String UPDATE_ACCOUNTRISK = "UPDATE OIU SET OIU_ITEM_RISK = ?, " + "     OIU_SUMMARY_RISK = ?, " + "     OIU_LAST_CERT_DECISION = ?, " +
                    "     OIU_LAST_CERT_RISK = ?, " + "     OIU_PROV_MECH_RISK = ?, " + "     OIU_OPEN_SOD_VIOLATION = ?, " + "     OIU_SOD_RISK = ?, " +
                    "     OIU_RISK_UPDATE_DATE = ? " + " WHERE OIU_KEY = ?";

    /**
     * Matches ENT_ASSIGN_KEY alone; nine values.
     */
    public static final String UPDATE_ACCTATTRRISK =
                    "UPDATE ENT_ASSIGN SET ENT_ASSIGN_ITEM_RISK = ?, " + "     ENT_ASSIGN_SUMMARY_RISK = ?, " + "     ENT_ASSIGN_LAST_CERT_DECISION = ?, " + "     ENT_ASSIGN_LAST_CERT_RISK = ?, " +
                                    "     ENT_ASSIGN_PROV_MECH_RISK = ?, " + "     ENT_ASSIGN_OPEN_SOD_VIOLATION = ?, " + "     ENT_ASSIGN_SOD_RISK = ?, " +
                                    "     ENT_ASSIGN_RISK_UPDATE_DATE = ? " + " WHERE ENT_ASSIGN_KEY = ?";

    /**
     * Eleven values: summary risk, date, five USR_HAS_HIGH_RISK flags, three summary risks, then
     * USR_KEY.
     */
    public static final String UPDATE_USERRISK =
                    "UPDATE USR SET USR_SUMMARY_RISK=?,      USR_RISK_UPDATE_DATE=?,      USR_HAS_HIGH_RISK_ENTITLEMENT=?,      USR_HAS_HIGH_RISK_RESOURCE=?,      USR_HAS_HIGH_RISK_PROV_METH=?,      USR_HAS_HIGH_RISK_ROLE=?," +
                                    "      USR_HAS_HIGH_RISK_OPEN_SOD=?,      USR_ACCOUNT_SUMMARY_RISK=?,      USR_ENTITLEMENT_SUMMARY_RISK=?,      USR_ROLE_SUMMARY_RISK=?  WHERE USR_KEY = ?";

    /**
     * Fills risk only where ITEM_RISK is null, so existing risks stay; UPPER on both sides makes
     * the type match case-insensitive, so 'role' also matches 'Role'.
     */
    public static final String UPDATE_CATRISK = "UPDATE CATALOG SET ITEM_RISK = ?, RISK_UPDATE_DATE=?  WHERE ITEM_RISK IS NULL AND UPPER(ENTITY_TYPE)=UPPER(?)";

    /**
     * Reaches only rows still lacking a date; rows set by UPDATE_CATRISK already have one.
     */
    public static final String UPDATE_CATRISKDATE = "UPDATE CATALOG SET RISK_UPDATE_DATE=? WHERE RISK_UPDATE_DATE IS NULL";

    /**
     * MAX over no rows still returns one row holding null, so a user never certified yields null
     * rather than an empty result.
     */
    static final String GET_LASTCERTDATE_FORUSER =
                    "SELECT MAX(cert_certs.createdate) " + "  FROM cert_certs JOIN certd_user ON cert_certs.id = certd_user.cert_id " + "                 JOIN certs_user ON certd_user.user_id = certs_user.id " +
                                    "  WHERE certs_user.username = ?";

    /**
     * A name snapshotted several times returns every such row, unlike the latest-row lookups for
     * roles and users.
     */
    static final String GET_IDCENDPOINTS = "SELECT * FROM CERTS_APP_INST WHERE ENDPOINT_NAME IN ( :endpointnames )";

    /**
     * Takes the id list through the named :accountids placeholder.
     */
    public static final String GET_IDCACCOUNTS = "SELECT * FROM CERTS_ACCOUNT WHERE ID IN ( :accountids )";

    /**
     * The implicit joins are inner, so an assignment whose user, account or USR row is missing is
     * dropped. CERTDS_ENT_ASGN.comments is aliased certification_comments because CERTS_USER.*
     * already brings a comments column.
     */
    public static final String GET_ENDPOINTUSERS_BY_ENTITYIDS = "SELECT CERTS_USER.*,CERTDS_ENT_ASGN.attr_value_id, \n" +
                    "CERTDS_ENT_ASGN.cert_id,CERTDS_ENT_ASGN.user_id,CERTDS_ENT_ASGN.account_id, \n" +
                    "CERTDS_ENT_ASGN.attribute_id,CERTDS_ENT_ASGN.certified,CERTDS_ENT_ASGN.certified_by, \n" +
                    "CERTDS_ENT_ASGN.comments as certification_comments,CERTDS_ENT_ASGN.certification_date,\n" +
                    "CERTDS_ENT_ASGN.remediation_status,CERTDS_ENT_ASGN.remediation_date, CERTDS_ENT_ASGN.remediation_comments,\n" +
                    "CERTDS_ENT_ASGN.status_end_date,CERTDS_ENT_ASGN.item_risk,CERTDS_ENT_ASGN.summary_risk,\n" +
                    "CERTDS_ENT_ASGN.provisioned_by_mech,CERTDS_ENT_ASGN.prov_by,CERTDS_ENT_ASGN.last_certification_decision,\n" +
                    "CERTDS_ENT_ASGN.open_sod_violation,USR.USR_LOGIN AS IAM_USER_LOGIN,USR.USR_DISPLAY_NAME AS IAM_USER_DISPLAY_NAME,\n" +
                    "CERTDS_ENT_ASGN.LAST_ACTION,CERTDS_ENT_ASGN.LAST_REVIEWER_ID,CERTDS_ENT_ASGN.LAST_REVIEWER_TASK_UID,\n" +
                    "CERTDS_ENT_ASGN.ENTITY_ID,CERTDS_ENT_ASGN.PARENT_ENTITY_ID \n" +
                    " FROM CERTDS_ENT_ASGN, CERTS_USER, CERTS_ACCOUNT,USR \n" + " WHERE CERTDS_ENT_ASGN.USER_ID = CERTS_USER.ID \n" +
                    " AND CERTDS_ENT_ASGN.ACCOUNT_ID = CERTS_ACCOUNT.ID AND USR.USR_KEY = CERTS_USER.IAM_USER_ID \n" + " AND CERTDS_ENT_ASGN.ENTITY_ID IN (:entityids )";

    /**
     * Picks one CERTS_ROLE row per name: the inner query takes each name's largest UPDATEDATE and
     * largest ID, and the outer query keeps the row matching both. A name returns a row only when
     * one row holds both maxima; with id 5 newer and id 9 older, that name yields nothing.
     */
    static final String GET_IDCROLES = "SELECT ROLES.* \n" + "FROM CERTS_ROLE ROLES,\n" + "(SELECT MAX(UPDATEDATE) MAXUPDATEDATE, ROLENAME, MAX(ID) MAXID\n" + "FROM CERTS_ROLE\n" +
                    "WHERE ROLENAME IN (:rolenames)\n" + "GROUP BY ROLENAME\n" + ") MAXRESULTS\n" + "WHERE ROLES.ROLENAME = MAXRESULTS.ROLENAME\n" +
                    "AND ROLES.UPDATEDATE = MAXRESULTS.MAXUPDATEDATE\n" + "AND ROLES.ID = MAXRESULTS.MAXID";

    /**
     * Same both-maxima rule for CERTS_USER keyed by USERNAME.
     */
    static final String GET_IDCUSERS = "SELECT USERS.*\n" + "FROM CERTS_USER USERS ,\n" + "  (SELECT MAX(UPDATEDATE) MAXUPDATEDATE,\n" + "    USERNAME,\n" + "    MAX(ID) MAXID\n" +
                    "  FROM CERTS_USER\n" + "  WHERE USERNAME IN (:usernames)\n" + "  GROUP BY USERNAME\n" + "  ) MAXRESULTS\n" +
                    "WHERE USERS.USERNAME = MAXRESULTS.USERNAME\n" + "AND USERS.UPDATEDATE = MAXRESULTS.MAXUPDATEDATE\n" + "AND USERS.ID         = MAXRESULTS.MAXID";

    /**
     * Single snapshot by primary id.
     */
    static final String GET_IDCUSER_BY_ID = "SELECT * FROM CERTS_USER WHERE ID = :userId";

    /**
     * Same both-maxima rule for CERTS_POLICY by POLICY_NAME, comparing UPDATE_DATE rather than
     * UPDATEDATE.
     */
    static final String GET_IDCPOLICIES = "SELECT POLICIES.* \n" + "FROM CERTS_POLICY POLICIES,\n" +
                    "(SELECT MAX(UPDATE_DATE) MAXUPDATEDATE, POLICY_NAME, MAX(ID) MAXID\n" +
                    "FROM CERTS_POLICY\n" + "WHERE POLICY_NAME IN (:policyNames)\n" + "GROUP BY policy_NAME\n" + ") MAXRESULTS\n" + "WHERE POLICIES.POLICY_NAME = MAXRESULTS.POLICY_NAME\n" +
                    "AND POLICIES.UPDATE_DATE = MAXRESULTS.MAXUPDATEDATE\n" + "AND POLICIES.ID = MAXRESULTS.MAXID";

    /**
     * USER_ID is returned under the alias ID, so a mapper reading ID gets the certs_user id, not
     * ENTITY_ID.
     */
    static final String GET_IDCERTUSER_BY_ENTITY_ID = "SELECT\n" + "                CERTD_USER.CERT_ID,\n" + "                CERTD_USER.USER_ID as ID,\n" +
                    "                CERTD_USER.ENTITY_ID,\n" + "                CERTD_USER.LAST_ACTION,\n" + "                CERTD_USER.WORKS_FOR_ME,\n" +
                    "                CERTD_USER.LAST_REVIEWER_ID,\n" + "                CERTD_USER.LAST_REVIEWER_TASK_UID,\n" + "                CERTD_USER.REPORTS_TO,\n" +
                    "                CERTD_USER.PHASE_DECISION_CONFLICT\n" + "            FROM\n" + "                CERTD_USER\n" + "            WHERE\n" +
                    "                CERTD_USER.ENTITY_ID = :entityId ";


    /**
     * Skips line items whose works_for_me equals LINE_ITEM_REASSIGNED. The IS NULL branch is
     * needed because <> against null is unknown in SQL and would drop users with no answer; only
     * the cert id is bound.
     */
    static final String GET_IDCUSERS_FOR_LASTCERTDECISION = "SELECT certs_user.id, certs_user.iam_user_id, certd_user.works_for_me " +
                    "   FROM certs_user JOIN certd_user ON certs_user.id = certd_user.user_id " + "  WHERE certd_user.cert_id = ? " + "   AND (certd_user.works_for_me IS NULL OR " +
                                    "        certd_user.works_for_me <> " + CertificationConstants.LINE_ITEM_REASSIGNED + ")";

    /**
     * Three SET values, then the five IAM ids; each key uses =, so binding null for any of them
     * matches no row.
     */
    static final String UPDATE_LASTCERT_DECISIONS = "UPDATE CERT_LAST_DECISION SET " + "CERT_ID = ?," + "SIGN_OFF_DATE = ?," + "LAST_DECISION = ? WHERE IAM_USER_ID = ? AND " +
                    "IAM_ROLE_ID = ? AND " + "IAM_ACCOUNT_ID = ? AND " + "IAM_POLICY_ID = ? AND " + "IAM_ATTR_VAL_ID = ?";


    /**
     * Ends at WHERE, so the caller appends the condition; the LEFT JOIN keeps catalog rows with no
     * hierarchical attribute, returning CATALOG_ID null for them.
     */
    static final String CATALOG_HIERARCHICAL =
                    "SELECT C.ENTITY_KEY AS ENTITY_KEY, CHA.CATALOG_ID AS CATALOG_ID FROM CATALOG C LEFT JOIN CATALOG_HIERARCHICAL_ATTR CHA ON C.CATALOG_ID=CHA.CATALOG_ID WHERE ";

    /**
     * Joining CERTD_USER limits the result to snapshots belonging to :certId.
     */
    static final String GET_IDC_USERIDS_BY_IAM_USERIDS = "SELECT\n" +
                    "            CERTS_USER.ID \n" +
                    "            FROM\n" +
                    "            CERTS_USER, CERTD_USER\n" +
                    "            WHERE\n" +
                    "            CERTS_USER.ID = CERTD_USER.USER_ID AND\n" +
                    "            CERTD_USER.CERT_ID = :certId AND\n" +
                    "            CERTS_USER.IAM_USER_ID IN ( :iamUserIds ) ";

    /**
     * One named :taskUid fills both TASK_UID and LAST_REVIEWER_TASK_UID. This and the next three
     * updates set the LAST_REVIEWER fields that the INSERT_TASK_ACTIONS statements copy, so they
     * must run first or the inserted actions carry the previous reviewer and task.
     */
    static final String UPDATE_CERT_USER_TASK_INFO_BY_USERS =
                    "update certd_user\n" + "            set task_uid = :taskUid,\n" + "                last_reviewer_task_uid = :taskUid,\n" +
                                    "                last_reviewer_id = :reviewerId\n" + "            where cert_id = :certificationId \n" + "                and user_id in ( :userIds )";

    /**
     * Changes only the LAST_REVIEWER columns; there is no TASK_UID update here.
     */
    static final String UPDATE_CERT_USER_ROLE_TASK_INFO_BY_USERS =
                    "update certds_user_role_asgn\n" + "            set last_reviewer_task_uid = :taskUid,\n" +
                                    "                last_reviewer_id = :reviewerId\n" + "            where cert_id = :certificationId \n" + "                and user_id in ( :userIds )";

    /**
     * Same reviewer stamping for accounts.
     */
    static final String UPDATE_CERT_USER_ACCOUNT_TASK_INFO_BY_USERS =
                    "update certd_user_acct\n" + "            set last_reviewer_task_uid = :taskUid,\n" + "                last_reviewer_id = :reviewerId\n" +
                                    "            where cert_id = :certificationId \n" + "                and user_id in ( :userIds )";

    /**
     * Same reviewer stamping for account entitlement rows.
     */
    static final String UPDATE_CERT_USER_ACCOUNT_ATTRS_TASK_INFO_BY_USERS =
                    "update certd_acct_ent_asgn\n" + "            set last_reviewer_task_uid = :taskUid,\n" + "                last_reviewer_id = :reviewerId\n" +
                                    "            where cert_id = :certificationId \n" + "                and user_id in ( :userIds )";

    /**
     * Inserts one action per matching user line item with fixed literals entity_type 9, cert_state
     * 11 and reviewer_type 1; ACTION copies works_for_me and ACTION_DATE certification_date. Three
     * listed users present in the certification give three rows.
     */
    static final String INSERT_TASK_ACTIONS_FOR_USERS =
                    "insert into cert_task_action\n" + "            (entity_id,entity_type,cert_state,task_uid,reviewer_id,reviewer_type,action,action_date)\n" +
                                    "            select entity_id,\n" + "                   9 as entity_type,\n" +
                                    "                   11 as cert_state,\n" + "                   last_reviewer_task_uid as task_uid,\n" +
                                    "                   last_reviewer_id as reviewer_id,\n" + "                   1 as reviewer_type,\n" +
                                    "                   works_for_me as action,\n" + "                   certification_date as action_date\n" +
                                    "            from certd_user\n" + "            where cert_id = :certificationId and user_id in ( :userIds )";

    /**
     * Role assignments get entity type 6 and ACTION from CERTIFIED. PARENT_ENTITY_TYPE 9 is the
     * literal the user insert writes as ENTITY_TYPE, so each row points at its user's action row
     * through PARENT_ENTITY_ID and that type.
     */
    static final String INSERT_TASK_ACTIONS_FOR_USER_ROLES = "INSERT INTO CERT_TASK_ACTION\n" + "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                    "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" + "            SELECT \n" + "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                    "                ENTITY_ID AS ENTITY_ID,\n" + "                6 AS ENTITY_TYPE,\n" + "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                    "                1 AS REVIEWER_TYPE,\n" + "                11 AS CERT_STATE,\n" + "                PARENT_ENTITY_ID,\n" + "                9 AS PARENT_ENTITY_TYPE,\n" +
                    "                CERTIFIED AS ACTION\n" + "            FROM\n" + "                CERTDS_USER_ROLE_ASGN\n" + "            WHERE\n" +
                    "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ";

    /**
     * Accounts get entity type 1; REVIEWER_TYPE is also the literal 1, in a separate column. No
     * ACTION_DATE is copied here.
     */
    static final String INSERT_TASK_ACTIONS_FOR_USER_ACCOUNTS = "INSERT INTO CERT_TASK_ACTION\n" + "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                    "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" + "            SELECT \n" + "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                    "                ENTITY_ID AS ENTITY_ID,\n" + "                1 AS ENTITY_TYPE,\n" + "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                    "                1 AS REVIEWER_TYPE,\n" + "                11 AS CERT_STATE,\n" + "                PARENT_ENTITY_ID,\n" + "                9 AS PARENT_ENTITY_TYPE,\n" +
                    "                CERTIFIED AS ACTION\n" + "            FROM\n" + "                CERTD_USER_ACCT\n" + "            WHERE\n" +
                    "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ";

    /**
     * Account entitlement rows get entity type 2, under the same parent type 9.
     */
    static final String INSERT_TASK_ACTIONS_FOR_USER_ACCOUNT_ATTRS = "INSERT INTO CERT_TASK_ACTION\n" + "                (TASK_UID, ENTITY_ID, ENTITY_TYPE, REVIEWER_ID, REVIEWER_TYPE, CERT_STATE,\n" +
                    "                PARENT_ENTITY_ID, PARENT_ENTITY_TYPE,ACTION)\n" + "            SELECT \n" + "                LAST_REVIEWER_TASK_UID AS TASK_UID,\n" +
                    "                ENTITY_ID AS ENTITY_ID,\n" + "                2 AS ENTITY_TYPE,\n" + "                LAST_REVIEWER_ID AS REVIEWER_ID,\n" +
                    "                1 AS REVIEWER_TYPE,\n" + "                11 AS CERT_STATE,\n" + "                PARENT_ENTITY_ID,\n" + "                9 AS PARENT_ENTITY_TYPE,\n" +
                    "                CERTIFIED AS ACTION\n" + "            FROM\n" + "                CERTD_ACCT_ENT_ASGN\n" + "            WHERE\n" +
                    "                CERT_ID = :certificationId AND USER_ID IN ( :userIds ) ";

    /**
     * Returns, per definition id, the highest snapshot id whose certification row belongs to
     * :certId; definitions with no such row are absent rather than null.
     */
    static final String GET_USER_CERT_ENT_ASSIGN_KEYS_BY_ENT_DEF_KEYS = "select\n" + "            ent_defn_id, max(certs_acct_ent_asgn.id) as assign_id from\n" +
                    "            certs_acct_ent_asgn, certd_acct_ent_asgn \n" +
                    "            where certs_acct_ent_asgn.id = certd_acct_ent_asgn.account_attribute_id and\n" +
                    "            certd_acct_ent_asgn.cert_id = :certId and\n" +
                    "            ent_defn_id in ( :defnIds ) group by ent_defn_id";

    /**
     * Each branch counts one of 13 tables for :CERTID under a literal name, so UNION merges no
     * rows. CNT>0 drops empty tables: 40 CERTD_USER rows and no CERTD_ROLE rows returns CERTD_USER
     * with 40 and nothing for CERTD_ROLE.
     */
    static final String COLLECT_ROLLBACK_CERT_TABLE_TARGETS = "SELECT * FROM (\n" +
                    "SELECT 'CERT_ACTION_HISTORY_SCOPE' AS TRGT_TBL, COUNT(*) AS CNT FROM CERT_ACTION_HISTORY_SCOPE WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERT_TASK_INFO' AS TRGT_TBL, COUNT(*) AS CNT FROM CERT_TASK_INFO WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTDS_ENT_ASGN' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTDS_ENT_ASGN WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTD_POL_ENT_DEFN' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTD_POL_ENT_DEFN WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTD_ROLE_POLICY' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTD_ROLE_POLICY WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTDS_USER_ROLE_ASGN' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTD_ACCT_ENT_ASGN' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTD_USER_ACCT' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTD_USER_ACCT WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTD_ENT_DEFN' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTD_ENT_DEFN WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTD_APP_INST' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTD_APP_INST WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTD_ROLE' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTD_ROLE WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERTD_USER' AS TRGT_TBL, COUNT(*) AS CNT FROM CERTD_USER WHERE CERT_ID = :CERTID UNION\n" +
                    "SELECT 'CERT_LAST_DECISION' AS TRGT_TBL, COUNT(*) AS CNT FROM CERT_LAST_DECISION WHERE CERT_ID = :CERTID\n" +
                    ") WHERE CNT>0";

    /**
     * SQL cannot bind a table name, so :TRGT_TBL_NAME must be replaced in the text, for instance
     * with a TRGT_TBL value from the query above, before preparing; only :CERTID is bound.
     */
    static final String ROLLBACK_DELETE_CERT_DATA_BY_TABLE = "DELETE FROM :TRGT_TBL_NAME WHERE CERT_ID = :CERTID";

    /**
     * Keys with no USR row are absent from the result.
     */
    public static final String GET_USERKEY_USERNAME = "SELECT USR_KEY,USR_LOGIN FROM USR WHERE USR_KEY IN ( :userids )";

    /**
     * An empty result means every child of that type under the parent already has an action in the
     * task.
     */
    public static final String GET_REMAINING_CONTENT_IDS = "SELECT ENTITY_ID FROM CERT_TASK_ACTION WHERE TASK_UID = :TASK_UID AND ACTION IS NULL\n" +
                    " AND PARENT_ENTITY_ID = :PARENT_ENTITY_ID AND PARENT_ENTITY_TYPE = :PARENT_ENTITY_TYPE\n" + " AND ENTITY_TYPE = :ENTITY_TYPE";
}
