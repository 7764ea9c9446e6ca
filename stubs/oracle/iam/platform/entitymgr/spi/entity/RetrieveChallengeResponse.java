// Stand-in for the host platform's RetrieveChallengeResponse: a data provider that reads the challenge answers of a user.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that reads the challenge answers of a user.
 */
public interface RetrieveChallengeResponse extends DataProvider {

    DataProviderRetrieveChallengeResponseResult getChallengeValuesForUser(String id);
}
