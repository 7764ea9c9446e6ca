/*
 * Declares the catalog operations that callers use: reading items by catalog id or by entity key
 * and type, adding, updating and deleting them, paged and sorted searches, metadata reads and
 * writes, category counts and hierarchical attribute reads. Most methods report failures by
 * throwing CatalogException, while deleteCatalogItems and updateCatalogMetadataValues declare none
 * and return Result objects instead. DBRepository holds methods with matching parameters for most
 * of these operations.
 */
package oracle.iam.catalog.api;

import java.util.List;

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
 * Service for the request catalog: search its items, read and update their details and metadata.
 */
public interface CatalogService {

    Catalog getCatalogItemDetails(Long catalogID, String entityKey, OIMType entityType, OperationContext opContext) throws CatalogException;

    Result updateCatalogItems(Catalog catalogItem) throws CatalogException;

    Result addCatalogItems(Catalog catalog) throws CatalogException;

    /**
     * Returns one Result per call for the whole list, in a List; no exception is declared.
     */
    List<Result> deleteCatalogItems(List<Catalog> catalogItems, boolean softDelete);

    CatalogSearchResult search(CatalogSearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField, CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;

    /**
     * Three parallel lookups: by catalog ids, by entity keys and by entity types.
     */
    List<Catalog> getCatalogItemDetailsInBulk(List<Long> catalogIDs, List<String> entityKeyList, List<OIMType> entityTypeList) throws CatalogException;

    /**
     * Same lists as getCatalogItemDetailsInBulk, plus an OperationContext.
     */
    List<Catalog> getCatalogItemDetailsInBulkWithOpContext(List<Long> catalogIDs, List<String> entityKeyList, List<OIMType> entityTypeList, OperationContext opContext) throws CatalogException;

    Result updateCatalogMetadataValues(List<Catalog> catalogItemList);

    List<MetaData> getCatalogDetailsAsMetadata(Long catalogID, String entityKey, OIMType entityType, OperationContext opContext) throws CatalogException;

    List<MetaDataDefinition> getMetaDataDefinition(String metadataType) throws CatalogException;

    CategoryTally getCategoryWithCount(CatalogSearchCriteria searchCriteria) throws CatalogException;

    /**
     * Takes the platform's SearchCriteria, unlike search, which takes CatalogSearchCriteria and
     * returns a CatalogSearchResult.
     */
    List<Catalog> findCatalog(SearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField, CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;

    List<Catalog> findCertifiableCatalog(SearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField, CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;

    List<Category> findAvailableCategories(SearchCriteria searchCriteria) throws CatalogException;

    CategoryTally getCategoryWithCountForComplexSearchCriteria(SearchCriteria searchCriteria) throws CatalogException;

    /**
     * Adds an xpath and start and end indexes to the item's identity.
     */
    HierarchicalAttributes getHierarchicalData(Long catalogId, String entityKey, OIMType entityType, String xpath, int startIndex, int endIndex) throws CatalogException;

    HierarchicalAttributeDetails getDetailsOfHierarchicalData(Long catalogId, String entityKey, OIMType entityType, String xpath) throws CatalogException;
}
