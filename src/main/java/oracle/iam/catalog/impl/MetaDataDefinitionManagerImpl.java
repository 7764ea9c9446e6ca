/*
 * Manages catalog metadata definitions and keeps the role request data sets in step with them. The
 * add, update and delete methods each flush the "Catalog" cache category and check the logged-in
 * user's permission for that action. If allowed, they call the repository and, when it reports
 * success, pass the definition to updateDataSet. That method edits the "Catalog Attributes" group
 * of each role data set whose operation is CREATE or MODIFY. Refused calls return a failed Result
 * instead of throwing, getMetadataForCatalogItem reads through the cache, and sorting columns and
 * search go straight to the repository.
 */
package oracle.iam.catalog.impl;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.repository.Repository;
import oracle.iam.catalog.repository.RepositoryFactory;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestDataSetInternalService;
import oracle.iam.request.api.RequestDataSetService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;

/**
 * The Class MetaDataDefinitionManagerImpl.
 * 
 */
public class MetaDataDefinitionManagerImpl implements MetaDataDefinitionManager {

    /**
     * Operation codes passed from the public methods to updateDataSet; any value other than ADD or
     * UPDATE is handled there as a delete.
     */
    private String ADD_UDF_OPERATION = "ADD";
    private String UPDATE_UDF_OPERATION = "UPDATE";
    private String DELETE_UDF_OPERATION = "DELETE";

    /**
     * Data set operations, matched without regard to case, that select which role data sets
     * updateDataSet edits; data sets with any other operation are neither changed nor saved.
     */
    private String CREATE_DATA_SET_OPERATION = "CREATE";
    private String MODIFY_DATA_SET_OPERATION = "MODIFY";

    public MetaDataDefinitionManagerImpl() {

    }

    /**
     * Updates a metadata definition and the matching attribute in the role
     * request data sets, if the logged in user may modify metadata.
     */
    @Override
    public Result updateMetadata(final MetaDataDefinition metadatasDataDefinition) throws CatalogException {

        final Cache cache = Cache.getInstance();

        // The flush runs before the permission check, so the cached metadata list is dropped even
        // when the call is then refused.
        cache.flushCategory("Catalog");

        if (Utility.hasAccess(PolicyConstants.CatalogActions.MODIFY_METADATA)) {
            final Repository repository = RepositoryFactory.getRepositoryInstance();

            try {
                // updateDataSet runs inside this try as well, so a CatalogException from the data
                // set work is logged here and rethrown, unlike in addMetadata and deleteMetadata.
                Result result = repository.updateMetaDataDefinition(metadatasDataDefinition);

                // Data sets are changed only after the repository reports success, so a failed
                // update leaves them as they were.
                if (result.isStatusFlag()) {
                    // Update attribute in data set.
                    updateDataSet(metadatasDataDefinition, UPDATE_UDF_OPERATION);
                }

                CatalogLog.LOGGER.log(Level.INFO, "IAM-7130425");

                return result;
            } catch (CatalogException catalogException) {

                CatalogLog.LOGGER.log(Level.SEVERE, catalogException.getMessage(), catalogException);

                throw catalogException;
            }
        } else {
            // A refused call returns a Result with its status flag false and a CatalogException
            // attached, rather than throwing it; callers must check the flag.
            Result result = new Result();
            // The same key serves as both message key and error code, with the logged-in user's
            // name as its only parameter.
            result.setException(new CatalogException(
                    LRB.DEFAULT.getString("IAM-7130412", new String[] { Utility.getLoggedUser() }), "IAM-7130412",
                    new String[] { Utility.getLoggedUser() }));
            result.setStatusFlag(false);
            // The user-facing message comes from a second key, separate from the one used for the
            // exception.
            result.setMessage(LRB.DEFAULT.getString("IAM-7130419"));
            return result;
        }

    }

    /**
     * Adds a metadata definition and a matching attribute to the role
     * request data sets, if the logged in user may create metadata.
     */
    @Override
    public Result addMetadata(final MetaDataDefinition metadatasDataDefinition) throws CatalogException {

        final Cache cache = Cache.getInstance();

        cache.flushCategory("Catalog");

        if (Utility.hasAccess(PolicyConstants.CatalogActions.CREATE_METADATA)) {
            final Repository repository = RepositoryFactory.getRepositoryInstance();

            Result result = repository.addMetadataDefinition(metadatasDataDefinition);

            // This info line is written before the status check, so it appears whether or not the
            // repository reported success.
            CatalogLog.LOGGER.log(Level.INFO, "IAM-7130424");

            // Only a successful add appends the attribute to the data sets; if that data set work
            // then fails, the definition stays added in the repository and the CatalogException
            // propagates without being logged here.
            if (result.isStatusFlag()) {
                // Add attribute to data set.
                updateDataSet(metadatasDataDefinition, ADD_UDF_OPERATION);
            }

            return result;
        } else {
            Result result = new Result();
            result.setException(new CatalogException(
                    LRB.DEFAULT.getString("IAM-7130413", new String[] { Utility.getLoggedUser() }), "IAM-7130413",
                    new String[] { Utility.getLoggedUser() }));
            result.setStatusFlag(false);
            result.setMessage(LRB.DEFAULT.getString("IAM-7130420"));
            return result;
        }

    }

    /**
     * Deletes a metadata definition and removes the matching attribute from
     * the role request data sets, if the logged in user may delete metadata.
     */
    @Override
    public Result deleteMetadata(final MetaDataDefinition metadatasDataDefinition) throws CatalogException {

        final Cache cache = Cache.getInstance();

        cache.flushCategory("Catalog");

        if (Utility.hasAccess(PolicyConstants.CatalogActions.DELETE_METADATA)) {
            final Repository repository = RepositoryFactory.getRepositoryInstance();

            Result result = repository.deleteMetaDataDefinition(metadatasDataDefinition);
            // As in addMetadata, the info line is logged before the result's status is known.
            CatalogLog.LOGGER.log(Level.INFO, "IAM-7130426");

            // On success the attribute is taken out of each CREATE or MODIFY role data set that
            // holds it.
            if (result.isStatusFlag()) {
                // Remove attribute from data set.
                updateDataSet(metadatasDataDefinition, DELETE_UDF_OPERATION);
            }

            return result;
        } else {
            Result result = new Result();
            result.setException(new CatalogException(
                    LRB.DEFAULT.getString("IAM-7130414", new String[] { Utility.getLoggedUser() }), "IAM-7130414",
                    new String[] { Utility.getLoggedUser() }));
            result.setStatusFlag(false);
            result.setMessage(LRB.DEFAULT.getString("IAM-7130421"));
            return result;
        }

    }

    /**
     * Get the List of Metadatas Definition, served from the cache when present.
     * 
     * @return the List of Metadatas Definition.
     * @throws CatalogException
     *             the catalog exception
     */
    @Override
    public List<MetaDataDefinition> getMetadataForCatalogItem() throws CatalogException {

        final Cache cache = Cache.getInstance();

        // The cache is read first; a null result falls through to a load from the repository.
        List<MetaDataDefinition> metaDataDefinitions = (List<MetaDataDefinition>) cache
                .getFromCache("CATALOG_METADATAS");

        if (metaDataDefinitions != null) {
            return metaDataDefinitions;
        }

        final Repository repository = RepositoryFactory.getRepositoryInstance();

        metaDataDefinitions = repository.populateMetadataDefinition(null, false);

        // The list is stored under the "Catalog" category, the same category the add, update and
        // delete methods flush before they change metadata.
        cache.putInCache("CATALOG_METADATAS", metaDataDefinitions,
                "Catalog");
        return metaDataDefinitions;

    }

    /**
     * Get a List of sortable columns.
     * 
     * @return the List of sortable columns.
     * @throws CatalogException
     *             the catalog exception
     */
    @Override
    public Map<String, String> getCollectionOfSortingColumnForCatalog() throws CatalogException {

        // No permission check or caching applies here; each call goes to the repository.
        final Repository repository = RepositoryFactory.getRepositoryInstance();

        return repository.getCollectionOfSortableColumnsForCatalog();

    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.iam.catalog.api.MetaDataDefinitionManager#search(oracle.iam
     * .platform.entitymgr.vo.SearchCriteria)
     */
    @Override
    public List<MetaDataDefinition> search(final SearchCriteria searchCriteria) throws CatalogException {
        // Like the sorting columns, search has no permission check and does not use the cache.
        final Repository repository = RepositoryFactory.getRepositoryInstance();
        return repository.searchMetadata(searchCriteria);
    }

    /**
     * Add, update or delete a metadata attribute in the request data sets.
     * 
     * @param metadatasDataDefinition
     * @param metadataOperation
     * @throws CatalogException
     */
    private void updateDataSet(MetaDataDefinition metadatasDataDefinition, String metadataOperation)
            throws CatalogException {

        // Both request data set services are looked up from the platform on each call.
        RequestDataSetService rdsService = Platform
                .getService(RequestDataSetService.class);

        RequestDataSetInternalService rdsInternalService = Platform
                .getService(RequestDataSetInternalService.class);

        try {

            // Only Role data sets are fetched. Each is examined in turn and, if selected, saved
            // before the next is handled, so a RequestServiceException partway through leaves
            // earlier data sets already saved.
            List<RequestDataSet> dataSets = rdsService.getRequestDataSets(OIMType.Role, null);

            for (RequestDataSet rds : dataSets) {

                if (ADD_UDF_OPERATION.equals(metadataOperation)) {

                    // A data set whose operation is neither CREATE nor MODIFY is skipped and not
                    // saved.
                    if (CREATE_DATA_SET_OPERATION.equalsIgnoreCase(rds.getOperation())
                            || MODIFY_DATA_SET_OPERATION.equalsIgnoreCase(rds.getOperation())) {

                        CatalogLog.LOGGER.log(Level.INFO, "IAM-7130423",new String[]{rds.getName(),rds.getOperation()});

                        List<AttributeReference> attributeReference = rds.getAttributeReference();

                        for (AttributeReference catalogAttribueReference : attributeReference) {

                            // Only the first top-level attribute named "Catalog Attributes"
                            // receives the new entry, because the break below ends the search once
                            // the entry is added. If no such group exists, the data set is still
                            // saved unchanged.
                            if (catalogAttribueReference.getName().equals("Catalog Attributes")) {
                                List<AttributeReference> catalogMetadataRefrence = catalogAttribueReference
                                        .getAttributeReference();

                                AttributeReference metadataAttribueReference = new AttributeReference();
                                metadataAttribueReference.setHidden(false);
                                // Length follows searchability: a searchable definition gets 256
                                // and any other gets 2000. The update branch applies the same
                                // rule, so switching searchable from true to false changes an
                                // entry from 256 to 2000.
                                metadataAttribueReference.setLength(new BigInteger(metadatasDataDefinition
                                        .isSearchable() ? "256" : "2000"));
                                // Name and attribute reference are both set to the definition's DB
                                // column name, which is the value the update and delete branches
                                // match on.
                                metadataAttribueReference.setName(metadatasDataDefinition.getDbColumnName());
                                metadataAttribueReference.setAttrRef(metadatasDataDefinition.getDbColumnName());
                                metadataAttribueReference.setRequired(false);
                                metadataAttribueReference.setType("String");
                                metadataAttribueReference.setWidget("text");
                                metadataAttribueReference.setAvailableInBulk(false);

                                // Add metadataAttribueReference in catalog
                                // attribute.
                                catalogMetadataRefrence.add(metadataAttribueReference);
                                break;

                            }
                        }

                        // update this data set.
                        rdsInternalService.updateRequestDataSet(rds, null);

                    }

                } else if (UPDATE_UDF_OPERATION.equals(metadataOperation)) {

                    if (CREATE_DATA_SET_OPERATION.equalsIgnoreCase(rds.getOperation())
                            || MODIFY_DATA_SET_OPERATION.equalsIgnoreCase(rds.getOperation())) {

                        CatalogLog.LOGGER.log(Level.INFO, "IAM-7130423",new String[]{rds.getName(),rds.getOperation()});

                        List<AttributeReference> attributeReference = rds.getAttributeReference();

                        // The label lets the inner loop leave both loops as soon as the matching
                        // attribute has been changed.
                        Outerloop: for (AttributeReference catalogAttribueReference : attributeReference) {

                            if (catalogAttribueReference.getName().equals("Catalog Attributes")) {
                                List<AttributeReference> catalogMetadataRefrence = catalogAttribueReference
                                        .getAttributeReference();

                                for (AttributeReference metadataAttribueReference : catalogMetadataRefrence) {

                                    // Entries are matched by name against the definition's DB
                                    // column name. Only the first match is changed, and only its
                                    // length is recomputed.
                                    if (metadataAttribueReference.getName().equals(
                                            metadatasDataDefinition.getDbColumnName())) {
                                        // update this Attribute.

                                        metadataAttribueReference
                                                .setLength(new BigInteger(metadatasDataDefinition.isSearchable() ? "256"
                                                        : "2000"));
                                        metadataAttribueReference.setName(metadatasDataDefinition.getDbColumnName());

                                        break Outerloop;
                                    }

                                }
                                // Only the first catalog attribute group is searched.
                                break;
                            }
                        }

                        // update this data set.
                        rdsInternalService.updateRequestDataSet(rds, null);

                    }

                } else {
                    // Any operation other than ADD or UPDATE reaches this delete branch.
                    if (CREATE_DATA_SET_OPERATION.equalsIgnoreCase(rds.getOperation())
                            || MODIFY_DATA_SET_OPERATION.equalsIgnoreCase(rds.getOperation())) {

                        CatalogLog.LOGGER.log(Level.INFO, "IAM-7130423",new String[]{rds.getName(),rds.getOperation()});

                        // Reset to -1 for each data set, so a match found in one data set never
                        // causes a removal in another.
                        int attributeIndexToRemove = -1;

                        List<AttributeReference> attributeReference = rds.getAttributeReference();

                        for (AttributeReference catalogAttribueReference : attributeReference) {

                            if (catalogAttribueReference.getName().equals("Catalog Attributes")) {
                                List<AttributeReference> catalogMetadataRefrence = catalogAttribueReference
                                        .getAttributeReference();

                                // The index is recorded during the scan, and the removal waits
                                // until the scan has ended, so the list is not changed while its
                                // for-each iterator walks it. For example, with entries [A, B, C]
                                // and C matching, index 2 is kept and C is removed afterwards.
                                for (AttributeReference metadataAttribueReference : catalogMetadataRefrence) {
                                    if (metadataAttribueReference.getName().equals(
                                            metadatasDataDefinition.getDbColumnName())) {
                                        // delete this Attribute.
                                        attributeIndexToRemove = catalogMetadataRefrence
                                                .indexOf(metadataAttribueReference);
                                        break;

                                    }
                                }

                                // If this group lacks the attribute, the outer loop moves on to
                                // any later "Catalog Attributes" group; once an entry is removed,
                                // it stops.
                                if (attributeIndexToRemove != -1) {
                                    catalogMetadataRefrence.remove(attributeIndexToRemove);
                                    break;
                                }

                            }
                        }

                        // update this data set.
                        rdsInternalService.updateRequestDataSet(rds, null);

                    }

                }

            }
        } catch (RequestServiceException exception) {
            // The request service failure is wrapped, so callers only ever see CatalogException
            // from this method.
            throw new CatalogException(exception);
        }
    }
}
