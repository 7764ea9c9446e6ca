// Stand-in for the host platform's DataProviderRetrieveChallengeResponseResult: the result of reading challenge answers.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Map;

/**
 * The result of reading challenge answers.
 */
public class DataProviderRetrieveChallengeResponseResult extends DataProviderResult {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> challengeResponses;

    public DataProviderRetrieveChallengeResponseResult(Status status, Exception cause) {
        super(status, cause);
    }

    public DataProviderRetrieveChallengeResponseResult(Status status, Map<String, Object> challengeResponses) {
        super(status);
        this.challengeResponses = challengeResponses;
    }

    public Map<String, Object> getChallengeQuesAnsMap() {
        return challengeResponses;
    }
}
