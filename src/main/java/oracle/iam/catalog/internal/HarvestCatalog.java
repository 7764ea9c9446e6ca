package oracle.iam.catalog.internal;

import oracle.iam.catalog.vo.Result;

/**
 * An interface to support Harvest operation
 * All implementations need to implement this
 * to perform Harvest operations on the Catalog
 *
 * 
 */
public interface HarvestCatalog {
    /**
     * Method to perform harvest operation on Catalog
     *
     * @return Result The result
     */
    Result harvestCatalogData();
}
