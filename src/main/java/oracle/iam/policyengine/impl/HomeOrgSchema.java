/*
 * A policy type schema that inherits everything from DefaultPolicyTypeSchema except path element
 * post-processing, which it overrides to do nothing.
 */
package oracle.iam.policyengine.impl;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.PolicyType;

public class HomeOrgSchema  extends DefaultPolicyTypeSchema {

	
	private static final String CLASSNAME = IdentityAuditSchema.class.getName();
	public static final Logger logger = SuperLogger.getLogger();
	
	@Override
	public List<PathElement> postProcessPathElements(String s, List<PathElement> baseElements, List<PathElement> remainingElements, Map<String, Object> controls, PolicyType pt)
	      throws PolicyTypeManagerException
	  {
	    // The base list is returned as given; the entity name, remaining elements, controls and
	    // policy type are ignored.
	    return baseElements;
	  }
}
