// Stand-in for the host platform's SetChallengeResponse: a data provider that sets challenge answers.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that sets challenge answers.
 */
public interface SetChallengeResponse extends DataProvider {
}
