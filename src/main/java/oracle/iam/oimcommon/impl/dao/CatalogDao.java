package oracle.iam.oimcommon.impl.dao;

import java.util.List;

import oracle.iam.catalog.vo.Catalog;

import org.springframework.dao.DataAccessException;

/**
 * Extends BaseDao, so implementations share BATCH_SIZE (1000) and JDBC_BATCH_SIZE (100) for
 * splitting long key lists.
 */
public interface CatalogDao extends BaseDao {

    /**
     * Returns Catalog records for roles, looked up by entity key.
     */
    public List<Catalog> getRoleCatalogsByEntityKeys(List<Long> entityKeys);

    /**
     * Returns Catalog records for entitlements, looked up by entity key.
     */
    public List<Catalog> getEntitlementCatalogsByEntityKeys(List<Long> entityKeys);

    /**
     * Returns Catalog records for application instances, looked up by entity key.
     */
    public List<Catalog> getAppInstanceCatalogsByEntityKeys(List<Long> entityKeys);

	/**
	 * Returns a List of Catalog instances that are directly or indirectly
	 * related to the specified policy and entitlement by ID.
	 *
	 * @param policyId the ID of the policy instance
	 * @param entitlementId the ID of an entitlement that is related to the specified policy
	 * @return a List of the CATALOG instances that are fetched for the specified entitlement and policy
     */
	public List<Catalog> getEntitlementCatalogsByPolicyId(Long policyId, Long entitlementId) throws DataAccessException;

	/**
	 * Returns all the Entitlement IDs for a given Policy ID
	 *
	 * @param policyId
	 * @param catalogKey
     */
	public List<Long> getEntitlementIdsForPolicy(Long policyId, Long catalogKey) ;

    /**
     * Returns the ID for the CATALOG record with the specified ENTITY_KEY, in any state of deletion.
	 * For application instances only.
     */
    public Long getAppInstanceIDByEntityId(Long entityId);

    /**
     * Returns the Item Risk for the CATALOG record with the specified ENTITY_KEY, in any state of deletion.
     * For application instances only.
     */
    public Integer getItemRiskByEntityId(Long entityId);

    /**
     * Returns the entity ids of Catalog records that have the given data owner id.
     */
    public List<Long> getEntityIdsByDataOwnerId(Long dataOwnerId);

    /**
     * Sets ITEM_RISK value on the Catalog record of an entity with the specific id.
     */
    public void setItemRisks(Integer itemRisk, String entityId);

    /**
     * Sets ITEM_RISK_UPDATE_DATE on Catalog records.
     */
    public void setItemRiskUpdateDates();

    /**
     * Returns the data owner ID for the CATALOG record with the specified ENTITY_KEY, in any state of deletion.
     * For application instances only.
     */
    public Long getDataOwnerIdByEntityId(Long entityId);

}
