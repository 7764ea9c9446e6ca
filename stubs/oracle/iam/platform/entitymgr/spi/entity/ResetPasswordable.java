// Stand-in for the host platform's ResetPasswordable: a data provider that resets passwords.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that resets passwords.
 */
public interface ResetPasswordable extends DataProvider {
}
