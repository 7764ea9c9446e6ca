// Stand-in for the host platform's ChildrenKeysFindable: a data provider that finds the keys of the children of an entity.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * A data provider that finds the keys of the children of an entity.
 */
public interface ChildrenKeysFindable extends DataProvider {

    List<String> findChildrenKeys(String id);
}
