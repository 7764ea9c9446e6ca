// Stand-in for the host platform's PasswordHistoryRetrievable: a data provider that reads the password history of a user.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that reads the password history of a user.
 */
public interface PasswordHistoryRetrievable extends DataProvider {

    DataProviderRetrievePasswordHistoryResult retrievePasswordHistory(String userKey);
}
