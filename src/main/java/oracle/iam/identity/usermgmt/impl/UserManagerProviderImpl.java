/*
 * Serves the authorization layer with user and organization data taken from the platform's user
 * and organization services. It passes management-chain requests straight through, fills admin
 * role scopes with the name and customer type of the organization each scope points to, and
 * returns a user's attributes with the display name reduced to a single value. Every service is
 * looked up through Platform on each call, and no state is kept between calls.
 */
package oracle.iam.identity.usermgmt.impl;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.resources.LRB;
import oracle.iam.platform.authopss.spi.UserManagerProvider;
import oracle.iam.platform.authopss.vo.AdminRoleRuleScope;
import oracle.iam.platform.authopss.vo.AdminRoleVO;

public class UserManagerProviderImpl implements
		Serializable, UserManagerProvider
{

	private static final long serialVersionUID = 1L;

	public List<String> getManagementChainForUser(String userKey)
	{
		UserManagerInternal userMgrInternal = Platform
				.getService(UserManagerInternal.class);

		return userMgrInternal.getManagementChainForUser(userKey);
	}

	/**
	 * A null role does nothing; otherwise each scope's id is read as an organization key and
	 * looked up with only the listed attributes.
	 */
	public void updateAdminRoleForOwnerAndOrganizationScoping(
			AdminRoleVO adminRole)
	{
		if (adminRole != null)
		{
			List<AdminRoleRuleScope> scopeList = adminRole
					.getAdminRoleRuleScopes();

			OrganizationManagerInternal orgManager = Platform
					.getService(OrganizationManagerInternal.class);

			Organization org = null;

			Set searchReturnAttrs = new HashSet();
			searchReturnAttrs.add("Organization Name");
			searchReturnAttrs
					.add("Organization Customer Type");
			searchReturnAttrs.add("act_key");
			// Any exception inside the loop is logged and rethrown as a RuntimeException with the
			// localized message; scopes already handled keep their new values.
			try
			{
				for (AdminRoleRuleScope sop : scopeList)
				{
					org = orgManager.getDetails(sop.getScopeId().toString(),
							searchReturnAttrs, false);

					sop.setInScopeOfOrganizationName((String) org
							.getAttribute("Organization Name"));

					sop.setInScopeOfOrganizationCustType((String) org
							.getAttribute("Organization Customer Type"));
				}
			}
			catch (Exception e)
			{
				Log.LOGGER.log(Level.SEVERE, "IAM-1070059", e);
				throw new RuntimeException(LRB.DEFAULT
						.getString("IAM-1070059"));
			}
		}
	}

	public Map<String, Object> getUserAttributesMap(String userKey,
			Set<String> returnAttr)
	{
		UserManagerInternal userMgrInternal = Platform
				.getService(UserManagerInternal.class);

		User user = null;
		try
		{
			// A missing user or a failed lookup is logged at INFO, and the method then returns
			// null instead of throwing.
			user = userMgrInternal.getDetails(userKey, returnAttr, false);
		}
		catch (NoSuchUserException e)
		{
			Log.LOGGER.log(Level.INFO, this.getClass().getName(), e);
		}
		catch (UserLookupException e)
		{
			Log.LOGGER.log(Level.INFO, this.getClass().getName(), e);
		}

		Map<String, Object> userAttr = user != null ? user.getAttributes() : null;

		if (userAttr != null)
		{
			Object displayNameMap = userAttr
					.get(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
			// A multi-valued display name is removed and put back as one value: the "base" entry
			// if present, or else the first entry in the map's iteration order; an empty map is
			// stored as null. For example, {"base"="Ann", …} becomes "Ann".
			if (displayNameMap instanceof Map)
			{
				Map<Object, Object> displayNameValues = (Map<Object, Object>) userAttr
						.remove(UserManagerConstants.AttributeName.DISPLAYNAME
								.getId());
				Object name = null;
				if (displayNameValues != null && !displayNameValues.isEmpty())
				{
					if (displayNameValues
							.containsKey("base"))
					{
						name = displayNameValues
								.get("base");
					}
					else
					{
						name = displayNameValues.entrySet().iterator().next()
								.getValue();
					}
				}
				userAttr.put(
						UserManagerConstants.AttributeName.DISPLAYNAME.getId(),
						name);
			}
		}

		return userAttr;
	}

}
