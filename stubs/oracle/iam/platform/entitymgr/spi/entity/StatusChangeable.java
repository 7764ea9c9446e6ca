// Stand-in for the host platform's StatusChangeable: a data provider that enables or disables an entity.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that enables or disables an entity.
 */
public interface StatusChangeable extends DataProvider {
}
