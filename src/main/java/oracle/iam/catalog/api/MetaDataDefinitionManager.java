/*
 * Declares adding, updating, deleting and searching catalog metadata definitions, each failing
 * with CatalogException; DBRepository carries similar methods, such as addMetadataDefinition,
 * deleteMetaDataDefinition and searchMetadata.
 */
package oracle.iam.catalog.api;

import java.util.List;
import java.util.Map;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Manages the definitions of the catalog's metadata attributes.
 */
public interface MetaDataDefinitionManager {

    Result updateMetadata(MetaDataDefinition metadatasDataDefinition) throws CatalogException;

    Result addMetadata(MetaDataDefinition metadatasDataDefinition) throws CatalogException;

    Result deleteMetadata(MetaDataDefinition metadatasDataDefinition) throws CatalogException;

    List<MetaDataDefinition> getMetadataForCatalogItem() throws CatalogException;

    /**
     * Returns a name-to-column map, of the same type as
     * DBRepository.getCollectionOfSortableColumnsForCatalog.
     */
    Map<String, String> getCollectionOfSortingColumnForCatalog() throws CatalogException;

    List<MetaDataDefinition> search(SearchCriteria searchCriteria) throws CatalogException;
}
