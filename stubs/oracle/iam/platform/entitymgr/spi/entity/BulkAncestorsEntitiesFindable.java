// Stand-in for the host platform's BulkAncestorsEntitiesFindable: a data provider that finds the ancestors of several entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that finds the ancestors of several entities.
 */
public interface BulkAncestorsEntitiesFindable extends DataProvider {

    DataProviderSearchResult findAncestorsBulk(String[] ids);
}
