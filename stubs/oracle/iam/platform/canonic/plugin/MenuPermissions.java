// Stand-in for the host platform's menu permissions plug-in point (oracle.iam.platform.canonic.plugin.MenuPermissions).
package oracle.iam.platform.canonic.plugin;

import oracle.iam.platform.canonic.exception.MenuPermissionsHandlerException;

import Thor.API.tcResultSet;

/**
 * The menu items and tabs that the logged-in user may see.
 */
public interface MenuPermissions {

    tcResultSet getMenuList() throws MenuPermissionsHandlerException;

    boolean isTabPermitted(String tabName, int level, Object resultSet) throws MenuPermissionsHandlerException;
}
