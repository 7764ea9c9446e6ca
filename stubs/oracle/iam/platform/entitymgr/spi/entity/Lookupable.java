// Stand-in for the host platform's Lookupable: a data provider that looks up an entity by key.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that looks up an entity by key.
 */
public interface Lookupable extends DataProvider {
}
