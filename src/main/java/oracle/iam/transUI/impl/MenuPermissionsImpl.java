package oracle.iam.transUI.impl;

import Thor.API.Operations.tcUserOperationsIntf;
import Thor.API.tcResultSet;

import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.canonic.exception.MenuPermissionsHandlerException;
import oracle.iam.platform.canonic.plugin.MenuPermissions;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.transUI.resources.LRB;

/**
 * Plug-in which determines the accessibility of application Tabs
 * for the logged in user.
 * 
 */

public class MenuPermissionsImpl implements MenuPermissions {

	/*
	 * Cache object to be used to store various objects in cache to be used
	 * later
	 * 
	 * @see oracle.iam.platform.utils.cache.Cache
	 */
	Cache cache = Cache.getInstance();

	/*
	 * Gets the menu list of the logged in user using the
	 * tcUserOperationsIntf API and keeps it in cache per user.
	 * Returns null for an LDAP data provider or when no user key is set.
	 */
	public tcResultSet getMenuList() throws MenuPermissionsHandlerException {
		// Stays null when no user key is set, so that case returns null without touching the
		// cache.
		tcResultSet menuList = null;
		// If LDAP Configuration(Data Provider), it's true.
		if (Utils.isLDAPDataProvider()) {
			return null;
		}
		try {

			// get the current logged in user details.
			String userKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			// A null user key gives the key "MenuList.key.null", which is looked up before the
			// null check below.
			String cacheKey = "MenuList.key."+userKey;
			Object menus = cache.getFromCache(cacheKey);

			if (menus != null) {
				return (tcResultSet) menus;
			}

			if (userKey != null) {

				tcUserOperationsIntf userUtility = Platform
						.getService(tcUserOperationsIntf.class);
				
				// Get the menu list for the User
				menuList = userUtility.getMenuList(Long
								.parseLong(userKey));

				// put the menu list in cache for future reference
				cache.putInCache(cacheKey, menuList, "User", "UserRoleChange."
						+ userKey);

			}
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-4057000",
					ContextManager.getOIMUser());
			throw new MenuPermissionsHandlerException(LRB.DEFAULT.getString("IAM-4057000"), e);
		}
		return menuList;
	}

	/*
	 * Determines the accessibility of Tabs for the user by checking whether
	 * the tab matches an item of the user's menu list.
	 * 
	 * @see oracle.iam.platform.canonic.plugin.MenuPermissions#isTabPermitted(
	 * java.lang.String, int, java.lang.Object)
	 */
	public boolean isTabPermitted(String tabName, int level, Object resultSet)
			throws MenuPermissionsHandlerException {
		// If it is LDAP (Data Provider), return true.
		if (Utils.isLDAPDataProvider()) {
			// With an LDAP data provider every tab is allowed, to match getMenuList returning null
			// in that mode.
			return true;
		}
		if (tabName == null || tabName.trim().equalsIgnoreCase("")) {
			return false;
		}

		// Sanity checks
		if (resultSet == null)
			return false;

		tcResultSet menuList = null;
		if (resultSet instanceof tcResultSet) {
			menuList = (tcResultSet) resultSet;
		} else {
			__.LOGGER.log(Level.SEVERE, "IAM-4057000",
					ContextManager.getOIMUser());
			// Any non-null value that is not a tcResultSet is treated as an error, not as "not
			// permitted".
			throw new MenuPermissionsHandlerException(LRB.DEFAULT.getString("IAM-4057000"));
		}

		boolean retVal = false;
		try {
			if (menuList != null) {
				for (int k = 0; k < menuList.getRowCount(); k++) {
					menuList.goToRow(k);
					String itemValue = menuList.getStringValueFromColumn(0);
					if (itemValue == null)
						continue;

					/*
					 * Build the tab code from the first 'level' dot-separated
					 * parts of the menu item.
					 */
					StringTokenizer tempToken = new StringTokenizer(itemValue,
							".");
					// Keeps the whole item when it has no tokens, e.g. an item made only of dots.
					String tabCode = itemValue;
					if (tempToken.hasMoreTokens()) {

						tabCode = tempToken.nextToken();

					}
					// Joins the first level parts, or fewer if the item runs out; level 0 or 1
					// keeps only the first part. E.g. "User Admin.Search.Edit" with level 2
					// becomes "User Admin.Search".
					for (int i = 1; i < level; i++) {
						if (tempToken.hasMoreTokens()) {
							tabCode = tabCode + "." + tempToken.nextToken();
						}
					}

					// Spaces become underscores so "User Admin" matches a tab name "USER_ADMIN";
					// the tab name itself gets no such replacement.
					tabCode = tabCode.trim().toUpperCase().replace(' ', '_');

					if (tabCode
							.equalsIgnoreCase(tabName.trim().toUpperCase())) {
						retVal = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			__.LOGGER.log(Level.SEVERE, "IAM-4057000",
					ContextManager.getOIMUser());
			throw new MenuPermissionsHandlerException(LRB.DEFAULT.getString("IAM-4057000"), e);
		}
		return retVal;
	}

}
