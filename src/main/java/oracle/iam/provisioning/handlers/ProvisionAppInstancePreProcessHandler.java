/*
 * Pre-process handler for application-instance provisioning. initialize looks up the request,
 * provisioning and internal request services. execute sets and then clears the encrypted user key,
 * fails the event if setting it throws, and returns an empty EventResult. The private helpers
 * search the beneficiary's accounts for the orchestration's instance in up to three status passes.
 * On the first account whose request has dependent requests, they make each given dependent
 * request depend on that account's request and close the current request.
 */
package oracle.iam.provisioning.handlers;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.vo.Request;

public class ProvisionAppInstancePreProcessHandler implements PreProcessHandler {
	/**
	 * These service fields are null until initialize runs, and the helpers below use them
	 * directly.
	 */
	RequestService requestService;
	ProvisioningService provisioningService;
	RequestInternalService requestInternalService;
	
	/**
	 * Statuses counted as failed fulfilment; the set is unmodifiable, so adding to it throws
	 * UnsupportedOperationException.
	 */
	public static final Set<String> failedRequestStatusSet = createFailedRequestStatusSet();
	
	private static Set<String> createFailedRequestStatusSet() {
		Set<String> accountStatusSet = new HashSet<String>();
		accountStatusSet.add("Request Approved Fulfillment Failed");
		accountStatusSet.add("Request Approved Fulfillment Rejected");
		accountStatusSet.add("Request Approved Fulfillment Failed After Max Retry");
		
		return Collections.unmodifiableSet(accountStatusSet);
	}
	
    public void initialize(HashMap<String, String> arg0)
    {
        requestService = Platform.getService(RequestService.class);
        provisioningService = Platform.getService(ProvisioningService.class);
        requestInternalService = Platform.getService(RequestInternalService.class);

    }

    /**
     * The returned EventResult is new and empty. A failure to set the key is logged with the
     * current request id and rethrown as an EventFailedException, and the key is cleared in
     * finally either way.
     */
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        oracle.iam.provisioning.spi.__.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId,
                orchestration });
        String requestId = ProvisioningUtil.getRequestId();
        EventResult eventResult = new EventResult();

        try {
            APIUtils.setEncryptedUserKeyInContext();
        } catch (Exception e) {
            String errorCode = "IAM-4060048";
            Serializable[] params = { this.getClass().getName(), requestId, e.getMessage() };
            oracle.iam.provisioning.spi.__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
            throw ProvisioningUtil.createEventFailedException(errorCode, null, this.getClass().getName(), e, params);
        } finally {
            APIUtils.clearEncryptedUserKeyFromContext();
        }
        return eventResult;
    }

    /**
     * Runs up to three searches in order and stops at the first that resets a dependency:
     * provisioned or enabled, then disabled, then provisioning. Only the first two passes also
     * write the account id into the dependent requests. Returns false when no pass matches.
     */
    private boolean updateDependRequests(Orchestration orchestration, List<Request> dependentRequests) throws Exception
    {
    	HashMap orchParameters = orchestration.getParameters();
        String beneficiaryKey = (String) orchParameters
                .get("BeneficiaryKey");
        String appInstanceKey = (String) orchParameters
                .get("AppInstanceKey");
        
        // Every pass ANDs this instance-key condition with an account-status condition.
        SearchCriteria criteria1 = new SearchCriteria(
                "appInstanceKey", appInstanceKey, SearchCriteria.Operator.EQUAL);
        
    	SearchCriteria criteria2 = new SearchCriteria(ProvisioningConstants.AccountSearchAttribute.ACCOUNT_STATUS.getId(), ProvisioningConstants.ObjectStatus.PROVISIONED.getId(), SearchCriteria.Operator.EQUAL);
        SearchCriteria criteria3 = new SearchCriteria(ProvisioningConstants.AccountSearchAttribute.ACCOUNT_STATUS.getId(), ProvisioningConstants.ObjectStatus.ENABLED.getId(), SearchCriteria.Operator.EQUAL);
        // This combined condition means provisioned OR enabled, which is then ANDed with the
        // instance key.
        SearchCriteria criteria4 = new SearchCriteria(criteria2, criteria3, SearchCriteria.Operator.OR);
        SearchCriteria criteria = new SearchCriteria(criteria1, criteria4, SearchCriteria.Operator.AND);
        
        List<Account> accounts =  provisioningService.getAccountsProvisionedToUser(beneficiaryKey,criteria,null,false);
        if(resetRequestDependency(dependentRequests, accounts, true)) {
        	return true;
        }
        
        SearchCriteria criteria5 = new SearchCriteria(ProvisioningConstants.AccountSearchAttribute.ACCOUNT_STATUS.getId(), ProvisioningConstants.ObjectStatus.DISABLED.getId(), SearchCriteria.Operator.EQUAL);
        criteria = new SearchCriteria(criteria1, criteria5, SearchCriteria.Operator.AND);
        accounts =  provisioningService.getAccountsProvisionedToUser(beneficiaryKey,criteria,null,false);
        if(resetRequestDependency(dependentRequests, accounts, true)) {
        	return true;
        }
        
        SearchCriteria criteria6 = new SearchCriteria(ProvisioningConstants.AccountSearchAttribute.ACCOUNT_STATUS.getId(), ProvisioningConstants.ObjectStatus.PROVISIONING.getId(), SearchCriteria.Operator.EQUAL);
        criteria = new SearchCriteria(criteria1, criteria6, SearchCriteria.Operator.AND);
        accounts =  provisioningService.getAccountsProvisionedToUser(beneficiaryKey,criteria,null,false);
        if(resetRequestDependency(dependentRequests, accounts, false)) {
        	return true;
        }
        

        return false;
    }
    
    /**
     * Acts on the first account that has a non-empty request key whose request lists dependent
     * requests, then returns true; later accounts are not examined. A provisioning account whose
     * request status is in failedRequestStatusSet is skipped. Example: account A has no request
     * key and account B has request R with dependents; A is skipped, R becomes the dependency of
     * every dependent request, and the current request is closed.
     */
    private boolean resetRequestDependency(List<Request> dependentRequests, List<Account> accounts, boolean updateAccountID) throws Exception {
    	for(Account account: accounts) {
    		if(account.getRequestKey() != null && !account.getRequestKey().isEmpty() && hasCartLevelDependency(account.getRequestKey())) {
    			if(account.getAccountStatus().equals(ProvisioningConstants.ObjectStatus.PROVISIONING.getId())) {
    				String requestKey = account.getRequestKey();
    				Request request = APIUtils.getRequestVOFromRequestKey(requestKey);
        			if(failedRequestStatusSet.contains(request.getRequestStatus())) {
        				// Request has failed, so its dependency is not reset
        				continue;
        			}
    			}
    			
    			if(updateAccountID) {
    				ProvisioningUtil.updateDependentRequests(dependentRequests, account.getAccountID());
    			}
    		
	    		for (Request dependentRequest : dependentRequests) {
	    			requestInternalService.setDependsOnRequest(dependentRequest.getRequestID(), account.getRequestKey());
	    		}
	    		// The request closed is the one ProvisioningUtil.getRequestId returns, not the
	    		// account's request.
	    		requestInternalService.updateRequestStageAndStatus(ProvisioningUtil.getRequestId(), "Request Closed");
	    		return true;
	    	}
    	}
    	return false;
    }
    
    /**
     * True when the request service lists at least one dependent request for the given id.
     */
    private boolean hasCartLevelDependency(String requestId) throws Exception {
    	if(!(requestService.getDependentRequests(requestId).isEmpty())) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Bulk orchestration throws a RuntimeException on every call.
     */
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration arg2) {
        throw new RuntimeException("Operation not supported");
    }

    public void compensate(long arg0, long arg1, AbstractGenericOrchestration arg2) {
    }

    public boolean cancel(long arg0, long arg1, AbstractGenericOrchestration arg2) {
        return false;
    }
}
