// Stand-in for the host platform's StatusCheckable: a data provider that tells whether an entity is enabled.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * A data provider that tells whether an entity is enabled.
 */
public interface StatusCheckable extends DataProvider {

    Boolean isEnabled(String id, HashMap<String, Object> controls);
}
