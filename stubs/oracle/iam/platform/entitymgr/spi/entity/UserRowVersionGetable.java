// Stand-in for the host platform's UserRowVersionGetable: a data provider that reads the row version of a user.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that reads the row version of a user.
 */
public interface UserRowVersionGetable extends DataProvider {

    byte[] getUserRowVersion(String userKey);
}
