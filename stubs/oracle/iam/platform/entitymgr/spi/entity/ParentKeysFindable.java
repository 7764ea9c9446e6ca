// Stand-in for the host platform's ParentKeysFindable: a data provider that finds the keys of the parents of an entity.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * A data provider that finds the keys of the parents of an entity.
 */
public interface ParentKeysFindable extends DataProvider {

    List<String> findParentKeys(String id);
}
