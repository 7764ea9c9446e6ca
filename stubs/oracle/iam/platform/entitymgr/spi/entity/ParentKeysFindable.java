// Stand-in for the host platform's ParentKeysFindable: a data provider that finds the keys of parent entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that finds the keys of parent entities.
 */
public interface ParentKeysFindable extends DataProvider {
}
