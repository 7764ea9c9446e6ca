package oracle.iam.catalog.api;

import oracle.iam.platform.utils.vo.OIMType;
/**
 * The oim catalog oia integration contract.
 */
public interface OimCatalogOiaIntegration {

    /**
     * The default risk level of the given kind of catalog item.
     */
    int getRiskValue(OIMType oimType) throws Exception;
}
