// Stand-in for the host platform's Removable: a data provider that removes entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that removes entities.
 */
public interface Removable extends DataProvider {
}
