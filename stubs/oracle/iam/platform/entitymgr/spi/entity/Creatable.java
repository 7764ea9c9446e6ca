// Stand-in for the host platform's Creatable: a data provider that creates entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that creates entities.
 */
public interface Creatable extends DataProvider {
}
