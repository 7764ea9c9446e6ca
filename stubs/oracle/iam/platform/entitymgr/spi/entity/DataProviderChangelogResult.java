// Stand-in for the host platform's DataProviderChangelogResult: the result of reading a changelog.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of reading a changelog.
 */
public class DataProviderChangelogResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderChangelogResult(Status status) {
        super(status);
    }
}
