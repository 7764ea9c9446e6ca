/*
 * Manages approval policies: it creates, modifies and deletes them through orchestration events,
 * reads and searches them through the persistence session, and picks the approval workflow for a
 * request by turning each policy's rule tree into an OGNL expression and evaluating it. Every
 * public change or lookup that calls checkAuthorization first tests the logged-in user's right on
 * the approval-policy resource. Create and modify then check required fields, name characters,
 * name uniqueness and the named workflow before they orchestrate. Search builds a persistence
 * Expression from a tree of search criteria. While the tree is built, a scopeType clause stores
 * its value and operator in two instance fields that a later approvalScope clause reads, so the
 * build runs under a lock and scopeType must come first in the tree.
 */
package oracle.iam.request.impl;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import ognl.DefaultMemberAccess;
import ognl.Ognl;
import ognl.OgnlContext;
import ognl.OgnlException;

import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextAwareTimestamp;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.ToplinkOrchestration;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.approval.metadata.ApprovalEvaluationData;
import oracle.iam.request.approval.vo.ApprovalRule;
import oracle.iam.request.approval.vo.Element;
import oracle.iam.request.approval.vo.Rule;
import oracle.iam.request.exception.ApprovalPolicyAccessDeniedException;
import oracle.iam.request.exception.ApprovalPolicyServiceException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.RequestProvHelper;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.ApprovalPolicy;
import oracle.iam.request.vo.ApprovalPolicySearchCriteria;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;
import org.springframework.beans.BeanUtils;

/**
 * One shared instance serves all callers, so the two search-state fields below are shared between
 * threads and are reset and read only inside search's synchronized block.
 */
public class ApprovalPolicyManager {

	/**
	 * Created lazily by getInstance; the constructor is private, so this is the only instance
	 * handed out.
	 */
	private static ApprovalPolicyManager instance;

	/**
	 * Scope type parsed from the most recent scopeType search clause; getClauseExpression reads it
	 * when it reaches an approvalScope clause, to know whether the scope value names an
	 * organization, resource, role or application instance. Reset to null at the start of every
	 * search.
	 */
	private Long scopeTypeValue = null;

	/**
	 * Operator that came with that scopeType clause; an approvalScope clause is accepted only when
	 * this is EQUAL. Reset together with scopeTypeValue.
	 */
	private SearchCriteria.Operator assotypecomparator = null;

	/**
	 * Looked up once in the constructor and used by checkAuthorization for every guarded call.
	 */
	private AuthorizationService authzService;

	/**
	 * Request service used for model lookups in getDatasetName and for getRequestModelNames.
	 */
	private RequestService reqservice;
	//Plugin variables.
	private RequestProvHelper provHelperPlugin = null;
	/**
	 * Implementation name under which the provisioning helper plugin is fetched; each plugin-based
	 * helper fetches the instance again on every call and stores it in provHelperPlugin, replacing
	 * the previous one.
	 */
	private String provHelperPluginName = "oracle.iam.requestactions.plugins.RequestProvHelperImpl";

	/**
	 * Returns the shared manager and creates it on first use, so the services it needs are looked
	 * up only once, at creation.
	 */
	public static ApprovalPolicyManager getInstance() {
		if (instance == null) {
			synchronized (ApprovalPolicyManager.class) {
				instance = new ApprovalPolicyManager();
			} // synchronized
		} // instance
		return instance;
	}

	/**
	 * Private so that instances come only from getInstance; both services must be obtainable from
	 * Platform when getInstance is first called.
	 */
	private ApprovalPolicyManager() {
		authzService = Platform.getService(AuthorizationService.class);
		reqservice = Platform.getService(RequestService.class);
	}

	
	 // Creates an Approval Policy. The parameter ApprovalPolicy is a vo which
	 //holds the necessary members to create a Policy. The identifier for the
	 // Policy is returned as the result(String represents key).
	
	public String createApprovalPolicy(ApprovalPolicy appPolicy) throws ApprovalPolicyServiceException {
		// Checks run in a fixed order: permission, required fields, name characters, name
		// uniqueness, then the workflow. The first check that fails throws, and nothing is
		// orchestrated. checkDuplicateName calls getApprovalPolicy, which also demands the
		// VIEW_SEARCH right, so a creator needs both rights.
		checkAuthorization(PolicyConstants.ApprovalPolicyActions.CREATE);
		checkNullValues(appPolicy);
		checkSpecialChars(appPolicy.getPolicyName());
		// When the id is null, any existing policy with this exact name is a conflict; the id
		// comparison inside only lets a policy keep its own name.
		checkDuplicateName(appPolicy.getId(), appPolicy.getPolicyName());
		//Check for workflow
		if (!ApprovalPolicy.AUTO_APPROVAL.equals(appPolicy.getApprovalProcess()))
			checkForWorkflow(appPolicy);
		// Assigned only inside the try; the catch always throws, so the key is set whenever
		// execution reaches the search below.
		String policyKey;
		try {
			// Creation is sent to the engine as a CREATE orchestration on the ApprovalPolicy
			// entity, and the engine's result is read as the new policy's key.
			OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
			OrchestrationTarget target = new ToplinkOrchestration(ApprovalPolicy.class);
			// Only non-null attributes become parameters, each wrapped in a context-aware value
			// type; absent ones are simply not sent.
			Orchestration orchChange = new Orchestration("CREATE", true, target);
			// Setting the parameters
			if (appPolicy.getPolicyName() != null)
				orchChange.addParameter("policyName", new ContextAwareString(appPolicy.getPolicyName()));
			if (appPolicy.getModelName() != null)
				orchChange.addParameter("modelName", new ContextAwareString(appPolicy.getModelName()));
			if (appPolicy.getPolicyLevel() != null)
				orchChange.addParameter("policyLevel", new ContextAwareString(appPolicy.getPolicyLevel()));
			if (appPolicy.getApprovalProcess() != null)
				orchChange.addParameter("approvalProcess", new ContextAwareString(appPolicy.getApprovalProcess()));
			if (appPolicy.getRuleName() != null)
				orchChange.addParameter("ruleName", new ContextAwareString(appPolicy.getRuleName()));
			if (appPolicy.getDescription() != null)
				orchChange.addParameter("description", new ContextAwareString(appPolicy.getDescription()));
			// The scope type travels as a long number, unlike the string attributes around it.
			if (appPolicy.getScopeType() != null)
				orchChange.addParameter("scopeType", new ContextAwareNumber(appPolicy.getScopeType().longValue()));
			if (appPolicy.getApprovalScope() != null)
				orchChange.addParameter("approvalScope", new ContextAwareString(appPolicy.getApprovalScope()));
			if (appPolicy.getApprovalRules() != null)
				orchChange.addParameter("approvalRules", new ContextAwareString(appPolicy.getApprovalRules()));
			// Orchestrate
			OrchestrationResult result = engine.orchestrate(orchChange);
			policyKey = (String) result.getResult();
		} catch (Exception ex) {
			// Any failure while building or running the orchestration, including a failed cast of
			// the result, is logged and rethrown as IAM-2050500 with the policy name.
			Serializable[] params = { String.valueOf(appPolicy.getPolicyName()) };
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050500", params), ex);
			throw new ApprovalPolicyServiceException("IAM-2050500",
					LRB.DEFAULT.getString("IAM-2050500", params), params, ex);
		}
		// The new row is read back through search by its key and refreshed in the persistence
		// session. search needs the VIEW_SEARCH right and matches the String key as an upper-cased
		// LIKE pattern; get(0) throws if nothing matches.
		ApprovalPolicySearchCriteria searchCriteria = new ApprovalPolicySearchCriteria();
		searchCriteria.setConditionClause("id", policyKey, ApprovalPolicySearchCriteria.ConditionOperator.EQUAL);
		ApprovalPolicy policy = (ApprovalPolicy) search(searchCriteria).get(0);
		Session session = Platform.getToplinkSession();
		session.refreshObject(policy);
		return policyKey;
	}

	/**
	 * Confirms that the named workflow can be used. A registered but disabled definition throws
	 * IAM-2050904. A lookup that fails with IAMWorkflowException leads to an attempt to register
	 * the workflow, and the check passes if that succeeds. Only a failed registration throws, as
	 * IAM-2050903.
	 */
	private void checkForWorkflow(ApprovalPolicy policy) throws ApprovalPolicyServiceException {
		WorkflowService wrkservice = Platform.getService(WorkflowService.class);
		try {
			WorkflowDefinition definition = wrkservice.getRegisteredWFDefinition(policy.getApprovalProcess());
			if (!definition.isEnabled()) {
				Serializable[] params = { (Serializable) policy.getApprovalProcess(), policy.getPolicyName() };
				RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050904", params);
				throw new ApprovalPolicyServiceException("IAM-2050904",
						LRB.DEFAULT.getString("IAM-2050904", params), params);
			}
		} catch (IAMWorkflowException ex) {
			try {
				wrkservice.registerWorkFlowDefinition(policy.getApprovalProcess());
				Serializable[] params = { (Serializable) policy.getApprovalProcess(), (Serializable) policy.getPolicyName() };
				RequestLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-2050905",params), ex);
			} catch (IAMWorkflowException e) {
				Serializable[] params = { (Serializable) policy.getApprovalProcess(),  (Serializable) policy.getPolicyName() };
				RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050903",params), e);
				throw new ApprovalPolicyServiceException("IAM-2050903",
						LRB.DEFAULT.getString("IAM-2050903", params), params, e);
			}
		}
	}

	/**
	 * Rejects a policy that lacks its name, request model, level or rule name; the first missing
	 * one throws. Scope, process and description are not checked here.
	 */
	private void checkNullValues(ApprovalPolicy apppolicy) throws ApprovalPolicyServiceException {
		// Check Null values.
		checkNullValue("policyName", apppolicy.getPolicyName());
		checkNullValue("modelName", apppolicy.getModelName());
		checkNullValue("policyLevel", apppolicy.getPolicyLevel());
		checkNullValue("approvalRules", apppolicy.getRuleName());
	}

	/**
	 * A value that is null, empty or only whitespace fails; for example "  " trims to "". The
	 * parameter name is placed in the IAM-2050525 message.
	 */
	private void checkNullValue(String paramname, String value) throws ApprovalPolicyServiceException {
		if (value == null || value.trim().equals("")) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050525", 
					(Serializable) paramname);
			throw new ApprovalPolicyServiceException("IAM-2050525",
					LRB.DEFAULT.getString("IAM-2050525", new Object[] { paramname }),
					new Serializable[] { paramname });
		}
	}

	/**
	 * RequestUtil.hasSpecialCharacters decides which characters count as special; a match throws
	 * IAM-2050522 with the name.
	 */
	private void checkSpecialChars(String policyName) throws ApprovalPolicyServiceException {
		RequestUtil util = RequestUtil.getInstance();
		if (util.hasSpecialCharacters(policyName)) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050522", 
					(Serializable) policyName);
			throw new ApprovalPolicyServiceException("IAM-2050522",
					LRB.DEFAULT.getString("IAM-2050522", new Object[] { policyName }),
					new Serializable[] { policyName });
		}
	}

	/**
	 * Looks up the exact name through getApprovalPolicy. If no policy has the name, the check
	 * passes. If the policy found has the same id as policyKey, it also passes, so an edit can
	 * keep the same name. Any other match throws IAM-2050524. Example: renaming policy 5 to a name
	 * held by policy 7 fails, while keeping policy 5's own name passes.
	 */
	private void checkDuplicateName(Long policyKey, String policyName) throws ApprovalPolicyServiceException {
		ApprovalPolicy policy = getApprovalPolicy(policyName);
		if (policy != null) {
			if (policyKey != null && policy.getId().compareTo(policyKey) == 0) {
				return;
			}
			Serializable[] param = { (Serializable) policyName, (Serializable) policyName };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050524",param);
			throw new ApprovalPolicyServiceException("IAM-2050524",
					LRB.DEFAULT.getString("IAM-2050524", param), param);
		}
	}

	/**
	 * Asks the authorization service whether the user whose key is stored in the context
	 * preferences may perform the action on the approval-policy resource. On denial, the context's
	 * user id, the action and the resource name go into IAM-2050521.
	 */
	private void checkAuthorization(PolicyConstants.Actions action) throws ApprovalPolicyAccessDeniedException {
		String loggedUserKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		AuthorizationResult authzResult = authzService.hasAccess(loggedUserKey,
				PolicyConstants.Resources.APPROVAL_POLICY, action);
		if (!authzResult.isAllowed()) {
			String loggedUserId = ContextManager.getOIMUser();
			Serializable[] param = {(Serializable) loggedUserId, (Serializable) action, "APPROVAL_POLICY" };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050521",param);
			throw new ApprovalPolicyAccessDeniedException("IAM-2050521",
					LRB.DEFAULT.getString("IAM-2050521",param), param);
		}
	}

	//Modifies an Approval Policy. The parameter ApprovalPolicy is a vo which
	// holds the necessary members to be modifed.
	
	public boolean modifyApprovalPolicy(ApprovalPolicy appPolicy)
			throws ApprovalPolicyServiceException, StaleDataException {
		// Before the create checks run, the caller's copy is compared with the stored row through
		// verifyStaleData, so a policy changed since it was read is rejected before any other
		// check.
		checkAuthorization(PolicyConstants.ApprovalPolicyActions.MODIFY);
		verifyStaleData(appPolicy.getId(), appPolicy.getLastUpdatedTimestamp());
		//Check if any null values.
		checkNullValues(appPolicy);
		checkSpecialChars(appPolicy.getPolicyName());
		// Passing the policy's own id lets the name stay unchanged without counting as a
		// duplicate.
		checkDuplicateName(appPolicy.getId(), appPolicy.getPolicyName());
		//Check for workflow
		if (!ApprovalPolicy.AUTO_APPROVAL.equals(appPolicy.getApprovalProcess()))
			checkForWorkflow(appPolicy);
		// Becomes true only after the orchestration returns without error; every failure path
		// throws instead of returning false.
		boolean changesuccess = false;
		try {
			OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
			// The MODIFY orchestration targets the existing row by its id, given as a string.
			OrchestrationTarget target = new ToplinkOrchestration(ApprovalPolicy.class, appPolicy.getId().toString());
			Orchestration orchChange = new Orchestration("MODIFY", true, target);
			// Unlike create, four optional attributes (process, description, scope type and scope)
			// are always sent, as an empty string or, for scope type, -100, when null. Name,
			// model, level, priority, rule name, rule text and timestamp are sent only when set.
			if (appPolicy.getPolicyName() != null)
				orchChange.addParameter("policyName", new ContextAwareString(appPolicy.getPolicyName()));
			
				if (appPolicy.getModelName() != null)
					orchChange.addParameter("modelName", new ContextAwareString(appPolicy.getModelName()));
			
			if (appPolicy.getPolicyLevel() != null)
				orchChange.addParameter("policyLevel", new ContextAwareString(appPolicy.getPolicyLevel()));
			if (appPolicy.getApprovalProcess() != null)
				orchChange.addParameter("approvalProcess", new ContextAwareString(appPolicy.getApprovalProcess()));
			else
				orchChange.addParameter("approvalProcess", new ContextAwareString(""));
			if (appPolicy.getPriority() != null)
				orchChange.addParameter("priority", new ContextAwareNumber(appPolicy.getPriority().longValue()));
			if (appPolicy.getRuleName() != null)
				orchChange.addParameter("ruleName", new ContextAwareString(appPolicy.getRuleName()));
			if (appPolicy.getDescription() != null)
				orchChange.addParameter("description", new ContextAwareString(appPolicy.getDescription()));
			else
				orchChange.addParameter("description", new ContextAwareString(""));
			if (appPolicy.getScopeType() != null)
				orchChange.addParameter("scopeType", new ContextAwareNumber(appPolicy.getScopeType().longValue()));
			else
				orchChange.addParameter("scopeType", new ContextAwareNumber(-100L));
			if (appPolicy.getApprovalScope() != null)
				orchChange.addParameter("approvalScope", new ContextAwareString(appPolicy.getApprovalScope()));
			else
				orchChange.addParameter("approvalScope", new ContextAwareString(""));
			if (appPolicy.getApprovalRules() != null)
				orchChange.addParameter("approvalRules", new ContextAwareString(appPolicy.getApprovalRules()));
			// The timestamp the caller read is passed on together with the changes.
			if (appPolicy.getLastUpdatedTimestamp() != null)
				orchChange.addParameter("lastUpdatedTimestamp",
						new ContextAwareTimestamp(appPolicy.getLastUpdatedTimestamp()));
			// Orchestrate
			OrchestrationResult result = engine.orchestrate(orchChange);
			// A FAILED status carries the EventFailedException as its result; it is logged and
			// wrapped in IAM-2050501.
			if (result.getProcessStatus().equals(OrchestrationEngine.ProcessStatus.FAILED)) {
				EventFailedException e = (EventFailedException) result.getResult();
				RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", e);
				Serializable[] params = { String.valueOf((Serializable) appPolicy.getPolicyName()) };
				RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050501",	params);
				throw new ApprovalPolicyServiceException("IAM-2050501",
						LRB.DEFAULT.getString("IAM-2050501", params), params, e);
			}
			// A successful MODIFY must return the key it was given as a string; any other result,
			// such as "12" for policy 11 or null, counts as failure.
			if (!appPolicy.getId().toString().equals((String) result.getResult())) {
				Serializable[] params = { String.valueOf((Serializable) appPolicy.getPolicyName()) };
				RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050501",params);
				throw new ApprovalPolicyServiceException("IAM-2050501",
						LRB.DEFAULT.getString("IAM-2050501", params), params);
			}
		} catch (Exception ex) {
			// Every exception from the try lands here, including the two IAM-2050501 exceptions
			// thrown above, and is wrapped once more in a new IAM-2050501 exception.
			RequestLogger.LOGGER.log(Level.SEVERE, "Exception :",ex);
			Serializable[] params = { String.valueOf((Serializable) appPolicy.getPolicyName()) };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050501",	params);
			throw new ApprovalPolicyServiceException("IAM-2050501",
					LRB.DEFAULT.getString("IAM-2050501", params), params, ex);
		}
		changesuccess = true;
		return changesuccess;
	}

	/**
	 * Reads the policy that matches both the id and the given last-updated timestamp. If no row
	 * matches, either the policy is gone or its timestamp has changed since the caller read it,
	 * and StaleDataException IAM-2050518 is thrown with the id.
	 */
	private void verifyStaleData(Long approvalPolicyId, Timestamp timestamp) throws StaleDataException {
		Session session = Platform.getToplinkSession();
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression iDExpression = builder.get("id").equal(approvalPolicyId);
		Expression timeStampExpression = builder.get("lastUpdatedTimestamp").equal(timestamp);
		Expression expression = iDExpression.and(timeStampExpression);
		if (session.readObject(ApprovalPolicy.class, expression) == null) {
			throw new StaleDataException("IAM-2050518", LRB.DEFAULT.getString("IAM-2050518",
					new Object[] { (Serializable) approvalPolicyId }), new Serializable[] { approvalPolicyId });
		}
	}

	
	// Deletes an Approval Policy. The parameter is a list of policy keys which holds the necessary members to be deleted.
	 
	public boolean deleteApprovalPolicy(List<Long> policyKeys) throws ApprovalPolicyServiceException {
		// Only the DELETE right is checked. A null or empty list is logged and returns false
		// without touching any policy.
		checkAuthorization(PolicyConstants.ApprovalPolicyActions.DELETE);
		if (null == policyKeys || 0 == policyKeys.size()) {
			Serializable[] params = {};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050546", params);
			return false;
		}
		// Each policy is read into the persistence session before its DELETE orchestration runs;
		// the read results are discarded.
		readApprovalPolicyToAssignToplinkVersion(policyKeys);
		boolean changesuccess = true;
		OrchestrationTarget target = null;
		Orchestration orchChange = null;
		OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
		OrchestrationResult result = null;
		// Keys are deleted one at a time, and a failure does not stop the loop. An exception or a
		// non-null orchestration result marks the call as failed, but later keys are still tried.
		// Example: with keys 1, 2 and 3 where 2 fails, 1 and 3 are deleted and the method returns
		// false.
		for (Long policyKey : policyKeys) {
			try {
				target = new ToplinkOrchestration(ApprovalPolicy.class, policyKey.toString());
				orchChange = new Orchestration("DELETE", true, target);
				result = engine.orchestrate(orchChange);
				if (result.getResult() != null) {
					changesuccess = false;
				}
			} catch (Exception ex) {
				changesuccess = false;
				// The exception itself is the first message parameter and the key the second.
				Serializable[] params = { (Serializable) ex, policyKey.toString() };
				RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050502", params), ex);
			}
		}
		return changesuccess;
	}

	

	/**
	 * Runs one read query per key, each with its own expression; nothing is returned or kept.
	 */
	private void readApprovalPolicyToAssignToplinkVersion(List<Long> policyKeys) {
		for (Long policyKey : policyKeys) {
			Session session = Platform.getToplinkSession();
			ExpressionBuilder builder = new ExpressionBuilder();
			Expression expression = builder.get("id").equal(policyKey);
			session.readObject(ApprovalPolicy.class, expression);
		}
	}

	
	 // Perform a preValidation of all the attributes of the ApprovalPolicy. If
	 // the attributes are not valid, method returns false else true.
	 
	public boolean isValid(Map<String, Serializable> orchobjdata) {
		// Works on the raw orchestration parameter map: name, model, level and rule name must all
		// be present. Only presence is tested, so an empty string passes.
		if (orchobjdata.get("policyName") == null
				|| orchobjdata.get("modelName") == null
				|| orchobjdata.get("policyLevel") == null
				|| orchobjdata.get("ruleName") == null)
			return false;
		else {
			// An Operation Level policy must also carry both scopeType and approvalScope; Request
			// Level policies need neither. Example: "Operation Level" with scopeType set but no
			// approvalScope returns false.
			if(orchobjdata.get("policyLevel").equals("Operation Level")
					&& (orchobjdata.get("scopeType") == null 
					|| orchobjdata.get("approvalScope") == null)){
				return false;
			}
		}
		return true;
	}

	//Gets the Workflow to be invoked, based on the  approval policy applicable for the it.
	  //1) List of policies applicable for the request. 2) The approval evalution data includes the request itself and the target entity details. 
	  //Approval evaluation data is wrapped into a data object passed as the parameter. Approval evaluation data is used for evaluating the OGNL expression.

	public String getApprovalProcess(List<ApprovalPolicy> policylist,
			ApprovalEvaluationData approvaldata) throws ApprovalPolicyServiceException {
		// Policies are tried in list order, and the first whose rule evaluates to true decides the
		// workflow, so the caller's ordering sets precedence.
		checkAuthorization(PolicyConstants.ApprovalPolicyActions.VIEW_SEARCH);
		ApprovalRule apprule = null;
		Boolean result = false;
		String ruleexpression = null;
		for (ApprovalPolicy apppolicy : policylist) {
			// Each policy's rule tree is rebuilt into an OGNL string on every call; a policy whose
			// tree yields an empty string is skipped.
			apprule = (ApprovalRule) apppolicy.getApprovalRule();
			ruleexpression = getOGNLExpression(apprule.getRule());
			if (ruleexpression != null && !ruleexpression.equals("")) {
				try {
					// Evaluate Rule Expression
					OgnlContext ognlcontext = new OgnlContext();
					DefaultMemberAccess defaultmemberaccess = new DefaultMemberAccess(true);
					ognlcontext.setMemberAccess(defaultmemberaccess);
					ognlcontext.setTypeConverter(OgnlContext.DEFAULT_TYPE_CONVERTER);
					// The expression's value is cast to Boolean. Evaluation errors below count as
					// no match, and the loop moves on to the next policy.
					result = (Boolean) Ognl.getValue(ruleexpression, ognlcontext, approvaldata);
				} catch (NullPointerException npe) {
					// if the parameter is not found. return false.
					result = false;
					// A NullPointerException raised during evaluation is logged as a warning and
					// treated as false.
					RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050503"), npe);
				} catch (OgnlException ex) {
					result = false;
					Serializable[] params = { (Serializable) ruleexpression };
					RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050504",params), ex);
				}
				if (result) {
					return apppolicy.getApprovalProcess();
				}
			}
		}
		//No policy in the list matched; return the no-match marker.
		return "_$APPROVAL_$POLICY_$NO_$MATCH_$FOUND";
	}

	//Returns the list of DatasetFileName. 
		//these are corresponding to the Approval Policy Name's passed as the parameter.
	public List<String> getDatasetName(String policyName) throws ApprovalPolicyServiceException {
		// Produces at most one file name: only an existing Operation Level policy adds one, and
		// every other case returns the empty list.
		List<String> datasetnames = new ArrayList<String>();
		ApprovalPolicy policy = getApprovalPolicy(policyName);
		if (policy != null && policy.getPolicyLevel().equals("Operation Level")) {
			try {
				RequestModel model = reqservice.getModel(policy.getModelName());
				// The scope key is first turned into a name through the helper plugin, so the file
				// name depends on the resource or application-instance name rather than its key.
				// Any other scope type uses the model name alone, with a null second part. If the
				// plugin cannot be obtained, the name passed on is null.
				if (policy.getScopeType().compareTo(ApprovalPolicy.RESOURCE_SCOPETYPE) == 0) {
					// A resource-scoped policy without a scope value adds nothing.
					if (policy.getApprovalScope() != null) {
						String resname = getResourceName(policy.getApprovalScope());
						datasetnames.add(RequestUtil.getDatasetFileName(model.getName(), resname));
					}
				}else if (policy.getScopeType().compareTo(ApprovalPolicy.APP_INSTANCE_SCOPETYPE) == 0) {
					if (policy.getApprovalScope() != null) {
						String appInstanceName = getApplicationInstanceName(policy.getApprovalScope());
						datasetnames.add(RequestUtil.getDatasetFileName(model.getName(), appInstanceName));
					}
				}else {
					datasetnames.add(RequestUtil.getDatasetFileName(model.getName(), null));
				}
			} catch (RequestServiceException ex) {
				// Only a RequestServiceException from the model lookup is wrapped, as IAM-2050515.
				Serializable[] params = { (Serializable) policy.getPolicyName() };
				RequestLogger.LOGGER.log(Level.SEVERE,
						LRB.DEFAULT.getString("IAM-2050515", params), ex);
				throw new ApprovalPolicyServiceException("IAM-2050515",
						LRB.DEFAULT.getString("IAM-2050515"), params, ex);
			}
		}
		return datasetnames;
	}

	
	// To get all ApprovalPolicies with matching name.
	public List<ApprovalPolicy> getApprovalPolicies(String policyname) throws ApprovalPolicyServiceException {
		// Authorization is checked before any lookup. A null name returns the empty list.
		List<ApprovalPolicy> apppollist = new ArrayList<ApprovalPolicy>();
		checkAuthorization(PolicyConstants.ApprovalPolicyActions.VIEW_SEARCH);
		if (policyname != null) {
			// '*' becomes the SQL wildcard '%', and both the pattern and the stored name are
			// upper-cased, so the match ignores case. Example: "app*" becomes "APP%" and matches
			// "Approval Policy" and "app test".
			String srcvalue = policyname.replace('*', '%');
			srcvalue = srcvalue.toUpperCase();
			try {
				Session session = Platform.getToplinkSession();
				ReadAllQuery query = new ReadAllQuery(ApprovalPolicy.class);
				ExpressionBuilder builder = new ExpressionBuilder();
				Expression expression = builder.get("policyName").toUpperCase().like(srcvalue);
				query.setSelectionCriteria(expression);
				apppollist = (List<ApprovalPolicy>) session.executeQuery(query);

			} catch (Exception ex) {
				Serializable[] params = { (Serializable) policyname };
				RequestLogger.LOGGER.log(Level.SEVERE,
						LRB.DEFAULT.getString("IAM-2050515", params), ex);
				throw new ApprovalPolicyServiceException("IAM-2050515",
						LRB.DEFAULT.getString("IAM-2050515", params), params, ex);
			}
		}
		return apppollist;
	}

	// To get Approval Policy. The parameter is the name of the policy.
	public ApprovalPolicy getApprovalPolicy(String policyname) throws ApprovalPolicyServiceException {
		// Unlike getApprovalPolicies, this is an exact, case-sensitive match with no wildcards. It
		// returns null for a null name or when no policy has that name.
		ApprovalPolicy policy = null;
		checkAuthorization(PolicyConstants.ApprovalPolicyActions.VIEW_SEARCH);
		if (policyname != null) {
			try {
				Session session = Platform.getToplinkSession();
				ExpressionBuilder builder = new ExpressionBuilder();
				Expression expression = builder.get("policyName").equal(policyname);
				// readObject returns a single object, so if several rows matched, only one of them
				// comes back.
				policy = (ApprovalPolicy) session.readObject(ApprovalPolicy.class, expression);
			} catch (Exception ex) {
				Serializable[] params = { (Serializable) policyname };
				RequestLogger.LOGGER.log(Level.SEVERE,
						LRB.DEFAULT.getString("IAM-2050515", params), ex);
				throw new ApprovalPolicyServiceException("IAM-2050515",
						LRB.DEFAULT.getString("IAM-2050515", params), params, ex);
			}
		}
		return policy;
	}

	
	 //Returns a copy of Approval Policy as cloned object. Parameter is the name of the policy.
	
	public ApprovalPolicy getApprovalPolicyAsClonedObject(String policyName)
	throws ApprovalPolicyServiceException {
		// A null name returns null without any authorization check. Otherwise getApprovalPolicy
		// performs the check, and its exceptions are caught below and wrapped again as
		// IAM-2050515.
		ApprovalPolicy approvalPolicyClonedObject = null;
		if (policyName == null) {
			return approvalPolicyClonedObject;
		}
		try {
			ApprovalPolicy approvalPolicy = getApprovalPolicy(policyName);
			if (approvalPolicy != null) {
				approvalPolicyClonedObject = new ApprovalPolicy();
				// Spring BeanUtils copies the readable property values onto the new bean, so this
				// is a shallow copy: object-valued properties are the same references the
				// looked-up policy holds.
				BeanUtils.copyProperties(approvalPolicy, approvalPolicyClonedObject);
			}
		} catch (Exception ex) {
			Serializable[] params = { (Serializable) policyName };
			RequestLogger.LOGGER.log(Level.SEVERE,
					LRB.DEFAULT.getString("IAM-2050515", params), ex);
			throw new ApprovalPolicyServiceException("IAM-2050515",
					LRB.DEFAULT.getString("IAM-2050515", params), params, ex);
		}
		return approvalPolicyClonedObject;
	}

	//To get all available request models.
	 
	public List<String> getRequestModelNames() throws RequestServiceException {

		// Delegates to the request service; no authorization check is made here.
		return reqservice.getAllModelNames();
	}

	
	 //Gets the configured Policy Levels. This method returns Request Level and Operation Level.
		 
	public List<String> getPolicyLevels() throws ApprovalPolicyServiceException {
		// These two fixed strings are what isValid, getDatasetName and getRuleEntity compare
		// against exactly.
		List<String> policylevellist = new ArrayList<String>();
		policylevellist.add("Request Level");
		policylevellist.add("Operation Level");
		return policylevellist;
	}

	//Gets the Approval processes that are configured, as workflow name to category, from the WorkflowService definitions.
	
	public Map<String, String> getWorkflowDetails() throws ApprovalPolicyServiceException {
		// Maps each workflow name to its category; if two definitions share a name, the last one
		// read wins.
		WorkflowService wrkservice = Platform.getService(WorkflowService.class);
		List<WorkflowDefinition> wrkdefinitions = wrkservice.getAllWorkflowDefinitions();
		Map<String, String> ApprovalProcesses = new HashMap<String, String>();
		for (WorkflowDefinition wrkdefinition : wrkdefinitions) {
			ApprovalProcesses.put(wrkdefinition.getName(), wrkdefinition.getCategory());
		}
		return ApprovalProcesses;
	}

	
	 //Gets the entities that approval rules can use for the given request model and policy level
	 //(Request level or Operation level). When isAllScope is true, the resource and application
	 //instance new-data entities are left out.
	public List<String> getRuleEntity(String requestModelname, String policyLevel, boolean isAllScope)
			throws ApprovalPolicyServiceException {
		// Any level other than the two fixed strings returns an empty list without reading the
		// model.
		List<String> entitylist = new ArrayList<String>();
		if (policyLevel.equals("Request Level") || policyLevel.equals("Operation Level")) {
			String entitytype = null;
			// These defaults hold only until the model is read, which overwrites every one of
			// them; a null entity type is read as User and a null self-request flag as false.
			String operation = "MODIFY";
			Boolean createtype = false;
			Boolean loginrequired = true;
			Boolean selfrequest = false;
			RequestRepository reqrepos = RequestRepository.getInstance();
			try {
				RequestModel modeltype;
				modeltype = reqrepos.getRequestModel(requestModelname);
				entitytype = (modeltype.getEntityType() == null) ? "User" : modeltype.getEntityType();
				operation = (String) modeltype.getOperation();
				createtype = modeltype.isCreateRequest();
				selfrequest = (modeltype.isSelfRequest() == null) ? false : modeltype.isSelfRequest();
				loginrequired = modeltype.isLoginRequired();
			} catch (RequestServiceException rsex) {
				Serializable[] params = { (Serializable) requestModelname };
				RequestLogger.LOGGER.log(Level.SEVERE,
						LRB.DEFAULT.getString("IAM-2050515", params), rsex);
				throw new ApprovalPolicyServiceException("IAM-2050515",
						LRB.DEFAULT.getString("IAM-2050515"), params, rsex);
			}
			// Request Level rules can see the request and, when login is required, the requester.
			// Otherwise, for a User create model, the new user data is offered instead.
			if (policyLevel.equals("Request Level")) {
				entitylist.add("REQUEST");
				if (loginrequired)
					entitylist.add("REQUESTER");
				else if (entitytype.equals("User") && createtype) {
					entitylist.add("USER_NEW_DATA");
				}

			} else {
				// At Operation Level the entity-specific sources come first, then REQUEST, then
				// REQUESTER when login is required, then CATALOG_METADATA for ApplicationInstance,
				// Entitlement and Role models. Example: a Resource create model, not a self
				// request, with login required and isAllScope false, gives BENEFICIARY,
				// RESOURCE_NEW_DATA, RESOURCE_DATA, REQUEST, REQUESTER.
				if (entitytype.equals("User")) {
					if (createtype)
						entitylist.add("USER_NEW_DATA");
					else {
						// A User model that is not a create offers new data only for MODIFY or
						// SELFMODIFY operations, compared without case, and offers existing data
						// unless it is a self request.
						if (operation.equalsIgnoreCase("MODIFY") || operation.equalsIgnoreCase("SELFMODIFY")) {
							entitylist.add("USER_NEW_DATA");
						}
						if (!selfrequest)
							entitylist.add("USER_EXISTING_DATA");
					}
				} else if (entitytype.equals("Resource")) {
					// BENEFICIARY is offered for Resource, Role, ApplicationInstance and
					// Entitlement models unless the model is a self request.
					if (!selfrequest)
						entitylist.add("BENEFICIARY");
					
					// With isAllScope set, new resource data is left out even for create models,
					// while RESOURCE_DATA is always listed.
					if (createtype && !isAllScope)
						entitylist.add("RESOURCE_NEW_DATA");
					
					entitylist.add("RESOURCE_DATA");
				} else if (entitytype.equals("Role")) {
					if (!selfrequest)
						entitylist.add("BENEFICIARY");
					
					entitylist.add("ROLE_DATA");
				}else if (entitytype.equals("ApplicationInstance")) {
					if (!selfrequest)
						entitylist.add("BENEFICIARY");
					
					if (createtype && !isAllScope)
						entitylist.add("APP_INSTANCE_NEW_DATA");
					
					entitylist.add("APP_INSTANCE_DATA");
				}else if (entitytype.equals("Entitlement")) {
					if (!selfrequest)
						entitylist.add("BENEFICIARY");
				}
				entitylist.add("REQUEST");
				if (loginrequired)
					entitylist.add("REQUESTER");
				if (entitytype.equals("ApplicationInstance") || entitytype.equals("Entitlement") || entitytype.equals("Role")) {
					entitylist.add("CATALOG_METADATA");
				}
			}
		}
		return entitylist;
	}

	//To get the submitted Request's attributes which will be used in the evaluation of Approval Rule . The attributes of 
	  //Request vo will be listed.
	
	@SuppressWarnings("unchecked")
	public Map<String, String> getRequestAttributes() throws ApprovalPolicyServiceException {
		// Keeps only six field names, each mapped to its field type's class name; a listed name
		// the class does not declare is simply absent. Example: a field of type java.lang.String
		// maps to "java.lang.String".
		Map<String, String> requestattrlist = new HashMap<String, String>();
		try {
			// getDeclaredFields returns only the class's own fields, so fields inherited from a
			// superclass are not seen.
			Class requestclass = Class.forName("oracle.iam.request.vo.BasicRequest");
			Field[] fieldarray = requestclass.getDeclaredFields();
			for (Field currentfield : fieldarray) {
				if (currentfield.getName().equals("requestTemplateName") || 
						currentfield.getName().equals("requestModelName") || 
						currentfield.getName().equals("requestStatus") || 
						currentfield.getName().equals("executionDate") ||
						currentfield.getName().equals("beneficiaryType") ||
						currentfield.getName().equals("creationDate"))
					requestattrlist.put(currentfield.getName(), currentfield.getType().getName());

			}
		} catch (ClassNotFoundException clex) {
			RequestLogger.LOGGER.log(Level.SEVERE,
					LRB.DEFAULT.getString("IAM-2050517"), clex);
			// A missing class is reported as IAM-2050517 with no message parameters.
			throw new ApprovalPolicyServiceException("IAM-2050517",
					LRB.DEFAULT.getString("IAM-2050517"), null, clex);
		}
		return requestattrlist;
	}

	//Returns the OGNL expression of the Approval Rule.
	
	private String getOGNLExpression(Rule rule) throws ApprovalPolicyServiceException {
		// Builds the rule tree depth first: each Element becomes a parenthesised comparison
		// through getExpression, and each nested Rule recurses. Non-empty parts are joined with
		// this rule's operator text, and the whole is wrapped in parentheses unless nothing was
		// produced. Example: parts " (a) " and " (b) " with operator "&&" give " ( (a) && (b) ) ".
		StringBuffer ognlexpression = new StringBuffer();
		// The operator text is inserted as given between parts; the spacing comes from each part's
		// own padding.
		String operator = rule.getOperator();
		Element currentelement = null;
		Rule currentrule = null;
		int currentlocation = 0;
		for (Object object : rule.getElementAndRule()) {
			currentlocation++;
			String currentexpr = "";
			if (object instanceof Element) {
				currentelement = (Element) object;
				//OGNL Expression for the attribute.
			currentexpr = getExpression(currentelement.getAttributesource(),
					currentelement.getAttribute(),
					currentelement.getType(),
					currentelement.getCondition(),
					currentelement.getValue());
			} else if (object instanceof Rule) {
				currentrule = (Rule) object;
				currentexpr = getOGNLExpression(currentrule);
			}
			// The operator is written only before a non-empty part and only when something is
			// already written, so empty parts never leave a dangling or doubled operator. Objects
			// that are neither Element nor Rule contribute nothing.
			if (currentlocation > 1 && !currentexpr.equals("") && !ognlexpression.toString().equals("")) {
				ognlexpression.append(operator);
			}
			if (!currentexpr.equals("")) {
				ognlexpression.append(currentexpr);
			}
		}
		if (!ognlexpression.toString().equals("")) {
			ognlexpression.insert(0, " (");
			ognlexpression.append(") ");
		}
		return ognlexpression.toString();
	}

	//Returns the OGNL expression of any input Rule/Element.
	
	public String getExpression(String entitySource, String attributeName, String type, String condition,
			String attributeValue) {
		// Builds one condition: it checks the name, escapes both strings, picks a builder by type,
		// and wraps a non-empty result in " (" and ") ".
		String expression = "";
		// REQUEST attribute names are written into the expression as a bare property path such as
		// request.name, so they must be plain Java identifiers; anything else, such as "a.b" or
		// "x()", throws IllegalArgumentException. Other sources place the name inside a quoted
		// get("...") key.
		if ("REQUEST".equals(entitySource) && attributeName != null && !isPropertyName(attributeName)) {
			throw new IllegalArgumentException(attributeName);
		}
		// Escaping runs after the identifier check, so the check sees the raw name; both strings
		// can then sit between double quotes in the generated text without ending the literal
		// early.
		attributeName = escapeOgnlString(attributeName);
		attributeValue = escapeOgnlString(attributeValue);
		//Date values are given as milliseconds (long).
		if (type.equalsIgnoreCase("DATE")) {
			// Type matching ignores case. LONG and DOUBLE share the number builder, and any type
			// other than DATE, LONG, DOUBLE or BOOLEAN is built as a string.
			expression = getOGNLExpressionForDateType(entitySource, attributeName, type, condition, attributeValue);
		} else if (type.equalsIgnoreCase("LONG") || type.equalsIgnoreCase("DOUBLE")) {
			expression = getOGNLExpressionForNumberType(entitySource, attributeName, type, condition, attributeValue);
		} else if (type.equalsIgnoreCase("BOOLEAN")) {
			expression = getOGNLExpressionForBooleanType(entitySource, attributeName, type, condition, attributeValue);
		} else {
			expression = getOGNLExpressionForStringType(entitySource, attributeName, type, condition, attributeValue);
		}
		if (expression != null && !expression.equals("")) {
			StringBuffer tempexpression = new StringBuffer(expression);
			tempexpression.insert(0, " (");
			tempexpression.append(") ");
			expression = tempexpression.toString();
		}
		return expression;
	}

	/**
	 * Escapes backslash, double quote, newline and carriage return for use inside a double-quoted
	 * string literal; other characters pass through, and null stays null. Example: the text a"b\c
	 * becomes a\"b\\c.
	 */
	private static String escapeOgnlString(String value) {
		if (value == null)
			return null;
		StringBuilder escaped = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			// Each character is handled once in a single pass, so a backslash added for a quote is
			// never escaped a second time.
			case '\\':
				escaped.append("\\\\");
				break;
			case '"':
				escaped.append("\\\"");
				break;
			case '\n':
				escaped.append("\\n");
				break;
			case '\r':
				escaped.append("\\r");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * True only for a non-empty name whose first character can start a Java identifier and whose
	 * other characters can continue one. Example: "requestStatus" passes, while "2x", "a.b" and ""
	 * fail.
	 */
	private static boolean isPropertyName(String name) {
		if (name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Writes a null guard on the attribute followed by one comparison against a Long or Double
	 * built from the value text. Example: BENEFICIARY, count, LONG, GREATER_THAN, 5 gives
	 * (beneficiaryData.get("count") != null ) && (beneficiaryData.get("count") > new Long("5")).
	 */
	private String getOGNLExpressionForNumberType(String entitySource,
			String attributeName, String type, String condition,
			String attributeValue) {
		String resolvedType = "Long";
		if (type.equalsIgnoreCase("DOUBLE"))
			resolvedType = "Double";
		StringBuffer expression = new StringBuffer();
		String targetobject = null;

		// Maps the entity source to the property of the evaluation data that holds its attributes;
		// role data and existing user or resource data all read targetEntityExistingData.
		if (entitySource.equals("USER_NEW_DATA") || entitySource.equals("RESOURCE_NEW_DATA") || entitySource.equals("APP_INSTANCE_NEW_DATA"))
			targetobject = "targetEntityNewData";
		else if (entitySource.equals("USER_EXISTING_DATA") || entitySource.equals("RESOURCE_EXISTING_DATA"))
			targetobject = "targetEntityExistingData";
		else if (entitySource.equals("ROLE_DATA"))
			targetobject = "targetEntityExistingData";
		else if (entitySource.equals("BENEFICIARY"))
			targetobject = "beneficiaryData";
		else if (entitySource.equals("REQUESTER"))
			targetobject = "requesterData";
		else if (entitySource.equals("APP_INSTANCE_DATA"))
			targetobject = "appInstanceData";
		else if (entitySource.equals("CATALOG_METADATA"))
			targetobject = "catalogMetaData";
		else if (entitySource.equals("RESOURCE_DATA"))
			targetobject = "resourceData";
		// The guard comes first, so OGNL's && stops before comparing a missing attribute.
		expression.append("(" + targetobject + ".get(\"" + attributeName + "\") != null ) && ");
		// NOT_GREATER_THAN and NOT_LESS_THAN become <= and >= respectively.
		if (condition.equals("EQUAL")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") == new " + resolvedType
					+ "(\"" + attributeValue + "\"))");
		} else if (condition.equals("NOT_EQUAL")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") != new " + resolvedType
					+ "(\"" + attributeValue + "\"))");
		} else if (condition.equals("GREATER_THAN")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") > new " + resolvedType
					+ "(\"" + attributeValue + "\"))");
		} else if (condition.equals("LESS_THAN")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") < new " + resolvedType
					+ "(\"" + attributeValue + "\"))");
		} else if (condition.equals("NOT_GREATER_THAN")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") <= new " + resolvedType
					+ "(\"" + attributeValue + "\"))");
		} else if (condition.equals("NOT_LESS_THAN")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") >= new " + resolvedType
					+ "(\"" + attributeValue + "\"))");
		}
		return expression.toString();
	}

	/**
	 * Date values arrive as epoch milliseconds in text and are compared against new
	 * java.util.Date(new Long(value).longValue()). AFTER and BEFORE map to > and <, and NOT_BEFORE
	 * and NOT_AFTER map to >= and <=.
	 */
	private String getOGNLExpressionForDateType(String entitySource,
			String attributeName, String type, String condition,
			String attributeValue) {
		StringBuffer expression = new StringBuffer();
		String targetobject = null;
		if (entitySource.equals("USER_NEW_DATA") || entitySource.equals("RESOURCE_NEW_DATA") || entitySource.equals("APP_INSTANCE_NEW_DATA"))
			targetobject = "targetEntityNewData";
		else if (entitySource.equals("USER_EXISTING_DATA") || entitySource.equals("RESOURCE_EXISTING_DATA"))
			targetobject = "targetEntityExistingData";
		else if (entitySource.equals("ROLE_DATA"))
			targetobject = "targetEntityExistingData";
		else if (entitySource.equals("BENEFICIARY"))
			targetobject = "beneficiaryData";
		else if (entitySource.equals("REQUESTER"))
			targetobject = "requesterData";
		else if (entitySource.equals("REQUEST"))
			targetobject = "request";
		else if (entitySource.equals("RESOURCE_DATA"))
			targetobject = "resourceData";
		else if (entitySource.equals("APP_INSTANCE_DATA"))
			targetobject = "appInstanceData";
		else if (entitySource.equals("CATALOG_METADATA"))
			targetobject = "catalogMetaData";

		// The request's attribute is read as a property path such as request.creationDate, while
		// every other source is read with get("name"). Example: REQUEST, creationDate, AFTER, 0
		// gives (request.creationDate != null ) && (request.creationDate > new java.util.Date(new
		// Long("0").longValue())).
		if (!targetobject.equals("request")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") != null ) && ");
			if (condition.equals("EQUAL")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName
						+ "\") == new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("NOT_EQUAL")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName
						+ "\") != new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("AFTER")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName
						+ "\") > new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("BEFORE")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName
						+ "\") < new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("NOT_BEFORE")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName
						+ "\") >= new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("NOT_AFTER")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName
						+ "\") <= new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			}
		} else {
			expression.append("(" + targetobject + "." + attributeName + " != null ) && ");
			if (condition.equals("EQUAL")) {
				expression.append("(" + targetobject + "." + attributeName
						+ " == new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("NOT_EQUAL")) {
				expression.append("(" + targetobject + "." + attributeName
						+ " != new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("AFTER")) {
				expression.append("(" + targetobject + "." + attributeName
						+ " > new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("BEFORE")) {
				expression.append("(" + targetobject + "." + attributeName
						+ " < new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("NOT_BEFORE")) {
				expression.append("(" + targetobject + "." + attributeName
						+ " >= new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			} else if (condition.equals("NOT_AFTER")) {
				expression.append("(" + targetobject + "." + attributeName
						+ " <= new java.util.Date(new Long(\"" + attributeValue + "\").longValue()))");
			}

		}
		return expression.toString();
	}

	/**
	 * Boolean attributes support only EQUAL and NOT_EQUAL, comparing against a java.lang.Boolean
	 * built from the value text. That constructor gives true only for "true", ignoring case, so
	 * any other text compares as false.
	 */
	private String getOGNLExpressionForBooleanType(String entitySource,
			String attributeName, String type, String condition,
			String attributeValue) {
		StringBuffer expression = new StringBuffer();
		String targetobject = null;

		if (entitySource.equals("USER_NEW_DATA") || entitySource.equals("RESOURCE_NEW_DATA") || entitySource.equals("APP_INSTANCE_NEW_DATA"))
			targetobject = "targetEntityNewData";
		else if (entitySource.equals("USER_EXISTING_DATA") || entitySource.equals("RESOURCE_EXISTING_DATA"))
			targetobject = "targetEntityExistingData";
		else if (entitySource.equals("ROLE_DATA"))
			targetobject = "targetEntityExistingData";
		else if (entitySource.equals("BENEFICIARY"))
			targetobject = "beneficiaryData";
		else if (entitySource.equals("REQUESTER"))
			targetobject = "requesterData";
		else if (entitySource.equals("APP_INSTANCE_DATA"))
			targetobject = "appInstanceData";
		else if (entitySource.equals("CATALOG_METADATA"))
			targetobject = "catalogMetaData";
		else if (entitySource.equals("RESOURCE_DATA"))
			targetobject = "resourceData";

		expression.append("(" + targetobject + ".get(\"" + attributeName + "\") != null ) && ");
		if (condition.equals("EQUAL")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") == new java.lang.Boolean(\""
					+ attributeValue + "\"))");
		} else if (condition.equals("NOT_EQUAL")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") != new java.lang.Boolean(\""
					+ attributeValue + "\"))");
		}
		return expression.toString();
	}

	/**
	 * String conditions write a null guard, then an equality, prefix, suffix or substring test.
	 * Example: REQUESTER, email, ENDS_WITH, .com gives (requesterData.get("email") != null ) &&
	 * (requesterData.get("email").endsWith(".com")).
	 */
	private String getOGNLExpressionForStringType(String entitySource,
			String attributeName, String type, String condition,
			String attributeValue) {
		StringBuilder expression = new StringBuilder();
		String targetobject = null;

		// Set for existing user or resource data, beneficiary and requester, and used only to
		// choose the role-membership form below.
		boolean isUserExpression = false;

		if (entitySource.equals("USER_NEW_DATA") || entitySource.equals("RESOURCE_NEW_DATA") || entitySource.equals("APP_INSTANCE_NEW_DATA"))
			targetobject = "targetEntityNewData";
		else if (entitySource.equals("USER_EXISTING_DATA") || entitySource.equals("RESOURCE_EXISTING_DATA")) {
			targetobject = "targetEntityExistingData";
			isUserExpression = true;
		} else if (entitySource.equals("ROLE_DATA"))
			targetobject = "targetEntityExistingData";
		else if (entitySource.equals("BENEFICIARY")) {
			targetobject = "beneficiaryData";
			isUserExpression = true;
		}
		else if (entitySource.equals("REQUESTER")) {
			targetobject = "requesterData";
			isUserExpression = true;
		}
		else if (entitySource.equals("REQUEST"))
			targetobject = "request";
		else if (entitySource.equals("RESOURCE_DATA"))
			targetobject = "resourceData";
		else if (entitySource.equals("APP_INSTANCE_DATA"))
			targetobject = "appInstanceData";
		else if (entitySource.equals("CATALOG_METADATA"))
			targetobject = "catalogMetaData";

		//Special case for user role membership: test the value against the user's role keys.
		if (isUserExpression && attributeName.equals(RoleManagerConstants.ROLE_KEY)) {
			// For the role key, the attribute is tested as a collection: EQUAL becomes an OGNL in
			// test and NOT_EQUAL a not in test. No null guard is written, and the method returns
			// before the general cases.
			if (condition.equals("EQUAL")) {
				expression.append("\"" + attributeValue + "\" in " + targetobject + ".get(\"" + attributeName+ "\")");
			} else if (condition.equals("NOT_EQUAL")) {
				expression.append("\"" + attributeValue + "\" not in " + targetobject + ".get(\"" + attributeName + "\")");
			}
			return expression.toString();
		}

		// As with dates, the request is read through a property path and every other source
		// through get.
		if (!targetobject.equals("request")) {
			expression.append("(" + targetobject + ".get(\"" + attributeName + "\") != null ) && ");
			if (condition.equals("EQUAL")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName + "\") == \"" + attributeValue
						+ "\")");
			} else if (condition.equals("NOT_EQUAL")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName + "\") != \"" + attributeValue
						+ "\")");
			} else if (condition.equals("BEGINS_WITH")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName + "\").startsWith(\""
						+ attributeValue + "\"))");
			} else if (condition.equals("NOT_BEGINS_WITH")) {
				// The ! follows the guard's &&, so a missing attribute still makes the whole test
				// false rather than true.
				expression.append("!");
				expression.append("(" + targetobject + ".get(\"" + attributeName + "\").startsWith(\"" + attributeValue + "\"))");
			} else if (condition.equals("ENDS_WITH")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName + "\").endsWith(\"" + attributeValue
						+ "\"))");
			} else if (condition.equals("NOT_ENDS_WITH")) {
				expression.append("!");
				expression.append("(" + targetobject + ".get(\"" + attributeName + "\").endsWith(\"" + attributeValue + "\"))");
			} else if (condition.equals("CONTAINS")) {
				expression.append("(" + targetobject + ".get(\"" + attributeName + "\").contains(\"" + attributeValue + "\"))");
			} else if (condition.equals("NOT_CONTAINS")) {
				expression.append("!");
				expression.append("(" + targetobject + ".get(\"" + attributeName + "\").contains(\"" + attributeValue + "\"))");
			}
		} else {
			expression.append("(" + targetobject + "." + attributeName + " != null ) && ");
			if (condition.equals("EQUAL")) {
				expression.append("(" + targetobject + "." + attributeName + " == \"" + attributeValue + "\")");
			} else if (condition.equals("NOT_EQUAL")) {
				expression.append("(" + targetobject + "." + attributeName + " != \"" + attributeValue + "\")");
			} else if (condition.equals("BEGINS_WITH")) {
				expression.append("(" + targetobject + "." + attributeName + ".startsWith(" + "\"" + attributeValue
						+ "\"))");
			} else if (condition.equals("NOT_BEGINS_WITH")) {
				expression.append("!");
				expression.append("(" + targetobject + "." + attributeName + ".startsWith(" + "\"" + attributeValue
						+ "\"))");
			} else if (condition.equals("ENDS_WITH")) {
				expression.append("(" + targetobject + "." + attributeName + ".endsWith(" + "\"" + attributeValue
						+ "\"))");
			} else if (condition.equals("NOT_ENDS_WITH")) {
				expression.append("!");
				expression.append("(" + targetobject + "." + attributeName + ".endsWith(" + "\"" + attributeValue
						+ "\"))");
			} else if (condition.equals("CONTAINS")) {
				expression.append("(" + targetobject + "." + attributeName + ".contains(" + "\"" + attributeValue
						+ "\"))");
			} else if (condition.equals("NOT_CONTAINS")) {
				expression.append("!");
				expression.append("(" + targetobject + "." + attributeName + ".contains(" + "\"" + attributeValue
						+ "\"))");
			}
		}
		return expression.toString();
	}

	List<ApprovalPolicy> search(ApprovalPolicySearchCriteria srccriteria) throws ApprovalPolicyServiceException {
		checkAuthorization(PolicyConstants.ApprovalPolicyActions.VIEW_SEARCH);
		Expression expression;
		// Resetting the shared scope fields and building the expression happen under one lock on
		// the shared instance, so one search's scopeType clause is never read by another search's
		// approvalScope clause. The query itself runs outside the lock.
		synchronized (this) {
			scopeTypeValue = null;
			assotypecomparator = null;
			expression = getExpression(srccriteria);
		}
		ReadAllQuery query = new ReadAllQuery(ApprovalPolicy.class);
		query.setSelectionCriteria(expression);
		query.setShouldCacheStatement(false);
		//supporting max and start
		if (srccriteria.getStartIndex() > 0)
			query.setFirstResult(srccriteria.getStartIndex());
		// A positive start index skips that many rows and a positive result size caps the row
		// count; a value of zero or less leaves the matching setting unset.
		if (srccriteria.getResultSize() > 0)
			query.setMaxRows(srccriteria.getResultSize());
		//supporting sorting
		if (srccriteria.getSortColumn().size() > 0) {
			// One direction applies to every sort column, in list order; getSortColumn must not
			// return null, since its size is read above.
			if (srccriteria.isAscendingOrder()) {
				for (String column : srccriteria.getSortColumn())
					query.addAscendingOrdering(column);
			} else {
				for (String column : srccriteria.getSortColumn())
					query.addDescendingOrdering(column);
			}
		}

		Session session = Platform.getToplinkSession();
		// The query runs inside a unit of work that is committed straight after, and the list it
		// returned is handed back.
		UnitOfWork uow = session.acquireUnitOfWork();
		List<ApprovalPolicy> approvalpolicylist = (List<ApprovalPolicy>) uow.executeQuery(query);
		uow.commit();
		return approvalpolicylist;
	}
	/**
	 * Joins the general condition tree and the scope-based tree with the criteria's join operator.
	 * If only one tree is present it is used alone, and with neither the result is null. The
	 * condition tree is built first, so a scopeType clause there is seen by approvalScope clauses
	 * in the scope tree.
	 */
	private Expression getExpression(ApprovalPolicySearchCriteria policySearchCriteria) throws ApprovalPolicyServiceException {
		Expression queryexpr = null;
		Expression scopeexpr = null;
		Expression resultexpr = null;
		if(policySearchCriteria.getConditionClause() != null){
			queryexpr = getQueryExpression(policySearchCriteria.getConditionClause(), policySearchCriteria.getJoinOperator());
		}
		if(policySearchCriteria.getScopeBasedConditionClause() != null) {
			scopeexpr = getScopeExpression(policySearchCriteria.getScopeBasedConditionClause());
		}
		if(queryexpr != null){
			if(scopeexpr != null) {
				if (policySearchCriteria.getJoinOperator() == SearchCriteria.Operator.AND)
					resultexpr = queryexpr.and(scopeexpr);
				else if (policySearchCriteria.getJoinOperator() == SearchCriteria.Operator.OR)
					resultexpr = queryexpr.or(scopeexpr);
			}else{
				resultexpr = queryexpr;
			}
		}else {
			if(scopeexpr != null){
				resultexpr = scopeexpr;
			}
		}
		return resultexpr;
	}
	
	/**
	 * Walks a criteria tree. A String first argument marks a leaf clause on that attribute name.
	 * Two nested criteria are built first then second and joined with this node's AND or OR. A
	 * side that yields null is dropped, and any other shape returns null. The first-then-second
	 * order lets a scopeType leaf set the shared scope fields before an approvalScope leaf to its
	 * right reads them.
	 */
	private Expression getQueryExpression(SearchCriteria criteria, SearchCriteria.Operator joinoperator) throws ApprovalPolicyServiceException {
		Object firstarg = criteria.getFirstArgument();
		Object secondarg = criteria.getSecondArgument();
		SearchCriteria.Operator operator = criteria.getOperator();
		Expression firstexpr = null;
		Expression secondexpr = null;
		if (firstarg instanceof String) {
			return getClauseExpression(firstarg, secondarg, operator);
		} else if (firstarg instanceof SearchCriteria && secondarg instanceof SearchCriteria) {
			firstexpr = getQueryExpression((SearchCriteria) firstarg, operator);
			secondexpr = getQueryExpression((SearchCriteria) secondarg, operator);
			if (firstexpr != null) {
				if (secondexpr == null)
					return firstexpr;
				else if (operator == SearchCriteria.Operator.AND)
					return (firstexpr.and(secondexpr));
				else if (operator == SearchCriteria.Operator.OR)
					return (firstexpr.or(secondexpr));
			} else {
				//the first expr is null. So return only second.
				if (secondexpr != null)
					return secondexpr;
			}
		}
		return null;
	}

	/**
	 * Scope-based criteria are walked in the same way as the general condition tree.
	 */
	private Expression getScopeExpression(SearchCriteria searchcriteria) throws ApprovalPolicyServiceException {
		return getQueryExpression(searchcriteria, SearchCriteria.Operator.AND);
	}


	/**
	 * Turns one attribute, value and operator leaf into an expression. Only eight attribute names
	 * are accepted; any other name throws IAM-2050529.
	 */
	private Expression getClauseExpression(Object attrname, Object value, SearchCriteria.Operator operator) throws ApprovalPolicyServiceException {
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression expression;
		if (!(attrname.equals("id") 
				|| attrname.equals("policyName") 
				|| attrname.equals("modelName") 
				|| attrname.equals("policyLevel")
				|| attrname.equals("scopeType")
				|| attrname.equals("approvalScope")
				|| attrname.equals("approvalProcess")
				|| attrname.equals("priority"))){
			Serializable[] params = { (Serializable) attrname.toString() };
			throw new ApprovalPolicyServiceException("IAM-2050529",
					LRB.DEFAULT.getString("IAM-2050529",params), params);
		}	
		//if ApprovalScope Is ALLSCOPE
		if (attrname.equals("approvalScope")) {
			// When the value is the ALL_SCOPE constant, the clause matches policies that store no
			// approval scope.
			if (value == ApprovalPolicy.ALL_SCOPE)
				return expression = new ExpressionBuilder().get("approvalScope").isNull();
			else {
				Set<String> scopeset = new HashSet<String>();
				// An approvalScope clause needs a scopeType clause earlier in the same search
				// (IAM-2050526 otherwise), and that clause must have used EQUAL (IAM-2050530
				// otherwise). Resource, role and application-instance scopes also require EQUAL on
				// the scope value itself (IAM-2050528).
				if (scopeTypeValue != null) {
					if (assotypecomparator == SearchCriteria.Operator.EQUAL) {
						//resource, role and application instance scopes only support EQUAL.
						if ((scopeTypeValue.compareTo(ApprovalPolicy.RESOURCE_SCOPETYPE) == 0
								|| scopeTypeValue.compareTo(ApprovalPolicy.ROLE_SCOPETYPE) == 0
								|| scopeTypeValue.compareTo(ApprovalPolicy.APP_INSTANCE_SCOPETYPE) == 0
								)
								&& operator != SearchCriteria.Operator.EQUAL)
							throw new ApprovalPolicyServiceException("IAM-2050528", LRB.DEFAULT.getString("IAM-2050528"), null);

						//process for each SCOPE TYPE.
						if (scopeTypeValue.compareTo(ApprovalPolicy.ORGANIZATION_SCOPETYPE) == 0) {
							// The scope value is a name. It is turned into the keys that match it
							// for the recorded scope type, and policies whose stored scope is one
							// of those keys match. Organization is the only scope type whose
							// lookup receives the clause's own operator, which may be other than
							// EQUAL.
							scopeset = getOrgKeys((String) value, operator);
						} else if (scopeTypeValue.compareTo(ApprovalPolicy.RESOURCE_SCOPETYPE) == 0) {
							scopeset = getResourceKeys((String) value);
						} else if (scopeTypeValue.compareTo(ApprovalPolicy.ROLE_SCOPETYPE) == 0) {
							scopeset = getRoleKeys((String) value);
						}  else if (scopeTypeValue.compareTo(ApprovalPolicy.APP_INSTANCE_SCOPETYPE) == 0) {
							scopeset = getAppInstanceKeys((String) value);
						}else {
							throw new ApprovalPolicyServiceException("IAM-2050527", LRB.DEFAULT.getString("IAM-2050527"), null);
						}
						// With no matching keys, the set gets a single "-1" so the IN list is
						// never empty.
						if (scopeset.size() == 0)
							scopeset.add("-1");
						return expression = new ExpressionBuilder().get("approvalScope").in(scopeset);
					} else {
						throw new ApprovalPolicyServiceException("IAM-2050530", LRB.DEFAULT.getString("IAM-2050530"), null);
					}

				} else {
					throw new ApprovalPolicyServiceException("IAM-2050526", LRB.DEFAULT.getString("IAM-2050526"), null);
				}
			}
		} 
		// Every other attribute is compared on the upper-cased column, to pair with the
		// upper-casing of string values in getConditionExpression.
		expression = builder.get((String) attrname).toUpperCase();
			// A scopeType value, given as a Long or as numeric text, is stored with its operator
			// for later approvalScope clauses and must be one of the four known scope types. Any
			// failure here, including text that is not a number, is logged and rethrown as
			// IAM-2050527.
			if (attrname.equals("scopeType")) {
			try {
				if (value instanceof Long)
					scopeTypeValue = (Long) value;
				else
					scopeTypeValue = new Long((String) value);
				assotypecomparator = operator;
				if (scopeTypeValue.compareTo(ApprovalPolicy.ORGANIZATION_SCOPETYPE) != 0
						&& scopeTypeValue.compareTo(ApprovalPolicy.RESOURCE_SCOPETYPE) != 0
						&& scopeTypeValue.compareTo(ApprovalPolicy.ROLE_SCOPETYPE) != 0
						&& scopeTypeValue.compareTo(ApprovalPolicy.APP_INSTANCE_SCOPETYPE) != 0
						) {
					throw new ApprovalPolicyServiceException("IAM-2050527", LRB.DEFAULT.getString("IAM-2050527"),
							null);
				}
				expression = getConditionExpression(expression, scopeTypeValue, operator);
			} catch (Exception ex) {
				RequestLogger.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
				throw new ApprovalPolicyServiceException("IAM-2050527", LRB.DEFAULT.getString("IAM-2050527"),
						null);
			}

		} else {
			expression = getConditionExpression(expression, value, operator);
		}

		return expression;
	}

	/**
	 * '*' in string values becomes '%'. String EQUAL and NOT_EQUAL become LIKE and NOT LIKE on the
	 * upper-cased value, so "pol*" matches "Policy1" through the upper-cased column. Non-string
	 * values use plain equality, and the ordering operators pass the value through unchanged.
	 */
	private Expression getConditionExpression(Expression expression, Object value, SearchCriteria.Operator operator) {
		if(value instanceof String){
			value = ((String) value).replace('*','%');
			
		}
		if (operator == SearchCriteria.Operator.EQUAL) {
			if (value instanceof String) {
				String strvalue = value.toString().toUpperCase();
				return expression.like(strvalue);
			} else {
				return expression.equal(value);
			}
		} else if (operator == SearchCriteria.Operator.NOT_EQUAL) {
			if (value instanceof String) {
				String strvalue = value.toString().toUpperCase();
				return expression.notLike(strvalue);
			} else {
				return expression.notEqual(value);
			}
		} else if (operator == SearchCriteria.Operator.GREATER_THAN) {
			return expression.greaterThan(value);
		} else if (operator == SearchCriteria.Operator.LESS_THAN) {
			return expression.lessThan(value);
		} else if (operator == SearchCriteria.Operator.GREATER_EQUAL) {
			return expression.greaterThanEqual(value);
		} else if (operator == SearchCriteria.Operator.LESS_EQUAL) {
			return expression.lessThanEqual(value);
		}
		return expression;
	}

	/**
	 * Collects the keys of roles whose name or display name equals the given text, asking only for
	 * the key attribute. Failures are logged as warnings and give an empty or partial set.
	 */
	private Set<String> getRoleKeys(String roleName) {
		List<Role> roles = null;
		Set<String> ugpkeys = new HashSet<String>();
		SearchCriteria criteria1 = new SearchCriteria(RoleManagerConstants.ROLE_NAME, roleName,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria2 = new SearchCriteria(RoleManagerConstants.ROLE_DISPLAY_NAME, roleName,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria criteria = new SearchCriteria(criteria1, criteria2, SearchCriteria.Operator.OR);
		HashSet<String> searchAttributes = new HashSet<String>();
		searchAttributes.add(RoleManagerConstants.ROLE_KEY);
		try {
			RoleManager rolemngr = Platform.getService(RoleManager.class);
			roles = rolemngr.search(criteria, searchAttributes, null);
			if (roles != null && roles.size() > 0) {
				for (Role role : roles) {
					ugpkeys.add((String) role.getAttribute(RoleManagerConstants.ROLE_KEY));
				}
			}
		} catch (Exception ex) {
			Serializable[] params = { (Serializable) roleName};
			RequestLogger.LOGGER.log(Level.WARNING,"IAM-2050552",params);
			RequestLogger.LOGGER.log(Level.WARNING, "Exception :", ex);
		}
		return ugpkeys;
	}

	/**
	 * Looks up organizations by name with the given operator, asking only for act_key, and
	 * collects their entity ids. A failure logs a warning and returns whatever was collected up to
	 * that point.
	 */
	@SuppressWarnings("unchecked")
	private Set<String> getOrgKeys(String orgName, SearchCriteria.Operator operator) {
		Set<String> orgkeys = new HashSet<String>();
		String searchattribute;
		OrganizationManager orgm;
		List<Organization> orgs = null;
		SearchCriteria criteria;
		try {
			searchattribute = "act_key";
			orgm = Platform.getService(OrganizationManager.class);
			Set searchAttrs = new HashSet();
				searchAttrs.add(searchattribute);
			criteria = new SearchCriteria("Organization Name", (Object) orgName, operator);
			orgs = orgm.search(criteria, searchAttrs, null);
			for (Organization org : orgs) {
				orgkeys.add(org.getEntityId());
			}
		} catch (Exception e) {
			RequestLogger.LOGGER.log(Level.WARNING, "Exception :", e);
		}
		return orgkeys;
	}
	
	/**
	 * Fetches the helper plugin from the registry on each call and asks it for the resource name
	 * of a key. On PluginException it logs and returns null.
	 */
	private String getResourceName(String objkey) {
		String objName = null;

		try {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			provHelperPlugin = (RequestProvHelper) pluginRegistry.getPluginInstance(RequestProvHelper.class.getName(), provHelperPluginName);

			objName = provHelperPlugin.getResourceName(objkey);
		} catch (PluginException pe) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050519", pe);
			Serializable[] params = { (Serializable) pe };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050519", params);
		}
		return objName;
	}

	/**
	 * Uses the same plugin lookup to return the resource keys for a search value; it returns null
	 * when the plugin cannot be obtained.
	 */
	private Set<String> getResourceKeys(String searchvalue) {
		Set<String> resKeys = null;

		try {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			provHelperPlugin = (RequestProvHelper) pluginRegistry.getPluginInstance(RequestProvHelper.class.getName(),
					provHelperPluginName);

			resKeys = provHelperPlugin.getResourceKeys(searchvalue);
		} catch (PluginException pe) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050519", pe);
			Serializable[] params = { (Serializable) pe };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050519", params);
		}
		return resKeys;
	}

	/**
	 * Returns the application instance name for a key. Unlike the other plugin helpers, it catches
	 * any exception, logs it and returns null.
	 */
	private String getApplicationInstanceName(String applicationInstanceKey) {
		String applicationInstanceName = null;

		try {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			provHelperPlugin = (RequestProvHelper) pluginRegistry.getPluginInstance(RequestProvHelper.class.getName(),
					provHelperPluginName);
			applicationInstanceName = provHelperPlugin.getAppInstanceName(applicationInstanceKey);
		} catch (Exception ex) {
			Serializable[] params = { (Serializable) ex };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050519", params);
		}
		return applicationInstanceName;
	}
	
	/**
	 * Returns the application instance keys for a name through the plugin; it returns null when
	 * the plugin cannot be obtained.
	 */
	private Set<String> getAppInstanceKeys(String appInstanceNm) {
		Set<String> appInstanceKeys = null;

		try {
			PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
			provHelperPlugin = (RequestProvHelper) pluginRegistry.getPluginInstance(RequestProvHelper.class.getName(),
					provHelperPluginName);
			appInstanceKeys = provHelperPlugin.getApplicationInstanceKeys(appInstanceNm);
		} catch (PluginException pe) {
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050519", pe);
			Serializable[] params = { (Serializable) pe };
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050519", params);
		}
		return appInstanceKeys;
	}
	
	
}
