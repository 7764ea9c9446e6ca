// Stand-in for the host platform's RoleRowVersionGetable: a data provider that reads the row version of a role.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that reads the row version of a role.
 */
public interface RoleRowVersionGetable extends DataProvider {

    byte[] getRoleRowVersion(String roleKey);
}
