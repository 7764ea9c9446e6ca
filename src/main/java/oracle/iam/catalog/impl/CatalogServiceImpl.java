package oracle.iam.catalog.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.repository.Repository;
import oracle.iam.catalog.repository.RepositoryFactory;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.CatalogAuditUtil;
import oracle.iam.catalog.util.Utility;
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
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * Catalog service that checks the caller's permission and delegates storage to the Repository from
 * RepositoryFactory. Write operations report missing permission as a failed Result. Single-entity
 * reads throw IAM-7130224 when the caller lacks access to the entity.
 */
public class CatalogServiceImpl implements CatalogService {

    /**
     * getClass() yields the runtime class, so a subclass logs entry and exit under its own name.
     */
    protected String CLASS_NAME = this.getClass().getName();

    /**
     * Returns the details of a catalog item, looked up either by catalog id or
     * by entity key and entity type. The caller must have access to the entity.
     *
     * @param catalogID   - Catalog identifier
     * @param entityKey   - Entity key
     * @param entityType  - Entity type (Role etc)
     * @param opContext   - operation context for search operation
     *
     * @return - Catalog details in Catalog VO class
     */
    @Override
    public Catalog getCatalogItemDetails(Long catalogID, String entityKey, OIMType entityType, final OperationContext opContext) throws CatalogException {
        final String METHOD_NAME = "updateCatalogItems";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);

        Catalog catalog = null;
        try {
            // With a catalog id, the caller's entity key and type are replaced by the ones stored
            // for that id (element 0 is the key, element 1 the type). The access check below then
            // runs against the stored entity.
            if(catalogID !=null) {
                DBRepository dbRepository = new DBRepository();
                List entityKeyAndType = dbRepository.setEntityKeyAndTypeForCatalogid(catalogID, entityKey, entityType, null);
                entityKey = (String) entityKeyAndType.get(0);
                entityType = (OIMType) entityKeyAndType.get(1);
            }

            // Without a catalog id, hasAccess is given the caller's own key and type.
            if(!Utility.hasAccess(opContext,  entityKey, entityType)){
                throw new CatalogException(LRB.DEFAULT.getString("IAM-7130224"), "IAM-7130224");
            }
            // A lookup needs either a catalog id or both an entity key and an entity type.
            if (catalogID == null && (entityKey == null || entityType == null)) {
                throw new CatalogException(LRB.DEFAULT.getString("IAM-7130221"), "IAM-7130221");
            }

            Repository repository = RepositoryFactory.getRepositoryInstance();
            // Logs around the call to the repository obtained from RepositoryFactory.
            CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getCatalogDetails() method");
            catalog = repository.getCatalogDetails(catalogID, entityKey, entityType, opContext);
            CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.getCatalogDetails() method");
        } catch (CatalogException e) {
            CatalogLog.LOGGER.log(Level.WARNING, e.getMessage());
            throw e;
        }
        CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return catalog;
    }

    /**
     * Updates a catalog item. When catalog auditing is enabled, the change is
     * audited against the previously stored item.
     *
     * @param catalogItem - catalog object to be updated
     *
     * @return - Result of the operation
     */
    @Override
    public Result updateCatalogItems(Catalog catalogItem) throws CatalogException {
        final String METHOD_NAME = "updateCatalogItems";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        CatalogLog.LOGGER.log(Level.INFO, "Updating the values for a catalog item. Catalog VO values are:" + catalogItem);
        Result result = null;
        if (Utility.hasAccess(PolicyConstants.CatalogActions.MODIFY_CATALOG_ITEM)) {
            // With permission but a null item, nothing is updated and null is returned.
            if (catalogItem != null) {
                Repository repository = RepositoryFactory.getRepositoryInstance();

                // The previous item is read before the update because the store holds only the new
                // values afterwards, and the audit compares both. It is read only when auditing is
                // enabled, which avoids an extra lookup otherwise.
                CatalogAuditUtil catalogAuditUtil = new CatalogAuditUtil();
                boolean audit = catalogAuditUtil.isCatalogAuditEnable();
                Catalog oldCatalog = null;
                if(audit) {
                    oldCatalog = repository.getCatalogDetails(catalogItem.getId(), null, null, null);
                }

                try {
                    CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.updateCatalogItems() method");
                    result = repository.updateCatalogItems(catalogItem, false);
                    CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.updateCatalogItems() method");
                    // Only a successful update is audited. A result whose status flag is false
                    // leaves no audit record.
                    if(audit && result.isStatusFlag()) {
                        catalogAuditUtil.audit(oldCatalog, catalogItem,  "UPDATE");
                    }
                } catch (CatalogException e) {
                    result = new Result();
                    result.setException(e);
                    result.setStatusFlag(false);
                    result.setMessage(e.getMessage());
                    // The repository error is logged with its stack trace and rethrown to the
                    // caller.
                    CatalogLog.LOGGER.log(Level.SEVERE, "Not able to update catalog because of follwoing execption:", e);
                    throw e;
                }
            }
        } else {
            result = new Result();
            result.setException(new CatalogException(LRB.DEFAULT.getString("IAM-7130223"), "IAM-7130223"));
            result.setStatusFlag(false);
            result.setMessage(LRB.DEFAULT.getString("IAM-7130223"));
        }
        CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return result;
    }

    /**
     * Adds a catalog item to the catalog repository.
     *
     * @param catalog - catalog VO item to be added
     *
     * @return - Operation status
     */
    @Override
    public Result addCatalogItems(Catalog catalog)
            throws CatalogException {
        final String METHOD_NAME = "addCatalogItems";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        // Created up front, so a null catalog with permission returns an empty Result rather than
        // null.
        Result result = new Result();
        if (Utility.hasAccess(PolicyConstants.CatalogActions.CREATE_CATALOG_ITEM)) {
            if (catalog != null) {
                Repository repository = RepositoryFactory.getRepositoryInstance();
                try {
                    CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.createCatalogItem() method");
                    result = repository.createCatalogItem(catalog);
                    CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.createCatalogItem() method");
                } catch (CatalogException e) {
                    // The exception is attached to the local result and then rethrown, so the
                    // caller sees the exception.
                    result.setException(e);
                    result.setMessage(e.getMessage());
                    throw e;
                }
            }
        } else {
            result = new Result();
            result.setException(new CatalogException(LRB.DEFAULT.getString("IAM-7130222"), "IAM-7130222"));
            result.setStatusFlag(false);
            result.setMessage("Dont have permission to add the catalog item.");
        }
        CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return result;
    }

    /**
     * Deletes catalog items: the repository marks them deleted.
     *
     * @param catalogItems - catalog item list
     * @param softDelete - soft delete flag
     * @return - Result of the operation
     */
    @Override
    public List<Result> deleteCatalogItems(List<Catalog> catalogItems,
            boolean softDelete) {
        Result result = new Result();
        // Deleting is governed by the MODIFY_CATALOG_ITEM permission. Without it, a single failed
        // result is returned.
        if (!Utility.hasAccess(PolicyConstants.CatalogActions.MODIFY_CATALOG_ITEM)) {
            result.setException(new CatalogException(LRB.DEFAULT.getString("IAM-7130223"), "IAM-7130223"));
            result.setStatusFlag(false);
            result.setMessage(LRB.DEFAULT.getString("IAM-7130223"));
            return Collections.singletonList(result);
        }
        // A repository error is caught and returned as a failed result, so this method never
        // throws CatalogException. The returned list always holds exactly one element and, being a
        // singleton list, cannot be modified.
        try {
            result = RepositoryFactory.getRepositoryInstance().deleteCatalogItems(catalogItems);
        } catch (CatalogException e) {
            result.setException(e);
            result.setStatusFlag(false);
            result.setMessage(e.getMessage());
        }
        return Collections.singletonList(result);
    }

    /**
     * Searches the catalog for items matching the search criteria. Search
     * errors whose message starts with "DRG" are returned as a failed result
     * instead of being thrown.
     *
     * @param searchCriteria - {@link CatalogSearchCriteria} - Criteria for searching
     * @param lowerBound - low end of the index to be search
     * @param higherBound - higher end of the index to be searched
     * @param sortField - field name on which sortin is to be done
     * @param sortCriteria - {@link CatalogSearchCriteria.SortCriteria} - Sorting can be done in ASC or
     * DESC order
     *
     * @return - search result, or null if no search criteria is given
     */
    @Override
    public CatalogSearchResult search(CatalogSearchCriteria searchCriteria,
            int lowerBound, int higherBound, String sortField,
            CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException {
        final String METHOD_NAME = "search";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        try {
            // A null criteria skips the search, and null is returned.
            if (searchCriteria != null) {
                CatalogLog.LOGGER.logp(Level.CONFIG, this.getClass().getName(), "search",
                        "IAM-7130001", "Searching catalog with criteria"
                        + searchCriteria + "\n Sorting is on->" + sortField
                        + "\nand Page record is from " + lowerBound + " to "
                        + higherBound);
                Repository repository = RepositoryFactory.getRepositoryInstance();
                CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.search() method");
                return repository.search(searchCriteria, lowerBound, higherBound,
                        sortField, sortCriteria);
            }
        } catch (CatalogException e) {
            CatalogLog.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            // Errors whose message begins with "DRG" come back as a failed result with an empty
            // catalog list and a total count of 0. All other errors are rethrown unchanged.
            if (e.getMessage().startsWith("DRG")) {
                CatalogSearchResult catalogSearchResult = new CatalogSearchResult();
                catalogSearchResult.setException(e);
                catalogSearchResult.setStatusFlag(false);
                catalogSearchResult.setMessage(e.getMessage());
                catalogSearchResult.setCatalogs(new ArrayList<Catalog>());
                catalogSearchResult.setTotalResulCount(0);
                return catalogSearchResult;
            } else {
                throw e;
            }
        }

        CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return null;
    }

    /**
     * Allows user to get the properties of the catalog item. The properties of
     * the {@link oracle.iam.catalog.vo.Catalog} classes fo all the catalogIDs
     * are returned
     *
     * @param catalogIDs - list of Catalog identifiers
     * @param entityKeyList - list of Entity keys
     * @param entityTypeList - list of Entity types (Role etc)
     *
     * @return - List of Catalog items
     */
    @Override
    public List<Catalog> getCatalogItemDetailsInBulk(List<Long> catalogIDs,
            List<String> entityKeyList, List<OIMType> entityTypeList)
            throws CatalogException {
        final String METHOD_NAME = "getCatalogItemDetailsInBulk";

        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        // Only an all-absent input is rejected. A non-null but empty catalogIDs list passes this
        // check.
        if (catalogIDs == null && (entityKeyList == null || entityKeyList.isEmpty()) && (entityTypeList == null || entityTypeList.isEmpty())) {
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130221"), "IAM-7130221");
        }

        Repository repository = RepositoryFactory.getRepositoryInstance();
        CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getCatalogDetailsInBulk() method");
        return repository.getCatalogDetailsInBulk(catalogIDs, entityKeyList, entityTypeList);
    }

    /**
     * Like {@link #getCatalogItemDetailsInBulk(List, List, List)}, but only the
     * entities the caller has access to are looked up.
     */
    @Override
    public List<Catalog> getCatalogItemDetailsInBulkWithOpContext(List<Long> catalogIDs,
                                           List<String> entityKeyList, List<OIMType> entityTypeList, final OperationContext opContext)
            throws CatalogException {
        final String METHOD_NAME = "getCatalogItemDetailsInBulkWithOpContext";

        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        List<String> localEntityList = new ArrayList<>();
        List<OIMType>localEntityTypeList = new ArrayList<>();
        // This stays null when no catalog ids were given, so the repository receives null here,
        // not an empty list.
        List<Long> localCatalogIDs = null;
        if (catalogIDs != null) {
            localCatalogIDs = new ArrayList<>();
            DBRepository dbRepository = new DBRepository();
            // Each catalog id costs one lookup of its entity key and type. Only ids the caller may
            // access are kept, so ids that fail the check are dropped rather than rejected.
            for (Long catalogID : catalogIDs) {
                List entityKeyAndType = dbRepository.setEntityKeyAndTypeForCatalogid(catalogID, null, null, null);
                if(Utility.hasAccess(opContext, (String) entityKeyAndType.get(0), (OIMType) entityKeyAndType.get(1))){
                    localCatalogIDs.add(catalogID);
                }
            }
        }
        // The key and type lists are read in parallel by index, so entityTypeList must be at least
        // as long as entityKeyList. If either list is null, the loop is skipped.
        for (int i =0; entityKeyList != null && entityTypeList != null && i< entityKeyList.size(); i++) {
            if(Utility.hasAccess(opContext,  entityKeyList.get(i), entityTypeList.get(i))){
                localEntityList.add(entityKeyList.get(i));
                localEntityTypeList.add(entityTypeList.get(i));
            }
        }
        // localEntityList is never null, so this check fails only when no catalog ids were given
        // and the caller may access none of the supplied entity pairs. A caller who passes only
        // inaccessible entities gets IAM-7130221, not an access error.
        if (catalogIDs == null && (localEntityList == null || localEntityList.isEmpty()) && (localEntityTypeList == null || localEntityTypeList.isEmpty())) {
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130221"), "IAM-7130221");
        }

        Repository repository = RepositoryFactory.getRepositoryInstance();
        CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getCatalogItemDetailsInBulkWithOpContext() method");
        return repository.getCatalogDetailsInBulkWithOpContext(localCatalogIDs, localEntityList, localEntityTypeList);
    }

    /**
     * Allows to update the meta data for given catalog item. User will
     * construct collection of catalog VO object and set the properties to be
     * updated
     *
     * @param catalogItemList - list of catalog VO objects
     *
     * @return - operation result
     */
    @Override
    public Result updateCatalogMetadataValues(List<Catalog> catalogItemList) {
        final String METHOD_NAME = "updateCatalogMetadataValues";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        Result result = null;
        // Without MODIFY_CATALOG_ITEM permission, a failed Result with IAM-7130223 is returned
        // instead of an exception.
        if (Utility.hasAccess(PolicyConstants.CatalogActions.MODIFY_CATALOG_ITEM)) {
            Repository repository = RepositoryFactory.getRepositoryInstance();
            CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.updateCatalogWithMetadata() method");
            result = repository.updateCatalogWithMetadata(catalogItemList);
            CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.updateCatalogWithMetadata() method");
        } else {
            result = new Result();
            result.setException(new CatalogException(LRB.DEFAULT.getString("IAM-7130223"), "IAM-7130223"));
            result.setStatusFlag(false);
            result.setMessage(LRB.DEFAULT.getString("IAM-7130223"));
        }
        CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return result;
    }

    /**
     * Returns the meta data of a catalog item as a list, looked up either by
     * catalog id or by entity key and entity type. The caller must have access
     * to the entity.
     *
     * @param catalogID
     * @return - {@link MetaData} - list of meta data for given catalog item
     */
    @Override
    public List<MetaData> getCatalogDetailsAsMetadata(Long catalogID, String entityKey, OIMType entityType, final OperationContext opContext)
            throws CatalogException {
        final String METHOD_NAME = "getCatalogDetailsAsMetadata";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        CatalogLog.LOGGER.logp(Level.CONFIG, this.getClass().getName(),
                "getCatalogDetailsAsMetadata", "Getting catalog details for "
                + ((catalogID != null) ? (" catalog id: " + catalogID)
                        : (" Entity key: " + entityKey + " and Entitytype "
                                + (entityType != null ? entityType.getValue() : null))));
        // As in getCatalogItemDetails, a catalog id replaces the given key and type with the
        // stored ones before the access check. The repository still receives the original catalog
        // id.
        if(catalogID !=null) {
            DBRepository dbRepository = new DBRepository();
            List entityKeyAndType = dbRepository.setEntityKeyAndTypeForCatalogid(catalogID, entityKey, entityType, null);
            entityKey = (String) entityKeyAndType.get(0);
            entityType = (OIMType) entityKeyAndType.get(1);
        }
        if(Utility.hasAccess(opContext,  entityKey, entityType)){
            Repository repository = RepositoryFactory.getRepositoryInstance();
            CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getCatalogDetailsAsMetadata() method");
            return repository.getCatalogDetailsAsMetadata(catalogID, entityKey, entityType);
        }
        throw new CatalogException(LRB.DEFAULT.getString("IAM-7130224"), "IAM-7130224");
    }

    /**
     * Returns the metadata definitions for the given metadata type.
     *
     * @param metadataType - Type of metadata to be returned
     * @return - {@link MetaDataDefinition}
     */
    @Override
    public List<MetaDataDefinition> getMetaDataDefinition(String metadataType)
            throws CatalogException {
        final String METHOD_NAME = "getMetaDataDefinition";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        // This goes straight to DBRepository instead of the repository factory.
        DBRepository dbRepository = new DBRepository();
        CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.populateMetadataDefinition() method");
        return dbRepository.populateMetadataDefinition(metadataType, true);
    }

    /**
     * Returns the categories with their entry counts for the catalog items
     * matching the search criteria.
     *
     * @param searchCriteria {@link oracle.iam.catalog.vo.CatalogSearchCriteria}
     * @return - Catalog items and associated categories
     */
    @Override
    public CategoryTally getCategoryWithCount(CatalogSearchCriteria searchCriteria)
            throws CatalogException {
        final String METHOD_NAME = "getCategoryWithCount";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);

        try {
            // A null criteria returns null rather than throwing.
            if (searchCriteria != null) {
                CatalogLog.LOGGER.logp(Level.CONFIG, this.getClass().getName(),
                        "getCategoryWithCount", "IAM-7130001",
                        "Searching catalog with criteria"
                        + searchCriteria.toString());
                Repository repository = RepositoryFactory.getRepositoryInstance();
                CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getCategoryWithCount() method");
                return repository.getCategoryWithCount(searchCriteria);
            }
        } catch (Exception e) {
            CatalogSearchResult catalogSearchResult = new CatalogSearchResult();
            catalogSearchResult.setException(e);
            catalogSearchResult.setStatusFlag(false);
            catalogSearchResult.setMessage(e.getMessage());
            catalogSearchResult.setCatalogs(new ArrayList<Catalog>());
            catalogSearchResult.setTotalResulCount(0);
            CatalogLog.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw new CatalogException(LRB.DEFAULT.getString("IAM-7130120"),
                    "IAM-7130120");
        }
        CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return null;
    }

    /**
	 * Finds a catalog in repository depending upon input search criteria
	 * @param searchCriteria - {@link oracle.iam.platform.entitymgr.vo.SearchCriteria} object based on which search needs to be done
	 * @param lowerBound - Used for pagination of results
	 * @param higherBound - Used for pagination of results
	 * @param sortField - Sort critera
	 * @param sortCriteria - {@link oracle.iam.catalog.vo.CatalogSearchCriteria.SortCriteria} - ASC or DESC
	 * @return List of {@link oracle.iam.catalog.vo.Catalog}
	 * @throws CatalogException 
	 */
    @Override
    public List<Catalog> findCatalog(SearchCriteria searchCriteria,
            int lowerBound, int higherBound, String sortField,
            CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException {
        final String METHOD_NAME = "findCatalog";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        // A null criteria returns null rather than an empty list.
        if (searchCriteria != null) {
            CatalogLog.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
                    "IAM-7130126", searchCriteria.toString());
            Repository repository = RepositoryFactory.getRepositoryInstance();
            CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.findCatalog() method");
            List<Catalog> catalogSearchResult = repository.findCatalog(searchCriteria,
                    lowerBound, higherBound, sortField, sortCriteria);
            CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.findCatalog() method");
            return catalogSearchResult;
        } else {
            CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        }
        return null;
    } 
    
    /**
	 * Finds certifiable catalog items in repository depending upon input search criteria.
	 * @param searchCriteria - {@link oracle.iam.platform.entitymgr.vo.SearchCriteria} object based on which search needs to be done
	 * @param lowerBound - Used for pagination of results
	 * @param higherBound - Used for pagination of results
	 * @param sortField - Sort critera
	 * @param sortCriteria - {CatalogSearchCriteria.SortCriteria} - ASC or DESC
	 * @return List of {@link oracle.iam.catalog.vo.Catalog}
	 * @throws CatalogException 
	 */
    @Override
    public List<Catalog> findCertifiableCatalog(SearchCriteria searchCriteria,
            int lowerBound, int higherBound, String sortField,
            CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException {
        final String methodName = "findCertifiableCatalog";
        // A null criteria returns null without querying the repository.
        if (searchCriteria != null) {
            CatalogLog.LOGGER.logp(Level.INFO, this.getClass().getName(), methodName,
                    "IAM-7130127", searchCriteria.toString());
            Repository repository = RepositoryFactory.getRepositoryInstance();
            List<Catalog> catalogSearchResult = repository.findCertifiableCatalog(searchCriteria,
                    lowerBound, higherBound, sortField, sortCriteria);
            return catalogSearchResult;
        }
        return null;
    }

    /**
     * Returns available categories in the given search criteria
     *
     * @param searchCriteria - Search criteria for searching categories
     * @return - List of {@link oracle.iam.catalog.vo.Category}
     * @throws CatalogException - Operation status
     */
    @Override
    public List<Category> findAvailableCategories(
            SearchCriteria searchCriteria) throws CatalogException {
        final String METHOD_NAME = "findAvailableCategories";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        Repository repository = RepositoryFactory.getRepositoryInstance();
        CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.findAvailableCategories() method");
        return repository.findAvailableCategories(searchCriteria);
    }
    
    
    /**
     * Returns the categories with their entry counts for the catalog items
     * matching the given search criteria.
     *
     * @param searchCriteria {@link oracle.iam.platform.entitymgr.vo.SearchCriteria}
     * @return - Catalog items and associated categories
     * @throws CatalogException 
     */
    @Override
    public CategoryTally getCategoryWithCountForComplexSearchCriteria(SearchCriteria searchCriteria)
            throws CatalogException {
        final String methodName = "getCategoryWithCountForComplexSearchCriteria";
        // A null criteria returns null without querying the repository.
        if (searchCriteria != null) {
            CatalogLog.LOGGER.logp(Level.INFO, this.getClass().getName(), methodName,
                    "IAM-7130126", searchCriteria);
            Repository repository = RepositoryFactory.getRepositoryInstance();
            CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getCategoryWithCountForComplexSearchCriteria() method");
            CategoryTally catalogSearchResult = repository.getCategoryWithCountForComplexSearchCriteria(
                    searchCriteria);
            CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.getCategoryWithCountForComplexSearchCriteria() method");
            return catalogSearchResult;
        }
        return null;
    }

    @Override
    public HierarchicalAttributes getHierarchicalData(Long catalogId, String entityKey, OIMType entityType, String xpath, int startIndex, int endIndex) throws CatalogException {
        String METHOD_NAME ="getHierarchicalData";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        HierarchicalAttributes attributeDetails = new HierarchicalAttributes();
        Repository repository  = RepositoryFactory.getRepositoryInstance();
        // Without a catalog id, the id is resolved from the entity key and type, and both are then
        // required (IAM-7130321).
        if(catalogId==null) {
            if(entityKey==null || entityType == null){
                throw new CatalogException(LRB.DEFAULT.getString("IAM-7130321"), "IAM-7130321");
            }
            DBRepository dbRepository = new DBRepository();
            CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getCatalogIdForEntityKeyAndType() method");
            catalogId = dbRepository.getCatalogIdForEntityKeyAndType(entityKey, entityType);
            CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.getCatalogIdForEntityKeyAndType() method");
        }
        CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getHierarchicalDataForXpath() method");
        // The repository fills attributeDetails in place, so the object returned is the same one
        // created above.
        repository.getHierarchicalDataForXpath(attributeDetails, catalogId, xpath, startIndex, endIndex);
        CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.getHierarchicalDataForXpath() method");
        CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return attributeDetails;
    }

    @Override
    public HierarchicalAttributeDetails getDetailsOfHierarchicalData(Long catalogId, String entityKey, OIMType entityType, String xpath) throws CatalogException {
        String METHOD_NAME ="getDetailsOfHierarchicalData without pagination";
        CatalogLog.LOGGER.entering(CLASS_NAME, METHOD_NAME);
        HierarchicalAttributeDetails hierarchicalAttributeDetails = new HierarchicalAttributeDetails();
        Repository repository  = RepositoryFactory.getRepositoryInstance();
        // Same resolution as getHierarchicalData: a missing catalog id requires both key and type,
        // otherwise IAM-7130321 is thrown.
        if(catalogId==null) {
            if(entityKey==null || entityType == null){
                throw new CatalogException(LRB.DEFAULT.getString("IAM-7130321"), "IAM-7130321");
            }
            DBRepository dbRepository = new DBRepository();
            CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getCatalogIdForEntityKeyAndType() method");
            catalogId = dbRepository.getCatalogIdForEntityKeyAndType(entityKey, entityType);
            CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.getHierarchicalDataForXpath() method");
        }
        CatalogLog.LOGGER.log(Level.INFO, "Invoking  DBRepository.getDetailsOfHierarchicalData() method");
        // hierarchicalAttributeDetails is populated in place by the repository and returned as is.
        repository.getDetailsOfHierarchicalData(hierarchicalAttributeDetails, catalogId, xpath);
        CatalogLog.LOGGER.log(Level.INFO, "Completed  DBRepository.getDetailsOfHierarchicalData() method");
        CatalogLog.LOGGER.exiting(CLASS_NAME, METHOD_NAME);
        return hierarchicalAttributeDetails;
    }

}
