package oracle.iam.certification.dao.jpa;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.oimcommon.utils.ListBatcher;

public class JpaUserCertificationDaoImpl extends BaseJpaDao implements UserCertificationDao, CertificationConstants {

    /**
     * Batched, flat lookup of certification items (roles, accounts and account attributes) for a
     * set of users, built as a union query and mapped onto wrapper objects.
     */
    @Override
    public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesAllFlatByCertificationAndUserBatchLite(Long certificationId,
                                                                                       Set<Long> userIds, String taskUid){

        // The result list is shared across all batches, so rows from every batch of user ids end
        // up in one list; a null or empty set of user ids skips the loop and returns an empty
        // list.
        List<IDCAccountAttributeAndRoleWrapper> retList = new LinkedList<IDCAccountAttributeAndRoleWrapper>();

        if ( (userIds != null) && (userIds.size() > 0) ){
            // Users are processed in chunks of batchSize so each generated IN list stays bounded;
            // one native query runs per chunk.
            ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, batchSize);

            while (batcher.hasValues()) {
                List<Long> userIdList = batcher.getValues();
                StringBuilder totQuery = new StringBuilder();
                StringBuilder query = new StringBuilder();
                List<ResolvedQueryParam> resolvedQueryMap = new LinkedList<ResolvedQueryParam>();
                // preDefinedMap, preDefinedResolveMap and paramResolveMap are refilled for each of
                // the three sub-queries, while params, sortResolveMap and resolvedQueryMap keep
                // growing across all three so the bind values collected for the role, account and
                // attribute parts are all applied to the single combined query.
                Map<String, Object> preDefinedMap = new HashMap<String, Object>();
                Map<String, QueryParam> paramResolveMap = new HashMap<String, QueryParam>();
                Map<String, QueryParam> preDefinedResolveMap = new HashMap<String, QueryParam>();
                Map<String, QueryParam> sortResolveMap = new HashMap<String, QueryParam>();
                Map<String, Object> params = new HashMap<String, Object>();
                preDefinedMap.put("certificationId", certificationId);
                // The task uid is only a predefined value when given; with a null task uid the
                // plain queries below are used and no task filter is added.
                if ( taskUid != null ){
                    preDefinedMap.put("taskUid", taskUid);
                }


            // Each of the three branches ends in "WHERE 1 = 1" or an open join condition so that
            // predicates produced by getParamStr and the user id IN clause can be appended with a
            // leading "and".
            String queryFlatByRole = "SELECT certs_role.iam_role_id AS IAM_ID,certs_role.id AS role_id,NULL AS ATTRIBUTE_VALUE_ID,NULL AS ATTRIBUTE_ID,NULL AS ATTRIBUTE_VALUE,certs_role.roledescription AS DEFINITION,NULL AS SHORT_DESCRIPTION,NULL AS ATTRIBUTE_NAME,NULL AS ATTRIBUTE_LABEL,NULL AS ACCOUNT_ID,certs_role.rolename AS NAME,certs_role.rolename AS ROLE_NAME,NULL AS ACCOUNT_NAME,NULL AS FIRST_NAME,NULL AS LAST_NAME,certds_user_role_asgn.last_cert_risk AS LAST_CERT_RISK,certds_user_role_asgn.prov_mech_risk AS PROV_MECH_RISK,certds_user_role_asgn.ura_item_risk AS ITEM_RISK,certds_user_role_asgn.summary_risk AS SUMMARY_RISK,certds_user_role_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certds_user_role_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH,certds_user_role_asgn.prov_by AS PROV_BY,certds_user_role_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS,certds_user_role_asgn.certified AS CERTIFIED,certds_user_role_asgn.phase_decision_conflict,UPPER(certds_user_role_asgn.certified_by) AS CERTIFIED_BY,certds_user_role_asgn.certification_date AS certification_date,certds_user_role_asgn.status_end_date AS STATUS_END_DATE,certds_user_role_asgn.user_id AS USER_ID,certds_user_role_asgn.comments AS COMMENTS,NULL AS ENDPOINT_NAME, NULL AS ENDPOINT_ID,\nNULL AS CERTS_APP_INST_ID, NULL AS NAMESPACE_NAME, certs_role.audit_objective AS AUDIT_OBJECTIVE ,certs_role.ENTITY_DISPLAY_NAME AS ENTITY_DISPLAY_NAME ,certs_role.rolename AS ENTITY_NAME ,certs_role.entity_type AS ENTITY_TYPE ,certs_role.category AS CATEGORY ,certs_role.roledescription AS DESCRIPTION ,certs_role.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, certds_user_role_asgn.LAST_ACTION, certds_user_role_asgn.LAST_REVIEWER_ID, certds_user_role_asgn.LAST_REVIEWER_TASK_UID, certds_user_role_asgn.ENTITY_ID, certds_user_role_asgn.PARENT_ENTITY_ID, certs_role.data_level AS DATA_LEVEL, certs_role.role_category_name AS ROLE_CATEGORY, NULL AS RESOURCE_TYPE, 0 AS CATALOG_ENTITY_KEY,\n1 as RESULT_TYPE FROM CERTS_ROLE  inner join certds_user_role_asgn on certs_role.id = certds_user_role_asgn.ROLE_ID\n WHERE 1 = 1 ";
            String queryFlatByAccounts = "SELECT \ncerts_account.iam_account_id AS IAM_ID,NULL AS ROLE_ID,NULL AS ATTRIBUTE_VALUE_ID,NULL AS ATTRIBUTE_ID,NULL AS ATTRIBUTE_VALUE,CERTS_ACCOUNT.DESCRIPTION AS DEFINITION, NULL AS SHORT_DESCRIPTION,NULL AS ATTRIBUTE_NAME,NULL AS ATTRIBUTE_LABEL,certs_account.id AS ACCOUNT_ID, certs_account.account_name AS NAME,null AS ROLE_NAME,certs_account.account_name AS ACCOUNT_NAME,NULL AS FIRST_NAME, NULL AS LAST_NAME, certs_account.last_cert_risk AS LAST_CERT_RISK,certs_account.prov_mech_risk AS PROV_MECH_RISK,certs_account.item_risk AS ITEM_RISK,certs_account.summary_risk AS SUMMARY_RISK, certs_account.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_account.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_account.prov_by AS PROV_BY, certs_account.open_sod_violation AS OPEN_SOD_VIOLATIONS,certd_user_acct.certified AS CERTIFIED, certd_user_acct.phase_decision_conflict, UPPER(certd_user_acct.certified_by) AS CERTIFIED_BY,certd_user_acct.certification_date AS certification_date, certd_user_acct.status_end_date AS STATUS_END_DATE,certd_user_acct.user_id AS USER_ID, certd_user_acct.comments AS COMMENTS,certs_account.ENDPOINT_NAME AS ENDPOINT_NAME, certs_account.endpoint_id AS ENDPOINT_ID, certs_account.certs_app_inst_id AS CERTS_APP_INST_ID, NULL AS NAMESPACE_NAME, certs_account.audit_objective AS AUDIT_OBJECTIVE ,certs_account.ENTITY_DISPLAY_NAME || '(' || certs_account.ACCOUNT_NAME || ')' AS ENTITY_DISPLAY_NAME ,certs_account.account_name AS ENTITY_NAME ,certs_account.entity_type AS ENTITY_TYPE ,certs_account.category AS CATEGORY ,certs_account.description AS DESCRIPTION ,certs_account.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, certd_user_acct.LAST_ACTION, certd_user_acct.LAST_REVIEWER_ID, certd_user_acct.LAST_REVIEWER_TASK_UID, certd_user_acct.ENTITY_ID, certd_user_acct.PARENT_ENTITY_ID, NULL AS DATA_LEVEL, NULL AS ROLE_CATEGORY, certs_account.namespace_name AS RESOURCE_TYPE, 0 AS CATALOG_ENTITY_KEY,\n2 as RESULT_TYPE FROM certs_account  inner join certd_user_acct on certs_account.id = certd_user_acct.ACCOUNT_ID\nWHERE 1 = 1 ";
            String queryFlatByAccountAttrs = "SELECT \ncerts_acct_ent_asgn.iam_attr_val_id AS IAM_ID,NULL AS ROLE_ID,certs_acct_ent_asgn.id AS ATTRIBUTE_VALUE_ID, certs_acct_ent_asgn.ATTRIBUTE_ID AS ATTRIBUTE_ID,to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE) AS ATTRIBUTE_VALUE,certs_acct_ent_asgn.SHORT_DESCRIPTION AS DEFINITION,certs_acct_ent_asgn.SHORT_DESCRIPTION AS SHORT_DESCRIPTION,certs_acct_ent_asgn.ATTRIBUTE_NAME AS ATTRIBUTE_NAME,certs_acct_ent_asgn.ATTRIBUTE_LABEL AS ATTRIBUTE_LABEL,certd_acct_ent_asgn.ACCOUNT_ID AS ACCOUNT_ID, NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS NAME,null AS ROLE_NAME,certs_account.account_name AS ACCOUNT_NAME,NULL AS FIRST_NAME,NULL AS LAST_NAME,certs_acct_ent_asgn.last_cert_risk AS LAST_CERT_RISK,certs_acct_ent_asgn.prov_mech_risk AS PROV_MECH_RISK,certs_acct_ent_asgn.item_risk AS ITEM_RISK, certs_acct_ent_asgn.summary_risk AS SUMMARY_RISK,certs_acct_ent_asgn.last_certification_decision AS LAST_CERTIFICATION_DECISION,certs_acct_ent_asgn.provisioned_by_mech AS PROVISIONED_BY_MECH, certs_acct_ent_asgn.prov_by AS PROV_BY, certs_acct_ent_asgn.open_sod_violation AS OPEN_SOD_VIOLATIONS, certd_acct_ent_asgn.certified AS CERTIFIED,certd_acct_ent_asgn.phase_decision_conflict, \nUPPER(certd_acct_ent_asgn.certified_by) AS CERTIFIED_BY,certd_acct_ent_asgn.certification_date AS certification_date,certd_acct_ent_asgn.status_end_date AS STATUS_END_DATE,certd_acct_ent_asgn.user_id AS USER_ID,certd_acct_ent_asgn.comments AS COMMENTS,certs_account.endpoint_name AS ENDPOINT_NAME,certs_account.endpoint_id AS ENDPOINT_ID, CERTS_ACCOUNT.CERTS_APP_INST_ID AS CERTS_APP_INST_ID,\nNULL AS NAMESPACE_NAME, certs_acct_ent_asgn.audit_objective AS AUDIT_OBJECTIVE ,certs_acct_ent_asgn.GLOSSARY_DEF AS ENTITY_DISPLAY_NAME ,NVL(certs_acct_ent_asgn.glossary_def, to_char(certs_acct_ent_asgn.ATTRIBUTE_VALUE)) AS ENTITY_NAME,certs_acct_ent_asgn.entity_type AS ENTITY_TYPE ,certs_acct_ent_asgn.category AS CATEGORY ,certs_acct_ent_asgn.short_description AS DESCRIPTION ,certs_acct_ent_asgn.data_owner AS DATA_OWNER ,'' as DATA_OWNER_DISPLAY_NAME, '' as DATA_OWNER_LOGIN, certd_acct_ent_asgn.LAST_ACTION, certd_acct_ent_asgn.LAST_REVIEWER_ID, certd_acct_ent_asgn.LAST_REVIEWER_TASK_UID, certd_acct_ent_asgn.ENTITY_ID, certd_acct_ent_asgn.PARENT_ENTITY_ID, NULL AS DATA_LEVEL, NULL AS ROLE_CATEGORY, certs_account.namespace_name AS RESOURCE_TYPE, CERTS_ACCT_ENT_ASGN.ENT_DEFN_ID AS CATALOG_ENTITY_KEY,\n3 as RESULT_TYPE FROM certs_acct_ent_asgn,\n certd_acct_ent_asgn,\n certs_account WHERE certs_acct_ent_asgn.ID = certd_acct_ent_asgn.account_ATTRIBUTE_ID AND certd_acct_ent_asgn.ACCOUNT_ID = certs_account.id AND certs_acct_ent_asgn.ACCOUNT_ID = certs_account.id ";

            // When a task uid is present all three sub-queries are swapped for their task-aware
            // forms, replacing the inline SQL above; the three must still produce the same column
            // list in the same order for the UNION to work.
            if ( taskUid != null ){
                queryFlatByRole = DaoQueries.FLAT_BY_ROLE_AND_TASK_UID_LITE;
                queryFlatByAccounts = DaoQueries.FLAT_BY_ACCOUNTS_AND_TASK_UID_LITE;
                queryFlatByAccountAttrs = DaoQueries.FLAT_BY_ACCOUNT_ATTRS_AND_TASK_UID_LITE;
            }

            // anyAttrs sums the parameter counts returned for all three sub-queries and is passed
            // to getNativeQuery as the total for the combined statement.
            int anyAttrs = 0;
            int numAttrs = 0;

            paramResolveMap.putAll(DaoQueries.IDC_ROLE_RESOLV_MAP);
            preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ROLE_MAP);

            numAttrs = DaoUtils.getParamStr(queryFlatByRole, preDefinedMap, preDefinedResolveMap, params, paramResolveMap, sortResolveMap, resolvedQueryMap, query);
            anyAttrs = anyAttrs + numAttrs;
            totQuery.append(query.toString());
            StringBuilder inClauseQuery = new StringBuilder();
            // The ids are written straight into the SQL text as a comma-separated list, so the
            // list is rebuilt the same way for each branch; for ids 5, 9 and 12 the clause reads
            // "in ( 5,9,12 )".
            for (Long id: userIdList) {
                if ( inClauseQuery.length() > 0 ){
                   inClauseQuery.append(",");
                }
                inClauseQuery.append(id);
            }
            totQuery.append(" and certds_user_role_asgn.user_id in  ( " + inClauseQuery + " ) ");
            // The role branch is followed by UNION, so its columns must match the account and
            // attribute branches one for one; UNION also removes rows that are identical in every
            // column.
            totQuery.append(" UNION ");
            //flat by accounts
            query = new StringBuilder();

            paramResolveMap.clear();
            paramResolveMap.putAll(DaoQueries.IDC_ACCOUNT_RESOLV_MAP);
            preDefinedResolveMap.clear();
            preDefinedResolveMap.putAll(DaoQueries.FLAT_PREDEF_ACCOUNT_MAP);
            // Clearing and reputting certificationId keeps the predefined values for the account
            // branch the same as for the role branch while dropping anything the previous
            // getParamStr call may have added.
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
            totQuery.append(" and certd_user_acct.user_id in  ( " + inClauseQuery + " ) ");
            // The account attribute branch is the last one, so no UNION follows it.
            totQuery.append(" UNION ");
            //flat by accounts attrs
            query = new StringBuilder();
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

            // The outer select numbers the union rows with rownum as ID and copies the data owner
            // columns a second time under the CERTIFIER_USER names; the trailing "WHERE 1=1" lets
            // the catalog filter parameters be appended in the next step.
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
            // This second pass resolves only the catalog info filter parameters against the
            // wrapped query; its count is not added to anyAttrs.
            DaoUtils.getParamStr(fullQuery, null, null, params, DaoQueries.CATALOG_INFO_FILTER_PARAM_MAP, sortResolveMap, resolvedQueryMap, filterableFullQuery);
            // The query is mapped with the "IDCAccountAttributeAndRoleWrapper" result mapping, and
            // each row comes back as an array whose first element is the mapped wrapper and whose
            // second is RESULT_TYPE.
            Query q = DaoUtils.getNativeQuery(em, filterableFullQuery.toString(), resolvedQueryMap, params, anyAttrs, "IDCAccountAttributeAndRoleWrapper", null);
            List<Object[]> list = q.getResultList();

            for (Object[] o3 : list) {

                IDCAccountAttributeAndRoleWrapper w = (IDCAccountAttributeAndRoleWrapper) o3[0];
                retList.add(w);

                // RESULT_TYPE comes back from the native query as a BigDecimal; each branch
                // hard-codes it, so 1 marks a role row, 2 an account row and 3 an account
                // attribute row.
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
            // The batcher is advanced only after the batch's rows are mapped; leaving this out
            // would make hasValues stay true and the loop would never end.
            batcher.next();
            } //end while
        }

        return retList;

    }


}
