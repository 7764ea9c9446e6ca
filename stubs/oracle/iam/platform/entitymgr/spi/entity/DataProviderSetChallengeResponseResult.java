// Stand-in for the host platform's DataProviderSetChallengeResponseResult: the result of setting challenge answers.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The result of setting challenge answers.
 */
public class DataProviderSetChallengeResponseResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    public DataProviderSetChallengeResponseResult(Status status) {
        super(status);
    }

    public DataProviderSetChallengeResponseResult(Status status, Exception cause) {
        super(status, cause);
    }
}
