// Stand-in for the host platform's Creatable: a data provider that creates entities.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * A data provider that creates entities.
 */
public interface Creatable extends DataProvider {

    DataProviderCreateResult create(HashMap<String, Object> attributes, OperationMode mode, HashMap<String, Object> controls);
}
