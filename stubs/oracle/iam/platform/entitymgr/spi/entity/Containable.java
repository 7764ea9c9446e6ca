// Stand-in for the host platform's Containable: a data provider that finds the entities that an entity contains.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that finds the entities that an entity contains.
 */
public interface Containable extends DataProvider {
}
