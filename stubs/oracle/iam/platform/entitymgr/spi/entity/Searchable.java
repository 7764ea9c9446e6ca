// Stand-in for the host platform's Searchable: a data provider that can search its entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that can search its entities.
 */
public interface Searchable extends DataProvider {

    public enum SortOrder {
        ASCENDING, DESCENDING
    }
}
