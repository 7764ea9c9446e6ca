// Stand-in for the host platform's PasswordHistoryUpdatable: a data provider that updates the password history.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that updates the password history.
 */
public interface PasswordHistoryUpdatable extends DataProvider {
}
