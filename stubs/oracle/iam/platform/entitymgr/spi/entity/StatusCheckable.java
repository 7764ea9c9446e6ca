// Stand-in for the host platform's StatusCheckable: a data provider that checks the status of an entity.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that checks the status of an entity.
 */
public interface StatusCheckable extends DataProvider {
}
