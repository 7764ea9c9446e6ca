// Stand-in for the host platform's SubEntitiesFindable: a data provider that finds the sub-entities of an entity.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that finds the sub-entities of an entity.
 */
public interface SubEntitiesFindable extends DataProvider {

    DataProviderSearchResult findSubEntities(String id);
}
