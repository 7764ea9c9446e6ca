/*
 * Returns certification history for one entity by choosing a named query for the entity type and
 * filling its positional parameters. Most ids passed in are first mapped through single-value
 * lookup queries, and the results are bound in order 1 to n. findCertificationHistory then runs
 * the chosen query with DaoUtils hints and returns its rows as CertificationHistory items. Every
 * query runs on the EntityManager from BaseJpaDao.
 */
package oracle.iam.certification.dao.jpa;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import oracle.iam.certification.dao.CertificationHistoryDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.dao.DataAccessException;

public class JpaCertificationHistoryDaoImpl extends BaseJpaDao implements
        CertificationHistoryDao {

    /**
     * Each case sets the query name and the parameter map. certificationType is unboxed only in
     * the ACCOUNT and ACCOUNT_ATTRIBUTE_VALUE cases, so a null type throws NullPointerException
     * there but is ignored for other entity types. Unlisted entity types leave the query name
     * null.
     */
    @Override
    public List<CertificationHistory> getCertificationHistory(
            Integer certificationType, CertificationConstants.EntityType entityType,
            Long parentEntityId, Long childEntityId) throws DataAccessException {
        List<CertificationHistory> historyItems = null;
        String queryName = null;
        Map<Integer, Object> paramMap = new HashMap<Integer, Object>();
        switch (entityType) {
            case ACCOUNT:
                queryName = "getCertificationHistoryForAccountId";
                // App-instance certifications resolve the user from both child and parent ids
                // through the user-account lookup, not from the parent id alone.
                if (certificationType.intValue() == CertificationConstants.TYPE_APPINSTANCE) {
                    paramMap.put(1, findLongByQuery(
                            "getIAMUserIdUserAcctByEntityParentEntityId",
                            childEntityId, parentEntityId));
                    paramMap.put(2, findLongByQuery(
                            "getIAMAccountIdByAccountId", childEntityId));
                } else if (certificationType.intValue() == CertificationConstants.TYPE_ENTITLEMENT) {
                    // Entitlement certifications replace the query name chosen above with the
                    // entitlement-assignment variant and use the matching entitlement-assignment
                    // lookups.
                    queryName = "getCertificationHistoryForAccountIdEntAsgn";
                    paramMap.put(1, findLongByQuery(
                            "getIAMUserIdEntAsgnByEntityParentEntityId",
                            childEntityId, parentEntityId));
                    paramMap.put(2, findLongByQuery(
                            "getIAMAccountEntAsgnIdByAccountId", childEntityId));
                } else {
                    paramMap.put(1, findLongByQuery("getIAMUserIdByCertUserId",
                            parentEntityId));
                    paramMap.put(2, findLongByQuery(
                            "getIAMAccountIdByAccountId", childEntityId));
                }

                break;
            case ACCOUNT_ATTRIBUTE_VALUE:
                queryName = "getCertificationHistoryForAccountAttributeValueId";
                if (certificationType.intValue() == CertificationConstants.TYPE_APPINSTANCE) {
                    paramMap.put(1, findLongByQuery(
                            "getIAMUserIdUserAcctEntAsgnByEntityParentEntityId",
                            childEntityId, parentEntityId));
                } else {
                    paramMap.put(1, findLongByQuery("getIAMUserIdByCertUserId",
                            parentEntityId));
                }
                // Attribute-value history always binds four values: the user from above, then the
                // account id, attribute id and attribute value string, all looked up from
                // childEntityId.
                paramMap.put(2, findLongByQuery(
                        "getIAMAccountIdByAttributeValueId", childEntityId));
                paramMap.put(3, findLongByQuery(
                        "getAttributeIdByAccountAttributeValueId", childEntityId));
                paramMap.put(
                        4,
                        findStringByQuery(
                                "getAttributeValueByAccountAttributeValueId",
                                childEntityId));
                break;
            case ROLE:
                queryName = "getCertificationHistoryForCertificationRoleId";
                // Role history binds parentEntityId as given, with no lookup.
                paramMap.put(1, parentEntityId);
                break;
            case POLICY:
                queryName = "getCertificationHistoryForPolicyId";
                paramMap.put(1, findLongByQuery("getIAMRoleIdByCertRoleId",
                        parentEntityId));
                paramMap.put(2, findLongByQuery("getIAMPolicyIdByPolicyId",
                        childEntityId));
                break;
            case POLICY_ATTRIBUTE_VALUE:
                // Policy attribute values follow the same four-parameter pattern as account
                // attribute values, with the role standing in for the user.
                queryName = "getCertificationHistoryForPolicyAttributeValueId";
                paramMap.put(1, findLongByQuery("getIAMRoleIdByCertRoleId",
                        parentEntityId));
                paramMap.put(2, findLongByQuery(
                        "getIAMPolicyIdByAttributeValueId", childEntityId));
                paramMap.put(3, findLongByQuery(
                        "getAttributeIdByPolicyAttributeValueId", childEntityId));
                paramMap.put(
                        4,
                        findStringByQuery(
                                "getAttributeValueByPolicyAttributeValueId",
                                childEntityId));
                break;
            case USER_ROLE:
                queryName = "getCertificationHistoryForUserRoleId";
                paramMap.put(1, findLongByQuery("getIAMUserIdByCertUserId",
                        parentEntityId));
                paramMap.put(2, findLongByQuery("getIAMRoleIdByUserRoleId",
                        childEntityId));
                break;
            case APPLICATION_INSTANCE:
                queryName = "getCertificationHistoryForResourceId";
                // Application-instance history binds parentEntityId directly, like the ROLE case.
                paramMap.put(1, parentEntityId);
                break;
            case ROLE_USER:
                queryName = "getCertificationHistoryForRoleUserId";
                paramMap.put(1, findLongByQuery("getIAMRoleIdByCertRoleId",
                        parentEntityId));
                paramMap.put(2, findLongByQuery("getIAMUserIdByRoleUserId",
                        childEntityId));
                break;
            default:
                queryName = null;
                break;
        }
        historyItems = findCertificationHistory(queryName, paramMap);
        return historyItems;
    }

    /**
     * roleKey must be a decimal number; Long.parseLong throws NumberFormatException otherwise.
     */
    @Override
    public List<CertificationHistory> getCertificationHistoryForRole(
            String roleKey, SearchCriteria sc) {
        List<CertificationHistory> historyItems = null;
        String queryName = null;
        Map<Integer, Object> paramMap = new HashMap<Integer, Object>();
        queryName = "getCertificationHistoryForRoleId";
        paramMap.put(1, Long.parseLong(roleKey));
        historyItems = findCertificationHistory(queryName, paramMap);
        return historyItems;
    }

    /**************************************** PRIVATE HELPER METHODS */
    private List<CertificationHistory> findCertificationHistory(
            String queryName, Map<Integer, Object> paramMap) {
        // Binds values by position from 1 up to the map's size, so keys must run 1 to n with no
        // gap: keys {1,2,4} would bind positions 1 to 3 and give position 3 null.
        Query query = getEntityManager().createNamedQuery(queryName);
        for (int i = 1; i <= paramMap.keySet().size(); i++) {
            query.setParameter(i, paramMap.get(i));
        }
        DaoUtils.setQueryHints(query);
        return (List<CertificationHistory>) query.getResultList();
    }

    /**
     * Runs a named lookup with one positional parameter and lets DaoUtils reduce the result list
     * to a Long.
     */
    private Long findLongByQuery(String queryName, Long parameter) {
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter(1, parameter);
        return DaoUtils.getLongFromResultList(query.getResultList());
    }

    /**
     * Two-parameter form of the lookup; parameter order must match the placeholders of the named
     * query.
     */
    private Long findLongByQuery(String queryName, Long parameter1,
            Long parameter2) {
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter(1, parameter1);
        query.setParameter(2, parameter2);
        return DaoUtils.getLongFromResultList(query.getResultList());
    }

    /**
     * Same lookup, reduced to a String; used for attribute values.
     */
    private String findStringByQuery(String queryName, Long parameter) {
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter(1, parameter);
        return DaoUtils.getStringFromResultList(query.getResultList());
    }
}
