/*
 * Seeds the self-service capability policy once, at web application startup. If no policy with the
 * expected name exists, it looks up the matching policy type. It then creates a rule whose
 * condition always holds, with one return value per self capability on the user resource. Finally
 * it creates the policy and assigns the rule to it. Exceptions are logged under message
 * IAM-1090413 and do not stop startup.
 */
package oracle.iam.policyengine.impl.lifecycle;

import java.util.List;
import java.util.logging.Level;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.AdminRoleServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Capability;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.resources.LRB;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyManagerResult;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.ReturnValue;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.RuleManagerResult;

public class SelfServiceCapabilitiesInitializationListener extends AbstractBaseListener implements
		ServletContextListener {
	private static String CLASSNAME = SelfServiceCapabilitiesInitializationListener.class.getName();
	
	private String SS_POL_TYPE_NAME = "Self Service Capability";
	
	/**
	 * This name is used for checking whether the
	 * policy has been previously seeded
	 */
	private String SS_POL_NAME = "Self Service Capabilities";
	
	private String SS_RULE_NAME = "Default Self Service Capabilities";
	
	private String SS_RV_ATTR_NAME = "capability";
	
	/**
	 * Holds the capabilities fetched from the admin role service; it is fetched again on each call
	 * while it is null or empty.
	 */
	List<Capability> selfCapabilities = null;
			      		
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		logger.entering(this.getClass().getName(), "contextInitialized");
		try {
			initialize();
		} catch (Exception e) {
			String[] data = new String[1];
        	data[0] = e.getMessage();
        	String msg = LRB.DEFAULT.getString("IAM-1090413", (Object[]) data);
        	logger.log(Level.SEVERE, msg, e);	
		}
		logger.exiting(this.getClass().getName(), "contextInitialized");
	}


	@Override
	void initialize() throws Exception {
	    String method = "initialize";
	    logger.entering(this.getClass().getName(), method);
	    seedSelfService();
	    logger.exiting(this.getClass().getName(), method);
	}
	
	private void seedSelfService() throws Exception{
		// The existence check is by policy name only, so a policy left over from an earlier
		// startup stops any further seeding.
		Policy p = getPolicy(SS_POL_NAME);  
		if (p == null) {
			// Requires exactly one policy type with this name; otherwise getPolicyType throws
			// before any rule or policy is created.
			PolicyType ptype = getPolicyType(SS_POL_TYPE_NAME);
			seedSelfServicePolicyRules(ptype.getEntityId());
		}

	}

	private void seedSelfServicePolicyRules(String ptid)throws Exception {
		// Compares the constant "1" with "1", so the rule matches every evaluation.
		Condition condition = new Condition("1","1", SearchCriteria.Operator.EQUAL);
		Rule rule = new Rule();
		rule.setAttribute("name", SS_RULE_NAME);
		rule.setCondition(condition);
		rule.setTypeId(ptid);
		// The rule is created before the policy. If a later step throws, the rule stays stored
		// without a policy, and the next startup sees no policy and creates another rule.
		RuleManagerResult ruleRes = Utils.getRuleManagerInternal().create(rule);
				
		List<Capability> caps = getSelfCapabilities();

		// Each capability contributes its action name as one "capability" return value; an empty
		// list leaves the rule with no return values.
		for (Capability capability: caps) {
			ReturnValue rv = new ReturnValue();
			rv.setAttributeName(SS_RV_ATTR_NAME);
			rv.setAttributeValue(capability.getActionName());
			Utils.getRuleManagerInternal().addReturnValue(ruleRes.getEntityId(), rv);
		}
		
		Policy p = new Policy();
		p.setName(SS_POL_NAME);
		p.setTypeId(ptid);
		PolicyManagerResult polRes = Utils.getPolicyManagerInternal().create(p);
		// Assignment needs the entity IDs of both the created policy and the created rule, so it
		// runs last.
		Utils.getPolicyManagerInternal().assignRuleToPolicy(polRes.getEntityId(), ruleRes.getEntityId(), 1L);
	}

	
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	}
	
	private List<Capability> getSelfCapabilities() {
		// An empty list is treated like an unfetched one and triggers a new lookup.
		if (selfCapabilities == null || selfCapabilities.isEmpty()) {
			AdminRoleService adminRoleService = (AdminRoleService)Platform.getService(AdminRoleServiceInternal.class);
			selfCapabilities = adminRoleService.getCapabilities(PolicyConstants.Resources.USER,Capability.Type.SELF);	
		} 
		return selfCapabilities;
	}
}
