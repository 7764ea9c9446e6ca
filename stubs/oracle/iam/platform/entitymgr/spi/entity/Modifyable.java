// Stand-in for the host platform's Modifyable: a data provider that modifies entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that modifies entities.
 */
public interface Modifyable extends DataProvider {
}
