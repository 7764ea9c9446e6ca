// Stand-in for the host platform's AccountLockable: a data provider that locks and unlocks accounts.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that locks and unlocks accounts.
 */
public interface AccountLockable extends DataProvider {
}
