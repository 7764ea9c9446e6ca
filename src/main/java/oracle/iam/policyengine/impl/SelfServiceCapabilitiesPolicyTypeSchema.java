/*
 * Supplies the selectable values for an allowed return path whose last base element is the
 * "capability" or "deniedAttribute" attribute, on top of the default schema behavior. For
 * "capability" it fetches the user self-service capabilities from the admin role service and
 * caches them in an instance field. It then appends one VALUE element per capability, labeled from
 * a static map. For "deniedAttribute" it appends the user attributes found by the superclass
 * configuration lookup, retyped as VALUE. The caller's list is appended to and returned.
 */
package oracle.iam.policyengine.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.AdminRoleServiceInternal;
import oracle.iam.platform.authopss.vo.Capability;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.PolicyConstants;
import oracle.iam.policyengine.vo.PolicyType;

public class SelfServiceCapabilitiesPolicyTypeSchema extends
		DefaultPolicyTypeSchema
{

	private static final String CLASSNAME = SelfServiceCapabilitiesPolicyTypeSchema.class.getName();

	public static final Logger logger = SuperLogger.getLogger();
	
	/**
	 * Map to store the display name for capabilities
	 */
	private static final Map<String, String> CAPABILITIES_DISPLAY_NAME_MAP = new HashMap<>();
	
	static {
	    // Keys are capability action names, matched exactly and case-sensitively; a capability not
	    // listed here is shown under its raw action name.
	    CAPABILITIES_DISPLAY_NAME_MAP.put("selfModifyUser", "Self Service - Modify Profile");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("selfModifyProxyUser", "Self Service - Modify Proxy");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("addSelfRoles", "Self Service - Request Role Memberships");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("modifySelfRoles", "Self Service - Modify Role Memberships");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("deleteSelfRoles", "Self Service - Revoke Role Memberships");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("addSelfAccounts", "Self Service - Request Accounts");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("modifySelfAccounts", "Self Service - Modify Accounts");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("deleteSelfAccounts", "Self Service - Revoke Accounts");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("enableSelfAccounts", "Self Service - Enable Accounts");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("disableSelfAccounts", "Self Service - Disable Accounts");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("addSelfEntitlements", "Self Service - Request Entitlements");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("modifySelfEntitlements", "Self Service - Modify Entitlements");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("deleteSelfEntitlements", "Self Service - Revoke Entitlements");
	    CAPABILITIES_DISPLAY_NAME_MAP.put("changeSelfAccountPassword", "Self Service - Change Account Password");
	}

	/**
	 * Filled on first use by getSelfCapabilities; a null or empty value makes the next call query
	 * the admin role service again.
	 */
	List<Capability>  selfCapabilities = null;
	@Override
	public List<PathElement> postProcessAllowedReturnPathElementValues(
			List<PathElement> pathElements, List<PathElement> baseElements,
			SearchCriteria searchCriteria, Map<String, Object> controls,
			PolicyType pt) throws PolicyTypeManagerException
	{
		String method = "postProcessAllowedReturnPathElementValues";

		// The last base element chooses which values to add, and the entity type is copied into
		// every value element built below.
		PathElement pe = Utils.getLastPathElement(baseElements);
		String entityType = Utils.getEntityType(baseElements);

		// Any other element type, or an attribute with another name, leaves pathElements exactly
		// as it came in.
		if (pe.getType() == PolicyConstants.PathElemType.ATTRIBUTE)
		{
			if (pe.getName().equalsIgnoreCase("capability"))
			{
				List<Capability> caps = getSelfCapabilities();

				if (caps != null && !caps.isEmpty())
				{
					for (Capability capability : caps)
					{
						// The action name is both the value and the label key, so "addSelfRoles"
						// gets the label "Self Service - Request Role Memberships".
						pathElements.add(Utils.getPathElement(
								capability.getActionName(), entityType, getDisplayName(capability.getActionName()),
								PolicyConstants.OperatorType.STRING,
								PolicyConstants.PathElemType.VALUE));
					}
				}
			}
			else if (pe.getName().equalsIgnoreCase("deniedAttribute"))
			{
				List<PathElement> configMrgAttrs;
				try
				{
					// Any failure here, including an unchecked one, is rethrown as
					// PolicyTypeManagerException with the cause kept.
					configMrgAttrs = super
							.findConfigMgrAttributes(oracle.iam.configservice.api.Constants.Entity.USER);
					if (configMrgAttrs != null && !configMrgAttrs.isEmpty())
					{
						for (PathElement usrpe : configMrgAttrs)
						{
							// Changes the type on the looked-up elements themselves, so they are
							// offered as values rather than as further navigable attributes.
							usrpe.setType(PolicyConstants.PathElemType.VALUE);
							pathElements.add(usrpe);
						}
					}
				}
				catch (Exception e)
				{
					throw new PolicyTypeManagerException(
							"Unable to lookup User attributes.", e);
				}

			}
		}

		return pathElements;
	}

	private List<Capability> getSelfCapabilities()
	{
		if (selfCapabilities == null || selfCapabilities.isEmpty())
		{
			AdminRoleService adminRoleService = (AdminRoleService)Platform.getService(AdminRoleServiceInternal.class);
			selfCapabilities = adminRoleService.getCapabilities(oracle.iam.platform.authopss.api.PolicyConstants.Resources.USER, Capability.Type.SELF);
		}
		
		return selfCapabilities;
	}

	
	/**
	 * Returns the mapped label, or the capability name itself when the map has no entry, so an
	 * unlisted action name comes back unchanged.
	 */
	private static String getDisplayName(String capability) {
	    String displayName = CAPABILITIES_DISPLAY_NAME_MAP.get(capability);
	    if (displayName == null) {
	        displayName = capability;
	    }
	    return displayName;
	}
	
}
