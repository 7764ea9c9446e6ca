// Stand-in for the host platform's UserManagementChainable: a data provider that finds the management chain of a user.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

/**
 * A data provider that finds the management chain of a user.
 */
public interface UserManagementChainable extends DataProvider {

    List<String> getManagementChainForUser(String id);
}
