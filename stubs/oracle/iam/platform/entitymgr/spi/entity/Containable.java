// Stand-in for the host platform's Containable: a data provider whose entities contain entities of another type.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * A data provider whose entities contain entities of another type.
 */
public interface Containable extends DataProvider {

    DataProviderCreateResult createContainedEntity(Creatable provider, String containerID, HashMap<String, Object> attributes,
            OperationMode mode);

    DataProviderSearchResult searchContainedEntity(Searchable provider, String containerID, SearchCriteria criteria,
            Set<String> attributes);

    String getContainerID(String id, HashMap<String, Object> element, DataProvider provider);
}
