// Stand-in for the host platform's DataProviderSearchResult: the result of a search: the entities found, each as a lookup result.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * The result of a search: the entities found, each as a lookup result.
 */
public class DataProviderSearchResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    private List<DataProviderResult> resultSet;

    public DataProviderSearchResult(Status status) {
        super(status);
    }

    public DataProviderSearchResult(Status status, List<DataProviderResult> resultSet) {
        super(status);
        this.resultSet = resultSet;
    }

    public List<DataProviderResult> getResultSet() {
        return resultSet;
    }
}
