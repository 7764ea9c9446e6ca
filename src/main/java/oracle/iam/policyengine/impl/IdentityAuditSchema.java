/*
 * Adjusts the path elements offered for identity audit policy types: role and account entities
 * gain a catalog entity entry, and app instance entities have their list passed through a filter
 * keyed by a set holding "catalog". All other entity names leave the list untouched.
 */
package oracle.iam.policyengine.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.PolicyType;

public class IdentityAuditSchema extends DefaultPolicyTypeSchema {

	private static final String CLASSNAME = IdentityAuditSchema.class.getName();
	public static final Logger logger = SuperLogger.getLogger();
	
	
	/**
	 * Public, mutable and static, so every instance shares this set and outside code can change
	 * it.
	 */
	public static Set<String> appInstFilterSet = new HashSet<String>();
	static
	{
		appInstFilterSet.add("catalog");
	}
	@Override
	public List<PathElement> postProcessPathElements(String s, List<PathElement> baseElements,
			List<PathElement> remainingElements, Map<String, Object> controls, PolicyType pt)
			throws PolicyTypeManagerException 
	{
		// fully qualified: the local Constants class shadows the config service one
		if((s.equalsIgnoreCase(oracle.iam.configservice.api.Constants.Entity.ROLE.getValue())) ||
				(s.equalsIgnoreCase(("account"))))
		{
			// Utils works on baseElements itself, and that same list is returned, so the caller's
			// list is altered.
			Utils.addEntityType("catalog", baseElements);
		}
		else
		{
			// The comparison ignores case, so "APPINSTANCE" takes this branch too.
			if (s.equalsIgnoreCase("appInstance"))
				Utils.filterPathElementList(baseElements, appInstFilterSet);
		}
		return baseElements;
	}


}
