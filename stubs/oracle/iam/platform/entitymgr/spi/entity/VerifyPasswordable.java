// Stand-in for the host platform's VerifyPasswordable: a data provider that verifies passwords.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that verifies passwords.
 */
public interface VerifyPasswordable extends DataProvider {

    DataProviderVerifyPasswordResult verifyPassword(String id, String password);
}
