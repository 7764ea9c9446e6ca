package oracle.iam.request.approval.evaluation.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.policyengine.api.PolicyTypeManager;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyConstants;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder;
import oracle.iam.request.approval.evaluation.WorkflowPolicy;
import oracle.iam.request.approval.evaluation.exception.PolicyEngineInputVOBuilderException;
import oracle.iam.request.approval.evaluation.exception.WorkflowPolicyEvaluationException;
import oracle.iam.request.approval.evaluation.vo.WorkflowPolicyEnum;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestEntity;

@SuppressWarnings("restriction")
public class WorkflowPolicyEvaluationUtil {

	/*
	 * This is the key against which returned value from evaluation of workflow-policy is stored.
	 */
	public static final String WFPOLICY_EVAL_OUTCOME_KEY = "workflow";

	/**
	 * Eagerly created singleton; the static initializer below runs after this field, so the policy
	 * cache is filled once when the class loads.
	 */
	private static WorkflowPolicyEvaluationUtil wfPolicyEvalUtil = new WorkflowPolicyEvaluationUtil();

	//Map of Workflow Policies against policy name as key
	private static Map<String, WorkflowPolicy> workflowPolicies = new HashMap<String, WorkflowPolicy>();	

	private static final String OPERATION_POLICY_INPUT = "operation"; 	

	private WorkflowPolicyEvaluationUtil() {}

	public static WorkflowPolicyEvaluationUtil getInstance() {
		return wfPolicyEvalUtil;
	}

	static {
		// Loading happens once per class load; if it fails, the map stays empty and every lookup
		// falls through to NO_MATCH_FOUND, because loadWorkflowPolicies logs and swallows the
		// exception.
		loadWorkflowPolicies();
	}

	/**
	 * Returns the workflow ID from the matching workflow policy, or "NO_MATCH_FOUND" when the
	 * operation cannot be read, no policy matches, or evaluation yields no String outcome.
	 * Evaluation errors are rethrown rather than mapped to NO_MATCH_FOUND.
	 */
	public String getApprovalWorkflowId(Request request) throws WorkflowPolicyEvaluationException {

		RequestLogger.LOGGER.entering(this.getClass().getName(), "getApprovalWorkflowId");

		String operation = null;

		try {
			operation = getOperation(request);
		}
		catch (RequestServiceException rse) {
			Serializable params[] = {rse.getMessage()};
			RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2053034", params), rse);
			
			//NO_match_found is returned so that default approval workflow will be invoked.
			return "NO_MATCH_FOUND";
		}

		// The bulk flag picks the "Bulk "-prefixed policy name, so the same operation can map to
		// two different policies.
		WorkflowPolicy policy = getApplicableWorkflowPolicy(operation, isBulkRequest(request));

		// A policy whose type id was not among the loaded workflow policy types has a null type
		// and is treated as not applicable.
		if(policy != null && policy.getType() != null) {
			String workflowID = evaluateWorkflowPolicy(policy, request);

			RequestLogger.LOGGER.fine("Workflow Policy evaluation Returning workflow ID: "+workflowID);

			String requestType = "";
			if(isBulkRequest(request))
				requestType = "Bulk ";		

			//NO_MATCH_FOUND means a workflow policy exists for the given operation
			//but its evaluation gave no match
			if(workflowID != null && "NO_MATCH_FOUND".equals(workflowID)){
				RequestLogger.LOGGER.warning(
						"Workflow Policy is not configured properly for request type :"+requestType+" "+
								operation+", RequestID : "+request.getRequestID()+"."+
								"Please configure apporpriate  workflow policy at Admin UI and notify user to re-raise the request.");
			}

			RequestLogger.LOGGER.exiting(this.getClass().getName(), "getApprovalWorkflowId");
			return workflowID;   
		}
		else {
			Serializable params[] = {operation};
			RequestLogger.LOGGER.warning(LRB.DEFAULT.getString("IAM-2053033", params));
		}

		//No applicable workflow policy found for given operation;
		//the default workflow will be used.
		return "NO_MATCH_FOUND";
	}


	/**
	 * Heterogeneous requests are never looked up under a "Bulk " key, even when they are bulk; for
	 * example a bulk "Create User" looks up "Bulk Create User".
	 */
	private WorkflowPolicy getApplicableWorkflowPolicy(String operation, boolean isBulk){		

		RequestLogger.LOGGER.entering(this.getClass().getName(), "getApplicableWorkflowPolicy");

		WorkflowPolicy policy = null;

		if(isBulk && ! "Heterogeneous Request".equalsIgnoreCase(operation)){	
			policy = workflowPolicies.get("Bulk " + operation);
		}
		else{			
			policy = workflowPolicies.get(operation);	
		}	

		RequestLogger.LOGGER.fine("Workflow policy applicable for "+operation+" operation: "+policy);
		RequestLogger.LOGGER.exiting(this.getClass().getName(), "getApplicableWorkflowPolicy");

		return policy;		
	}


	/**
	 * Any failure, including in building the input, is wrapped in
	 * WorkflowPolicyEvaluationException; a missing, null or non-String "workflow" outcome yields
	 * NO_MATCH_FOUND instead.
	 */
	private String evaluateWorkflowPolicy(WorkflowPolicy policy, Request request) throws WorkflowPolicyEvaluationException {

		RequestLogger.LOGGER.entering(this.getClass().getName(), "evaluateWorkflowPolicy");

		PolicyManagerInternal policyManager = Platform.getService(PolicyManagerInternal.class);

		String workflowID = "NO_MATCH_FOUND";

		try {        
			//Build inputVO based on type of top level path elements in workflow policy type
			ValueObject inputVO = buildInputVO(policy, request);   

			//Evaluate the policy using policy-engine API
			ValueObject policyEvalOutcome = policyManager.evaluate(policy.getId(), inputVO);

			//If policy engine evaluation returns some workflow ID
			//then return that workflow ID.
			//Otherwise NO_MATCH_FOUND is returned indicating
			//that 'no match found' happened while evaluating workflow policy.
			if(policyEvalOutcome != null && policyEvalOutcome.containsKey(WFPOLICY_EVAL_OUTCOME_KEY) &&
					policyEvalOutcome.get(WFPOLICY_EVAL_OUTCOME_KEY) != null &&
					policyEvalOutcome.get(WFPOLICY_EVAL_OUTCOME_KEY) instanceof String){

				workflowID = (String)policyEvalOutcome.get(WFPOLICY_EVAL_OUTCOME_KEY);            

				RequestLogger.LOGGER.fine((request.getRequestID()==null?"":("RequestID: "+request.getRequestID()+"."))+"Evaluated Workflow policy: "+policy.getName()+", Returning workflow: "+workflowID);            
			}
		}
		catch (Exception e){
			Serializable params[] = {policy.getName(), e.getMessage()};
			RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053021", params), e);

			throw new WorkflowPolicyEvaluationException(LRB.DEFAULT.getString("IAM-2053021", params), e);
		}     

		RequestLogger.LOGGER.exiting(this.getClass().getName(), "evaluateWorkflowPolicy");

		return workflowID;		

	}


	/**
	 * The policy name is stored as the "operation" input, and the matching top path element is
	 * skipped, so builders never overwrite it. Each builder receives the VO returned by the
	 * previous one, so builder order follows the policy type's element order.
	 */
	private ValueObject buildInputVO(WorkflowPolicy policy, Request request) throws PolicyEngineInputVOBuilderException
	{	
		RequestLogger.LOGGER.entering(this.getClass().getName(), "buildInputVO");

		ValueObject inputVO = new ValueObject();	

		PolicyType policyType = policy.getType();

		inputVO.put(OPERATION_POLICY_INPUT, policy.getName());

		for(PathElement allowedElement : policyType.getAllowedTopPathElements()){

			//'operation' has already been put into the input
			if(OPERATION_POLICY_INPUT.equalsIgnoreCase(allowedElement.getName())){
				continue;
			}		

			PolicyEngineInputVOBuilder inputVOBuilder = 
					PolicyEngineInputVOBuilderFactory.getInputVOBuilder(allowedElement, policyType.getName());

			inputVO = inputVOBuilder.buildVO(inputVO, request);
		}	  

		RequestLogger.LOGGER.fine("Final inputVO: ");
		InputVOBuilderUtil.printInputVO(inputVO);

		RequestLogger.LOGGER.exiting(this.getClass().getName(), "buildInputVO");

		return inputVO;		
	}


	private String getOperation(Request request) throws RequestServiceException {

		return RequestUtil.getInstance().getRequestType(request);
	}


	private static void loadWorkflowPolicies() {

		RequestLogger.LOGGER.entering(WorkflowPolicyEvaluationUtil.class.getName(), "loadWorkflowPolicies");

		PolicyManagerInternal policyMgr =
				Platform.getService(PolicyManagerInternal.class);

		try {
			//Policies are linked to their policy types,
			//hence load policy types before searching for policies.
			Map<String, PolicyType> workflowPolicyTypes = loadWorkflowPolicyTypes();

			List<Policy> policies = null;          

			//Key is workflow policy name and value is operation name
			Map<String, String> policyNameToOperationMap = new HashMap<String, String>();

			// In LDAP-provider mode only policies marked compatible are searched and expected.
			boolean isXEMode = OIMEnv.isLDAPDataProvider();
			SearchCriteria sc = null;
			int policyCount = 0;
			for(WorkflowPolicyEnum policy : WorkflowPolicyEnum.values()){

				//In XE mode, some workflow policies are not required.
				//So this adds only required workflow policies
				//in search filter
				if((isXEMode && policy.isCompatibleWithOIMMode()) || !isXEMode){
					// The first match starts the criteria and each later one is ORed onto it,
					// giving name=a OR name=b OR ...
					if(policyCount == 0){
						sc = new SearchCriteria("name",
								policy.getName(),
								SearchCriteria.Operator.EQUAL);

					}
					else{
						//create criteria by combining old search criteria with new criteria
						//and using 'OR' operator
						SearchCriteria sc1 = new SearchCriteria("name",
								policy.getName(),
								SearchCriteria.Operator.EQUAL);
						sc = new SearchCriteria(sc, sc1, SearchCriteria.Operator.OR);
					}
					policyNameToOperationMap.put(policy.getName(), policy.getOperationName());
					policyCount++;
				}        		
			}		

			// If no enum entry qualified, sc is still null here.
			policies = policyMgr.search(sc, null, null);

			if(policies == null || policies.isEmpty()){
				RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2053024"));

				throw new WorkflowPolicyEvaluationException(LRB.DEFAULT.getString("IAM-2053024"));
			}

			// Policies are keyed by name; a later duplicate name replaces the earlier entry. The
			// operation name is null for any returned name not put into the map above.
			for(Policy policy : policies){

				WorkflowPolicy wfPolicy = new WorkflowPolicy();
				wfPolicy.setName(policy.getName());
				wfPolicy.setId(policy.getEntityId());				
				wfPolicy.setOperationName(policyNameToOperationMap.get(policy.getName()));
				wfPolicy.setType(workflowPolicyTypes.get(policy.getTypeId()));

				workflowPolicies.put(policy.getName(), wfPolicy);
			}

			RequestLogger.LOGGER.fine("The following Workflow Policies have been loaded:\n"+workflowPolicies.values());
			RequestLogger.LOGGER.fine("No. of workflow polices found: "+workflowPolicies.size()+" & Expected: "+policyCount);        	
		}
		catch (Exception e) {
			Serializable params[] = {e.getMessage()};
			RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2053020", params), e);        	
		}

		RequestLogger.LOGGER.exiting(WorkflowPolicyEvaluationUtil.class.getName(), "loadWorkflowPolicies");
	}



	/**
	 * Keyed by entity id rather than name, because policies refer to their type by getTypeId. An
	 * empty result throws, which aborts policy loading.
	 */
	private static Map<String, PolicyType> loadWorkflowPolicyTypes() throws WorkflowPolicyEvaluationException {

		RequestLogger.LOGGER.entering(WorkflowPolicyEvaluationUtil.class.getName(), "loadWorkflowPolicyTypes");

		Map<String, PolicyType> workflowPolicyTypes = new HashMap<String, PolicyType>();

		try {
			PolicyTypeManager policyTypeMgr = Platform.getService(PolicyTypeManager.class);       

			int workflowPTCount = 0;
			SearchCriteria sc = null;	
			// Builds the same OR chain of name criteria as for policies, one term per workflow
			// policy type constant.
			for(PolicyConstants.WorkflowPolicyType type : PolicyConstants.WorkflowPolicyType.values()){

				if(workflowPTCount == 0){
					sc = new SearchCriteria("name",
							type.getName(),
							SearchCriteria.Operator.EQUAL);

				}
				else{
					//create criteria by combining old search criteria with new criteria
					//and using 'OR' operator
					SearchCriteria sc1 = new SearchCriteria("name",
							type.getName(),
							SearchCriteria.Operator.EQUAL);
					sc = new SearchCriteria(sc, sc1, SearchCriteria.Operator.OR);
				}
				workflowPTCount++;

			}

			List<PolicyType> workflowPTs = policyTypeMgr.search(sc, null, null);

			if(workflowPTs == null || workflowPTs.isEmpty()){
				RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2053023"));
				throw new WorkflowPolicyEvaluationException(LRB.DEFAULT.getString("IAM-2053023"));
			}

			for(PolicyType type : workflowPTs){
				workflowPolicyTypes.put(type.getEntityId(), type);         	
			}
			RequestLogger.LOGGER.fine("The following Workflow Policy types have been loaded:\n"+workflowPolicyTypes.keySet());
			RequestLogger.LOGGER.fine("No. of workflow policy types found: "+workflowPolicyTypes.size()+" & Expected: "+workflowPTCount);        	
		}
		catch (Exception e) {
			Serializable params[] = {e.getMessage()};
			RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2053022", params), e);
			throw new WorkflowPolicyEvaluationException(LRB.DEFAULT.getString("IAM-2053022", params), e);
		}              

		RequestLogger.LOGGER.exiting(WorkflowPolicyEvaluationUtil.class.getName(), "loadWorkflowPolicyTypes");

		return workflowPolicyTypes;
	}

	/**
	 * This function determines whether the passed request is 'Bulk-type' request or not.
	 * It checks the 'Beneficiary' entities and the 'Target-Entities' in request details.
	 * If count of these entities is > 1, or both are present, then it is a bulk request.
	 * 
	 * @param request
	 * @return boolean
	 */
	boolean isBulkRequest(Request request){
		boolean beneficiaryExists = false;
		if((request.getBeneficiaries() != null) && (request.getBeneficiaries().size() > 0)) {

			List<Beneficiary> beneficiaries = request.getBeneficiaries();

			if(beneficiaries.size() > 1)
				return true;
			List<RequestBeneficiaryEntity>  entities =null;
			for(Beneficiary beneficiary:beneficiaries){
				entities = beneficiary.getTargetEntities();
				// Assumes each beneficiary's target-entity list is non-null.
				if(entities.size() > 1)
					return true;	
				//we should not return yet as other beneficiary may contain > 1 requestbeneficiary entity.
				beneficiaryExists = true;
			}	

		}
		if((request.getTargetEntities() != null) && (request.getTargetEntities().size() > 0)) {
			List<RequestEntity>  entities = request.getTargetEntities();			
			// Multiple target entities, or target entities together with a beneficiary,
			// are considered a bulk request
			
			if(entities.size() > 1 || beneficiaryExists)
				return true;	
		}
		
		return false;
	}
}
