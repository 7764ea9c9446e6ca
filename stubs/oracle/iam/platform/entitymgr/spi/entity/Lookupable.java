// Stand-in for the host platform's Lookupable: a data provider that looks up an entity by key.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

/**
 * A data provider that looks up an entity by key.
 */
public interface Lookupable extends DataProvider {

    DataProviderLookupResult lookup(String id, Set<String> attributes, HashMap<String, Object> controls);
}
