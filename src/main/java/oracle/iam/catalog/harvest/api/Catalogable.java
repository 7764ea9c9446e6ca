package oracle.iam.catalog.harvest.api;

import java.util.Date;
import java.util.List;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.Mode;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.platform.utils.vo.Operation;

/**
 * A kind of entity (role, application instance, entitlement) whose items the catalog holds: it
 * harvests them into the catalog, keeps the catalog in step with their changes, tags them and
 * tells which of them a user may request.
 */
public interface Catalogable {

    /** Copies the items changed since the given date (all of them in Full mode) into the catalog. */
    Result harvestCatalogItems(Mode mode, OIMType oimType, Date lastUpdated);

    /** Computes the automatic tags of every catalog item of the type again. */
    Result recalculateAndUpdateTags(OIMType entityType);

    /** Applies a create, update or delete of the given items to the catalog. */
    Result synchronizeCatalog(Operation operation, List<Catalog> catalogs) throws CatalogException;

    /** Applies one item's change, named by the operation, to the catalog. */
    Result synchronizeCatalog(Catalog catalog, String operation) throws CatalogException;

    /** Runs before synchronizeCatalog applies the items. */
    void preProcessSynchronizeCatalog(Operation operation, List<Catalog> catalogs) throws CatalogException;

    /** Runs after synchronizeCatalog applied the items. */
    void postProcessSynchronizeCatalog(Operation operation, List<Catalog> catalogs) throws CatalogException;

    /** The catalog items of the given entities that the user may request. */
    List<Catalog> getRequestableEntities(List<Long> entityKeys, String loggedInUserId);

    /** The tags that the entity gets automatically. */
    List<String> getAutoTag(String entityKey) throws CatalogException;

    /** The keys, among those found by a catalog search, of the entities that the user may see. */
    List<Long> filterSearchResultOnSecurity(List<Long> entityKeys);
}
