// Stand-in for the host platform's DeleteDetectable: a data provider that reads the deletions from a changelog.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

/**
 * A data provider that reads the deletions from a changelog.
 */
public interface DeleteDetectable extends DataProvider {

    DataProviderChangelogResult deleteDetect(String lastChangeNumber, int count, HashMap<String, Object> controls);
}
