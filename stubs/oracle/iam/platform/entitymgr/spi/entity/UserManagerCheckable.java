// Stand-in for the host platform's UserManagerCheckable: a data provider that tells whether a user manages another.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that tells whether a user manages another.
 */
public interface UserManagerCheckable extends DataProvider {

    boolean isUserManagerOf(String userKey, String managerKey, boolean hierarchyAware);
}
