// Stand-in for the host platform's DataProviderChangelogResult: the result of reading a changelog.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * The result of reading a changelog.
 */
public class DataProviderChangelogResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    private List<DataProviderChangelog> resultSet;

    public DataProviderChangelogResult(Status status, List<DataProviderChangelog> resultSet) {
        super(status);
        this.resultSet = resultSet;
    }

    public List<DataProviderChangelog> getResultSet() {
        return resultSet;
    }
}
