// Stand-in for the host platform's RetrieveChallengeResponse: a data provider that reads challenge answers.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that reads challenge answers.
 */
public interface RetrieveChallengeResponse extends DataProvider {
}
