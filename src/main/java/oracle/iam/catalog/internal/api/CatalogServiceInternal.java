package oracle.iam.catalog.internal.api;

import java.util.List;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.platform.annotations.Service;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * The Interface CatalogServiceInternal.
 */
@Service(local = true)
public interface CatalogServiceInternal {

    /**
     * Get catalog item details based on catalog item key and
     * other parameters
     *
     * @param catalogKey     catalog key
     * @param requesterKey   requester key
     * @return Catalog catalog item
     * @throws CatalogException Throws this exception
     */
    Catalog getCatalog(final String catalogKey, final long requesterKey) throws
            CatalogException;

    /**
     * Method to get catalog details based on search criteria
     *
     * @param searchCriteria           entity manager search criteria
     * @param startRow                 starting row
     * @param pageSize                 page size
     * @param userKey                  logged in user key
     * @param catalogSearchCriteriaRef Sort catalog search criteria
     * @param requestDataSetAttributes Fields required for other details
     * @return List List of catalog items
     * @throws CatalogException Throws this exception
     */
    List<Catalog> findCatalogInternal(final SearchCriteria searchCriteria,
                                      final int startRow, final int pageSize,
                                      final String userKey,
                                      final CatalogSearchCriteria.SortCriteria catalogSearchCriteriaRef,
                                      final List<String> requestDataSetAttributes)
            throws CatalogException;

    /**
     * Method to getCatalogItemDetailsInBulk details based on set of catalog item keys
     *
     * @param catalogItemKeys          set of catalog item keys
     * @param requiredFields           required fields for other details
     * @param oimTypes                 oim types supported
     * @param oimAttributes            oim attributes
     * @return List catalog item details based on catalog item keys
     * @throws CatalogException Throws this exception
     */
    List<Catalog> getCatalogItemDetailsInBulkInternal(List<Long> catalogItemKeys,
                                                      final List<String> requiredFields,
                                                      final List<OIMType> oimTypes
            , final List<String> oimAttributes) throws CatalogException;
}
