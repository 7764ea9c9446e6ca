// Stand-in for the host platform's BulkDescendentEntitiesFindable: a data provider that finds the descendants of several entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that finds the descendants of several entities.
 */
public interface BulkDescendentEntitiesFindable extends DataProvider {

    DataProviderSearchResult findDescendentsBulk(String[] ids);
}
