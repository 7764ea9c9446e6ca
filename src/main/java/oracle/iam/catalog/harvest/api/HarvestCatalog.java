/*
 * Declares catalog harvesting: copying roles, application instances and entitlements into the
 * catalog by mode and date or from an operation and an item list, seeding metadata and a glossary
 * from a file, and recomputing tags.
 */
package oracle.iam.catalog.harvest.api;

import java.util.Date;
import java.util.List;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.exception.CatalogHarvestException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.Mode;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.utils.vo.Operation;

/**
 * Harvests roles, application instances and entitlements into the catalog.
 */
public interface HarvestCatalog {

    /**
     * Varargs: the types may be given one by one or as an array.
     */
    List<Result> harvestCatalogData(Mode mode, Date lastHarvested, OIMType... oimTypes);

    Result seedCatalogMetadata(Mode mode, String filePath);

    List<Result> recalculateTags(OIMType... oimTypes);

    Result seedTechincalGlossary(String filePath) throws CatalogHarvestException;

    Result harvestCatalogData(Operation operation, List<Catalog> catalogs) throws CatalogException;
}
