/*
 * Returns an application instance's schema attributes after an authorization check, localizing
 * them when the caller's locale requires it. The String overload builds an equality criterion on
 * the app instance id with an en_US locale and delegates to the criteria overload. That overload
 * takes the app instance key from the criteria, checks VIEW_SEARCH for the logged-in user and
 * throws AccessDeniedException when this is denied. It then loads the attribute set. Unless the
 * locale is English US, it replaces display names and descriptions in place with connector
 * resource messages.
 */
package oracle.iam.provisioning.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ApplicationConfigService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.ApplicationConfigUtil;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.vo.BasicAttribute;
import oracle.iam.provisioning.vo.ComplexAttribute;

public class ApplicationConfigServiceImpl implements ApplicationConfigService {
    /* Members */
    private static String CLASS_NAME = "ApplicationConfigServiceImpl";
    /**
     * Key parts for connector resource lookups: a child attribute named Role is looked up as
     * global.udf.Role, and a complex attribute named Roles gets its description from
     * global.Roles.description.
     */
    private static final String UDF_PREFIX = "global.udf.";
    private static final String GLOBAL_PREFIX = "global.";
    private static final String DESCRIPTION_SUFFIX = ".description";

    /**
     * This method returns OIM schema for given Application Instance.
     * 
     * @param appInstanceKey String
     * @return Set<BasicAttribute>
     * @throws AccessDeniedException, Exception
     * @see oracle.iam.provisioning.api.ApplicationConfigService#getSchema(java.lang.String)
     */
    public Set<BasicAttribute> getSchema(String appInstanceKey) throws AccessDeniedException, Exception {
	final String METHOD_NAME = CLASS_NAME + ".getSchema";
	ProvisioningLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

	// This empty set is always replaced by the delegated result.
	Set<BasicAttribute> attrs = new HashSet<BasicAttribute>();
	SearchCriteria criteria = new SearchCriteria(
		ProvisioningConstants.AccountSearchAttribute.APPINST_ID.getId(), appInstanceKey,
		SearchCriteria.Operator.EQUAL);
	Map<String, Object> configParams = new HashMap<String, Object>();
	// The en_US locale is what isEnglishUSLocale is checked against in the other overload to
	// decide whether localization is skipped.
	configParams.put("locale", new Locale("en", "US"));
	attrs = getSchema(criteria, configParams);
	return attrs;

    }

    /**
     * This method returns OIM schema for given application instance, support filter and
     * Localization
     * 
     * @param criteria SearchCriteria
     * @param configParams Map<String,Object> like Locale etc
     * @return Set<BasicAttribute>
     * @throws AccessDeniedException, Exception
     * @see oracle.iam.provisioning.api.ApplicationConfigService#getSchema(oracle.iam.platform.entitymgr.vo.SearchCriteria,
     *      java.util.Map)
     */
    public Set<BasicAttribute> getSchema(SearchCriteria criteria, Map<String, Object> configParams)
	    throws AccessDeniedException, Exception {
	final String METHOD_NAME = CLASS_NAME + ".getSchema(SearchCriteria criteria,Map<String,Object> configParams)";
	ProvisioningLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME);

	String appInstanceKey = null;
	Set<BasicAttribute> attrs = new HashSet<BasicAttribute>();
	// A null criteria returns an empty set before any authorization check.
	if (criteria == null)
	    return attrs;
	String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
	// The access check is scoped to the app instance key extracted from the criteria, so the
	// permission applies to that one instance.
	appInstanceKey = ApplicationConfigUtil.getAppInsKeyFromSearchCriteria(criteria);
	// Authorization logic
	boolean hasAccess = CommonUtil.hasAccessForAppInstance(loggedUserKey,
		PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH, appInstanceKey);
	if (!hasAccess) {
	    // The log entry and the exception both carry the user key, the action id, the resource and
	    // the app instance key.
	    Serializable params[] = { loggedUserKey,
		    PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH.getId(),
		    PolicyConstants.Resources.APPLICATION_INSTANCE, appInstanceKey };
	    ProvisioningLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4067013", params);
	    throw new AccessDeniedException("IAM-4067013", LRB.DEFAULT.getString("IAM-4067013", params), params, null);
	}
	// Do the actual processing and return the results
	attrs = ApplicationConfigUtil.getSchemaForAppInstance(criteria);
	// For English US the attributes are returned exactly as loaded, with no resource lookups.
	if (CommonUtil.isEnglishUSLocale(configParams)) {
	    return attrs;
	}
	// Do the actual processing and return the results after localization
	for (BasicAttribute basicAttribute : attrs) {
	    // For a complex attribute, each child's display name is localized, and the parent gets
	    // only a localized description; the parent's display name is left unchanged.
	    if (basicAttribute instanceof ComplexAttribute) {
		for (BasicAttribute ba : ((ComplexAttribute) basicAttribute).getChildAttrs()) {
		    String childDisplayName = ApplicationConfigUtil.getMsgFromConnectorRes(
			    CommonUtil.getLocale(configParams), UDF_PREFIX + ba.getName());
		    // A null message leaves the existing display name, so a missing resource key does not
		    // blank the name.
		    if (null != childDisplayName)
			ba.setDisplayName(childDisplayName);
		}
		String description = ApplicationConfigUtil.getMsgFromConnectorRes(CommonUtil.getLocale(configParams),
			GLOBAL_PREFIX + basicAttribute.getName() + DESCRIPTION_SUFFIX);
		if (null != description) {
		    basicAttribute.setDescription(description);
		}
	    } else {
		// A simple attribute is localized only when it already has a display name, and it uses the
		// same global.udf. key form as complex children.
		if (basicAttribute.getDisplayName() != null) {
		    String displayName = ApplicationConfigUtil.getMsgFromConnectorRes(
			    CommonUtil.getLocale(configParams), UDF_PREFIX + basicAttribute.getName());
		    if (null != displayName)
			basicAttribute.setDisplayName(displayName);
		}
	    }
	}
	return attrs;
    }
}
