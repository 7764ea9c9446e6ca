// Stand-in for the host platform's SubEntitiesFindable: a data provider that finds sub-entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that finds sub-entities.
 */
public interface SubEntitiesFindable extends DataProvider {
}
