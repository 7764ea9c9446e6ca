// Stand-in for the host platform's Listable: a data provider that lists its entities page by page.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

/**
 * A data provider that lists its entities page by page.
 */
public interface Listable extends DataProvider {

    DataProviderSearchResult list(int count, HashMap<String, Object> controls, Set<String> attributes);

    boolean hasNext(HashMap<String, Object> controls);
}
