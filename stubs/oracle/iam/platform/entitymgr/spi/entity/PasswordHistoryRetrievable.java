// Stand-in for the host platform's PasswordHistoryRetrievable: a data provider that reads the password history.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that reads the password history.
 */
public interface PasswordHistoryRetrievable extends DataProvider {
}
