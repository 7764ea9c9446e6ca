package oracle.iam.catalog.repository;

import java.util.List;
import java.util.Map;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CatalogSearchResult;
import oracle.iam.catalog.vo.Category;
import oracle.iam.catalog.vo.CategoryTally;
import oracle.iam.catalog.vo.HierarchicalAttributeDetails;
import oracle.iam.catalog.vo.HierarchicalAttributes;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * The repository contract: where the catalog items and the definitions of their metadata are
 * kept, read, searched and changed.
 */
public interface Repository {

    /** The item of the id, or of the entity key and type; null when there is none (or it is deleted). */
    Catalog getCatalogDetails(Long catalogID, String entityKey, OIMType entityType, OperationContext opContext)
            throws CatalogException;

    Result createCatalogItem(Catalog catalog) throws CatalogException;

    Result createCatalogItems(List<Catalog> catalogs) throws CatalogException;

    /** Changes the item; when asked, also the entity fields of the item (name, display name, description). */
    Result updateCatalogItems(Catalog catalog, boolean updateEntityFields) throws CatalogException;

    /**
     * Unlike the single form, takes no flag for the entity fields.
     */
    Result updateCatalogItems(List<Catalog> catalogs) throws CatalogException;

    /** Marks the items deleted. */
    Result deleteCatalogItems(List<Catalog> catalogs) throws CatalogException;

    /**
     * Returns one page: the matches from lowerBound to higherBound, sorted by sortField in the
     * direction of sortCriteria.
     */
    CatalogSearchResult search(CatalogSearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField,
            CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;

    /**
     * The bulk form of getCatalogDetails: items by id, or by entity key and type.
     */
    List<Catalog> getCatalogDetailsInBulk(List<Long> catalogIDs, List<String> entityKeys, List<OIMType> entityTypes)
            throws CatalogException;

    List<Catalog> getCatalogDetailsInBulkWithOpContext(List<Long> catalogIDs, List<String> entityKeys,
            List<OIMType> entityTypes) throws CatalogException;

    /** Stores the metadata values of the items. */
    Result updateCatalogWithMetadata(List<Catalog> catalogs);

    /** The metadata values of the item, one for each metadata definition. */
    List<MetaData> getCatalogDetailsAsMetadata(Long catalogID, String entityKey, OIMType entityType)
            throws CatalogException;

    /**
     * The category tally of the items matching a catalog search criteria.
     */
    CategoryTally getCategoryWithCount(CatalogSearchCriteria searchCriteria) throws CatalogException;

    /**
     * Pages and sorts as search does, but takes the platform SearchCriteria and returns the items
     * alone.
     */
    List<Catalog> findCatalog(SearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField,
            CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;

    /**
     * Same paging and sorting arguments as findCatalog.
     */
    List<Catalog> findCertifiableCatalog(SearchCriteria searchCriteria, int lowerBound, int higherBound,
            String sortField, CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;

    /** One for each category of the items that match. */
    List<Category> findAvailableCategories(SearchCriteria searchCriteria) throws CatalogException;

    /**
     * As getCategoryWithCount, for the platform SearchCriteria.
     */
    CategoryTally getCategoryWithCountForComplexSearchCriteria(SearchCriteria searchCriteria) throws CatalogException;

    /**
     * Returns nothing; the data under xpath of the item, from startIndex to endIndex, is put into
     * attributes.
     */
    void getHierarchicalDataForXpath(HierarchicalAttributes attributes, Long catalogId, String xpath, int startIndex,
            int endIndex) throws CatalogException;

    /**
     * Returns nothing; the result is put into details.
     */
    void getDetailsOfHierarchicalData(HierarchicalAttributeDetails details, Long catalogId, String xpath)
            throws CatalogException;

    Result addMetadataDefinition(MetaDataDefinition definition) throws CatalogException;

    Result updateMetaDataDefinition(MetaDataDefinition definition) throws CatalogException;

    Result deleteMetaDataDefinition(MetaDataDefinition definition) throws CatalogException;

    /** The metadata definitions, of one data type when one is given. */
    List<MetaDataDefinition> populateMetadataDefinition(String metadataType, boolean withEntityColumns)
            throws CatalogException;

    /** The columns a catalog search may sort by, by name. */
    Map<String, String> getCollectionOfSortableColumnsForCatalog() throws CatalogException;

    /**
     * Definitions matching a platform SearchCriteria, with no paging.
     */
    List<MetaDataDefinition> searchMetadata(SearchCriteria searchCriteria) throws CatalogException;
}
