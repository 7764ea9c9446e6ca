// Stand-in for the host platform's ChildrenKeysFindable: a data provider that finds the keys of child entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that finds the keys of child entities.
 */
public interface ChildrenKeysFindable extends DataProvider {
}
