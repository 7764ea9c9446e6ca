/*
 * Adds catalog metadata for a request's target entity to a policy-engine input object. buildVO
 * takes the first target entity of the first beneficiary and works out which catalog item it
 * belongs to. It then hands that ID to InputVOBuilderUtil, which writes each metadata value under
 * a key starting with "catalogItem.". For application instances and entitlements outside
 * provisioning, the entity key is first mapped through a provisioning helper plugin to the key the
 * catalog is held under.
 */
package oracle.iam.request.approval.evaluation.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.pluginframework.PluginStoreException;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder;
import oracle.iam.request.approval.evaluation.exception.PolicyEngineInputVOBuilderException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;

/**
 * This class is used for building input-vo for catalog metadata
 */
public class CatalogInputVOBuilder implements PolicyEngineInputVOBuilder {
	/**
	 * Prefix for every metadata key written: a metadata entry whose display name is Owner is
	 * stored as catalogItem.Owner.
	 */
	private static final String CATALOG_ITEM_PREFIX = "catalogItem.";

	private static String PROV_HELPER_PLUGIN_NAME = "oracle.iam.requestactions.plugins.RequestProvHelperImpl";

	@Override
	public ValueObject buildVO(ValueObject inputVO, Request request) throws PolicyEngineInputVOBuilderException {
		RequestLogger.LOGGER.entering(this.getClass().getName(), "buildVO");
		// Only the first beneficiary and its first target entity are read, so any further ones do
		// not affect the metadata added.
		RequestBeneficiaryEntity entity = request.getBeneficiaries().get(0)
				.getTargetEntities().get(0);
		OIMType oimType = entity.getRequestEntityType();
		String catalogID = getCatalogID(entity);

		RequestLogger.LOGGER.fine("CatalogInputVOBuilder: Populating Catalog metadata for entityType: " + oimType
				+ " & key: " + catalogID);

		inputVO = InputVOBuilderUtil.populateInputVOWithCatalogMetaData(catalogID, inputVO, oimType, CATALOG_ITEM_PREFIX);

		RequestLogger.LOGGER.exiting(this.getClass().getName(), "buildVO");
		return inputVO;
	}

	/**
	 * Method returns Catalog ID for provided Entity Type & Key
	 */
	private String getCatalogID(RequestBeneficiaryEntity entity) throws PolicyEngineInputVOBuilderException {
		// Starts as the entity key. It is kept when no mapping applies, when the helper plugin is
		// null, or when the helper returns a null or empty list.
		String catalogID = entity.getEntityKey();
		RequestProvHelper requestProvHelper = null;
		try {
			// For App Instance and Entitlement: Need to get Catalog for
			// corresponding account & instance for non-provisioning cases
			if (OIMType.ApplicationInstance.equals(entity.getRequestEntityType())
					&& !"PROVISION".equals(entity.getOperation())) {
				requestProvHelper = getRequestProvHelper();
				if (requestProvHelper != null) {
					List<String> accountKeys = new ArrayList<String>();
					List<String> appInstKeys = new ArrayList<String>();
					accountKeys.add(catalogID);
					// On this path the entity key is treated as an account key, and only the first
					// returned application instance key is used.
					appInstKeys = requestProvHelper.getApplicationInstanceKeysForAccounts(accountKeys);
					if (appInstKeys != null && !appInstKeys.isEmpty()) {
						catalogID = appInstKeys.get(0);
					}
				}
			} else if (OIMType.Entitlement.equals(entity.getRequestEntityType())
					&& !"PROVISION".equals(entity.getOperation())) {
				requestProvHelper = getRequestProvHelper();
				if (requestProvHelper != null) {
					List<String> entInstKeys = new ArrayList<String>();
					List<String> entKeys = new ArrayList<String>();
					entInstKeys.add(catalogID);
					// On this path the entity key is treated as an entitlement instance key and
					// replaced by the first matching entitlement key.
					entKeys = requestProvHelper.getEntitlementKeysForInstances(entInstKeys);
					if (entKeys != null && !entKeys.isEmpty()) {
						catalogID = entKeys.get(0);
					}
				}
			}
		} catch (Exception e) {
			Serializable[] params = new Serializable[] { entity.getRequestEntityType(), catalogID, e.getMessage() };

			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053030", params), e);

			throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053030", params), e);
		}

		return catalogID;
	}

	/**
	 * Looks up the provisioning helper under a fixed plugin name. The result may be null, and
	 * getCatalogID checks for that before use.
	 */
	public RequestProvHelper getRequestProvHelper() throws PluginStoreException, PluginException {
		RequestProvHelper requestProvHelper = null;
		PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
		requestProvHelper = (RequestProvHelper) pluginRegistry.getPluginInstance(RequestProvHelper.class.getName(),
				PROV_HELPER_PLUGIN_NAME);
		return requestProvHelper;
	}

}
