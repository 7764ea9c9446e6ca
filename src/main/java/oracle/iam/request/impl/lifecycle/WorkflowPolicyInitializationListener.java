package oracle.iam.request.impl.lifecycle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyManagerResult;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.ReturnValue;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.RuleManagerResult;
import oracle.iam.request.approval.evaluation.vo.WorkflowPolicyEnum;

/**
 * This class initializes the system with the default workflow policies and their rules. This setup occurs
 * on application startup, ensuring that the necessary policies are in place to govern various access requests and workflows.
 * The initialized workflow policies will then be used by the policy evaluation service to determine the appropriate workflows
 * for a given access request.
 * 
 * This class implements {@link javax.servlet.ServletContextListener} to listen to servlet context events.
 * 
 */
public class WorkflowPolicyInitializationListener implements ServletContextListener {

	// Constant for the "workflow" attribute
	private static final String RET_VAL_ATTR_NAME = "workflow";

	// Constant for the default rule outcome. It indicates that no workflow is to be used.
	private static final String DEFAULT_RULE_OUTCOME = "NO_WORKFLOW";

	// Logger for logging events and errors.
	private static Logger logger = Logger.getLogger("oracle.iam.request.lifecycle.WorkflowPolicyInitializationListener");

	// PolicyTypeManagerInternal instance for retrieving Workflow Policy Type names and IDs.
	private static PolicyTypeManagerInternal policyTypeMgr = null;

	// RuleManagerInternal instance for creating rules for the workflow policies
	private static RuleManagerInternal ruleMgr = null;

	// PolicyManagerInternal instance for creating the workflow policies
	private static PolicyManagerInternal policyMgr = null;

	// Map of workflow policy type names and their IDs
	private static Map<String, String> policyTypeMap = new HashMap<String, String>();

	// Map of seeded workflow policy names and their IDs
	private static Map<String, String> policyMap = new HashMap<String, String>();

	// Rule Name suffixes for different type of rules
	private static final String DEFAULT_RULE_NAME_SUFFIX = " Default Rule";
	private static final String IDA_RULE_NAME_SUFFIX = " IdentityAuditorEnabled Rule";
	private static final String CERT_REQ_RULE_NAME_SUFFIX = " Certification Rule";

	// LHS operands, operators and RHS values to be used in different OOTB rules
	private static final String REQUESTER_ADMIN_ROLES_CONDITION_OP = "requester.adminRoles";
	private static final String IDA_RULE_CONDITION_LHS = "identityAuditEnabled";
	private static final String CERT_REQUEST_CONDITION_LHS = "request.isCertification";

	// Get the current BPEL Configuration details.
	private static final String CERT_REQ_RULE_WORKFLOW = Platform.getConfiguration().getBPELConfig().getDefaultRequestApprovalComposite();
	/**
	 * This composite is fixed, while the other two workflow values come from the BPEL
	 * configuration at class load.
	 */
	private static final String IDA_WORKFLOW_FOR_ROLE_REQS = "default/RoleLCMApproval!1.0";
	private static final String IDA_WORKFLOW_FOR_ROLE_GRANT_REQS = Platform.getConfiguration().getBPELConfig().getDefaultOperationApprovalComposite();

	private static Map<WorkflowPolicyEnum, List<Condition>> policyToRuleConditionMap = new HashMap<WorkflowPolicyEnum, List<Condition>>();

	/**
	 * Read once at class load; a change of data provider takes effect only after the class is
	 * reloaded.
	 */
	private static boolean isLDAPModeEnable = OIMEnv.isLDAPDataProvider();

	static {
		// Runs after the static fields above are set, since static initializers run in textual
		// order.
		logger.fine("DefaultRequestApproval composite: " + CERT_REQ_RULE_WORKFLOW + " & DefaultOperationApproval composite: " + IDA_WORKFLOW_FOR_ROLE_GRANT_REQS);
	}

	/**
	 * This method is called when the servlet context is initialized. It invokes the method to initialize
	 * the OOTB workflow policies.
	 * 
	 * @param servletContextEvent The event object containing the servlet context that was initialized.
	 */
	@Override
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		logger.entering(this.getClass().getName(), "contextInitialized");
		initializeOOTBWorkflowPolicyArtifacts();
		logger.exiting(this.getClass().getName(), "contextInitialized");
	}

	/**
	 * This method is called when the servlet context is destroyed.
	 * 
	 * @param servletContextEvent The event object containing the servlet context that was destroyed.
	 */
	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
		// This method is not implemented as no action is needed at context destruction.
	}

	/**
	 * Initializes the default workflow policies and rules by interacting with the workflow policy related services of OIM.
	 * This method authenticates as an admin user and calls the `seedWorkflowPolicyArtifacts` method to add policies.
	 * 
	 */
	private void initializeOOTBWorkflowPolicyArtifacts() {

		// The method name logged here differs from the actual method name; trace filters must use
		// "seedPolicies".
		logger.entering(this.getClass().getName(), "seedPolicies");

		OIMInternalClient oimInternalClient = null;

		try {

			// Create a new client to interact with OIM internal services
			oimInternalClient = new OIMInternalClient();

			logger.fine("Trying to login as Admin User..");

			// Log in as an admin user to perform policy seeding operations.
			oimInternalClient.loginAsAdmin();

			// The managers are fetched after login; each getter caches its service in a static
			// field, so later contexts reuse the first instance.
			policyTypeMgr = getPolicyTypeManagerInternal();
			ruleMgr = getRuleManagerInternal();
			policyMgr = getPolicyManagerInternal();

			// Seed the OOTB workflow policies into the system.
			seedWorkflowPolicyArtifacts();

		}
		catch (Exception e) {

			// Any failure is logged and swallowed, so application startup continues even with
			// partially seeded policies.
			logger.log(Level.SEVERE, "Error occurred while seeding workflow policy artifacts: " + e.getMessage(), e);

		}

		finally {

			logger.fine("Logging out the Admin User..");

			// The null check covers a constructor failure; logout still runs when login or seeding
			// throws.
			if (oimInternalClient != null) {
				// Ensure the client logs out after the operation.
				oimInternalClient.logout();
			}
		}

		logger.exiting(this.getClass().getName(), "seedPolicies");
	}

	/**
	 * Seeds the workflow policies and their rules if they have not been seeded yet.
	 * It retrieves workflow-related policy types from the system and maps them to their respective entity IDs.
	 * If no policy types are found, it logs a warning and exits.
	 * Once the population is complete, it proceeds to seed workflow policies and their rules.
	 * 
	 * @throws Exception If there is any issue during the search or retrieval of policy types.
	 */
	private void seedWorkflowPolicyArtifacts() throws Exception {

		logger.entering(this.getClass().getName(), "seedWorkflowPolicyArtifacts");

		// Seeding runs only on a system with none of the expected policies, so restarts do not
		// create duplicates.
		if (!isPolicySeedingRequired()) {

			logger.exiting(this.getClass().getName(), "seedWorkflowPolicyArtifacts");
			return;
		}

		// Populate the policy type map with existing policy types from the system.
		populatePolicyTypeMap();

		// If no policy types are found, log a warning and exit.
		if (policyTypeMap.isEmpty()) {

			// An empty type map stops seeding before any policy is created, so no policy is left
			// with a null type ID.
			logger.warning("No workflow policy types found in the system. Please seed the workflow policy types first.");
			logger.exiting(this.getClass().getName(), "seedWorkflowPolicyArtifacts");

			return;
		}

		// The condition map must be filled before rule seeding, since seedWorkflowPolicyRules
		// iterates only over its keys; a policy with no entry gets no rules.
		populatePolicyRuleConditionsMap();

		// Proceed to seed workflow policies and their associated rules.
		seedWorkflowPolicies();
		// Rules must be seeded after policies because each rule is attached to a policy ID read
		// from policyMap, which seedWorkflowPolicies fills.
		seedWorkflowPolicyRules();

		logger.exiting(this.getClass().getName(), "seedWorkflowPolicyArtifacts");
	}

	/**
	 * Populates the policy type map with workflow-related policy types.
	 * This method searches for policy types containing the keyword "Workflow" and maps their names to entity IDs.
	 * The retrieved policy types are logged for reference.
	 * 
	 * @throws Exception If an error occurs during the policy type retrieval process.
	 */
	private void populatePolicyTypeMap() throws Exception {

		logger.entering(this.getClass().getName(), "populatePolicyTypeMap");

		// Define search criteria to find policy types that contain the keyword "Workflow".
		SearchCriteria sc = new SearchCriteria("name", "*Workflow*", SearchCriteria.Operator.EQUAL);

		// Execute search and retrieve the list of policy types based on the search criteria.
		List<PolicyType> list = policyTypeMgr.search(sc, null, null);

		// A null or empty result leaves policyTypeMap empty, which makes
		// seedWorkflowPolicyArtifacts stop with a warning.
		if (list != null && list.size() != 0) {

			logger.fine("No. of Workflow Policy types present in the system: " + list.size());

			for (PolicyType pType : list) {

				logger.fine("WorkflowPolicyInitializationListener: PolicyName: " + pType.getName() + " & ID: " + pType.getEntityId());
				// Type names are map keys, so if two types share a name the later one in the
				// search result wins.
				policyTypeMap.put(pType.getName(), pType.getEntityId());
			}
		}

		logger.exiting(this.getClass().getName(), "populatePolicyTypeMap");
	}

	/**
	 * Seeds OOTB workflow policies into the system.
	 * Assigns the respective policy type ID to each policy based on predefined policy types.
	 * 
	 * @throws Exception If an error occurs during policy creation.
	 */
	private void seedWorkflowPolicies() throws Exception {

		logger.entering(this.getClass().getName(), "seedWorkflowPolicies");

		for (WorkflowPolicyEnum workflowEnums : WorkflowPolicyEnum.values()) {

			// In LDAP mode only enums compatible with that mode are created; the same check is
			// repeated in isPolicySeedingRequired and seedWorkflowPolicyRules to keep the three in
			// step.
			if (!isLDAPModeEnable || workflowEnums.isCompatibleWithOIMMode()) {

				// Retrieve the policy type name associated with this workflow policy enum.
				String pType = workflowEnums.getType();

				// Get the policy type ID from the precomputed map.
				String pTypeID = policyTypeMap.get(pType);

				// Create a new policy object and set its attributes.
				Policy policyObj = new Policy();
				policyObj.setAttribute("name", workflowEnums.getName());
				// If the enum's type name was not found by the "*Workflow*" search, the map lookup
				// yields null and the policy is created with a null type ID.
				policyObj.setTypeId(pTypeID);

				// Create the policy in the system.
				PolicyManagerResult polResult = policyMgr.create(policyObj);

				// Store the created policy ID in the policyMap.
				policyMap.put(workflowEnums.getName(), polResult.getEntityId());
			}
		}

		// Log the success message
		logger.info("Workflow policies have been seeded successfully.");

		logger.fine("Policies Map:::");
		for (String policy : policyMap.keySet()) {

			logger.fine(policy + " - " + policyMap.get(policy));
		}

		logger.exiting(this.getClass().getName(), "seedWorkflowPolicies");
	}

	/**
	 * Seeds the workflow policy rules for the OOTB policies.
	 * Each rule is assigned an appropriate return value based on the matched condition.
	 * 
	 * @throws Exception If an error occurs during the seeding of policy rules.
	 */
	private void seedWorkflowPolicyRules() throws Exception {

		logger.entering(this.getClass().getName(), "seedWorkflowPolicyRules");

		// Iterate over each policy in the system for which rules need to be created.
		for (WorkflowPolicyEnum policy : policyToRuleConditionMap.keySet()) {

			if (!isLDAPModeEnable || policy.isCompatibleWithOIMMode()) {

				// Retrieve the policy ID from the policy map.
				String policyID = policyMap.get(policy.getName());

				// Several policies share one list instance, e.g. ENABLE, CREATE, DELETE and MODIFY
				// user all use the same list; the lists are only read here, so sharing is harmless
				// as long as nothing mutates them.
				List<Condition> rules = policyToRuleConditionMap.get(policy);

				for (Condition ruleCondition : rules) {

					// Create the rule with the specific condition and retrieve the Rule ID.
					String ruleID = createRule(policy.getName(), policy.getType(), ruleCondition);

					// Associate the rule with the policy.
					policyMgr.assignRuleToPolicy(policyID, ruleID, 1l);
					// Every rule is assigned with the same value 1, so rules of one policy are not
					// ordered relative to each other by this value.
					logger.fine("Associated rule: " + ruleID + " with policy: " + policyID);

					/**
					 * Set the return values for each rule (e.g., setting the workflow attribute).
					 * These return values define specific workflows based on the matched conditions:
					 * 1. DEFAULT_RULE_OUTCOME: No workflow for the default rule.
					 * 2. IDA_WORKFLOW_FOR_ROLE_REQS / IDA_WORKFLOW_FOR_ROLE_GRANT_REQS: Workflow triggered by the IDA (Identity Audit) rule.
					 * 3. CERT_REQ_RULE_WORKFLOW: Certification request workflow triggered by the Certification rule.
					 * 
					 */
					ReturnValue retValue = new ReturnValue();

					// Set the return attribute name as 'workflow'
					retValue.setAttributeName(RET_VAL_ATTR_NAME);

					// Set the specific workflow based on the rule's condition (default, IDA, or certification request).
					retValue.setAttributeValue(getWorkflowForRule(policy.getName(), ruleCondition));

					// The return value is added after the rule is assigned to its policy; a
					// failure here leaves an assigned rule without a workflow value.
					ruleMgr.addReturnValue(ruleID, retValue);
					logger.fine("Return values set for Rule ID: " + ruleID);
				}

				// Log the success message
				logger.fine(rules.size() + " Workflow rules have been seeded for policy: " + policy.getName());
			}
		}

		// Log the success message
		logger.info("Workflow policy rules have been seeded successfully.");

		logger.exiting(this.getClass().getName(), "seedWorkflowPolicyRules");
	}

	/**
	 * Creates a workflow rule for a given policy with the specified condition.
	 * This method initializes the Rule VO, associates it with the respective policy type
	 * and creates the rule using the RuleManager.
	 * 
	 * @param policyName The name of the policy for which the rule is being created.
	 * @param policyType The type of the policy to associate with the new rule.
	 * @param condition The condition to be associated with the rule.
	 * @return The ID of the created rule.
	 * @throws Exception If there is an error during the creation of the rule.
	 */
	private String createRule(String policyName, String policyType, Condition condition) throws Exception {

		// Construct the rule name by appending a suffix based on the condition to the policy name.
		String ruleName = getRuleName(policyName, condition);

		// Create a new Rule object and set its properties.
		Rule rule = new Rule();
		rule.setAttribute("name", ruleName);
		rule.setAttribute("condition", condition);
		// The rule gets the type ID of its policy's type, looked up by the enum's type name; a
		// missing type yields null.
		rule.setTypeId(policyTypeMap.get(policyType));
		rule.setStatus("enabled");

		logger.fine("Creating workflow rule for Policy: " + policyName + " : of Type: " + policyType + " :with ID: " + policyTypeMap.get(policyType));

		// Create the rule using the RuleManager and retrieve the result.
		RuleManagerResult ruleResult = ruleMgr.create(rule);

		// Get the created rule's entity ID.
		String ruleID = ruleResult.getEntityId();

		logger.fine("Workflow Rule " + ruleName + " Created with ID: " + ruleID);

		return ruleID;
	}

	/**
	 * Populates a map of Workflow Policies to their associated rule conditions using predefined requester administrator roles
	 * and specific attributes related to certifications and identity audits. 
	 * The method categorizes conditions for various entities such as accounts, users, roles, and entitlements.
	 * 
	 */
	private void populatePolicyRuleConditionsMap() {

		logger.entering(this.getClass().getName(), "populatePolicyRuleConditionMap");

		// Condition for checking if the requester is a user administrator
		Condition userAdminCondition = new Condition(REQUESTER_ADMIN_ROLES_CONDITION_OP, PolicyConstants.AdminRole.USER_ADMINISTRATOR.getAdminRoleName(), SearchCriteria.Operator.CONTAINS);

		// Condition for checking if the requester is a role administrator
		Condition roleAdminCondition = new Condition(REQUESTER_ADMIN_ROLES_CONDITION_OP, PolicyConstants.AdminRole.ROLE_ADMINISTRATOR.getAdminRoleName(), SearchCriteria.Operator.CONTAINS);

		// Condition for checking if the requester is a system administrator
		Condition sysAdminCondition = new Condition(REQUESTER_ADMIN_ROLES_CONDITION_OP, PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName(), SearchCriteria.Operator.CONTAINS);

		// Condition to check if Identity Audit is enabled in the system
		Condition idaEnabled = new Condition(IDA_RULE_CONDITION_LHS, "TRUE", SearchCriteria.Operator.EQUAL);

		// Condition to check if the request is a certification request (using 'request.isCertification')
		Condition isCertification = new Condition(CERT_REQUEST_CONDITION_LHS, "true", SearchCriteria.Operator.EQUAL);

		// Add system administrator condition to the user and role administrator conditions using OR operator
		userAdminCondition = new Condition(userAdminCondition, sysAdminCondition, SearchCriteria.Operator.OR);
		// Both admin conditions are widened with the system administrator check, so a system
		// administrator satisfies every user- and role-admin rule built from them.
		roleAdminCondition = new Condition(roleAdminCondition, sysAdminCondition, SearchCriteria.Operator.OR);

		// The four helpers all write into the same static map; each enum key is put once, so their
		// order does not matter.
		addUserOpRoleConditions(userAdminCondition, isCertification);

		addRoleOpRuleConditions(userAdminCondition, roleAdminCondition, idaEnabled, isCertification);

		addAccountOpRuleConditions(userAdminCondition, isCertification);

		addEntitlementOpRuleConditions(userAdminCondition, isCertification);

		logger.exiting(this.getClass().getName(), "populatePolicyRuleConditionMap");
	}

	/**
	 * Adds rule conditions for the 'User Operations' in the policy map. Each rule associated with a specific user-related operation 
	 * (e.g., Enable User, Disable User, etc.) is combined with a basic user administration condition. For disable operations, certification 
	 * requests are also handled by adding a specific certification condition.
	 * 
	 * @param userAdminCondition A condition representing the user administration privileges required for performing user operations.
	 * @param isCertification A condition indicating whether the operation involves certification requests.
	 */
	private void addUserOpRoleConditions(Condition userAdminCondition, Condition isCertification) {

		// Prepare the rule condition list for basic user operations (e.g., Enable, Modify, etc.)
		List<Condition> userOpRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(userAdminCondition));

		// Prepare the rule condition list for "Disable User" operation, which includes the isCertification condition
		List<Condition> disableUserOpRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(userAdminCondition, isCertification));

		// Add the basic user operation rule conditions for various policies to the map
		policyToRuleConditionMap.put(WorkflowPolicyEnum.ENABLE_USER, userOpRuleConditions);  // User Enable operation
		// Disable is the only user operation whose list also holds the certification condition, so
		// it gets two rules.
		policyToRuleConditionMap.put(WorkflowPolicyEnum.DISABLE_USER, disableUserOpRuleConditions);  // User Disable operation, includes isCertification condition
		policyToRuleConditionMap.put(WorkflowPolicyEnum.CREATE_USER, userOpRuleConditions);  // User Create operation
		policyToRuleConditionMap.put(WorkflowPolicyEnum.DELETE_USER, userOpRuleConditions);  // User Delete operation
		policyToRuleConditionMap.put(WorkflowPolicyEnum.MODIFY_USER, userOpRuleConditions);  // User Modify operation
	}

	/**
	 * Adds rule conditions for the 'Role Operations' in the policy map. These conditions define checks for various role-related 
	 * operations such as assigning roles, modifying role grants, revoking roles, and deleting roles. 
	 * Certification operations are also considered where applicable.
	 * 
	 * @param userAdminCondition Condition representing the user administration privileges required for role operations.
	 * @param roleAdminCondition Condition representing the role administration privileges required for role operations.
	 * @param idaEnabled A condition indicating whether identity audit is enabled in the system.
	 * @param isCertification A condition indicating if the request is related to certification.
	 */
	private void addRoleOpRuleConditions(Condition userAdminCondition, Condition roleAdminCondition, Condition idaEnabled, Condition isCertification) {

		// Define the role authorizer condition, to check if the requester has the 'ROLE_AUTHORIZER' role.
		Condition roleAuthorizerCondition = new Condition(REQUESTER_ADMIN_ROLES_CONDITION_OP, PolicyConstants.AdminRole.ROLE_AUTHORIZER.getAdminRoleName(), SearchCriteria.Operator.CONTAINS);

		// Combine the role authorizer condition with the user administration condition using an OR operator.
		Condition roleAuthzrOrUsrAdmin = new Condition(roleAuthorizerCondition, userAdminCondition, SearchCriteria.Operator.OR);

		// Conditions for role creation, modification, and deletion operations: role administration privileges and identity audit enabled check.
		List<Condition> roleCRUDRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(roleAdminCondition, idaEnabled));

		// Conditions for role granting: role authorization or user administration privileges, and identity audit enabled.
		List<Condition> roleGrantRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(roleAuthzrOrUsrAdmin, idaEnabled));

		// Conditions for role revocation: role authorization or user administration privileges, identity audit enabled, and certification checks.
		List<Condition> roleRevokeRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(roleAuthzrOrUsrAdmin, idaEnabled, isCertification));

		// Add role operation rule conditions to policies for various role-related operations (revoke, grant, modify, delete, create, etc.).
		policyToRuleConditionMap.put(WorkflowPolicyEnum.REVOKE_ROLES, roleRevokeRuleConditions);  // Revoke roles operation
		// ASSIGN_ROLES and MODIFY_ROLE_GRANT share a list; REVOKE_ROLES adds the certification
		// condition as a third rule.
		policyToRuleConditionMap.put(WorkflowPolicyEnum.ASSIGN_ROLES, roleGrantRuleConditions);  // Grant roles operation
		policyToRuleConditionMap.put(WorkflowPolicyEnum.MODIFY_ROLE_GRANT, roleGrantRuleConditions);  // Modify role granted operation
		policyToRuleConditionMap.put(WorkflowPolicyEnum.DELETE_ROLE, roleCRUDRuleConditions);  // Delete role operation
		policyToRuleConditionMap.put(WorkflowPolicyEnum.CREATE_ROLE, roleCRUDRuleConditions);  // Create role operation
		policyToRuleConditionMap.put(WorkflowPolicyEnum.MODIFY_ROLE, roleCRUDRuleConditions);  // Modify role operation
	}

	/**
	 * Adds rule conditions for the 'Entitlement Operations' in the policy map. These conditions define the requirements for 
	 * various entitlement-related operations such as provisioning, modifying, and revoking entitlements. The method checks 
	 * for the entitlement authorizer role or user administration privileges and includes certification checks for revocation 
	 * operations.
	 * 
	 * @param userAdminCondition A condition representing the user administration privileges required for entitlement operations.
	 * @param isCertification A condition indicating whether the request is related to certification.
	 */
	private void addEntitlementOpRuleConditions(Condition userAdminCondition, Condition isCertification) {

		// Define a condition for checking if the requester is an entitlement authorizer.
		Condition entAuthorizerCondition = new Condition(REQUESTER_ADMIN_ROLES_CONDITION_OP, PolicyConstants.AdminRole.ENTITLEMENT_AUTHORIZER.getAdminRoleName(), SearchCriteria.Operator.CONTAINS);

		// Combine the entitlement authorizer condition with the user administration condition using an OR operator.
		Condition entAuthzrOrUsrAdmin = new Condition(entAuthorizerCondition, userAdminCondition, SearchCriteria.Operator.OR);

		// Prepare the conditions for entitlement operations, which require either entitlement authorizer or user admin privileges.
		List<Condition> entOpRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(entAuthzrOrUsrAdmin));

		// Prepare the conditions for revoking entitlements, which additionally include the certification condition.
		List<Condition> revokeEntRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(entAuthzrOrUsrAdmin, isCertification));

		// Add the entitlement-related operations to the policy map with their respective conditions.
		policyToRuleConditionMap.put(WorkflowPolicyEnum.PROV_ENTITLEMENT, entOpRuleConditions);  // Provision entitlement operation
		// Only revocation carries the certification condition, giving it a certification rule in
		// addition to the default rule.
		policyToRuleConditionMap.put(WorkflowPolicyEnum.REVOKE_ENTITLEMENT, revokeEntRuleConditions);  // Revoke entitlement operation, includes certification condition
		policyToRuleConditionMap.put(WorkflowPolicyEnum.MODIFY_ENTITLEMENT, entOpRuleConditions);  // Modify entitlement operation
	}

	/**
	 * Adds rule conditions for 'Account Operations' in the policy map. Each rule is tied to specific conditions for 
	 * an account-related operation such as enabling, disabling, modifying, or revoking an account. 
	 * The method combines conditions involving application instance authorization, user administration privileges, and 
	 * certification checks.
	 * 
	 * @param userAdminCondition A condition representing the user administration privileges required for account operations.
	 * @param isCertification A condition indicating whether the request is related to certification.
	 */
	private void addAccountOpRuleConditions(Condition userAdminCondition, Condition isCertification) {

		// Define a condition for checking if the requester is an application instance authorizer.
		Condition appAuthorizerCondition = new Condition(REQUESTER_ADMIN_ROLES_CONDITION_OP, PolicyConstants.AdminRole.APP_INSTANCE_AUTHORIZER.getAdminRoleName(), SearchCriteria.Operator.CONTAINS);

		// Combine the app authorizer condition with the user admin condition using an OR operator.
		Condition appAuthzrOrUsrAdmin = new Condition(appAuthorizerCondition, userAdminCondition, SearchCriteria.Operator.OR);

		// Prepare the conditions for account operations that don't include certification (e.g., Enable, Modify).
		List<Condition> accountOpRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(appAuthzrOrUsrAdmin));

		// Prepare the conditions for operations that include certification checks (e.g., Revoke Account).
		List<Condition> revokeAccountRuleConditions = new java.util.ArrayList<Condition>(Arrays.asList(appAuthzrOrUsrAdmin, isCertification));

		// Add the account-related operations to the policy map with their respective conditions.
		policyToRuleConditionMap.put(WorkflowPolicyEnum.ENABLE_ACCOUNT, accountOpRuleConditions);  // Enable account operation
		// As with entitlements, only the revoke policy gets the extra certification rule.
		policyToRuleConditionMap.put(WorkflowPolicyEnum.REVOKE_ACCOUNT, revokeAccountRuleConditions);  // Revoke account operation, includes certification condition
		policyToRuleConditionMap.put(WorkflowPolicyEnum.MODIFY_ACCOUNT, accountOpRuleConditions);  // Modify account operation
		policyToRuleConditionMap.put(WorkflowPolicyEnum.DISABLE_ACCOUNT, accountOpRuleConditions);  // Disable account operation
		policyToRuleConditionMap.put(WorkflowPolicyEnum.PROV_APPINSTANCE, accountOpRuleConditions);  // Provision application instance operation
	}

	/**
	 * Determines whether workflow policies need to be seeded in the system.
	 * This method searches for existing policies based on predefined policy names and compares the results with the expected number of policies.
	 * If no policies are found, it indicates that policy seeding is required. Otherwise seeding is skipped.
	 * Logs relevant messages based on the search result.
	 * 
	 * @return true if policy seeding is required (i.e., no policies exist), false if some or all expected policies already exist.
	 * @throws Exception if an error occurs during policy search or validation.
	 */
	private boolean isPolicySeedingRequired() throws Exception {

		logger.entering(this.getClass().getName(), "isPolicySeedingRequired");

		SearchCriteria sc = null;
		int noOfWorkflowPolicies = 0;
		int policyCount = 0;

		// Iterate over each workflow policy enum to build search criteria
		for (WorkflowPolicyEnum workflowEnums : WorkflowPolicyEnum.values()) {

			// The same LDAP-mode filter is applied when seeding policies and rules, so the
			// expected count matches what seedWorkflowPolicies creates.
			if (!isLDAPModeEnable || workflowEnums.isCompatibleWithOIMMode()) {

				// The first eligible enum starts the criteria and each later one is ORed onto it,
				// so with N eligible policies the tree holds N name matches. If no enum is
				// eligible, sc stays null and is passed to the search as is.
				if (policyCount == 0) {

					// Initialize search criteria with the first policy name
					sc = new SearchCriteria("name", workflowEnums.getName(), SearchCriteria.Operator.EQUAL);
				}
				else {

					// Combine multiple policy names with OR condition
					SearchCriteria sc1 = new SearchCriteria("name", workflowEnums.getName(), SearchCriteria.Operator.EQUAL);
					sc = new SearchCriteria(sc, sc1, SearchCriteria.Operator.OR);
				}

				// policyCount and noOfWorkflowPolicies rise together here; policyCount is reused
				// after the loop to hold the number of policies found.
				policyCount++;
				noOfWorkflowPolicies++;
			}
		}

		// Perform search using the constructed criteria
		List<Policy> policies = policyMgr.search(sc, null, null);
		// A null or empty result counts as zero, so a search failure that returns nothing is
		// treated as a fresh system and triggers full seeding.
		policyCount = policies != null && !policies.isEmpty() ? policies.size() : 0;

		// Log the number of existing policies found
		logger.fine("Number of workflow policies seeded in the system: " + policyCount + ". Expected number of policies: " + noOfWorkflowPolicies);

		// Determine whether policy seeding is required based on the search results
		if (policyCount == 0) {

			logger.info("Workflow policies have not been seeded yet. Proceeding with seeding..");
			logger.exiting(this.getClass().getName(), "isPolicySeedingRequired");

			// No policies exist; seeding is required
			return true;

		}
		else if (policyCount == noOfWorkflowPolicies) {

			logger.info("All the workflow policies are already seeded. So seeding is not required.");
			logger.exiting(this.getClass().getName(), "isPolicySeedingRequired");

			// All policies exist; seeding is not required
			return false;

		}
		else {

			// A partial set is only reported, never repaired; missing policies stay missing until
			// they are created some other way, because seeding creates every policy and would
			// duplicate the ones present.
			logger.warning("Some of the workflow policies are missing in the system! Expected: " + noOfWorkflowPolicies + ", but found only: " + policyCount);
			logger.exiting(this.getClass().getName(), "isPolicySeedingRequired");

			// Some policies are missing
			return false;
		}
	}

	/**
	 * Generates a rule name based on the given policy name and condition.
	 * The rule name is derived by appending a suffix to the policy name, based on the condition's first argument.
	 * 
	 * @param policyName The name of the policy associated with the rule.
	 * @param ruleCondition The condition associated with the rule.
	 * @return The generated rule name.
	 */
	private String getRuleName(String policyName, Condition ruleCondition) {

		// Check if the identity audit is enabled and return a rule name for IDA rules
		if (IDA_RULE_CONDITION_LHS.equals(ruleCondition.getFirstArgument().toString())) {
			// Only the top-level first argument is compared; combined OR conditions fall through
			// to the default suffix. For example "X" with the IDA condition gives "X
			// IdentityAuditorEnabled Rule".
			return policyName + IDA_RULE_NAME_SUFFIX;
		}

		// Check if the request is a certification request and return a rule name for certification rules
		else if (CERT_REQUEST_CONDITION_LHS.equals(ruleCondition.getFirstArgument().toString())) {
			return policyName + CERT_REQ_RULE_NAME_SUFFIX;
		}

		// Return a default rule name based on the policy name
		return policyName + DEFAULT_RULE_NAME_SUFFIX;
	}

	/**
	 * Determines the workflow for a rule based on the provided policy name and condition.
	 * This method checks the condition's first argument to return the appropriate workflow string.
	 * 
	 * @param policyName The name of the policy associated with the rule.
	 * @param ruleCondition The condition associated with the rule.
	 * @return The appropriate workflow string based on the given conditions.
	 */
	private String getWorkflowForRule(String policyName, Condition ruleCondition) {

		// Check if the identity audit is enabled and return the corresponding workflow
		if (IDA_RULE_CONDITION_LHS.equals(ruleCondition.getFirstArgument().toString())) {
			// The IDA workflow depends on the policy name, so the same identity-audit condition
			// yields different workflows for role grant policies and role CRUD policies.
			return getIDARuleWorkflow(policyName);
		}

		// Check if the request is a certification request and return the corresponding workflow
		else if (CERT_REQUEST_CONDITION_LHS.equals(ruleCondition.getFirstArgument().toString())) {
			return CERT_REQ_RULE_WORKFLOW;
		}

		// Return the default outcome if no conditions match
		return DEFAULT_RULE_OUTCOME;
	}

	/**
	 * Retrieves the appropriate workflow identifier based on the provided policy name when the identity audit is enabled.
	 * The method returns different workflow identifiers depending on whether the policy involves role assignments, revocations 
	 * or role grant modifications.
	 * 
	 * @param policyName The name of the policy for which the workflow is being determined.
	 * @return The workflow identifier associated with the given policy name for identity audit-enabled scenarios.
	 */
	private String getIDARuleWorkflow(String policyName) {

		// Check if the policy involves role assignment, revocation or role grant modification.
		if (WorkflowPolicyEnum.ASSIGN_ROLES.getName().equals(policyName) || WorkflowPolicyEnum.REVOKE_ROLES.getName().equals(policyName) || WorkflowPolicyEnum.MODIFY_ROLE_GRANT.getName().equals(policyName)) {

			// Return the workflow for role grant related operations.
			return IDA_WORKFLOW_FOR_ROLE_GRANT_REQS;
		}

		// Return the default workflow for all other operations.
		return IDA_WORKFLOW_FOR_ROLE_REQS;
	}

	/**
	 * Method to get the instance of PolicyTypeManagerInternal from the OIM platform.
	 * 
	 * @return PolicyTypeManagerInternal instance
	 */
	private static PolicyTypeManagerInternal getPolicyTypeManagerInternal() {

		// Lazy lookup is not synchronized; it relies on being called from the single context
		// initialization thread.
		if (policyTypeMgr == null) {

			policyTypeMgr = Platform.getService(PolicyTypeManagerInternal.class);
		}

		return policyTypeMgr;
	}

	/**
	 * Method to get the instance of RuleManagerInternal from the OIM platform.
	 * 
	 * @return RuleManagerInternal instance
	 */
	private static RuleManagerInternal getRuleManagerInternal() {

		if (ruleMgr == null) {

			ruleMgr = Platform.getService(RuleManagerInternal.class);
		}

		return ruleMgr;
	}

	/**
	 * Method to get the instance of PolicyManagerInternal.
	 * 
	 * @return PolicyManagerInternal instance
	 */
	private static PolicyManagerInternal getPolicyManagerInternal() {

		if (policyMgr == null) {

			policyMgr = Platform.getService(PolicyManagerInternal.class);
		}

		return policyMgr;
	}
}
