/*
 * Runs before a request is processed when no account has been identified for it, and links the
 * request to an account request it must wait on. execute loads the current request from the id
 * that ProvisioningUtil supplies. If the request already depends on another one, it lets
 * processing go on when that request is completed, and otherwise marks it waiting again. If there
 * is no dependency yet, it tries in turn a sibling under the same bulk parent that already depends
 * on a matching account-provision request, then a pending account request for the user and
 * application instance, and finally creates a new account request and starts its workflow outside
 * the current transaction. Each waiting path records the status "Request Awaiting Dependent
 * Request Completion" and the event id, then returns null.
 */
package oracle.iam.provisioning.handlers;

import static oracle.iam.provisioning.spi.__.LOGGER;

import com.thortech.xl.dataobj.APIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningServiceInternal;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.request.api.RequestInternalService;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestData;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 *If the current request does not have an account which can support the entitlement provisioning,
 *it sets a dependency on an account request.
 *
 * The class is a PreProcessHandler. It does the following in execute method
 *1. Find out if there are any bulk sibling requests which create the required dependent account request
 *2.1 If yes, then set the dependency on the found sibling dependent request and return from the execute method.
 *2.2 If no, then check if a pending account request exists for the user and application instance.
 *
 *3.1 If a pending account request exists, set dependency and return from execute method.
 *3.2 If no pending account request exists, then create an account request, set dependency and invoke SOA for it.
 *
 */
public class AccountIdentifyPreProcessHandler implements PreProcessHandler, ConditionalEventHandler {
	
    public AccountIdentifyPreProcessHandler() {
        
    }
    
   
    
    /**
     * No parameters are read.
     */
    public void initialize(HashMap<String, String> parameters) {
    }
    
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId, orchestration });
        HashMap orchParameters = null;
        String dependencyCase = null;
        String parentRequestId = null;
        String dependsOnRequestID = null;
        String appInstanceKey = null;
        String userId = null;
        String requestId = null;
        String siblingDependentAppInstRequest = null;
        Serializable[] params = null;
        
        try {
        	
        	// The encrypted user key is put in the thread context for the service calls below. The
        	// finally block removes it whether execute returns or throws.
        	APIUtils.setEncryptedUserKeyInContext();
        	
            orchParameters = orchestration.getParameters();
            RequestInternalService requestIntService = Platform.getService(RequestInternalService.class);
            // DependencyCase decides whether the dependency search runs at all. The value
            // "Multiple Accounts Target Not Identified" skips it.
            dependencyCase = (String) orchParameters.get("DependencyCase");
            LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"DependencyCase: "+dependencyCase);
            
            // A failed lookup inside getRequestDetails raises an event-failed exception. A null
            // request id instead raises a plain Exception, which the generic catch wraps as
            // IAM-4060040.
            Request request =  getRequestDetails();
            requestId = request.getRequestID();
            if(requestId == null){
              String errorCode = "IAM-4060042"; 
              LOGGER.logp(Level.SEVERE,this.getClass().getName(), METHOD_NAME,errorCode);
              throw new Exception(errorCode);
            }
            dependsOnRequestID = request.getDependsOnRequestId();
            LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"dependsOnRequestID: "+dependsOnRequestID);
            
            // A null or empty dependsOn id means no dependency has been set yet. The else branch
            // handles requests that already have one.
            if (dependsOnRequestID == null || dependsOnRequestID.equals("")) {
                // Request being processed is not dependent on another request
                if (dependencyCase.equals("Multiple Accounts Target Not Identified")) {
                    LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"Dependency case is Multiple Accounts Target Not Identified "
                                                                                      + "Updating :requestId: "+requestId+" eventId: "+eventId);
                    // In the multiple-accounts case the request is marked waiting and given this
                    // event id first. Then SOA availability is checked, and the
                    // provide-information workflow is started for the current request itself, with
                    // no account request created.
                    updateRequestStatusAndEventId(requestId, eventId, requestIntService);
                        ProvisioningUtil.checkSOA(null, "IAM-4062114");
                      
                         LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"Before Invoking SOA for requestId: "+requestId);
                    invokeSOAWithoutTransaction(requestId);
                    LOGGER.logp(Level.INFO,this.getClass().getName(),METHOD_NAME,"After invoking SOA for requestId: "+requestId);
                    return null;
                }
                // Only a request with a parent takes part in the sibling search. Without one,
                // siblingDependentAppInstRequest stays null and the pending-request check runs.
                Request parentRequest = request.getParentRequest();
                appInstanceKey = (String) orchParameters.get("AppInstanceKey");
                userId = (String) orchParameters.get("BeneficiaryKey");
                if (parentRequest != null) {
                    parentRequestId = parentRequest.getRequestID();
                    LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"Bulk parent request id is"+parentRequestId);
                    siblingDependentAppInstRequest =
                            findSiblingDependentApplicationInstanceRequest(appInstanceKey, userId, parentRequestId);
                }
                if (siblingDependentAppInstRequest != null && !siblingDependentAppInstRequest.equals("")) {
                    // Sibling request that creates account for the same User has been found. Set Dependency
                    // and wait.
                    LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"Found sibling request with dependency on account request with id "+siblingDependentAppInstRequest);
                    // The dependency is set before the status and event id are recorded, so the
                    // stored status always goes with an existing dependency.
                    requestIntService.setDependsOnRequest(requestId, siblingDependentAppInstRequest);
                    updateRequestStatusAndEventId(requestId, eventId, requestIntService);
                    return null;
                } else {
                    // No sibling request has yet created a dependent account request. Hence search if a pending
                    // account request is present in the system.Else create a dependent request and wait.
                    LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"There is no sibling created dependent account request for current request "+requestId);
                    ProvisioningServiceInternal provisioningServiceInternal =
                      Platform.getService(ProvisioningServiceInternal.class);
                    // Only when no account request is pending for this user and application
                    // instance is a new one created.
                    if (!provisioningServiceInternal.isAccountRequestPending(userId, appInstanceKey)) {
                          // The SOA check runs before anything is created, so if it throws, no
                          // orphan account request exists.
                          ProvisioningUtil.checkSOA(null, "IAM-4062115");
                          // Create an account request and set dependency on the account request.
                        String appInstanceRequest =
                            createAppInstanceRequest(request.getRequesterKey(), appInstanceKey,
                                                     userId, requestIntService);
                        requestIntService.setDependsOnRequest(requestId, appInstanceRequest);
                        updateRequestStatusAndEventId(requestId, eventId, requestIntService);
                        invokeSOAWithoutTransaction(appInstanceRequest);
                        return null;
                    } else {
                        // Get the account request id, set the dependency and wait
                        Request pendingRequest = provisioningServiceInternal.getPendingAccountRequest(userId, appInstanceKey);
                        requestIntService.setDependsOnRequest(request.getRequestID(),
                                                              pendingRequest.getRequestID());
                        updateRequestStatusAndEventId(requestId, eventId, requestIntService);
                        return null;
                    }
                }
            } else {
                 // Complete data for the awaited request is loaded. Its status is compared to
                 // "Request Completed" without regard to case.
                 Request dependsOnRequest = requestIntService.getCompleteRequestData(dependsOnRequestID);
                 if( dependsOnRequest != null && "Request Completed".equalsIgnoreCase(dependsOnRequest.getRequestStatus())){
                    // A completed dependency yields a result with the wait flag off, so the
                    // orchestration continues.
                    EventResult eventResult = new EventResult();
                    eventResult.setProcessingWait(false);        
                    return eventResult;
                 }else {
                     LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"Current request "+requestId+" already depends on "+dependsOnRequestID);
                     // For any other status, or a null request, the request is marked waiting
                     // again and its stored event id is replaced by this event's id.
                     updateRequestStatusAndEventId(requestId, eventId, requestIntService);
                     return null;
                 }
            }

            
        } catch(EventFailedException efe){
			// Event-failed exceptions from the helpers pass through with their own codes. Any
			// other exception is wrapped with IAM-4060040 and the request id.
			throw efe;
		}catch (Exception e) {
        	String errorCode = "IAM-4060040";
            params = new Serializable[] { this.getClass().getName(),  requestId, e.getMessage()};
            LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
            
            throw ProvisioningUtil.createEventFailedException(errorCode,null, this.getClass().getName(), e, params);
        }finally{
        	APIUtils.clearEncryptedUserKeyFromContext();
        }
    }
    
    /**
     * PROPAGATION_NOT_SUPPORTED makes the callback run with any current transaction suspended. The
     * workflow call therefore is not part of the handler's transaction. requestId is final because
     * the anonymous callback captures it.
     */
    private void invokeSOAWithoutTransaction(final String requestId) {
        final RequestInternalService requestIntService =
          Platform.getService(RequestInternalService.class);
        OIMTransactionManager txManager = Platform.getOIMTransactionManager();
        txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);

      txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {
        public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
          requestIntService.invokeProvideInformationWorkflow(requestId);
        }
      });
  }
    
    /**
     * The status is written before the event id. Either call can throw RequestServiceException,
     * which execute wraps as IAM-4060040.
     */
    private void updateRequestStatusAndEventId(String requestId, long eventId,
                                               RequestInternalService requestIntService) throws RequestServiceException{
        String METHOD_NAME = "updateRequestStatusAndEventId";
        LOGGER.entering(this.getClass().getName(), METHOD_NAME);
        requestIntService.updateRequestStatus(requestId,  "Request Awaiting Dependent Request Completion");              
        requestIntService.updateRequestEventID(requestId, eventId);
        LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
    }
    
    /**
     * Uses the basic request data for the id from ProvisioningUtil. A null id is only logged here,
     * and the lookup still runs with it; any exception from the lookup becomes IAM-4060043.
     */
    private Request getRequestDetails(){
        final String METHOD_NAME = "getRequestDetails";
        LOGGER.entering(this.getClass().getName(), METHOD_NAME);
        String requestId = null;
        Request request = null;
        Serializable[] params = null;
        requestId =  ProvisioningUtil.getRequestId();
        if(requestId == null){
          String errorCode = "IAM-4060042"; 
          LOGGER.logp(Level.SEVERE,this.getClass().getName(), METHOD_NAME,errorCode);
        }
        RequestService requestService = Platform.getService(
            RequestService.class);
        try{
          request = requestService.getBasicRequestData(requestId);
        }catch (Exception e) {
          String errorCode = "IAM-4060043";
          params = new Serializable[] { this.getClass().getName(),  requestId, e.getMessage()};
          LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
          
          throw ProvisioningUtil.createEventFailedException(errorCode,null, this.getClass().getName(), e, params);     
        }
        
        LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
        return request;
    }
    
    /**
     * Builds a request for a single User beneficiary with one ApplicationInstance target. The
     * target carries operation PROVISION, the instance name as subtype, and a justification naming
     * the instance. The method returns the new request's id.
     */
    private String createAppInstanceRequest(String requesterKey, String appInstanceKey,
                                            String beneficiaryId,
                                            RequestInternalService reqIntSvc) {
        final String METHOD_NAME = "createAppInstanceRequest";
        LOGGER.entering(this.getClass().getName(), METHOD_NAME);  
        Serializable[] params = null;
        String appInstanceRequest = null;
        try{
        RequestData requestData = new RequestData();
        ApplicationInstanceService appInstService = Platform.getService(ApplicationInstanceService.class);
        // appInstanceKey must parse as a long. A parse error, a failed lookup or a failed
        // createRequest all become IAM-4060041.
        ApplicationInstance appInstance = appInstService.findApplicationInstanceByKey(Long.parseLong(appInstanceKey));
        String appInstanceName = appInstance.getApplicationInstanceName();
        RequestBeneficiaryEntity requestEntity = new RequestBeneficiaryEntity();
        requestEntity.setRequestEntityType(OIMType.ApplicationInstance);
        requestEntity.setEntitySubType(appInstanceName);
        requestEntity.setEntityKey(appInstanceKey);
        requestEntity.setOperation("PROVISION");
        List<RequestBeneficiaryEntity> entities = new ArrayList<RequestBeneficiaryEntity>();
        entities.add(requestEntity);
        Beneficiary beneficiary = new Beneficiary();
        beneficiary.setBeneficiaryKey(beneficiaryId);
        beneficiary.setBeneficiaryType("User");
        beneficiary.setTargetEntities(entities);
        List<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();
        beneficiaries.add(beneficiary);

        requestData.setBeneficiaries(beneficiaries);
        requestData.setJustification("System generated account request to enable provisioning of entitlements in application "+appInstanceName);
        appInstanceRequest = reqIntSvc.createRequest(requesterKey, requestData);
        } catch (Exception e) {
          String errorCode = "IAM-4060041";
          params = new Serializable[] { this.getClass().getName(),  e.getMessage()};
          LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
          throw ProvisioningUtil.createEventFailedException(errorCode,null, this.getClass().getName(), e, params);
        }
        
        LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
        return appInstanceRequest;
    }
    
    /**
     * Searches only when the parent id is non-empty and the key and user are both non-null;
     * otherwise it returns null. For each child request of the parent that has a dependsOn id, the
     * method loads that request and checks its first beneficiary and that beneficiary's first
     * target entity. For example, if child C1 depends on R9 and R9 provisions application instance
     * "7" for user "42", the call with userId "42" and appInstanceKey "7" returns R9's id.
     */
    private String findSiblingDependentApplicationInstanceRequest(String appInstanceKey,
                                                                  String userId,
                                                                  String parentRequestId) {
        final String METHOD_NAME = "findSiblingDependentApplicationInstanceRequest";
        LOGGER.entering(this.getClass().getName(), METHOD_NAME);  
      Serializable[] params = null;
        String siblingAppInstanceRequest = null;
        if (parentRequestId != null && !parentRequestId.equals("") && appInstanceKey != null &&
            userId != null) {
            try {
                RequestService requestService = Platform.getService(RequestService.class);
                Request parentRequest = requestService.getBasicRequestData(parentRequestId);
                List<Request> childRequestList = parentRequest.getChildRequests();
                // A parent with no children returns null at once.
                if (childRequestList == null || childRequestList.size() == 0) {
                    return null;
                }
                for (Request childRequest : childRequestList) {
                    String childReqdependsOnRequest = childRequest.getDependsOnRequestId();
                    if (childReqdependsOnRequest != null && !childReqdependsOnRequest.equals("")) {
                        Request independentRequest =
                            requestService.getBasicRequestData(childReqdependsOnRequest);
                        List<Beneficiary> irbList = independentRequest.getBeneficiaries();
                        // Requests without beneficiaries, or whose beneficiary has no target
                        // entities, are skipped. Only the first beneficiary and the first entity
                        // are ever examined.
                        if (irbList == null || irbList.size() == 0)
                            continue;
                        Beneficiary independentRequestBeneficiary = irbList.get(0);
                        String beneficiaryKey = independentRequestBeneficiary.getBeneficiaryKey();
                        List<RequestBeneficiaryEntity> entities =
                            independentRequestBeneficiary.getTargetEntities();
                        if (entities.size() == 0)
                            continue;
                        RequestBeneficiaryEntity rbe = entities.get(0);
                        String entityKey = rbe.getEntityKey();
                        String entityType = rbe.getEntityType();
                        String operation = rbe.getOperation();
                        // The user and key comparisons are exact. The type must equal
                        // "ApplicationInstance" and the operation must equal "Provision", both
                        // ignoring case. The first matching child wins.
                        if (userId.equals(beneficiaryKey) && appInstanceKey.equals(entityKey) &&
                            entityType.equalsIgnoreCase("ApplicationInstance") &&
                            operation.equalsIgnoreCase("Provision")) {
                            LOGGER.logp(Level.INFO,this.getClass().getName(), METHOD_NAME,"Sibling has already set dependency on app instance request "+childReqdependsOnRequest);
                            return childReqdependsOnRequest;
                        }
                    }
                }
                LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
            } catch (Exception e) {
                String errorCode = "IAM-4060036";
              params = new Serializable[] { this.getClass().getName(), e.getMessage()};
              LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
              // Any failure while loading the parent or a dependency request becomes IAM-4060036
              // and aborts the search.
              throw ProvisioningUtil.createEventFailedException(errorCode,null, this.getClass().getName(), e, params);
            }
        }
        // The value is still null here, since a match returns directly inside the loop.
        return siblingAppInstanceRequest;
    }
    
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        // Bulk orchestrations are not supported and always throw.
        throw new RuntimeException("method not implemented");
    }
    /**
     * Returns false when there is no request id. It also returns false when AccountKey is set,
     * because the account is then already known. Otherwise it returns true; for example, request
     * id "R1" with no AccountKey gives true. Exceptions are logged and leave the result at false.
     */
    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        final String METHOD_NAME = "isApplicable";
        LOGGER.entering(this.getClass().getName(), METHOD_NAME);  
        String accountId = null;
        String requestId = null;
        boolean retValue = false;
        Serializable[] params = null;
        try{
            HashMap orchParameters = orchestration.getParameters();
            accountId = (String)orchParameters.get("AccountKey");
            requestId =  ProvisioningUtil.getRequestId();
            if(requestId == null || requestId .equals("")){
              return false;  
            }
            if(accountId != null && !accountId.equals("")){
                retValue =  false;
            }else{
              retValue = true;   
            }
        }catch (Exception e) {
            String errorCode = "IAM-4060043";
            params = new Serializable[] { this.getClass().getName(),  requestId, e.getMessage()};
            LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errorCode, params);
          }
          LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
          return retValue;
        
        }
    /**
     * No compensation work is done.
     */
    public void compensate(long processId, long eventId,
                           AbstractGenericOrchestration orchestration) {
    }
    /**
     * Always reports true, with no cleanup.
     */
    public boolean cancel(long processId, long eventId,
                          AbstractGenericOrchestration orchestration) {
        return true;
    }
}
