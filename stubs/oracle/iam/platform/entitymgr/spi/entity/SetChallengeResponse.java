// Stand-in for the host platform's SetChallengeResponse: a data provider that sets or deletes the challenge answers of users.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Map;

/**
 * A data provider that sets or deletes the challenge answers of users.
 */
public interface SetChallengeResponse extends DataProvider {

    DataProviderSetChallengeResponseResult setChallengeValues(String id, Map<String, Object> challengeValues);

    DataProviderSetChallengeResponseResult deleteAllChallengeValues(String[] ids);
}
