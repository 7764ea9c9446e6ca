// Stand-in for the host platform's Listable: a data provider that lists its entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that lists its entities.
 */
public interface Listable extends DataProvider {
}
